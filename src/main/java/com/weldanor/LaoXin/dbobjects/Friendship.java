/*
 * Plain data holder for a leader and follower link, with a one-character status and its request,
 * update and unfollow dates.
 */
package com.weldanor.LaoXin.dbobjects;

import java.util.Date;

public class Friendship {

	public int friendshipID;
	public int leader;
	public int follwer;
	public char status;
	public Date requestDate;
	public Date updateDate;
	public Date unfollowDate;
	
}
