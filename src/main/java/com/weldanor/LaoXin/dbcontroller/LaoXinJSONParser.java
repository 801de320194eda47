/*
 * Turns JSON replies from the app's web service into WebserviceResult objects that carry a result
 * code, an optional message and parsed model objects such as News, Content, User, Comment and
 * NewsCategory. Most replies hold an array under "posts" or "post" whose first element carries a
 * status string compared against "success", with data in later elements at fixed positions. The
 * convert methods catch any exception and report it as code -1 with the exception message; they
 * usually give 0 with the server's status text on failure and 1 on success, while the category
 * list uses its own codes 1013 to 1015. The instance fields jArray and jSubArray are reused by
 * every method, so one parser instance holds whatever array the last call read. Two paths also
 * write static state on LaoXinApp: the five page URLs, and the hasSubscribed flag of entries in
 * listNewsCategory.
 */
package com.weldanor.LaoXin.dbcontroller;

import com.weldanor.LaoXin.LaoXinApp;
import com.weldanor.LaoXin.dbobjects.Comment;
import com.weldanor.LaoXin.dbobjects.Content;
import com.weldanor.LaoXin.dbobjects.FacebookInfo;
import com.weldanor.LaoXin.dbobjects.News;
import com.weldanor.LaoXin.dbobjects.NewsCategory;
import com.weldanor.LaoXin.dbobjects.User;
import com.weldanor.LaoXin.dbobjects.WebserviceResult;
import com.weldanor.LaoXin.util.LaoXinUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LaoXinJSONParser {

	/*for webservice response*/
	public static final String 	PARAM_ID 								= 	"id";
	/**
	 * "data", "url", "paging" and "next" are read by the paged user parser; "post" and "posts" are
	 * the two top-level array keys that different replies use.
	 */
	public static final String 	PARAM_DATA 								= 	"data";
	public static final String 	PARAM_URL 								= 	"url";
	public static final String 	PARAM_PAGING 							= 	"paging";
	public static final String 	PARAM_POST 								= 	"post";
	public static final String 	PARAM_NEXT 								= 	"next";
	public static final String 	PARAM_POSTS 							= 	"posts";
	public static final String 	PARAM_INSERT_DATETIME_STAMP 			= 	"modifieddate";
	public static final String 	PARAM_MAINNEWS 							= 	"mainNews";
	public static final String 	PARAM_NEWSID 							= 	"newsID";
	public static final String 	PARAM_CATEGORYID 						= 	"categoryID";
	public static final String 	PARAM_CATEGORYNAMECHINESE 				= 	"categoryNameChinese";
	public static final String 	PARAM_CATEGORYNAME 						= 	"categoryName";
	public static final String 	PARAM_SEQ 								= 	"sequence";
	
	public static final String 	PARAM_ACTIVEIMAGEURL 					= 	"activeImageURL";
	public static final String 	PARAM_INACTIVEIMAGEURL 					= 	"inactiveImageURL";
	public static final String 	PARAM_ACTIVEBLOB 						= 	"activeImageBlob";
	public static final String 	PARAM_INACTIVEBLOB 						= 	"inactiveImageBlob";

	public static final String 	PARAM_CONTENTID 						= 	"contentID";
	public static final String 	PARAM_CONTENTNO 						= 	"contentNo";
	public static final String 	PARAM_CONTENTTYPE 						= 	"contentType";
	public static final String 	PARAM_CONTENTDETAIL 					= 	"contentDetail";
	public static final String 	PARAM_CONTENTREFERENCE 					= 	"contentReference";
	
	public static final String 	PARAM_NEWSTITLE 						= 	"newsTitle";
	public static final String 	PARAM_NEWSDESCRIPTION 					= 	"newsDescription";
	public static final String 	PARAM_PUBLISH 							= 	"publish";
	public static final String 	PARAM_ISCHATENABLE 						= 	"isChatEnable";
	public static final String 	PARAM_ISVOTEENABLE 						= 	"isVoteEnable";
	public static final String 	PARAM_ISBREAKINGNEWS 					= 	"isBreakingNews";
	public static final String 	PARAM_NEWSVIEWCOUNT 					= 	"newsViewCount";
	public static final String 	PARAM_VOTEUPCOUNT 						= 	"voteUpCount";
	public static final String 	PARAM_VOTEDOWNCOUNT 					= 	"voteDownCount";
	public static final String 	PARAM_VOTECOUNT 						= 	"voteCount";
	public static final String 	PARAM_VOTED 							= 	"voted";
	public static final String 	PARAM_COMMENTCOUNT 						= 	"commentCount";
	public static final String 	PARAM_SHARECOUNT 						= 	"shareCount";
	public static final String 	PARAM_NEWAUTHOR 						= 	"newsAuthor";
	public static final String 	PARAM_CATEGORY 							= 	"category";
	public static final String 	PARAM_MAINIMAGEURL 						= 	"mainImageURL";
	public static final String 	PARAM_MAINIMAGEURLTHUMBNAIL 			= 	"mainImageURLThumbnail";
	public static final String 	PARAM_MAINIMAGEURLLINK 					= 	"mainImageURLLink";
	public static final String 	PARAM_MAINPIC 							= 	"mainPic";
	public static final String 	PARAM_MAINCONTENT 						= 	"mainContent";
	public static final String 	PARAM_NEWSSOURCE 						= 	"newsSource";
	public static final String 	PARAM_REPORTORIMG 						= 	"reportorImage";
	public static final String 	PARAM_REPORTBY 							= 	"reportBy";
	public static final String 	PARAM_PUBLISHEASYDATE 					= 	"publishEasyDate";
	
	/**
	 * The easy* counters are copied into News as strings, not parsed as numbers.
	 */
	public static final String 	PARAM_EASYNEWSVIEWCOUNT 				= 	"easyNewsViewCount";
	public static final String 	PARAM_EASYVOTEUPCOUNT 					= 	"easyVoteUpCount";
	public static final String 	PARAM_EASYVOTEUPCOUNT2 					= 	"easyVoteUpCount";
	public static final String 	PARAM_EASYVOTEDOWNCOUNT 				= 	"easyVoteDownCount";
	public static final String 	PARAM_EASYCOMMENTCOUNT 					= 	"easyCommentCount";

	public static final String	PARAM_COMMENT 							= 	"comment";
	public static final String 	PARAM_USERID 							= 	"userID";
	public static final String 	PARAM_COMMENTID	 						= 	"commentID";
	public static final String 	PARAM_COMMENTDATETIME	 				= 	"commentDateTime";
	public static final String 	PARAM_COMMENTDETAIL	 					= 	"commentDetail";
	public static final String 	PARAM_DISPLAYNAME	 					= 	"userDisplayName";
	public static final String 	PARAM_DISPLAYNAMECOMMENT	 			= 	"displayName";
	public static final String 	PARAM_PROFILEIMAGE	 					= 	"profileImage";
	public static final String 	PARAM_HOMETOWN	 						= 	"userHomeTown";
	public static final String 	PARAM_HOMETOWNCOMMENT	 				= 	"homeTown";

	public static final String 	PARAM_CATEGORYLIST	 					= 	"categoryList";
	public static final String 	PARAM_RESULT	 						= 	"result";
	public static final String 	PARAM_URLLIST 							= 	"urlList";
	public static final String 	PARAM_URLNAME	 						= 	"urlName";
	public static final String 	PARAM_LEASTUPDATE	 					= 	"leastUpdate";
	public static final String 	PARAM_UPDATEDATE	 					= 	"updateDate";
	
	public static final String 	PARAM_CREATEDAT	 						= 	"createAt";
	public static final String 	PARAM_EMAIL	 							= 	"userEmail";
	
	/**
	 * Every status check compares against this exact text with equals, so any difference in case
	 * or spacing counts as failure.
	 */
	public static final String 	RETURN_SUCCESS 							= 	"success";
	/**
	 * convertJSONtoVoteResult treats this status the same as success.
	 */
	public static final String 	PARAM_DUPLICATEVOTE				 		= 	"Duplicate vote";
	public static final String 	PARAM_DUPLICATESUBSCRIBE				= 	"Duplicate Subscribe";
	public static final String 	PARAM_UPDATEDISPLAYNAME	 				= 	"updateDisplayName";
	public static final String 	PARAM_UPDATEHOMETOWN	 				= 	"updateHometown";
	public static final String 	PARAM_UPDATEPASSWORD 					= 	"updatePassword";
	
	/**
	 * name and picture are read from each element in convertJSONtoFacebookUser.
	 */
	public static final String 	PARAM_NAME	 							= 	"name";
	public static final String 	PARAM_SILHOUETTE	 					= 	"is_silhouette";
	public static final String 	PARAM_PICTURE	 						= 	"picture";
	public static final String 	PARAM_CURSORS	 						= 	"cursors";
	public static final String 	PARAM_BEFORE	 						= 	"before";
	public static final String 	PARAM_AFTER	 							= 	"after";
	public static final String 	PARAM_INSTALLED	 						= 	"installed";
	
	public static final String 	PARAM_HASSUBSCRIBED	 					= 	"hasSubscribed";
	public static final String 	PARAM_SUBSCRIPTLIST	 					= 	"subscriptList";
	
    /**
     * Scratch array shared by all methods of this instance: each parse assigns the top-level reply
     * array here before reading it, so a later call on the same instance replaces what an earlier
     * one stored. jSubArray is only assigned by the category-list parse.
     */
    private JSONArray		jArray=null;
	private JSONArray		jSubArray=null;
	
    /**
     * Copies every known news key from one JSON object into a new News; an absent key leaves the
     * field at News's default. Numeric fields arrive as strings and go through Integer.parseInt,
     * and text fields go through LaoXinUtils.convertUTF8ToString. Any exception stops the copying
     * but is only printed, so the caller still gets a partly filled News. For example, a
     * non-numeric "voteUpCount" leaves voteUpCount and every field read after it unset.
     */
    public News getNewsHeader(JSONObject c) {
    	
    	News newsObj = null;
    	try{
    		newsObj = new News();	
    		if(c.has(PARAM_NEWSID) && c.getString(PARAM_NEWSID) != null)
    			newsObj.newsID = Integer.parseInt(c.getString(PARAM_NEWSID));
    		if(c.has(PARAM_NEWSTITLE) && c.getString(PARAM_NEWSTITLE) != null)
    			newsObj.newsTitle = LaoXinUtils.convertUTF8ToString(c.getString(PARAM_NEWSTITLE));
    		if(c.has(PARAM_NEWSDESCRIPTION) && c.getString(PARAM_NEWSDESCRIPTION) != null)
    			newsObj.newsDescription = LaoXinUtils.convertUTF8ToString(c.getString(PARAM_NEWSDESCRIPTION));
    		if(c.has(PARAM_PUBLISH) && c.getString(PARAM_PUBLISH) != null)
    			newsObj.publish = LaoXinUtils.convertStringToDate(c.getString(PARAM_PUBLISH));
    		if(c.has(PARAM_ISCHATENABLE) && c.getString(PARAM_ISCHATENABLE) != null)
    			newsObj.isChatEnable = Integer.parseInt(c.getString(PARAM_ISCHATENABLE));
    		if(c.has(PARAM_ISVOTEENABLE) && c.getString(PARAM_ISVOTEENABLE) != null)
    			newsObj.isVoteEnable = Integer.parseInt(c.getString(PARAM_ISVOTEENABLE));
    		if(c.has(PARAM_ISBREAKINGNEWS) && c.getString(PARAM_ISBREAKINGNEWS) != null)
    			newsObj.isBreakingNews = Integer.parseInt(c.getString(PARAM_ISBREAKINGNEWS));
    		if(c.has(PARAM_NEWSVIEWCOUNT) && c.getString(PARAM_NEWSVIEWCOUNT) != null)
    			newsObj.newsViewCount = Integer.parseInt(c.getString(PARAM_NEWSVIEWCOUNT));
    		if(c.has(PARAM_VOTEUPCOUNT) && c.getString(PARAM_VOTEUPCOUNT) != null)
    			newsObj.voteUpCount = Integer.parseInt(c.getString(PARAM_VOTEUPCOUNT));
    		if(c.has(PARAM_VOTEDOWNCOUNT) && c.getString(PARAM_VOTEDOWNCOUNT) != null)
    			newsObj.voteDownCount = Integer.parseInt(c.getString(PARAM_VOTEDOWNCOUNT));
    		if(c.has(PARAM_CATEGORY) && c.getString(PARAM_CATEGORY) != null)
    			newsObj.category = Integer.parseInt(c.getString(PARAM_CATEGORY));
    		if(c.has(PARAM_VOTED) && c.getString(PARAM_VOTED) != null)
    			newsObj.isVoted = Integer.parseInt(c.getString(PARAM_VOTED));
    		if(c.has(PARAM_COMMENTCOUNT) && c.getString(PARAM_COMMENTCOUNT) != null)
    			newsObj.commentCount = Integer.parseInt(c.getString(PARAM_COMMENTCOUNT));
    		if(c.has(PARAM_SHARECOUNT) && c.getString(PARAM_SHARECOUNT) != null)
    			newsObj.shareCount = Integer.parseInt(c.getString(PARAM_SHARECOUNT));
    		if(c.has(PARAM_MAINIMAGEURL) && c.getString(PARAM_MAINIMAGEURL) != null)
    			newsObj.mainImageURL = c.getString(PARAM_MAINIMAGEURL);
    		// Besides a missing key, the literal text "null" is skipped for the thumbnail, so
    		// mainImageURLThumbnail keeps its default rather than holding that word.
    		if(c.has(PARAM_MAINIMAGEURLTHUMBNAIL) && c.getString(PARAM_MAINIMAGEURLTHUMBNAIL) != null 
    				&&!c.getString(PARAM_MAINIMAGEURLTHUMBNAIL).equals("null"))
    			newsObj.mainImageURLThumbnail = c.getString(PARAM_MAINIMAGEURLTHUMBNAIL);
    		if(c.has(PARAM_MAINIMAGEURLLINK) && c.getString(PARAM_MAINIMAGEURLLINK) != null)
    			newsObj.mainImageURLLink = c.getString(PARAM_MAINIMAGEURLLINK);
    		if(c.has(PARAM_MAINCONTENT) && c.getString(PARAM_MAINCONTENT) != null)
    			newsObj.mainContent = LaoXinUtils.convertUTF8ToString(c.getString(PARAM_MAINCONTENT));
    		if(c.has(PARAM_NEWSSOURCE) && c.getString(PARAM_NEWSSOURCE) != null)
    			newsObj.newsSource = LaoXinUtils.convertUTF8ToString(c.getString(PARAM_NEWSSOURCE));
    		if(c.has(PARAM_REPORTBY) && c.getString(PARAM_REPORTBY) != null)
    			newsObj.reportBy = LaoXinUtils.convertUTF8ToString(c.getString(PARAM_REPORTBY));
    		if(c.has(PARAM_REPORTORIMG) && c.getString(PARAM_REPORTORIMG) != null)
    			newsObj.reportorImageURL = c.getString(PARAM_REPORTORIMG);
    		if(c.has(PARAM_PUBLISHEASYDATE) && c.getString(PARAM_PUBLISHEASYDATE) != null)
    			newsObj.publishEasyDate = LaoXinUtils.convertUTF8ToString(c.getString(PARAM_PUBLISHEASYDATE));
    		if(c.has(PARAM_EASYNEWSVIEWCOUNT) && c.getString(PARAM_EASYNEWSVIEWCOUNT) != null)
    			newsObj.easyNewsViewCount = c.getString(PARAM_EASYNEWSVIEWCOUNT);
    		if(c.has(PARAM_EASYVOTEUPCOUNT) && c.getString(PARAM_EASYVOTEUPCOUNT) != null)
    			newsObj.easyNewsVoteUpCount = c.getString(PARAM_EASYVOTEUPCOUNT);
    		if(c.has(PARAM_EASYVOTEDOWNCOUNT) && c.getString(PARAM_EASYVOTEDOWNCOUNT) != null)
    			newsObj.easyVoteDownCount = c.getString(PARAM_EASYVOTEDOWNCOUNT);
    		if(c.has(PARAM_EASYCOMMENTCOUNT) && c.getString(PARAM_EASYCOMMENTCOUNT) != null)
    			newsObj.easyCommentCount = c.getString(PARAM_EASYCOMMENTCOUNT);
    		
    	}catch(Exception e){
    		e.printStackTrace();
    	}
		return newsObj;
    }
    
	/**
	 * Expects "posts" to be an array whose element 0 carries the status under "result" and whose
	 * later elements each wrap one news object under the key "newsID". On success it returns code
	 * 1 with an ArrayList<News>; posts = [{result:success},{newsID:{...}},{newsID:{...}}] gives a
	 * list of two. Any other status gives code 0 with that status as message, and a null json
	 * returns the result as WebserviceResult constructed it.
	 */
	public WebserviceResult convertJSONtoListNews(JSONObject json){
		
		WebserviceResult wsResult = new WebserviceResult();
		JSONObject		c;
		
		if(json != null) {
			try {
				// getJSONArray throws when "posts" is missing or not an array, and an empty array
				// makes getJSONObject(0) throw; both end in the catch as code -1.
				jArray = json.getJSONArray(PARAM_POSTS);
				if(jArray != null) {
					ArrayList<News> listNews = new ArrayList<News>();
					//check result true false
					if (jArray.getJSONObject(0)!= null && jArray.getJSONObject(0).getString(PARAM_RESULT).equals(RETURN_SUCCESS)) {				
						// Starts at 1 because element 0 is the status object, not a news item.
						for(int i = 1; i < jArray.length(); i++) {
							c = jArray.getJSONObject(i);	
							// The news fields sit one level down, inside the object stored under
							// "newsID" in each element.
							c = c.getJSONObject(PARAM_NEWSID);
							News newsObj = getNewsHeader(c);
							listNews.add(newsObj);
						}

						wsResult.resultCode = 1;
						wsResult.resultObjects = listNews;
					}
					else {
						wsResult.resultCode = 0;
					    wsResult.resultMessege = jArray.getJSONObject(0).getString(PARAM_RESULT);
					}
				}
			} catch (Exception e){
				e.printStackTrace();
				wsResult.resultCode = -1;
				wsResult.resultMessege = e.getMessage();
			}
		}		

		return wsResult;		
	}
	
	/**
	 * Builds one News with its body. Element 0 of "posts" wraps the headline under "mainNews",
	 * which getNewsHeader parses, and each later element wraps one Content under "newsID". There
	 * is no status element: any array that parses gives code 1 with the News itself as
	 * resultObjects, and an empty array gives a blank News. Only a null json gives code 0 with the
	 * message "null".
	 */
	public WebserviceResult convertJSONtoNewsContents(JSONObject json) {
		WebserviceResult wsResult = new WebserviceResult();
	
		try {
			if(json != null) {
				jArray = json.getJSONArray(PARAM_POSTS);
				
				if(jArray != null) {
					JSONObject		c;
					News			newsObj = new News();
					for(int i = 0; i < jArray.length(); i++) {
						
						if (i == 0) {
							c = jArray.getJSONObject(i);
							c = c.getJSONObject(PARAM_MAINNEWS);					
							newsObj = getNewsHeader(c);
							
							// listContents is created only when at least one content element
							// follows the header; with a posts array of length 1 it keeps News's
							// default value.
							if(jArray.length() > 1) {
								newsObj.listContents = new ArrayList<Content>();
							}
						}
						else {						
							if(newsObj.listContents != null) {						
								c = jArray.getJSONObject(i);	
								c = c.getJSONObject(PARAM_NEWSID);
								Content contentObj = new Content();
								if(c.has(PARAM_NEWSID) && c.getString(PARAM_NEWSID) != null)
									contentObj.newsID = Integer.parseInt(c.getString(PARAM_NEWSID));
								if(c.has(PARAM_CONTENTID) && c.getString(PARAM_CONTENTID) != null)
									contentObj.contentID = Integer.parseInt(c.getString(PARAM_CONTENTID));
								if(c.has(PARAM_CONTENTNO) && c.getString(PARAM_CONTENTNO) != null)
									contentObj.contentNo = Integer.parseInt(c.getString(PARAM_CONTENTNO));
								if(c.has(PARAM_CONTENTTYPE) && c.getString(PARAM_CONTENTTYPE) != null)
									contentObj.contentType = Integer.parseInt(c.getString(PARAM_CONTENTTYPE));
								if(c.has(PARAM_CONTENTDETAIL) && c.getString(PARAM_CONTENTDETAIL) != null)
									contentObj.contentDetail = LaoXinUtils.convertUTF8ToString(c.getString(PARAM_CONTENTDETAIL));
								if(c.has(PARAM_CONTENTREFERENCE) && c.getString(PARAM_CONTENTREFERENCE) != null)
									contentObj.contentReference = c.getString(PARAM_CONTENTREFERENCE);		
				
								// Contents are appended in array order; contentNo is stored on
								// each Content but is not used to sort the list.
								newsObj.listContents.add(contentObj);
							}			
						}				
					}
					
					wsResult.resultCode = 1;
					wsResult.resultObjects = newsObj;
					
				}
			} 
			else {
				wsResult.resultCode = 0;
			    wsResult.resultMessege = "null";
			}
		}catch(Exception e) {
			e.printStackTrace();
			wsResult.resultCode = -1;
			wsResult.resultMessege = e.getMessage();
		}
		
		return wsResult;		
	}	
	
	/**
	 * Reads a user profile spread over fixed array positions: status at 0, userID at 1, userEmail
	 * at 2, profileImage at 3, userDisplayName at 5 and userHomeTown at 6; element 4 is not read.
	 * On success, an array shorter than seven elements throws in getJSONObject and ends as code
	 * -1. When "posts" is missing, the top-level "result" string becomes the code-0 message, and a
	 * json with neither key throws into code -1.
	 */
	public WebserviceResult convertJSONtoUser(JSONObject json){
		
		WebserviceResult wsResult = new WebserviceResult();
	
		if(json != null) {
			try {
				if(json.has(PARAM_POSTS)) {
					jArray = json.getJSONArray(PARAM_POSTS);
					
					if(jArray != null) {
						//check result true false
						if (jArray.getJSONObject(0).getString(PARAM_RESULT).equals(RETURN_SUCCESS)) {
							User 			userObj = new User();
							if(jArray.getJSONObject(1).has(PARAM_USERID) && jArray.getJSONObject(1).getString(PARAM_USERID) != null)
								userObj.userID = Integer.parseInt(jArray.getJSONObject(1).getString(PARAM_USERID));
							if(jArray.getJSONObject(2).has(PARAM_EMAIL) && jArray.getJSONObject(2).getString(PARAM_EMAIL) != null)
								userObj.email = jArray.getJSONObject(2).getString(PARAM_EMAIL);
							if(jArray.getJSONObject(3).has(PARAM_PROFILEIMAGE) && jArray.getJSONObject(3).getString(PARAM_PROFILEIMAGE) != null)
								userObj.profileImage = jArray.getJSONObject(3).getString(PARAM_PROFILEIMAGE);
							if(jArray.getJSONObject(5).has(PARAM_DISPLAYNAME) && jArray.getJSONObject(5).getString(PARAM_DISPLAYNAME) != null)
								userObj.displayName = LaoXinUtils.convertUTF8ToString(jArray.getJSONObject(5).getString(PARAM_DISPLAYNAME));
							if(jArray.getJSONObject(6).has(PARAM_HOMETOWN) && jArray.getJSONObject(6).getString(PARAM_HOMETOWN) != null)
								userObj.homeTown = LaoXinUtils.convertUTF8ToString(jArray.getJSONObject(6).getString(PARAM_HOMETOWN));
				
							wsResult.resultCode = 1;
							wsResult.resultObjects = userObj;
						}
						else {
							wsResult.resultCode = 0;
						    wsResult.resultMessege = jArray.getJSONObject(0).getString(PARAM_RESULT);
						    wsResult.resultObjects = null;
						}				
					}
				} 
				else if ((json.getString(PARAM_RESULT) != null)){
						wsResult.resultCode = 0;
					    wsResult.resultObjects = null;
					    wsResult.resultMessege = json.getString(PARAM_RESULT);
					} 
			}catch(Exception e) {
				e.printStackTrace();
				wsResult.resultCode = -1;
				wsResult.resultMessege = e.getMessage();
	
			}
		}
		
		return wsResult;		
	}
	
	/**
	 * Here "posts" holds a plain status string rather than an array. "success" gives code 1, any
	 * other text gives code 0 with that text as message, and a missing key throws into code -1.
	 */
	public WebserviceResult convertJSONtoUploadImageResult(JSONObject json){
		
		WebserviceResult wsResult = new WebserviceResult();
	
		if(json != null) {
			try {
				if(json.getString(PARAM_POSTS) != null) {
					if(json.getString(PARAM_POSTS).equals(RETURN_SUCCESS)) {
					    wsResult.resultCode = 1;
					}
					else {
						wsResult.resultCode = 0;
					    wsResult.resultMessege =json.getString(PARAM_POSTS);
					}
				}
				
			}catch(Exception e) {
				e.printStackTrace();
				wsResult.resultCode = -1;
				wsResult.resultMessege = e.getMessage();
	
			}
		}
		
		return wsResult;		
	}

	/**
	 * Status-only reply: only element 0's "result" is read. json is not checked for null, so a
	 * null argument throws a NullPointerException that the catch turns into code -1 with its
	 * localized message.
	 */
	public WebserviceResult convertJSONtoRegisterResult(JSONObject json) {
		
		WebserviceResult wsResult = new WebserviceResult();
		
		try {
			jArray = json.getJSONArray(PARAM_POSTS);
			//check result true false
			if(jArray != null) {
				if (jArray.getJSONObject(0).getString(PARAM_RESULT) != null) {
					if (jArray.getJSONObject(0).getString(PARAM_RESULT).equals(RETURN_SUCCESS)) {
						wsResult.resultCode = 1;
					}
					else {
						wsResult.resultCode = 0;
						wsResult.resultMessege = jArray.getJSONObject(0).getString(PARAM_RESULT);
					}
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
			wsResult.resultCode = -1;
			wsResult.resultMessege = e.getLocalizedMessage();
	
		}
		return wsResult;		
	}
	
	/**
	 * Reads the status from element 0 of the "post" array and, on success, also loads five page
	 * URLs from element 7's "urlList", where each entry has the form {url:{url:...}}. Entries 0 to
	 * 4 are copied in that order into LaoXinApp's ABOUTUS, CUSTOMER, ADVERTISE, CAREER and POLICY
	 * source URL statics. Because these are static writes, they outlive this call and are seen by
	 * every later reader.
	 */
	public WebserviceResult convertJSONtoAddDeviceToken(JSONObject json) {
		
		WebserviceResult wsResult = new WebserviceResult();
		
		try {
			jArray = json.getJSONArray(PARAM_POST);
			//check result true false
			if(jArray != null) {
				if (jArray.getJSONObject(0).getString(PARAM_RESULT) != null) {
					if (jArray.getJSONObject(0).getString(PARAM_RESULT).equals(RETURN_SUCCESS)) {
						wsResult.resultCode = 1;
						wsResult.resultObjects = null;
						//assign url
						if (jArray.getJSONObject(7) .getJSONArray(PARAM_URLLIST) != null) {
							if (jArray.getJSONObject(7) .getJSONArray(PARAM_URLLIST) .getJSONObject(0) .getJSONObject(PARAM_URL) .getString(PARAM_URL) != null)
								LaoXinApp.ABOUTUS_SOURCE_URL = jArray.getJSONObject(7) .getJSONArray(PARAM_URLLIST) .getJSONObject(0) .getJSONObject(PARAM_URL) .getString(PARAM_URL);
							if (jArray.getJSONObject(7) .getJSONArray(PARAM_URLLIST) .getJSONObject(1) .getJSONObject(PARAM_URL) .getString(PARAM_URL) != null)
								LaoXinApp.CUSTOMER_SOURCE_URL = jArray.getJSONObject(7) .getJSONArray(PARAM_URLLIST) .getJSONObject(1) .getJSONObject(PARAM_URL) .getString(PARAM_URL);
							if (jArray.getJSONObject(7) .getJSONArray(PARAM_URLLIST) .getJSONObject(2) .getJSONObject(PARAM_URL) .getString(PARAM_URL) != null)
								LaoXinApp.ADVERTISE_SOURCE_URL = jArray.getJSONObject(7) .getJSONArray(PARAM_URLLIST) .getJSONObject(2) .getJSONObject(PARAM_URL) .getString(PARAM_URL);
							if (jArray.getJSONObject(7) .getJSONArray(PARAM_URLLIST) .getJSONObject(3) .getJSONObject(PARAM_URL) .getString(PARAM_URL) != null)
								LaoXinApp.CAREER_SOURCE_URL = jArray.getJSONObject(7) .getJSONArray(PARAM_URLLIST) .getJSONObject(3) .getJSONObject(PARAM_URL) .getString(PARAM_URL);
							if (jArray.getJSONObject(7) .getJSONArray(PARAM_URLLIST) .getJSONObject(4) .getJSONObject(PARAM_URL) .getString(PARAM_URL) != null)
								LaoXinApp.POLICY_SOURCE_URL = jArray.getJSONObject(7) .getJSONArray(PARAM_URLLIST) .getJSONObject(4) .getJSONObject(PARAM_URL) .getString(PARAM_URL);
						}
					}
					else { // some kind of error happened
						wsResult.resultCode = 0;
						wsResult.resultMessege = jArray.getJSONObject(0).getString(PARAM_RESULT);
					}
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
			wsResult.resultCode = -1;
			wsResult.resultMessege = e.getLocalizedMessage();
	
		}
		return wsResult;		
	}

	/**
	 * Decides whether the locally stored category list needs refreshing. Element 0 of "post" holds
	 * leastUpdate.updateDate, the server's change time, and element 1 holds categoryList, an array
	 * of {category:{...}}. The method compares that time with LaoXinApp.categoryLastUpdateDate and
	 * the array length with LaoXinApp.numberOfCategory. It then returns either code 1014 with no
	 * objects, or code 1015 or 1013 with a freshly parsed ArrayList<NewsCategory>.
	 */
	public WebserviceResult convertJSONtoGetCategoryList(JSONObject json) {
		
		WebserviceResult wsResult = new WebserviceResult();
		Date serverCategoryLastUpdate;
	
		try {
			jArray = json.getJSONArray(PARAM_POST);
			//check leastUpdatedTime
			if (jArray != null && jArray.getJSONObject(0) .getJSONObject(PARAM_LEASTUPDATE) != null) {
				serverCategoryLastUpdate = LaoXinUtils.convertStringToDate( jArray.getJSONObject(0) .getJSONObject(PARAM_LEASTUPDATE) .getString(PARAM_UPDATEDATE)) ;
				Date insertDateTime = LaoXinApp.categoryLastUpdateDate;
				//check category list
				if (jArray.getJSONObject(1) .getJSONArray(PARAM_CATEGORYLIST) != null ) 	{
					jSubArray = jArray.getJSONObject(1) .getJSONArray(PARAM_CATEGORYLIST);
					if(jSubArray != null) 	{
						ArrayList<NewsCategory> listNewsCategory = new ArrayList<NewsCategory>();
	
						// Code 1014 needs three things: a stored date, a server date that is null
						// or that compareDatetime rates zero or less against the stored one, and
						// the same category count. Example: with 8 stored, 8 received and equal
						// dates the result is 1014; the same reply with 9 categories falls through
						// to the parsing branch.
						if (insertDateTime != null && (serverCategoryLastUpdate == null || insertDateTime == null || LaoXinUtils.compareDatetime(serverCategoryLastUpdate, insertDateTime) <= 0) 
								&& LaoXinApp.numberOfCategory == jSubArray.length()) {
							//2) Case data is up to date and the same size
							wsResult.resultCode = 1014;
							wsResult.resultObjects = null;
						}
						else {
							// Rebuilds the whole list from the reply; nothing from the stored list
							// is reused.
							for(int i = 0; i < jSubArray.length(); i++) {
								//get category object
								JSONObject 	c = jSubArray.getJSONObject(i);
								c = c.getJSONObject(PARAM_CATEGORY);
								NewsCategory category = new NewsCategory();
								if(c.has(PARAM_CATEGORYID) && c.getString(PARAM_CATEGORYID) != null)
									category.categoryID = c.getInt(PARAM_CATEGORYID);
								if(c.has(PARAM_CATEGORYNAMECHINESE) && c.getString(PARAM_CATEGORYNAMECHINESE) != null)
								{
									c.getString(PARAM_CATEGORYNAMECHINESE);
									// The Chinese category name is what ends up in iconName; the
									// plain categoryName key is not read here.
									category.iconName = LaoXinUtils.convertUTF8ToString(c.getString(PARAM_CATEGORYNAMECHINESE)); 
								}
								if(c.has(PARAM_ACTIVEIMAGEURL) && c.getString(PARAM_ACTIVEIMAGEURL) != null)
									category.selectedIcon = c.getString(PARAM_ACTIVEIMAGEURL);
								if(c.has(PARAM_INACTIVEIMAGEURL) && c.getString(PARAM_INACTIVEIMAGEURL) != null)
									category.icon = c.getString(PARAM_INACTIVEIMAGEURL);
								// Each category gets the server's updateDate string as its time
								// stamp, so every entry from one reply carries the same value.
								category.dateTimeStamp = jArray.getJSONObject(0) .getJSONObject(PARAM_LEASTUPDATE) .getString(PARAM_UPDATEDATE);
								
								listNewsCategory.add(category);
							}
							//3)Case database is not up to date or we somehow miss some category detail, process update
							if (insertDateTime != null && LaoXinApp.numberOfCategory == jSubArray.length()) {
								wsResult.resultCode = 1015;
							}
							//1)Case no data or first time
							else {
								wsResult.resultCode = 1013;
							}
							
							wsResult.resultObjects = listNewsCategory;
						}
					}
				}
				else {
					wsResult.resultCode = 0;
				    wsResult.resultMessege = jArray.getJSONObject(0).getString(PARAM_RESULT);
				}		
			}
		} catch (  Exception e) {
			e.printStackTrace();
			wsResult.resultCode = -1;
			wsResult.resultMessege = e.getLocalizedMessage();

		}

		return wsResult;		
	}

	/**
	 * Every element of "posts", from index 0, wraps one comment under "comment"; there is no
	 * status element. Numeric ids go through Integer.parseInt and text fields through
	 * convertUTF8ToString. Any failure gives code -1 with the exception's localized message and
	 * discards comments already parsed. An empty array gives code 1 with an empty list.
	 */
	public WebserviceResult convertJSONtoListComments(JSONObject json) {
		
		WebserviceResult wsResult = new WebserviceResult();
		
		if(json != null) {
			try {
				jArray = json.getJSONArray(PARAM_POSTS);
				if(jArray != null) {
					ArrayList<Comment> listComments = new ArrayList<Comment>();
					JSONObject		c;
					
					if(jArray != null) {
						for(int i = 0; i < jArray.length(); i++) {					
									c = jArray.getJSONObject(i);
									c = c.getJSONObject(PARAM_COMMENT);
									Comment commentObj = new Comment();	
									if(c.has(PARAM_USERID) && c.getString(PARAM_USERID) != null)
										commentObj.userID = Integer.parseInt(c.getString(PARAM_USERID));
									if(c.has(PARAM_COMMENTID) && c.getString(PARAM_COMMENTID) != null)
										commentObj.commentID = Integer.parseInt(c.getString(PARAM_COMMENTID));
									if(c.has(PARAM_COMMENTDATETIME) && c.getString(PARAM_COMMENTDATETIME) != null)
										commentObj.commentDateTime = LaoXinUtils.convertUTF8ToString(c.getString(PARAM_COMMENTDATETIME));
									if(c.has(PARAM_COMMENTDETAIL) && c.getString(PARAM_COMMENTDETAIL) != null)
										commentObj.commentDetail = LaoXinUtils.convertUTF8ToString(c.getString(PARAM_COMMENTDETAIL));
									if(c.has(PARAM_DISPLAYNAMECOMMENT) && c.getString(PARAM_DISPLAYNAMECOMMENT) != null)
										commentObj.displayName = LaoXinUtils.convertUTF8ToString(c.getString(PARAM_DISPLAYNAMECOMMENT));
									if(c.has(PARAM_PROFILEIMAGE) && c.getString(PARAM_PROFILEIMAGE) != null)
										commentObj.profileImage = c.getString(PARAM_PROFILEIMAGE);
									if(c.has(PARAM_HOMETOWNCOMMENT) && c.getString(PARAM_HOMETOWNCOMMENT) != null)
										commentObj.homeTown = LaoXinUtils.convertUTF8ToString(c.getString(PARAM_HOMETOWNCOMMENT));
									
									listComments.add(commentObj);										
							}
						wsResult.resultCode = 1;
						wsResult.resultObjects = listComments;
					}
					else {
						wsResult.resultCode = 0;
					    wsResult.resultMessege = "null";
					}	
				}
			} catch (Exception e){
				wsResult.resultCode = -1;
				wsResult.resultMessege = e.getLocalizedMessage();
	
			}
		}		

		return wsResult;		
	}	

	/**
	 * Parses the reply to posting a comment. Element 0 carries the status under the key "posts"
	 * rather than "result", and the elements from index 1 each wrap a comment under "comment",
	 * read the same way as in convertJSONtoListComments. Success returns code 1 with an
	 * ArrayList<Comment>; any other status returns code 0 with that status text.
	 */
	public WebserviceResult convertJSONtoComment(JSONObject json) {
		
		WebserviceResult wsResult = new WebserviceResult();
		
		if(json != null) {
			try {
				jArray = json.getJSONArray(PARAM_POSTS);
				if(jArray != null) {
					if (jArray.getJSONObject(0).getString(PARAM_POSTS).equals(RETURN_SUCCESS)) {
					
						ArrayList<Comment> listComments = new ArrayList<Comment>();
						JSONObject		c;
						for(int i = 1; i < jArray.length(); i++) {					
							c = jArray.getJSONObject(i);
							c = c.getJSONObject(PARAM_COMMENT);
							Comment commentObj = new Comment();
							
							if(c.has(PARAM_USERID) && c.getString(PARAM_USERID) != null)
								commentObj.userID = Integer.parseInt(c.getString(PARAM_USERID));
							if(c.has(PARAM_COMMENTID) && c.getString(PARAM_COMMENTID) != null)
								commentObj.commentID = Integer.parseInt(c.getString(PARAM_COMMENTID));
							if(c.has(PARAM_COMMENTDATETIME) && c.getString(PARAM_COMMENTDATETIME) != null)
								commentObj.commentDateTime = LaoXinUtils.convertUTF8ToString(c.getString(PARAM_COMMENTDATETIME));
							if(c.has(PARAM_COMMENTDETAIL) && c.getString(PARAM_COMMENTDETAIL) != null)
								commentObj.commentDetail = LaoXinUtils.convertUTF8ToString(c.getString(PARAM_COMMENTDETAIL));
							if(c.has(PARAM_DISPLAYNAMECOMMENT) && c.getString(PARAM_DISPLAYNAMECOMMENT) != null)
								commentObj.displayName = LaoXinUtils.convertUTF8ToString(c.getString(PARAM_DISPLAYNAMECOMMENT));
							if(c.has(PARAM_PROFILEIMAGE) && c.getString(PARAM_PROFILEIMAGE) != null)
								commentObj.profileImage = c.getString(PARAM_PROFILEIMAGE);
							if(c.has(PARAM_HOMETOWNCOMMENT) && c.getString(PARAM_HOMETOWNCOMMENT) != null)
								commentObj.homeTown = LaoXinUtils.convertUTF8ToString(c.getString(PARAM_HOMETOWNCOMMENT));
							
							listComments.add(commentObj);
						}
						wsResult.resultCode = 1;
						wsResult.resultObjects = listComments;				
					}
					else {
						wsResult.resultCode = 0;
					    wsResult.resultMessege = jArray.getJSONObject(0).getString(PARAM_POSTS);
					}
				}
				
			} catch (Exception e){
				e.printStackTrace();
				wsResult.resultCode = -1;
				wsResult.resultMessege = e.getMessage();
	
			}
		}		

		return wsResult;		
	}
	
	/**
	 * Accepts a "post" array of exactly two elements: status at 0 and voteCount at 1. Both
	 * "success" and "Duplicate vote" count as a good outcome, and code 1 then carries the
	 * easyVoteUpCount string, not a number, as resultObjects. Any other length or status sets
	 * nothing, leaving the code WebserviceResult starts with.
	 */
	public WebserviceResult convertJSONtoVoteResult(JSONObject json) {
		
		WebserviceResult wsResult = new WebserviceResult();
		
		if(json != null) {
			try {
				jArray = json.getJSONArray(PARAM_POST);	
				if(jArray != null) {
					
					if (jArray.length() == 2) {
						if (jArray.getJSONObject(0).getString(PARAM_RESULT).equals(RETURN_SUCCESS) ||
								jArray.getJSONObject(0).getString(PARAM_RESULT).equals(PARAM_DUPLICATEVOTE) ) {
							// PARAM_EASYVOTEUPCOUNT and PARAM_EASYVOTEUPCOUNT2 hold the same key
							// text, so the has check and the read refer to one field. If that
							// field is absent, the result is code 0 with the status text, which
							// may be "success".
							if (jArray.getJSONObject(1) .getJSONObject(PARAM_VOTECOUNT) 
									.has(PARAM_EASYVOTEUPCOUNT)  && jArray.getJSONObject(1) 
									.getJSONObject(PARAM_VOTECOUNT) .getString(PARAM_EASYVOTEUPCOUNT2)  != null) {
								wsResult.resultCode = 1;
								wsResult.resultObjects = jArray.getJSONObject(1) .getJSONObject(PARAM_VOTECOUNT) .getString(PARAM_EASYVOTEUPCOUNT2);
							}
							else {
								wsResult.resultCode = 0;
								wsResult.resultMessege = jArray.getJSONObject(0).getString(PARAM_RESULT);
							}
						}
					}
				}
			} catch (Exception e){
				e.printStackTrace();
				wsResult.resultCode = -1;
				wsResult.resultMessege = e.getMessage();
			}
		}		

		return wsResult;		
	}

	/**
	 * Checks up to three independent top-level status keys. A missing key counts as success, and
	 * each present key whose value is not "success" sets the code to 0 and appends its text to the
	 * message. Example: {updateDisplayName:success, updateHometown:"bad"} gives code 0 and message
	 * "bad\n"; an empty object gives code 1 with an empty message.
	 */
	public WebserviceResult convertJSONtoUpdateProfileResult(JSONObject json){
		
		WebserviceResult wsResult = new WebserviceResult();
		int		isSuccess = 1;
		String errorMessege = "";
		
		if(json != null) {
			try {
				if(json.has(PARAM_UPDATEDISPLAYNAME) && !json.getString(PARAM_UPDATEDISPLAYNAME).equals(RETURN_SUCCESS)) {
					isSuccess = 0;
					errorMessege += json.getString(PARAM_UPDATEDISPLAYNAME) + "\n";
				}
				
				if(json.has(PARAM_UPDATEHOMETOWN) && !json.getString(PARAM_UPDATEHOMETOWN).equals(RETURN_SUCCESS)) {
					isSuccess = 0;
					errorMessege += json.getString(PARAM_UPDATEHOMETOWN) + "\n";
				}
				
				if(json.has(PARAM_UPDATEPASSWORD) && !json.getString(PARAM_UPDATEPASSWORD).equals(RETURN_SUCCESS)) {
					isSuccess = 0;
					// No newline follows the password message because it is the last one appended.
					errorMessege += json.getString(PARAM_UPDATEPASSWORD);
				}
			    
				
			    wsResult.resultCode = isSuccess;
			    wsResult.resultMessege = errorMessege;
			}catch(Exception e) {
				e.printStackTrace();
				wsResult.resultCode = -1;
				wsResult.resultMessege = e.getMessage();
	
			}
		}
		
		return wsResult;		
	}
	
	/**
	 * Same shape as the upload-image reply, except that a missing "posts" key is skipped instead
	 * of throwing, which leaves the default code.
	 */
	public WebserviceResult convertJSONtoUpdateFavResult(JSONObject json){
		
		WebserviceResult wsResult = new WebserviceResult();
	
		if(json != null) {
			try {
				if(json.has(PARAM_POSTS) && json.getString(PARAM_POSTS) != null) {
					if(json.getString(PARAM_POSTS).equals(RETURN_SUCCESS)) {
					    wsResult.resultCode = 1;
					}
					else {
						wsResult.resultCode = 0;
					    wsResult.resultMessege = json.getString(PARAM_POSTS);
					}
				}
				
			}catch(Exception e) {
				e.printStackTrace();
				wsResult.resultCode = -1;
				wsResult.resultMessege = e.getMessage();
			}
		}
		
		return wsResult;		
	}

	/**
	 * Only the status in element 0 is read, and resultObjects is cleared on both success and
	 * failure. A null json throws into code -1.
	 */
	public WebserviceResult convertJSONtoSendEmailInviteResult(JSONObject json){
		
		WebserviceResult wsResult = new WebserviceResult();
		
		try {
			jArray = json.getJSONArray(PARAM_POSTS);
			//check result true false
			if(jArray != null) {
				if (jArray.getJSONObject(0).getString(PARAM_RESULT) != null && 
						jArray.getJSONObject(0).getString(PARAM_RESULT).equals(RETURN_SUCCESS)) {
					wsResult.resultCode = 1;
				}
				else {
					wsResult.resultCode = 0;
					wsResult.resultMessege = jArray.getJSONObject(0).getString(PARAM_RESULT);
				}
				wsResult.resultObjects = null;
			}
		}catch(Exception e) {
			e.printStackTrace();
			wsResult.resultCode = -1;
			wsResult.resultMessege = e.getLocalizedMessage();
	
		}
		
		return wsResult;		
	}

	/**
	 * "posts" must be an object that maps each checked email to a status text;
	 * generateLaoXinUserAppsListResult turns that map into a list of users. Code 1 is set even
	 * when the helper returns null for an empty map, so callers must check resultObjects for null.
	 */
	public WebserviceResult convertJSONtoEmailCheck(JSONObject json){
		
		WebserviceResult wsResult = new WebserviceResult();
	
		if(json != null) {
			try {
				if(json.has(PARAM_POSTS) && json.getString(PARAM_POSTS) != null) {
					JSONObject		c = json.getJSONObject(PARAM_POSTS);
					ArrayList<User> listUsers = generateLaoXinUserAppsListResult(c);
					wsResult.resultCode = 1;
					wsResult.resultObjects = listUsers;				
				}
				else {
					wsResult.resultCode = 0;
				    wsResult.resultMessege = "null";
				}
			}catch(Exception e) {
				e.printStackTrace();
				wsResult.resultCode = -1;
				wsResult.resultMessege = e.getMessage();
	
			}
		}
		return wsResult;		
	}
	
	
	/**
	 * Each key becomes one User with that key as its email. The exact value "This Email available"
	 * marks the user as not registered, and any other value marks it as registered. Entries come
	 * out in the order JSONObject.keys() yields them, which need not match the reply. A key whose
	 * value cannot be read as a string is printed and left out of the list.
	 */
	private ArrayList<User> generateLaoXinUserAppsListResult(JSONObject json) {
		
		ArrayList<User> listUsers = new ArrayList<User>();
		
		for (Iterator iter = json.keys(); iter.hasNext();) {
			User userObj = new User();
			userObj.email = (String) iter.next();
		
			try {
				if (json.getString(userObj.email).equals("This Email available")) {
					userObj.hasRegistered = false;
				}
				else {
					userObj.hasRegistered = true;
				}
				listUsers.add(userObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// An empty list is returned as null, not as an empty list.
		if (listUsers != null && listUsers.isEmpty()) {
			listUsers = null;
		}
		
		return listUsers;
	}
	
	/**
	 * Reads one page of entries from a "data" array. Each element gives id, name, userEmail and
	 * picture.data.url, which are stored in a FacebookInfo attached to a new User. The loop starts
	 * at index 1, so element 0 of data is not turned into a user. resultObjects is a two-element
	 * ArrayList<Object>: index 0 holds the user list and index 1 holds the paging.next string,
	 * which is null when there is no next page.
	 */
	public WebserviceResult convertJSONtoFacebookUser(JSONObject json){
		
		WebserviceResult wsResult = new WebserviceResult();
	
		if(json != null) {
			try {
				jArray = json.getJSONArray(PARAM_DATA);
				if(jArray != null) {
					ArrayList<Object> results	= new ArrayList<Object>();
					ArrayList<User> listFacebookUser = new ArrayList<User>();
					
					for(int i = 1; i < jArray.length(); i++) {
						JSONObject		main= jArray.getJSONObject(i);			
						User 			userObj = new User();
						FacebookInfo	fbInfo = new FacebookInfo();
						
						if(main.has(PARAM_ID) && main.getString(PARAM_ID) != null)
							fbInfo.fbId = main.getString(PARAM_ID);
						
						if(main.has(PARAM_NAME) && main.getString(PARAM_NAME) != null)
							fbInfo.name = LaoXinUtils.convertUTF8ToString(main.getString(PARAM_NAME));
						
						if(main.has(PARAM_EMAIL) && main.getString(PARAM_EMAIL) != null)
							fbInfo.email = LaoXinUtils.convertUTF8ToString(main.getString(PARAM_EMAIL));
							
						//facebook picture
						JSONObject		sub = main.getJSONObject(PARAM_PICTURE);
						
						sub = sub.getJSONObject(PARAM_DATA);
						if (sub != null) {
							if(sub.has(PARAM_URL) && sub.getString(PARAM_URL) != null)
								fbInfo.profilePic = sub.getString(PARAM_URL);
						}
						
						userObj.facebookInfo = fbInfo;		
						listFacebookUser.add(userObj);
					}
					//next cursor
					String nextURL = convertJSONtoFacebookUserNextCursor(json);
					results.add(listFacebookUser);
					results.add(nextURL);
					
					wsResult.resultCode = 1;
					wsResult.resultObjects = results;
				}
				else {
					wsResult.resultCode = 0;
				    wsResult.resultMessege = "null";
				}
			} catch (Exception e){
				e.printStackTrace();
				wsResult.resultCode = -1;
				wsResult.resultMessege = e.getMessage();
	
			}
		}	
		return wsResult;		
	}
	
	/**
	 * Returns the "next" value of the "paging" object, or null when either is absent. Errors are
	 * only printed, so a missing cursor never fails the user parse.
	 */
	private String convertJSONtoFacebookUserNextCursor(JSONObject json) {
		String nextCursor = null;
		try{
			JSONObject main = json.getJSONObject(PARAM_PAGING);
			if(main.has(PARAM_NEXT) && main.getString(PARAM_NEXT) != null)
				nextCursor = main.getString(PARAM_NEXT);
		}catch(Exception e) {
			e.printStackTrace();
		}		
		
		return nextCursor;
	}
	
	/**
	 * Status-only reply: "success" in element 0's "result" gives code 1, and any other text gives
	 * code 0 with that text.
	 */
	public WebserviceResult converJSONtoResetPasswordResult(JSONObject json){
		
		WebserviceResult wsResult = new WebserviceResult();
	
		try {
			jArray = json.getJSONArray(PARAM_POSTS);			
			if(jArray != null && jArray.getJSONObject(0).getString(PARAM_RESULT) != null) {
				if(jArray.getJSONObject(0).getString(PARAM_RESULT).equals(RETURN_SUCCESS)) {
				    wsResult.resultCode = 1;
				}
				else {
					wsResult.resultCode = 0;
				    wsResult.resultMessege = jArray.getJSONObject(0).getString(PARAM_RESULT);
				}
			}	
		}catch(Exception e) {
			e.printStackTrace();
			wsResult.resultCode = -1;
			wsResult.resultMessege = e.getMessage();
	
		}
		
		return wsResult;		
	}
	
	/**
	 * Expects exactly two elements in "post": status at 0 and subscriptList at 1, an object that
	 * maps category id strings to a subscription status. On success, getSubscriptionResult applies
	 * those statuses to LaoXinApp.listNewsCategory, and the method returns that shared list with
	 * code 1. Any other length or status leaves the default code.
	 */
	public WebserviceResult convertJSONtoSubscribeCat(JSONObject json){
		
		WebserviceResult wsResult = new WebserviceResult();
		JSONObject 		c;

		if(json != null) {
			try {
				jArray = json.getJSONArray(PARAM_POST);			
				if(jArray != null && jArray.length() == 2) {					
					if(jArray.getJSONObject(0).getString(PARAM_RESULT).equals(RETURN_SUCCESS)) {
						if(jArray.getJSONObject(1).getString(PARAM_SUBSCRIPTLIST) != null) {
							c = jArray.getJSONObject(1).getJSONObject(PARAM_SUBSCRIPTLIST);
							wsResult.resultCode = 1;
							wsResult.resultObjects = getSubscriptionResult(c);
						}
						else {
							wsResult.resultCode = 0;
						    wsResult.resultMessege = jArray.getJSONObject(0).getString(PARAM_RESULT);
						}
						
					}					
				}
			}catch(Exception e) {
				e.printStackTrace();
				wsResult.resultCode = -1;
				wsResult.resultMessege = e.getMessage();
			}
		}
		return wsResult;		
	}
	
	/**
	 * Here "post" is the subscription map itself, with no status element. If it is absent, the
	 * result is code 0 with the whole reply text as message.
	 */
	public WebserviceResult convertJSONtoListSubscribedCat(JSONObject json) {
		
		WebserviceResult wsResult = new WebserviceResult();
		JSONObject 		c;
		
		if(json != null) {
			try {
				if(json.has(PARAM_POST) && json.getString(PARAM_POST) != null) {					
					c = json.getJSONObject(PARAM_POST);
					wsResult.resultCode = 1;
					wsResult.resultObjects = getSubscriptionResult(c);
	
				}
				else  {
					wsResult.resultCode = 0;
				    wsResult.resultMessege = json.toString();
				}
			}catch(Exception e) {
				e.printStackTrace();
				wsResult.resultCode = -1;
				wsResult.resultMessege = e.getMessage();
	
			}
		}
		return wsResult;		
	}

	/**
	 * Only a "posts" array of exactly one status element is judged; any other length leaves the
	 * default code.
	 */
	public WebserviceResult convertJSONtoAbuseReport(JSONObject json) {
		
		WebserviceResult wsResult = new WebserviceResult();
		
		if(json != null) {
			try {
				jArray = json.getJSONArray(PARAM_POSTS);			
				if(jArray != null && jArray.length() == 1) {					
					if(jArray.getJSONObject(0).getString(PARAM_RESULT).equals(RETURN_SUCCESS)) {
						wsResult.resultCode = 1;
					}
					else {
						wsResult.resultCode = 0;
					    wsResult.resultMessege = jArray.getJSONObject(0).getString(PARAM_RESULT);
					}					
				}
			}catch(Exception e) {
				e.printStackTrace();
				wsResult.resultCode = -1;
				wsResult.resultMessege = e.getMessage();
			}
		}		
		return wsResult;		
	}
	
	/**
	 * Applies a map of category id to status onto the shared LaoXinApp.listNewsCategory in place
	 * and returns that same list, so every holder of the list sees the change. Example:
	 * {"3":1,"7":0} sets hasSubscribed to 1 on category 3 and to 0 on category 7. Categories
	 * missing from the map keep their value, and ids with no matching category are ignored.
	 * LaoXinApp.listNewsCategory must be non-null whenever the map has keys.
	 */
	public ArrayList<NewsCategory> getSubscriptionResult(JSONObject json) {
		//update category list
		String key;
		
		for ( Iterator iter = json.keys(); iter.hasNext(); ) { //Iterate over each category
			int catID;
			int subscribestatus;
			try {
				key = (String) iter.next();
				// A non-numeric key throws NumberFormatException, which the catch below does not
				// handle. The exception leaves this method and reaches the calling convert
				// method's catch, which reports it as code -1.
				catID = Integer.parseInt(key);
				// getInt throws JSONException for a value that is not a number. That entry is
				// printed and skipped, and the remaining keys are still processed.
				subscribestatus = json.getInt(Integer.toString(catID));
				// Update category status in list
				for (NewsCategory n : LaoXinApp.listNewsCategory) {
					if (n.categoryID == catID)
						n.hasSubscribed = subscribestatus;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		//return result
		return LaoXinApp.listNewsCategory;
	}
}
