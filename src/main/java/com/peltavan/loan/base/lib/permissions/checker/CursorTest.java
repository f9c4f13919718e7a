package com.peltavan.loan.base.lib.permissions.checker;

import android.database.Cursor;

/**
 * Reads from a query's cursor, so that a provider which answered a denied query with a fake cursor
 * fails here.
 */
class CursorTest {

    private CursorTest() {
    }

    /**
     * Throws when the cursor cannot be read: its count, its first row and each column of it.
     */
    static void test(Cursor cursor) throws Throwable {
        int count = cursor.getCount();
        if (count > 0 && cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                cursor.getType(i);
            }
        }
    }
}
