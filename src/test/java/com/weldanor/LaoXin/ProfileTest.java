/*
 * Robolectric tests that drive the profile screen of a signed-in user and then check what reached
 * the test server. The helpers all work on the shared `profile` field, so each test calls
 * openProfile first. One menu item both enters edit mode and saves: saveAndConfirm selects it and
 * clicks the confirm dialog, and pickPhotoSource selects it and then taps the photo and a source.
 * Photo results are handed back through the activity's shadow, and the uploaded bytes are decoded
 * to check their size.
 */
package com.weldanor.LaoXin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;

import com.weldanor.LaoXin.objects.CircledAvatarDrawable;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.LaoXinWebService;

/** The profile screen shows, edits and uploads the user's details and photo. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestBase {

	/**
	 * Set by openProfile; each helper dereferences it, so a helper called before openProfile
	 * throws a NullPointerException.
	 */
	private ProfileActivity profile;

	private void openProfile() {
		profile = openAfterLogin(4, ProfileActivity.class);
	}

	private EditText field(int id) {
		return (EditText) profile.findViewById(id);
	}

	private MenuItem changeOrSave() {
		// The first selection of this item enables the fields, as the first test shows, and the
		// next selection asks to save.
		return profile.optionsMenu.findItem(R.id.action_save);
	}

	/** Taps Save (the Change item once editing) and confirms. */
	private void saveAndConfirm() {
		profile.onOptionsItemSelected(changeOrSave());
		// getLatestAlertDialog returns the most recent dialog, so this must run straight after the
		// selection that opens the confirmation.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main-looper tasks posted by the confirmation, so the save has begun before the
		// caller waits or asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts editing, taps the photo and picks a source (0 camera, 1 gallery); returns the intent it starts. */
	private Intent pickPhotoSource(int item) {
		profile.onOptionsItemSelected(changeOrSave());
		profile.findViewById(R.id.imgProfilePic).performClick();
		// Picks the source by its position in the list dialog the photo tap opens.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// The returned intent is the one the caller must pass to receiveResult, so that the result
		// is matched to this request.
		return shadowOf(profile).getNextStartedActivity();
	}

	private LaoXinWebService.StubUser chen() {
		// Looked up on every call, so waitFor conditions see the fields the app's requests update
		// later.
		return server.users.get(1);
	}

	@Test
	public void changeEnablesTheFieldsAndSaveStoresThem() {
		openProfile();
		assertEquals("陈小明", field(R.id.edt_displayName).getText().toString());
		assertEquals("广州", field(R.id.edt_HomeTown).getText().toString());
		assertEquals("chen@example.com", field(R.id.edt_email).getText().toString());
		// The fields are filled from the server's user but stay disabled until edit mode starts.
		assertFalse(field(R.id.edt_displayName).isEnabled());

		profile.onOptionsItemSelected(changeOrSave());
		assertTrue(field(R.id.edt_displayName).isEnabled());
		field(R.id.edt_displayName).setText("陈大明");
		field(R.id.edt_HomeTown).setText("深圳");
		field(R.id.edt_Password).setText("Newpass1");
		saveAndConfirm();

		// Saving runs in the background, so this polls until both the server record and the
		// session's user show the new name.
		waitFor(() -> "陈大明".equals(chen().displayName) && "陈大明".equals(profile.session.getSessionUserInfo().displayName));
		assertEquals("深圳", chen().homeTown);
		assertEquals("Newpass1", chen().password);
		// The photo upload comes before the profile update, even though this test picked no new
		// photo; findFirst().get() throws if either request is missing.
		assertTrue(server.requests.indexOf(server.requests.stream().filter(r -> r.startsWith("saveProfileImage")).findFirst().get())
				< server.requests.indexOf(server.requests.stream().filter(r -> r.startsWith("updateProfile")).findFirst().get()));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void anEmptyNameOrAWeakPasswordShowsItsErrorAndSendsNothing() {
		openProfile();
		profile.onOptionsItemSelected(changeOrSave());
		field(R.id.edt_displayName).setText("");
		// "weak" fails the password complexity rule, while the empty name fails the required rule.
		field(R.id.edt_Password).setText("weak");

		saveAndConfirm();

		// Both errors are set after a single save, so validation marks every bad field before
		// stopping.
		assertEquals(profile.getString(R.string.error_field_required), field(R.id.edt_displayName).getError().toString());
		assertEquals(profile.getString(R.string.error_password_complexity), field(R.id.edt_Password).getError().toString());
		assertFalse(server.requests.stream().anyMatch(r -> r.startsWith("updateProfile") || r.startsWith("saveProfileImage")));
	}

	@Test
	public void aRejectedPhotoShowsTheServersMessage() {
		openProfile();
		// With the server's record gone, the save's first request, the photo upload, is refused,
		// and the dialog must show the server's text unchanged.
		server.users.remove(1);
		profile.onOptionsItemSelected(changeOrSave());

		saveAndConfirm();

		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "User not found".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}

	@Test
	public void aCameraThatReturnsNoPictureKeepsTheCurrentOne() {
		openProfile();
		// RESULT_OK with an intent that has no "data" extra.
		shadowOf(profile).receiveResult(pickPhotoSource(0), Activity.RESULT_OK, new Intent());

		saveAndConfirm();

		// imageVersion reaching 1 shows that an upload still happened, of the picture already
		// shown, and that the name stayed as loaded.
		waitFor(() -> chen().imageVersion == 1 && "陈小明".equals(chen().displayName));
	}

	@Test
	public void aCameraPhotoIsShownAndUploaded() {
		openProfile();
		Intent camera = pickPhotoSource(0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

		Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		// The camera hands back its picture as a Bitmap in the "data" extra.
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// The picked photo is shown wrapped in a CircledAvatarDrawable.
		assertTrue(((ImageView) profile.findViewById(R.id.imgProfilePic)).getDrawable() instanceof CircledAvatarDrawable);
		saveAndConfirm();

		waitFor(() -> chen().imageVersion == 1);
		Bitmap uploaded = BitmapFactory.decodeByteArray(chen().profileImage, 0, chen().profileImage.length);
		// A 300×200 camera picture arrives at 300×200, so a picture this small is not scaled.
		assertEquals(300, uploaded.getWidth());
		assertEquals(200, uploaded.getHeight());
	}

	/** The device's media store, answering the query for a picked image's file. */
	public static class MediaStoreProvider extends QueryOnlyProvider {
		/**
		 * Static because Robolectric creates the provider instance itself; the test sets the path
		 * before registering the provider.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Whatever the URI, projection or selection, the answer is one row holding only the
			// DATA column, so the app reads the picked file's path from that column.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[] {path});
			return cursor;
		}
	}

	@Test
	public void aGalleryPhotoIsScaledDownShownAndUploaded() throws Exception {
		openProfile();
		File file = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		MediaStoreProvider.path = file.getAbsolutePath();
		// Registering under MediaStore.AUTHORITY sends the app's content resolver queries for
		// media URIs to MediaStoreProvider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		Intent chooser = pickPhotoSource(1);

		shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		saveAndConfirm();

		waitFor(() -> chen().imageVersion == 1);
		Bitmap uploaded = BitmapFactory.decodeByteArray(chen().profileImage, 0, chen().profileImage.length);
		// The 800×400 picture is scaled down with its 2:1 aspect kept and arrives at 378×189.
		assertEquals(378, uploaded.getWidth());
		assertEquals(189, uploaded.getHeight());
	}
}
