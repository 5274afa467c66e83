/*
 * Tests the exam portion editor and the per-class portion and exam timetable views reached from
 * the exams hub. editor() walks from the hub through the class picker and subject chooser to the
 * editor, then waits for the portion to load. The tests save text and check the server record
 * keyed by exam, class and subject ids, then reopen the editor to see it load again. A separate
 * test checks that too-short input is refused without any record being created.
 */
package com.dortetia.ponjeslycbse;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

/**
 * MEENA, ADMIN and the hub, picker, record and cells helpers come from ExamsTestBase.
 */
public class PortionsTest extends ExamsTestBase {

    /** From the hub, the exam's Enter Portions for class V - A and a subject; waits for the portion to load. */
    private static ActivityNewExamPortion editor(ActivityExamsMore hub, String exam, String subject) {
        ActivitySelectClass picker = action(hub, exam, R.id.button5, ActivitySelectClass.class);
        chooseSubject(pickClass(picker, "V - A"), subject);
        ActivityNewExamPortion editor = next(picker, ActivityNewExamPortion.class);
        // lyt_found becoming visible means the portion fetch has finished, so the message box
        // already holds any saved text.
        waitFor(() -> editor.findViewById(R.id.lyt_found).getVisibility() == View.VISIBLE);
        return editor;
    }

    /**
     * The message box that holds the portion text, both as loaded and as typed.
     */
    private static EditText text(ActivityNewExamPortion editor) {
        return editor.findViewById(R.id.message);
    }

    @Test
    public void aSavedPortionLoadsAgain() {
        ActivityExamsMore hub = examsHub(MEENA, ActivityTeacher.class);
        ActivityNewExamPortion editor = editor(hub, "Half Yearly", "English");
        assertEquals("Lessons 1 to 5, poems 1 to 3", text(editor).getText().toString());
        // The title joins the exam name and the class with "-". The subtitle names the subject.
        assertEquals("Half Yearly-V - A", editor.getSupportActionBar().getTitle());
        assertEquals("English Portion", editor.getSupportActionBar().getSubtitle());

        text(editor).setText("Lessons 1 to 6, all poems");
        // alertAfter returns the alert that this click leads to, here the server's answer to the
        // update.
        AlertDialog done = alertAfter(() -> editor.findViewById(R.id.button1).performClick());
        assertEquals("Portion Updated Successfully", shadowOf(done).getMessage());
        done.getButton(BUTTON_POSITIVE).performClick();
        // Idling after OK lets the dismiss handler run, which finishes the editor.
        ShadowLooper.idleMainLooper();
        assertTrue(editor.isFinishing());
        // exam_id 2, class_id 1 and sub_id 1 is the Half Yearly, V - A, English record, which now
        // holds the new text.
        assertEquals("Lessons 1 to 6, all poems", record("exam_portions", "exam_id", 2, "class_id", 1, "sub_id", 1).optString("portion"));

        // A fresh editor for the same exam and subject loads the saved text, not the seeded one.
        assertEquals("Lessons 1 to 6, all poems", text(editor(hub, "Half Yearly", "English")).getText().toString());
    }

    @Test
    public void anEmptyPortionIsRefused() {
        ActivityNewExamPortion editor = editor(examsHub(MEENA, ActivityTeacher.class), "Annual", "Science");
        assertEquals("", text(editor).getText().toString());
        // Both the empty string and the two-letter "ab" get the same toast, so short input is
        // refused as well as blank.
        for (String portion : new String[]{"", "ab"}) {
            text(editor).setText(portion);
            editor.findViewById(R.id.button1).performClick();
            assertEquals("Please enter the Portion!", ShadowToast.getTextOfLatestToast());
        }
        // No record for Annual (exam 3), V - A, Science (sub 3) means neither attempt reached the
        // server.
        assertEquals(null, record("exam_portions", "exam_id", 3, "class_id", 1, "sub_id", 3));
    }

    @Test
    public void anExamsPortionsAndTimetableShowForAClass() {
        ActivityExamsMore hub = examsHub(ADMIN, ActivityAdmin.class);
        // button6 on the exam's row leads to the portions view. button4 later leads to the exam
        // timetable.
        ActivitySelectClass2stu picker = action(hub, "Half Yearly", R.id.button6, ActivitySelectClass2stu.class);
        row(picker.findViewById(R.id.recyclerView), R.id.name, "V - A").performClick();
        ActivityExamPortions portions = next(picker, ActivityExamPortions.class);
        View table = portions.findViewById(R.id.mark_view);
        // Both visibility and a non-empty table are needed before the cells are complete.
        waitFor(() -> table.getVisibility() == View.VISIBLE && !cells(table).isEmpty());
        assertEquals(List.of(
                List.of("Subject", "Portion"),
                List.of("English", "Lessons 1 to 5, poems 1 to 3"),
                List.of("Maths", "Fractions, decimals, geometry basics")), cells(table));
        assertEquals("Half Yearly", portions.getSupportActionBar().getTitle());
        assertEquals("V - A", portions.getSupportActionBar().getSubtitle());

        picker = action(hub, "Half Yearly", R.id.button4, ActivitySelectClass2stu.class);
        row(picker.findViewById(R.id.recyclerView), R.id.name, "V - A").performClick();
        ActivityExamTimetable timetable = next(picker, ActivityExamTimetable.class);
        View times = timetable.findViewById(R.id.mark_view);
        waitFor(() -> times.getVisibility() == View.VISIBLE && !cells(times).isEmpty());
        DateTimeFormatter dmy = DateTimeFormatter.ofPattern("dd-MM-yyyy");
        // The exam dates are 10 and 8 days before today, in the same dd-MM-yyyy form the screens
        // print.
        assertEquals(List.of(
                List.of("Date", "Subject", "Time"),
                List.of(LocalDate.now().minusDays(10).format(dmy), "English", "10:00 - 12:00"),
                List.of(LocalDate.now().minusDays(8).format(dmy), "Maths", "10:00 - 12:00")), cells(times));
    }
}
