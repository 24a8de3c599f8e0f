/*
 * Builds either a menu entry with a title, an icon and a target class, or a header whose icon
 * stays 0 and whose fragmentClass stays null.
 */
package com.gallebex.pharmadeal.data;

/**
 * A row of the side menu: an item with a string title, an icon and the screen it opens, or a
 * section header with only a title.
 */
public class SideMenuItem {

	private int title;
	private int icon;
	private Class<?> fragmentClass;
	/**
	 * True only for rows made by the one-argument constructor, so callers can branch on isTag
	 * before reading icon or fragmentClass.
	 */
	private boolean tag;

	public SideMenuItem(int title, int icon, Class<?> fragmentClass) {
		this.title = title;
		this.icon = icon;
		this.fragmentClass = fragmentClass;
	}

	// Section header
	public SideMenuItem(int title) {
		this.title = title;
		this.tag = true;
	}

	public int getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	public Class<?> getFragmentClass() {
		return fragmentClass;
	}

	public boolean isTag() {
		return tag;
	}
}
