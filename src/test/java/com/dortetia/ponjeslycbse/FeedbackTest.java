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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FeedbackTest extends AppTestBase {

    private ActivityFeedback feedback() {
        ActivityParent home = login("9000000001", ActivityParent.class);
        waitFor(() -> "Welcome Ravi Kumar".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        return tile(home, R.string.menu_feedback, ActivityFeedback.class);
    }

    private static void send(ActivityFeedback screen, String message) {
        ((EditText) screen.findViewById(R.id.message)).setText(message);
        screen.findViewById(R.id.button1).performClick();
    }

    @Test
    public void aMessageIsSentAndThanked() throws Exception {
        ActivityFeedback screen = feedback();
        AlertDialog sure = alertAfter(() -> send(screen, "Please start a chess club."));
        assertEquals("Are you sure to Send?", shadowOf(sure).getMessage().toString());
        AlertDialog thanks = alertAfter(() -> sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        assertEquals("Thanks! Message Send Successfully", shadowOf(thanks).getMessage().toString());
        JSONArray stored = server.data().getJSONArray("feedback");
        assertEquals(1, stored.length());
        JSONObject f = stored.getJSONObject(0);
        assertEquals("Please start a chess club.", f.getString("message"));
        assertEquals("parent", f.getString("user_type"));
        assertEquals("1", f.getString("parent_id"));
        thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);
    }

    @Test
    public void aShortMessageOrNoNetworkIsRefused() throws Exception {
        ActivityFeedback screen = feedback();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        send(screen, "Too short");
        assertEquals("Please enter the Message!!", ShadowToast.getTextOfLatestToast());
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send(screen, "Please start a chess club.");
        assertEquals(screen.getString(R.string.nonetwork), ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, server.data().getJSONArray("feedback").length());
    }
}
