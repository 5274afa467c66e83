package com.dortetia.ponjeslycbse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {
    @Test
    public void withNoNumberTheSplashAsksForOne() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        next(splash, ActivityGetMobile.class);
    }

    @Test
    public void theSplashRoutesByTheStoredState() {
        CommonClass session = new CommonClass(RuntimeEnvironment.getApplication());
        session.setSession(ConstValue.MOBILE_NUM, "9000000002");
        assertEquals(ActivitySubmitOTP.class.getName(), route());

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
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        Intent started = started(splash);
        assertTrue(splash.isFinishing());
        return started.getComponent().getClassName();
    }
}
