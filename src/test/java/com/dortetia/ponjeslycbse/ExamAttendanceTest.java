/*
 * Follows exam attendance from the teacher who takes it to the parent who reads it. The teacher
 * picks the class and subject for an exam, marks one student present and one absent, and saves
 * through two alerts. The stored record is then checked on the fake server. After switching
 * phones, the parent opens the same exam with Daily Exams turned off and sees the child's
 * attendance per subject.
 */
package com.dortetia.ponjeslycbse;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

public class ExamAttendanceTest extends ExamsTestBase {

    @Test
    public void examAttendanceTakenIsSavedAndTheParentSeesIt() throws Exception {
        ActivityExamsMore hub = examsHub(MEENA, ActivityTeacher.class);
        // button1 on the exam's row is taking attendance, reached through the class picker.
        ActivitySelectClass picker = action(hub, "Unit Test 1", R.id.button1, ActivitySelectClass.class);
        chooseSubject(pickClass(picker, "V - A"), "Science");
        ActivityGetAttendanceExam take = next(picker, ActivityGetAttendanceExam.class);
        RecyclerView list = take.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals("Unit Test 1-V - A", take.getSupportActionBar().getTitle());
        assertEquals("Attendance:Science", take.getSupportActionBar().getSubtitle());
        assertEquals(List.of("Anu Kumar", "Divya Rao"), rows(list, R.id.name));
        row(list, 0).findViewById(R.id.presentcb).performClick();
        row(list, 1).findViewById(R.id.absentcb).performClick();

        AlertDialog sure = alertAfter(() -> take.findViewById(R.id.save_btn).performClick());
        assertEquals("Do you want to Save?", shadowOf(sure).getMessage());
        AlertDialog done = alertAfter(() -> sure.getButton(BUTTON_POSITIVE).performClick());
        assertEquals("Exam attendance saved for 2 students.", shadowOf(done).getMessage());
        // Rows are keyed by student id. The first student holds 1 and the second 2, matching the
        // present and absent boxes ticked above.
        assertEquals("{\"1\":1,\"3\":2}", record("exam_attendance", "exam_id", 1, "class_id", 1, "sub_id", 3).optJSONObject("rows").toString());

        anotherPhone();
        server.data().optJSONObject("app_permissions").put("dailyexam_per", "off");   // no Daily Exams row: Unit Test 1 heads the list
        ActivityExams exams = tile(parentHome(DIVYAS_PARENT), R.string.menu_exam, ActivityExams.class);
        RecyclerView examList = exams.findViewById(R.id.recyclerView);
        waitFor(() -> examList.getChildCount() > 0);
        assertEquals("Unit Test 1", rows(examList, R.id.title).get(0));
        row(examList, R.id.title, "Unit Test 1").performClick();
        // Idling the main looper lets the exam's action dialog show before it is read.
        ShadowLooper.idleMainLooper();
        Dialog actions = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, actions.findViewById(R.id.buttonx6).getVisibility());   // its Portions too
        actions.findViewById(R.id.button1).performClick();
        ActivityExamAttendance seen = next(exams, ActivityExamAttendance.class);
        RecyclerView subjects = seen.findViewById(R.id.recyclerView);
        waitFor(() -> subjects.getAdapter() != null && subjects.getChildCount() > 0);
        assertEquals(List.of("English", "Maths", "Science"), rows(subjects, R.id.name));
        // Science reads Absent from the row just saved for this child. The other two subjects were
        // not set by this test.
        assertEquals(List.of("Present", "Absent", "Absent"), rows(subjects, R.id.atten));
    }
}
