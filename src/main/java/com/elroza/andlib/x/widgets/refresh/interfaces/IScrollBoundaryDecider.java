/*
 * Answers whether a content view is at its top or bottom scroll edge.
 */
package com.elroza.andlib.x.widgets.refresh.interfaces;

import android.view.View;

public interface IScrollBoundaryDecider
{
    boolean isTop(View content);

    boolean isBottom(View content);
}
