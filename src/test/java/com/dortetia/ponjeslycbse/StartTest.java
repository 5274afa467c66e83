package com.dortetia.ponjeslycbse;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {
    @Test
    public void withNoNumberTheSplashAsksForOne() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        next(splash, ActivityGetMobile.class);
    }

    @Test
    public void parentLogsIn() {
        login("9000000001", ActivityParent.class);
    }
}
