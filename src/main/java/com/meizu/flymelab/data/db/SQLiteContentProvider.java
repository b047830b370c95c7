/*
 * Provides transaction and change-notification handling for a SQLite-backed ContentProvider,
 * leaving table routing to the abstract row methods. Each single write opens the writable
 * database, runs its row method in its own transaction and then flushes the URIs the row method
 * queued. Inside applyBatch, a thread-local flag makes those same entry points skip their own
 * transaction and flush, so the whole batch commits once and notifies once. The database field and
 * the pending-URI set are shared by every caller of the instance; the set is guarded by its own
 * lock.
 */
package com.meizu.flymelab.data.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public abstract class SQLiteContentProvider extends ContentProvider {

    /**
     * Sentinel returned by updateInternal to mean the update was not handled there.
     */
    public static final int UPDATE_UKNOWN_TABLE = -1000;

    /**
     * Kept per thread because ContentProviderOperation.apply calls back into insert, update or
     * delete on the thread running applyBatch. Other threads writing at the same time still get
     * their own transactions.
     */
    private final ThreadLocal<Boolean> batchFlag = new ThreadLocal<>();

    /**
     * Reassigned on every open, so it holds whichever database was opened last by any caller.
     */
    protected SQLiteDatabase database;

    private SQLiteOpenHelper openHelper;

    /**
     * Holds the URIs changed since the last flush. addPendingUri fills it and flushNotifications
     * empties it.
     */
    private Set<Uri> pendingUris;

    public abstract SQLiteOpenHelper getOpenHelper(Context context);

    public abstract Uri insertRow(SQLiteDatabase db, Uri uri, ContentValues contentValues, boolean shouldNotifyIfRenamed);

    public abstract int updateRows(SQLiteDatabase db, Uri uri, ContentValues values, String selection, String[] selectionArgs, boolean shouldNotifyIfRenamed);

    public abstract int deleteRows(SQLiteDatabase db, Uri uri, String selection, String[] selectionArgs, boolean shouldNotifyIfRenamed);

    public abstract Cursor queryRows(SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);


    @Override
    public boolean onCreate() {
        // Assigned here, before any call can reach the provider; the database itself opens lazily.
        Context context = getContext();
        openHelper = getOpenHelper(context);
        pendingUris = new HashSet<>();
        return true;
    }


    // Subclasses may handle an update here; UPDATE_UKNOWN_TABLE falls through to updateRows.
    public int updateInternal(Uri url, ContentValues values, String where, String[] whereArgs) {
        return UPDATE_UKNOWN_TABLE;
    }

    protected void addPendingUri(Uri uri) {
        synchronized (pendingUris) {
            pendingUris.add(uri);
        }
    }

    /**
     * Hook whose result goes to the row methods and to flushNotifications. When it returns true,
     * the third notifyChange argument is forced to false.
     */
    public boolean shouldDeferNotify(Uri uri) {
        return false;
    }

    /**
     * A thread that has never run applyBatch has a null value here, which counts as not being in a
     * batch.
     */
    private boolean isInBatch() {
        return this.batchFlag.get() != null && batchFlag.get();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri res = null;
        if (!openWritable()) {
            return null;
        }
        boolean shouldNotify = shouldDeferNotify(uri);
        if (!isInBatch()) {
            database.beginTransaction();
            try {
                res = insertRow(database, uri, values, shouldNotify);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            flushNotifications(shouldNotify);
        } else {
            res = insertRow(database, uri, values, shouldNotify);
        }
        return res;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        if (!openWritable()) {
            return 0;
        }
        // Ignores the batch flag and always opens its own transaction. The returned count is the
        // array length, whatever insertRow returned for each row.
        int numValues = values.length;
        boolean shouldNotify = shouldDeferNotify(uri);
        database.beginTransaction();
        try {
            for (ContentValues contentValues : values) {
                insertRow(database, uri, contentValues, shouldNotify);
                // If another thread is waiting, this commits the rows so far and starts a new
                // transaction, so a long insert does not block others throughout.
                database.yieldIfContendedSafely();
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        flushNotifications(shouldNotify);
        return numValues;
    }

    @Override
    public int update(Uri uri, ContentValues values, String whereClause, String[] whereArgs) {
        // updateInternal runs first. Any value other than UPDATE_UKNOWN_TABLE is returned as is,
        // without opening the database, starting a transaction or flushing notifications.
        int count = updateInternal(uri, values, whereClause, whereArgs);
        if (count != UPDATE_UKNOWN_TABLE) {
            return count;
        }
        if (!openWritable()) {
            return 0;
        }
        boolean shouldNotify = shouldDeferNotify(uri);
        if (!isInBatch()) {
            database.beginTransaction();
            try {
                count = updateRows(database, uri, values, whereClause, whereArgs, shouldNotify);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            flushNotifications(shouldNotify);
        } else {
            count = updateRows(database, uri, values, whereClause, whereArgs, shouldNotify);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String whereClause, String[] whereArgs) {
        if (!openWritable()) {
            return 0;
        }
        boolean shouldNotify = shouldDeferNotify(uri);
        int count = 0;
        if (!isInBatch()) {
            database.beginTransaction();
            try {
                count = deleteRows(database, uri, whereClause, whereArgs, shouldNotify);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            flushNotifications(shouldNotify);
        } else {
            count = deleteRows(database, uri, whereClause, whereArgs, shouldNotify);
        }
        return count;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Queries use the readable database with no transaction and queue no URIs.
        if (!openDatabase(true)) {
            return null;
        }
        return queryRows(database, uri, projection, selection, selectionArgs, sortOrder);
    }

    private boolean openWritable() {
        return openDatabase(false);
    }

    /**
     * Any exception from the helper becomes false. The public methods then return null or 0
     * instead of throwing.
     */
    private boolean openDatabase(boolean readOnly) {
        try {
            if (readOnly) {
                this.database = openHelper.getReadableDatabase();
            } else {
                this.database = openHelper.getWritableDatabase();
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        boolean shouldNotify;
        if (!openWritable()) {
            return null;
        }

        database.beginTransaction();
        shouldNotify = false;
        try {
            // Set after beginTransaction, so every operation applied below runs inside this one
            // transaction.
            batchFlag.set(true);

            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            int numYieldPoints = 0;
            int yieldCounter = 0;
            for (int i = 0; i < numOperations; i++) {
                // Counts operations since the last yield point. The check comes before the yield,
                // so with no yield-allowed operations the one at i = 1999 throws and the whole
                // transaction rolls back.
                yieldCounter++;
                if (yieldCounter >= 2000) {
                    throw new OperationApplicationException(
                            "Too many content provider operations between yield points. "
                                    + "The maximum number of operations per yield point is " + 2000,
                            numYieldPoints);
                }
                final ContentProviderOperation operation = operations.get(i);
                // Once any operation's URI asks for deferral, later operations are not asked
                // again.
                if (!shouldNotify) {
                    shouldNotify = shouldDeferNotify(operation.getUri());
                }
                // The first operation never yields. At a yield-allowed operation, if another
                // thread is waiting, the work so far is committed, the thread sleeps up to 4000 ms
                // and the transaction restarts; the counter resets either way.
                if (i > 0 && operation.isYieldAllowed()) {
                    if (database.yieldIfContendedSafely(4000L)) {
                        numYieldPoints++;
                    }
                    yieldCounter = 0;
                }

                // Earlier results are passed in so that back-references can use ids from
                // operations before index i.
                results[i] = operation.apply(this, results, i);
            }
            database.setTransactionSuccessful();
            return results;
        } finally {
            // Runs even when an operation throws. The flag is cleared first so later calls on this
            // thread open their own transactions. endTransaction then commits or rolls back
            // depending on whether setTransactionSuccessful was reached, and queued URIs are
            // flushed in both cases.
            batchFlag.set(false);
            database.endTransaction();
            flushNotifications(shouldNotify);
        }
    }

    /**
     * Copies and clears the set under its lock, then calls the resolver without holding that lock.
     */
    protected void flushNotifications(boolean deferNotify) {
        final Set<Uri> uris;
        synchronized (pendingUris) {
            uris = new HashSet<>(pendingUris);
            pendingUris.clear();
        }
        final ContentResolver resolver = getContext().getContentResolver();
        for (Object obj : uris) {
            if (obj instanceof Uri) {
                Uri uri = (Uri) obj;
                // The third argument is syncToNetwork. It is true only when notification is not
                // deferred and shouldNotifyDescendants returns true, which the default here never
                // does.
                resolver.notifyChange(uri, null, !deferNotify && shouldNotifyDescendants(uri));
            }
        }
    }

    protected boolean shouldNotifyDescendants(Uri uri) {
        return false;
    }
}
