/*
 * Tests exam marks from the staff Exams hub through the server's exam_marks rows. open() taps an
 * exam's action, picks class V - A and a subject, and returns whichever screen follows. sheet()
 * waits for the mark list, and maxMarkDialog() and typeMax() answer the maximum and pass mark
 * prompt that appears when the subject has none. save() goes through the confirmation and success
 * dialogs and checks that the sheet then closes. record() reads the saved row by exam id, class id
 * and subject id.
 */
package com.dortetia.ponjeslycbse;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dortetia.ponjeslycbse.models.Marks;
import com.dortetia.ponjeslycbse.utils.DatabaseHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Extends ExamsTestBase to use its staff numbers and its hub, exam dialog and table helpers.
 */
public class MarksTest extends ExamsTestBase {

    /** From the hub, an exam's Enter Marks (button2) or Marks (button3) for class V - A and a subject. */
    private static <T extends Activity> T open(ActivityExamsMore hub, String exam, int button, String subject, Class<T> type) {
        // Both the Enter Marks and the Marks actions go through the class and subject picker.
        ActivitySelectClass picker = action(hub, exam, button, ActivitySelectClass.class);
        chooseSubject(pickClass(picker, "V - A"), subject);
        // The screen type depends on the subject: "View all Subjects" under Marks opens
        // ActivityViewAllMarks instead of ActivityViewMarks.
        return next(picker, type);
    }

    /** The mark sheet's list once loaded, and the dialog asking for the maximum mark when there is none yet. */
    private static RecyclerView sheet(ActivityGetMarks marks) {
        RecyclerView list = marks.findViewById(R.id.recyclerView);
        // Waits for both an adapter and a bound row, so rows can be read straight away.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    private static Dialog maxMarkDialog() {
        // The prompt appears only after the sheet has loaded, so the wait is for the latest dialog
        // to contain the maximum mark field.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.maxmark) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void typeMax(Dialog max, String full, String pass) {
        ((EditText) max.findViewById(R.id.maxmark)).setText(full);
        ((EditText) max.findViewById(R.id.passmark)).setText(pass);
        // The OK validates both fields; the dialog closes only when both are filled.
        max.findViewById(R.id.ok_txt).performClick();
    }

    private static void mark(RecyclerView list, int row, String mark) {
        ((EditText) row(list, row).findViewById(R.id.marks)).setText(mark);
    }

