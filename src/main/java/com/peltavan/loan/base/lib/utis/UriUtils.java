/*
 * Turns a content Uri into a file path by reading the MediaStore DATA column. getDataPath queries
 * the uri directly. It falls back to uri.getPath() when the query returns no cursor and to "" when
 * reading fails. getRealPath picks a lookup by API level. Below 3.0 it queries the content
 * resolver. From 3.0 to below 4.4 it uses a CursorLoader. From 4.4 up, it looks a document uri up
 * by its id in external images and sends other uris to the resolver query.
 */
package com.peltavan.loan.base.lib.utis;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;

public final class UriUtils {

    /** 从uri中取出 /data/0/a.txt 这样的路径*/
    public static String getDataPath(Context context, Uri uri) {
        String path = "";
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(uri, projection,
                null, null, null);
        if (null == cursor) {
            return uri.getPath();
        }
        // Any exception while reading, such as an empty cursor or a missing DATA column
        // (getColumnIndex returns -1), yields "".
        try {
            cursor.moveToFirst();
            path = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA));
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            path = "";
        }
        return path;
    }

    public static String getRealPath(Context context, Uri uri) {
        // The lookup strategy is chosen by API level. On 4.4 and above a media document uri is
        // looked up by its id.
        final int sdkInt = Build.VERSION.SDK_INT;
        // HONEYCOMB is API 11 and KITKAT is API 19.
        if (sdkInt < Build.VERSION_CODES.HONEYCOMB) {//3.0之前
            return getPathFromContentResolver(context, uri);
        } else if (sdkInt < Build.VERSION_CODES.KITKAT) {//3.0-4.4之前
            return getPathFromCursorLoader(context, uri);
        }
        //4.4及以上
        return getPathFromDocument(context, uri);
    }

    /**
     * 在4.4及以上版本中使用
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String getPathFromDocument(Context context, Uri uri) {
        // A plain content uri, or a document id without a "type:" prefix, is read directly.
        if (!DocumentsContract.isDocumentUri(context, uri)
                || !DocumentsContract.getDocumentId(uri).contains(":")) {
            return getPathFromContentResolver(context, uri);
        }
        // For a document id like "image:1234", the part after the first colon ("1234") is matched
        // against _ID in the external images table.
        String wholeID = DocumentsContract.getDocumentId(uri);
        // Split at colon, use second item in the array
        String id = wholeID.split(":")[1];
        String[] column = { MediaStore.Images.Media.DATA };
        String sel = MediaStore.Images.Media._ID + "=?";
        Cursor cursor = context.getContentResolver().
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        column, sel, new String[]{ id }, null);
        // Null when the query fails, and also null below when no row has that id.
        if (cursor == null) {
            return null;
        }
        int columnIndex = cursor.getColumnIndex(column[0]);
        String filePath = null;
        if (cursor.moveToFirst()) {
            filePath = cursor.getString(columnIndex);
        }
        cursor.close();
        return filePath;
    }

    /**
     * 在3.0及以上、低于4.4版本中使用
     */
    private static String getPathFromCursorLoader(Context context, Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        String result = null;
        // loadInBackground is called directly, so the query runs on the calling thread.
        CursorLoader cursorLoader = new CursorLoader(context, uri, projection, null, null, null);
        Cursor cursor = cursorLoader.loadInBackground();
        if (cursor != null) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(projection[0]);
            result = cursor.getString(columnIndex);
            cursor.close();
        }
        return result;
    }

    private static String getPathFromContentResolver(Context context, Uri uri) {
        String result = null;
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(uri,
                projection, null, null, null);
        // Without a cursor the result stays null.
        if (cursor != null) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(projection[0]);
            result = cursor.getString(columnIndex);
            cursor.close();
        }
        return result;
    }
}
