/*
 * Shows a bottom-anchored dialog with a year/month/day wheel picker and cancel and confirm
 * buttons. A caller may set a starting date with setInitialDate before the view is built, because
 * initView reads those fields once. initView configures the wheels, selects that date or a fixed
 * default, and wires the buttons to the base dialog's listeners and texts. getSelectedDate reads
 * the wheels' current values, so it needs initView to have run first.
 */
package com.peltavan.loan.base.lib.widgets;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.aigestudio.wheelpicker.widgets.WheelDatePicker;
import com.elroza.andlib.x.utils.UIUtils;
import com.elroza.andlib.x.widgets.BaseFragmentDialog;
import com.peltavan.loan.base.lib.R;

import java.util.Calendar;
import java.util.Date;

public class WheelPickerDateDialog extends BaseFragmentDialog {

    private TextView cancelButton;
    private TextView titleView;
    private TextView confirmButton;
    private WheelDatePicker datePicker;
    private WheelPicker.OnItemSelectedListener itemSelectedListener;

    /**
     * -1 marks a part of the date as unset, and initView then uses its default for that part.
     */
    private int initialYear = -1;
    private int initialMonth = -1;
    private int initialDay = -1;

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();

        // Applied on every start: full screen width, height of the content, pinned to the bottom
        // edge.
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.BOTTOM;

        window.setAttributes(attributes);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_wheel_picker_date;
    }

    public int[] getSelectedDate() {
        // Returned as year, month, day, each in the picker's own numbering.
        int[] date = new int[]{0, 0, 0};
        int year = datePicker.getCurrentYear();
        int month = datePicker.getCurrentMonth();
        int day = datePicker.getCurrentDay();
        date[0] = year;
        date[1] = month;
        date[2] = day;
        return date;
    }

    public void setInitialDate(int year, int month, int day) {
        this.initialYear = year;
        this.initialMonth = month;
        this.initialDay = day;
    }

    @Override
    protected void initView(View rootView) {
        cancelButton = (TextView) rootView.findViewById(R.id.dialog_wheel_picker_cancel);
        titleView = (TextView) rootView.findViewById(R.id.dialog_wheel_picker_title);
        confirmButton = (TextView) rootView.findViewById(R.id.dialog_wheel_picker_confirm);
        datePicker = (WheelDatePicker) rootView.findViewById(R.id.dialog_wheel_picker_date);

        // All three wheels get a fixed width of 80dp.
        datePicker.getWheelYearPicker().getLayoutParams().width = UIUtils.dp2px(getContext(), 80f);
        datePicker.getWheelMonthPicker().getLayoutParams().width = UIUtils.dp2px(getContext(), 80f);
        datePicker.getWheelDayPicker().getLayoutParams().width = UIUtils.dp2px(getContext(), 80f);

        // Unit labels beside each wheel, in the same dark colour as the wheel items.
        datePicker.getTextViewYear().setText("年");
        datePicker.getTextViewYear().setTextColor(getResources().getColor(R.color.color_0F0F0F));
        datePicker.getTextViewMonth().setText("月");
        datePicker.getTextViewMonth().setTextColor(getResources().getColor(R.color.color_0F0F0F));
        datePicker.getTextViewDay().setText("日");
        datePicker.getTextViewDay().setTextColor(getResources().getColor(R.color.color_0F0F0F));


        datePicker.setItemTextColor(getResources().getColor(R.color.color_0F0F0F));
        datePicker.setItemTextSize(UIUtils.sp2px(getContext(), 14f));

        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // Years run from 1900 through the current year, so a year's position on the wheel is year
        // - 1900.
        datePicker.setYearStart(1900);
        datePicker.setYearEnd(currentYear);

        if (initialYear != -1) {
            datePicker.setSelectedYear(initialYear);
            // E.g. 1993 moves the wheel to position 93, without animation.
            datePicker.getWheelYearPicker().setSelectedItemPosition(initialYear - 1900, false);
        } else {
            // With no initial date, the picker opens on year 1993, position 93.
            datePicker.setSelectedYear(1993);
            datePicker.getWheelYearPicker().setSelectedItemPosition(93, false);
        }

        if (initialMonth != -1) {
            datePicker.setSelectedMonth(initialMonth);
        } else {
            // Month and day default to 3 when unset.
            datePicker.setSelectedMonth(3);
        }

        if (initialDay != -1) {
            datePicker.setSelectedDay(initialDay);
        } else {
            datePicker.setSelectedDay(3);
        }

        datePicker.setOnDateSelectedListener(new WheelDatePicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(WheelDatePicker picker, Date date) {

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A set listener gets the dialog and the click and decides whether to dismiss;
                // without one the button just closes the dialog.
                if (cancelListener != null) {
                    cancelListener.onClick(getDialog(), v);
                } else {
                    dismissDialog();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onClick(getDialog(), v);
                } else {
                    dismissDialog();
                }
            }
        });
        // The base dialog's texts replace the layout's defaults only when non-empty.
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }


    }
}
