/*
 * Feeds the navigation drawer list from a list of NavDrawerItem, inflating drawer_list_item rows
 * and filling each with the item's icon resource and title; the adapter keeps the list it was
 * given rather than a copy of it.
 */
package com.weldanor.LaoXin.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldanor.LaoXin.R;
import com.weldanor.LaoXin.objects.NavDrawerItem;

import java.util.ArrayList;

/**
 * Rows of the navigation drawer: an icon and a title each.
 */
public class NavDrawerListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<NavDrawerItem> navDrawerItems;

	public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
		this.context = context;
		this.navDrawerItems = navDrawerItems;
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids change if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is and only its icon and title are rewritten, so every field
		// a row shows must be set again here.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);
		}
		ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
		TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
		imgIcon.setImageResource(navDrawerItems.get(position).icon);
		txtTitle.setText(navDrawerItems.get(position).title);
		return convertView;
	}
}
