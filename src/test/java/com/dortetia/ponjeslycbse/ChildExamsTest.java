/*
 * Robolectric tests for a parent's view of a child's exams. Each test logs in as the parent, opens
 * the exams tile, and then either taps an exam row followed by one of the buttons in its dialog
 * or, for daily tests, taps the row directly. The screens show their data in a LegacyTableView,
 * and table turns the TableLayout it builds into rows of cell strings so whole tables can be
 * compared. The daily-test check reads the calendar's dots and then the marks table for a clicked
 * day.
 */
package com.dortetia.ponjeslycbse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.levitnudi.legacytableview.LegacyTableView;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** A parent's child (Divya Rao, class V, the only child of 9000000002): exams, their tables, and daily tests. */
public class ChildExamsTest extends AppTestBase {
    /**
     * Every expected date in the timetable and the daily tests is counted back from this value.
     */
    private static final LocalDate TODAY = LocalDate.now();

    @Test
    public void examsOpenMarksAttendancePortionsAndTimetable() {
        ActivityExams exams = tile(parentHome("9000000002"), R.string.menu_exam, ActivityExams.class);
        RecyclerView list = exams.findViewById(R.id.recyclerView);
        // The list asks for its second (empty) page when it reaches its end: the "Daily Exams" row stays one.
        waitFor(() -> exams.cur_page == 2 && exams.findViewById(R.id.bottom_loading).getVisibility() == View.GONE);
        // Four rows with no duplicates, so loading the second page added nothing.
        assertEquals(List.of("Daily Exams", "Unit Test 1", "Half Yearly", "Annual"), rows(list, R.id.title));

        // The button3 action opens the marks screen.
        ActivityMarks marks = action(exams, "Unit Test 1", R.id.button3, ActivityMarks.class);
        assertEquals(List.of(List.of("Subject", "Marks", "Pass Mark", "Max Mark"), List.of("English", "35", "18", "50"),
                List.of("Maths", "AB", "18", "50"), List.of("Science", "41", "18", "50")), table(marks));
        // 35 plus 41 makes 76, with AB counting as nothing; three subjects at 50 each make 150.
        assertEquals("Total: 76 / 150", footer(marks));

        ActivityExamAttendance attendance = action(exams, "Unit Test 1", R.id.button1, ActivityExamAttendance.class);
        RecyclerView subjects = attendance.findViewById(R.id.recyclerView);
        // Waits for the three subject rows to be laid out before reading them.
        waitFor(() -> subjects.getChildCount() == 3);
        assertEquals(List.of("English", "Maths", "Science"), rows(subjects, R.id.name));
        // Each subject shows one of three states, including one for attendance not yet taken.
        assertEquals(List.of("Present", "Absent", "Not Taken"), rows(subjects, R.id.atten));

        // Portions and timetable keep their header row when reloaded.
        ActivityExamPortions portions = action(exams, "Half Yearly", R.id.button6, ActivityExamPortions.class);
        List<List<String>> portionRows = List.of(List.of("Subject", "Portion"), List.of("English", "Lessons 1 to 5, poems 1 to 3"),
                List.of("Maths", "Fractions, decimals, geometry basics"));
        assertEquals(portionRows, table(portions));
        // After the reload, the same rows, header included, must come back once.
        shadowOf(portions).clickMenuItem(R.id.action_reload);
        assertEquals(portionRows, table(portions));

        ActivityExamTimetable timetable = action(exams, "Half Yearly", R.id.button4, ActivityExamTimetable.class);
        DateTimeFormatter dmy = DateTimeFormatter.ofPattern("dd-MM-yyyy");
        // The timetable dates are relative to today, formatted dd-MM-yyyy like the screen.
        List<List<String>> timetableRows = List.of(List.of("Date", "Subject", "Time"),
                List.of(TODAY.minusDays(10).format(dmy), "English", "10:00 - 12:00"), List.of(TODAY.minusDays(8).format(dmy), "Maths", "10:00 - 12:00"));
        assertEquals(timetableRows, table(timetable));
        shadowOf(timetable).clickMenuItem(R.id.action_reload);
        assertEquals(timetableRows, table(timetable));
    }

