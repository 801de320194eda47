/*
 * Tests of `NewsDetailActivity` opened from the main feed: header and counts, one view per content
 * item, audio playback, links, voting, comment paging, posting and abuse reports. `openFirstNews`
 * launches the main screen, optionally signs in and opens feed row 1. It then waits until
 * `lyt_content` holds one child per content item of server news 28 and the first ten comments are
 * shown. Some tests change the server's state before opening, such as extra content items. Others
 * inspect it afterwards: requests, comments and abuse reports.
 */
package com.weldanor.LaoXin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;


import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The news detail screen, its vote and its comments. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailTest extends AppTestBase {

	/** Opens news 28 (every content type) from the feed, with all its content and first comments. */
	private NewsDetailActivity openFirstNews(boolean loggedIn) {
		MainActivity main = launchMain();
		if (loggedIn) {
			signIn(main, 1, "chen@example.com");
		}
		NewsDetailActivity detail = openFeedNews(main, 1);
		LinearLayout content = (LinearLayout) detail.findViewById(R.id.lyt_content);
		// The item count comes from the server, so the wait also covers items a test appended
		// before opening.
		int items = server.findNews(28).contents.size();
		// Ten rows is the first comment page.
		waitFor(() -> content.getChildCount() == items && commentRows(detail) == 10);
		return detail;
	}

	private static int commentRows(NewsDetailActivity detail) {
		return ((LinearLayout) detail.findViewById(R.id.lyt_list_comment)).getChildCount();
	}

	private static String text(NewsDetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsHeaderCountsAndOneViewPerContentItem() {
		NewsDetailActivity detail = openFirstNews(false);

		assertEquals(28, detail.newsID);
		assertEquals("科技", detail.categoryName);
		assertEquals("智能手机发布会现场回顾", text(detail, R.id.txt_NewsTitle));
		assertEquals("\u6587\uff1a刘洋  2015-12-06 23:21  城市晨报", text(detail, R.id.txt_detailheader));
		assertEquals("2", text(detail, R.id.txt_like_img_header));
		assertEquals("13", text(detail, R.id.txt_comment_img_header));
		assertEquals("发布会现场视频、采访录音和图片一览。", text(detail, R.id.txt_mainnewsdetial));
		LinearLayout content = (LinearLayout) detail.findViewById(R.id.lyt_content);
		// Children follow the content order: text, image, a layout with a text child, a `WebView`
		// at 4, a link text at 5 and an audio player with a play/pause toggle at 6.
		assertEquals("发布会于昨天下午在北京举行，现场吸引了数百名媒体记者。", ((TextView) content.getChildAt(0)).getText().toString());
		assertTrue(content.getChildAt(1) instanceof android.widget.ImageView);
		assertEquals("a1B2c3D4e5F", ((TextView) ((LinearLayout) content.getChildAt(2)).getChildAt(0)).getText().toString());
		assertTrue(content.getChildAt(4) instanceof WebView);
		assertEquals("更多详情请访问官方网站。", ((TextView) content.getChildAt(5)).getText().toString());
		assertTrue(content.getChildAt(6).findViewById(R.id.btnPlayPause) != null);
		assertTrue(detail.optionsMenu.findItem(R.id.action_share).isVisible());
	}

	@Test
	public void audioTogglePlaysPausesAndShowsTimeLeft() {
		// A second video and a second, longer audio item follow the seed's items.
		List<JSONObject> contents = server.findNews(28).contents;
		// Two items are appended after the seed's items, one of type 1 and one of type 2.
		contents.add(new JSONObject(Map.of("type", 1, "detail", "采访", "reference", "https://www.youtube.com/watch?v=Z9y8X7w6V5u")));
		contents.add(new JSONObject(Map.of("type", 2, "detail", "发布会录音", "reference", "audio/launch.mp3")));
		// The shadow media player is given a 125000 ms duration for the added audio's URL.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.endpoint() + "audio/launch.mp3"),
				new ShadowMediaPlayer.MediaInfo(125000, 0));
		NewsDetailActivity detail = openFirstNews(false);
		// Player views have ids of `STARTING_ID_AUDIO` or `STARTING_ID_VIDEO` plus an offset: 6
		// for the seed audio, 8 for the added video and 9 for the added audio.
		View audio = detail.findViewById(NewsDetailActivity.STARTING_ID_AUDIO + 6);
		ToggleButton toggle = (ToggleButton) audio.findViewById(R.id.btnPlayPause);
		View second = detail.findViewById(NewsDetailActivity.STARTING_ID_AUDIO + 9);

		assertTrue(detail.findViewById(NewsDetailActivity.STARTING_ID_VIDEO + 8) != null);
		second.findViewById(R.id.btnPlayPause).performClick();
		toggle.performClick();
		// 125000 ms is 2 min 5 s, shown as "-2:5" with no zero padding of the seconds. The seed
		// audio shows "-1:35", which is 95 s.
		assertEquals("-2:5", ((TextView) second.findViewById(R.id.txt_timeEllipse)).getText().toString());
		assertEquals("-1:35", ((TextView) audio.findViewById(R.id.txt_timeEllipse)).getText().toString());
		// Two players are running; the one at index 1 is toggled on and then off.
		assertTrue(detail.listRunningMediaPlayer.get(1).mediaPlayer.isPlaying());
		toggle.performClick();
		assertFalse(detail.listRunningMediaPlayer.get(1).mediaPlayer.isPlaying());

		// Leaving pauses the playing item; back on the screen a tap plays it again.
		leaveAndReturn(detail);
		// Leaving pauses the playing item, and after the return the player at index 0 plays again
		// on a tap.
		assertFalse(detail.listRunningMediaPlayer.get(0).mediaPlayer.isPlaying());
		second.findViewById(R.id.btnPlayPause).performClick();
		assertTrue(detail.listRunningMediaPlayer.get(0).mediaPlayer.isPlaying());
	}

	@Test
	public void linksAndTheHeadlineImageOpenTheWebPageScreen() {
		NewsDetailActivity detail = openFirstNews(false);
		LinearLayout content = (LinearLayout) detail.findViewById(R.id.lyt_content);

		// Child 5 is the link text. Its intent carries the URL and uses the category name as the
		// title.
		content.getChildAt(5).performClick();
		Intent link = nextStarted(detail);
		assertEquals(WebViewActivity.class.getName(), link.getComponent().getClassName());
		assertEquals("https://www.example.com/news/phone-launch", link.getStringExtra("URL"));
		assertEquals("科技", link.getStringExtra("TITLE"));

		detail.findViewById(R.id.img_newsdetail_headline).performClick();
		assertEquals("https://www.example.com/news/phone-launch", nextStarted(detail).getStringExtra("URL"));

		WebViewActivity page = start(WebViewActivity.class, link);
		// The web screen loads the given URL and puts the title in its action bar.
		assertEquals("https://www.example.com/news/phone-launch", shadowOf(page.webView).getLastLoadedUrl());
		assertEquals("科技", page.getSupportActionBar().getTitle());
	}

	@Test
	public void voteTogglesTheCountAndColour() {
		NewsDetailActivity detail = openFirstNews(true);
		TextView vote = (TextView) detail.findViewById(R.id.txt_voteUp);
		// Grey marks a news item the user has not voted for.
		int grey = detail.getResources().getColor(R.color.greyColor);
		assertEquals(grey, vote.getCurrentTextColor());

		vote.performClick();
		waitFor(() -> detail.news.isVoted == 1);
		// A vote raises the header count from 2 to 3, recolours the label and puts "(3)" at its
		// end. A second tap reverses all three and sends `result=0`.
		assertEquals("3", text(detail, R.id.txt_like_img_header));
		assertEquals(detail.getResources().getColor(R.color.laoxinGradientStart), vote.getCurrentTextColor());
		assertTrue(vote.getText().toString().endsWith("(3)"));

		vote.performClick();
		waitFor(() -> detail.news.isVoted == 0);
		assertEquals("2", text(detail, R.id.txt_like_img_header));
		assertEquals(grey, vote.getCurrentTextColor());
		assertTrue(server.requests.contains("voteUp newsID=28&userID=1&result=0"));
	}

	@Test
	public void voteWhenLoggedOutAsksForLoginThenVotes() {
		NewsDetailActivity detail = openFirstNews(false);

		detail.findViewById(R.id.txt_voteUp).performClick();
		// A logged-out tap asks for login first; the vote goes through once the dialog login
		// succeeds.
		logInThroughDialog(detail, "chen@example.com", "Laoxin123");

		waitFor(() -> detail.news.isVoted == 1);
		assertEquals("3", text(detail, R.id.txt_like_img_header));
		assertEquals(190, LaoXinApp.currentRequestLoginMethod);
	}

	@Test
	public void scrollingToTheBottomLoadsTheNextCommentPage() {
		NewsDetailActivity detail = openFirstNews(false);
		View scroll = detail.findViewById(R.id.scrollView);

		// Scrolling well past the end reaches the bottom. Page 2 adds the last 3 comments, 13 in
		// all, and a further scroll must not ask for page 3.
		scroll.scrollTo(0, 100000);
		waitFor(() -> commentRows(detail) == 13);

		assertTrue(server.requests.contains("commentList pageNo=2&pageSize=10&newsID=28"));
		scroll.scrollTo(0, 100000);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(server.requests.contains("commentList pageNo=3&pageSize=10&newsID=28"));
	}

	@Test
	public void postingACommentShowsItFirstAndClearsTheField() {
		NewsDetailActivity detail = openFirstNews(true);
		EditText field = (EditText) detail.findViewById(R.id.edt_comment);

		// The "&" checks that the text reaches the server and comes back unaltered.
		field.setText("好消息 & more");
		detail.findViewById(R.id.txt_comment).performClick();
		// After posting, the field is cleared and the list is reloaded to ten rows with the new
		// comment first.
		waitFor(() -> field.getText().length() == 0 && commentRows(detail) == 10);

		View first = ((LinearLayout) detail.findViewById(R.id.lyt_list_comment)).getChildAt(0);
		assertEquals("好消息 & more", ((TextView) first.findViewById(R.id.txt_comment)).getText().toString());
		// 13 seed comments plus the posted one.
		assertEquals(14, server.findNews(28).comments.size());
	}

	@Test
	public void anEmptyCommentSendsNothing() {
		NewsDetailActivity detail = openFirstNews(true);
		int before = server.requests.size();

		// With an empty field the send tap must add no request.
		detail.findViewById(R.id.txt_comment).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		assertEquals(before, server.requests.size());
	}

	@Test
	public void longPressAndOkReportsAbuse() {
		NewsDetailActivity detail = openFirstNews(true);
		View first = ((LinearLayout) detail.findViewById(R.id.lyt_list_comment)).getChildAt(0);

		// Long press then OK reports the first row's comment, id 13, for news 28 by user 1.
		first.performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> server.abuseReports.size() == 1);

		assertEquals("28", server.abuseReports.get(0).get("newsID"));
		assertEquals("13", server.abuseReports.get(0).get("commentID"));
		assertEquals("1", server.abuseReports.get(0).get("userID"));
	}
}
