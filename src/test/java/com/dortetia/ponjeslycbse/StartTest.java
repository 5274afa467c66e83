/*
 * Tests where the splash screen sends the user, based on what the session stores. With nothing
 * stored it opens the mobile-number screen. With a number but no user id it opens the OTP screen.
 * With a user id it opens the home that matches the user type. If the splash is destroyed before
 * its delay ends, it opens nothing.
 */
package com.dortetia.ponjeslycbse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

public class StartTest extends AppTestBase {
    @Test
    public void withNoNumberTheSplashAsksForOne() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        next(splash, ActivityGetMobile.class);
    }

    @Test
    public void theSplashLeftWithinTwoSecondsOpensNothing() throws Exception {
        ActivityController<ActivitySplash> splash = Robolectric.buildActivity(ActivitySplash.class).setup();
        // The splash is destroyed at once and the test sleeps 2.5 s, past the delay, then idles
        // the main looper so that any late callback would have run.
        splash.pause().stop().destroy();
        Thread.sleep(2500);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void theSplashRoutesByTheStoredState() {
        CommonClass session = new CommonClass(RuntimeEnvironment.getApplication());
        // A number alone, without a user id, means the login was never confirmed, so the OTP
        // screen comes next.
        session.setSession(ConstValue.MOBILE_NUM, "9000000002");
        assertEquals(ActivitySubmitOTP.class.getName(), route());

        // Once a user id is stored, the user type alone decides which home opens.
        session.setSession(ConstValue.USER_ID, "1");
        session.setSession(ConstValue.USER_TYPE, "parent");
        assertEquals(ActivityParent.class.getName(), route());
        session.setSession(ConstValue.USER_TYPE, "teacher");
        assertEquals(ActivityTeacher.class.getName(), route());
        session.setSession(ConstValue.USER_TYPE, "admin");
        assertEquals(ActivityAdmin.class.getName(), route());
    }

    /** Starts the splash and returns the class of the screen it opens (without starting that one). */
    private static String route() {
        // Each call builds a new splash so that it reads the session as it stands now.
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        Intent started = started(splash);
        waitFor(splash::isFinishing);   // the splash's thread finishes it just after starting the next screen
        return started.getComponent().getClassName();
    }
}
