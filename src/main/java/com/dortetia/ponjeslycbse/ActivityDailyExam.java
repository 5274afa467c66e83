/*
 * Shows a month calendar of one student's daily exam marks and, for the selected day, a table of
 * subject, mark and portion. On start, on a month change and on the reload menu item, it clears
 * the cached lists and runs GetNotTask for the displayed month. The task fetches the month's exams
 * from the server with session credentials and the class and student ids from the intent. On
 * success it marks each exam day on the calendar and fills the table if the selected day has an
 * exam. Date selection later reuses the cached arrayOfExams without another request. The shared
 * month field ties a task to the month it asked for, so a late reply for an older month does not
 * overwrite the cache.
 */
package com.dortetia.ponjeslycbse;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dortetia.ponjeslycbse.models.MarksDaily;
import com.dortetia.ponjeslycbse.models.MarksDailyM;
import com.dortetia.ponjeslycbse.utils.AlertDialogManager;
import com.dortetia.ponjeslycbse.utils.CalanderDecorator;
import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.dortetia.ponjeslycbse.utils.DatabaseHandler;
import com.dortetia.ponjeslycbse.utils.JsonParser;
import com.dortetia.ponjeslycbse.utils.JsonUtils;
import com.dortetia.ponjeslycbse.utils.Tools;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.levitnudi.legacytableview.LegacyTableView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDailyExam extends AppCompatActivity {

    /**
     * Default-locale date format used by getSelectedDatesString.
     */
    private static final DateFormat FORMATTER = SimpleDateFormat.getDateInstance();
    private ActionBar actionBar;

    private MaterialCalendarView mCalender;
    private LegacyTableView legacyTableView;
    private FloatingActionButton fab;
    View view;

    private String disptxt;

    /**
     * Filled from the CommonClass session in onCreate; authkey and user_type go with every
     * request, and center_name is passed to the error dialog.
     */
    private String authkey, user_type, user_id, student_id, school_start, center_name;
    private KProgressHUD loadingdialog;
    JSONObject jsonObjectDesignPosts;
    JSONArray jsonArrayNotiList, jsonArrayNotiList1;
    CommonClass common;
    /**
     * Exams of the month last loaded, each with a timestamp in seconds and its list of marks; the
     * shared cache that date selection reads.
     */
    List<MarksDaily> arrayOfExams;
    /**
     * Points at the marks list of the exam last matched to the selected day.
     */
    List<MarksDailyM> arrayOfMarks;
    /**
     * month holds the displayed month as a 1–12 string and is the value each new task captures for
     * its request.
     */
    private String class_id, month;

    MarksDaily notitem;
    private MarksDaily objAllBean;
    private MarksDailyM objAllBeans;

    public DatabaseHandler db;
    /**
     * Holds the latest task; it is replaced on every new request and set to null when a task
     * finishes or is cancelled.
     */
    private GetNotTask mAuthTask = null;

    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_daily);

        initComponent();
        arrayOfExams = new ArrayList<MarksDaily>();
        arrayOfMarks = new ArrayList<MarksDailyM>();

        db = new DatabaseHandler(ActivityDailyExam.this);
        common = new CommonClass(this);
        // The student and class ids come from the launching intent and form part of the request
        // URL.
        student_id = getIntent().getStringExtra("STUDENT_ID");
        class_id = getIntent().getStringExtra("CLASS_ID");

        center_name = common.getSession(ConstValue.CENTRE_NAME);
        authkey = common.getSession(ConstValue.USER_AUTHKEY);
        user_type = common.getSession(ConstValue.USER_TYPE);
        user_id = common.getSession(ConstValue.USER_ID);
        school_start = common.getSession(ConstValue.SCHOOL_START_DATE);
        // An empty session start date is replaced by a fixed millisecond timestamp string.
        if (school_start.equals("")) {
            school_start = "1514764800000";
        }
        initToolbar();
        // Only admin and teacher users see the add button.
        if (user_type.equals("admin") || user_type.equals("teacher")) {
            fab.setVisibility(View.VISIBLE);
        } else {
            fab.setVisibility(View.GONE);
        }

        // The button only shows an informational toast.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Toasty.info(ActivityDailyExam.this, "Coming Soon!", Toast.LENGTH_SHORT, true).show();
            }
        });

        CalendarDay date = CalendarDay.today();

        // Today is both shown and selected, so the first reply can fill the table for today
        // without any tap.
        mCalender.setCurrentDate(date);
        mCalender.setSelectedDate(date);
        mCalender.setArrowColor(getResources().getColor(R.color.button_color));
        mCalender.setHeaderTextAppearance(R.style.TextAppearance_AppCompat_Title);
        // The +1 turns the calendar's zero-based month into 1–12, so March, reported as 2, is sent
        // as "3".
        month= Integer.toString(date.getMonth()+1);
        // Capping the range at the current time keeps future days from being shown or picked.
        mCalender.state().edit()
                .setFirstDayOfWeek(Calendar.SUNDAY)
                .setMaximumDate(new java.util.Date(System.currentTimeMillis()))
                .setCalendarDisplayMode(CalendarMode.MONTHS)
                .commit();
        // The loading dialog is dismissed by the task's onPostExecute or onCancelled.
        if (JsonUtils.isNetworkAvailable(ActivityDailyExam.this)) {
            loadingdialog = KProgressHUD.create(ActivityDailyExam.this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(true)
                    .setDetailsLabel("Downloading...")
                    .setLabel("Please wait");
            loadingdialog.show();
            mAuthTask = new GetNotTask();
            mAuthTask.execute((Void) null);
        } else {
            Toasty.error(ActivityDailyExam.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
        }
        // Rebuilds the table from the cached exams without a new request; the table stays hidden
        // unless an exam falls on the chosen day.
        mCalender.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {

                disptxt = "No Marks Added!";
                legacyTableView.setVisibility(View.INVISIBLE);
                for (int i = 0; i < arrayOfExams.size(); i++) {
                    objAllBean = arrayOfExams.get(i);
                    // Server timestamps are in seconds
                    long timestamp = Long.parseLong(objAllBean.getTimestamp());
                    Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                    cal.setTimeInMillis(timestamp * 1000L);
                    // Comparing dd-MM-yyyy strings matches on the calendar day only, so any time
                    // of day on the selected date counts as a match.
                    String str = android.text.format.DateFormat.format("dd-MM-yyyy", cal).toString();
                    String str2 = android.text.format.DateFormat.format("dd-MM-yyyy", mCalender.getSelectedDate().getDate()).toString();
                    if (str.equals(str2)) {
                        legacyTableView.setVisibility(View.VISIBLE);
                        arrayOfMarks = objAllBean.getMarks();
                        // Title and rows go into the library's static buffers and are read back
                        // into this table before build.
                        LegacyTableView.insertLegacyTitle("Subject", "Marks", "Portion");
                        for (int j = 0; j < arrayOfMarks.size(); j++) {
                            objAllBeans = arrayOfMarks.get(j);
                            LegacyTableView.insertLegacyContent(objAllBeans.getSubject(), objAllBeans.getMark(), objAllBeans.getPortion());
                        }
                        legacyTableView.setTitle(LegacyTableView.readLegacyTitle());
                        legacyTableView.setContent(LegacyTableView.readLegacyContent());
                        legacyTableView.build();
                    }
                }
            }

        });
        // Paging to another month switches month and refetches; clearing both lists first keeps
        // the old month's exams from matching while the new reply is pending.
        mCalender.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                // Same zero-based to 1–12 conversion as at start, e.g. December 11 becomes "12".
                int i = (date.getMonth() + 1);
                    month=Integer.toString(i);
                    arrayOfMarks.clear();
                    arrayOfExams.clear();

                if (JsonUtils.isNetworkAvailable(ActivityDailyExam.this)) {
                    loadingdialog = KProgressHUD.create(ActivityDailyExam.this)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setCancellable(true)
                            .setDetailsLabel("Downloading...")
                            .setLabel("Please wait");
                    loadingdialog.show();
                    mAuthTask = new GetNotTask();
                    mAuthTask.execute((Void) null);
                } else {
                    Toasty.error(ActivityDailyExam.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                }

            }

        });
        // Styles the table once; later builds reuse these settings and swap only title and
        // content.
        legacyTableView.setTheme(LegacyTableView.CUSTOM);
        legacyTableView.setTitle(LegacyTableView.readLegacyTitle());

        legacyTableView.setBottomShadowVisible(true);
        legacyTableView.setHighlight(LegacyTableView.ODD);
        legacyTableView.setBottomShadowVisible(true);
        legacyTableView.setFooterTextAlignment(LegacyTableView.CENTER);
        legacyTableView.setTableFooterTextSize(25);
        legacyTableView.setTableFooterTextColor("#009688");
        legacyTableView.setTitleTextSize(40);
        legacyTableView.setContentTextSize(40);//Change the text size of the records.
        legacyTableView.setTitleTextAlignment(LegacyTableView.CENTER);//Change the alignment for the title
        legacyTableView.setContentTextAlignment(LegacyTableView.CENTER);//Change the alignment for the record
        legacyTableView.setTablePadding(30);
        legacyTableView.setBackgroundOddColor("#e6e6e6");
        legacyTableView.setHeaderBackgroundLinearGradientBOTTOM("#FF7043");
        legacyTableView.setHeaderBackgroundLinearGradientTOP("#ee4c4b");
        legacyTableView.setBorderSolidColor("#be3d3c");
        legacyTableView.setTitleFont(LegacyTableView.BOLD);
        legacyTableView.setZoomEnabled(true);//Allows the table to zoom
        legacyTableView.setShowZoomControls(true);//Show zoom controls on the table.
        legacyTableView.setContentTextColor("#222D31");

        // The first build happens before any data arrives, with whatever the static title buffer
        // holds.
        legacyTableView.build();
        Tools.systemBarLolipop(this);
    }

    /**
     * Returns the selected day in the default format, or "No Selection" when the calendar has no
     * selection.
     */
    private String getSelectedDatesString() {
        CalendarDay date = mCalender.getSelectedDate();
        if (date == null) {
            return "No Selection";
        }
        return FORMATTER.format(date.getDate());
    }

    private void initComponent() {
        mCalender = (MaterialCalendarView) findViewById(R.id.calendarView);
        legacyTableView = (LegacyTableView) findViewById(R.id.mark_view);
        fab = findViewById(R.id.add_button);

    }

    /**
     * Sets the toolbar as the action bar with an up button, which onOptionsItemSelected handles as
     * back.
     */
    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Daily Exams");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The refresh menu supplies the action_reload item handled below.
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return true;
    }

    /**
     * Returns true for the two handled items and false otherwise, so other items reach default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // It will close the current screen and go back to the previous one
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        // Reload the marks for the current month
        else if (id == R.id.action_reload) {
            // The lists are cleared only when a request is actually started; without a network the
            // cache and the table stay as they were.
            if (JsonUtils.isNetworkAvailable(ActivityDailyExam.this)) {
                arrayOfMarks.clear();
                arrayOfExams.clear();
                loadingdialog = KProgressHUD.create(ActivityDailyExam.this)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setCancellable(true)
                        .setDetailsLabel("Downloading...")
                        .setLabel("Please wait");
                loadingdialog.show();
                mAuthTask = new GetNotTask();
                mAuthTask.execute((Void) null);
            } else {
                Toasty.error(ActivityDailyExam.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
            }

            return true;
        }
        return false;
    }

    /**
     * Loads one month of exams off the UI thread and returns a result code: "success", "failed",
     * "no_new", or the server's reason text, which onPostExecute turns into table, toast or
     * dialog.
     */
    public class GetNotTask extends AsyncTask<Void, Void, String> {
        String responseString = null;
        /**
         * Captured when the task is created, so the request and the later check both use the month
         * that was displayed at that moment.
         */
        private final String reqMonth = month;
        /**
         * Filled on the background thread and copied into arrayOfExams only on the UI thread, and
         * only if the month is unchanged.
         */
        private final List<MarksDaily> exams = new ArrayList<MarksDaily>();

        @Override
        protected String doInBackground(Void... params) {

            try {
                Map<String, String> param = new HashMap<>();
                param.put("authentication_key", authkey);
                param.put("user_type", user_type);
                // The URL path is class, student and month, e.g. class "5", student "12", month
                // "3" gives GET_DAILYEXAM + "5/12/3"; the auth key and user type go as parameters.
                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(ConstValue.GET_DAILYEXAM + class_id + "/" + student_id + "/" + reqMonth, param);

                // No JSON back from the server is treated like a network error.
                if (jsonObjectDesignPosts == null) {
                    responseString = "failed";
                } else {
                    // A missing status key throws JSONException and ends in "failed".
                    responseString = jsonObjectDesignPosts.getString("status");

                    if (responseString.equals("success")) {
                        int ENT_COUNT = jsonObjectDesignPosts.getJSONArray("examdaily").length();
                        // A success reply with an empty examdaily array becomes "no_new", so
                        // "success" is returned only when there is at least one exam.
                        if (ENT_COUNT > 0) {
                            jsonArrayNotiList = jsonObjectDesignPosts.getJSONArray("examdaily");
                            for (int i = 0; i < ENT_COUNT; i++) {
                                MarksDaily item = new MarksDaily();
                                JSONObject jobj = jsonArrayNotiList.getJSONObject(i);
                                // The timestamp stays a string here and is parsed as seconds when
                                // days are compared.
                                item.setTimestamp(jobj.getString("timestamp"));
                                int ENT_COUNT1 = jobj.getJSONArray("examdailymarks").length();
                                jsonArrayNotiList1 = jobj.getJSONArray("examdailymarks");
                                // Each exam gets its own marks list, which the table later reads
                                // through getMarks.
                                List<MarksDailyM> marks = new ArrayList<MarksDailyM>();
                                for (int j = 0; j < ENT_COUNT1; j++) {
                                    MarksDailyM itemM = new MarksDailyM();
                                    JSONObject jobjM = jsonArrayNotiList1.getJSONObject(j);
                                    itemM.setMark(jobjM.getString("mark"));
                                    itemM.setPortion(jobjM.getString("portion"));
                                    itemM.setSubject(jobjM.getString("subject"));
                                    marks.add(itemM);
                                }
                                item.setMarks(marks);
                                exams.add(item);
                            }
                        } else {
                            responseString = "no_new";
                        }

                    } else {
                        // For any status other than success, the server's reason text becomes the
                        // result and is shown in a dialog.
                        responseString = jsonObjectDesignPosts.getString("reason");
                    }
                }

            } catch (IOException | JSONException e) {
                e.printStackTrace();
                responseString = "failed";
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(final String responsestr) {
            // Runs on the UI thread; the dialog is dismissed before any branch, including the
            // early return.
            mAuthTask = null;
            loadingdialog.dismiss();

            if (responsestr.equals("success")) {
                // If the user changed month while this request ran, its exams are dropped and the
                // loop below works only on what the cache already holds.
                if (reqMonth.equals(month)) {
                    arrayOfExams.clear();
                    arrayOfExams.addAll(exams);
                }
                // Every cached exam day is collected here for the decorator, whether or not it
                // matches the selected day.
                ArrayList<CalendarDay> eventDays = new ArrayList<>();
                disptxt = "No Marks Added!";
                legacyTableView.setVisibility(View.INVISIBLE);
                for (int i = 0; i < arrayOfExams.size(); i++) {
                    objAllBean = arrayOfExams.get(i);
                    long timestamp = Long.parseLong(objAllBean.getTimestamp());
                    Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                    cal.setTimeInMillis(timestamp * 1000L);
                    eventDays.add(CalendarDay.from(cal));
                    String str = android.text.format.DateFormat.format("dd-MM-yyyy", cal).toString();
                    String str2 = android.text.format.DateFormat.format("dd-MM-yyyy", mCalender.getSelectedDate().getDate()).toString();
                    // Same day-string match as in the date listener, so the table for the selected
                    // day refreshes when new data arrives.
                    if (str.equals(str2)) {
                        legacyTableView.setVisibility(View.VISIBLE);
                        LegacyTableView.insertLegacyTitle("Subject", "Marks", "Portion");
                        arrayOfMarks = objAllBean.getMarks();
                        for (int j = 0; j < arrayOfMarks.size(); j++) {
                            objAllBeans = arrayOfMarks.get(j);
                            LegacyTableView.insertLegacyContent(objAllBeans.getSubject(), objAllBeans.getMark(), objAllBeans.getPortion());
                        }
                        legacyTableView.setTitle(LegacyTableView.readLegacyTitle());
                        legacyTableView.setContent(LegacyTableView.readLegacyContent());
                        legacyTableView.build();
                    }
                }
                // Old decorators are removed first so days from the previous month's reply are not
                // left marked.
                mCalender.removeDecorators();
                mCalender.addDecorator(new CalanderDecorator(getResources().getColor(R.color.colorPrimaryDark), eventDays));
            } else if (responsestr.equals("failed")) {
                // On "failed" and "no_new" the table is hidden, while the calendar decorators and
                // the cached list are left unchanged.
                legacyTableView.setVisibility(View.GONE);
                Toasty.error(ActivityDailyExam.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
            } else if (responsestr.equals("no_new")) {
                disptxt = "No Marks Added!";
                legacyTableView.setVisibility(View.GONE);
                Toasty.info(ActivityDailyExam.this, "No Marks.", Toast.LENGTH_SHORT, true).show();
            } else {
                // A closed screen has no window for the dialog.
                if (isFinishing()) {
                    return;
                }
                // Shows the server's reason text in a dialog, passing the session's centre name.
                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivityDailyExam.this, center_name, responsestr, false);
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task still dismisses its dialog and releases the reference, as a
            // finished one does.
            mAuthTask = null;
            loadingdialog.dismiss();
        }
    }
}
