/*
 * Holds one share target, with a display name, an icon value and an ID, all set by the
 * constructor.
 */
package com.weldanor.LaoXin.objects;

public class ShareApps {

	public String iconName;
	public int icon;
	public int shareAppsID;
	
	public ShareApps(String _iconName, int _icon, int _shareAppsID){
		this.iconName = _iconName;
		this.icon = _icon;
		this.shareAppsID = _shareAppsID;
	}
	
}
