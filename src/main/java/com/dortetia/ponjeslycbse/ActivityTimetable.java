/*
 * Shows a class's weekly timetable as a zoomable table on an Android screen. The class comes from
 * a serialized student (parent path) or from intent extras, and the session's auth key and user
 * type go into a background request to the timetable endpoint for that class. The background task
 * parses the JSON into one header row of session times and one content row per weekday, and stores
 * them through LegacyTableView's static title and content calls. On the main thread the rows are
 * read back, built into the view, and loading, empty, retry or error layouts are shown based on a
 * status string. A "keyerror" status clears the stored user id and sends the user to
 * ActivityGetMobile.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dortetia.ponjeslycbse.models.Exams;
import com.dortetia.ponjeslycbse.models.Student;
import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.dortetia.ponjeslycbse.utils.DatabaseHandler;
import com.dortetia.ponjeslycbse.utils.JsonParser;
import com.dortetia.ponjeslycbse.utils.JsonUtils;
import com.dortetia.ponjeslycbse.utils.Tools;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.levitnudi.legacytableview.LegacyTableView;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTimetable extends AppCompatActivity {

    JSONObject jsonObjectDesignPosts;
    private View parent_view;
    private LegacyTableView legacyTableView;
    JSONArray jsonArrayNotiList;
    private String student_id;
    private Exams exam;
    private String page_title, page_subtitle, url;
    private FloatingActionButton fab;
    private RelativeLayout clickloadmore, lyt_not_found, loading_layout, reload_layout;
    /**
     * Non-null only while a load is running; onPostExecute sets it back to null, and the menu
     * reload uses it to avoid starting a second request.
     */
    private GetNotTask mAuthTask = null;
    private String authkey, user_type;
    /**
     * dayscount is written by the background task and read in onPostExecute; total_marks and
     * total_fullmarks are not touched by the shown code.
     */
    private int class_id, dayscount, total_marks, total_fullmarks;
    private String class_name;
    private RelativeLayout bottomLayout;
    private boolean loadings = false;
    private TextView noitem;

    CommonClass common;
    private ActionBar actionBar;
    private Student stud;
    View view;
    Exams notitem;

    DatabaseHandler db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marks);
        parent_view = findViewById(android.R.id.content);
        legacyTableView = findViewById(R.id.mark_view);
        lyt_not_found = findViewById(R.id.lyt_not_found);
        clickloadmore = findViewById(R.id.clickloadmore);
        loading_layout = findViewById(R.id.loading_layout);
        reload_layout = findViewById(R.id.reload_layout);
        bottomLayout = findViewById(R.id.bottom_loading);
        noitem = findViewById(R.id.noitem);

        Intent intent = getIntent();
        // The caller must supply the "fromuser" extra; if it is absent, getStringExtra returns
        // null and this equals call throws.
        if (intent.getStringExtra("fromuser").equals("parent")) {
            stud = (Student) getIntent().getSerializableExtra("STUDENT");
            class_id = stud.getClass_id();
            class_name = stud.getClass_name();
        } else {
            // On the non-parent path a missing "classid" extra falls back to 0, which is then
            // appended to the URL.
            class_id = intent.getIntExtra("classid", 0);
            class_name = intent.getStringExtra("CLASS_NAME");
        }
        // The session values read here are sent as request parameters by every load, so they must
        // be read before the first task starts.
        common = new CommonClass(this);
        authkey = common.getSession((ConstValue.USER_AUTHKEY));
        user_type = common.getSession((ConstValue.USER_TYPE));


        initToolbar();


        db = new DatabaseHandler(this);
        // The class id is appended as text, so class_id 12 gives GET_TIMETABLE followed by "12".
        url = ConstValue.GET_TIMETABLE + Integer.toString(class_id);
        if (JsonUtils.isNetworkAvailable(this)) {
            mAuthTask = new GetNotTask();
            mAuthTask.execute((Void) null);
        } else {
            // Offline at start: hide the table and spinner and show the retry layout, which the
            // listener below reuses.
            legacyTableView.setVisibility(View.GONE);
            reload_layout.setVisibility(View.VISIBLE);
            loading_layout.setVisibility(View.GONE);
            lyt_not_found.setVisibility(View.GONE);
            Toasty.error(this, "No Internet.", Toast.LENGTH_SHORT, true).show();
        }
        reload_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked again on each tap, so a retry without network only shows
                // the toast again and starts no request.
                if (JsonUtils.isNetworkAvailable(ActivityTimetable.this)) {
                    legacyTableView.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);
                    mAuthTask = new GetNotTask();
                    mAuthTask.execute((Void) null);
                } else {
                    legacyTableView.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.VISIBLE);
                    lyt_not_found.setVisibility(View.GONE);
                    Toasty.error(ActivityTimetable.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                }
            }
        });


        // Styling is applied after the task is started, but onPostExecute is posted to the main
        // thread and runs only after onCreate returns, so build() always sees these settings.
        legacyTableView.setTheme(LegacyTableView.CUSTOM);
        legacyTableView.setBottomShadowVisible(true);
        legacyTableView.setHighlight(LegacyTableView.ODD);
        legacyTableView.setBottomShadowVisible(true);
        legacyTableView.setFooterTextAlignment(LegacyTableView.CENTER);
        legacyTableView.setTableFooterTextSize(25);
        legacyTableView.setTableFooterTextColor("#009688");
        legacyTableView.setTitleTextSize(40);
        legacyTableView.setContentTextSize(40);

        legacyTableView.setTitleTextAlignment(LegacyTableView.CENTER);

        legacyTableView.setContentTextAlignment(LegacyTableView.CENTER);

        legacyTableView.setTablePadding(40);
        legacyTableView.setBackgroundOddColor("#e6e6e6");

        legacyTableView.setHeaderBackgroundLinearGradientBOTTOM("#FF7043");
        legacyTableView.setHeaderBackgroundLinearGradientTOP("#ee4c4b");

