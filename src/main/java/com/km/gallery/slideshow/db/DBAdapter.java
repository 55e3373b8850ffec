/*
 * Wraps a SQLite database holding two tables: one row per slide show (music, cover path, save
 * time) and one row per photo, linked to its show by the show's _id. The constructor builds the
 * helper and opens the database at once, falling back to a readable handle if a writable one
 * cannot be had. addSlideShow inserts the show row first and uses the returned row id as the link
 * value for every photo row. Both query methods hand back cursors already moved to their first
 * row. The nested helper runs the same two CREATE TABLE statements on first open and on version
 * upgrade.
 */
package com.km.gallery.slideshow.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * Database adapter to manage persistence in SQLite database.
 * 
 * 
 */
public class DBAdapter {
	// The database version.
	private static final byte DATABASE_VERSION = 1;
	// The database name.
	private static final String DATABASE_NAME = "lite.db";
	// The database
	private SQLiteDatabase db;
	// The database helper
	private DatabaseHelper mOpenHelper;
	
	private static final String TAG = "KM";
	
	private Context context;

	private static final String SLIDESHOW = "slideshow";
	private static final String PHOTOS = "photos";
	
	/**
	 * The _id autoincrements, date is required and holds the millisecond time written by
	 * addSlideShow, and front_url holds the first photo's path.
	 */
	public static final String SLIDE_SHOW_TABLE_CREATE = "CREATE TABLE " + SLIDESHOW + " (" + SlideShow._id + " INTEGER PRIMARY KEY AUTOINCREMENT," + SlideShow.music + " TEXT, " + SlideShow.front_url + " TEXT, " + SlideShow.date +" INTEGER NOT NULL  );";
	/**
	 * photoid is the row's own key, while _id holds the owning show's id and is not unique, so one
	 * show can have many photo rows.
	 */
	public static final String PHOTOS_TABLE_CREATE = "CREATE TABLE " + PHOTOS + " (" + Photos.photoid + " INTEGER PRIMARY KEY AUTOINCREMENT," + Photos._id + " INTEGER, " + Photos.url +" TEXT );";

	/**
	 * Column names shared by the CREATE statements, the queries here and MySlideShows when it
	 * reads cursors.
	 */
	public interface SlideShow {
		String _id = "_id";
		String music = "music";
		String front_url = "front_url";
		String date = "date";
	}

	public interface Photos {
		String _id = "_id";
		String photoid = "photoid";
		String url = "url";
	}


	public Context getContext()
	{
		return context;
	}
	/**
	 * Opens the database immediately, so callers can use an instance without calling open first.
	 */
	public DBAdapter(Context context) {

		mOpenHelper = new DatabaseHelper(context, DATABASE_NAME, null,
				DATABASE_VERSION);
		this.context = context;
		open();
		
	}

	/**
	 * Open the database.
	 * 
	 * @return {@code this}.
	 */
	public DBAdapter open() throws SQLiteException {
		// If a writable handle cannot be opened, a readable one is tried instead; an
		// SQLiteException from that second call reaches the caller.
		try {
			this.db = mOpenHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			this.db = mOpenHelper.getReadableDatabase();
		}
		return this;
	}

	public void close() {
		if (this.db != null && this.db.isOpen()) {
			this.db.close();
		}
		
		Log.d("dbadapter","********* DB Adapter Close***************");
	}

	/**
	 * Is the underlying database open?
	 * 
	 * @return True if an underlying database is open, false otherwise.
	 */
	public boolean isOpen() {

		return ((this.db != null) ? this.db.isOpen() : false);
	}

	public void dropTable(String tableName) {
		this.db.execSQL("DROP TABLE IF EXISTS " + tableName + ";");
	}

	public void createTables() {
		Log.e("dbadapter","**********OnCreate***********************");

		// The statements have no IF NOT EXISTS, so this throws SQLiteException when the tables
		// already exist.
		mOpenHelper.createTables(this.db);
	}
	
	public void addSlideShow(String music,ArrayList<String> arl)
	{
		
		ContentValues cv = new ContentValues();
		cv.put(SlideShow.music, music);
		// The first photo becomes the cover; an empty list stores a null front_url.
		cv.put(SlideShow.front_url, arl.size() > 0 ? arl.get(0) : null);
		cv.put(SlideShow.date, System.currentTimeMillis());

		// Returns the new row id, or -1 if nothing was inserted; with -1 no photo rows are
		// written. Example: a new show gets id 3, and each path in arl is stored with _id 3, in
		// list order.
		long result = this.db.insertWithOnConflict(
				SLIDESHOW, null, cv,
				SQLiteDatabase.CONFLICT_IGNORE);
		if (result != -1) {
			for(String url : arl)
			{
				ContentValues cv1 = new ContentValues();
				cv1.put(Photos._id, result);
				cv1.put(Photos.url, url);
				this.db.insertWithOnConflict(
						PHOTOS, null, cv1,
						SQLiteDatabase.CONFLICT_IGNORE);
				
				Log.v(TAG,"Saving URL :" + url);
			}
		}
	}

	public void deleteTable(String tableName) {
		// Removes every row but keeps the table.
		this.db.execSQL("DELETE FROM " + tableName + ";");
	}
	
	public Cursor getAllSlideShowCursor()
	{

		
		Cursor cursor = null;
		try {
			// Selects all shows with no ORDER BY.
			String query = "SELECT " + SLIDESHOW + "." + SlideShow._id + "," + SlideShow.date + "," + SlideShow.music + "," + SlideShow.front_url +" from " +SLIDESHOW +";";
			cursor = this.db.rawQuery(query, null);
	
			// On an empty table moveToFirst returns false and the cursor is still returned; if the
			// query throws, null is returned.
			cursor.moveToFirst();
	
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return cursor;
	}
	
	public Cursor getShowCursor(String _id)
	{
		
		Cursor cursor = null;
		try {
			// The show id is bound as a parameter, and only that show's photos come back.
			String query = "SELECT " +  Photos._id + "," + Photos.url + " from " + PHOTOS + " where " + Photos._id + "=?;";
			cursor = this.db.rawQuery(query, new String[] { _id });
	
			cursor.moveToFirst();
	
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return cursor;
		
		
		
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context cont, String databaseName,
				SQLiteDatabase.CursorFactory cursorFactory, int databaseVersion) {
			super(cont, databaseName, cursorFactory, databaseVersion);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			
			
			createTables(db);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.e("dbadapter","***************OnUpgrade*********************");

			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");

			// Calls onCreate, which runs the same CREATE TABLE statements on the existing
			// database.
			onCreate(db);
		}

		/**
		 * Called from both onCreate and DBAdapter.createTables.
		 */
		public void createTables(SQLiteDatabase db) {
			Log.e("dbadapter","***********Database Created*****************");
			db.execSQL(SLIDE_SHOW_TABLE_CREATE);
			db.execSQL(PHOTOS_TABLE_CREATE);

		}
	}
}
