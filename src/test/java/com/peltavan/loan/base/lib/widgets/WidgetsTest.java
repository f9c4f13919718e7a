/*
 * Tests the library widgets on a plain FragmentActivity host, idling the main looper by hand so
 * posted work and timers run. It covers CommonDialog button wiring and re-applied layouts,
 * BannerLayout clicks and autoplay, a NiceLoading holder's retry and loading states, and
 * VerifyCodeView key handling and drawing. It also covers XEditFilter amount and bank-card input,
 * and AspectRatioMeasure deriving one side from the other. Each test builds its own widget, so
 * tests share only the host created in setUp.
 */
package com.peltavan.loan.base.lib.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.elroza.andlib.x.widgets.NiceLoading;
import com.peltavan.loan.base.lib.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private FragmentActivity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void commonDialogCallsThePressedButtonsListener() {
        final List<View> pressed = new ArrayList<>();
        // The negative button gets no listener, and the positive one logs the view it was given.
        CommonDialog dialog = new CommonDialog().setTitle("Call?").setContent("10086")
                .setNegativeButton("No", null)
                .setPositiveButton("Call", (d, v) -> pressed.add(v));
        dialog.showDialog(host.getSupportFragmentManager());
        // Runs the show transaction so getView returns the laid-out dialog.
        idle();
        View root = dialog.getView();
        TextView positive = root.findViewById(R.id.tv_common_dialog_positive);
        assertEquals("10086", ((TextView) root.findViewById(R.id.tv_common_dialog_content)).getText().toString());
        assertEquals("Call", positive.getText().toString());
        positive.performClick();
        // The listener receives the clicked button view itself.
        assertEquals(Collections.singletonList(positive), pressed);

        // the one-button form, re-applied while showing, as the forced upgrade uses it
        dialog.setSingleButtonVisible(true);
        dialog.setSingleButton("Upgrade", (d, v) -> pressed.add(v));
        // apply pushes the changed button mode and listener onto the view already showing.
        dialog.apply();
        TextView single = root.findViewById(R.id.tv_common_dialog_single);
        assertEquals(View.GONE, root.findViewById(R.id.ll_common_dialog_double).getVisibility());
        single.performClick();
        // The single button is the second click recorded, after the positive one.
        assertSame(single, pressed.get(1));

        // a button without a listener closes the dialog
        dialog.setDoubleButtonVisible(true);
        // Back to two buttons; the negative has a null listener, and clicking it dismisses the
        // dialog once the looper runs.
        dialog.apply();
        root.findViewById(R.id.tv_common_dialog_negative).performClick();
        idle();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void bannerReportsTheClickedPageAndAutoplays() {
        BannerLayout banner = new BannerLayout(host);
        // A fixed 300 by 100 size gives the pager room to lay out its pages.
        host.setContentView(banner, new ViewGroup.LayoutParams(300, 100));
        List<Integer> clicked = new ArrayList<>();
        banner.setOnBannerItemClickListener(clicked::add);
        banner.setViewUrls(Arrays.asList("file:///none/0.png", "file:///none/1.png", "file:///none/2.png"));
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        // Jumps to the third page without animation.
        pager.setCurrentItem(2, false);
        idle();
        // The child whose left edge equals the scroll offset is the page on screen; clicking it
        // must report position 2.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
            }
        }
        assertEquals(Collections.singletonList(2), clicked);

        banner.setAutoPlay(true);
        banner.startAutoPlay();
        // After 3.1 s of looper time, autoplay has moved the pager from item 2 to item 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(0, pager.getCurrentItem());
        banner.stopAutoPlay();
        // Once autoplay is stopped, another 3.1 s leaves the pager where it was.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void niceLoadingRetryRunsTheRetryActionAndLoadingLeavesTheContentInSight() {
        NiceLoading.setup(NiceLoadingAdapterView::bindStateView, 0);
        FrameLayout parent = new FrameLayout(host);
        TextView content = new TextView(host);
        parent.addView(content);
        host.setContentView(parent);
        // The holder manages state views in the container around content.
        NiceLoading.Holder holder = NiceLoading.forView(content);
        final int[] retries = {0};
        holder.setRetryAction(() -> retries[0]++);

        holder.setTitle("Refresh");
        // The title state's view is a group whose first child is the retry button.
        ViewGroup titleView = (ViewGroup) holder.getCurrentView();
        TextView button = (TextView) titleView.getChildAt(0);
        assertEquals("Refresh", button.getText().toString());
        // A click runs the retry action once.
        button.performClick();
        assertEquals(1, retries[0]);

        holder.showLoading();
        // showLoading takes the title view out of the container, and the loading state's view is
        // GONE, so the content is what stays in sight.
        assertEquals(-1, holder.getContainer().indexOfChild(titleView));
        assertEquals(View.GONE, holder.getCurrentView().getVisibility());
    }

    @Test
    public void verifyCodeViewTakesDigitsUpToItsLength() {
        VerifyCodeView view = new VerifyCodeView(host);
        List<String> texts = new ArrayList<>();
        view.setListener(texts::add);
        // Keys 1 to 5 with A and DEL mixed in: A is ignored, 5 arrives when four digits are
        // already there and is dropped, and DEL removes the last digit.
        for (int key : new int[]{KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3,
                KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_DEL}) {
            view.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        // The listener fires once per accepted change, so dropped keys leave no entry.
        assertEquals(Arrays.asList("1", "12", "123", "1234", "123"), texts);

        // more digits after the view was laid out: the next draw has a cell for each
        host.setContentView(view, new ViewGroup.LayoutParams(690, 200));
        idle();
        // After setTextSize(6) the view takes six digits, so 5, 6 and 7 append to "123" to give
        // "123567".
        view.setTextSize(6);
        for (int key : new int[]{KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7}) {
            view.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        idle();
        // Drawing after the digit count grew past what was there at layout must not fail.
        view.draw(new Canvas(Bitmap.createBitmap(690, 200, Bitmap.Config.ARGB_8888)));
        assertEquals("123567", view.getText());
    }

    @Test
    public void editFilterKeepsAmountsToTwoDecimalsAndGroupsCardDigits() {
        EditText amount = new EditText(host);
        XEditFilter.newBuilder(amount).setFilterType(XEditFilter.FilterType.Amount).build();
        // A decimal point typed into an empty amount field is rejected.
        amount.append(".");
        assertEquals("", amount.getText().toString());
        for (String s : new String[]{"1", "2", ".", "3", ".", "4", "5"}) {
            amount.append(s);
        }
        // The second point and the third decimal digit are dropped, giving "12.34".
        assertEquals("12.34", amount.getText().toString());

        EditText three = new EditText(host);
        XEditFilter.newBuilder(three).setFilterType(XEditFilter.FilterType.Amount).setDecimalDigits(3).build();
        // With three decimals, "1234567.1234" keeps six integer digits and three decimals, giving
        // "123456.123".
        for (char c : "1234567.1234".toCharArray()) {
            three.append(String.valueOf(c));
        }
        assertEquals("123456.123", three.getText().toString());

        EditText card = new EditText(host);
        XEditFilter.newBuilder(card).setFilterType(XEditFilter.FilterType.BANK_CARD).setMaxLength(19).build();
        for (String s : new String[]{"6", "2", "2", "2", "0", "1"}) {
            card.append(s);
        }
        // A space goes after every four digits, so "622201" shows as "6222 01".
        assertEquals("6222 01", card.getText().toString());

        EditText pasted = new EditText(host);
        XEditFilter.newBuilder(pasted).setFilterType(XEditFilter.FilterType.BANK_CARD).setMaxLength(16).build();
        pasted.append("4111111111111111");
        // A pasted 16-digit number is grouped in one go.
        assertEquals("4111 1111 1111 1111", pasted.getText().toString());
        EditText over = new EditText(host);
        XEditFilter.newBuilder(over).setFilterType(XEditFilter.FilterType.BANK_CARD).setMaxLength(16).build();
        over.append("41111111111111112222");
        // Digits beyond the maximum of 16 are cut, and the cursor ends after all 19 shown
        // characters: 16 digits plus 3 spaces.
        assertEquals("4111 1111 1111 1111", over.getText().toString());
        assertEquals(19, over.getSelectionEnd());
        over.getText().clear();
        over.append("55");
        assertEquals("55", over.getText().toString());
    }

    @Test
    public void editFilterCardDigitsFollowTypingDeletingAndPasting() {
        EditText card = new EditText(host);
        XEditFilter.newBuilder(card).setFilterType(XEditFilter.FilterType.BANK_CARD).setMaxLength(16).build();
        for (String s : new String[]{"4", "1", "1", "1"}) {
            card.append(s);
        }
        card.append("2222");
        // Eight digits fill two groups, and the space after the second group is already shown.
        assertEquals("4111 2222 ", card.getText().toString());

        // two backspaces, then a paste regroups what the field shows
        card.getText().delete(9, 10);
        // The space at index 9 is gone, and removing the last '2' leaves "4111 222", to which "33"
        // appends as "4111 2223 3".
        card.getText().delete(8, 9);
        card.append("33");
        assertEquals("4111 2223 3", card.getText().toString());

        // a digit typed at the front, and one typed into a full field
        card.getText().insert(0, "9");
        // The '9' inserted at the front shifted and regrouped every digit; with "00" the 12 digits
        // read "9411 1222 3300 ".
        card.append("00");
        assertEquals("9411 1222 3300 ", card.getText().toString());
        for (String s : new String[]{"1", "2", "3", "4", "5"}) {
            card.append(s);
        }
        // Only four of the five digits fit under the maximum of 16, so "5" is dropped.
        assertEquals("9411 1222 3300 1234", card.getText().toString());
        // Removing characters 17 and 18, the "34", frees two places for "78".
        card.getText().delete(17, 19);
        card.append("78");
        assertEquals("9411 1222 3300 1278", card.getText().toString());
    }

    @Test
    public void aspectRatioDerivesTheAutoSizedSide() {
        AspectRatioMeasure.Spec spec = new AspectRatioMeasure.Spec();
        spec.widthSpec = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        spec.heightSpec = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST);
        // Width is EXACTLY 300 and height is WRAP_CONTENT under AT_MOST 1000, so the height is
        // derived from ratio 2 and the 20 and 10 arguments as EXACTLY 150.
        AspectRatioMeasure.applyAspectRatio(spec, 2f,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT), 20, 10);
        assertEquals(150, View.MeasureSpec.getSize(spec.heightSpec));
        assertEquals(View.MeasureSpec.EXACTLY, View.MeasureSpec.getMode(spec.heightSpec));

        spec.heightSpec = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        spec.widthSpec = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST);
        // The reverse case: height is fixed at 100 and width is WRAP_CONTENT, so the width comes
        // out EXACTLY 200.
        AspectRatioMeasure.applyAspectRatio(spec, 2f,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 100), 20, 10);
        assertEquals(200, View.MeasureSpec.getSize(spec.widthSpec));
        assertTrue(View.MeasureSpec.getMode(spec.widthSpec) == View.MeasureSpec.EXACTLY);
    }
}
