/*
 * Drives the parent's feedback screen from login to the server's stored list. A message is sent
 * only after a confirmation and a thanks dialog, and the stored entry carries the sender's type
 * and id. A too-short message or a lost network is refused with a toast, before any dialog or
 * request. A reply that comes after the screen is destroyed opens no new dialog. Each test reaches
 * the screen through feedback(), which returns the controller so the last test can drive the
 * screen's lifecycle itself.
 */
package com.dortetia.ponjeslycbse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class FeedbackTest extends AppTestBase {

    private ActivityController<ActivityFeedback> feedback() {
        ActivityParent home = login("9000000001", ActivityParent.class);
        // Waiting for the welcome toast lets the home's own refresh finish before the Feedback
        // menu is tapped.
        waitFor(() -> "Welcome Ravi Kumar".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        tap(home, R.string.menu_feedback);
        // A controller, not the activity, is returned so a test can pause, stop and destroy the
        // screen.
        return nextController(home, ActivityFeedback.class);
    }

    /**
     * The message is validated on the button tap, before any confirmation dialog is shown.
     */
    private static void send(ActivityFeedback screen, String message) {
        ((EditText) screen.findViewById(R.id.message)).setText(message);
        screen.findViewById(R.id.button1).performClick();
    }

    @Test
    public void aMessageIsSentAndThanked() throws Exception {
        ActivityFeedback screen = feedback().get();
        AlertDialog sure = alertAfter(() -> send(screen, "Please start a chess club."));
        assertEquals("Are you sure to Send?", shadowOf(sure).getMessage().toString());
        AlertDialog thanks = alertAfter(() -> sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        assertEquals("Thanks! Message Send Successfully", shadowOf(thanks).getMessage().toString());
        JSONArray stored = server.data().getJSONArray("feedback");
        assertEquals(1, stored.length());
        JSONObject f = stored.getJSONObject(0);
        assertEquals("Please start a chess club.", f.getString("message"));
        assertEquals("parent", f.getString("user_type"));
        // "1" is the user id the app stores for this parent at login.
        assertEquals("1", f.getString("parent_id"));
        thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The OK of the thanks dialog closes the screen.
        waitFor(screen::isFinishing);
    }

    @Test
    public void aShortMessageOrNoNetworkIsRefused() throws Exception {
        ActivityFeedback screen = feedback().get();
        // The latest alert is kept so the last check can prove that neither refusal opened a
        // dialog.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // This message is nine characters long and gets the same refusal as an empty one.
        send(screen, "Too short");
        assertEquals("Please enter the Message!!", ShadowToast.getTextOfLatestToast());
        // With no active network, the next send fails the connectivity check even though its text
        // is long enough.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send(screen, "Please start a chess club.");
        assertEquals(screen.getString(R.string.nonetwork), ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, server.data().getJSONArray("feedback").length());
    }

    @Test
    public void aReplyAfterTheScreenIsClosedShowsNothing() throws Exception {
        ActivityController<ActivityFeedback> screen = feedback();
        AlertDialog sure = alertAfter(() -> send(screen.get(), "Please start a chess club."));
        synchronized (server) {     // the stand-in answers once the screen is gone
            sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling runs the YES handler, so the request starts while the server is still held,
            // before Up is tapped and the screen is destroyed.
            ShadowLooper.idleMainLooper();
            shadowOf(screen.get()).clickMenuItem(android.R.id.home);
            screen.pause().stop().destroy();
        }
        // The lock is released by now, so the held request completes and its answer reaches a
        // destroyed screen.
        waitForLoads();
        assertEquals(1, server.data().getJSONArray("feedback").length());
        // The confirmation is still the latest alert: no thanks dialog was opened on the dead
        // screen, though the message was stored.
        assertEquals(sure, ShadowAlertDialog.getLatestAlertDialog());
    }
}
