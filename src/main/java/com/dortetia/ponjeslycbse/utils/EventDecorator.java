package com.dortetia.ponjeslycbse.utils;

import android.content.Context;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.Collection;
import java.util.HashSet;

/**
 * Puts a coloured dot under each of the given days. The id is the caller's number for the kind of
 * day (present, absent, late, half day); the dot is drawn in the given colour value.
 */
public class EventDecorator implements DayViewDecorator
{
    private int color;
    private HashSet<CalendarDay> dates;

    public EventDecorator(Context context, int id, int color, Collection<CalendarDay> dates)
    {
        this.color = color;
        this.dates = new HashSet<>(dates);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day)
    {
        return dates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view)
    {
        view.addSpan(new DotSpan(15, color));
    }
}
