/*
 * Robolectric tests that drive the attendance screens end to end: each test logs in by phone
 * number, opens the attendance hub from the home grid, picks a class and a date, then opens the
 * take or view screens for students or staff. Take screens are driven by ticking bulk and per-row
 * boxes, answering the confirmation dialogs and then reading the record the test server stored.
 * Some tests first edit the server's school or teacher data, such as the session count or the
 * permissions, which changes which screens and classes the hub offers. The private helpers at the
 * end wrap the common steps.
 */
package com.dortetia.ponjeslycbse;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortetia.ponjeslycbse.models.Attendance;
import com.dortetia.ponjeslycbse.utils.DatabaseHandler;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)                          // real pixels: photos tell apart from avatars
public class AttendanceTest extends AppTestBase {
    /**
     * Read once when the class loads, so every expected date string in these tests, such as
     * yesterday or two days back, is worked out from the same day through dmy.
     */
    static final LocalDate TODAY = LocalDate.now();

    @Test
    public void hubOpensTheScreensThePermissionsAllow() {
        ActivityTeacher home = login("9000000011", ActivityTeacher.class);     // Meena: every attendance permission
        ActivityManageAttendance hub = hub(home);
        for (int id : new int[]{R.id.take_stu_btn, R.id.view_stu_btn, R.id.take_staff_btn, R.id.view_staff_btn})
            assertEquals(View.VISIBLE, hub.findViewById(id).getVisibility());
        // With every permission the class spinner lists four classes; once the other-classes
        // permission is removed further down, only two remain.
        assertEquals(4, ((Spinner) hub.findViewById(R.id.spinner1)).getCount());
        chooseClass(hub, "XI - Science");
        pickDate(hub, TODAY.minusDays(1));
        String day = dmy(TODAY.minusDays(1));

        // The Intent is only captured, not started, so the hub stays in front and each later tap
        // can be checked in turn; CLASS_ID 4 is the id the chosen class carries in the server
        // data.
        Intent take = opened(hub, R.id.take_stu_btn, ActivityGetAttendance.class);      // two sessions a day
        assertEquals(4, take.getIntExtra("CLASS_ID", 0));
        assertEquals(day, take.getStringExtra("TIMESTAMP"));
        Intent view = opened(hub, R.id.view_stu_btn, ActivityViewAttendance.class);
        assertEquals(4, view.getIntExtra("CLASS_ID", 0));
        assertEquals(day, view.getStringExtra("TIMESTAMP"));
        for (Intent staff : new Intent[]{opened(hub, R.id.take_staff_btn, ActivityGetAttendanceTeacher.class),
                opened(hub, R.id.view_staff_btn, ActivityViewAttendanceTeachers.class)}) {
            assertEquals(day, staff.getStringExtra("TIMESTAMP"));
            // The default of -1 makes the check fail if the extra is missing rather than passing
            // on a default of 0.
            assertEquals(0, staff.getIntExtra("ATTEN_TYPE", -1));
        }

        // One session a day, and no staff or other classes' attendance any more: after the home's reload
        // the hub offers the one-session screen, her own classes only and no staff buttons.
        put(server.data().optJSONObject("school"), "stud_attendance", 1);
        // Walks backwards so that removing entry i does not shift the entries still to be checked.
        JSONArray perms = teacher(1).optJSONArray("permissions");
        for (int i = perms.length() - 1; i >= 0; i--)
            if (Arrays.asList("emp_atten_per", "stu_other_atten_per").contains(perms.optString(i))) perms.remove(i);
        // The toast text is compared exactly as the app spells it, trailing colon and space
        // included; the wait ends only once the reload has finished.
        shadowOf(home).clickMenuItem(R.id.action_reload);
        waitFor(() -> "Data Reloaded Sucessfully..: ".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The hub is opened again from the reloaded home so that it reads the changed school
        // setting and permissions.
        ActivityManageAttendance again = hub(home);
        assertEquals(View.GONE, again.findViewById(R.id.take_staff_btn).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.view_staff_btn).getVisibility());
        Spinner classes = again.findViewById(R.id.spinner1);
        assertEquals(Arrays.asList("V - A", "X - A"), Arrays.asList(classes.getItemAtPosition(0), classes.getItemAtPosition(1)));
        assertEquals(2, classes.getCount());
        // In one-session mode the take button opens ActivityGetAttendance1, and because no date
        // was picked on this hub the date defaults to today.
        assertEquals(dmy(TODAY), opened(again, R.id.take_stu_btn, ActivityGetAttendance1.class).getStringExtra("TIMESTAMP"));
    }

