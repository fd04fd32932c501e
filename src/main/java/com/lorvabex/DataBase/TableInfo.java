/*
 * Constants naming the database file, its schema version and the columns of both tables, read by
 * DataBase when it builds SQL; raising the version makes the helper run onUpgrade on existing
 * files.
 */
package com.lorvabex.DataBase;

public class TableInfo {
	
	// 数据库名称  
    public static final String DB_NAME = "YGLifeDao.db"; 
	// 数据库版本  
    public static final int DATABASRE_VERSION = 2;  

    
    // 表名  
    public static final String TB_NEWS = "tb_news";
    
    public static final String TB_FAVORITE = "tb_favorite";

    
    // 字段名  
    public static final String _ID = "_id";
    
    /**
     * Unique in tb_news only; favorites may repeat it.
     */
    public static final String NEWS_ID = "news_id";
    
    public static final String NEWS_TITLS = "news_title";
    
    public static final String NEWS_AUTHOR = "news_author";
    
    public static final String NEWS_DATE = "news_date";
    
    public static final String NEWS_OUTLINE = "news_outline";
    
    public static final String NEWS_IMAGE_SMALL = "news_image_small";
    
    public static final String NEWS_IMAGE_BIG = "news_image_big";
    
    public static final String NEWS_CATEGORY = "news_category";
    
    public static final String NEWS_DETAIL_URL = "news_detail_url";
    
    /**
     * Added to existing databases by onUpgrade.
     */
    public static final String NEWS_TAGS = "news_tags";
   

}
