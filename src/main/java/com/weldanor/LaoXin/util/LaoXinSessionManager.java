/*
 * Keeps the signed-in user's profile, the push device token and a set of site link URLs in one
 * private SharedPreferences file, reached through the activity passed to the constructor. A single
 * editor is made in the constructor and reused, and each save method commits synchronously.
 * createLoginSession sets the logged-in flag that isLoggedIn reads; checkLogin acts on that flag
 * by showing a login dialog on the same activity. logoutUser wipes the whole file. saveLaoXinLink
 * and setLaoXinLinks copy the link URLs between LaoXinApp's static fields and the file, in
 * opposite directions.
 */
package com.weldanor.LaoXin.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.weldanor.LaoXin.BaseActivity;
import com.weldanor.LaoXin.LaoXinApp;
import com.weldanor.LaoXin.dbobjects.User;
import com.weldanor.LaoXin.fragments.LoginDlgFragment;

public class LaoXinSessionManager {

	public static final String KEY_USERID = "userID";
	public static final String KEY_PROFILEIMAGE = "profileImage";
	public static final String KEY_DISPLAYNAME = "displayname";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_HOMETOWN = "homeTown";
	public static final String KEY_ISCONNECTEDFB = "isConnectedFB";
	public static final String KEY_DEVICE_TOKEN = "deviceToken";
	public static final String KEY_ABOUTUS_SOURCE_URL = "aboutUsURL";
	public static final String KEY_CUSTOMER_SOURCE_URL = "customerURL";
	public static final String KEY_ADVERTISE_SOURCE_URL = "advertiseURL";
	public static final String KEY_CAREER_SOURCE_URL = "careerURL";
	public static final String KEY_POLICY_SOURCE_URL = "policyURL";
	// Sharedpref file name
	private static final String PREF_NAME = "LaoXinPref";	
	private static final String PREF_ANONYMOUSNAME = "LaoXinAnonymousPref";
	private static final String IS_LOGIN = "IsLoggedIn";
	// Shared Preferences
	SharedPreferences pref;
	// Editor for Shared preferences
	SharedPreferences.Editor editor;
	// Context
	BaseActivity context;
	// Shared perf mode
	int PRIVATE_MODE = Context.MODE_PRIVATE;

	// Constructor
	public LaoXinSessionManager(BaseActivity context) {
		this.context = context;
		// The activity supplies both the preferences file and, later, the fragment manager used
		// for the login dialog.
		pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = pref.edit();
	}
	
	/**
	 * The token stays stored across logins, but logoutUser clears the whole file and removes it
	 * too.
	 */
	public void saveDeviceToken(String token){
		editor.putString(KEY_DEVICE_TOKEN, token);
		editor.commit();
	}
	
	public void saveLaoXinLink(){
		// Stores whatever LaoXinApp holds at this moment, nulls included; setLaoXinLinks reads
		// these values back.
		editor.putString(KEY_ABOUTUS_SOURCE_URL, LaoXinApp.ABOUTUS_SOURCE_URL);
		editor.putString(KEY_CUSTOMER_SOURCE_URL, LaoXinApp.CUSTOMER_SOURCE_URL);
		editor.putString(KEY_ADVERTISE_SOURCE_URL, LaoXinApp.ADVERTISE_SOURCE_URL);
		editor.putString(KEY_CAREER_SOURCE_URL, LaoXinApp.CAREER_SOURCE_URL);
		editor.putString(KEY_POLICY_SOURCE_URL, LaoXinApp.POLICY_SOURCE_URL);
		editor.commit();
	}
	
	/**
	 * Create login session
	 */
	public void createLoginSession(User userObj) {
		// Storing login value as TRUE
		editor.putBoolean(IS_LOGIN, true);
		editor.putInt(KEY_USERID, userObj.userID);
		editor.putString(KEY_DISPLAYNAME, userObj.displayName);
		editor.putString(KEY_EMAIL, userObj.email);
		// The password is never persisted: any stored value is removed, and getSessionUserInfo
		// takes the password from the in-memory LaoXinApp.sessionUser instead.
		editor.remove(KEY_PASSWORD);
		editor.putString(KEY_PROFILEIMAGE, userObj.profileImage);
		editor.putString(KEY_HOMETOWN, userObj.homeTown);
		editor.putBoolean(KEY_ISCONNECTEDFB, userObj.isConnectedFB);
		editor.commit();
	}
	
	/**
	 * Check login method will check user login status. If false it shows
	 * the login dialog, else won't do anything
	 * */
	public void checkLogin(){
		// Check login status
		if(!this.isLoggedIn()){
			showLoginDialog();
		}
	}
	
	public void showLoginDialog(){
		LoginDlgFragment loginDlg = LoginDlgFragment.newInstance(context);
		loginDlg.show(context.getSupportFragmentManager(), "LoginDlg");
	}

	/**
	 * Get stored session data
	 * */
	public User getSessionUserInfo() {
		User userObj = new User();		
		// Missing keys fall back to defaults (userID 0, strings null, isConnectedFB false), so a
		// cleared file yields a user with ID 0.
		userObj.userID = pref.getInt(KEY_USERID, 0);
		userObj.displayName = pref.getString(KEY_DISPLAYNAME, null);
		// The password exists only in memory, so it is null once LaoXinApp.sessionUser is cleared
		// or the static field is reset in a new process.
		userObj.password = LaoXinApp.sessionUser != null ? LaoXinApp.sessionUser.password : null;
		userObj.email = pref.getString(KEY_EMAIL, null);
		userObj.profileImage = pref.getString(KEY_PROFILEIMAGE, null);
		// createLoginSession does not write the token; it comes only from saveDeviceToken.
		userObj.deviceToken = pref.getString(KEY_DEVICE_TOKEN, null);
		userObj.homeTown = pref.getString(KEY_HOMETOWN, null);
		userObj.isConnectedFB = pref.getBoolean(KEY_ISCONNECTEDFB, false);	
		return userObj;
	}
	
	public String getDeviceToken(){
		return pref.getString(KEY_DEVICE_TOKEN, null);
	}
	
	public void setLaoXinLinks(){
		// Overwrites LaoXinApp's static link fields with the stored values. Each field becomes
		// null if saveLaoXinLink has not run since the last logout.
		LaoXinApp.POLICY_SOURCE_URL = pref.getString(KEY_POLICY_SOURCE_URL, null);
		LaoXinApp.ABOUTUS_SOURCE_URL = pref.getString(KEY_ABOUTUS_SOURCE_URL, null);
		LaoXinApp.CAREER_SOURCE_URL = pref.getString(KEY_CAREER_SOURCE_URL, null);
		LaoXinApp.ADVERTISE_SOURCE_URL = pref.getString(KEY_ADVERTISE_SOURCE_URL, null);
		LaoXinApp.CUSTOMER_SOURCE_URL = pref.getString(KEY_CUSTOMER_SOURCE_URL, null);		
	}

	/**
	 * Clear session details
	 */
	public void logoutUser() {
		// Clearing all data from Shared Preferences
		editor.clear();
		// The clear drops every key in the file, not only the login fields, so the device token
		// and link URLs are lost as well.
		editor.commit();
		// Clearing the in-memory user means the next getSessionUserInfo returns a null password.
		LaoXinApp.sessionUser = null;
	}

	// Get Login State
	public boolean isLoggedIn() {
		// Returns false when the flag was never set or when logoutUser has cleared the file.
		return pref.getBoolean(IS_LOGIN, false);
	}
}
