/*
 * The whole pull is tracked as one integer spinner. dispatchTouchEvent decides when to take the
 * gesture, onDrag turns finger distance into spinner and status, and onRelease either holds the
 * header or footer open and calls the listener, or springs back. The finish calls retract through
 * animateSpinner. moveSpinner is the one place that translates content, header and footer
 * together, and setStatus is the one place that notifies them, so both header and footer see every
 * status. A new drag starts only from NONE, so gestures made during a refresh or load go to the
 * content.
 */
package com.elroza.andlib.x.widgets.refresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.elroza.andlib.x.widgets.refresh.interfaces.IHeaderFooter;
import com.elroza.andlib.x.widgets.refresh.interfaces.OnLoadListener;
import com.elroza.andlib.x.widgets.refresh.interfaces.OnRefreshListener;

/**
 * Pull-to-refresh around one content child (e.g. a RecyclerView). Pulling down at the content's
 * top past the header height refreshes (OnRefreshListener.onRefresh); pulling up at its bottom
 * past the footer height loads more (OnLoadListener.onLoad), until a finish call says there is no
 * more data. The spinner is the pull offset: positive shows the header, negative the footer.
 */
public class RefreshLayout extends FrameLayout {

  /**
   * The spinner moves half as far as the finger: a 200 px pull moves it 100 px.
   */
  private static final float DRAG_RATE = 0.5f;
  private static final int ANIMATION_DURATION = 300;

  private IHeaderFooter header;
  private IHeaderFooter footer;
  private RefreshContentWrapper content;
  private OnRefreshListener refreshListener;
  private OnLoadListener loadListener;

  private RefreshStatus status = RefreshStatus.NONE;
  /**
   * Set by the finish calls and cleared only by startRefresh. While it is set, a pull-up shows
   * NO_MORE_DATA and springs back on release without loading.
   */
  private boolean noMoreData;
  /**
   * Only moveSpinner writes this. Each animation starts from it, so an interrupted animation
   * continues from where the spinner stood.
   */
  private int spinner;
  private int headerHeight, footerHeight;
  private ValueAnimator animator;

  private final int touchSlop;
  /**
   * Y of the down event. It is shifted by touchSlop when a drag starts, so the pull is measured
   * from the slop point.
   */
  private float lastDownY;
  /**
   * draggingDown picks the header (true) or the footer for the whole gesture.
   */
  private boolean dragging, draggingDown;

  public RefreshLayout(Context context) {
    this(context, null);
  }

  public RefreshLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  public void setOnRefreshListener(OnRefreshListener listener) {
    this.refreshListener = listener;
  }

  public void setOnLoadListener(OnLoadListener listener) {
    this.loadListener = listener;
  }

  public void setLoadMoreEnable(boolean enable) {
    ensureContent();
    if (content != null) content.setEnableLoading(enable);
    if (footer != null) footer.getView().setVisibility(enable ? VISIBLE : GONE);
  }

  public RefreshStatus getStatus() {
    return status;
  }

