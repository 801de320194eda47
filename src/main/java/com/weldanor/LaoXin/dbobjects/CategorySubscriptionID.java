/*
 * Plain data holder linking a user to a category subscription, with date and status.
 */
package com.weldanor.LaoXin.dbobjects;

import java.util.Date;

public class CategorySubscriptionID {
	public int categorySubscriptionID;
	public int categorySubscription;
	public int userID;
	public Date subscriptionDate;
	public int status;
}
