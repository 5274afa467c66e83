/*
 * Checks the class, student and staff lists as an admin or a teacher. Each test reaches its screen
 * through home tiles, then waits for the adapter to fill from the fake server. It then reads row
 * text, row images, the timetable table or the local database copy. Native graphics mode, set for
 * the whole class, makes bitmaps hold real pixels so two images can be compared.
 */
package com.dortetia.ponjeslycbse;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dortetia.ponjeslycbse.models.Classes;
import com.dortetia.ponjeslycbse.utils.DatabaseHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)                          // real pixels: photos tell apart from avatars
public class ClassesTest extends AppTestBase {

    @Test
    public void classesShowCountsAndOpenTheirTimetable() {
        ActivityAdmin home = login("9000000021", ActivityAdmin.class);
        ActivityClass classes = tile(home, R.string.menu_class, ActivityClass.class);
        RecyclerView list = classes.findViewById(R.id.recyclerView);
        // The adapter may be null until the data loads, so it is checked before its count.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        View first = row(list, 0);
        assertEquals("V - A", text(first, R.id.name));
        assertEquals("Class Teacher: Meena Iyer", text(first, R.id.teacher));
        assertEquals("Students: 2", text(first, R.id.count));
        // The classes are also written to the local database. Reading them back confirms the save
        // and that the fourth entry keeps its teacher.
        List<Classes> stored = new DatabaseHandler(classes).getAllClasses(0);
        assertEquals(4, stored.size());
        assertEquals("Prakash Menon", stored.get(3).getTeacher_name());

        // button2 on the fourth row opens that class's timetable, so the class id passed on must
        // be 4.
        row(list, 3).findViewById(R.id.button2).performClick();
        ActivityTimetable timetable = next(classes, ActivityTimetable.class);
        assertEquals(4, timetable.getIntent().getIntExtra("classid", 0));
        // The timetable table fills after loading, so the test waits for one subject and then
        // checks another.
        waitFor(() -> texts(timetable.findViewById(R.id.mark_view)).contains("Chemistry"));
        assertTrue(texts(timetable.findViewById(R.id.mark_view)).contains("Physics"));
    }

    @Test
    public void studentsOfAClassWithPhotosAndSearch() {
        ActivityTeacher home = login("9000000011", ActivityTeacher.class);
        // The teacher's home grid fills once the login data arrives, and tiles can be tapped only
        // after that.
        waitFor(() -> ((GridView) home.findViewById(R.id.gridView)).getCount() > 0);
        ActivitySelectClass2stu pick = tile(home, R.string.menu_students, ActivitySelectClass2stu.class);
        RecyclerView classes = pick.findViewById(R.id.recyclerView);
        assertEquals(4, classes.getAdapter().getItemCount());
        row(classes, 0).performClick();
        ActivityStudents students = next(pick, ActivityStudents.class);
        assertEquals("V - A", students.getSupportActionBar().getTitle());
        RecyclerView list = students.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        View anu = row(list, 0);
        assertEquals("Anu Kumar", text(anu, R.id.name));
        assertEquals("Divya Rao", text(row(list, 1), R.id.name));
        // Anu has a photo on the server, Divya gets the girl avatar.
        Bitmap photo = picture(anu.findViewById(R.id.image));
        Bitmap avatar = picture(row(list, 1).findViewById(R.id.image));
        // Different pixels show that the first row displays its own photo, not the same avatar as
        // the second row.
        assertFalse(photo.sameAs(avatar));

        // Typing the query filters the list in place, and the adapter shrinks to the single
        // matching name.
        search(students, "div");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Divya Rao", text(row(list, 0), R.id.name));
    }

    @Test
    public void staffListIsPaged() {
        for (int i = 3; i <= 6; i++) addTeacher(i);                      // six staff: two pages of five
        ActivityTeacher home = login("9000000011", ActivityTeacher.class);
        waitFor(() -> ((GridView) home.findViewById(R.id.gridView)).getCount() > 0);
        ActivityTeachers staff = tile(home, R.string.menu_staffs, ActivityTeachers.class);
        RecyclerView list = staff.findViewById(R.id.recyclerView);
        // Six rows mean the list went on to fetch its second page.
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        assertEquals("Meena Iyer", text(row(list, 0), R.id.name));
        assertEquals("Teacher 6", text(row(list, 5), R.id.name));
        assertEquals(View.VISIBLE, staff.findViewById(R.id.frame_layout).getVisibility());
    }

    private void addTeacher(int id) {
        try {
            // Appending to the fake server's teacher array before login makes the staff screen
            // receive these extra rows.
            server.data().optJSONArray("teachers").put(new JSONObject().put("teacher_id", id).put("name", "Teacher " + id)
                    .put("mobile", "90000001" + id).put("email", "t" + id + "@example.com").put("qualification", "B.Ed.")
                    .put("sex", "male").put("have_image", 0));
        } catch (Exception e) {
            // JSONObject.put declares a checked JSONException. Wrapping it fails the test without
            // a throws clause on every caller.
            throw new AssertionError(e);
        }
    }

    private static void search(android.app.Activity screen, String query) {
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // The search item exists only after the toolbar menu is inflated, so the test waits for it
        // before setting the query.
        waitFor(() -> toolbar.getMenu().findItem(R.id.action_search) != null);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, false);
    }

    private static String text(View row, int id) {
        // Assumes the view found under the id is a TextView, and throws otherwise.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Gathers the text of every TextView under a view, depth first in child order, so table cells
     * can be matched without knowing the layout. A view that is neither kind adds nothing.
     */
    private static List<String> texts(View v) {
        List<String> l = new ArrayList<>();
        if (v instanceof TextView) l.add(((TextView) v).getText().toString());
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) l.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return l;
    }
}
