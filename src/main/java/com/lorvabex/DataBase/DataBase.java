/*
 * Stores news rows and favorite rows in one SQLite file through an inner SQLiteOpenHelper that
 * creates and upgrades both tables. open() must run first: it creates the helper, from which most
 * methods fetch the writable handle again, and it sets the shared handle that the other methods
 * use as it stands. News rows are unique by news id, so the string form of saveNews skips
 * duplicates, while favorites may repeat an id. endTransaction always commits what
 * beginTransaction started.
 */
package com.lorvabex.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DataBase {

	/**
	 * Shared handle, reassigned by many methods from getWritableDatabase, which returns the same
	 * database while it stays open.
	 */
	private SQLiteDatabase sqliteDatabase;
	/**
	 * Null until open(), so deleteAll checks it.
	 */
	private YGLifeDAO ygLifeDao;
	
	 private Context context;
	public DataBase(Context context) {
		
		this.context = context;
	}

    public void open(){
    	ygLifeDao = new YGLifeDAO(context);
    	
    	// A new helper is made on every call, but a handle that is already held and open is kept.
    	if (sqliteDatabase == null || !sqliteDatabase.isOpen())
    		sqliteDatabase = ygLifeDao.getWritableDatabase();
    }
    
    /**
     * Call only after open(); before that the handle is null. A transaction that this thread
     * began and did not end is rolled back first, so nothing since beginTransaction() is kept.
     */
    public void close(){
    	if (sqliteDatabase.inTransaction())
    		sqliteDatabase.endTransaction();
    	sqliteDatabase.close();
    }
    
    public boolean isOpen() {
    	if (sqliteDatabase != null)
    		return sqliteDatabase.isOpen();
    	return false;
    }
    
    public void deleteAll (){
    	if (ygLifeDao !=null)
    		ygLifeDao.deleteAll(sqliteDatabase);
    }
    
    /**
     * Calls nest: each needs its own endTransaction, and the outermost one commits the whole
     * batch.
     */
    public void beginTransaction(){
    	sqliteDatabase.beginTransaction();
    }
    
    public void endTransaction() {
    	sqliteDatabase.setTransactionSuccessful();
    	sqliteDatabase.endTransaction();
    }
    
    //////////////
    //Today News
    public Cursor getTodayNews( String news_id){
    	// Works again after close(), since the helper reopens the file. news_id is UNIQUE, so the
    	// cursor has at most one row; String.valueOf turns a null id into the text null.
    	sqliteDatabase = ygLifeDao.getWritableDatabase();
    	String arges = TableInfo.NEWS_ID +"= ?";
    	return sqliteDatabase.query(TableInfo.TB_NEWS, null, arges, new String[] { String.valueOf(news_id) }, null, null, null);
    }
    
 // 保存查询的信息  
	public long saveNews(ContentValues values) {
		// Returns the row id, or -1 if the insert fails, as for a news_id already stored.
		return sqliteDatabase.insert(TableInfo.TB_NEWS, null,
				values);
	}

	// content is the pre-joined value list placed inside values('...')
	public void saveNews(String content) {
		// Ten columns are named, so content must split into exactly ten fields or SQLite rejects
		// the count mismatch.
		String cmdStr = "INSERT OR IGNORE INTO tb_news" +
		    		"(" + TableInfo.NEWS_ID + ","+
		    		TableInfo.NEWS_TITLS + ","+
		    		TableInfo.NEWS_AUTHOR + ","+
		    		TableInfo.NEWS_DATE + ","+
		    		TableInfo.NEWS_OUTLINE + ","+
		    		TableInfo.NEWS_IMAGE_SMALL + ","+
		    		TableInfo.NEWS_IMAGE_BIG + ","+
		    		TableInfo.NEWS_CATEGORY + ","+
		    		TableInfo.NEWS_DETAIL_URL + ","+
		    		TableInfo.NEWS_TAGS +")"+
		    		" values(";
		// Fields are bound as arguments, so quotes in them need no escaping in the SQL.
		String[] fields = splitValues(content);
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0)
				placeholders.append(",");
			placeholders.append("?");
		}
		cmdStr += placeholders + ");";
		sqliteDatabase.execSQL(cmdStr, fields);		
	} 

	/**
	 * A quote ends a field only when it is followed by optional spaces, a comma, optional spaces
	 * and a quote; two quotes in a field's text read as one. Example: 1','Title','it''s gives 1,
	 * Title and it's. Empty input gives one empty field; any other lone quote throws SQLException.
	 */
	private static String[] splitValues(String content) {
		ArrayList<String> values = new ArrayList<String>();
		StringBuilder current = new StringBuilder();
		int length = content.length();
		int i = 0;
		while (i < length) {
			char c = content.charAt(i);
			if (c != '\'') {
				current.append(c);
				i++;
			} else if (i + 1 < length && content.charAt(i + 1) == '\'') {
				current.append('\'');
				i += 2;
			} else {
				int j = i + 1;
				while (j < length && Character.isWhitespace(content.charAt(j)))
					j++;
				if (j < length && content.charAt(j) == ',')
					j++;
				else
					throw new SQLException("malformed value list: " + content);
				while (j < length && Character.isWhitespace(content.charAt(j)))
					j++;
				if (j < length && content.charAt(j) == '\'')
					j++;
				else
					throw new SQLException("malformed value list: " + content);
				// j now sits on the first character of the next field.
				values.add(current.toString());
				current.setLength(0);
				i = j;
			}
		}
		values.add(current.toString());
		return values.toArray(new String[values.size()]);
	}
    
    
    public Cursor getTodaySubNews(String category, String date) {
        sqliteDatabase = ygLifeDao.getWritableDatabase();  
        
        // Inside LIKE, % and _ in date act as wildcards.
        String arges = TableInfo.NEWS_CATEGORY + "= ?"
        		+ "  "
                + " AND "
                + TableInfo.NEWS_DATE + " like ?" ;
          
        // The date is matched as a substring, so any stored date that contains it matches.
        return sqliteDatabase.query(TableInfo.TB_NEWS, null, arges, new String[] { String.valueOf(category), "%" + date + "%" }, null, null, null);  
    }  
    
    /**
     * Returns every row of the category except the one with excludedId, in no set order.
     */
    public Cursor getHistoryNews(String category, String excludedId) {
        sqliteDatabase = ygLifeDao.getWritableDatabase();  
        
        String arges = TableInfo.NEWS_CATEGORY + "= ?"
        		+ "  "
                + " AND "
                + TableInfo.NEWS_ID + " != ?";
          
        return sqliteDatabase.query(TableInfo.TB_NEWS, null, arges, new String[] { String.valueOf(category), String.valueOf(excludedId) }, null, null, null);  
    }    
    
    
    
    /**
     * date must have at least eight characters, or substring throws. For example, 12345678
     * becomes 1234-56-78.
     */
    public Cursor getHistorySubNews(String category, String date) {
    	String realdate = "";
        realdate += date.substring(0, 4);
        realdate += "-";
        realdate += date.substring(4, 6);
        realdate += "-";
        realdate += date.substring(6, 8);
        
        sqliteDatabase = ygLifeDao.getWritableDatabase();  
        
        String arges = TableInfo.NEWS_CATEGORY + "= ?"
        		+ "  "
                + " AND "
                + TableInfo.NEWS_DATE + " like ?" ;

        // news_id is text, so this is text order: ids 9 and 10 come out 9 first.
        String orderBy = TableInfo.NEWS_ID +" desc";

        
          
        return sqliteDatabase.query(TableInfo.TB_NEWS, null, arges, new String[] { String.valueOf(category), "%" + realdate + "%" }, null, null, orderBy);  
    }
    
    /**
     * Deletes news rows whose date lacks the given text; rows with a null date stay, since NOT
     * LIKE on null is not true. Favorites are untouched.
     */
    public void deleteHistoryNews(String date) {
	    
		String cmdStr = "delete from tb_news where " 
				+ TableInfo.NEWS_DATE + " not like ?";  
		sqliteDatabase.execSQL(cmdStr, new Object[] { "%" + date + "%" });		
	} 
    
  
	    
    /**
     * Unlike getTodayNews it does not refetch the handle, so the handle must still be open.
     */
    public Cursor getNews( String news_id){
    	String arges = TableInfo.NEWS_ID +"= ?";
    	return sqliteDatabase.query(TableInfo.TB_NEWS, null, arges, new String[] { String.valueOf(news_id) }, null, null, null);
    }
    
     
    //////////////
    //Favorite News
       
	public void saveFavorite(ContentValues values) {
			// The result is dropped, and favorites have no unique key on news id, so saving one
			// item twice stores two rows.
			sqliteDatabase.insert(TableInfo.TB_FAVORITE, null,
					values);
		
	}
    
	public Cursor getFavorite(String id) {
		sqliteDatabase = ygLifeDao.getWritableDatabase();
		String arges = TableInfo.NEWS_ID + " = ?";
		
		return sqliteDatabase.query(TableInfo.TB_FAVORITE, null,
				arges, new String[] { String.valueOf(id) }, null, null, null);
	}
	
	
	public Cursor getAllFavorite() {
		sqliteDatabase = ygLifeDao.getWritableDatabase();
		
		return sqliteDatabase.query(TableInfo.TB_FAVORITE, null,
				null, null, null, null, null);

	}
	
	
	public void deleteAllFavorite() {
		sqliteDatabase = ygLifeDao.getWritableDatabase();

		String cmdStr = "delete from tb_favorite"; 
		sqliteDatabase.execSQL(cmdStr);
		
	}
	
	/**
	 * Deletes every favorite with that news id in its own transaction, which nests inside an open
	 * beginTransaction.
	 */
	public void deleteSubFavorite(String id) {
		sqliteDatabase = ygLifeDao.getWritableDatabase();
		sqliteDatabase.beginTransaction();
		
		String cmdStr = "delete from tb_favorite where "
				+ TableInfo.NEWS_ID + " = ?";
		sqliteDatabase.execSQL(cmdStr, new Object[] { String.valueOf(id) });	
		sqliteDatabase.setTransactionSuccessful();
    	sqliteDatabase.endTransaction();
		
	}
	
	/**
	 * Each entry is a news id with its own DELETE, all committed together: [3, 7] removes
	 * favorites 3 and 7; an empty list changes nothing.
	 */
	public void deleteFavorite(ArrayList<Integer> indexList) {
		sqliteDatabase = ygLifeDao.getWritableDatabase();
		sqliteDatabase.beginTransaction();
		
		
		int count = indexList.size();
		
		for (int i=0; i<count; i++) {
			int id = indexList.get(i);
			
		    String cmdStr = "delete from tb_favorite" 
		    		+ " where " + TableInfo.NEWS_ID + " = " + "\"" + id + "\"";
		    sqliteDatabase.execSQL(cmdStr);	 
		}
		
				
		sqliteDatabase.setTransactionSuccessful();
    	sqliteDatabase.endTransaction();
	}
	
    /////////////
    //YGLifeDAO
    
	class YGLifeDAO extends SQLiteOpenHelper {
		
		
		public YGLifeDAO(Context context) {
			super(context, TableInfo.DB_NAME, null, TableInfo.DATABASRE_VERSION);
			
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			
			// tb_news gets a UNIQUE news_id, which saveNews relies on for INSERT OR IGNORE;
			// tb_favorite does not, and its _id is autoincrement.
			String createNewsTable = "Create table " + TableInfo.TB_NEWS + " (" 
			    		+ TableInfo._ID + " integer primary key, " 
			    		+ TableInfo.NEWS_ID + " text UNIQUE,"
			    		+ TableInfo.NEWS_TITLS + " text,"
			    		+ TableInfo.NEWS_AUTHOR + " text,"
			    		+ TableInfo.NEWS_DATE + " text,"
			    		+ TableInfo.NEWS_OUTLINE + " text,"
			    		+ TableInfo.NEWS_IMAGE_SMALL + " text,"
			    		+ TableInfo.NEWS_IMAGE_BIG + " text,"
			    		+ TableInfo.NEWS_CATEGORY + " text,"
			    		+ TableInfo.NEWS_DETAIL_URL + " text,"
			    		+ TableInfo.NEWS_TAGS +" text"
			    		+")";
			   
			   String createFavoriteTable = "Create table " + TableInfo.TB_FAVORITE + " (" 
		    		+ TableInfo._ID + " integer primary key autoincrement, " 
		    		+ TableInfo.NEWS_ID + " text,"
		    		+ TableInfo.NEWS_TITLS + " text,"
		    		+ TableInfo.NEWS_AUTHOR + " text,"
		    		+ TableInfo.NEWS_DATE + " text,"
		    		+ TableInfo.NEWS_OUTLINE + " text,"
		    		+ TableInfo.NEWS_IMAGE_SMALL + " text,"
		    		+ TableInfo.NEWS_IMAGE_BIG + " text,"
		    		+ TableInfo.NEWS_CATEGORY + " text,"
		    		+ TableInfo.NEWS_DETAIL_URL + " text,"
		    		+ TableInfo.NEWS_TAGS +" text"
		    		+")";
		   
			   db.execSQL(createNewsTable);
			   db.execSQL(createFavoriteTable);
			   
			   
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
			// Adds news_tags to both tables; new files get it from onCreate, so both paths end
			// with the same columns.
			if (newVersion > oldVersion) {
				String tb_news = "alter table " + TableInfo.TB_NEWS + " add COLUMN " + TableInfo.NEWS_TAGS + " TEXT"	; 
				db.execSQL(tb_news);
				
				String tb_favorite = "alter table " + TableInfo.TB_FAVORITE + " add COLUMN " + TableInfo.NEWS_TAGS + " TEXT"	; 
				db.execSQL(tb_favorite);
			}
		}

		/**
		 * Does nothing for null. Otherwise it drops both tables and creates them again empty.
		 */
		public void deleteAll(SQLiteDatabase d) {
			if (d != null) {
				d.execSQL("drop table if exists " + TableInfo.TB_NEWS);
				d.execSQL("drop table if exists " + TableInfo.TB_FAVORITE);
				onCreate(d);
			}
		}
	}

}
