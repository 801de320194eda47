/*
 * Shows a list of banner items as swipeable pages, each a headline image with its title in a
 * header sized to a fraction of the screen height. setList replaces the data and forces every page
 * to be rebuilt. instantiateItem inflates a fresh page for each position, starts the image load
 * and wires a click that opens the news detail screen for that item, or shows a no-internet dialog
 * when offline. destroyItem removes the page view from the pager.
 */
package com.weldanor.LaoXin.adapters;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldanor.LaoXin.BaseActivity;
import com.weldanor.LaoXin.LaoXinApp;
import com.weldanor.LaoXin.NewsDetailActivity;
import com.weldanor.LaoXin.R;
import com.weldanor.LaoXin.dbobjects.NewsCategory;
import com.weldanor.LaoXin.objects.BannerObject;
import com.weldanor.LaoXin.util.LaoXinUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MyPagerAdapter extends PagerAdapter {
	
	/**
	 * Starts empty so getCount returns 0 before setList; setList keeps the caller's list reference
	 * rather than a copy.
	 */
	private List<BannerObject>list = new ArrayList<BannerObject>();
	private BaseActivity context;
	
	public MyPagerAdapter(BaseActivity context) {
		this.context = context;
	}
	
	/**
	 * A fresh holder is made per page and only used inside instantiateItem; it is never attached
	 * to the view.
	 */
	static class ViewHolder{
		ImageView img_newsdetail_headline;
		ProgressBar  progressbar_loadimage;
		RelativeLayout lyt_header_content;
		TextView txt_NewsTitle;
		int position;
	} 
	
	public void setList(List<BannerObject> list){
		this.list = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// Every page is built again after setList, so pages show the new list.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, so identity comparison
		// is enough here.
		return view == object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		
		// Captured for the click listener. The listener reads the list field at click time; after
		// setList the pages are built again, so it opens the item the page shows.
		final int currentPosition = position;
		// Inflated without attaching so the container's layout params apply; the view is added to
		// the container at the end of instantiateItem.
		View convertView =context.getLayoutInflater().inflate(R.layout.fragment_newheadlineimg, container,false);
		ViewHolder holder      = new ViewHolder();
		holder.lyt_header_content = (RelativeLayout)convertView.findViewById(R.id.lyt_header_content);
        holder.img_newsdetail_headline = (ImageView)convertView.findViewById(R.id.img_newsdetail_headline);
        holder.txt_NewsTitle = (TextView)convertView.findViewById(R.id.txt_NewsTitle);
        
        holder.progressbar_loadimage = (ProgressBar)convertView.findViewById(R.id.progressbar_loadimage);
        
        // With a null title the text from the layout stays as it is.
        if( list.get(position).newsTitle!=null)
        	 holder.txt_NewsTitle.setText( list.get(position).newsTitle);
		
		// A null or empty URL starts no load, so the image view keeps whatever the layout sets.
		if(list.get(position).imageUrl!=null && !list.get(position).imageUrl.equals("")){
			Picasso.with(context).load(list.get(position).imageUrl).into(holder.img_newsdetail_headline);
		}
		
		
		 DisplayMetrics displaymetrics = new DisplayMetrics();
         context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
         // The header takes 24% of the screen height, for example 1920 px gives 460.8, truncated
         // by intValue to 460 px.
         final Double scaledHeight      = displaymetrics.heightPixels* 0.24;
         int height               = scaledHeight.intValue();
         // Changing the existing layout params in place needs requestLayout for the new height to
         // take effect.
         holder.lyt_header_content.getLayoutParams().height = height;
         holder.lyt_header_content.requestLayout();
         
         holder.img_newsdetail_headline.setTag(position);
         holder.img_newsdetail_headline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The connection is checked at click time, not when the page is built.
				if (LaoXinUtils.isConnectingToInternet(context)) {
	            	Intent intentDetails = new Intent(context, NewsDetailActivity.class);
	            	intentDetails.putExtra("NEWSID", list.get(currentPosition).newsID);
	            	String categoryName = "";
	            	// Scans every category and keeps the last match, so categoryName stays empty
	            	// when no category has the item's categoryID.
	            	for(NewsCategory n : LaoXinApp.listNewsCategory){
	            		if(n.categoryID == list.get(currentPosition).categoryID)
	            			categoryName = n.iconName;
	            	}
	            	intentDetails.putExtra("CATEGORYNAME", categoryName);
	            	// Request code 60 comes back to the activity's onActivityResult when the
	            	// detail screen finishes.
	            	context.startActivityForResult(intentDetails,60);
	            } 
	            else {
	            	LaoXinUtils.showAlertDialogNoInternet(context);
	            }
			}
         });
		container.addView(convertView);
		return convertView;
	}
	
	/**
	 * Removes the same view instantiateItem added; the cast assumes the container is a ViewPager.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
}