  /**
   * The first child that is neither header nor footer becomes the content; the default header
   * and footer are added around it.
   */
  private void ensureContent() {
    // Runs its body at most once. With no child yet it waits for a later call.
    if (content != null || getChildCount() == 0) return;
    // Child 0 is taken before the header and footer are appended, so they come after it in child
    // order.
    content = new RefreshContentWrapper(getChildAt(0));
    header = new DefaultHeaderView(getContext());
    footer = new DefaultFooterView(getContext());
    addView(header.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    content.onAttached(this, header, footer);
  }

  @Override protected void onFinishInflate() {
    super.onFinishInflate();
    ensureContent();
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    ensureContent();
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  /**
   * The header sits just above the top edge and the footer just below the bottom one; the
   * spinner's translation brings them in.
   */
  @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    if (content == null) return;
    View headerView = header.getView();
    View footerView = footer.getView();
    int width = right - left;
    int h = headerView.getMeasuredHeight();
    int f = footerView.getMeasuredHeight();
    headerView.layout(0, -h, width, 0);
    footerView.layout(0, bottom - top, width, bottom - top + f);
    // onInitialized runs only when a measured height changes. It passes twice the height as the
    // extend height, which matches the over-scroll limit in onDrag.
    if (h != headerHeight) {
      headerHeight = h;
      header.onInitialized(this, h, h * 2);
    }
    if (f != footerHeight) {
      footerHeight = f;
      footer.onInitialized(this, f, f * 2);
    }
    moveSpinner(spinner, false);
  }

  @Override public boolean dispatchTouchEvent(MotionEvent ev) {
    if (content == null || !isEnabled()) return super.dispatchTouchEvent(ev);
    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        content.handleTouchEvent(ev);
        lastDownY = ev.getY();
        dragging = false;
        break;
      case MotionEvent.ACTION_MOVE:
        float dy = ev.getY() - lastDownY;
        // Decided once per gesture and only from NONE. A downward move past the slop with the
        // content at its top starts a pull-down; an upward one with the content at its bottom
        // starts a pull-up.
        if (!dragging && status == RefreshStatus.NONE) {
          if (dy > touchSlop && content.canRefresh()) {
            startDrag(ev, true);
          } else if (dy < -touchSlop && content.canLoad()) {
            startDrag(ev, false);
          }
        }
        // Returning true without calling super keeps the move events from the children for the
        // rest of the drag.
        if (dragging) {
          onDrag(ev.getY() - lastDownY);
          return true;
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        // UP and CANCEL both end a drag and are consumed, so the content, which was already
        // cancelled, gets neither.
        if (dragging) {
          dragging = false;
          onRelease();
          return true;
        }
        break;
      default:
        break;
    }
    return super.dispatchTouchEvent(ev);
  }

  /**
   * Takes the gesture over from the content, which gets a cancel.
   */
  private void startDrag(MotionEvent ev, boolean down) {
    dragging = true;
    draggingDown = down;
    // Example: touchSlop 16, down at 100, move reaches 120. lastDownY becomes 116 and onDrag gets
    // 4, so the spinner starts near 0 instead of jumping by the slop.
    lastDownY += down ? touchSlop : -touchSlop;
    MotionEvent cancel = MotionEvent.obtain(ev);
    cancel.setAction(MotionEvent.ACTION_CANCEL);
    super.dispatchTouchEvent(cancel);
    cancel.recycle();
  }

  private void onDrag(float dy) {
    // Example: header 100, dy 250 gives 125 after DRAG_RATE. That is within the over-scroll limit
    // of 200, and 125 >= 100 selects RELEASE_TO_REFRESH. Without over-scroll it stops at 100,
    // which is still enough to release.
    int height = draggingDown ? headerHeight : footerHeight;
    int max = content.isEnableOverScroll() ? height * 2 : height;
    // Clamped at 0, so moving back past the start point cannot push the spinner to the other side.
    int offset = (int) Math.min(max, Math.max(0, (draggingDown ? dy : -dy) * DRAG_RATE));
    if (draggingDown) {
      setStatus(offset >= headerHeight ? RefreshStatus.RELEASE_TO_REFRESH : RefreshStatus.PULL_DOWN_TO_REFRESH);
      moveSpinner(offset, true);
    } else {
      if (noMoreData) {
        setStatus(RefreshStatus.NO_MORE_DATA);
      } else {
        setStatus(offset >= footerHeight ? RefreshStatus.RELEASE_TO_LOAD : RefreshStatus.PULL_UP_TO_LOAD);
      }
      moveSpinner(-offset, true);
    }
  }

  private void onRelease() {
    if (draggingDown) {
      header.onReleased(this, headerHeight, headerHeight * 2, spinner);
      if (status == RefreshStatus.RELEASE_TO_REFRESH) {
        startRefresh(true);
        return;
      }
    } else {
      footer.onReleased(this, footerHeight, footerHeight * 2, -spinner);
      if (status == RefreshStatus.RELEASE_TO_LOAD) {
        // Holds the footer fully open at -footerHeight. onLoad runs after this animation has
        // started, so a finishLoadMore made during onLoad cancels it and retracts.
        setStatus(RefreshStatus.LOADING);
        footer.onStartAnimator(this, true);
        animateSpinner(-footerHeight, null, null);
        if (loadListener != null) loadListener.onLoad();
        return;
      }
    }
    springBack(null);
  }

  private void startRefresh(boolean isDragging) {
    // A refresh starts the list over, so the last-page flag is cleared here.
    noMoreData = false;
    setStatus(RefreshStatus.REFRESHING);
    header.onStartAnimator(this, isDragging);
    animateSpinner(headerHeight, null, null);
    if (refreshListener != null) refreshListener.onRefresh();
  }

  /**
   * Opens the header and refreshes, as a pull would. Ignored while refreshing or loading, or
   * when refreshing is off.
   */
  public void autoRefresh() {
    ensureContent();
    if (content == null || status != RefreshStatus.NONE || !content.isEnableRefreshing()) return;
    startRefresh(false);
  }

  public void finishRefresh() {
    finishRefresh(false);
  }

  /**
   * Ends a refresh and retracts the header. The flag says whether the last page is loaded: then
   * pull-up no longer loads until the next refresh. Outside a refresh only the flag is taken.
   */
  public void finishRefresh(boolean noMoreData) {
    this.noMoreData = noMoreData;
    if (status != RefreshStatus.REFRESHING) return;
    setStatus(RefreshStatus.REFRESH_FINISH);
    retract(header.onFinish(this, false), null);
  }

  /**
   * Ends a load and retracts the footer, scrolling the list so new rows take its place; with
   * noMoreData the footer shows the no-more-data label and pull-up stops loading.
   */
  public void finishLoadMore(boolean noMoreData) {
    this.noMoreData = noMoreData;
    if (status != RefreshStatus.LOADING) return;
    setStatus(noMoreData ? RefreshStatus.NO_MORE_DATA : RefreshStatus.LOAD_FINISH);
    // The scroll listener starts from the current spinner, e.g. -80 for an 80 px footer, so the
    // list scrolls the 80 px the footer gives up. With noMoreData the list does not scroll.
    retract(footer.onFinish(this, false), noMoreData ? null : content.createScrollAnimator(spinner));
  }

  private void retract(int delay, final ValueAnimator.AnimatorUpdateListener scroller) {
    if (delay <= 0) {
      springBack(scroller);
      return;
    }
    postDelayed(new Runnable() {
      @Override public void run() {
        springBack(scroller);
      }
    }, delay);
  }

  private void springBack(ValueAnimator.AnimatorUpdateListener scroller) {
    // Read before animating, because the spinner reaches 0 by the end. A spinner already at 0
    // counts as the header.
    final boolean wasHeader = spinner >= 0;
    animateSpinner(0, scroller, new Runnable() {
      @Override public void run() {
        setStatus(RefreshStatus.NONE);
        if (wasHeader) {
          header.onPullFinished(RefreshLayout.this, headerHeight, headerHeight * 2);
        } else {
          footer.onPullFinished(RefreshLayout.this, footerHeight, footerHeight * 2);
        }
      }
    });
  }

  private void animateSpinner(int to, ValueAnimator.AnimatorUpdateListener scroller, final Runnable onEnd) {
    if (animator != null) animator.cancel();
    animator = ValueAnimator.ofInt(spinner, to);
    animator.setDuration(ANIMATION_DURATION);
    animator.setInterpolator(new ViscousFluidInterpolator());
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator animation) {
        moveSpinner((int) animation.getAnimatedValue(), false);
      }
    });
    if (scroller != null) animator.addUpdateListener(scroller);
    animator.addListener(new AnimatorListenerAdapter() {
      // Animator.cancel also fires onAnimationEnd. This flag keeps a cancelled animation from
      // running its onEnd, so a cancelled spring-back cannot reset the status to NONE after a new
      // refresh or load has started.
      private boolean canceled;

      @Override public void onAnimationCancel(Animator animation) {
        canceled = true;
      }

      @Override public void onAnimationEnd(Animator animation) {
        if (!canceled && onEnd != null) onEnd.run();
      }
    });
    animator.start();
  }

  private void moveSpinner(int offset, boolean isDragging) {
    spinner = offset;
    content.moveSpinner(offset);
    // The header is only ever moved down and the footer only up. At 0 both rest at their laid-out
    // places, out of sight.
    header.getView().setTranslationY(Math.max(offset, 0));
    footer.getView().setTranslationY(Math.min(offset, 0));
    // The percent is offset over height, e.g. 50 / 100 = 0.5. The height checks skip the calls
    // before the first layout, and at 0 both sides get onMoving.
    if (offset >= 0 && headerHeight > 0) {
      header.onMoving(isDragging, offset / (float) headerHeight, offset, headerHeight, headerHeight * 2);
    }
    if (offset <= 0 && footerHeight > 0) {
      footer.onMoving(isDragging, -offset / (float) footerHeight, -offset, footerHeight, footerHeight * 2);
    }
  }

  private void setStatus(RefreshStatus newStatus) {
    // A repeated status is dropped, so header and footer are told only of real changes.
    if (status == newStatus) return;
    RefreshStatus old = status;
    status = newStatus;
    header.onStatusChanged(this, old, newStatus);
    footer.onStatusChanged(this, old, newStatus);
  }
}
