/*
 * Saves, lists, deletes and checks the news a user has downloaded, in the download table. Like
 * CollectionsDao, it opens a new DbHelper on each call and closes the database before returning.
 * insertNews and getAllNews read the user id from NewsMainActivity.user. One deleteNews overload
 * and checkDownload take the user id as an argument, and the other deleteNews removes a single row
 * by its _id.
 */
package com.pelvirex.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvirex.activities.NewsMainActivity;
import com.pelvirex.bean.News;
import com.pelvirex.bean.NewsDownload;
import com.pelvirex.sqlite.DemoEntryContract.Download;

import java.util.ArrayList;
import java.util.List;

public class DownloadDao { 

    
    private Context context;
    
  
    public DownloadDao(Context context) {
            this.context = context;
    }
    
    
    /**
     * 添加一条下载的新闻
     */
    public long insertNews(News news) {
            DbHelper dbHelper = new DbHelper(context);
            // 数据需要写入，所以用writable
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(Download.USERID, String.valueOf(NewsMainActivity.user.getId()));
            cv.put(Download.NEWSID, news.getId());
            // News fields are stored under other column names: name as title, created as time and
            // author as source.
            cv.put(Download.TITLE, news.getName());
            cv.put(Download.COVER, news.getCover());
            cv.put(Download.TIME, news.getCreated());
            cv.put(Download.SOURCE, news.getAuthor());
            cv.put(Download.CONTENT, news.getContent());
            
            // Returns the new row id, or -1 if SQLite rejected the insert.
            long result = db.insert(Download.TABLE_NAME, "", cv);
            db.close();
            return result;
    }

    /**
     * 查询当前用户下载的所有新闻
     */
    public List<NewsDownload> getAllNews() {
            List<NewsDownload> newsList = new ArrayList<NewsDownload>();
            DbHelper dbHelper = new DbHelper(context);
            // 只是查询，所以使用readable
            SQLiteDatabase db = dbHelper.getReadableDatabase();

           // The newest downloads come first, because _id rises with each insert.
           Cursor c = db.rawQuery((("select * from " + Download.TABLE_NAME + " where "+ Download.USERID + " like " + "?") + " order by "+ Download._ID + " desc"),
            		new String[] {String.valueOf(NewsMainActivity.user.getId())});
            while (c.moveToNext()) {
            		NewsDownload news = new NewsDownload();
            		// Unlike in CollectionsDao, the id set here is the row's own _id, which
            		// deleteNews(int) takes to remove exactly this row; the news id is stored
            		// separately through setNewsid.
            		news.setId(c.getInt(c.getColumnIndex(Download._ID)));
            		news.setUserid(c.getString(c.getColumnIndex(Download.USERID)));
            		news.setNewsid(c.getInt(c.getColumnIndex(Download.NEWSID)));
            		news.setTitle(c.getString(c.getColumnIndex(Download.TITLE)));
            		news.setCover(c.getString(c.getColumnIndex(Download.COVER)));
            		news.setTime(c.getString(c.getColumnIndex(Download.TIME)));
            		news.setSource(c.getString(c.getColumnIndex(Download.SOURCE)));
            		news.setContent(c.getString(c.getColumnIndex(Download.CONTENT)));
                    newsList.add(news);
            }
            c.close();
            db.close();
            return newsList;
    }

 
    /**
     * 删除指定用户下载的指定新闻
     */
    public void deleteNews(String userid, int newsid) {
            DbHelper dbHelper = new DbHelper(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Removes every row with this user and news id, so duplicates from repeated inserts
            // are all deleted.
            String whereClause = Download.USERID + "=?" + " and " + Download.NEWSID + "=?";
            String[] whereArgs = new String[] { String.valueOf(userid), String.valueOf(newsid)};
            db.delete(Download.TABLE_NAME, whereClause, whereArgs);
            db.close();
    }
    
    /**
     * Deletes the single row whose _id matches, as returned by getId on the items from getAllNews.
     */
    public void deleteNews(int id) {
    	 DbHelper dbHelper = new DbHelper(context);
         SQLiteDatabase db = dbHelper.getWritableDatabase();
         String whereClause = Download._ID + "=?";
         String[] whereArgs = new String[] { String.valueOf(id) };
         db.delete(Download.TABLE_NAME, whereClause, whereArgs);
         db.close();
    }
    
	/**
	 * True if at least one row matches the user id and news id; the cursor and database are closed
	 * on both branches.
	 */
	public boolean checkDownload(String userid, int newsid) {
		DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = db.rawQuery((("select * from " + Download.TABLE_NAME + " where "+ Download.USERID + " like " + "?") + " and " + Download.NEWSID + "=?"),
       		new String[] {String.valueOf(userid), String.valueOf(newsid)});
     if (c.moveToNext()) {
     	c.close();
    	db.close();
    	return true;
     } else {
    	c.close();
         db.close();
         return false;
     }
	}

}
