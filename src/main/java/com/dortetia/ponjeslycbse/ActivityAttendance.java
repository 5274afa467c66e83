/*
 * Shows one student's attendance for a month on a calendar, marking each day by status and showing
 * totals of present, absent and late days. onCreate reads the session credentials and the Student
 * passed in the Intent, then starts a GetNotTask for the current month. Moving to another month,
 * or tapping reload, starts a fresh task for the month then held in the month and year fields.
 * Each task copies those fields when it is created, fetches that month's JSON in the background,
 * and on the main thread copies its rows into arrayOfAttendance, recounts them and redraws the
 * calendar dots. A spinner dialog is shown before each task and dismissed when it finishes or is
 * cancelled.
 */
package com.dortetia.ponjeslycbse;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dortetia.ponjeslycbse.models.Attendance;
import com.dortetia.ponjeslycbse.models.Student;
import com.dortetia.ponjeslycbse.utils.AlertDialogManager;
import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.dortetia.ponjeslycbse.utils.EventDecorator;
import com.dortetia.ponjeslycbse.utils.JsonParser;
import com.dortetia.ponjeslycbse.utils.JsonUtils;
import com.dortetia.ponjeslycbse.utils.Tools;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAttendance extends AppCompatActivity {
    private static final DateFormat FORMATTER = SimpleDateFormat.getDateInstance();
    private MaterialCalendarView mCalender;
    /**
     * Rows of the month currently shown. It is cleared when a new fetch starts and refilled only
     * by a task that ends with "success".
     */
    List<Attendance> arrayOfAttendance;
    /**
     * months keeps the calendar's month number as CalendarDay returns it, while month is that
     * number plus one, as text for the request URL, so a months of 0 gives month "1". years and
     * year hold the same year as an int and as text.
     */
    private int months;
    private int years;
    private String month;
    private String year;
    private String authkey;
    private String user_type;
    private String user_id;
    private String name;
    /**
     * The task most recently started, or null once it finishes or is cancelled; onDestroy cancels
     * it.
     */
    private GetNotTask mAuthTask = null;
    private KProgressHUD loadingdialog;
    private String center_name;
    JSONArray jsonArrayAttenList;
    private String maxx_id;
    private ActionBar actionBar;
    private TextView present_view, absent_view, late_view;
    private int pcount,acount;
    private int hcount;
    private Attendance objAllBean;
    private String student_id;
    private Student stud;
    private String class_id;
    private int lcount;
    /**
     * Set by each successful response. When it is 2, every row also carries an afternoon mark;
     * otherwise only the morning one is read.
     */
    private int take_attendance;
    JSONObject jsonObjectDesignPosts;
    CommonClass common;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before initToolbar and the findViewById calls, since they look
        // up views in this layout.
        setContentView(R.layout.activity_attendance);
        initToolbar();
        arrayOfAttendance = new ArrayList<Attendance>();
        mCalender = (MaterialCalendarView)findViewById(R.id.calendarView);
        present_view = (TextView) findViewById(R.id.present_view);
        absent_view = (TextView) findViewById(R.id.absent_view);
        late_view = (TextView) findViewById(R.id.late_view);
        final CalendarDay today = CalendarDay.today();
        mCalender.setArrowColor(getResources().getColor(R.color.button_color));
        mCalender.setHeaderTextAppearance(R.style.TextAppearance_AppCompat_Title);
        // Days cannot be selected; the calendar only displays the decorated dates.
        mCalender.setSelectionMode(MaterialCalendarView.SELECTION_MODE_NONE);
        common = new CommonClass(this);
        center_name = common.getSession(ConstValue.CENTRE_NAME);
        authkey = common.getSession(ConstValue.USER_AUTHKEY);
        user_type = common.getSession(ConstValue.USER_TYPE);
        user_id  = common.getSession(ConstValue.USER_ID);
        common.getSession(ConstValue.SCHOOL_START_DATE).equals("");
        Intent intent = getIntent();
        // The launching Intent must carry a Student under "STUDENT"; if it does not, stud is null
        // and the next line throws.
        stud = (Student) intent.getSerializableExtra("STUDENT");
        student_id = Integer.toString(stud.getStudent_id());
        // The first fetch covers the month containing today. These fields must be set before the
        // task below is created, because the task copies them.
        months = today.getMonth();
        month = Integer.toString(months+1);
        years = today.getYear();
        year = Integer.toString(years);
        // Without a network nothing is fetched and only a toast is shown.
        if(JsonUtils.isNetworkAvailable(this))
        {
            loadingdialog = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(true)
                    .setDetailsLabel("Downloading...")
                    .setLabel("Please wait");
            loadingdialog.show();
            mAuthTask = new GetNotTask();
            mAuthTask.execute((Void) null);
        }else{
            Toasty.error(ActivityAttendance.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
        }
        // The maximum date is the current moment, so the calendar cannot be moved on to later
        // dates.
        mCalender.state().edit()
                .setFirstDayOfWeek(Calendar.SUNDAY)
                .setMaximumDate(new java.util.Date(System.currentTimeMillis()))
                .setCalendarDisplayMode(CalendarMode.MONTHS)
                .commit();
        mCalender.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                // These fields are updated before the task starts because each new task copies
                // month, year, months and years when it is created.
                ActivityAttendance.this.months = date.getMonth();
                month = Integer.toString(ActivityAttendance.this.months+1);
                ActivityAttendance.this.years = date.getYear();
                ActivityAttendance.this.year = Integer.toString(ActivityAttendance.this.years);
                // The counters reset to "-" and the old rows are dropped at once. The old calendar
                // dots stay until a later task succeeds and calls removeDecorators.
                present_view.setText("-");
                absent_view.setText("-");
                late_view.setText("-");
                arrayOfAttendance.clear();
                if(JsonUtils.isNetworkAvailable(ActivityAttendance.this))
                {
                    loadingdialog = KProgressHUD.create(ActivityAttendance.this)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setCancellable(true)
                            .setDetailsLabel("Downloading...")
                            .setLabel("Please wait");
                    loadingdialog.show();
                    mAuthTask = new GetNotTask();
                    mAuthTask.execute((Void) null);
                }else{
                    Toasty.error(ActivityAttendance.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                }
            }
        });
        Tools.systemBarLolipop(this);
    }
    @Override
    protected void onDestroy() {
        // cancel(true) keeps onPostExecute from running on this destroyed activity; onCancelled
        // runs instead and dismisses the dialog.
        if (mAuthTask != null) {
            mAuthTask.cancel(true);
        }
        super.onDestroy();
    }
    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // The up arrow's clicks arrive as android.R.id.home in onOptionsItemSelected, which calls
        // onBackPressed.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Attendance");
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // menu_refresh supplies the action_reload item handled below.
        inflater.inflate(R.menu.menu_refresh, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                onBackPressed();
                return true;
            // Reload refetches the month and year currently held, not necessarily today's, since
            // the month listener keeps those fields in step with the calendar.
            case R.id.action_reload:
                if(JsonUtils.isNetworkAvailable(this)) {
                    present_view.setText("-");
                    absent_view.setText("-");
                    late_view.setText("-");
                    arrayOfAttendance.clear();
                    loadingdialog = KProgressHUD.create(this)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setCancellable(true)
                            .setDetailsLabel("Downloading...")
                            .setLabel("Please wait");
                    loadingdialog.show();
                    mAuthTask = new GetNotTask();
                    mAuthTask.execute((Void) null);
                }else{
                    Toasty.error(ActivityAttendance.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                }
                return true;
        }
        // false lets any other item fall through to default handling.
        return false;
    }
    /**
     * Fetches one month of attendance. The month and year fields are copied when the task is
     * constructed, so later changes to the activity's fields alter neither the request nor the
     * dates it builds. doInBackground returns "success", "no_new", "failed" or the server's reason
     * text, and onPostExecute branches on that string.
     */
    public class GetNotTask extends AsyncTask<Void, Void, String> {
        String responseString = null;
        /**
         * Rows are collected here rather than in arrayOfAttendance, which is replaced only on the
         * main thread in onPostExecute.
         */
        private final List<Attendance> fetched = new ArrayList<Attendance>();
        private final int taskMonths = months;
        private final int taskYears = years;
        private final String taskMonth = month;
        private final String taskYear = year;
        @Override
        protected String doInBackground(Void... params) {
            try {
                // The key and user type travel in the map given to readJsonFromUrl, while
                // student_id, month and year form the path segments after GET_ATTENDANCE.
                Map<String, String> map = new HashMap<String, String>();
                map.put("authentication_key", authkey);
                map.put("user_type", user_type);
                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(ConstValue.GET_ATTENDANCE+student_id+"/"+taskMonth+"/"+taskYear, map);
                // A null result becomes "failed", the same outcome as an I/O or JSON error.
                if (null == jsonObjectDesignPosts) {
                    responseString = "failed";
                    return responseString;
                } else {
                    String status = jsonObjectDesignPosts.getString("status");
                    if (status.equals("success")) {
                        // This task's own list is cleared here, so entries from an earlier fetch
                        // never mix with this month's.
                        fetched.clear();
                        take_attendance = jsonObjectDesignPosts.getInt("take_attendance");
                        // An empty "attendance" array gives "no_new". onPostExecute then shows
                        // only a warning and leaves the calendar decorators as they were.
                        int l = jsonObjectDesignPosts.getJSONArray("attendance").length();
                        if (l > 0) {
                            jsonArrayAttenList = jsonObjectDesignPosts.getJSONArray("attendance");
                            for (int i = 0; i < l; i++) {
                                Attendance obj = new Attendance();
                                JSONObject jsonobject = jsonArrayAttenList.getJSONObject(i);
                                // getInt throws JSONException when a field is missing, and the
                                // whole response then ends as "failed".
                                obj.setMorning(jsonobject.getInt("morning"));
                                // evening is set only when take_attendance is 2; otherwise it
                                // keeps the value Attendance starts with.
                                if(take_attendance == 2) {
                                    obj.setEvening(jsonobject.getInt("afternoon"));
                                }
                                obj.setDate(jsonobject.getInt("date"));
                                // Month and year come from the task's copies, so rows are stamped
                                // with the month that was requested.
                                obj.setMonth(taskMonths);
                                obj.setYear(taskYears);
                                // Inserting at index 0 reverses the server's order; the counts and
                                // decorators below don't depend on order.
                                fetched.add(0,obj);
                            }
                            responseString = "success";
                        } else {
                            responseString = "no_new";
                        }
                    }else{
                        // Any other status passes the server's reason on, and onPostExecute shows
                        // it in an alert titled with the centre name.
                        responseString = jsonObjectDesignPosts.getString("reason");
                    }
                }
            }catch (IOException | JSONException e) {
                e.printStackTrace();
                responseString = "failed";

            }
            return responseString;
        }

        @Override
        protected void onPostExecute(final String success) {
            // Clearing mAuthTask here lets onDestroy skip a task that has already finished.
            mAuthTask = null;
            loadingdialog.dismiss();
            if (success.equals("success")) {
                // The shown list is replaced only now, on the main thread, with this task's rows.
                arrayOfAttendance.clear();
                arrayOfAttendance.addAll(fetched);
                ArrayList<CalendarDay> dates_present = new ArrayList<CalendarDay>();
                ArrayList<CalendarDay> dates_absent = new ArrayList<CalendarDay>();
                ArrayList<CalendarDay> dates_late = new ArrayList<CalendarDay>();
                ArrayList<CalendarDay> dates_half = new ArrayList<CalendarDay>();
                final ArrayList<CalendarDay> dates_half1 = new ArrayList<CalendarDay>();
                pcount = 0;
                acount = 0;
                lcount =0;
                hcount =0;
                // Each row falls into the first matching group, checked in order. Morning/evening
                // pairs (1,0), (1,1) and (0,1) count as present; (2,0), (0,2) and (2,2) as absent;
                // any 3 as late; (1,2) and (2,1) as half days. For example, (3,1) matches no
                // present or absent pair and counts as late, while (0,0) matches nothing and is
                // not counted.
                for (int i = 0; i < arrayOfAttendance.size(); i++) {
                    objAllBean = arrayOfAttendance.get(i);
                    if((objAllBean.getMorning() == 1 && objAllBean.getEvening() == 0) || (objAllBean.getMorning() == 1 && objAllBean.getEvening() == 1) || (objAllBean.getMorning() == 0 && objAllBean.getEvening() == 1)) {
                        // CalendarDay.from gets the task's month, the same number the calendar
                        // reported, and the day from the row's date field.
                        dates_present.add(CalendarDay.from(taskYears, taskMonths, objAllBean.getDate()));
                        pcount++;
                    }
                    else if((objAllBean.getMorning() == 2 && objAllBean.getEvening() == 0) || (objAllBean.getMorning() == 0 && objAllBean.getEvening() == 2) || (objAllBean.getMorning() == 2 && objAllBean.getEvening() == 2)){
                        dates_absent.add(CalendarDay.from(taskYears, taskMonths, objAllBean.getDate()));
                        acount++;
                    }
                    else if(objAllBean.getMorning() == 3 || objAllBean.getEvening() == 3){
                        dates_late.add(CalendarDay.from(taskYears, taskMonths, objAllBean.getDate()));
                        lcount++;
                    }
                    else if(objAllBean.getMorning() == 1 && objAllBean.getEvening() == 2){
                        dates_half.add(CalendarDay.from(taskYears, taskMonths, objAllBean.getDate()));
                        hcount++;
                    }
                    else if(objAllBean.getMorning() == 2 && objAllBean.getEvening() == 1){
                        dates_half1.add(CalendarDay.from(taskYears, taskMonths, objAllBean.getDate()));
                        hcount++;
                    }
                }
                // A zero count shows "-", matching the reset text. hcount has no view; it only
                // feeds the check at the end.
                if(pcount == 0){
                    present_view.setText("-");
                }else {
                    present_view.setText(Integer.toString(pcount));
                }
                if(acount == 0){
                    absent_view.setText("-");
                }else {
                    absent_view.setText(Integer.toString(acount));
                }
                if(lcount == 0){
                    late_view.setText("-");
                }else {
                    late_view.setText(Integer.toString(lcount));
                }
                // Old decorators are removed first, so dots from a previous month or fetch don't
                // remain.
                mCalender.removeDecorators();
                mCalender.addDecorator(new EventDecorator(ActivityAttendance.this,1,getResources().getColor(R.color.button_color_green), dates_present));
                mCalender.addDecorator(new EventDecorator(ActivityAttendance.this,2,Color.RED, dates_absent));
                mCalender.addDecorator(new EventDecorator(ActivityAttendance.this,3,Color.YELLOW, dates_late));
                mCalender.addDecorator(new EventDecorator(ActivityAttendance.this,5,Color.BLUE, dates_half));
                mCalender.addDecorator(new EventDecorator(ActivityAttendance.this,6,Color.BLUE, dates_half1));
                // A success response whose rows all fall outside every group ends with the same
                // warning as an empty one.
                if(pcount == 0 && acount == 0 && lcount == 0 && hcount == 0) {
                    Toasty.warning(ActivityAttendance.this, "No Attendance Updated!", Toast.LENGTH_SHORT, true).show();
                }
            } else {
                // "failed" covers a null response, I/O errors and malformed JSON.
                if (success.equals("failed")) {
                    Toasty.error(ActivityAttendance.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();;
                } else {
                    if(success.equals("no_new")) {
                        Toasty.warning(ActivityAttendance.this, "No Attendance Updated!", Toast.LENGTH_SHORT, true).show();
                    } else {
                        new AlertDialogManager().showAlertDialog(ActivityAttendance.this, center_name, success, false);
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
            loadingdialog.dismiss();
            mAuthTask = null;
        }
    }
}
