/*
 * Acts as the WeChat entry point and as a welcome screen that loads the news category list before
 * opening MainActivity. On each onResume, initializeCategoryList runs: online, it asks the web
 * service for the list and waits for onTaskComplete; offline, it loads cached categories from the
 * local database. onTaskComplete branches on the result code. For codes 1013 and 1015, new
 * categories go into LaoXinApp at once while a background thread fetches their icons and saves
 * them. Code 1014 falls back to the database copy. Any code not handled by a case only marks
 * loading as failed. LaoXinApp.CATEGORY_LOADING_FLAG tracks progress: -1 while loading, 1 when
 * done and 0 on failure.
 */
package com.weldanor.LaoXin.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.weldanor.LaoXin.BaseActivity;
import com.weldanor.LaoXin.LaoXinApp;
import com.weldanor.LaoXin.MainActivity;
import com.weldanor.LaoXin.R;
import com.weldanor.LaoXin.dbcontroller.CategoryDatabaseHelper;
import com.weldanor.LaoXin.dbcontroller.LaoXinDBServiceTask;
import com.weldanor.LaoXin.dbcontroller.LaoXinDBServiceTaskCompleteListener;
import com.weldanor.LaoXin.dbobjects.NewsCategory;
import com.weldanor.LaoXin.dbobjects.WebserviceResult;
import com.weldanor.LaoXin.util.LaoXinUtils;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Use for intent from weChat platform
 */
public class WXEntryActivity extends BaseActivity  implements IWXAPIEventHandler, LaoXinDBServiceTaskCompleteListener<WebserviceResult>{

