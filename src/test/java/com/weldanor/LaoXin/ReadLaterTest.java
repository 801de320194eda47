/*
 * Robolectric tests of the read-later list: saving news through the share grid's seventh item,
 * listing it from the drawer for the signed-in user only, opening it offline, deleting it by
 * swipe, and keeping at most ten rows per user. saveFromShareGrid launches the main screen and
 * signs in, so it comes first in a test and sets the shared `main` used by drawer. The share
 * dialog and the read-later fragment are static fields of NewsDetailActivity and MainActivity,
 * read only after waiting for them to fill.
 */
package com.weldanor.LaoXin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.weldanor.LaoXin.dbcontroller.ReadLaterDatabaseHelper;
import com.weldanor.LaoXin.dbobjects.News;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** News saved to read later, listed, opened offline and deleted. */
@RunWith(RobolectricTestRunner.class)
public class ReadLaterTest extends AppTestBase {

	/**
	 * Set by saveFromShareGrid or by a test directly; drawer needs it set.
	 */
	private MainActivity main;

	/** Signs in user 1 and saves the feed's rows to read later through the share grid. */
	private void saveFromShareGrid(int... rows) {
		main = launchMain();
		signIn(main, 1, "chen@example.com");
		for (int row : rows) {
			NewsDetailActivity detail = openFeedNews(main, row);
			detail.findViewById(R.id.txt_share).performClick();
			waitFor(() -> NewsDetailActivity.shareDlgFragment.gridShare != null
					&& NewsDetailActivity.shareDlgFragment.gridShare.getChildCount() == 7);
			// Index 6 of the seven-item grid is the read-later item.
			NewsDetailActivity.shareDlgFragment.gridShare.getChildAt(6).findViewById(R.id.imgShareto).performClick();
		}
	}

	/** Taps a drawer item (1 news feed, 2 read later) and returns the read later list if shown. */
	private ListView drawer(int position) {
		tapDrawer(main, position);
		// Waits until the fragment's attached state matches the request: added for item 2, removed
		// for any other item.
		waitFor(() -> MainActivity.readlaterFragment != null && MainActivity.readlaterFragment.isAdded() == (position == 2));
		return position == 2 ? (ListView) MainActivity.readlaterFragment.getView().findViewById(R.id.lv_news) : null;
	}

	@Test
	public void savedNewsAreListedForTheirUserOnly() {
		saveFromShareGrid(1, 2);

		ListView list = drawer(2);
		assertEquals(2, list.getAdapter().getCount());
		// Feed rows 1 and 2 are news 28 and 27, and the list shows them in that order.
		assertEquals(28, ((News) list.getAdapter().getItem(0)).newsID);
		assertEquals(27, ((News) list.getAdapter().getItem(1)).newsID);

		assertNull(drawer(1));
		signIn(main, 2, "lihua@example.com");
		// Rows saved by user 1 are hidden from user 2, so the list is scoped to the signed-in
		// user.
		assertEquals(0, drawer(2).getAdapter().getCount());
	}

	@Test
	public void aTapOpensTheNewsOfflineWithItsContentsAndNoFooter() {
		saveFromShareGrid(1);
		ListView list = drawer(2);
		// Request count before the tap, so the check below looks only at requests sent afterwards.
		int requests = server.requests.size();

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent intent = nextStarted(main);
		// ISONLINE false tells the detail screen to load from the database instead of the server.
		assertFalse(intent.getBooleanExtra("ISONLINE", true));
		NewsDetailActivity detail = start(NewsDetailActivity.class, intent);
		LinearLayout content = (LinearLayout) detail.findViewById(R.id.lyt_content);
		// The seven content blocks come from the stored copy; no getNewsDetail request is sent.
		waitFor(() -> content.getChildCount() == 7);

		assertEquals("智能手机发布会现场回顾", detail.news.newsTitle);
		assertEquals(View.GONE, detail.findViewById(R.id.lyt_footer).getVisibility());
		assertFalse(detail.mpDialog.isShowing());
		assertFalse(server.requests.stream().skip(requests).anyMatch(r -> r.startsWith("getNewsDetail")));
	}

	@Test
	public void swipeAndDeleteRemovesTheRow() {
		saveFromShareGrid(1, 2);
		ListView list = drawer(2);
		ViewGroup row = (ViewGroup) list.getChildAt(0);
		// The vertical middle of the first row, so the drag stays on that row.
		float y = row.getTop() + row.getHeight() / 2f;

		// A right-to-left drag across the row uncovers its hidden action view, whose first child
		// is the delete button tapped next.
		drag(list, list.getWidth() - 10, y, 10, y);
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();

		// Deleting news 28 leaves news 27 both in the adapter and in the database.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(27, ((News) list.getAdapter().getItem(0)).newsID);
		assertEquals(1, ReadLaterDatabaseHelper.getInstance(main).getNewsCount());
	}

	@Test
	public void theEleventhSaveDropsTheOldest() throws Exception {
		main = launchMain();
		signIn(main, 1, "chen@example.com");
		ReadLaterDatabaseHelper db = ReadLaterDatabaseHelper.getInstance(main);
		for (int id = 1; id <= 10; id++) {
			save(db, id);
			if (id == 1) {
				// The pause after news 1 makes its save time over a second earlier than the other
				// nine, so the oldest row is unambiguous.
				Thread.sleep(1100);
			}
		}

		// Relaunches the main screen and signs user 1 in again before saving news 28 as the
		// eleventh row.
		saveFromShareGrid(1);

		assertEquals(10, db.getNewsCount());
		// The count stays at 10 because news 1, the oldest, was dropped to make room.
		assertNull(db.getNewsDetails(1));
		assertEquals("智能手机发布会现场回顾", db.getNewsDetails(28).newsTitle);

		// Another user's ten rows do not count against this user's own.
		signIn(main, 2, "lihua@example.com");
		save(db, 1);
		save(db, 2);
		// getAllNews returns only the signed-in user's rows: 2, although user 1's ten rows are
		// still stored.
		assertEquals(2, db.getAllNews().size());
	}

	private static void save(ReadLaterDatabaseHelper db, int id) {
		// Only the id and the publish time are set, which is all the limit and ordering checks
		// need.
		News news = new News();
		news.newsID = id;
		news.publish = new Date();
		db.createNews(news);
	}
}
