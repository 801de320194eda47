/*
 * Mutable data holder that ties a news item and its category to a banner image and title.
 */
package com.weldanor.LaoXin.objects;

public class BannerObject {
	
	public int newsID;
	public String imageUrl;
	public String newsTitle;
	public int categoryID;
	
	public BannerObject(){
		
	}
	
}
