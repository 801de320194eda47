/*
 * Sign-up dialog that checks the email, password and display name on the spot and, when all pass
 * and the device is online, sends a register request through LaoXinDBServiceTask with this dialog
 * as its listener. A spinner covers the wait; onTaskComplete closes it, then either closes the
 * dialog with a toast on result code 1 or shows the server's message in an error alert and leaves
 * the form open for another try.
 */
package com.weldanor.LaoXin.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.weldanor.LaoXin.BaseActivity;
import com.weldanor.LaoXin.R;
import com.weldanor.LaoXin.dbcontroller.LaoXinDBServiceTask;
import com.weldanor.LaoXin.dbcontroller.LaoXinDBServiceTaskCompleteListener;
import com.weldanor.LaoXin.dbobjects.WebserviceResult;
import com.weldanor.LaoXin.util.LaoXinUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sign-up dialog, opened from the login dialog. It checks the form and sends a "register"
 * request; on success it closes, back to the login dialog underneath.
 */
public class SignupDlgFragment extends BaseDlgFragment implements LaoXinDBServiceTaskCompleteListener<WebserviceResult> {

	public static final String TAG = "SignupDlg";

	public LaoXinDBServiceTask laoXinDBServiceTask;

	private BaseActivity context;

	private EditText edt_email;
	private EditText edt_password;
	private EditText edt_displayName;
	private EditText edt_HomeTown;

	/**
	 * context is set only here, and validateSignup and onTaskComplete both use it, so the dialog
	 * must be made through newInstance.
	 */
	public static SignupDlgFragment newInstance(BaseActivity context) {
		SignupDlgFragment signupDlg = new SignupDlgFragment();
		signupDlg.context = context;
		return signupDlg;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.FlaotingDialog);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Keeps the soft keyboard hidden when the dialog's window takes focus.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_signup, container, false);

		edt_email = (EditText) v.findViewById(R.id.edt_email);
		edt_password = (EditText) v.findViewById(R.id.edt_password);
		edt_displayName = (EditText) v.findViewById(R.id.edt_displayName);
		edt_HomeTown = (EditText) v.findViewById(R.id.edt_HomeTown);

		((Button) v.findViewById(R.id.btn_signup)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				validateSignup();
			}
		});

		((Button) v.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		return v;
	}

	public void validateSignup() {
		String email = edt_email.getText().toString();
		String password = edt_password.getText().toString();
		String displayName = edt_displayName.getText().toString();
		View focusView = null;

		// Clears the errors from a previous try first, so only the current failures are marked;
		// home town is optional and never gets an error.
		edt_email.setError(null);
		edt_password.setError(null);
		edt_displayName.setError(null);

		// Each failing check overwrites focusView, so focus goes to the topmost bad field: with an
		// empty name and a bad email, both get errors but the email field takes focus.
		if (TextUtils.isEmpty(displayName)) {
			edt_displayName.setError(getString(R.string.error_field_required));
			focusView = edt_displayName;
		}
		if (!LaoXinUtils.validatePasswordComplexity(password)) {
			edt_password.setError(getString(R.string.error_password_complexity));
			focusView = edt_password;
		}
		if (TextUtils.isEmpty(email)) {
			edt_email.setError(getString(R.string.error_field_required));
			focusView = edt_email;
		} else if (!email.contains("@")) {
			// Only the presence of an @ is checked here.
			edt_email.setError(getString(R.string.error_invalid_email));
			focusView = edt_email;
		}

		if (focusView != null) {
			focusView.requestFocus();
		} else if (LaoXinUtils.isConnectingToInternet(context)) {
			mpDialog.show();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("email", email));
			nameValuePairs.add(new BasicNameValuePair("password", password));
			nameValuePairs.add(new BasicNameValuePair("displayName", displayName));
			nameValuePairs.add(new BasicNameValuePair("homeTown", edt_HomeTown.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("key", ""));

			// The task takes the action name first, null second and the form pairs third.
			ArrayList<Object> params = new ArrayList<Object>();
			params.add("register");
			params.add(null);
			params.add(nameValuePairs);
			laoXinDBServiceTask = new LaoXinDBServiceTask(context, this);
			laoXinDBServiceTask.execute(params);
		} else {
			LaoXinUtils.showAlertDialogNoInternet(context);
		}
	}

	@Override
	public void onTaskComplete(WebserviceResult results, String actionCode) {
		// The spinner is closed before either outcome so a failure does not leave the screen
		// blocked.
		if (mpDialog != null && mpDialog.isShowing()) mpDialog.dismiss();

		if (results.resultCode == 1) {
			Toast.makeText(context, R.string.signup_success, Toast.LENGTH_LONG).show();
			// Allowing state loss lets the dialog close even if the answer arrives after the
			// activity has saved its state.
			dismissAllowingStateLoss();
		} else {
			LaoXinUtils.showAlertErrorDialog(context, getString(R.string.signup), results.resultMessege);
		}
	}
}
