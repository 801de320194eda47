/*
 * Base dialog fragment that, in onCreate, builds a non-cancelable spinner progress dialog and a
 * session manager for subclasses to use. Both are public fields set only in onCreate, so a
 * subclass must call super.onCreate before it touches them. The instance is retained across
 * configuration changes, and onCreateDialog returns the default dialog unchanged.
 */
package com.weldanor.LaoXin.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.weldanor.LaoXin.BaseActivity;
import com.weldanor.LaoXin.LaoXinApp;
import com.weldanor.LaoXin.R;
import com.weldanor.LaoXin.util.LaoXinSessionManager;

public class BaseDlgFragment extends DialogFragment {
	
	public ProgressDialog mpDialog;
	public LaoXinSessionManager session;
	private LaoXinApp laoXinApp;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        laoXinApp = (LaoXinApp) getActivity().getApplicationContext();
        mpDialog = new ProgressDialog(getActivity(),R.style.MyProgressDialogTheme);
        
        mpDialog.setIndeterminate(true);
        mpDialog.setCancelable(false);
        mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mpDialog.setInverseBackgroundForced(false);
        
        // Throws ClassCastException unless the host activity is a BaseActivity.
        session = new LaoXinSessionManager((BaseActivity)getActivity());
        
    }

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }
}
