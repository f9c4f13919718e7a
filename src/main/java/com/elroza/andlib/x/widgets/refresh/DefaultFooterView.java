/*
 * Footer counterpart of the header: it reuses the header's layout and update path and changes only
 * which statuses give a label and which status shows the spinner. Refresh statuses have no label
 * here, so the footer keeps its text while the header refreshes.
 */
package com.elroza.andlib.x.widgets.refresh;

import android.content.Context;

import com.elroza.andlib.x.R;

/**
 * The default footer: the header's view with the load-more labels. The app may set
 * noMoreDataText once at start.
 */
public class DefaultFooterView extends DefaultHeaderView {

  public static String noMoreDataText;

  public DefaultFooterView(Context context) {
    super(context);
  }

  @Override protected CharSequence getStatusText(RefreshStatus status) {
    switch (status) {
      case RELEASE_TO_LOAD:
        return getContext().getString(R.string.vand_refresh_release_load);
      case LOADING:
        return getContext().getString(R.string.vand_refresh_loading);
      case NO_MORE_DATA:
        // NO_MORE_DATA is the only footer label the app can replace; the pull-up, release and
        // loading labels always come from resources.
        return textOr(noMoreDataText, R.string.vand_refresh_no_more);
      case NONE:
      case PULL_UP_TO_LOAD:
        return getContext().getString(R.string.vand_refresh_pull_up);
      default:
        return null;
    }
  }

  @Override protected boolean isBusy(RefreshStatus status) {
    return status == RefreshStatus.LOADING;
  }
}
