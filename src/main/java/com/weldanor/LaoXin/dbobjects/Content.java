/*
 * Plain data holder for one numbered content item of a news entry, with type, detail and
 * reference.
 */
package com.weldanor.LaoXin.dbobjects;

public class Content {
	public int contentID;
	public int contentNo;
	public int newsID;
	public int contentType;
	public String contentDetail;
	public String contentReference;
}
