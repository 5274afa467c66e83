/*
 * Shows a student's homework on a month calendar: each month in view is fetched from the server by
 * a background task, the days that have homework are marked, and the text for the selected day is
 * shown below. onCreate reads the student from the intent and credentials from the session, then
 * starts the first fetch; changing month or tapping reload starts another. The task builds its own
 * list off the main thread and, only if it is still the latest task, copies it into the shared
 * list in onPostExecute, which redraws the marks and the text. Date taps only search that shared
 * list and make no request.
 */
package com.dortetia.ponjeslycbse;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dortetia.ponjeslycbse.models.Homework;
import com.dortetia.ponjeslycbse.models.Student;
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

public class ActivityHomework_Cal extends AppCompatActivity {

    private MaterialCalendarView mCalender;
    private ActionBar actionBar;
    CommonClass common;
    public DatabaseHandler db;
    private TextView text_view;
    private KProgressHUD loadingdialog;
    private FloatingActionButton fab;

    private Student stud;


    /**
     * Homework for the month in view. It is filled only on the main thread in onPostExecute, read
     * by the date listener, and cleared before a fetch started by a month change or reload.
     */
    List<Homework> arrayOfHomework;
    JSONObject jsonObjectDesignPosts;
    JSONArray jsonArrayNotiList;
    /**
     * Entry count written on the background thread; once copied into a local loop bound it is
     * reset to zero.
     */
    private int noticount;

    private Homework objAllBean;
    Homework notitem;
    private String class_id, center_name, user_id, user_type, authkey, disptxt, name, month, school_start;

    private static final DateFormat FORMATTER = SimpleDateFormat.getDateInstance();