    @Test
    public void dailyTestsMarkTheMonthAndShowADaysMarks() {
        ActivityExams exams = tile(parentHome("9000000002"), R.string.menu_exam, ActivityExams.class);
        RecyclerView list = exams.findViewById(R.id.recyclerView);
        // Daily Exams opens its screen directly, without the action dialog the other exams use.
        row(list, R.id.title, "Daily Exams").performClick();
        ActivityDailyExam daily = next(exams, ActivityDailyExam.class);
        MaterialCalendarView cal = daily.findViewById(R.id.calendarView);
        LegacyTableView marks = daily.findViewById(R.id.mark_view);
        waitLoaded();
        // Divya's seed tests: English spelling yesterday (absent), Maths tables the day before.
        LocalDate spelling = TODAY.minusDays(1), tables = TODAY.minusDays(2);
        if (spelling.getMonthValue() != TODAY.getMonthValue()) {
            // When yesterday lies in the previous month, the calendar is moved back so that
            // yesterday is visible.
            showPreviousMonth(cal);
        }
        assertEquals(days(cal, spelling, tables), dots(cal).keySet());
        // The marks table stays hidden until a day is clicked.
        assertEquals(View.INVISIBLE, marks.getVisibility());

        clickDay(cal, spelling);
        assertEquals(View.VISIBLE, marks.getVisibility());
        assertEquals(List.of(List.of("Subject", "Marks", "Portion"), List.of("English", "AB", "Lesson 4 words")), table(daily));
        // The day before can fall outside the shown month even when yesterday does not: on the
        // 2nd, yesterday is the 1st but the day before is in the previous month, so that day is
        // only clicked when shown.
        if (!days(cal, tables).isEmpty()) {
            clickDay(cal, tables);
            assertEquals(List.of(List.of("Subject", "Marks", "Portion"), List.of("Maths", "15", "Tables 2 to 10")), table(daily));
        }
    }

    /** Taps an exam, then one of the actions its dialog offers, and returns the screen that opens. */
    private static <T extends Activity> T action(ActivityExams exams, String exam, int button, Class<T> type) {
        row(exams.findViewById(R.id.recyclerView), R.id.title, exam).performClick();
        // Clicks a button in the dialog the exam tap opened, then next returns the screen it
        // started.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return next(exams, type);
    }

    /** The rows of the screen's table once it is shown, the title row first. */
    private static List<List<String>> table(Activity screen) {
        LegacyTableView view = screen.findViewById(R.id.mark_view);
        View loading = screen.findViewById(R.id.loading_layout);
        // Some screens have no loading panel, so null counts as finished.
        waitFor(() -> view.getVisibility() == View.VISIBLE && (loading == null || loading.getVisibility() == View.GONE));
        List<List<String>> rows = new ArrayList<>();
        // The LegacyTableView builds its TableLayout inside itself, so the test searches for it
        // depth-first.
        TableLayout table = find(view, TableLayout.class);
        for (int r = 0; r < table.getChildCount(); r++) {
            List<String> cells = new ArrayList<>();
            TableRow row = (TableRow) table.getChildAt(r);
            // Every cell is read as a TextView, in column order.
            for (int c = 0; c < row.getChildCount(); c++) cells.add(((TextView) row.getChildAt(c)).getText().toString());
            rows.add(cells);
        }
        return rows;
    }

    private static String footer(Activity screen) {
        TableLayout table = find(screen.findViewById(R.id.mark_view), TableLayout.class);
        // The total is read from the second child of the table's parent view.
        return ((TextView) ((ViewGroup) table.getParent()).getChildAt(1)).getText().toString();
    }

    private static <V extends View> V find(View v, Class<V> type) {
        // Depth-first, returning the first match, which can be v itself, or null when no
        // descendant matches.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }
}
