/*
 * Drives the parent home's grid tiles for two seeded parent numbers and checks what each opened
 * screen shows against the server stub's data. Each test opens a home for a number, taps a tile,
 * and waits until the asynchronous load has filled a list or table before comparing the visible
 * text. Dates come from day(), so the expected strings follow the current date rather than fixed
 * calendar days. The last test swaps the connectivity manager's active network and the stored auth
 * key to exercise the offline reload panel and the forced return to the number screen.
 */
package com.dortetia.ponjeslycbse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The parent's screens opened from the home's grid: events, fees, timetable, top students, teachers, activities. */
public class ParentScreensTest extends AppTestBase {
    /**
     * Mobile numbers the two parents log in with. RAVI's fees tile opens a child chooser, while
     * LAKSHMI's timetable comes straight from one child's class.
     */
    static final String RAVI = "9000000001", LAKSHMI = "9000000002";

    @Test
    public void eventsListsTheParentsEventsAndOpensOne() {
        ActivityEvents events = tile(parentHome(RAVI), R.string.menu_events, ActivityEvents.class);
        RecyclerView list = events.findViewById(R.id.recyclerView);
        // Waits until the recycler has laid out exactly two rows, which only happens once the
        // fetched events are bound.
        waitFor(() -> list.getChildCount() == 2);
        // The staff's training is not a parent's event; the soonest comes first.
        assertEquals(List.of("Open house", "Annual Day"), rows(list, R.id.title));
        // A one-day event prints its start and end joined by " - ", so day(3) appears on both
        // sides.
        assertEquals(day(3) + " - " + day(3), text(list.getChildAt(0).findViewById(R.id.timestamp)));

        // The second row is the later Annual Day. Its tap opens an info dialog instead of starting
        // another activity, so the latest dialog is read next.
        list.getChildAt(1).findViewById(R.id.lyt_parent).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Annual Day", text(info.findViewById(R.id.info_title)));
        // The content joins the description, the From date and the To date with a blank line
        // between each part.
        assertEquals("Cultural programme in the school hall.\n\nFrom: " + day(14) + "\n\nTo: " + day(14), text(info.findViewById(R.id.info_content)));
    }

