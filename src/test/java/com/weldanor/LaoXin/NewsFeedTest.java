/*
 * Tests of `MainActivity`'s feed: category tabs, paged news lists, pull-to-refresh, the banner
 * above the list, tab and pager sync, and the category grid dialog. `newsCount` and `news` skip
 * header and footer rows, so assertions see only news items. Gestures are sent with `drag`.
 * `pickCategory` opens the grid dialog and taps one cell by its screen position.
 */
package com.weldanor.LaoXin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabWidget;

import com.weldanor.LaoXin.adapters.PagerAdapter;
import com.weldanor.LaoXin.dbobjects.News;
import com.weldanor.LaoXin.fragments.NewsHeaderFragment;
import com.weldanor.LaoXin.objects.BannerObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen's feed pages, tabs, banner and category grid. */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedTest extends AppTestBase {

	private static int newsCount(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static News news(ListView list, int index) {
		// `index` is a news index; the header count is added to get the adapter position.
		return (News) list.getAdapter().getItem(list.getHeaderViewsCount() + index);
	}

	@Test
	public void mainScreenShowsCategoryTabsAndTheFirstTenNews() {
		MainActivity main = launchMain();

		TabWidget tabs = main.mTabHost.getTabWidget();
		// There are six tabs, the sixth hidden and current while page 0 shows. For the visible
		// tabs the page is the tab index plus one: tab 1 is page 2 and page 4 is tab 3, while page
		// 0 maps to hidden tab 5.
		assertEquals(6, tabs.getTabCount());
		assertEquals(View.GONE, tabs.getChildAt(5).getVisibility());
		assertEquals(5, main.mTabHost.getCurrentTab());
		ListView list = feedList(main, 0);
		assertEquals(10, newsCount(list));
		// The first page runs newest first, from id 28 down to 19.
		assertEquals(28, news(list, 0).newsID);
		assertEquals(19, news(list, 9).newsID);
		assertTrue(server.requests.contains("getNewsFeed pageNo=1&pageSize=10&categoryNo=0&userID=0"));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() {
		ListView list = feedList(launchMain(), 0);

		// A refresh that gets no answer stops its spinner and leaves the next page to be appended.
		LaoXinApp.LAOXIN_WS_ENDPOINT = server.endpoint() + "down/";
		drag(list, list.getWidth() / 2, 10, list.getWidth() / 2, list.getHeight() - 10);
		View progress = ((ViewGroup) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0)).getChildAt(0);
		assertEquals(View.VISIBLE, progress.getVisibility());
		waitFor(() -> progress.getVisibility() == View.GONE);
		LaoXinApp.LAOXIN_WS_ENDPOINT = server.endpoint();

		drag(list, list.getWidth() / 2, list.getHeight() - 10, list.getWidth() / 2, 10);
		waitFor(() -> newsCount(list) == 20);

		// Page 2 is appended after the first ten items, starting at id 18.
		assertEquals(18, news(list, 10).newsID);
		assertTrue(server.requests.contains("getNewsFeed pageNo=2&pageSize=10&categoryNo=0&userID=0"));
	}

	@Test
	public void pullToRefreshReloadsWhenANewerItemExists() {
		ListView list = feedList(launchMain(), 0);
		// `addNews` returns the new id. A refresh that finds a newer item reloads page 1 with it
		// first, keeping ten items, rather than appending.
		int added = server.addNews("Breaking", 1);

		drag(list, list.getWidth() / 2, 10, list.getWidth() / 2, list.getHeight() - 10);
		waitFor(() -> news(list, 0).newsID == added);

		assertEquals(10, newsCount(list));
	}

	@Test
	public void bannerHoldsTheFirstThreeItems() {
		MainActivity main = launchMain();
		ListView list = feedList(main, 0);
		// The banner pager sits in the list's parent, not in the list.
		ViewPager banner = (ViewPager) ((View) list.getParent()).findViewById(R.id.newsPager);

		// The banner takes the first three news items. Its first entry matches list item 0, and
		// tapping it passes the category name to the detail screen.
		waitFor(() -> banner.getAdapter().getCount() == 3);
		NewsHeaderFragment fragment = (NewsHeaderFragment) ((PagerAdapter) ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter()).getItem(0);
		BannerObject first = fragment.pagerListview.get(0);
		assertEquals(28, first.newsID);
		assertEquals(news(list, 0).newsTitle, first.newsTitle);
		banner.getChildAt(0).findViewById(R.id.img_newsdetail_headline).performClick();
		assertEquals("科技", nextStarted(main).getStringExtra("CATEGORYNAME"));
	}

	@Test
	public void tabsAndPagerStayInStep() {
		MainActivity main = launchMain();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);

		main.mTabHost.setCurrentTab(1);
		assertEquals(2, pager.getCurrentItem());
		pager.setCurrentItem(4);
		assertEquals(3, main.mTabHost.getCurrentTab());
		// Page 4 lists news of category 4.
		assertEquals(4, news(feedList(main, 4), 0).category);
		// The drawer entry returns to page 0, and with it hidden tab 5.
		tapDrawer(main, 1);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(5, main.mTabHost.getCurrentTab());
	}

	@Test
	public void categoryGridSwitchesToTheTappedCategory() {
		MainActivity main = launchMain();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);

		// Grid cell 2 selects tab 2 and page 3, the same one-step offset as the tabs.
		pickCategory(main, 2, R.id.imgCategory);
		assertEquals(2, main.mTabHost.getCurrentTab());
		assertEquals(3, pager.getCurrentItem());

		// Back, then a second start in the same process; the button is tapped twice and the
		// category's name is tapped this time.
		leave(main);
		MainActivity again = launchMain();
		again.findViewById(R.id.img_category).performClick();
		pickCategory(again, 1, R.id.txtCategoryName);
		assertEquals(1, again.mTabHost.getCurrentTab());
		assertEquals(2, ((ViewPager) again.findViewById(R.id.viewpager)).getCurrentItem());
	}

	private static void pickCategory(MainActivity main, int position, int viewID) {
		main.findViewById(R.id.img_category).performClick();
		// The dialog fragment is a static on `MainActivity`; the test waits until its grid is
		// attached and all five cells exist.
		waitFor(() -> MainActivity.categoryDlgFragment != null && MainActivity.categoryDlgFragment.gridCategory != null
				&& MainActivity.categoryDlgFragment.gridCategory.isAttachedToWindow()
				&& MainActivity.categoryDlgFragment.gridCategory.getChildCount() == 5);
		GridView grid = MainActivity.categoryDlgFragment.gridCategory;
		View tapped = grid.getChildAt(position).findViewById(viewID);
		int[] gridAt = new int[2], tappedAt = new int[2];
		grid.getLocationInWindow(gridAt);
		tapped.getLocationInWindow(tappedAt);
		// The cell's centre is taken relative to the grid: the cell's window position, less the
		// grid's, plus half the cell's size.
		float x = tappedAt[0] - gridAt[0] + tapped.getWidth() / 2f, y = tappedAt[1] - gridAt[1] + tapped.getHeight() / 2f;
		// A drag that starts and ends on one point acts as a tap at that spot. The grid's own
		// touch handling picks the cell, rather than a click sent to the child view.
		drag(grid, x, y, x, y);
		// The tap must close the dialog before the caller checks the tab and page.
		waitFor(() -> !MainActivity.categoryDlgFragment.isAdded());
	}
}
