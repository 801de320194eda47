/*
 * Shows one news item and lets a signed-in reader vote on it, share it, comment on it and report
 * comments. The item is fetched from the web service through LaoXinDBServiceTask when online, or
 * read synchronously from ReadLaterDatabaseHelper when offline. Either way the header, body and
 * footer are then built, in that order, from the shared news field. Every web request sets the
 * static refreshFlag to -1, and onTaskComplete sets it back to 1; comment posting and load-more
 * paging wait on that flag. Embedded web views and audio players are kept in lists so that pausing
 * or leaving the screen can pause them together.
 */
package com.weldanor.LaoXin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.weldanor.LaoXin.adapters.CommentAdapter;
import com.weldanor.LaoXin.dbcontroller.LaoXinDBServiceTask;
import com.weldanor.LaoXin.dbcontroller.LaoXinDBServiceTaskCompleteListener;
import com.weldanor.LaoXin.dbcontroller.RTSPUrlTask;
import com.weldanor.LaoXin.dbcontroller.RTSPUrlTaskCompleteListener;
import com.weldanor.LaoXin.dbcontroller.ReadLaterDatabaseHelper;
import com.weldanor.LaoXin.dbobjects.Comment;
import com.weldanor.LaoXin.dbobjects.Content;
import com.weldanor.LaoXin.dbobjects.News;
import com.weldanor.LaoXin.dbobjects.WebserviceResult;
import com.weldanor.LaoXin.fragments.EditNameDialogListener;
import com.weldanor.LaoXin.fragments.ShareDlgFragment;
import com.weldanor.LaoXin.util.LaoXinUtils;
import com.weldanor.LaoXin.views.RoundedImageView;
import com.weldanor.LaoXin.views.ScrollViewExt;
import com.weldanor.LaoXin.views.ScrollViewListener;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as its own listener for WeChat callbacks, web-service and RTSP task results, the share
 * dialog and the scroll view, so every asynchronous answer lands back in this activity.
 */
public class NewsDetailActivity extends BaseActivity implements IWXAPIEventHandler, LaoXinDBServiceTaskCompleteListener<WebserviceResult>, RTSPUrlTaskCompleteListener<String>, EditNameDialogListener, ScrollViewListener {
    //#region Variables
    public int newsID;
    /**
     * Filled either by the getNewsDetail response or by the offline database. loadHeaderContent,
     * loadNewsContent and loadFooterContent all read it, so it must be set before any of them
     * runs.
     */
    public News news;
    /**
     * Replaced by a fresh task for every request, so it only refers to the most recent one.
     * Earlier tasks still report to onTaskComplete.
     */
    private LaoXinDBServiceTask laoXinDBServiceTask;
    public RTSPUrlTask rtspUrlTask;

    /**
     * WeChat API handle, created and registered in onCreate with the same app id string.
     */
    private IWXAPI api;
    public int currentapiVersion;

    /**
     * Written only when a non-YouTube video web view is built. The full-screen custom view in
     * myWebChromeClient uses both values as its size.
     */
    public int screenWidth;
    public int screenHeight;
    private Display display;

    /**
     * Static, so the latest share dialog outlives this activity instance. It is reassigned on
     * every tap of the share button.
     */
    public static ShareDlgFragment shareDlgFragment;

    private ScrollViewExt scrollView;
    private RelativeLayout lyt_header_content;
    private ImageView img_newsdetail_headline;
    private LinearLayout lyt_footer;
    private LinearLayout lyt_DetailContent;
    private WebView webView;

    private TextView txt_NewsTitle;
    private TextView txt_detailheader;
    private TextView txt_like_img_header;
    private TextView txt_mainnewsdetial;

    private TextView txt_voteUp;
    private TextView txt_share;
    private TextView txt_comment;
    private TextView txt_comment_img_header;
    private EditText edt_comment;
    private LinearLayout lyt_list_comment;
    private RelativeLayout lyt_loadmore_footer;

    private LinearLayout lyt_master_page;
    private FrameLayout customViewContainer;
    private myWebChromeClient mWebChromeClient;
    private myWebViewClient mWebViewClient;
    /**
     * Non-null only while a web video is shown full screen. onShowCustomView uses it to refuse a
     * second custom view, and onHideCustomView uses it to know there is something to take down.
     */
    private View mCustomView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * One shared instance is handed to the comment list, to the text, image and link blocks, and
     * to the video and audio containers. Any change to it, such as the gravity set in
     * loadNewsContent, applies to every view that holds it.
     */
    private LinearLayout.LayoutParams defaultContentLayoutParams;

    private RoundedImageView img_reporter;
    private ProgressBar progressbar_loadimage_headline;
    private ProgressBar progressbar_loadimage_reporter;

    public FragmentTransaction fragmentTransaction;

    /**
     * Shared by all audio players on the page, so each value reflects whichever player last wrote
     * it.
     */
    private double timeElapsed = 0, finalTime = 0;

    /**
     * A holder is added every time its play toggle is switched on and is never removed on pause,
     * so it can appear more than once. Unchecking an already unchecked toggle changes nothing, so
     * repeated entries do no harm in resetAllRunningMediaPlayer.
     */
    public ArrayList<ViewHolder_AUDIO> listRunningMediaPlayer = new ArrayList<ViewHolder_AUDIO>();
    /**
     * Holds every iframe web view built for non-YouTube video, so onPause and onBackPressed can
     * pause them all.
     */
    public ArrayList<WebView> listRunningWebView = new ArrayList<WebView>();

    public String categoryName = "";

    /**
     * Offsets added to a content block's contentNo to form view ids and tags. For example,
     * contentNo 3 gives 2348 for a video block and 5435 for an audio block, which keeps the two
     * kinds from sharing an id.
     */
    public final static int STARTING_ID_VIDEO = 2345;
    public final static int STARTING_ID_AUDIO = 5432;
    private View convertView;

    /**
     * Holds the text that requestComment sends. comment() copies it from the edit box just before
     * the request.
     */
    public String newComment = "";
    /**
     * One-based number of the next comment page to request. onTaskComplete advances it only after
     * a full page arrives.
     */
    private int page = 1;
    /**
     * Page size sent to the service, and also the test for whether more pages may exist.
     */
    private final int pageLimit = 10;
    /**
     * Starts true, so scrolling to the bottom cannot load more comments before the first page has
     * answered.
     */
    private boolean isEndOfRecord = true;
    /**
     * Defaults to online. Only an ISONLINE extra of false switches the screen to the saved copy,
     * with the footer hidden.
     */
    private boolean isOnline = true;

