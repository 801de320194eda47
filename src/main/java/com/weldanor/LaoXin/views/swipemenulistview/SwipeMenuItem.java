package com.weldanor.LaoXin.views.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/** One button of a SwipeMenu: background, width in px and icon. */
public class SwipeMenuItem {
	private final Context context;
	Drawable background;
	int width;
	Drawable icon;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setIcon(int resId) {
		icon = ContextCompat.getDrawable(context, resId);
	}
}
