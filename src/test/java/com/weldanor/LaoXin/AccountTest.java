package com.weldanor.LaoXin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.weldanor.LaoXin.util.LaoXinSessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Login, sign up, reset password and logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {

	private static String error(View form, int id) {
		CharSequence error = ((EditText) form.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}

	/** The message of the alert the screen shows once its request has come back. */
	private static String alertMessage() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void confirmLatestAlert() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs user 1 in from the drawer's profile item, which then opens the profile. */
	private MainActivity loggedInMain() {
		MainActivity main = launchMain();
		tapDrawer(main, 4);
		logInThroughDialog(main, "chen@example.com", "Laoxin123");
		waitFor(() -> main.profilePicHolder != null && main.profilePicHolder.getWidth() == 100);
		return main;
	}

	@Test
	public void drawerItemsAskForLoginWhenLoggedOut() {
		MainActivity main = launchMain();
		int[] requestCodes = {160, 90, 70};
		for (int item = 2; item <= 4; item++) {
			tapDrawer(main, item);
			View form = dialogView(main, "LoginDlg");
			assertEquals(requestCodes[item - 2], LaoXinApp.currentRequestLoginMethod);
			form.findViewById(R.id.btn_cancel).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(MainActivity.readlaterFragment != null && MainActivity.readlaterFragment.isAdded());
	}

	@Test
	public void emptyFieldsShowTheRequiredErrorAndSendNothing() {
		MainActivity main = launchMain();
		tapDrawer(main, 3);
		View form = dialogView(main, "LoginDlg");

		form.findViewById(R.id.btn_login).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(main.getString(R.string.error_field_required), error(form, R.id.edt_email));
		assertEquals(main.getString(R.string.error_field_required), error(form, R.id.edt_password));
		assertFalse(server.requests.stream().anyMatch(r -> r.startsWith("login")));
	}

	@Test
	public void theLoginDialogRebuiltByTheSystemStillLogsIn() {
		MainActivity main = launchMain();
		tapDrawer(main, 3);
		dialogView(main, "LoginDlg");
		MainActivity restored = restore(main);

		logInThroughDialog(restored, "chen@example.com", "Laoxin123");

		waitFor(() -> LaoXinApp.sessionUser != null && LaoXinApp.sessionUser.userID == 1);
	}

	@Test
	public void theEyeShowsAndHidesThePassword() {
		MainActivity main = launchMain();
		tapDrawer(main, 3);
		EditText password = (EditText) dialogView(main, "LoginDlg").findViewById(R.id.edt_password);
		float x = password.getWidth() - 1, y = password.getHeight() / 2f;

		drag(password, x, y, x, y);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
		drag(password, x, y, x, y);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() {
		MainActivity main = launchMain();
		tapDrawer(main, 3);
		View form = dialogView(main, "LoginDlg");
		type(form, R.id.edt_email, "chen@example.com");
		type(form, R.id.edt_password, "wrong1");

		form.findViewById(R.id.btn_login).performClick();

		assertEquals("Invalid email or password", alertMessage());
		assertFalse(main.session.isLoggedIn());
	}

	@Test
	public void loginStoresTheSessionShowsTheAvatarAndOpensTheWaitingScreen() {
		MainActivity main = launchMain();
		tapDrawer(main, 3);

		logInThroughDialog(main, "chen@example.com", "Laoxin123");

		assertTrue(main.session.isLoggedIn());
		assertEquals(1, LaoXinApp.sessionUser.userID);
		assertEquals("陈小明", main.session.getSessionUserInfo().displayName);
		assertFalse(main.getSharedPreferences("LaoXinPref", Context.MODE_PRIVATE).contains(LaoXinSessionManager.KEY_PASSWORD));
		waitFor(() -> main.profilePicHolder != null && main.profilePicHolder.getWidth() == 100);
		Intent friends = nextStarted(main);
		assertEquals(ThirdPartyConnectActivity.class.getName(), friends.getComponent().getClassName());
		assertEquals(1, friends.getIntExtra("USERID", 0));
	}

	/** The sign-up dialog, from the login dialog the drawer's read later item asks for. */
	private static View openSignup(MainActivity main) {
		tapDrawer(main, 2);
		dialogView(main, "LoginDlg").findViewById(R.id.btn_signup).performClick();
		return dialogView(main, "SignupDlg");
	}

	@Test
	public void aNewUserSignsUpAndCanThenLogIn() {
		MainActivity main = launchMain();
		View signup = openSignup(main);
		type(signup, R.id.edt_email, "new@example.com");
		type(signup, R.id.edt_password, "Secret9");
		type(signup, R.id.edt_displayName, "小新");
		type(signup, R.id.edt_HomeTown, "南京");

		signup.findViewById(R.id.btn_signup).performClick();
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("SignupDlg") == null);
		logInThroughDialog(main, "new@example.com", "Secret9");

		assertEquals("小新", LaoXinApp.sessionUser.displayName);
		waitFor(() -> MainActivity.readlaterFragment != null && MainActivity.readlaterFragment.isAdded());
	}

	@Test
	public void signUpChecksTheFormAndShowsATakenEmail() {
		MainActivity main = launchMain();
		View signup = openSignup(main);
		type(signup, R.id.edt_email, "chen@example.com");
		type(signup, R.id.edt_password, "short");
		type(signup, R.id.edt_displayName, "陈");

		signup.findViewById(R.id.btn_signup).performClick();
		assertEquals(main.getString(R.string.error_password_complexity), error(signup, R.id.edt_password));
		assertFalse(server.requests.stream().anyMatch(r -> r.startsWith("register")));

		type(signup, R.id.edt_password, "Laoxin123");
		signup.findViewById(R.id.btn_signup).performClick();
		assertEquals("This Email already registered", alertMessage());
	}

	@Test
	public void resetPasswordChecksTheAddressThenShowsTheInstructions() {
		MainActivity main = launchMain();
		tapDrawer(main, 2);
		dialogView(main, "LoginDlg").findViewById(R.id.lbl_forgetpassword).performClick();
		View reset = dialogView(main, "ResetPasswrodDlg");

		type(reset, R.id.edt_email, "chen.example.com");
		reset.findViewById(R.id.btn_submit).performClick();
		assertEquals(main.getString(R.string.error_invalid_email), error(reset, R.id.edt_email));
		assertFalse(server.requests.stream().anyMatch(r -> r.startsWith("resetPass")));

		// The system builds the screen and its dialogs again before the second try.
		MainActivity restored = restore(main);
		reset = dialogView(restored, "ResetPasswrodDlg");
		type(reset, R.id.edt_email, "chen@example.com");
		reset.findViewById(R.id.btn_submit).performClick();
		assertEquals(main.getString(R.string.reset_password_instruction), alertMessage());
	}

	@Test
	public void logoutFromTheDrawerFooterClearsTheSessionAndAvatar() {
		MainActivity main = loggedInMain();

		main.findViewById(R.id.lyt_drawerfooter).performClick();
		confirmLatestAlert();

		assertFalse(main.session.isLoggedIn());
		assertNull(LaoXinApp.sessionUser);
		waitFor(() -> main.profilePicHolder.getWidth() == 96);
	}

	@Test
	public void logoutFromSettingsAndProfileReturnsToTheMainScreenLoggedOut() {
		MainActivity main = loggedInMain();
		Intent profileIntent = nextStarted(main);
		ProfileActivity profile = start(ProfileActivity.class, profileIntent);
		profile.findViewById(R.id.btnLogout).performClick();
		confirmLatestAlert();
		assertFalse(main.session.isLoggedIn());
		assertTrue(profile.isFinishing());
		shadowOf(main).receiveResult(profileIntent, Activity.RESULT_OK, shadowOf(profile).getResultIntent());
		waitFor(() -> main.profilePicHolder.getWidth() == 96);

		tapDrawer(main, 4);
		logInThroughDialog(main, "chen@example.com", "Laoxin123");
		assertEquals(ProfileActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		tapDrawer(main, 5);
		SettingsActivity settings = start(SettingsActivity.class, nextStarted(main));
		settings.findViewById(R.id.btnLogout).performClick();
		confirmLatestAlert();
		assertFalse(main.session.isLoggedIn());
		assertTrue(settings.isFinishing());
	}
}
