/*
 * Lists news categories for push notifications in a grid. onCreate reads an optional USERID extra,
 * attaches an adapter over an empty list and requests the "subscribeList" action for the session
 * user. onTaskComplete swaps in the returned categories and sets the static refreshFlag.
 */
package com.weldanor.LaoXin;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;

import com.weldanor.LaoXin.adapters.CategoryPushAdapter;
import com.weldanor.LaoXin.dbcontroller.LaoXinDBServiceTask;
import com.weldanor.LaoXin.dbcontroller.LaoXinDBServiceTaskCompleteListener;
import com.weldanor.LaoXin.dbobjects.NewsCategory;
import com.weldanor.LaoXin.dbobjects.WebserviceResult;
import com.weldanor.LaoXin.util.LaoXinUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SelectCategoryPushActivity extends BaseActivity implements LaoXinDBServiceTaskCompleteListener<WebserviceResult>{
	public static final String TAG = "CategoryDlg";

	/**
	 * Set to 1 after a category list is loaded; this class never resets it.
	 */
	public static int refreshFlag=0;
	private LaoXinApp laoXinApp;
	private ArrayList<NewsCategory> listCategory = new ArrayList<NewsCategory>();
	public GridView gridCategory;
	private CategoryPushAdapter adapter;
	public LaoXinDBServiceTask laoXinDBServiceTask;
	private String userID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_category);

		// Set action bar to display home-as-up
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if(bundle.containsKey("USERID")) {
				// The int extra is stored as a string, and its presence also sets the action bar
				// title.
				userID = Integer.toString(bundle.getInt("USERID"));
				getSupportActionBar().setTitle("推送通知");
			}
		}

		laoXinApp = (LaoXinApp) getApplicationContext();
		gridCategory=(GridView)findViewById(R.id.gridCategory);
		// The adapter starts on the empty list, so the grid exists before the response arrives.
		adapter=new CategoryPushAdapter(SelectCategoryPushActivity.this,listCategory);
		gridCategory.setAdapter(adapter);

		getListSubscriptCategory();
	}

	/**
	 * Shows the progress dialog and requests the list when a connection is available. Otherwise it
	 * shows the no-internet alert, and the grid stays empty.
	 */
	private void getListSubscriptCategory()
	{
		if (LaoXinUtils.isConnectingToInternet(SelectCategoryPushActivity.this))
		{
			if(mpDialog!=null)
			{
				if(!mpDialog.isShowing())
				{
					mpDialog.show();
				}
			}

			List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("userID",Integer.toString(LaoXinApp.sessionUser.userID)));
			nameValuePairs.add(new BasicNameValuePair("key", ""));

			ArrayList<Object> params = new ArrayList<Object>();
			params.add("subscribeList");
			params.add(null);
			params.add(nameValuePairs);

			laoXinDBServiceTask =new LaoXinDBServiceTask(this, SelectCategoryPushActivity.this);
			laoXinDBServiceTask.execute(params);
		}else{
			LaoXinUtils.showAlertDialogNoInternet(SelectCategoryPushActivity.this);
		}
	}

	@Override
	public void onBackPressed() {

		finish();
		super.onBackPressed();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnFlag=false;
		switch(item.getItemId()) {
	     case android.R.id.home:
	    	 finish();
	    	 returnFlag = true;
		     break;
		 default:
		     returnFlag = super.onOptionsItemSelected(item);
		 }
		return returnFlag;
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onTaskComplete(WebserviceResult results, String actionCode) {
		if (mpDialog != null) {
	        if (mpDialog.isShowing()) {
	            mpDialog.dismiss();
	        }
	    }
		if (actionCode == "subscribeList") {
			ArrayList<NewsCategory> listSubCategory = (ArrayList<NewsCategory>) results.resultObjects;
			if (listSubCategory != null) {
				listCategory = listSubCategory;
				adapter=new CategoryPushAdapter(SelectCategoryPushActivity.this,listCategory);
				gridCategory.setAdapter(adapter);
                refreshFlag=1;
			}
		}
	}
}
