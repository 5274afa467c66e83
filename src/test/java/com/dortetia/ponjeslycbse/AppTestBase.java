package com.dortetia.ponjeslycbse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;

/**
 * Runs each test against a fresh school server stand-in (from its seed data) in this JVM, reached as the
 * app's HTTP proxy, with Firebase started as the host would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected SchoolServer server;

    @Before
    public void startServer() throws Exception {
        server = SchoolServer.start(0, Paths.get("stubs/school-server/seed.json"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.dortetia.ponjeslycbse.firebaseinitprovider");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (AsyncTasks work on real background threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Waits for the activity to start another screen, checks which, and starts it. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(started[0].getComponent());
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Types a mobile number on the number screen and asks for an OTP. */
    protected static void requestOtp(ActivityGetMobile screen, String mobile) {
        ((EditText) screen.findViewById(R.id.username)).setText(mobile);
        screen.findViewById(R.id.email_sign_in_button).performClick();
    }

    /** Types the OTP into the pin boxes and logs in. */
    protected static void submitOtp(ActivitySubmitOTP screen, String otp) {
        ViewGroup pin = screen.findViewById(R.id.otp_view);
        for (int i = 0; i < otp.length(); i++) ((EditText) pin.getChildAt(i)).setText(otp.substring(i, i + 1));
        screen.findViewById(R.id.email_sign_in_button).performClick();
    }

    /** Logs in from the app's start as a user would (splash, number, OTP) and returns the home that opens. */
    protected <T extends Activity> T login(String mobile, Class<T> home) {
        ActivityGetMobile number = next(Robolectric.buildActivity(ActivitySplash.class).setup().get(), ActivityGetMobile.class);
        requestOtp(number, mobile);
        ActivitySubmitOTP otp = next(number, ActivitySubmitOTP.class);
        submitOtp(otp, server.otp(mobile));
        return next(otp, home);
    }
}
