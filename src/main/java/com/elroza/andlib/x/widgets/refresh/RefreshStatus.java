package com.elroza.andlib.x.widgets.refresh;

/**
 * States of a RefreshLayout, passed to the header, the footer and RefreshStatusChangeListener.
 */
public enum RefreshStatus {
  NONE,
  PULL_DOWN_TO_REFRESH,
  RELEASE_TO_REFRESH,
  REFRESHING,
  REFRESH_FINISH,
  PULL_UP_TO_LOAD,
  RELEASE_TO_LOAD,
  LOADING,
  LOAD_FINISH,
  /** pulled up, or load finished, after the last page */
  NO_MORE_DATA
}
