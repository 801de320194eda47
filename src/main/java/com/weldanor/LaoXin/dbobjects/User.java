/*
 * Plain data holder for an account: id, email, display name, device token, password, profile
 * image, hometown, status flags and linked Facebook details.
 */
package com.weldanor.LaoXin.dbobjects;

import java.util.Date;

public class User {
	public int userID;
	public String email;
	public String displayName;
	public String deviceToken;
	public Date createdAt;
	public boolean isConnectedFB;
	public boolean isInactive;
	public boolean isEmailVerified;
	public String fbAccessToken;
	public String password;
	public String profileImage;
	public String homeTown;
	public boolean hasRegistered;
	public FacebookInfo facebookInfo;
}
