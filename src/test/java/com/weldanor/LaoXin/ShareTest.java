/*
 * Robolectric tests of the detail screen's seven-item share grid for feed row 1, news 28: items 0
 * and 1 send to WeChat, 2 and 3 go through the Facebook SDK, 4 is email, 5 copies the link and 6
 * saves for reading later. share opens the grid, waits for all seven cells, taps one icon and runs
 * the main looper. sendToWeChat starts SendToWXActivity from the captured intent and returns the
 * request recorded in WXAPIFactory's static list.
 */
package com.weldanor.LaoXin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.weldanor.LaoXin.dbcontroller.ReadLaterDatabaseHelper;
import com.weldanor.LaoXin.wxapi.SendToWXActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The share grid of the detail screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends AppTestBase {

	/**
	 * Set by openDetail; share and the tests read it.
	 */
	private NewsDetailActivity detail;

	private void openDetail(boolean loggedIn) {
		MainActivity main = launchMain();
		if (loggedIn) {
			// Signs in only when asked to, since read later behaves differently when signed out.
			signIn(main, 1, "chen@example.com");
		}
		detail = openFeedNews(main, 1);
	}

	/** Opens the share grid from the detail screen and taps the icon of one of its items. */
	private void share(int item) {
		detail.findViewById(R.id.txt_share).performClick();
		waitFor(() -> NewsDetailActivity.shareDlgFragment.gridShare != null
				&& NewsDetailActivity.shareDlgFragment.gridShare.getChildCount() == 7);
		GridView grid = NewsDetailActivity.shareDlgFragment.gridShare;
		grid.getChildAt(item).findViewById(R.id.imgShareto).performClick();
		// Runs the tasks the tap posted so the started activity or dialog is ready for the checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private SendMessageToWX.Req sendToWeChat(Intent intent) {
		// Cleared first so that index 0 is the request from this start, not one from an earlier
		// share.
		WXAPIFactory.sentRequests.clear();
		start(SendToWXActivity.class, intent);
		return (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(0);
	}

	@Test
	public void weChatItemsSendThePageToAContactOrToMoments() {
		openDetail(false);
		// The shared link is the landing page followed by the news id, 28 for feed row 1.
		String link = LaoXinApp.LAOXIN_LANDINGPAGE + 28;

		share(0);
		Intent contact = nextStarted(detail);
		assertEquals(SendToWXActivity.OPTION_WECHAT_CONTACT, contact.getIntExtra("WECHATFLAG", -1));
		SendMessageToWX.Req req = sendToWeChat(contact);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		// For a contact the title is the app's name and the description is the news title.
		assertEquals(detail.getString(R.string.app_name), req.message.title);
		assertEquals("智能手机发布会现场回顾", req.message.description);
		assertEquals(link, ((WXWebpageObject) req.message.mediaObject).webpageUrl);

		share(1);
		req = sendToWeChat(nextStarted(detail));
		// For Moments the title is the news title and the description is the news summary.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("智能手机发布会现场回顾", req.message.title);
		assertEquals("发布会现场视频、采访录音和图片一览。", req.message.description);
	}

	@Test
	public void facebookAndMessengerHandTheLinkToTheFacebookSdk() {
		openDetail(false);

		share(2);
		Intent facebook = nextStarted(detail);
		assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
		// The link is only found inside the extras' text, so it is matched as a substring.
		assertTrue(facebook.getExtras().toString().contains(LaoXinApp.LAOXIN_LANDINGPAGE + 28));

		// Without the Messenger app the SDK answers through its own activity.
		share(3);
		assertEquals("com.facebook.FacebookActivity", nextStarted(detail).getComponent().getClassName());
	}

	@Test
	public void emailItemOpensAChooserForTheMail() {
		openDetail(false);

		share(4);
		Intent chooser = nextStarted(detail);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("智能手机发布会现场回顾", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The mail body ends with the link, after whatever text comes before it.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(LaoXinApp.LAOXIN_LANDINGPAGE + 28));
	}

	@Test
	public void copyLinkShowsTheLinkAndPutsItOnTheClipboard() {
		openDetail(false);

		share(5);
		waitFor(() -> detail.getSupportFragmentManager().findFragmentByTag("CopyDlg") != null
				&& detail.getSupportFragmentManager().findFragmentByTag("CopyDlg").getView() != null);
		android.view.View copy = detail.getSupportFragmentManager().findFragmentByTag("CopyDlg").getView();
		assertEquals(LaoXinApp.LAOXIN_LANDINGPAGE + 28, ((TextView) copy.findViewById(R.id.txt_link)).getText().toString());
		copy.findViewById(R.id.btn_copy).performClick();

		ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(LaoXinApp.LAOXIN_LANDINGPAGE + 28, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void readLaterSavesTheNewsWithItsContents() {
		openDetail(true);

		share(6);
		// Saving the same news twice keeps one row, so repeated saves do not add duplicates.
		share(6);

		ReadLaterDatabaseHelper db = ReadLaterDatabaseHelper.getInstance(detail);
		assertEquals(1, db.getNewsCount());
		// The saved row keeps all seven content blocks, which is what offline reading needs.
		assertEquals(7, db.getNewsDetails(28).listContents.size());
	}

	@Test
	public void readLaterWhenLoggedOutAsksForLoginFirst() {
		openDetail(false);

		share(6);

		assertNotNull(detail.getSupportFragmentManager().findFragmentByTag("LoginDlg"));
		// Signed out, the tap only shows the login dialog; the News table stays empty.
		assertEquals(0, DatabaseUtils.queryNumEntries(ReadLaterDatabaseHelper.getInstance(detail).getReadableDatabase(),
				"News"));
	}
}
