/*
 * Holds the table and column names shared by DbHelper's create statements and the two DAOs, with
 * one nested class per table.
 */
package com.pelvirex.sqlite;

import android.provider.BaseColumns;

public final class DemoEntryContract {

    public DemoEntryContract() {}

    /* Inner class that defines the table contents */
    public static abstract class Collection implements BaseColumns {
        /**
         * Implementing BaseColumns gives each table the _ID column name, which DbHelper uses as
         * the autoincrement primary key.
         */
        public static final String TABLE_NAME = "collection";
        public static final String USERID = "userId";
        public static final String NEWSID = "newsId";
        public static final String NAME = "name";
        public static final String AUTHOR = "author";
        public static final String COVER = "cover";
        public static final String CREATED = "created";
        public static final String FORWARDCOUNT = "forwardCount";
        public static final String READCOUNT = "readCount";
        public static final String STORECOUNT = "storeCount";
    }
    
    /**
     * Column names for the download table, which DownloadDao reads and writes.
     */
    public static abstract class Download implements BaseColumns {
        public static final String TABLE_NAME = "download";
        /**
         * These names are lower case, while Collection uses camel case, so each DAO must use the
         * constants of its own table.
         */
        public static final String USERID = "userid";
        public static final String NEWSID = "newsid";
        public static final String TITLE = "title";
        public static final String COVER = "cover";
        public static final String TIME = "time";
        public static final String SOURCE = "source";
        public static final String CONTENT = "content";
    }
}