    /**
     * The vote state asked for by voteup(). It is copied into news.isVoted only when the server
     * reports success.
     */
    public int voteStatus;

    /**
     * Assigned only on the offline path.
     */
    private ReadLaterDatabaseHelper db;

    /**
     * Accumulates every comment received since the last reset. resetCommentList replaces it with a
     * new empty list.
     */
    private ArrayList<Comment> listComment = new ArrayList<>();

    private CommentAdapter adapterComment;
    //#endregion Variables

    //#region ConstantVariable
    public static int refreshFlag = 0;
    public static final String SMessage = "showmsg_message";
    public static final String STitle = "showmsg_title";
    public static final String BAThumbData = "showmsg_thumb_data";

    //#endregion ConstantVariable

    //#region WechatMethod
    @Override
    public void onReq(BaseReq baseReq) {
        baseReq.getType();
    }
    @Override
    public void onResp(BaseResp baseResp) {
        int result = 0;

        // Turns the WeChat result code into a string resource. Any code other than success, user
        // cancel and auth denied is shown as unknown.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.errcode_success;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                break;
            default:
                result = R.string.errcode_unknown;
                break;
        }

        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
    }
    //#endregion WechatMethod

    //#region ActivityMethods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setting the soft input mode before the content is built keeps the comment box from
        // opening the keyboard when the screen appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);

        // Lets the reader dismiss the loading dialog with back while the news request is still
        // running.
        mpDialog.setCancelable(true);

        //starting wechat
        api = WXAPIFactory.createWXAPI(NewsDetailActivity.this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");

        lyt_master_page = (LinearLayout) findViewById(R.id.lyt_master_page);
        customViewContainer = (FrameLayout) findViewById(R.id.customViewContainer);

        // A missing key keeps the field's default: newsID 0, an empty category name and online
        // mode.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("NEWSID")) {
                newsID = extras.getInt("NEWSID");
            }
            if (extras.containsKey("CATEGORYNAME")) {
                categoryName = extras.getString("CATEGORYNAME");
            }
            if (extras.containsKey("ISONLINE")) {
                isOnline = extras.getBoolean("ISONLINE");
            }
        }

        display  = getWindowManager().getDefaultDisplay();

        getSupportActionBar().setTitle(categoryName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // This transaction is never committed. The YouTube branch of loadNewsContent begins and
        // commits its own transaction for each video.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Margins are in pixels: 25 left and right, 15 top and bottom.
        defaultContentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        defaultContentLayoutParams.setMargins(25,15,25,15);

        if (isOnline) {
            if (LaoXinUtils.isConnectingToInternet(NewsDetailActivity.this)) {
                if (mpDialog != null && !mpDialog.isShowing()) {
                    mpDialog.show();
                }

                // Blocks commenting and paging until onTaskComplete sets the flag back to 1.
                refreshFlag = -1;

                // For newsID 12 and user 5 this gives "&newsID=12&userID=5".
                String requestParamsNewsDetail = "&newsID=" + Integer.toString(newsID) +  "&userID=" + Integer.toString(session.getSessionUserInfo().userID);

                // Every request here uses the same three-item shape: the action name, a query
                // string and a list of POST pairs. onTaskComplete branches on the same action
                // names.
                ArrayList<Object> listAPI = new ArrayList<>();
                listAPI.add("getNewsDetail");
                listAPI.add(requestParamsNewsDetail);
                listAPI.add(null);

                laoXinDBServiceTask = new LaoXinDBServiceTask(this, this);
                laoXinDBServiceTask.execute(listAPI);
            }
            else {
                // Without a connection nothing is loaded, so the screen stays empty apart from the
                // alert.
                LaoXinUtils.showAlertDialogNoInternet(NewsDetailActivity.this);
            }
        }
        else {
            // Offline mode: load the saved news from the local database
            if (mpDialog != null && !mpDialog.isShowing()) {
                mpDialog.show();
            }

            refreshFlag = -1;
            // The offline path runs synchronously, so the same three loaders run right away, and
            // in the same order the online response uses.
            db = ReadLaterDatabaseHelper.getInstance(this);
            news = db.getNewsDetails(newsID);

            loadHeaderContent();
            loadNewsContent();
            loadFooterContent();
            // The offline path makes no web request, so the dialog must be dismissed here;
            // onTaskComplete never runs.
            mpDialog.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        // We take the last son in the scrollview
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        // The difference is zero when the last child's bottom lines up with the visible bottom
        // edge. For example, a child bottom of 2000, a view height of 800 and a scrollY of 1200
        // give 2000 - 2000 = 0, which counts as the end.
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

        // if diff is zero, then the bottom has been reached
        if (diff == 0) {
            Log.i("Comment Investigation", "___ End of the screen calling loadmore");
            // isEndOfRecord becomes false only after a full page came back, so scrolling to the
            // end loads nothing after a short page or a reset, nor while a page is on its way.
            if (!isEndOfRecord && refreshFlag != -1) {
                Log.i("Comment Investigation", "___ load more");
                loadComment(false);
            }
        }
    }
    //#endregion ActivityMethods

    //#region DataLoading
    private void loadHeaderContent() {
        // The scroll listener is registered here, so load-more paging only becomes possible once a
        // news item has been loaded.
        scrollView = (ScrollViewExt) findViewById(R.id.scrollView);
        lyt_header_content = (RelativeLayout) findViewById(R.id.lyt_header_content);

        img_newsdetail_headline = (ImageView) findViewById(R.id.img_newsdetail_headline);

        // Variable for newsdetail header.
        txt_NewsTitle = (TextView) findViewById(R.id.txt_NewsTitle);
        img_reporter = (RoundedImageView) findViewById(R.id.img_reporter);

        txt_detailheader = (TextView) findViewById(R.id.txt_detailheader);
        txt_like_img_header = (TextView) findViewById(R.id.txt_like_img_header);
        txt_comment_img_header = (TextView) findViewById(R.id.txt_comment_img_header);
        txt_mainnewsdetial = (TextView) findViewById(R.id.txt_mainnewsdetial);

        progressbar_loadimage_headline = (ProgressBar) findViewById(R.id.progressbar_loadimage_headline);
        progressbar_loadimage_reporter = (ProgressBar) findViewById(R.id.progressbar_loadimage_reporter);

        scrollView.setScrollViewListener(this);

        // Set the headline height to 25% of the screen height
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // For example, a screen 1920 pixels high gives a headline 480 pixels high.
        Double fheight = displaymetrics.heightPixels * 0.25;
        int height = fheight.intValue();

        img_newsdetail_headline.getLayoutParams().height = height;
        img_newsdetail_headline.requestLayout();

        if (news.mainImageURL != null && !news.mainImageURL.equals("")) {
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    img_newsdetail_headline.setImageBitmap(bitmap);
                    progressbar_loadimage_headline.setVisibility(View.GONE);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    progressbar_loadimage_headline.setVisibility(View.GONE);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    progressbar_loadimage_headline.setVisibility(View.VISIBLE);
                }
            };

            // Picasso holds a Target only weakly. Storing the anonymous target as the view's tag
            // keeps it reachable until its callback fires.
            img_newsdetail_headline.setTag(target);
            Picasso.with(this).load(news.mainImageURL).into(target);
        }


        if (news.reportorImageURL != null && !news.reportorImageURL.equals("")) {
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    img_reporter.setImageBitmap(bitmap);
                    progressbar_loadimage_reporter.setVisibility(View.GONE);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    progressbar_loadimage_reporter.setVisibility(View.GONE);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    progressbar_loadimage_reporter.setVisibility(View.VISIBLE);
                }
            };

            img_reporter.setTag(target);
            Picasso.with(this).load(news.reportorImageURL).into(target);
        }

        // setLetterSpacing only exists from Lollipop on, so older devices get the default spacing.
        if (news.newsTitle != null) {
            currentapiVersion = Build.VERSION.SDK_INT;
            if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP){
                txt_NewsTitle.setLetterSpacing((float) 0.3);
            }
            txt_NewsTitle.setText(news.newsTitle);
        }

        // The count arrives as a string. The literal text "null" is shown as 0.
        if (!news.easyNewsVoteUpCount.equals("null")) {
            txt_like_img_header.setText(news.easyNewsVoteUpCount);
        }
        else {
            txt_like_img_header.setText("0");
        }

        if (!news.easyCommentCount.equals("null")) {
            txt_comment_img_header.setText(news.easyCommentCount);
        }
        else {
            txt_comment_img_header.setText("0");
        }

        // Set the Reporter Byname follow by the publish date like (reportby  published date community).
        String newsDetailsHeader = "";
        if (news.reportBy != null) {
            newsDetailsHeader = "\u6587\uff1a" + news.reportBy;
        }

        if (news.publishEasyDate != null) {
            newsDetailsHeader = newsDetailsHeader + "  " + news.publishEasyDate;
        }

        if (news.newsSource != null) {
            newsDetailsHeader = newsDetailsHeader + "  " + news.newsSource;
        }

        txt_detailheader.setText(newsDetailsHeader);

        if (news.newsDescription != null) {
            currentapiVersion = Build.VERSION.SDK_INT;
            if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP){
                txt_mainnewsdetial.setLetterSpacing((float) 0.3);
            }
            txt_mainnewsdetial.setText(news.mainContent);
        }

        // Open the headline image link in a WebView on click
        img_newsdetail_headline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (news.mainImageURLLink != null && !news.mainImageURLLink.equals("")) {
                    openLinkinWebView(categoryName, news.mainImageURLLink);
                }
            }
        });
    }

    /**
     * Toggles the reader's vote: a voted item asks for 0 and an unvoted one asks for 1. The screen
     * is updated only when onTaskComplete sees resultCode 1, so a failed request leaves both the
     * button and the count unchanged.
     */
    public void voteup() {
        if(session.isLoggedIn()) {
            if (news.isVoted == 1) {
                voteStatus = 0;
            }
            else {
                voteStatus = 1;
            }

            // Execute VoteUp Service
            if (LaoXinUtils.isConnectingToInternet(NewsDetailActivity.this)) {
                // Also holds back comment posting and paging until the vote answer has arrived.
                refreshFlag = -1;

                // For example, "&newsID=12&userID=5&result=1" when casting a vote.
                String requestParamsVote = "&newsID=" + Integer.toString(newsID) +
                        "&userID=" + Integer.toString(session.getSessionUserInfo().userID) +
                        "&result=" + voteStatus;

                ArrayList<Object> listAPI = new ArrayList<>();
                listAPI.add("voteUp");
                listAPI.add(requestParamsVote);
                listAPI.add(null);

                laoXinDBServiceTask = new LaoXinDBServiceTask(this, this);
                laoXinDBServiceTask.execute(listAPI);
            }
            else {
                LaoXinUtils.showAlertDialogNoInternet(NewsDetailActivity.this);
            }
        }
        else {
            // Prompt user to login
            LaoXinApp.currentRequestLoginMethod = 170;
            // The code stored in LaoXinApp.currentRequestLoginMethod before checkLogin is used
            // here for vote requests, and a different code is used for comment requests.
            session.checkLogin();
        }
    }

    public void comment() {
        if(session.isLoggedIn()) {
            // Does nothing while another request is in flight or when the box is empty. Text made
            // only of spaces is not empty and is still sent.
            if(refreshFlag != -1 && !edt_comment.getText().toString().equals("")) {
                // Execute Comment Service
                hideVirtualKeyboard();
                newComment = edt_comment.getText().toString();

                requestComment();
            }
        }
        else {
            // Prompt user to login
            LaoXinApp.currentRequestLoginMethod = 180;
            session.checkLogin();
        }
    }

    /**
     * Offline, only the comment list margins are set and the footer is hidden. Online, the method
     * sets up the vote, share and comment controls and then requests the first comment page.
     */
    private void loadFooterContent() {
        lyt_footer = (LinearLayout) findViewById(R.id.lyt_footer);

        txt_voteUp = (TextView) findViewById(R.id.txt_voteUp);
        txt_share = (TextView) findViewById(R.id.txt_share);
        edt_comment = (EditText) findViewById(R.id.edt_comment);
        txt_comment = (TextView) findViewById(R.id.txt_comment);
        lyt_loadmore_footer = (RelativeLayout) findViewById(R.id.load_more_footer);
        lyt_list_comment = (LinearLayout) findViewById(R.id.lyt_list_comment);

        lyt_list_comment.setLayoutParams(defaultContentLayoutParams);

        if (!isOnline) {
            lyt_footer.setVisibility(View.GONE);
        }
        else {
            // Set VoteUp
            setVoteUpButton();
            // Set Comment enable or disable
            if (news.isChatEnable == 1) {
                txt_comment.setEnabled(true);
                edt_comment.setEnabled(true);
            }
            else {
                txt_comment.setEnabled(false);
                edt_comment.setEnabled(false);
            }
            // Set share
            String share = "";
            // For example, a shareCount of 7 gives the share label followed by " (7)", while 0
            // shows the bare label.
            if (news.shareCount == 0) {
                share = getResources().getString(R.string.textShare);
            }
            else {
                share = getResources().getString(R.string.textShare) + " (" + news.shareCount + ")";
            }
            txt_share.setText(share);
            // Load comment list

            resetCommentList();

            txt_voteUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    voteup();
                }
            });

            txt_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDlgFragment = ShareDlgFragment.newInstance(NewsDetailActivity.this,news);
                    shareDlgFragment.show(getSupportFragmentManager(), "Share");
                }
            });

            txt_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    comment();
                }
            });

            // Passing true resets the page number, the end flag and the rows before asking for
            // page 1.
            loadComment(true);
        }
    }
    //#endregion DataLoading

    //#region  OnTask Complete
    @Override
    public void onTaskComplete(WebserviceResult results, String actionCode) {
        if (mpDialog != null && mpDialog.isShowing()) {
            mpDialog.dismiss();
        }

        if (actionCode == "getNewsDetail") {
            // The getNewsDetail answer is the News object itself. The three loaders build the
            // screen from it in header, body, footer order.
            news = (News) results.resultObjects;

            loadHeaderContent();
            loadNewsContent();
            loadFooterContent();
        }
        else if (actionCode == "voteUp") {
            // On success the result is the new vote count as a string. isVoted takes the state
            // that was requested, and the button and header are redrawn.
            if (results.resultCode == 1) {
                news.easyNewsVoteUpCount = (String) results.resultObjects;
                if (voteStatus == 1) {
                    news.isVoted = 1;
                }
                else {
                    news.isVoted = 0;
                }
                voteUp();
            }
        }
        else if (actionCode == "commentList" || actionCode == "comment") {
            // Both a page request and a posted comment answer with a list of comments. It is
            // appended to the rows already shown.
            ArrayList<Comment> listAppendedComment = (ArrayList<Comment>) results.resultObjects;

            if (listAppendedComment != null){
                this.lyt_loadmore_footer.setVisibility(View.GONE);

                Log.i("Comment Investigation", "Add " + listAppendedComment.size() + " items into CommentList");
                // The whole batch is added to the running list, but only the new batch is
                // inflated, so rows already on screen are kept.
                listComment.addAll(listAppendedComment);

                if (listComment != null) {
                    listComment(listAppendedComment);
                    // A full page means more may follow. For example, 10 comments on page 1 move
                    // page to 2 and allow load-more, while 7 comments end the paging. If the total
                    // is exactly a multiple of 10, the next request returns no items and ends
                    // paging then.
                    if (listAppendedComment.size() == pageLimit) {
                        Log.i("Comment Investigation", "___ there are more record page++");
                        isEndOfRecord = false;
                        page++;
                    }
                    else {
                        Log.i("Comment Investigation", "___ End of record");
                        isEndOfRecord = true;
                    }
                }
                //if already post the comment, reset text
                edt_comment.setText("");
            }
            else {
                // A null list only hides the spinner. The page and end flag keep their values.
                this.lyt_loadmore_footer.setVisibility(View.GONE);
            }
        }
        else if (actionCode == "abuse") {
            // Only a failed report shows the server's message; success is silent.
            if (results.resultCode != 1) {
                Toast.makeText(getApplicationContext(), results.resultMessege, Toast.LENGTH_LONG).show();
            }
        }

        refreshFlag = 1;
    }
    //#endregion OnTaskComplete

    //#region ListComment
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Leaves isEndOfRecord true, so no load-more can start until the next page answer decides
     * whether more exist.
     */
    private void resetCommentList() {
        page = 1;
        isEndOfRecord = true;
        this.listComment = new ArrayList<>();
        lyt_list_comment.removeAllViewsInLayout();
        Log.i("Comment Investigation", "Reset Comment List");
    }

    /**
     * Asks for the current page of comments. Without a connection it only shows the alert and
     * leaves refreshFlag unchanged.
     */
    private void loadComment(boolean isReload) {
        // Load Comments List
        if(LaoXinUtils.isConnectingToInternet(NewsDetailActivity.this)) {
            refreshFlag = -1;
            if (isReload) {
                resetCommentList();
            }

            // The load-more footer acts as a spinner until onTaskComplete hides it.
            this.lyt_loadmore_footer.setVisibility(View.VISIBLE);

            refreshFlag = -1;
            // The news id comes from the loaded item rather than the intent extra. Page 2 of item
            // 12 gives "&pageNo=2&pageSize=10&newsID=12".
            String requestParamsComment = "&pageNo="+ page +"&pageSize="+ pageLimit +"&newsID=" + Integer.toString(news.newsID);

            ArrayList<Object> listAPI = new ArrayList<>();
            listAPI.add("commentList");
            listAPI.add(requestParamsComment);
            listAPI.add(null);

            laoXinDBServiceTask = new LaoXinDBServiceTask(this, this);
            laoXinDBServiceTask.execute(listAPI);
        }
        else {
            LaoXinUtils.showAlertDialogNoInternet(NewsDetailActivity.this);
        }
    }

    /**
     * Called after a successful vote to redraw the button and the header count.
     */
    private void voteUp() {
        setVoteUpButton();
    }

    /**
     * The button is enabled only when isVoteEnable is 1. Its label shows the count in brackets
     * unless the count is the text "null". The colour marks whether the reader has voted, and the
     * header count is redrawn as well.
     */
    private void setVoteUpButton() {
        if (news.isVoteEnable == 1) {
            txt_voteUp.setEnabled(true);
        }
        else {
            txt_voteUp.setEnabled(false);
        }

        String like = "";
        if (news.isVoted == 1) {
            if (news.easyNewsVoteUpCount.equals("null")) {
                like = getResources().getString(R.string.textVoteup);
            }
            else {
                like = getResources().getString(R.string.textVoteup) + " (" + news.easyNewsVoteUpCount + ")";
            }
            //like heighlight normal
            txt_voteUp.setTextColor(getResources().getColor(R.color.laoxinGradientStart));
        }
        else {
            if (news.easyNewsVoteUpCount.equals("null")) {
                like = getResources().getString(R.string.textVoteup);
            }
            else {
                like = getResources().getString(R.string.textVoteup) + " (" + news.easyNewsVoteUpCount + ")";
            }
            //unlike unheighlight
            txt_voteUp.setTextColor(getResources().getColor(R.color.greyColor));
        }
        txt_voteUp.setText(like);

        //the header like
        if (!news.easyNewsVoteUpCount.equals("null")) {
            txt_like_img_header.setText(news.easyNewsVoteUpCount);
        }
        else {
            txt_like_img_header.setText("0");
        }
    }

    /**
     * Clears the shown comments before posting, so the list stays empty until the answer refills
     * it.
     */
    private void requestComment() {
        // The comment list is reset; the response fills it again from the first page
        if(LaoXinUtils.isConnectingToInternet(NewsDetailActivity.this)) {
            Log.i("Comment Investigation", "___ Requesting Comment");
            refreshFlag = -1;
            resetCommentList();

            String requestParamsComment = null;
            try {
                // URLEncoder turns spaces into "+" and other reserved characters into percent
                // codes. For example, "a b&c" becomes "a+b%26c", so an "&" in the text cannot
                // split the query.
                requestParamsComment = "&newsID=" + Integer.toString(newsID) +
                        "&userID=" + Integer.toString(session.getSessionUserInfo().userID) +
                        "&commentDetail=" + URLEncoder.encode(newComment, "UTF-8");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            ArrayList<Object> listAPI = new ArrayList<>();
            listAPI.add("comment");
            // If the encoding throws, the query string stays null and the request is still sent.
            listAPI.add(requestParamsComment);
            listAPI.add(null);

            laoXinDBServiceTask = new LaoXinDBServiceTask(this, this);
            laoXinDBServiceTask.execute(listAPI);
        }
        else {
            LaoXinUtils.showAlertDialogNoInternet(NewsDetailActivity.this);
        }
    }

    /**
     * Inflates one row per comment and appends it to the bottom of the comment layout, in list
     * order. A null field leaves that row's text as the layout defines it.
     */
    private void listComment(ArrayList<Comment> listAppendedComment) {
        // Set Comment
        if (listAppendedComment != null && !listAppendedComment.isEmpty()) {
            for (final Comment commentObj : listAppendedComment) {
                // With no parent given, the row's root layout parameters from XML are not applied.
                View convertView = getLayoutInflater().inflate(R.layout.listrow_comment, null, false);

                final ViewHolder viewHolder = new ViewHolder();
                viewHolder.img_profilePic = (RoundedImageView) convertView.findViewById(R.id.img_profilePic);
                viewHolder.txt_commentator = (TextView) convertView.findViewById(R.id.txt_commentator);
                viewHolder.txt_comment = (TextView) convertView.findViewById(R.id.txt_comment);
                viewHolder.txt_commenttime = (TextView) convertView.findViewById(R.id.txt_commenttime);
                viewHolder.txt_hometown = (TextView) convertView.findViewById(R.id.txt_hometown);
                viewHolder.progressbar_loadimage = (ProgressBar) convertView.findViewById(R.id.progressbar_loadimage);

                final ImageView imgProfile = viewHolder.img_profilePic;

                if (commentObj.displayName != null) {
                    viewHolder.txt_commentator.setText(commentObj.displayName);
                }

                if (commentObj.commentDetail != null) {
                    setTextViewHTML(viewHolder.txt_comment, commentObj.commentDetail);
                }

                if (commentObj.commentDateTime != null) {
                    viewHolder.txt_commenttime.setText(commentObj.commentDateTime);
                }

                if (commentObj.homeTown != null) {
                    viewHolder.txt_hometown.setText(commentObj.homeTown);
                }

                if (commentObj.profileImage != null && !commentObj.profileImage.equals("")) {
                    Target target = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            imgProfile.setImageBitmap(bitmap);
                            viewHolder.progressbar_loadimage.setVisibility(View.GONE);
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            viewHolder.progressbar_loadimage.setVisibility(View.GONE);
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                            viewHolder.progressbar_loadimage.setVisibility(View.VISIBLE);
                        }
                    };

                    imgProfile.setTag(target);
                    Picasso.with(this).load(commentObj.profileImage).into(target);
                }

                // Copied into a final local so the long-press listener can capture it.
                final int finalCommentID = commentObj.commentID;
                // Long press offers to report the comment as abuse
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showReportAbuseAlertDialog(finalCommentID);
                        // Returning false reports the long press as not consumed.
                        return false;
                    }
                });

                lyt_list_comment.addView(convertView);
            }
        }
    }

    /**
     * Builds the comment text from HTML and then links bare web addresses as well. Each URLSpan is
     * then swapped for a LinkSpan, so taps open inside WebViewActivity instead of an outside
     * browser.
     */
    public void setTextViewHTML(TextView text, String html)
    {
        // Replace the plain URL spans with ones that open inside the app
        Spannable span = new SpannableString(Html.fromHtml(html));
        Linkify.addLinks(span, Linkify.WEB_URLS);
        // getSpans returns a fresh array, so removing spans inside the loop does not disturb the
        // iteration.
        URLSpan[] spans = span.getSpans(0, span.length(), URLSpan.class);
        for (URLSpan urlSpan : spans)
        {
            NewsDetailActivity.LinkSpan clickable = new NewsDetailActivity.LinkSpan(urlSpan.getURL());
            int start = span.getSpanStart(urlSpan);
            int end = span.getSpanEnd(urlSpan);
            span.setSpan(clickable, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.removeSpan(urlSpan);
        }
        // Without LinkMovementMethod, taps on the spans are not delivered as clicks.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setText(span, TextView.BufferType.SPANNABLE);
    }

    private void showReportAbuseAlertDialog(final int commentID) {
        // OK sends the abuse report for the long-pressed comment. Cancel only closes the dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        alertDialog.setTitle(getResources().getString(R.string.app_name)); //set the title
        alertDialog.setMessage(getResources().getString(R.string.report_abuse)); //set the message

        // set alert dialog image
        alertDialog.setIcon(R.drawable.ic_launcher);

        // set the ok button
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reportAbuse(commentID);
            }
        });

        // set the cancel button
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });

        // show alert
        alertDialog.show();
    }

    /**
     * Sends its data as POST pairs instead of a query string. The user id is added only when a
     * session user exists. Unlike the other requests, this one neither checks the connection nor
     * sets refreshFlag to -1, although its answer still sets the flag to 1.
     */
    private void reportAbuse(int commentID) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("newsID", Integer.toString(newsID)));
        nameValuePairs.add(new BasicNameValuePair("commentID", Integer.toString(commentID)));
        if (LaoXinApp.sessionUser != null) {
            nameValuePairs.add(new BasicNameValuePair("userID", Integer.toString(LaoXinApp.sessionUser.userID)));
        }
        nameValuePairs.add(new BasicNameValuePair("key", ""));

        ArrayList<Object> listAPI = new ArrayList<>();
        listAPI.add("abuse");
        listAPI.add(null);
        listAPI.add(nameValuePairs);

        laoXinDBServiceTask = new LaoXinDBServiceTask(this, this);
        laoXinDBServiceTask.execute(listAPI);
    }

    /**
     * Built fresh for each inflated comment row and never reused across rows.
     */
    static class ViewHolder {
        RoundedImageView img_profilePic;
        TextView txt_commentator;
        TextView txt_hometown;
        TextView txt_comment;
        TextView txt_commenttime;
        ProgressBar progressbar_loadimage;
    }
    //#endregion ListComment

    //#region NewsDetailContent
    private class LinkSpan extends URLSpan {
        private LinkSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View view) {
            String url = getURL();
            if (url != null) {
                openLinkinWebView(categoryName, url);
            }
        }
    }

    /**
     * Walks listContents in order and appends one view per block. Type 3 is styled text, 0 an
     * image, 1 a video (a YouTube player or an iframe web view), 2 an audio player and 4 HTML link
     * text. Any other type is skipped. Audio blocks are added only after their player is prepared,
     * so they can appear after blocks that come later in the list.
     */
    private void loadNewsContent() {
        lyt_DetailContent = (LinearLayout) findViewById(R.id.lyt_content);
        //newsDetailContent Start Here.
        if(news.listContents != null) {
            for (final Content c : news.listContents) {
                switch (c.contentType) {
                    case 3:
                        TextView htmlTextView = new TextView(this);
                        // The content number is kept as the tag so each view can be matched back
                        // to its block.
                        htmlTextView.setTag(c.contentNo);
                        htmlTextView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
                        // The 15sp size set here replaces the size from the text appearance
                        // applied just before.
                        htmlTextView.setTextSize(15);
                        htmlTextView.setLineSpacing(1F, 1.3F);
                        htmlTextView.setTextColor(getResources().getColor(R.color.blackColor));

                        htmlTextView.setLayoutParams(defaultContentLayoutParams);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                            htmlTextView.setLetterSpacing((float) 0.3);
                        }

                        // Blocks whose text is null or the literal "null" get an empty view that
                        // still takes up its margins.
                        if (c.contentDetail != null && !c.contentDetail.equals("null")) {
                            htmlTextView.setText(c.contentDetail);
                        }

                        lyt_DetailContent.addView(htmlTextView);
                        break;

                    case 0:
                        final ImageView imageView = new ImageView(this);
                        imageView.setTag(c.contentNo);
                        // This changes the shared layout parameters, so horizontal centring
                        // applies to every view that holds them.
                        defaultContentLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                        imageView.setLayoutParams(defaultContentLayoutParams);
                        imageView.setScaleType(ImageView.ScaleType.CENTER);
                        imageView.setAdjustViewBounds(true);

                        // An image is added only when it has a source address. A tap opens
                        // contentDetail as a link when that is non-empty.
                        if (c.contentReference != null && !c.contentReference.equals("")) {
                            Picasso.with(this).load(c.contentReference).into(imageView);
                            lyt_DetailContent.addView(imageView);
                        }

                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (c.contentDetail != null && !c.contentDetail.equals("")) {
                                    openLinkinWebView(categoryName, c.contentDetail);
                                }
                            }
                        });
                        break;
                    case 1:
                        // An empty result means the address is not a YouTube video, so it is shown
                        // in an iframe instead.
                        final String videoID = LaoXinUtils.extractYoutubeVideo(c.contentReference);
                        if (videoID.equals("")) { //not youtube. Load as webview

                            webView = new WebView(this);
                            webView.setTag(c.contentNo + STARTING_ID_VIDEO);

                            DisplayMetrics displaymetrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

                            // Stored for myWebChromeClient, which sizes the full-screen video to
                            // these values.
                            screenHeight=displaymetrics.heightPixels;
                            screenWidth=displaymetrics.widthPixels;

                            int width = displaymetrics.widthPixels;
                            // The 16:9 height is computed in integer arithmetic. For example, a
                            // width of 1080 gives 9720 / 16 = 607, so the rounding has no fraction
                            // left to round.
                            int height = Math.round(width * 9/16);

                            LinearLayout.LayoutParams webviewContentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            webviewContentLayoutParams.setMargins(25, 15, 25, 15);

                            webView.setLayoutParams(webviewContentLayoutParams);

                            // Enable Javascript
                            webView.getSettings().setJavaScriptEnabled(true);

                            webView.getSettings().setPluginState(WebSettings.PluginState.ON);

                            webView.getSettings().setLoadWithOverviewMode(true);
                            webView.getSettings().setUseWideViewPort(true);

                            // Force links and redirects to open in the WebView instead of in a browser
                            mWebViewClient = new myWebViewClient();
                            webView.setWebViewClient(mWebViewClient);
                            mWebChromeClient = new myWebChromeClient();
                            webView.setWebChromeClient(mWebChromeClient);

                            // The source address is HTML-escaped so quotes in it cannot break out
                            // of the src attribute.
                            String play = "<!DOCTYPE html><html><body style=\"margin: 0; padding: 0\"><iframe height=\"" +
                                    height + "\" width=100% src=\"" +
                                    TextUtils.htmlEncode(c.contentReference) + "\" frameborder=\"0\" allowfullscreen></iframe></body></html>";

                            // setMediaPlaybackRequiresUserGesture only exists from API 17 on, so
                            // older devices skip it.
                            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                //lower than 4.2
                                Log.i("GPSNETWORK", "<17");
                            }
                            else {
                                Log.i("GPSNETWORK", Build.VERSION.SDK_INT + ">=17");
                                webView.getSettings().setMediaPlaybackRequiresUserGesture(true);
                            }

                            webView.loadData(play, "text/html", "utf-8");

                            // Listed so onPause and back can pause it together with the others.
                            listRunningWebView.add(webView);
                            lyt_DetailContent.addView(webView);
                        }
                        else {
                            LinearLayout videoFrameLayout = new LinearLayout(this);
                            videoFrameLayout.setOrientation(LinearLayout.HORIZONTAL);

                            defaultContentLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                            videoFrameLayout.setLayoutParams(defaultContentLayoutParams);

                            // The fragment is added into the container with this id, so ids must
                            // differ between video blocks; each content number gives its own id.
                            videoFrameLayout.setId(c.contentNo + STARTING_ID_VIDEO);
                            YouTubePlayerSupportFragment vidPlayFragment = new YouTubePlayerSupportFragment();

                            fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.add(videoFrameLayout.getId(), vidPlayFragment);
                            // commit only schedules the transaction, so the container added just
                            // after is in the view hierarchy by the time the fragment attaches to
                            // it.
                            fragmentTransaction.commit();

                            lyt_DetailContent.addView(videoFrameLayout);

                            vidPlayFragment.initialize("YOUR_YOUTUBE_API_KEY",
                                    new YouTubePlayer.OnInitializedListener() {
                                        @Override
                                        public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                                                            YouTubePlayer youTubePlayer, boolean b) {
                                            // The flag is true when the player was restored. Only
                                            // a new player cues the video, which loads it without
                                            // starting playback.
                                            if (!b) {
                                                youTubePlayer.cueVideo(videoID);
                                            }
                                        }

                                        @Override
                                        public void onInitializationFailure(
                                                YouTubePlayer.Provider provider,
                                                YouTubeInitializationResult youTubeInitializationResult) {

                                        }
                                    });
                        }
                        break;
                    case 2:
                        // Copied into finals so the listener, the worker thread and the UI
                        // runnable can capture them.
                        final int contentNo = c.contentNo;
                        final String contentReference = c.contentReference;

                        final View audioView = getLayoutInflater().inflate(R.layout.widget_audioplayer, null, false);
                        final ViewHolder_AUDIO holder_AUDIO = new ViewHolder_AUDIO();

                        // Each audio block gets its own player and handler, so several blocks can
                        // play and update independently.
                        holder_AUDIO.mediaPlayer = new MediaPlayer();
                        holder_AUDIO.handler = new Handler();

                        holder_AUDIO.seekbar_audio = (SeekBar)audioView.findViewById(R.id.seekbar_audio);
                        holder_AUDIO.btn_playpause = (ToggleButton)audioView.findViewById(R.id.btnPlayPause);
                        holder_AUDIO.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        holder_AUDIO.txt_timeEllipse = (TextView)audioView.findViewById(R.id.txt_timeEllipse);

                        holder_AUDIO.seekbar_audio.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                seekChange(v, holder_AUDIO);
                                // Returning false lets the SeekBar still handle the drag itself.
                                return false;
                            }
                        });

                        holder_AUDIO.btn_playpause.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                        {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                            {
                                // start() throws IllegalStateException while the player is not yet
                                // prepared. The catch pauses it and drops it from the running
                                // list.
                                if (isChecked) {
                                    try {
                                        holder_AUDIO.mediaPlayer.start();
                                        startPlayProgressUpdater(holder_AUDIO);

                                        //Add to a list of running media, so lifecycle can handle gracefully
                                        listRunningMediaPlayer.add(holder_AUDIO);
                                    } catch (IllegalStateException e) {
                                        holder_AUDIO.mediaPlayer.pause();
                                        listRunningMediaPlayer.remove(holder_AUDIO);
                                    }
                                }
                                else
                                {
                                    holder_AUDIO.mediaPlayer.pause();
                                }
                            }
                        });

                        // Prepare the player off the UI thread, then add the widget to the layout
                        new Thread()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    holder_AUDIO.mediaPlayer.setDataSource(contentReference);
                                    holder_AUDIO.mediaPlayer.prepare();
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                }

                                NewsDetailActivity.this.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        finalTime = holder_AUDIO.mediaPlayer.getDuration(); //time in milliseconds
                                        // The seek bar range is the duration in milliseconds, so
                                        // progress and player position use the same unit.
                                        holder_AUDIO.seekbar_audio.setMax(holder_AUDIO.mediaPlayer.getDuration());
                                        audioView.setId(contentNo + STARTING_ID_AUDIO);
                                        audioView.setLayoutParams(defaultContentLayoutParams);

                                        lyt_DetailContent.addView(audioView);
                                    }
                                });
                            }
                        }.start();

                        break;

                    case 4:
                        TextView txt_url = new TextView(this);
                        txt_url.setTag(c.contentNo);
                        txt_url.setTextAppearance(this, android.R.style.TextAppearance_Medium);
                        txt_url.setTextSize(15);
                        txt_url.setLineSpacing(1F, 1.3F);
                        txt_url.setTextColor(getResources().getColor(R.color.blackColor));
                        txt_url.setLayoutParams(defaultContentLayoutParams);

                        if (c.contentDetail != null && !c.contentDetail.equals("null")) {
                            txt_url.setText(Html.fromHtml(c.contentDetail));
                            txt_url.setMovementMethod(LinkMovementMethod.getInstance()); //MANDATORY FOR URL USE
                        }
                        txt_url.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (c.contentReference != null &&!c.contentReference.equals("")) {
                                    openLinkinWebView(categoryName, c.contentReference);
                                }
                            }
                        });

                        lyt_DetailContent.addView(txt_url);
                        break;
                }
            }
        }
    }
    //#endregion NewsDetailContent

    //#region WebView
    public void onLoginComplete() {

    }

    /**
     * Every link on the page goes through here, with the category name as the page title. The
     * result for request code 150 only reaches the default handling.
     */
    public void openLinkinWebView(String title, String Url) {
        Intent i = new Intent(NewsDetailActivity.this, WebViewActivity.class);
        i.putExtra("TITLE", title);
        i.putExtra("URL", Url);

        startActivityForResult(i, 150);
    }

    class myWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Defers to the default WebViewClient behaviour.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    class myWebChromeClient extends WebChromeClient
    {
        private Bitmap mDefaultVideoPoster;
        private View mVideoProgressView;

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback)
        {
            // The overload with an orientation delegates to the two-argument form, so both paths
            // share one implementation.
            onShowCustomView(view,callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback)
        {
            // A second full-screen request while one is showing is turned down straight away.
            if (mCustomView != null)
            {
                callback.onCustomViewHidden();
            }
            else
            {
                // Uses the screen size stored when the video web view was built. The page layout
                // is hidden while the video fills the container.
                LinearLayout.LayoutParams webviewFullContentLayoutParams = new LinearLayout.LayoutParams(screenWidth, screenHeight);
                view.setLayoutParams(webviewFullContentLayoutParams);
                mCustomView = view;
                lyt_master_page.setVisibility(View.GONE);
                customViewContainer.setVisibility(View.VISIBLE);
                customViewContainer.addView(mCustomView);
                customViewCallback = callback;
            }
        }

        @Override
        public View getVideoLoadingProgressView()
        {
            // Inflated on the first request and reused after that.
            if (mVideoProgressView == null)
            {
                LayoutInflater inflater = LayoutInflater.from(NewsDetailActivity.this);
                mVideoProgressView = inflater.inflate(R.layout.video_progress, null);
            }
            return mVideoProgressView;
        }

        @Override
        public void onHideCustomView()
        {
            super.onHideCustomView();
            // Restores the page and gives the video view back to the web view through its
            // callback. It does nothing if no custom view is showing.
            if (mCustomView != null)
            {
                lyt_master_page.setVisibility(View.VISIBLE);
                customViewContainer.setVisibility(View.GONE);
                customViewContainer.removeView(mCustomView);
                customViewCallback.onCustomViewHidden();
                mCustomView = null;
            }
        }
    }

    static class ViewHolder_VIDEO {
        VideoView videoView;
    }

    //#endregion WebView

    //#region RTSP
    @Override
    public void onRTSPTaskComplete(String result, String tag) {
        // The tag is parsed as a content number, and the view is looked up with the same video id
        // offset. A tag that is not numeric throws NumberFormatException.
        VideoView vdoView = (VideoView)findViewById(Integer.parseInt(tag) + STARTING_ID_VIDEO);
        Uri video = Uri.parse(result);
        vdoView.setVideoURI(video);
        vdoView.start();
    }
    //#endregion RTSP

    //#region Audio
    @Override
    public void onFinishEditDialog() {
    }

    /**
     * One per audio block. It bundles the player with its controls and the handler that drives
     * progress updates.
     */
    static class ViewHolder_AUDIO {
        MediaPlayer mediaPlayer;
        ToggleButton btn_playpause;
        SeekBar seekbar_audio;
        TextView txt_timeEllipse;
        Handler handler;
    }

    /**
     * Seeks only while playing, to the bar's position in milliseconds. While paused the bar moves
     * without seeking, and the next progress update puts it back at the real position.
     */
    private void seekChange(View v, ViewHolder_AUDIO holder){
        if (holder.mediaPlayer.isPlaying()) {
            SeekBar sb = (SeekBar)v;
            timeElapsed = holder.mediaPlayer.getCurrentPosition();

            holder.mediaPlayer.seekTo( sb.getProgress());
        }
    }

    public void startPlayProgressUpdater(final ViewHolder_AUDIO holder) {
        // Shows the remaining time as minutes and unpadded seconds. For example, a duration of
        // 200000 ms at position 135000 ms leaves 65000 ms, shown as "-1:5".
        timeElapsed = holder.mediaPlayer.getCurrentPosition();
        holder.seekbar_audio.setProgress(holder.mediaPlayer.getCurrentPosition());

        double timeRemaining = holder.mediaPlayer.getDuration() - timeElapsed;
        holder.txt_timeEllipse.setText(String.format("-%d:%d",
                TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining),
                TimeUnit.MILLISECONDS.toSeconds((long) timeRemaining) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining))));

        // Refresh the progress every second while playing
        if (holder.mediaPlayer.isPlaying()) {
            Runnable notification = new Runnable() {
                @Override
                public void run() {
                    startPlayProgressUpdater(holder);
                }
            };

            // Reposts itself once a second only while the player is playing. Once playback stops,
            // it pauses the player and stops rescheduling.
            holder.handler.postDelayed(notification,1000);
        }
        else{
            holder.mediaPlayer.pause();
        }
    }
    //#endregion Audio

    //#region LifeCycle
    @Override
    public void onPause() {
        // Pauses embedded video and audio players when the screen leaves the foreground.
        resetAllRunningWebview();
        resetAllRunningMediaPlayer();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Pauses the media before finishing. The result is RESULT_OK with an empty intent.
        resetAllRunningWebview();
        resetAllRunningMediaPlayer();

        Intent data = new Intent();
        setResult(RESULT_OK, data);

        finish();
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Dismissing the dialog before destruction keeps it from being leaked with the window.
        if (mpDialog != null && mpDialog.isShowing()) {
            mpDialog.dismiss();
        }
        super.onDestroy();
    }
    //#endregion LifeCycle

    //#region Menu Handling
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The share action is always shown. It only works once the footer has been bound, because
        // it fires the footer's share button.
        menu.findItem(R.id.action_share).setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves like back, so media is paused and the same result is set.
                onBackPressed();
                break;

            case R.id.action_share:
                if (txt_share != null) {
                    txt_share.performClick();
                }
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    //#endregion Menu Handling

    //#region ActivityResult
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
    }
    //#endregion ActivityResult

    //#region CustomMethods
    public void resetAllRunningMediaPlayer(){
        // Unchecking the toggle pauses the player, which stays prepared and plays again on the
        // next tap.
        for (ViewHolder_AUDIO v : listRunningMediaPlayer) {
            // Unchecking fires the toggle's listener, which pauses the player. The list itself is
            // not cleared.
            v.btn_playpause.setChecked(false);
        }
    }

    public void resetAllRunningWebview(){
        // Calls WebView.onPause on each listed iframe.
        for (WebView v : listRunningWebView) {
            v.onPause();
        }
    }

    private void endActivity() {
        if (mpDialog != null && mpDialog.isShowing()) {
            mpDialog.dismiss();
        }
        // Unlike onBackPressed, this returns the launching intent as result data and does not
        // pause media.
        Intent data = getIntent();
        setResult(RESULT_OK, data);
        finish();
    }

    public void hideVirtualKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the comment box's window token, so the footer must already be bound.
        imm.hideSoftInputFromWindow(edt_comment.getWindowToken(), 0);
    }
    //#endregion CustomMethods
}
