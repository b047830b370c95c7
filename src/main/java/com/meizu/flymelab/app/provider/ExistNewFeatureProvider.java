/*
 * Keeps string values in a private "features" SharedPreferences file, each under a key taken from
 * the part of the URI after a fixed prefix. insert writes a value, getType reads it back, delete
 * removes it, and query and update do nothing.
 */
package com.meizu.flymelab.app.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

public class ExistNewFeatureProvider extends ContentProvider {

    private SharedPreferences getPrefs() {
        return getContext().getApplicationContext().getSharedPreferences("features", Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPrefsEditor() {
        return getPrefs().edit();
    }

    private String getKeyFromUri(Uri uri) {
        String uriString = uri.toString();
        // The key is whatever follows the prefix, so ".../existNewFeatureProvider/abc" gives
        // "abc"; a URI without that prefix is used whole as the key.
        uriString = uriString.replace("content://com.meizu.flymelab.features.status/existNewFeatureProvider/", "");
        return uriString;
    }

    @Override
    public boolean onCreate() {

        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings1, String s1) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        String key = getKeyFromUri(uri);
        SharedPreferences preferences = getPrefs();
        // Used as a lookup rather than a MIME type; a key that was never inserted gives the empty
        // default.
        return preferences.getString(key, "");
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        String key = getKeyFromUri(uri);
        // The value comes from the ContentValues entry named by the same key as the URI.
        String packageName = contentValues.getAsString(key);
        getPrefsEditor().putString(key, packageName).apply();
        return Uri.parse(uri.toString());
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        String key = getKeyFromUri(uri);
        getPrefsEditor().remove(key).apply();
        // Returns 0 whether or not the key existed.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }


}
