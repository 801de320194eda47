/*
 * Shows a floating sign-in dialog that checks the email and password fields and sends them as a
 * URL-encoded "login" request through LaoXinDBServiceTask. onTaskComplete handles the result. On
 * success it restarts MessageReceivingService and loads the profile image on a background thread.
 * Back on the UI thread it then stores the user in the session and LaoXinApp.sessionUser, notifies
 * the host activity and dismisses itself with isLoggedIn set. onDismiss then reads the pending
 * action code in LaoXinApp.currentRequestLoginMethod and resets it to 190. Only after a successful
 * login does it run the matching action on the host activity.
 */
package com.weldanor.LaoXin.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldanor.LaoXin.BaseActivity;
import com.weldanor.LaoXin.LaoXinApp;
import com.weldanor.LaoXin.MainActivity;
import com.weldanor.LaoXin.NewsDetailActivity;
import com.weldanor.LaoXin.R;
import com.weldanor.LaoXin.dbcontroller.LaoXinDBServiceTask;
import com.weldanor.LaoXin.dbcontroller.LaoXinDBServiceTaskCompleteListener;
import com.weldanor.LaoXin.dbobjects.User;
import com.weldanor.LaoXin.dbobjects.WebserviceResult;
import com.weldanor.LaoXin.receiver.MessageReceivingService;
import com.weldanor.LaoXin.util.LaoXinUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class LoginDlgFragment extends BaseDlgFragment implements LaoXinDBServiceTaskCompleteListener<WebserviceResult> {

    public LoginSuccessDlgFragment loginSuccessDlgFragment;

    private RelativeLayout lyt_master_signin;

    private EditText edt_email;
    private EditText edt_password;
    private ImageView imgEye;
    private TextView lbl_forgetpassword;

    private Button btn_login;
    private Button btn_signup;
    private Button btn_cancel;

    private BaseActivity context;
    public static final String TAG = "LoginDlg";


    /**
     * Replaced by a new task on each login attempt, with this dialog registered as its completion
     * listener.
     */
    public LaoXinDBServiceTask laoXinDBServiceTask;

    /**
     * Copied from the fields by validateLogin and read again in onTaskComplete to fill in the
     * returned user, so they must hold the values of the request in flight.
     */
    private String email;
    private String password;
    /**
     * 0 while the password is masked, 1 while it is shown; only the touch listener flips it.
     */
    private int imgEyeState = 0;
    private String numOfMissedMessages;

    private User user;
    /**
     * Set true only just before the success dismiss and false by Cancel; onDismiss reads it to
     * decide whether to run the pending action.
     */
    public boolean isLoggedIn = false;

    /**
     * The host activity is stored here and again by onCreateView. Every request, alert and child
     * dialog in this class uses it.
     */
    public static LoginDlgFragment newInstance(BaseActivity c) {
        LoginDlgFragment loginDlg = new LoginDlgFragment();
        loginDlg.context = c;
        return loginDlg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DialogFragment applies its style when the dialog is built, so it has to be set here in
        // onCreate, before onCreateDialog runs.
        setStyle(STYLE_NO_TITLE, R.style.FlaotingDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Hides the soft keyboard whenever the dialog window gains focus, so it does not cover the
        // dialog when it opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog is kept across a recreation, so it acts on the activity that now shows it.
        context = (BaseActivity) getActivity();
        View v = inflater.inflate(R.layout.dialog_signin, container, false);

        lyt_master_signin = (RelativeLayout) v.findViewById(R.id.lyt_master_signin);

        edt_email = (EditText) v.findViewById(R.id.edt_email);
        edt_password = (EditText) v.findViewById(R.id.edt_password);
        imgEye = (ImageView) v.findViewById(R.id.imgEye);
        lbl_forgetpassword = (TextView) v.findViewById(R.id.lbl_forgetpassword);

        btn_login = (Button) v.findViewById(R.id.btn_login);
        btn_signup = (Button) v.findViewById(R.id.btn_signup);
        btn_cancel = (Button) v.findViewById(R.id.btn_cancel);

        btn_signup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showSignupDialog();
            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                validateLogin();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Cleared so that onDismiss, which runs as a result of dismiss(), skips the
                // pending action.
                isLoggedIn = false;
                dismiss();
            }
        });

        lbl_forgetpassword.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                showResetPassword();
            }
        });


        // Tapping the eye icon area at the right edge toggles the password input type
        edt_password.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger-up event is handled, so one tap toggles the state once rather
                // than on both down and up.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The x coordinate is relative to the field; with a 600px field and a 60px
                    // icon, taps at x above 540 count as hitting the eye.
                    if (event.getX() > (edt_password.getWidth() - imgEye.getWidth())) {

                        if (imgEyeState == 1) {
                            edt_password.setInputType(InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            imgEyeState = 0;
                        } else {
                            edt_password.setInputType(InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            imgEyeState = 1;
                        }
                    }
                }
                // Returning false lets the EditText still handle the touch, so cursor placement
                // and the keyboard work as usual.
                return false;
            }
        });

        return v;
    }

    public void showSignupDialog() {
        SignupDlgFragment signupDlgFragment = SignupDlgFragment.newInstance(context);
        signupDlgFragment.show(getActivity().getSupportFragmentManager(), "SignupDlg");
    }

    public void showResetPassword() {
        ResetPasswordDlgFragment resetPassDlgFragment = ResetPasswordDlgFragment.newInstance(context);
        resetPassDlgFragment.show(getActivity().getSupportFragmentManager(), "ResetPasswrodDlg");
    }

    private void clearErrors() {
        edt_email.setError(null);
        edt_password.setError(null);
    }

    /**
     * Both fields are checked before deciding, so both errors can show at once; focus goes to the
     * last failing field, the password when both are empty.
     */
    public void validateLogin() {
        clearErrors();
        boolean cancel = false;
        View focusView = null;
        email = edt_email.getText().toString();
        password = edt_password.getText().toString();

        if (TextUtils.isEmpty(email)) {
            edt_email.setError(getString(R.string.error_field_required));
            focusView = edt_email;
            cancel = true;
        }

        if (TextUtils.isEmpty(password)) {
            edt_password.setError(getString(R.string.error_field_required));
            focusView = edt_password;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
            // No request is sent on a failed check, so any progress dialog still showing is closed
            // here.
            if (mpDialog != null && mpDialog.isShowing()) mpDialog.dismiss();
        } else {
            login(email, password);
        }
    }

    private void login(String email, String password) {
        // When offline no request is made and only the no-internet alert is shown.
        if (LaoXinUtils.isConnectingToInternet(context)) {
            // Shown before the request starts; onTaskComplete closes it whatever the result.
            if (mpDialog != null && !mpDialog.isShowing()) mpDialog.show();
            // Each value is URL-encoded so characters such as & or = cannot split the query
            // string; a password a&b is sent as a%26b.
            String requestParams = "&email=" + encodeParam(email)
                    + "&password=" + encodeParam(password);

            // The task receives a list holding the action name, the query string and a null third
            // entry.
            ArrayList<Object> params = new ArrayList<Object>();
            params.add("login");
            params.add(requestParams);
            params.add(null);
            laoXinDBServiceTask = new LaoXinDBServiceTask(context, this);
            laoXinDBServiceTask.execute(params);
        } else {
            LaoXinUtils.showAlertDialogNoInternet(context);
        }

    }

    /**
     * Every Java platform must support UTF-8, so the checked exception cannot occur in practice
     * and is rethrown unchecked instead of being declared.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onTaskComplete(WebserviceResult results, String actionCode) {

        if (mpDialog != null && mpDialog.isShowing()) mpDialog.dismiss();

        // resultCode 1 counts as success; any other code shows the returned message in a "Login"
        // alert and leaves the dialog open.
        if (results.resultCode == 1) {
            user = (User) results.resultObjects;

            // A success without a user object does nothing more, and the dialog stays open.
            if (user != null) {
                user.email = email;
                user.password = password;
                // Stopping before starting restarts the message service after each login, rather
                // than leaving a running instance untouched.
                context.stopService(new Intent(context, MessageReceivingService.class));
                context.startService(new Intent(context, MessageReceivingService.class));
                // The image fetch runs off the UI thread; the session and view updates are posted
                // back afterwards.
                new Thread() {
                    public void run() {
                        // The URL in profileImage is replaced by the encoded 100 by 100 bitmap, or
                        // by null when no bitmap loads.
                        Bitmap bitmap = LaoXinUtils.getBitmapFromURL(user.profileImage, 100, 100);
                        if (bitmap != null)
                            user.profileImage = LaoXinUtils.encodeTobase64(bitmap);
                        else
                            user.profileImage = null;


                        context.runOnUiThread(new Runnable() {
                            public void run() {
                                session.createLoginSession(user);
                                LaoXinApp.sessionUser = user;
                                // Only MainActivity and NewsDetailActivity are notified; any other
                                // host gets the session without a callback.
                                if (context instanceof MainActivity) {
                                    ((MainActivity) context).onLoginComplete();
                                } else if (context instanceof NewsDetailActivity) {
                                    ((NewsDetailActivity) context).onLoginComplete();
                                }
                                // Set before dismissing so onDismiss sees the login; the
                                // state-loss variant is used because the activity may have saved
                                // its state while the image loaded.
                                isLoggedIn = true;
                                dismissAllowingStateLoss();

                            }

                        });

                    }
                }.start();


            }
        } else {
            LaoXinUtils.showAlertErrorDialog(context, "Login", results.resultMessege);
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The code is read and then reset to 190 whether or not login succeeded, so a later
        // dismiss starts with no pending request.
        int requestCode = LaoXinApp.currentRequestLoginMethod;
        LaoXinApp.currentRequestLoginMethod = 190;
        if (isLoggedIn) {
            // Codes 160, 70 and 90 expect a MainActivity host, and 170 and 180 a
            // NewsDetailActivity; for example, 160 opens the read-later list once login is done.
            switch (requestCode) {
                case 190: //NO REQUEST
                    break;
                case 160:
                    ((MainActivity) getActivity()).showReadLaterList();
                    break;
                case 70:
                    ((MainActivity) getActivity()).showPersonalProfile();
                    break;
                case 90:
                    ((MainActivity) getActivity()).showFriendsLink();
                    break;
                case 170:
                    ((NewsDetailActivity) getActivity()).voteup();
                    break;
                case 180:
                    ((NewsDetailActivity) getActivity()).comment();
                    break;
                default:
                    break;
            }
        }
        // The pending action runs before the base dismissal handling.
        super.onDismiss(dialog);
    }

}