    @Test
    public void takesMorningAndAfternoonAttendanceAndSendsSms() {
        ActivityAdmin home = login("9000000021", ActivityAdmin.class);
        ActivityManageAttendance hub = hub(home);
        chooseClass(hub, "V - A");
        // Unlike opened, start lets the screen actually run so that its list can be loaded and
        // clicked.
        ActivityGetAttendance take = start(hub, R.id.take_stu_btn, ActivityGetAttendance.class);
        RecyclerView list = loaded(take);
        assertEquals(Arrays.asList("Anu Kumar", "Divya Rao"), rows(list, R.id.name));
        // The number in brackets is the school's SMS balance, which the test expects to drop by
        // one after the single text.
        assertEquals("Automatic Sms To Absentees/Late (500)", ((TextView) take.findViewById(R.id.sms_status)).getText().toString());
        assertEquals(View.VISIBLE, take.findViewById(R.id.save_btn1x).getVisibility());

        take.findViewById(R.id.presentcb1).performClick();               // all present in the morning
        // Waits until the bulk tick has reached the local table before the single-row change, so
        // that the row change is the last one written for that student.
        waitFor(() -> stored(take).stream().allMatch(a -> a.getMorning() == 1));
        row(list, 1).findViewById(R.id.absentcb).performClick();         // but Divya absent
        take.findViewById(R.id.presentcb11).performClick();              // all present in the afternoon
        waitFor(() -> stored(take).stream().allMatch(a -> a.getEvening() == 1));
        row(list, 1).findViewById(R.id.latecb1).performClick();          // Divya late after lunch

        // Asked to save and send, she first answers NO; the next YES still sends the SMS.
        alertAfter(() -> take.findViewById(R.id.save_btn1).performClick()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AlertDialog done = saved(() -> take.findViewById(R.id.save_btn1).performClick());
        // Two students are saved, but only the one marked absent and late has a parent texted.
        assertEquals("Attendance saved for 2 students. SMS sent to 1 parents.", shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(take::isFinishing);
        // Looks up the server's attendance entry for class 1 on today's date.
        JSONObject day = record("attendance", "class_id", 1, "date", TODAY);
        // Rows are keyed by student id and hold [morning, afternoon], with 1 present, 2 absent and
        // 3 late: student 1 is [1,1], while student 3 is absent in the morning and late after
        // lunch, [2,3].
        assertEquals("[1,1]", day.optJSONObject("rows").optJSONArray("1").toString());
        assertEquals("[2,3]", day.optJSONObject("rows").optJSONArray("3").toString());
        assertEquals("yes", day.optString("sms_sent"));
        // Balance 500 minus the one SMS sent gives 499.
        assertEquals(499, server.data().optJSONObject("school").optInt("sms_balance"));
    }

    @Test
    public void takesOneSessionAttendance() {
        // Set before login so that the app picks up one-session mode with the rest of the school
        // data.
        put(server.data().optJSONObject("school"), "stud_attendance", 1);
        ActivityAdmin home = login("9000000021", ActivityAdmin.class);
        ActivityManageAttendance hub = hub(home);
        chooseClass(hub, "XI - Science");
        ActivityGetAttendance1 take = start(hub, R.id.take_stu_btn, ActivityGetAttendance1.class);
        RecyclerView list = loaded(take);
        assertEquals(Arrays.asList("Arjun Kumar", "Priya Thomas"), rows(list, R.id.name));
        // The afternoon column is hidden because there is no second session.
        assertEquals(View.GONE, take.findViewById(R.id.afternoon_atten).getVisibility());

        take.findViewById(R.id.absentcb1).performClick();                // all absent
        waitFor(() -> stored(take).stream().allMatch(a -> a.getMorning() == 2));
        row(list, 0).findViewById(R.id.presentcb).performClick();        // but Arjun came

        AlertDialog done = saved(() -> take.findViewById(R.id.save_btn).performClick());
        assertEquals("Attendance saved for 2 students.", shadowOf(done).getMessage().toString());
        JSONObject day = record("attendance", "class_id", 4, "date", TODAY);
        // The afternoon slot stays 0 in one-session mode; student 2 was ticked present (1) after
        // the bulk absent, and student 8 stays absent (2).
        assertEquals("[1,0]", day.optJSONObject("rows").optJSONArray("2").toString());
        assertEquals("[2,0]", day.optJSONObject("rows").optJSONArray("8").toString());
    }

    @Test
    public void viewsAClassAttendanceOfADay() {
        ActivityAdmin home = login("9000000021", ActivityAdmin.class);
        ActivityManageAttendance hub = hub(home);
        chooseClass(hub, "V - A");
        // Yesterday has stored attendance for this class, so the view screen has rows to show.
        pickDate(hub, TODAY.minusDays(1));
        ActivityViewAttendance view = start(hub, R.id.view_stu_btn, ActivityViewAttendance.class);
        RecyclerView list = view.findViewById(R.id.recyclerView);
        // Waits on the adapter alone instead of loaded(), since only the take screens are checked
        // for their found panel.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Anu Kumar", "Divya Rao"), rows(list, R.id.name));
        assertEquals(Arrays.asList("Morning: PRESENT", "Morning: ABSENT"), rows(list, R.id.atten));
        assertEquals(Arrays.asList("Afternoon: PRESENT", "Afternoon: ABSENT"), rows(list, R.id.atten1));
        // The view screen is read-only, so its save button is hidden.
        assertEquals(View.GONE, view.findViewById(R.id.save_btn).getVisibility());
        // Anu's photo (student 1), not the girl avatar Divya gets.
        assertFalse(picture(row(list, 0).findViewById(R.id.image)).sameAs(picture(row(list, 1).findViewById(R.id.image))));
    }

    @Test
    public void takesStaffAttendance() {
        ActivityAdmin home = login("9000000021", ActivityAdmin.class);
        // No class is chosen because the staff screen lists teachers and admins for the whole
        // school.
        ActivityGetAttendanceTeacher take = start(hub(home), R.id.take_staff_btn, ActivityGetAttendanceTeacher.class);
        RecyclerView list = loaded(take);
        assertEquals(Arrays.asList("Meena Iyer", "Prakash Menon", "Principal Sharma"), rows(list, R.id.name));
        // Meena's photo; the men get the male avatar.
        assertFalse(picture(row(list, 0).findViewById(R.id.image)).sameAs(picture(row(list, 1).findViewById(R.id.image))));
        // Both male rows share the same avatar bitmap.
        assertTrue(picture(row(list, 1).findViewById(R.id.image)).sameAs(picture(row(list, 2).findViewById(R.id.image))));

        take.findViewById(R.id.presentcb1).performClick();               // all present in the morning
        waitFor(() -> stored(take).stream().allMatch(a -> a.getMorning() == 1));
        row(list, 1).findViewById(R.id.absentcb).performClick();         // but Prakash absent
        take.findViewById(R.id.absentcb11).performClick();               // all absent in the afternoon
        waitFor(() -> stored(take).stream().allMatch(a -> a.getEvening() == 2));
        // Inside a row, presentcb1 is that person's afternoon present box, while on the screen the
        // same id is the morning all-present box.
        row(list, 0).findViewById(R.id.presentcb1).performClick();       // but Meena stayed

        AlertDialog done = saved(() -> take.findViewById(R.id.save_btn).performClick());
        // The staff save reports a different message from the student save and gives no count.
        assertEquals("Attendance updated Sucessfully", shadowOf(done).getMessage().toString());
        // Staff rows are keyed as type:id, so teacher 1 and admin 1 stay apart; each array is
        // [morning, afternoon].
        JSONObject rows = record("staff_attendance", "date", TODAY).optJSONObject("rows");
        // Teacher 1 is present in the morning from the bulk tick and present in the afternoon from
        // the row tick, giving [1,1].
        assertEquals(1, rows.optJSONArray("teacher:1").optInt(0));
        assertEquals(1, rows.optJSONArray("teacher:1").optInt(1));
        // Teacher 2 is absent in the morning from the row tick and absent in the afternoon from
        // the bulk tick, giving [2,2].
        assertEquals(2, rows.optJSONArray("teacher:2").optInt(0));
        assertEquals(2, rows.optJSONArray("teacher:2").optInt(1));
        // The admin keeps both bulk values: present in the morning and absent in the afternoon,
        // giving [1,2].
        assertEquals(1, rows.optJSONArray("admin:1").optInt(0));
        assertEquals(2, rows.optJSONArray("admin:1").optInt(1));
    }

    @Test
    public void viewsStaffAttendanceOfADay() {
        ActivityAdmin home = login("9000000021", ActivityAdmin.class);
        ActivityManageAttendance hub = hub(home);
        // The staff view needs only a date, so no class is chosen.
        pickDate(hub, TODAY.minusDays(1));
        ActivityViewAttendanceTeachers view = start(hub, R.id.view_staff_btn, ActivityViewAttendanceTeachers.class);
        RecyclerView list = view.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("Meena Iyer", "Prakash Menon", "Principal Sharma"), rows(list, R.id.name));
        assertEquals(Arrays.asList("teacher", "teacher", "admin"), rows(list, R.id.usertype));
        assertEquals(Arrays.asList("M: PRESENT", "M: PRESENT", "M: PRESENT"), rows(list, R.id.atten));
        assertEquals(Arrays.asList("AN: PRESENT", "AN: ABSENT", "AN: PRESENT"), rows(list, R.id.atten1));
        // Check-in times are checked for every row, but the check-out time only for the first row.
        assertEquals(Arrays.asList("IN:08:50", "IN:09:05", "IN:08:30"), rows(list, R.id.times));
        assertEquals("OUT:16:10", ((TextView) row(list, 0).findViewById(R.id.timesout)).getText().toString());
        assertFalse(picture(row(list, 0).findViewById(R.id.image)).sameAs(picture(row(list, 1).findViewById(R.id.image))));
    }

    @Test
    public void teacherSeesHerOwnMonth() {
        ActivityTeacher home = login("9000000011", ActivityTeacher.class);
        // The tile lookup needs the home grid to have been filled first.
        waitFor(() -> ((GridView) home.findViewById(R.id.gridView)).getCount() > 0);
        ActivityAttendanceTeacher mine = tile(home, R.string.menu_myattendence, ActivityAttendanceTeacher.class);
        waitLoaded();
        MaterialCalendarView cal = mine.findViewById(R.id.calendarView);
        // The stand-in has her present yesterday and absent the day before (as far as they fall in this month).
        boolean present = !days(cal, TODAY.minusDays(1)).isEmpty(), absent = !days(cal, TODAY.minusDays(2)).isEmpty();
        // A day that falls in the previous month is missing from the shown calendar, so its count
        // is shown as "-" instead of "1".
        assertEquals(present ? "1" : "-", ((TextView) mine.findViewById(R.id.present_view)).getText().toString());
        assertEquals(absent ? "1" : "-", ((TextView) mine.findViewById(R.id.absent_view)).getText().toString());
        // The dots sit on exactly those of the two days that the shown month contains.
        assertEquals(days(cal, TODAY.minusDays(1), TODAY.minusDays(2)), dots(cal).keySet());
    }

    @Test
    public void takingAttendanceRecoversAfterFailures() {
        // One-session mode makes the student take button open ActivityGetAttendance1.
        put(server.data().optJSONObject("school"), "stud_attendance", 1);
        ActivityAdmin home = login("9000000021", ActivityAdmin.class);
        ActivityManageAttendance hub = hub(home);
        chooseClass(hub, "V - A");
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the network can be restored after the offline part.
        NetworkInfo network = cm.getActiveNetworkInfo();

        // Opened offline: only the reload panel; a retry online shows the list again.
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network, both screens show their reload panel instead of loading.
        ActivityGetAttendance1 take = start(hub, R.id.take_stu_btn, ActivityGetAttendance1.class);
        ActivityGetAttendanceTeacher staff = start(hub, R.id.take_staff_btn, ActivityGetAttendanceTeacher.class);
        assertEquals(View.VISIBLE, take.findViewById(R.id.reload_layout).getVisibility());
        assertEquals(View.VISIBLE, staff.findViewById(R.id.reload_layout).getVisibility());
        // Once the network is back, tapping each reload panel retries the load.
        shadowOf(cm).setActiveNetworkInfo(network);
        take.findViewById(R.id.reload_layout).performClick();
        staff.findViewById(R.id.reload_layout).performClick();
        RecyclerView list = loaded(take);
        assertEquals(2, list.getAdapter().getItemCount());
        // The selection bar reappears together with the list.
        assertEquals(View.VISIBLE, take.findViewById(R.id.selection).getVisibility());
        assertEquals(3, loaded(staff).getAdapter().getItemCount());

        // The save can't reach the server: the reload panel comes back, and its retry shows each student once.
        String port = System.getProperty("http.proxyPort");
        // Points the HTTP proxy at port 1 so that the save request cannot connect; the old value
        // is put back once the error has been checked.
        System.setProperty("http.proxyPort", "1");
        AlertDialog error = saved(() -> take.findViewById(R.id.save_btn).performClick());
        assertEquals("Server Connection Error, Try again!", shadowOf(error).getMessage().toString());
        assertEquals(View.VISIBLE, take.findViewById(R.id.reload_layout).getVisibility());
        System.setProperty("http.proxyPort", port);
        // Kept so the wait below can tell when the retry has replaced the list's adapter.
        RecyclerView.Adapter<?> before = list.getAdapter();
        take.findViewById(R.id.reload_layout).performClick();
        waitFor(() -> list.getAdapter() != before);
        // The names appear exactly once each, so the retry did not append the reloaded students to
        // the old list.
        assertEquals(Arrays.asList("Anu Kumar", "Divya Rao"), rows(loaded(take), R.id.name));
    }

    // ---- helpers ----

    private static ActivityManageAttendance hub(Activity home) {
        // The attendance tile can only be found once the home grid has items.
        waitFor(() -> ((GridView) home.findViewById(R.id.gridView)).getCount() > 0);
        return tile(home, R.string.menu_attendence, ActivityManageAttendance.class);
    }

    private static void chooseClass(ActivityManageAttendance hub, String name) {
        Spinner spinner = hub.findViewById(R.id.spinner1);
        // Compares item strings, with no break, so the last matching position wins; if nothing
        // matches, the assertion fails.
        for (int i = 0; i < spinner.getCount(); i++) if (spinner.getItemAtPosition(i).equals(name)) spinner.setSelection(i);
        assertEquals(name, spinner.getSelectedItem());
    }

    /** Taps the date field and picks the day on the date picker it opens. */
    private static void pickDate(ActivityManageAttendance hub, LocalDate d) {
        hub.findViewById(R.id.editdate1).performClick();
        // The picker is shown as a fragment after the click, so the test waits until the fragment
        // manager has it under its tag.
        waitFor(() -> hub.getSupportFragmentManager().findFragmentByTag("Datepickerdialog") != null);
        DatePickerDialog picker = (DatePickerDialog) hub.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        // The picker's month is zero-based, so March, with getMonthValue 3, is passed as 2.
        picker.onDayOfMonthSelected(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        picker.notifyOnDateListener();                                    // what its OK button does
        picker.dismiss();
        // The hub shows the picked day in the same dd-MM-yyyy form that dmy builds.
        assertEquals(dmy(d), ((TextView) hub.findViewById(R.id.editdate1)).getText().toString());
    }

    /** Taps a hub button and returns the Intent of the screen it opens (not started). */
    private static Intent opened(Activity hub, int button, Class<?> type) {
        hub.findViewById(button).performClick();
        // getNextStartedActivity takes the Intent off the queue, so the next tap is checked
        // against the screen it opens.
        Intent in = shadowOf(hub).getNextStartedActivity();
        assertEquals(type.getName(), in.getComponent().getClassName());
        return in;
    }

    private static <T extends Activity> T start(Activity hub, int button, Class<T> type) {
        hub.findViewById(button).performClick();
        // next is given the hub as its first argument and returns the screen the tap started.
        return next(hub, type);
    }

    /** Waits for a take-attendance screen's list and returns it. */
    private static RecyclerView loaded(Activity take) {
        RecyclerView list = take.findViewById(R.id.recyclerView);
        // Needs all three: an adapter set, the list shown and the found panel shown, so that a
        // load that is still running or has failed does not pass.
        waitFor(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE
                && take.findViewById(R.id.lyt_found).getVisibility() == View.VISIBLE);
        return list;
    }

    /** What the screen keeps in the local attendance table (what its save sends). */
    private static List<Attendance> stored(Activity take) {
        // Opens a new handler on each call, so every poll reads the table as it is at that moment.
        return new DatabaseHandler(take).getallattendance_man();
    }

    /** Runs the click, answers YES to the confirmation it asks and returns the dialog that tells how the save went. */
    private static AlertDialog saved(Runnable click) {
        AlertDialog confirm = alertAfter(click);
        // The second alert is the one shown after YES, reporting success or the error.
        return alertAfter(() -> confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
    }

    private static String dmy(LocalDate d) {
        // Day 5 of month 3 becomes "05-03-" followed by the year padded to four digits.
        return String.format("%02d-%02d-%04d", d.getDayOfMonth(), d.getMonthValue(), d.getYear());
    }

    private JSONObject teacher(int id) {
        // Finds the server's teachers entry whose teacher_id matches.
        return record("teachers", "teacher_id", id);
    }
}
