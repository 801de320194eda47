/*
 * Plain data holder tying a user and channel to a device's token, type and app version.
 */
package com.weldanor.LaoXin.dbobjects;

public class ChannelSubscription {
	public int channelSubscriptID;
	public int channelID;
	public int userID;
	public String deviceToken;
	public String deviceType;
	public String appVersion;
}
