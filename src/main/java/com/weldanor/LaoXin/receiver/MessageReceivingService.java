/*
 * Service that registers the device for push messages each time it is started. A background thread
 * gets a token from Google Cloud Messaging, then posts it to the main thread, where addDeviceToken
 * sends it, with the user id when logged in and the app version, as an addDeviceToken request.
 * onTaskComplete saves the token and links through LaoXinApp.session only on result code 1, and
 * the service stops itself after the token request fails or the answer arrives.
 */
package com.weldanor.LaoXin.receiver;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.weldanor.LaoXin.LaoXinApp;
import com.weldanor.LaoXin.R;
import com.weldanor.LaoXin.dbcontroller.LaoXinDBServiceTask;
import com.weldanor.LaoXin.dbcontroller.LaoXinDBServiceTaskCompleteListener;
import com.weldanor.LaoXin.dbobjects.WebserviceResult;
import com.weldanor.LaoXin.util.LaoXinUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Registers this device for push messages: gets a token from the push service, sends it with
 * addDeviceToken, and on success stores the token and the page links the answer brings.
 */
public class MessageReceivingService extends Service implements LaoXinDBServiceTaskCompleteListener<WebserviceResult> {

	private static final String TAG = "MessageReceivingService";

	/**
	 * The preferences MainActivity reads the missed message counters from.
	 */
	public static SharedPreferences savedValues;

	private String deviceToken;

	@Override
	public void onCreate() {
		super.onCreate();
		savedValues = getSharedPreferences(TAG, MODE_PRIVATE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		// register blocks on the network, so it runs off the main thread; only the request that
		// follows is posted back to the main looper.
		new Thread() {
			public void run() {
				try {
					final String token = GoogleCloudMessaging.getInstance(MessageReceivingService.this)
							.register(getString(R.string.push_sender_id));
					mainHandler.post(new Runnable() {
						public void run() {
							addDeviceToken(token);
						}
					});
				} catch (Exception e) {
					Log.e(TAG, "Push registration failed: " + e);
					// On failure the service stops without contacting the web service.
					stopSelf();
				}
			}
		}.start();
		// If the process is killed, the system does not restart the service for this start.
		return START_NOT_STICKY;
	}

	private void addDeviceToken(String token) {
		// Kept for onTaskComplete, which saves it only once the server has accepted it.
		deviceToken = token;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// The userID pair is sent only when a user is logged in; otherwise the token is registered
		// without one.
		if (LaoXinApp.sessionUser != null) {
			nameValuePairs.add(new BasicNameValuePair("userID", Integer.toString(LaoXinApp.sessionUser.userID)));
		}
		nameValuePairs.add(new BasicNameValuePair("deviceToken", token));
		nameValuePairs.add(new BasicNameValuePair("deviceType", "android"));
		nameValuePairs.add(new BasicNameValuePair("appVersion", Integer.toString(LaoXinUtils.getVersion(this))));
		nameValuePairs.add(new BasicNameValuePair("key", ""));

		ArrayList<Object> params = new ArrayList<Object>();
		params.add("addDeviceToken");
		params.add(null);
		params.add(nameValuePairs);
		new LaoXinDBServiceTask(this, this).execute(params);
	}

	@Override
	public void onTaskComplete(WebserviceResult result, String method) {
		if (result.resultCode == 1) {
			LaoXinApp.session.saveDeviceToken(deviceToken);
			LaoXinApp.session.saveLaoXinLink();
		}
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
