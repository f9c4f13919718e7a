package com.elroza.andlib.x.widgets;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;

import com.elroza.andlib.x.R;

/**
 * The modal spinner of the base screens: a no-title, transparent dialog holding a progress bar.
 */
public class Loading extends Dialog {

  public Loading(@NonNull Context context) {
    super(context, R.style.vand_lib_loading_dialog_fragment_style);
    setContentView(R.layout.vand_lib_dialog_loading_fragment);
    setCanceledOnTouchOutside(false);
  }
}
