/*
 * Tests the OTP login from the number screen through each user type's home. The number screen is
 * built directly, and the base class's requestOtp, submitOtp and login helpers fill in and tap its
 * fields. The session and db fields read back what the app saved: user type and id, the OTP
 * counter, children, classes and templates. Mistakes are checked at two levels: a bad number is
 * refused on the phone, while an unknown number, a wrong OTP and too many requests are refused by
 * the server. The last test plants an unknown key in the session and checks that the home's
 * refresh logs the user out.
 */
package com.dortetia.ponjeslycbse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.dortetia.ponjeslycbse.models.Classes;
import com.dortetia.ponjeslycbse.models.Student;
import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.dortetia.ponjeslycbse.utils.DatabaseHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Asking for an OTP, logging in with it as each user type, resending it, and an expired key. */
public class LoginTest extends AppTestBase {
    /**
     * Reads the session values the app stores: user type, id, mobile number, counters, permissions
     * and notification.
     */
    private final CommonClass session = new CommonClass(RuntimeEnvironment.getApplication());
    /**
     * Reads the local tables the app fills at login: students, classes and message templates.
     */
    private final DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    private static String message(AlertDialog d) { return shadowOf(d).getMessage().toString(); }

    /**
     * Starts at the mobile number screen with no login in between.
     */
    private static ActivityGetMobile numberScreen() {
        return Robolectric.buildActivity(ActivityGetMobile.class).setup().get();
    }

    @Test
    public void aRegisteredNumberGetsAnOtpAndMistakesAreCaught() {
        ActivityGetMobile number = numberScreen();
        // Eight digits are refused locally, with both a toast and an error on the field.
        requestOtp(number, "90000001");
        assertEquals("Please enter valid mobile number", ShadowToast.getTextOfLatestToast());
        assertEquals("Please enter valid mobile number", ((EditText) number.findViewById(R.id.username)).getError().toString());

        // An unknown ten-digit number reaches the server, which issues no OTP; the app does not
        // store the number either.
        AlertDialog unknown = alertAfter(() -> requestOtp(number, "9123456789"));
        assertEquals("Mobile Number not Registered, Please contact School!", message(unknown));
        assertNull(server.otp("9123456789"));
        assertEquals("", session.getSession(ConstValue.MOBILE_NUM));

        // A registered number opens the OTP screen, which shows the number in brackets and the
        // account's name; the request counter starts at 1.
        requestOtp(number, "9000000002");
        ActivitySubmitOTP otp = next(number, ActivitySubmitOTP.class);
        assertNotNull(server.otp("9000000002"));
        assertEquals("9000000002", session.getSession(ConstValue.MOBILE_NUM));
        assertEquals(1, session.getSessionint(ConstValue.TOTAL_OTP));
        assertEquals("(9000000002)", text(otp, R.id.txtmobile));
        assertEquals("Lakshmi Rao", text(otp, R.id.txtname));
    }

    @Test
    public void aParentLogsInWithTheOtp() {
        ActivityParent home = login("9000000001", ActivityParent.class);
        // Login reports the number of children in a toast; the welcome toast comes later, from the
        // home's refresh.
        assertTrue(ShadowToast.showedToast("2 Childrens Found."));
        // the key the server issued at login is accepted by the home's refresh (which then rewrites the children)
        waitFor(() -> ShadowToast.showedToast("Welcome Ravi Kumar"));
        assertEquals("parent", session.getSession(ConstValue.USER_TYPE));
        assertEquals("1", session.getSession(ConstValue.USER_ID));
        // The stored number is cleared once login succeeds, whereas a failed OTP keeps it in the
        // session.
        assertEquals("", session.getSession(ConstValue.MOBILE_NUM));
        assertEquals(2, session.getSessionint(ConstValue.TOTAL_CHILD));
        // The two children are stored locally with ids 1 and 2, each with its class name.
        Student first = db.getStudentdetails(1), second = db.getStudentdetails(2);
        assertEquals("Anu Kumar V - A", first.getName() + " " + first.getClass_name());
        assertEquals("Arjun Kumar XI - Science", second.getName() + " " + second.getClass_name());

        assertEquals("Parent: Ravi Kumar", text(home, R.id.stu_parent));
        assertEquals("Anu Kumar, Arjun Kumar", text(home, R.id.stu_name2));
        assertEquals("Class: V - A, XI - Science", text(home, R.id.stu_class));
        assertEquals("Fee reminder: Please pay the second term fee before the 10th.", session.getSession(ConstValue.NOTIFICATION));
        // The same notice appears in the scrolling text, compared after trimming.
        assertEquals("Fee reminder: Please pay the second term fee before the 10th.", text(home, R.id.marque_scrolling_text).trim());
    }

