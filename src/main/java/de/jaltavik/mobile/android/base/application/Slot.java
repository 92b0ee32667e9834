/*
 * Plain holder for one selectable slot's texts, index, status, owner and selection flag.
 */
package de.jaltavik.mobile.android.base.application;

public final class Slot {

	public String caption, hint, label;
	public int index, status;
	public Profile owner;
	public boolean selected;
}
