/*
 * Shows the friend-link screen for connecting third-party accounts. The Facebook and address-book
 * rows open further screens, while WeChat and QQ only show a coming-soon dialog. Facebook login
 * runs through the SDK: onCreate registers a LoginManager callback on a CallbackManager, the
 * LoginButton starts the login, and onActivityResult must hand the result to the CallbackManager
 * for the callback to fire. The isLoggedin flag, set by that callback, decides whether tapping the
 * Facebook row opens FacebookConnectActivity or clicks the login button. setFacebookConnectButton
 * mirrors the flag in the button background.
 */
package com.weldanor.LaoXin;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.weldanor.LaoXin.dbcontroller.LaoXinDBServiceTaskCompleteListener;
import com.weldanor.LaoXin.dbobjects.WebserviceResult;
import com.weldanor.LaoXin.util.LaoXinUtils;

public class ThirdPartyConnectActivity extends BaseActivity 
	implements LaoXinDBServiceTaskCompleteListener<WebserviceResult>
{
	private RelativeLayout lyt_wechat, lyt_qq, lyt_facebook, lyt_addressbook;
	private int userid;
	private Menu menu;
	private CallbackManager callbackManager;
	private boolean canPresentShareDialog;
	private boolean canPresentShareDialogWithPhotos;
	private LoginButton btn_connect_facebook;
	private ToggleButton btn_connect_qq, btn_connect_wechat;
	/**
	 * Starts false on every creation of this activity and changes only in the Facebook callback.
	 */
	private boolean isLoggedin = false;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Keeps the soft keyboard hidden when this screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		super.onCreate(savedInstanceState);
				
		// Created before the callback is registered, because login results reach the callback only
		// through this manager.
		callbackManager = CallbackManager.Factory.create();
		LoginManager manager = LoginManager.getInstance();
		manager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
		    public void onSuccess(LoginResult loginResult) {
				// A success while not connected sets the flag and opens FacebookConnectActivity. A
				// success while already connected clears the flag and logs out of Facebook, so
				// repeated successes alternate between the two.
				if (!isLoggedin) {
					isLoggedin = true;
					Intent tnc = new Intent(ThirdPartyConnectActivity.this, FacebookConnectActivity.class);
					startActivity(tnc);
				}
				else {
					isLoggedin = false;
					LoginManager.getInstance().logOut();
				}
				// After either branch the background follows the flag: ic_connect when connected,
				// ic_invite otherwise.
				setFacebookConnectButton(isLoggedin);
			}

		    @Override
		    public void onCancel() {
		    	isLoggedin = false;
				setFacebookConnectButton(false);
		    }

		    @Override
		    public void onError(FacebookException exception) {
		    	// Only authorization errors show an alert and reset the state; other
		    	// FacebookExceptions leave isLoggedin and the button unchanged.
		    	if (exception instanceof FacebookAuthorizationException) {
		            showAlert(exception);
					isLoggedin = false;
					setFacebookConnectButton(false);		            
		        }
		    }

		    // The alert is titled with the CANCEL string, shows the exception message, and has an
		    // OK button that just closes it.
		    private void showAlert(Exception exception) {
		        new AlertDialog.Builder(ThirdPartyConnectActivity.this)
		                .setTitle(R.string.CANCEL)
		                .setMessage(exception.getMessage())
		                .setPositiveButton(R.string.OK, null)
		                .show();
		    }
		});
		
		// userid stays 0 when the intent has no extras or no USERID key.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("USERID")) {
				userid = bundle.getInt("USERID");
			}
		}
		
		setContentView(R.layout.activity_shareto);
		getSupportActionBar().setTitle("好友連結");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		lyt_wechat = (RelativeLayout)findViewById(R.id.lyt_wechat);
		lyt_qq = (RelativeLayout)findViewById(R.id.lyt_qq);
		lyt_facebook = (RelativeLayout)findViewById(R.id.lyt_facebook);
		lyt_addressbook = (RelativeLayout)findViewById(R.id.lyt_addressbook);
		btn_connect_wechat = (ToggleButton)findViewById(R.id.btn_connect_wechat);
		btn_connect_qq = (ToggleButton)findViewById(R.id.btn_connect_qq);
		btn_connect_facebook = (LoginButton)findViewById(R.id.btn_connect_facebook);
		// Removes the LoginButton's compound drawables, so only the background set by
		// setFacebookConnectButton shows.
		btn_connect_facebook.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
		
		// WeChat and QQ are not available yet; only Facebook can be connected
		btn_connect_wechat.setEnabled(false);
		btn_connect_qq.setEnabled(false);
		btn_connect_facebook.setEnabled(true);
		lyt_wechat.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v) {
				LaoXinUtils.showComingSoonDialog(ThirdPartyConnectActivity.this);				
			}
		});
		
		lyt_qq.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				LaoXinUtils.showComingSoonDialog(ThirdPartyConnectActivity.this);
			}
		});
		
		lyt_facebook.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				// When connected, the row goes straight to FacebookConnectActivity. Otherwise it
				// clicks the LoginButton in code, which starts the SDK login, and the callback
				// above handles the result.
				if (isLoggedin) {
					Intent tnc = new Intent(ThirdPartyConnectActivity.this, FacebookConnectActivity.class);
					startActivity(tnc);					
				}
				else {
					btn_connect_facebook.performClick();
				}
			}
		});
				

		
		lyt_addressbook.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				Intent tnc = new Intent(ThirdPartyConnectActivity.this, AddressbookConnectActivity.class);
				startActivity(tnc);
			}
		});
		
		
		
		btn_connect_wechat.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				LaoXinUtils.showComingSoonDialog(ThirdPartyConnectActivity.this);
			}
		});
		
		btn_connect_qq.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				LaoXinUtils.showComingSoonDialog(ThirdPartyConnectActivity.this);
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		finish();
		super.onBackPressed();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Paired with deactivateApp in onPause, so the SDK's app-events logger sees this screen as
		// active only while it is in the foreground.
		AppEventsLogger.activateApp(this);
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
  		// Without this call, the login callback registered in onCreate never receives the login
  		// result.
  		callbackManager.onActivityResult(reqCode, resultCode, data);
	}
	
	/**
	 * Required by the listener interface; no webservice result is handled on this screen.
	 */
	@Override
	public void onTaskComplete(WebserviceResult results, String actionCode)
	{
		
	}

	@Override
	public void onPause() {
		super.onPause();
		
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();		
		
	}
	
	private void setFacebookConnectButton (boolean connected) {
		if (!connected) {
			btn_connect_facebook.setBackgroundResource(R.drawable.ic_invite);
		}
		else {
			btn_connect_facebook.setBackgroundResource(R.drawable.ic_connect);
		}
	}
}
