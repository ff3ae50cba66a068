/*
 * Serves the app's SQLite data through content URIs whose first path segment is a table or join
 * name. Queries accept either kind, while insert, update and delete accept only the six tables and
 * throw IllegalArgumentException for anything else. Every call fetches the database from the
 * BudejieDatabaseHelper singleton, which LocalDataManager shares. Writes notify observers only
 * when the URI asks for it, and cursors watch the URI they were queried with.
 */
package com.dormetro.reader.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's local data (authority com.dormetro.reader): the six tables of BudejieProviderSettings
 * and, for queries, its five joins. The path names the table or join; "?notify=true" notifies
 * observers of a write. sortOrder goes to SQLite as given, so it may end in LIMIT/OFFSET. The
 * database is asked for per operation.
 */
public class BudejieProvider extends ContentProvider {

    /**
     * The only names that writes accept; onUpgrade also drops exactly these.
     */
    private static final String[] TABLES = {BudejieProviderSettings.TABLE_TAG, BudejieProviderSettings.TABLE_AUTHOR,
            BudejieProviderSettings.TABLE_SUBSCRIBE, BudejieProviderSettings.TABLE_FEED, BudejieProviderSettings.TABLE_FAVORITE,
            BudejieProviderSettings.TABLE_OFFLINETIME};
    /**
     * Maps a join name to the FROM clause that query hands to SQLite.
     */
    private static final Map<String, String> JOINS = new HashMap<String, String>();

    static {
        // Each join pairs a subscribe or favorite row with its tag, author or feed row through the
        // matching id column.
        JOINS.put(BudejieProviderSettings.JOIN_SUBSCRIBE_AUTHOR, "t_subscribe JOIN t_author ON t_subscribe.a_id = t_author._id");
        JOINS.put(BudejieProviderSettings.JOIN_SUBSCRIBE_TAG, "t_subscribe JOIN t_tag ON t_subscribe.t_id = t_tag._id");
        JOINS.put(BudejieProviderSettings.JOIN_SUBSCRIBE_FEED, "t_subscribe JOIN t_feed ON t_subscribe.a_id = t_feed.aid");
        JOINS.put(BudejieProviderSettings.JOIN_FAVORITE_TAG, "t_favorite JOIN t_tag ON t_favorite.t_id = t_tag._id");
        JOINS.put(BudejieProviderSettings.JOIN_FAVORITE_FEED, "t_favorite JOIN t_feed ON t_favorite.f_id = t_feed._id");
    }

    @Override
    public boolean onCreate() {
        // Nothing is opened here; db() opens the database on first use.
        return true;
    }

    private SQLiteDatabase db() {
        // SQLiteOpenHelper keeps its opened database, so repeated calls reuse one connection.
        return BudejieDatabaseHelper.getInstance(getContext()).getWritableDatabase();
    }

    /** The table a write goes to; joins are read-only. */
    private static String table(Uri uri) {
        // A URI with no path gives "", which matches no table and ends in the exception below.
        String name = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        for (String table : TABLES) {
            if (table.equals(name)) {
                return table;
            }
        }
        throw new IllegalArgumentException("Unknown table: " + uri);
    }

    private void notifyChange(Uri uri) {
        // Only the exact value "true" notifies; a missing or different value stays silent.
        if ("true".equals(uri.getQueryParameter("notify"))) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String name = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        // Join names are tried first; any other name must be one of the tables.
        String from = JOINS.get(name);
        if (from == null) {
            from = table(uri);
        } else if (projection == null && name.equals(BudejieProviderSettings.JOIN_SUBSCRIBE_TAG)) {
            // The tags' own columns, so that "_id" is the tag id.
            projection = new String[] {"t_tag.*"};
        }
        // Apart from the subscribe-tag case, a null projection on a join returns the columns of
        // both tables. sortOrder goes in as the ORDER BY text, such as "_id DESC LIMIT 20".
        Cursor cursor = db().query(from, projection, selection, selectionArgs, null, null, sortOrder);
        // The cursor watches the URI it was queried with, so a write notifying the same URI lets
        // its observers reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Gives a MIME type built from the first path segment, for tables and joins alike. A URI
        // with no path throws here.
        return "vnd.android.cursor.dir/vnd.com.dormetro.reader." + uri.getPathSegments().get(0);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // CONFLICT_REPLACE deletes a row that clashes on a unique or primary key and inserts the
        // new one. A failed insert returns -1, which leads to a null result.
        long id = db().insertWithOnConflict(table(uri), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        notifyChange(uri);
        return id < 0 ? null : BudejieProviderSettings.getContentUri(table(uri), id, false);
    }

    /**
     * Inserts all rows in one transaction, replacing rows that clash on a key, and returns how many
     * went in.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // The table is resolved before the transaction begins, so an unknown name throws with
        // nothing started.
        String table = table(uri);
        SQLiteDatabase db = db();
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues cv : values) {
                // A row that fails is skipped without ending the batch: three rows with one
                // failure return 2.
                if (db.insertWithOnConflict(table, null, cv, SQLiteDatabase.CONFLICT_REPLACE) >= 0) {
                    count++;
                }
            }
            // Marked successful only after the loop ends, so an exception partway through rolls
            // back every row.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // A single notification covers the whole batch.
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // A null selection updates every row of the table.
        int count = db().update(table(uri), values, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row; the result is the number removed.
        int count = db().delete(table(uri), selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    /**
     * The one helper of the app's database, shared by the provider and LocalDataManager's direct
     * writes.
     */
    public static class BudejieDatabaseHelper extends SQLiteOpenHelper {

        private static final String DATABASE_NAME = "reader.db";
        private static final int DATABASE_VERSION = 1;
        /**
         * Created on first request and never replaced afterwards.
         */
        private static BudejieDatabaseHelper INSTANCE;

        private BudejieDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * synchronized so two threads cannot build two helpers. It keeps the application context,
         * not the caller's.
         */
        public static synchronized BudejieDatabaseHelper getInstance(Context context) {
            if (INSTANCE == null) {
                INSTANCE = new BudejieDatabaseHelper(context.getApplicationContext());
            }
            return INSTANCE;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The tables are created before the indexes, since each index needs its table to
            // exist.
            db.execSQL(BudejieProviderSettings.SQL_CREATE_TAG_TABEL);
            db.execSQL(BudejieProviderSettings.SQL_CREATE_AUTHOR_TABEL);
            db.execSQL(BudejieProviderSettings.SQL_CREATE_SUBSCRIBE_TABEL);
            db.execSQL(BudejieProviderSettings.SQL_CREATE_FEED_TABEL);
            db.execSQL(BudejieProviderSettings.SQL_CREATE_FAVORITE_TABEL);
            db.execSQL(BudejieProviderSettings.SQL_CREATE_OFFLINETIME_TABEL);
            db.execSQL(BudejieProviderSettings.SQL_CREATE_INDEX_SUBSCRIBE_TID);
            db.execSQL(BudejieProviderSettings.SQL_CREATE_INDEX_SUBSCRIBE_AID);
            db.execSQL(BudejieProviderSettings.SQL_CREATE_INDEX_TAG_NAME);
            db.execSQL(BudejieProviderSettings.SQL_CREATE_INDEX_TAG_PTID);
        }

        /** No older schema exists yet: an upgrade starts the tables afresh. */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Every row of every table is lost on upgrade.
            for (String table : TABLES) {
                db.execSQL("DROP TABLE IF EXISTS " + table);
            }
            onCreate(db);
        }
    }

}
