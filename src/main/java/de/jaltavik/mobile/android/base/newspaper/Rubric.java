/*
 * Plain holder for one rubric's id, name and icon resource, plus two shared static lists that stay
 * null until they are filled.
 */
package de.jaltavik.mobile.android.base.newspaper;

import java.util.Vector;

/**
 * A newspaper rubric as the rubric list shows it: its id, its name and its icon. The two lists
 * are filled once by RubricListFragment, one for the German and one for the international
 * newspaper.
 */
public final class Rubric {
	public static Vector<Rubric> germanRubrics;
	public static Vector<Rubric> internationalRubrics;

	public int id;
	public String name;
	/**
	 * An Android drawable resource id.
	 */
	public int iconResId;

	public Rubric(int id, String name, int iconResId) {
		this.id = id;
		this.name = name;
		this.iconResId = iconResId;
	}
}