    /** Save, "Are you Sure?" YES, and the OK of "Marks Updated Successfully". */
    private static void save(ActivityGetMarks marks) {
        AlertDialog sure = alertAfter(() -> marks.findViewById(R.id.save_btn).performClick());
        assertEquals("Are you Sure?", shadowOf(sure).getMessage());
        AlertDialog done = alertAfter(() -> sure.getButton(BUTTON_POSITIVE).performClick());
        assertEquals("Marks Updated Successfully", shadowOf(done).getMessage());
        done.getButton(BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(marks.isFinishing());
    }

    @Test
    public void teacherEntersMarksAndAnAbsenceUnderTheMaximumSheSets() {
        ActivityGetMarks marks = open(examsHub(MEENA, ActivityTeacher.class), "Annual", R.id.button2, "English", ActivityGetMarks.class);
        RecyclerView list = sheet(marks);
        assertEquals(List.of("Anu Kumar", "Divya Rao"), rows(list, R.id.name));
        assertEquals("Annual-V - A", marks.getSupportActionBar().getTitle());
        // English in the Annual exam has no maximum yet, so the prompt appears.
        Dialog max = maxMarkDialog();   // the exam has no maximum mark for this subject yet
        typeMax(max, "50", "18");
        assertFalse(max.isShowing());
        // The subtitle shows the limits just typed.
        assertEquals("Max:50/ Pass:18", marks.getSupportActionBar().getSubtitle());

        mark(list, 0, "45");
        // Ticking absent disables the row's mark field.
        row(list, 1).findViewById(R.id.absentcb).performClick();
        assertFalse(row(list, 1).findViewById(R.id.marks).isEnabled());
        // Marks are written to the local table as they are typed, before any save.
        List<Marks> local = new DatabaseHandler(marks).getallmarks();
        assertEquals("45", local.get(0).getMarks());
        assertEquals(1, local.get(1).getAbsent());
        save(marks);

        // exam_id 3 is Annual, class_id 1 is V - A, and sub_id 1 is English.
        JSONObject saved = record("exam_marks", "exam_id", 3, "class_id", 1, "sub_id", 1);
        assertEquals("50", saved.optString("full_mark"));
        assertEquals("18", saved.optString("pass_mark"));
        // Marks are keyed by student id (the second row is student 3), and an absence is stored as
        // "AB".
        assertEquals("{\"1\":\"45\",\"3\":\"AB\"}", saved.optJSONObject("marks").toString());
    }

    @Test
    public void savedMarksComeBackOnTheSubjectView() {
        ActivityExamsMore hub = examsHub(MEENA, ActivityTeacher.class);
        ActivityGetMarks marks = open(hub, "Half Yearly", R.id.button2, "English", ActivityGetMarks.class);
        RecyclerView sheet = sheet(marks);
        // The earlier saved mark is shown as "88.0"; after the save, the view shows "91" as typed.
        assertEquals("88.0", ((EditText) row(sheet, 0).findViewById(R.id.marks)).getText().toString());
        mark(sheet, 0, "91");
        save(marks);

        ActivityViewMarks view = open(hub, "Half Yearly", R.id.button3, "English", ActivityViewMarks.class);
        RecyclerView list = view.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(List.of("Anu Kumar", "Divya Rao"), rows(list, R.id.name));
        // The second student's saved 71 is unchanged by the save.
        assertEquals(List.of("91", "71"), rows(list, R.id.marks));
        assertEquals("Half Yearly-V - A", view.getSupportActionBar().getTitle());
        // The subtitle prefixes the subject to the exam's stored limits, and the save button is
        // hidden when marks exist.
        assertEquals("English-Max:100/ Pass:35", view.getSupportActionBar().getSubtitle());
        assertEquals(View.GONE, view.findViewById(R.id.save_btn).getVisibility());

        // a subject with no marks offers to add them
        ActivityViewMarks none = open(hub, "Half Yearly", R.id.button3, "Maths", ActivityViewMarks.class);
        Button add = none.findViewById(R.id.save_btn);
        // With no marks, the save button is reused as a link whose text invites adding them.
        waitFor(() -> add.getText().toString().equals("No Marks Added, Click to Add Marks"));
        add.performClick();
        // It opens the entry sheet for the same subject, Maths with id 2.
        assertEquals(2, next(none, ActivityGetMarks.class).getIntent().getIntExtra("SUBJECT_ID", 0));
    }

    @Test
    public void allSubjectsMarksShowAsATable() {
        // The admin's hub works the same way; "View all Subjects" opens the table view.
        ActivityViewAllMarks all = open(examsHub(ADMIN, ActivityAdmin.class), "Unit Test 1", R.id.button3, "View all Subjects", ActivityViewAllMarks.class);
        View table = all.findViewById(R.id.mark_view);
        waitFor(() -> table.getVisibility() == View.VISIBLE);
        // Total adds the numeric marks, so 42+47+39 gives 128 out of 150, and Percent is
        // 128/150*100, shown as 85.3; "AB" adds nothing, so 35+41 gives 76 and 50.7.
        assertEquals(List.of(
                List.of("Students | Subjects", "English", "Maths", "Science", "Total", "Percent"),
                List.of("Anu Kumar", "42", "47", "39", "128 / 150", "85.3"),
                List.of("Divya Rao", "35", "AB", "41", "76 / 150", "50.7")), cells(table));
        assertEquals("Unit Test 1", all.getSupportActionBar().getTitle());
        assertEquals("V - A", all.getSupportActionBar().getSubtitle());
    }

    @Test
    public void anEmptyMaximumIsRefusedWhileMarksAboveItOrEmptyGoAsTyped() {
        ActivityGetMarks marks = open(examsHub(MEENA, ActivityTeacher.class), "Half Yearly", R.id.button2, "Science", ActivityGetMarks.class);
        RecyclerView list = sheet(marks);
        Dialog max = maxMarkDialog();
        // Two empty fields are refused with a toast.
        typeMax(max, "", "");
        assertEquals("Please Enter the Marks!", ShadowToast.getTextOfLatestToast());
        // An empty pass mark alone keeps the dialog open.
        typeMax(max, "50", "");
        assertTrue(max.isShowing());
        typeMax(max, "50", "18");
        assertFalse(max.isShowing());

        mark(list, 0, "60");   // above the maximum: the app has no check
        // An empty mark leaves that student out of the saved marks altogether.
        mark(list, 1, "");
        save(marks);
        // exam_id 2 is Half Yearly and sub_id 3 is Science.
        JSONObject saved = record("exam_marks", "exam_id", 2, "class_id", 1, "sub_id", 3);
        assertEquals("50", saved.optString("full_mark"));
        assertEquals("{\"1\":\"60\"}", saved.optJSONObject("marks").toString());
    }
}
