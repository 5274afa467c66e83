/*
 * Shows one student's attendance for a single exam, one row per subject, loaded from the server.
 * onCreate reads the exam, class and student from the launching intent and builds the request URL.
 * If the network is up it starts the Get_marks background task; otherwise it shows the reload
 * panel, whose click listener repeats the same fetch. Get_marks posts the stored auth key and user
 * type, fills the shared arrayOfMarks list and returns a status string. onPostExecute maps that
 * string to one of four panels (found, not found, loading, reload) or to a forced return to the
 * mobile-number screen, and the search box filters whichever adapter mAdapter currently holds.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortetia.ponjeslycbse.adapter.StudentsEattenViewAdapter;
import com.dortetia.ponjeslycbse.models.Attendance;
import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.dortetia.ponjeslycbse.utils.DatabaseHandler;
import com.dortetia.ponjeslycbse.utils.DividerItemDecoration;
import com.dortetia.ponjeslycbse.utils.JsonParser;
import com.dortetia.ponjeslycbse.utils.JsonUtils;
import com.dortetia.ponjeslycbse.utils.Tools;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityExamAttendance extends AppCompatActivity {

    private Attendance objmarks;
    private RecyclerView recyclerView;
    private StudentsEattenViewAdapter mAdapter;
    public DatabaseHandler db;
    private SearchView search;
    /**
     * Holds the running fetch so onDestroy can cancel it; it is set back to null once
     * onPostExecute runs.
     */
    private Get_marks mAuthTask = null;

    private String url;
    private ActionBar actionBar;
    private RelativeLayout lyt_found,lyt_not_found,loading_layout,reload_layout;
    private TextView noitem;
    /**
     * Shared between the background task, which appends to it, and the adapter. Only the reload
     * handler clears it, so each new fetch must start from an empty list or rows would repeat.
     */
    List<Attendance> arrayOfMarks;
    CommonClass common;
    private String center_name,user_type,authkey,center_url;
    private View parent_view;
    JSONObject jsonObjectDesignPosts;
    JSONArray jsonArrayStudentList;
    private String student_id,exam_name,sendsms,pass_mark,nomarks;
    private int exam_ids,Class_ids;
    private Button save_btn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page1);
        parent_view = findViewById(android.R.id.content);
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        lyt_not_found=findViewById(R.id.lyt_not_found);
        loading_layout=findViewById(R.id.loading_layout);
        reload_layout=findViewById(R.id.reload_layout);
        lyt_found=findViewById(R.id.lyt_found);
        noitem=findViewById(R.id.noitem);
        save_btn=findViewById(R.id.save_btn);
        save_btn.setVisibility(View.GONE);

        arrayOfMarks = new ArrayList<Attendance>();
        db = new DatabaseHandler(ActivityExamAttendance.this);
        Intent intent = getIntent();
        // Missing extras fall back to 0 for both ids, and a missing student id stays null.
        exam_ids=intent.getIntExtra("EXAM_ID",0);
        Class_ids=intent.getIntExtra("CLASS_ID",0);
        student_id=intent.getStringExtra("STUDENT_ID");
        exam_name=intent.getStringExtra("EXAM_NAME");
        // Must run before the title calls below, because actionBar is only assigned inside
        // initToolbar.
        initToolbar();
        actionBar.setTitle(exam_name);
        actionBar.setSubtitle("Attendance");
        // This first adapter is never attached to the RecyclerView; it only backs the search
        // filter until a successful fetch replaces it.
        mAdapter = new StudentsEattenViewAdapter(ActivityExamAttendance.this, arrayOfMarks);
        common=new CommonClass(ActivityExamAttendance.this);
        authkey=common.getSession(ConstValue.USER_AUTHKEY);
        center_url=common.getSession(ConstValue.CENTRE_URL);
        user_type=common.getSession(ConstValue.USER_TYPE);
        center_name=common.getSession(ConstValue.CENTRE_NAME);
        // Path segments are class id, exam id, then student id. For example, class 5, exam 12 and
        // student "S7" give GET_EXAM_ATTENDANCE followed by "5/12/S7". A null student id is
        // appended as the text "null" by Java string concatenation.
        url= ConstValue.GET_EXAM_ATTENDANCE+String.valueOf(Class_ids)+"/"+String.valueOf(exam_ids)+"/"+student_id;
        if (JsonUtils.isNetworkAvailable(ActivityExamAttendance.this)) {
            mAuthTask = new Get_marks();
            mAuthTask.execute((Void) null);

        } else {
            // With no connection the reload panel is the only one left visible, so the user has
            // something to tap to retry.
            lyt_found.setVisibility(View.GONE);reload_layout.setVisibility(View.VISIBLE);
            loading_layout.setVisibility(View.GONE);
            lyt_not_found.setVisibility(View.GONE);
            Toasty.error(ActivityExamAttendance.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
        }

        reload_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (JsonUtils.isNetworkAvailable(ActivityExamAttendance.this)) {

                    // Clearing here keeps a retry from appending a second copy of the rows to the
                    // shared list.
                    arrayOfMarks.clear();
                    lyt_found.setVisibility(View.GONE);loading_layout.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);lyt_not_found.setVisibility(View.GONE);
                    // A fresh task is needed on each retry, because an AsyncTask instance can
                    // execute only once.
                    mAuthTask = new Get_marks();
                    mAuthTask.execute((Void) null);

                } else {
                    lyt_found.setVisibility(View.GONE);loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.VISIBLE);lyt_not_found.setVisibility(View.GONE);
                    Toasty.error(ActivityExamAttendance.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                }

            }
        });


        Tools.systemBarLolipop(this);
    }

    @Override
    protected void onDestroy() {
        if (mAuthTask != null) {
            // Passing true interrupts the background thread if it is still waiting on the network.
            // onPostExecute is then not called, so the views of a destroyed activity are not
            // touched.
            mAuthTask.cancel(true);
        }
        super.onDestroy();
    }

    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // onCreate reads this field to set the title and subtitle.
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        search = (SearchView) searchItem.getActionView();
        // setIconified(false) expands the view and onActionViewCollapsed below collapses it again,
        // so the menu starts with the search closed.
        search.setIconified(false);
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters the adapter currently held in mAdapter, which onPostExecute replaces on
                // success.
                mAdapter.getFilter().filter(newText);
                return true;
            }
        });

        search.onActionViewCollapsed();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_search:
                // Rebuilds the menu, which runs onCreateOptionsMenu again and resets the search
                // view.
                supportInvalidateOptionsMenu();
                return true;
        }

        // Returning false lets other handlers process items not matched here.
        return false;
    }


    /**
     * The request and parsing run on a background thread, then onPostExecute runs on the UI
     * thread. The result is "success", "no_data", "failed" or whatever status the server sent,
     * such as "keyerror".
     */
    public class Get_marks extends AsyncTask<Void, Void, String> {

        String responseString=null;
        @Override
        protected String doInBackground(Void... voids) {

            try {
                Map<String, Object> jsonParams = new HashMap<>();
                jsonParams.put("authentication_key", authkey);
                jsonParams.put("user_type", user_type);

                // A null result is reported as "failed", the same as a network error.
                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(url, jsonParams);
                if (jsonObjectDesignPosts == null) {
                        responseString = "failed";


                }
                else{
                    // getString throws JSONException when "status" is absent, and the catch below
                    // turns that into "failed".
                    responseString = jsonObjectDesignPosts.getString("status");


                    if (responseString.equals("success")) {
                        // The array is read twice, once for the count and once for iteration. A
                        // missing "examattendance" key throws and ends as "failed".
                        int student_count=jsonObjectDesignPosts.getJSONArray("examattendance").length();

                        if (student_count > 0) {
                            JSONArray jsonArray = jsonObjectDesignPosts.getJSONArray("examattendance");

                            for (int i = 0; i < student_count; i++) {
                                Attendance attendance = new Attendance();
                                JSONObject obj = jsonArray.getJSONObject(i);


                                attendance.setName(obj.getString("subject"));
                                attendance.setSex(obj.getString("atten"));

                                // Rows are appended in the order the server array gives them, so
                                // the list shows subjects in that order.
                                arrayOfMarks.add(attendance);

                            }

                        } else {
                            // An empty array is reported as "no_data" even though the server said
                            // success, so onPostExecute takes its not-found branch.
                            responseString = "no_data";

                        }

                    }
                    else{
                        // Any other status, such as "keyerror", is passed through unchanged for
                        // onPostExecute to match.
                        responseString = jsonObjectDesignPosts.getString("status");

                    }
                }
            }catch (IOException | JSONException e) {
                e.printStackTrace();
                responseString = "failed";
            }
            return responseString;
        }



        @Override
        protected void onPostExecute(final String responseString) {
            // Clearing the reference marks that no fetch is running, so onDestroy has nothing to
            // cancel.
            mAuthTask = null;

            if (responseString.equals("success")) {
                // A new adapter is built over the filled list and stored in mAdapter, so later
                // search text filters these rows. It is given the application context rather than
                // the activity.
                mAdapter = new StudentsEattenViewAdapter(getApplicationContext(), arrayOfMarks);
                recyclerView.setAdapter(mAdapter);
                // The list is normally non-empty here, since an empty array produces "no_data";
                // this check still covers the empty case.
                if(arrayOfMarks.size() == 0){
                    lyt_found.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);
                    noitem.setText("No Attendance Found");
                }else{
                    lyt_found.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);
                }

            }
            else if(responseString.equals("no_data")){
                // After a reload clears the list it is always empty here. The else branch only
                // hides the loading and reload panels and leaves the others as they were.
                if(arrayOfMarks.size() == 0){
                    loading_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);
                    noitem.setText("No Attendance Found");
                }else{
                    reload_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                }
            }

            else if(responseString.equals("failed")){
                reload_layout.setVisibility(View.VISIBLE);
                lyt_found.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);
                Toasty.error(ActivityExamAttendance.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();


            }
            else if(responseString.equals("keyerror")){
                // The toast and a non-cancelable dialog both report the rejected token, and the
                // user can leave only through the OK button.
                Toasty.error(ActivityExamAttendance.this, getString(R.string.invalid_token), Toast.LENGTH_SHORT, true).show();
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityExamAttendance.this);
                builder.setTitle(getString(R.string.error_msg));
                builder.setIcon(R.drawable.fail);

                builder.setMessage(getString(R.string.invalid_token));
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Token rejected: clear the session and go back to login
                        common.setSession(ConstValue.USER_ID,"");
                        Intent intent = new Intent(ActivityExamAttendance.this, ActivityGetMobile.class);
                        // CLEAR_TOP removes activities above an existing copy of that screen in
                        // the task, and finish closes this one, so Back does not return here.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
            else
            {
                // Unknown statuses get the same reload panel and error toast as "failed".
                reload_layout.setVisibility(View.VISIBLE);
                lyt_found.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);
                Toasty.error(ActivityExamAttendance.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();

            }



        }
    }
}