	private CategoryDatabaseHelper dbCategory;
	public LaoXinDBServiceTask laoXinDBServiceTask;
	private boolean isCategoryFirstInit = false;
	/**
	 * Static, so it is shared by every instance; it is true between onStart and onStop.
	 */
	private static boolean active = false;
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_welcome);

		// App id of this app on the weChat platform
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		// handleIntent passes any WeChat request or response in the launching intent to onReq or
		// onResp.
		api.handleIntent(getIntent(), this);
	}

	public void initializeCategoryList(){
		dbCategory = CategoryDatabaseHelper.getInstance(this);
		// The stored last-update date and category count are published to LaoXinApp before any
		// request is made.
		LaoXinApp.categoryLastUpdateDate = dbCategory.getCategoryLastUpdate();
		LaoXinApp.numberOfCategory = dbCategory.getCategoryCount();
		// Check if there is an Internet connection
		if (LaoXinUtils.isConnectingToInternet(this)) {
			// request the category list
			List<NameValuePair> queryparams = new ArrayList<NameValuePair>();
			// uriParams is positional: the action name, then a null slot, then the query pairs.
			queryparams.add(new BasicNameValuePair("key", ""));
			ArrayList<Object> uriParams = new ArrayList<Object>();
			uriParams.add("getCategoryList");
			uriParams.add(null);
			uriParams.add(queryparams);
			laoXinDBServiceTask = new LaoXinDBServiceTask(getApplicationContext(), this);
			// The result arrives asynchronously in onTaskComplete, because this activity is the
			// listener.
			laoXinDBServiceTask.execute(new ArrayList[] { uriParams });
		}else{
			// On the offline path the flag is -1 only while the synchronous database read runs,
			// and then becomes 1.
			LaoXinApp.CATEGORY_LOADING_FLAG = -1;
			LaoXinApp.listNewsCategory = dbCategory.getAllCategory(); 
			LaoXinApp.CATEGORY_LOADING_FLAG = 1;
			// With no cached categories there is nothing to show, so the user gets the
			// no-connection alert and this screen stays open.
			if(LaoXinApp.listNewsCategory == null || LaoXinApp.listNewsCategory.isEmpty()){
				LaoXinUtils.showAlertDialogNoInternet(this);
			}else{
				Log.i("WelcomeActivity", ">>>>>>>>> Launched from offline load Cat");
				startMainActivity();
			}
		}
	}

	@Override
	public void onStart() {
		Log.i("WelcomeActivity", "On start");
		super.onStart();
		active = true;
	}

	@Override
	public void onStop() {
		Log.i("WelcomeActivity", "On Stop");
		super.onStop();
		active = false;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, not only the first, so returning to this screen starts a fresh
		// category load.
		initializeCategoryList();

	}

	@Override
	public void onTaskComplete(WebserviceResult results, String actionCode) {
		ArrayList<NewsCategory> addtionalCat;

		switch(results.resultCode){
		case 1013:
		case 1015:
		case 1016:
			dbCategory = CategoryDatabaseHelper.getInstance(this);
			// For all three codes, resultObjects is cast to a category list.
			addtionalCat = (ArrayList<NewsCategory>) results.resultObjects;
			// only 1013 and 1015 carry categories to load
			if(results.resultCode == 1013 || results.resultCode == 1015){
				LaoXinApp.CATEGORY_LOADING_FLAG = -1;
				final ArrayList<NewsCategory> finalAdditionalArray = addtionalCat;
				// Icon downloads are network calls, so they run off the main thread. A failed
				// download is logged, and that category is still saved with whichever bitmaps were
				// fetched.
				Thread thread = new Thread() {
					@Override public void run() {
						Log.i("Category Investigation", "Total Cat: "+finalAdditionalArray.size());
						for(NewsCategory c : finalAdditionalArray){
							try{
								c.bmp_icon = LaoXinUtils.getBitmapFromURL(c.icon, 0,0);
								c.bmp_selectedIcon = LaoXinUtils.getBitmapFromURL(c.selectedIcon, 0,0);

								Log.i("Category Investigation", "Cat Loaded: "+c.categoryID);

							}catch(Exception ex){
								ex.printStackTrace();					
								 Log.e("WelcomeActivity", String.valueOf(ex.getMessage()));
							} 
						}

						// The count is refreshed only after the write, and the flag is set to 1
						// only after that.
						dbCategory.createCategory(finalAdditionalArray, true);
						LaoXinApp.numberOfCategory = dbCategory.getCategoryCount();
						LaoXinApp.CATEGORY_LOADING_FLAG = 1;
						Log.i("Category Investigation", "Caterogy successfully Loaded");
					}
				};
				thread.start();
				// The list is published and MainActivity is started without waiting for the
				// thread. Icons may therefore still be null, and CATEGORY_LOADING_FLAG still -1,
				// when MainActivity first reads them.
				LaoXinApp.listNewsCategory = addtionalCat;

				Log.i("WelcomeActivity", ">>>>>>>>> Launched from LaoXinUtils.RESULT_LOADCAT");
				startMainActivity();
			}
			break;
		case 1014:
			// Code 1014 reloads from the database only when no list is in memory yet; an existing
			// list is kept.
			if(LaoXinApp.listNewsCategory == null){
				LaoXinApp.CATEGORY_LOADING_FLAG = -1;
				LaoXinApp.listNewsCategory = dbCategory.getAllCategory();
				LaoXinApp.CATEGORY_LOADING_FLAG = 1;
				Log.i("WelcomeActivity", ">>>>>>>>> Cat Size: "+LaoXinApp.listNewsCategory.size());
				Log.i("WelcomeActivity", ">>>>>>>>> Launched from LaoXinUtils.RESULT_ALREADY_UPTODATE");
			}

			startMainActivity();
			break;
		default:
			Log.i("WelcomeActivity", ">>>>>>>>> Launched from NO RESULT FOUND. Result Code = "+results.resultCode);
			// For these codes the flag is set to 0 and no activity is started, so this welcome
			// screen stays shown.
			LaoXinApp.CATEGORY_LOADING_FLAG = 0;
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent makes later getIntent calls return the new intent, before WeChat handles it.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	public void startMainActivity(){
		Log.i("WelcomeActivity", "Start Mainctivity");
		LaoXinUtils.delay(2);
		Intent i1 = new Intent(this, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task and removes the
		// activities above it instead of stacking a new one. finish() then takes this screen off
		// the back stack.
		i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i1);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		}
	}

}
