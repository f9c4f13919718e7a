/*
 * Probes call log write access by inserting a dummy incoming call with number "1". The test passes
 * when the returned URI carries a positive row id. The finally block deletes rows with that number
 * whether or not the insert worked.
 */
package com.peltavan.loan.base.lib.permissions.checker;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CallLog;

public class CallLogWriteTest implements PermissionTest {

    private ContentResolver contentResolver;

    public CallLogWriteTest(Context context) {
        contentResolver = context.getContentResolver();
    }

    @Override
    public boolean hasPermission() throws Throwable {
        try {
            ContentValues values = new ContentValues();
            values.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
            values.put(CallLog.Calls.NUMBER, "1");
            values.put(CallLog.Calls.DATE, 20080808);
            values.put(CallLog.Calls.NEW, "0");
            Uri insertUri = contentResolver.insert(CallLog.Calls.CONTENT_URI, values);
            return ContentUris.parseId(insertUri) > 0;
        } finally {
            // Runs even when insert throws, so a partly successful write is still removed before
            // the exception propagates.
            contentResolver.delete(CallLog.Calls.CONTENT_URI, "number=?", new String[]{"1"});
        }
    }

}
