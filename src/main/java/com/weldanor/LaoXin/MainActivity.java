/*
 * Hosts the main news screen: a category tab strip and a ViewPager of news-list fragments, kept in
 * step with each other, plus a navigation drawer for read-later, friends, profile, settings and
 * logout. onCreate builds everything in a fixed order. Categories come from the shared LaoXinApp
 * list, which is filled from the category database on first use; one fragment is made per
 * category, and the tabs and pager then index into those lists. Pager page 0 is an all-news feed
 * and page i+1 shows category tab i, while an extra hidden tab after the categories is selected
 * whenever page 0 is shown. On resume it also reads the missed-push counters that
 * MessageReceivingService keeps in shared preferences, and clears them.
 */
package com.weldanor.LaoXin;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.weldanor.LaoXin.adapters.NavDrawerListAdapter;
import com.weldanor.LaoXin.adapters.PagerAdapter;
import com.weldanor.LaoXin.dbcontroller.CategoryDatabaseHelper;
import com.weldanor.LaoXin.dbcontroller.LaoXinDBServiceTask;
import com.weldanor.LaoXin.dbcontroller.LaoXinDBServiceTaskCompleteListener;
import com.weldanor.LaoXin.dbobjects.NewsCategory;
import com.weldanor.LaoXin.dbobjects.WebserviceResult;
import com.weldanor.LaoXin.fragments.CategoryDlgFragment;
import com.weldanor.LaoXin.fragments.EditNameDialogListener;
import com.weldanor.LaoXin.fragments.NewsHeaderFragment;
import com.weldanor.LaoXin.fragments.ReadLaterFragment;
import com.weldanor.LaoXin.fragments.SignupDlgFragment;
import com.weldanor.LaoXin.objects.CircledAvatarDrawable;
import com.weldanor.LaoXin.objects.NavDrawerItem;
import com.weldanor.LaoXin.receiver.MessageReceivingService;
import com.weldanor.LaoXin.util.LaoXinSessionManager;
import com.weldanor.LaoXin.util.LaoXinUtils;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener,
														  EditNameDialogListener, IWXAPIEventHandler, LaoXinDBServiceTaskCompleteListener<WebserviceResult> {
	public HorizontalScrollView categoryScroll;
	private CategoryDatabaseHelper dbCategory;
	public LinkedList<NewsCategory> stackNewsCategory;
	private LinkedList<NewsHeaderFragment> stackNewsHeaderFragment;
	private ViewPager mViewPager;
	private PagerAdapter mPagerAdapter;
	public TabHost mTabHost;
	private TextView txt_tab_newsFeed;
	private ImageView img_Category;
	/**
	 * Passed to setOffscreenPageLimit, so two pages on each side of the current one keep their
	 * fragment views alive while swiping.
	 */
	private int MAX_CACHE_PAGING_NUM = 2;
	private View header;
	private View footer;
	public LaoXinDBServiceTask laoXinDBServiceTask;
	// navigation drawer title
    private CharSequence mDrawerTitle;
    // used to store app title
    private CharSequence mTitle;
    // slide menu items
    private String[] navMenuTitles;
    private TypedArray navMenuIcons;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private ImageView img_profilePic;
    /**
     * Written by the background thread in setDrawerProfilePic and read by the UI-thread step it
     * posts right after, so it holds the most recently decoded avatar.
     */
    public Bitmap profilePicHolder = null;
    private RelativeLayout lytDrawerFooter;
    private ArrayList<NavDrawerItem> navDrawerItems;
    private NavDrawerListAdapter adapter;
    private ActionBar actionBar;
    private String deviceToken;
    /**
     * Static, so these fragments outlive a single activity instance and are created only on first
     * use.
     */
    public static CategoryDlgFragment categoryDlgFragment;
    public static SignupDlgFragment registerDlgFragment;
    public static ReadLaterFragment readlaterFragment;
    private SharedPreferences savedValues;
    /**
     * Holds the text of a string resource that serves as the shared-preferences key for the
     * missed-message count; it is not a count itself.
     */
    private String numOfMissedMessages;
    private String pushNewsID;
    /**
     * Set false in onResume and true in onStop, so it reads true whenever this screen is not in
     * the foreground, including before the first resume.
     */
    public static Boolean inBackground = true;
    
    public MessageReceivingService mService;
    public boolean mBound = false;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		numOfMissedMessages = getString(R.string.num_of_missed_messages);
		
		LaoXinApp.session = new LaoXinSessionManager(this);
		// Without a device token the push service is started so it can register; once a token
		// exists, only the session links are set up.
		if(session.getDeviceToken()==null){
			Log.i("MainActivity",">>>>>>>>> OnCreate got called");
			Intent intentMessageReceiver = new Intent(this, MessageReceivingService.class);
			startService(intentMessageReceiver);	
		}else {
			LaoXinApp.session.setLaoXinLinks();
		}
		
		if(savedInstanceState!=null){
	    	displayView(0);
	    }
		
		if(session.isLoggedIn()){
	 		LaoXinApp.sessionUser = session.getSessionUserInfo();
	 	}
		// Order matters: initializeTabHost walks stackNewsCategory built by setupCategoryTab, and
		// initializeViewPager wraps stackNewsHeaderFragment; the tab click listeners read
		// mViewPager only when tapped, after it has been assigned.
		setupActionBar();
		setupNavigationDrawer();
		setupCategoryTab();
		initializeTabHost();
		initializeViewPager();
		Bundle bundleData = this.getIntent().getExtras();
        if (bundleData != null) {
        	// A push notification can open the app with a "newsID" extra, and the detail screen is
        	// then launched at once with request code 60. parseInt throws NumberFormatException if
        	// the extra is not a plain integer.
        	if(bundleData.containsKey("newsID"))
        	{
        		 pushNewsID = bundleData.getString("newsID");
        		 // Load the News Detail Activity
        		 Intent intentDetails = new Intent(this, NewsDetailActivity.class);
        		 intentDetails.putExtra("NEWSID", Integer.parseInt(pushNewsID));
        		 intentDetails.putExtra("ISONLINE", true);
        		 startActivityForResult(intentDetails, 60);
        	}
        }      
	}
	
	private void setupActionBar(){
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}
	
	/**
	 * Rebuilds the drawer header so it matches the current login state; removing the old header
	 * first keeps the list from stacking one header per login or logout.
	 */
	public void setupNavigationDrawerHeader(){
		if(header!=null){
			mDrawerList.removeHeaderView(header);
		}
		header = getLayoutInflater().inflate(R.layout.drawer_list_header, null);
		img_profilePic = (ImageView)header.findViewById(R.id.img_profilePic);
		// img_profilePic must be assigned before this call, because the UI-thread step of
		// setDrawerProfilePic draws into it.
		setDrawerProfilePic();
		mDrawerList.addHeaderView(header);
	}
	
	public void setupNavigationDrawer(){
		// Both titles start as the activity title; setTitle later changes only mTitle, which the
		// drawer restores when it closes.
		mTitle = mDrawerTitle = getTitle();
		 
        // load slide menu items
        navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
        // nav drawer icons from resources
        navMenuIcons = getResources()
                .obtainTypedArray(R.array.nav_drawer_icons);
        
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView)findViewById(R.id.list_slidermenu);
        
        lytDrawerFooter = (RelativeLayout)findViewById(R.id.lyt_drawerfooter);
        // The footer offers logout only while logged in; taps while logged out do nothing.
        lytDrawerFooter.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(session.isLoggedIn()){
					showLogoutConfirmationAlertDialog(getResources().getString(R.string.logout), getResources().getString(R.string.areyousure));
				}
			}
		});
        
        // The five items follow array indexes 0–4, and displayView depends on this order, shifted
        // by one for the header row.
        navDrawerItems = new ArrayList<NavDrawerItem>();      
        // adding nav drawer items to array
        // newsfeed
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[0], navMenuIcons.getResourceId(0, -1)));
        // read later
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[1], navMenuIcons.getResourceId(1, -1)));
        // friends
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[2], navMenuIcons.getResourceId(2, -1)));
     	// profile
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[3], navMenuIcons.getResourceId(3, -1)));
     	// settings
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[4], navMenuIcons.getResourceId(4, -1)));
     
        // Recycle the typed array
        navMenuIcons.recycle();
        
        // nav drawer item click listener
        mDrawerList.setOnItemClickListener(new SlideMenuClickListener());
        
        // The first header is added before setAdapter, which older ListView versions require.
        setupNavigationDrawerHeader();
        
        adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
		mDrawerList.setAdapter(adapter);
        
        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(this,mDrawerLayout, R.drawable.ic_drawer, 
        							R.string.app_name, R.string.app_name){
        		@Override
        		public void onDrawerClosed(View view) {
                    getSupportActionBar().setTitle(mTitle);
                    // calling onPrepareOptionsMenu() to show action bar icons
                    invalidateOptionsMenu();
                }

				@Override
				public void onDrawerOpened(View drawerView) {
					getSupportActionBar().setTitle(mDrawerTitle);
                    // calling onPrepareOptionsMenu() to hide action bar icons
                    invalidateOptionsMenu();
				} 
        };
        // The same toggle also receives menu selections, configuration changes and syncState in
        // the callbacks below.
        mDrawerLayout.setDrawerListener(mDrawerToggle); 
	}
	
	/**
	 * Categories are read from the database only while the app-wide list is still null. Later
	 * calls, including the one in each onResume, reuse that list and rebuild both stack lists,
	 * with one fragment per category in the same order. The tab host and pager keep what they were
	 * given when they were initialized.
	 */
	public void setupCategoryTab(){
		// Setup Category Data
        categoryScroll = (HorizontalScrollView)findViewById(R.id.categoryScrollTab);
		stackNewsCategory = new LinkedList<NewsCategory>();
        if(LaoXinApp.listNewsCategory==null){
        	// dbCategory is assigned only on this path, so onDestroy closes the database only when
        	// it was opened here.
        	dbCategory = CategoryDatabaseHelper.getInstance(this);
        	LaoXinApp.listNewsCategory = dbCategory.getAllCategory();
        }
        Iterator<NewsCategory> catIt2 = LaoXinApp.listNewsCategory.iterator();
        while(catIt2.hasNext()){
        	NewsCategory newsCat = catIt2.next();
        	stackNewsCategory.add(newsCat);
        } 
        stackNewsHeaderFragment = new LinkedList<NewsHeaderFragment>();
        Iterator<NewsCategory> catIt = stackNewsCategory.iterator();
    	while(catIt.hasNext()){
    		NewsCategory newsCategory = catIt.next();
    		NewsHeaderFragment newsHeader = NewsHeaderFragment.newInstance(newsCategory.categoryID);
			stackNewsHeaderFragment.add(newsHeader);
    	}
	}
	
	/**
	 * Index listNewsCategory.size() is the hidden tab added last in initializeTabHost; selecting
	 * it marks the news feed as current without moving the pager, because onTabChanged ignores
	 * that index.
	 */
	private void setStartupTabHost(){
		txt_tab_newsFeed.setBackgroundResource(R.drawable.tab_selected_pressed_holo);
        mTabHost.setCurrentTab(LaoXinApp.listNewsCategory.size());
	}

	private void initializeTabHost(){	
		// On a repeat call the existing host is cleared of its tabs instead of being looked up
		// again.
		if(mTabHost==null){
			mTabHost = (TabHost) findViewById(R.id.tabhost);
		}else {
			mTabHost.clearAllTabs();
		}
		txt_tab_newsFeed = (TextView)findViewById(R.id.txt_tab_newsFeed);
        txt_tab_newsFeed.setTypeface(LaoXinApp.cjkTypeFace);
        txt_tab_newsFeed.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(0, true);
			}
		});
        img_Category = (ImageView)findViewById(R.id.img_category);
        img_Category.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v) {
				showCategoryDialog();
			}
		});      
        // setup() must run before addTab when the TabHost is found by id rather than hosted by a
        // TabActivity.
        mTabHost.setup();
    	Iterator<NewsCategory> catIt = stackNewsCategory.iterator();
		while(catIt.hasNext()){
			NewsCategory newsCategory = catIt.next();
			
			TextView textTab = new TextView(this);
			textTab.setText(newsCategory.iconName);
			textTab.setTextColor(getResources().getColor(R.color.blackColor));
			textTab.setTextAppearance(this, android.R.style.TextAppearance_Medium);
			textTab.setGravity(Gravity.CENTER);
			textTab.setWidth(LaoXinUtils.dpToPx(this,50));
			textTab.setTypeface(LaoXinApp.cjkTypeFace);
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mParams.setMargins(15, 0, 15, 0);
			textTab.setLayoutParams(mParams);
			textTab.setBackgroundResource(R.drawable.ic_tabhost_bg_selector);
			
			// Each category tab is tagged with its category ID, but its index, not its tag,
			// decides which page is shown.
			AddTab(this, mTabHost, mTabHost.newTabSpec(Integer.toString(newsCategory.categoryID)).setIndicator(textTab));
		}
		// Example: with 5 categories, tabs 0–4 are categories and this tab is index 5 with tag
		// "6"; it is hidden so it can be selected without being seen.
		AddTab(this, mTabHost, mTabHost.newTabSpec(Integer.toString(LaoXinApp.listNewsCategory.size() + 1)).setIndicator(getTabCategoryIndicator(mTabHost.getContext(), "")));	
		mTabHost.getTabWidget().getChildAt(LaoXinApp.listNewsCategory.size()).setVisibility(View.GONE);
		
		mTabHost.setOnTabChangedListener(this);
		setStartupTabHost();
	}

	/**
	 * Page 0 is a fresh feed fragment for ID 0, followed by the category fragments, so category
	 * tab i maps to page i+1.
	 */
	private void initializeViewPager() {
		List<NewsHeaderFragment> fragments = new Vector<NewsHeaderFragment>();
		NewsHeaderFragment newsFragment = NewsHeaderFragment.newInstance(0);
		fragments.add(newsFragment);
		Iterator<NewsHeaderFragment> it = stackNewsHeaderFragment.iterator();
		while(it.hasNext()){
			NewsHeaderFragment hFragment = it.next();
			fragments.add(hFragment);
		}
		
		mViewPager = (ViewPager) super.findViewById(R.id.viewpager);
		categoryScroll = (HorizontalScrollView)super.findViewById(R.id.categoryScrollTab);
		mPagerAdapter = new PagerAdapter(super.getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOffscreenPageLimit(MAX_CACHE_PAGING_NUM);
		mViewPager.setOnPageChangeListener(this);
	}
	
	/**
	 * Every tab gets its own TabFactory; TabFactory is an inner class, so the activity instance is
	 * needed to create it.
	 */
	private static void AddTab(MainActivity activity, TabHost tabHost, TabHost.TabSpec tabSpec){
		tabSpec.setContent(activity.new TabFactory(activity));
		tabHost.addTab(tabSpec);
	}
	
	class TabFactory implements TabHost.TabContentFactory {
		 
		private final Context mContext;
 
		public TabFactory(Context context) {
			mContext = context;
		}

		// empty placeholder view, tabs only drive the pager
		@Override
		public View createTabContent(String tag) {
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}
	
	/**
	 * Called with an empty name only for the hidden tab, so its label stays blank.
	 */
	private View getTabCategoryIndicator(Context context, String tabName) {
		View view = LayoutInflater.from(context).inflate(R.layout.tab_layout_txt, null);
		TextView tv = (TextView) view.findViewById(R.id.textView);
		tv.setText(tabName);
		view.setBackgroundResource(R.drawable.ic_tabhost_bg_selector);
		return view;
	}
	
	/**
	 * Waits for category loading to finish before opening the category dialog. While
	 * LaoXinApp.CATEGORY_LOADING_FLAG is -1, a progress dialog is shown and a worker thread polls
	 * the flag, calling LaoXinUtils.delay(1) between checks. The fragment work is then posted to
	 * the UI thread. If the flag stays -1, the thread keeps polling.
	 */
	public void showCategoryDialog()
	{	
		if(LaoXinApp.CATEGORY_LOADING_FLAG==-1){
			if(mpDialog!=null && !mpDialog.isShowing()) 
		    mpDialog.show();
		}
		
		Log.i("MainActivity",">>>>>>>>> Main showCategory");
		
		new Thread(){
	          public void run(){
	        	  
	        	  while(LaoXinApp.CATEGORY_LOADING_FLAG==-1)
	        	  {
	        		  LaoXinUtils.delay(1);
	        		  Log.i("Category Investigation", "Waiting 1 sec.");
	        	  }
	        	  
	        	  runOnUiThread(new Runnable(){
	        		  public void run() {   
		        		  if(mpDialog!=null && mpDialog.isShowing())
		      		      {
		      		          mpDialog.dismiss();
		      		      }
	        		  
			        	  if(categoryDlgFragment==null)
						  {
			          		categoryDlgFragment = CategoryDlgFragment.newInstance(MainActivity.this);
						  } 
	
		        		  Log.i("Category Investigation", "Cat is ready. Opending Category Windows");
						  
						  // A second tap's thread finds the grid already added, so it is added once.
						  if(!categoryDlgFragment.isAdded())
						  {
						  // commitAllowingStateLoss lets the add go through even after state has
						  // been saved, and executePendingTransactions applies it at once so
						  // isAdded is already true for the next check.
						  FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
						  ft.add(categoryDlgFragment, null);
			        	  ft.commitAllowingStateLoss();
			        	  getSupportFragmentManager().executePendingTransactions();
						  }

	        	  }
  			});
	          }
			}.start();		
	}
	
	/**
	 * Returns from the read-later list. Popping inclusively to the entry named
	 * NewsHeaderFragment.TAG, which is the name showReadLaterList gives its transaction, removes
	 * the read-later view; the tabs and pager are then reset to page 0. Nothing happens before the
	 * tab host exists.
	 */
	public void showNewsFeed(){	
       FragmentManager manager;
       if(mTabHost!=null){
    	   // display news list
    	   manager = getSupportFragmentManager();
    	   if(readlaterFragment==null)
    	   {
    		   readlaterFragment = ReadLaterFragment.newInstance(99);
    	   }
    	   manager.popBackStack(NewsHeaderFragment.TAG,FragmentManager.POP_BACK_STACK_INCLUSIVE);
    	   setStartupTabHost();
    	   mViewPager.setCurrentItem(0, true);
       }
	}
	
	public void showReadLaterList(){
		if(session.isLoggedIn()){// display read later list
			if(readlaterFragment==null)
	 		{
	 			readlaterFragment = ReadLaterFragment.newInstance(99);
	 		}
			// Replaces the main frame and records a back-stack entry under NewsHeaderFragment.TAG,
			// so both the back key and showNewsFeed can undo it.
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.mainFrame, readlaterFragment, ReadLaterFragment.TAG);
			ft.addToBackStack(NewsHeaderFragment.TAG);
			ft.commit(); 
		}else {        	
			// While logged out, each drawer action stores its own code before asking for login:
			// 160 here, and 90 and 70 in the friends and profile actions, matching their
			// startActivityForResult codes.
			LaoXinApp.currentRequestLoginMethod = 160;
        	session.checkLogin();
        }	
	}
	
	public void showFriendsLink(){
		if(session.isLoggedIn()){		
			Intent i = new Intent(this, ThirdPartyConnectActivity.class);
        	i.putExtra("USERID", LaoXinApp.sessionUser.userID);
        	// Request code 90 has no case in onActivityResult, so this result is not acted on.
        	startActivityForResult(i, 90);
		}else {
			LaoXinApp.currentRequestLoginMethod = 90;
        	session.checkLogin();
		}
	}
	
	public void showPersonalProfile(){
		if(session.isLoggedIn()){
			Intent i = new Intent(this, ProfileActivity.class);
			i.putExtra("USERID", LaoXinApp.sessionUser.userID);
        	// Request code 70 is handled in onActivityResult, where it refreshes the drawer
        	// header.
        	startActivityForResult(i, 70);
		}else {
			LaoXinApp.currentRequestLoginMethod = 70;
        	session.checkLogin();
		}
	}
	
	public void showSettings(){	 
		Intent i = new Intent(this, SettingsActivity.class);
		// Request code 100 is handled like 70, since settings can also change the login state.
		startActivityForResult(i, 100);	
	}
	
	/**
	 * After logging out, the push service is restarted when no device token is left, using the
	 * same check as onCreate, and the drawer header is redrawn for the logged-out state.
	 */
	public void logout(){
		session.logoutUser();
		if(session.getDeviceToken()==null){
			Log.i("MainActivity",">>>>>>>>> Logout to StartService got called");
			Intent intentMessageReceiver = new Intent(this, MessageReceivingService.class);
			startService(intentMessageReceiver);	
		}
		onLogoutComplete();
	}
	
	public void onLoginComplete(){
		setupNavigationDrawerHeader();
	}
	
	public void onLogoutComplete(){
		setupNavigationDrawerHeader();
	}
	
	/**
	 * Decodes off the UI thread: the base64 profile image when logged in and it is non-empty,
	 * otherwise the bundled empty_photo. The bitmap is passed through profilePicHolder and wrapped
	 * in a circular drawable on the UI thread.
	 */
	public void setDrawerProfilePic(){
		new Thread(){
	          public void run(){
	        	  if(session.isLoggedIn())
					{
	        		  	if(LaoXinApp.sessionUser.profileImage!=null && !LaoXinApp.sessionUser.profileImage.equals(""))
	        		  	{
	        		  		// Reverse the encoded image
							profilePicHolder = LaoXinUtils.decodeBase64(LaoXinApp.sessionUser.profileImage);
						}else {
							profilePicHolder = BitmapFactory.decodeResource(getResources(), R.drawable.empty_photo);
						}	
					}else {
						profilePicHolder = BitmapFactory.decodeResource(getResources(), R.drawable.empty_photo);
					}
	        	  	 
	        	  runOnUiThread(new Runnable(){
		        		  public void run() {
					             CircledAvatarDrawable imgProfileDrawable = new CircledAvatarDrawable(profilePicHolder);
					             img_profilePic.setImageDrawable(imgProfileDrawable);  
						}  
	          });
	          }
			}.start();
	}

	@Override
	public void onFinishEditDialog()
	{
	}
	
	@Override
	public void onBackPressed() {
	    // The back key sends the user to the home screen before the default back handling runs,
	    // instead of returning to another screen of this app.
	    Intent intent = new Intent(Intent.ACTION_MAIN);
	    intent.addCategory(Intent.CATEGORY_HOME);
	    intent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    startActivity(intent);
	    super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// let the drawer toggle handle the app icon first
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

	@Override
	public void setTitle(CharSequence title) {
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }
	
	 /**
     * Slide menu item click listener
     * */
    private class SlideMenuClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
            // display view for selected nav drawer item
            displayView(position);
        }
    }
    
    /**
     * Diplaying fragment view for selected nav drawer list item
     * */
	private void displayView(int position) {
	    // Position counts the header row: 0 is the header and 1–5 are the five items from
	    // setupNavigationDrawer. Example: tapping "read later", the second item, gives position 2.
	    // Position 0 falls to default and only closes the drawer.
	    switch (position) {
        // newsfeed
        case 1:
        	showNewsFeed();
		break;
	    //read later
        case 2:
        	showReadLaterList();
		break;
	    //friends
        case 3:
        	showFriendsLink();
		break;
	    //profile
        case 4:
        	showPersonalProfile();
		break;
	    //settings
        case 5:
        	showSettings();
		break;
	    default:
	  	 break;
	    }
	
	    // close the drawer
	    if (mDrawerLayout != null) {
	    	// The null check covers calls made before setupNavigationDrawer has assigned the
	    	// layout, such as the one in onCreate.
	    	mDrawerLayout.closeDrawer(Gravity.LEFT);
	    }  
	}
	
    private void showLogoutConfirmationAlertDialog(String title, String message){
    	AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        // Setting Icon to Dialog
        alertDialog.setIcon(R.drawable.ic_launcher);
            
        // Setting OK Button
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {	        		
        		logout();
        }
    	});
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		// Cancel only dismisses the dialog and leaves the session as it is.
        		return;
        	}
    	});
    	// Showing Alert Message
    	alertDialog.show();
    }
    
    @Override
    public void onResume(){
		inBackground = false;
    	// The missed count comes from preferences that MessageReceivingService exposes statically;
    	// it stays 0 while they are not yet created.
    	savedValues = MessageReceivingService.savedValues;
    	int numOfMissedMessages = 0;
		
		if (null != savedValues) {
			// this. is needed because the local int shadows the field that holds the key.
			numOfMissedMessages = savedValues.getInt(this.numOfMissedMessages, 0);
		}
    	// The message is only logged, but calling getMessage also clears the counters and cancels
    	// the notification.
    	String message = getMessage(numOfMissedMessages);
		if (message != "")
		{			
			Log.i("displaying message", message);
		}
		// Rebuilds the category lists on every resume, as described at setupCategoryTab, before
		// super.onResume.
		setupCategoryTab();
		super.onResume();
	}
    
    @Override
	public void onRestart() {
		super.onRestart();
		
	}
    
    @Override
	public void onStop() {
		super.onStop();
		inBackground = true;
	}
	
	@Override
	public void onDestroy() {
		if(dbCategory!=null)
		{
			dbCategory.closeDB();
		}
		super.onDestroy();
	}
	
	@Override
	public void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls, such as the one in getMessage, see the newest
		// intent's extras rather than those of the intent that first started the activity.
		setIntent(intent);
    }

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data)
 	{
 		super.onActivityResult(reqCode, resultCode, data);		
 		// Settings (100) and profile (70) can both change login state, so an OK result with data
 		// refreshes the drawer header according to whether LaoXinApp.sessionUser is set. Codes 60
 		// and 90 fall to default.
 		switch (reqCode)
 		{
			case 100:
			{
				if (resultCode == RESULT_OK)
				{
					if (data!=null){
						if(LaoXinApp.sessionUser==null)
						{
							// The user has logged out the system
							onLogoutComplete();
						}else {
							// The user has logged in the system
							onLoginComplete();
						}
					}
				}
			}
			break;
			case 70:
			{
				if (resultCode == RESULT_OK)
				{
					if (data!=null){
						if(LaoXinApp.sessionUser==null)
						{
							// The user has logged out the system
							onLogoutComplete();
						}else {
							// The user has logged in the system
							onLoginComplete();
						}
					}
				}
			}
			break;
			default:
			break;
 		}
	}
	
	/**
	 * With missed messages, joins the stored lines "MessageLine0", "MessageLine1" and so on up to
	 * the saved line count, cancels the notification with id R.string.notification_number and
	 * resets both counters to zero. Without missed messages, lists the current intent's extras as
	 * key=value lines. A newline is always appended. Example: count 2, line count 2 and lines "A"
	 * and "B" give "A\nB\n\n".
	 */
	private String getMessage(int numOfMissedMessages)
	{
		int index = 0;
		String message = "";
		
		String linesOfMessageCount = getString(R.string.lines_of_message_count);
		// savedValues is non-null on this branch, because onResume leaves the count at 0 when the
		// preferences are absent.
		if (numOfMissedMessages > 0)
		{
			String plural = ((numOfMissedMessages > 1)? "s" : "");
			Log.i("onResume", "missed " + numOfMissedMessages + " message" + plural);
			
			for (index=0; index < savedValues.getInt(linesOfMessageCount, 0); index++)
			{
				String line = savedValues.getString("MessageLine" + index, "");
				message += line + "\n";
			}
			
			NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			nm.cancel(R.string.notification_number);
			
			SharedPreferences.Editor editor = savedValues.edit();
			editor.putInt(this.numOfMissedMessages, 0);
			editor.putInt(linesOfMessageCount, 0);
			editor.commit();
		}
		else
		{
			Log.i("onResume", "no missed messages");
			
			Intent intent = getIntent();
			if (intent != null)
			{
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
				    for (String key : bundle.keySet()) {
				    	// Bundle.getString returns null for extras that are not strings, so those
				    	// appear as key=null.
				    	message += key + "=" + bundle.getString(key) + "\n";
				    }
				}
			}
		}
		message += "\n";
		
		return message;
	}

	@Override
	public void onTabChanged(String tabId) {
		// Works from the index of the current tab; the tabId tag is not used.
		int position = mTabHost.getCurrentTab();	
		// The hidden tab's index equals the category count, and selecting it, as happens when page
		// 0 is shown, leaves the pager alone so the two listeners do not bounce. Example with 5
		// categories: tab 2 shows page 3, and tab 5 is ignored.
		if(position!=LaoXinApp.listNewsCategory.size())
		{ // Non new button clicked
			if(position==0)
			{ // The first tab of category
				// Restores the selector background on the first category tab.
				mTabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.ic_tabhost_bg_selector);
			}
			mViewPager.setCurrentItem(position + 1, true); 
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	  super.onSaveInstanceState(outState);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Page 0 highlights the news-feed label, scrolls the strip back to the first tab and
		// selects the hidden tab. Any other page selects tab position-1 (onTabChanged then asks
		// the pager for the page it is already on), centers that tab and clears the label
		// highlight.
		if(position==0)
		{ // news feed
			txt_tab_newsFeed.setBackgroundResource(R.drawable.tab_selected_pressed_holo);
			int x = Math.round(mTabHost.getTabWidget().getChildAt(0).getX());
	        int y = Math.round(mTabHost.getTabWidget().getChildAt(0).getY());
	        categoryScroll.scrollTo(x, y);
            mTabHost.setCurrentTab(LaoXinApp.listNewsCategory.size());
		}else {		
			// category
            mTabHost.setCurrentTab(position - 1);
            centerTabItem(position - 1);
            txt_tab_newsFeed.setBackgroundResource(0);
            mTabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.ic_tabhost_bg_selector);
		}
	}
	
	/**
	 * Scrolls so the tab sits in the middle of the strip's visible width, which is the screen
	 * width minus the news-feed label and the category icon. Example: screen 1080, label 150 and
	 * icon 90 leave 840; a tab with left 900 and width 150 gives 900+75−420 = 555. Tabs near the
	 * start would give a negative value, which is clamped to 0.
	 */
	public void centerTabItem(int position)
	{
	    TabWidget tabWidget = mTabHost.getTabWidget();
	    final int screenWidth = getWindowManager().getDefaultDisplay().getWidth() - txt_tab_newsFeed.getWidth() - img_Category.getWidth();
	    int leftX = tabWidget.getChildAt(position).getLeft();
	    int newX = leftX + tabWidget.getChildAt(position).getWidth() / 2 - (screenWidth / 2);
	    if(newX < 0){
	    	newX = 0;
	    }
	    categoryScroll.scrollTo(newX, 0);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onReq(BaseReq baseReq) {
		// No request type has its own case, so incoming requests are ignored.
		switch (baseReq.getType())
        {
        default:
                break;
        }
		
		
	}

	@Override
	public void onResp(BaseResp baseResp) {
		int result = 0;

        // Maps the SDK response code to a string resource; any code other than success, user
        // cancel or auth denied shows the unknown message.
        switch (baseResp.errCode)
        {
        case BaseResp.ErrCode.ERR_OK:
                result = R.string.errcode_success;
                break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                break;
        default:
                result = R.string.errcode_unknown;
                break;
        }

        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onTaskComplete(WebserviceResult results, String actionCode) {
		
		
	}
	
}
