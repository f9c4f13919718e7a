/*
 * Decides whether the view under a touch point sits at a scroll edge. Each check returns false
 * while the current view is visible and can still scroll. Otherwise it finds the child containing
 * the point, shifts the point into that child's coordinates and recurses. isEdgeAtPoint tests
 * upward scrolling through every ViewGroup. isEdgeAtPointDeep tests downward, does not descend
 * into self-scrolling views, and uses an enabled flag for its final answer.
 */
package com.elroza.andlib.x.widgets.refresh.utils;

import android.graphics.PointF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.ScrollingView;

/** 滚动边界工具集 */
public final class ScrollBoundaryUtils {
  private ScrollBoundaryUtils() {}

  /**
   * 查找点所处于的边缘位置
   *
   * @return true: 指定坐标对应的View到底了，不能再向上/向下滚动，否则可以滚动
   */
  public static boolean isEdgeAtPoint(@NonNull View listView, PointF pointF) {
    //首先判定当前View是否可滚动，可滚动就一定不处于边缘位置
    if (canScrollUp(listView)) {
      // A hidden view that can scroll is not judged here and falls through to the child search.
      if (listView.getVisibility() == View.VISIBLE) {
        return false;
      }
    }

    // 查找点指向的子View
    if (listView instanceof ViewGroup && pointF != null) {
      ViewGroup viewGroup = (ViewGroup) listView;
      int count = viewGroup.getChildCount();
      PointF tempPoint = new PointF();
      // Children are tried from last index to first, so among overlapping children the one drawn
      // last by default wins; only the first hit is followed.
      for (int i = count; i > 0; i--) {
        final View child = viewGroup.getChildAt(i - 1);
        if (isPointInChild(viewGroup, child, pointF.x, pointF.y, tempPoint)) {
          // 找到了，继续循环内层
          if ("fixed".equals(child.getTag())) {
            return false;
          }
          // Applying the delta before recursion and reverting it afterwards leaves the caller's
          // shared PointF as it was.
          pointF.offset(tempPoint.x, tempPoint.y);
          boolean result = isEdgeAtPoint(child, pointF);
          pointF.offset(-tempPoint.x, -tempPoint.y);
          return result;
        }
      }
    }
    // Also reached for non-ViewGroups, for a null point, or when no visible child contains the
    // point.
    return true;
  }
  /** 是否可以继续滚动 */
  public static boolean canScrollUp(@NonNull View view) {
    // canScrollVertically is only available from Ice Cream Sandwich, so older versions inspect
    // AbsListView rows or scrollY; -1 means toward the top of the content.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      if (view instanceof AbsListView) {
        final AbsListView absListView = (AbsListView) view;
        return absListView.getChildCount() > 0
            && (absListView.getFirstVisiblePosition() > 0
            || absListView.getChildAt(0).getTop() < absListView.getPaddingTop());
      } else {
        return view.getScrollY() > 0;
      }
    } else {
      return view.canScrollVertically(-1);
    }
  }
  /** 判断坐标是否落在子View内，若是则通过result返回坐标转换到子View内部的偏移 */
  public static boolean isPointInChild(@NonNull View parent, @NonNull View child, float x, float y,
                                       PointF result) {
    // Hidden or gone children never match, so the search passes over them to children beneath.
    if (child.getVisibility() != View.VISIBLE) {
      return false;
    }
    float[] localXY = new float[] {x, y};
    // Adds the parent's scroll and subtracts the child's position: point (50,120), parent scrollY
    // 0, child at top 100 and 40 high gives local y 20, which is inside, and result y becomes -80.
    localXY[0] += parent.getScrollX() - child.getLeft();
    localXY[1] += parent.getScrollY() - child.getTop();
    boolean pass =
        localXY[0] >= 0
            && localXY[1] >= 0
            && localXY[0] < child.getWidth()
            && localXY[1] < child.getHeight();

    // result receives the delta to child coordinates, not the local point, and stays untouched on
    // a miss.
    if (pass && result != null) {
      result.set(localXY[0] - x, localXY[1] - y);
    }

    return pass;
  }

  ///////////////////////////////////////////////////////////////////////////
  // 对于NestedScroll的支持
  ///////////////////////////////////////////////////////////////////////////

  public static boolean isScrollableView(View view) {
    // isEdgeAtPointDeep does not descend into these types and judges each one as a whole.
    return view instanceof AbsListView
        || view instanceof ScrollView
        || view instanceof ScrollingView
        || view instanceof WebView
        || view instanceof NestedScrollingChild;
  }

  public static boolean isEdgeAtPointDeep(@NonNull View content, PointF pointF, boolean enabled) {
    //首先判定当前View是否可滚动，可滚动就一定不处于边缘位置
    if (canScrollDown(content)) {
      if (content.getVisibility() == View.VISIBLE) {
        return false;
      }
    }

    // 查找点指向的子View
    if (content instanceof ViewGroup && pointF != null && !isScrollableView(content)) {
      ViewGroup viewGroup = (ViewGroup) content;
      int count = viewGroup.getChildCount();
      PointF tempPoint = new PointF();
      for (int i = count; i > 0; i--) {
        final View child = viewGroup.getChildAt(i - 1);
        if (isPointInChild(viewGroup, child, pointF.x, pointF.y, tempPoint)) {
          // 找到了，继续循环内层
          if ("fixed".equals(child.getTag())) {
            return false;
          }
          pointF.offset(tempPoint.x, tempPoint.y);
          // enabled passes down unchanged and only affects the view where the search ends.
          boolean result = isEdgeAtPointDeep(child, pointF, enabled);
          pointF.offset(-tempPoint.x, -tempPoint.y);
          return result;
        }
      }
    }

    if (enabled) {
      return true;
    } else {
      return canScrollUp(content);
    }
  }
  /** 是否可以继续滚动 */
  public static boolean canScrollDown(@NonNull View view) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      if (view instanceof AbsListView) {
        final AbsListView absListView = (AbsListView) view;
        final int count = absListView.getChildCount();
        return count > 0
            && (absListView.getLastVisiblePosition() < count - 1
            || absListView.getChildAt(count - 1).getBottom()
            > absListView.getPaddingBottom());
      } else {
        return view.getScrollY() < 0;
      }
    } else {
      return view.canScrollVertically(1);
    }
  }
}