//Setting a custom border line

        legacyTableView.setBorderSolidColor("#be3d3c");

//Changing title/header text to Bold

        legacyTableView.setTitleFont(LegacyTableView.BOLD);
        legacyTableView.setZoomEnabled(true);
        legacyTableView.setShowZoomControls(true);
        legacyTableView.setContentTextColor("#222D31");
        Tools.systemBarLolipop(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu
        getMenuInflater().inflate(R.menu.menu_refresh, menu);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home acts as back; the reload item repeats the retry flow unless a load is already
        // running.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_reload:
                // Returns true without starting anything, so repeated taps during a load are
                // absorbed.
                if (mAuthTask != null) {
                    return true;
                }
                if (JsonUtils.isNetworkAvailable(this)) {
                    legacyTableView.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);
                    mAuthTask = new GetNotTask();
                    mAuthTask.execute((Void) null);
                } else {
                    legacyTableView.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.VISIBLE);
                    lyt_not_found.setVisibility(View.GONE);
                    Toasty.error(this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                }
                return true;

            default:
                break;

        }
        // Returning false lets other handlers process items this screen does not know.
        return false;
    }


    /**
     * The title is the class name (the child's class on the parent path). The subtitle is fixed.
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(class_name);
        actionBar.setSubtitle("Time Table");

    }


    /**
     * Runs the request off the main thread and returns a status string for onPostExecute:
     * "success", "no_data", "failed", or whatever other status the server sends.
     */
    public class GetNotTask extends AsyncTask<Void, Void, String> {
        /**
         * Each execute() creates a new task, so this starts as null for every load.
         */
        String responseString = null;


        @Override
        protected String doInBackground(Void... param) {
            try {

                Map<String, Object> jsonParams = new HashMap<>();
                jsonParams.put("authentication_key", authkey);
                jsonParams.put("user_type", user_type);

                // A null result means no JSON was obtained and is reported as "failed", the same
                // way IO and JSON errors are handled below.
                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(url, jsonParams);
                if (jsonObjectDesignPosts == null) {
                    responseString = "failed";
                } else {


                    responseString = jsonObjectDesignPosts.getString("status");


                    // Any status other than "success" is passed through unchanged, so a "keyerror"
                    // sent by the server reaches onPostExecute as is.
                    if (responseString.equals("success")) {
                        dayscount = jsonObjectDesignPosts.getInt("dayscount");
                       // Each row has one label column plus one column per daily session, so a
                       // session_count of 6 gives arrays of length 7.
                       int session_count=jsonObjectDesignPosts.getInt("daily_sessions");
                        // A dayscount of zero or below is turned into "no_data", and the timetable
                        // array is not read.
                        if (dayscount > 0) {
                            jsonArrayNotiList = jsonObjectDesignPosts.getJSONArray("timetable");
                            // Only the first dayscount entries are read; if the array is shorter,
                            // getJSONObject throws and the catch reports "failed".
                            for (int i = 0; i < dayscount; ++i) {
                                JSONObject rec = jsonArrayNotiList.getJSONObject(i);
                                // A new array is used for each record, because the static insert
                                // calls are handed the array itself.
                                String[] day_rec = new String[session_count + 1];
                                // day 0 holds the session times and becomes the header row
                                if (rec.getInt("day") == 0) {
                                    day_rec[0] = "Day" ;
                                    for (int j = 1; j <= session_count; j++) {
                                        // Times are joined with a hyphen, so start_1 "9:00" and
                                        // end_1 "9:40" give the header cell "9:00-9:40".
                                        day_rec[j] = rec.getString("start_"+j)+"-"+rec.getString("end_"+j);
                                    }
                                    LegacyTableView.insertLegacyTitle(day_rec);

                                } else {
                                    // Day codes run from "1" as Sunday to "7" as Saturday; any
                                    // other code leaves day_rec[0] as null.
                                    if(rec.getString("day").equals("1"))
                                    {
                                        day_rec[0] = "Sunday" ;
                                    }
                                    else if(rec.getString("day").equals("2"))
                                    {
                                        day_rec[0] = "Monday" ;
                                    }
                                    else if(rec.getString("day").equals("3"))
                                    {
                                        day_rec[0] = "Tuesday" ;
                                    }
                                    else if(rec.getString("day").equals("4"))
                                    {
                                        day_rec[0] = "Wednesday" ;
                                    }
                                    else if(rec.getString("day").equals("5"))
                                    {
                                        day_rec[0] = "Thursday" ;
                                    }
                                    else if(rec.getString("day").equals("6"))
                                    {
                                        day_rec[0] = "Friday" ;
                                    }
                                    else if(rec.getString("day").equals("7"))
                                    {
                                        day_rec[0] = "Saturday" ;
                                    }

                                    // Subjects are read by session index, so column j of the row
                                    // always lines up with header column j.
                                    for (int j = 1; j <= session_count; j++) {
                                            day_rec[j] =
                                                    rec.getString("subject_" + j);
                                    }
                                    LegacyTableView.insertLegacyContent(day_rec);

                                }

                            }

                        } else {
                            responseString = "no_data";
                        }
                    } else {
                        responseString = jsonObjectDesignPosts.getString("status");
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                // Parse or network errors become "failed", so the main thread shows the retry path
                // rather than a crash.
                responseString = "failed";
            }

            return responseString;
        }


        @Override
        protected void onPostExecute(final String responseString) {
            // Cleared first, so the reload menu item works again whatever the outcome below.
            mAuthTask = null;


            // Rows inserted by doInBackground are read back from LegacyTableView's static storage
            // and built on the main thread, because views may only be touched there.
            legacyTableView.setTitle(LegacyTableView.readLegacyTitle());

            legacyTableView.setContent(LegacyTableView.readLegacyContent());
            legacyTableView.build();
            // A closed screen has no window for the keyerror dialog below.
            if (isFinishing()) {
                return;
            }

            // dayscount is checked again here because the background task set it from the response
            // before returning.
            if (responseString.equals("success")) {
                if (dayscount == 0) {
                    legacyTableView.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    clickloadmore.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);

                } else {
                    legacyTableView.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    clickloadmore.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);
                }
            } else if (responseString.equals("no_data")) {

                 // "no_data" means dayscount was zero or below, so the empty layout is shown with
                 // its own text; the else branch only hides the progress and retry views.
                 if (dayscount == 0) {
                    loading_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);
                    noitem.setText("No Timetable Added");
                } else {
                    reload_layout.setVisibility(View.GONE);
                    clickloadmore.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                }
            } else if (responseString.equals("failed")) {
                // With loadings false the full-screen reload layout is shown; otherwise the
                // click-to-load-more bar is shown and the bottom spinner is hidden.
                if (!loadings) {
                    reload_layout.setVisibility(View.VISIBLE);
                } else {
                    clickloadmore.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);

                }
                legacyTableView.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);
                Toasty.error(ActivityTimetable.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
            } else if (responseString.equals("keyerror")) {
                // An invalid token gets both a toast and a dialog that cannot be cancelled, so the
                // only way forward is its OK button.
                Toasty.error(ActivityTimetable.this, getString(R.string.invalid_token), Toast.LENGTH_SHORT, true).show();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityTimetable.this);
                // set title

                alertDialogBuilder.setTitle(getString(R.string.error_msg));

                // set dialog message
                alertDialogBuilder
                        .setIcon(R.drawable.fail)
                        .setMessage(getString(R.string.invalid_token))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Clearing the stored user id logs the user out before login
                                // starts again; NEW_TASK with CLEAR_TOP plus finish() removes this
                                // screen from the back stack.
                                common.setSession(ConstValue.USER_ID, "");
                                Intent intent = new Intent(ActivityTimetable.this, ActivityGetMobile.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();

                            }
                        });

                // show it
                alertDialogBuilder.show();

            } else {
                // Any other server status is handled like "failed": retry controls, a hidden table
                // and the generic error toast.
                if (!loadings) {
                    reload_layout.setVisibility(View.VISIBLE);
                } else {
                    clickloadmore.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);

                }
                legacyTableView.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);
                Toasty.error(ActivityTimetable.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
            }


        }

    }
}
