package de.jaltavik.mobile.android.base.newspaper;

/**
 * complete information of article data
 */
public final class Article {
	/**
	 * articleId -1 marks a locally created article not yet confirmed by the server.
	 */
	public int rubric, articleId;
	public String created, sender, text;
}
