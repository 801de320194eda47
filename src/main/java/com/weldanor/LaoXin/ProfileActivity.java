/*
 * Shows the signed-in user's profile from the stored session and lets the user edit it, change the
 * picture from the camera or gallery, and send the changes to a web service. Saving runs through a
 * confirmation dialog to updateProfile, which validates the form. When a picture is held,
 * updateProfile uploads it first with a "saveProfileImage" task, and onTaskComplete then calls
 * updateProfileDetail; without a picture it calls updateProfileDetail directly. The fields
 * displayName, password, homeTown and bmp_profilePicture carry the values between these steps. A
 * successful "updateProfile" result writes them into the session and sets isProfileUpdated, which
 * endActivity reports to the caller as "isRefreshed".
 */
package com.weldanor.LaoXin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.weldanor.LaoXin.dbcontroller.LaoXinDBServiceTask;
import com.weldanor.LaoXin.dbcontroller.LaoXinDBServiceTaskCompleteListener;
import com.weldanor.LaoXin.dbobjects.WebserviceResult;
import com.weldanor.LaoXin.objects.CircledAvatarDrawable;
import com.weldanor.LaoXin.util.LaoXinUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ProfileActivity extends BaseActivity implements LaoXinDBServiceTaskCompleteListener<WebserviceResult> {
	/**
	 * Last field that failed a check in collectionUpdateData; updateProfile reads it only after a
	 * check has failed, so by then it is not null.
	 */
	private View focusView = null;
	/**
	 * Edit mode, switched by the action_save menu item; it is false at creation, so the form
	 * starts read-only.
	 */
	private boolean isEdit = false;

	private ImageView imgProfilePic;
	private EditText etProfilePassword;
	private EditText etProfileDisplayName;
	private EditText etProfileHomeTown;
	private EditText etProfileEmail;
	/**
	 * Picture to upload on the next save. It comes from the session image, a camera shot or a
	 * gallery pick, and is null while only the placeholder is shown, which makes updateProfile
	 * skip the upload.
	 */
	private Bitmap bmp_profilePicture;
	private Button btnLogout;
	private RelativeLayout lytFriendLink;
	/**
	 * Form values copied here only after they pass collectionUpdateData; updateProfileDetail sends
	 * them and onTaskComplete writes them into the session user.
	 */
	private String displayName;
	private String password;
	private String homeTown;
	private String profileImageURL;
	private boolean isProfileUpdated = false; // flag to check if profile was updated
	private LaoXinDBServiceTask laoXinDBServiceTask;

	private final static int MAX_SCALING_RATIO = 3;
    private final static int PROFILE_IMAGE_SIZE = 126;
    private static final int REQUEST_CAMERA = 1;
    private static final int SELECT_FILE = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The mode is set before super.onCreate, so the keyboard stays hidden when the screen
		// opens, even if an EditText takes focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);

		// Set title
		getSupportActionBar().setTitle(getResources().getString(R.string.profile));
		// Set back button
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		imgProfilePic = (ImageView) findViewById(R.id.imgProfilePic);
		etProfilePassword = (EditText) findViewById(R.id.edt_Password);
		etProfileDisplayName = (EditText) findViewById(R.id.edt_displayName);
        etProfileHomeTown = (EditText) findViewById(R.id.edt_HomeTown);
        etProfileEmail = (EditText) findViewById(R.id.edt_email);

		imgProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });

		btnLogout = (Button) findViewById(R.id.btnLogout);
		btnLogout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				showLogoutConfirmationAlertDialog(getResources().getString(R.string.logout),
						getResources().getString(R.string.areyousure));
			}});

		lytFriendLink = (RelativeLayout) findViewById(R.id.lytFriendLink);
		lytFriendLink.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent tnc = new Intent(ProfileActivity.this, ThirdPartyConnectActivity.class);
				startActivity(tnc);
			}});

		// Fills the form from the session and applies the initial read-only state.
		setUserData();
	}

	/**
	 * Checks password, display name and home town in that order, stores each accepted value in its
	 * field, and returns false if any check fails. Each failure sets an error and overwrites
	 * focusView, so the last failure wins: with an empty name and an empty home town, focusView
	 * ends on etProfileHomeTown.
	 */
	private boolean collectionUpdateData() 	{
		boolean isValid = true;

		clearErrors();

		String edtpass = etProfilePassword.getText().toString();
		String edtname = etProfileDisplayName.getText().toString();
		String edthometown = etProfileHomeTown.getText().toString();

		// An empty password gets the required-field error; a non-empty one must also pass
		// LaoXinUtils.validatePasswordComplexity.
		if (!edtpass.equals("")) {
			if (LaoXinUtils.validatePasswordComplexity(edtpass)){
				password = edtpass;
			} else {
				isValid = false;
				focusView = etProfilePassword;
				etProfilePassword.setError(getString(R.string.error_password_complexity));
			}
		} else {
			isValid = false;
			focusView = etProfilePassword;
			etProfilePassword.setError(getResources().getString(R.string.error_field_required));
		}

		if (!edtname.equals("")) {
			displayName = edtname;
		} else 	{
			isValid = false;
			focusView = etProfileDisplayName;
			etProfileDisplayName.setError(getResources().getString(R.string.error_field_required));
		}

		if (!edthometown.equals("")) {
			homeTown = edthometown;
		} else {
			isValid = false;
			focusView = etProfileHomeTown;
			etProfileHomeTown.setError(getResources().getString(R.string.error_field_required));
		}

		return isValid;
	}

	private void clearErrors()
	{
		etProfileDisplayName.setError(null);
        etProfileHomeTown.setError(null);
        etProfileEmail.setError(null);
	}

	/**
	 * Called once validation passes; only the name, home town and email fields are locked.
	 */
	private void disableProfileEdit()
	{
		etProfileDisplayName.setEnabled(false);
        etProfileHomeTown.setEnabled(false);
        etProfileEmail.setEnabled(false);
	}

	/**
	 * Runs when the user confirms the save. When validation fails it dismisses any progress dialog
	 * and focuses the last invalid field. A missing connection shows the no-internet alert, and
	 * nothing is sent.
	 */
	private void updateProfile() {
		boolean isValid = collectionUpdateData();
		if (isValid){
			disableProfileEdit();
			// upload the profile picture first; the details are sent once the image is saved
			if (bmp_profilePicture != null) {
				if (LaoXinUtils.isConnectingToInternet(ProfileActivity.this)){
		            if (mpDialog != null) {
		                if (!mpDialog.isShowing()) {
		                    mpDialog.show();
		                }
		            }
					// Upload fields: the session user's id and the bitmap as base64 from
					// LaoXinUtils.encodeTobase64.
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
					nameValuePairs.add(new BasicNameValuePair("userID", Integer.toString(LaoXinApp.sessionUser.userID)));
                    nameValuePairs.add(new BasicNameValuePair("FILE_mainPic", LaoXinUtils.encodeTobase64(bmp_profilePicture)));
                    nameValuePairs.add(new BasicNameValuePair("key", ""));

                    // Task parameters by position: action name, a null entry, then the form pairs;
                    // onTaskComplete branches on the same action names.
                    ArrayList<Object> params = new ArrayList<Object>();
                    params.add("saveProfileImage");
                    params.add(null);
                    params.add(nameValuePairs);

                    laoXinDBServiceTask = new LaoXinDBServiceTask(this,
                    		ProfileActivity.this);
                    laoXinDBServiceTask.execute(params);
				} else 	{
					LaoXinUtils.showAlertDialogNoInternet(ProfileActivity.this);
				}
			} else {
				updateProfileDetail();
			}
		} else {
			if (mpDialog != null) {
                if (mpDialog.isShowing()) {
                    mpDialog.dismiss();
                }
            }
			// There was an error; focus the last form field with an error
			focusView.requestFocus();
		}
	}

	/**
	 * Sends the display name, password and home town with the "updateProfile" action. Name and
	 * home town go through LaoXinUtils.convertStringToUTF8; the password is sent as typed. It is
	 * called from updateProfile when no picture is held, or from onTaskComplete after the picture
	 * upload succeeds.
	 */
	private void updateProfileDetail() {
		if (LaoXinUtils.isConnectingToInternet(ProfileActivity.this)) {
            if (mpDialog != null) {
                if (!mpDialog.isShowing()) {
                    mpDialog.show();
                }
            }
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            try {
            	nameValuePairs.add(new BasicNameValuePair("userID", Integer.toString(LaoXinApp.sessionUser.userID)));
                nameValuePairs.add(new BasicNameValuePair("d", LaoXinUtils.convertStringToUTF8(displayName)));
                nameValuePairs.add(new BasicNameValuePair("p", password));
                nameValuePairs.add(new BasicNameValuePair("h", LaoXinUtils.convertStringToUTF8(homeTown)));
                nameValuePairs.add(new BasicNameValuePair("key", ""));

                ArrayList<Object> params = new ArrayList<Object>();
                params.add("updateProfile");
                params.add(null);
                params.add(nameValuePairs);

                laoXinDBServiceTask = new LaoXinDBServiceTask(this,
                		ProfileActivity.this);
                laoXinDBServiceTask.execute(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
		} else {
			LaoXinUtils.showAlertDialogNoInternet(ProfileActivity.this);
		}
	}

	/**
	 * Reloads sessionUser from the stored session and copies its fields into the form. A non-empty
	 * stored profileImage is decoded from base64 and becomes bmp_profilePicture, so the next save
	 * uploads it again even when it is unchanged.
	 */
	private void setUserData() {
		LaoXinApp.sessionUser = session.getSessionUserInfo();

		etProfileHomeTown.setText(LaoXinApp.sessionUser.homeTown);
        etProfilePassword.setText(LaoXinApp.sessionUser.password);
        etProfileDisplayName.setText(LaoXinApp.sessionUser.displayName);
        etProfileEmail.setText(LaoXinApp.sessionUser.email);

        if (LaoXinApp.sessionUser.profileImage != null && !LaoXinApp.sessionUser.profileImage.equals("")) {
        	Bitmap bitmap = LaoXinUtils.decodeBase64(LaoXinApp.sessionUser.profileImage);
			imgProfilePic.setImageDrawable(new CircledAvatarDrawable(bitmap));
            bmp_profilePicture = bitmap;
		} else {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.empty_photo);
			imgProfilePic.setImageDrawable(new CircledAvatarDrawable(bitmap));
            // The placeholder is shown only; it is not the user's picture to upload.
            bmp_profilePicture = null;
		}

        // isEdit is still false here, so every field and the picture start disabled.
        enableGroupProfileEditing(isEdit);
	}

	/**
	 * OK logs out only while the session still reports a login, then leaves through endActivity.
	 * Cancel just closes the dialog.
	 */
	private void showLogoutConfirmationAlertDialog(String title, String message){
		AlertDialog alertDialog = new AlertDialog.Builder(
				ProfileActivity.this).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setIcon(R.drawable.ic_launcher);

		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,  getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(session.isLoggedIn()){
					session.logoutUser();
					endActivity();
				}
			}
		});

		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,  getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// no code
			}
		});
		alertDialog.show();
	}

	@Override
    public void onBackPressed() {
        endActivity();
        super.onBackPressed();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_settings, menu);
		optionsMenu = menu;
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each time the menu is prepared, the save item's title is set back to the change label,
		// whatever isEdit holds.
		menu.findItem(R.id.action_save).setTitle(R.string.change);
		return super.onPrepareOptionsMenu(menu);
	}

	private void enableGroupProfileEditing(boolean isEdit) {
		imgProfilePic.setEnabled(isEdit);
		etProfileDisplayName.setEnabled(isEdit);
		etProfileEmail.setEnabled(isEdit);
        etProfileHomeTown.setEnabled(isEdit);
        etProfilePassword.setEnabled(isEdit);
    }

	/**
	 * action_save works as a toggle. The first press enters edit mode and relabels the item; the
	 * second leaves edit mode, restores the label and asks for confirmation before updateProfile
	 * runs. Both branches then enable or disable the fields to match isEdit.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnFlag=true;
		switch(item.getItemId()) {
	     case android.R.id.home:
	    	 endActivity();
	    	 returnFlag=true;
	    	 break;
	     case R.id.action_save:
	    	 if (!isEdit){
	    		 isEdit = true;
	    		 item.setTitle(R.string.save);
	    	 }else{
	    		 isEdit = false;
	    		 item.setTitle(R.string.change);

	    		 showUpdateProfileConfirmationAlertDialog(getResources().getString(R.string.app_name),
							getResources().getString(R.string.confirm_update_profile));
	    	 }

	    	 enableGroupProfileEditing(isEdit);
	    	 break;
	     default:
	    	 returnFlag=super.onOptionsItemSelected(item);
	     }
		return returnFlag;
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Bitmap bm = null;
			if (reqCode == REQUEST_CAMERA) {
				try{
					// The view shows the shot at once; the file copy below has its own handlers,
					// so a failed write only prints a trace.
					bm = (Bitmap) data.getExtras().get("data");
					imgProfilePic.setImageDrawable(new CircledAvatarDrawable(bm));
                    bmp_profilePicture = bm;
					String path = Environment.getExternalStorageDirectory() + File.separator +
							"Phoenix" + File.separator + "default";
					File file = new File(path, String.valueOf(System.currentTimeMillis()) + ".jpg");
					try {
                        OutputStream fOut = new FileOutputStream(file);
                        bm.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                        fOut.flush();
                        fOut.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception ex) 	{
                        ex.printStackTrace();
                    }
				} catch (Exception ex){
					ex.printStackTrace();
				}
			} else if (reqCode == SELECT_FILE) {
                Uri selectedImageUri = data.getData();
                String tempPath = getPath(selectedImageUri);
                BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
                // decodeFile returns null when the file cannot be decoded, and the null checks
                // that follow then leave the view and the held picture unchanged.
                bm = BitmapFactory.decodeFile(tempPath, btmapOptions);
                if (bm != null)
                    imgProfilePic.setImageDrawable(new CircledAvatarDrawable(bm));
            }
            // A pick that gives no picture keeps the current one.
            if (bm != null) {
                bm = LaoXinUtils.compressBitmap(bm, 378, 378);
                bmp_profilePicture = bm;
            }
		}
	}

	/**
	 * Resolves a content Uri to a file path by reading the MediaStore DATA column of the first
	 * row; returns null when the column is absent.
	 */
	public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor
                .getColumnIndex(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return column_index < 0 ? null : cursor.getString(column_index);
    }

	@Override
	public void onTaskComplete(WebserviceResult results, String actionCode) {
		if (mpDialog != null) {
            if (mpDialog.isShowing()) {
                mpDialog.dismiss();
            }
        }
		if (actionCode == "updateProfile") {
            int result = results.resultCode;
            if (result == 1) {
            	// The session user and stored session are updated on a background thread from the
            	// values that were sent.
            	new Thread()
    			{
    				public void run() {
		            	LaoXinApp.sessionUser.displayName = displayName;
    					LaoXinApp.sessionUser.password = password;
    					LaoXinApp.sessionUser.homeTown = homeTown;
                        // A null picture clears the stored image.
                        LaoXinApp.sessionUser.profileImage = bmp_profilePicture == null ? null : LaoXinUtils.encodeTobase64(bmp_profilePicture);

    					//update the session
                        session.createLoginSession(LaoXinApp.sessionUser);
    				}
    			}.start();
            	isProfileUpdated = true;
            } else {
                LaoXinUtils.showAlertDialog(ProfileActivity.this, getResources()
						.getString(R.string.app_name), results.resultMessege);
            }
		} else if (actionCode == "saveProfileImage") {
			int result = results.resultCode;
            if (result == 1) {
            	updateProfileDetail();
            	isProfileUpdated = true;
            } else {
                LaoXinUtils.showAlertDialog(ProfileActivity.this, getResources()
						.getString(R.string.app_name), results.resultMessege);
            }
		}
	}

	/**
	 * OK runs updateProfile. Cancel sends nothing, and the caller has already left edit mode.
	 */
	private void showUpdateProfileConfirmationAlertDialog(String title, String message){
		AlertDialog alertDialog = new AlertDialog.Builder(
				ProfileActivity.this).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setIcon(R.drawable.ic_launcher);

		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,  getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				updateProfile();
			}
		});

		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,  getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// no code
			}
		});
		alertDialog.show();
	}

	@SuppressWarnings("deprecation")
    private void selectImage() {
        final CharSequence[] items = {
                getResources().getString(R.string.take_photo),
                getResources().getString(R.string.choosefromgallery),
                getResources().getString(R.string.CANCEL) };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.addPhoto));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, REQUEST_CAMERA);
                } else if (item == 1) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.selectfile)), SELECT_FILE);
                } else if (item == 2){
                    if (mpDialog != null) {
                        if (mpDialog.isShowing()) {
                            mpDialog.dismiss();
                        }
                    }
                }
            }
        });
        builder.show();
    }

	/**
	 * Returns the launching intent as the result, with isRefreshed telling the caller whether any
	 * save succeeded, then closes.
	 */
	private void endActivity()
	{
		Intent data = getIntent();
    	data.putExtra("isRefreshed", isProfileUpdated);
    	setResult(RESULT_OK, data);
		finish();
	}
}
