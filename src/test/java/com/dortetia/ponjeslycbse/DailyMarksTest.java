/*
 * Covers a daily test from end to end. A teacher picks a class, a date and a subject, enters marks
 * and saves through two alerts. The marks are then read back on the single-subject and all-subject
 * views, and, after switching to another phone, on the parent's daily exam calendar. The helpers
 * chain the picker steps in the order the screens need: class dialog, date, subject, then the next
 * activity. A second test checks that a date after today is refused and the dialog stays open.
 */
package com.dortetia.ponjeslycbse;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

public class DailyMarksTest extends ExamsTestBase {
    /**
     * Matches the dd-MM-yyyy text that the date field shows and the TIMESTAMP extra carries.
     */
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    /** A past day of this month that holds no test yet (the seed's are the two days before today). */
    private static final LocalDate DAY = LocalDate.now().getDayOfMonth() > 3 ? LocalDate.now().withDayOfMonth(1) : LocalDate.now();

    /** Picks a day with the subject dialog's date picker. */
    private static void pickDate(ActivitySelectClassDaily picker, Dialog dialog, LocalDate day) {
        // Clicking the date field shows the picker fragment. Idling the main looper lets that
        // transaction run before the fragment is looked up by tag.
        dialog.findViewById(R.id.editdate1).performClick();
        ShadowLooper.idleMainLooper();
        DatePickerDialog dpd = (DatePickerDialog) picker.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        // The picker counts months from zero, hence the minus one. For example, March is passed as
        // 2.
        dpd.onDayOfMonthSelected(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // Selecting a day only moves the picker. Its OK button is what delivers the date to the
        // dialog.
        dpd.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** From the hub's Daily Exams row, Enter Marks (button2) or Marks (button3) for class V - A, DAY and a subject. */
    private static <T extends Activity> T open(ActivityExamsMore hub, int button, String subject, Class<T> type) {
        ActivitySelectClassDaily picker = action(hub, "Daily Exams", button, ActivitySelectClassDaily.class);
        Dialog dialog = pickClass(picker, "V - A");
        pickDate(picker, dialog, DAY);
        // Checking the field before choosing the subject confirms the picked date was accepted,
        // not refused.
        assertEquals(DAY.format(DMY), ((EditText) dialog.findViewById(R.id.editdate1)).getText().toString());
        chooseSubject(dialog, subject);
        return next(picker, type);
    }

    @Test
    public void aDailyTestsMarksComeBackOnTheViewsAndToTheParent() {
        ActivityExamsMore hub = examsHub(MEENA, ActivityTeacher.class);
        ActivityGetMarksDaily marks = open(hub, R.id.button2, "Science", ActivityGetMarksDaily.class);
        // The chosen day reaches the marks screen as the formatted TIMESTAMP extra.
        assertEquals(DAY.format(DMY), marks.getIntent().getStringExtra("TIMESTAMP"));
        RecyclerView sheet = marks.findViewById(R.id.recyclerView);
        waitFor(() -> sheet.getAdapter() != null && sheet.getChildCount() > 0);
        assertEquals(List.of("Anu Kumar", "Divya Rao"), rows(sheet, R.id.name));
        ((EditText) marks.findViewById(R.id.exam_title)).setText("Plants quiz");
        // Ticking absent on the first student stores AB for them instead of a number.
        row(sheet, 0).findViewById(R.id.absentcb).performClick();
        ((EditText) row(sheet, 1).findViewById(R.id.marks)).setText("17");
        // Save asks for confirmation first. The alert after the positive button reports the
        // result.
        AlertDialog sure = alertAfter(() -> marks.findViewById(R.id.save_btn).performClick());
        AlertDialog done = alertAfter(() -> sure.getButton(BUTTON_POSITIVE).performClick());
        assertEquals("Marks Updated Successfully", shadowOf(done).getMessage());
        JSONObject saved = record("daily_exams", "class_id", 1, "sub_id", 3, "date", DAY);
        assertEquals("Plants quiz", saved.optString("exam_title"));
        // Marks are keyed by student id: the absent first student holds AB, and the second holds
        // the 17 typed in.
        assertEquals("{\"1\":\"AB\",\"3\":\"17\"}", saved.optJSONObject("marks").toString());

        ActivityViewMarksDaily one = open(hub, R.id.button3, "Science", ActivityViewMarksDaily.class);
        RecyclerView list = one.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(List.of("AB", "17"), rows(list, R.id.marks));
        assertEquals(DAY.format(DMY) + "-V - A", one.getSupportActionBar().getTitle());
        assertEquals("Plants quiz", one.getSupportActionBar().getSubtitle());

        // Choosing "View all Subjects" as the subject opens the table across every subject instead
        // of one subject's list.
        ActivityViewAllMarksDaily all = open(hub, R.id.button3, "View all Subjects", ActivityViewAllMarksDaily.class);
        View table = all.findViewById(R.id.mark_view);
        waitFor(() -> table.getVisibility() == View.VISIBLE && !cells(table).isEmpty());
        List<List<String>> cells = cells(table);
        assertEquals(List.of("English", "Maths", "Science"), cells.get(0).subList(1, 4));
        // Subjects with no daily test on DAY show a dash, so only the Science column holds marks.
        assertEquals(List.of(List.of("Anu Kumar", "-", "-", "AB"), List.of("Divya Rao", "-", "-", "17")), cells.subList(1, 3));

        anotherPhone();
        ActivityExams exams = tile(parentHome(DIVYAS_PARENT), R.string.menu_exam, ActivityExams.class);
        RecyclerView examList = exams.findViewById(R.id.recyclerView);
        waitFor(() -> examList.getChildCount() > 0);
        row(examList, R.id.title, "Daily Exams").performClick();
        ActivityDailyExam daily = next(exams, ActivityDailyExam.class);
        MaterialCalendarView cal = daily.findViewById(R.id.calendarView);
        CalendarDay day = CalendarDay.from(DAY.getYear(), DAY.getMonthValue() - 1, DAY.getDayOfMonth());
        // The day's dot appears once the month's tests have loaded. Clicking before that would
        // find no marks to show.
        waitFor(() -> dots(cal).containsKey(day));
        clickDay(cal, DAY);
        View parentTable = daily.findViewById(R.id.mark_view);
        assertEquals(View.VISIBLE, parentTable.getVisibility());
        // One row per subject tested that day. The portion is empty because none was entered.
        assertEquals(List.of(List.of("Subject", "Marks", "Portion"), List.of("Science", "17", "")), cells(parentTable));
    }

    @Test
    public void aFutureDateIsRefused() {
        ActivitySelectClassDaily picker = action(examsHub(MEENA, ActivityTeacher.class), "Daily Exams", R.id.button2, ActivitySelectClassDaily.class);
        Dialog dialog = pickClass(picker, "V - A");
        // Tomorrow is after today whatever the date, so this choice is always out of range.
        pickDate(picker, dialog, LocalDate.now().plusDays(1));
        assertEquals("Invalid Date!", ShadowToast.getTextOfLatestToast());
        // The refused date leaves the field at today, and the dialog stays open for another
        // choice.
        assertEquals(LocalDate.now().format(DMY), ((EditText) dialog.findViewById(R.id.editdate1)).getText().toString());
        assertTrue(dialog.isShowing());
    }
}
