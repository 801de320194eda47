package com.weldanor.LaoXin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.squareup.picasso.Picasso;
import com.weldanor.LaoXin.dbobjects.User;
import com.weldanor.LaoXin.adapters.PagerAdapter;
import com.weldanor.LaoXin.dbcontroller.CategoryDatabaseHelper;
import com.weldanor.LaoXin.dbcontroller.ReadLaterDatabaseHelper;
import com.weldanor.LaoXin.fragments.NewsHeaderFragment;
import com.weldanor.LaoXin.wxapi.WXEntryActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.LaoXinWebService;

/**
 * Each test gets a fresh web service replacement, the app pointed at it, and the app's static
 * state and database singletons cleared (they outlive a Robolectric test).
 */
public abstract class AppTestBase {

	protected LaoXinWebService server;
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	@Before
	public void startServer() throws Exception {
		server = LaoXinWebService.start(0);
		LaoXinApp.LAOXIN_WS_ENDPOINT = server.endpoint();
	}

	@After
	public void stopServer() throws Exception {
		// Pausing stops the screens' timers before the next test starts.
		for (ActivityController<?> controller : started) {
			controller.pause();
		}
		shadowOf(Looper.getMainLooper()).idle();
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

	/** Starts an activity as the system would for the intent (null: the plain launch intent). */
	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		return start(type, intent, null);
	}

	private <T extends Activity> T start(Class<T> type, Intent intent, Bundle state) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		controller = state == null ? controller.setup() : controller.setup(state);
		started.add(controller);
		return controller.get();
	}

	/** The controller that started the activity here. */
	private ActivityController<?> controllerOf(Activity activity) {
		for (ActivityController<?> controller : started) {
			if (controller.get() == activity) {
				return controller;
			}
		}
		throw new IllegalArgumentException("not started here: " + activity);
	}

	/** Builds a screen again from its saved state, as the system does after ending the process. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T restore(T activity) {
		Bundle state = new Bundle();
		ActivityController<?> controller = controllerOf(activity);
		controller.pause().saveInstanceState(state).stop().destroy();
		started.remove(controller);
		return start((Class<T>) activity.getClass(), activity.getIntent(), state);
	}

	/** Leaves a screen for another one briefly and comes back to it. */
	protected void leaveAndReturn(Activity activity) {
		controllerOf(activity).pause().stop().restart().start().resume();
	}

	/** Leaves a screen with Back, as a user does, until it is destroyed. */
	protected void leave(Activity activity) {
		activity.onBackPressed();
		ActivityController<?> controller = controllerOf(activity);
		controller.pause().stop().destroy();
		started.remove(controller);
	}

	/** Waits for the next activity the given one starts. */
	protected static Intent nextStarted(Activity activity) {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Starts the app from its launcher activity and follows it to the main screen. */
	protected MainActivity launchMain() {
		Intent main = nextStarted(start(WXEntryActivity.class, null));
		waitFor(() -> LaoXinApp.CATEGORY_LOADING_FLAG == 1);
		return start(MainActivity.class, main);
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

	/** Taps a drawer item: 1 news feed, 2 read later, 3 friends, 4 profile, 5 settings. */
	protected static void tapDrawer(MainActivity main, int position) {
		ListView items = (ListView) main.findViewById(R.id.list_slidermenu);
		items.performItemClick(items.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shown dialog fragment with the tag, once its view exists. */
	protected static View dialogView(BaseActivity activity, String tag) {
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
		return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	protected static void type(View form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	/** Fills in the login dialog the activity shows and logs in, waiting until it has closed. */
	protected static void logInThroughDialog(BaseActivity activity, String email, String password) {
		View form = dialogView(activity, "LoginDlg");
		type(form, R.id.edt_email, email);
		type(form, R.id.edt_password, password);
		form.findViewById(R.id.btn_login).performClick();
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("LoginDlg") == null);
	}

	/** Logs user 1 in from a drawer item that asks for it (3 friends, 4 profile) and opens the screen it starts. */
	protected <T extends Activity> T openAfterLogin(int drawerItem, Class<T> screen) {
		MainActivity main = launchMain();
		tapDrawer(main, drawerItem);
		logInThroughDialog(main, "chen@example.com", "Laoxin123");
		return start(screen, nextStarted(main));
	}

	protected static void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** A finger drag on the view from one point to another, as a user makes it. */
	protected static void drag(View view, float fromX, float fromY, float toX, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	/** The feed list of a main screen page, once its first page has loaded. */
	protected static ListView feedList(MainActivity main, int page) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		NewsHeaderFragment fragment = (NewsHeaderFragment) ((PagerAdapter) pager.getAdapter()).getItem(page);
		waitFor(() -> fragment.getView() != null);
		ListView list = (ListView) fragment.getView().findViewById(R.id.lv_news);
		waitFor(() -> list.getChildCount() > 2);
		return list;
	}

	/**
	 * Taps a row of the news feed (row 1 is news 28, with every content type; row 2 news 27) and
	 * opens the detail screen it starts, once its content and first comments have loaded.
	 */
	protected NewsDetailActivity openFeedNews(MainActivity main, int row) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.endpoint() + "audio/interview.mp3"),
				new ShadowMediaPlayer.MediaInfo(95000, 0));
		ListView list = feedList(main, 0);
		list.performItemClick(list.getChildAt(row), row, 0);
		NewsDetailActivity detail = start(NewsDetailActivity.class, nextStarted(main));
		waitFor(() -> detail.news != null && detail.findViewById(R.id.lyt_list_comment) != null
				&& ((ViewGroup) detail.findViewById(R.id.lyt_list_comment)).getChildCount() > 0);
		return detail;
	}
}
