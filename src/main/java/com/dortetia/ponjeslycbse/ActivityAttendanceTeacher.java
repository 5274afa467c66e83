/*
 * Shows the signed-in user's attendance for one month at a time on a calendar, fetching each month
 * from the server and marking each day by its status. onCreate reads the session values, sets the
 * current month and starts a GetNotTask. Paging to another month and the reload menu item both
 * blank the counters and start a fresh task for the month on screen. Each task copies the month
 * and year when it is created and parses the response on a background thread into its own list.
 * Back on the UI thread, it applies the result only if it is still the task held in mAuthTask;
 * onDestroy cancels any pending task.
 */
package com.dortetia.ponjeslycbse;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAttendanceTeacher extends AppCompatActivity{
    private Attendance objAllBean;
    private String center_name,name,class_id;
    CommonClass common;
    private String user_id,user_type,authkey;
    private String month,year;
    /**
     * Read from each successful response; a value of 2 means each day also carries an "afternoon"
     * status, which is then read into the evening field.
     */
    private int take_attendance;

    /**
     * Per-status day counts, reset to zero at the start of every successful onPostExecute before
     * recounting.
     */
    private int pcount,acount,lcount,hcount;
    private int months, years;
    JSONArray jsonArrayAttenList;
    JSONObject jsonObjectDesignPosts;
    private KProgressHUD loadingdialog;
    /**
     * The most recently started fetch. onPostExecute ignores any task that is not this one, so a
     * late response for a month the user has already paged away from cannot overwrite the current
     * view.
     */
    private GetNotTask mAuthTask = null;

    private ActionBar actionBar;

    /**
     * Holds the current month's records and is replaced with a task's list only when that task
     * succeeds and is still current.
     */
    List<Attendance> arrayOfAttendance;

    private MaterialCalendarView mCalender;
    private Student stud;
    private TextView present_view,absent_view,late_view,halfday_view;
    private static final DateFormat FORMATTER = SimpleDateFormat.getDateInstance();

    private String maxx_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_attendance_teacher);
        initToolbar();

        arrayOfAttendance = new ArrayList<>();

        mCalender = (MaterialCalendarView) findViewById(R.id.calendarView);

        present_view=(TextView)findViewById(R.id.present_view);
        absent_view=(TextView)findViewById(R.id.absent_view);
        late_view=(TextView)findViewById(R.id.late_view);
        halfday_view=(TextView)findViewById(R.id.halfday_view);

        final CalendarDay today = CalendarDay.today();
        mCalender.setArrowColor(getResources().getColor(R.color.button_color));
        mCalender.setHeaderTextAppearance(R.style.TextAppearance_AppCompat_Title);
        // Taps do not select dates, so the empty date listener below never has a selection to
        // react to.
        mCalender.setSelectionMode(MaterialCalendarView.SELECTION_MODE_NONE);

        common = new CommonClass(ActivityAttendanceTeacher.this);
        center_name=common.getSession(ConstValue.CENTRE_NAME);
        authkey=common.getSession(ConstValue.USER_AUTHKEY);
        user_type=common.getSession(ConstValue.USER_TYPE);
        user_id=common.getSession(ConstValue.USER_ID);

        String school_start=common.getSession(ConstValue.SCHOOL_START_DATE);

        if(school_start.equals("")){

        }

        // months keeps the calendar's own month value, which is reused when building CalendarDay
        // objects for decorators. month is that value plus one as text for the request URL, so 4
        // becomes "5".
        months = today.getMonth();
        month = Integer.toString(months+1);
        years = today.getYear();
        year = Integer.toString(years);

        // The loading HUD is shown and the task started only when a network is available;
        // otherwise the counters keep their layout defaults and only an error toast appears.
        if (JsonUtils.isNetworkAvailable(ActivityAttendanceTeacher.this)) {
            loadingdialog= KProgressHUD.create(ActivityAttendanceTeacher.this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(true)
                    .setDetailsLabel("Downloading...")
                    .setLabel("Please wait");
            loadingdialog.show();
            mAuthTask = new GetNotTask();
            mAuthTask.execute((Void) null);
        } else {
            Toasty.error(this, "No Internet.", Toast.LENGTH_SHORT, true).show();
        }

        // The maximum date of today stops the user from paging into future months, so no fetch is
        // ever made for one. Weeks start on Sunday.
        mCalender.state().edit()
                .setFirstDayOfWeek(Calendar.SUNDAY)
                .setMaximumDate(new java.util.Date(System.currentTimeMillis()))
                .setCalendarDisplayMode(CalendarMode.MONTHS)
                .commit();

        // set Listener for date change
        mCalender.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull final MaterialCalendarView widget, @NonNull CalendarDay date, final boolean selected) {

            }
        });

        // Each page change refetches for the new month. The month and year fields are overwritten
        // first because each new task copies them when it is created.
        mCalender.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(final MaterialCalendarView widget, final CalendarDay date) {

                months = date.getMonth();
                month = Integer.toString(months+1);
                years = date.getYear();
                year = Integer.toString(years);

                // Blanking the counters at once keeps the previous month's totals from showing
                // while the new month loads.
                present_view.setText("-");
                absent_view.setText("-");
                late_view.setText("-");
                halfday_view.setText("-");

                arrayOfAttendance.clear();

                if (JsonUtils.isNetworkAvailable(ActivityAttendanceTeacher.this)) {
                    loadingdialog= KProgressHUD.create(ActivityAttendanceTeacher.this)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setCancellable(true)
                            .setDetailsLabel("Downloading...")
                            .setLabel("Please wait");
                    loadingdialog.show();
                    mAuthTask = new GetNotTask();
                    mAuthTask.execute((Void) null);
                } else {
                    Toasty.error(ActivityAttendanceTeacher.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                }

            }
        });

        Tools.systemBarLolipop(this);
    }

    @Override
    protected void onDestroy() {
        // cancel(true) stops onPostExecute from running for this task, so no view is touched after
        // the activity is gone. onCancelled runs instead and dismisses the HUD.
        if (mAuthTask != null) {
            mAuthTask.cancel(true);
        }
        super.onDestroy();
    }

    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("My Attendance");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;

            // Refetches whichever month is on screen, because month and year still hold the last
            // page the user moved to.
            case R.id.action_reload:
                if (JsonUtils.isNetworkAvailable(ActivityAttendanceTeacher.this)) {
                    present_view.setText("-");
                    absent_view.setText("-");
                    late_view.setText("-");
                    halfday_view.setText("-");
                    arrayOfAttendance.clear();

                    loadingdialog = KProgressHUD.create(ActivityAttendanceTeacher.this)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setCancellable(true)
                            .setDetailsLabel("Downloading...")
                            .setLabel("Please wait");
                    loadingdialog.show();
                    mAuthTask = new GetNotTask();
                    mAuthTask.execute((Void) null);
                } else {
                    Toasty.error(this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                }

                return true;

        }
        return false;
    }

    /**
     * Returns "success", "failed", "no_new", or the server's reason text, and onPostExecute
     * branches on exactly these strings.
     */
    public class GetNotTask extends AsyncTask<Void, Void, String> {

        String responseString = null;
        /**
         * These initialisers run when the task is constructed on the UI thread, fixing the month
         * the task fetches even if the user pages again before it finishes.
         */
        private final int taskMonth = months;
        private final int taskYear = years;
        private final String taskMonthText = month;
        private final String taskYearText = year;
        /**
         * Filled only on the background thread and handed to arrayOfAttendance in onPostExecute,
         * so a stale or failed task never changes the shared list.
         */
        private final List<Attendance> loaded = new ArrayList<>();

        @Override
        protected String doInBackground(Void... params) {
            try {

                // Carries the authentication key and user type alongside the request URL.
                Map map = new HashMap();

                map.put("authentication_key", authkey);
                map.put("user_type", user_type);

                // The URL is the base address followed by user id, user type, one-based month and
                // year, each separated by "/".
                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(ConstValue.VIEW_TEACHER_ATTENDANCE + user_id + "/" + user_type + "/" + taskMonthText + "/" +taskYearText, map);

                // A null response from the parser is reported as "failed".
                if (jsonObjectDesignPosts == null) {
                    responseString = "failed";
                } else {
                    responseString = jsonObjectDesignPosts.getString("status");
                    // Any status other than "success" returns the server's "reason" string, which
                    // onPostExecute shows in an alert dialog.
                    if(responseString.equals("success")) {

                        take_attendance= jsonObjectDesignPosts.getInt("take_attendance");

                        // An empty "attendance" array yields "no_new" and leaves the loaded list
                        // empty.
                        int len = jsonObjectDesignPosts.getJSONArray("attendance").length();
                        if (len > 0) {
                            jsonArrayAttenList = jsonObjectDesignPosts.getJSONArray("attendance");

                            for (int i = 0; i < len; i++) {
                                Attendance attenList = new Attendance();

                                JSONObject jsonObjectAtten = jsonArrayAttenList.getJSONObject(i);
                                attenList.setMorning(jsonObjectAtten.getInt("morning"));
                                // When take_attendance is not 2, evening is never set and keeps
                                // whatever value a new Attendance object starts with.
                                if(take_attendance==2) {
                                    attenList.setEvening(jsonObjectAtten.getInt("afternoon"));
                                }
                                attenList.setDate(jsonObjectAtten.getInt("date"));
                                // Month and year come from the task's snapshot rather than the
                                // response, so the calendar days built later match the month that
                                // was requested.
                                attenList.setMonth(taskMonth);
                                attenList.setYear(taskYear);
                                // Inserting at index 0 reverses the server's order; this does not
                                // affect counts or decorators.
                                loaded.add(0,attenList);
                            }

                        } else {
                            responseString="no_new";
                        }
                    }else{
                        responseString=jsonObjectDesignPosts.getString("reason");
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                responseString = "failed";
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(final String result) {
            // A superseded task returns without touching the views, the list or mAuthTask.
            if (mAuthTask != this) {
                return;
            }
            mAuthTask = null;
            loadingdialog.dismiss();
            if (result.equals("success")) {
                arrayOfAttendance.clear();
                arrayOfAttendance.addAll(loaded);
                List<CalendarDay> presentdays= new ArrayList<>();
                List<CalendarDay> absentdays= new ArrayList<>();
                List<CalendarDay> latedays= new ArrayList<>();
                List<CalendarDay> halfdays= new ArrayList<>();

                pcount=0;acount=0;lcount=0;hcount=0;
                for (int i=0; i < arrayOfAttendance.size(); i++){
                    objAllBean = arrayOfAttendance.get(i);
                    // Status codes per half-day are 1 present, 2 absent and 3 late, with evening 0
                    // when no afternoon is recorded. The checks run in order: 1/0 or 1/1 counts as
                    // present, 2/0 or 2/2 as absent, any 3 as late, and 1/2 or 2/1 as half day.
                    // For example, morning 1 with evening 3 is late, and morning 2 with evening 1
                    // is a half day. Any other pair, such as a 0 morning, falls into no category.
                    if(objAllBean.getMorning()==1 && objAllBean.getEvening() == 0 || objAllBean.getMorning()==1 && objAllBean.getEvening() == 1){
                        presentdays.add(CalendarDay.from(taskYear, taskMonth, objAllBean.getDate()));
                        pcount+=1;
                    }else if(objAllBean.getMorning()==2 && objAllBean.getEvening() == 0 || objAllBean.getMorning()==2 && objAllBean.getEvening() == 2){
                        absentdays.add(CalendarDay.from(taskYear, taskMonth, objAllBean.getDate()));
                        acount+=1;
                    }else if(objAllBean.getMorning()==3 || objAllBean.getEvening() == 3){
                        latedays.add(CalendarDay.from(taskYear, taskMonth, objAllBean.getDate()));
                        lcount+=1;
                    }else if(objAllBean.getMorning()==1 && objAllBean.getEvening() == 2 || objAllBean.getMorning()==2 && objAllBean.getEvening() == 1){
                        halfdays.add(CalendarDay.from(taskYear, taskMonth, objAllBean.getDate()));
                        hcount+=1;
                    }
                }

                // A zero count shows "-", the same placeholder used while loading.
                if(pcount==0){
                    present_view.setText("-");
                }else{
                    present_view.setText(Integer.toString(pcount));
                }

                if(acount==0){
                    absent_view.setText("-");
                }else{
                    absent_view.setText(Integer.toString(acount));
                }

                if(lcount==0){
                    late_view.setText("-");
                }else{
                    late_view.setText(Integer.toString(lcount));
                }

                if(hcount==0){
                    halfday_view.setText("-");
                }else{
                    halfday_view.setText(Integer.toString(hcount));
                }

                // Old decorators are removed first so that marks from the previous month or fetch
                // do not pile up on top of the new ones.
                mCalender.removeDecorators();
                mCalender.addDecorator(new EventDecorator(ActivityAttendanceTeacher.this,1,getResources().getColor(R.color.button_color_green), presentdays));
                mCalender.addDecorator(new EventDecorator(ActivityAttendanceTeacher.this,2,Color.RED, absentdays));
                mCalender.addDecorator(new EventDecorator(ActivityAttendanceTeacher.this,3,Color.YELLOW, latedays));
                mCalender.addDecorator(new EventDecorator(ActivityAttendanceTeacher.this,5,Color.BLUE, halfdays));

                // The server returned rows, but none matched a known status pair, so the user gets
                // the same warning as for an empty month.
                if(pcount==0 && acount==0 && lcount==0 && hcount==0){
                    Toasty.warning(ActivityAttendanceTeacher.this, "No Attendance Updated!", Toast.LENGTH_SHORT, true).show();
                }
            } else if (result.equals("failed")) {
                Toasty.error(ActivityAttendanceTeacher.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
            }else if (result.equals("no_new")) {
                Toasty.warning(ActivityAttendanceTeacher.this, "No Attendance Updated!", Toast.LENGTH_SHORT, true).show();
            }else{
                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivityAttendanceTeacher.this, center_name,result,false);
            }
        }

        @Override
        protected void onCancelled() {
            loadingdialog.dismiss();
            mAuthTask = null;
        }
    }

}
