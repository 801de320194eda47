/*
 * Tests of the welcome activity `WXEntryActivity`, which asks the server for the category list,
 * stores the categories with their icons through `CategoryDatabaseHelper`, fills `LaoXinApp`
 * statics and starts `MainActivity`. `categoryRequests` counts recorded `getCategoryList` calls,
 * which tells whether a launch reached the server. The tests wait for
 * `LaoXinApp.CATEGORY_LOADING_FLAG` to reach 1 before reading stored data. Between launches they
 * null `LaoXinApp.listNewsCategory`, so the next launch has to fill it again.
 */
package com.weldanor.LaoXin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.weldanor.LaoXin.dbcontroller.CategoryDatabaseHelper;
import com.weldanor.LaoXin.dbobjects.NewsCategory;
import com.weldanor.LaoXin.wxapi.WXEntryActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The welcome screen loads the categories and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestBase {

	private WXEntryActivity welcome() {
		return start(WXEntryActivity.class, null);
	}

	private long categoryRequests() {
		// Recorded requests begin with the operation name, so a prefix match counts every category
		// call whatever its parameters.
		return server.requests.stream().filter(r -> r.startsWith("getCategoryList")).count();
	}

	@Test
	public void firstLaunchStoresCategoriesWithIconsAndOpensMain() {
		WXEntryActivity welcome = welcome();
		// The main screen starts and the welcome screen finishes before the test waits for the
		// categories to be stored.
		Intent main = nextStarted(welcome);

		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
		assertEquals(1, categoryRequests());
		waitFor(() -> LaoXinApp.CATEGORY_LOADING_FLAG == 1);
		ArrayList<NewsCategory> stored = CategoryDatabaseHelper.getInstance(welcome).getAllCategory();
		// The server seeds five categories, and `numberOfCategory` must agree with the stored
		// count.
		assertEquals(5, stored.size());
		assertEquals("国内", stored.get(0).iconName);
		assertNotNull(stored.get(0).bmp_icon);
		assertNotNull(stored.get(0).bmp_selectedIcon);
		assertEquals(5, LaoXinApp.numberOfCategory);
	}

	@Test
	public void relaunchWithNothingChangedReadsTheDatabase() {
		nextStarted(welcome());
		waitFor(() -> LaoXinApp.CATEGORY_LOADING_FLAG == 1);
		// Clearing the in-memory list proves that the next launch fills it again.
		LaoXinApp.listNewsCategory = null;

		Intent main = nextStarted(welcome());

		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The relaunch still makes one category request, two in all. With nothing changed, it
		// refills all five categories, icons included.
		assertEquals(2, categoryRequests());
		assertEquals(5, LaoXinApp.listNewsCategory.size());
		assertNotNull(LaoXinApp.listNewsCategory.get(4).bmp_selectedIcon);
	}

	@Test
	public void relaunchAfterServerUpdateReloadsCategories() throws Exception {
		WXEntryActivity first = welcome();
		nextStarted(first);
		waitFor(() -> LaoXinApp.CATEGORY_LOADING_FLAG == 1);
		// A newer update date and a renamed first category must both reach the database on the
		// next launch.
		server.categoryUpdateDate = "2016-01-01 00:00:00";
		server.categories.get(0).put("name", "本地");

		nextStarted(welcome());
		waitFor(() -> LaoXinApp.CATEGORY_LOADING_FLAG == 1);

		ArrayList<NewsCategory> stored = CategoryDatabaseHelper.getInstance(first).getAllCategory();
		assertEquals("本地", stored.get(0).iconName);
		assertEquals("2016-01-01 00:00:00", stored.get(0).dateTimeStamp);
	}

	@Test
	public void offlineLaunchReadsTheDatabase() {
		nextStarted(welcome());
		waitFor(() -> LaoXinApp.CATEGORY_LOADING_FLAG == 1);
		LaoXinApp.listNewsCategory = null;
		// Offline, only the first launch's request is counted, and the list is rebuilt from the
		// stored rows.
		goOffline();

		Intent main = nextStarted(welcome());

		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(1, categoryRequests());
		assertEquals(5, LaoXinApp.listNewsCategory.size());
	}

	@Test
	public void offlineFirstLaunchAsksForInternetAndStays() {
		goOffline();
		WXEntryActivity welcome = welcome();
		// Idling lets the launch finish its work. With no network and an empty database it must
		// start nothing, show a dialog and make no request.
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(shadowOf(welcome).getNextStartedActivity());
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, categoryRequests());
	}
}
