/*
 * Fills a grid of share targets, each cell showing an icon decoded from a drawable resource and a
 * label. Most icons are wrapped in a circular drawable; two positions show the plain bitmap. A tap
 * on a cell's image is forwarded to the dialog fragment's grid as an item click, so the grid's own
 * item listener handles image taps and cell taps alike.
 */
package com.weldanor.LaoXin.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldanor.LaoXin.BaseActivity;
import com.weldanor.LaoXin.R;
import com.weldanor.LaoXin.fragments.ShareDlgFragment;
import com.weldanor.LaoXin.objects.CircledAvatarDrawable;
import com.weldanor.LaoXin.objects.ShareApps;

import java.util.ArrayList;

public class ShareAdapter extends BaseAdapter{

	private BaseActivity context;
	/**
	 * Fixed at construction; the adapter never replaces or changes this list.
	 */
	private final ArrayList<ShareApps> listShareApps;
	private ShareDlgFragment fragment;

	public ShareAdapter(BaseActivity context, ShareDlgFragment fragment, ArrayList<ShareApps> listShareApps) {
		super();
		this.context = context;
		this.fragment = fragment;
		this.listShareApps = listShareApps;
	}
	
	static class ViewHolder{
		ImageView imgSharetTo;
		TextView txtShareTo;
		int shareAppsID;
	}  
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int currentPosition = position;
		ViewHolder holder;
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(R.layout.griditem_shareto, parent, false);
			holder = new ViewHolder();
			holder.imgSharetTo = (ImageView) convertView.findViewById(R.id.imgShareto);
			holder.txtShareTo     = (TextView) convertView.findViewById(R.id.txtShareto);
			// Set only when a cell is first inflated, so a recycled cell keeps the id of the item
			// it was made for.
			holder.shareAppsID   = listShareApps.get(position).shareAppsID;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The icon is decoded from its resource id again on every getView call, including for
		// recycled cells.
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),listShareApps.get(position).icon);
        // Positions 5 and 6 get the raw bitmap; every other position is drawn through
        // CircledAvatarDrawable.
        if(position==5 || position == 6)
        	holder.imgSharetTo.setImageBitmap(bitmap);
        else{
        	holder.imgSharetTo.setImageDrawable(
        			new CircledAvatarDrawable(bitmap));
        }
		
		holder.txtShareTo.setText(listShareApps.get(position).iconName);
		
		// The image consumes its own clicks, so this listener hands them back to the grid with the
		// current position and an id of 0.
		holder.imgSharetTo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fragment.gridShare.performItemClick(v, currentPosition, 0);
			}
		});

		return convertView;
	}

	@Override
	public int getCount() {
		return listShareApps.size();
	}

	@Override
	public Object getItem(int position) {
		return listShareApps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
