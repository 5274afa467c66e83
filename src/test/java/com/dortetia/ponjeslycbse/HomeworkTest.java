/*
 * Tests the teacher's homework flow from the Homework tile to the server's stored rows. Each test
 * enters through calendar(), which logs in as the teacher, picks a class and a subject, and waits
 * until the calendar form is shown. Editing one subject opens ActivityNewHomework, which saves
 * straight away and then shows a success dialog. "View all Subjects" opens ActivityNewHomeworks,
 * which asks for confirmation before saving. ok() presses a dialog's positive button and runs the
 * main looper so its handler has acted before the next check. Results are read back with record(),
 * keyed by class id, subject id and date.
 */
package com.dortetia.ponjeslycbse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

/** Homework from the teacher home: one subject's homework of a day, all subjects of a day, the calendar. */
public class HomeworkTest extends AppTestBase {
    /**
     * Uses the same dd-MM-yyyy pattern the single-subject editor shows as its title, so the two
     * can be compared as strings.
     */
    private static final String TODAY = LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));

    /** Teacher Meena: Homework tile, a class and a subject; waits for the calendar to load. */
    private ActivityViewHomework_T calendar(String classLabel, String subject) {
        // Logs in with the teacher's number, which lands on ActivityTeacher.
        ActivitySelectClass picker = tile(login("9000000011", ActivityTeacher.class), R.string.menu_hw, ActivitySelectClass.class);
        chooseSubject(pickClass(picker, classLabel), subject);
        ActivityViewHomework_T cal = next(picker, ActivityViewHomework_T.class);
        // The calendar form becomes visible only once the month's homework has loaded, so later
        // reads of the text and the dots see loaded data.
        waitFor(() -> cal.findViewById(R.id.calender_form).isShown());
        return cal;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without idling, the button's handler (closing the screen or showing the next dialog)
        // would not have run when the test checks.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void oneSubjectHomeworkForTodayIsWrittenAndSaved() throws Exception {
        // Class V - A has no Maths homework today, which is why the button reads "Add Homework".
        ActivityViewHomework_T cal = calendar("V - A", "Maths");
        assertEquals("HW (Maths)", cal.getSupportActionBar().getTitle().toString());
        assertEquals("Add Homework", text(cal, R.id.edit_button));
        cal.findViewById(R.id.edit_button).performClick();
        ActivityNewHomework editor = next(cal, ActivityNewHomework.class);
        assertEquals(TODAY, editor.getSupportActionBar().getTitle().toString());
        assertEquals("Maths HomeWork", editor.getSupportActionBar().getSubtitle().toString());

        ((EditText) editor.findViewById(R.id.message)).setText("Exercise 5.1, sums 1 to 8");
        // One tap yields the success dialog directly: this editor has no confirmation step.
        AlertDialog done = alertAfter(() -> editor.findViewById(R.id.button1).performClick());
        assertEquals("Portion Updated Successfully", shadowOf(done).getMessage().toString());
        // Pressing OK on the success dialog closes the editor.
        ok(done);
        assertTrue(editor.isFinishing());
        // Class V - A is class_id 1 and Maths is sub_id 2 in the server's data.
        assertEquals("Exercise 5.1, sums 1 to 8", record("homework", "class_id", 1, "sub_id", 2, "date", LocalDate.now()).getString("message"));
    }

    @Test
    public void allSubjectsOfADayAreLoadedEditedAndSavedRowByRow() throws Exception {
        ActivityViewHomework_T cal = calendar("X - A", "View all Subjects");
        assertEquals("HW (All Subjects)", cal.getSupportActionBar().getTitle().toString());
        cal.findViewById(R.id.edit_button).performClick();
        ActivityNewHomeworks editor = next(cal, ActivityNewHomeworks.class);
        RecyclerView list = editor.findViewById(R.id.recyclerView);
        // X - A has three subjects, so three rows mark a finished load.
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("X - A: HomeWork", editor.getSupportActionBar().getSubtitle().toString());
        // rows show the subjects in reverse order of the stand-in's answer, each with its homework of the day
        String[] subjects = {"Science", "Maths", "English"}, loaded = {"", "Exercise 2.1", "Learn the poem by heart"};
        // Each row's hint names its subject, and its text is that subject's homework for today;
        // Science has none, so its text is empty.
        for (int i = 0; i < 3; i++) {
            assertEquals(subjects[i], ((TextInputLayout) row(list, i).findViewById(R.id.subx_msg)).getHint().toString());
            assertEquals(loaded[i], ((EditText) row(list, i).findViewById(R.id.sub_msg)).getText().toString());
        }
        ((EditText) row(list, 1).findViewById(R.id.sub_msg)).setText("Exercise 2.2");
        ((EditText) row(list, 2).findViewById(R.id.sub_msg)).setText("Learn the first two verses");

        // Unlike the single editor, this save first asks "are you sure", and only the YES sends
        // the rows.
        AlertDialog sure = alertAfter(() -> editor.findViewById(R.id.save_btn).performClick());
        AlertDialog done = alertAfter(() -> ok(sure));
        assertEquals("Portion Updated Successfully", shadowOf(done).getMessage().toString());
        // After saving, the row still holds the edited text.
        assertEquals("Exercise 2.2", ((EditText) row(list, 1).findViewById(R.id.sub_msg)).getText().toString());
        LocalDate today = LocalDate.now();
        // Science (sub_id 9) was left empty, and an empty row creates no server record.
        assertNull(record("homework", "class_id", 3, "sub_id", 9, "date", today));
        // Sub ids 8 and 7 are Maths and English, the second and third rows.
        assertEquals("Exercise 2.2", record("homework", "class_id", 3, "sub_id", 8, "date", today).getString("message"));
        assertEquals("Learn the first two verses", record("homework", "class_id", 3, "sub_id", 7, "date", today).getString("message"));
    }

    @Test
    public void theCalendarShowsTheSavedHomeworkOnItsDay() throws Exception {
        ActivityViewHomework_T cal = calendar("X - A", "Maths");
        MaterialCalendarView month = cal.findViewById(R.id.calendarView);
        // The only dotted days are the ones days() derives from today, where the saved Maths
        // homework lies.
        assertEquals(days(month, LocalDate.now()), dots(month).keySet());
        assertEquals(List.of(cal.getResources().getColor(R.color.colorPrimaryDark)), dots(month).values().iterator().next());
        // The day's text is the subject name, a colon and the homework; because homework exists,
        // the button switches to "Edit Homework".
        assertEquals("Maths: Exercise 2.1", text(cal, R.id.text_view));
        assertEquals("Edit Homework", text(cal, R.id.edit_button));

        cal.findViewById(R.id.edit_button).performClick();
        ActivityNewHomework editor = next(cal, ActivityNewHomework.class);
        EditText message = editor.findViewById(R.id.message);
        // The editor opens prefilled with the saved homework.
        assertEquals("Exercise 2.1", message.getText().toString());
        message.setText("Exercise 2.1 and 2.3");
        ok(alertAfter(() -> editor.findViewById(R.id.button1).performClick()));
        // The reload menu item fetches the month again, and waiting for the form ensures the new
        // text has been read back.
        shadowOf(cal).clickMenuItem(R.id.action_reload);
        waitFor(() -> cal.findViewById(R.id.calender_form).isShown());
        assertEquals("Maths: Exercise 2.1 and 2.3", text(cal, R.id.text_view));
    }

    @Test
    public void aSaveAnsweredAfterTheEditorIsClosedShowsNothing() throws Exception {
        ActivityViewHomework_T cal = calendar("V - A", "Maths");
        cal.findViewById(R.id.edit_button).performClick();
        ActivityController<ActivityNewHomework> editor = nextController(cal, ActivityNewHomework.class);
        ((EditText) editor.get().findViewById(R.id.message)).setText("Exercise 5.1, sums 1 to 8");
        // The latest alert is saved so the final check proves no success dialog appeared after the
        // editor was destroyed.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        synchronized (server) {     // the stand-in answers once the editor is gone
            // The save sends at once here, so the request is in flight while the server is held
            // and Up is tapped.
            editor.get().findViewById(R.id.button1).performClick();
            shadowOf(editor.get()).clickMenuItem(android.R.id.home);
            editor.pause().stop().destroy();
        }
        // Once the lock is released, the held answer arrives with the editor already gone.
        waitForLoads();
        // The save still reaches the server even though nobody sees its reply.
        assertEquals("Exercise 5.1, sums 1 to 8", record("homework", "class_id", 1, "sub_id", 2, "date", LocalDate.now()).getString("message"));
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void shortHomeworkIsRefused() {
        // English for V - A is sub_id 1, which the last check looks up.
        ActivityViewHomework_T cal = calendar("V - A", "English");
        cal.findViewById(R.id.edit_button).performClick();
        ActivityNewHomework editor = next(cal, ActivityNewHomework.class);
        ((EditText) editor.findViewById(R.id.message)).setText("ok");
        editor.findViewById(R.id.button1).performClick();
        assertEquals("Please enter the Portion!", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertNull(record("homework", "class_id", 1, "sub_id", 1, "date", LocalDate.now()));
    }
}
