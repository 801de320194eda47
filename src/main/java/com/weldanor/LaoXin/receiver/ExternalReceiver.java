/*
 * Turns an incoming push broadcast into a status-bar notification. onReceive scans the intent
 * extras for the "message" key, parses its value as JSON and hands it to convertJSONtoPushResult,
 * which returns a two-slot array holding the message text and the news ID. When that array exists,
 * a notification is built whose tap opens MainActivity, with the news ID as an extra when one was
 * present.
 */
package com.weldanor.LaoXin.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.weldanor.LaoXin.MainActivity;
import com.weldanor.LaoXin.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExternalReceiver extends BroadcastReceiver{

	public static final String PARAM_MESSAGE = "message";
	public static final String PARAM_GCM = "GCM";
	Notification myNotification;
	NotificationManager notificationManager;
	/**
	 * This ID is the same for every post, so a new push replaces a notification that is still
	 * shown instead of adding a second one.
	 */
	int mNotificationId = 1;

	@Override
	public void onReceive(Context context, Intent intent) {

		String[] results = null;
		if(intent!=null) {
			Log.i("ExternalReceiver", ">>>>>>>>> Receive Notification");
			Bundle bundle = intent.getExtras();
			// extract data
			for (String key : bundle.keySet()) {
				if(key.equals(ExternalReceiver.PARAM_MESSAGE)){
					try {
						String result = bundle.getString(key);
						JSONObject jObject = new JSONObject(result);
						// A parse failure is only logged, so results stays null and no
						// notification is posted.
						results = convertJSONtoPushResult(jObject);						
					}
					catch(Exception ex){
						ex.printStackTrace();
					}					
				} 
			}

			// A non-null array can still have null slots: if the GCM array did not hold exactly
			// two entries, both slots are null and the notification is built with a null content
			// text.
			if(results!=null){
				Log.i("ExternalReceiver", ">>>>>>>>> Notification Result not null");
			
				Intent resultIntent = null;
				
				// With a news ID, the "newsID" extra lets MainActivity open that item; without
				// one, the launch intent carries no extra.
				if(results[1] != null){
					resultIntent = new Intent(context, MainActivity.class);
					resultIntent.setClass(context, MainActivity.class);
					resultIntent.putExtra("newsID", results[1]);
					resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}else{
					
					resultIntent = new Intent(context, MainActivity.class);
					resultIntent.setClass(context, MainActivity.class);
					resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}				
				

				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites
				// its extras, so a tap uses the latest push's news ID.
				PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				// Auto-cancel removes the notification once it is tapped, and the default sound
				// plays when it arrives.
				myNotification = new NotificationCompat.Builder(context)
				.setContentTitle("\u8001\u631d\u65b0\u95fb")
				.setContentText(results[0])
				.setTicker("Notification!")
				.setWhen(System.currentTimeMillis())
				.setContentIntent(resultPendingIntent)
				.setDefaults(Notification.DEFAULT_SOUND)
				.setAutoCancel(true)
				.setSmallIcon(R.drawable.ic_launcher)
				.build();

				notificationManager = 
						(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// pass the Notification object to the system
				notificationManager.notify(mNotificationId, myNotification); 

			}
		}
	}

	/**
	 * Expects a payload shaped like {"GCM":[{"message":...},{"newsID":...}]}. Slot 0 takes the
	 * message from the first element and slot 1 takes the news ID from the second. A slot stays
	 * null when its key is absent or when the array length is not exactly 2. A missing GCM key or
	 * a non-object element throws, and the method then returns null. A null obj gives back an
	 * array with both slots null.
	 */
	public String[] convertJSONtoPushResult(JSONObject obj){
		String[] result = new String[2];
		if(obj != null){
			JSONArray jArray = null;
			try{
				jArray = obj.getJSONArray(PARAM_GCM);

				if(jArray!=null){					
					if(jArray.length() == 2){							
						if(jArray.getJSONObject(0).has("message") && jArray.getJSONObject(0).getString("message")!=null){
							result[0] = jArray.getJSONObject(0).getString("message");
						}
						if(jArray.getJSONObject(1).has("newsID") && jArray.getJSONObject(1).getString("newsID")!=null){
							result[1] = jArray.getJSONObject(1).getString("newsID");
						}	
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
				result = null;
			}
		}
		return result;
	}
}
