/*
 * A DialogFragment whose state lives in fields set through the inner Builder rather than in
 * arguments. onCreateView resolves resource texts into those fields and binds the layout, onStart
 * sizes and places the window, and Builder.apply() re-pushes the values into a live view.
 * showDialog and dismissDialog add and remove the fragment while allowing state loss, and
 * Builder.show() reuses the last manager.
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
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.elroza.andlib.x.R;
import com.elroza.andlib.x.interfaces.IDialogSetter;

/**
 * A DialogFragment with a title, an icon, a message and two buttons (the default layout), set up
 * through builder(). Subclasses give their own layout in getLayoutId() and bind it in initView();
 * the fields below carry what the setters stored.
 */
public class BaseFragmentDialog extends DialogFragment {

  private static final String TAG = "BaseFragmentDialog";

  /**
   * Protected so subclasses that bind their own layout can use them; with a null listener, the
   * default button simply dismisses.
   */
  protected OnActionListener cancelListener, confirmListener;
  protected CharSequence cancelText, confirmText, titleText;

  /**
   * Resource ids, where 0 means unset; a non-empty plain text wins over the matching id in
   * applyViews.
   */
  private int titleRes, cancelTextRes, confirmTextRes, iconRes;
  private String message, iconUrl;
  private boolean buttonsHidden;
  /**
   * Combined with isCancelable() in onStart, so a dialog that is not cancelable never closes on an
   * outside touch.
   */
  private boolean outsideCancelable = true;
  /**
   * Window size, gravity and animation style; 0 keeps the window's own value, except width, which
   * falls back to layoutWidth.
   */
  private int width, height, gravity, animation;
  /**
   * The inflated root's layout width (a px value, MATCH_PARENT or WRAP_CONTENT), copied to the
   * window in onStart.
   */
  private int layoutWidth;
  private DialogInterface.OnCancelListener cancelCallback;
  /**
   * Remembered by showDialog so Builder.show() can show the dialog again without being given a
   * manager.
   */
  private FragmentManager fragmentManager;
  /**
   * Non-null only between onCreateView and onDestroyView; apply() uses it to tell whether views
   * exist.
   */
  private View rootView;
  /**
   * Created lazily once, so each builder() call returns the same Builder writing into this
   * dialog's fields.
   */
  private Builder builder;

  /**
   * The Dialog passed is getDialog(); view is the pressed button.
   */
  public interface OnActionListener {
    void onClick(Dialog dialog, View view);
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // STYLE_NO_TITLE removes the system title bar, so the layout's own title is the only one.
    setStyle(STYLE_NO_TITLE, R.style.vand_lib_base_dialog_fragment_style);
  }

