/*
 * Holds a button's text, enabled flag, count, priority and order, and writes them to a Parcel so
 * the entry can be passed in Intents and Bundles. The Parcel constructor must read the values in
 * the same order that writeToParcel writes them.
 */
package de.jaltavik.mobile.android.base.application;

import android.os.Parcel;
import android.os.Parcelable;

public class SuperSonicButtonEntry implements Parcelable {
	public String text;
	public boolean enabled;
	public int count;
	public int priority;
	public int order;

	public static final Parcelable.Creator<SuperSonicButtonEntry> CREATOR = new Creator<SuperSonicButtonEntry>() {
		@Override
		public SuperSonicButtonEntry createFromParcel(Parcel source) {
			return new SuperSonicButtonEntry(source);
		}

		@Override
		public SuperSonicButtonEntry[] newArray(int size) {
			return new SuperSonicButtonEntry[size];
		}

	};

	/**
	 * Reads in the order writeToParcel writes: text, enabled, count, order, then priority, which
	 * differs from the order the fields are declared.
	 */
	private SuperSonicButtonEntry(Parcel source) {
		text = source.readString();
		// enabled is written as 1 or 0, and any positive value reads back as true.
		enabled = source.readInt() > 0;
		count = source.readInt();
		order = source.readInt();
		priority = source.readInt();
	}

	public SuperSonicButtonEntry() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(text);
		dest.writeInt(enabled?1:0);
		dest.writeInt(count);
		dest.writeInt(order);
		dest.writeInt(priority);
	}

}
