package com.dortetia.ponjeslycbse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;

/**
 * Runs each test against a fresh school server stand-in (from its seed data) in this JVM, reached as the
 * app's HTTP proxy, with Firebase started as the host would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected SchoolServer server;
    private final AtomicInteger loads = new AtomicInteger();

    @Before
    public void startServer() throws Exception {
        server = SchoolServer.start(0, Paths.get("stubs/school-server/seed.json"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.dortetia.ponjeslycbse.firebaseinitprovider");
    }

    /** FileProvider keeps, in a static cache, the folders of the first test that used it; each test has its own. */
    @Before
    public void forgetFileProviderFolders() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Picasso keeps one instance (its threads, whose loopers a test's end stops, and its cache); each test builds its own. */
    @Before
    public void forgetPicasso() throws Exception {
        Field singleton = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    /**
     * Counts the app's AsyncTasks at work (they still run, in order, on AsyncTask's own serial executor), so that a
     * test's end can wait for them: a reply that reached the main looper after its test ended would run inside the
     * next test's start.
     */
    @Before
    public void countLoads() {
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            loads.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try { task.run(); } finally { loads.decrementAndGet(); }
            });
        });
    }

    /** Waits until the test's loads are done and their replies have run, then stops the server. */
    @After
    public void stopServer() {
        waitForLoads();
        server.stop();
    }

    /** Waits until the app's loads are done and their replies have run. */
    protected void waitForLoads() {
        waitFor(() -> loads.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Runs the main looper until the condition holds (AsyncTasks work on real background threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Runs the action and waits for the alert dialog (android.app.AlertDialog) it brings up. */
    protected static AlertDialog alertAfter(Runnable action) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits for the activity to start another screen, checks which, and starts it. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        return nextController(from, type).get();
    }

    /** As next, returning the screen's controller (to close the screen as the system would). */
    protected static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type) {
        Intent started = started(from);
        assertNotNull(started.getComponent());
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup();
    }

    /** Waits for the screen to start another (a dialog's buttons and ripples click after the main looper runs). */
    protected static Intent started(Activity from) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Types a mobile number on the number screen and asks for an OTP. */
    protected static void requestOtp(ActivityGetMobile screen, String mobile) {
        ((EditText) screen.findViewById(R.id.username)).setText(mobile);
        screen.findViewById(R.id.email_sign_in_button).performClick();
    }

    /** Types the OTP into the pin boxes and logs in. */
    protected static void submitOtp(ActivitySubmitOTP screen, String otp) {
        ViewGroup pin = screen.findViewById(R.id.otp_view);
        for (int i = 0; i < otp.length(); i++) ((EditText) pin.getChildAt(i)).setText(otp.substring(i, i + 1));
        screen.findViewById(R.id.email_sign_in_button).performClick();
    }

    /** Taps the home grid's tile that shows this label and returns the screen it opens. */
    protected static <T extends Activity> T tile(Activity home, int label, Class<T> type) {
        tap(home, label);
        return next(home, type);
    }

    /** Taps the home grid's tile that shows this label, waiting for it: the home redraws its grid when its page
     *  load returns. */
    protected static void tap(Activity home, int label) {
        waitFor(() -> tiles(home).contains(home.getString(label)));
        int i = tiles(home).indexOf(home.getString(label));
        ((GridView) home.findViewById(R.id.gridView)).performItemClick(null, i, i);
    }

    /** The labels of the home grid's tiles, in order. */
    protected static List<String> tiles(Activity home) {
        GridView grid = home.findViewById(R.id.gridView);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            l.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.textTitle)).getText().toString());
        return l;
    }

    /** Scrolls the list to a row and returns the row's view (to read or tap). */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts that view `id` shows on the rows of a list, in order. */
    protected static List<String> rows(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) texts.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        return texts;
    }

    /** The row of a list whose view `id` shows this text. */
    protected static View row(RecyclerView list, int id, String text) {
        waitFor(() -> list.getChildCount() > 0);
        int at = rows(list, id).indexOf(text);
        if (at < 0) throw new AssertionError("no row " + text);
        return row(list, at);
    }

    /** Taps a class ("V - A") on a class picker and returns the subject dialog it opens. */
    protected static Dialog pickClass(Activity picker, String label) {
        Dialog before = ShadowDialog.getLatestDialog();
        row(picker.findViewById(R.id.recyclerView), R.id.name, label).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.spinner1) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Chooses the subject of the spinner and taps OK. */
    protected static void chooseSubject(Dialog dialog, String subject) {
        Spinner spinner = dialog.findViewById(R.id.spinner1);
        for (int i = 0; i < spinner.getCount(); i++) if (spinner.getItemAtPosition(i).equals(subject)) spinner.setSelection(i);
        assertEquals(subject, spinner.getSelectedItem());
        dialog.findViewById(R.id.ok_txt).performClick();
    }

    protected static void put(JSONObject o, String k, Object v) {
        try { o.put(k, v); } catch (Exception e) { throw new AssertionError(e); }
    }

    /** The stand-in's record of a list whose fields equal the given values (compared as text), or null. */
    protected JSONObject record(String list, Object... kv) {
        for (int i = 0; i < server.data().optJSONArray(list).length(); i++) {
            JSONObject o = server.data().optJSONArray(list).optJSONObject(i);
            boolean match = true;
            for (int k = 0; k < kv.length; k += 2) match &= o.optString((String) kv[k]).equals(String.valueOf(kv[k + 1]));
            if (match) return o;
        }
        return null;
    }

    /** Waits for the picture Picasso loads into the view (not its placeholder or error image) and returns it. */
    protected static Bitmap picture(ImageView view) {
        long end = System.currentTimeMillis() + 30000;
        while (view.getDrawable() == null || !view.getDrawable().getClass().getSimpleName().equals("PicassoDrawable")) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);      // Picasso hands pictures over in timed batches
            if (System.currentTimeMillis() > end) fail("no picture: " + view.getDrawable());
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Waits until the screen's progress dialog (KProgressHUD) has closed. */
    protected static void waitLoaded() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Pages a month calendar back by one month and waits for that month to load. */
    protected static void showPreviousMonth(MaterialCalendarView cal) {
        ShadowDialog.reset();
        cal.goToPrevious();
        waitLoaded();
    }

    /** The dots a month calendar shows on the days of its current month: day -> the dots' colours. */
    protected static Map<CalendarDay, List<Integer>> dots(MaterialCalendarView cal) {
        Map<CalendarDay, List<Integer>> dots = new HashMap<>();
        for (TextView day : dayViews(cal)) {
            CalendarDay date = dateOf(day);
            if (!(day.getText() instanceof Spanned) || date.getMonth() != cal.getCurrentDate().getMonth()) continue;
            for (DotSpan dot : ((Spanned) day.getText()).getSpans(0, day.length(), DotSpan.class)) {
                try {
                    Field color = DotSpan.class.getDeclaredField("color");
                    color.setAccessible(true);
                    dots.computeIfAbsent(date, d -> new ArrayList<>()).add(color.getInt(dot));
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return dots;
    }

    /** The given days that fall in the calendar's current month. */
    protected static Set<CalendarDay> days(MaterialCalendarView cal, LocalDate... days) {
        Set<CalendarDay> in = new HashSet<>();
        for (LocalDate d : days) {
            CalendarDay day = CalendarDay.from(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
            if (day.getMonth() == cal.getCurrentDate().getMonth() && day.getYear() == cal.getCurrentDate().getYear()) in.add(day);
        }
        return in;
    }

    /** Taps a day of the calendar's current month. */
    protected static void clickDay(MaterialCalendarView cal, LocalDate d) {
        for (TextView day : dayViews(cal))
            if (dateOf(day).equals(CalendarDay.from(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth())) && day.isShown()) {
                day.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        throw new AssertionError("no day " + d + " shown");
    }

    private static List<TextView> dayViews(View v) {
        List<TextView> l = new ArrayList<>();
        if (v.getClass().getSimpleName().equals("DayView")) l.add((TextView) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) l.addAll(dayViews(((ViewGroup) v).getChildAt(i)));
        return l;
    }

    private static CalendarDay dateOf(TextView day) {
        try {
            Method date = day.getClass().getMethod("getDate");
            date.setAccessible(true);
            return (CalendarDay) date.invoke(day);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in from the app's start as a user would (splash, number, OTP) and returns the home that opens. */
    protected <T extends Activity> T login(String mobile, Class<T> home) {
        ActivityGetMobile number = next(Robolectric.buildActivity(ActivitySplash.class).setup().get(), ActivityGetMobile.class);
        requestOtp(number, mobile);
        ActivitySubmitOTP otp = next(number, ActivitySubmitOTP.class);
        submitOtp(otp, server.otp(mobile));
        return next(otp, home);
    }

    /** Logs in as a parent and waits for the home's refresh from the server, which ends with its welcome. */
    protected ActivityParent parentHome(String mobile) {
        ActivityParent home = login(mobile, ActivityParent.class);
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Welcome "));
        return home;
    }
}
