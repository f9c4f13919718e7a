package com.elroza.andlib.x.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Calls lazyLoad() once, the first time the fragment has its view and is visible to the user
 * (user-visible hint on and not hidden): at onViewCreated, or later through
 * setUserVisibleHint(true) (ViewPager pages) or onHiddenChanged(false) (tabs). Every change of
 * that visibility is reported to onUserVisibleChanged.
 */
public abstract class AbsLazyFragment extends Fragment {

  private boolean viewCreated;
  private boolean loaded;
  private boolean visibleToUser;

  protected abstract void lazyLoad();

  protected abstract void onUserVisibleChanged(boolean isVisibleToUser);

  @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    viewCreated = true;
    dispatchVisibility();
  }

  @Override public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    dispatchVisibility();
  }

  @Override public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    dispatchVisibility();
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    viewCreated = false;
    dispatchVisibility();
  }

  private void dispatchVisibility() {
    boolean visible = viewCreated && getUserVisibleHint() && !isHidden();
    if (visible && !loaded) {
      loaded = true;
      lazyLoad();
    }
    if (visible != visibleToUser) {
      visibleToUser = visible;
      onUserVisibleChanged(visible);
    }
  }
}
