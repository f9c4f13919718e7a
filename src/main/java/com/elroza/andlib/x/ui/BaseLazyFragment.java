/*
 * Builds this fragment's view once and keeps it in rootView. That view is either the plain content
 * layout, or a base layout whose view stubs add a fake status bar, a toolbar and a bottom line
 * around the content. onCreate reapplies the saved hidden state and passes the arguments to
 * handleArguments. onCreateView inflates or reuses the root, and onViewCreated binds the presenter
 * and creates the Loading object before calling super. lazyLoad then runs initViews on the root
 * and afterwards initData. The toolbar, titleView and bottomLineView fields are filled lazily and
 * kept, while onDestroyView disposes subscriptions and dismisses loading.
 */
package com.elroza.andlib.x.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.MenuRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.elroza.andlib.x.R;
import com.elroza.andlib.x.interfaces.IContentView;
import com.elroza.andlib.x.interfaces.IScene;
import com.elroza.andlib.x.interfaces.IToast;
import com.elroza.andlib.x.mvp.presenter.BasePresenter;
import com.elroza.andlib.x.mvp.view.IView;
import com.elroza.andlib.x.utils.MVPUtils;
import com.elroza.andlib.x.widgets.Loading;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base for lazily loaded fragments. The content layout comes from getLayoutResId(). When hasToolbar()
 * is true, that layout is wrapped in a base layout that adds a toolbar, a fake status bar and a
 * bottom line. The presenter type P is resolved from the first type argument in bindPresenter().
 */
public abstract class BaseLazyFragment<P extends BasePresenter> extends AbsLazyFragment implements IToast, IScene, IContentView, IView {

  /**
   * Key for the isHidden() flag, written in onSaveInstanceState and read back in onCreate.
   */
  private final static String SAVE_STATE_IS_HIDDEN_KEY = "STATE_SAVE_IS_HIDDEN";
  private Toolbar toolbar;
  private P presenter;
  private View fakeStatusBarView;
  private Toast toast;
  private Loading loading;
  private CompositeDisposable disposables;
  private View bottomLineView;
  /**
   * Cached root. It stays set after onDestroyView, so later onCreateView calls reuse it and its
   * stubs are never inflated a second time.
   */
  private View rootView;
  private TextView titleView;

  private int getRootContainerId() {
    return R.id.vand_ll_base_fragment_root_container;
  }

  protected final Toolbar getToolbar() {
    return toolbar;
  }

