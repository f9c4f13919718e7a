/*
 * Drives RefreshLayout with synthetic drags over a three-row RecyclerView and checks which
 * listener runs, the status it reports and the footer's text. setUp counts onRefresh and onLoad
 * calls in fields, drag sends one down, ten moves and an up, and idle advances the main looper by
 * 500 ms so finish animations can end before the next check. Positive drags pull down for a
 * refresh; negative ones pull up to load more.
 */
package com.elroza.andlib.x.widgets.refresh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elroza.andlib.x.R;
import com.elroza.andlib.x.ui.TestHostActivity;
import com.elroza.andlib.x.widgets.refresh.interfaces.OnLoadListener;
import com.elroza.andlib.x.widgets.refresh.interfaces.OnRefreshListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RefreshLayoutTest {

  private RefreshLayout layout;
  private int refreshes, loads;

  @Before public void setUp() {
    TestHostActivity activity = Robolectric.buildActivity(TestHostActivity.class).setup().get();
    RecyclerView list = new RecyclerView(activity);
    list.setLayoutManager(new LinearLayoutManager(activity));
    list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
      @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
        return new RecyclerView.ViewHolder(row) {};
      }

      @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText("row " + position);
      }

      @Override public int getItemCount() {
        return 3;
      }
    });
    layout = new RefreshLayout(activity);
    // The list is the only view the test adds, yet child 2 is read as the footer, so the layout
    // holds views of its own besides the list.
    layout.addView(list);
    layout.setOnRefreshListener(new OnRefreshListener() {
      @Override public void onRefresh() {
        refreshes++;
      }
    });
    layout.setOnLoadListener(new OnLoadListener() {
      @Override public void onLoad() {
        loads++;
      }
    });
    activity.setContentView(layout);
    idle();
  }

  private static void idle() {
    // idleFor runs the tasks that fall due within the next 500 ms of the paused looper clock, not
    // only those already due.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
  }

  /** A finger drag by dy from the middle of the list, then released. */
  private void drag(int dy) {
    // All events share down time t and advance 10 ms per move, so with dy 400 the moves reach y
    // 100, 140 and so on up to 460, and the up lands 120 ms after the down.
    long t = SystemClock.uptimeMillis();
    float x = 50, y = 60;
    layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    for (int i = 1; i <= 10; i++) {
      layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
    }
    layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
  }

  private String footerText() {
    // Child 2 is the footer; its text view shows the load-more status.
    return ((TextView) layout.getChildAt(2).findViewById(R.id.vand_tv_refresh_text)).getText().toString();
  }

  @Test public void autoRefreshCallsOnRefreshAndFinishingTwiceIsHarmless() {
    layout.autoRefresh();
    assertEquals(1, refreshes);
    assertEquals(RefreshStatus.REFRESHING, layout.getStatus());
    // A second autoRefresh while already refreshing must not call onRefresh again.
    layout.autoRefresh();
    assertEquals(1, refreshes);

    layout.finishRefresh();
    idle();
    assertEquals(RefreshStatus.NONE, layout.getStatus());
    layout.finishRefresh();
    idle();
    assertEquals(RefreshStatus.NONE, layout.getStatus());
    assertEquals(1, refreshes);
    // After the finish animation, child 0 is back at no vertical offset.
    assertEquals(0f, layout.getChildAt(0).getTranslationY(), 0f);
  }

  @Test public void pullDownAtTopRefreshesAndShortPullDoesNot() {
    // A 20-pixel pull stays below the refresh threshold, while 400 pixels passes it and refreshes
    // on release, with no idling needed.
    drag(20);
    idle();
    assertEquals(0, refreshes);
    assertEquals(RefreshStatus.NONE, layout.getStatus());

    drag(400);
    assertEquals(1, refreshes);
    assertEquals(RefreshStatus.REFRESHING, layout.getStatus());
  }

  @Test public void pullUpAtBottomLoadsMore() {
    drag(-400);
    assertEquals(1, loads);
    assertEquals(RefreshStatus.LOADING, layout.getStatus());
    // finishLoadMore(false) returns the status to NONE and leaves loading allowed, so the second
    // pull loads again.
    layout.finishLoadMore(false);
    idle();
    assertEquals(RefreshStatus.NONE, layout.getStatus());
    drag(-400);
    assertEquals(2, loads);
  }

  @Test public void noMoreDataStopsLoadingUntilTheNextRefresh() {
    // finishRefresh(true) with no refresh running still marks that there is no more data, so the
    // pull up loads nothing and the footer shows the no-more text, from the static override if set
    // or else the string resource.
    layout.finishRefresh(true);
    drag(-400);
    assertEquals(0, loads);
    assertEquals(DefaultFooterView.noMoreDataText != null ? DefaultFooterView.noMoreDataText
        : layout.getContext().getString(R.string.vand_refresh_no_more), footerText());
    idle();

    // A refresh finished with false clears the no-more state, and finishLoadMore(true) sets it
    // again.
    layout.autoRefresh();
    layout.finishRefresh(false);
    idle();
    drag(-400);
    assertEquals(1, loads);

    layout.finishLoadMore(true);
    idle();
    drag(-400);
    assertEquals(1, loads);
  }

  @Test public void loadMoreOffIgnoresPullUp() {
    // With load more off, the footer is GONE and pulling up calls nothing.
    layout.setLoadMoreEnable(false);
    drag(-400);
    assertEquals(0, loads);
    assertEquals(View.GONE, layout.getChildAt(2).getVisibility());
  }
}
