/*
 * Plain data holder for a category: its id, name and creation date.
 */
package com.weldanor.LaoXin.dbobjects;

import java.util.Date;

public class Category {

	public int categoryID;
	public String categoryName;
	public Date createDate;
	
}
