/*
 * Opens WheelPickerDialog and WheelPickerDateDialog on a plain FragmentActivity and drives them as
 * a user would, with button clicks and the simulated finger drags of drag. The main looper is
 * idled so dialog transactions run and wheels settle. Each test records listener callbacks in
 * calls and compares the whole sequence at the end, so ordering matters. The checks cover bottom
 * placement and full width, shown and hidden columns, values reported before and after dragging,
 * the default date, closing without listeners, and texts given by resource id.
 */
package com.peltavan.loan.base.lib.widgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.aigestudio.wheelpicker.WheelPicker;
import com.aigestudio.wheelpicker.widgets.WheelDatePicker;
import com.peltavan.loan.base.lib.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The bottom picker dialogs as a screen would use them: columns or a date, then confirm or cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class WheelPickerDialogsTest {

    private FragmentActivity host;
    /**
     * JUnit builds a new instance per test, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void columnPickerReportsTheChosenValuesAndItsCancel() {
        final WheelPickerDialog dialog = new WheelPickerDialog();
        // The first column starts at index 1, "2000", and logs each change of selection with its
        // value and index.
        dialog.setFirstColumn(Arrays.asList("1000", "2000", "3000"), "IDR", 1,
                (picker, data, position) -> calls.add("first " + data + " " + position));
        // The second column starts at index 2, "30", with no selection listener.
        dialog.setSecondColumn(Arrays.asList("7", "14", "30"), "days", 2, null);
        // getSelectedValues reports the unset third column as an empty string, e.g. "[2000, 30,
        // ]".
        dialog.builder().setPositiveButton("OK", (d, v) -> calls.add("confirm " + Arrays.toString(dialog.getSelectedValues())))
                .setNegativeButton("Back", (d, v) -> calls.add("cancel"));
        dialog.showDialog(host.getSupportFragmentManager());
        // Runs the pending fragment transaction so the dialog's view and window exist.
        idle();
        View root = dialog.getView();
        WindowManager.LayoutParams window = dialog.getDialog().getWindow().getAttributes();
        assertEquals(Gravity.BOTTOM, window.gravity);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, window.width);
        assertEquals("days", text(root, R.id.dialog_wheel_picker2_unit));
        // Only two columns were set, so the third wheel and its unit are hidden.
        assertEquals(View.GONE, root.findViewById(R.id.dialog_wheel_picker3).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.dialog_wheel_picker3_unit).getVisibility());
        assertEquals("OK", text(root, R.id.dialog_wheel_picker_confirm));

        // Confirming before any drag reports the starting values.
        root.findViewById(R.id.dialog_wheel_picker_confirm).performClick();
        // An upward drag of 2000 px throws the first wheel to its last item, "3000" at index 2,
        // and fires its listener; the downward drag takes the second wheel to "7" without logging.
        drag(root.findViewById(R.id.dialog_wheel_picker1), -2000);
        drag(root.findViewById(R.id.dialog_wheel_picker2), 2000);
        root.findViewById(R.id.dialog_wheel_picker_confirm).performClick();
        root.findViewById(R.id.dialog_wheel_picker_cancel).performClick();
        assertEquals(Arrays.asList("confirm [2000, 30, ]", "first 3000 2", "confirm [3000, 7, ]", "cancel"), calls);
    }

    @Test
    public void datePickerReportsTheChosenDateAndItsCancel() {
        final WheelPickerDateDialog dialog = new WheelPickerDateDialog();
        // Month is one-based, as the confirm output "[2000, 2, 29]" shows; 29 February exists in
        // 2000.
        dialog.setInitialDate(2000, 2, 29);
        dialog.builder().setPositiveButton("OK", (d, v) -> calls.add("confirm " + Arrays.toString(dialog.getSelectedDate())))
                .setNegativeButton("Back", (d, v) -> calls.add("cancel"));
        dialog.showDialog(host.getSupportFragmentManager());
        idle();
        View root = dialog.getView();
        assertEquals(Gravity.BOTTOM, dialog.getDialog().getWindow().getAttributes().gravity);
        WheelDatePicker date = root.findViewById(R.id.dialog_wheel_picker_date);
        // The year wheel's label reads "年".
        assertEquals("年", date.getTextViewYear().getText().toString());

        root.findViewById(R.id.dialog_wheel_picker_confirm).performClick();
        // Dragging the month wheel up moves it to 12, and day 29 stays valid.
        drag(date.getWheelMonthPicker(), -2000);
        root.findViewById(R.id.dialog_wheel_picker_confirm).performClick();
        root.findViewById(R.id.dialog_wheel_picker_cancel).performClick();
        assertEquals(Arrays.asList("confirm [2000, 2, 29]", "confirm [2000, 12, 29]", "cancel"), calls);
    }

    @Test
    public void dateDefaultsTo19930303AndButtonsWithoutListenersClose() {
        WheelPickerDateDialog dialog = new WheelPickerDateDialog();
        dialog.showDialog(host.getSupportFragmentManager());
        idle();
        // Without setInitialDate the picker starts at 1993-3-3.
        assertArrayEquals(new int[]{1993, 3, 3}, dialog.getSelectedDate());
        // Cancel has no listener, so it closes the dialog; idling lets the removal run.
        dialog.getView().findViewById(R.id.dialog_wheel_picker_cancel).performClick();
        idle();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void titleAndButtonTextsGivenByResourceShow() {
        WheelPickerDateDialog dialog = new WheelPickerDateDialog();
        dialog.builder().setTitle(R.string.app_upgrading).setPositiveTextRes(R.string.app_install)
                .setNegativeTextRes(R.string.app_upgrade_retry);
        dialog.showDialog(host.getSupportFragmentManager());
        idle();
        View root = dialog.getView();
        assertEquals("Upgrading", text(root, R.id.dialog_wheel_picker_title));
        assertEquals("Install now", text(root, R.id.dialog_wheel_picker_confirm));
        assertEquals("Download again", text(root, R.id.dialog_wheel_picker_cancel));
    }

    /** A finger drag by dy pixels, then the wheel left to come to rest. */
    private static void drag(View wheel, int dy) {
        // Every event shares down time t. Ten moves 50 ms apart each add a tenth of dy, so dy
        // -2000 goes y 800, 600 and so on down to -1000, and the release lands at t + 600.
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 1000, 0));
        for (int i = 1; i <= 10; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 10, 1000 + dy * i / 10f, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 10, 1000 + dy, 0));
        // Three seconds of looper time let the fling and settling animation finish so the
        // selection callbacks fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
