/*
 * Manages one Category table in the "LaoXin" SQLite database through a single shared helper from
 * getInstance. createCategory optionally clears the table, then for each category downloads its
 * two icons and stores them as blobs next to their URLs, numbering rows in list order.
 * getAllCategory reads rows back in that order and turns the blobs into bitmaps, while the other
 * methods change the subscription flag, count rows, read a stored modified date or delete every
 * row. Downloads happen on the calling thread inside createCategory.
 */
package com.weldanor.LaoXin.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.weldanor.LaoXin.dbobjects.NewsCategory;
import com.weldanor.LaoXin.util.LaoXinUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CategoryDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Refreshed with the application context on every getInstance call.
     */
    private static Context context;
    private static CategoryDatabaseHelper sInstance;

    // Database Logger Tag
    private static final String LOG = CategoryDatabaseHelper.class.getName();

    // Database Version
    private static final int DATABASE_VERSION = 2;

    // Database Name
    private static final String DATABASE_NAME = "LaoXin";

    // Table Names
    private static final String TABLE_CATEGORY = "Category";

    // Category Table - column names
    private static final String KEY_SEQUENCE_CATEGORY = "sequence";
    /**
     * Primary key of the table, so inserting a category id that already exists fails and insert
     * returns -1 for that row.
     */
    private static final String KEY_CATEGORYID = "categoryID";
    private static final String KEY_CATEGORYNAME = "categoryName";
    private static final String KEY_ACTIVEURL = "activeImageURL";
    private static final String KEY_INACTIVEURL = "inactiveImageURL";
    private static final String KEY_ACTIVEBLOB = "activeImageBlob";
    private static final String KEY_INACTIVEBLOB = "inactiveImageBlob";
    private static final String KEY_HASSUBSCRIBED = "hasSubscribed";
    /**
     * Stored as the string from dateTimeStamp and parsed back by getCategoryLastUpdate.
     */
    private static final String KEY_MODIFIEDDATE = "modifieddate";

    // Table Create Statements
    //create category table
    private static final String CREATE_TABLE_CATEGORY = "CREATE TABLE IF NOT EXISTS "
            + TABLE_CATEGORY + "("
            + KEY_SEQUENCE_CATEGORY + " INTEGER NOT NULL,"
            + KEY_CATEGORYID + " INTEGER NOT NULL,"
            + KEY_CATEGORYNAME + " TEXT NOT NULL,"
            + KEY_ACTIVEURL + " TEXT,"
            + KEY_INACTIVEURL + " TEXT,"
            + KEY_ACTIVEBLOB + " BLOB,"
            + KEY_INACTIVEBLOB + " BLOB,"
        	+ KEY_HASSUBSCRIBED + " INTEGER DEFAULT 0,"
        	+ KEY_MODIFIEDDATE + " DATETIME,"
            + "PRIMARY KEY ("+ KEY_CATEGORYID +"))";

    /**
     * Both the static context and the instance, built only once, hold the application context,
     * so no activity that calls this is kept.
     */
    public static synchronized CategoryDatabaseHelper getInstance(Context context) {
    	CategoryDatabaseHelper.context = context.getApplicationContext();

        if (sInstance == null) {
            sInstance = new CategoryDatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }


    // The category table is created here rather than in onCreate
    public CategoryDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Opening the database here runs onUpgrade first when the version is older, which drops
        // the table; the CREATE IF NOT EXISTS that follows then makes it again, empty.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(CREATE_TABLE_CATEGORY);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORY);

        // create new tables
        onCreate(db);
    }

    //**********************************************
    // < Category >  CRUD operation
    //**********************************************
    //create Category
    public long createCategory(ArrayList<NewsCategory> listNewsCategoryObj, boolean isReload) { 	
    	// With isReload false, new rows are added to the existing ones, and any id already stored
    	// makes that insert fail.
    	if(isReload)
  		  this.deleteAllCategory(); 
    	
        SQLiteDatabase db = this.getWritableDatabase();
        // Sequence numbers start at 1 and follow list order; getAllCategory sorts by them.
        int idx = 1;

        for (NewsCategory newsCategoryObj : listNewsCategoryObj) {
            ContentValues values = new ContentValues();
            values.put(KEY_SEQUENCE_CATEGORY, idx);
            values.put(KEY_CATEGORYID, newsCategoryObj.categoryID);
            values.put(KEY_CATEGORYNAME, newsCategoryObj.iconName);
            values.put(KEY_ACTIVEURL, newsCategoryObj.selectedIcon);
            values.put(KEY_INACTIVEURL, newsCategoryObj.icon);
            values.put(KEY_HASSUBSCRIBED, newsCategoryObj.hasSubscribed);
            values.put(KEY_MODIFIEDDATE, newsCategoryObj.dateTimeStamp);
         
            // Any exception while downloading, converting or inserting skips this category's row
            // only; idx still increases, so with the second of three failing the stored sequences
            // are 1 and 3.
            try {
						newsCategoryObj.bmp_icon =
								LaoXinUtils.getBitmapFromURL(newsCategoryObj.icon,0,0);
						 newsCategoryObj.bmp_selectedIcon =
								 LaoXinUtils.getBitmapFromURL(newsCategoryObj.selectedIcon,0,0);
				    values.put(KEY_ACTIVEBLOB, LaoXinUtils.getBytes(newsCategoryObj.bmp_selectedIcon));
            values.put(KEY_INACTIVEBLOB, LaoXinUtils.getBytes(newsCategoryObj.bmp_icon));
					  
					  
				    long result = db.insert(TABLE_CATEGORY, null, values);
					  Log.d("CategoryDatabaseHelper", "Insert record: "+result);
            } catch (Exception ex) {
            	ex.printStackTrace();
            }   
                
            idx++;
        }         
        // Returns 1 whatever happened to the individual inserts.
        return 1L;
    }
      
    //selectAllCategories
    public ArrayList<NewsCategory> getAllCategory() {
        ArrayList<NewsCategory> listCategory = new ArrayList<NewsCategory>();

        String selectQuery = "SELECT * FROM " + TABLE_CATEGORY + " ORDER BY " + KEY_SEQUENCE_CATEGORY;

        Log.i(LOG, selectQuery);
        // Any failure is logged and the rows read so far are returned, so callers get an empty or
        // partial list rather than an exception.
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {
                	NewsCategory newsCategoryObj = new NewsCategory();
                    newsCategoryObj.categoryID = (c.getInt(c.getColumnIndex(KEY_CATEGORYID)));
                    newsCategoryObj.iconName = (c.getString(c.getColumnIndex(KEY_CATEGORYNAME)));
                    newsCategoryObj.selectedIcon = (c.getString(c.getColumnIndex(KEY_ACTIVEURL)));
                    newsCategoryObj.icon = (c.getString(c.getColumnIndex(KEY_INACTIVEURL)));
                    newsCategoryObj.hasSubscribed = (c.getInt(c.getColumnIndex(KEY_HASSUBSCRIBED)));
              
                    byte[] iconBlob = c.getBlob(c.getColumnIndex(KEY_INACTIVEBLOB));
                    newsCategoryObj.bmp_icon = LaoXinUtils.getImage(iconBlob);
               
                    byte[] selectedIconBlob = c.getBlob(c.getColumnIndex(KEY_ACTIVEBLOB));
                    newsCategoryObj.bmp_selectedIcon = LaoXinUtils.getImage(selectedIconBlob);
               
                    newsCategoryObj.dateTimeStamp = c.getString(c.getColumnIndex(KEY_MODIFIEDDATE));
                    
                    listCategory.add(newsCategoryObj);
                }while (c.moveToNext());
            }

            c.close();
        }  catch (Exception e) {
        	e.printStackTrace();
            Log.e("CategoryDatabaseHelper", e.getMessage());
        }

        return listCategory;
    }
    
    //check if table exists in database
    public boolean checkIfTableExist(String tableName) {
    	boolean isExist = false;
        // The table name is passed as a bound argument instead of being joined into the SQL.
        String selectQuery = "SELECT name FROM sqlite_master WHERE type='table' AND name=?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(tableName)});

        // looping through all rows
        if (c.moveToFirst()) {
            do {
            	String name = c.getString(c.getColumnIndex("name")) ;
            	if(name!=null){
            		isExist = true;
            	}
            }while (c.moveToNext());
        }

        c.close();
        return isExist;
    }

    //getCategoryCount
    public int getCategoryCount() {
        String countQuery = "SELECT * FROM " + TABLE_CATEGORY;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        // Counts rows by loading them all in a cursor, with no COUNT query.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
    
    //getCategoryLastUpdate
    public Date getCategoryLastUpdate() {
    	Date date = null;
    	String lastUpdate = null;
        // Takes the modified date of the row with the highest categoryID, not the most recent date
        // in the table.
        String countQuery = "SELECT modifieddate FROM Category ORDER BY categoryID DESC LIMIT 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        if (cursor.getCount() > 0)   {
            cursor.moveToFirst();
            lastUpdate = cursor.getString(cursor.getColumnIndex("modifieddate"));
        }
        cursor.close();
       
        // No rows, or a null date in that row, leaves the result null.
        if(lastUpdate!=null)
        	date = LaoXinUtils.convertStringToDate(lastUpdate);
        
        return date;
    }
    
    //update hasSubscribed record
    public int updateSubscribeStatus(NewsCategory newsCategoryObj) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_HASSUBSCRIBED, newsCategoryObj.hasSubscribed);
        
        // updating row
        int update = db.update(TABLE_CATEGORY, values, KEY_CATEGORYID + " = ?",new String[]{String.valueOf(newsCategoryObj.categoryID)});
        
        return  update; 
    }
    
    //update hasSubscribed record
    public int updateSubscribedCat(NewsCategory newsCategoryObj) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_HASSUBSCRIBED, newsCategoryObj.hasSubscribed);
        
        // updating row
        int update = db.update(TABLE_CATEGORY, values, KEY_CATEGORYID + " = ?",new String[]{String.valueOf(newsCategoryObj.categoryID)});
        
        return  update; 
    }
    
  //delete all categories when isReload
  	public void deleteAllCategory() {
        SQLiteDatabase db = this.getWritableDatabase();
      
       // Checks the table through sqlite_master first, so deleting when the table is missing does
       // nothing.
       if(checkIfTableExist(TABLE_CATEGORY))
           db.delete(TABLE_CATEGORY, null, null);
    }
  	
  //closeDB
    public void closeDB() {
        // getReadableDatabase may open the database before it is closed here; a later call on the
        // shared helper opens it again.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }
    
  //get datetime
    private String getDateTime() {
        // Formats the current time in the device's default locale with a 24-hour clock.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }  
}
