/*
 * Dialog that asks for an email address and requests a password reset for it. Submit runs
 * validateResetPass, which rejects an empty address or one without "@", and otherwise calls
 * resetPassword to send a "resetPass" request through LaoXinDBServiceTask, with this dialog as
 * listener. onTaskComplete hides the progress dialog, then on result code 1 shows a confirmation
 * alert whose OK button dismisses this dialog, and on any other code shows an invalid-email error.
 * Cancel simply dismisses the dialog.
 */
package com.weldanor.LaoXin.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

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

public class ResetPasswordDlgFragment extends BaseDlgFragment implements
		LaoXinDBServiceTaskCompleteListener<WebserviceResult> {

	public static final String TAG = "ResetPasswrodDlg";

	public LaoXinDBServiceTask laoXinDBServiceTask;

	private Button btn_submit;
	private Button btn_cancel;

	private BaseActivity context;

	private EditText edt_email;

	private String email;

	/**
	 * context is set here and again by onCreateView from the activity that shows the dialog.
	 */
	public static ResetPasswordDlgFragment newInstance(BaseActivity context) {
		ResetPasswordDlgFragment resetPassDlg = new ResetPasswordDlgFragment();
		resetPassDlg.context = context;
		return resetPassDlg;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the no-title style with the FlaotingDialog theme.
		setStyle(STYLE_NO_TITLE, R.style.FlaotingDialog);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Keeps the soft keyboard hidden when the dialog window opens.
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The dialog is kept across a recreation, so it acts on the activity that now shows it.
		context = (BaseActivity) getActivity();
		View v = inflater.inflate(R.layout.dialog_resetpassword, container,
				false);

		edt_email = (EditText) v.findViewById(R.id.edt_email);

		btn_submit = (Button) v.findViewById(R.id.btn_submit);

		btn_cancel = (Button) v.findViewById(R.id.btn_cancel);

		btn_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				validateResetPass();
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		return v;

	}

	private void clearErrors() {
		edt_email.setError(null);
	}

	/**
	 * Examples: "" gives the required-field error, "abc" gives the invalid-email error, and "a@b"
	 * passes on to resetPassword; these are the only two checks.
	 */
	public void validateResetPass() {

		// Reset errors.
		clearErrors();

		// Store values at the time of the reset attempt.
		email = edt_email.getText().toString();

		boolean cancel = false;
		View focusView = null;

		// Check for a valid email address.
		if (TextUtils.isEmpty(email)) {
			edt_email.setError(getString(R.string.error_field_required));
			focusView = edt_email;
			cancel = true;
		} else if (!email.contains("@")) {
			edt_email.setError(getString(R.string.error_invalid_email));
			focusView = edt_email;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt resetPassword and focus the
			// form field with an error.
			focusView.requestFocus();
			// Validation failed, so no request is sent and any progress dialog still showing is
			// closed.
			if (mpDialog != null && mpDialog.isShowing())
				mpDialog.dismiss();
		} else {
			resetPassword();
		}
	}

	public void onTaskComplete(WebserviceResult results, String actionCode) {

		// The progress dialog is closed before the action code is checked, whatever the result.
		if (mpDialog != null && mpDialog.isShowing())
			mpDialog.dismiss();

		if (actionCode == "resetPass") {
			// Only result code 1 counts as success; every other code shows the invalid-email
			// error.
			if (results.resultCode == 1) {
				showConfirmEmailDialog();
			} else {
				LaoXinUtils.showAlertErrorDialog(context,
						getResources().getString(R.string.app_name),
						getResources().getString(R.string.error_invalid_email));
			}
		}
	}

	private void resetPassword() {

		if (LaoXinUtils.isConnectingToInternet(context)) {
			// Shown only if not already showing, so repeated submits do not show it twice.
			if (mpDialog != null && !mpDialog.isShowing())
				mpDialog.show();

			List<NameValuePair> nameValuePairs;
			nameValuePairs = new ArrayList<NameValuePair>(2);

			nameValuePairs.add(new BasicNameValuePair("email", email));
			nameValuePairs.add(new BasicNameValuePair("key", ""));

			// Action code, null, then the pairs; onTaskComplete checks for the same "resetPass"
			// code.
			ArrayList<Object> params = new ArrayList<Object>();
			params.add("resetPass");
			params.add(null);
			params.add(nameValuePairs);

			// task is set to start.
			laoXinDBServiceTask = new LaoXinDBServiceTask(context, this);

			// this method is used to execute the task.
			laoXinDBServiceTask.execute(new ArrayList[] { params });

		} else {
			// With no connection nothing is sent and no progress dialog is shown.
			LaoXinUtils.showAlertDialogNoInternet(context);
		}
	}

	/**
	 * The alert is built on the current activity; its OK button calls finish, which closes this
	 * reset dialog as well.
	 */
	public void showConfirmEmailDialog() {
		String message = context.getResources().getString(
				R.string.reset_password_instruction);
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(context.getResources().getString(
				R.string.app_name));
		alertDialog.setMessage(message);
		alertDialog.setIcon(R.drawable.ic_launcher);
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		alertDialog.show();
	}

	/**
	 * Closing only dismisses this dialog fragment; the hosting activity stays open.
	 */
	public void finish() {
		dismiss();
	}
}