  private void setupToolbarNavigation() {
    // Reached only right after setSupportActionBar(toolbar), so this action bar wraps this
    // fragment's toolbar. Its own title is turned off because applyTitle writes into a separate
    // title TextView inside the toolbar.
    if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
      final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
      actionBar.setDisplayShowTitleEnabled(false);
      if (shouldShowBackIcon()) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            // A click while no navigation icon is shown does nothing, so onNavigationClick, which
            // finishes the activity by default, runs only from a visible icon.
            if (toolbar.getNavigationIcon() == null) {
              return;
            }
            onNavigationClick(view);
          }
        });
      } else {
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
      }
    }
  }

  @Override protected void lazyLoad() {
    // With a toolbar, rootView is the whole base layout, so initViews can look up toolbar views
    // and content views alike.
    initViews(rootView);
    initData();
  }

  @Override protected void onUserVisibleChanged(boolean isVisibleToUser) {

  }

  /**
   * 指示是否显示后退图标
   */
  protected boolean shouldShowBackIcon() {
    return true;
  }

  @LayoutRes public abstract int getLayoutResId();

  protected boolean isGradientFakeStatusBar() {
    return false;
  }

  protected boolean isGradientToolbar() {
    return false;
  }

  /**
   * 是否包含toolbar
   */
  protected boolean hasToolbar() {
    return false;
  }

  /**
   * Returns 0, which setupViews reads as unset and replaces with getDefaultBarColor(); the start
   * colour below is treated the same way.
   */
  @ColorInt protected int getFakeStatusBarEndColor() {
    return 0;
  }

  @ColorInt protected int getFakeStatusBarStartColor() {
    return 0;
  }

  /**
   * Returns 0, which applyToolbarGradient reads as unset and replaces through its fallback chain.
   */
  @ColorInt protected int getToolbarEndColor() {
    return 0;
  }

  @ColorInt protected int getToolbarStartColor() {
    return 0;
  }

  /**
   * A non-null text here wins over getTitleResId(). With null here and 0 there, applyTitle leaves
   * the title view untouched.
   */
  protected CharSequence getTitleText() {
    return null;
  }

  @StringRes protected int getTitleResId() {
    return 0;
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null) {
      // restore the hidden state saved in onSaveInstanceState
      try {
        boolean hidden = savedInstanceState.getBoolean(SAVE_STATE_IS_HIDDEN_KEY);
        // getFragmentManager() is the manager that holds this fragment, and the child manager is
        // used only when it is null. commitNowAllowingStateLoss applies the hide or show at once
        // and does not throw if state was already saved. Any exception is printed and swallowed,
        // so handleArguments still runs.
        if (getFragmentManager() != null) {
          FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
          if (hidden) {
            fragmentTransaction.hide(this);
          } else {
            fragmentTransaction.show(this);
          }
          fragmentTransaction.commitNowAllowingStateLoss();
        } else {
          FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
          if (hidden) {
            fragmentTransaction.hide(this);
          } else {
            fragmentTransaction.show(this);
          }
          fragmentTransaction.commitNowAllowingStateLoss();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // getArguments() is null when no arguments were set, so overrides get a possibly null bundle.
    handleArguments(getArguments());
  }

  @Nullable @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    if (rootView == null) {
      if (hasNoToolbar()) {
        // Without a toolbar, the getLayoutResId() layout is the whole root and none of the stubs
        // exist. The toolbar, status bar and bottom line helpers then do nothing.
        rootView = inflater.inflate(getLayoutResId(), container, false);
      } else {
        rootView = createContentView(inflater, container, savedInstanceState);
      }
    } else {
      // The cached root may still sit in its old parent. A view that has a parent cannot be added
      // to another one, so it is removed from the old parent first.
      if (rootView.getParent() != null) {
        ((ViewGroup) rootView.getParent()).removeView(rootView);
      }
    }
    // Runs for both a freshly inflated root and a reused one.
    onViewAttached(this, rootView);
    return rootView;
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Only view-bound work is released here; rootView and the other view fields are kept for the
    // next onCreateView.
    disposeAll();
    dismissLoading();
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean(SAVE_STATE_IS_HIDDEN_KEY,isHidden());
  }

  @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    // Each call creates a new presenter and Loading and replaces the previous references. Both are
    // set before super.onViewCreated runs, so code reached from the super call already finds them.
    bindPresenter();
    createLoading();
    super.onViewCreated(view, savedInstanceState);
  }

  protected void createLoading() {
    // Until this runs, loading is null and showLoading and dismissLoading do nothing.
    this.loading = new Loading(getContext());
  }

  public abstract void initData();

  public abstract void initViews(View view);

  protected boolean hasFakeStatusBar() {
    // Defaults to hasToolbar(). It takes effect only with a toolbar, because setupViews runs only
    // for the base layout.
    return hasToolbar();
  }

  protected final void showDefaultLoading() {
    showLoading(false);
  }

  protected final Loading getLoading() {
    return loading;
  }

  protected final P getPresenter() {
    return presenter;
  }

  protected final int getStatusBarHeight() {
    // Looks up the platform dimension status_bar_height by name. A resourceId of 0 means it was
    // not found, and the height is then 0.
    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
    return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
  }

  private void setupViews(View baseView, Bundle saveState) {
    if (hasFakeStatusBar()) {
      // A ViewStub can be inflated only once, so the stub is inflated only while the field is
      // still empty.
      if (fakeStatusBarView == null) {
        ((ViewStub) baseView.findViewById(R.id.vand_vs_fragment_fake_status_bar)).inflate();
        fakeStatusBarView = baseView.findViewById(R.id.vand_view_fragment_fake_status_bar_view);
      }

      if (isGradientFakeStatusBar()) {
        int fakeStatusBarStartColor = getFakeStatusBarStartColor();
        int fakeStatusBarEndColor = getFakeStatusBarEndColor();
        // A 0 colour counts as unset and becomes getDefaultBarColor(). Example: start 0xFFFF0000
        // and end 0 give a left-to-right gradient from red to the default white.
        if (fakeStatusBarStartColor == 0) {
          fakeStatusBarStartColor = getDefaultBarColor();
        }
        if (fakeStatusBarEndColor == 0) {
          fakeStatusBarEndColor = getDefaultBarColor();
        }
        GradientDrawable fakeStatusBarDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
            new int[]{fakeStatusBarStartColor, fakeStatusBarEndColor});
        fakeStatusBarView.setBackground(fakeStatusBarDrawable);
      } else {
        fakeStatusBarView.setBackgroundColor(getDefaultBarColor());
      }
      // Sizes the fake bar to the system status bar height. This runs inside createContentView,
      // before the view is returned and laid out.
      fakeStatusBarView.getLayoutParams().height = getStatusBarHeight();
    }
    if (hasToolbar()) {
      // Makes the framework call onCreateOptionsMenu, which can then inflate getMenuResId().
      setHasOptionsMenu(true);
      setupToolbar(baseView, saveState);
      if (hasBottomLine()) {
        ((ViewStub) baseView.findViewById(R.id.vand_vs_base_fragment_toolbar_bottom_line)).inflate();
        bottomLineView = baseView.findViewById(R.id.vand_view_toolbar_bottom_line);
        showBottomLine();
      }
    }
  }

  protected boolean hasBottomLine() {
    return true;
  }

  private void setupToolbar(View baseView, Bundle saveState) {
    if (toolbar == null) {
      ((ViewStub) baseView.findViewById(R.id.vand_vs_fragment_tool_bar)).inflate();
      toolbar = baseView.findViewById(R.id.vand_tb_fragment_toolbar);
    }
    // Stays null if the inflated stub holds no view with the toolbar id, and then no colours,
    // title or action bar are applied.
    if (toolbar == null) return;
    if (isGradientToolbar()) {
      applyToolbarGradient();
    } else {
      applyToolbarSolidColor();
    }
    applyTitle();
    // The action bar and navigation setup need an AppCompatActivity host. Under any other activity
    // the toolbar is coloured and titled but not set as the action bar.
    if (getActivity() != null && getActivity() instanceof AppCompatActivity)
    {
      ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
      setupToolbarNavigation();
    }
  }

  private void applyTitle() {
    // getTitleResId() is used only when getTitleText() returns null, and a 0 id sets nothing.
    CharSequence titleStr = getTitleText();
    if (titleStr != null) {
      ensureTitleView();
      if (titleView != null) titleView.setText(titleStr);
    } else {
      int titleId = getTitleResId();
      if (titleId != 0) {
        ensureTitleView();
        if (titleView != null) titleView.setText(titleId);
      }
    }
  }

  private void ensureTitleView() {
    // A null toolbar throws inside the try; the exception is printed and titleView stays null, so
    // callers check it. Once found, the view is cached.
    try {
      if (titleView == null) {
        titleView = getToolbar().findViewById(R.id.vand_tv_fragment_tool_bar_title);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void applyToolbarSolidColor() {
    // getFallbackBarColor() replaces the default when it is non-zero. With the default overrides
    // both are white, so the toolbar is white.
    int defColor = getDefaultBarColor();
    int fallbackColor = getFallbackBarColor();
    if (fallbackColor != 0) defColor = fallbackColor;
    toolbar.setBackgroundColor(defColor);
  }

  /**
   * onCreateView picks the plain layout from this method, while setupViews and the bar and title
   * helpers test hasToolbar(). The two answers are therefore expected to agree.
   */
  protected boolean hasNoToolbar() {
    return !hasToolbar();
  }

  @ColorInt protected int getDefaultBarColor() {
    // White from the android colour resources. It is the fake status bar colour and the base of
    // the solid toolbar colour.
    return getResources().getColor(android.R.color.white);
  }

  @ColorInt protected int getFallbackBarColor() {
    // Returns the default bar colour unless overridden, so by default it is never 0.
    return getDefaultBarColor();
  }

  private void applyToolbarGradient() {
    // Each end falls back first to getFallbackBarColor(), then to the matching fake status bar
    // colour. With the defaults the fallback is white and non-zero, so the status bar colours are
    // reached only when getFallbackBarColor() is overridden to return 0. If all three are 0, that
    // end stays 0.
    int toolbarStartColor = getToolbarStartColor();
    int toolbarEndColor = getToolbarEndColor();
    if (toolbarStartColor == 0) {
      toolbarStartColor = getFallbackBarColor();
      if (toolbarStartColor == 0) {
        toolbarStartColor = getFakeStatusBarStartColor();
      }
    }
    if (toolbarEndColor == 0) {
      toolbarEndColor = getFallbackBarColor();
      if (toolbarEndColor == 0) {
        toolbarEndColor = getFakeStatusBarEndColor();
      }
    }
    GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
        toolbarStartColor, toolbarEndColor
    });
    toolbar.setBackground(bg);
  }

  protected final View getContentRoot() {
    // Null before onCreateView. Without a toolbar it is found only if the content layout itself
    // uses that id.
    return findViewInRoot(getContentRootId());
  }

  @Override public void replaceActivity(Class<? extends Activity> clz) {
    replaceActivity(clz, null);
  }

  @Override public void replaceActivity(Class<? extends Activity> clz, Bundle data) {
    replaceActivityForResult(clz, data, null);
  }

  /**
   * Starts clz and leaves the host activity running, for a result to onActivityResult when a
   * request code is given. Does nothing while detached.
   */
  @Override public void replaceActivityForResult(Class<? extends Activity> clz, Bundle data, Integer requestCode) {
    if (getActivity() != null) {
      Intent intent = new Intent(getActivity(), clz);
      if (data != null) intent.putExtras(data);
      if (requestCode != null) startActivityForResult(intent, requestCode);
      else startActivity(intent);
    }
  }

  @Override public void startActivity(Class<? extends Activity> clz, Bundle data) {
    startActivityForResult(clz, data, null);
  }

  @Override public void startActivity(Class<? extends Activity> clz) {
    startActivity(clz, null);
  }

  /**
   * Starts clz and then finishes the host activity. With a request code the host stays to get
   * the result in onActivityResult. Does nothing while detached.
   */
  @Override public void startActivityForResult(Class<? extends Activity> clz, Bundle data, Integer requestCode) {
    if (getActivity() != null) {
      Intent intent = new Intent(getActivity(), clz);
      if (data != null) intent.putExtras(data);
      if (requestCode != null) {
        startActivityForResult(intent, requestCode);
      } else {
        startActivity(intent);
        getActivity().finish();
      }
    }
  }

  protected void onNavigationClick(View view) {
    // Default navigation action: finishes the host activity when attached.
    if (getActivity() != null) {
      getActivity().finish();
    }
  }

  protected void onViewAttached(Object object, View view) {

  }

  protected View inflateContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    // Attaches the content layout directly into the base layout's content FrameLayout.
    // createContentView ignores the returned view, so an override has to add its own view into
    // container.
    return inflater.inflate(getLayoutResId(), container, true);
  }

  @LayoutRes protected final int getBaseLayoutId() {
    return R.layout.vand_base_fragment;
  }

  @IdRes protected final int getContentRootId() {
    return R.id.vand_fl_base_fragment_content_root;
  }

  private View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    // The base layout is built and its stubs inflated through setupViews before the content goes
    // in. rootView is still null throughout, so helpers that read rootView do nothing at this
    // point.
    final View baseView = inflater.inflate(getBaseLayoutId(), container, false);
    final FrameLayout fl = baseView.findViewById(getContentRootId());
    setupViews(baseView, savedInstanceState);
    inflateContentView(inflater, fl, savedInstanceState);
    return baseView;
  }

  private void bindPresenter() {
    try {
      // Any exception is printed and ignored, which leaves presenter null, so getPresenter()
      // returns null. A presenter that is created gets this fragment as its view and observes the
      // fragment's lifecycle.
      presenter = MVPUtils.createTypeArgument(this, 0);
      if (presenter != null) {
        presenter.setView(this);
        getLifecycle().addObserver(presenter);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  protected void handleArguments(Bundle data) {

  }

  protected void runOnUiThread(Runnable run) {
    // Dropped silently while detached.
    if (getActivity() != null) {
      getActivity().runOnUiThread(run);
    }
  }

  protected final void setFakeStatusBarColor(@ColorInt int color) {
    if (fakeStatusBarView != null) {
      fakeStatusBarView.setBackgroundColor(color);
    }
  }

  protected final void setGradientBackgrounds(@ColorInt int startColor, @ColorInt int endColor) {
    // Each half applies its own checks, so one bar may change while the other is skipped.
    setFakeStatusBarGradient(startColor, endColor);
    setToolbarGradient(startColor, endColor);
  }

  protected final void setFakeStatusBarGradient(@ColorInt int startColor, @ColorInt int endColor) {
    // Ignored unless the fake bar is in gradient mode and both colours are non-zero; 0 counts as
    // unset, as in setupViews.
    if (hasFakeStatusBar() && isGradientFakeStatusBar() &&
        startColor != 0 && endColor != 0) {
      if (fakeStatusBarView != null) {
        GradientDrawable fakeStatusGrad = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
            startColor, endColor
        });
        fakeStatusBarView.setBackground(fakeStatusGrad);
      }
    }
  }

  @Override public void showToast(int resId) {
    showToastWithDuration(resId, Toast.LENGTH_SHORT);
  }

  @Override public void showToast(CharSequence text) {
    showToastWithDuration(text, Toast.LENGTH_SHORT);
  }

  @Override public void showToastWithDuration(int resId, int duration) {
    showToastWithDuration(getString(resId), duration);
  }

  @Override public void showToastWithDuration(CharSequence text, int duration) {
    // Null text is ignored, and so is any call while detached. One Toast is kept and reused, so a
    // new message replaces the text of the current one instead of queuing another.
    if (text == null) return;
    if (getActivity() != null) {
      if (toast == null) {
        toast = Toast.makeText(getActivity(), text, duration);
      } else {
        toast.setText(text);
        toast.setDuration(duration);
      }
      toast.show();
    }
  }

  @Override public void cancelToast() {
    if (toast != null) toast.cancel();
  }

  @Override public Context context() {
    // Null while detached.
    return getActivity();
  }

  protected final void setToolbarGradient(@ColorInt int startColor, @ColorInt int endColor) {
    if (hasToolbar() && isGradientToolbar() && getToolbar() != null
        && startColor != 0 && endColor != 0) {
      GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
          startColor, endColor
      });
      getToolbar().setBackground(bg);
    }
  }

  protected final void setWindowAlpha(float alpha) {
    if (getActivity() != null) {
      // Changes the alpha of the whole host window, not just this fragment's view; 0 is fully
      // transparent and 1 is opaque.
      WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
      lp.alpha = alpha;
      getActivity().getWindow().setAttributes(lp);
    }
  }

  protected boolean handleOptionsItem(MenuItem item) {
    // Hook for subclasses. The default hands the item to Fragment's own handling, which returns
    // false.
    return super.onOptionsItemSelected(item);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    return handleOptionsItem(item);
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // Needs a toolbar by both checks and a menu id other than -1, the unset default of
    // getMenuResId().
    if (!hasNoToolbar() && hasToolbar() && getMenuResId() != -1) {
      inflater.inflate(getMenuResId(), menu);
    }
  }

  @MenuRes protected int getMenuResId() {
    return -1;
  }

  @Override public void onPrepareOptionsMenu(Menu menu) {
    // super is not called here, and prepareOptionsMenu runs only when a menu id is set.
    if (getMenuResId() != -1) {
      prepareOptionsMenu(menu);
    }
  }

  protected void prepareOptionsMenu(Menu menu) {

  }

  protected final <T extends View> T findViewInRoot(@IdRes int id) {
    // Null before onCreateView. The result is cast to T unchecked, so a wrong T fails with
    // ClassCastException where the caller uses it.
    if (rootView != null) return rootView.findViewById(id);
    return null;
  }

  protected final void setTextOfView(@IdRes int viewId, CharSequence text) {
    if (rootView != null) {
      // Assumes the id exists under the root and names a TextView.
      TextView view = findViewInRoot(viewId);
      view.setText(text);
    }
  }

  protected final void dismissLoading() {
    if (loading != null && loading.isShowing()) {
      loading.dismiss();
    }
  }

  protected final void showLoading(boolean cancelable) {
    if (loading != null) {
      // Cancelability is updated on every call, even while already showing; show() is called only
      // when it is not showing.
      loading.setCancelable(cancelable);
      if (!loading.isShowing()) loading.show();
    }
  }

  protected final void hideKeyboard() {
    // Uses the focused view's window token; with no focused view nothing is hidden.
    if (getActivity() != null && getActivity().getCurrentFocus() != null) {
      InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
          InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }

  protected final void addToDisposables(Disposable disposable) {
    // Adds only to a composite that addDisposable has already created. After disposeAll that
    // composite is disposed, and CompositeDisposable then disposes anything added to it at once.
    // addDisposable starts a fresh composite in that case.
    if (disposables != null) {
      disposables.add(disposable);
    }
  }

  protected final void disposeAll() {
    if (disposables != null && !disposables.isDisposed()) {
      disposables.dispose();
      disposables.clear();
    }
  }

  protected final void addDisposable(Disposable disposable) {
    if (disposables == null || disposables.isDisposed()) {
      disposables = new CompositeDisposable();
    }
    disposables.add(disposable);
  }

  protected final void showBottomLine() {
    // The bottom line helpers work only with a toolbar. ensureBottomLine inflates the stub on
    // first use, for example when hasBottomLine() returned false during setup.
    if (hasToolbar()) {
      ensureBottomLine();
      if (bottomLineView != null) {
        bottomLineView.setVisibility(View.VISIBLE);
      }
    }
  }

  private void ensureBottomLine() {
    // rootView is null until onCreateView returns, so nothing is inflated before then.
    if (bottomLineView == null && rootView != null) {
      ((ViewStub) rootView.findViewById(R.id.vand_vs_base_fragment_toolbar_bottom_line)).inflate();
      bottomLineView = rootView.findViewById(R.id.vand_view_toolbar_bottom_line);
    }
  }

  protected final void hideBottomLine() {
    if (hasToolbar()) {
      ensureBottomLine();
      if (bottomLineView != null) {
        bottomLineView.setVisibility(View.GONE);
      }
    }
  }

  protected final void setBottomLineColor(@ColorRes int colorId) {
    if (hasToolbar()) {
      ensureBottomLine();
      if (bottomLineView != null) {
        // colorId is a colour resource id, resolved through getResources().getColor.
        bottomLineView.setBackgroundColor(getResources().getColor(colorId));
      }
    }
  }

  protected final void setToolbarColor(@ColorInt int color) {
    // A 0 colour is ignored, so fully transparent cannot be set here.
    if (hasToolbar() && getToolbar() != null && color != 0) {
      getToolbar().setBackgroundColor(color);
    }
  }

  protected final void setToolbarNavigationIcon(int resId) {
    // Applied only when shouldShowBackIcon() is true; otherwise the call is ignored.
    if (hasToolbar() && shouldShowBackIcon() && getToolbar() != null) {
      getToolbar().setNavigationIcon(resId);
    }
  }

  protected final void setTitle(CharSequence text) {
    if (hasToolbar()) {
      // Null text is ignored.
      if (text == null || getToolbar() == null) return;
      ensureTitleView();
      if (titleView != null) {
        titleView.setText(text);
      }
    }
  }

  protected final void setTitleColor(@ColorInt int color) {
    if (hasToolbar()) {
      if (getToolbar() == null) return;
      ensureTitleView();
      if (titleView != null) {
        titleView.setTextColor(color);
      }
    }
  }

  protected final void setTitleSize(int sp) {
    if (hasToolbar()) {
      if (getToolbar() == null) return;
      ensureTitleView();
      if (titleView != null) {
        // TextView.setTextSize(float) reads the value as sp.
        titleView.setTextSize(sp);
      }
    }
  }

  protected final void setTitleRes(@StringRes int resId) {
    if (hasToolbar()) {
      if (getToolbar() == null) return;
      ensureTitleView();
      if (titleView != null) {
        titleView.setText(resId);
      }
    }
  }

}
