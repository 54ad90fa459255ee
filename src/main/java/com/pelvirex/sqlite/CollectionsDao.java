/*
 * Stores, lists, deletes and checks the news items a user has collected, in the collection table
 * of the local SQLite database. Each method creates a new DbHelper, opens the database, runs one
 * insert, query or delete, and closes the database before returning, so no connection is kept
 * between calls. insertNews, getAllNews and deleteNews read the user id from
 * NewsMainActivity.user, which must be set first; checkNews takes the user id as an argument.
 */
package com.pelvirex.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvirex.activities.NewsMainActivity;
import com.pelvirex.bean.News;
import com.pelvirex.sqlite.DemoEntryContract.Collection;

import java.util.ArrayList;
import java.util.List;

public class CollectionsDao { 

    
    /**
     * Passed to each new DbHelper.
     */
    private Context context;
    
  
    public CollectionsDao(Context context) {
            this.context = context;
    }
    
    
    /**
     * 添加一条收藏的新闻
     */
    public long insertNews(News news) {
            DbHelper dbHelper = new DbHelper(context);
            // 数据需要写入，所以用writable
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            // Stored as text because the userId column is declared varchar.
            cv.put(Collection.USERID, String.valueOf(NewsMainActivity.user.getId()));
            cv.put(Collection.NEWSID, news.getId());
            cv.put(Collection.NAME, news.getName());
            cv.put(Collection.AUTHOR, news.getAuthor());
            cv.put(Collection.COVER, news.getCover());
            cv.put(Collection.CREATED, news.getCreated());
            cv.put(Collection.FORWARDCOUNT, news.getForwardCount());
            cv.put(Collection.READCOUNT, news.getReadCount());
            cv.put(Collection.STORECOUNT, news.getStoreCount());
            
            // SQLiteDatabase.insert returns the new row id, or -1 if the insert failed, and the
            // value goes to the caller unchanged.
            long result = db.insert(Collection.TABLE_NAME, "", cv);
            db.close();
            return result;
    }

    /**
     * 查询当前用户收藏的所有新闻
     */
    public List<News> getAllNews() {
            List<News> newsList = new ArrayList<News>();
            DbHelper dbHelper = new DbHelper(context);
            // 只是查询，所以使用readable
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            // The autoincrement _id rises with each insert, so sorting on it descending lists the
            // most recently collected news first.
            Cursor c = db.rawQuery((("select * from " + Collection.TABLE_NAME + " where "+ Collection.USERID + " like " + "?") + " order by "+ Collection._ID + " desc"),
            		new String[] {String.valueOf(NewsMainActivity.user.getId())});
            while (c.moveToNext()) {
            		News news = new News();
            		// The id comes from the newsId column, not the row's _id, so each returned
            		// News carries the news id that deleteNews and checkNews take.
            		news.setId(c.getInt(c.getColumnIndex(Collection.NEWSID)));
                    news.setName(c.getString(c.getColumnIndex(Collection.NAME)));
                    news.setAuthor(c.getString(c.getColumnIndex(Collection.AUTHOR)));
                    news.setCover(c.getString(c.getColumnIndex(Collection.COVER)));
                    news.setCreated(c.getString(c.getColumnIndex(Collection.CREATED)));
                    news.setForwardCount(c.getInt(c.getColumnIndex(Collection.FORWARDCOUNT)));
                    news.setReadCount(c.getInt(c.getColumnIndex(Collection.READCOUNT)));
                    news.setStoreCount(c.getInt(c.getColumnIndex(Collection.STORECOUNT)));
                    newsList.add(news);
            }
            // The cursor is closed before the database it reads from.
            c.close();
            db.close();
            return newsList;
    }

 
    /**
     * 按新闻id删除收藏
     */
    public void deleteNews(int newsId) {
            DbHelper dbHelper = new DbHelper(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Only the current user's rows with this news id are removed; other users' rows stay.
            String whereClause = Collection.USERID + "=?" + " and " + Collection.NEWSID + "=?";
            String[] whereArgs = new String[] { String.valueOf(NewsMainActivity.user.getId()), String.valueOf(newsId) };
            db.delete(Collection.TABLE_NAME, whereClause, whereArgs);
            db.close();
    }
    
	/**
	 * Reports whether the given user has collected the given news id.
	 */
	public boolean checkNews(String userId, int newsId) {
		DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = db.rawQuery((("select * from " + Collection.TABLE_NAME + " where "+ Collection.USERID + " like " + "?") + " and " + Collection.NEWSID + "=?"),
        		new String[] {String.valueOf(userId), String.valueOf(newsId)});
      News news = new News();
      // If several rows match, only the name of the last one read is kept; with no match the name
      // stays unset.
      while (c.moveToNext()) {
              news.setName(c.getString(c.getColumnIndex(Collection.NAME)));
      }
      c.close();
      db.close();
      // True only when a matching row was found and its name is non-empty, so a row saved with an
      // empty or null name counts as not collected.
      if (news.getName() != null && !news.getName().equals("") && news.getName().length() > 0) {
    	  return true;
      } else {
    	  return false;
      }
	}

}