    @Test
    public void feesOfTheChosenChild() {
        ActivityParent home = parentHome(RAVI);
        // This tile opens a chooser dialog rather than a screen, so the child is picked before the
        // fees activity can be followed.
        tap(home, R.string.menu_fees);
        // The chooser's rows are ripple layouts, which hand taps to their content.
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.child2)).getChildAt(0).performClick();
        ActivityFees fees = next(home, ActivityFees.class);
        // mark_views turning visible marks the end of the fees load. Reading the text views before
        // that would see their initial values.
        waitFor(() -> fees.findViewById(R.id.mark_views).getVisibility() == View.VISIBLE);

        // Amounts print as the rupee sign, a period and the plain number, with no digit grouping.
        assertEquals("Total Amount: ₹.45000", text(fees.findViewById(R.id.totala)));
        assertEquals("Paid Amount: ₹.20000", text(fees.findViewById(R.id.totalp)));
        assertEquals("Transport: ₹.6000", text(fees.findViewById(R.id.vanamt)));
        assertEquals("Hostel: ₹.12000", text(fees.findViewById(R.id.hostelamt)));
        // Due matches total minus paid, 45000 - 20000 = 25000. Transport and hostel are shown
        // apart and are not added on top.
        assertEquals("Due: ₹.25000", text(fees.findViewById(R.id.totalb)));
        // The first joined row is the header. One payment follows, dated 80 days before today.
        assertEquals(List.of("# | Date | Amount | Description | Mode", "1 | " + day(-80) + " | ₹.20000 | Term 1 fee | Cheque"),
                tableRows(fees.findViewById(R.id.mark_view)));
    }

    @Test
    public void timetableOfTheOnlyChildsClass() {
        ActivityTimetable timetable = tile(parentHome(LAKSHMI), R.string.menu_timetable, ActivityTimetable.class);
        View table = timetable.findViewById(R.id.mark_view);
        // tableRows flattens every nested TableRow, so an empty result means the timetable has not
        // been built yet.
        waitFor(() -> !tableRows(table).isEmpty());

        // The action bar title is the child's class and section. The subtitle names the screen.
        assertEquals("V - A", timetable.getSupportActionBar().getTitle().toString());
        assertEquals("Time Table", timetable.getSupportActionBar().getSubtitle().toString());
        List<String> rows = tableRows(table);
        // The header row holds the period times. Each later row starts with a weekday name.
        assertEquals("Day | 09:00-09:45 | 09:45-10:30 | 10:45-11:30", rows.get(0));
        assertEquals("Monday | English | Maths | Science", rows.get(1));
        // Saturday's last cell is empty, so its joined row ends with " | " followed by nothing.
        assertEquals("Saturday | Science | Maths | ", rows.get(6));
        // One header row plus six weekdays, Monday to Saturday.
        assertEquals(7, rows.size());
    }

    @Test
    public void topStudentsOfEachClassWithTheirRanks() {
        ActivityTopStudents top = tile(parentHome(RAVI), R.string.menu_topstudents, ActivityTopStudents.class);
        RecyclerView list = top.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(List.of("V - A", "XI - Science"), rows(list, R.id.name));

        View science = list.getChildAt(1);
        science.findViewById(R.id.lyt_parent).performClick();
        // Advances the main looper by 300 ms so work posted with a delay after the tap can run
        // before the test waits on the nested list.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // rv_parent sits inside the tapped class row itself, not in the screen's main list.
        RecyclerView students = science.findViewById(R.id.rv_parent);
        waitFor(() -> students.getChildCount() == 2);
        // Arjun's three subjects make 230 in the last exam, Priya's 222.
        assertEquals(List.of("Arjun Kumar", "Priya Thomas"), rows(students, R.id.name));
        // Each nested student row repeats its class name.
        assertEquals("XI - Science", text(students.getChildAt(0).findViewById(R.id.classname)));
    }

    @Test
    public void teachersListedPageByPage() {
        ActivityTeachers teachers = tile(parentHome(RAVI), R.string.menu_teacher, ActivityTeachers.class);
        RecyclerView list = teachers.findViewById(R.id.recyclerView);
        // The loading footer must also be hidden. Otherwise the next-page request could still be
        // in flight when the rows are counted.
        waitFor(() -> list.getChildCount() == 2 && teachers.findViewById(R.id.bottom_loading).getVisibility() != View.VISIBLE);
        // Shown rows asked for the next page, which is empty: the list stays as it is.
        assertEquals(List.of("Meena Iyer", "Prakash Menon"), rows(list, R.id.name));
        // The adapter holds only the two teachers, so the empty next page added no items.
        assertEquals(2, list.getAdapter().getItemCount());
        // The not-found panel stays hidden because rows exist.
        assertEquals(View.GONE, teachers.findViewById(R.id.lyt_not_found).getVisibility());
    }

    @Test
    public void activitiesListOpensTheirFiles() {
        ActivityActivities activities = tile(parentHome(RAVI), R.string.menu_activities, ActivityActivities.class);
        ListView list = activities.findViewById(R.id.listView);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Quiz club", text(list.getChildAt(0).findViewById(android.R.id.text1)));
        // The second line of each item is the date, a newline, then the description.
        assertEquals(day(-5) + "\nRules of the inter-house quiz.", text(list.getChildAt(0).findViewById(android.R.id.text2)));
        assertEquals("Tree planting", text(list.getChildAt(1).findViewById(android.R.id.text1)));

        // Clicks position 0 with id 0, which is the Quiz club item.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = shadowOf(activities).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The file link is the ACT_FILES prefix with the file name appended.
        assertEquals(ConstValue.ACT_FILES + "quiz_rules.txt", open.getDataString());
    }

    @Test
    public void screensWithoutNetworkOrWithAnExpiredKey() {
        ActivityParent home = parentHome(RAVI);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after the offline part.
        NetworkInfo online = cm.getActiveNetworkInfo();

        // Offline the list offers a reload, which works once the network is back.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityEvents events = tile(home, R.string.menu_events, ActivityEvents.class);
        // Opening the screen without a network shows this toast at once, without waiting on any
        // fetch.
        assertEquals("No Internet.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, events.findViewById(R.id.reload_layout).getVisibility());
        // Restoring the saved network lets the reload tap succeed.
        shadowOf(cm).setActiveNetworkInfo(online);
        events.findViewById(R.id.reload_layout).performClick();
        RecyclerView list = events.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() == 2);

        // A key the server no longer knows sends the parent back to the number screen.
        new CommonClass(home).setSession(ConstValue.USER_AUTHKEY, "stale");
        ActivityTopStudents top = tile(home, R.string.menu_topstudents, ActivityTopStudents.class);
        // Waits until the server's rejection of the stale key has produced a showing alert.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(top, ActivityGetMobile.class);
        // After confirming, the stored user id reads back empty, so the parent is logged out.
        assertEquals("", new CommonClass(home).getSession(ConstValue.USER_ID));
    }

    // ---- helpers ----

    /** Taps the grid tile with this label (for tiles that open a chooser rather than a screen). */
    private static String text(View v) {
        // The cast is unchecked, so passing a view that is not a TextView throws
        // ClassCastException.
        return ((TextView) v).getText().toString();
    }

    /** The rows of a table view, each as its cells joined by " | ". */
    private static List<String> tableRows(View v) {
        List<String> rows = new ArrayList<>();
        // A TableRow ends the walk. Its direct children are read as cells and are not searched
        // further.
        if (v instanceof TableRow) {
            List<String> cells = new ArrayList<>();
            for (int i = 0; i < ((TableRow) v).getChildCount(); i++) cells.add(text(((TableRow) v).getChildAt(i)));
            rows.add(String.join(" | ", cells));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) rows.addAll(tableRows(((ViewGroup) v).getChildAt(i)));
        }
        return rows;
    }

    /** A day from today as the server writes it (dd-MM-yyyy). */
    private static String day(int fromToday) {
        // Negative offsets give past days. For example, day(-80) is eighty days before today, in
        // the same dd-MM-yyyy form the screens print.
        return LocalDate.now().plusDays(fromToday).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }
}
