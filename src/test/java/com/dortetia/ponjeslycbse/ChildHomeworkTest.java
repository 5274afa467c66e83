/*
 * Drives a parent's view of a child's homework and attendance calendars. A parent logs in and
 * opens a home tile, and the test waits for the data to load. It then checks the calendar dots,
 * the shown text and the counts. Expected values are worked out from today's date, so each check
 * first decides whether a seeded day falls in the month the calendar shows.
 */
package com.dortetia.ponjeslycbse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A parent's child (Divya Rao, class V, the only child of 9000000002): homework and attendance calendars. */
public class ChildHomeworkTest extends AppTestBase {
    /**
     * Fixed when the class loads. The seed's dates are read as offsets from this day, so the
     * expectations move with the real date.
     */
    private static final LocalDate TODAY = LocalDate.now();

    @Test
    public void homeworkCalendarMarksTheMonthShowsADayAndLoadsAnotherMonth() {
        ActivityHomework_Cal hw = tile(parentHome("9000000002"), R.string.menu_hw, ActivityHomework_Cal.class);
        MaterialCalendarView cal = hw.findViewById(R.id.calendarView);
        TextView text = hw.findViewById(R.id.text_view);
        assertEquals("HW (Divya Rao)", hw.getSupportActionBar().getTitle());
        // The seed's class V homework: English and Maths yesterday, Science three days ago.
        LocalDate english = TODAY.minusDays(1), science = TODAY.minusDays(3);
        waitLoaded();
        // If yesterday fell in the previous month (for example, today is the 1st), the homework
        // lies there, so the calendar is stepped back before its dots are checked.
        if (english.getMonthValue() != TODAY.getMonthValue()) showPreviousMonth(cal);
        assertEquals("No Homework Added!", text.getText().toString());
        // Only the seeded days inside the calendar's shown month should carry a dot. For example,
        // with today the 2nd, the day three days back falls in the prior month and drops out of
        // the set.
        assertEquals(days(cal, english, science), dots(cal).keySet());

        clickDay(cal, english);
        assertEquals("English: Write ten sentences about your family.\nMaths: Exercise 4.2, sums 1 to 10", text.getText().toString());

        // Stepping back one more month makes the screen load a month it has not shown yet.
        showPreviousMonth(cal);
        // An empty set means no seeded homework in that month. The screen must then toast and draw
        // no dots, not keep the previous month's dots.
        if (days(cal, english, science).isEmpty()) {
            assertEquals("No Homework.", ShadowToast.getTextOfLatestToast());
            assertTrue(dots(cal).isEmpty());
        } else {
            assertEquals(days(cal, english, science), dots(cal).keySet());
        }
    }

    @Test
    public void attendanceCalendarMarksPresentAbsentLateAndHalfDaysWithCounts() {
        ActivityAttendance att = tile(parentHome("9000000002"), R.string.menu_attendence, ActivityAttendance.class);
        MaterialCalendarView cal = att.findViewById(R.id.calendarView);
        waitLoaded();
        // Divya's seed rows: absent yesterday, late, present, and a half day (present morning, absent afternoon).
        Map<LocalDate, Integer> seed = Map.of(TODAY.minusDays(1), Color.RED, TODAY.minusDays(2), Color.YELLOW,
                TODAY.minusDays(3), att.getResources().getColor(R.color.button_color_green), TODAY.minusDays(4), Color.BLUE);
        Map<CalendarDay, List<Integer>> want = new HashMap<>();
        // CalendarDay counts months from zero here, hence the minus one. Seed days from earlier
        // months are skipped because only the current month is shown.
        seed.forEach((d, c) -> { if (d.getMonthValue() == TODAY.getMonthValue()) want.put(CalendarDay.from(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth()), List.of(c)); });
        assertEquals(want, dots(cal));
        assertEquals(count(want, Color.RED), ((TextView) att.findViewById(R.id.absent_view)).getText().toString());
        assertEquals(count(want, Color.YELLOW), ((TextView) att.findViewById(R.id.late_view)).getText().toString());
        assertEquals(count(want, att.getResources().getColor(R.color.button_color_green)), ((TextView) att.findViewById(R.id.present_view)).getText().toString());
    }

    /**
     * Counts the days whose dot list holds the colour, written the way the count views show it:
     * one red day gives "1", and none gives "-".
     */
    private static String count(Map<CalendarDay, List<Integer>> dots, int color) {
        long n = dots.values().stream().filter(l -> l.contains(color)).count();
        return n == 0 ? "-" : String.valueOf(n);
    }
}
