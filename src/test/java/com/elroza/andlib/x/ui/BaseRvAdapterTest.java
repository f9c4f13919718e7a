/*
 * Binds a BaseRvAdapter of strings into a RecyclerView on a Robolectric host and checks both the
 * bound rows and the position its item click listener reports. Items come from setItems followed
 * by addItems, so a third row exists only if addItems appends to the list given earlier.
 */
package com.elroza.andlib.x.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BaseRvAdapterTest {

  @Test public void bindsItemsAndReportsClickedPosition() {
    TestHostActivity activity = Robolectric.buildActivity(TestHostActivity.class).setup().get();
    RecyclerView rv = new RecyclerView(activity);
    rv.setLayoutManager(new LinearLayoutManager(activity));
    // Built with null items; the list arrives later through setItems, wrapped in an ArrayList
    // because a list from Arrays.asList cannot grow.
    BaseRvAdapter<String> adapter = new BaseRvAdapter<String>(null, android.R.layout.simple_list_item_1) {
      @Override public void bindItem(BaseVH holder, int viewType, int position, String item) {
        holder.setItemText(item, android.R.id.text1);
      }
    };
    // Starts at -1 so that a click never reported leaves a value no row has; the one-element array
    // lets the anonymous listener write to it.
    final int[] clicked = {-1};
    adapter.setOnItemClickListener(new BaseRvAdapter.OnItemClickListener() {
      @Override public void onItemClick(View view, int viewType, int position) {
        clicked[0] = position;
      }
    });
    adapter.setItems(new ArrayList<>(Arrays.asList("a", "b")));
    adapter.addItems(Arrays.asList("c"));
    rv.setAdapter(adapter);
    activity.setContentView(rv);
    // Idling the main looper lets the RecyclerView attach and lay out its three rows before they
    // are counted.
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(3, rv.getChildCount());
    assertEquals("c", ((TextView) rv.getChildAt(2).findViewById(android.R.id.text1)).getText().toString());
    rv.getChildAt(2).performClick();
    assertEquals(2, clicked[0]);
  }
}
