/*
 * Floating dialog that shows a link with Copy and Cancel buttons; Copy puts the link on the
 * clipboard as plain text labelled with the app name, shows a toast and closes, while Cancel just
 * closes. It must be built through newInstance, the only place its activity and link are set.
 */
package com.weldanor.LaoXin.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.weldanor.LaoXin.BaseActivity;
import com.weldanor.LaoXin.R;

/**
 * Shows a link and copies it to the clipboard.
 */
public class CopyDlgFragment extends BaseDlgFragment {

	private BaseActivity context;
	private String link;

	public static CopyDlgFragment newInstance(BaseActivity context, String link) {
		CopyDlgFragment copyDlg = new CopyDlgFragment();
		copyDlg.context = context;
		copyDlg.link = link;
		return copyDlg;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No title bar; the FlaotingDialog style sets the look, as in the other dialogs of this
		// package.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FlaotingDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_copy, container, false);
		((TextView) v.findViewById(R.id.txt_link)).setText(link);

		((Button) v.findViewById(R.id.btn_copy)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The clipboard is reached through the activity given to newInstance, so that
				// activity must still be set when the button is pressed.
				ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.app_name), link));
				Toast.makeText(context, R.string.link_copied, Toast.LENGTH_SHORT).show();
				dismiss();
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
}
