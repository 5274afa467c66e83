/*
 * Fetches one student's marks for one exam and shows them as a table with a total footer. onCreate
 * reads the exam, student and class from the launching intent and the auth key and user type from
 * the session. If a network is available it builds the request URL and starts GetNotTask; the
 * reload layout and the toolbar reload action repeat the same request. The task posts the
 * credentials, turns each entry of the "marks" array into a Marks object and a table row, and
 * returns a status string. onPostExecute then builds the table and shows the table, reload, or
 * not-found layout, or the token error dialog, according to that status. The URL, mark list,
 * totals and running-task reference are fields shared between the activity and the task.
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
import com.dortetia.ponjeslycbse.models.Marks;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMarks extends AppCompatActivity {
    /**
     * These layouts are switched by visibility to show one screen state: loading, reload prompt,
     * not-found message, or the mark table.
     */
    private RelativeLayout lyt_not_found;
    private RelativeLayout loading_layout;
    private RelativeLayout reload_layout;
    private RelativeLayout clickloadmore;
    private RelativeLayout bottomLayout;

    /**
     * Read from the "EXAM" extra; onCreate dereferences it at once, so launching without that
     * extra throws.
     */
    private Exams exam;

    private String page_title;
    private String page_subtitle;
    private String authkey;
    private String user_type;
    private String center_name;
    /**
     * Rebuilt before every task start and read by doInBackground, so the URL must be set before
     * execute is called.
     */
    private String url;
    private String student_id;
    private String class_id;

    private TextView noitem;

    /**
     * Filled on the background thread and cleared before each reload, so its size reflects only
     * the latest response.
     */
    List<Marks> arrayOfMarks;

    private LegacyTableView legacyTableView;

    Exams notitem;

    private Student stud;

    CommonClass common;
    DatabaseHandler db;

    private View parent_view;

    /**
     * Length of the "marks" array in the latest successful response; zero turns the result into
     * "no_data".
     */
    private int noticount;
    /**
     * Overwritten by every parsed row, so the footer shows the values from the last row; both stay
     * 0 if no row is parsed, giving "Total: 0 / 0".
     */
    private int total_marks;
    private int exam_id;
    private int total_fullmarks;


    private ActionBar actionBar;
    JSONArray jsonArrayNotiList;
    JSONObject jsonObjectDesignPosts;

    private FloatingActionButton fab;

    /**
     * Non-null while a request is running; onPostExecute resets it, and the toolbar reload action
     * uses it to avoid starting a second request.
     */
    private GetNotTask mAuthTask = null;

    /**
     * Chooses the failure layout: false shows reload_layout, true shows clickloadmore instead.
     */
    private boolean loadings = false;

    View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_marks);

        parent_view = findViewById(android.R.id.content);

        legacyTableView = (LegacyTableView) findViewById(R.id.mark_view);

        lyt_not_found = (RelativeLayout) findViewById(R.id.lyt_not_found);
        clickloadmore = (RelativeLayout) findViewById(R.id.clickloadmore);
        loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);
        reload_layout = (RelativeLayout) findViewById(R.id.reload_layout);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_loading);
        noitem = (TextView) findViewById(R.id.noitem);
        exam = (Exams) getIntent().getSerializableExtra("EXAM");
        student_id = getIntent().getStringExtra("STUDENT_ID");
        class_id = getIntent().getStringExtra("CLASS_ID");
        // Exam id, name and term id drive the request URL and the toolbar title and subtitle.
        exam_id=exam.getExam_id();
        page_title = exam.getName();
        // initToolbar calls length() on this value, so a null term id would throw there.
        page_subtitle = exam.getTerm_id();

        // GET CURRENT SESSION
        common = new CommonClass(this);
        // Auth key and user type are sent as POST parameters with every marks request.
        authkey = common.getSession(ConstValue.USER_AUTHKEY);
        user_type = common.getSession(ConstValue.USER_TYPE);
        center_name = common.getSession(ConstValue.CENTRE_NAME);

        // Must run after page_title and page_subtitle are set, because initToolbar reads both.
        initToolbar();

        // CALL MODAL CLASS
        arrayOfMarks = new ArrayList<Marks>();

        // CALL LOCAL DATABASE CLASS
        db = new DatabaseHandler(this);


        // CHECK NETWORK CONNETCTION
        if (JsonUtils.isNetworkAvailable(this)) {
            // BUILD THE REQUEST URL
            url = ConstValue.GET_MARK + String.valueOf(exam_id) + "/" + student_id + "/" +class_id;
            mAuthTask = new GetNotTask();
            mAuthTask.execute((Void) null);

        } else {
            // Offline start: only the reload prompt is shown, so the user can retry by tapping it.
            legacyTableView.setVisibility(View.GONE);
            reload_layout.setVisibility(View.VISIBLE);
            loading_layout.setVisibility(View.GONE);
            lyt_not_found.setVisibility(View.GONE);
            Toasty.error(this, "No Internet.", Toast.LENGTH_SHORT, true).show();
        }

        // CALL RELOAD LAYOUT FOR CLICK ACTIONS
        reload_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (JsonUtils.isNetworkAvailable(ActivityMarks.this)) {

                    // BUILD THE REQUEST URL
                    url = ConstValue.GET_MARK + String.valueOf(exam_id) + "/" + student_id + "/" + class_id;

                    // CLEAR THE ARRAYLIST OBJECT
                    arrayOfMarks.clear();

                    legacyTableView.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);

                    // EXCECUTE THE TASK
                    mAuthTask = new GetNotTask();
                    mAuthTask.execute((Void) null);
                } else {
                    legacyTableView.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.VISIBLE);
                    lyt_not_found.setVisibility(View.GONE);
                    // UPDATE THE STATUS
                    Toasty.error(ActivityMarks.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                }
            }
        });


        // Column order here matches the insertLegacyContent call in the task: subject, marks, pass
        // mark, full mark.
        legacyTableView.insertLegacyTitle("Subject", "Marks", "Pass Mark","Max Mark");

        legacyTableView.setTheme(LegacyTableView.CUSTOM);
        // Reads back the titles registered just above and sets them as the table header.
        legacyTableView.setTitle(legacyTableView.readLegacyTitle());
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
        legacyTableView.setBorderSolidColor("#be3d3c");
        legacyTableView.setTitleFont(LegacyTableView.BOLD);
        legacyTableView.setZoomEnabled(true);
        legacyTableView.setShowZoomControls(true);

        legacyTableView.setContentTextColor("#222D31");

        Tools.systemBarLolipop(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the action_reload item handled below.
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_reload:
                // A request is still running, so the tap is consumed without starting another.
                if (mAuthTask != null) {
                    return true;
                }
                if (JsonUtils.isNetworkAvailable(this)) {

                    // BUILD THE REQUEST URL
                    url = ConstValue.GET_MARK + String.valueOf(exam_id) + "/" + student_id + "/" + class_id;

                    // Clears the old rows so the size checks in onPostExecute see only the new
                    // response.
                    arrayOfMarks.clear();
                    // UPDATE THE STATUS
                    legacyTableView.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);

                    mAuthTask = new GetNotTask();
                    mAuthTask.execute((Void) null);
                } else {

                    // UPDATE THE STATUS
                    legacyTableView.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.VISIBLE);
                    lyt_not_found.setVisibility(View.GONE);

                    // SHOW THE ALERT MESSAGE
                    Toasty.error(ActivityMarks.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                }
                return true;
            // The home arrow enabled in initToolbar acts as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                break;
        }

        // Returning false lets other handlers process menu items not matched here.
        return false;
    }

    // INITIALIZE ACTIONBAR
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(page_title);
        // The subtitle is set only when longer than two characters, so "T1" is not shown but "Term
        // 1" is.
        if(page_subtitle.length()>2) {
            actionBar.setSubtitle(page_subtitle);
        }
    }

    // Loads the marks of the exam and fills the table

    public class GetNotTask extends AsyncTask<Void, Void, String> {
        /**
         * Carries the outcome to onPostExecute: "success", "no_data", "failed", or any other
         * status text the server sent, such as "keyerror".
         */
        String responseString = null;

        @Override
        protected String doInBackground(Void... params) {

            try {

                Map<String, Object> postparams = new HashMap<String, Object>();
                postparams.put("authentication_key", authkey);
                postparams.put("user_type", user_type);

                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(url, postparams);
                // A null parse result is treated like a network failure.
                if (jsonObjectDesignPosts == null) {
                    responseString = "failed";
                } else {
                    responseString = jsonObjectDesignPosts.getString("status");

                    if (responseString.equals("success")) {
                        // getJSONArray throws if "marks" is absent; the catch below then turns the
                        // result into "failed".
                        noticount = jsonObjectDesignPosts.getJSONArray("marks").length();

                        if (noticount > 0) {
                            jsonArrayNotiList = jsonObjectDesignPosts.getJSONArray("marks");
                            for (int i = 0; i < noticount; i++) {
                                Marks itm = new Marks();
                                JSONObject jo = jsonArrayNotiList.getJSONObject(i);

                                // getString throws on the first missing key, so the remaining
                                // entries are skipped, while rows added before that point stay in
                                // the list and the table.
                                itm.setMarks(jo.getString("marks"));
                                itm.setPassmark(jo.getString("passmark"));
                                itm.setFull_mark(jo.getString("full_mark"));
                                itm.setGrade(jo.getString("grade"));
                                itm.setSubject(jo.getString("subject"));
                                // Totals are read from every entry, and each entry overwrites the
                                // previous values.
                                total_marks = jo.getInt("total_marks");
                                total_fullmarks = jo.getInt("total_fullmarks");
                                arrayOfMarks.add(itm);
                                // Rows are stored in the table's content, which onPostExecute
                                // reads back and builds on the UI thread.
                                legacyTableView.insertLegacyContent(itm.getSubject(),itm.getMarks(), itm.getPassmark(),itm.getFull_mark());

                            }
                        } else {
                            // A successful response with an empty array is reported as "no_data",
                            // which shows the "No Marks Added" message.
                            responseString = "no_data";
                        }
                    } else {
                        responseString = jsonObjectDesignPosts.getString("status");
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

            // Clearing the reference lets the toolbar reload action start a new request.
            mAuthTask = null;
            // The footer is set and the table is built for every result, before the status is
            // checked.
            legacyTableView.setFooterText("Total: "+total_marks+" / "+total_fullmarks);
            legacyTableView.setContent(legacyTableView.readLegacyContent());
            legacyTableView.build();
            // A closed screen has no window for the keyerror dialog below.
            if (isFinishing()) {
                return;
            }

            // On success, an empty list shows the not-found layout and a non-empty list shows the
            // table.
            if (result.equals("success")) {
                if (arrayOfMarks.size() == 0) {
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
            } else if (result.equals("no_data")) {

                // With no rows, the not-found layout shows a fixed message in place of its default
                // text.
                if (arrayOfMarks.size() == 0) {
                    loading_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);
                    noitem.setText("No Marks Added");
                } else {
                    reload_layout.setVisibility(View.GONE);
                    clickloadmore.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                }


            } else if (result.equals("failed")) {

                // Retry prompt choice depends on loadings; either way the table, spinner and
                // not-found layouts are hidden below.
                if (!loadings) {
                    reload_layout.setVisibility(View.VISIBLE);
                } else {
                    clickloadmore.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                }

                legacyTableView.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);

                // SHOW THE ALERT MESSAGE
                Toasty.error(ActivityMarks.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
            } else if (result.equals("keyerror")) {

                // SHOW THE ALERT MESSAGE
                Toasty.error(ActivityMarks.this, getString(R.string.invalid_token), Toast.LENGTH_SHORT, true).show();

                // The token was rejected, so the only way forward is to sign in again through the
                // dialog.
                AlertDialog.Builder alert = new AlertDialog.Builder(ActivityMarks.this);
                alert.setTitle(getString(R.string.error_msg));
                alert.setIcon(R.drawable.fail);
                alert.setMessage(getString(R.string.invalid_token));
                // Not cancelable, so the user must press OK, which runs the sign-out below.
                alert.setCancelable(false);
                alert.setPositiveButton(getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the stored user id before opening ActivityGetMobile, together
                        // with CLEAR_TOP and finish, leaves this screen off the back stack.
                        common.setSession(ConstValue.USER_ID, "");
                        Intent intent = new Intent(ActivityMarks.this, ActivityGetMobile.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
                alert.show();
            } else {

                // Any status not matched above gets the same retry layout and message as "failed".
                if (!loadings) {
                    reload_layout.setVisibility(View.VISIBLE);
                } else {
                    clickloadmore.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                }

                legacyTableView.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);

                // SHOW THE ALERT MESSAGE
                Toasty.error(ActivityMarks.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
            }
        }
    }
}
