// Stand-in for the aigestudio WheelPicker's date widget (com.aigestudio.wheelpicker.widgets.WheelDatePicker),
// written from this app's callers (base.lib widgets WheelPickerDateDialog).
package com.aigestudio.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Three wheels in a row, year, month (1-12) and day (1 to the length of the chosen month), each followed
 * by its label. Turning the year or month wheel refits the day wheel; each wheel coming to rest reports
 * the whole date to the OnDateSelectedListener. The setSelected* calls move the wheels at once.
 */
public class WheelDatePicker extends LinearLayout {

    private final WheelPicker yearPicker;
    private final WheelPicker monthPicker;
    private final WheelPicker dayPicker;
    private final TextView yearText;
    private final TextView monthText;
    private final TextView dayText;
    private int yearStart = 1000;
    private int yearEnd = 3000;
    private int dayCount;
    private OnDateSelectedListener onDateSelectedListener;

    public WheelDatePicker(Context context) {
        this(context, null);
    }

    public WheelDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        yearPicker = new WheelPicker(context);
        monthPicker = new WheelPicker(context);
        dayPicker = new WheelPicker(context);
        yearText = new TextView(context);
        monthText = new TextView(context);
        dayText = new TextView(context);
        addView(yearPicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(yearText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(monthPicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(monthText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(dayPicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(dayText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        Calendar today = Calendar.getInstance();
        yearPicker.setData(numbers(yearStart, yearEnd));
        monthPicker.setData(numbers(1, 12));
        yearPicker.setSelectedItemPosition(today.get(Calendar.YEAR) - yearStart, false);
        monthPicker.setSelectedItemPosition(today.get(Calendar.MONTH), false);
        fitDays();
        dayPicker.setSelectedItemPosition(today.get(Calendar.DAY_OF_MONTH) - 1, false);

        WheelPicker.OnItemSelectedListener listener = new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                if (picker != dayPicker) {
                    fitDays();
                }
                if (onDateSelectedListener != null) {
                    onDateSelectedListener.onDateSelected(WheelDatePicker.this, currentDate());
                }
            }
        };
        yearPicker.setOnItemSelectedListener(listener);
        monthPicker.setOnItemSelectedListener(listener);
        dayPicker.setOnItemSelectedListener(listener);
    }

    public WheelPicker getWheelYearPicker() {
        return yearPicker;
    }

    public WheelPicker getWheelMonthPicker() {
        return monthPicker;
    }

    public WheelPicker getWheelDayPicker() {
        return dayPicker;
    }

    public TextView getTextViewYear() {
        return yearText;
    }

    public TextView getTextViewMonth() {
        return monthText;
    }

    public TextView getTextViewDay() {
        return dayText;
    }

    public void setItemTextColor(int color) {
        yearPicker.setItemTextColor(color);
        monthPicker.setItemTextColor(color);
        dayPicker.setItemTextColor(color);
    }

    public void setItemTextSize(int size) {
        yearPicker.setItemTextSize(size);
        monthPicker.setItemTextSize(size);
        dayPicker.setItemTextSize(size);
    }

    /**
     * First year of the year wheel; the chosen year stays chosen while it is in range.
     */
    public void setYearStart(int start) {
        setYearRange(start, yearEnd);
    }

    /**
     * Last year of the year wheel; the chosen year stays chosen while it is in range.
     */
    public void setYearEnd(int end) {
        setYearRange(yearStart, end);
    }

    public void setSelectedYear(int year) {
        yearPicker.setSelectedItemPosition(year - yearStart, false);
        fitDays();
    }

    /**
     * @param month 1 (January) to 12
     */
    public void setSelectedMonth(int month) {
        monthPicker.setSelectedItemPosition(month - 1, false);
        fitDays();
    }

    /**
     * @param day 1 to the length of the chosen month
     */
    public void setSelectedDay(int day) {
        dayPicker.setSelectedItemPosition(day - 1, false);
    }

    public int getCurrentYear() {
        return yearStart + yearPicker.getCurrentItemPosition();
    }

    /**
     * @return 1 (January) to 12
     */
    public int getCurrentMonth() {
        return monthPicker.getCurrentItemPosition() + 1;
    }

    public int getCurrentDay() {
        return dayPicker.getCurrentItemPosition() + 1;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.onDateSelectedListener = listener;
    }

    private void setYearRange(int start, int end) {
        int year = getCurrentYear();
        yearStart = start;
        yearEnd = end;
        yearPicker.setData(numbers(start, end));
        yearPicker.setSelectedItemPosition(year - start, false);
        fitDays();
    }

    /** The day wheel gets the length of the chosen month; a day past its end becomes the last one. */
    private void fitDays() {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(getCurrentYear(), getCurrentMonth() - 1, 1);
        int length = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (length != dayCount) {
            dayCount = length;
            dayPicker.setData(numbers(1, length));
        }
    }

    private Date currentDate() {
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(getCurrentYear(), getCurrentMonth() - 1, getCurrentDay());
        return date.getTime();
    }

    private static List<Integer> numbers(int from, int to) {
        List<Integer> numbers = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            numbers.add(i);
        }
        return numbers;
    }

    public interface OnDateSelectedListener {
        void onDateSelected(WheelDatePicker picker, Date date);
    }
}
