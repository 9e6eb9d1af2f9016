/*
 * Full-screen activity that shows pictures in a GestureImageView added to the layout's
 * imageContainer. onCreate reads the "uid" and "pic" extras for a single picture, or the "images"
 * and "pids" lists for a sequence. Each bitmap comes from Utility.f.a, called with a picture id, a
 * URL and the view. Two counters track progress: position is the picture on screen, and
 * currentIndex counts list entries already passed to Utility.f.a. showNextImage and
 * showPreviousImage step position through the list, and ImageViewerListener receives taps on the
 * view.
 */
package com.mellano.voicerec;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.android.Utility;
import com.facebook.android.k;
import com.polites.android.GestureImageView;

import java.util.ArrayList;
import java.util.Iterator;

public class ImageViewer extends Activity 
{
	GestureImageView imageView;

	/**
	 * Parallel lists: entry i of imageUrls goes with entry i of pictureIds.
	 */
	ArrayList imageUrls;
	ArrayList pictureIds;

	/**
	 * Uses entry 0, sets whatever bitmap comes back, and moves currentIndex to 1. It then passes
	 * entry 1 to preloadNextImage; with three images, currentIndex ends at 2.
	 */
	private void showFirstImage()
	{
		Iterator <String> i = imageUrls.iterator();
		
		String imageUrl;
		Bitmap bitmap;
		
		if (i.hasNext())
		{
			imageUrl = i.next();
			bitmap = Utility.f.a((String)pictureIds.get(0), imageUrl, imageView);
			imageView.setImageBitmap(bitmap);
			currentIndex++;
		}
		
		preloadNextImage();
	}
	
	/**
	 * Passes the entry at currentIndex with a null view and advances; returns false once every
	 * entry has been passed.
	 */
	public boolean preloadNextImage()
	{
		if (currentIndex == imageUrls.size()) return false;
		
		String imageUrl = (String)imageUrls.get(currentIndex);
		String pictureId = (String)pictureIds.get(currentIndex);
		Utility.f.a(pictureId, imageUrl, null);
		currentIndex++;
		return true;
	}
	
	/**
	 * An index outside the list returns false without changing position. A null bitmap leaves the
	 * view as it was, but position still moves.
	 */
	public boolean showImageAt(int index)
	{
		if (index < 0 || index >= imageUrls.size()) return false;
		
		imageView.l();
		
		String pictureId = (String)pictureIds.get(index);
		String imageUrl  = (String)imageUrls.get(index);
		Bitmap bitmap = Utility.f.a(pictureId,imageUrl, imageView);
		
		if (bitmap != null) imageView.setImageBitmap(bitmap);
		
		position = index;
		
		return true;
	}
	
	/**
	 * With three images, position 2 returns false.
	 */
	public boolean showNextImage()
	{
		if (position >= imageUrls.size()-1) return false;
		
		// Advances currentIndex independently of position.
		preloadNextImage();
		
		return showImageAt(position+1);
	}
	
	public boolean showPreviousImage()
	{
		if (position == 0) return false;
		
		return showImageAt(position-1);
	}
	
	/**
	 * currentIndex can run ahead of position but never past the list size.
	 */
	int currentIndex = 0;
	int position     = 0;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itemviewer);
		
		try
		{
			// 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN.
			getWindow().setFlags(1024, 1024);
			// -1 is MATCH_PARENT for both width and height.
			LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(-1, -1);
			imageView = new GestureImageView(this);
			
			ImageViewerListener onTapAction = new ImageViewerListener(this);
			
			imageView.a(onTapAction);
			
			Bundle b = getIntent().getExtras();
			String pictureId = b.getString("uid");
			String url = b.getString("pic");
			imageUrls = b.getStringArrayList("images");
			pictureIds = b.getStringArrayList("pids");
			
			// Created on first use and shared by every call to Utility.f.a.
			if (Utility.f == null) Utility.f = new k();
			
			// A non-empty "uid" extra takes precedence over the list. With neither, the view is
			// added empty.
			if (pictureId != null && !pictureId.equals(""))
			{    
		    	final Bitmap bitmap = Utility.f.a(pictureId, url, imageView);

		        if (bitmap != null) imageView.setImageBitmap(bitmap);
				
			}else
			{
				if (this.imageUrls != null)
				{
					showFirstImage();
				}
			}
			
			imageView.setLayoutParams(imageViewLayoutParams);
			ViewGroup container = (ViewGroup) findViewById(R.id.imageContainer);
			container.addView(imageView);
		}catch(Exception e)
		{
			// Any failure, including missing extras, is sent to ActivityMain.instance. The view is
			// then left unattached if the failure came before addView.
			ActivityMain.instance.logException(e);
		}
	}
}
