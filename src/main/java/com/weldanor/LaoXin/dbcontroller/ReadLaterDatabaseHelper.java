/*
 * Keeps a per-user "read later" copy of news items and their content parts in a local SQLite
 * database with two tables, News and NewsDetails, tagging every row with the userID of
 * LaoXinApp.sessionUser. The shared helper from getInstance creates both tables in its
 * constructor, so onCreate stays empty. createNews replaces any earlier copy of the same news,
 * evicts the user's oldest row once ten or more are stored, inserts the news, and then inserts one
 * detail row per content. The readers rebuild News and Content objects from cursors, and
 * getNewsDetails attaches the contents in contentNo order. LaoXinApp.sessionUser must be set
 * before any read, write or delete, because every query filters on its userID.
 */
package com.weldanor.LaoXin.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.weldanor.LaoXin.LaoXinApp;
import com.weldanor.LaoXin.dbobjects.Content;
import com.weldanor.LaoXin.dbobjects.News;
import com.weldanor.LaoXin.util.LaoXinUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("unused")
public class ReadLaterDatabaseHelper extends SQLiteOpenHelper
{
	// Logcat tag
	private static final String LOG = ReadLaterDatabaseHelper.class.getName();

	/**
	 * Overwritten with the latest caller's application context on each getInstance call.
	 */
	private static Context context;
	// Database Version
	private static final int DATABASE_VERSION = 2;

	// Database Name
	private static final String DATABASE_NAME = "LaoXin";

	// Table Names
	private static final String TABLE_NEWS = "News";
	/**
	 * NewsDetails has no primary key, so inserting the same content twice stores two rows;
	 * createNews avoids this by removing a news's detail rows through deleteNews before re-adding
	 * them.
	 */
	private static final String TABLE_NEWSDETAILS = "NewsDetails";

	// News Table - column names
	private static final String INSERT_DATETIME_STAMP = "modifieddate";

	/**
	 * Shared helper built on the first getInstance call; getInstance is synchronized, so
	 * concurrent first calls cannot build two.
	 */
	private static ReadLaterDatabaseHelper sInstance;

	// Creating Tables
	public static final String CREATE_TABLE_NEWS = "CREATE TABLE IF NOT EXISTS " + TABLE_NEWS + 
			"(newsID INTEGER NOT NULL,"
			+ "userID INTEGER NOT NULL,"
			+ "newsTitle TEXT,"
			+ "newsDescription TEXT,"
			+ "publish TEXT," 
			+ "isChatEnable INTEGER," 
			+ "isVoteEnable INTEGER," 
			+ "isBreakingNews INTEGER," 
			+ "newsViewCount INTEGER," 
			+ "voteUpCount INTEGER," 
			+ "voteDownCount INTEGER," 
			+ "category INTEGER," 
			+ "voted INTEGER,"
			+ "commentCount INTEGER,"
			+ "shareCount INTEGER," 
			+ "mainContent TEXT," 
			+ "mainImageURL TEXT,"
			+ "mainImageURLLink TEXT," 
			+ "newsSource TEXT," 
			+ "reportBy TEXT," 
			+ "reportorImage TEXT," 
			+ "publishEasyDate TEXT," 
			+ "easyNewsViewCount TEXT," 
			+ "easyVoteUpCount TEXT," 
			+ "easyVoteDownCount TEXT," 
			+ "easyCommentCount TEXT," 
			+ "modifieddate DATETIME"
			+ ",PRIMARY KEY (newsID,userID)" 
			+ ")";

	// NewsDetails table create statement
	public static final String CREATE_TABLE_NEWSDETAILS = "CREATE TABLE IF NOT EXISTS " + TABLE_NEWSDETAILS + "("
			+ "newsID INTEGER NOT NULL,"
			+ "userID INTEGER NOT NULL,"
			+ "contentID INTEGER," 
			+ "contentNo INTEGER," 
			+ "contentType INTEGER," 
			+ "contentDetail TEXT," 
			+ "contentReference TEXT" 
			+ ")";

	/**
	 * Both the static context and the helper, built only once, hold the application context, so
	 * no activity that calls this is kept.
	 */
	public static synchronized ReadLaterDatabaseHelper getInstance(Context context) {
		ReadLaterDatabaseHelper.context = context.getApplicationContext();
		// Later calls reuse the first helper, even when they pass a different context.
		if (sInstance == null) {
			sInstance = new ReadLaterDatabaseHelper(context.getApplicationContext());
		}
		return sInstance;
	}
	
