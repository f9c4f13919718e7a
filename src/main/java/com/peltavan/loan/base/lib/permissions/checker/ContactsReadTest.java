/*
 * Probes contacts read access by querying id and number from the phone data rows. A non-null
 * cursor is checked by CursorTest.test and closed, and the method returns true. A null cursor
 * returns false. Exceptions from the query or the cursor test are passed on to the caller.
 */
package com.peltavan.loan.base.lib.permissions.checker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

public class ContactsReadTest implements PermissionTest {

    private ContentResolver contentResolver;

    public ContactsReadTest(Context context) {
        contentResolver = context.getContentResolver();
    }

    @Override
    public boolean hasPermission() throws Throwable {
        final String[] CONTACT_PROJECTION = new String[]{ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.NUMBER};
        Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, CONTACT_PROJECTION, null, null, null);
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
