/*
 * Shows the user's read-later news, read from a local database through ReadLaterDatabaseHelper, in
 * a list whose rows can be swiped to reveal a delete button. onCreateView inflates the layout,
 * sets up the swipe menu and click handlers, then calls loadNewsOffine to fill listNews and bind a
 * fresh adapter. Tapping a row opens NewsDetailActivity for that news item; the delete button
 * removes the item from the database and from listNews. The static refreshFlag is -1 while
 * loading, 1 after loading and 0 once the view is destroyed, which also closes the database
 * helper.
 */
package com.weldanor.LaoXin.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.weldanor.LaoXin.BaseActivity;
import com.weldanor.LaoXin.LaoXinApp;
import com.weldanor.LaoXin.NewsDetailActivity;
import com.weldanor.LaoXin.R;
import com.weldanor.LaoXin.adapters.NewsHeaderAdapter;
import com.weldanor.LaoXin.dbcontroller.LaoXinDBServiceTask;
import com.weldanor.LaoXin.dbcontroller.LaoXinDBServiceTaskCompleteListener;
import com.weldanor.LaoXin.dbcontroller.ReadLaterDatabaseHelper;
import com.weldanor.LaoXin.dbobjects.News;
import com.weldanor.LaoXin.dbobjects.NewsCategory;
import com.weldanor.LaoXin.dbobjects.WebserviceResult;
import com.weldanor.LaoXin.util.LaoXinUtils;
import com.weldanor.LaoXin.views.swipemenulistview.SwipeMenu;
import com.weldanor.LaoXin.views.swipemenulistview.SwipeMenuCreator;
import com.weldanor.LaoXin.views.swipemenulistview.SwipeMenuItem;
import com.weldanor.LaoXin.views.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReadLaterFragment extends BaseFragment implements
		LaoXinDBServiceTaskCompleteListener<WebserviceResult> {
	/**
	 * Static, so each newInstance call overwrites it for every instance; newInstance(5) sets it to
	 * "5".
	 */
	public static String TAG;

	public LaoXinDBServiceTask laoXinDBServiceTask;

	private SwipeMenuListView lv_News;
	private NewsHeaderAdapter adapter;
	private ViewPager newsPager;
	public int categoryID;
	public int userID;
	private BaseActivity context;
	private ArrayList<News> listNews;
	private ReadLaterDatabaseHelper db;
	/**
	 * Shared across all instances: 0 when no view exists, -1 during loadNewsOffine, 1 after it
	 * finishes.
	 */
	public static int refreshFlag = 0;

	/**
	 * Index into listNews of the item that removeFavoriteOnline reports to the server.
	 */
	private int removedNewsIdx;
	private final int pageLimit = 10;
	/**
	 * Connectivity is checked once in onCreate and not updated afterwards.
	 */
	private boolean isOnline = false;

	public static ReadLaterFragment newInstance(int categoryID) {
		ReadLaterFragment fragment = new ReadLaterFragment();
		fragment.categoryID = categoryID;
		TAG = Integer.toString(categoryID);
		return fragment;
	}

	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance keeps listNews and its other fields across activity recreation, so
		// onCreate runs only once for it.
		setRetainInstance(true);
		context = (BaseActivity) getActivity();

		mpDialog.setCancelable(true);
		listNews = new ArrayList<News>();
		
		isOnline = LaoXinUtils.isConnectingToInternet(context);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment is retained, so it acts on the activity that now shows it.
		context = (BaseActivity) getActivity();
		View typefavorite = (LinearLayout) inflater.inflate(
				R.layout.fragment_readlater, container, false);

		lv_News = (SwipeMenuListView) typefavorite.findViewById(R.id.lv_news);
		
		newsPager = (ViewPager) typefavorite.findViewById(R.id.newsPager);
		
		// This adapter is replaced when loadNewsOffine runs at the end of this method.
		adapter = new NewsHeaderAdapter(context);
		lv_News.setAdapter(adapter);

		// The user ID comes from the session held by the hosting activity.
		userID = context.session.getSessionUserInfo().userID;
		
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						context);
				deleteItem.setBackground(new ColorDrawable(Color.rgb(
						0xf9, 0x3f, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		
		// set creator
		lv_News.setMenuCreator(creator);
		
		lv_News.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int list_index = position;
				// The list position indexes listNews directly, which matches the rows because
				// loadNewsOffine hands this same list to the adapter.
				News newsObj = listNews.get(list_index);
				Intent intentDetails = new Intent(context,
						NewsDetailActivity.class);
				intentDetails.putExtra("NEWSID", newsObj.newsID);
				// Categories 0 and 99 send no CATEGORYNAME; for any other, the last category with
				// a matching ID supplies the icon name, or "" if none matches.
				if(newsObj.category != 0 && newsObj.category != 99){
					String iconName ="";
					for(NewsCategory n: LaoXinApp.listNewsCategory){
						if(n.categoryID == newsObj.category){
							iconName = n.iconName; 
						}
					}
					intentDetails.putExtra("CATEGORYNAME", iconName);
				}
				intentDetails.putExtra("ISONLINE", false);
				// Started on the activity with request code 60, so the result goes to the
				// activity, not to this fragment.
				context.startActivityForResult(intentDetails, 60);
			}

		});
		
		lv_News.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				// Index 0 is the only menu item, the delete button added by the creator.
				case 0:
					removeFavoriteOffline(listNews.get(position));
					break;
				}
				return false;
			}
		});
		
		loadNewsOffine();

		return typefavorite;
	}

	private void removeFavoriteOnline() {
		if (LaoXinUtils.isConnectingToInternet(context)) {
			List<NameValuePair> nameValuePairs;
			nameValuePairs = new ArrayList<NameValuePair>(2);
			// Sends userID, the newsID at removedNewsIdx and favStatus -1 as a "favUpdate"
			// request; the task reports back through onTaskComplete.
			nameValuePairs.add(new BasicNameValuePair("userID",
					Integer.toString(LaoXinApp.sessionUser.userID)));
			nameValuePairs.add(new BasicNameValuePair("newsID", Integer
					.toString(listNews.get(removedNewsIdx).newsID)));
			nameValuePairs.add(new BasicNameValuePair("favStatus", Integer
					.toString(-1)));
			nameValuePairs.add(new BasicNameValuePair("key", ""));

			ArrayList<Object> params = new ArrayList<Object>();
			params.add("favUpdate");
			params.add(null);
			params.add(nameValuePairs);
			laoXinDBServiceTask = new LaoXinDBServiceTask(context, this);
			laoXinDBServiceTask.execute(new ArrayList[] { params });
		} else {
			LaoXinUtils.showAlertDialogNoInternet(context);
		}
	}

	private void removeFavoriteOffline(News removedNews) {
		db = ReadLaterDatabaseHelper.getInstance(context);
		// The row is deleted from the database first, then the same News object, taken from
		// listNews, is removed from the list before the adapter refreshes.
		db.deleteNews(removedNews);
		listNews.remove(removedNews);
		adapter.notifyDataSetChanged();
	}

	public void loadNewsOffine() {
		refreshFlag = -1;

		db = ReadLaterDatabaseHelper.getInstance(context);
		// Replaces listNews with a new list, so the click and menu listeners, which read this
		// field, work on the freshly loaded items.
		listNews = db.getAllNews();

		// A new adapter resets the scroll, so the last visible position is saved here and restored
		// by setSelection.
		int position = lv_News.getLastVisiblePosition();

		adapter = new NewsHeaderAdapter(context);
		lv_News.setAdapter(adapter);
		adapter.setList(listNews);
		lv_News.setSelection(position);

		refreshFlag = 1;
	}

	@Override
	public void onTaskComplete(WebserviceResult results, String actionCode) {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		refreshFlag = 0;
		// db is only set once a load or delete has run, hence the null check before closing.
		if (db != null) {
			db.closeDB();
		}
		super.onDestroyView();
	}
	
	/**
	 * For example, 90dp at a density of 2.0 gives 180px; the cast truncates any fraction.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
}
