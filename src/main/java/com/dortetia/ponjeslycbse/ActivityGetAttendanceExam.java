/*
 * Loads one class's attendance for a single exam subject from the server, keeps the rows in a
 * local database table, shows them in a list and sends the statuses back. onCreate reads the
 * class, exam and subject ids from the intent and builds the fetch URL. It then starts Get_Atten,
 * which fills arrayOfAtten and the database in the background and sets up the views and adapter
 * when it finishes. Either save button builds urlsms with an SMS flag, reloads the rows from the
 * database and starts MarksAddTask, which posts one status per row. The tasks and click handlers
 * share fields such as url, urlsms, arrayOfAtten, send_sms and jsonObjectDesignPosts, so each
 * handler sets these before it starts a task.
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
import com.dortetia.ponjeslycbse.adapter.StudentsAttenExamAdapter;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityGetAttendanceExam extends AppCompatActivity {

    private ActionBar actionBar;
    private String user_type, center_url;
    /**
     * Only the fetch task is kept in this field. onDestroy uses it to cancel a load that is still
     * running.
     */
    private Get_Atten mAuthTask = null;
    private MarksAddTask mAuthTask1 = null;
    private RelativeLayout ReloadHolder, loading_layout, lyt_found, lyt_not_found;

    /**
     * send_sms is the "0"/"1" flag used in submit URLs. sendsms, smsString, smsString1 and
     * smsString4 are raw strings copied from the fetch response on a background thread and read
     * later in onPostExecute.
     */
    private String authkey, center_name, sub_name, send_sms, message, smsString, smsString1, smsString4, sendsms, exam_name;
    private KProgressHUD loadingdialog;
    private String url, urlsms;
    /**
     * Get_Atten replaces this list with the server rows. Each save confirmation replaces it again
     * with the rows read from the database, and MarksAddTask reads whatever it holds at that
     * point.
     */
    List<Attendance> arrayOfAtten;
    List<Student> arrayOfStudents;
    /**
     * Shared by both tasks, so it always holds the most recent server response, whichever task
     * produced it.
     */
    JSONObject jsonObjectDesignPosts;
    JSONArray jsonArrayStudentList;
    CommonClass common;
    private StudentsAttenExamAdapter mAdapter;
    public DatabaseHandler db;
    private CheckBox presentcb1, absentcb1;
    /**
     * getIntExtra falls back to 0 when the extra is absent, and that 0 then goes into both URLs.
     */
    int Class_ids;
    private Button save_btn, save_btn1;
    private MaterialRippleLayout save_btn1x;
    private LinearLayout selection, afternoon_atten;
    private RecyclerView recyclerView;
    private TextView sms_status, noitem;
    private long timestamp;
    private int exam_ids, subj_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getatten_man);
        initComponent();
        // Both lists exist before any task runs.
        arrayOfStudents = new ArrayList<>();
        arrayOfAtten = new ArrayList<>();
        // The database handler must exist before the toolbar title is built, because
        // db.getclassname is called further down.
        db = new DatabaseHandler(this);
        Intent myIntent = getIntent(); // gets the previously created intent
        Class_ids = myIntent.getIntExtra("CLASS_ID", 0);

        exam_ids = myIntent.getIntExtra("EXAM_ID", 0);
        subj_id = myIntent.getIntExtra("SUBJECT_ID", 0);
        sub_name = myIntent.getStringExtra("SUB_NAME");
        exam_name = myIntent.getStringExtra("EXAM_NAME");

        save_btn = (Button) findViewById(R.id.save_btn1);
        save_btn1 = (Button) findViewById(R.id.save_btn);
        save_btn1x = (MaterialRippleLayout) findViewById(R.id.save_btn1x);
        selection = (LinearLayout) findViewById(R.id.selection);
        afternoon_atten = (LinearLayout) findViewById(R.id.afternoon_atten);

        presentcb1 = (CheckBox) findViewById(R.id.presentcb1);
        absentcb1 = (CheckBox) findViewById(R.id.absentcb1);
        sms_status = (TextView) findViewById(R.id.sms_status);
        noitem = (TextView) findViewById(R.id.noitem);

        // The afternoon section is always hidden on this screen.
        afternoon_atten.setVisibility(View.GONE);


        initToolbar();
        // initToolbar must run first, because it assigns actionBar. Without it, this line has no
        // action bar to set a title on.
        actionBar.setTitle(exam_name + "-" + db.getclassname(Class_ids));
        actionBar.setSubtitle("Attendance:" + sub_name);


        common = new CommonClass(this);
        // This first check is the only one that can show the SMS save button. Every later check
        // can only hide it.
        if (common.getSession("sending_atten_sms_per").equals("on"))
            save_btn1x.setVisibility(View.VISIBLE);
        else save_btn1x.setVisibility(View.GONE);

        if (!common.getSession(ConstValue.SMS_SERVICE).equals("1"))
            save_btn1x.setVisibility(View.GONE);

        // Only a negative stored balance hides the button, so a balance of exactly 0 still passes
        // this check.
        if (common.getSessionint(ConstValue.BAL_SMS) < 0)
            save_btn1x.setVisibility(View.GONE);
        // This check runs last and only hides, so save_btn1x is shown only when an auto-SMS flag
        // is on and the three checks above it also allow it.
        if (!(common.getSession(ConstValue.ABSENT_AUTO_SMS).equals("1") ||
                common.getSession(ConstValue.LATE_AUTO_SMS).equals("1")))
            save_btn1x.setVisibility(View.GONE);

        // Session values are read once here. The tasks use these copies for every request made
        // while the screen is open.
        authkey = common.getSession(ConstValue.USER_AUTHKEY);
        center_url = common.getSession(ConstValue.CENTRE_URL);
        user_type = common.getSession(ConstValue.USER_TYPE);
        center_name = common.getSession(ConstValue.CENTRE_NAME);

        // Example: class 5, exam 2 and subject 7 give GET_STUDENT_EXAM_ATTENDANCE followed by
        // "5/2/7".
        url = ConstValue.GET_STUDENT_EXAM_ATTENDANCE + String.valueOf(Class_ids) + "/" + String.valueOf(exam_ids) + "/" + String.valueOf(subj_id);

        // A task starts only when a network is reported. Otherwise the reload holder is shown and
        // the list, selection bar and SMS status are hidden.
        if (JsonUtils.isNetworkAvailable(ActivityGetAttendanceExam.this)) {
            mAuthTask = new Get_Atten();
            mAuthTask.execute((Void) null);
        } else {
            ReloadHolder.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            selection.setVisibility(View.GONE);
            sms_status.setVisibility(View.GONE);
            Snackbar.make(recyclerView, getString(R.string.nonetwork), Snackbar.LENGTH_SHORT).show();
        }


        // A retry reuses the same url and overwrites mAuthTask with a new task, so onDestroy
        // cancels only the latest one.
        ReloadHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (JsonUtils.isNetworkAvailable(ActivityGetAttendanceExam.this)) {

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

        // Starts at "0". Only Get_Atten's onPostExecute changes it, to "1", when the server
        // reports sendsms "yes".
        send_sms = "0";


        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag to submit is the opposite of send_sms, worked out on every tap without
                // changing send_sms. After a load with sendsms "yes" it is "1", so a tap submits "0".
                final String sms_flag = send_sms.equals("1") ? "0" : "1";
                if (JsonUtils.isNetworkAvailable(ActivityGetAttendanceExam.this)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityGetAttendanceExam.this);
                    builder.setTitle("Save");
                    builder.setMessage("Do you want to Save & Send SMS?");
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Built when the user confirms, so it reflects the flag computed at
                            // tap time. Example: class 5, exam 2, subject 7 and send_sms "0" give
                            // SUBMIT_EXAM_ATTENDANCE + "5/2/7/1".
                            urlsms = ConstValue.SUBMIT_EXAM_ATTENDANCE + String.valueOf(Class_ids) + "/" + String.valueOf(exam_ids) + "/" + String.valueOf(subj_id) + "/" + sms_flag;
                            // Rows are re-read from the local table, so the submission uses the
                            // statuses stored there rather than the list the adapter was built
                            // with.
                            arrayOfAtten = db.getallattendance_man();

                            // The HUD is created after the task starts. This still works because
                            // onPostExecute runs on the main thread after this handler returns,
                            // and by then loadingdialog is set.
                            mAuthTask1 = new MarksAddTask();
                            mAuthTask1.execute((Void) null);


                            loadingdialog = KProgressHUD.create(ActivityGetAttendanceExam.this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                    .setCancellable(true)
                                    .setLabel("Updating...");
                            loadingdialog.show();
                        }
                    });
                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();


                } else {
                    Snackbar.make(recyclerView, (getString(R.string.nonetwork)), Snackbar.LENGTH_SHORT).show();
                    return;
                }


            }
        });

        // Plain save. Unlike save_btn, it submits whatever value send_sms currently holds.
        save_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (JsonUtils.isNetworkAvailable(ActivityGetAttendanceExam.this)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityGetAttendanceExam.this);
                    builder.setTitle("Save");
                    builder.setMessage("Do you want to Save?");
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                            // With the default flag this ends in "/0". After a load that reported
                            // sendsms "yes", it ends in "/1".
                            urlsms = ConstValue.SUBMIT_EXAM_ATTENDANCE + String.valueOf(Class_ids) + "/" + String.valueOf(exam_ids) + "/" + String.valueOf(subj_id) + "/" + send_sms;
                            arrayOfAtten = db.getallattendance_man();

                            mAuthTask1 = new MarksAddTask();
                            mAuthTask1.execute((Void) null);


                            loadingdialog = KProgressHUD.create(ActivityGetAttendanceExam.this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                    .setCancellable(true)
                                    .setLabel("Updating...");
                            loadingdialog.show();
                        }
                    });
                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();


                } else {
                    Snackbar.make(recyclerView, (getString(R.string.nonetwork)), Snackbar.LENGTH_SHORT).show();
                    return;
                }


            }
        });


        // Only the checking action does something: it passes "2" to the adapter's filter and
        // clears the present box. Unchecking leaves the current filter in place.
        absentcb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (absentcb1.isChecked()) {

                    Toasty.info(ActivityGetAttendanceExam.this, "Please wait...", Toast.LENGTH_SHORT, true).show();

                    mAdapter.getFilter().filter("2");
                    presentcb1.setChecked(false);

                }
            }
        });

        // Same as the absent box, but filters on "1" and clears the absent box, so at most one of
        // the two stays checked.
        presentcb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presentcb1.isChecked()) {
                    Toasty.info(ActivityGetAttendanceExam.this, "Please wait...", Toast.LENGTH_SHORT, true).show();

                    mAdapter.getFilter().filter("1");
                    absentcb1.setChecked(false);

                }
            }
        });

        Tools.systemBarLolipop(this);

    }

    @Override
    protected void onDestroy() {
        // Only the fetch task is cancelled here. A running submission is not touched.
        if (mAuthTask != null) {
            mAuthTask.cancel(true);
        }
        super.onDestroy();
    }


    /**
     * Called first in onCreate, because the network check and reload handler there use
     * recyclerView and ReloadHolder.
     */
    private void initComponent() {
        recyclerView = findViewById(R.id.recyclerView);
        lyt_not_found = findViewById(R.id.lyt_not_found);
        lyt_found = findViewById(R.id.lyt_found);
        ReloadHolder = (RelativeLayout) findViewById(R.id.reload_layout);
        loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);

        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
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
        // Leaving always asks for confirmation. NO just closes the dialog, and YES finishes the
        // activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityGetAttendanceExam.this);
        builder.setTitle(center_name);
        builder.setMessage("Do you want to cancel the Operation?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                finish();

            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                return;

            }
        });
        builder.show();
    }


    /**
     * Returns one of "success", "nodata", "keyerror" or "failed", and onPostExecute picks the
     * screen state from that string.
     */
    public class Get_Atten extends AsyncTask<Void, Void, String> {

        String responseString = null;


        @Override
        protected String doInBackground(Void... voids) {

            try {
                Map<String, Object> postparams = new HashMap<String, Object>();
                postparams.put("authentication_key", authkey);
                postparams.put("user_type", user_type);


                // Both the auth key and the user type are posted with the request. A null result
                // means no usable response and is reported as "failed".
                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(url, postparams);

                if (jsonObjectDesignPosts == null)
                    responseString = "failed";
                else {
                    responseString = jsonObjectDesignPosts.getString("status");
                    if (responseString.equals("success")) {
                        // These SMS fields are read only when the status is "success". A missing
                        // key throws a JSONException, which turns the whole result into "failed".
                        smsString = jsonObjectDesignPosts.getString("sms_active");
                        smsString1 = jsonObjectDesignPosts.getString("sms_absent");
                        smsString4 = jsonObjectDesignPosts.getString("bal_sms");

                        sendsms = jsonObjectDesignPosts.getString("sendsms");

                        // A missing studentList also throws a JSONException, which yields
                        // "failed". An empty array yields "nodata".
                        int studentList_length = jsonObjectDesignPosts.getJSONArray("studentList").length();
                        if (studentList_length > 0) {
                            // The local table is cleared only when the server sent at least one
                            // row. An empty list leaves the previous rows in place.
                            db.Deletelist_attendance_man();
                            arrayOfAtten = new ArrayList<>();
                            jsonArrayStudentList = jsonObjectDesignPosts.getJSONArray("studentList");
                            // Each row goes both into the new list and into the local table, so a
                            // later save re-reads the same rows.
                            for (int i = 0; i < studentList_length; i++) {
                                Attendance pi = new Attendance();

                                JSONObject jsonProductObject = jsonArrayStudentList.getJSONObject(i);
                                pi.setAttendance_id(jsonProductObject.getInt("atten_id"));
                                pi.setStudent_id(jsonProductObject.getInt("student_id"));
                                pi.setMorning(jsonProductObject.getInt("atten_status"));
                                pi.setName(jsonProductObject.getString("name"));
                                pi.setSex(jsonProductObject.getString("sex"));
                                pi.setHave_image(jsonProductObject.getInt("have_image"));

                                arrayOfAtten.add(pi);
                                db.AddAtten2db(pi);
                            }
                        } else
                            responseString = "nodata";
                    } else if (responseString.equals("keyerror")) {
                        responseString = "keyerror";

                    } else {
                        responseString = "failed";
                    }
                }
            } catch (IOException io) {
                // Network and parsing errors both end as "failed", which shows the reload holder.
                responseString = "failed";
                io.printStackTrace();
            } catch (JSONException e) {
                responseString = "failed";
                e.printStackTrace();
            }

            return responseString;
        }


        @Override
        protected void onPostExecute(final String success) {

            if (success.equals("success")) {

                // An sms_active of "0" gives the "off" text. Otherwise the absentee text appears
                // only when sms_absent is "1", and the balance check runs whatever sms_absent is.
                if (smsString.equals("0")) {
                    sms_status.setText("SMS System is OFF");
                } else {
                    if (smsString1.equals("1"))
                        sms_status.setText("Automatic Sms To Absentees (" + smsString4 + ")");

                    // The balance arrives as a string. Example: "20" parses to 20, which is below
                    // 25 and raises the recharge warning, while "25" does not.
                    if (Integer.parseInt(smsString4) < 25)
                        Toasty.error(ActivityGetAttendanceExam.this, "Low SMS, please Recharge SMS...", Toast.LENGTH_LONG, true).show();


                }

                // Records that SMS went out earlier, so send_sms is "1" and a tap on save_btn
                // submits "0".
                if (sendsms.equals("yes")) {
                    // The button text changes and send_sms becomes "1". send_sms is never reset to
                    // "0" later on this screen.
                    save_btn.setText("SMS Already Send. Click to Save");
                    send_sms = "1";

                }
                loading_layout.setVisibility(View.GONE);
                lyt_found.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                selection.setVisibility(View.VISIBLE);
                sms_status.setVisibility(View.VISIBLE);
                lyt_not_found.setVisibility(View.GONE);
                ReloadHolder.setVisibility(View.GONE);

                // The adapter is built only on success, so the filter checkboxes have an adapter
                // only after a successful load.
                mAdapter = new StudentsAttenExamAdapter(getApplicationContext(), arrayOfAtten);
                recyclerView.setAdapter(mAdapter);
            } else if (success.equals("nodata")) {
                // With no rows, the not-found layout replaces both the loader and the list area.
                noitem.setText("No Students Found!");
                lyt_not_found.setVisibility(View.VISIBLE);
                loading_layout.setVisibility(View.GONE);
                ReloadHolder.setVisibility(View.GONE);
                lyt_found.setVisibility(View.GONE);
            } else if (success.equals("keyerror")) {
                AlertDialog.Builder alert = new AlertDialog.Builder(ActivityGetAttendanceExam.this);
                alert.setTitle(getString(R.string.error_msg));
                alert.setIcon(R.drawable.fail);
                alert.setMessage(getString(R.string.invalid_token));
                alert.setCancelable(false);
                alert.setPositiveButton(getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // An invalid key clears the stored user id and opens ActivityGetMobile
                        // with CLEAR_TOP and NEW_TASK, then closes this screen. The dialog cannot
                        // be dismissed without taking this path.
                        common.setSession(ConstValue.USER_ID, "");
                        Intent i = new Intent(ActivityGetAttendanceExam.this, ActivityGetMobile.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        finish();
                    }
                });
                alert.show();
            } else if (success.equals("failed")) {
                // On failure the reload holder is shown, so the user can retry the same url.
                ReloadHolder.setVisibility(View.VISIBLE);
                loading_layout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                selection.setVisibility(View.GONE);
                sms_status.setVisibility(View.GONE);
                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivityGetAttendanceExam.this, center_name, "Something went wrong, Try again!", false);
            }

        }

    }


    /**
     * Posts every row's status to urlsms. The server's status string picks the dialog, "error"
     * marks a network or parsing exception, and any other status falls into the final branch.
     */
    public class MarksAddTask extends AsyncTask<Void, Void, String> {

        String responseString = null;


        @Override
        protected String doInBackground(Void... voids) {

            try {
                Map<String, Object> postparams = new HashMap<String, Object>();


                postparams.put("authentication_key", authkey);
                postparams.put("user_type", user_type);

                // Each row adds one key, "status_" plus its attendance id. Example: id 31 with
                // status 2 adds "status_31" = 2. Rows sharing an id overwrite each other in the
                // HashMap, so the last one wins.
                for (int i = 0; i < arrayOfAtten.size(); i++) {
                    Attendance app = new Attendance();
                    app = arrayOfAtten.get(i);

                    postparams.put("status_" + app.getAttendance_id(), app.getMorning());

                }


                // urlsms is always assigned by the save handler before this task is created.
                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(urlsms, postparams);

                if (jsonObjectDesignPosts == null)
                    responseString = "failed";
                else {

                    responseString = jsonObjectDesignPosts.getString("status");
                    // The server's message is shown only in the success dialog.
                    message = jsonObjectDesignPosts.getString("message");


                }

            } catch (IOException io) {
                responseString = "error";
                io.printStackTrace();
            } catch (JSONException e) {
                responseString = "error";
                e.printStackTrace();

            }

            return responseString;
        }


        @Override
        protected void onPostExecute(final String success) {
            // The HUD is dismissed before any branch runs, so it closes whatever the result is.
            loadingdialog.dismiss();

            // On success, OK closes the screen, and the dialog cannot be dismissed any other way.
            if (success.equals("success")) {
                AlertDialog.Builder alert = new AlertDialog.Builder(ActivityGetAttendanceExam.this);
                alert.setTitle(center_name);
                alert.setIcon(R.drawable.success);
                alert.setMessage(message);
                alert.setCancelable(false);
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                alert.show();


            } else if (success.equals("failed")) {
                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivityGetAttendanceExam.this, center_name, "Something went wrong, Try again!", false);
            } else if (success.equals("keyerror")) {
                AlertDialog.Builder alert = new AlertDialog.Builder(ActivityGetAttendanceExam.this);
                alert.setTitle(getString(R.string.error_msg));
                alert.setIcon(R.drawable.fail);
                alert.setMessage(getString(R.string.invalid_token));
                alert.setCancelable(false);
                alert.setPositiveButton(getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        common.setSession(ConstValue.USER_ID, "");
                        Intent i = new Intent(ActivityGetAttendanceExam.this, ActivityGetMobile.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        finish();
                    }
                });
                alert.show();
            } else if (success.equals("error")) {
                ReloadHolder.setVisibility(View.VISIBLE);
                loading_layout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                selection.setVisibility(View.GONE);
                sms_status.setVisibility(View.GONE);
                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivityGetAttendanceExam.this, center_name, "Server Connection Error, Try again!", false);
            } else {
                ReloadHolder.setVisibility(View.VISIBLE);
                loading_layout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                selection.setVisibility(View.GONE);
                sms_status.setVisibility(View.GONE);
                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivityGetAttendanceExam.this, center_name, "Something went wrong, Try again!", false);
            }
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow goes through the same confirmation dialog as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }


    /**
     * No items are added, so the options menu is empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        return true;
    }


}
