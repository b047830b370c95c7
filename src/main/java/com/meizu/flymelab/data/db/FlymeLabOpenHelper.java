/*
 * Creates and owns the SQLite schema for two tables, a feature list and per-feature details. It
 * also turns the two model types into ContentValues whose keys are the same column-name constants
 * used in the CREATE TABLE statements. One shared helper per process is handed out through
 * getInstance, and the provider runs its reads and writes through it. The nested converters are
 * used by code that builds inserts. Readers fetch columns by position, relying on the column order
 * in onCreate, so the table definitions, the converters and those readers must change together.
 */
package com.meizu.flymelab.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSON;
import com.meizu.flymelab.data.model.AppDetailsItemModel;
import com.meizu.flymelab.data.model.AppFeatureListModel;

public class FlymeLabOpenHelper extends SQLiteOpenHelper {

    /**
     * This is the same authority string that FlymeLabProvider registers its URI patterns under.
     * The two must stay equal, or the matcher recognises no URI at all.
     */
    public static final String FLYMELAB_AUTHORITY = "com.meizu.flymelab";

    /**
     * Declared volatile so that a thread seeing a non-null reference also sees a fully built
     * helper. Without it, the double-checked lock in getInstance could publish a partly
     * constructed object.
     */
    private static volatile FlymeLabOpenHelper instance;

