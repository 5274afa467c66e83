/*
 * Shows one class's attendance for one day, lets the user change it and sends it back to the
 * server. onCreate reads the class id and a dd-MM-yyyy date from the launching intent, turns the
 * date into Unix seconds and starts Get_Atten. Get_Atten sends the session's key and user type to
 * the attendance URL, stores each returned student row both in arrayOfAtten and in the local
 * database, and then builds the list adapter. The two save buttons each ask for confirmation,
 * build a submit URL that ends in an SMS flag, reload the rows from the database and start
 * MarksAddTask, which sends one status pair per row and shows the server's message. Both tasks
 * write their parsed reply into the shared jsonObjectDesignPosts and other activity fields, and
 * both turn a "keyerror" reply into a forced return to ActivityGetMobile.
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
import com.dortetia.ponjeslycbse.adapter.StudentsAtten1Adapter;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state that onCreate, the click handlers and the two AsyncTask inner classes share.
 * Fields written in doInBackground are read later in onPostExecute, on the UI thread.
 */
public class ActivityGetAttendance1 extends AppCompatActivity {
    /**
     * Holds the last parsed reply. Both tasks overwrite it, so its contents only mean something
     * inside the task that has just set it.
     */
    JSONObject jsonObjectDesignPosts;
    private String url;
    /**
     * Class id from the CLASS_ID extra, or 0 when the extra is absent. It becomes a path segment
     * of both request URLs and is the key for the subtitle lookup.
     */
    int Class_ids;
    private String authkey;
    private String message;
    /**
     * Set only when a fetch succeeds. smsString holds sms_active, smsString1 holds sms_absent,
     * smsString2 holds sms_late and smsString4 holds the SMS balance. All are read as strings and
     * compared with "0" or "1" when the status text is built.
     */
    private String smsString,smsString1,smsString2,smsString4;
    /**
     * The server's raw sendsms value, null until a fetch succeeds. It is separate from send_sms,
     * which is the "0"/"1" flag appended to the submit URL.
     */
    private String sendsms;
    private String user_type;
    private String center_url;
    private String center_name;
    public DatabaseHandler db;
    private RecyclerView recyclerView;
    JSONArray jsonArrayStudentList;
    private RelativeLayout loading_layout;
    private RelativeLayout ReloadHolder;
    List<Student> arrayOfStudents;
    /**
     * Rows that the adapter shows. It is replaced by the database copy when a save is confirmed.
     */
    List<Attendance> arrayOfAtten;
    private StudentsAtten1Adapter mAdapter;
    CommonClass common;
    /**
     * The selected day in Unix seconds, derived from timestamps in onCreate. It stays 0 if that
     * string cannot be parsed.
     */
    private long timestamp;
    private RelativeLayout lyt_not_found;
    private RelativeLayout lyt_found;
    private TextView sms_status;
    private LinearLayout selection;
    private LinearLayout afternoon_atten;
    private CheckBox presentcb1;
    private CheckBox absentcb1;
    private Button save_btn;
    private Button save_btn1;
    private MaterialRippleLayout save_btn1x;
    private String urlsms;
    private String send_sms;
    private ActionBar actionBar;
    /**
     * The date string exactly as passed in the TIMESTAMP extra. It is shown as the toolbar title
     * and parsed with the dd-MM-yyyy pattern.
     */
    private String timestamps;
    private TextView noitem;
    private KProgressHUD loadingdialog;
    /**
     * Kept so onDestroy can cancel the fetch. Each retry replaces it with a new task, because an
     * AsyncTask instance can be executed only once.
     */
    private Get_Atten mAuthTask = null;
    private MarksAddTask mAuthTask1 = null;


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_getatten_man);
        // initComponent must run after setContentView so findViewById can find the views. It must
        // also run before ReloadHolder, recyclerView and the layouts are used further down.
        initComponent();
        this.arrayOfStudents = new ArrayList();
        this.arrayOfAtten = new ArrayList();

        this.db = new DatabaseHandler(this);
        Intent intent = getIntent();
        this.Class_ids = intent.getIntExtra("CLASS_ID",0);
        this.timestamps = intent.getStringExtra("TIMESTAMP");
        this.save_btn1 = (Button) findViewById(R.id.save_btn1);
        this.save_btn = (Button) findViewById(R.id.save_btn);
        this.save_btn1x = (MaterialRippleLayout) findViewById(R.id.save_btn1x);
        this.selection = (LinearLayout) findViewById(R.id.selection);
        this.afternoon_atten = (LinearLayout) findViewById(R.id.afternoon_atten);
        this.presentcb1 = (CheckBox) findViewById(R.id.presentcb1);
        this.absentcb1 = (CheckBox) findViewById(R.id.absentcb1);
        this.sms_status = (TextView) findViewById(R.id.sms_status);
        this.noitem = (TextView) findViewById(R.id.noitem);
        this.afternoon_atten.setVisibility(View.GONE);
        // initToolbar assigns actionBar, which the next two lines need.
        initToolbar();
        this.actionBar.setTitle(this.timestamps);
        // The subtitle is the class name that the local database returns for this class id.
        this.actionBar.setSubtitle(db.getclassname(this.Class_ids));
        this.common = new CommonClass(this);
        // The session flag alone decides whether save_btn1x, the ripple wrapper of the Save & Send
        // SMS button, starts visible. The three checks after it can hide it but can never show it
        // again.
        if (this.common.getSession("sending_atten_sms_per").equals("on")) {
            this.save_btn1x.setVisibility(View.VISIBLE);
        } else {
            this.save_btn1x.setVisibility(View.GONE);
        }
        if (!this.common.getSession(ConstValue.SMS_SERVICE).equals("1")) {
            this.save_btn1x.setVisibility(View.GONE);
        }
        // A stored balance of 0 passes this check; only a negative value hides the button.
        if (this.common.getSessionint(ConstValue.BAL_SMS) < 0) {
            this.save_btn1x.setVisibility(View.GONE);
        }
        // This check runs after the session-permission, SMS-service and balance checks and only
        // hides the ripple container when neither auto-SMS setting is on.
        if (!(this.common.getSession(ConstValue.ABSENT_AUTO_SMS).equals("1") || this.common.getSession(ConstValue.LATE_AUTO_SMS).equals("1"))) {
            this.save_btn1x.setVisibility(View.GONE);
        }

        try {
            // Parsing uses the device's default time zone, so the result is local midnight of that
            // day. getTime() is in milliseconds and dividing by 1000 gives seconds, so
            // 1700000000000 ms becomes 1700000000.
            this.timestamp = new SimpleDateFormat("dd-MM-yyyy").parse(this.timestamps).getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        this.authkey = this.common.getSession(ConstValue.USER_AUTHKEY);
        this.center_url = this.common.getSession(ConstValue.CENTRE_URL);
        this.user_type = this.common.getSession(ConstValue.USER_TYPE);
        this.center_name = this.common.getSession(ConstValue.CENTRE_NAME);
        // For example, class 12 with timestamp 1700000000 gives GET_STUDENT_ATTENDANCE followed by
        // "12/1700000000".
        this.url = ConstValue.GET_STUDENT_ATTENDANCE + this.Class_ids + "/" + Long.toString(this.timestamp);
        // With no network, no task starts. The reload panel is shown for a retry and the list,
        // selection and status views are hidden.
        if (JsonUtils.isNetworkAvailable(this)) {
            this.mAuthTask = new Get_Atten();
            this.mAuthTask.execute((Void) null);
        } else {
            this.ReloadHolder.setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.GONE);
            this.selection.setVisibility(View.GONE);
            this.sms_status.setVisibility(View.GONE);
            Snackbar.make(this.recyclerView, getString(R.string.nonetwork), Snackbar.LENGTH_SHORT).show();
        }
        this.ReloadHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (JsonUtils.isNetworkAvailable(ActivityGetAttendance1.this)) {
                    // The list is cleared because doInBackground appends each row to arrayOfAtten.
                    // Without this, a retry after rows had already been added would show them
                    // twice.
                    ActivityGetAttendance1.this.arrayOfAtten.clear();
                    ActivityGetAttendance1.this.ReloadHolder.setVisibility(View.GONE);
                    ActivityGetAttendance1.this.loading_layout.setVisibility(View.VISIBLE);
                    ActivityGetAttendance1.this.recyclerView.setVisibility(View.GONE);
                    ActivityGetAttendance1.this.mAuthTask = new Get_Atten();
                    ActivityGetAttendance1.this.mAuthTask.execute((Void) null);
                    return;
                }
                ActivityGetAttendance1.this.loading_layout.setVisibility(View.GONE);
                ActivityGetAttendance1.this.ReloadHolder.setVisibility(View.VISIBLE);
                ActivityGetAttendance1.this.recyclerView.setVisibility(View.GONE);
                ActivityGetAttendance1.this.selection.setVisibility(View.GONE);
                ActivityGetAttendance1.this.sms_status.setVisibility(View.GONE);
                Snackbar.make(ActivityGetAttendance1.this.recyclerView, ActivityGetAttendance1.this.getString(R.string.nonetwork), Snackbar.LENGTH_SHORT).show();
            }
        });
        // Default SMS flag before any fetch. Both Get_Atten's success path and the SMS button's
        // handler rewrite it.
        this.send_sms="0";
        this.save_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press sets send_sms before the dialog appears: "0" when the server reports
                // SMS already sent, otherwise "1".
                if("yes".equals(ActivityGetAttendance1.this.sendsms)) {
                    ActivityGetAttendance1.this.send_sms="0";
                } else {
                    ActivityGetAttendance1.this.send_sms="1";
                }
                if (JsonUtils.isNetworkAvailable(ActivityGetAttendance1.this)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityGetAttendance1.this);
                    builder.setTitle("Save");
                    builder.setMessage("Do you want to Save & Send SMS?");
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The flag chosen above becomes the last URL segment. For a first send
                            // this gives SUBMIT_ATTENDANCE_MAN + "12/1700000000/1".
                            ActivityGetAttendance1.this.urlsms = ConstValue.SUBMIT_ATTENDANCE_MAN + ActivityGetAttendance1.this.Class_ids + "/" + Long.toString(ActivityGetAttendance1.this.timestamp)+ "/" + ActivityGetAttendance1.this.send_sms;
                            // Rows are taken from the database table that Get_Atten wrote, not
                            // from the list the adapter was built with, so the stored copy is what
                            // gets submitted.
                            ActivityGetAttendance1.this.arrayOfAtten = ActivityGetAttendance1.this.db.getallattendance_man();
                            ActivityGetAttendance1.this.mAuthTask1 = new MarksAddTask();
                            ActivityGetAttendance1.this.mAuthTask1.execute((Void) null);
                            // The progress HUD is created after execute(). This works because
                            // onPostExecute, which dismisses it, runs later on this same UI thread
                            // after this handler returns.
                            ActivityGetAttendance1.this.loadingdialog = KProgressHUD.create(ActivityGetAttendance1.this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(true).setLabel("Updating...");
                            ActivityGetAttendance1.this.loadingdialog.show();
                        }
                    });
                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    builder.show();
                    return;
                }
                Snackbar.make(ActivityGetAttendance1.this.recyclerView, ActivityGetAttendance1.this.getString(R.string.nonetwork), Snackbar.LENGTH_SHORT).show();
            }
        });

        // A plain save follows the same flow as the SMS button, but the URL always ends in "0",
        // whatever sendsms holds.
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (JsonUtils.isNetworkAvailable(ActivityGetAttendance1.this)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityGetAttendance1.this);
                    builder.setTitle("Save");
                    builder.setMessage("Do you want to Save?");
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ActivityGetAttendance1.this.urlsms = ConstValue.SUBMIT_ATTENDANCE_MAN + ActivityGetAttendance1.this.Class_ids + "/" + Long.toString(ActivityGetAttendance1.this.timestamp)+ "/" + "0";
                            ActivityGetAttendance1.this.arrayOfAtten = ActivityGetAttendance1.this.db.getallattendance_man();
                            ActivityGetAttendance1.this.mAuthTask1 = new MarksAddTask();
                            ActivityGetAttendance1.this.mAuthTask1.execute((Void) null);
                            ActivityGetAttendance1.this.loadingdialog = KProgressHUD.create(ActivityGetAttendance1.this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(true).setLabel("Updating...");
                            ActivityGetAttendance1.this.loadingdialog.show();
                        }
                    });
                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    builder.show();
                    return;
                }
                Snackbar.make(ActivityGetAttendance1.this.recyclerView, ActivityGetAttendance1.this.getString(R.string.nonetwork), Snackbar.LENGTH_SHORT).show();
            }
        });

        // Checking this box runs the adapter's filter with "2" and unchecks the other box.
        // Unchecking it runs nothing, so the last filter applied stays in place.
        this.absentcb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ActivityGetAttendance1.this.absentcb1.isChecked()) {
                    Toasty.info(ActivityGetAttendance1.this, "Please wait...", Toast.LENGTH_SHORT, true).show();
                    ActivityGetAttendance1.this.mAdapter.getFilter().filter("2");
                    ActivityGetAttendance1.this.presentcb1.setChecked(false);
                }
            }
        });
        // Mirror of the absent handler, filtering with "1" and unchecking absentcb1.
        this.presentcb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ActivityGetAttendance1.this.presentcb1.isChecked()) {
                    Toasty.info(ActivityGetAttendance1.this, "Please wait...", Toast.LENGTH_SHORT, true).show();
                    ActivityGetAttendance1.this.mAdapter.getFilter().filter("1");
                    ActivityGetAttendance1.this.absentcb1.setChecked(false);
                }
            }
        });
        Tools.systemBarLolipop(this);
    }

    @Override
    protected void onDestroy() {
        // cancel(true) may interrupt the running fetch. AsyncTask then calls onCancelled instead
        // of onPostExecute, so the view updates there never run on a destroyed activity.
        if (this.mAuthTask != null) {
            this.mAuthTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Finds the list and state panels and gives the RecyclerView a vertical linear layout with
     * divider lines. setHasFixedSize tells the RecyclerView that adapter changes do not alter its
     * own size.
     */
    private void initComponent() {
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        this.lyt_not_found = (RelativeLayout) findViewById(R.id.lyt_not_found);
        this.lyt_found = (RelativeLayout) findViewById(R.id.lyt_found);
        this.ReloadHolder = (RelativeLayout) findViewById(R.id.reload_layout);
        this.loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
    }

    /**
     * Installs the layout's toolbar as the action bar with an up arrow. A press on that arrow
     * reaches onOptionsItemSelected as android.R.id.home.
     */
    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.actionBar = getSupportActionBar();
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        this.actionBar.setHomeButtonEnabled(true);
    }

    /**
     * Asks before leaving, and the activity finishes only on YES. super.onBackPressed is never
     * called, so choosing NO leaves the screen as it was.
     */
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.center_name);
        builder.setMessage("Do you want to cancel the Operation?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                ActivityGetAttendance1.this.finish();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.show();
    }

    /**
     * Only the home/up item is handled, and it goes through the same confirmation as the back key.
     * Every other item returns false.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId != android.R.id.home) {
            return false;
        }
        onBackPressed();
        return true;
    }

    /**
     * Returns true without inflating a menu resource, so the activity adds no items of its own.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Loads the attendance sheet. doInBackground reduces every outcome to one of four strings
     * (success, nodata, keyerror or failed), and onPostExecute branches on exactly those four.
     */
    public class Get_Atten extends AsyncTask<Void, Void, String> {
        String responseString = null;

        public Get_Atten() {
        }

        @Override
        protected String doInBackground(Void... voidArr) {
            try {
                // Both requests carry the session's auth key and user type as parameters.
                Map<String, Object> map = new HashMap<>();
                map.put("authentication_key", ActivityGetAttendance1.this.authkey);
                map.put("user_type", ActivityGetAttendance1.this.user_type);

                ActivityGetAttendance1.this.jsonObjectDesignPosts = JsonParser.readJsonFromUrl(ActivityGetAttendance1.this.url, map);
                // A null reply from JsonParser is treated like any other failure.
                if (ActivityGetAttendance1.this.jsonObjectDesignPosts == null) {
                    this.responseString = "failed";
                } else {
                    this.responseString = ActivityGetAttendance1.this.jsonObjectDesignPosts.getString("status");
                    if (this.responseString.equals("success")) {
                        // Each getString throws JSONException when its key is missing. That
                        // exception reaches the catch below and the result becomes failed.
                        ActivityGetAttendance1.this.smsString = ActivityGetAttendance1.this.jsonObjectDesignPosts.getString("sms_active");
                        ActivityGetAttendance1.this.smsString1 = ActivityGetAttendance1.this.jsonObjectDesignPosts.getString("sms_absent");
                        ActivityGetAttendance1.this.smsString2 = ActivityGetAttendance1.this.jsonObjectDesignPosts.getString("sms_late");
                        ActivityGetAttendance1.this.smsString4 = ActivityGetAttendance1.this.jsonObjectDesignPosts.getString("bal_sms");
                        ActivityGetAttendance1.this.sendsms = ActivityGetAttendance1.this.jsonObjectDesignPosts.getString("sendsms");
                        int length = ActivityGetAttendance1.this.jsonObjectDesignPosts.getJSONArray("studentList").length();
                        // An empty studentList becomes nodata and leaves the local table
                        // untouched. Only a non-empty list clears the table first, so old and new
                        // rows are not stored together.
                        if (length > 0) {
                            ActivityGetAttendance1.this.db.Deletelist_attendance_man();
                            ActivityGetAttendance1.this.jsonArrayStudentList = ActivityGetAttendance1.this.jsonObjectDesignPosts.getJSONArray("studentList");
                            for (int i = 0; i < length; i++) {
                                Attendance attendance = new Attendance();
                                JSONObject jsonObject = ActivityGetAttendance1.this.jsonArrayStudentList.getJSONObject(i);
                                // Each row keeps its attendance id, which later names the
                                // submitted status parameters, and stores atten_status as the
                                // morning value.
                                attendance.setAttendance_id(jsonObject.getInt("atten_id"));
                                attendance.setStudent_id(jsonObject.getInt("student_id"));
                                attendance.setMorning(jsonObject.getInt("atten_status"));
                                attendance.setName(jsonObject.getString("name"));
                                attendance.setSex(jsonObject.getString("sex"));
                                attendance.setHave_image(jsonObject.getInt("have_image"));
                                ActivityGetAttendance1.this.arrayOfAtten.add(attendance);
                                // Every row goes both to the in-memory list the adapter shows and
                                // to the database table the save handlers read back.
                                ActivityGetAttendance1.this.db.AddAtten2db(attendance);
                            }
                        } else {
                            this.responseString = "nodata";
                        }
                    } else if (this.responseString.equals("keyerror")) {
                        this.responseString = "keyerror";
                    } else {
                        this.responseString = "failed";
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                this.responseString = "failed";
            }
            return this.responseString;
        }

        @Override
        protected void onPostExecute(String str) {
            if (str.equals("success")) {
                // When sms_active is "0", the status text says SMS is off and the balance warning
                // is skipped. Otherwise the label names which automatic messages are on, with the
                // balance in brackets. For example, absent "1", late "0" and balance "40" give
                // "Automatic Sms To Absentees (40)". If both flags are "0", the text is not set.
                if (ActivityGetAttendance1.this.smsString.equals("0")) {
                    ActivityGetAttendance1.this.sms_status.setText("SMS System is OFF");
                } else{
                    if(ActivityGetAttendance1.this.smsString1.equals("1") && ActivityGetAttendance1.this.smsString2.equals("1")) {
                        ActivityGetAttendance1.this.sms_status.setText("Automatic Sms To Absentees/Late (" + ActivityGetAttendance1.this.smsString4 + ")");
                    } else if(ActivityGetAttendance1.this.smsString1.equals("1")) {
                        ActivityGetAttendance1.this.sms_status.setText("Automatic Sms To Absentees (" + ActivityGetAttendance1.this.smsString4 + ")");
                    } else if(ActivityGetAttendance1.this.smsString2.equals("1")) {
                        ActivityGetAttendance1.this.sms_status.setText("Automatic Sms To Late (" + ActivityGetAttendance1.this.smsString4 + ")");
                    }
                    // A balance below 25 shows a recharge warning: "20" warns and "25" does not.
                    if (Integer.parseInt(ActivityGetAttendance1.this.smsString4) < 25) {
                        Toasty.error(ActivityGetAttendance1.this, "Low SMS, please Recharge SMS...", Toast.LENGTH_LONG, true).show();
                    }

                }
                // When the server says SMS was already sent for this date, send_sms starts at "1".
                // The SMS button then sets it to "0", so saving does not request another send.
                if(ActivityGetAttendance1.this.sendsms.equals("yes")) {
                    ActivityGetAttendance1.this.save_btn1.setText("SMS Already Send. Click to Save");
                    ActivityGetAttendance1.this.send_sms="1";
                }

                ActivityGetAttendance1.this.loading_layout.setVisibility(View.GONE);
                ActivityGetAttendance1.this.lyt_found.setVisibility(View.VISIBLE);
                ActivityGetAttendance1.this.lyt_not_found.setVisibility(View.GONE);
                ActivityGetAttendance1.this.ReloadHolder.setVisibility(View.GONE);
                ActivityGetAttendance1.this.recyclerView.setVisibility(View.VISIBLE);
                ActivityGetAttendance1.this.selection.setVisibility(View.VISIBLE);
                ActivityGetAttendance1.this.sms_status.setVisibility(View.VISIBLE);
                // The adapter is created only here, after a successful load, from the application
                // context and the list filled in doInBackground. The two checkbox filters act on
                // this adapter.
                ActivityGetAttendance1.this.mAdapter = new StudentsAtten1Adapter(ActivityGetAttendance1.this.getApplicationContext(), ActivityGetAttendance1.this.arrayOfAtten);
                ActivityGetAttendance1.this.recyclerView.setAdapter(ActivityGetAttendance1.this.mAdapter);
            } else  if (str.equals("nodata")) {
                ActivityGetAttendance1.this.noitem.setText("No Students Found!");
                ActivityGetAttendance1.this.lyt_not_found.setVisibility(View.VISIBLE);
                ActivityGetAttendance1.this.loading_layout.setVisibility(View.GONE);
                ActivityGetAttendance1.this.ReloadHolder.setVisibility(View.GONE);
                ActivityGetAttendance1.this.lyt_found.setVisibility(View.GONE);
            } else if (str.equals("keyerror")) {
                // The key is invalid. The dialog cannot be dismissed except through OK, which
                // clears the stored user id, starts ActivityGetMobile with CLEAR_TOP and NEW_TASK,
                // and then finishes this screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityGetAttendance1.this);
                builder.setTitle(ActivityGetAttendance1.this.getString(R.string.error_msg));
                builder.setIcon(R.drawable.fail);
                builder.setMessage(ActivityGetAttendance1.this.getString(R.string.invalid_token));
                builder.setCancelable(false);
                builder.setPositiveButton(ActivityGetAttendance1.this.getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ActivityGetAttendance1.this.common.setSession(ConstValue.USER_ID, "");
                        Intent intent = new Intent(ActivityGetAttendance1.this, ActivityGetMobile.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        ActivityGetAttendance1.this.startActivity(intent);
                        ActivityGetAttendance1.this.finish();
                    }
                });
                builder.show();
            } else if (str.equals("failed")) {
                // failed shows the reload panel so the user can retry, together with a generic
                // alert.
                ActivityGetAttendance1.this.ReloadHolder.setVisibility(View.VISIBLE);
                ActivityGetAttendance1.this.loading_layout.setVisibility(View.GONE);
                ActivityGetAttendance1.this.recyclerView.setVisibility(View.GONE);
                ActivityGetAttendance1.this.selection.setVisibility(View.GONE);
                ActivityGetAttendance1.this.sms_status.setVisibility(View.GONE);
                new AlertDialogManager().showAlertDialog(ActivityGetAttendance1.this, ActivityGetAttendance1.this.center_name, "Something went wrong, Try again!", false);
            }
        }
    }

    /**
     * Submits the sheet to urlsms, which a save handler sets before execute(). arrayOfAtten must
     * already hold the rows to send.
     */
    public class MarksAddTask extends AsyncTask<Void, Void, String> {
        String responseString = null;

        public MarksAddTask() {
        }

        @Override
        protected String doInBackground(Void... voidArr) {
            try {
                Map<String, Object> map = new HashMap<>();
                map.put("authentication_key", ActivityGetAttendance1.this.authkey);
                map.put("user_type", ActivityGetAttendance1.this.user_type);
                // Adds one pair per row, keyed by attendance id. A row with id 57 and morning 1
                // adds status_57 = 1 and statusE_57 = "0". Two rows with the same id would write
                // to the same keys, and the later row would win.
                for (int i = 0; i < ActivityGetAttendance1.this.arrayOfAtten.size(); i++) {
                    Attendance attendance = ActivityGetAttendance1.this.arrayOfAtten.get(i);
                    map.put("status_" + attendance.getAttendance_id(), attendance.getMorning());
                    map.put("statusE_" + attendance.getAttendance_id(), "0");
                }
                ActivityGetAttendance1.this.jsonObjectDesignPosts = JsonParser.readJsonFromUrl(ActivityGetAttendance1.this.urlsms, map);
                // Unlike Get_Atten, this task passes the server's status text through unchanged. A
                // missing message key throws, which turns the result into error.
                if (ActivityGetAttendance1.this.jsonObjectDesignPosts == null) {
                    this.responseString = "failed";
                } else {
                    this.responseString = ActivityGetAttendance1.this.jsonObjectDesignPosts.getString("status");
                    ActivityGetAttendance1.this.message = ActivityGetAttendance1.this.jsonObjectDesignPosts.getString("message");
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                this.responseString = "error";
            }
            return this.responseString;
        }

        @Override
        protected void onPostExecute(String s) {
            // The HUD is dismissed first so that every outcome below closes it.
            ActivityGetAttendance1.this.loadingdialog.dismiss();
            // success shows the server's message in a dialog that cannot be cancelled. Pressing OK
            // closes this activity.
            if (s.equals("success")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityGetAttendance1.this);
                builder.setTitle(ActivityGetAttendance1.this.center_name);
                builder.setIcon(R.drawable.success);
                builder.setMessage(ActivityGetAttendance1.this.message);
                builder.setCancelable(false);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ActivityGetAttendance1.this.finish();
                    }
                });
                builder.show();
            } else if (s.equals("failed")) {
                new AlertDialogManager().showAlertDialog(ActivityGetAttendance1.this, ActivityGetAttendance1.this.center_name, "Something went wrong, Try again!", false);
            } else if (s.equals("keyerror")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityGetAttendance1.this);
                builder.setTitle(ActivityGetAttendance1.this.getString(R.string.error_msg));
                builder.setIcon(R.drawable.fail);
                builder.setMessage(ActivityGetAttendance1.this.getString(R.string.invalid_token));
                builder.setCancelable(false);
                builder.setPositiveButton(ActivityGetAttendance1.this.getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ActivityGetAttendance1.this.common.setSession(ConstValue.USER_ID, "");
                        Intent intent = new Intent(ActivityGetAttendance1.this, ActivityGetMobile.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        ActivityGetAttendance1.this.startActivity(intent);
                        ActivityGetAttendance1.this.finish();
                    }
                });
                builder.show();
            } else if (s.equals("error")) {
                // error means a network or JSON failure. It hides the list and shows the reload
                // panel, which starts a fresh Get_Atten when tapped.
                ActivityGetAttendance1.this.ReloadHolder.setVisibility(View.VISIBLE);
                ActivityGetAttendance1.this.loading_layout.setVisibility(View.GONE);
                ActivityGetAttendance1.this.recyclerView.setVisibility(View.GONE);
                ActivityGetAttendance1.this.selection.setVisibility(View.GONE);
                ActivityGetAttendance1.this.sms_status.setVisibility(View.GONE);
                new AlertDialogManager().showAlertDialog(ActivityGetAttendance1.this, ActivityGetAttendance1.this.center_name, "Server Connection Error, Try again!", false);
            } else {
                // Any status not matched above ends here. It shows the same panels as error but a
                // generic message.
                ActivityGetAttendance1.this.ReloadHolder.setVisibility(View.VISIBLE);
                ActivityGetAttendance1.this.loading_layout.setVisibility(View.GONE);
                ActivityGetAttendance1.this.recyclerView.setVisibility(View.GONE);
                ActivityGetAttendance1.this.selection.setVisibility(View.GONE);
                ActivityGetAttendance1.this.sms_status.setVisibility(View.GONE);
                new AlertDialogManager().showAlertDialog(ActivityGetAttendance1.this, ActivityGetAttendance1.this.center_name, "Something went wrong, Try again!", false);
            }
        }
    }
}
