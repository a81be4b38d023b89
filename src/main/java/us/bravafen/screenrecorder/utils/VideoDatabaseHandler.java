/*
 * Keeps one SQLite table of recorded video file paths, one row per recording with an integer ID.
 * addVideo inserts a path, getAllVideoPaths reads every row into VideoItem objects, and
 * deleteVideo removes one row by ID. Each of these opens the database and closes it before
 * returning, so no connection is held between calls.
 */
package us.bravafen.screenrecorder.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class VideoDatabaseHandler extends SQLiteOpenHelper {
  
  /***Change this to change the database's version***/
  static int DATABASE_VERSION = 1;
  
  /***Each database needs a name***/
  static String DATABASE_NAME = "Screen2Vid DB";
  
  /***Names of table and columns inside our database***/
  String TABLE_VIDEO_PATHS = "Screen2Vid";
  /**
   * Declared integer primary key, so SQLite fills it in when addVideo inserts only the path.
   */
  String KEY_ID    = "ID";               // the primary key 
  String KEY_PATH  = "Path";             // text path
  

  
  public VideoDatabaseHandler(Context context) {
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
      /***Create table here***/
      String create_table  ="create table "
                        + TABLE_VIDEO_PATHS +" ( "
              + KEY_ID + " integer primary key, "
              + KEY_PATH + " text ) " ;
            
      db.execSQL(create_table); 
  }

  /**
   * Any version bump drops the table along with every stored path, then creates it empty.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      /***Drop table(s) below***/
      db.execSQL("Drop table if exists " + TABLE_VIDEO_PATHS);
      onCreate(db);
  }

  public long addVideo(String path){
	  SQLiteDatabase db = this.getWritableDatabase();
	  ContentValues   values = new ContentValues();
	  values.put( KEY_PATH, path);
	  // insert returns the new row's ID, or -1 if the insert failed, and the caller gets that
	  // value unchanged.
	  long lastID = db.insert(TABLE_VIDEO_PATHS, null, values);
	  db.close();
	  
	  return lastID;
  }
  
  public ArrayList<VideoItem> getAllVideoPaths(){
      SQLiteDatabase db = this.getWritableDatabase();
      
      String sql_findID = "select * from "
                + TABLE_VIDEO_PATHS ;

      Cursor cursor = db.rawQuery(sql_findID,null);
      
      ArrayList<VideoItem> vidList = new ArrayList<VideoItem>();
      
      while(cursor.moveToNext()){
    	  VideoItem vidItem = new VideoItem();
    	  // Columns are read by position, which relies on the order in onCreate: ID at 0 and Path
    	  // at 1.
    	  vidItem.setId(cursor.getInt(0));
    	  vidItem.setPath(cursor.getString(1));
    	  
    	  vidList.add(vidItem);
      }

      cursor.close();
      db.close();
      
      return vidList;
  }
  
  public void deleteVideo(int id){
      SQLiteDatabase db = this.getWritableDatabase();
      
      // The ID is bound as text through the ? placeholder. An ID with no matching row deletes
      // nothing and raises no error.
      db.delete(TABLE_VIDEO_PATHS, KEY_ID + " = ? ", new String[]{""+id});

      db.close();
      
  }
}
