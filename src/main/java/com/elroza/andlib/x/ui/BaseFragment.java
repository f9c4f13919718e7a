/*
 * Base fragment for MVP screens: it builds the view, wires a presenter from its type argument, and
 * gives subclasses helpers for the toolbar, loading dialog, toasts, navigation and Rx cleanup.
 * onCreate restores the saved hidden state and then hands over the arguments. onCreateView either
 * inflates the subclass layout on its own or wraps it in a shared layout whose stubs hold a fake
 * status bar, toolbar and bottom line. onViewCreated then creates the presenter and loading dialog
 * before calling initViews and initData in that order. The root view, toolbar and title view are
 * cached in fields and reused, and onDestroyView disposes subscriptions and dismisses the loading
 * dialog.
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
import android.view.ViewParent;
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
import androidx.fragment.app.Fragment;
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

public abstract class BaseFragment<P extends BasePresenter>
      extends Fragment
      implements IToast, IScene, IContentView, IView {

  /**
   * Called from onViewCreated after the presenter and loading dialog exist, so getPresenter and
   * getLoading can be used here; the view passed in is the cached root.
   */
  public abstract void initViews(View root);

  /**
   * <p>Invoked at the end of {@link Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)}.</p>
   * <p>Default implementation does nothing.</p>
   */
  protected void onContentViewReady(Object host, View root) {

  }

  /**
   * Receives getArguments() at the end of onCreate, after the hidden state is restored; it may be
   * null when no arguments were set.
   */
  protected void onReceiveArguments(Bundle arguments) {

  }

  /**
   * <p>Invoked within {@link Fragment#onViewCreated(View, Bundle)} after
   * {@link BaseFragment#initViews(View)}.</p>
   */
  public abstract void initData();

  private int getRootContainerId() {
    return R.id.vand_ll_base_fragment_root_container;
  }

  protected final int getContentRootId() {
    return R.id.vand_fl_base_fragment_content_root;
  }

  protected final View getContentRoot() {
    return findContentViewById(getContentRootId());
  }

  /**
   * -1 means no menu; onCreateOptionsMenu and onPrepareOptionsMenu both skip menu work for this
   * value.
   */
  @MenuRes protected int getMenuResId() {
    return -1;
  }

  @LayoutRes protected final int getLayoutId() {
    return R.layout.vand_base_fragment;
  }

  /**
   * Key under which onSaveInstanceState stores isHidden() and onCreate reads it back.
   */
  private static final String STATE_IS_HIDDEN_KEY = "STATE_SAVE_IS_HIDDEN";

  private Loading loading;

  /**
   * Created once in onCreateView and kept across view destruction, so findContentViewById,
   * setViewText and inflateBottomLine all read the same view tree.
   */
  private View rootView;

  private Toolbar toolbar;
  private TextView titleView;

  private View fakeStatusBarView;
  private View toolbarBottomLine;

  /**
   * One toast is reused for every message, so a new message replaces the text of the one on
   * screen.
   */
  @Nullable private Toast toast;

  /**
   * Created lazily by addDisposable, and replaced by a fresh one after disposeAll has disposed it.
   */
  private CompositeDisposable disposables;

  protected final P getPresenter() {
    return presenter;
  }

  /**
   * Set in onViewCreated; stays null when the type argument cannot be built.
   */
  private P presenter;

  protected final Toolbar getToolbar() {
    return toolbar;
  }

  protected final Loading getLoading() {
    return loading;
  }

  /**
   * Reached from the toolbar navigation button only while the toolbar has a navigation icon; the
   * default finishes the host activity.
   */
  protected void onNavigationClick(View v) {
    if (getActivity() != null) {
      getActivity().finish();
    }
  }

  @Override public void onCreate(@Nullable Bundle state) {
    super.onCreate(state);
    // A restored fragment re-applies the saved hidden flag through a transaction that is committed
    // at once, with state loss allowed.
    if (state != null) {
      try {
        boolean hidden = state.getBoolean(STATE_IS_HIDDEN_KEY);
        // When no fragment manager is returned, the child manager is used instead; any exception
        // from the transaction is printed and creation goes on.
        if (getFragmentManager() != null) {
          FragmentTransaction transaction = getFragmentManager().beginTransaction();
          if (hidden) {
            transaction.hide(this);
          }
          else {
            transaction.show(this);
          }
          transaction.commitNowAllowingStateLoss();
        }
        else {
          FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
          if (hidden) {
            transaction.hide(this);
          }
          else {
            transaction.show(this);
          }
          transaction.commitNowAllowingStateLoss();
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }

    onReceiveArguments(getArguments());
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override
  @Nullable public View onCreateView(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
    // rootView is created once and kept for the fragment's whole life, so a later onCreateView
    // returns the same view. When the cached view still has a parent from the previous view, it is
    // removed from that parent, so the view can be attached again.
    if (rootView == null) {
      // With the defaults hasToolbar is false, so usesRawLayout is true and the subclass layout is
      // inflated on its own, with none of the toolbar or status bar stubs.
      if (usesRawLayout()) {
        rootView = inflater.inflate(getLayoutResId(), container, false);
      }
      else {
        rootView = createContentView(inflater, container, savedInstanceState);
      }
    }
    else {
      ViewParent parent = rootView.getParent();
      if (parent != null) {
        ((ViewGroup) rootView.getParent()).removeView(rootView);
      }
    }

    // Runs on every onCreateView, including when the cached view is reused, so overrides must
    // tolerate repeated calls with the same root.
    onContentViewReady(this, rootView);

    return rootView;
  }

  @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The presenter is built before initViews so subclasses can use it there; createLoading makes
    // a new Loading each time a view is created.
    createPresenter();
    createLoading();

    initViews(view);
    initData();
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Only subscriptions and the loading dialog are released here; the presenter stays attached
    // until the next createPresenter detaches it.
    disposeAll();
    dismissLoading();
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean(STATE_IS_HIDDEN_KEY, isHidden());
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // Menu inflation needs the wrapped layout with a toolbar and a menu id other than -1;
    // setHasOptionsMenu is only turned on for toolbar screens in setupFragmentViews.
    if (!usesRawLayout() && hasToolbar() && getMenuResId() != -1) {
      inflater.inflate(getMenuResId(), menu);
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // The default handleMenuItem defers to the Fragment implementation.
    return handleMenuItem(item);
  }

  @Override public void onPrepareOptionsMenu(Menu menu) {
    // configureMenu runs only when a menu id is declared.
    if (getMenuResId() != -1) {
      configureMenu(menu);
    }
  }

  /**
   * A non-null title here takes precedence over getToolbarTitleRes in refreshTitle.
   */
  protected CharSequence getToolbarTitle() {
    return null;
  }

  @StringRes protected int getToolbarTitleRes() {
    return 0;
  }

  /**
   * A result of 0 is treated as unset by applyToolbarColor and applyToolbarGradient.
   */
  @ColorInt protected int getToolbarColor() {
    return getDefaultColor();
  }

  @ColorInt protected int getToolbarGradientStart() {
    return 0;
  }

  @ColorInt protected int getToolbarGradientEnd() {
    return 0;
  }

  @ColorInt protected int getGradientStartColor() {
    return 0;
  }

  @ColorInt protected int getGradientEndColor() {
    return 0;
  }

  protected boolean hasNavigationBack() {
    return true;
  }

  /**
   * Chooses between direct inflation and the wrapped layout in onCreateView; it follows hasToolbar
   * unless overridden.
   */
  protected boolean usesRawLayout() {
    return !hasToolbar();
  }

  protected boolean hasToolbar() {
    return false;
  }

  protected boolean isToolbarGradient() {
    return false;
  }

  /**
   * <p>By default the fake status bar is enabled when {@link #hasToolbar()}
   * returns true.</p>
   */
  protected boolean isFakeStatusBarEnabled() {
    return hasToolbar();
  }

  protected boolean isFakeStatusBarGradient() {
    return false;
  }

  protected boolean shouldShowBottomLine() {
    return true;
  }

  protected void createLoading() {
    loading = new Loading(getContext());
  }

  /**
   * Reads the platform status_bar_height dimension by name; when the lookup yields no id the
   * height is 0, which collapses the fake status bar.
   */
  protected final int getStatusBarHeight() {
    int result = 0;
    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      result = getResources().getDimensionPixelSize(resourceId);
    }
    return result;
  }

  @ColorInt protected int getDefaultColor() {
    // White is the fallback for every colour slot the code treats as unset.
    return getResources().getColor(android.R.color.white);
  }

  private void applyToolbarColor() {
    // Colour 0 (fully transparent) counts as unset: with the default getToolbarColor the toolbar
    // is white, and an override returning 0 also yields white.
    int defaultColor = getDefaultColor();
    int toolbarColor = getToolbarColor();
    if (toolbarColor != 0) {
      defaultColor = getToolbarColor();
    }

    toolbar.setBackgroundColor(defaultColor);
  }

  private void applyToolbarGradient() {
    // Each end falls back from its toolbar gradient colour to getToolbarColor and then to the
    // general gradient colour. With the defaults both ends are 0 and getToolbarColor returns
    // white, so the result is a white-to-white gradient; getGradientStartColor and
    // getGradientEndColor are reached only when getToolbarColor is overridden to return 0.
    int finalStartColor = getToolbarGradientStart();
    int finalEndColor = getToolbarGradientEnd();

    if (finalStartColor == 0) {
      finalStartColor = getToolbarColor();
      if (finalStartColor == 0) {
        finalStartColor = getGradientStartColor();
      }
    }

    if (finalEndColor == 0) {
      finalEndColor = getToolbarColor();
      if (finalEndColor == 0) {
        finalEndColor = getGradientEndColor();
      }
    }

    GradientDrawable gd = new GradientDrawable(
          GradientDrawable.Orientation.LEFT_RIGHT,
          new int[] { finalStartColor, finalEndColor });
    toolbar.setBackground(gd);
  }

  private void setupNavigation() {
    // The cast needs an AppCompatActivity; initToolbar calls this only after an instanceof check
    // and after setSupportActionBar, so the action bar here wraps this fragment's toolbar.
    if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
      ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

      // The built-in title is hidden because refreshTitle and the title setters write into the
      // layout's own title TextView.
      actionBar.setDisplayShowTitleEnabled(false);

      if (hasNavigationBack()) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            // Clicks while no navigation icon is set are ignored, so removing the icon also stops
            // onNavigationClick.
            if (toolbar.getNavigationIcon() == null) {
              return;
            }

            BaseFragment.this.onNavigationClick(v);
          }
        });
      }
      else {
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
      }
    }
  }

  private void refreshTitle() {
    // A text title wins; the title resource is used only when getToolbarTitle returns null, and 0
    // means no title, leaving the text view untouched.
    CharSequence title = getToolbarTitle();
    if (title != null) {
      findTitleView();
      if (titleView != null) {
        titleView.setText(title);
      }
    }
    else {
      @StringRes int titleRes = getToolbarTitleRes();
      if (titleRes != 0) {
        findTitleView();
        if (titleView != null) {
          titleView.setText(titleRes);
        }
      }
    }
  }

  private void findTitleView() {
    try {
      // The title view is looked up once and cached. If the toolbar is still null the lookup
      // throws, the exception is printed, and titleView stays null so a later call tries again.
      if (titleView == null) {
        titleView = getToolbar().findViewById(R.id.vand_tv_fragment_tool_bar_title);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void inflateBottomLine() {
    // Inflates the bottom line stub only when setupFragmentViews has not already filled
    // toolbarBottomLine.
    if (toolbarBottomLine == null && rootView != null) {
      ((ViewStub) rootView.findViewById(R.id.vand_vs_base_fragment_toolbar_bottom_line)).inflate();
      toolbarBottomLine = rootView.findViewById(R.id.vand_view_toolbar_bottom_line);
    }
  }

  @LayoutRes public abstract int getLayoutResId();

  protected View inflateContentView(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup container, Bundle savedInstanceState) {
    // Attaches straight into the container, which in createContentView is the content FrameLayout
    // of the shared layout; with attachToRoot true the inflater returns the container rather than
    // the new subtree.
    return inflater.inflate(getLayoutResId(), container, true);
  }

  protected boolean handleMenuItem(MenuItem item) {
    // Subclasses override this to handle item clicks; returning true consumes the event.
    return super.onOptionsItemSelected(item);
  }

  protected void configureMenu(Menu menu) {

  }

  protected final <T extends View> T findContentViewById(@IdRes int id) {
    if (rootView != null) {
      // Returns null before the first onCreateView; the result is cast to whatever type the caller
      // expects, so a mismatched type fails at the call site.
      return rootView.findViewById(id);
    }
    return null;
  }

  /**
   * Builds the presenter through MVPUtils.createTypeArgument with index 0. A null result or any
   * exception leaves presenter null, so getPresenter can return null. The one of a former view is
   * detached and no longer observes the lifecycle.
   */
  private void createPresenter() {
    try {
      if (presenter != null) {
        presenter.detachView();
        getLifecycle().removeObserver(presenter);
      }
      presenter = MVPUtils.createTypeArgument(this, 0);
      if (presenter != null) {
        // The view is set before registering, since addObserver replays the lifecycle states
        // already reached and the presenter may need its view in those callbacks.
        presenter.setView(this);
        getLifecycle().addObserver(presenter);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
        Bundle savedInstanceState) {
    // Order matters: setupFragmentViews inflates the status bar, toolbar and bottom line stubs
    // before the subclass content goes into the content root, and the shared root, not the
    // content, is returned.
    View root = inflater.inflate(getLayoutId(), container, false);

    FrameLayout contentRoot = root.findViewById(getContentRootId());

    setupFragmentViews(root, savedInstanceState);

    inflateContentView(inflater, contentRoot, savedInstanceState);

    return root;
  }

  /**
   * Closes keyboard.
   */
  protected final void hideKeyboard() {
    // Does nothing when detached or when no view has focus, since the window token comes from the
    // focused view.
    if (getActivity() == null) {
      return;
    }
    if (getActivity().getCurrentFocus() == null) {
      return;
    }
    InputMethodManager inputMethodManager =
          (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
    inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
          InputMethodManager.HIDE_NOT_ALWAYS);
  }

  protected final void addDisposable(Disposable disposable) {
    // Re-creates the container when it is missing or already disposed, so subscriptions added
    // after onDestroyView are tracked again.
    if (disposables == null || disposables.isDisposed()) {
      disposables = new CompositeDisposable();
    }
    disposables.add(disposable);
  }

  protected final void appendDisposable(Disposable disposable) {
    // Unlike addDisposable this never creates the container: before the first addDisposable the
    // disposable is not tracked, and after disposeAll RxJava's CompositeDisposable disposes it at
    // once on add.
    if (disposables != null) {
      disposables.add(disposable);
    }
  }

  protected final void disposeAll() {
    if (disposables != null && !disposables.isDisposed()) {
      // After dispose the container reports disposed, so the next addDisposable replaces it.
      disposables.dispose();
      disposables.clear();
    }
  }

  private void setupFragmentViews(View contentView, Bundle savedInstanceState) {

    if (isFakeStatusBarEnabled()) {
      // The stub is inflated only while the field is null, so repeated setup does not inflate it
      // twice.
      if (fakeStatusBarView == null) {
        ((ViewStub) contentView.findViewById(
              R.id.vand_vs_fragment_fake_status_bar)).inflate();
        fakeStatusBarView = contentView.findViewById(R.id.vand_view_fragment_fake_status_bar_view);
      }

      if (isFakeStatusBarGradient()) {
        // Zero gradient colours fall back to getDefaultColor; for example a start of 0 with a red
        // end gives a white-to-red gradient.
        int gradientStartColor = getGradientStartColor();
        int gradientEndColor = getGradientEndColor();

        if (gradientStartColor == 0) {
          gradientStartColor = getDefaultColor();
        }

        if (gradientEndColor == 0) {
          gradientEndColor = getDefaultColor();
        }

        GradientDrawable gd = new GradientDrawable(
              GradientDrawable.Orientation.LEFT_RIGHT,
              new int[] { gradientStartColor, gradientEndColor });
        fakeStatusBarView.setBackground(gd);
      }
      else {
        // Without the gradient flag the bar takes getDefaultColor; setFakeStatusBarColor can
        // change it later.
        fakeStatusBarView.setBackgroundColor(getDefaultColor());
      }

      // The height comes from getStatusBarHeight, so it is 0 when the platform dimension is not
      // found.
      fakeStatusBarView.getLayoutParams().height = getStatusBarHeight();
    }

    if (hasToolbar()) {
      // Only toolbar screens take part in the options menu callbacks.
      setHasOptionsMenu(true);

      initToolbar(contentView, savedInstanceState);

      // The bottom line stub is inflated here only when it is to be shown; otherwise
      // hideBottomLine, showBottomLine or setToolbarBottomLineColor inflate it on demand.
      if (shouldShowBottomLine()) {
        ((ViewStub) contentView.findViewById(
              R.id.vand_vs_base_fragment_toolbar_bottom_line)).inflate();
        toolbarBottomLine = contentView.findViewById(R.id.vand_view_toolbar_bottom_line);
        showBottomLine();
      }
    }
  }

  /**
   * Initializes the Toolbar.
   */
  private void initToolbar(View rawView, Bundle savedInstanceState) {
    if (toolbar == null) {
      // Inflate the toolbar stub on first use.
      ((ViewStub) rawView.findViewById(R.id.vand_vs_fragment_tool_bar)).inflate();
      toolbar = rawView.findViewById(R.id.vand_tb_fragment_toolbar);
    }

    // When the layout lacks the toolbar id, styling, title and action bar setup are all skipped.
    if (toolbar == null) {
      return;
    }

    if (isToolbarGradient()) {
      applyToolbarGradient();
    }
    else {
      applyToolbarColor();
    }

    refreshTitle();

    // A host that is not an AppCompatActivity keeps the toolbar as a plain view without action bar
    // or navigation wiring.
    if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
      ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
      setupNavigation();
    }
  }

  /**
   * Shows the loading dialog, not cancelable.
   */
  protected final void showLoading() {
    showLoadingDialog(false);
  }

  /**
   * Dismisses the loading dialog.
   */
  protected final void dismissLoading() {
    if (loading != null && loading.isShowing()) {
      loading.dismiss();
    }
  }

  /**
   * Shows loading dialog.
   */
  protected final void showLoadingDialog(boolean cancelable) {
    // Before onViewCreated has created the loading dialog this does nothing; cancelability is
    // reset on every call, even when the dialog is already showing.
    if (loading != null) {
      loading.setCancelable(cancelable);
      if (!loading.isShowing()) {
        loading.show();
      }
    }
  }

  protected final void hideBottomLine() {
    // This and the other toolbar helpers below do nothing on screens without a toolbar.
    if (hasToolbar()) {
      inflateBottomLine();
      if (toolbarBottomLine != null) {
        toolbarBottomLine.setVisibility(View.GONE);
      }
    }
  }

  protected final void showBottomLine() {
    if (hasToolbar()) {
      inflateBottomLine();
      if (toolbarBottomLine != null) {
        toolbarBottomLine.setVisibility(View.VISIBLE);
      }
    }
  }

  protected final void setToolbarTitle(CharSequence title) {
    // Replaces the title at any time after the toolbar exists; a null title is ignored.
    if (hasToolbar() && title != null && getToolbar() != null) {
      findTitleView();
      if (titleView != null) {
        titleView.setText(title);
      }
    }
  }

  protected final void setTitleText(@StringRes int text) {
    if (hasToolbar()) {
      if (getToolbar() == null) {
        return;
      }
      findTitleView();
      if (titleView != null) {
        titleView.setText(text);
      }
    }
  }

  /**
   * Sets the toolbar title size.
   */
  protected final void setTitleSize(int size) {
    if (hasToolbar()) {
      if (getToolbar() == null) {
        return;
      }
      findTitleView();
      if (titleView != null) {
        titleView.setTextSize(size);
      }
    }
  }

  protected final void setTitleColor(@ColorInt int color) {
    if (hasToolbar()) {
      if (getToolbar() == null) {
        return;
      }
      findTitleView();
      if (titleView != null) {
        titleView.setTextColor(color);
      }
    }
  }

  protected final void setToolbarColor(@ColorInt int color) {
    if (hasToolbar()) {
      if (getToolbar() != null) {
        // 0 is ignored rather than making the toolbar transparent.
        if (color != 0) {
          getToolbar().setBackgroundColor(color);
        }
      }
    }
  }

  protected final void setToolbarNavigationIcon(int drawableResId) {
    // Requires hasNavigationBack, so screens with the back button disabled cannot set an icon
    // here; once an icon is set, clicks reach the listener from setupNavigation.
    if (hasToolbar() && hasNavigationBack() && getToolbar() != null) {
      getToolbar().setNavigationIcon(drawableResId);
    }
  }

  /**
   * Sets the color of the toolbar bottom line.
   *
   * @param colorResId this could be a RESOURCE ID
   */
  protected final void setToolbarBottomLineColor(@ColorRes int colorResId) {
    if (hasToolbar()) {
      inflateBottomLine();
      if (toolbarBottomLine != null) {
        // Takes a colour resource id and resolves it, unlike the other colour setters, which take
        // colour values.
        toolbarBottomLine.setBackgroundColor(getResources().getColor(colorResId));
      }
    }
  }

  /**
   * Sets the color of the fake status bar.
   */
  protected final void setFakeStatusBarColor(@ColorInt int color) {
    // Has no effect unless setupFragmentViews inflated the fake status bar.
    if (fakeStatusBarView != null) {
      fakeStatusBarView.setBackgroundColor(color);
    }
  }

  /**
   * Sets a gradient on the fake status bar.
   */
  protected final void setFakeStatusBarGradient(@ColorInt int start, @ColorInt int end) {
    // Applies only when both gradient flags are on and neither colour is 0; otherwise the earlier
    // background stays.
    if (isFakeStatusBarEnabled()
          && isFakeStatusBarGradient()
          && start != 0
          && end != 0) {
      if (fakeStatusBarView != null) {
        GradientDrawable gd = new GradientDrawable(
              GradientDrawable.Orientation.LEFT_RIGHT,
              new int[] { start, end });
        fakeStatusBarView.setBackground(gd);
      }
    }
  }

  /**
   * Sets a gradient on the toolbar.
   */
  protected final void setToolbarGradient(@ColorInt int start, @ColorInt int end) {
    if (hasToolbar()
          && getToolbar() != null
          && isToolbarGradient()
          && start != 0
          && end != 0) {
      GradientDrawable gd = new GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            new int[] { start, end });
      getToolbar().setBackground(gd);
    }
  }

  protected final void setGradients(@ColorInt int start, @ColorInt int end) {
    // Each half checks its own conditions, so one bar may change while the other does not.
    setFakeStatusBarGradient(start, end);
    setToolbarGradient(start, end);
  }

  protected final void setViewText(@IdRes int id, CharSequence text) {
    // Looks up the id in the whole root, which in the wrapped layout also includes the toolbar and
    // status bar views.
    View root = rootView;
    if (root != null) {
      TextView textView = root.findViewById(id);
      textView.setText(text);
    }
  }

  @Override public Context context() {
    // Null while the fragment is not attached.
    return getActivity();
  }

  protected void runOnUi(Runnable action) {
    // The action is dropped when the fragment is detached.
    if (getActivity() != null) {
      getActivity().runOnUiThread(action);
    }
  }

  @Override public void replaceActivity(Class<? extends Activity> activityCls) {
    // Both replaceActivity overloads go to replaceActivityForResult with a null request code.
    replaceActivity(activityCls, null);
  }

  @Override public void replaceActivity(Class<? extends Activity> activityCls, Bundle bundle) {
    replaceActivityForResult(activityCls, bundle, null);
  }

  /**
   * Only starts the activity, and the host stays open. With a request code the result comes to
   * onActivityResult.
   */
  @Override public void replaceActivityForResult(
        Class<? extends Activity> activityCls,
        Bundle bundle,
        Integer requestCode) {
    if (getActivity() != null) {
      Intent intent = new Intent(getActivity(), activityCls);
      if (bundle != null) {
        intent.putExtras(bundle);
      }
      if (requestCode != null) {
        startActivityForResult(intent, requestCode);
      }
      else {
        startActivity(intent);
      }
    }
  }

  @Override public void startActivity(Class<? extends Activity> activityCls) {
    // Both startActivity overloads pass a null request code, so they finish the host activity
    // after starting the new one.
    startActivity(activityCls, null);
  }

  @Override public void startActivity(Class<? extends Activity> activityCls, Bundle bundle) {
    startActivityForResult(activityCls, bundle, null);
  }

  /**
   * With a request code the host stays open and the result comes to onActivityResult.
   */
  @Override
  public void startActivityForResult(Class<? extends Activity> activityCls,
        Bundle bundle,
        Integer requestCode) {
    if (getActivity() != null) {
      Intent intent = new Intent(getActivity(), activityCls);
      if (bundle != null) {
        intent.putExtras(bundle);
      }
      if (requestCode != null) {
        startActivityForResult(intent, requestCode);
      }
      else {
        startActivity(intent);
        // Without a request code the host activity is finished right after the start.
        getActivity().finish();
      }
    }
  }

  @Override public void showToast(@StringRes int resId) {
    showToastWithDuration(resId, Toast.LENGTH_SHORT);
  }

  @Override public void showToast(CharSequence text) {
    showToastWithDuration(text, Toast.LENGTH_SHORT);
  }

  @Override public void showToastWithDuration(@StringRes int resId, int duration) {
    // The string resource is resolved at call time and shown through the shared toast.
    showToastWithDuration(getString(resId), duration);
  }

  @Override
  public void showToastWithDuration(CharSequence text,
        int duration) {
    if (text == null) {
      return;
    }

    if (getActivity() != null) {
      // The first call creates the toast with the activity; later calls reuse it with new text and
      // duration, so rapid messages replace each other.
      if (toast == null) {
        toast = Toast.makeText(getActivity(), text, duration);
      }
      else {
        toast.setText(text);
        toast.setDuration(duration);
      }
      toast.show();
    }
  }

  @Override public void cancelToast() {
    // Cancels the shared toast; a later showToast reuses the same instance.
    if (toast != null) {
      toast.cancel();
    }
  }

  protected final void setWindowAlpha(float alpha) {
    if (getActivity() != null) {
      // Changes the alpha of the whole host window, not only the fragment, and it stays until set
      // again.
      WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
      lp.alpha = alpha;
      getActivity().getWindow().setAttributes(lp);
    }
  }

}
