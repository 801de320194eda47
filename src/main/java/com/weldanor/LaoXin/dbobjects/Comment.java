/*
 * Plain data holder for one comment and its author's name, hometown and image, with date and text
 * as strings.
 */
package com.weldanor.LaoXin.dbobjects;

public class Comment {
	public int commentID;
	public int userID;
	public String displayName;
	public String homeTown;
	public String profileImage;
	public String commentDateTime;
	public String commentDetail;
}
