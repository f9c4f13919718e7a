/*
 * Receives the text after a tel: link; returning true means it was handled.
 */
package com.peltavan.loan.h5;

import android.content.Context;

public interface NativeDoActionHandler {
    boolean handleAction(Context context, String action);
}
