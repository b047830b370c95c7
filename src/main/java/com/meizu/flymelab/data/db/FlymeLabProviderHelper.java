/*
 * Gives the rest of the app one process-wide object that stores and loads FlymeLab features
 * through the application's ContentResolver. It uses the provider URIs and the converters from
 * FlymeLabOpenHelper. List saves and deletes go out as a single applyBatch call, so each list
 * change is one transaction with one round of notifications; details are written with a single
 * insert. The loaders read columns by position from a null projection and turn integers back into
 * booleans and JSON text back into model lists. An empty table, a missing row or any failure comes
 * back as null, and write failures are logged rather than thrown.
 */
package com.meizu.flymelab.data.db;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.alibaba.fastjson.TypeReference;
import com.meizu.flymelab.app.FlymeLabApplication;
import com.meizu.flymelab.app.utils.JsonParser;
import com.meizu.flymelab.data.model.AppDetailsItemModel;
import com.meizu.flymelab.data.model.AppFeatureListModel;
import com.meizu.flymelab.data.model.PictureInfoModel;
import com.meizu.flymelab.data.model.SettingsModel;
import com.meizu.flymelab.util.Logger2;

import java.util.ArrayList;
import java.util.List;

public class FlymeLabProviderHelper {
    private static volatile FlymeLabProviderHelper instance;
    private static final String TAG = "FlymeLabProviderHelper";

    private ContentResolver resolver;

    private FlymeLabProviderHelper() {
        // Takes the resolver from the application context, so the helper does not keep a
        // short-lived context alive.
        resolver =  FlymeLabApplication.getAppContext().getContentResolver();
    }

    public static FlymeLabProviderHelper getInstance() {
        if (instance == null) {
            synchronized (FlymeLabProviderHelper.class) {
                if (instance == null) {
                    instance = new FlymeLabProviderHelper();
                }
            }
        }
        return instance;
    }

