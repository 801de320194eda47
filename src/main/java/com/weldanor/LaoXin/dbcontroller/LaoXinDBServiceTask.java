/*
 * Runs one web-service call off the UI thread. The caller passes a list holding a method name, a
 * URL parameter string and request pairs. The task builds the URL from the method name, sends it
 * as POST or GET, and hands the JSON reply to the matching LaoXinJSONParser converter. The
 * converted result and the method name then go to the listener. The method name is the key shared
 * by the URL switch, the POST list and the converter switch, so a new call must be added to all
 * three. The fields are filled by doInBackground and read afterwards by onPostExecute.
 */
package com.weldanor.LaoXin.dbcontroller;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.weldanor.LaoXin.LaoXinApp;
import com.weldanor.LaoXin.dbobjects.WebserviceResult;
import com.weldanor.LaoXin.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 *This task will do the operations for all methods with all parameters.
 *
 * Constructor should receive some parameters:
 * (Context, listener);
 *
 * You can execute this task with a list holding (method, parametersString, reqValuePair):
 * new LaoXinDBServiceTask(context, listener).execute(list);
 * method is used for selecting which method on the server, and the other items are the parameters for related method.
 * To call another WS, you have to implement it here.
 *
 * When task is completed, the listener is notified so the activity will work with the result.
 * parametersString : is simple parameters that add to url.
 * reqValuePair : is list of request params.
 * */
public class LaoXinDBServiceTask extends AsyncTask<ArrayList<Object>,String,WebserviceResult> {

    private static final String TAG = "LaoXinDBService";


    private ProgressDialog pDialog;
    /**
     * Notified once, from onPostExecute, with the converted result and the method name.
     */
    private LaoXinDBServiceTaskCompleteListener<WebserviceResult> listener;
    private List<NameValuePair> reqValuePair; // request parameters
    private String method; // method on webservice
    private String req_url; // url built for the current request
    private Context context; // current source context
    private JSONParser jParser; // service object for jsonParsing
    /**
     * Text appended after "?key=" for the GET endpoints, or the whole URL for getMoreFBFriend; the
     * POST endpoints do not use it.
     */
    private String parametersString;
    /**
     * Turns the raw JSON reply into a WebserviceResult; each task gets its own instance.
     */
    private LaoXinJSONParser jParserLaoxin = new LaoXinJSONParser();

