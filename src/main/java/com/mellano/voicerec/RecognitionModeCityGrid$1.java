/*
 * Builds the expanded detail text for one feed entry on a background thread. It finds the cached
 * place whose cache position is the item's key and gathers its tagline, offers, business hours and
 * reviews as HTML fragments. It uses Google detail data to fill the phone placeholder and mark a
 * website. It appends everything after "EXT:", or a failure note if any step throws, and writes
 * the text back to the feed slot.
 */
package com.mellano.voicerec;

import com.citygrid.CGBaseReview;
import com.citygrid.content.places.detail.CGPlacesDetailLocation;
import com.citygrid.content.places.detail.CGPlacesDetailReviews;
import com.citygrid.content.places.search.CGPlacesSearchLocation;

import org.json.JSONObject;

class RecognitionModeCityGrid$1 implements Runnable {
	final RecognitionModeCityGrid outer;
	private final int position;
	private final FeedItem item;

	RecognitionModeCityGrid$1(RecognitionModeCityGrid Outer, int position, FeedItem item) {
		outer = Outer;
		this.position = position;
		this.item = item;
	}

	@Override
	public void run() {
		String description = outer.parent.getItemText(position);
		
		try {
			// The key must be an integer index into locationCache; a non-numeric key or an
			// out-of-range index throws and leads to the "Could not load details" text.
			int loc = Integer.parseInt(item.key);
			PlaceResult r = (PlaceResult) (this.outer.locationCache.get(loc));
			StringBuffer data = new StringBuffer();
			
			if (r.location != null) {
				CGPlacesSearchLocation l = r.location;
				
				if (l.getTagline() != null)
					data.append(l.getTagline() + "<br><br>");
				
				if (l.isHasOffers())
					data.append(l.getOffers() + "<br><br>");
				
				CGPlacesDetailLocation loc2 = l.placesDetailLocation();
				
				if (loc2 != null) {
					String hours = loc2.getBusinessHours();
					
					if (hours != null && !hours.equals("")) {
						data.append("Hours: " + hours + "<br><br>");
					}
					
					CGPlacesDetailReviews reviews = loc2.getReviews();
					
					if (reviews != null) {
						CGBaseReview[] rv = reviews.getReviews();
						if (rv.length > 0) {
							int i = 0;
							for (CGBaseReview r2: rv) { 
								// The rating is halved for display, so a rating of 7 shows as "3.5
								// stars".
								data.append(Float.toString(r2.getRating() / (float)2.0) + " stars <b>" + r2.getTitle() + "</b><br><i>" + r2.getAuthor() + "</i>  " +
									FormatUtils.formatDate(r2.getDate(), "yyyy-MM-dd") +
									"<br>" + r2.getText()	+ "<br><br>");
								
								// The check comes before the increment, so the loop stops after
								// the entry where i is 6, which appends at most seven reviews.
								if (i > 5) break;
								i++;
							}
						}
					}
				}
			}
			if (r.json != null) {
				JSONObject j = r.json;
				JSONObject details = this.outer.parent.placeHelper.getGoogleDetailData(j);
				if (details != null) {
					try {
						String phone = details.getString("formatted_phone_number");
						description = description.replace("<phone>", phone);
					} catch (Exception ex) {}
					
					try {
						String web = details.getString("website");
						// The "|G" marker becomes "|GW" only when the detail data has a website,
						// and the URL is stored into the cached place JSON.
						description = description.replace("|G", "|GW");
						j.put("website", web);
					} catch (Exception ex) {}
				}
			}
			
			// The "EXT:" marker is what buttonClick checks to skip loading the details again.
			description += "EXT:" + data.append(" |").toString();
		} catch (Exception ex) {
			description += "EXT:Could not load details|";
		}
        
		outer.parent.setItemText(position, description);
	}
}
