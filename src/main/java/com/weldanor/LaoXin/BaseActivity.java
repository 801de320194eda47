package com.weldanor.LaoXin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import com.weldanor.LaoXin.util.LaoXinSessionManager;

/**
 * Base class for the screens: a session manager, a shared progress spinner and the action bar
 * menu, whose share item only the news detail screen shows.
 */
public class BaseActivity extends AppCompatActivity {

	public LaoXinSessionManager session;
	public ProgressDialog mpDialog;
	public Menu optionsMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		session = new LaoXinSessionManager(this);
		mpDialog = new ProgressDialog(this, R.style.MyProgressDialogTheme);
		mpDialog.setIndeterminate(true);
		mpDialog.setCancelable(false);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		optionsMenu = menu;
		return true;
	}
}
