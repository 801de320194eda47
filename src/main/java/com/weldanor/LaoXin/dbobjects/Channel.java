/*
 * Plain data holder for a channel: its id, name and creation date.
 */
package com.weldanor.LaoXin.dbobjects;

import java.util.Date;

public class Channel {

	public int channelID;
	public String channelName;
	public Date createDate;
	
}
