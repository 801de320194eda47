/*
 * Shows a news item's comments in a pull-to-refresh, load-more list and lets a logged-in user post
 * a new one. Listing and posting both build a query string and run a LaoXinDBServiceTask whose
 * reply reaches onTaskComplete. That method appends the returned page, rebuilds the adapter and
 * advances paging. The refresh, load-more and post paths share the paging state (page,
 * isEndOfRecord), and a reload or a post resets it to page 1. Create the fragment through
 * newInstance, so the host activity is set before onCreateView starts the first load.
 */
package com.weldanor.LaoXin.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.weldanor.LaoXin.NewsDetailActivity;
import com.weldanor.LaoXin.R;
import com.weldanor.LaoXin.adapters.CommentAdapter;
import com.weldanor.LaoXin.dbcontroller.LaoXinDBServiceTask;
import com.weldanor.LaoXin.dbcontroller.LaoXinDBServiceTaskCompleteListener;
import com.weldanor.LaoXin.dbobjects.Comment;
import com.weldanor.LaoXin.dbobjects.WebserviceResult;
import com.weldanor.LaoXin.util.LaoXinUtils;
import com.weldanor.LaoXin.views.pullandloadlistview.PullAndLoadListView;
import com.weldanor.LaoXin.views.pullandloadlistview.PullToRefreshListView;

import java.net.URLEncoder;
import java.util.ArrayList;

public class CommentDlgFragment extends BaseDlgFragment implements LaoXinDBServiceTaskCompleteListener<WebserviceResult>{
	
	private NewsDetailActivity context;
	private PullAndLoadListView lv_comment;
	private TextView txt_comment;
	private EditText edt_comment;
	private CommentAdapter adapterComment;
	private ArrayList<Comment> listComment;
	public static final String TAG = "CommentDlg";
	public LaoXinDBServiceTask laoXinDBServiceTask;
	public String newComment = "";
	
	/**
	 * Static, so it is shared by all instances: loadComment sets it to -1 when it starts a
	 * request, and onTaskComplete sets it to 1 when it handles a reply.
	 */
	public static int refreshFlag = 0;
	/**
	 * Next page to request; it starts at 1 and goes up only after a full page arrives.
	 */
	private int page = 1;
	private final int pageLimit = 10;
	/**
	 * Once true, refresh and load-more only close their indicator and send no request, until
	 * resetCommentList clears it.
	 */
	private boolean isEndOfRecord = false;
	
