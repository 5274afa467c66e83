/*
 * Tests the admin's SMS flow against the server stub's sms_log and the school's sms_balance. hub()
 * logs in as the admin and waits until the balance text no longer reads Loading. From there, one
 * path picks classes and sends a template, and the other picks a recipient group and sends typed
 * text. Each send goes through a confirm dialog, then the test checks the answer dialog's message,
 * the newest sms_log entry, and the balance lowered by the recipient count. The last test shows
 * that each refused send leaves the log and the balance unchanged.
 */
package com.dortetia.ponjeslycbse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** SMS from the admin home: the hub with the balance, SMS to chosen classes, SMS to a group. */
public class SmsTest extends AppTestBase {
    /**
     * Long enough to pass the message check that refuses "Short text".
     */
    private static final String TEXT = "School closes early on Friday at 12 noon.";

    private ActivitySendSMS hub() {
        ActivitySendSMS hub = tile(login("9000000021", ActivityAdmin.class), R.string.menu_sens_sms, ActivitySendSMS.class);
        // The balance view shows a Loading text until the fetch returns. Waiting on that keeps
        // balance assertions from seeing the placeholder.
        waitFor(() -> !text(hub, R.id.txtbalance).startsWith("Loading"));
        return hub;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks YES on the confirm dialog and waits for the answer dialog, whose message it returns. */
    private static String confirm() {
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The YES click runs inside alertAfter, so the answer dialog that the click opens is the
        // one captured.
        return shadowOf(alertAfter(() -> ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick())).getMessage().toString();
    }

    private JSONObject lastSms() throws Exception {
        // The log is the server stub's live JSON, so entries written by the app during the test
        // are visible here.
        JSONArray log = server.data().getJSONArray("sms_log");
        // The newest entry is the last one. On an empty log this index is -1, and getJSONObject
        // throws JSONException.
        return log.getJSONObject(log.length() - 1);
    }

    @Test
    public void hubShowsTheBalanceAndOpensBothWaysToSend() {
        ActivitySendSMS hub = hub();
        assertEquals("Balance SMS: 500", text(hub, R.id.txtbalance));
        // The same balance is stored in the session as an int.
        assertEquals(500, new CommonClass(hub).getSessionint(ConstValue.BAL_SMS));
        hub.findViewById(R.id.button1).performClick();
        next(hub, ActivitySendSMSMsg.class);
        hub.findViewById(R.id.button2).performClick();
        next(hub, ActivitySelectClass2sms.class);
    }

    @Test
    public void templateSentToTwoClassesIsKeptAndLowersTheBalance() throws Exception {
        ActivitySendSMS hub = hub();
        hub.findViewById(R.id.button2).performClick();
        ActivitySelectClass2sms pick = next(hub, ActivitySelectClass2sms.class);
        RecyclerView list = pick.findViewById(R.id.recyclerView);
        row(list, 0).performClick();   // V - A: 2 students
        row(list, 3).performClick();   // XI - Science: 2 students
        // The title counts the rows currently selected.
        assertEquals("2 Classes selected", pick.getSupportActionBar().getTitle().toString());
        pick.findViewById(R.id.save_btn).performClick();
        ActivitySendSMSClass send = next(pick, ActivitySendSMSClass.class);
        // The picker finishes once it has handed the choice on to the send screen.
        assertTrue(pick.isFinishing());
        // Class names are joined with ", ", including a trailing separator after the last one.
        assertEquals("V - A, XI - Science, ", text(send, R.id.sms_class));

        String template = server.data().getJSONArray("templates").getJSONObject(0).getString("template");
        ((Spinner) send.findViewById(R.id.spinner2)).setSelection(1);
        // Idling lets the selection listener copy the template into the message box.
        ShadowLooper.idleMainLooper();
        assertEquals(template, text(send, R.id.editext1));
        send.findViewById(R.id.button1).performClick();
        assertEquals("SMS Send Successfully", confirm());
        JSONObject sms = lastSms();
        assertEquals(template, sms.getString("message"));
        // The logged "to" has no trailing ", ", unlike the text shown on screen.
        assertEquals("V - A, XI - Science", sms.getString("to"));
        // Two classes of two students each give 2 + 2 = 4 recipients, so the balance drops from
        // 500 to 496.
        assertEquals(4, sms.getInt("recipients"));
        assertEquals(500 - 4, server.data().getJSONObject("school").getInt("sms_balance"));
    }

    @Test
    public void typedMessageSentToAllStaff() throws Exception {
        ActivitySendSMS hub = hub();
        hub.findViewById(R.id.button1).performClick();
        ActivitySendSMSMsg send = next(hub, ActivitySendSMSMsg.class);
        Spinner templates = send.findViewById(R.id.spinner2);
        // The spinner has one entry more than the server's template list.
        assertEquals(server.data().getJSONArray("templates").length() + 1, templates.getAdapter().getCount());
        ((Spinner) send.findViewById(R.id.spinner1)).setSelection(3);
        ((Spinner) send.findViewById(R.id.spinner3)).setSelection(1);
        // Idling lets both selection listeners run before the text is typed.
        ShadowLooper.idleMainLooper();
        ((EditText) send.findViewById(R.id.editext1)).setText(TEXT);
        send.findViewById(R.id.button1).performClick();
        assertEquals("SMS Send Successfully", confirm());
        JSONObject sms = lastSms();
        assertEquals(TEXT, sms.getString("message"));
        assertEquals("All Staffs", sms.getString("to"));
        assertEquals("1", sms.getString("show_on_website"));
        // Three staff recipients leave 500 - 3 = 497.
        assertEquals(3, sms.getInt("recipients"));
        assertEquals(500 - 3, server.data().getJSONObject("school").getInt("sms_balance"));
    }

    @Test
    public void noClassNoRecipientOrShortMessageIsRefused() throws Exception {
        ActivitySendSMS hub = hub();
        hub.findViewById(R.id.button2).performClick();
        ActivitySelectClass2sms pick = next(hub, ActivitySelectClass2sms.class);
        // With no row selected, save is refused with a toast, and the picker stays open.
        pick.findViewById(R.id.save_btn).performClick();
        assertEquals("Select atleast 1 Class!", ShadowToast.getTextOfLatestToast());
        assertFalse(pick.isFinishing());
        row(pick.findViewById(R.id.recyclerView), 0).performClick();
        pick.findViewById(R.id.save_btn).performClick();
        ActivitySendSMSClass toClass = next(pick, ActivitySendSMSClass.class);
        // The message box is still empty, so the class send is refused.
        toClass.findViewById(R.id.button1).performClick();
        assertEquals("Please enter a Message!", ShadowToast.getTextOfLatestToast());

        hub.findViewById(R.id.button1).performClick();
        ActivitySendSMSMsg toGroup = next(hub, ActivitySendSMSMsg.class);
        // Idling lets the new screen's spinners settle on their initial positions.
        ShadowLooper.idleMainLooper();
        ((EditText) toGroup.findViewById(R.id.editext1)).setText(TEXT);
        toGroup.findViewById(R.id.button1).performClick();
        // The recipient spinner is still on its initial position, which does not count as a
        // recipient.
        assertEquals("Please select a Recipient!", ShadowToast.getTextOfLatestToast());
        ((Spinner) toGroup.findViewById(R.id.spinner1)).setSelection(2);
        ShadowLooper.idleMainLooper();
        ((EditText) toGroup.findViewById(R.id.editext1)).setText("Short text");
        toGroup.findViewById(R.id.button1).performClick();
        // "Short text" has ten characters and gets the same toast as an empty message.
        assertEquals("Please enter a Message!", ShadowToast.getTextOfLatestToast());

        // None of the refused attempts logged an SMS or spent any balance.
        assertEquals(0, server.data().getJSONArray("sms_log").length());
        assertEquals(500, server.data().getJSONObject("school").getInt("sms_balance"));
    }
}
