/*
 * Read-only content provider over the shared FlymeLab database. Only queries on the
 * packageNameList URI return data, namely the package_name column of every feature_list row;
 * insert, update, delete and getType return null or 0 for any URI.
 */
package com.meizu.flymelab.app.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.meizu.flymelab.data.db.FlymeLabOpenHelper;
import com.meizu.flymelab.data.db.SQLiteContentProvider;

public class FeaturesListProvider extends SQLiteContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.meizu.flymelab.features");
    public static final Uri PACKAGE_NAME_LIST_URI = Uri.withAppendedPath(CONTENT_URI, "packageNameList");

    /**
     * Only "packageNameList" under this authority is registered; any other URI matches NO_MATCH,
     * so queryRows returns null for it.
     */
    static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int URI_CODE_PACKAGE_NAME_LIST = 1001;

    static {
        URI_MATCHER.addURI("com.meizu.flymelab.features", "packageNameList", URI_CODE_PACKAGE_NAME_LIST);
    }

    private SQLiteOpenHelper dbHelper;
    @Override
    public SQLiteOpenHelper getOpenHelper(Context context) {
        // Synchronised so concurrent first calls all end up sharing one helper, fetched once from
        // FlymeLabOpenHelper.
        synchronized (this) {
            if (dbHelper == null) {
                dbHelper = FlymeLabOpenHelper.getInstance(context);
            }
            return dbHelper;
        }
    }

    @Override
    public Uri insertRow(SQLiteDatabase db, Uri url, ContentValues values, boolean callerIsSyncAdapter) {
        return null;
    }

    @Override
    public int updateRows(SQLiteDatabase db, Uri url, ContentValues values, String selection, String[] selectionArgs, boolean callerIsSyncAdapter) {
        return 0;
    }

    @Override
    public int deleteRows(SQLiteDatabase db, Uri url, String selection, String[] selectionArgs, boolean callerIsSyncAdapter) {
        return 0;
    }

    @Override
    public Cursor queryRows(SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final int match = URI_MATCHER.match(uri);
        Cursor ret = null;
        // Before the provider is attached there is no context, so no query runs.
        if (getContext() == null) {
            return null;
        }
        switch (match) {
            case URI_CODE_PACKAGE_NAME_LIST:
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables("feature_list");
                String[] columnsProjection = new String[]{"package_name"};
                // No selection, grouping, order or limit is passed, so every row comes back,
                // duplicates included, and selection and sortOrder from the caller are ignored.
                ret = qb.query(db,
                        columnsProjection, null , null, null, null, null, null);
                break;
        }
        return ret;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
