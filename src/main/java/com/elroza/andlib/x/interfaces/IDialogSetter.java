/*
 * Fluent configuration contract for a dialog. Every method except apply returns T, so icon,
 * message, title, button texts and listeners, size, gravity, animation and cancel behaviour can be
 * chained together with build, show, dismiss or reset. Button actions use
 * BaseFragmentDialog.OnActionListener, and apply, which returns nothing, ends a chain.
 */
package com.elroza.andlib.x.interfaces;

import android.content.DialogInterface;

import com.elroza.andlib.x.widgets.BaseFragmentDialog;

public interface IDialogSetter<T> {

    T setIconRes(int resId);

    T setIconUrl(String url);

    T setMessage(String str);

    T setTitle(int resId);

    T setPositiveTextRes(int resId);

    T setPositiveText(String str);

    T setPositiveButton(String text, BaseFragmentDialog.OnActionListener listener);

    T setNegativeTextRes(int resId);

    T setNegativeText(String str);

    T setNegativeButton(String text, BaseFragmentDialog.OnActionListener listener);

    T setWidth(int width);

    T setHeight(int height);

    T setGravity(int gravity);

    T setAnimation(int resId);

    T setCancelable(boolean cancelable);

    T setOutsideCancelable(boolean cancelable);

    T setOnCancelListener(DialogInterface.OnCancelListener listener);

    T hideButtons();

    T build();

    T show();

    T dismiss();

    T reset();

    void apply();
}
