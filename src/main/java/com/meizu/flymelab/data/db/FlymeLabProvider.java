/*
 * Exposes the two FlymeLab tables as content URIs and sends each insert, update, delete and query
 * to the table its URI names. Transactions and change notifications come from
 * SQLiteContentProvider. Every write that changes at least one row queues its URI, and the base
 * class notifies observers once the transaction has ended.
 */
package com.meizu.flymelab.data.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class FlymeLabProvider extends SQLiteContentProvider {

    public static final Uri AUTHORITY_URI = Uri.parse("content://com.meizu.flymelab");

    public static final Uri FEATURE_LIST_URI = Uri.withAppendedPath(AUTHORITY_URI, "feature_list");

    public static final Uri FEATURE_DETAILS_URI = Uri.withAppendedPath(AUTHORITY_URI, "feature_details");

    /**
     * Matches only the exact paths feature_list and feature_details. A URI with an extra segment,
     * such as feature_list/5, returns NO_MATCH.
     */
    static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int ALL_FEATURES = 1001;

    private static final int FEATURE_DETAILS = 2001;

    static {
        URI_MATCHER.addURI(FlymeLabOpenHelper.FLYMELAB_AUTHORITY, "feature_list", ALL_FEATURES);
        URI_MATCHER.addURI(FlymeLabOpenHelper.FLYMELAB_AUTHORITY, "feature_details", FEATURE_DETAILS);
    }

    private SQLiteOpenHelper dbHelper;

    /**
     * Called from the base class onCreate. It caches the process-wide helper, so every call to
     * this provider shares one database.
     */
    @Override
    public SQLiteOpenHelper getOpenHelper(Context context) {
        synchronized (this) {
            if (dbHelper == null) {
                dbHelper = FlymeLabOpenHelper.getInstance(context);
            }
            return dbHelper;
        }
    }

    /**
     * Turns a matcher code into a table name. It returns null for NO_MATCH or any other code, and
     * every caller turns that null into UnsupportedOperationException.
     */
    private String getTableName(int code) {
        String tableName = null;
        switch (code) {
            case ALL_FEATURES:
                tableName = FlymeLabOpenHelper.Tabs.FEATURE_LIST_TABLE;
                break;
            case FEATURE_DETAILS:
                tableName = FlymeLabOpenHelper.Tabs.FEATURE_DETAILS_TABLE;
                break;
            default:
                break;
        }

        return tableName;
    }

    @Override
    public Uri insertRow(SQLiteDatabase db, Uri uri, ContentValues values, boolean shouldNotifyIfRenamed) {
        Uri result = null;
        String tableName = getTableName(URI_MATCHER.match(uri));
        if (tableName == null) {
            throw new UnsupportedOperationException("Unknown insert URI " + uri);
        }
        // Uses replace rather than insert, so an existing row with the same package_name is
        // removed and the new one written. A result of -1 means failure: null is returned and no
        // notification is queued. Otherwise the new row id is appended to the URI.
        long id = db.replace(tableName, null, values);
        if (id >= 0) {
            addPendingUri(uri);
            result = ContentUris.withAppendedId(uri, id);
        }

        return result;
    }

    @Override
    public int updateRows(SQLiteDatabase db, Uri uri, ContentValues values, String selection, String[] selectionArgs, boolean forTransaction) {
        int result;
        String tableName = getTableName(URI_MATCHER.match(uri));
        if (tableName == null) {
            throw new UnsupportedOperationException("Unknown insert URI " + uri);
        }
        result = db.update(tableName, values, selection, selectionArgs);

        // A notification is queued only when at least one row changed.
        if (result > 0) {
            addPendingUri(uri);
        }

        return result;
    }

    @Override
    public int deleteRows(SQLiteDatabase db, Uri uri, String selection, String[] selectionArgs, boolean forTransaction) {
        int result;
        String tableName = getTableName(URI_MATCHER.match(uri));
        if (tableName == null) {
            throw new UnsupportedOperationException("Unknown insert URI " + uri);
        }

        // Deleting zero rows queues nothing, so observers hear only about real changes.
        result = db.delete(tableName, selection, selectionArgs);
        if (result > 0) {
            addPendingUri(uri);
        }

        return result;
    }

    @Override
    public Cursor queryRows(SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = URI_MATCHER.match(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        String limit = uri.getQueryParameter("limit");
        String groupBy = uri.getQueryParameter("groupBy");

        String tableName = getTableName(code);
        if (tableName == null) {
            throw new UnsupportedOperationException("Unknown insert URI " + uri);
        }
        builder.setTables(tableName);

        // The having clause is always null, so groupBy can group rows but cannot filter the
        // groups.
        return builder.query(db, projection, selection, selectionArgs, groupBy, null, sortOrder, limit);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
