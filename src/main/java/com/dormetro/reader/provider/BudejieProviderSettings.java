/*
 * Defines the SQLite schema and content-provider URIs for the authority com.dormetro.reader: table
 * and join names, the column names of each table, CREATE TABLE and CREATE INDEX statements, and
 * the URIs used to address each table. Each nested column class pairs its names with two table
 * URIs that differ only in the notify query flag. The CREATE TABLE strings are built once, during
 * static initialization, by private builders that read the column constants. Those constants are
 * compile-time String constants, so the builders see their values whatever the field order.
 */
package com.dormetro.reader.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class BudejieProviderSettings {
    
    public static final String TABLE_TAG = "t_tag";
    
    public static final String TABLE_AUTHOR = "t_author";
    
    public static final String TABLE_SUBSCRIBE = "t_subscribe";
    
    public static final String TABLE_FEED = "t_feed";
    
    public static final String TABLE_FAVORITE = "t_favorite";
    
    public static final String TABLE_OFFLINETIME = "t_offlinetime";

    /**
     * No CREATE statement here makes these names; they appear only as path segments in the join
     * URIs below.
     */
    public static final String JOIN_SUBSCRIBE_AUTHOR = "join_subscribe_author";
    public static final String JOIN_SUBSCRIBE_TAG = "join_subscribe_tag";
    public static final String JOIN_SUBSCRIBE_FEED = "join_subscribe_feed";
    public static final String JOIN_FAVORITE_TAG = "join_favorite_tag";
    public static final String JOIN_FAVORITE_FEED = "join_favorite_feed";
    
    
    /**
     * Static fields initialize top to bottom, so these builders run before the nested classes
     * load. That is safe only because every name they read is a compile-time constant inlined at
     * the call site.
     */
    public static final String SQL_CREATE_TAG_TABEL = buildTagSql();
    public static final String SQL_CREATE_FEED_TABEL = buildFeedSql();
    public static final String SQL_CREATE_AUTHOR_TABEL = buildAuthorSql();
    public static final String SQL_CREATE_SUBSCRIBE_TABEL = buildSubscribeSql();
    public static final String SQL_CREATE_FAVORITE_TABEL = buildFavoriteSql();
    public static final String SQL_CREATE_OFFLINETIME_TABEL = buildOfflineTimeSql();
    
    /**
     * Unlike the table statements, these lack IF NOT EXISTS, so running one a second time on the
     * same database raises an SQL error. Each one also needs its table created first.
     */
    public static final String SQL_CREATE_INDEX_SUBSCRIBE_TID = "CREATE INDEX bytagid ON t_subscribe(t_id)";
    public static final String SQL_CREATE_INDEX_SUBSCRIBE_AID = "CREATE INDEX byaid ON t_subscribe(a_id)";
    public static final String SQL_CREATE_INDEX_TAG_NAME = "CREATE INDEX byname ON t_tag(name)";
    public final static String SQL_CREATE_INDEX_TAG_PTID = "CREATE INDEX byptagid ON t_tag(pt_id)";
    
    /**
     * Each join has a notifying URI and a silent one; the only difference is the value of the
     * notify query parameter.
     */
    public static final Uri JOIN_SUBSCRIBE_AUTHOR_CONTENT_URI = buildContentUri(JOIN_SUBSCRIBE_AUTHOR, true);
    public static final Uri JOIN_SUBSCRIBE_AUTHOR_CONTENT_URI_NO_NOTIFICATION = buildContentUri(JOIN_SUBSCRIBE_AUTHOR, false);
    
    public static final Uri JOIN_SUBSCRIBE_TAG_CONTENT_URI = buildContentUri(JOIN_SUBSCRIBE_TAG, true);
    public static final Uri JOIN_SUBSCRIBE_TAG_CONTENT_URI_NO_NOTIFICATION = buildContentUri(JOIN_SUBSCRIBE_TAG, false);
    
    public static final Uri JOIN_SUBSCRIBE_FEED_CONTENT_URI = buildContentUri(JOIN_SUBSCRIBE_FEED, true);
    public static final Uri JOIN_SUBSCRIBE_FEED_CONTENT_URI_NO_NOTIFICATION = buildContentUri(JOIN_SUBSCRIBE_FEED, false);
    
    public static final Uri JOIN_FAVORITE_TAG_CONTENT_URI = buildContentUri(JOIN_FAVORITE_TAG, true);
    public static final Uri JOIN_FAVORITE_TAG_CONTENT_URI_NO_NOTIFICATION = buildContentUri(JOIN_FAVORITE_TAG, false);
    
    public static final Uri JOIN_FAVORITE_FEED_CONTENT_URI = buildContentUri(JOIN_FAVORITE_FEED, true);
    public static final Uri JOIN_FAVORITE_FEED_CONTENT_URI_NO_NOTIFICATION = buildContentUri(JOIN_FAVORITE_FEED, false);
    
    
    public static Uri buildContentUri(String tableName, boolean isNotify) {
        final String notify = isNotify ? "=true" : "=false";
        return Uri.parse("content://com.dormetro.reader/" + tableName + "?notify" + notify);
    }
    
    public static Uri getContentUri(String tableName, long id, boolean isNotify) {
        return Uri.parse("content://com.dormetro.reader/" + tableName + "/" + id + "?notify=" + isNotify);
    }
    
    /**
     * Inherits _ID and _COUNT from BaseColumns; _ID is the autoincrement key that buildTagSql
     * declares.
     */
    public static class TagColumns implements BaseColumns {
        /**
         * Indexed by SQL_CREATE_INDEX_TAG_PTID.
         */
        public static final String PT_ID = "pt_id";
        /**
         * Indexed by SQL_CREATE_INDEX_TAG_NAME.
         */
        public static final String NAME = "name";
        public static final String DESCRIPTION = "description";
        public static final String OFFLINE = "offline";
        public static final String PUSH = "push";
        public static final String SORTED_INDEX = "sorted_index";
        public static final String TYPE = "type";
        public static final String ICON = "icon";
        public static final String CTIME = "ctime";
        public static final String AUTHORS = "authors";
        
        public static final Uri CONTENT_URI = buildContentUri(TABLE_TAG, true);
        public static final Uri CONTENT_URI_NO_NOTIFICATION = buildContentUri(TABLE_TAG, false);

    }

    /**
     * In buildAuthorSql every column except _ID is declared TEXT, including subscribe_count and
     * publish_daily, so those come back from queries as strings.
     */
    public static class AuthorColumns implements BaseColumns {
        public static final String NAME = "name";
        public static final String DESCRIPTION = "description";
        public static final String LOGO = "logo";
        public static final String SUBSCRIBE_COUNT = "subscribe_count";
        public static final String PUBLISH_DAILY = "publish_daily";
        public static final String WXID = "wxid";
        public static final String SHARE_URL = "share_url";
        public static final String BG_PIC = "bg_pic";
        public static final String TAG_PIC = "tag_pic";
        public static final String CORPINFO = "corpinfo";
        public static final String CATE = "cate";
        
        public static final Uri CONTENT_URI = buildContentUri(TABLE_AUTHOR, true);
        public static final Uri CONTENT_URI_NO_NOTIFICATION = buildContentUri(TABLE_AUTHOR, false);

    }
    
    /**
     * Each row links a t_id to an a_id; buildSubscribeSql makes the pair unique, and both columns
     * also have their own index.
     */
    public static class SubscribeColumns implements BaseColumns {
        public static final String T_ID = "t_id";
        public static final String A_ID = "a_id";
        public static final String FLAG = "flag";
        public static final String CTIME = "ctime";
        
        public static final Uri CONTENT_URI = buildContentUri(TABLE_SUBSCRIBE, true);
        public static final Uri CONTENT_URI_NO_NOTIFICATION = buildContentUri(TABLE_SUBSCRIBE, false);

    }
    
    public static class FeedColumns implements BaseColumns {
        public static final String TITLE = "title";
        public static final String URL = "url";
        public static final String CONTENT = "content";
        /**
         * The constant is named CTIME, but the column is "ftime", unlike the "ctime" of the other
         * tables. Queries must use the constant, not the literal "ctime".
         */
        public static final String CTIME = "ftime";
        public static final String ICON = "icon";
        public static final String AID = "aid";
        public static final String IMG = "img";
        public static final String VIDEO = "video";
        public static final String ANAME = "aname";
        public static final String TAGS = "tags";
        public static final String SHARE_URL = "share_url";
        /**
         * Declared INTEGER in buildFeedSql.
         */
        public static final String READED = "readed";
        
        public static final Uri CONTENT_URI = buildContentUri(TABLE_FEED, true);
        public static final Uri CONTENT_URI_NO_NOTIFICATION = buildContentUri(TABLE_FEED, false);

    }
    
    /**
     * buildFavoriteSql makes the (f_id, t_id) pair unique, so one f_id can be stored once per
     * t_id.
     */
    public static class FavoriteColumns implements BaseColumns {
        public static final String F_ID = "f_id";
        public static final String T_ID = "t_id";
        public static final String CTIME = "ctime";
        
        public static final Uri CONTENT_URI = buildContentUri(TABLE_FAVORITE, true);
        public static final Uri CONTENT_URI_NO_NOTIFICATION = buildContentUri(TABLE_FAVORITE, false);

    }
    
    /**
     * buildOfflineTimeSql declares requestcode NOT NULL UNIQUE, so each row is keyed by a distinct
     * code besides its _ID.
     */
    public static class OfflineTimeColumns implements BaseColumns {
        public static final String TIME = "time";
        public static final String RQUESTCODE = "requestcode";
        public static final String ISON = "ison";
        
        public static final Uri CONTENT_URI = buildContentUri(TABLE_OFFLINETIME, true);
        public static final Uri CONTENT_URI_NO_NOTIFICATION = buildContentUri(TABLE_OFFLINETIME, false);

    }
    
    /**
     * Column order in the table follows the append order, so authors comes before ctime even
     * though the constants are declared the other way round. Any code reading by column index must
     * follow this order.
     */
    private static String buildTagSql(){
        StringBuilder sb = new StringBuilder();
        // The space before the closing parenthesis is harmless, because SQLite ignores whitespace
        // there.
        sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_TAG).append("(")
        .append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
        .append(TagColumns.PT_ID).append(" INTEGER, ")
        .append(TagColumns.NAME).append(" TEXT, ")
        .append(TagColumns.DESCRIPTION).append(" TEXT, ")
        .append(TagColumns.OFFLINE).append(" INTEGER, ")
        .append(TagColumns.PUSH).append(" INTEGER, ")
        .append(TagColumns.SORTED_INDEX).append(" INTEGER, ")
        .append(TagColumns.TYPE).append(" INTEGER, ")
        .append(TagColumns.ICON).append(" TEXT, ")
        .append(TagColumns.AUTHORS).append(" TEXT, ")
        .append(TagColumns.CTIME).append(" DATETIME ")
        .append(")");
        return sb.toString();
    }
    
    private static String buildAuthorSql(){
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_AUTHOR).append("(")
        .append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
        .append(AuthorColumns.NAME).append(" TEXT, ")
        .append(AuthorColumns.DESCRIPTION).append(" TEXT, ")
        .append(AuthorColumns.LOGO).append(" TEXT, ")
        .append(AuthorColumns.SUBSCRIBE_COUNT).append(" TEXT, ")
        .append(AuthorColumns.PUBLISH_DAILY).append(" TEXT, ")
        .append(AuthorColumns.WXID).append(" TEXT, ")
        .append(AuthorColumns.SHARE_URL).append(" TEXT, ")
        .append(AuthorColumns.BG_PIC).append(" TEXT, ")
        .append(AuthorColumns.TAG_PIC).append(" TEXT, ")
        .append(AuthorColumns.CORPINFO).append(" TEXT, ")
        .append(AuthorColumns.CATE).append(" TEXT ")
        .append(")");
        return sb.toString();
    }
    
    private static String buildSubscribeSql(){
        StringBuilder sb = new StringBuilder();
        // The table-level UNIQUE clause makes a second insert of the same pair fail. For example,
        // t_id=3, a_id=7 twice is rejected under SQLite's default ABORT conflict handling, unless
        // the caller asks for another conflict algorithm.
        sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_SUBSCRIBE).append("(")
        .append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
        .append(SubscribeColumns.T_ID).append(" INTEGER, ")
        .append(SubscribeColumns.A_ID).append(" INTEGER, ")
        .append(SubscribeColumns.FLAG).append(" INTEGER, ")
        .append(SubscribeColumns.CTIME).append(" DATETIME, ")
        .append(" UNIQUE (").append(SubscribeColumns.T_ID).append(",").append(SubscribeColumns.A_ID).append(")")
        .append(")");
        return sb.toString();
    }
    
    private static String buildFeedSql(){
        StringBuilder sb = new StringBuilder();
        // The only constraint is the autoincrement _ID, so the same url or title can be stored
        // more than once.
        sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_FEED).append("(")
        .append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
        .append(FeedColumns.TITLE).append(" TEXT, ")
        .append(FeedColumns.URL).append(" TEXT, ")
        .append(FeedColumns.CONTENT).append(" TEXT, ")
        .append(FeedColumns.CTIME).append(" DATETIME, ")
        .append(FeedColumns.ICON).append(" TEXT, ")
        .append(FeedColumns.AID).append(" INTEGER, ")
        .append(FeedColumns.IMG).append(" TEXT, ")
        .append(FeedColumns.VIDEO).append(" TEXT, ")
        .append(FeedColumns.ANAME).append(" TEXT, ")
        .append(FeedColumns.TAGS).append(" TEXT, ")
        .append(FeedColumns.SHARE_URL).append(" TEXT, ")
        .append(FeedColumns.READED).append(" INTEGER ")
        .append(")");
        return sb.toString();
    }
    
    private static String buildFavoriteSql(){
        StringBuilder sb = new StringBuilder();
        // Like the subscribe table, the clause after the last column makes (f_id, t_id) a
        // composite unique key rather than a per-column one.
        sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_FAVORITE).append("(")
        .append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
        .append(FavoriteColumns.F_ID).append(" INTEGER, ")
        .append(FavoriteColumns.T_ID).append(" INTEGER, ")
        .append(FavoriteColumns.CTIME).append(" DATETIME, ")
        .append(" UNIQUE (").append(FavoriteColumns.F_ID).append(",").append(FavoriteColumns.T_ID).append(")")
        .append(")");
        return sb.toString();
    }
    
    private static String buildOfflineTimeSql(){
        StringBuilder sb = new StringBuilder();
        // time is VARCHAR(10); SQLite gives it TEXT affinity and does not enforce the length, so
        // longer strings are stored unchanged.
        sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_OFFLINETIME).append("(")
        .append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
        .append(OfflineTimeColumns.TIME).append(" VARCHAR(10), ")
        .append(OfflineTimeColumns.RQUESTCODE).append(" INTEGER not null unique, ")
        .append(OfflineTimeColumns.ISON).append(" BOOLEAN")
        .append(")");
        return sb.toString();
    }
    
}
