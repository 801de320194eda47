package com.weldanor.LaoXin;

import android.app.Application;
import android.graphics.Typeface;

import com.facebook.FacebookSdk;
import com.weldanor.LaoXin.dbobjects.NewsCategory;
import com.weldanor.LaoXin.dbobjects.User;
import com.weldanor.LaoXin.util.LaoXinSessionManager;

import java.util.ArrayList;
import java.util.Date;

/**
 * The application. Holds the state the screens share; the web service endpoint and the landing
 * page come from the settings in res/values/settings.xml.
 */
public class LaoXinApp extends Application {

	public static String LAOXIN_WS_ENDPOINT;
	public static String LAOXIN_LANDINGPAGE;

	public static String ABOUTUS_SOURCE_URL;
	public static String CUSTOMER_SOURCE_URL;
	public static String ADVERTISE_SOURCE_URL;
	public static String CAREER_SOURCE_URL;
	public static String POLICY_SOURCE_URL;

	/**
	 * -1 while categories are loading, 1 when loaded, 0 when the load failed.
	 */
	public static int CATEGORY_LOADING_FLAG = 0;
	public static ArrayList<NewsCategory> listNewsCategory;
	public static Date categoryLastUpdateDate;
	public static int numberOfCategory;

	public static Typeface cjkTypeFace;

	public static LaoXinSessionManager session;
	public static User sessionUser;
	/**
	 * The screen to open after login (see LoginDlgFragment.onDismiss); 190 means none.
	 */
	public static int currentRequestLoginMethod = 190;

	@Override
	public void onCreate() {
		super.onCreate();
		LAOXIN_WS_ENDPOINT = getString(R.string.laoxin_ws_endpoint);
		LAOXIN_LANDINGPAGE = getString(R.string.laoxin_landingpage);
		FacebookSdk.sdkInitialize(getApplicationContext());
	}
}
