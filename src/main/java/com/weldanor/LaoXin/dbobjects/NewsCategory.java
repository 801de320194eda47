/*
 * Holds a category's label, id, icon names, Bitmap fields and a subscribed flag. Each constructor
 * fills more fields than the one before it, and any field not passed stays null or zero. No code
 * here sets the bitmaps or the timestamp.
 */
package com.weldanor.LaoXin.dbobjects;

import android.graphics.Bitmap;

public class NewsCategory {

	public String iconName;
	public String icon;
	public String selectedIcon;
	public int categoryID;
	public String dateTimeStamp;
	public Bitmap bmp_icon;
	public Bitmap bmp_selectedIcon;
	public int hasSubscribed;
	
	public NewsCategory() {}
	
	/**
	 * The text argument is stored as iconName, and both icon fields stay null.
	 */
	public NewsCategory(String text, int categoryID) {
		this.iconName = text;
		this.categoryID = categoryID;
	}
	
	public NewsCategory(String text, String icon, String iconSelect, int categoryID) {
		this.iconName = text;
		this.icon = icon;
		this.selectedIcon = iconSelect;
		this.categoryID = categoryID;
	}
	
	public NewsCategory(String text, String icon, String iconSelect, int categoryID, int hasSubscribed) {
		this.iconName = text;
		this.icon = icon;
		this.selectedIcon = iconSelect;
		this.categoryID = categoryID;
		this.hasSubscribed = hasSubscribed;
	}
	
}