  @Nullable @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // A parent keeps the root's layout width, which onStart gives the window when none was set.
    rootView = inflater.inflate(getLayoutId(), container != null ? container : new FrameLayout(inflater.getContext()), false);
    // Kept for onStart, which gives it to the window when setWidth was not called.
    layoutWidth = rootView.getLayoutParams().width;
    // Texts given by resource reach subclasses' layouts through the same fields as plain texts.
    if (titleText == null && titleRes != 0) titleText = getText(titleRes);
    if (confirmText == null && confirmTextRes != 0) confirmText = getText(confirmTextRes);
    if (cancelText == null && cancelTextRes != 0) cancelText = getText(cancelTextRes);
    // Runs after the resource texts are resolved but before onStart sizes the window.
    initView(rootView);
    return rootView;
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Cleared so apply() after the view is destroyed does not touch stale views.
    rootView = null;
  }

  @Override public void onStart() {
    super.onStart();
    Dialog dialog = getDialog();
    // No dialog exists when showsDialog is off and the fragment is embedded; nothing is styled
    // then.
    if (dialog == null || dialog.getWindow() == null) return;
    dialog.setCanceledOnTouchOutside(outsideCancelable && isCancelable());
    Window window = dialog.getWindow();
    WindowManager.LayoutParams lp = window.getAttributes();
    // Width is always written: an explicit width wins, otherwise layoutWidth. Height, gravity and
    // animation change only when they are non-zero.
    lp.width = width != 0 ? width : layoutWidth;
    if (height != 0) lp.height = height;
    if (gravity != 0) lp.gravity = gravity;
    if (animation != 0) lp.windowAnimations = animation;
    window.setAttributes(lp);
  }

  @Override public void onCancel(@NonNull DialogInterface dialog) {
    super.onCancel(dialog);
    // DialogFragment calls onCancel for back presses and outside touches, not for dismissDialog(),
    // so the callback fires only then.
    if (cancelCallback != null) cancelCallback.onCancel(dialog);
  }

  /**
   * Subclasses override this with their own layout; applyViews skips a layout that lacks any of
   * the default views.
   */
  @LayoutRes protected int getLayoutId() {
    return R.layout.vand_lib_base_fragment_dialog;
  }

  /**
   * Binds the default layout. Called from onCreateView, after the Dialog exists.
   */
  protected void initView(View root) {
    // These lookups need the default button ids, so a subclass using another layout overrides
    // initView.
    root.findViewById(R.id.vand_btn_dialog_negative).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (cancelListener != null) {
          // The listener gets getDialog() and decides for itself whether to dismiss.
          cancelListener.onClick(getDialog(), v);
        } else {
          // Without a listener, either button just closes the dialog.
          dismissDialog();
        }
      }
    });
    root.findViewById(R.id.vand_btn_dialog_positive).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (confirmListener != null) {
          confirmListener.onClick(getDialog(), v);
        } else {
          dismissDialog();
        }
      }
    });
    applyViews(root);
  }

  /**
   * Pushes the stored values into the default layout's views; an unset value keeps the layout's.
   */
  private void applyViews(View root) {
    TextView title = root.findViewById(R.id.vand_tv_dialog_title);
    TextView messageView = root.findViewById(R.id.vand_tv_dialog_message);
    TextView negative = root.findViewById(R.id.vand_btn_dialog_negative);
    TextView positive = root.findViewById(R.id.vand_btn_dialog_positive);
    ImageView icon = root.findViewById(R.id.vand_iv_dialog_icon);
    // If any of the five views is missing, nothing at all is applied.
    if (title == null || messageView == null || negative == null || positive == null || icon == null) return;
    // Text wins over the resource id; with neither, the layout's own text stays, and the title is
    // hidden only if that text is empty too.
    if (!TextUtils.isEmpty(titleText)) {
      title.setText(titleText);
    } else if (titleRes != 0) {
      title.setText(titleRes);
    }
    title.setVisibility(TextUtils.isEmpty(title.getText()) ? View.GONE : View.VISIBLE);
    // Always written, so a null message clears the text.
    messageView.setText(message);
    if (!TextUtils.isEmpty(cancelText)) {
      negative.setText(cancelText);
    } else if (cancelTextRes != 0) {
      negative.setText(cancelTextRes);
    }
    if (!TextUtils.isEmpty(confirmText)) {
      positive.setText(confirmText);
    } else if (confirmTextRes != 0) {
      positive.setText(confirmTextRes);
    }
    View buttons = root.findViewById(R.id.vand_ll_dialog_buttons);
    // The button row is optional; hideButtons() hides it, and after reset() the next apply shows
    // it again.
    if (buttons != null) buttons.setVisibility(buttonsHidden ? View.GONE : View.VISIBLE);
    // A resource icon wins over a URL; Glide loads the URL asynchronously into the view.
    if (iconRes != 0) {
      icon.setImageResource(iconRes);
    } else if (!TextUtils.isEmpty(iconUrl)) {
      Glide.with(icon).load(iconUrl).into(icon);
    }
    // Shown only when an icon source is set, so otherwise the default layout's icon is hidden.
    icon.setVisibility(iconRes != 0 || !TextUtils.isEmpty(iconUrl) ? View.VISIBLE : View.GONE);
  }

  /**
   * Returns the same Builder each time. Its values reach the views in onCreateView, or through
   * apply() or build() when the dialog is already showing.
   */
  public IDialogSetter<Builder> builder() {
    if (builder == null) builder = new Builder();
    return builder;
  }

  /**
   * The callback is called from onCancel, so dismissDialog() does not trigger it.
   */
  public BaseFragmentDialog setOnCancelListener(DialogInterface.OnCancelListener listener) {
    this.cancelCallback = listener;
    return this;
  }

  /**
   * Adds the dialog under a fixed tag, allowing state loss. Does nothing while it is added.
   */
  public void showDialog(FragmentManager manager) {
    // isAdded() stops the same fragment from being added twice, which FragmentManager rejects.
    if (manager == null || isAdded()) return;
    this.fragmentManager = manager;
    // commitAllowingStateLoss does not throw after onSaveInstanceState, but the add may be lost if
    // state is later restored.
    manager.beginTransaction().add(this, TAG).commitAllowingStateLoss();
  }

  /**
   * Dismisses allowing state loss; does nothing when the dialog is not added.
   */
  public void dismissDialog() {
    if (isAdded()) {
      dismissAllowingStateLoss();
    }
  }

  /**
   * Stores values on the dialog; apply() also pushes them into a shown dialog's views.
   */
  public class Builder implements IDialogSetter<Builder> {

    @Override public Builder setIconRes(int resId) {
      iconRes = resId;
      return this;
    }

    @Override public Builder setIconUrl(String url) {
      iconUrl = url;
      return this;
    }

    @Override public Builder setMessage(String str) {
      message = str;
      return this;
    }

    /**
     * Clears titleText so a resource title replaces an earlier plain title, which applyViews would
     * otherwise prefer.
     */
    @Override public Builder setTitle(int resId) {
      titleRes = resId;
      titleText = null;
      return this;
    }

    /**
     * Same rule as setTitle: the resource replaces an earlier plain text.
     */
    @Override public Builder setPositiveTextRes(int resId) {
      confirmTextRes = resId;
      confirmText = null;
      return this;
    }

    /**
     * Does not clear confirmTextRes; the text simply wins for as long as it is non-empty.
     */
    @Override public Builder setPositiveText(String str) {
      confirmText = str;
      return this;
    }

    /**
     * Sets the text and the click handler together; a null listener brings back dismiss-on-click.
     */
    @Override public Builder setPositiveButton(String text, OnActionListener listener) {
      confirmText = text;
      confirmListener = listener;
      return this;
    }

    @Override public Builder setNegativeTextRes(int resId) {
      cancelTextRes = resId;
      cancelText = null;
      return this;
    }

    @Override public Builder setNegativeText(String str) {
      cancelText = str;
      return this;
    }

    @Override public Builder setNegativeButton(String text, OnActionListener listener) {
      cancelText = text;
      cancelListener = listener;
      return this;
    }

    /**
     * Window width in px; MATCH_PARENT or WRAP_CONTENT also apply, since onStart uses any non-zero
     * value, and 0 falls back to layoutWidth.
     */
    @Override public Builder setWidth(int w) {
      width = w;
      return this;
    }

    @Override public Builder setHeight(int h) {
      height = h;
      return this;
    }

    @Override public Builder setGravity(int g) {
      gravity = g;
      return this;
    }

    /**
     * A style resource applied as the window's windowAnimations in onStart.
     */
    @Override public Builder setAnimation(int resId) {
      animation = resId;
      return this;
    }

    /**
     * DialogFragment's cancelable flag, which onStart also uses to decide whether an outside touch
     * cancels.
     */
    @Override public Builder setCancelable(boolean cancelable) {
      BaseFragmentDialog.this.setCancelable(cancelable);
      return this;
    }

    @Override public Builder setOutsideCancelable(boolean cancelable) {
      outsideCancelable = cancelable;
      // Applied straight away to a live dialog; otherwise onStart applies it.
      if (getDialog() != null) getDialog().setCanceledOnTouchOutside(cancelable);
      return this;
    }

    @Override public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
      BaseFragmentDialog.this.setOnCancelListener(listener);
      return this;
    }

    @Override public Builder hideButtons() {
      buttonsHidden = true;
      return this;
    }

    /**
     * Same as apply(), but returns the Builder for chaining.
     */
    @Override public Builder build() {
      apply();
      return this;
    }

    /**
     * Shows the dialog again in the manager of the last showDialog() call.
     */
    @Override public Builder show() {
      // Does nothing when showDialog was never called (null manager) or when the dialog is already
      // added.
      showDialog(fragmentManager);
      return this;
    }

    @Override public Builder dismiss() {
      dismissDialog();
      return this;
    }

    /**
     * Restores the defaults but leaves cancelability and the onCancel callback as they were;
     * apply() shows the reset in a live dialog.
     */
    @Override public Builder reset() {
      iconRes = titleRes = cancelTextRes = confirmTextRes = 0;
      width = height = gravity = animation = 0;
      iconUrl = message = null;
      titleText = cancelText = confirmText = null;
      cancelListener = confirmListener = null;
      buttonsHidden = false;
      outsideCancelable = true;
      return this;
    }

    /**
     * Without a view, the values wait for onCreateView; with one, applyViews reads the resource
     * ids directly.
     */
    @Override public void apply() {
      if (rootView != null) applyViews(rootView);
    }
  }
}
