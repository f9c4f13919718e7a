/*
 * Runs H5WebViewActivity under Robolectric and plays the page's side of the JS bridge.
 * callFromPage packs a handler call into the bridge's queue URL and passes it to the WebViewClient
 * through clickLink. answer decodes the javascript: URL the app loads in reply and checks that it
 * answers callback cb_1 with code "0". open builds and idles the activity, and nextStarted reads
 * started intents from the application shadow. The tests cover toolbar and title extras, handing
 * out the token by page origin, picking a contact through the Contacts provider, new windows,
 * closing, bad JSON, the browser, payment through ARouter, tel and mailto links, SSL errors, the
 * file chooser and back navigation.
 */
package com.peltavan.loan.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.peltavan.loan.base.lib.HttpUrl;
import com.peltavan.loan.base.lib.entity.UserInfo;
import com.peltavan.loan.base.lib.manager.UserManager;
import com.peltavan.loan.base.lib.widgets.CommonDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.net.URLEncoder;

/**
 * The web screen in the running app. Robolectric's WebView runs no script, so each test plays the
 * page: it hands the client the bridge URL a page's message arrives by and reads the answer the app
 * sends back to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class H5WebViewTest {

    /**
     * Default page for tests that don't depend on which URL loads.
     */
    private static final String PAGE = "https://h5.loanapp.example/page";

    private final Application app = RuntimeEnvironment.getApplication();

    private H5WebViewActivity open(Intent intent) {
        // setup runs create, start and resume; idling afterwards lets posted main-thread work,
        // such as the first load, finish before the test looks.
        H5WebViewActivity activity = Robolectric.buildActivity(H5WebViewActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private H5WebViewActivity open() {
        // "Url" is the extra the activity loads its page from.
        return open(new Intent(app, H5WebViewActivity.class).putExtra("Url", PAGE));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static BridgeWebView web(Activity activity) {
        return activity.findViewById(R.id.bwv_simple_web_view);
    }

    /** The page calls handler name with data, as its bridge script would; true when the client took the URL. */
    private static boolean callFromPage(Activity activity, String name, String data) throws Exception {
        // One message in the bridge's shape: handlerName picks the app handler, data is the string
        // passed to it, and callbackId cb_1 is the responseId that answer later expects.
        JSONObject message = new JSONObject().put("handlerName", name).put("data", data).put("callbackId", "cb_1");
        // The message queue, as a JSON array, is URL-encoded into the path, as a page's bridge
        // would send it.
        return clickLink(activity, "yy://return/_fetchQueue/"
                + URLEncoder.encode(new JSONArray().put(message).toString(), "UTF-8"));
    }

    private static boolean clickLink(Activity activity, String url) {
        WebView view = web(activity);
        // The return value says whether the client consumed the URL; idling afterwards lets the
        // handler's posted work run.
        boolean taken = shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        idle();
        return taken;
    }

    /** The "data" of the answer the app sent to the page's callback cb_1. */
    private static JSONObject answer(Activity activity) throws Exception {
        // The reply is the last URL loaded into the WebView.
        String js = shadowOf(web(activity)).getLastLoadedUrl();
        String prefix = "javascript:WebViewJavascriptBridge._handleMessageFromNative(";
        assertTrue(js, js.startsWith(prefix));
        // Drops the prefix and the closing ");", and turns %25 back into %. Wrapping the remaining
        // string literal in brackets lets JSONArray unquote it: ("{\"a\":1}"); gives the string
        // {"a":1}.
        String literal = js.substring(prefix.length(), js.length() - 2).replace("%25", "%");
        JSONObject message = new JSONObject(new JSONArray("[" + literal + "]").getString(0));
        assertEquals("cb_1", message.getString("responseId"));
        JSONObject response = new JSONObject(message.getString("responseData"));
        // Every handler tested here must answer with code "0" and msg "success", or the assert
        // fails before data is read.
        assertEquals("0", response.getString("code"));
        assertEquals("success", response.getString("msg"));
        return response.getJSONObject("data");
    }

    private static Intent nextStarted() {
        // Polls from the application shadow, so starts made through the application context are
        // seen too; null when nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void opensItsUrlWithTheToolbarTitleAndMenuTheCallerAsks() {
        // A title, a right-hand menu text and its flag are passed as extras.
        H5WebViewActivity activity = open(new Intent(app, H5WebViewActivity.class).putExtra("Url", PAGE)
                .putExtra("Title", "帮助").putExtra("ShowRightText", true).putExtra("RightText", "刷新"));
        assertEquals(PAGE, shadowOf(web(activity)).getLastLoadedUrl());
        Toolbar toolbar = activity.findViewById(R.id.lb_base_toolbar);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals("帮助", ((TextView) activity.findViewById(R.id.lb_base_toolbar_title)).getText().toString());
        assertEquals("刷新", toolbar.getMenu().findItem(R.id.menu_right_text).getTitle().toString());

        H5WebViewActivity banner = open(new Intent(app, H5WebViewActivity.class).putExtra("Url", PAGE)
                .putExtra("AutoTitle", true));
        // With AutoTitle, the title the page reports through the chrome client replaces the
        // toolbar title.
        shadowOf(web(banner)).getWebChromeClient().onReceivedTitle(web(banner), "活动页");
        assertEquals("活动页", ((TextView) banner.findViewById(R.id.lb_base_toolbar_title)).getText().toString());

        H5WebViewActivity bare = open(new Intent(app, H5WebViewActivity.class).putExtra("Url", PAGE)
                .putExtra("ShowToolbar", false));
        assertEquals(View.GONE, bare.findViewById(R.id.lb_base_toolbar).getVisibility());

        // With no Url extra, nothing loads and a toast reports the invalid address.
        H5WebViewActivity empty = open(new Intent(app, H5WebViewActivity.class));
        assertNull(shadowOf(web(empty)).getLastLoadedUrl());
        assertEquals("无效地址", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void answersTheSignedInUsersTokenToTheAppsOwnPagesOnly() throws Exception {
        UserInfo user = new UserInfo();
        user.setToken("token-h5");
        // Saving a user with a token gives getTokenFromApp something to hand out.
        assertTrue(UserManager.saveUserInfo(user));
        // A page under HttpUrl.H5_URL gets the token; the page on another host below still has its
        // call taken, but the answer has no token field.
        H5WebViewActivity activity = open(new Intent(app, H5WebViewActivity.class).putExtra("Url", HttpUrl.H5_URL + "page"));
        assertTrue(callFromPage(activity, "getTokenFromApp", ""));
        assertEquals("token-h5", answer(activity).getString("token"));

        H5WebViewActivity other = open(new Intent(app, H5WebViewActivity.class).putExtra("Url", "https://www.example.com/a"));
        assertTrue(callFromPage(other, "getTokenFromApp", ""));
        assertFalse(answer(other).has("token"));
    }

    @Test
    public void answersTheContactPickedWithItsMobileNumber() throws Exception {
        // Registers Contacts under the contacts authority so the activity's queries reach it;
        // granting both permissions keeps a permission request from blocking the pick.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS);
        H5WebViewActivity activity = open();
        callFromPage(activity, "selectContact", "");
        // peek leaves the intent in place so receiveResult can match it later.
        Intent pick = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());

        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        idle();
        JSONObject contact = answer(activity);
        // The padded display name comes back trimmed. Of the two numbers, only the mobile one is
        // answered, reduced from "+86 138-0013-8000" to "13800138000".
        assertEquals("李雷", contact.getString("name"));
        assertEquals("13800138000", contact.getString("phone"));
    }

    /** The contacts provider: contact 7 is 李雷 with a landline and a +86 mobile. */
    public static class Contacts extends ContentProvider {
        /**
         * Routes by URI: a phone-data URI gets a NUMBER cursor with two rows only when the first
         * selection argument is "7"; any other URI gets one contact row whose id is the URI's last
         * segment.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                // Assumes the caller passes the contact id as the first selection argument; any
                // other id gets an empty cursor.
                if ("7".equals(args[0])) {
                    phones.addRow(new Object[]{"010-6552 9988"});
                    phones.addRow(new Object[]{"+86 138-0013-8000"});
                }
                return phones;
            }
            MatrixCursor contacts = new MatrixCursor(new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID});
            // The name is padded with spaces so the trimming can be checked.
            contacts.addRow(new Object[]{" 李雷 ", uri.getLastPathSegment()});
            return contacts;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded; the remaining overrides change
            // nothing.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void opensANewWindowWithThePagesOptions() throws Exception {
        H5WebViewActivity activity = open();
        // The param object holds an empty title, the target url, backUrl used as the right-hand
        // text, and a reload flag.
        callFromPage(activity, "openNewWindow",
                "{\"param\":{\"title\":\"\",\"url\":\"https://h5.loanapp.example/next\",\"backUrl\":\"返回\",\"reload\":true}}");
        Intent next = nextStarted();
        assertEquals(H5WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://h5.loanapp.example/next", next.getStringExtra("Url"));
        // An empty title makes the new window take the page's own title, and backUrl turns on a
        // right-hand text.
        assertTrue(next.getBooleanExtra("AutoTitle", false));
        assertTrue(next.getBooleanExtra("ShowRightText", false));
        assertEquals("返回", next.getStringExtra("RightText"));
        // reload=true arrives as the finish_reload extra.
        assertTrue(next.getBooleanExtra("finish_reload", false));
    }

    @Test
    public void closeWindowAndGoBackCloseTheScreen() throws Exception {
        H5WebViewActivity closed = open();
        // source "2" is sent as a page would; both closeWindow and goBack finish the screen.
        callFromPage(closed, "closeWindow", "{\"param\":{\"source\":\"2\"}}");
        assertTrue(closed.isFinishing());

        H5WebViewActivity back = open();
        callFromPage(back, "goBack", "");
        assertTrue(back.isFinishing());
    }

    @Test
    public void handlersGivenBadJsonDoNothing() throws Exception {
        H5WebViewActivity activity = open();
        // Each malformed payload is still taken by the client, yet nothing finishes and nothing
        // starts.
        assertTrue(callFromPage(activity, "closeWindow", "{\"param\":"));
        assertTrue(callFromPage(activity, "openNewWindow", "[1,2"));
        assertTrue(callFromPage(activity, "doPay", "not json"));
        assertFalse(activity.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void openBrowserHandsTheUrlToTheBrowser() throws Exception {
        H5WebViewActivity activity = open();
        callFromPage(activity, "openBrowser", "{\"param\":{\"url\":\"https://www.example.com/a\"}}");
        // Read from the activity's shadow, since the browser intent is started by the activity.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.com/a", view.getDataString());
    }

    @Test
    public void payOpensItsPageWithTheRefererAndClosesWhenTheUserComesBack() throws Exception {
        // Uses reflection on ARouter's internal class to set its static context to this test's
        // application.
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, app); // the sandbox keeps the app ARouter was first given
        H5WebViewActivity activity = open();
        callFromPage(activity, "doPay", "{\"param\":{\"payUrl\":\"https://pay.example.com/h5\",\"type\":\"2\"}}");
        // Polls up to 500 times with 10 ms sleeps, about 5 s, idling the main looper each round so
        // a navigation posted from the interceptor thread can complete.
        for (int i = 0; i < 500 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10); // ARouter's interceptors run on their own thread
            idle();
        }
        Intent pay = nextStarted();
        assertEquals(H5WebViewActivity.class.getName(), pay.getComponent().getClassName());
        // type "2" arrives as the payType extra.
        assertEquals("2", pay.getStringExtra("payType"));

        org.robolectric.android.controller.ActivityController<H5WebViewActivity> controller =
                Robolectric.buildActivity(H5WebViewActivity.class, pay).setup();
        idle();
        H5WebViewActivity payPage = controller.get();
        assertEquals("https://pay.example.com/h5", shadowOf(web(payPage)).getLastLoadedUrl());
        // The pay page loads with a Referer header equal to the partner home URL, and shows no
        // toolbar.
        assertEquals(HttpUrl.getPartnerHomeUrl(), shadowOf(web(payPage)).getLastAdditionalHttpHeaders().get("Referer"));
        assertEquals(View.GONE, payPage.findViewById(R.id.lb_base_toolbar).getVisibility());
        assertFalse(payPage.isFinishing());

        // The page must finish once it resumes after being stopped.
        controller.pause().stop().restart().start().resume(); // to the payment app and back
        assertTrue(payPage.isFinishing());
    }

    @Test
    public void telLinkAsksThenDials() {
        H5WebViewActivity activity = open();
        // The tel link is taken, and a confirmation dialog shows the number before anything dials.
        assertTrue(clickLink(activity, "tel:10086"));
        // The dialog lives in the child fragment manager of the fragment in the content root;
        // get(0) assumes it is the only child there.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.h5_activity_content_root);
        CommonDialog dialog = (CommonDialog) fragment.getChildFragmentManager().getFragments().get(0);
        assertEquals("10086", ((TextView) dialog.getDialog().findViewById(R.id.tv_common_dialog_content)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        dialog.getDialog().findViewById(R.id.tv_common_dialog_positive).performClick();
        idle();
        // Only after the positive tap is an ACTION_DIAL intent started, with the same tel URI.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertNotNull(dial);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void aMailLinkWithNoMailAppIsTakenWithoutACrash() {
        // checkActivities makes starting an activity that nothing can handle throw, as on a
        // device; the test passes only if the screen copes with that.
        shadowOf(app).checkActivities(true);
        H5WebViewActivity activity = open();
        assertTrue(clickLink(activity, "mailto:help@example.com"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPageWithABadCertificateIsRefusedAndMixedContentStaysBlocked() {
        H5WebViewActivity activity = open();
        WebView view = web(activity);
        // SslErrorHandler has no public constructor, so reflection builds one; passing a null
        // error checks that the client cancels whatever the error is.
        SslErrorHandler handler = ReflectionHelpers.callConstructor(SslErrorHandler.class);
        shadowOf(view).getWebViewClient().onReceivedSslError(view, handler, null);
        assertTrue(shadowOf(handler).wasCancelCalled());
        // Mixed content must not be switched to always allowed.
        assertNotEquals(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, view.getSettings().getMixedContentMode());
    }

    @Test
    public void fileInputOffersGalleryAndCameraAndHandsThePickedImageToThePage() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA); // Android 13+: no storage permission
        H5WebViewActivity activity = open();
        // A one-element array holds the callback's result, because the lambda can only capture
        // effectively final variables.
        final Uri[][] picked = new Uri[1][];
        shadowOf(web(activity)).getWebChromeClient().onShowFileChooser(web(activity), uris -> picked[0] = uris, null);
        Intent chooser = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The camera intent is the first of the chooser's initial intents; its output must be a
        // content URI from the app's file provider.
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", photo.getScheme());
        assertEquals(app.getPackageName() + ".fileProvider", photo.getAuthority());

        Uri image = Uri.parse("content://media/external/images/media/5");
        // Returning a picked image's data URI hands exactly that URI to the page's callback.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(image, picked[0][0]);
    }

    @Test
    public void backWalksThePageHistoryThenCloses() {
        H5WebViewActivity activity = open();
        WebView view = web(activity);
        // Two history entries: the first back returns to PAGE, and the second, with no history
        // left, finishes the screen.
        shadowOf(view).pushEntryToHistory(PAGE);
        shadowOf(view).pushEntryToHistory(PAGE + "/2");
        pressBack(activity);
        assertEquals(PAGE, view.getOriginalUrl());
        assertFalse(activity.isFinishing());
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    private static void pressBack(Activity activity) {
        // Down, then up, like a real key press, so handling on either event is exercised.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }
}
