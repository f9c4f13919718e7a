/*
 * Lays out RecyclerViews of fixed-height blank rows under XItemDecoration and
 * RvDividerItemDecoration and checks the bottom offset each gives a row, and where and how often
 * the divider is drawn. list builds and lays out the view, and offsets reads back the bottom
 * decoration height of each of 5 rows. The drawing tests swap in a ColorDrawable whose draw
 * records its bounds instead of painting.
 */
package com.elroza.andlib.x.widgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elroza.andlib.x.ui.TestHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DividerDecorationsTest {

  /**
   * Each call builds its own host activity; count is the adapter's item count and every row is a
   * blank 20-pixel-high View. Idling the main looper runs the layout, so children and their
   * offsets exist on return.
   */
  private static RecyclerView list(RecyclerView.ItemDecoration decoration, final int count) {
    TestHostActivity activity = Robolectric.buildActivity(TestHostActivity.class).setup().get();
    RecyclerView rv = new RecyclerView(activity);
    rv.setLayoutManager(new LinearLayoutManager(activity));
    rv.addItemDecoration(decoration);
    rv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
      @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = new View(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20));
        return new RecyclerView.ViewHolder(row) {};
      }

      @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      }

      @Override public int getItemCount() {
        return count;
      }
    });
    activity.setContentView(rv);
    shadowOf(Looper.getMainLooper()).idle();
    return rv;
  }

  /** Bottom offsets of 5 rows laid out with the decoration. */
  private static int[] offsets(RecyclerView.ItemDecoration decoration) {
    RecyclerView rv = list(decoration, 5);
    int[] result = new int[rv.getChildCount()];
    for (int i = 0; i < result.length; i++) {
      // getBottomDecorationHeight returns the bottom inset the decoration set for that child in
      // getItemOffsets.
      result[i] = rv.getLayoutManager().getBottomDecorationHeight(rv.getChildAt(i));
    }
    return result;
  }

  @Test public void xItemDecorationGivesDividerLastAndExcludedOffsets() {
    // Excluding position 0 gives row 0 no offset, rows 1 to 3 get height 8, and drawing the last
    // divider gives row 4 its own height 5; the second case shows the last row gets 0 when
    // setDrawLast is not called.
    assertArrayEquals(new int[]{0, 8, 8, 8, 5}, offsets(new XItemDecoration(Color.GRAY)
        .setDividerHeight(8).setDrawLast(true).setLastDividerHeight(5).addExcludedPositions(0)));
    assertArrayEquals(new int[]{8, 8, 8, 8, 0}, offsets(new XItemDecoration(Color.GRAY).setDividerHeight(8)));
  }

  @Test public void decorationsDrawByAdapterPositionWhenScrolled() {
    final List<Integer> drawn = new ArrayList<>();
    // Records the height of each divider it is asked to draw, so the list's size counts draw
    // calls.
    ColorDrawable counted = new ColorDrawable(Color.GRAY) {
      @Override public void draw(Canvas canvas) {
        drawn.add(getBounds().height());
      }
    };
    RecyclerView.ItemDecoration[] decorations = {
        new XItemDecoration(Color.GRAY).setDivider(counted).setDividerHeight(8).addExcludedPositions(0),
        new RvDividerItemDecoration(Color.GRAY).setDivider(counted).setDividerHeight(8).setSkipFirst(true)};
    for (RecyclerView.ItemDecoration decoration : decorations) {
      // With 100 rows scrolled to position 50, child index 0 is a row far from adapter position 0,
      // so excluding position 0 or skipping the first row must not drop any visible divider.
      RecyclerView rv = list(decoration, 100);
      rv.scrollToPosition(50);
      shadowOf(Looper.getMainLooper()).idle();
      drawn.clear();
      // onDraw is called directly with a fresh Canvas and State after drawn is cleared, so only
      // this pass is counted.
      decoration.onDraw(new Canvas(), rv, new RecyclerView.State());
      // item 0 is scrolled away and the last item is not shown: every visible row has its divider
      assertEquals(rv.getChildCount(), drawn.size());
    }
  }

  @Test public void themeDividersAreOnePixelHigh() {
    // a theme that names a divider, as a list's style does
    Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), android.R.style.Widget_ListView);
    // XItemDecoration keeps a divider under row 0 and RvDividerItemDecoration does not; neither
    // puts one under the last row.
    assertArrayEquals(new int[]{1, 1, 1, 1, 0}, offsets(new XItemDecoration(context)));
    assertArrayEquals(new int[]{0, 1, 1, 1, 0}, offsets(new RvDividerItemDecoration(context)));
  }

  @Test public void rvDividerGivesFirstDividerAndLastOffsets() {
    // Without setDrawFirst, RvDividerItemDecoration gives row 0 no offset; with it, row 0 gets the
    // first divider height 3 in place of 8.
    assertArrayEquals(new int[]{0, 8, 8, 8, 5}, offsets(new RvDividerItemDecoration(Color.GRAY)
        .setDividerHeight(8).setDrawLast(true).setLastDividerHeight(5)));
    assertArrayEquals(new int[]{3, 8, 8, 8, 0}, offsets(new RvDividerItemDecoration(Color.GRAY)
        .setDividerHeight(8).setDrawFirst(true).setFirstDividerHeight(3)));
  }

  @Test public void rvDividerDrawsNoDividerUnderAnExcludedPosition() {
    final List<Integer> tops = new ArrayList<>();
    RvDividerItemDecoration decoration = new RvDividerItemDecoration(Color.GRAY).setDivider(new ColorDrawable(Color.GRAY) {
      @Override public void draw(Canvas canvas) {
        tops.add(getBounds().top);
      }
    }).setDividerHeight(8).addExcludedPositions(2);
    RecyclerView rv = list(decoration, 5);
    tops.clear();
    decoration.onDraw(new Canvas(), rv, new RecyclerView.State());
    // Of rows 0 to 4, row 0 gets no divider by default, row 2 is excluded and row 4 is last, so
    // the only dividers start at the bottoms of rows 1 and 3.
    assertEquals(Arrays.asList(rv.getChildAt(1).getBottom(), rv.getChildAt(3).getBottom()), tops);
  }
}
