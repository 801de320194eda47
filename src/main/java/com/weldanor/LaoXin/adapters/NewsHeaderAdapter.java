/*
 * Binds a list of news items to recycled list rows that show headline, publish date and a
 * thumbnail image. Rows are inflated once and then reused through a holder stored in the view tag,
 * so getView must set or clear every field on each call. setList swaps in a new list and addItem
 * appends to the current one, and both refresh the list view.
 */
package com.weldanor.LaoXin.adapters;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldanor.LaoXin.BaseActivity;
import com.weldanor.LaoXin.NewsDetailActivity;
import com.weldanor.LaoXin.R;
import com.weldanor.LaoXin.dbobjects.News;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class NewsHeaderAdapter extends BaseAdapter {
	
	private ImageView imageView;
	private List<News>list = new ArrayList<News>();
	private BaseActivity context;
	public NewsDetailActivity newsDetailActivity;
	
	public NewsHeaderAdapter(BaseActivity context) {
		this.context = context;
	}
	
	static class ViewHolder{
		LinearLayout lyt_headline;
		TextView txt_headline;
		TextView txt_datetime;
	 	ImageView img_headlinePic;
		ProgressBar  progressbar_loadimage;
	} 
	
	/**
	 * Keeps the given list itself, so later addItem calls also add to the caller's list.
	 */
	public void setList(List<News> list){
		this.list = list;
		notifyDataSetChanged();
	}
	
	public void addItem(News obj){
		list.add(obj);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they are not stable across setList or addItem.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A holder is built only for a newly inflated row; recycled rows reuse the one stored in
		// their tag.
		if(convertView==null){
			convertView =context.getLayoutInflater().inflate(R.layout.listrow_news, null);
			holder = new ViewHolder();  
			holder.lyt_headline = (LinearLayout)convertView.findViewById(R.id.lyt_headline);
			holder.img_headlinePic = (ImageView)convertView.findViewById(R.id.img_headlinePic);
			holder.txt_headline    = (TextView)convertView.findViewById(R.id.txt_headline);
			holder.txt_datetime    = (TextView)convertView.findViewById(R.id.txt_datetime);
			holder.progressbar_loadimage = (ProgressBar)convertView.findViewById(R.id.progressbar_loadimage);
			convertView.setTag(holder); 
		}
		else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		News newsObj = list.get(position);
		
		// A null title or date clears the text a recycled row still shows.
		if(newsObj.newsTitle!=null){	
			// setLetterSpacing exists only from API 21, so older devices show default spacing.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				holder.txt_headline.setLetterSpacing(0.3f);
			}
			holder.txt_headline.setText(newsObj.newsTitle);
		} else {
			holder.txt_headline.setText("");
		}
		
		if(newsObj.publishEasyDate!=null){
			holder.txt_datetime.setText(newsObj.publishEasyDate);
		} else {
			holder.txt_datetime.setText("");
		}
		
		// Falls back to the main image URL when the thumbnail is null or empty. If both are empty,
		// no load starts and the row shows the placeholder.
		String thumbnailURL= "";
		if(newsObj.mainImageURLThumbnail!=null && !newsObj.mainImageURLThumbnail.equals(""))
			thumbnailURL = newsObj.mainImageURLThumbnail;
		else
			thumbnailURL = newsObj.mainImageURL;
		
		if(thumbnailURL!=null && !thumbnailURL.equals("")){
			Picasso.with(context).load(thumbnailURL).into(holder.img_headlinePic);
		} else {
			// Cancelling first stops a load started for this recycled row's previous item from
			// replacing the placeholder later.
			Picasso.with(context).cancelRequest(holder.img_headlinePic);
			holder.img_headlinePic.setImageResource(R.drawable.empty_photo);
		}
	       	
		return convertView;
	}
	
}