    /**
     * Uses double-checked locking. The unsynchronized first test keeps later calls lock-free, and
     * the second test inside the lock stops two racing threads from each building a helper. Only
     * the context from the very first call is used; contexts passed in later calls are ignored.
     */
    public static FlymeLabOpenHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (FlymeLabOpenHelper.class) {
                if (instance == null) {
                    instance = new FlymeLabOpenHelper(context);
                }
            }
        }
        return instance;
    }

    private FlymeLabOpenHelper(Context context) {
        // The schema version is 1 and no cursor factory is given, so default cursors are used.
        // Raising the version makes SQLiteOpenHelper call onUpgrade for databases that already
        // exist.
        super(context, Tabs.FLYMELAB_DATABASE_NAME, null, 1);
    }

    /**
     * Runs only when the database file does not exist yet, so schema changes here reach new
     * installs only.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key is package_name, not feature_id. Writes through replace therefore
        // overwrite any earlier row for the same package, even when its feature_id differs. This
        // column order is what a null projection returns, and the list loader reads it by index,
        // from 0 for feature_id to 11 for given_app_versions.
        db.execSQL("CREATE TABLE " + Tabs.FEATURE_LIST_TABLE
                + "(" + Tabs.FeatureListCols.FEATURE_ID + " INTEGER, "
                + Tabs.FeatureListCols.PACKAGE_NAME + " TEXT PRIMARY KEY, "
                + Tabs.FeatureListCols.NAME + " TEXT, "
                + Tabs.FeatureListCols.TIPS + " TEXT, "
                + Tabs.FeatureListCols.FEATURE_LABEL + " TEXT, "
                + Tabs.FeatureListCols.LABEL_COLOR + " TEXT, "
                + Tabs.FeatureListCols.IS_SKIP_APP + " INTEGER, "
                + Tabs.FeatureListCols.SKIP_PACKAGE_NAME + " TEXT, "
                + Tabs.FeatureListCols.SKIP_TYPE + " INTEGER, "
                + Tabs.FeatureListCols.SKIP_TARGET_APP + " TEXT, "
                + Tabs.FeatureListCols.GIVEN_PACKAGE_NAME + " TEXT, "
                + Tabs.FeatureListCols.GIVEN_APP_VERSIONS + " TEXT "
                + ")");

        // Keyed on package_name like the list table. The BOOLEAN columns are read back as integers
        // and compared with zero. picture_infos and settings each hold one whole list as JSON
        // text.
        db.execSQL("CREATE TABLE " + Tabs.FEATURE_DETAILS_TABLE
                + "(" + Tabs.FeatureDetailsCols.FEATURE_ID + " INTEGER, "
                + Tabs.FeatureDetailsCols.PACKAGE_NAME + " TEXT PRIMARY KEY, "
                + Tabs.FeatureDetailsCols.NAME + " TEXT, "
                + Tabs.FeatureDetailsCols.CONTENT + " TEXT, "
                + Tabs.FeatureDetailsCols.EXISTED_PICTURE + " BOOLEAN, "
                + Tabs.FeatureDetailsCols.PICTURE_COUNTS + " INTEGER, "
                + Tabs.FeatureDetailsCols.PICTURE_INFOS + " TEXT, "
                + Tabs.FeatureDetailsCols.EXISTED_VIDEO + " BOOLEAN, "
                + Tabs.FeatureDetailsCols.VIDEO_SIZE + " INTEGER, "
                + Tabs.FeatureDetailsCols.VIDEO_URL + " TEXT, "
                + Tabs.FeatureDetailsCols.VIDEO_COVER_SIZE + " INTEGER, "
                + Tabs.FeatureDetailsCols.VIDEO_COVER_URL + " TEXT ,"
                + Tabs.FeatureDetailsCols.SETTINGS + " TEXT "
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Holds the table, database and column names shared by the schema, the converters and the
     * provider. A renamed value only takes effect in databases created afterwards, because
     * onCreate runs once per database.
     */
    public static final class Tabs {
        public static final String FEATURE_LIST_TABLE = "feature_list";

        public static final String FEATURE_DETAILS_TABLE = "feature_details";

        /**
         * Private, so only this helper names the database file.
         */
        private static final String FLYMELAB_DATABASE_NAME = "flymelab.db";

        public static final class FeatureListCols {
            public static final String FEATURE_ID = "feature_id";
            public static final String PACKAGE_NAME = "package_name";
            public static final String NAME = "name";
            public static final String TIPS = "tips";
            public static final String FEATURE_LABEL = "feature_label";
            public static final String LABEL_COLOR = "label_color";
            public static final String IS_SKIP_APP = "is_skip_app";
            public static final String SKIP_PACKAGE_NAME = "skip_package_name";
            public static final String SKIP_TYPE = "skip_type";
            public static final String SKIP_TARGET_APP = "skip_target_app";
            public static final String GIVEN_PACKAGE_NAME = "given_package_name";
            public static final String GIVEN_APP_VERSIONS = "given_app_versions";
        }

        public static final class FeatureDetailsCols {
            public static final String FEATURE_ID = "feature_id";
            public static final String PACKAGE_NAME = "package_name";
            public static final String NAME = "name";
            public static final String CONTENT = "content";
            public static final String EXISTED_PICTURE = "existed_picture";
            public static final String PICTURE_COUNTS = "picture_counts";
            public static final String PICTURE_INFOS = "picture_infos";
            public static final String EXISTED_VIDEO = "existed_video";
            public static final String VIDEO_SIZE = "video_size";
            public static final String VIDEO_URL = "video_url";
            public static final String VIDEO_COVER_SIZE = "video_cover_size";
            public static final String VIDEO_COVER_URL = "video_cover_url";
            public static final String SETTINGS = "settings";
        }
    }

    /**
     * Maps a list model onto the feature_list columns. A null model yields null rather than an
     * empty ContentValues.
     */
    public static final class AppFeatureListValues {
        public static ContentValues toContentValues(AppFeatureListModel appFeatureListModel) {
            if (appFeatureListModel == null) {
                return null;
            }

            ContentValues values = new ContentValues();
            values.put(Tabs.FeatureListCols.FEATURE_ID, appFeatureListModel.getFeatureId());
            values.put(Tabs.FeatureListCols.PACKAGE_NAME, appFeatureListModel.getPackageName());
            values.put(Tabs.FeatureListCols.NAME, appFeatureListModel.getName());
            values.put(Tabs.FeatureListCols.TIPS, appFeatureListModel.getTips());
            values.put(Tabs.FeatureListCols.FEATURE_LABEL, appFeatureListModel.getFeatureLabel());
            values.put(Tabs.FeatureListCols.LABEL_COLOR, appFeatureListModel.getLabelColor());
            // isSkipApp and skipType go into INTEGER columns, and the list loader reads them back
            // with getInt.
            values.put(Tabs.FeatureListCols.IS_SKIP_APP, appFeatureListModel.getIsSkipApp());
            values.put(Tabs.FeatureListCols.SKIP_PACKAGE_NAME, appFeatureListModel.getSkipPackageName());
            values.put(Tabs.FeatureListCols.SKIP_TYPE, appFeatureListModel.getSkipType());
            values.put(Tabs.FeatureListCols.SKIP_TARGET_APP, appFeatureListModel.getSkipTargetApp());
            values.put(Tabs.FeatureListCols.GIVEN_PACKAGE_NAME, appFeatureListModel.getGivenPackageName());
            values.put(Tabs.FeatureListCols.GIVEN_APP_VERSIONS, appFeatureListModel.getGivenAppVersions());

            return values;
        }
    }

    /**
     * Maps a details model onto the feature_details columns. The picture and settings lists are
     * serialised to JSON with fastjson so that each fits in one TEXT column.
     * FlymeLabProviderHelper parses them back with matching element types. A null model yields
     * null.
     */
    public static final class AppDetailsValues {
        public static ContentValues toContentValues(AppDetailsItemModel appDetailsItemModel) {
            if (appDetailsItemModel == null) {
                return null;
            }

            ContentValues values = new ContentValues();
            values.put(Tabs.FeatureDetailsCols.FEATURE_ID, appDetailsItemModel.getFeatureId());
            values.put(Tabs.FeatureDetailsCols.PACKAGE_NAME, appDetailsItemModel.getPackageName());
            values.put(Tabs.FeatureDetailsCols.NAME, appDetailsItemModel.getName());
            values.put(Tabs.FeatureDetailsCols.CONTENT, appDetailsItemModel.getContent());
            // This Java boolean is read back by the details loader as an integer and counts as
            // true when greater than zero.
            values.put(Tabs.FeatureDetailsCols.EXISTED_PICTURE, appDetailsItemModel.isExistedPicture());
            values.put(Tabs.FeatureDetailsCols.PICTURE_COUNTS, appDetailsItemModel.getPictureCounts());
            // The list is stored as a single JSON array string, so changing its element type
            // changes what the loader must parse.
            values.put(Tabs.FeatureDetailsCols.PICTURE_INFOS, JSON.toJSONString(appDetailsItemModel.getPictureInfos()));
            values.put(Tabs.FeatureDetailsCols.EXISTED_VIDEO, appDetailsItemModel.isExistedVedio());
            // The details loader reads the video size and the cover size back with getLong.
            values.put(Tabs.FeatureDetailsCols.VIDEO_SIZE, appDetailsItemModel.getVedioSize());
            values.put(Tabs.FeatureDetailsCols.VIDEO_URL, appDetailsItemModel.getVedioUrl());
            values.put(Tabs.FeatureDetailsCols.VIDEO_COVER_SIZE, appDetailsItemModel.getVedioCoverSize());
            values.put(Tabs.FeatureDetailsCols.VIDEO_COVER_URL, appDetailsItemModel.getVedioCoverUrl());
            values.put(Tabs.FeatureDetailsCols.SETTINGS, JSON.toJSONString(appDetailsItemModel.getSettings()));

            return values;
        }
    }
}
