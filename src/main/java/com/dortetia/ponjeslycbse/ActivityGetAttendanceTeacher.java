/*
 * Shows one day's staff attendance for one attendance type, lets the user narrow the list, and
 * sends the marks back to the server. onCreate turns the dd-MM-yyyy date from the intent into
 * epoch seconds, builds the fetch URL and starts Get_Atten when a network is available. Get_Atten
 * posts the session's auth key and user type, rewrites the local attendance table from the reply
 * and fills arrayOfAtten, which its onPostExecute hands to a TeachersAttenAdapter. A confirmed
 * save reloads arrayOfAtten from DatabaseHandler and runs MarksAddTask, which posts a morning and
 * evening status per record. Both tasks share the reply field and reduce each outcome to a status
 * string that picks the layout or dialog shown.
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
import com.dortetia.ponjeslycbse.adapter.TeachersAttenAdapter;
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

public class ActivityGetAttendanceTeacher  extends AppCompatActivity  {

    /**
     * Screen states for list found, nothing found, retry and loading; each load result makes one
     * of them visible and hides the others it touches.
     */
    private RelativeLayout lyt_not_found,lyt_found,ReloadHolder,loading_layout;
    /**
     * Kept so onDestroy can cancel a running load; each reload replaces it with a new task.
     */
    private Get_Atten mAuthTask = null;
    private MarksAddTask mAuthTask1 = null;
    private String authkey,url,user_type,center_url;
    /**
     * Epoch seconds of the chosen day; stays 0 if the date string fails to parse, and that 0 then
     * ends up in both URLs.
     */
    private long timestamp;
    /**
     * Last parsed server reply, overwritten by whichever task ran last.
     */
    JSONObject jsonObjectDesignPosts;
    JSONArray jsonArrayStudentList;
    private String timestamps,center_name,urlsms;
    List<Student>arrayOfStudents;
    /**
     * Records shown in the list and, after a save is confirmed, the records posted; Get_Atten only
     * appends to it, so a rerun must clear it first.
     */
    List<Attendance>arrayOfAtten;
    CommonClass common;
    public DatabaseHandler db;
    private  TextView noitem,sms_status;
    private Button  save_btn,save_btn1;
    private MaterialRippleLayout save_btn1x;
    private KProgressHUD loadingdialog;
    private CheckBox absentcb1,presentcb1,absentcb11,presentcb11;
    private RecyclerView recyclerView;
    private TeachersAttenAdapter mAdapter;
    /**
     * Sent as the last path segment of both URLs; 0 when the intent carries no ATTEN_TYPE.
     */
    private int atten_type;
    private LinearLayout   selection;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getatten_man);

        // Must run before ReloadHolder, loading_layout and recyclerView are used below.
        initComponent();
        arrayOfStudents = new ArrayList<>();
        arrayOfAtten=new ArrayList<>();
        db = new DatabaseHandler(this);

        Intent i =getIntent();
        timestamps=i.getStringExtra("TIMESTAMP");
        atten_type=i.getIntExtra("ATTEN_TYPE",0);

        save_btn1=findViewById(R.id.save_btn1);
        save_btn=findViewById(R.id.save_btn);
        save_btn1x=findViewById(R.id.save_btn1x);
        selection=findViewById(R.id.selection);
        presentcb1=findViewById(R.id.presentcb1);
        absentcb1=findViewById(R.id.absentcb1);
        presentcb11=findViewById(R.id.presentcb11);
        absentcb11=findViewById(R.id.absentcb11);
        sms_status=findViewById(R.id.sms_status);
        noitem=findViewById(R.id.noitem);

        // The status line and the second save button start hidden, and nothing in this screen
        // makes them visible again.
        sms_status.setVisibility(View.GONE);
        save_btn1.setVisibility(View.GONE);

        // initToolbar assigns actionBar, so it has to come before the title and subtitle calls.
        initToolbar();
        actionBar.setTitle(timestamps);
        actionBar.setSubtitle("Staffs");

        common =new CommonClass(ActivityGetAttendanceTeacher.this);

        save_btn1x.setVisibility(View.GONE);


        // Parsing uses the device time zone, so the value is local midnight of that day; for
        // example a parse giving 86,400,000 ms yields 86400 seconds.
        SimpleDateFormat mdformat = new SimpleDateFormat("dd-MM-yyyy");
        Date mDate;
        try {
            mDate = mdformat.parse(timestamps);
            timestamp = mDate.getTime()/1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Session values are read once here; the auth key and user type go with both requests and
        // center_name titles the result dialogs.
        authkey=common.getSession(ConstValue.USER_AUTHKEY);
        center_url=common.getSession(ConstValue.CENTRE_URL);
        user_type=common.getSession(ConstValue.USER_TYPE);
        center_name=common.getSession(ConstValue.CENTRE_NAME);

        // Date and type become path segments: a timestamp of 86400 with type 2 appends "86400/2"
        // to the base address.
        url= ConstValue.GET_TEACHER_ATTENDANCE +Long.toString(timestamp)+"/"+Integer.toString(atten_type);


        // Without a network the retry holder is shown instead, so the user can start the load
        // later by tapping it.
        if (JsonUtils.isNetworkAvailable(ActivityGetAttendanceTeacher.this)) {
            mAuthTask = new Get_Atten();
            mAuthTask.execute((Void) null);
        } else {
            ReloadHolder.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            sms_status.setVisibility(View.GONE);
            Snackbar.make(recyclerView, getString(R.string.nonetwork), Snackbar.LENGTH_SHORT).show();
        }

        // Reload_Holder code starts

        ReloadHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (JsonUtils.isNetworkAvailable(ActivityGetAttendanceTeacher.this)) {

                    // Get_Atten appends to arrayOfAtten, so without this clear a retry would list
                    // every record twice.
                    arrayOfAtten.clear();
                    ReloadHolder.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);

                    mAuthTask =new Get_Atten();
                    mAuthTask.execute((Void) null);

                } else {
                    loading_layout.setVisibility(View.GONE);
                    ReloadHolder.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    sms_status.setVisibility(View.GONE);
                    Snackbar.make(recyclerView, getString(R.string.nonetwork), Snackbar.LENGTH_SHORT).show();
                }

            }

        });


        // Saving needs a network and a confirmation; NO only closes the dialog and leaves the
        // marks unsent.
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (JsonUtils.isNetworkAvailable(ActivityGetAttendanceTeacher.this)) {

                    AlertDialog.Builder adb = new AlertDialog.Builder(ActivityGetAttendanceTeacher.this);

                    adb.setTitle("Save");
                    adb.setMessage("Do you want to Save?");
                    adb.setPositiveButton("YES", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            // Built from the same timestamp and type as the fetch URL, so the save
                            // targets the same day and type that were loaded.
                            urlsms=ConstValue.SUBMIT_TEA_ATTENDANCE_MAN +Long.toString(timestamp)+"/"+Integer.toString(atten_type);

                            // The posted values are whatever the database handler returns for the
                            // local attendance table that Get_Atten filled, not the list object
                            // the adapter was built over.
                            arrayOfAtten =db.getallattendance_man();

                            // The HUD is created after execute, but this handler and onPostExecute
                            // both run on the main thread, so loadingdialog is assigned before the
                            // task's result can dismiss it.
                            mAuthTask1=new MarksAddTask();
                            mAuthTask1.execute((Void)null);

                            loadingdialog= KProgressHUD.create(ActivityGetAttendanceTeacher.this)
                                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                    .setCancellable(true)
                                    .setLabel("Updating...");
                            loadingdialog.show();

                        }

                    });
                    adb.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    adb.show();

                } else {
                    Snackbar.make(recyclerView, getString(R.string.nonetwork), Snackbar.LENGTH_SHORT).show();
                }
            }
        });


        // The four boxes form two pairs, absentcb1 with presentcb1 and absentcb11 with
        // presentcb11; checking one filters the adapter by its code ("2", "1", "4", "3") and
        // unchecks its partner, while unchecking a box leaves the current filter in place.
        absentcb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (absentcb1.isChecked()) {
                    Toasty.info(ActivityGetAttendanceTeacher.this, "Please wait...", Toast.LENGTH_SHORT, true).show();
                    mAdapter.getFilter().filter(String.valueOf("2"));
                    presentcb1.setChecked(false);

                }
            }
        });

        presentcb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presentcb1.isChecked()) {
                    Toasty.info(ActivityGetAttendanceTeacher.this, "Please wait...", Toast.LENGTH_SHORT, true).show();
                    mAdapter.getFilter().filter(String.valueOf("1"));
                    absentcb1.setChecked(false);

                }
            }
        });

        absentcb11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (absentcb11.isChecked()) {
                    Toasty.info(ActivityGetAttendanceTeacher.this, "Please wait...", Toast.LENGTH_SHORT, true).show();
                    mAdapter.getFilter().filter(String.valueOf("4"));
                    presentcb11.setChecked(false);

                }
            }
        });

        presentcb11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presentcb11.isChecked()) {
                    Toasty.info(ActivityGetAttendanceTeacher.this, "Please wait...", Toast.LENGTH_SHORT, true).show();
                    mAdapter.getFilter().filter(String.valueOf("3"));
                    absentcb11.setChecked(false);

                }
            }
        });

        Tools.systemBarLolipop(ActivityGetAttendanceTeacher.this);

    }

    /**
     * Finds the layout containers and sets the list up as a vertical, fixed-size list with
     * dividers between rows.
     */
    private void initComponent() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        lyt_not_found = (RelativeLayout) findViewById(R.id.lyt_not_found);
        lyt_found = (RelativeLayout) findViewById(R.id.lyt_found);
        ReloadHolder = (RelativeLayout) findViewById(R.id.reload_layout);
        loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

    }


    private ActionBar actionBar;

    /**
     * Makes the layout's toolbar the action bar and shows the up arrow, whose press is handled in
     * onOptionsItemSelected.
     */
    public void initToolbar() {
        androidx.appcompat.widget.Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }


    /**
     * Loads the day's records on a background thread and returns "success", "nodata", "keyerror"
     * or "failed" for onPostExecute to act on; any other server status becomes "failed".
     */
    public class Get_Atten extends AsyncTask<Void, Void, String> {
        String roll=null;
        @Override
        protected String doInBackground(Void... params) {

            try {
                Map<String, Object> _params1 = new HashMap<String, Object>();
                _params1.put("authentication_key",authkey);
                _params1.put("user_type",user_type);

                // A null reply skips the parsing below and is reported as "failed".
                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(url, _params1);

                if(jsonObjectDesignPosts==null) {
                    roll="failed";

                }else {

                    roll = jsonObjectDesignPosts.getString("status");

                    if (roll.equals("success")) {

                        // An empty attendance array under a success status is reported as "nodata"
                        // and leaves the local table untouched.
                        int n = jsonObjectDesignPosts.getJSONArray("attendance").length();

                        if (n > 0) {
                            int satten_id = 0;

                            // One top-level take_attendance value is stamped as the date of every
                            // record.
                            int take_attendance = jsonObjectDesignPosts.getInt("take_attendance");

                            // The table is emptied before the loop so it holds only this day's
                            // records; a missing field in any record throws JSONException and
                            // returns "failed" with the table only partly refilled.
                            db.Deletelist_attendance_man();

                            jsonArrayStudentList = jsonObjectDesignPosts.getJSONArray("attendance");

                            for (int k = 0; k < n; k++) {

                                Attendance attendance=new Attendance();

                                JSONObject jsonobject_student=jsonArrayStudentList.getJSONObject(k);

                                // Each record maps user_id to the student id, status to morning
                                // and status_evening to evening; atten_id later keys the submitted
                                // statuses.
                                satten_id=jsonobject_student.getInt("atten_id");
                                attendance.setAttendance_id(satten_id);


                                attendance.setStudent_id(jsonobject_student.getInt("user_id"));
                                attendance.setMorning(jsonobject_student.getInt("status"));
                                attendance.setEvening(jsonobject_student.getInt("status_evening"));
                                attendance.setDate(take_attendance);
                                attendance.setName(jsonobject_student.getString("name"));
                                attendance.setHave_image(jsonobject_student.getInt("have_image"));
                                attendance.setSex(jsonobject_student.getString("sex"));
                                arrayOfAtten.add(attendance);

                                // Each record goes both to the in-memory list and to the database,
                                // where the save step reads it back.
                                db.AddAtten2db(attendance);

                            }

                            return roll;

                        } else {

                            roll = "nodata";
                            return roll;
                        }

                    } else if (roll.equals("keyerror")) {
                        roll = "keyerror";
                        return roll;

                    } else {
                        roll = "failed";
                        return roll;

                    }

                }


            } catch (IOException e) {
                e.printStackTrace();
                roll="failed";
                return roll;


            } catch (JSONException e) {
                e.printStackTrace();
                roll="failed";
                return roll;

            }
            // Reached only when the reply was null, so it returns "failed".
            return roll;

        }

        @Override
        protected void onPostExecute(String result) {

            // result is always one of the four codes, since doInBackground turns every other
            // outcome into "failed".
            if(result.equals("success")){

                loading_layout.setVisibility(View.GONE);


                lyt_found.setVisibility(View.VISIBLE);
                lyt_not_found.setVisibility(View.GONE);
                ReloadHolder.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                // A new adapter is built over arrayOfAtten on each successful load, replacing any
                // earlier one.
                mAdapter = new TeachersAttenAdapter(getApplicationContext(),arrayOfAtten);
                recyclerView.setAdapter(mAdapter);

            }else if(result.equals("nodata")){

                noitem.setText("No Staffs Found!");

                lyt_not_found.setVisibility(View.VISIBLE);
                loading_layout.setVisibility(View.GONE);
                ReloadHolder.setVisibility(View.GONE);
                lyt_found.setVisibility(View.GONE);


            }else if(result.equals("keyerror")){

                // An invalid token cannot be retried from here: the dialog only closes through OK,
                // which blanks the stored user id, starts ActivityGetMobile with the activities
                // above it cleared, and closes this screen.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        ActivityGetAttendanceTeacher.this);

                alertDialog.setTitle(getString(R.string.error_msg));
                alertDialog.setIcon(R.drawable.fail);
                alertDialog.setMessage(getString(R.string.invalid_token));

                alertDialog.setCancelable(false);

                alertDialog.setPositiveButton(getString(R.string.Ok_txt),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                common.setSession(ConstValue.USER_ID, "");
                                Intent intent = new Intent(ActivityGetAttendanceTeacher.this, ActivityGetMobile.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();

                            }
                        });

                alertDialog.show();


            }else if(result.equals("failed")){

                // Network and parse failures alike end on the retry holder, so the user can tap it
                // to load again.
                ReloadHolder.setVisibility(View.VISIBLE);
                loading_layout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                sms_status.setVisibility(View.GONE);

                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivityGetAttendanceTeacher.this, center_name , "Something went wrong, Try again!", false);
            }

        }

    }


    /**
     * Posts the statuses held in arrayOfAtten and returns the server's status string as given,
     * "failed" for a null reply, or "error" when the request or the parsing throws.
     */
    public class MarksAddTask extends AsyncTask<Void, Void, String> {

        String roll=null;

        @Override
        protected String doInBackground(Void... params) {

            try {

                Map<String, Object> _params1 = new HashMap<String, Object>();
                _params1.put("authentication_key",authkey);
                _params1.put("user_type",user_type);

                for(int i=0;i<arrayOfAtten.size();i++) {

                    Attendance attendance = new Attendance();

                    attendance = arrayOfAtten.get(i);

                    // Keys carry the record's attendance id: a record with id 17, morning 1 and
                    // evening 2 adds status_17=1 and statusE_17=2; records sharing an id overwrite
                    // each other in the map, the last one winning.
                    _params1.put("status_"+attendance.getAttendance_id(), attendance.getMorning());
                    _params1.put("statusE_"+attendance.getAttendance_id(), attendance.getEvening());

                }


                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(urlsms, _params1);

                if (jsonObjectDesignPosts==null) {
                    roll="failed";
                    return roll;

                }else {

                    roll = jsonObjectDesignPosts.getString("status");
                }


            } catch (IOException e) {
                e.printStackTrace();
                roll="error";
                return roll;


            } catch (JSONException e) {
                e.printStackTrace();
                roll="error";
                return roll;
            }
            return roll;
        }

        @Override
        protected void onPostExecute(String result) {

            // Dismissed first so the HUD never stays over the result dialog.
            loadingdialog.dismiss();

            // Only "success" closes the screen, and only once the non-cancelable dialog's OK is
            // pressed; every other status leaves the user here to try again.
            if (result.equals("success")) {


                AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityGetAttendanceTeacher.this);
                // Setting Dialog Title
                alertDialog.setTitle(center_name);


                // Setting Dialog Icon and Message
                alertDialog.setIcon(R.drawable.success);
                alertDialog.setMessage("Attendance updated Sucessfully");

                alertDialog.setCancelable(false);
                // Setting OK Button
                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

                alertDialog.show();


            }else if (result.equals("failed")) {

                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivityGetAttendanceTeacher.this, center_name , "Something went wrong, Try again!", false);

            }else if(result.equals("keyerror")){

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        ActivityGetAttendanceTeacher.this);

                alertDialog.setTitle(getString(R.string.error_msg));
                alertDialog.setIcon(R.drawable.fail);
                alertDialog.setMessage(getString(R.string.invalid_token));

                alertDialog.setCancelable(false);

                alertDialog.setPositiveButton(getString(R.string.Ok_txt),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                common.setSession(ConstValue.USER_ID, "");
                                Intent intent = new Intent(ActivityGetAttendanceTeacher.this, ActivityGetMobile.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();

                            }
                        });

                alertDialog.show();

            } else if (result.equals("error")) {

                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivityGetAttendanceTeacher.this, center_name , "Server Connection Error, Try again!", false);

            }else{

                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivityGetAttendanceTeacher.this, center_name , "Something went wrong, Try again!", false);
            }


        }

        }


    /**
     * Back, and the up arrow through onOptionsItemSelected, both ask before closing; NO just
     * dismisses the dialog and keeps the screen and any unsent marks.
     */
    @Override
    public void onBackPressed() {

        AlertDialog.Builder adb = new AlertDialog.Builder(ActivityGetAttendanceTeacher.this);

        adb.setTitle(center_name);
        adb.setMessage("Do you want to cancel the Operation?");
        adb.setPositiveButton("YES", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                finish();


            }

        });
        adb.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        adb.show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home){
            onBackPressed();
            return true;
        }

        return false;
    }

    /**
     * Returns true without inflating a menu, so the toolbar shows no items besides the up arrow.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * A load still running when the screen closes is cancelled, so its reply shows no dialog on
     * the finished screen.
     */
    @Override
    protected void onDestroy() {
        if (mAuthTask != null) {
            mAuthTask.cancel(true);
        }
        super.onDestroy();
    }


}
