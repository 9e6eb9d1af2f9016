/*
 * Wraps a RuleParse so that it can travel as an Android Parcelable. writeToParcel stores the rule
 * name as package, grammar and rule strings, then the tag count, then the tags. CREATOR builds
 * instances from a Parcel through the private constructor.
 */
package com.mellano.voicerec;

import android.os.Parcel;
import android.os.Parcelable;

import javax.speech.recognition.RuleName;
import javax.speech.recognition.RuleParse;

public final class RuleParseParcel implements Parcelable {

	public RuleParse ruleParse;
	
	/**
	 * Android uses this static field to build instances and typed arrays when unparceling.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public RuleParseParcel createFromParcel(Parcel in) {
			return new RuleParseParcel(in);
		}

		public RuleParseParcel[] newArray(int size) {
			return new RuleParseParcel[size];
		}
	};

	public RuleParseParcel() {}

	private RuleParseParcel(Parcel in) {
		readFromParcel(in);
	}
	
	public RuleParseParcel(RuleParse r) {
		ruleParse = r;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		RuleName name = ruleParse.getRuleName();
		String[] tags = ruleParse.getTags();
			
		dest.writeString(name.getPackageName());
		dest.writeString(name.getSimpleGrammarName());
		dest.writeString(name.getSimpleRuleName());
		// The count is written before the array, in this fixed field order.
		dest.writeInt(tags.length);
		dest.writeStringArray(tags);
	}

	public void readFromParcel(Parcel in) {}
}
