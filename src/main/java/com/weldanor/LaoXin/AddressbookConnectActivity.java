/*
 * Loads the device contacts that have a phone number and an email address, then sends all their
 * emails to the web service in one emailCheck task so each contact can be marked as registered or
 * not. readContacts must finish before the task starts, because the request is built from
 * listUsers. onTaskComplete copies the registration flags back by list position, so it relies on
 * the service answering in the same order the contacts were sent. The list can then be searched
 * locally, and sendEmailInvite starts a separate task for one address. The progress dialog comes
 * from the base class and is shown before each task and dismissed when any task completes.
 */
package com.weldanor.LaoXin;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weldanor.LaoXin.adapters.ConnectFriendAdapter;
import com.weldanor.LaoXin.dbcontroller.LaoXinDBServiceTask;
import com.weldanor.LaoXin.dbcontroller.LaoXinDBServiceTaskCompleteListener;
import com.weldanor.LaoXin.dbobjects.User;
import com.weldanor.LaoXin.dbobjects.WebserviceResult;
import com.weldanor.LaoXin.util.LaoXinUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddressbookConnectActivity extends BaseActivity implements
		LaoXinDBServiceTaskCompleteListener<WebserviceResult> {

	private EditText edtSearch;
	/**
	 * Holds the contacts in the order readContacts produced them; the emailCheck result is matched
	 * to this list by index, so it must not be reordered before that result arrives.
	 */
	private ArrayList<User> listUsers;
	/**
	 * Rebuilt from scratch on each search, so earlier results never carry over.
	 */
	private ArrayList<User> listSearchFilter;
	private ListView lv_Friend;
	private ConnectFriendAdapter adapter;
	private LaoXinDBServiceTask laoXinDBServiceTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_connect_friend);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		listUsers = new ArrayList<User>();
		listUsers = readContacts();

		lv_Friend = (ListView) findViewById(R.id.lv_friend);

		// Offline, no request is made and the list view stays without an adapter until a search is
		// run.
		if (LaoXinUtils.isConnectingToInternet(this)) {
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("email",
						LaoXinUtils.generateEmailString(listUsers)));
				nameValuePairs.add(new BasicNameValuePair("key", ""));
				if (mpDialog != null && !mpDialog.isShowing())
					mpDialog.show();
				// Task parameters are positional: the action name, a second slot left null here,
				// and the form fields; onTaskComplete branches on the same action names.
				ArrayList workerTaskParams = new ArrayList();
				workerTaskParams.add("emailCheck");
				workerTaskParams.add(null);
				workerTaskParams.add(nameValuePairs);
				laoXinDBServiceTask = new LaoXinDBServiceTask(this, this);
				laoXinDBServiceTask.execute(workerTaskParams);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			LaoXinUtils.showAlertDialogNoInternet(this);
		}
		edtSearch = (EditText) findViewById(R.id.edtSearch);
		// Only the keyboard's search action runs a search; returning false for other actions
		// leaves them to the default handling.
		edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchContacts();
					handled = true;
				}
				return handled;
			}
		});

	}

	private void searchContacts() {
		String keyword = edtSearch.getText().toString().toLowerCase();
		listSearchFilter = new ArrayList<User>();
		for (int i = 0; i < listUsers.size(); i++){
			if(listUsers.get(i).displayName.toLowerCase().contains(keyword)
					|| listUsers.get(i).email.toLowerCase().contains(keyword))
				listSearchFilter.add(listUsers.get(i));
		}
		if (listSearchFilter != null) {
			// A new adapter is created on every search and then given the filtered list.
			adapter = new ConnectFriendAdapter(this, 4);
			lv_Friend.setAdapter(adapter);
			adapter.setList(listSearchFilter);
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Queries contacts that have a phone number, then for each one queries its phone rows and
	 * email rows by contact id. Only contacts that end up with a non-empty email are returned, in
	 * the order the contacts cursor yields them.
	 */
	public ArrayList<User> readContacts() {
		ArrayList<User> listFriend = new ArrayList<User>();
		ContentResolver cr = getContentResolver();
		final String SELECTION = ContactsContract.Contacts.HAS_PHONE_NUMBER
				+ "='1'";
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
				SELECTION, null, null);
		if (cur.getCount() > 0) {
			while (cur.moveToNext()) {
				User userObj = new User();
				String id = cur.getString(cur
						.getColumnIndex(ContactsContract.Contacts._ID));
				String name = cur
						.getString(cur
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				if (Integer
						.parseInt(
								cur.getString(cur
										.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)))
						> 0) {
					System.out.println("name : " + name + ", ID : " + id);

				// get display name
						Cursor pCur = cr
							.query( 			
									ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
									null, 
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", 
									new String[]{id}, null);
					String displayName = "";
					String profileImage = "";
					// Each phone row overwrites the display name and photo URI, so a contact with
					// several numbers keeps the values from the last row.
					while (pCur.moveToNext()) {
						String phone = pCur.getString(
								pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						displayName = pCur.getString(
								pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
						profileImage = pCur.getString(
								pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
						userObj.displayName = displayName;
						userObj.profileImage = profileImage;
						System.out.println("display : " + displayName + " Photo URI : " + profileImage);
					}

					pCur.close();
					Cursor emailCur = cr
							.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Email.CONTACT_ID
											+ " = ?", new String[]{id}, null);
					while (emailCur.moveToNext()) {
						// only the last email address of the contact is kept
						String email = emailCur
								.getString(emailCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
						String emailType = emailCur
								.getString(emailCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
						userObj.email = email;
						System.out.println("Email " + email
								+ " Email Type : " + emailType);
					}
					emailCur.close();
					// Contacts without an email are dropped, because the email check and the
					// invite both need an address.
					if (userObj.email != null && !userObj.email.equals("") ) {
						listFriend.add(userObj);
					}
				}

			}

		}
		cur.close();
		return listFriend;
	}

	/**
	 * Sends one address together with the current user's id; the reply arrives in onTaskComplete,
	 * where the progress dialog is dismissed.
	 */
	public void sendEmailInvite(String email) {

		if (LaoXinUtils.isConnectingToInternet(this)) {

			if (mpDialog != null && !mpDialog.isShowing())
				mpDialog.show();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("email", email));
			// Requires LaoXinApp.sessionUser to be set; if it is null this line throws
			// NullPointerException.
			nameValuePairs.add(new BasicNameValuePair("userID", Integer
					.toString(LaoXinApp.sessionUser.userID)));
			nameValuePairs.add(new BasicNameValuePair("key", ""));
			ArrayList workerTaskParams = new ArrayList();
			workerTaskParams.add("sendEmailInvite");
			workerTaskParams.add(null);
			workerTaskParams.add(nameValuePairs);
			laoXinDBServiceTask = new LaoXinDBServiceTask(this, this);
			laoXinDBServiceTask.execute(workerTaskParams);
		} else {
			LaoXinUtils.showAlertDialogNoInternet(this);
		}
	}

	@Override
	public void onTaskComplete(WebserviceResult results, String actionCode) {
		// The dialog is dismissed first for every action, whatever the result.
		if (mpDialog != null && mpDialog.isShowing())
			mpDialog.dismiss();

		// The returned users are expected in the same order as listUsers, and each registration
		// flag is copied by position. For example, if result entry 2 has hasRegistered true, the
		// third contact read is marked as registered. Positions where either side is null are
		// skipped.
		if (actionCode == "emailCheck") {
			ArrayList<User> listLaoXinUserResult = (ArrayList<User>) results.resultObjects;
			for (int idx = 0; idx < listLaoXinUserResult.size(); idx++) {
				if (listUsers.get(idx) != null && listLaoXinUserResult.get(idx) != null)
					listUsers.get(idx).hasRegistered = listLaoXinUserResult
							.get(idx).hasRegistered;
			}
			// The full contact list is shown again, replacing any search results.
			if (listUsers != null) {
				adapter = new ConnectFriendAdapter(this, 4);
				lv_Friend.setAdapter(adapter);
				adapter.setList(listUsers);
			}

		} else if (actionCode == "sendEmailInvite") {
			if (results.resultCode == 1) {

			}
		}
	}
}
