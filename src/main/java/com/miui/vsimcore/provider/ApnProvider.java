/*
 * Content provider that lets whitelisted callers read and write telephony data through this app's
 * own authority. Each of query, insert, delete and update first checks the calling UID with
 * WhiteListMgr. It then rewrites the URI so that its authority becomes "telephony", keeping the
 * scheme, path, query and fragment, and passes the call to the app's ContentResolver, returning
 * the result as is. A rejected caller gets null from query, insert and call, and -1 from delete
 * and update.
 */
package com.miui.vsimcore.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.util.Log;

import com.miui.vsimcore.utils.WhiteListMgr;

public class ApnProvider extends ContentProvider {
    private static final String TAG = "VSC-ApnProvider";
    public static final String TELEPHONY_HOST_TYPE = "telephony";

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // The check uses the Binder caller's UID, so each incoming request is judged by the app
        // that sent it.
        if (!WhiteListMgr.getInstance().verifyAuthenticity(Binder.getCallingUid())) {
            Log.e(TAG, "Cannot perform! returning failure");
            return null;
        }
        // An allowed caller reaches the base ContentProvider.call, which returns null, so this
        // provider offers no call methods of its own.
        return super.call(method, arg, extras);
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        if (!WhiteListMgr.getInstance().verifyAuthenticity(Binder.getCallingUid())) {
            Log.e(TAG, "Cannot perform! returning failure");
            return null;
        }
        Uri tempUri = replaceUri(uri);
        Log.d(TAG, "query: " + tempUri.toString());
        return getContext().getContentResolver().query(tempUri,projection,selection,selectionArgs,sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!WhiteListMgr.getInstance().verifyAuthenticity(Binder.getCallingUid())) {
            Log.e(TAG, "Cannot perform! returning failure");
            return null;
        }
        Uri tempUri = replaceUri(uri);
        Log.d(TAG, "insert: " + tempUri.toString());
        return getContext().getContentResolver().insert(tempUri,values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (!WhiteListMgr.getInstance().verifyAuthenticity(Binder.getCallingUid())) {
            Log.e(TAG, "Cannot perform! returning failure");
            // Rejection returns -1 rather than 0, so callers can tell a refused delete from one
            // that matched no rows.
            return -1;
        }
        Uri tempUri = replaceUri(uri);
        Log.d(TAG, "delete: " + tempUri.toString());
        return getContext().getContentResolver().delete(tempUri,selection,selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        if (!WhiteListMgr.getInstance().verifyAuthenticity(Binder.getCallingUid())) {
            Log.e(TAG, "Cannot perform! returning failure");
            return -1;
        }
        Uri tempUri = replaceUri(uri);
        Log.d(TAG, "update: " + tempUri.toString());
        return getContext().getContentResolver().update(tempUri,values,selection,selectionArgs);
    }

    private Uri replaceUri(Uri uri) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(uri.getScheme())
                .authority(TELEPHONY_HOST_TYPE)
                .path(uri.getPath())
                .encodedQuery(uri.getEncodedQuery())
                .fragment(uri.getFragment());
        return builder.build();
    }
}
