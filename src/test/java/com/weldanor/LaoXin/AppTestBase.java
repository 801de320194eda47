package com.weldanor.LaoXin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.weldanor.LaoXin.dbobjects.User;
import com.weldanor.LaoXin.dbcontroller.CategoryDatabaseHelper;
import com.weldanor.LaoXin.dbcontroller.ReadLaterDatabaseHelper;
import com.weldanor.LaoXin.fragments.NewsHeaderFragment;
import com.weldanor.LaoXin.wxapi.WXEntryActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.LaoXinWebService;

/**
 * Each test gets a fresh web service replacement, the app pointed at it, and the app's static
 * state and database singletons cleared (they outlive a Robolectric test).
 */
public abstract class AppTestBase {

	protected LaoXinWebService server;

	@Before
	public void startServer() throws Exception {
		server = LaoXinWebService.start(0);
		LaoXinApp.LAOXIN_WS_ENDPOINT = server.endpoint();
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		LaoXinApp.listNewsCategory = null;
		LaoXinApp.CATEGORY_LOADING_FLAG = 0;
		LaoXinApp.categoryLastUpdateDate = null;
		LaoXinApp.numberOfCategory = 0;
		LaoXinApp.session = null;
		LaoXinApp.sessionUser = null;
		LaoXinApp.currentRequestLoginMethod = 190;
		MainActivity.categoryDlgFragment = null;
		MainActivity.readlaterFragment = null;
		NewsHeaderFragment.refreshFlag = 0;
		clearStatic(CategoryDatabaseHelper.class, "sInstance");
		clearStatic(ReadLaterDatabaseHelper.class, "sInstance");
		clearStatic(Picasso.class, "singleton");
	}

	private static void clearStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Runs the main looper (and Picasso's delayed batches) until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("condition not met in time");
	}

	/** Waits for the next activity the given one starts. */
	protected static Intent nextStarted(Activity activity) {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Starts the app from its launcher activity and follows it to the main screen. */
	protected MainActivity launchMain() {
		WXEntryActivity welcome = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		Intent main = nextStarted(welcome);
		waitFor(() -> LaoXinApp.CATEGORY_LOADING_FLAG == 1);
		return Robolectric.buildActivity(MainActivity.class, main).setup().get();
	}

	/** Stores a login session for a seed user, as LoginDlgFragment does after a login. */
	protected static User signIn(BaseActivity activity, int userID, String email) {
		User user = new User();
		user.userID = userID;
		user.email = email;
		activity.session.createLoginSession(user);
		LaoXinApp.sessionUser = user;
		return user;
	}

	protected static void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** A finger drag on the view from one height to another, as a user makes it. */
	protected static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, toY, 0));
	}
}
