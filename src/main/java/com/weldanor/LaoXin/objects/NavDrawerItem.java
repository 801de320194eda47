/*
 * One drawer entry: a title and an icon drawable resource id.
 */
package com.weldanor.LaoXin.objects;

public class NavDrawerItem {

	public String title;
	public int icon;

	public NavDrawerItem(String title, int icon) {
		this.title = title;
		this.icon = icon;
	}

}
