package com.weldanor.LaoXin.views.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/** The items a SwipeMenuCreator puts behind one row of a SwipeMenuListView. */
public class SwipeMenu {
	final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}
}
