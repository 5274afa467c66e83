/*
 * Shows one class's homework on a month calendar, for a single subject or, when the subject id is
 * 0, for all subjects. The month's entries are fetched from the server, and the days that have
 * homework are highlighted. Selecting a day shows its text and sets the state the edit button
 * passes to a homework editor. onCreate builds the month URL and starts GetNotTask. The task
 * parses entries in the background, and its onPostExecute moves them into arrayOfHomework. The
 * date listener reads that list, while the month listener and the reload menu item clear it and
 * fetch again.
 */
package com.dortetia.ponjeslycbse;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dortetia.ponjeslycbse.models.Homework;
import com.dortetia.ponjeslycbse.utils.AlertDialogManager;
import com.dortetia.ponjeslycbse.utils.CalanderDecorator;
import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityViewHomework_T extends AppCompatActivity {
    private static final DateFormat FORMATTER = SimpleDateFormat.getDateInstance();
    View view;
    JSONArray jsonArrayNotiList;
    JSONObject jsonObjectDesignPosts;
    CommonClass common;
    /**
     * timestamp holds the selected day as dd-MM-yyyy, which is the form it is compared in and the
     * form sent to the editors; homework_txt keeps the raw server message with its <br> tags.
     */
    private String user_id, user_type, authkey, center_name, url, timestamp, homework_txt, sub_name;
    private ActionBar actionBar;
    private RelativeLayout loading_layout, ReloadHolder;
    private KProgressHUD loadingdialog;
    /**
     * month is 1-based and is placed into the request URL; subj_id 0 selects all-subjects mode for
     * the URL, the title, the text prefix and which editor opens.
     */
    private int noticount, month, Class_ids, subj_id, hw_id;
    private LinearLayout calender_form;
    private MaterialCalendarView mCalender;
    private TextView text_view;
    private Button edit_button;
    /**
     * Shared list of the current month's entries. It is filled only in onPostExecute on the UI
     * thread and read by the date listener.
     */
    List<Homework> arrayOfHomework;
    Homework notitem;
    private Homework objAllBean = null;
    /**
     * The fetch whose result is wanted. onPostExecute compares itself with this field, so a
     * replaced task's result is dropped.
     */
    private GetNotTask mAuthTask = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewhw);
        initComponent();
        arrayOfHomework = new ArrayList<>();
        common = new CommonClass(this);
        
        ReloadHolder = findViewById(R.id.reload_layout);
        loading_layout = findViewById(R.id.loading_layout);
        calender_form = findViewById(R.id.calender_form);
        
        Intent intent = getIntent();
        // Missing extras default to 0, so an intent without SUBJECT_ID opens the all-subjects
        // view.
        Class_ids = intent.getIntExtra("CLASS_ID", 0);
        subj_id = intent.getIntExtra("SUBJECT_ID", 0);
        sub_name = intent.getStringExtra("SUB_NAME");
        
        Date d = Calendar.getInstance().getTime(); // Get current date of the device
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");   // set format
        timestamp = sdf.format(d); //Assign Time
        // hw_id 0 and an empty homework_txt mean the selected day has no homework; the editor
        // receives these values when adding.
        hw_id = 0;
        homework_txt = "";
        month = Calendar.getInstance().get(Calendar.MONTH); //Gets the current month
        // Calendar.MONTH counts from 0, so adding 1 turns March (2) into 3 for the URL.
        month = month + 1;
        
        // initToolbar must run before the branch below, because that branch sets the title through
        // actionBar.
        initToolbar();
        
        // For class 12 in March, the all-subjects URL ends in "12/3"; with subject 5 it ends in
        // "12/5/3".
        if (subj_id == 0) {
            url = ConstValue.GET_HW + Integer.toString(Class_ids) + "/" + Integer.toString(month);
            actionBar.setTitle("HW (All Subjects)");
        } else {
            url = ConstValue.GET_HOMEWORK + Integer.toString(Class_ids) + "/" + Integer.toString(subj_id) + "/" + Integer.toString(month);
            actionBar.setTitle("HW (" + sub_name + ")");
        }
        
        // The HUD is shown only for month-change fetches. The first load and reload use
        // loading_layout instead. Cancelling the HUD only hides it and leaves the task running.
        loadingdialog = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setDetailsLabel("Downloading...")
                .setLabel("Please wait");
        
        // authkey and user_type are sent with every fetch as request parameters; center_name
        // becomes the title of the server-error dialog.
        center_name = common.getSession(ConstValue.CENTRE_NAME);
        authkey = common.getSession(ConstValue.USER_AUTHKEY);
        user_type = common.getSession(ConstValue.USER_TYPE);
        user_id = common.getSession(ConstValue.USER_ID);
        String SCHOOL_START_DATE = common.getSession(ConstValue.SCHOOL_START_DATE);
        SCHOOL_START_DATE.equals("");
        edit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single subject opens the editor with the selected day's id and text, so an
                // existing entry is edited. Otherwise only the class and the date are passed.
                if (subj_id > 0) {
                    Intent i = new Intent(ActivityViewHomework_T.this.getApplicationContext(), ActivityNewHomework.class) // Go to the homework editor
                            .putExtra("CLASS_ID", Class_ids) // Class ID
                            .putExtra("SUBJECT_ID", subj_id) // Subject ID
                            .putExtra("HW_ID", hw_id) // Homework ID
                            .putExtra("SUB_NAME", sub_name) // Subject Name
                            .putExtra("TIMESTAMP", timestamp) // Timestamp
                            .putExtra("HOMEWORK", homework_txt); // Homework text
                    startActivity(i);
                } else {
                    Intent i = new Intent(ActivityViewHomework_T.this.getApplicationContext(), ActivityNewHomeworks.class) // Go to the all-subjects homework editor
                            .putExtra("CLASS_ID", Class_ids) // Class ID
                            .putExtra("TIMESTAMP", timestamp); // Timestamp
                    startActivity(i);
                }
            }
        });
        
        // Today is pre-selected because onPostExecute reads the selected date to decide which
        // entry's text to show.
        CalendarDay date = CalendarDay.today();
        mCalender.setCurrentDate(date);
        mCalender.setSelectedDate(date);
        mCalender.setArrowColor(getResources().getColor(R.color.button_color));
        mCalender.setHeaderTextAppearance(R.style.TextAppearance_AppCompat_Title);
        text_view.setText("");
        
        
        // The calendar stays hidden until the first result arrives; without a network, the reload
        // panel is shown instead.
        if (JsonUtils.isNetworkAvailable(this)) {
            ReloadHolder.setVisibility(View.GONE);
            loading_layout.setVisibility(View.VISIBLE);
            calender_form.setVisibility(View.GONE);
            mAuthTask = new GetNotTask();
            mAuthTask.execute((Void) null);
        } else {
            loading_layout.setVisibility(View.GONE);
            ReloadHolder.setVisibility(View.VISIBLE);
            calender_form.setVisibility(View.GONE);
            Toasty.error(ActivityViewHomework_T.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
        }
        // Setting the maximum date to now keeps future days from being selected.
        mCalender.state().edit()
                .setFirstDayOfWeek(Calendar.SUNDAY)
                .setMaximumDate(new Date(System.currentTimeMillis()))
                .setCalendarDisplayMode(CalendarMode.MONTHS)
                .commit();
        
        mCalender.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                // The button and the day state are reset first, so a day with no matching entry
                // shows empty text and "Add Homework".
                text_view.setText("");
                edit_button.setText("Add Homework");
                Date d = mCalender.getSelectedDate().getDate();
                timestamp = android.text.format.DateFormat.format("dd-MM-yyyy", d).toString();
                hw_id = 0;
                homework_txt = "";
                for (int i = 0; i < arrayOfHomework.size(); ++i) {
                    objAllBean = arrayOfHomework.get(i);
                    // Server timestamps are seconds; multiplying by 1000 gives the milliseconds
                    // Calendar expects before the value is formatted as dd-MM-yyyy for the string
                    // comparison.
                    long timetamp = Long.parseLong(objAllBean.getTimestamp());
                    Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                    cal.setTimeInMillis(timetamp * 1000);
                    String date_ = android.text.format.DateFormat.format("dd-MM-yyyy", cal).toString();
                    // When several entries share the selected day, the scan keeps going and the
                    // last one sets the text, hw_id and homework_txt.
                    if (date_.equals(timestamp)) {
                        String msg = objAllBean.getMessage();
                        // Only the final "<br>" is dropped and the rest become line breaks, so
                        // "Read ch.1<br>Do ex.2<br>" shows as two lines with no blank line after.
                        if (msg.endsWith("<br>")) {
                            msg = msg.substring(0, msg.lastIndexOf("<br>"));
                        }
                        msg = msg.replace("<br>", System.getProperty("line.separator"));
                        if (subj_id > 0) {
                            text_view.setText(sub_name + ": " + msg);
                        } else {
                            text_view.setText(msg);
                        }
                        hw_id = objAllBean.getHomework_id();
                        homework_txt = objAllBean.getMessage();
                        // An entry with an empty message still supplies its id, but the button
                        // keeps the "Add Homework" label.
                        if (!objAllBean.getMessage().isEmpty()) {
                            edit_button.setText("Edit Homework");
                        }
                    }
                }
            }
        });
        
        mCalender.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                text_view.setText("");
                // The list is emptied before the new fetch, so taps during loading find no
                // homework.
                arrayOfHomework.clear();
                // One is added to the displayed month, in the same way as the Calendar.MONTH value
                // in onCreate.
                month = date.getMonth();
                month = month + 1;
                if (subj_id == 0) {
                    url = ConstValue.GET_HW + Integer.toString(Class_ids) + "/" + Integer.toString(month);
                } else {
                    url = ConstValue.GET_HOMEWORK + Integer.toString(Class_ids) + "/" + Integer.toString(subj_id) + "/" + Integer.toString(month);
                }
                if (JsonUtils.isNetworkAvailable(ActivityViewHomework_T.this)) {
                    loadingdialog.show();
                    // Any earlier task is not cancelled; replacing mAuthTask makes its later
                    // result be ignored.
                    mAuthTask = new GetNotTask();
                    mAuthTask.execute((Void) null);
                } else {
                    Toasty.error(ActivityViewHomework_T.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                }
            }
        });
        Tools.systemBarLolipop(this);
    }
    
    @Override
    protected void onDestroy() {
        // Cancelling means AsyncTask runs onCancelled rather than onPostExecute, so the result
        // does not touch views of a destroyed activity.
        if (mAuthTask != null) {
            mAuthTask.cancel(true);
        }
        super.onDestroy();
    }
    
    private void initComponent() {
        mCalender = findViewById(R.id.calendarView);
        text_view = findViewById(R.id.text_view);
        edit_button = findViewById(R.id.edit_button);
    }
    
    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar((Toolbar) toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // Placeholder title; onCreate replaces it once the subject mode is known.
        actionBar.setTitle("HW ()");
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
            case R.id.action_reload:
                // A reload re-fetches the url currently stored, which is the month last shown,
                // after resetting the list and the selected-day state.
                if (JsonUtils.isNetworkAvailable(this)) {
                    arrayOfHomework.clear();
                    text_view.setText("");
                    edit_button.setText("Add Homework");
                    hw_id = 0;
                    homework_txt = "";
                    ReloadHolder.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.VISIBLE);
                    calender_form.setVisibility(View.GONE);
                    mAuthTask = new GetNotTask();
                    mAuthTask.execute((Void) null);
                } else {
                    loading_layout.setVisibility(View.GONE);
                    ReloadHolder.setVisibility(View.VISIBLE);
                    calender_form.setVisibility(View.GONE);
                    Toasty.error(ActivityViewHomework_T.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                }
                return true;
            default:
                // Returning false leaves other menu items to the default handling.
                return false;
        }
    }
    
    /**
     * doInBackground returns "success", "no_new", "failed" or the server's reason text;
     * onPostExecute picks the screen state from that string.
     */
    public class GetNotTask extends AsyncTask<Void, Void, String> {
        String responseString = null;
        List<Homework> fetched = new ArrayList<>();
        
        @Override
        protected String doInBackground(Void... params) {
            try {
                Map<String, Object> SmsParams = new HashMap<>();
                SmsParams.put("authentication_key", authkey);
                SmsParams.put("user_type", user_type);
                // The request runs on the background thread; a null result is treated the same as
                // a network or parse failure.
                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(url, SmsParams);
                if (jsonObjectDesignPosts == null) {
                    responseString = "failed";
                } else {
                    responseString = jsonObjectDesignPosts.getString("status");
                    if (responseString.equals("success")) {
                        // The entry count is read once and reused as the loop bound; an empty
                        // array is reported as "no_new".
                        noticount = jsonObjectDesignPosts.getJSONArray("homework").length();
                        if (noticount > 0) {
                            int count = noticount;
                            noticount = 0;
                            jsonArrayNotiList = jsonObjectDesignPosts.getJSONArray("homework");
                            for (int i = 0; i < count; i++) {
                                Homework homework = new Homework();
                                JSONObject row = jsonArrayNotiList.getJSONObject(i);
                                homework.setHomework_id(row.getInt("homework_id"));
                                homework.setMessage(row.getString("message"));
                                homework.setTimestamp(row.getString("timestamp"));
                                // Entries are collected in this task's own list and copied to the
                                // shared list in onPostExecute on the UI thread.
                                fetched.add(homework);
                            }
                        } else {
                            responseString = "no_new";
                        }
                    } else {
                        // A non-success status passes the server's reason text through as the
                        // result, and onPostExecute shows it in a dialog.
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
        protected void onPostExecute(final String result) {
            // A result from a task that has since been replaced is ignored. Otherwise the task
            // reference is cleared first so it always reflects whether a fetch is in progress.
            if (mAuthTask != this) {
                return;
            }
            mAuthTask = null;
            // The HUD was shown only for month-change fetches, so it is checked before being
            // dismissed.
            if (loadingdialog.isShowing()) {
                loadingdialog.dismiss();
            }
            // Decorators are removed on every result, so after "no_new" or an error no day stays
            // highlighted from the previous month.
            mCalender.removeDecorators();
            if (result.equals("success")) {
                // Entries are copied only on success; the same scan as the date listener then also
                // collects every entry's day for highlighting.
                arrayOfHomework.addAll(fetched);
                ArrayList<CalendarDay> dates = new ArrayList<>();
                edit_button.setText("Add Homework");
                // The selected date is read again because the list has changed, so a day picked
                // before the month loaded now shows its text.
                Date d = mCalender.getSelectedDate().getDate();
                timestamp = android.text.format.DateFormat.format("dd-MM-yyyy", d).toString();
                hw_id = 0;
                homework_txt = "";
                for (int i = 0; i < arrayOfHomework.size(); ++i) {
                    objAllBean = arrayOfHomework.get(i);
                    long timetamp = Long.parseLong(objAllBean.getTimestamp());
                    Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                    cal.setTimeInMillis(timetamp * 1000);
                    CalendarDay calday = CalendarDay.from(cal);
                    dates.add(calday);
                    String date_ = android.text.format.DateFormat.format("dd-MM-yyyy", cal).toString();
                    if (date_.equals(timestamp)) {
                        String msg = objAllBean.getMessage();
                        if (msg.endsWith("<br>")) {
                            msg = msg.substring(0, msg.lastIndexOf("<br>"));
                        }
                        msg = msg.replace("<br>", System.getProperty("line.separator"));
                        if (subj_id > 0) {
                            text_view.setText(sub_name + ": " + msg);
                        } else {
                            text_view.setText(msg);
                        }
                        hw_id = objAllBean.getHomework_id();
                        homework_txt = objAllBean.getMessage();
                        if (!objAllBean.getMessage().isEmpty()) {
                            edit_button.setText("Edit Homework");
                        }
                    }
                }
                loading_layout.setVisibility(View.GONE);
                calender_form.setVisibility(View.VISIBLE);
                ReloadHolder.setVisibility(View.GONE);
                // Days that have homework are highlighted in colorPrimaryDark. Earlier decorators
                // are removed and a new one is added on each successful load.
                mCalender.addDecorator(new CalanderDecorator(getResources().getColor(R.color.colorPrimaryDark), dates));
            } else if (result.equals("no_new")) {
                Toasty.info(ActivityViewHomework_T.this, "No Homework.", Toast.LENGTH_SHORT, true).show();
                loading_layout.setVisibility(View.GONE);
                calender_form.setVisibility(View.VISIBLE);
                ReloadHolder.setVisibility(View.GONE);
            } else if (result.equals("failed")) {
                Toasty.error(ActivityViewHomework_T.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
                loading_layout.setVisibility(View.GONE);
                ReloadHolder.setVisibility(View.VISIBLE);
                calender_form.setVisibility(View.GONE);
            } else {
                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivityViewHomework_T.this, center_name, result, false);
                loading_layout.setVisibility(View.GONE);
                ReloadHolder.setVisibility(View.VISIBLE);
                calender_form.setVisibility(View.GONE);
            }
        }
        
        @Override
        protected void onCancelled() {
            // On cancel the HUD is closed here, because onPostExecute does not run to close it.
            if (loadingdialog.isShowing()) {
                loadingdialog.dismiss();
            }
            mAuthTask = null;
        }
    }
    
}
