/*
 * Opens the app's SQLite database and builds the collection and download tables from the column
 * names in DemoEntryContract. CollectionsDao and DownloadDao each create a new instance per call
 * and open it for reading or writing.
 */
package com.pelvirex.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvirex.sqlite.DemoEntryContract.Collection;
import com.pelvirex.sqlite.DemoEntryContract.Download;

public class DbHelper extends SQLiteOpenHelper {

        // 数据库名称
        private static final String DATABASE_NAME = "CollectionSQLiteDemo.db";
        /**
         * SQLiteOpenHelper compares this number with the version stored in the database file, and
         * calls onUpgrade only when this number is higher.
         */
        private static final int DATABASE_VERSION = 1;

        public DbHelper(Context context) {
                super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
                // onCreate runs only when the database file does not exist yet, so both tables are
                // created together on first open.
                db.execSQL(CREATE_TABLE_COLLECTION);
                db.execSQL(CREATE_TABLE_DOWNLOAD);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /**
         * The autoincrement _id gives each saved row a rising id, which the DAOs sort on to list
         * the newest rows first.
         */
        private static final String CREATE_TABLE_COLLECTION = "create table "
                        + Collection.TABLE_NAME + " (" 
                        + Collection._ID + " integer primary key autoincrement,"
                        + Collection.USERID + " varchar," 
                        + Collection.NEWSID + " integer," 
                        + Collection.NAME + " varchar,"
                        + Collection.AUTHOR + " varchar," 
                        + Collection.COVER + " varchar," 
                        + Collection.CREATED + " varchar,"
                        + Collection.FORWARDCOUNT + " integer,"
                        + Collection.READCOUNT + " integer,"
                        + Collection.STORECOUNT + " integer)";
        
        
        private static final String CREATE_TABLE_DOWNLOAD = "create table "
                + Download.TABLE_NAME + " (" 
                + Download._ID + " integer primary key autoincrement,"
                + Download.USERID + " varchar," 
                + Download.NEWSID + " integer," 
                + Download.TITLE + " varchar,"
                + Download.COVER + " varchar," 
                + Download.TIME + " varchar," 
                + Download.SOURCE + " varchar,"
                + Download.CONTENT + " varchar)";
}