    public LaoXinDBServiceTask(Context currentContext,
                                                         LaoXinDBServiceTaskCompleteListener<WebserviceResult> listener) {

        context = currentContext;
        this.listener = listener;
        jParser = new JSONParser(currentContext);

    }
    /**
     * Maps a method name to its URL by appending the script name to LaoXinApp.LAOXIN_WS_ENDPOINT,
     * and for GET calls also "?key=" plus parametersString. For example, "login" with "abc" gives
     * the endpoint followed by "login.php?key=abc". A null parametersString would be appended as
     * the text "null". postLike and names with no case return null.
     */
    public String getRequestURL(String method, String parametersString) {
        String url = null;
        switch (method)
        {
            case "getNewsFeed":
                url = LaoXinApp.LAOXIN_WS_ENDPOINT + "getNewsFeed.php?key=" + parametersString; // GET
                break;
            case "getNewsDetail":
                url = LaoXinApp.LAOXIN_WS_ENDPOINT + "getNewsDetail.php?key=" + parametersString; // GET
                break;
            case "register":
                url = LaoXinApp.LAOXIN_WS_ENDPOINT + "register.php"; // POST
                break;
            case "login":
                url = LaoXinApp.LAOXIN_WS_ENDPOINT + "login.php?key=" + parametersString; // GET
                break;
            case "voteUp":
                url = LaoXinApp.LAOXIN_WS_ENDPOINT + "vote.php?key=" + parametersString; // GET
                break;
            case "comment":
                url = LaoXinApp.LAOXIN_WS_ENDPOINT + "comment.php?key=" + parametersString; // GET
                break;
            case "commentList":
                url = LaoXinApp.LAOXIN_WS_ENDPOINT + "commentList.php?key=" + parametersString; // GET
                break;
            case "saveProfileImage":
                url = LaoXinApp.LAOXIN_WS_ENDPOINT + "saveProfileImage.php"; // POST
                break;
            case "postLike":
                url = null;
                break;
            case "getFavFeed":
                url = LaoXinApp.LAOXIN_WS_ENDPOINT + "getFavFeed.php?key=" + parametersString; // GET
                break;
            case "emailCheck":
                url = LaoXinApp.LAOXIN_WS_ENDPOINT + "emailCheck.php"; // POST
                break;
            case "addDeviceToken":
                url = LaoXinApp.LAOXIN_WS_ENDPOINT + "addDeviceToken.php"; // POST
                break;
            case "favUpdate":
                url = LaoXinApp.LAOXIN_WS_ENDPOINT + "favUpdate.php"; // POST
                break;
            case "updateProfile":
                url = LaoXinApp.LAOXIN_WS_ENDPOINT + "updateProfile.php"; // POST
                break;
            case "getMoreFBFriend":
                // Here parametersString is the complete URL, so the endpoint prefix is not added.
                url = parametersString; // Full FB Url
                break;
            case "resetPass":
                url = LaoXinApp.LAOXIN_WS_ENDPOINT + "resetPass.php";
                break;
            case "subscribeCategory":
                url = LaoXinApp.LAOXIN_WS_ENDPOINT + "subscribeCategory.php";
                break;
            case "subscribeList":
                url = LaoXinApp.LAOXIN_WS_ENDPOINT + "subscribeList.php";
                break;
            case "abuse":
                url = LaoXinApp.LAOXIN_WS_ENDPOINT + "abuse.php";
                break;
            case "getCategoryList":
                url = LaoXinApp.LAOXIN_WS_ENDPOINT + "getCategoryList.php";
                break;
            case "sendEmailInvite":
                url = LaoXinApp.LAOXIN_WS_ENDPOINT + "sendEmailInvite.php";
                break;
            default:
                url = null;
                break;
        }
        return url;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected WebserviceResult doInBackground(ArrayList<Object>... params) {

        JSONObject json;

        // params[0] must hold at least three elements in the order method, parameter string,
        // request pairs, or get throws. A null first or second element leaves the matching field
        // as it was.
        if(params[0].get(0)!= null)
        {
            method = params[0].get(0).toString();
        }

        if(params[0].get(1)!= null)
        {
            parametersString = params[0].get(1).toString();
        }

        if(params[0].get(2) != null) {
            // The cast checks only that the element is a List; the NameValuePair element type is
            // not checked at runtime.
            reqValuePair = (List<NameValuePair>) params[0].get(2);
        }
        else
        {
            // Without request pairs an empty list is used, so the HTTP call never receives a null
            // parameter list.
            reqValuePair = new ArrayList<NameValuePair>();
        }

        req_url = getRequestURL(method, parametersString);

        // This list decides POST versus GET separately from getRequestURL, so a name must be
        // listed here to be sent as POST. Every other name, including getMoreFBFriend, is sent as
        // GET along with reqValuePair.
        if(method.equals("register") || method.equals("favUpdate") ||
                method.equals("saveProfileImage") || method.equals("emailCheck") || method.equals("updateProfile")
                || method.equals("resetPass") || method.equals("subscribeCategory") || method.equals("subscribeList")
                || method.equals("addDeviceToken") || method.equals("abuse") || method.equals("getCategoryList") || method.equals("sendEmailInvite")) {
            json = jParser.makeHttpRequest(req_url, "POST", reqValuePair);
        }
        else {
            json = jParser.makeHttpRequest(req_url, "GET", reqValuePair);
        }


        final WebserviceResult results; // A object to keep data from json

        // Picks the converter by the same method name. getNewsFeed and getFavFeed share
        // convertJSONtoListNews, while postLike and unknown names give null.
        switch (method)
        {
            case "getNewsFeed":
                results = jParserLaoxin.convertJSONtoListNews(json);
                break;
            case "getNewsDetail":
                results = jParserLaoxin.convertJSONtoNewsContents(json);
                break;
            case "register":
                results = jParserLaoxin.convertJSONtoRegisterResult(json);
                break;
            case "login":
                results = jParserLaoxin.convertJSONtoUser(json);
                break;
            case "voteUp":
                results = jParserLaoxin.convertJSONtoVoteResult(json);
                break;
            case "postLike":
                results = null;
                break;
            case "comment":
                results = jParserLaoxin.convertJSONtoComment(json);
                break;
            case "commentList":
                results = jParserLaoxin.convertJSONtoListComments(json);
                break;
            case "saveProfileImage":
                results = jParserLaoxin.convertJSONtoUploadImageResult(json);
                break;
            case "getFavFeed":
                results = jParserLaoxin.convertJSONtoListNews(json);
                break;
            case "emailCheck":
                results = jParserLaoxin.convertJSONtoEmailCheck(json);
                break;
            case "favUpdate":
                results = jParserLaoxin.convertJSONtoUpdateFavResult(json);
                break;
            case "addDeviceToken":
                results = jParserLaoxin.convertJSONtoAddDeviceToken(json);
                break;
            case "updateProfile":
                results = jParserLaoxin.convertJSONtoUpdateProfileResult(json);
                break;
            case "getMoreFBFriend":
                results = jParserLaoxin.convertJSONtoFacebookUser(json);
                break;
            case "resetPass":
                results = jParserLaoxin.converJSONtoResetPasswordResult(json);
                break;
            case "sendEmailInvite":
                results = jParserLaoxin.convertJSONtoSendEmailInviteResult(json);
                break;
            case "subscribeCategory":
                results = jParserLaoxin.convertJSONtoSubscribeCat(json);
                break;
            case "subscribeList":
                results = jParserLaoxin.convertJSONtoListSubscribedCat(json);
                break;
            case "abuse":
                results = jParserLaoxin.convertJSONtoAbuseReport(json);
                break;
            case "getCategoryList":
                results = jParserLaoxin.convertJSONtoGetCategoryList(json);
                break;
            default:
                results = null;
                break;
        }


        // The value may be null, and the listener receives it unchanged.
        return results;

    }

    @Override
    protected void onPostExecute(WebserviceResult webServiceResult) {
        super.onPostExecute(webServiceResult);
        // Runs on the UI thread after doInBackground. It passes the method name so one listener
        // can tell which call a result belongs to.
        listener.onTaskComplete(webServiceResult,method);
    }
}
