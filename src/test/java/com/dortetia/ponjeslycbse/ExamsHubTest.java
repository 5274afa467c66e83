/*
 * Checks which actions an exam's dialog offers and where each one leads, for an admin and for a
 * teacher with narrowed rights. Each action is clicked, and the started intent is read back
 * instead of opening the screen. The test checks the intent's activity class and its TOPAGE,
 * EXAM_ID and EXAM_NAME extras.
 */
package com.dortetia.ponjeslycbse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ExamsHubTest extends ExamsTestBase {
    /**
     * The order matters: a button's position in this array, plus one, is the number shown()
     * reports for it.
     */
    private static final int[] ACTIONS = {R.id.buttonx1, R.id.buttonx2, R.id.buttonx3, R.id.buttonx4, R.id.buttonx5, R.id.buttonx6};

    /** Which of the six actions the dialog shows, as "1 2 3". */
    private static String shown(Dialog dialog) {
        List<String> on = new ArrayList<>();
        // For example, if only the fifth and sixth buttons are visible, the result is "5 6". If
        // none are visible, it is an empty string.
        for (int i = 0; i < ACTIONS.length; i++) if (dialog.findViewById(ACTIONS[i]).getVisibility() == View.VISIBLE) on.add(String.valueOf(i + 1));
        return String.join(" ", on);
    }

    private static void opens(ActivityExamsMore hub, String exam, int button, Class<? extends Activity> type, String topage, int examId) {
        // examDialog is called again for each action, so every check starts from a freshly opened
        // dialog.
        examDialog(hub, exam).findViewById(button).performClick();
        Intent sent = shadowOf(hub).getNextStartedActivity();
        assertEquals(type.getName(), sent.getComponent().getClassName());
        assertEquals(topage, sent.getStringExtra("TOPAGE"));
        // The default of -1 tells a missing extra apart from exam id 0, which the daily row sends.
        assertEquals(examId, sent.getIntExtra("EXAM_ID", -1));
        assertEquals(exam, sent.getStringExtra("EXAM_NAME"));
    }

    @Test
    public void adminGetsEveryActionOfAnExamAndTheDailyTestsRow() {
        ActivityExamsMore hub = examsHub(ADMIN, ActivityAdmin.class);
        assertEquals("Exams", hub.getSupportActionBar().getTitle());
        RecyclerView list = hub.findViewById(R.id.recyclerView);
        assertEquals(List.of("Daily Exams", "Unit Test 1", "Half Yearly", "Annual"), rows(list, R.id.title));

        assertEquals("1 2 3 4 5 6", shown(examDialog(hub, "Half Yearly")));
        opens(hub, "Half Yearly", R.id.button1, ActivitySelectClass.class, "add_exam_attendance", 2);
        opens(hub, "Half Yearly", R.id.button2, ActivitySelectClass.class, "add_marks", 2);
        opens(hub, "Half Yearly", R.id.button3, ActivitySelectClass.class, "view_marks", 2);
        opens(hub, "Half Yearly", R.id.button4, ActivitySelectClass2stu.class, "view_exam_timetable", 2);
        opens(hub, "Half Yearly", R.id.button5, ActivitySelectClass.class, "add_exam_portions", 2);
        opens(hub, "Half Yearly", R.id.button6, ActivitySelectClass2stu.class, "view_exam_portions", 2);

        // The daily row offers only entering and viewing marks, not attendance, timetable or
        // portions.
        assertEquals("2 3", shown(examDialog(hub, "Daily Exams")));
        // Daily tests go to their own class picker, with exam id 0.
        opens(hub, "Daily Exams", R.id.button2, ActivitySelectClassDaily.class, "add_marks", 0);
        opens(hub, "Daily Exams", R.id.button3, ActivitySelectClassDaily.class, "view_marks", 0);
    }

    @Test
    public void aTeacherWithoutMarksOrAttendanceRightsGetsOnlyThePortions() throws Exception {
        // The second teacher on the fake server gets only the timetable right before logging in,
        // so the hub sees the reduced rights.
        server.data().optJSONArray("teachers").optJSONObject(1).put("permissions", new JSONArray().put("exam_timetable_per"));
        ActivityExamsMore hub = examsHub(PRAKASH, ActivityTeacher.class);
        // Without marks or attendance rights, only the two portions actions remain visible.
        assertEquals("5 6", shown(examDialog(hub, "Annual")));
        opens(hub, "Annual", R.id.button6, ActivitySelectClass2stu.class, "view_exam_portions", 3);
    }
}
