/*
 * Shows a dialog pinned to the bottom of the screen with up to three string wheels, each with an
 * optional unit label, and reads back the chosen strings. Callers store each column's list, unit,
 * start index and listener first. initView then binds the layout views, hands the stored lists and
 * indexes to the pickers, hides empty columns and labels, and wires the buttons. getSelectedValues
 * later maps each visible wheel's position back into the stored list. When no listener is set, the
 * cancel and confirm buttons dismiss the dialog.
 */
package com.peltavan.loan.base.lib.widgets;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.elroza.andlib.x.widgets.BaseFragmentDialog;
import com.peltavan.loan.base.lib.R;

import java.util.List;

/**
 * Bottom sheet with up to three wheel columns. A column is shown only when its data list is
 * non-empty. Call the column setters before the view is bound in initView, because initView reads the stored
 * lists, units and indexes once.
 */
public class WheelPickerDialog extends BaseFragmentDialog {

    /**
     * Header views bound in initView. The two buttons get their click handlers there, and the
     * title gets its text there.
     */
    private TextView cancelButton;
    private TextView titleView;
    private TextView confirmButton;
    /**
     * One wheel per column. Each wheel pairs with the same-numbered data, unit, index and listener
     * fields below.
     */
    private WheelPicker firstPicker;
    private WheelPicker secondPicker;
    private WheelPicker thirdPicker;
    /**
     * Column lists are kept by reference and read twice: once by initView to fill the wheels, and
     * again by getSelectedValues to turn positions back into strings.
     */
    private List<String> firstData;
    private List<String> secondData;
    private List<String> thirdData;
    private TextView firstUnitView;
    private TextView secondUnitView;
    private TextView thirdUnitView;
    private String firstUnit;
    private String secondUnit;
    private String thirdUnit;
    /**
     * Start positions handed to setSelectedItemPosition in initView. The default of 0 selects the
     * first entry.
     */
    private int firstIndex = 0;
    private int secondIndex = 0;
    private int thirdIndex = 0;
    /**
     * Caller callbacks. They are read each time a wheel reports a selection, so unlike the data
     * they still take effect when replaced after binding.
     */
    private WheelPicker.OnItemSelectedListener firstListener, secondListener, thirdListener;

    @Override
    public void onStart() {
        // The window is resized here, not in initView. Its layout params are read, edited and
        // written back with setAttributes so that the change is applied.
        super.onStart();
        //设置fragment大小
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Full width with content height. Together with BOTTOM gravity, this makes the dialog sit
        // along the bottom edge like a sheet.
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        //设置对话框显示的位置
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_wheel_picker_dialog;
    }

    /**
     * 获取当前选中的数据
     *
     * @return String[]
     */
    public String[] getSelectedValues() {
        // A hidden column leaves an empty string in its slot, so the array always has three
        // entries. For example, if only the first column is set to ["1","2","3"] and its wheel
        // rests on position 2, the result is {"3", "", ""}.
        String[] res = new String[]{"", "", ""};
        if (null != firstData && !firstData.isEmpty()) {
            // The picker position indexes the list handed to setData in initView. This field must still
            // hold that same list, or the lookup can miss or go out of range.
            int firstSelectedIndex = firstPicker.getCurrentItemPosition();
            res[0] = firstData.get(firstSelectedIndex);
        }
        // Same lookup for the second and third columns. Each guard matches the check initView used
        // to decide whether that wheel is visible.
        if (null != secondData && !secondData.isEmpty()) {
            int secondSelectedIndex = secondPicker.getCurrentItemPosition();
            res[1] = secondData.get(secondSelectedIndex);
        }
        if (null != thirdData && !thirdData.isEmpty()) {
            int thirdSelectedIndex = thirdPicker.getCurrentItemPosition();
            res[2] = thirdData.get(thirdSelectedIndex);
        }
        return res;
    }

    /**
     * 设置data set
     *
     * @param data List<String>
     */
    public void setFirstColumn(List<String> data, String unit, int selectIndex, WheelPicker.OnItemSelectedListener listener) {
        // Only stored here. It takes effect when initView binds the view, so a call made after binding
        // does not refresh the wheel.
        this.firstData = data;
        this.firstUnit = unit;
        this.firstIndex = selectIndex;
        this.firstListener = listener;
    }

