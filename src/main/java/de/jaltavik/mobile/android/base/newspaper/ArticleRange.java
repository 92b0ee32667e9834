/*
 * Plain holder of two int values, first and last, with no behaviour of its own.
 */
package de.jaltavik.mobile.android.base.newspaper;

public final class ArticleRange {
	public int first, last;
}
