package com.elroza.andlib.x.widgets;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elroza.andlib.x.ui.TestHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DividerDecorationsTest {

  /** Bottom offsets of 5 rows laid out with the decoration. */
  private static int[] offsets(RecyclerView.ItemDecoration decoration) {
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
        return 5;
      }
    });
    activity.setContentView(rv);
    shadowOf(Looper.getMainLooper()).idle();
    int[] result = new int[rv.getChildCount()];
    for (int i = 0; i < result.length; i++) {
      result[i] = rv.getLayoutManager().getBottomDecorationHeight(rv.getChildAt(i));
    }
    return result;
  }

  @Test public void xItemDecorationGivesDividerLastAndExcludedOffsets() {
    assertArrayEquals(new int[]{0, 8, 8, 8, 5}, offsets(new XItemDecoration(Color.GRAY)
        .setDividerHeight(8).setDrawLast(true).setLastDividerHeight(5).addExcludedPositions(0)));
    assertArrayEquals(new int[]{8, 8, 8, 8, 0}, offsets(new XItemDecoration(Color.GRAY).setDividerHeight(8)));
  }

  @Test public void rvDividerGivesFirstDividerAndLastOffsets() {
    assertArrayEquals(new int[]{0, 8, 8, 8, 5}, offsets(new RvDividerItemDecoration(Color.GRAY)
        .setDividerHeight(8).setDrawLast(true).setLastDividerHeight(5)));
    assertArrayEquals(new int[]{3, 8, 8, 8, 0}, offsets(new RvDividerItemDecoration(Color.GRAY)
        .setDividerHeight(8).setDrawFirst(true).setFirstDividerHeight(3)));
  }
}
