/*
 * Shows the user's Facebook taggable friends in a list that supports pull-to-refresh and
 * load-more. getFriendList fetches the first page with a Graph API request and parses it on a
 * background thread into listFacebookUser and nextCursor, then updates the list on the UI thread.
 * Each later page comes from a getMoreFBFriend task started by loadFBUser. onTaskComplete keeps
 * that page in listFacebookUserUnchecked and starts an emailCheck task through
 * validateLaoXinUserEmail. When that check returns, the page's registration flags are filled in by
 * position and the page is appended to the list. isEndOfRecord and nextCursor are the paging state
 * shared by the Graph callback, the load-more listener and both task results. A share callback
 * reports share errors and successful posts in alert dialogs.
 */
package com.weldanor.LaoXin;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.ProfileTracker;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.weldanor.LaoXin.adapters.ConnectFriendAdapter;
import com.weldanor.LaoXin.dbcontroller.LaoXinDBServiceTask;
import com.weldanor.LaoXin.dbcontroller.LaoXinDBServiceTaskCompleteListener;
import com.weldanor.LaoXin.dbcontroller.LaoXinJSONParser;
import com.weldanor.LaoXin.dbcontroller.ReadLaterDatabaseHelper;
import com.weldanor.LaoXin.dbobjects.User;
import com.weldanor.LaoXin.dbobjects.WebserviceResult;
import com.weldanor.LaoXin.fragments.CopyDlgFragment;
import com.weldanor.LaoXin.util.LaoXinUtils;
import com.weldanor.LaoXin.views.pullandloadlistview.PullAndLoadListView;
import com.weldanor.LaoXin.views.pullandloadlistview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FacebookConnectActivity extends BaseActivity implements
		LaoXinDBServiceTaskCompleteListener<WebserviceResult> {

	/**
	 * Set to -1 when the first request starts and to 1 after a page has been shown; being static,
	 * the value is shared by every instance of the activity.
	 */
	public static int refreshFlag = 0;
	private PullAndLoadListView lv_Friend;
	private ArrayList<User> listFacebookUser;
	/**
	 * Holds the latest page between the getMoreFBFriend result and the emailCheck result; its
	 * flags are filled in before it is appended to listFacebookUser.
	 */
	private ArrayList<User> listFacebookUserUnchecked;
	/**
	 * Set to true once a page arrives without a next cursor; it then stops the load-more listener
	 * from requesting pages.
	 */
	private boolean isEndOfRecord = false;
	private String nextCursor;
	private ConnectFriendAdapter adapter;
	private LaoXinJSONParser jParserLaoxin = new LaoXinJSONParser();
	private LaoXinDBServiceTask laoXinDBServiceTask;
    private ShareDialog shareDialog;
    private CallbackManager callbackManager;
    private ProfileTracker profileTracker;
    private boolean canPresentShareDialog;
    private boolean canPresentShareDialogWithPhotos;
    public static final String TAG = "Share";
    private PendingAction pendingAction = PendingAction.NONE;
    private enum PendingAction {
        NONE,
        POST_STATUS_UPDATE
    }
    private final String PENDING_ACTION_BUNDLE_KEY = "com.weldanor.LaoXin.fragments:PendingAction";
    private static final String PERMISSION = "publish_actions";
    private ReadLaterDatabaseHelper db;
    private int selectedFriendIdx;
	private CopyDlgFragment copyDlgFragment;

    /**
     * A cancelled share is only logged. An error shows the exception message, and a success shows
     * an alert only when a post id is returned.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onCancel() {
            Log.d("HelloFacebook", "Canceled");
        }

        @Override
        public void onError(FacebookException error) {
            String title = getString(R.string.error);
            String alertMessage = error.getMessage();
            showResult(title, alertMessage);
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            if (result.getPostId() != null) {
                String title = getString(R.string.success);
                String id = result.getPostId();
                String alertMessage = getString(R.string.successfully_posted_post, id);
                showResult(title, alertMessage);
            }
        }

        // Builds an alert whose OK button only closes it.
        private void showResult(String title, String alertMessage) {
            new AlertDialog.Builder(FacebookConnectActivity.this)
                    .setTitle(title)
                    .setMessage(alertMessage)
                    .setPositiveButton(R.string.OK, null)
                    .show();
        }
    };

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_connect_friend);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        callbackManager = CallbackManager.Factory.create();
		// access the items of the list
        lv_Friend = (PullAndLoadListView) findViewById(R.id.lv_friend);
        // Pulling to refresh does not reload any data; it only closes the refresh header.
        lv_Friend.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setListViewFinish(true);
            }
        });

        // Set a listener to be invoked when more items should be loaded.
        lv_Friend.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            // Requests the next page unless the end has been reached; at the end it only closes
            // the load-more footer.
            @Override
            public void onLoadMore() {
                if (!isEndOfRecord) {
                    loadFBUser();
                } else {
                    setListViewFinish(false);
                }
            }
        });
        lv_Friend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }

        });
        // The first page is requested as soon as the activity is created.
        getFriendList();
	}

    /**
     * Sends a single-request Graph batch for taggable friends with the current access token. The
     * response is parsed off the UI thread, and the UI thread then rebuilds the adapter from
     * listFacebookUser.
     */
    private void getFriendList() {
        refreshFlag = -1;
        Bundle parameters = new Bundle();
        // Only these fields are requested for each friend, including the picture.
        parameters.putString("fields", "id,name,link,picture,installed"); // add picture field in requested fields

        GraphRequestBatch batch = new GraphRequestBatch(
                new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "/me/taggable_friends",
                        parameters,
                        HttpMethod.GET,
                        new GraphRequest.Callback() {
                            public void onCompleted(GraphResponse response) {
                                try{
                                JSONObject jsonObject = response.getJSONObject();
                                // Parsing runs on a new thread, and the list and paging fields
                                // written here are read afterwards inside runOnUiThread.
                                new Thread () {
                                    public void run() {
	                                    try {

                                            // The list starts empty on every first-page load, so a
                                            // parse failure shows an empty list.
                                            listFacebookUser = new ArrayList<User>();
                                            WebserviceResult results = jParserLaoxin.convertJSONtoFacebookUser(jsonObject);
                                            // resultObjects is expected to be a list with the
                                            // users at index 0 and the next cursor, or null, at
                                            // index 1. For example, [users, "abc"] leaves
                                            // isEndOfRecord false with cursor "abc", while [users,
                                            // null] sets it to true.
                                            if (results.resultObjects != null && results.resultObjects != null && !(((ArrayList) results.resultObjects).isEmpty())) {
                                                ArrayList<User> listFB = (ArrayList<User>)((ArrayList) results.resultObjects).get(0);
                                                if (listFB != null && !listFB.isEmpty()) {
                                                    listFacebookUser.addAll(listFB);
                                                    if (((ArrayList) results.resultObjects).get(1) != null) {
                                                        isEndOfRecord = false;
                                                        nextCursor = (String)((ArrayList) results.resultObjects).get(1);
                                                    } else {
                                                        isEndOfRecord = true;
                                                        nextCursor = null;
                                                    }

                                                }
                                            }
                                        }
                                        catch (Exception e) {
                                            e.printStackTrace();
                                            if(mpDialog != null && mpDialog.isShowing()) {
                                                mpDialog.dismiss();
                                            }
                                        }
                                        // Runs whether or not parsing succeeded, so the list view
                                        // and the dialog are always updated.
                                        runOnUiThread(new Runnable() {
                                                            public void run() {

                                                                // The last visible position is saved before the
                                                                // adapter is replaced, then restored so the scroll
                                                                // position survives the rebuild.
                                                                int position = lv_Friend.getLastVisiblePosition();

                                                                adapter = new ConnectFriendAdapter(FacebookConnectActivity.this, 3);
                                                                lv_Friend.setAdapter(adapter);
                                                                adapter.setList(listFacebookUser);
                                                                lv_Friend.setSelection(position);
                                                                // With true this closes the refresh header, and with
                                                                // false it closes the load-more footer.
                                                                setListViewFinish(isEndOfRecord);
                                                                refreshFlag = 1;
								                                if(mpDialog != null && mpDialog.isShowing()) {
								                                    mpDialog.dismiss();
								                                }
                                                            }
                                        }
                                        );
                                    }
                                }.start();

                                }

                                catch (Exception e) {e.printStackTrace();
                                                    if(mpDialog != null && mpDialog.isShowing()) {
                                                        mpDialog.dismiss();
                                                    }
                                                    }
                            }
                        }
                        ));

        batch.addCallback(new GraphRequestBatch.Callback() {
            @Override
            public void onBatchCompleted(GraphRequestBatch graphRequests) {
            }
        });

        batch.executeAsync();
    }

    /**
     * Sends the emails of the latest unchecked page for registration lookup; the reply is handled
     * in the emailCheck branch of onTaskComplete, which dismisses the dialog shown here.
     */
    public void validateLaoXinUserEmail() {
	if (LaoXinUtils.isConnectingToInternet(this)) {
		try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("email",  LaoXinUtils.generateEmailString(listFacebookUserUnchecked)));
            nameValuePairs.add(new BasicNameValuePair("key", "")); 
            if (mpDialog != null && !mpDialog.isShowing()) 
				mpDialog.show();
            ArrayList workerTaskParams = new ArrayList();
            workerTaskParams.add("emailCheck");
            workerTaskParams.add(null);
            workerTaskParams.add(nameValuePairs);                     
            laoXinDBServiceTask =  new LaoXinDBServiceTask(this, this);
            laoXinDBServiceTask.execute(workerTaskParams);
        }
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    } else {
    	LaoXinUtils.showAlertDialogNoInternet(this);
    }   
    }
    /**
     * A request is sent only when a cursor exists; otherwise the load-more footer is closed. The
     * cursor goes in the second task slot, and no form fields are sent.
     */
    public void loadFBUser() {    	
		if (LaoXinUtils.isConnectingToInternet(this)) {
            if (!isEndOfRecord && nextCursor != null) {
    		    ArrayList workerTaskParams = new ArrayList();
    		    workerTaskParams.add("getMoreFBFriend");            
                workerTaskParams.add(nextCursor);
                workerTaskParams.add(null);                         
                laoXinDBServiceTask =  new LaoXinDBServiceTask(this, this);
                laoXinDBServiceTask.execute(workerTaskParams);
            } else {
                setListViewFinish(false);
            }
	    } else {
	    	LaoXinUtils.showAlertDialogNoInternet(this);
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
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}	

	/**
	 * true completes a pull-to-refresh, false completes a load-more; the list view needs one of
	 * these calls to hide its spinner.
	 */
	public void setListViewFinish(boolean loadType) {

        if (loadType) {
            lv_Friend.onRefreshComplete();
        } else {
            lv_Friend.onLoadMoreComplete();
        }
    }      

	
    
	@Override
	public void onTaskComplete(WebserviceResult results, String actionCode) {
		// Handles a further page. If it has users, the cursor and end flag are updated and the
		// email check starts; the list itself changes only after that check returns.
		if (actionCode ==  "getMoreFBFriend") {
			if (results.resultObjects != null && !(((ArrayList) results.resultObjects).isEmpty())) {
				listFacebookUserUnchecked = (ArrayList<User>)((ArrayList) results.resultObjects).get(0);
                // An empty page appends nothing, starts no email check and ends the paging.
                if (listFacebookUserUnchecked != null && !listFacebookUserUnchecked.isEmpty()) {
					// Index 1 holds the cursor for the next page; null means this was the last
					// page.
					nextCursor = (String)((ArrayList) results.resultObjects).get(1);
					if (nextCursor != null)
                        isEndOfRecord = false;
					else
						isEndOfRecord = true;
                    validateLaoXinUserEmail();
                } else {
                    isEndOfRecord = true;
                    setListViewFinish(false);
                }
			
			} else {
				// A null or empty result dismisses the dialog and closes the footer but leaves the
				// paging state unchanged, so a later load-more retries the same cursor.
				if(mpDialog != null && mpDialog.isShowing()) {
					mpDialog.dismiss();
				}
				setListViewFinish(false);
			}    	
		} else if (actionCode ==  "emailCheck") {
			// Flags are copied by position, so the service must answer in the order the emails
			// were sent. For example, checked entry 0 updates unchecked entry 0; positions where
			// either side is null are skipped.
			ArrayList<User> listFacebookUserChecked = (ArrayList<User>)results.resultObjects;
			for (int idx = 0; idx < listFacebookUserChecked.size(); idx++) {
				if (listFacebookUserUnchecked.get(idx) != null && listFacebookUserChecked.get(idx) != null) 
				listFacebookUserUnchecked.get(idx).hasRegistered = listFacebookUserChecked.get(idx).hasRegistered;
			}
			
			// The page is appended only after its flags are set, so listFacebookUser grows by one
			// checked page per load.
			listFacebookUser.addAll(listFacebookUserUnchecked);
	        int position = lv_Friend.getLastVisiblePosition();
			adapter = new ConnectFriendAdapter(this, 3);
			lv_Friend.setAdapter(adapter);
			adapter.setList(listFacebookUser);	
			lv_Friend.setSelection(position);
			// Closes the load-more footer, because this path is only reached from a load-more
			// request.
			setListViewFinish(false);
            refreshFlag = 1;
			if(mpDialog != null && mpDialog.isShowing()) {
				mpDialog.dismiss();
			}
		}
		
	} 
}
