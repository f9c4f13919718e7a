/*
 * Drives the login and register screen under Robolectric against LoanServer, which is reset and
 * logged out before each test, so every test starts with no saved user and its own phone number.
 * sendCode fills the phone field, taps the code button and waits until either the button disables
 * or a fragment appears, so the caller must know which of the two it expects. The tests read the
 * SMS code from LoanServer's outbox and type it in. They then check the saved login, the register
 * request, the bus event and the token on later requests; the others cover the image-code dialog
 * and a wrong code.
 */
package com.peltavan.loan.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltavan.loan.base.lib.entity.event.UserLoginSuccessEvent;
import com.peltavan.loan.base.lib.manager.UserManager;
import com.peltavan.loan.common.R;
import com.peltavan.loan.common.widget.ImageCodeDialog;
import com.peltavan.loanbox.AppRun;
import com.peltavan.loanserver.LoanServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Sign-in with an SMS code from the server stand-in's outbox, the image code it asks for after too
 * many codes, and its refusal of a wrong code.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginAndRegisterActivityTest {

    /**
     * Built fresh in freshUser before every test, so no screen state carries over between tests.
     */
    private LoginAndRegisterActivity login;

    /**
     * Counts UserLoginSuccessEvent posts for as long as an instance is registered with the default
     * EventBus.
     */
    public static class Events {
        int logins;

        @Subscribe
        public void on(UserLoginSuccessEvent event) {
            logins++;
        }
    }

    @BeforeClass
    public static void server() throws Exception {
        // Runs once for the class, before any activity is built.
        AppRun.newProcess();
    }

    @Before
    public void freshUser() {
        // Clearing the server and the stored user keeps codes, request logs and tokens from one
        // test out of the next.
        LoanServer.reset();
        UserManager.logout();
        login = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
    }

    private void sendCode(String phone) throws InterruptedException {
        AppRun.<EditText>view(login, R.id.et_login_phone).setText(phone);
        AppRun.view(login, R.id.tv_login_auth_code).performClick();
        // Either condition ends the wait: a disabled button means a code was sent and the
        // countdown began, while any fragment means the image-code dialog opened instead.
        AppRun.idleUntil(() -> !AppRun.view(login, R.id.tv_login_auth_code).isEnabled()
                || login.getSupportFragmentManager().getFragments().size() > 0);
    }

    @Test
    public void aNewUserSignsInWithTheSmsCodeAndItsTokenGoesWithLaterRequests() throws Exception {
        Events events = new Events();
        // Registered only around the sign-in, and unregistered before the asserts, so the count
        // covers this login alone.
        EventBus.getDefault().register(events);
        sendCode("081300000001");
        assertEquals(login.getString(R.string.send_sms_success), ShadowToast.getTextOfLatestToast());

        AppRun.<EditText>view(login, R.id.et_login_auth_code).setText(LoanServer.outbox("081300000001"));
        AppRun.view(login, R.id.btn_login_register).performClick();
        // The screen finishing is the sign that the login succeeded.
        AppRun.idleUntil(() -> login.isFinishing());
        EventBus.getDefault().unregister(events);

        assertTrue(UserManager.isLoggedIn());
        // The register request reached the server carrying the phone number typed above.
        assertEquals("081300000001", LoanServer.lastRequest("/api/user/register").get("cellphone"));
        // Exactly one event: a second post of the login event would make this 2.
        assertEquals(1, events.logins);
        // A main screen built after login shows that the saved token goes out with the home
        // request.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AppRun.homeLoaded(main);
        assertEquals(UserManager.getToken(), LoanServer.lastRequest("/api/platform/index/new").get("token"));
        main.pause().stop().destroy();
    }

    @Test
    public void afterTooManyCodesTheImageCodeIsAskedAndResendsTheRequest() throws Exception {
        String phone = "081300000002";
        // Three sends, with the main looper advanced between them, so each tap is not made while
        // the previous countdown still runs; the fourth send below is the one expected to open the
        // image-code dialog.
        for (int i = 0; i < 3; i++) {
            sendCode(phone);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        }
        sendCode(phone);
        // get(0) assumes the dialog is the only fragment; it throws if sendCode returned because
        // the button disabled instead.
        ImageCodeDialog dialog = (ImageCodeDialog) login.getSupportFragmentManager().getFragments().get(0);
        ImageView picture = dialog.getDialog().findViewById(R.id.iv_dialog_image_code);
        // The picture loads asynchronously, so the test waits for a drawable before checking
        // sizes.
        AppRun.idleUntil(() -> picture.getDrawable() != null);
        // at its layout's width, the title clear of "Close"
        View close = dialog.getDialog().findViewById(R.id.iv_dialog_image_code_close);
        // 300 dp in pixels: at density 1.5 that is 450.
        assertEquals(Math.round(300 * login.getResources().getDisplayMetrics().density), dialog.getView().getWidth());
        // The first child of the close icon's parent must end at or before the icon's left edge,
        // so the two never overlap.
        assertTrue(((ViewGroup) close.getParent()).getChildAt(0).getRight() <= close.getLeft());
        String code = LoanServer.imageCode(phone);
        int[] boxes = {R.id.edt_dialog_image_code_one, R.id.edt_dialog_image_code_two,
                R.id.edt_dialog_image_code_three, R.id.edt_dialog_image_code_four};
        // Only the first three boxes get a character; the fourth stays empty, so the code is not
        // complete yet.
        for (int i = 0; i < 3; i++) {
            dialog.getDialog().<EditText>findViewById(boxes[i]).setText(code.substring(i, i + 1));
        }
        // one press of DEL (down and up) takes back the last character only
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        // Joins all four boxes; with an image code "ABCD" the expected text after DEL is "AB".
        assertEquals(code.substring(0, 2), text(dialog, boxes[0]) + text(dialog, boxes[1])
                + text(dialog, boxes[2]) + text(dialog, boxes[3]));

        dialog.getDialog().<EditText>findViewById(boxes[2]).setText(code.substring(2, 3));
        dialog.getDialog().<EditText>findViewById(boxes[3]).setText(code.substring(3, 4));
        // A short advance lets the dialog react to the completed code before the wait for the
        // resend to disable the code button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AppRun.idleUntil(() -> !AppRun.view(login, R.id.tv_login_auth_code).isEnabled());
        // The resent SMS request carries the typed image code, and a new SMS code reached the
        // outbox.
        assertEquals(code, LoanServer.lastRequest("/api/message/sms_code").get("imgCode"));
        assertNotNull(LoanServer.outbox(phone));
        assertFalse(dialog.isAdded());
    }

    @Test
    public void aWrongCodeShowsTheServersMessage() throws Exception {
        sendCode("081300000003");
        String code = LoanServer.outbox("081300000003");
        // Changes only the sixth character, to '1' if it was '0' and to '0' otherwise; "123450"
        // becomes "123451". Any characters after the sixth are dropped.
        AppRun.<EditText>view(login, R.id.et_login_auth_code).setText(code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0'));
        AppRun.view(login, R.id.btn_login_register).performClick();
        // Waiting for the register request first makes sure the toast checked next is the reply to
        // this login.
        AppRun.idleUntil(() -> LoanServer.lastRequest("/api/user/register") != null);
        AppRun.idleUntil(() -> "The verification code is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(UserManager.isLoggedIn());
    }

    /**
     * Reads one box of the dialog as plain text.
     */
    private static String text(ImageCodeDialog dialog, int id) {
        return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
    }
}
