/*
 * Checks the parent side of notices: the paged notice board, Firebase push messages and the local
 * notification inbox. push calls the messaging service's onMessageReceived directly, which stores
 * the message through DatabaseHandler, posts a system notification and raises a toast. Tests then
 * read the same inbox both through DatabaseHandler and through the screens, so the bell badge, the
 * list and the database are checked against one another. A newly built ActivityParent is used
 * wherever the bell count must be read after the pushes.
 */
package com.dortetia.ponjeslycbse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dortetia.ponjeslycbse.NotificationPackage.MyFirebaseMessagingService;
import com.dortetia.ponjeslycbse.models.Notifications;
import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.dortetia.ponjeslycbse.utils.DatabaseHandler;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class NoticesTest extends AppTestBase {

    /**
     * Returns only once the welcome toast has appeared, so the home's refresh has finished before
     * the test acts.
     */
    private ActivityParent home() {
        ActivityParent home = login("9000000001", ActivityParent.class);
        waitFor(() -> "Welcome Ravi Kumar".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        return home;
    }

    /** Hands the push service a message, as Firebase would. */
    private static void push(String title, String type, String timestamp, String message) {
        // setupService creates the service through its lifecycle; the four data keys are the
        // fields the inbox later shows, with type stored as the category.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("school@fcm.googleapis.com")
                .addData("title", title).addData("type", type).addData("timestamp", timestamp).addData("message", message).build());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Gives "" when the badge is hidden, so an empty result means no unread count is shown.
     */
    private static String badge(ActivityParent home) {
        Toolbar bar = home.findViewById(R.id.toolbar);
        View bell = bar.getMenu().findItem(R.id.item_noti).getActionView();
        TextView count = bell.findViewById(R.id.menu_badge);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    @Test
    public void noticeBoardPagesCircularsWithTheirImages() {
        ActivityParent home = home();
        // The marquee opens the notice board; that copy is finished so the tile opens its own
        // board below.
        home.findViewById(R.id.marque_scrolling_text).performClick();
        next(home, ActivityNoticeboard.class).finish();
        ActivityNoticeboard board = tile(home, R.string.menu_notice, ActivityNoticeboard.class);
        RecyclerView list = board.findViewById(R.id.recyclerView);
        // Five a page: the sixth, oldest circular comes with page 2.
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        // Newest first: the top row is the latest circular and the sixth row the oldest.
        assertEquals("Fee reminder", text(row(list, 0), R.id.title));
        assertEquals("Uniform", text(row(list, 5), R.id.title));
        // Parents get no add button on the board.
        assertEquals(View.GONE, board.findViewById(R.id.add_button).getVisibility());
        // A circular with a picture opens it, and the picture opens full screen.
        row(list, 1).findViewById(R.id.lyt_parent).performClick();
        Dialog picture = ShadowDialog.getLatestDialog();
        assertEquals("Parents meeting", text(picture.getWindow().getDecorView(), R.id.txt_title));
        assertTrue(text(picture.getWindow().getDecorView(), R.id.txt_description).startsWith("Parents teachers meeting on Saturday at 10 am.\n\n"));
        // Tapping the picture opens it full screen, with its URL as the IMAGES extra: NOTI_FILES
        // followed by the file name.
        picture.findViewById(R.id.image_1).performClick();
        ActivitySingleImage full = next(board, ActivitySingleImage.class);
        assertEquals(ConstValue.NOTI_FILES + "meeting.jpg", full.getIntent().getStringExtra("IMAGES"));
        // One without opens as text.
        row(list, 0).findViewById(R.id.lyt_parent).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        // A circular without a picture uses a different dialog layout, hence info_title instead of
        // txt_title.
        assertEquals("Fee reminder", text(info.getWindow().getDecorView(), R.id.info_title));
    }

    @Test
    public void pushMessagesReachTheInboxTheStatusBarAndTheOpenHome() {
        ActivityParent home = home();
        Context app = RuntimeEnvironment.getApplication();
        // A new token is saved in the session under PUSH_TOKEN.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-1");
        assertEquals("token-1", new CommonClass(app).getSession(ConstValue.PUSH_TOKEN));
        // The session's PUSH_SUB value reads "done" once the subscription step has run.
        waitFor(() -> new CommonClass(app).getSession(ConstValue.PUSH_SUB).equals("done"));
        push("Fee due", "notice", "17-12-2026 10:00", "Please pay the term fee.");
        // The service raises a toast that prefixes the message with "New Notification: ".
        waitFor(() -> "New Notification: Please pay the term fee.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        List<Notifications> inbox = new DatabaseHandler(app).getAllNotifications();
        assertEquals(1, inbox.size());
        assertEquals("Fee due", inbox.get(0).getNotice_title());
        // The message type is kept in the Notifications image field, so getImage returns "notice".
        assertEquals("notice", inbox.get(0).getImage());
        assertEquals("Please pay the term fee.", inbox.get(0).getNotice());
        // The shadow NotificationManager lists what was posted to the status bar; exactly one
        // here, titled with the message title.
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Fee due", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The home counts it on its bell, and sends the new token with its refresh.
        ActivityParent again = Robolectric.buildActivity(ActivityParent.class).setup().get();
        assertEquals("1", badge(again));
        // Waits until the first parent record's push_key holds the new token.
        waitFor(() -> server.data().optJSONArray("parents").optJSONObject(0).optString("push_key").equals("token-1"));
    }

    @Test
    public void inboxOpensAndDeletesNotifications() {
        home();
        push("Fee due", "notice", "17-12-2026 10:00", "Please pay the term fee.");
        push("Marks out", "marks", "18-12-2026 09:00", "Term marks are published.");
        push("Absent today", "student_absent", "19-12-2026 09:30", "Arjun was absent today.");
        ActivityParent home = Robolectric.buildActivity(ActivityParent.class).setup().get();
        // Three pushes give a badge of "3".
        assertEquals("3", badge(home));
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.item_noti).getActionView().performClick();
        ActivityNotifications inbox = next(home, ActivityNotifications.class);
        RecyclerView list = inbox.findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        // The last pushed message, with the latest timestamp, is listed first.
        assertEquals("Absent today", text(row(list, 0), R.id.title));
        // The notice column shows a label for the type: student_absent shows "Attendance", marks
        // shows "Marks".
        assertEquals("Attendance", text(row(list, 0), R.id.notice));
        assertEquals("Marks", text(row(list, 1), R.id.notice));
        // Unread titles are bold.
        assertEquals(Typeface.BOLD, ((TextView) row(list, 0).findViewById(R.id.title)).getTypeface().getStyle());
        // Open one: shown and marked read.
        row(list, 0).findViewById(R.id.lyt_parent).performClick();
        Dialog open = ShadowDialog.getLatestDialog();
        assertEquals("Absent today", text(open.getWindow().getDecorView(), R.id.info_title));
        // The opened dialog shows the timestamp text as its content.
        assertEquals("19-12-2026 09:30", text(open.getWindow().getDecorView(), R.id.info_content));
        DatabaseHandler db = new DatabaseHandler(inbox);
        // Opening one message marks it read, so 3 unread becomes 2.
        assertEquals(2, db.getnewcount());
        // Delete one.
        AlertDialog sure = alertAfter(() -> row(list, 1).findViewById(R.id.bt_delete).performClick());
        assertEquals("Do you want to Delete this Notification?", shadowOf(sure).getMessage().toString());
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Deleting row 1, "Marks out", moves "Fee due" up to row 1.
        assertEquals("Fee due", text(row(list, 1), R.id.title));
        assertEquals(2, db.getAllNotifications().size());
        // Delete all.
        AlertDialog all = alertAfter(() -> shadowOf(inbox).clickMenuItem(R.id.action_delete));
        assertEquals("Do you want to Delete all Notifications?", shadowOf(all).getMessage().toString());
        all.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> db.getAllNotifications().isEmpty());
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.lyt_not_found).getVisibility());
        // After delete all, the not-found layout replaces the list.
        assertEquals(View.GONE, list.getVisibility());
        // An empty inbox has nothing to delete.
        ActivityNotifications empty = Robolectric.buildActivity(ActivityNotifications.class).setup().get();
        // A screen opened on an empty inbox shows the not-found text from the start.
        assertEquals("No Notifications Found", ((TextView) empty.findViewById(R.id.noitem)).getText().toString());
        AlertDialog nothing = alertAfter(() -> shadowOf(empty).clickMenuItem(R.id.action_delete));
        // On an empty inbox, delete all answers with a refusal instead of a confirm.
        assertEquals("Nothing to Delete", shadowOf(nothing).getMessage().toString());
    }
}
