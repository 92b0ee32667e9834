/*
 * Plain holder for one entry's flags, level, sort order, tag, text and title.
 */
package de.jaltavik.mobile.android.base.application;

public final class Record {
	public int flags, level, sortOrder;
	public String tag, text, title;
}
