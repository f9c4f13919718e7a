/*
 * Checks that UserManager keeps the signed-in user beyond its in-memory singleton. restart clears
 * the private static field "instance" by reflection, so the next call must rebuild the manager;
 * the saved token and phone must survive that, and logout must clear them for later restarts too.
 * App is a BaseApp with an empty onInit and debug mode off.
 */
package com.peltavan.loan.base.lib.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peltavan.loan.base.lib.BaseApp;
import com.peltavan.loan.base.lib.entity.UserInfo;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = UserManagerTest.App.class)
public class UserManagerTest {

    public static class App extends BaseApp {
        @Override
        protected void onInit() {
        }

        @Override
        protected boolean isDebugMode() {
            return false;
        }
    }

    /** Drops the in-memory user, as a new process would start. */
    private static void restart() throws Exception {
        // The field is looked up by name, so renaming it makes getDeclaredField throw
        // NoSuchFieldException.
        Field instance = UserManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void keepsTheSignedInUserAcrossARestartAndForgetsItOnLogout() throws Exception {
        // Starts from an unloaded manager so the first check sees no stored user.
        restart();
        assertFalse(UserManager.isLoggedIn());
        UserInfo user = new UserInfo();
        user.setToken("token-1");
        user.setPhone("13800000000");
        assertTrue(UserManager.saveUserInfo(user));

        restart();
        assertTrue(UserManager.isLoggedIn());
        assertEquals("token-1", UserManager.getToken());
        assertEquals("13800000000", UserManager.getPhone());

        assertTrue(UserManager.logout());
        assertFalse(UserManager.isLoggedIn());
        // Still logged out after a reload, so logout cleared the stored copy and not only memory.
        restart();
        assertFalse(UserManager.isLoggedIn());
    }
}
