/*
 * Wraps a content view in NiceLoading's container and checks that each show call puts the
 * adapter's view for that state over the content. It also checks that a click on the title view
 * runs the holder's retry action. The test adapter labels every view "state N" by state number, or
 * with the holder's title for STATE_TITLE, and its click handler calls the holder's retry action.
 */
package com.elroza.andlib.x.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elroza.andlib.x.ui.TestHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NiceLoadingTest {

  @Test public void showsEachStatesViewOverTheContentAndRunsRetry() {
    TestHostActivity activity = Robolectric.buildActivity(TestHostActivity.class).setup().get();
    FrameLayout page = new FrameLayout(activity);
    View list = new View(activity);
    page.addView(list);
    activity.setContentView(page);

    NiceLoading.setup(new NiceLoading.Adapter() {
      @Override public View createView(final NiceLoading.Holder holder, View convertView, int state) {
        TextView view = new TextView(holder.getContext());
        view.setText(state == NiceLoading.STATE_TITLE ? holder.getTitle() : "state " + state);
        view.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            holder.getRetryAction().run();
          }
        });
        return view;
      }
    }, 0);
    // forView puts a container into the content's place in its parent and moves the content inside
    // it, as the next checks show.
    NiceLoading.Holder holder = NiceLoading.forView(list);
    final int[] retries = {0};
    holder.setRetryAction(new Runnable() {
      @Override public void run() {
        retries[0]++;
      }
    });
    ViewGroup container = holder.getContainer();
    assertSame(container, page.getChildAt(0));
    assertSame(list, container.getChildAt(0));

    holder.showLoading();
    assertEquals("state 2", ((TextView) holder.getCurrentView()).getText().toString());
    holder.showEmpty();
    assertEquals("state 5", ((TextView) holder.getCurrentView()).getText().toString());
    // After two different states the container still has two children, the content and one state
    // view, so a new state's view takes the old one's place rather than stacking.
    assertEquals(2, container.getChildCount());
    holder.setTitle("Retry");
    assertEquals(NiceLoading.STATE_TITLE, holder.getState());
    TextView title = (TextView) container.getChildAt(1);
    assertEquals("Retry", title.getText().toString());
    // The click handler fetches the retry action at click time, so the action set after setup is
    // the one that runs.
    title.performClick();
    assertEquals(1, retries[0]);
    holder.showContent();
    // showContent also goes through the adapter: its view for state 1 is what sits at index 1.
    assertEquals("state 1", ((TextView) container.getChildAt(1)).getText().toString());
  }
}
