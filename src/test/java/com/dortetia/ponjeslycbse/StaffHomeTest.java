/*
 * Covers the teacher and admin homes: which grid tiles they show, and how the toolbar reload
 * re-reads permissions, notices and account status from the server stub. It also covers what
 * happens when the reload cannot reach the server or the key is stale. Tests change server.data()
 * in place between actions, so the next reload or freshly built activity sees the new values.
 * labels() turns string ids into texts that compare directly with the grid's tile labels, and
 * teacher() and admin() find seeded records to edit or read.
 */
package com.dortetia.ponjeslycbse;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StaffHomeTest extends AppTestBase {

    @Test
    public void teacherHomeShowsHisTilesAndReloads() {
        ActivityTeacher home = login("9000000012", ActivityTeacher.class);
        // The login writes no "ac_status": the grid is empty until the home's first refresh fills it.
        waitFor(() -> !tiles(home).isEmpty());
        CommonClass session = new CommonClass(home);
        // After the first refresh, the session holds "0" as the account status of an active
        // teacher.
        assertEquals("0", session.getSession("ac_status"));
        // List equality also checks order, so the grid must show these labels in exactly this
        // sequence.
        assertEquals(labels(home, R.string.menu_students, R.string.menu_class, R.string.menu_hw, R.string.menu_notes,
                R.string.menu_videos, R.string.menu_exam, R.string.menu_notice, R.string.menu_topstudents, R.string.menu_events,
                R.string.menu_attendence, R.string.menu_gallery, R.string.menu_activities, R.string.menu_staffs,
                R.string.menu_myattendence, R.string.menu_tracking), tiles(home));
        assertEquals("Welcome Prakash Menon", ShadowToast.getTextOfLatestToast());
        assertEquals("Prakash Menon", ((TextView) home.findViewById(R.id.teacher_name)).getText().toString());
        assertTrue(((TextView) home.findViewById(R.id.marque_scrolling_text)).getText().toString().contains("Fee reminder"));

        // The school turns the gallery off and gives him the SMS permission; the toolbar's reload shows it.
        JSONObject prakash = teacher(2);
        put(server.data().optJSONObject("app_permissions"), "gallery", "off");
        prakash.optJSONArray("permissions").put("send_sms_per");
        shadowOf(home).clickMenuItem(R.id.action_reload);
        // The toast text, including its trailing colon and space, is how the test knows the reload
        // finished.
        waitFor(() -> "Data Reloaded Sucessfully..: ".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(tiles(home).contains(home.getString(R.string.menu_gallery)));
        assertTrue(tiles(home).contains(home.getString(R.string.menu_sens_sms)));
        // The new permission is stored in the session as the string "on".
        assertEquals("on", session.getSession("send_sms_per"));
    }

    @Test
    public void disabledTeacherIsToldSo() {
        ActivityTeacher home = login("9000000011", ActivityTeacher.class);
        waitFor(() -> !tiles(home).isEmpty());
        // Setting ac_status to "1" on teacher 1's record disables this logged-in teacher from the
        // next fetch on.
        put(teacher(1), "ac_status", "1");

        shadowOf(home).clickMenuItem(R.id.action_reload);
        waitFor(() -> "Account Disabled! Please contact the School!".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A disabled account clears the grid.
        assertTrue(tiles(home).isEmpty());

        // A freshly built home with the same session gets the disabled answer on its own first
        // refresh.
        ActivityTeacher again = Robolectric.buildActivity(ActivityTeacher.class).setup().get();
        waitFor(() -> "Name Disabled! Please contact the School!".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(tiles(again).isEmpty());
        // The disabled status is kept in the session as "1".
        assertEquals("1", new CommonClass(again).getSession("ac_status"));
    }

    @Test
    public void teacherHomeReloadFailures() {
        ActivityTeacher home = login("9000000011", ActivityTeacher.class);
        waitFor(() -> !tiles(home).isEmpty());
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(home).clickMenuItem(R.id.action_reload);
        // With no network, the toast shows at once and no request is sent.
        assertEquals("No Internet.", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);

        // The current value is kept so it can be put back after the failing reload.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");                    // the school's server can't be reached
        shadowOf(home).clickMenuItem(R.id.action_reload);
        waitFor(() -> "Something went wrong, Try again!".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        System.setProperty("http.proxyPort", port);
        // A failed reload leaves the tiles as they were.
        assertFalse(tiles(home).isEmpty());

        // A stale key: the home's refresh asks to log in again.
        new CommonClass(home).setSession(ConstValue.USER_AUTHKEY, "stale");
        ActivityTeacher again = Robolectric.buildActivity(ActivityTeacher.class).setup().get();
        // This home uses the appcompat AlertDialog, so the latest dialog is checked by type as
        // well as by whether it is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(again, ActivityGetMobile.class);
        // Confirming the re-login clears the stored user id.
        assertEquals("", new CommonClass(home).getSession(ConstValue.USER_ID));
    }

    @Test
    public void adminHomeReloadsAndSwitchesHomeworkEditing() {
        JSONArray notices = server.data().optJSONArray("notices");
        // Notices are emptied before login and kept aside so they can be put back for the reload.
        put(server.data(), "notices", new JSONArray());
        ActivityAdmin home = login("9000000021", ActivityAdmin.class);
        waitFor(() -> "Welcome Principal Sharma".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        TextView marquee = home.findViewById(R.id.marque_scrolling_text);
        // With no notices, the scrolling marquee is hidden.
        assertEquals(View.GONE, marquee.getVisibility());
        // Restoring notices changes nothing on screen until the next reload fetches them.
        put(server.data(), "notices", notices);
        assertEquals(labels(home, R.string.menu_students, R.string.menu_class, R.string.menu_hw, R.string.menu_notes,
                R.string.menu_exam, R.string.menu_notice, R.string.menu_events, R.string.menu_attendence, R.string.menu_videos,
                R.string.menu_topstudents, R.string.menu_gallery, R.string.menu_activities, R.string.menu_tracking,
                R.string.menu_staffs, R.string.menu_sens_sms, R.string.menu_notes_onoff), tiles(home));

        put(server.data().optJSONObject("app_permissions"), "events", "off");
        shadowOf(home).clickMenuItem(R.id.action_reload);
        waitFor(() -> "Data Reloaded Sucessfully..: ".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(tiles(home).contains(home.getString(R.string.menu_events)));
        // After the reload, the restored notices make the marquee visible with the fee reminder.
        assertEquals(View.VISIBLE, marquee.getVisibility());
        assertTrue(marquee.getText().toString().contains("Fee reminder"));

        hwSwitch(home, R.id.button1);
        waitFor(() -> "Homework Editing Disabled Successfully".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // button1 in the switch dialog turns homework editing off, which the server stores as "0".
        // button2 later sets it back to "1".
        assertEquals("0", server.data().optJSONObject("school").optString("homework_enabled"));
        hwSwitch(home, R.id.button2);
        waitFor(() -> "Homework Editing Enabled Successfully".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("1", server.data().optJSONObject("school").optString("homework_enabled"));
    }

    @Test
    public void adminSendsThePushTokenUntilTheServerHasIt() {
        ActivityAdmin home = login("9000000021", ActivityAdmin.class);
        waitFor(() -> "Welcome Principal Sharma".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        CommonClass session = new CommonClass(home);
        session.setSession(ConstValue.PUSH_TOKEN, "token-1");           // as the push service stores it
        // Clearing toasts lets the wait below see only toasts from the new activity.
        ShadowToast.reset();
        // A fresh admin home sends the stored push token as part of its start-up.
        Robolectric.buildActivity(ActivityAdmin.class).setup();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("token-1", admin().optString("push_key"));
        // SEND_TOKEN set to 1 records that the server has the token.
        assertEquals(1, session.getSessionint(ConstValue.SEND_TOKEN));

        session.setSession(ConstValue.PUSH_TOKEN, "token-2");
        ShadowToast.reset();
        // With SEND_TOKEN already 1, the new token-2 is not sent, so the server keeps token-1.
        Robolectric.buildActivity(ActivityAdmin.class).setup();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("token-1", admin().optString("push_key"));
    }

    private void hwSwitch(ActivityAdmin home, int button) {
        tap(home, R.string.menu_notes_onoff);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((ViewGroup) dialog.findViewById(button)).getChildAt(0).performClick();   // the ripple passes taps to its child
        // The dialog closes once the choice is made, which is the point where the request has been
        // started.
        waitFor(() -> !dialog.isShowing());
    }

    private static List<String> labels(Activity a, Integer... ids) {
        List<String> l = new ArrayList<>();
        // The Integer varargs are unboxed one by one, and each label is looked up in the
        // activity's resources.
        for (int id : Arrays.asList(ids)) l.add(a.getString(id));
        return l;
    }

    private JSONObject teacher(int id) {
        // A linear search over the live teachers array by teacher_id. The first match is returned
        // as a live object.
        for (int i = 0; i < server.data().optJSONArray("teachers").length(); i++)
            if (server.data().optJSONArray("teachers").optJSONObject(i).optInt("teacher_id") == id)
                return server.data().optJSONArray("teachers").optJSONObject(i);
        // A missing id fails the test at once, instead of returning null.
        throw new AssertionError("no teacher " + id);
    }

    /**
     * The first admin record, read live so changes the app made through the stub are visible.
     */
    private JSONObject admin() { return server.data().optJSONArray("admins").optJSONObject(0); }
}