    @Override
    protected void initView(View view) {
        cancelButton = (TextView) view.findViewById(R.id.dialog_wheel_picker_cancel);
        titleView = (TextView) view.findViewById(R.id.dialog_wheel_picker_title);
        confirmButton = (TextView) view.findViewById(R.id.dialog_wheel_picker_confirm);
        //wheel loop
        firstPicker = (WheelPicker) view.findViewById(R.id.dialog_wheel_picker1);
        secondPicker = (WheelPicker) view.findViewById(R.id.dialog_wheel_picker2);
        thirdPicker = (WheelPicker) view.findViewById(R.id.dialog_wheel_picker3);

        // Each wheel's item event is forwarded to its column listener. The null check happens when
        // the event fires, because a setter may have passed null.
        firstPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                if (firstListener != null) {
                    firstListener.onItemSelected(picker, data, position);
                }
            }
        });
        firstPicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {

            }

            @Override
            public void onWheelSelected(int position) {

            }

            @Override
            public void onWheelScrollStateChanged(int state) {
            }
        });

        secondPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                if (secondListener != null) {
                    secondListener.onItemSelected(picker, data, position);
                }
            }
        });
        secondPicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {

            }

            @Override
            public void onWheelSelected(int position) {

            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        });

        thirdPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                if (thirdListener != null) {
                    thirdListener.onItemSelected(picker, data, position);
                }
            }
        });
        thirdPicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {

            }

            @Override
            public void onWheelSelected(int position) {

            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        });

        firstUnitView = (TextView) view.findViewById(R.id.dialog_wheel_picker1_unit);
        secondUnitView = (TextView) view.findViewById(R.id.dialog_wheel_picker2_unit);
        thirdUnitView = (TextView) view.findViewById(R.id.dialog_wheel_picker3_unit);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no cancel listener, the button falls back to dismissDialog().
                if (cancelListener != null) {
                    cancelListener.onClick(getDialog(), v);
                } else {
                    dismissDialog();
                }
            }
        });
        // Confirm mirrors cancel. Without a confirm listener it only dismisses, so reading the
        // chosen values with getSelectedValues is left to that listener.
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
        // Button and title texts replace the layout's defaults only when non-empty. Null or ""
        // keeps whatever the layout already shows.
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }
        // A unit label is shown only when it has non-empty text. GONE also removes its space from
        // the row.
        if (TextUtils.isEmpty(firstUnit)) {
            firstUnitView.setVisibility(View.GONE);
        } else {
            firstUnitView.setVisibility(View.VISIBLE);
            firstUnitView.setText(firstUnit);
        }
        if (TextUtils.isEmpty(secondUnit)) {
            secondUnitView.setVisibility(View.GONE);
        } else {
            secondUnitView.setVisibility(View.VISIBLE);
            secondUnitView.setText(secondUnit);
        }
        if (TextUtils.isEmpty(thirdUnit)) {
            thirdUnitView.setVisibility(View.GONE);
        } else {
            thirdUnitView.setVisibility(View.VISIBLE);
            thirdUnitView.setText(thirdUnit);
        }

        // Data is set before the start position so that the index refers to the new list.
        // selectIndex is passed to the picker without a range check here.
        if (null != firstData && !firstData.isEmpty()) {
            firstPicker.setData(firstData);
            firstPicker.setSelectedItemPosition(firstIndex, false);
            firstPicker.setVisibility(View.VISIBLE);
        } else {
            firstPicker.setVisibility(View.GONE);
        }

        if (null != secondData && !secondData.isEmpty()) {
            secondPicker.setData(secondData);
            secondPicker.setSelectedItemPosition(secondIndex, false);
            secondPicker.setVisibility(View.VISIBLE);
        } else {
            secondPicker.setVisibility(View.GONE);
        }

        if (null != thirdData && !thirdData.isEmpty()) {
            thirdPicker.setData(thirdData);
            thirdPicker.setSelectedItemPosition(thirdIndex, false);
            thirdPicker.setVisibility(View.VISIBLE);
        } else {
            thirdPicker.setVisibility(View.GONE);
        }
    }

    /**
     * 设置data set
     *
     * @param data List<String>
     */
    public void setThirdColumn(List<String> data, String unit, int selectIndex, WheelPicker.OnItemSelectedListener listener) {
        // Stores the third column. Like the first column, it only reaches the wheel if stored
        // before initView runs.
        this.thirdData = data;
        this.thirdUnit = unit;
        this.thirdIndex = selectIndex;
        this.thirdListener = listener;
    }

    /**
     * 设置data set
     *
     * @param data List<String>
     */
    public void setSecondColumn(List<String> data, String unit, int selectIndex, WheelPicker.OnItemSelectedListener listener) {
        // Passing null or an empty list hides the second wheel and leaves slot 1 of
        // getSelectedValues as "".
        this.secondData = data;
        this.secondUnit = unit;
        this.secondIndex = selectIndex;
        this.secondListener = listener;
    }

}
