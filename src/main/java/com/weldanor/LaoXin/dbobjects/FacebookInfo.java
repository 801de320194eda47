/*
 * Plain data holder for a Facebook profile: id, picture, name, email, access token and an
 * installed flag.
 */
package com.weldanor.LaoXin.dbobjects;

public class FacebookInfo {
	public String fbId;
	public boolean isInstalled;
	public String profilePic;
	public String name;
	public String email;
	public String accessToken;
}