	/**
	 * getWritableDatabase opens the file here, creating it or running onUpgrade if needed, and the
	 * IF NOT EXISTS statements then run on every construction; calling this constructor directly
	 * bypasses the shared instance.
	 */
	public ReadLaterDatabaseHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		
		// tables are created here rather than in onCreate
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(CREATE_TABLE_NEWS);
		db.execSQL(CREATE_TABLE_NEWSDETAILS);
	}

	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		
	}

	/**
	 * Runs inside getWritableDatabase when the stored version is below DATABASE_VERSION (2).
	 * Dropping the tables discards saved news for every user, and since onCreate does nothing, the
	 * constructor's CREATE statements that follow are what rebuild the empty tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		// on upgrade drop older tables
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NEWS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NEWSDETAILS);

		onCreate(db);
	}
	
	public long createNews(News newsObj) 
	{
	    SQLiteDatabase db = this.getWritableDatabase();
	    
	    ContentValues values = new ContentValues();
	    // This newsID, paired with the session userID rather than a field of newsObj, forms the
	    // News primary key, so each user can keep their own copy of the same article.
	    values.put("newsID", newsObj.newsID);
	    values.put("userID", LaoXinApp.sessionUser.userID);
	    values.put("newsTitle", newsObj.newsTitle);
	    values.put("newsDescription", newsObj.newsDescription);
	    // Requires newsObj.publish to be non-null because toString is called on it; the readers
	    // pass this stored text to LaoXinUtils.convertStringToDate.
	    values.put("publish", newsObj.publish.toString());
	    values.put("isChatEnable", newsObj.isChatEnable);
	    values.put("isVoteEnable", newsObj.isVoteEnable);
	    values.put("isBreakingNews", newsObj.isBreakingNews);
	    values.put("newsViewCount", newsObj.newsViewCount);
	    values.put("voteUpCount", newsObj.voteUpCount);
	    values.put("voteDownCount", newsObj.voteDownCount);
	    values.put("category", newsObj.category);
	    // Several column names differ from the field names (voted, reportorImage,
	    // easyVoteUpCount), and the read methods use the same pairs, so renaming a column means
	    // changing both sides.
	    values.put("voted", newsObj.isVoted);
	    values.put("commentCount", newsObj.commentCount);
	    values.put("shareCount", newsObj.shareCount);
	    values.put("mainContent", newsObj.mainContent);
	    values.put("mainImageURL", newsObj.mainImageURL);
	    values.put("mainImageURLLink", newsObj.mainImageURLLink);
	    values.put("newsSource", newsObj.newsSource);
	    values.put("reportBy", newsObj.reportBy);
	    values.put("reportorImage", newsObj.reportorImageURL);
	    values.put("publishEasyDate", newsObj.publishEasyDate);
	    values.put("easyNewsViewCount", newsObj.easyNewsViewCount);
	    values.put("easyVoteUpCount", newsObj.easyNewsVoteUpCount);
	    values.put("easyVoteDownCount", newsObj.easyVoteDownCount);
	    values.put("easyCommentCount", newsObj.easyCommentCount);
	    // The stamp is taken before the deletes below and has one-second resolution; getOldestNews
	    // orders on it, so rows saved within the same second tie.
	    values.put(INSERT_DATETIME_STAMP, getDateTime());
	     
	    // A news saved before is replaced, so its rows are not stored twice.
	    deleteNews(newsObj);
	    //insert row, delete oldest news if total news stored is 10 or more
	    News oldestNews = getOldestNews();
	    // getOldestNews returns non-null only once the session user holds 10 or more rows, so at
	    // most one row is removed per insert.
	    if(oldestNews != null)
	    {
	    	// Example: with 10 rows stored and a new article, the oldest row and its details go,
	    	// leaving 9, and the insert brings the total back to 10. Re-saving an article already
	    	// stored drops its copy first, leaving 9, so nothing is evicted.
	    	deleteNews(oldestNews);
	    }
	    
	    // This returns the SQLite row ID, or -1 on failure.
	    long newsID = db.insert(TABLE_NEWS, null, values);
	    
	    // Each content is filed under its own newsID field, not newsObj.newsID, so deleteNews and
	    // getAllNewsDetailsByNewsID find it only when the two match. A null list stores the news
	    // with no detail rows.
	    if(newsObj.listContents!= null)
	    {
		    for(Content c: newsObj.listContents)
		    {
		    	createNewsDetail(c);
		    }
	    }
	    
	    return newsID;
	}
	
	/**
	 * Inserts a single detail row for the session user and returns its SQLite row ID, or -1 on
	 * failure; it does not check for an existing copy.
	 */
	public long createNewsDetail(Content contentObj)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("newsID", contentObj.newsID);
		values.put("userID", LaoXinApp.sessionUser.userID);
		values.put("contentID", contentObj.contentID);
		values.put("contentNo", contentObj.contentNo);
		values.put("contentType", contentObj.contentType);
		values.put("contentDetail", contentObj.contentDetail);
		values.put("contentReference", contentObj.contentReference);
		
		long newsContentID = db.insert(TABLE_NEWSDETAILS, null, values);
		
		return newsContentID;
	}
	

	/**
	 * Returns null while the session user has fewer than 10 rows, which is how createNews knows
	 * not to evict.
	 */
	public News getOldestNews() 
	{
		News newsObj = null;
        SQLiteDatabase db = this.getReadableDatabase();
        
        // if stored news is 10 or more, retrieve oldest news
        if(getNewsCount() >= 10)
        {
	        // Taking the smallest stamp with LIMIT 1 selects the session user's earliest stored
	        // row.
	        String selectQuery = "SELECT * FROM " + TABLE_NEWS + " WHERE userID = " + LaoXinApp.sessionUser.userID + " ORDER BY "+INSERT_DATETIME_STAMP + " ASC LIMIT 1";
	        Log.i(LOG, selectQuery);
	
	        Cursor c = db.rawQuery(selectQuery, null);
	        if (c != null && c.getCount()>0)
	        {
	        	c.moveToFirst();
	        	// The returned object carries no contents; createNews only needs its newsID to
	        	// delete it.
	        	newsObj = extractNewsFromCursor(c);
	        }
	        if (c != null) c.close();
        }
        return newsObj;
	}
	

	/**
	 * Returns null when the session user has not saved this newsID.
	 */
	public News getNewsDetails(int newsID) 
	{
		News newsObj = null;
	    SQLiteDatabase db = this.getReadableDatabase();
	    String selectQuery = "SELECT * FROM " + TABLE_NEWS + " WHERE newsID = " + newsID + " AND userID = " + LaoXinApp.sessionUser.userID;
	    Log.i(LOG, selectQuery);
	
	    Cursor c = db.rawQuery(selectQuery, null);
	    if (c != null && c.getCount()>0)
	    {
	    	c.moveToFirst();
	        	newsObj = extractNewsFromCursor(c);
	        	// Contents come back sorted by contentNo, and an empty list is stored when none
	        	// exist.
	        	newsObj.listContents = getAllNewsDetailsByNewsID(newsID);
	    }
	    if (c != null) c.close();
	    
	    return newsObj;
	}
	
	/**
	 * Starts at the cursor's current row, which the caller must already have positioned, and
	 * rewrites newsObj for each following row, so the result holds the last row's values and the
	 * cursor ends past its last row. It sets no contents and leaves closing the cursor to the
	 * caller.
	 */
	public News extractNewsFromCursor(Cursor c)
	{
		News newsObj = null;
		
		do
		{
			newsObj = new News();
			newsObj.newsID  = c.getInt(c.getColumnIndex("newsID"));
    		newsObj.newsTitle = c.getString(c.getColumnIndex("newsTitle"));
    		newsObj.newsDescription  = c.getString(c.getColumnIndex("newsDescription"));
    		newsObj.publish = LaoXinUtils.convertStringToDate(c.getString(c.getColumnIndex("publish")));
    		newsObj.isChatEnable = c.getInt(c.getColumnIndex("isChatEnable"));
			newsObj.isVoteEnable = c.getInt(c.getColumnIndex("isVoteEnable"));
			newsObj.isBreakingNews = c.getInt(c.getColumnIndex("isBreakingNews"));
			newsObj.newsViewCount = c.getInt(c.getColumnIndex("newsViewCount"));
			newsObj.voteUpCount = c.getInt(c.getColumnIndex("voteUpCount"));
			newsObj.voteDownCount = c.getInt(c.getColumnIndex("voteDownCount"));
			newsObj.category  = c.getInt(c.getColumnIndex("category"));
			newsObj.isVoted = c.getInt(c.getColumnIndex("voted"));
			newsObj.commentCount = c.getInt(c.getColumnIndex("commentCount"));
			newsObj.shareCount = c.getInt(c.getColumnIndex("shareCount"));
			newsObj.mainContent = c.getString(c.getColumnIndex("mainContent"));
			newsObj.mainImageURL = c.getString(c.getColumnIndex("mainImageURL"));
			newsObj.mainImageURLLink = c.getString(c.getColumnIndex("mainImageURLLink"));
			newsObj.newsSource = c.getString(c.getColumnIndex("newsSource"));
			newsObj.reportBy= c.getString(c.getColumnIndex("reportBy"));
			newsObj.reportorImageURL = c.getString(c.getColumnIndex("reportorImage"));
			newsObj.publishEasyDate = c.getString(c.getColumnIndex("publishEasyDate"));
			newsObj.easyNewsViewCount = c.getString(c.getColumnIndex("easyNewsViewCount"));
			newsObj.easyNewsVoteUpCount = c.getString(c.getColumnIndex("easyVoteUpCount"));
			newsObj.easyVoteDownCount = c.getString(c.getColumnIndex("easyVoteDownCount"));
			newsObj.easyCommentCount = c.getString(c.getColumnIndex("easyCommentCount"));
		}
		
		while(c.moveToNext());
		
		return newsObj;
	}
	
	/**
	 * Returns an empty list when the table is missing or the user has nothing saved. Contents are
	 * not loaded, and with no ORDER BY the row order is up to SQLite.
	 */
	public ArrayList<News>getAllNews()
	{
		ArrayList<News> listNews = new ArrayList<News>();
		
		// only if news table exists, fetch data
		if(checkIfTableExist(TABLE_NEWS))
		{
	        String selectQuery = "SELECT * FROM " + TABLE_NEWS + " WHERE userID = " + LaoXinApp.sessionUser.userID;
	        Log.i(LOG, selectQuery);
	        
	        Cursor c = getReadableDatabase().rawQuery(selectQuery, null);
	        c.getCount();
	        // moveToFirst returns false on an empty result, which skips the loop.
	        if (c.moveToFirst())
	        {
	            do 
	            {
	            	News newsObj = new News();
	            	newsObj.newsID  = c.getInt(c.getColumnIndex("newsID"));
	            	newsObj.newsTitle = c.getString(c.getColumnIndex("newsTitle"));
	            	newsObj.newsDescription  = c.getString(c.getColumnIndex("newsDescription"));
	            	newsObj.publish = LaoXinUtils.convertStringToDate(c.getString(c.getColumnIndex("publish")));
	            	newsObj.isChatEnable = c.getInt(c.getColumnIndex("isChatEnable"));
	    			newsObj.isVoteEnable = c.getInt(c.getColumnIndex("isVoteEnable"));
	    			newsObj.isBreakingNews = c.getInt(c.getColumnIndex("isBreakingNews"));
	    			newsObj.newsViewCount = c.getInt(c.getColumnIndex("newsViewCount"));
	    			newsObj.voteUpCount = c.getInt(c.getColumnIndex("voteUpCount"));
	    			newsObj.voteDownCount = c.getInt(c.getColumnIndex("voteDownCount"));
	    			newsObj.category  = c.getInt(c.getColumnIndex("category"));
	    			newsObj.isVoted = c.getInt(c.getColumnIndex("voted"));
	    			newsObj.commentCount = c.getInt(c.getColumnIndex("commentCount"));
	    			newsObj.shareCount = c.getInt(c.getColumnIndex("shareCount"));
	    			newsObj.mainContent = c.getString(c.getColumnIndex("mainContent"));
	    			newsObj.mainImageURL = c.getString(c.getColumnIndex("mainImageURL"));
	    			newsObj.mainImageURLLink = c.getString(c.getColumnIndex("mainImageURLLink"));
	    			newsObj.newsSource = c.getString(c.getColumnIndex("newsSource"));
	    			newsObj.reportBy= c.getString(c.getColumnIndex("reportBy"));
	    			newsObj.reportorImageURL = c.getString(c.getColumnIndex("reportorImage"));
	    			newsObj.publishEasyDate = c.getString(c.getColumnIndex("publishEasyDate"));
	    			newsObj.easyNewsViewCount = c.getString(c.getColumnIndex("easyNewsViewCount"));
	    			newsObj.easyNewsVoteUpCount = c.getString(c.getColumnIndex("easyVoteUpCount"));
	    			newsObj.easyVoteDownCount = c.getString(c.getColumnIndex("easyVoteDownCount"));
	    			newsObj.easyCommentCount = c.getString(c.getColumnIndex("easyCommentCount"));
	            	
	    			listNews.add(newsObj);
	            } 
	            
	            while (c.moveToNext());
	        }
	        c.close();
		}
        return listNews;
	}
	
	/**
	 * Unlike getAllNews, this does not check that the table exists first.
	 */
	public ArrayList<Content>getAllNewsDetailsByNewsID(int newsID)
	{
		ArrayList<Content> newsContents = new ArrayList<Content>();
        String selectQuery = "SELECT * FROM " + TABLE_NEWSDETAILS + " WHERE newsID = " + newsID + " AND userID = " + LaoXinApp.sessionUser.userID + " ORDER BY contentNo ASC";
        Log.i(LOG, selectQuery);
 
        Cursor c = getReadableDatabase().rawQuery(selectQuery, null);
        if (c.moveToFirst())
        {
            do 
            {
	        	Content contentObj= new Content();
	        	contentObj.newsID = c.getInt(c.getColumnIndex("newsID")); 
	        	contentObj.contentID = c.getInt(c.getColumnIndex("contentID"));
	        	contentObj.contentNo = c.getInt(c.getColumnIndex("contentNo"));
	        	contentObj.contentType = c.getInt(c.getColumnIndex("contentType"));
	        	contentObj.contentDetail = c.getString(c.getColumnIndex("contentDetail"));
	        	contentObj.contentReference = c.getString(c.getColumnIndex("contentReference"));
                
	        	newsContents.add(contentObj);
            } 
            
            while (c.moveToNext());
        }
        c.close();
	    return newsContents;
	}

	/**
	 * Counts the session user's rows. Returns 0 when the table does not exist.
	 */
	public int getNewsCount() 
	{
		int count = 0;
		
		if(checkIfTableExist(TABLE_NEWS))
		{
			// The count comes from getCount on a full row query; the userID is bound as a ?
			// argument instead of being joined into the SQL text.
			String countQuery = "SELECT  * FROM " + TABLE_NEWS + " WHERE userID = ?";
			Cursor cursor = getReadableDatabase().rawQuery(countQuery, new String[] { Integer.toString(LaoXinApp.sessionUser.userID) });
			count =  cursor.getCount();
			cursor.close();
		}
		return count;
	}

	/**
	 * Only newsObj.newsID is read. Rows are removed from both tables for the session user only,
	 * and a news that is not stored changes nothing.
	 */
	public void deleteNews(News newsObj)
	{
	    SQLiteDatabase db = this.getWritableDatabase();
	    
	    //delete the news and all its contents
	    db.delete(TABLE_NEWS, "newsID = " + Integer.toString(newsObj.newsID) + " AND userID = " + LaoXinApp.sessionUser.userID, null);
	    db.delete(TABLE_NEWSDETAILS, "newsID = " + Integer.toString(newsObj.newsID) + " AND userID = " + LaoXinApp.sessionUser.userID, null);
	}
	
	/**
	 * Rows belonging to other users are kept.
	 */
	public void deleteAllNews()
	{
	    SQLiteDatabase db = this.getWritableDatabase();
	    
	    //delete all news and all its contents
	    db.delete(TABLE_NEWS, "userID = " + LaoXinApp.sessionUser.userID, null);
	    db.delete(TABLE_NEWSDETAILS, "userID = " + LaoXinApp.sessionUser.userID, null);
	}

	//function to check if table exists
	public boolean checkIfTableExist(String tableName)
	{
		boolean isExist = false;
		
		// Table names in sqlite_master are unique, so this matches at most one row, bound through
		// the ? argument.
		String selectQuery = "SELECT name FROM sqlite_master WHERE type='table' AND name=?";
		Cursor c = getReadableDatabase().rawQuery(selectQuery, new String[] { tableName });
		
	    c.getCount();
	    // The table counts as existing as soon as a row with a non-null name is found.
	    if (c.moveToFirst())
	    {
	        do 
	        {
	        	String name = c.getString(c.getColumnIndex("name"));
	        	if(name != null)
	        	{
	        		isExist = true;
	        	}
	        }
	        
	        while (c.moveToNext());
	    }
	    c.close();
		
		return isExist;
	}
	
	// closing database
	public void closeDB() 
	{
	   // getReadableDatabase opens the database if it is closed before this closes it; a later
	   // helper call through getReadableDatabase or getWritableDatabase opens it again.
	   SQLiteDatabase db = this.getReadableDatabase();
	   if (db != null && db.isOpen()) 
	      db.close();
	}
	
	private String getDateTime() 
	{
	    // The fields run from the largest unit to the smallest and are zero-padded, so comparing
	    // the text, as the ORDER BY in getOldestNews does, follows time order; the time is in the
	    // device's default time zone.
	    SimpleDateFormat dateFormat = new SimpleDateFormat(
	            "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	    Date date = new Date();
	    return dateFormat.format(date);
	}
	

}
