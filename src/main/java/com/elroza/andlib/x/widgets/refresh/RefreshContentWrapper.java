package com.elroza.andlib.x.widgets.refresh;

import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.elroza.andlib.x.widgets.refresh.interfaces.IHeaderFooter;
import com.elroza.andlib.x.widgets.refresh.interfaces.IRefreshContent;
import com.elroza.andlib.x.widgets.refresh.interfaces.IScrollBoundaryDecider;
import com.elroza.andlib.x.widgets.refresh.utils.ScrollBoundaryUtils;

/**
 * The content child of a RefreshLayout: moves with the spinner and tells whether it sits at its
 * top (pull-down allowed) or at its bottom (pull-up allowed) under the touch point.
 */
public class RefreshContentWrapper implements IRefreshContent {

  private final View contentView;
  private final View targetView;
  private final ScrollBoundaryProcessor boundary = new ScrollBoundaryProcessor();
  private boolean enableRefreshing = true;
  private boolean enableLoading = true;
  private boolean enableOverScroll = true;

  public RefreshContentWrapper(@NonNull View contentView) {
    this.contentView = contentView;
    View target = findScrollableView(contentView);
    this.targetView = target != null ? target : contentView;
  }

  private static View findScrollableView(View view) {
    if (ScrollBoundaryUtils.isScrollableView(view)) return view;
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        View found = findScrollableView(group.getChildAt(i));
        if (found != null) return found;
      }
    }
    return null;
  }

  @Override public void moveSpinner(float offset) {
    contentView.setTranslationY(offset);
  }

  /**
   * Records the down point in the content's own coordinates; events come in the layout's.
   */
  @Override public void handleTouchEvent(MotionEvent event) {
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
      boundary.setTouchPoint(new PointF(event.getX() - contentView.getLeft(),
          event.getY() - contentView.getTop()));
    }
  }

  @Override public void onAttached(@NonNull RefreshLayout layout, IHeaderFooter headerView, IHeaderFooter footerView) {
    boundary.setTouchPoint(null);
  }

  @Override public void setScrollBoundaryDecider(IScrollBoundaryDecider decider) {
    boundary.setDecider(decider);
  }

  /** true when a pull-down may start: refreshing on and the content at its top */
  public boolean canRefresh() {
    return enableRefreshing && boundary.isTop(contentView);
  }

  /** true when a pull-up may start: loading on and the content at its bottom */
  public boolean canLoad() {
    return enableLoading && boundary.isBottom(contentView);
  }

  @Override public void setEnableRefreshing(boolean enableRefreshing) {
    this.enableRefreshing = enableRefreshing;
  }

  @Override public void setEnableLoading(boolean enableLoading) {
    this.enableLoading = enableLoading;
  }

  @Override public boolean isEnableLoading() {
    return enableLoading;
  }

  @Override public boolean isEnableRefreshing() {
    return enableRefreshing;
  }

  @Override public void setEnableOverScroll(boolean enableOverScroll) {
    this.enableOverScroll = enableOverScroll;
  }

  public boolean isEnableOverScroll() {
    return enableOverScroll;
  }

  @NonNull @Override public View getTargetView() {
    return targetView;
  }

  @NonNull @Override public View getView() {
    return contentView;
  }

  /**
   * While the spinner goes from start back to 0, scrolls the list by the same distance, so rows
   * loaded under the footer move into its place.
   */
  @Override public ValueAnimator.AnimatorUpdateListener createScrollAnimator(final int start) {
    return new ValueAnimator.AnimatorUpdateListener() {
      private int last = start;

      @Override public void onAnimationUpdate(ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        if (targetView.canScrollVertically(1)) {
          targetView.scrollBy(0, value - last);
        }
        last = value;
      }
    };
  }
}
