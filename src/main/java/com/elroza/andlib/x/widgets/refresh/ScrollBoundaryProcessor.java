/*
 * Answers top and bottom boundary checks for refresh content. A custom decider, if set, answers
 * both checks; otherwise ScrollBoundaryUtils searches the view tree under the stored touch point.
 * All three fields are plain mutable state that is read at each call.
 */
package com.elroza.andlib.x.widgets.refresh;

import android.graphics.PointF;
import android.view.View;

import com.elroza.andlib.x.widgets.refresh.interfaces.IScrollBoundaryDecider;
import com.elroza.andlib.x.widgets.refresh.utils.ScrollBoundaryUtils;

public class ScrollBoundaryProcessor implements IScrollBoundaryDecider
{
    private PointF touchPoint;//触摸点，用于查找该点下的子视图
    private boolean enabled = true;//为true时，无法继续向下滚动即判定到达边界，默认启用
    private IScrollBoundaryDecider decider;//自定义边界判定，设置后优先使用

    @Override
    public boolean isTop(View content) {
        if (decider != null) {
            return decider.isTop(content);
        }
        // A null touch point limits the check to content itself.
        return ScrollBoundaryUtils.isEdgeAtPoint(content, touchPoint );
    }

    @Override
    public boolean isBottom(View content) {
        if (decider != null) {
            return decider.isBottom(content);
        }
        // Only the bottom check receives enabled; the top check ignores it.
        return ScrollBoundaryUtils.isEdgeAtPointDeep(content, touchPoint, enabled);
    }

    public boolean isEnabled() {
        return enabled;
    }
    public PointF getTouchPoint() {
        return touchPoint;
    }

    public IScrollBoundaryDecider getDecider() {
        return decider;
    }

    public void setTouchPoint(PointF touchPoint) {
        this.touchPoint = touchPoint;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDecider(IScrollBoundaryDecider decider) {
        this.decider = decider;
    }
}
