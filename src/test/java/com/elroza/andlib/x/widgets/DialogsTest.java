/*
 * Tests BaseFragmentDialog, built through its builder and shown on a host's FragmentManager, and
 * LoadingDialog, including calls that dismiss a dialog that is not shown. Showing goes through a
 * pending fragment commit, so each show is followed by idle() before views are read. The
 * one-element arrays let the anonymous button listeners report which button ran and with which
 * Dialog.
 */
package com.elroza.andlib.x.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.elroza.andlib.x.R;
import com.elroza.andlib.x.ui.TestHostActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

  private FragmentManager fm;

  @Before public void setUp() {
    fm = Robolectric.buildActivity(TestHostActivity.class).setup().get().getSupportFragmentManager();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Reads the text of the TextView with that id under root; a missing id fails with a
   * NullPointerException.
   */
  private static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  @Test public void builderShowsMessageAndCallsPressedButtonsListener() {
    final BaseFragmentDialog dialog = new BaseFragmentDialog();
    final Dialog[] got = new Dialog[1];
    final boolean[] negative = {false};
    // Settings are applied before the dialog is shown, and the views must still carry them once it
    // is.
    dialog.builder()
        .setMessage("Allow the camera?")
        .setNegativeButton("No", new BaseFragmentDialog.OnActionListener() {
          @Override public void onClick(Dialog d, View view) {
            negative[0] = true;
          }
        })
        .setPositiveButton("Settings", new BaseFragmentDialog.OnActionListener() {
          @Override public void onClick(Dialog d, View view) {
            got[0] = d;
          }
        })
        .apply();
    dialog.showDialog(fm);
    idle();

    View root = dialog.getView();
    assertEquals("Allow the camera?", text(root, R.id.vand_tv_dialog_message));
    assertEquals("No", text(root, R.id.vand_btn_dialog_negative));
    assertEquals("Settings", text(root, R.id.vand_btn_dialog_positive));
    // Only the positive button is clicked: its listener must receive the fragment's own Dialog,
    // and the negative listener must stay unrun.
    root.findViewById(R.id.vand_btn_dialog_positive).performClick();
    assertSame(dialog.getDialog(), got[0]);
    assertFalse(negative[0]);

    // apply() while shown updates the views
    dialog.builder().setMessage("Changed").apply();
    assertEquals("Changed", text(root, R.id.vand_tv_dialog_message));
  }

  @Test public void buttonWithoutListenerDismissesAndDismissWhenNotShownIsSafe() {
    BaseFragmentDialog dialog = new BaseFragmentDialog();
    // Dismissing before any show must not throw.
    dialog.dismissDialog();
    dialog.builder().setMessage("m").apply();
    dialog.showDialog(fm);
    idle();
    assertTrue(dialog.getDialog().isShowing());

    // The negative button was given no listener, so clicking it is expected to dismiss the dialog
    // and remove the fragment once the looper idles.
    dialog.getView().findViewById(R.id.vand_btn_dialog_negative).performClick();
    idle();
    assertFalse(dialog.isAdded());
    dialog.dismissDialog();
  }

  @Test public void loadingDialogShowsMessageAndDismissesSafely() {
    LoadingDialog loading = LoadingDialog.create(true).setMessage("Loading…");
    loading.show(fm);
    idle();
    TextView msg = loading.getView().findViewById(R.id.tv_loading_dialog_msg);
    assertEquals(View.VISIBLE, msg.getVisibility());
    assertEquals("Loading…", msg.getText().toString());

    // After dismissSafely and an idle, getDialog returns null, showing the fragment's dialog is
    // gone.
    loading.dismissSafely();
    idle();
    assertNull(loading.getDialog());
    // a second call, and one on a dialog never shown, do nothing
    loading.dismissSafely();
    LoadingDialog.createDefault().dismissSafely();
  }

  @Test public void notCancelableLoadingDialogIgnoresBack() {
    LoadingDialog loading = LoadingDialog.createDefault();
    loading.show(fm);
    idle();
    // The default loading dialog is expected to stay showing after a back press.
    loading.getDialog().onBackPressed();
    idle();
    assertTrue(loading.getDialog().isShowing());
  }
}