	public static CommentDlgFragment newInstance(NewsDetailActivity context) {
		CommentDlgFragment commentDlg = new CommentDlgFragment();
		commentDlg.context = context;
		commentDlg.listComment = new ArrayList<Comment>();
        return commentDlg;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FlaotingDialog);
    }

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Keeps the soft keyboard hidden when the dialog first shows.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);;
        return dialog;
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the comment layout
        View v = inflater.inflate(R.layout.dialog_comment, container, false);
        
        lv_comment = (PullAndLoadListView) v.findViewById(R.id.lv_comment);
        edt_comment = (EditText) v.findViewById(R.id.edt_comment);
        txt_comment = (TextView) v.findViewById(R.id.txt_comment);
        adapterComment = new CommentAdapter(context);
        lv_comment.setAdapter(adapterComment);
        
        lv_comment.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads from page 1, but after the last page it only closes the
				// header.
				if (!isEndOfRecord) {
					loadComment(true);
				} else {
					setListViewFinish(true);
				}
			}
        });
        
        
        lv_comment.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Load-more fetches the next page, or only closes the footer once the end was
				// reached.
				if (!isEndOfRecord) {
					loadComment(false);
				} else {
					setListViewFinish(false);
				}
			}
		});
        
        txt_comment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empty text is ignored, and a user who is not logged in goes through checkLogin
				// instead of posting.
				if (session.isLoggedIn()){
					if (!edt_comment.getText().toString().equals("")) {
						hideVirtualKeyboard();
						newComment = edt_comment.getText().toString();
						requestComment();
					}
				} else {
					session.checkLogin();
				}
			}
		});
        
        loadComment(true);
        
        return v;
    }
    
    /**
     * Drops the loaded comments and paging state, so the next reply builds a fresh list from page
     * 1.
     */
    private void resetCommentList(){
    	page = 1;
    	this.isEndOfRecord = false;
    	listComment = new ArrayList<Comment>();
    }
    
    /**
     * Requests one page of comments for context.newsID, resetting to page 1 first when isReload is
     * true. With no connection it only shows an alert.
     */
    private void loadComment(boolean isReload) {
    	
    	if (LaoXinUtils.isConnectingToInternet(context)) {
    		refreshFlag = -1;
    		
    		if (isReload)
    			resetCommentList();
    		
    		
    		// For page 2 of news 57 this gives &pageNo=2&pageSize=10&newsID=57.
    		String requestParams = "&pageNo=" + page + "&pageSize=" + pageLimit + "&newsID=" + Integer.toString(context.newsID);
            
    	    ArrayList<Object> params = new ArrayList<Object>();
            // The first entry is the action code that onTaskComplete checks for.
            params.add("commentList");
            params.add(requestParams);           
            params.add(null);
            
            laoXinDBServiceTask = new LaoXinDBServiceTask(context, this);
        	laoXinDBServiceTask.execute(params);
        	
    	} else {
    		LaoXinUtils.showAlertDialogNoInternet(context);
    	}
    }
   

	/**
	 * resultObjects is cast unchecked to a list of comments.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onTaskComplete(WebserviceResult results, String actionCode) {
		
		if (actionCode == "commentList" || actionCode == "comment"){
			ArrayList<Comment> listCommentAppend = (ArrayList<Comment>)results.resultObjects;
			
			if (listCommentAppend!= null) {
				// Appends to the current list. A reload or a post has already replaced that list
				// with an empty one, so page 1 replaces what is shown.
				listComment.addAll(listCommentAppend);
				
				if (listComment != null) {
					//save scroll position first before refresh
	                int position = lv_comment.getLastVisiblePosition();
	                
					// A new adapter is built for the whole list, then the list scrolls back to the
					// row saved above.
					adapterComment = new CommentAdapter(context);
					lv_comment.setAdapter(adapterComment);
					adapterComment.setList(listComment);
					lv_comment.setSelection(position);
					// page 1 is a reload, whose refresh header closes; a later page closes the
					// load-more footer.
					setListViewFinish(page == 1);
					
					refreshFlag = 1;
					
					// With pageLimit 10, a reply of 10 moves on to the next page, while a reply of
					// 7 marks the end, so later load-more calls send no request.
					if (listCommentAppend.size() == pageLimit){
						isEndOfRecord = false;
						page++;
					} else {
						isEndOfRecord = true; 
					}	
				}
				
				// Clears the input after any non-null reply, including plain list loads.
				edt_comment.setText("");
			} else {
				// A null payload still closes the indicator, so the list does not stay in its
				// loading state.
				setListViewFinish(page == 1);
				refreshFlag = 1;
			}
			
		}
		
	}
	
	/**
	 * Posts newComment after resetting paging, so the reply is handled as page 1 of a fresh list.
	 */
	private void requestComment() {
		if (LaoXinUtils.isConnectingToInternet(context)) {
			resetCommentList();
			
			String requestParams = null;
			try {
				// The text is URL-encoded as UTF-8 so it fits in the query string, e.g. "hi there"
				// becomes hi+there.
				requestParams = "&pageNo=" + page + "&pageSize=" + pageLimit + "&newsID=" + Integer.toString(context.newsID) +
						"&userID=" + Integer.toString(session.getSessionUserInfo().userID) + "&commentDetail=" + URLEncoder.encode(newComment, "UTF-8");;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		    ArrayList<Object> params = new ArrayList<Object>();
	        params.add("comment");
	        params.add(requestParams);           
	        params.add(null);
	        
	        laoXinDBServiceTask = new LaoXinDBServiceTask(context, this);
	    	laoXinDBServiceTask.execute(params);
		} else {
    		LaoXinUtils.showAlertDialogNoInternet(context);
    	}
	}
    
    public void hideVirtualKeyboard(){
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edt_comment.getWindowToken(), 0);
	}
	
	/**
	 * true closes the pull-to-refresh header and false closes the load-more footer.
	 */
	public void setListViewFinish(boolean loadType) {
		if(loadType){
			lv_comment.onRefreshComplete();
		} else {
			lv_comment.onLoadMoreComplete();
		}
	}

}
