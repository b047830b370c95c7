/*
 * Keeps liked videos in a one-table SQLite database. addEntity writes a LikeStatusEntity as a row
 * keyed by its id, and query reads every row back as entities. Both methods are synchronized on
 * the DAO, so calls on one instance never interleave.
 */
package com.meizu.media.video.plugin.player.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The liked videos, in a local SQLite table; one row per video id.
 */
public class LikeStatusDao extends SQLiteOpenHelper {
    private static final String TABLE = "like_status";

    public LikeStatusDao(Context context) {
        // The application context is kept instead of the caller's, so the helper does not hold on
        // to an activity.
        super(context.getApplicationContext(), "video_like.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, liked INTEGER NOT NULL, type INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized List<LikeStatusEntity> query() {
        List<LikeStatusEntity> entities = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id", "liked", "type"},
                null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                // liked is stored as 1 or 0 and read back as true for any nonzero value.
                entities.add(new LikeStatusEntity(cursor.getString(0), cursor.getInt(1) != 0, cursor.getInt(2)));
            }
        }
        // try-with-resources closes the cursor; an empty table gives an empty list, never null.
        return entities;
    }

    public synchronized void addEntity(LikeStatusEntity entity) {
        ContentValues values = new ContentValues();
        values.put("id", entity.getId());
        values.put("liked", entity.isLiked() ? 1 : 0);
        values.put("type", entity.getType());
        // CONFLICT_REPLACE makes a second add for the same id overwrite the old row, which keeps
        // one row per id.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
