/*
 * A confirm dialog on BaseFragmentDialog: its texts, visibilities and button listeners are first
 * stored in fields, then copied into the views by apply. initView finds the views, wires the three
 * buttons to onButton and calls apply once, so anything set before the dialog is built shows up.
 * After that, a setter changes what is shown only when apply is called again. The title, confirm
 * and cancel texts and their listeners are fields of BaseFragmentDialog that this class fills.
 */
package com.peltavan.loan.base.lib.widgets;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elroza.andlib.x.widgets.BaseFragmentDialog;
import com.peltavan.loan.base.lib.R;

/**
 * Confirm dialog: a title, a content text, and either two buttons (negative, positive) or one.
 * The setters only store; apply() pushes them into a dialog that is already showing, so it can
 * be changed while open. A button without a listener dismisses the dialog.
 */
public class CommonDialog extends BaseFragmentDialog {

    private CharSequence content;
    private boolean titleVisible = true;
    private boolean contentVisible = true;
    /**
     * Picks the button layout: false, the default, shows the negative/positive pair, and true
     * shows the single button. setSingleButtonVisible and setDoubleButtonVisible both write this
     * one flag, so the last call wins.
     */
    private boolean singleButtonVisible;
    private CharSequence singleText;
    private OnActionListener singleListener;

    private TextView titleView;
    private TextView contentView;
    private View doubleButtons;
    private TextView negativeButton;
    private TextView positiveButton;
    private TextView singleButton;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_common_dialog;
    }

    @Override
    protected void initView(View root) {
        titleView = root.findViewById(R.id.tv_common_dialog_title);
        contentView = root.findViewById(R.id.tv_common_dialog_content);
        doubleButtons = root.findViewById(R.id.ll_common_dialog_double);
        negativeButton = root.findViewById(R.id.tv_common_dialog_negative);
        positiveButton = root.findViewById(R.id.tv_common_dialog_positive);
        singleButton = root.findViewById(R.id.tv_common_dialog_single);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener fields are read at click time, so a listener set after the dialog
                // is built still takes effect.
                onButton(cancelListener, v);
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButton(confirmListener, v);
            }
        });
        singleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButton(singleListener, v);
            }
        });
        apply();
    }

    private void onButton(OnActionListener listener, View v) {
        // A listener receives the dialog and the clicked view, and the dialog is not dismissed for
        // it; with no listener, the click just dismisses.
        if (listener != null) {
            listener.onClick(getDialog(), v);
        } else {
            dismissDialog();
        }
    }

    public CommonDialog setTitle(String title) {
        this.titleText = title;
        return this;
    }

    public CommonDialog setContent(CharSequence content) {
        this.content = content;
        return this;
    }

    public void setTitleVisible(boolean visible) {
        this.titleVisible = visible;
    }

    public void setContentVisible(boolean visible) {
        this.contentVisible = visible;
    }

    /**
     * Shows the single button instead of the pair.
     */
    public void setSingleButtonVisible(boolean visible) {
        this.singleButtonVisible = visible;
    }

    /**
     * Shows the button pair instead of the single button.
     */
    public void setDoubleButtonVisible(boolean visible) {
        this.singleButtonVisible = !visible;
    }

    public CommonDialog setSingleButton(String text, OnActionListener listener) {
        this.singleText = text;
        this.singleListener = listener;
        return this;
    }

    public CommonDialog setPositiveButton(String text, OnActionListener listener) {
        this.confirmText = text;
        this.confirmListener = listener;
        return this;
    }

    public CommonDialog setNegativeButton(String text, OnActionListener listener) {
        this.cancelText = text;
        this.cancelListener = listener;
        return this;
    }

    /**
     * Whether a touch outside the dialog closes it.
     */
    public CommonDialog setCancelableOutside(boolean cancelable) {
        // This setting goes to the dialog builder at once rather than waiting for apply.
        builder().setOutsideCancelable(cancelable);
        return this;
    }

    /**
     * Pushes the stored texts, visibilities and buttons into the views, when the dialog is built.
     */
    public void apply() {
        // titleView stays null until initView has run, so before the dialog is built the stored
        // values are only kept.
        if (titleView == null) {
            return;
        }
        titleView.setText(titleText);
        // The title is hidden when it is turned off or when its text is empty.
        titleView.setVisibility(titleVisible && !TextUtils.isEmpty(titleText) ? View.VISIBLE : View.GONE);
        contentView.setText(content);
        contentView.setVisibility(contentVisible ? View.VISIBLE : View.GONE);
        // An empty button text leaves the text that the layout gives that button.
        if (!TextUtils.isEmpty(cancelText)) {
            negativeButton.setText(cancelText);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            positiveButton.setText(confirmText);
        }
        if (!TextUtils.isEmpty(singleText)) {
            singleButton.setText(singleText);
        }
        doubleButtons.setVisibility(singleButtonVisible ? View.GONE : View.VISIBLE);
        singleButton.setVisibility(singleButtonVisible ? View.VISIBLE : View.GONE);
    }
}