    @Test
    public void aTeacherLogsInWithTheOtp() {
        ActivityTeacher home = login("9000000011", ActivityTeacher.class);
        waitFor(() -> ShadowToast.showedToast("Welcome Meena Iyer"));
        assertEquals("teacher", session.getSession(ConstValue.USER_TYPE));
        assertEquals("1", session.getSession(ConstValue.USER_ID));
        assertEquals("Meena Iyer", text(home, R.id.teacher_name));
        // Permissions are stored in the session as the string "on".
        assertEquals("on", session.getSession("send_sms_per"));
        assertEquals("on", session.getSession("view_all_classes_per"));
        // getAllClasses(0) returns the school's four classes; the last one carries its section and
        // class teacher's name.
        List<Classes> classes = db.getAllClasses(0);
        assertEquals(4, classes.size());
        assertEquals("XI Science Prakash Menon", classes.get(3).getName() + " " + classes.get(3).getSection() + " " + classes.get(3).getTeacher_name());
        // Two templates are stored, with "Holiday" first.
        assertEquals("Holiday", db.getallTemplates().get(0).getName());
        assertEquals(2, db.getallTemplates().size());
    }

    @Test
    public void anAdminLogsInWithTheOtp() {
        // The admin gets the same class and template data as the teacher, plus the employees
        // permission.
        ActivityAdmin home = login("9000000021", ActivityAdmin.class);
        waitFor(() -> ShadowToast.showedToast("Welcome Principal Sharma"));
        assertEquals("admin", session.getSession(ConstValue.USER_TYPE));
        assertEquals("Principal Sharma", text(home, R.id.teacher_name));
        assertEquals("on", session.getSession("employees_per"));
        assertEquals("on", session.getSession("send_sms_per"));
        assertEquals(4, db.getAllClasses(0).size());
        assertEquals(2, db.getallTemplates().size());
    }

    @Test
    public void anEmptyOrWrongOtpIsRefused() {
        ActivityGetMobile number = numberScreen();
        requestOtp(number, "9000000003");
        ActivitySubmitOTP otp = next(number, ActivitySubmitOTP.class);

        // Signing in with no OTP typed is refused by a toast before any request.
        otp.findViewById(R.id.email_sign_in_button).performClick();
        assertEquals("Please enter 4 digit OTP", ShadowToast.getTextOfLatestToast());

        // Picks "2222" only when the issued OTP is "1111", so the typed code is always wrong.
        String wrong = server.otp("9000000003").equals("1111") ? "2222" : "1111";
        AlertDialog refused = alertAfter(() -> submitOtp(otp, wrong));
        assertEquals("Invalid OTP!", message(refused));
        // After a refused OTP the user is not logged in, the number stays in the session for a
        // retry, and no screen is started.
        assertFalse(session.is_user_login());
        assertEquals("9000000003", session.getSession(ConstValue.MOBILE_NUM));
        assertNull(shadowOf(otp).getNextStartedActivity());
    }

    @Test
    public void theResendStopsAfterThreeRequestsAndTheNumberCanBeChanged() {
        ActivityGetMobile number = numberScreen();
        requestOtp(number, "9000000003");
        ActivitySubmitOTP otp = next(number, ActivitySubmitOTP.class);
        // The first request counted 1, and each resend raises the counter to 2 and then 3; the
        // wait covers the server round trip.
        for (int total = 2; total <= 3; total++) {
            otp.findViewById(R.id.resent_button).performClick();
            int expected = total;
            waitFor(() -> session.getSessionint(ConstValue.TOTAL_OTP) == expected);
        }
        // the fourth request is refused by the app itself, without asking the server
        AlertDialog limit = alertAfter(() -> otp.findViewById(R.id.resent_button).performClick());
        // The message continues past this prefix, so only the start is compared.
        assertTrue(message(limit).startsWith("You have Requested OTP for more than 3 times"));

        // "Change number" goes back to the number screen and closes the OTP screen.
        otp.findViewById(R.id.email_button).performClick();
        ActivityGetMobile again = next(otp, ActivityGetMobile.class);
        assertTrue(otp.isFinishing());
        // the server has sent three OTPs to this number since the last login: it refuses a fourth
        AlertDialog many = alertAfter(() -> requestOtp(again, "9000000003"));
        assertEquals("You have requested OTP Many times, Please contact School for OTP!", message(many));
        // Even after this refusal, pressing OK still opens the OTP screen for the same number.
        many.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ActivitySubmitOTP last = next(again, ActivitySubmitOTP.class);
        assertEquals("(9000000003)", text(last, R.id.txtmobile));
    }

    @Test
    public void anExpiredKeyOnTheParentHomeRefreshLogsOut() {
        login("9000000001", ActivityParent.class);
        waitFor(() -> ShadowToast.showedToast("Welcome Ravi Kumar"));
        // The planted key makes the next refresh fail on the server.
        session.setSession(ConstValue.USER_AUTHKEY, "a-key-the-server-no-longer-knows");

        // A fresh parent home runs its refresh during setup, using the planted key.
        ActivityParent home = Robolectric.buildActivity(ActivityParent.class).setup().get();
        // The expiry message comes in an androidx AlertDialog, which the framework-dialog helpers
        // do not return, so the latest dialog of any kind is waited for.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        androidx.appcompat.app.AlertDialog expired = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.invalid_token), ((TextView) expired.findViewById(android.R.id.message)).getText().toString());
        // Pressing OK on the expiry dialog signs out, finishes the home and opens the number
        // screen.
        expired.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(session.is_user_login());
        next(home, ActivityGetMobile.class);
        assertTrue(home.isFinishing());
    }
}
