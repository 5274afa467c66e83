/*
 * Loads one class's attendance for one date from the server and caches it in the local database.
 * It shows the records in a list with filter checkboxes, then posts them back with or without a
 * send-SMS flag. onCreate reads the class id and date from the launching intent and builds the
 * request URL from them. It then starts Get_Atten, which fills arrayOfAtten and the local table
 * and, on success, binds the list adapter that the checkbox filters act on. Each save button
 * confirms in a dialog, builds urlsms, reloads arrayOfAtten from the local table and runs
 * MarksAddTask. Both tasks read the session values authkey and user_type that onCreate stores in
 * fields, and send_sms links the load result to the behaviour of save_btn1.
 */
package com.dortetia.ponjeslycbse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.dortetia.ponjeslycbse.adapter.StudentsAttenAdapter;
import com.dortetia.ponjeslycbse.models.Attendance;
import com.dortetia.ponjeslycbse.models.Student;
import com.dortetia.ponjeslycbse.utils.AlertDialogManager;
import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.dortetia.ponjeslycbse.utils.DatabaseHandler;
import com.dortetia.ponjeslycbse.utils.DividerItemDecoration;
import com.dortetia.ponjeslycbse.utils.JsonParser;
import com.dortetia.ponjeslycbse.utils.JsonUtils;
import com.dortetia.ponjeslycbse.utils.Tools;
import com.google.android.material.snackbar.Snackbar;
import com.kaopiz.kprogresshud.KProgressHUD;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityGetAttendance extends AppCompatActivity {

    private String center_name;
    private ActionBar actionBar;
    private Button save_btn;
    private Button save_btn1;
    private MaterialRippleLayout save_btn1x;
    /**
     * Seconds since the epoch for the intent's date, worked out in onCreate, for example
     * 1700000000000 ms divided by 1000 gives 1700000000; it stays 0 if the date fails to parse.
     */
    private long timestamp;
    private LinearLayout selection;
    private CheckBox presentcb1,presentcb11;
    private CheckBox absentcb1,absentcb11;
    private TextView sms_status;

    /**
     * Class id from the CLASS_ID extra; 0 when the extra is absent. It is used in both request
     * URLs and in the local class-name lookup.
     */
    private int Class_ids;
    /**
     * Date text from the TIMESTAMP extra; it is shown as the toolbar title and parsed with the
     * pattern dd-MM-yyyy.
     */
    private String timestamps;
    private String authkey;
    private String user_type;
    private String url;
    private String center_url;
    /**
     * Holds the last parsed response, written by whichever of the two tasks ran most recently.
     */
    JSONObject jsonObjectDesignPosts;
    JSONArray jsonArrayStudentList;
    /**
     * The load task; onDestroy cancels this one.
     */
    private Get_Atten mAuthTask = null;
    private MarksAddTask mAuthTask1 = null;
    /**
     * Submit URL, set in a save dialog just before MarksAddTask runs and read by that task's
     * background work.
     */
    private String urlsms;
    List<Student> arrayOfStudents;
    /**
     * Filled by Get_Atten as it parses the rows, then replaced by the local table's rows just
     * before each submit.
     */
    List<Attendance> arrayOfAtten;
    public DatabaseHandler db;
    CommonClass common;
    /**
     * Server message from the submit response, shown in the success dialog.
     */
    private String message;
    private TextView noitem;
    /**
     * send_sms is "1" once the load response's sendsms field is "yes", otherwise "0"; sendsms
     * keeps the raw server value.
     */
    private String send_sms,sendsms;

    private RecyclerView recyclerView;
    private StudentsAttenAdapter mAdapter;
    private RelativeLayout ReloadHolder;
    private RelativeLayout loading_layout;
    private RelativeLayout lyt_not_found;
    private RelativeLayout lyt_found;
    private KProgressHUD loadingdialog;
    /**
     * In order these hold the response fields sms_active, sms_absent, sms_late and bal_sms.
     */
    private String smsString,smsString1,smsString2,smsString4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getatten_man);

        // Must run first because it binds recyclerView and the state layouts that the offline
        // branch below uses.
        initComponent();

        arrayOfStudents = new ArrayList<>();
        arrayOfAtten = new ArrayList<>();
        db = new DatabaseHandler(this);

        Intent intent = getIntent();
        Class_ids = intent.getIntExtra("CLASS_ID", 0);
        timestamps = intent.getStringExtra("TIMESTAMP");

        save_btn1 = (Button) findViewById(R.id.save_btn1);
        save_btn = (Button) findViewById(R.id.save_btn);
        save_btn1x = findViewById(R.id.save_btn1x);
        selection = (LinearLayout) findViewById(R.id.selection);
        presentcb1 = (CheckBox) findViewById(R.id.presentcb1);
        absentcb1 = (CheckBox) findViewById(R.id.absentcb1);
        presentcb11 = (CheckBox) findViewById(R.id.presentcb11);
        absentcb11 = (CheckBox) findViewById(R.id.absentcb11);
        sms_status = (TextView) findViewById(R.id.sms_status);

        noitem = (TextView) findViewById(R.id.noitem);

        // Assigns actionBar, so it has to run before the title and subtitle are set.
        initToolbar();
        actionBar.setTitle(timestamps);
        // The subtitle is the class name looked up in the local database by class id.
        actionBar.setSubtitle(db.getclassname(Class_ids));

        common = new CommonClass(this);

        // Each later check can only hide save_btn1x, so all conditions must hold for it to stay
        // visible. For example, with the permission "on" and the service "1" but a balance of -3,
        // it ends up GONE.
        if (common.getSession("sending_atten_sms_per").equals("on")) {
            save_btn1x.setVisibility(View.VISIBLE);
        } else {
            save_btn1x.setVisibility(View.GONE);
        }

        if (!common.getSession(ConstValue.SMS_SERVICE).equals("1")) {
            save_btn1x.setVisibility(View.GONE);
        }

        if (common.getSessionint(ConstValue.BAL_SMS)<0) {
            save_btn1x.setVisibility(View.GONE);
        }

        // save_btn1x stays shown only if the checks above left it visible and an auto-SMS flag
        // is on.
        if ((common.getSession(ConstValue.ABSENT_AUTO_SMS).equals("1") || common.getSession(ConstValue.LATE_AUTO_SMS).equals("1")) && save_btn1x.getVisibility() == View.VISIBLE) {
            save_btn1x.setVisibility(View.VISIBLE);
        } else {
            save_btn1x.setVisibility(View.GONE);
        }

        // Parsing uses the device's default time zone, so the timestamp is local midnight of that
        // date; a parse failure leaves timestamp unchanged and the URL carries that value.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        try {
            Date date = dateFormat.parse(timestamps);
            timestamp = date.getTime();
            timestamp = timestamp / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        authkey = common.getSession(ConstValue.USER_AUTHKEY);
        center_url = common.getSession(ConstValue.CENTRE_URL);
        user_type = common.getSession(ConstValue.USER_TYPE);
        center_name = common.getSession(ConstValue.CENTRE_NAME);

        // Example: class 12 and 1700000000 give GET_STUDENT_ATTENDANCE followed by
        // "12/1700000000".
        url = ConstValue.GET_STUDENT_ATTENDANCE + Integer.toString(Class_ids) + "/" + Long.toString(timestamp);

        if (JsonUtils.isNetworkAvailable(this)) {
            mAuthTask = new Get_Atten();
            mAuthTask.execute((Void) null);
        } else {
            // When offline, the list, filters and SMS status are hidden and only the reload area
            // is left to tap.
            ReloadHolder.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            selection.setVisibility(View.GONE);
            sms_status.setVisibility(View.GONE);
            Snackbar.make(recyclerView, getString(R.string.nonetwork), Snackbar.LENGTH_SHORT).show();
        }

        ReloadHolder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (JsonUtils.isNetworkAvailable(ActivityGetAttendance.this)) {
                    // Get_Atten appends to arrayOfAtten, so the list is cleared first, or a retry
                    // would show each student twice.
                    arrayOfAtten.clear();
                    ReloadHolder.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    mAuthTask = new Get_Atten();
                    mAuthTask.execute((Void) null);
                } else {
                    loading_layout.setVisibility(View.GONE);
                    ReloadHolder.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    selection.setVisibility(View.GONE);
                    sms_status.setVisibility(View.GONE);
                    Snackbar.make(recyclerView, getString(R.string.nonetwork), Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        // Defaults to "0" so that save_btn1 sends flag "1" unless the load reports the SMS as
        // already sent.
        send_sms = "0";

        save_btn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The flag sent is the opposite of send_sms, worked out on each press without
                // changing send_sms. When the server reported the SMS as already sent send_sms is
                // "1", so this button sends "0".
                final String sms_flag;
                if(send_sms.equals("1")) {
                    sms_flag = "0";
                }else{
                    sms_flag = "1";
                }

                if (JsonUtils.isNetworkAvailable(ActivityGetAttendance.this)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityGetAttendance.this);
                    builder.setTitle("Save");
                    builder.setMessage("Do you want to Save & Send SMS?");
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {

                            // Example: class 12, timestamp 1700000000 and flag "1" give
                            // SUBMIT_ATTENDANCE_MAN followed by "12/1700000000/1".
                            urlsms = ConstValue.SUBMIT_ATTENDANCE_MAN + Integer.toString(Class_ids) + "/" + Long.toString(timestamp) + "/" + sms_flag;

                            // The rows posted come from the local table that Get_Atten filled, not
                            // from the list object the adapter was built with.
                            arrayOfAtten = db.getallattendance_man();

                            mAuthTask1 = new MarksAddTask();
                            mAuthTask1.execute((Void) null);
                            // The dialog is created after execute, but onPostExecute, which
                            // dismisses it, runs on the main thread only after this handler
                            // returns, so loadingdialog is set by then.
                            loadingdialog = KProgressHUD.create(ActivityGetAttendance.this)
                                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                    .setCancellable(true)
                                    .setLabel("Updating...");
                            loadingdialog.show();
                        }
                    });
                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {

                        }
                    });
                    builder.show();

                } else {
                    Snackbar.make(recyclerView, getString(R.string.nonetwork), Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        save_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (JsonUtils.isNetworkAvailable(ActivityGetAttendance.this)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityGetAttendance.this);
                    builder.setTitle("Save");
                    builder.setMessage("Do you want to Save?");
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {

                            // This button always sends "0", so it saves without sending SMS.
                            urlsms = ConstValue.SUBMIT_ATTENDANCE_MAN + Integer.toString(Class_ids) + "/" + Long.toString(timestamp) + "/" + "0";

                            // Same reload from the local table as in the SMS path, so both buttons
                            // post the same rows and differ only in the flag.
                            arrayOfAtten = db.getallattendance_man();

                            mAuthTask1 = new MarksAddTask();
                            mAuthTask1.execute((Void) null);
                            loadingdialog = KProgressHUD.create(ActivityGetAttendance.this)
                                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                    .setCancellable(true)
                                    .setLabel("Updating...");
                            loadingdialog.show();
                        }
                    });
                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {

                        }
                    });
                    builder.show();

                } else {
                    Snackbar.make(recyclerView, getString(R.string.nonetwork), Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        // The four checkboxes form two pairs, with "1"/"2" for presentcb1/absentcb1 and "3"/"4"
        // for presentcb11/absentcb11. Checking one box sends its code to the adapter's filter and
        // unchecks its partner; unchecking a box changes nothing. They rely on mAdapter, which
        // exists only after a successful load.
        absentcb1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (absentcb1.isChecked()) {
                    Toasty.info(ActivityGetAttendance.this, "Please wait...", Toast.LENGTH_SHORT, true).show();
                    mAdapter.getFilter().filter("2");
                    presentcb1.setChecked(false);
                }
            }
        });

        presentcb1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (presentcb1.isChecked()) {
                    Toasty.info(ActivityGetAttendance.this, "Please wait...", Toast.LENGTH_SHORT, true).show();
                    mAdapter.getFilter().filter("1");
                    absentcb1.setChecked(false);
                }
            }
        });

        absentcb11.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (absentcb11.isChecked()) {
                    Toasty.info(ActivityGetAttendance.this, "Please wait...", Toast.LENGTH_SHORT, true).show();
                    mAdapter.getFilter().filter("4");
                    presentcb11.setChecked(false);
                }
            }
        });

        presentcb11.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (presentcb11.isChecked()) {
                    Toasty.info(ActivityGetAttendance.this, "Please wait...", Toast.LENGTH_SHORT, true).show();
                    mAdapter.getFilter().filter("3");
                    absentcb11.setChecked(false);
                }
            }
        });

        Tools.systemBarLolipop(this);
    }

    @Override
    protected void onDestroy() {
        // Cancels with interruption so a load still running does not go on to touch views after
        // the activity is gone.
        if (mAuthTask != null) {
            mAuthTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Binds the list and the four state layouts and gives the list a vertical layout with divider
     * lines.
     */
    private void initComponent() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        lyt_not_found = (RelativeLayout) findViewById(R.id.lyt_not_found);
        lyt_found = (RelativeLayout) findViewById(R.id.lyt_found);
        ReloadHolder = (RelativeLayout) findViewById(R.id.reload_layout);
        loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(ActivityGetAttendance.this);
        recyclerView.setLayoutManager(mLayoutManager);
        // setHasFixedSize tells RecyclerView that content changes do not alter the list's own
        // size, which lets it skip some layout passes.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(ActivityGetAttendance.this, LinearLayoutManager.VERTICAL));
    }

    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // Leaving always asks first; only YES finishes the activity, and NO just closes the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(center_name);
        builder.setMessage("Do you want to cancel the Operation?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                finish();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {

            }
        });
        builder.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow goes through the same confirm dialog as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything means the toolbar gets an empty options menu.
        return true;
    }


    /**
     * Fetches the attendance for url and returns "success", "nodata", "keyerror" or "failed".
     * Before it returns "success" it replaces the local table's rows and appends one Attendance
     * per student to arrayOfAtten. onPostExecute then switches the screen to the matching state.
     */
    public class Get_Atten extends AsyncTask<Void, Void, String> {

        String responseString = null;

        @Override
        protected String doInBackground(Void... arg0) {

            try {

                // The auth key and user type are the only request parameters, since the class and
                // date are already in the URL path.
                Map<String, Object> params = new HashMap<>();
                params.put("authentication_key", authkey);
                params.put("user_type", user_type);

                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(url,params);

                // A null parse result is treated like a network failure.
                if (jsonObjectDesignPosts == null) {

                    responseString = "failed";

                } else {

                    responseString = jsonObjectDesignPosts.getString("status");

                    if (responseString.equals("success")) {

                        // These getString calls throw JSONException if a field is missing, and the
                        // catch below turns that into "failed".
                        smsString = jsonObjectDesignPosts.getString("sms_active");
                        smsString1 = jsonObjectDesignPosts.getString("sms_absent");
                        smsString2 = jsonObjectDesignPosts.getString("sms_late");
                        smsString4 = jsonObjectDesignPosts.getString("bal_sms");
                        sendsms = jsonObjectDesignPosts.getString("sendsms");

                        int arraylenthSyllable = jsonObjectDesignPosts.getJSONArray("studentList").length();

                        // An empty studentList returns "nodata" without clearing the local table,
                        // so earlier rows there are kept.
                        if (arraylenthSyllable > 0) {

                            // The table is cleared before the inserts so it holds only this load's
                            // rows, which the save buttons later read back.
                            db.Deletelist_attendance_man();

                            jsonArrayStudentList = jsonObjectDesignPosts.getJSONArray("studentList");

                            for (int i = 0; i < arraylenthSyllable; i++) {

                                Attendance studentweek = new Attendance();
                                JSONObject jsonObjectStudent = jsonArrayStudentList.getJSONObject(i);
                                studentweek.setAttendance_id(jsonObjectStudent.getInt("atten_id"));
                                studentweek.setStudent_id(jsonObjectStudent.getInt("student_id"));
                                // atten_status becomes the morning value and atten_status1 the
                                // evening value; MarksAddTask posts them back as status_ and
                                // statusE_ fields.
                                studentweek.setMorning(jsonObjectStudent.getInt("atten_status"));
                                studentweek.setEvening(jsonObjectStudent.getInt("atten_status1"));
                                studentweek.setHave_image(jsonObjectStudent.getInt("have_image"));
                                studentweek.setName(jsonObjectStudent.getString("name"));
                                studentweek.setSex(jsonObjectStudent.getString("sex"));

                                arrayOfAtten.add(studentweek);

                                db.AddAtten2db(studentweek);
                            }
                        } else {
                            responseString = "nodata";
                        }
                    } else {

                        // Only "keyerror" is passed through as a distinct result, and every other
                        // non-success status becomes "failed".
                        if(responseString.equals("keyerror")) {
                            responseString = "keyerror";
                        }else{
                            responseString = "failed";
                        }
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                responseString = "failed";
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {

            if (result.equals("success")) {

                // sms_active "0" means the system is off. Otherwise the text depends on which
                // auto-SMS flags are "1" and includes the balance. If neither flag is "1",
                // sms_status keeps its layout text.
                if (smsString.equals("0")) {
                    sms_status.setText("SMS System is OFF");
                }else{
                    if (smsString1.equals("1") && smsString2.equals("1")) {
                        sms_status.setText("Automatic Sms To Absentees/Late (" + smsString4 + ")");
                    } else if (smsString1.equals("1")) {
                        sms_status.setText("Automatic Sms To Absentees (" + smsString4 + ")");
                    } else if (smsString2.equals("1")) {
                        sms_status.setText("Automatic Sms To Late (" + smsString4 + ")");
                    }

                    // Example: a bal_sms of "20" is below 25, so the low-balance toast shows; a
                    // balance of "25" does not trigger it.
                    if (Integer.parseInt(smsString4)<25) {
                        Toasty.error(ActivityGetAttendance.this, "Low SMS, please Recharge SMS...", Toast.LENGTH_LONG, true).show();
                    }
                }

                // Setting send_sms to "1" makes save_btn1 submit flag "0", so its relabelled text
                // matches saving without a second SMS.
                if(sendsms.equals("yes")){
                    save_btn1.setText("SMS Already Send. Click to Save");
                    send_sms = "1";
                }

                loading_layout.setVisibility(View.GONE);
                lyt_found.setVisibility(View.VISIBLE);
                lyt_not_found.setVisibility(View.GONE);
                ReloadHolder.setVisibility(View.GONE);
                // views hidden by an earlier failed load are shown again
                recyclerView.setVisibility(View.VISIBLE);
                selection.setVisibility(View.VISIBLE);
                sms_status.setVisibility(View.VISIBLE);

                // A new adapter is created on each successful load from the current arrayOfAtten,
                // which replaces any earlier one.
                mAdapter = new StudentsAttenAdapter(getApplicationContext(), arrayOfAtten);
                recyclerView.setAdapter(mAdapter);

            } else if (result.equals("nodata")) {

                // Shows the not-found layout; the list, filters and SMS status keep their current
                // visibility.
                noitem.setText("No Students Found!");
                lyt_not_found.setVisibility(View.VISIBLE);
                loading_layout.setVisibility(View.GONE);
                ReloadHolder.setVisibility(View.GONE);
                lyt_found.setVisibility(View.GONE);

            } else if (result.equals("keyerror")) {

                // An invalid key can't be recovered here. The dialog can't be dismissed, and OK
                // clears the stored user id and opens ActivityGetMobile with the back stack above
                // it cleared.
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityGetAttendance.this);
                builder.setTitle(getString(R.string.error_msg));
                builder.setIcon(R.drawable.fail);
                builder.setMessage(getString(R.string.invalid_token));
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        common.setSession(ConstValue.USER_ID, "");
                        Intent i = new Intent(ActivityGetAttendance.this, ActivityGetMobile.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        finish();
                    }
                });
                builder.show();

            } else if (result.equals("failed")) {
                // Same hidden state as the offline case, so tapping the reload area retries the
                // load.
                ReloadHolder.setVisibility(View.VISIBLE);
                loading_layout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                selection.setVisibility(View.GONE);
                sms_status.setVisibility(View.GONE);
                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivityGetAttendance.this, center_name, "Something went wrong, Try again!", false);
            }
        }
    }


    /**
     * Posts every row of arrayOfAtten to urlsms, whose last path segment is the send-SMS flag. Returns the
     * server status, "failed" or "error".
     */
    public class MarksAddTask extends AsyncTask<Void, Void, String> {

        /**
         * Result string passed from doInBackground to onPostExecute.
         */
        String responseString = null;

        @Override
        protected String doInBackground(Void... arg0) {

            try {

                // Auth parameters go first and the attendance values are added to the same map.
                Map<String, Object> params = new HashMap();
                params.put("authentication_key", authkey);
                params.put("user_type", user_type);

                // Each row adds two keys built from its attendance id. For example, id 57 with
                // morning 1 and evening 2 adds status_57=1 and statusE_57=2. Rows that share an id
                // overwrite each other's keys.
                for (int i = 0; i < arrayOfAtten.size(); i++) {
                    Attendance stuAtten = new Attendance();
                    stuAtten = arrayOfAtten.get(i);
                    params.put("status_" + stuAtten.getAttendance_id(), stuAtten.getMorning());
                    params.put("statusE_" + stuAtten.getAttendance_id(), stuAtten.getEvening());
                }

                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(urlsms, params);

                if (jsonObjectDesignPosts == null) {
                    responseString = "failed";
                } else {
                    responseString = jsonObjectDesignPosts.getString("status");
                    // A response without "message" throws JSONException, which is reported as
                    // "error" even if status was success.
                    message = jsonObjectDesignPosts.getString("message");
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                responseString = "error";
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {

            // Dismissed before any branch, so the spinner goes away whatever the outcome.
            loadingdialog.dismiss();

            if (result.equals("success")) {

                // On success the server's message is shown in a dialog that can't be cancelled,
                // and OK finishes the activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityGetAttendance.this);
                builder.setTitle(center_name);
                builder.setIcon(R.drawable.success);
                builder.setMessage(message);
                builder.setCancelable(false);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        finish();
                    }
                });
                builder.show();

            } else if (result.equals("failed")) {

                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivityGetAttendance.this, center_name, "Something went wrong, Try again!", false);

            }else if (result.equals("keyerror")) {

                // Same invalid-key handling as the load task: the user id is cleared and the app
                // returns to ActivityGetMobile.
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityGetAttendance.this);
                builder.setTitle(getString(R.string.error_msg));
                builder.setIcon(R.drawable.fail);
                builder.setMessage(getString(R.string.invalid_token));
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        common.setSession(ConstValue.USER_ID, "");
                        Intent i = new Intent(ActivityGetAttendance.this, ActivityGetMobile.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        finish();
                    }
                });
                builder.show();

            } else if (result.equals("error")) {

                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivityGetAttendance.this, center_name, "Server Connection Error, Try again!", false);

            } else {

                // Any other server status gets the generic retry message, and the activity stays
                // open so the user can save again.
                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivityGetAttendance.this, center_name, "Something went wrong, Try again!", false);

            }
        }
    }
}
