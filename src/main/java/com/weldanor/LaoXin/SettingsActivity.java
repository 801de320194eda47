/*
 * Shows the settings screen, where each row opens another screen or a web page, a button logs the
 * user out after a confirmation, and a label shows the app version. The friend-link and
 * push-category rows pass the session user's ID and need a login. When the session is not logged
 * in, they set LaoXinApp.currentRequestLoginMethod to 100 and call session.checkLogin() instead.
 * Logout clears the session and starts MessageReceivingService if no device token is stored. It
 * then finishes with RESULT_OK, returning the launching intent.
 */
package com.weldanor.LaoXin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldanor.LaoXin.receiver.MessageReceivingService;
import com.weldanor.LaoXin.util.LaoXinUtils;

public class SettingsActivity extends BaseActivity
{
	private RelativeLayout lytLink, lytPush, lytPolicy, lytAdvertise, lytCustomer, lytCareer, lytAboutUs;
	private TextView lblVersion;	
	private Button btnLogout;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		getSupportActionBar().setTitle("推送通知");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		lytLink = (RelativeLayout)findViewById(R.id.lytLink);
		lytPush = (RelativeLayout)findViewById(R.id.lytPush);
		lytPolicy = (RelativeLayout)findViewById(R.id.lytPolicy);		
		lytAdvertise = (RelativeLayout)findViewById(R.id.lytAdvertise);
		lytCustomer = (RelativeLayout)findViewById(R.id.lytCustomer);
		lytAdvertise = (RelativeLayout)findViewById(R.id.lytAdvertise);
		lytCustomer = (RelativeLayout)findViewById(R.id.lytCustomer);
		lytCareer = (RelativeLayout)findViewById(R.id.lytCareer);
		lytAboutUs = (RelativeLayout)findViewById(R.id.lytAboutUs);
		lblVersion = (TextView)findViewById(R.id.lblVersion);
		btnLogout = (Button)findViewById(R.id.btnLogout);
		
		lytLink.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				showFriendsLink();
			}
		});
		
		lytPush.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				showSelectCategoryPush();
			}
		});
		
		lytPolicy.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				showPolicy();
			}
		});
		
		lytAdvertise.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				showAdvertisement();				
			}
		});
		
		lytCustomer.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				showCustomService();				
			}
		});
		
		lytCareer.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				showCareer();				
			}
		});
		
		lytAboutUs.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				showAboutUs();				
			}
		});
		
		// The click only raises the confirmation dialog while logged in; a tap when logged out
		// does nothing.
		btnLogout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (session.isLoggedIn()) {
					showLogoutConfirmationAlertDialog(getResources().getString(R.string.logout), getResources().getString(R.string.areyousure));
					
				}
			}
		});
		
		// The integer from LaoXinUtils.getVersion follows the localized version string after one
		// space, so version 12 shows as that label, a space, then 12.
		final int version = LaoXinUtils.getVersion(getApplicationContext());

	    String text = getResources().getString(R.string.version) + " " + Integer.toString(version);
	    lblVersion.setText(text);		
	}

	@Override
	public void onBackPressed()
	{
		finish();
		super.onBackPressed();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// The up arrow enabled in onCreate closes this screen just as back does.
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data)
	{
		super.onActivityResult(reqCode, resultCode, data);		
	}
	
	/**
	 * Opens ThirdPartyConnectActivity with the session user's ID as the int extra USERID, which
	 * that screen reads into its userid field. Request code 90 is passed, but onActivityResult
	 * here only hands results to the superclass.
	 */
	public void showFriendsLink()
	{
		if (session.isLoggedIn()) {
			Intent i = new Intent(this, ThirdPartyConnectActivity.class);
			i.putExtra("USERID", LaoXinApp.sessionUser.userID);
			startActivityForResult(i, 90);
		}
		else {
			// The login request method is stored before session.checkLogin() runs, so it is
			// already set when the login check starts.
			LaoXinApp.currentRequestLoginMethod = 100;
			session.checkLogin();			
		}
	}
	
	/**
	 * Uses the same login gate as showFriendsLink, but launches SelectCategoryPushActivity with
	 * request code 80.
	 */
	public void showSelectCategoryPush()
	{
		if (session.isLoggedIn()) {		
			Intent i = new Intent(this, SelectCategoryPushActivity.class);
			i.putExtra("USERID", LaoXinApp.sessionUser.userID);
			startActivityForResult(i, 80);
		}
		else {
			LaoXinApp.currentRequestLoginMethod = 100;
			session.checkLogin();			
		}
	}

	public void showPolicy()
	{
		Intent i = new Intent(this, PolicyActivity.class);
		startActivityForResult(i, 120);
	}
	
	/**
	 * Opens LaoXinApp.ADVERTISE_SOURCE_URL with an ACTION_VIEW intent, so the system picks the
	 * handler; no result is requested.
	 */
	public void showAdvertisement()
	{
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(LaoXinApp.ADVERTISE_SOURCE_URL));
		startActivity(i);
		
	}
	
	public void showCustomService()
	{
		Intent i = new Intent(this, CustomerActivity.class);
		startActivityForResult(i, 140);
	}
	
	public void showCareer()
	{
		Intent i = new Intent(this, CareerActivity.class);
		startActivityForResult(i, 200);
	}

	public void showAboutUs()
	{
		Intent i = new Intent(this, AboutUsActivity.class);
		startActivityForResult(i, 210);
	}
	
	/**
	 * Builds the dialog with the launcher icon. The positive button performs the logout, and the
	 * negative button only closes the dialog.
	 */
	private void showLogoutConfirmationAlertDialog (String title, String message) {
		AlertDialog msgbox = new AlertDialog.Builder(this).create();
		msgbox.setTitle(title);
		msgbox.setMessage(message);
		msgbox.setIcon(R.drawable.ic_launcher);
		msgbox.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The login is checked again when OK is pressed, so logoutUser() and the steps
				// after it run only on a logged-in session.
				if (session.isLoggedIn()) {
					session.logoutUser();
					// If no device token is stored after logout, MessageReceivingService is
					// started before the screen closes.
					if (session.getDeviceToken() == null) {
						startService(new Intent(SettingsActivity.this, MessageReceivingService.class));
					}
					endActivity();
				}
			}
		});
		msgbox.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});

		msgbox.show();
	}
	
	/**
	 * Sends RESULT_OK back with the same intent this activity was started with as result data,
	 * then finishes.
	 */
	private void endActivity() {
		Intent data = getIntent();        
		setResult(RESULT_OK, data);
		finish();
	}



}
