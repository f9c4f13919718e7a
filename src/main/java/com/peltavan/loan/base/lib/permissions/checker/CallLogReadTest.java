/*
 * Probes call log read access by querying id, number and type from the calls table. A non-null
 * cursor is handed to CursorTest.test and then closed, and the result is true. A null cursor gives
 * false. Exceptions from the query or the cursor test reach the caller.
 */
package com.peltavan.loan.base.lib.permissions.checker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

public class CallLogReadTest implements PermissionTest {

    private ContentResolver contentResolver;

    public CallLogReadTest(Context context) {
        contentResolver = context.getContentResolver();
    }

    @Override
    public boolean hasPermission() throws Throwable {
        String[] projection = new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.TYPE};
        Uri callUri = CallLog.Calls.CONTENT_URI;
        Cursor cursor = contentResolver.query(callUri, projection, null, null, null);
        if (cursor != null) {
            try {
                CursorTest.test(cursor);
            } finally {
                cursor.close();
            }
            return true;
        }
        return false;
    }

}
