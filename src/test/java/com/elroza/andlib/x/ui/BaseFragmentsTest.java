/*
 * Exercises the fragment base classes on a Robolectric host activity. It covers lazy fragments
 * that run their view setup once when first visible, whether shown by a fragment transaction or
 * selected in a ViewPager, and a fragment with a toolbar title and back button. It also checks
 * request codes passed through fragments' activity starts, keyboard hiding and the Loading dialog.
 * Each test gets a fresh TestHostActivity from setUp, and fragments are committed with commitNow
 * so their views exist as soon as the transaction returns. LazyPage counts initViews calls as its
 * load count, which most tests check.
 */
package com.elroza.andlib.x.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elroza.andlib.x.R;
import com.elroza.andlib.x.widgets.Loading;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentsTest {

  private TestHostActivity activity;

  /**
   * setup() drives the activity through create, start and resume, so fragments added afterwards go
   * straight to the resumed state.
   */
  @Before public void setUp() {
    activity = Robolectric.buildActivity(TestHostActivity.class).setup().get();
  }

  /**
   * Counts each initViews call as one load; a stock list-item layout is enough since no view is
   * touched.
   */
  public static class LazyPage extends BaseLazyFragment {
    int loads;
    boolean loadedBeforeResume;

    @Override public int getLayoutResId() {
      return android.R.layout.simple_list_item_1;
    }

    @Override public void initViews(View view) {
      loads++;
    }

    @Override public void initData() {
    }

    @Override public void onResume() {
      // Recorded before super.onResume, so it is true only if the load ran before this fragment's
      // onResume; a load done inside the base onResume would leave it false.
      loadedBeforeResume = loads == 1;
      super.onResume();
    }
  }

  /**
   * Asks the base class for a toolbar titled Loans and writes its own text into the content
   * layout, so both the title and the content can be found in one view tree.
   */
  public static class TitledFragment extends BaseFragment {
    @Override public int getLayoutResId() {
      return android.R.layout.simple_list_item_1;
    }

    @Override protected boolean hasToolbar() {
      return true;
    }

    @Override protected CharSequence getToolbarTitle() {
      return "Loans";
    }

    @Override public void initViews(View root) {
      ((TextView) root.findViewById(android.R.id.text1)).setText("content");
    }

    @Override public void initData() {
    }
  }

  /**
   * Runs the main looper's pending tasks, which the ViewPager test needs for the adapter's
   * fragment commits and layout.
   */
  private void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test public void lazyFragmentLoadsOnceWhenItsTabIsFirstShown() {
    LazyPage shown = new LazyPage();
    LazyPage hidden = new LazyPage();
    FragmentManager fm = activity.getSupportFragmentManager();
    // Both fragments go in one transaction with the second hidden, so only the first is ever
    // visible before the checks.
    fm.beginTransaction().add(android.R.id.content, shown).add(android.R.id.content, hidden).hide(hidden).commitNow();

    assertEquals(1, shown.loads);
    assertTrue(shown.loadedBeforeResume);
    assertEquals(0, hidden.loads);

    // Show the hidden one, swap back, then show it again: each fragment becomes visible more than
    // once, yet neither load count may pass 1.
    fm.beginTransaction().hide(shown).show(hidden).commitNow();
    fm.beginTransaction().hide(hidden).show(shown).commitNow();
    fm.beginTransaction().hide(shown).show(hidden).commitNow();
    assertEquals(1, hidden.loads);
    assertEquals(1, shown.loads);
  }

  @Test public void lazyFragmentLoadsOnceWhenItsPagerPageIsFirstSelected() {
    final LazyPage[] pages = {new LazyPage(), new LazyPage()};
    ViewPager pager = new ViewPager(activity);
    // The pager needs an id because FragmentPagerAdapter adds its fragments to the container by
    // that id.
    pager.setId(View.generateViewId());
    activity.setContentView(pager);
    // This constructor keeps the visibility-hint behaviour, and the pager's default offscreen
    // limit of one creates page 1 beside page 0; the checks below require it to be added but not
    // loaded.
    pager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager()) {
      @NonNull @Override public Fragment getItem(int position) {
        return pages[position];
      }

      @Override public int getCount() {
        return pages.length;
      }
    });
    idle();
    assertEquals(1, pages[0].loads);
    assertTrue(pages[1].isAdded());
    assertEquals(0, pages[1].loads);

    pager.setCurrentItem(1, false);
    idle();
    // Back to page 0 and to page 1 again before idling, so page 1 is selected twice but must still
    // load only once.
    pager.setCurrentItem(0, false);
    pager.setCurrentItem(1, false);
    idle();
    assertEquals(1, pages[1].loads);
    assertEquals(1, pages[0].loads);
  }

  @Test public void baseFragmentShowsToolbarTitleAndGoesBack() {
    TitledFragment fragment = new TitledFragment();
    activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

    View root = fragment.getView();
    assertEquals("Loans", ((TextView) root.findViewById(R.id.vand_tv_fragment_tool_bar_title)).getText().toString());
    assertEquals("content", ((TextView) root.findViewById(android.R.id.text1)).getText().toString());
    assertNotNull(fragment.getLoading());

    // The toolbar's navigation button is an ImageButton child; the loop keeps the last one found,
    // and clicking it is expected to finish the host activity.
    Toolbar toolbar = root.findViewById(R.id.vand_tb_fragment_toolbar);
    ImageButton back = null;
    for (int i = 0; i < toolbar.getChildCount(); i++) {
      if (toolbar.getChildAt(i) instanceof ImageButton) back = (ImageButton) toolbar.getChildAt(i);
    }
    assertNotNull(back);
    assertFalse(activity.isFinishing());
    back.performClick();
    assertTrue(activity.isFinishing());
  }

  @Test public void fragmentsStartActivitiesForResultsAndKeepTheirHost() {
    LazyPage lazy = new LazyPage();
    TitledFragment titled = new TitledFragment();
    activity.getSupportFragmentManager().beginTransaction()
        .add(android.R.id.content, lazy).add(android.R.id.content, titled).commitNow();
    // Each fragment calls both its start and its replace variant with distinct codes 7 to 10, so
    // the order popped below identifies every call.
    lazy.startActivityForResult(TestHostActivity.class, null, 7);
    lazy.replaceActivityForResult(TestHostActivity.class, null, 8);
    titled.startActivityForResult(TestHostActivity.class, null, 9);
    titled.replaceActivityForResult(TestHostActivity.class, null, 10);
    ShadowActivity host = shadowOf(activity);
    for (int code = 10; code >= 7; code--) {
      // latest first; a fragment's request code travels in the low 16 bits of the activity's one
      ShadowActivity.IntentForResult started = host.getNextStartedActivityForResult();
      assertEquals(code, started.requestCode & 0xffff);
      // No flags on any intent, and the host is still running afterwards, so the replace variants
      // do not finish it here.
      assertEquals(0, started.intent.getFlags());
    }
    assertFalse(activity.isFinishing());
  }

  @Test public void lazyFragmentHidesTheKeyboard() {
    LazyPage page = new LazyPage();
    activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
    // The keyboard is first shown for the fragment's focused root view, so hideKeyboard has
    // something to hide.
    shadowOf(activity).setCurrentFocus(page.getView());
    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.showSoftInput(page.getView(), 0);
    page.hideKeyboard();
    assertFalse(shadowOf(imm).isSoftInputVisible());
  }

  @Test public void loadingShowsAndDismisses() {
    // Loading is shown directly on the activity, with no fragment involved.
    Loading loading = new Loading(activity);
    loading.show();
    assertTrue(loading.isShowing());
    loading.dismiss();
    assertFalse(loading.isShowing());
    // dismissing a dialog that is not shown does nothing
    loading.dismiss();
    assertFalse(loading.isShowing());
  }
}
