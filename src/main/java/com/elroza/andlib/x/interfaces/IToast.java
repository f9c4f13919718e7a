/*
 * Toast contract: show text from a string resource or a CharSequence, optionally with a duration,
 * and cancel the toast.
 */
package com.elroza.andlib.x.interfaces;

public interface IToast {

    void showToast(int resId);

    void showToastWithDuration(int resId, int duration);

    void showToast(CharSequence text);

    void showToastWithDuration(CharSequence text, int duration);

    void cancelToast();
}
