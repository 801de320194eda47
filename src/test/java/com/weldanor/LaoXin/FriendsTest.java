/*
 * Robolectric tests for the friends screen, `ThirdPartyConnectActivity`, opened after login: the
 * coming-soon dialogs, the address book flow and the Facebook login and friends list. The nested
 * `ContactsProvider` is registered under the contacts authority, so `AddressbookConnectActivity`
 * reads a fixed four-contact table. The tests then check the requests and invites the test server
 * recorded. The Facebook tests drive the SDK's login activity through shadowed results and feed a
 * parsed page of friends straight into `onTaskComplete`. The `@After` hook clears the static
 * Facebook access token so a token set in one test does not carry into the next.
 */
package com.weldanor.LaoXin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.weldanor.LaoXin.dbcontroller.LaoXinJSONParser;
import com.weldanor.LaoXin.dbobjects.User;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The friends screen, the address book and Facebook friends. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest extends AppTestBase {

	/**
	 * Set only by `openFriends`, so every test that touches the screen calls that first.
	 */
	private ThirdPartyConnectActivity friends;

	private void openFriends() {
		friends = openAfterLogin(3, ThirdPartyConnectActivity.class);
	}

	@After
	public void forgetFacebookLogin() {
		AccessToken.setCurrentAccessToken(null);
	}

	@Test
	public void weChatAndQqAreComingSoonAndTheAddressBookRowOpensContacts() {
		openFriends();
		// Each of the four views, the row and the button for both services, must show the same
		// coming-soon message.
		for (int view : new int[] {R.id.lyt_wechat, R.id.lyt_qq, R.id.btn_connect_wechat, R.id.btn_connect_qq}) {
			friends.findViewById(view).performClick();
			assertEquals(friends.getString(R.string.coming_soon),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			// Without the reset, `getLatestAlertDialog` in the next iteration could return the
			// previous dialog and pass without a new one being shown.
			ShadowAlertDialog.reset();
		}

		friends.findViewById(R.id.lyt_addressbook).performClick();
		// The intent captured here is the one the address book test later passes to `start`.
		assertEquals(AddressbookConnectActivity.class.getName(), nextStarted(friends).getComponent().getClassName());
	}

	/** The device's contacts: three with a phone, of which two have an email; one without a phone. */
	public static class ContactsProvider extends QueryOnlyProvider {
		/**
		 * Columns are id, display name, has-phone flag ("1" or "0"), phone and email, with null
		 * for a missing value. Contact 4 is filtered out by its flag and contact 3's null email is
		 * skipped, so the email check lists only two addresses.
		 */
		private static final Object[][] CONTACTS = {
				{"1", "陈小明", "1", "13800000001", "chen@example.com"},
				{"2", "Zhang Wei", "1", "13800000002", "zhang@example.org"},
				{"3", "No Mail", "1", "13800000003", null},
				{"4", "No Phone", "0", null, "nophone@example.org"}};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The URI path picks the table: "/contacts" lists contacts, "/data/phones" returns
			// phones for the id in `args[0]`, and any other path is answered as an email lookup
			// for that id. The last two branches require non-null `args`.
			String path = uri.getPath();
			MatrixCursor cursor;
			if (path.equals("/contacts")) {
				cursor = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
						ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
				for (Object[] c : CONTACTS) {
					// Only rows flagged "1" are listed, so the app never asks for contact 4's
					// phone or email.
					if (c[2].equals("1")) {
						cursor.addRow(new Object[] {c[0], c[1], c[2]});
					}
				}
			} else if (path.equals("/data/phones")) {
				cursor = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER,
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.PHOTO_URI});
				for (Object[] c : CONTACTS) {
					if (c[0].equals(args[0]) && c[3] != null) {
						cursor.addRow(new Object[] {c[3], c[1], null});
					}
				}
			} else {
				cursor = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Email.DATA,
						ContactsContract.CommonDataKinds.Email.TYPE});
				for (Object[] c : CONTACTS) {
					// Ids are compared as strings, so `args[0]` must be the contact id in text
					// form, such as "2".
					if (c[0].equals(args[0]) && c[4] != null) {
						cursor.addRow(new Object[] {c[4], "1"});
					}
				}
			}
			return cursor;
		}
	}

	/**
	 * `row` is a child-view index of the visible list, not an adapter position.
	 */
	private static String status(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.txt_status)).getText().toString();
	}

	@Test
	public void addressBookChecksContactsSearchesAndInvitesTheUnregistered() {
		// The provider must exist before the screen opens, because the activity queries contacts
		// as it starts.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		openFriends();
		friends.findViewById(R.id.lyt_addressbook).performClick();
		AddressbookConnectActivity book = start(AddressbookConnectActivity.class, nextStarted(friends));
		ListView list = (ListView) book.findViewById(R.id.lv_friend);
		// The test waits for the adapter and at least three child views, so that children 1 and 2
		// can be read.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 2);

		// Only contacts 1 and 2 have both a phone and an email; their addresses are joined with
		// commas in table order.
		assertTrue(server.requests.contains("emailCheck email=chen@example.com,zhang@example.org"));
		// The email check gives the two contacts different states: the first shows as invited and
		// the second offers an invite.
		assertEquals(book.getString(R.string.invited), status(list, 1));
		assertEquals(book.getString(R.string.inviteFriend), status(list, 2));

		list.getChildAt(1).findViewById(R.id.tgb_Connect).performClick();
		// Idling the main looper runs any posted work, so the empty-invite check is not just
		// early.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(server.invites.isEmpty());
		list.getChildAt(2).findViewById(R.id.tgb_Connect).performClick();
		waitFor(() -> server.invites.size() == 1);
		assertEquals("zhang@example.org", server.invites.get(0).get("email"));
		// The invite carries the contact's email and the signed-in user's id.
		assertEquals("1", server.invites.get(0).get("userID"));

		EditText search = (EditText) book.findViewById(R.id.edtSearch);
		// Upper-case "ZHANG" still finds the contact stored as "Zhang Wei". The search runs on the
		// IME search action, not on text entry alone.
		search.setText("ZHANG");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The list is looked up again after the search.
		ListView filtered = (ListView) book.findViewById(R.id.lv_friend);
		waitFor(() -> filtered.getAdapter().getCount() == 3);
		assertEquals("zhang@example.org", ((User) filtered.getAdapter().getItem(1)).email);
	}

	@Test
	public void theFacebookRowStartsTheLoginAndItsResultReachesTheCallback() {
		openFriends();

		friends.findViewById(R.id.lyt_facebook).performClick();
		// The Facebook row starts the SDK's `FacebookActivity` for a result.
		org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(friends).getNextStartedActivityForResult();
		assertEquals("com.facebook.FacebookActivity", login.intent.getComponent().getClassName());

		// The cancelled result goes back through the activity's result handling. Afterwards the
		// connect button shows the `ic_invite` drawable.
		shadowOf(friends).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		assertEquals(R.drawable.ic_invite,
				shadowOf(friends.findViewById(R.id.btn_connect_facebook).getBackground()).getCreatedFromResId());
	}

	@Test
	public void facebookFriendsPageIsCheckedListedAndInvitedWithPublishPermission() throws Exception {
		openFriends();
		// Opened directly with a null intent; `refreshFlag` reaching 1 marks the first load as
		// done, and that load leaves no friend rows.
		FacebookConnectActivity facebook = start(FacebookConnectActivity.class, null);
		ListView list = (ListView) facebook.findViewById(R.id.lv_friend);
		waitFor(() -> list.getAdapter() != null && facebook.refreshFlag == 1);
		assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

		// Only the two friends with a `userEmail` are expected in the list. `paging.next` points
		// at the server's "more" path, which the load-more gesture at the end uses.
		JSONObject page = new JSONObject("{\"data\":["
				+ "{\"id\":\"f0\",\"name\":\"Skipped\",\"picture\":{\"data\":{\"url\":\"\"}}},"
				+ "{\"id\":\"f1\",\"name\":\"Chen\",\"userEmail\":\"chen@example.com\",\"picture\":{\"data\":{\"url\":\"" + server.endpoint() + "img/reporter.png\"}}},"
				+ "{\"id\":\"f2\",\"name\":\"Lucy\",\"userEmail\":\"lucy@example.org\",\"picture\":{\"data\":{\"url\":\"" + server.endpoint() + "img/reporter.png\"}}}],"
				+ "\"paging\":{\"next\":\"" + server.endpoint() + "more\"}}");
		// The "getMoreFBFriend" tag makes the parsed page arrive as if a paging request had
		// returned it.
		facebook.onTaskComplete(new LaoXinJSONParser().convertJSONtoFacebookUser(page), "getMoreFBFriend");
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);

		assertTrue(server.requests.contains("emailCheck email=chen@example.com,lucy@example.org"));
		User chen = (User) list.getAdapter().getItem(1);
		User lucy = (User) list.getAdapter().getItem(2);
		assertEquals("Chen", chen.facebookInfo.name);
		assertTrue(chen.hasRegistered);
		assertFalse(lucy.hasRegistered);

		// The token grants only "public_profile", so inviting must request a further permission.
		AccessToken.setCurrentAccessToken(new AccessToken("token", "0", "me", Collections.singletonList("public_profile"),
				null, null, null, null));
		list.getChildAt(2).findViewById(R.id.tgb_Connect).performClick();
		Intent permission = nextStarted(facebook);
		assertEquals("com.facebook.FacebookActivity", permission.getComponent().getClassName());
		Object request = permission.getExtras().get("request");
		// `getPermissions` is not public on the request object, hence `getDeclaredMethod` plus
		// `setAccessible`.
		java.lang.reflect.Method permissions = request.getClass().getDeclaredMethod("getPermissions");
		permissions.setAccessible(true);
		assertEquals(Collections.singleton("publish_actions"), permissions.invoke(request));

		// The next page brings no one: the load-more footer closes.
		View row = list.getChildAt(2);
		// Dragging 50 px upward from the middle of a row triggers load-more. The footer is the
		// first child of the view for the adapter's last position.
		float y = row.getTop() + row.getHeight() / 2f;
		drag(list, 10, y, 10, y - 50);
		View footer = ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
		assertEquals(View.VISIBLE, footer.getVisibility());
		// The "more" page brings no one, so the footer goes from visible to gone.
		waitFor(() -> footer.getVisibility() == View.GONE);
	}
}
