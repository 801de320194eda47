/*
 * Robolectric tests of push: registering the device on the main screen's first start, per-category
 * subscriptions reached through settings, and the broadcast receiver turning push payloads into
 * notifications that open a news item. register starts the recorded registration service by hand
 * and waits for the session to hold the token. pushMessage builds the broadcast the receiver
 * listens for, aimed at the app's package. The checks read server.requests, the session,
 * LaoXinApp's static URLs and the notification manager's shadow.
 */
package com.weldanor.LaoXin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.weldanor.LaoXin.dbcontroller.CategoryDatabaseHelper;
import com.weldanor.LaoXin.dbobjects.NewsCategory;
import com.weldanor.LaoXin.receiver.MessageReceivingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Device registration, category push subscriptions and push notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestBase {

	/** Runs the registration service the main screen starts, until the token is stored. */
	private void register(MainActivity main) {
		// Robolectric records a started service rather than running it, so the intent is taken
		// from the shadow here.
		Intent service = shadowOf(main).getNextStartedService();
		assertEquals(MessageReceivingService.class.getName(), service.getComponent().getClassName());
		// Builds the service from the recorded intent and delivers one start command (flags 0,
		// start id 1).
		Robolectric.buildService(MessageReceivingService.class, service).create().startCommand(0, 1);
		// The token is stored in the background, so the session is polled.
		waitFor(() -> main.session.getDeviceToken() != null);
	}

	@Test
	public void firstStartRegistersTheDeviceAndStoresTokenAndLinks() {
		MainActivity main = launchMain();

		register(main);

		assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("addDeviceToken")));
		// The stored token is the first one the server received.
		assertEquals(server.deviceTokens.get(0), main.session.getDeviceToken());
		// Cleared so the second start must set these links again, which shows they are fetched
		// even when a token is already stored.
		LaoXinApp.POLICY_SOURCE_URL = null;
		LaoXinApp.ABOUTUS_SOURCE_URL = null;

		MainActivity again = start(MainActivity.class, new Intent(main, MainActivity.class));

		// With a token already stored, the second start starts no registration service and sends
		// no second addDeviceToken.
		assertNull(shadowOf(again).getNextStartedService());
		assertEquals(server.endpoint() + "page/policy.html", LaoXinApp.POLICY_SOURCE_URL);
		assertEquals(server.endpoint() + "page/aboutus.html", LaoXinApp.ABOUTUS_SOURCE_URL);
		assertEquals(server.endpoint() + "page/advertise.html", LaoXinApp.ADVERTISE_SOURCE_URL);
		assertEquals(1, server.requests.stream().filter(r -> r.startsWith("addDeviceToken")).count());
	}

	@Test
	public void pushSettingsShowAndFlipTheSubscriptions() {
		MainActivity main = launchMain();
		tapDrawer(main, 5);
		SettingsActivity settings = start(SettingsActivity.class, nextStarted(main));
		// The first tap while signed out asks for a login; only the tap after logging in opens the
		// push screen.
		settings.findViewById(R.id.lytPush).performClick();
		logInThroughDialog(settings, "chen@example.com", "Laoxin123");
		settings.findViewById(R.id.lytPush).performClick();
		SelectCategoryPushActivity push = start(SelectCategoryPushActivity.class, nextStarted(settings));
		assertEquals("推送通知", push.getSupportActionBar().getTitle());
		GridView grid = push.gridCategory;
		// Labels are read only once the grid has five cells and the activity's static refreshFlag
		// is 1.
		waitFor(() -> grid.getChildCount() == 5 && SelectCategoryPushActivity.refreshFlag == 1);

		String subscribed = push.getString(R.string.deselectPush);
		String unsubscribed = push.getString(R.string.selectPush);
		// A cell's label names the action it offers, so subscribed categories show the deselect
		// text: cells 0 and 2 start subscribed and cell 1 does not.
		assertEquals(subscribed, label(grid, 0));
		assertEquals(unsubscribed, label(grid, 1));
		assertEquals(subscribed, label(grid, 2));

		grid.getChildAt(1).findViewById(R.id.txtSelectCategory).performClick();
		// The tap on cell 1 subscribes user 1 to category id 2 on the server, and the progress
		// dialog closes when the call ends.
		waitFor(() -> server.subscriptions.get(1).contains(2) && !push.mpDialog.isShowing());

		assertEquals(subscribed, label(grid, 1));
		// The change is also written to the local category table: row 1 is category 2, now marked
		// as subscribed.
		NewsCategory stored = CategoryDatabaseHelper.getInstance(push).getAllCategory().get(1);
		assertEquals(2, stored.categoryID);
		assertEquals(1, stored.hasSubscribed);
	}

	private static String label(GridView grid, int position) {
		return ((TextView) grid.getChildAt(position).findViewById(R.id.txtSelectCategory)).getText().toString();
	}

	private static Intent pushMessage(String message) {
		// This is the action the receiver matches; setPackage limits delivery to the app's own
		// package.
		return new Intent("com.google.android.c2dm.intent.RECEIVE")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra("message", message);
	}

	@Test
	public void aPushMessagePostsANotificationThatOpensTheNews() {
		MainActivity main = launchMain();
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		// A message that is not JSON posts no notification and does not stop later messages from
		// being handled.
		app.sendBroadcast(pushMessage("not json"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(nm).size());

		// The payload's GCM array holds the text in its first object and the newsID, as a string,
		// in its second.
		app.sendBroadcast(pushMessage("{\"GCM\":[{\"message\":\"球队夺冠\"},{\"newsID\":\"7\"}]}"));
		shadowOf(Looper.getMainLooper()).idle();

		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("球队夺冠", shadowOf(notification).getContentText().toString());
		// The notification opens MainActivity, which forwards to the detail screen with NEWSID as
		// the int 7.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		MainActivity opened = start(MainActivity.class, open);
		Intent detail = nextStarted(opened);
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(7, detail.getIntExtra("NEWSID", 0));

		app.sendBroadcast(pushMessage("{\"GCM\":[{\"message\":\"新赛季开幕\"},{\"newsID\":\"9\"}]}"));
		shadowOf(Looper.getMainLooper()).idle();
		// Index 0 now holds the second message; its intent carries newsID as the raw string "9",
		// while MainActivity passes it on as an int, as seen above.
		Notification second = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("新赛季开幕", shadowOf(second).getContentText().toString());
		assertEquals("9", shadowOf(second.contentIntent).getSavedIntent().getStringExtra("newsID"));
	}
}
