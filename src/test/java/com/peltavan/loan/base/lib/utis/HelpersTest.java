/*
 * Tests small helpers: MaskUtils ranges, ShapeSelectorUtils drawables and state lists, UriUtils
 * path lookup, and the calendar and contacts permission probes. OneRowProvider is registered under
 * an authority inside a test, so UriUtils and CalendarReadTest read a known one-row cursor.
 * Queries to authorities with no provider show the fallback behaviour.
 */
package com.peltavan.loan.base.lib.utis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.provider.CalendarContract;

import com.peltavan.loan.base.lib.permissions.checker.CalendarReadTest;
import com.peltavan.loan.base.lib.permissions.checker.ContactsReadTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /** Answers every query with one row holding "/sdcard/a.jpg" in each asked column. */
    public static class OneRowProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection as its columns, so every query must pass
            // one.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            java.util.Arrays.fill(row, "/sdcard/a.jpg");
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void maskUtilsMasksTheOneBasedInclusiveRange() {
        // Positions are one-based and inclusive: positions 1 to 4 of "123456" mask "1234" and
        // leave "56".
        assertEquals("****56", MaskUtils.maskStars("123456", 1, 4));
        assertEquals("1**456", MaskUtils.maskStarsCopy("123456", 2, 3));
        // maskRangeWith uses the given character; positions 4 to 7 of "13800001234" are "0000".
        assertEquals("138####1234", MaskUtils.maskRangeWith("13800001234", 4, 7, '#'));
        // An end equal to the length masks through the last character.
        assertEquals("1#####", MaskUtils.maskRangeWith("123456", 2, 6, '#'));
        // An end past the length, 7 on six characters, masks the whole string, including the first
        // character even though the start is 2.
        assertEquals("******", MaskUtils.maskStars("123456", 2, 7));
        // The same holds with 23 characters and end 24: 23 stars.
        assertEquals("***********************", MaskUtils.maskStars("12345678901234567890123", 1, 24));
    }

    @Test
    public void shapeSelectorBuildsShapesAndPicksTheDrawableOfTheState() {
        Context context = RuntimeEnvironment.getApplication();
        // "#FF0000" becomes a red fill, and the radius 4 is converted with dpToPx.
        GradientDrawable shape = (GradientDrawable) ShapeSelectorUtils.rectangleDrawableWithRadius(context, "#FF0000", 4);
        assertEquals(Color.RED, shape.getColor().getDefaultColor());
        assertEquals(ShapeSelectorUtils.dpToPx(context, 4), (int) shape.getCornerRadius());
        // A color string of "red" yields null rather than a drawable.
        assertNull(ShapeSelectorUtils.rectangleDrawable(context, "red"));
        assertEquals(GradientDrawable.RING, ((GradientDrawable) ShapeSelectorUtils.shapeDrawable(context, "#FF0000",
                ShapeSelectorUtils.shapeRing)).getShape());

        Drawable normal = new ColorDrawable(Color.WHITE);
        Drawable pressed = new ColorDrawable(Color.GRAY);
        Drawable focused = new ColorDrawable(Color.BLUE);
        StateListDrawable states = ShapeSelectorUtils.createStateDrawable(normal, pressed, focused);
        // The pressed state selects the pressed drawable, the focused state selects the focused
        // one, and an empty state falls back to normal.
        states.setState(new int[]{android.R.attr.state_pressed});
        assertSame(pressed, states.getCurrent());
        states.setState(new int[]{android.R.attr.state_focused});
        assertSame(focused, states.getCurrent());
        states.setState(new int[0]);
        assertSame(normal, states.getCurrent());
    }

    @Test
    public void uriUtilsReadsTheDataColumnOrFallsBackToThePath() {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(OneRowProvider.class, "test.media");
        assertEquals("/sdcard/a.jpg", UriUtils.getDataPath(context, Uri.parse("content://test.media/images/1")));
        // With no provider for "nobody" the query yields nothing, and the URI's path "/images/2"
        // is returned.
        assertEquals("/images/2", UriUtils.getDataPath(context, Uri.parse("content://nobody/images/2")));
        assertEquals("/sdcard/a.jpg", UriUtils.getRealPath(context, Uri.parse("content://test.media/images/1")));
    }

    @Test
    public void permissionProbesAnswerFromWhatTheProviderGives() throws Throwable {
        Context context = RuntimeEnvironment.getApplication();
        // Without a calendar or contacts provider both probes answer false; once OneRowProvider
        // answers at CalendarContract.AUTHORITY, the calendar probe gets a row and answers true.
        assertFalse(new CalendarReadTest(context).hasPermission());
        assertFalse(new ContactsReadTest(context).hasPermission());
        Robolectric.setupContentProvider(OneRowProvider.class, CalendarContract.AUTHORITY);
        assertTrue(new CalendarReadTest(context).hasPermission());
    }
}
