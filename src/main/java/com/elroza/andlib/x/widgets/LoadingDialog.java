/*
 * Shows a progress spinner with an optional message as a DialogFragment. The factory methods store
 * the cancelable flag and message in the fragment arguments, and onCreateDialog reads them back.
 * When a static adapter has been set, onCreate takes its style and onCreateView inflates its
 * layout and passes the view to its onBindView. Otherwise the built-in style and layout are used
 * and bindViews wires the message view. show adds the fragment through a transaction, and
 * dismissSafely removes it only while its dialog is showing.
 */
package com.elroza.andlib.x.widgets;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elroza.andlib.x.R;

/**
 * 数据加载dialog
 */
public class LoadingDialog extends DialogFragment {

    /**
     * Tag that show() adds the fragment under, so the fragment manager can look it up by this tag.
     */
    private static final String TAG = "LoadingDialogFragment";

    /**
     * Argument keys. setMessage also rewrites KEY_MSG, so a fragment rebuilt from its arguments
     * keeps the latest text.
     */
    private static final String KEY_CANCELABLE = ":Key_cancelable";
    private static final String KEY_MSG = ":Key_msg";

    /**
     * Shared by every instance and read only in onCreate and onCreateView, so a new adapter
     * affects only dialogs created after it is set.
     */
    private static LoadingViewAdapter adapter;

    private ProgressBar progressBar;
    private TextView messageView;

    private String message;
    private DialogInterface.OnCancelListener cancelListener;
    /**
     * Replaced in onCreateDialog by the argument value. The factory methods always put that value,
     * so this default applies only to a fragment built without them.
     */
    private boolean mCancelable = true;

    /**
     * Values go into arguments rather than fields so that onCreateDialog can read them back.
     */
    public static LoadingDialog newInstance(boolean cancelable, String msg) {
        LoadingDialog fragment = new LoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_CANCELABLE, cancelable);
        bundle.putString(KEY_MSG, msg);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static LoadingDialog create(boolean cancelable) {
        return newInstance(cancelable, null);
    }

    /**
     * Not cancelable, with no message: the back key and outside touches both leave it open.
     */
    public static LoadingDialog createDefault() {
        return create(false);
    }

    /**
     * Set a listener to be invoked when this dialog is canceled.
     *
     * @param listener DialogInterface.OnCancelListener
     * @return LoadingDialog
     */
    public LoadingDialog setOnCancelListener(DialogInterface.OnCancelListener listener) {
        // Kept only in a field and not in the arguments; onCancel calls it after the framework's
        // own cancel handling.
        this.cancelListener = listener;
        return this;
    }

    /**
     * Safe to call before the view exists: the text is stored and shown later. On a bound view an
     * empty or null message hides the TextView. With an adapter, messageView is never bound, so
     * only the field and arguments change.
     */
    public LoadingDialog setMessage(String msg) {
        this.message = msg;
        if (getArguments() != null) getArguments().putString(KEY_MSG, msg);
        if (this.messageView != null) {
            if (!TextUtils.isEmpty(message)) {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(this.message);
            } else {
                messageView.setVisibility(View.GONE);
            }
        }
        return this;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is read at creation time; setting it later does not restyle this instance.
        if (adapter != null) {
            //使用 adapter提供的 style
            setStyle(STYLE_NO_TITLE, adapter.getStyleRes());
        } else {
            //使用默认的 style
            setStyle(STYLE_NO_TITLE, R.style.vand_lib_loading_dialog_fragment_style);
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // setMessage also writes the arguments, so they hold the latest text. With no message
        // argument it becomes an empty string.
        if (getArguments() != null) {
            mCancelable = getArguments().getBoolean(KEY_CANCELABLE);
            message = getArguments().getString(KEY_MSG, "");
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The one flag governs both the back key and touches outside the window. The fragment's
        // own flag is set, since DialogFragment copies it onto the dialog after this.
        setCancelable(mCancelable);
        dialog.setCanceledOnTouchOutside(mCancelable);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v;
        if (adapter != null) {
            // The adapter's view is not passed to bindViews, so the adapter must show any message
            // itself.
            v = inflater.inflate(adapter.getLayoutId(), container);
            adapter.onBindView(v);
        } else {
            v = inflater.inflate(R.layout.vand_lib_dialog_loading_fragment, container);
            bindViews(v);
        }
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!TextUtils.isEmpty(message) && this.messageView != null) {
            this.messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Remove this dialog from the container of fragment manager.
     * This method can avoid the IllegalStateException exception:
     * <p>Acitivity has been destroyed.</p>
     */
    public void dismissSafely() {
        // Dismisses only when the fragment is attached and its dialog is visible; otherwise the
        // call does nothing. Allowing state loss keeps it from throwing after the state has been
        // saved.
        if (isAdded() && getDialog() != null && getDialog().isShowing()) {
            super.dismissAllowingStateLoss();
        }
    }

    /**
     * The ids come from the built-in layout. The message view stays in the visibility the layout
     * gives it unless the message is non-empty.
     */
    protected void bindViews(View contentView) {
        messageView = contentView.findViewById(R.id.tv_loading_dialog_msg);
        progressBar = contentView.findViewById(R.id.pb_loading_dialog_progress_bar);
        if (!TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
    }

    /**
     * @param fragmentManager the manager this dialog is added to
     */
    public void show(final FragmentManager fragmentManager) {
        // commitAllowingStateLoss lets this run after the activity has saved its state. The commit
        // is asynchronous, so the dialog is not attached when show returns.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(this, TAG);
        ft.commitAllowingStateLoss();
    }


    public static void setAdapter(LoadingViewAdapter adapter) {
        LoadingDialog.adapter = adapter;
    }

    /**
     * 用于设置自定义的 style 和 layoutId
     */
    public interface LoadingViewAdapter {

        /**
         * @return 返回 style 资源id
         */
        @StyleRes
        int getStyleRes();

        /**
         * @return 返回 布局id
         */
        @LayoutRes
        int getLayoutId();

        /**
         * @param contentView 内容布局
         */
        void onBindView(View contentView);
    }
}
