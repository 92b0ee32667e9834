/*
 * Holds one node of a category tree as public fields: its place in the tree and in a grid, its
 * display texts, the owning profile and its list of child nodes.
 */
package de.jaltavik.mobile.android.base.application;

import java.util.ArrayList;
import java.util.Date;

public final class Category {

	public int columnIndex, colSpan, depth, id, level, parentId, position,
			rowIndex, rowSpan, weight;
	public int priority, version;
	public Date createdAt;
	public boolean enabled;
    public String description, extra, name, notes, slug;
	public ArrayList<Category> children;
    public Profile owner;

	/**
	 * Sets only the tree position, texts, owner and children. Notes and extra start empty rather
	 * than null, and the grid, weight, priority, date and enabled fields keep their defaults of
	 * zero, null or false.
	 */
	public Category(int id, int parentId, int level, int position, String name,
			String description, Profile owner, ArrayList<Category> children) {
		this.id = id;
		this.parentId = parentId;
		this.level = level;
		this.position = position;
		this.name = name;
		this.description = description;
		this.owner = owner;
		this.children = children;
		this.notes = "";
		this.extra = "";
	}
}
