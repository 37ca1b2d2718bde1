/*
 * Keeps drama records in a local SQLite table and seeds it from an XML asset. The helper creates
 * the table on first open, and on a schema version change it drops and recreates it. openDB must
 * run before loadData, saveDrama, getDramaList or clearTable, because they all use the db field it
 * sets. loadData parses the asset and inserts each record through saveDrama, and getDramaList
 * reads every row back.
 */
package com.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class DataBase extends SQLiteOpenHelper {

	/**
	 * Raising this runs onUpgrade, which discards all stored rows.
	 */
	private static final int SCHEMA_VERSION = 1;
	private static final String DATABASE_NAME = "BibleDrama.db";
	private Context mContext;	
	private SQLiteDatabase db;

	public DataBase(Context context) {
		super(context, DATABASE_NAME, null, SCHEMA_VERSION);
		mContext = context;
	}

	interface Tables {
		public static final String DRAMA = "Drama";		
	}

	
	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sbNames = new StringBuilder();		
		
		// _id is generated by SQLite and later read back as Drama.ID.
		sbNames.append("CREATE TABLE " + Tables.DRAMA + " (");
		sbNames.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sbNames.append(DBColumn.DramaColumn.DRAMA_TITLE + " TEXT,");
		sbNames.append(DBColumn.DramaColumn.DRAMA_THUMBNAIL + " TEXT,");
		sbNames.append(DBColumn.DramaColumn.DRAMA_URL + " TEXT,");
		sbNames.append(DBColumn.DramaColumn.DRAMA_SIZE + " TEXT)");

		db.execSQL(sbNames.toString());
	}

	/**
	 * path is relative to the app's assets. Any exception is printed and swallowed, and rows saved
	 * before the failure stay in the table.
	 */
	public void loadData(String path){
		try {
            /** Handling XML */
            SAXParserFactory spf= SAXParserFactory.newInstance();
            DramaParser dramaParser = new DramaParser();
            SAXParser sp = spf.newSAXParser();           
            try (InputStream inputStream= mContext.getAssets().open(path)) {
            	sp.parse(inputStream, dramaParser);
            }
            
      
            // Each record becomes its own insert, in parse order, with no surrounding transaction.
            ArrayList<Drama> lstData = dramaParser.getDramaList();
            for(Drama data : lstData){            	
            	saveDrama(data);            	
            }            
        } catch (Exception e) {
                e.printStackTrace();
        }
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping first lets onCreate run its CREATE TABLE without clashing with the old table.
		db.execSQL("DROP TABLE IF EXISTS " + Tables.DRAMA);
		onCreate(db);
	}

	// ****************************************/
	// ** Transaction to DB
	// ****************************************/

	public void openDB() {
		db = this.getWritableDatabase();
	}

	public void closeDB() {
		super.close();
		db.close();
	}

	/**
	 * ID is not written because SQLite assigns _id.
	 */
	public void saveDrama(Drama data) {			
		ContentValues values = new ContentValues();

		values.put(DBColumn.DramaColumn.DRAMA_TITLE, data.Title);
		values.put(DBColumn.DramaColumn.DRAMA_THUMBNAIL, data.Thumbnail);
		values.put(DBColumn.DramaColumn.DRAMA_URL, data.URL);
		values.put(DBColumn.DramaColumn.DRAMA_SIZE, data.Size);
		
		db.insert(Tables.DRAMA, null, values);
	}
	
	public ArrayList<Drama> getDramaList() {
		ArrayList<Drama> lstData = new ArrayList<Drama>();
		
		// All columns are read, with no filter or ordering.
		Cursor cur = db.query(Tables.DRAMA, null, null, null, null, null, null);		
		if(cur != null) {
			// For an empty table moveToFirst is false and an empty list is returned, not null.
			if(cur.moveToFirst()){
				do {
					Drama data = new Drama();
					data.ID = cur.getString(cur.getColumnIndex("_id"));
					data.Title = cur.getString(cur.getColumnIndex(DBColumn.DramaColumn.DRAMA_TITLE));
					data.Thumbnail = cur.getString(cur.getColumnIndex(DBColumn.DramaColumn.DRAMA_THUMBNAIL));
					data.URL = cur.getString(cur.getColumnIndex(DBColumn.DramaColumn.DRAMA_URL));
					data.Size = cur.getString(cur.getColumnIndex(DBColumn.DramaColumn.DRAMA_SIZE));
					lstData.add(data);
				}while(cur.moveToNext());
			}
			cur.close();
		}
		
		return lstData;
	}
	
	/**
	 * Removes every row but keeps the table itself.
	 */
	public void clearTable() {
        db.delete(Tables.DRAMA, null, null);
    }
}
