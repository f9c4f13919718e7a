/*
 * ViewHolder that looks up child views by id in its item view on every call, without caching;
 * setItemText expects the id to name a TextView.
 */
package com.elroza.andlib.x.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.RecyclerView;

public class BaseVH extends RecyclerView.ViewHolder {
  public BaseVH(View itemView) {
    super(itemView);
  }

  public void setItemText(String text, @IdRes int resId) {
    ((TextView) itemView.findViewById(resId)).setText(text);
  }

  public <T extends View> T findItemView(@IdRes int viewId) {
    return itemView.findViewById(viewId);
  }
}
