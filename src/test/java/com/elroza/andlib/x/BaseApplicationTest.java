/*
 * Checks under Robolectric, with TestApp as the application, that the library's Application has
 * its static context set before onInit runs, and that ActManager reports the newest created
 * activity as top and falls back to the earlier one after it is destroyed.
 */
package com.elroza.andlib.x;

import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.elroza.andlib.x.utils.ActManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class BaseApplicationTest {

    @Test
    public void onInitRunsWithTheContextSet() {
        TestApp app = (TestApp) RuntimeEnvironment.getApplication();
        // contextAtInit was captured inside onInit, so sameness proves the context was already
        // available when the hook ran.
        assertSame(app, app.contextAtInit);
        assertSame(app, BaseApplication.getContext());
    }

    @Test
    public void actManagerFollowsCreatedAndDestroyedActivities() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        assertSame(second.get(), ActManager.getTopActivity());
        second.pause().stop().destroy();
        // Destroying second must expose first again as the top activity.
        assertSame(first.get(), ActManager.getTopActivity());
        // Destroys first as well so neither activity stays registered in ActManager for later
        // tests.
        first.pause().stop().destroy();
    }
}
