/*
 * Shows one label and one spinner, and changes them only in onStatusChanged and onFinish; the
 * sizing, moving and releasing callbacks do nothing. Subclasses change what is shown by overriding
 * getStatusText and isBusy, which both the constructor and onStatusChanged use. A static label
 * that is set takes the place of the library string, through textOr.
 */
package com.elroza.andlib.x.widgets.refresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elroza.andlib.x.R;
import com.elroza.andlib.x.widgets.refresh.interfaces.IHeaderFooter;

/**
 * The default header: a label for the pull state and a spinner while refreshing. The app may set
 * the static labels once at start; a null label falls back to the library's string.
 */
public class DefaultHeaderView extends FrameLayout implements IHeaderFooter {

  public static String refreshingText;
  public static String releaseToRefreshText;
  public static String pullDownRefreshText;

  private final TextView textView;
  private final ProgressBar progressBar;

  public DefaultHeaderView(Context context) {
    super(context);
    LayoutInflater.from(context).inflate(R.layout.vand_refresh_header_footer, this, true);
    textView = findViewById(R.id.vand_tv_refresh_text);
    progressBar = findViewById(R.id.vand_pb_refresh_progress);
    // Starts with the NONE label; through the override, the footer starts with its pull-up label
    // instead.
    textView.setText(getStatusText(RefreshStatus.NONE));
  }

  /**
   * The label shown in the given status, or null to keep the current one.
   */
  protected CharSequence getStatusText(RefreshStatus status) {
    switch (status) {
      case RELEASE_TO_REFRESH:
        return textOr(releaseToRefreshText, R.string.vand_refresh_release);
      case REFRESHING:
        return textOr(refreshingText, R.string.vand_refresh_refreshing);
      case NONE:
      case PULL_DOWN_TO_REFRESH:
        return textOr(pullDownRefreshText, R.string.vand_refresh_pull_down);
      // This view also receives every load status; those, and the finish statuses, return null, so
      // the label stays as it was.
      default:
        return null;
    }
  }

  /**
   * A non-null static label is used as it is, even when it is empty.
   */
  protected final CharSequence textOr(String text, int defaultRes) {
    return text != null ? text : getContext().getString(defaultRes);
  }

  protected boolean isBusy(RefreshStatus status) {
    return status == RefreshStatus.REFRESHING;
  }

  @Override public void onStatusChanged(RefreshLayout layout, RefreshStatus oldStatus, RefreshStatus newStatus) {
    CharSequence text = getStatusText(newStatus);
    if (text != null) textView.setText(text);
    // The spinner is shown only while isBusy holds, so it hides on every other status, including
    // the finish statuses.
    progressBar.setVisibility(isBusy(newStatus) ? View.VISIBLE : View.GONE);
  }

  @Override public void onInitialized(@NonNull RefreshLayout layout, int height, int extendHeight) {
  }

  /**
   * @return no pause before the header goes back
   */
  @Override public int onFinish(@NonNull RefreshLayout layout, boolean willRefresh) {
    // Hides the spinner before the status moves on; returning 0 makes the layout retract without a
    // pause.
    progressBar.setVisibility(View.GONE);
    return 0;
  }

  @Override public void onStartAnimator(@NonNull RefreshLayout layout, boolean isDragging) {
  }

  @Override public void onReleased(@NonNull RefreshLayout layout, int height, int extendHeight, int offset) {
  }

  @Override public void onMoving(boolean isDragging, float percent, int offset, int height, int extendHeight) {
  }

  @Override public void onPullFinished(@NonNull RefreshLayout layout, int height, int extendHeight) {
  }

  @NonNull @Override public View getView() {
    return this;
  }
}
