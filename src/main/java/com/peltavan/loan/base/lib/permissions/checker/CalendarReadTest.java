/*
 * Probes calendar read access by querying the calendars table for id and name. A non-null cursor
 * is passed to CursorTest.test and then closed, and the method reports true. A null cursor reports
 * false. Exceptions from the query or the cursor test go to the caller.
 */
package com.peltavan.loan.base.lib.permissions.checker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

@SuppressWarnings("unused")
public class CalendarReadTest implements PermissionTest {

    private ContentResolver contentResolver;

    public CalendarReadTest(Context context) {
        contentResolver = context.getContentResolver();
    }

    @Override
    public boolean hasPermission() throws Throwable {
        String[] projection = new String[]{CalendarContract.Calendars._ID, CalendarContract.Calendars.NAME};
        Uri calendarsUri = CalendarContract.Calendars.CONTENT_URI;
        Cursor cursor = contentResolver.query(calendarsUri, projection, null, null, null);
        if (cursor != null) {
            try {
                CursorTest.test(cursor);
            } finally {
                // Closing in finally releases the cursor even when CursorTest.test throws.
                cursor.close();
            }
            return true;
        }
        return false;
    }

}
