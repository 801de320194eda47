package com.weldanor.LaoXin.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.weldanor.LaoXin.BaseActivity;
import com.weldanor.LaoXin.R;
import com.weldanor.LaoXin.util.LaoXinSessionManager;

/**
 * Base class for the pages: a shared progress spinner and a session manager, as in
 * BaseDlgFragment.
 */
public class BaseFragment extends Fragment {

	public ProgressDialog mpDialog;
	public LaoXinSessionManager session;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mpDialog = new ProgressDialog(getActivity(), R.style.MyProgressDialogTheme);
		mpDialog.setIndeterminate(true);
		mpDialog.setCancelable(false);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The hosting activity must be a BaseActivity, or this cast throws.
		session = new LaoXinSessionManager((BaseActivity) getActivity());
	}
}