    /**
     * The authority comes from the URI, so every operation in the list must target that same
     * provider. RemoteException and OperationApplicationException are logged and dropped, so
     * callers get no sign when nothing was written, for example when a batch exceeds the
     * provider's per-yield limit.
     */
    private void applyOperations(Uri uri, ArrayList<ContentProviderOperation> operations) {
        try {
            resolver.applyBatch(uri.getAuthority(), operations);
        } catch (RemoteException | OperationApplicationException e) {
            Logger2.error(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    public void saveFeatureList(List<AppFeatureListModel> featureList) {
        if (featureList == null || featureList.isEmpty()) {
            return;
        }

        Uri uri = FlymeLabProvider.FEATURE_LIST_URI;
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Each model becomes one insert. Because the provider's replace keys on package_name, two
        // items with the same package leave only the later one stored.
        for (AppFeatureListModel item: featureList) {
            ContentValues values = FlymeLabOpenHelper.AppFeatureListValues.toContentValues(item);
            ContentProviderOperation operation = ContentProviderOperation.newInsert(uri)
                    .withValues(values)
                    .build();
            operations.add(operation);
        }
        applyOperations(uri, operations);
    }


    public void deleteFeatures(List<Integer> features) {
        if (features == null || features.isEmpty()) {
            return;
        }
        Uri uri = FlymeLabProvider.FEATURE_LIST_URI;
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (Integer featureId : features) {
            // Each id becomes its own delete of every row with that feature_id. An id that is not
            // in the table deletes nothing.
            ContentProviderOperation operation =
                    ContentProviderOperation.newDelete(uri)
                            .withSelection("feature_id=?", new String[]{String.valueOf(featureId)})
                            .build();
            operations.add(operation);
        }
        applyOperations(uri, operations);
    }

    public List<AppFeatureListModel> loadFeatureList() {
        List<AppFeatureListModel> ret = new ArrayList<>();
        Cursor cursor = null;
        Uri uri = FlymeLabProvider.FEATURE_LIST_URI;
        try {
            // With a null projection, selection and sort order, this returns every row in no
            // guaranteed order, with columns in table-creation order.
            cursor = resolver.query(uri, null, null, null, null);
            // An empty table returns null rather than an empty list, so callers must check for
            // null.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    AppFeatureListModel item = new AppFeatureListModel();
                    // index advances once per column, in the order onCreate declares them. Adding
                    // or reordering a schema column shifts every later read here.
                    int index = 0;
                    item.setFeatureId(cursor.getInt(index++));
                    item.setPackageName(cursor.getString(index++));
                    item.setName(cursor.getString(index++));
                    item.setTips(cursor.getString(index++));
                    item.setFeatureLabel(cursor.getString(index++));
                    item.setLabelColor(cursor.getString(index++));
                    item.setIsSkipApp(cursor.getInt(index++));
                    item.setSkipPackageName(cursor.getString(index++));
                    item.setSkipType(cursor.getInt(index++));
                    item.setSkipTargetApp(cursor.getString(index++));
                    item.setGivenPackageName(cursor.getString(index++));
                    item.setGivenAppVersions(cursor.getString(index++));
                    ret.add(item);
                } while (cursor.moveToNext());
            } else {
                return null;
            }
        } catch (Exception e) {
            // Any failure, including a bad column read, is logged and reported as null.
            Logger2.error(TAG, e.getMessage());
            e.printStackTrace();
            return null;
        } finally {
            // The cursor is closed on every path, including the early returns.
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    public void saveFeatureDetails(AppDetailsItemModel details) {
        if (details == null) {
            return;
        }
        Uri uri = FlymeLabProvider.FEATURE_DETAILS_URI;
        ContentValues values = FlymeLabOpenHelper.AppDetailsValues.toContentValues(details);
        // Goes through the provider's insert, which replaces any stored details that have the same
        // package_name.
        resolver.insert(uri, values);
    }

    public AppDetailsItemModel loadFeatureDetails(int featureId) {
        AppDetailsItemModel ret = new AppDetailsItemModel();
        Cursor cursor = null;
        Uri uri = FlymeLabProvider.FEATURE_DETAILS_URI;
        try {
            String selection = "feature_id = ?";
            String[] selectionArgs = {String.valueOf(featureId)};
            // When several rows share this feature_id, only the first one returned is read.
            cursor = resolver.query(uri, null, selection, selectionArgs , null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = 0;
                ret.setFeatureId(cursor.getInt(index++));
                ret.setPackageName(cursor.getString(index++));
                ret.setName(cursor.getString(index++));
                ret.setContent(cursor.getString(index++));
                // Booleans come back as integers, and any value above zero counts as true.
                ret.setExistedPicture(cursor.getInt(index++) > 0);
                ret.setPictureCounts(cursor.getInt(index++));
                // The picture list is stored as JSON text. Null text gives a null list without any
                // parse attempt.
                String pictureInfos = cursor.getString(index++);
                ret.setPictureInfos(parsePictureInfos(pictureInfos));
                ret.setExistedVedio(cursor.getInt(index++) > 0);
                ret.setVedioSize(cursor.getLong(index++));
                ret.setVedioUrl(cursor.getString(index++));
                ret.setVedioCoverSize(cursor.getLong(index++));
                ret.setVedioCoverUrl(cursor.getString(index++));
                String settings = cursor.getString(index++);
                ret.setSettings(parseSettings(settings));
            } else {
                return null;
            }
        } catch (Exception e) {
            Logger2.error(TAG, e.getMessage());
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * The anonymous TypeReference subclass keeps the PictureInfoModel element type available at
     * run time, which a plain List.class could not carry.
     */
    private List<PictureInfoModel> parsePictureInfos(String json) {
        if (json == null) {
            return null;
        }

        return JsonParser.parseObject(json, new TypeReference<List<PictureInfoModel>>(){});
    }

    /**
     * Mirrors parsePictureInfos for the settings list: null text gives null, and anything else is
     * parsed as a list of SettingsModel.
     */
    private List<SettingsModel> parseSettings(String json) {
        if (json == null) {
            return null;
        }

        return JsonParser.parseObject(json, new TypeReference<List<SettingsModel>>(){});
    }
}