    /**
     * The most recently started fetch, or null when none is running; onPostExecute compares
     * against it to drop results from replaced tasks.
     */
    private GetNotTask mAuthTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hw);
        initComponent();
        arrayOfHomework = new ArrayList<>();
        db = new DatabaseHandler(this);
        common = new CommonClass(this);


        // The caller must pass a Student as the serializable extra "STUDENT"; its int class id
        // becomes the string used in the request path.
        stud = (Student) getIntent().getSerializableExtra("STUDENT");
        class_id = Integer.toString(stud.getClass_id());
        name = stud.getName();

        center_name = common.getSession(ConstValue.CENTRE_NAME);
        authkey = common.getSession(ConstValue.USER_AUTHKEY);
        user_type = common.getSession(ConstValue.USER_TYPE);

        user_id = common.getSession(ConstValue.USER_ID);
        school_start = common.getSession(ConstValue.SCHOOL_START_DATE);
        // An empty session value is replaced with a fixed default millisecond string.
        if (school_start.equals("")) {
            school_start = "1514764800000";
        }
        initToolbar();


        // Only admin and teacher users see the add button, and tapping it only shows an info
        // toast.
        if (user_type.equals("admin") || user_type.equals("teacher")) {
            fab.setVisibility(View.VISIBLE);
        } else {
            fab.setVisibility(View.GONE);
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toasty.info(ActivityHomework_Cal.this, "Coming Soon!", Toast.LENGTH_SHORT, true).show();
            }
        });

        // setup our calender view and show
        CalendarDay date = CalendarDay.today();
        mCalender.setCurrentDate(date);
        mCalender.setSelectedDate(date);
        mCalender.setArrowColor(getResources().getColor(R.color.button_color));
        mCalender.setHeaderTextAppearance(R.style.TextAppearance_AppCompat_Title);
        text_view.setText("");

        // The month index is shifted up by one before it is sent, so index 2 becomes "3".
        month = Integer.toString(date.getMonth() + 1);


        // weeks start on Sunday and no date after today can be shown
        mCalender.state().edit()
                .setFirstDayOfWeek(Calendar.SUNDAY)
                .setMaximumDate(new java.util.Date(System.currentTimeMillis()))
                .setCalendarDisplayMode(CalendarMode.MONTHS)
                .commit();


        // The first fetch runs only when a network is available; otherwise a toast shows and
        // nothing is marked until the month changes or reload is tapped.
        if (JsonUtils.isNetworkAvailable(this)) {
            loadingdialog = KProgressHUD.create(this)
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

        // perform the action when select a specific date on the calender
        mCalender.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView materialCalendarView, CalendarDay calendarDay, boolean b) {
                // The placeholder is shown first and is overwritten by each entry whose day
                // matches the view's selected day, so with several matches the last one in list
                // order wins.
                disptxt = "No Homework Added!";
                text_view.setText(disptxt);
                for (int i = 0; i < arrayOfHomework.size(); i++) {
                    objAllBean = arrayOfHomework.get(i);
                    long callong = Long.parseLong(objAllBean.getTimestamp());


                    // Create a calendar object that will convert the date and time value in milliseconds to date.
                    Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                    // Server timestamps are in seconds and are scaled to milliseconds, so
                    // 1600000000 becomes 1600000000000. Both sides are formatted as dd-MM-yyyy in
                    // the device time zone, so the comparison ignores time of day.
                    calendar.setTimeInMillis(callong * 1000);
                    String date = android.text.format.DateFormat.format("dd-MM-yyyy", calendar).toString();
                    String dateselected = android.text.format.DateFormat.format("dd-MM-yyyy", mCalender.getSelectedDate().getDate()).toString();

                    if (date.equals(dateselected)) {
                        disptxt = objAllBean.getMessage();
                        // A trailing <br> is cut first so the text does not end in a blank line,
                        // then the rest become line breaks: "a<br>b<br>" shows as a, a newline,
                        // then b.
                        if (disptxt.endsWith("<br>")) {
                            disptxt = disptxt.substring(0, disptxt.lastIndexOf("<br>"));
                        }
                        disptxt = disptxt.replace("<br>", System.getProperty("line.separator"));
                        text_view.setText(disptxt);

                    }
                }
            }
        });

        //perform the action when the month is changed
        mCalender.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView materialCalendarView, CalendarDay calendarDay) {

                int month1 = calendarDay.getMonth() + 1;
                month = Integer.toString(month1);
                text_view.setText("");
                // The old month's entries are dropped at once, so a date tap before new data
                // arrives finds nothing. Any earlier task still running is outranked once
                // mAuthTask is replaced, so its result is ignored.
                arrayOfHomework.clear();
                if (JsonUtils.isNetworkAvailable(ActivityHomework_Cal.this)) {
                    loadingdialog = KProgressHUD.create(ActivityHomework_Cal.this)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setCancellable(true)
                            .setDetailsLabel("Downloading...")
                            .setLabel("Please wait");

                    loadingdialog.show();
                    mAuthTask = new GetNotTask();
                    mAuthTask.execute((Void) null);
                } else {
                    Toasty.error(ActivityHomework_Cal.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                }


            }
        });

        // style the system bar
        Tools.systemBarLolipop(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling with interruption means a task still running ends in onCancelled instead of
        // onPostExecute.
        if (mAuthTask != null) {
            mAuthTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Formats the selected day with the default-locale date format, or returns "No Selection" when
     * nothing is selected.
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
        text_view = (TextView) findViewById(R.id.text_view);
        fab = (FloatingActionButton) findViewById(R.id.add_button);
    }

    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("HW (" + name + ")");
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
            // Reload refetches the month already in view. The list is cleared only when a network
            // is available, so offline the current data stays.
            case R.id.action_reload:
                if (JsonUtils.isNetworkAvailable(this)) {
                    arrayOfHomework.clear();
                    loadingdialog = KProgressHUD.create(this)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setCancellable(true)
                            .setDetailsLabel("Downloading...")
                            .setLabel("Please wait");

                    loadingdialog.show();
                    mAuthTask = new GetNotTask();
                    mAuthTask.execute((Void) null);
                } else {
                    Toasty.error(ActivityHomework_Cal.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                }
                return true;
        }
        // Other items are reported as not handled.
        return false;
    }

    /**
     * Reads month, class_id and the credentials when it runs, so it fetches whichever month was
     * set just before execute.
     */
    public class GetNotTask extends AsyncTask<Void, Void, String> {
        String responseString = null;
        /**
         * Each task fills its own list, so a replaced task cannot add entries to the shared list.
         */
        List<Homework> fetched = new ArrayList<>();

        @Override
        protected String doInBackground(Void... voids) {
            try {
                Map<String, String> passparams = new HashMap<>();
                passparams.put("authentication_key", authkey);
                passparams.put("user_type", user_type);

                // The path carries only the class id and month number, e.g. class 7 in March gives
                // GET_HW + "7/3"; credentials go in the parameter map.
                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(ConstValue.GET_HW + class_id + "/" +month, passparams);

                // The result string is one of four kinds: "failed" for no response or an error,
                // "success" with entries, "no_new" for an empty array, or the server's reason
                // text.
                if (jsonObjectDesignPosts == null) {
                    responseString = "failed";
                } else {
                    responseString = jsonObjectDesignPosts.getString("status");
                    if (responseString.equals("success")) {
                        noticount = jsonObjectDesignPosts.getJSONArray("homework").length();
                        if (noticount > 0) {
                            // The length is kept in len before the field is reset, so the loop
                            // bound is unaffected by the reset.
                            int len = noticount;
                            noticount = 0;
                            jsonArrayNotiList = jsonObjectDesignPosts.getJSONArray("homework");
                            for (int i = 0; i < len; i++) {
                                Homework homework = new Homework();
                                final JSONObject json_data = jsonArrayNotiList.getJSONObject(i);
                                homework.setMessage(json_data.getString("message"));
                                homework.setTimestamp(json_data.getString("timestamp"));
                                // Each entry is inserted at the front, so the list reverses server
                                // order. Server [A, B] becomes [B, A]. The date loops then leave
                                // A's text shown when both fall on one day. This task's own list
                                // is copied to the shared list in onPostExecute.
                                fetched.add(0, homework);
                            }
                        } else {
                            responseString = "no_new";
                        }
                    } else {
                        // For any status other than success, the server's reason text becomes the
                        // result and ends up in an alert dialog.
                        responseString = jsonObjectDesignPosts.getString("reason");
                    }
                }
            } catch (IOException | JSONException e) {
                // Network errors and parse errors, including a missing field, all map to "failed".
                e.printStackTrace();
                responseString = "failed";
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(final String responseString) {
            // A result from a task that has since been replaced is ignored.
            if (mAuthTask != this) {
                return;
            }
            // The reference is cleared and the dialog dismissed first, and old decorators are
            // removed on every outcome, so the previous month's marks disappear even when this
            // fetch fails.
            mAuthTask = null;
            loadingdialog.dismiss();
            mCalender.removeDecorators();
            if (responseString.equals("success")) {
                // The shared list was cleared before this task started, so after addAll it holds
                // only this month's entries.
                arrayOfHomework.addAll(fetched);

                final ArrayList<CalendarDay> dates = new ArrayList<>();
                disptxt = "No Homework Added!";
                text_view.setText(disptxt);

                for (int i = 0; i < arrayOfHomework.size(); i++) {
                    objAllBean = arrayOfHomework.get(i);
                    long callong = Long.parseLong(objAllBean.getTimestamp());

                    // Create a calendar object that will convert the date and time value in milliseconds to date.
                    Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                    calendar.setTimeInMillis(callong * 1000);

                    // Every entry's day is marked, duplicates included; the text lookup below
                    // follows the same rules as the date listener.
                    dates.add(CalendarDay.from(calendar));
                    String date = android.text.format.DateFormat.format("dd-MM-yyyy", calendar).toString();
                    String dateselected = android.text.format.DateFormat.format("dd-MM-yyyy", mCalender.getSelectedDate().getDate()).toString();

                    if (date.equals(dateselected)) {
                        disptxt = objAllBean.getMessage();
                        if (disptxt.endsWith("<br>")) {
                            disptxt = disptxt.substring(0, disptxt.lastIndexOf("<br>"));
                        }
                        disptxt = disptxt.replace("<br>", System.getProperty("line.separator"));
                        text_view.setText(disptxt);

                    }
                }

                // One decorator marks all collected days in the dark primary colour.
                mCalender.addDecorator(new CalanderDecorator(getResources().getColor(R.color.colorPrimaryDark), dates));


            } else if (responseString.equals("failed")) {
                Toasty.error(ActivityHomework_Cal.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
            } else if (responseString.equals("no_new")) {
                disptxt = "No Homework Added!";
                text_view.setText(disptxt);
                Toasty.info(ActivityHomework_Cal.this, "No Homework.", Toast.LENGTH_SHORT, true).show();
            } else {
                AlertDialogManager alertDialogManager = new AlertDialogManager();
                // Any other result is the server's reason, passed to the alert manager with the
                // centre name.
                alertDialogManager.showAlertDialog(ActivityHomework_Cal.this, center_name, responseString, false);
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task still releases the reference and dismisses its dialog.
            mAuthTask = null;
            loadingdialog.dismiss();

        }
    }

}
