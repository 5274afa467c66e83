/*
 * Shows a list of top students grouped by class, loaded from a server. onCreate binds the views,
 * reads the auth key and user type from the session and, if the network is up, starts a
 * GetEvtTask. The task builds the groups on a background thread. Its onPostExecute appends them to
 * arrayOfTopStudents, the list the adapter displays, then picks which of the list, loading, reload
 * and not-found layouts to show from the returned status string. mAuthTask holds the pending
 * fetch: it is cleared when results arrive and cancelled in onDestroy. Tapping reload_layout or
 * the menu's reload item starts a fresh fetch.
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
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortetia.ponjeslycbse.adapter.TopstudentsListAdapter;
import com.dortetia.ponjeslycbse.models.Topmarks;
import com.dortetia.ponjeslycbse.models.Topmarks1;
import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.dortetia.ponjeslycbse.utils.DatabaseHandler;
import com.dortetia.ponjeslycbse.utils.JsonParser;
import com.dortetia.ponjeslycbse.utils.JsonUtils;
import com.dortetia.ponjeslycbse.utils.Tools;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTopStudents extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * The adapter is built with this exact list instance, so it must only be cleared or appended
     * to, never reassigned, and each change needs notifyDataSetChanged to reach the screen.
     */
    List<Topmarks> arrayOfTopStudents;
    /**
     * Rebuilt for each class inside doInBackground and handed to that class's Topmarks, so it is
     * written from the background thread.
     */
    List<Topmarks1> arrayOfTopStudents1;
    private ActionBar actionBar;
    private View parent_view;
    private FloatingActionButton fab;
    /**
     * These layouts are shown and hidden as a set. frame_layout holds the list, reload_layout is
     * the tap-to-retry view, and lyt_not_found carries the noitem text.
     */
    private RelativeLayout reload_layout, loading_layout, lyt_not_found, bottomLayout, clickloadmore;
    private FrameLayout frame_layout;
    private int recyclerViewPaddingTop;
    /**
     * Non-null while a fetch is pending. The menu reload checks it so a second task is not started
     * on top of a running one.
     */
    private GetEvtTask mAuthTask = null;

    CommonClass common;
    private String url;
    private String center_name;
    private String authkey;
    private String user_type;
    private TextView noitem;
    private TopstudentsListAdapter mAdapter;
    /**
     * Chooses between the full-screen loading and reload views and the bottom load-more views.
     * Nothing in this class assigns it, so it stays false and the full-screen views are the ones
     * used.
     */
    private boolean loadings = false;
    /**
     * Item counts of the current "awards" array and of the current class's "students" array while
     * parsing.
     */
    private int evntcount,evntcount1;
    private boolean loaded = false;
    public DatabaseHandler db;
    View view;
    /**
     * Response fields written by doInBackground on the worker thread.
     */
    JSONObject jsonObjectDesignPosts;
    JSONArray jsonArrayEvntList,jsonArrayEvntList1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_page);
        parent_view = findViewById(android.R.id.content);
        recyclerView = findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        // The list's size is not driven by its content, so RecyclerView can skip re-measuring when
        // items change.
        recyclerView.setHasFixedSize(true);
        lyt_not_found =  findViewById(R.id.lyt_not_found);
        clickloadmore =  findViewById(R.id.clickloadmore);
        loading_layout =  findViewById(R.id.loading_layout);
        reload_layout =  findViewById(R.id.reload_layout);
        bottomLayout =  findViewById(R.id.bottom_loading);
        frame_layout =  findViewById(R.id.frame_layout);
        noitem =  findViewById(R.id.noitem);

        // Created before the adapter so the adapter and the task's onPostExecute share the same
        // list.
        arrayOfTopStudents = new ArrayList<>();
        mAdapter = new TopstudentsListAdapter(this, arrayOfTopStudents);
        recyclerView.setAdapter(mAdapter);
        fab = findViewById(R.id.add_button);
        common=new CommonClass(this);
        // Session values are read once here. authkey and user_type are sent with every fetch, so a
        // later session change is only seen after the activity is recreated.
        center_name = common.getSession(ConstValue.CENTRE_NAME);
        authkey=common.getSession(ConstValue.USER_AUTHKEY);
        user_type=common.getSession(ConstValue.USER_TYPE);

        // Must run after setContentView, because initToolbar looks up the toolbar view.
        initToolbar();
        url= ConstValue.GET_TOPSTUDENTS;
        fab.setVisibility(View.GONE);
        // Offline start shows only reload_layout, so the user has something to tap once the
        // connection returns.
        if (JsonUtils.isNetworkAvailable(ActivityTopStudents.this)) {
            url= ConstValue.GET_TOPSTUDENTS;
            mAuthTask = new ActivityTopStudents.GetEvtTask();
            mAuthTask.execute((Void) null);
        } else {
            frame_layout.setVisibility(View.GONE);
            reload_layout.setVisibility(View.VISIBLE);
            loading_layout.setVisibility(View.GONE);
            lyt_not_found.setVisibility(View.GONE);
            Toasty.error(ActivityTopStudents.this, "No Internet.", Toast.LENGTH_SHORT, true).show();

        }


        reload_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (JsonUtils.isNetworkAvailable(ActivityTopStudents.this)) {
                    url= ConstValue.GET_TOPSTUDENTS;
                    // Results are appended in onPostExecute, so the old entries are cleared first;
                    // otherwise a retry would show every class twice.
                    arrayOfTopStudents.clear();
                    // Switches to the full-screen spinner while the new task runs.
                    frame_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);
                    mAuthTask = new ActivityTopStudents.GetEvtTask();
                    mAuthTask.execute((Void) null);
                } else {
                    frame_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.VISIBLE);
                    lyt_not_found.setVisibility(View.GONE);
                    Toasty.error(ActivityTopStudents.this, "No Internet.", Toast.LENGTH_SHORT, true).show();

                }
            }
        });

        Tools.systemBarLolipop(this);
    }

    @Override
    protected void onDestroy() {
        if (mAuthTask != null) {
            // After cancel, AsyncTask runs onCancelled instead of onPostExecute, so the views and
            // the adapter are not touched once the activity is gone.
            mAuthTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * initialize Toolbar
     */
    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // getSupportActionBar is non-null here because setSupportActionBar was just called with
        // the layout's toolbar.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Top Students");
    }
    /**
     * Actionbar Creation
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu_refresh supplies the action_reload item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return true;
    }

    /**
     * onClick Handling on ActionBar
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: {
                // The toolbar's up arrow acts as the back button.
                onBackPressed();
                return true;
            }
            case R.id.action_reload:
                // A fetch is already pending, so the tap is consumed without starting another
                // task.
                if (mAuthTask != null) {
                    return true;
                }
                if (JsonUtils.isNetworkAvailable(ActivityTopStudents.this)) {
                    url= ConstValue.GET_TOPSTUDENTS;
                    // Same reset as the reload_layout tap: clear, show the spinner, then fetch.
                    arrayOfTopStudents.clear();
                    frame_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);


                    mAuthTask = new ActivityTopStudents.GetEvtTask();
                    mAuthTask.execute((Void) null);
                } else {
                    frame_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.VISIBLE);
                    lyt_not_found.setVisibility(View.GONE);
                    Toasty.error(ActivityTopStudents.this, "No Internet.", Toast.LENGTH_SHORT, true).show();

                }
                return true;
            // Unhandled items fall through to return false, leaving them to the default handling.
            default:
        }
        return false;
    }

    /**
     * Runs one fetch. fetched belongs to the instance, so each run starts empty and its results
     * reach the shared list only in onPostExecute on the main thread. Each run needs a new
     * instance, because an AsyncTask executes once.
     */
    public class GetEvtTask extends AsyncTask<Void, Void, String> {
        String responseString=null;
        List<Topmarks> fetched = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // With loadings false, the full-screen spinner is shown before every fetch.
            if (!loadings) {
                loading_layout.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected String doInBackground(Void... arg0) {
            try {
                // The auth key and user type taken from the session in onCreate are the only
                // parameters sent to url.
                Map<String, Object> postDataParams = new HashMap<>();
                postDataParams.put("authentication_key", authkey);
                postDataParams.put("user_type", user_type);
                jsonObjectDesignPosts = JsonParser
                        .readJsonFromUrl(url, postDataParams);

                // No parsed response, for example when readJsonFromUrl returns null, is reported
                // the same way as an exception: "failed".
                if (jsonObjectDesignPosts == null) {
                    responseString="failed";
                } else {
                    // Any status other than "success", such as "keyerror", is returned unchanged
                    // and chooses the branch in onPostExecute.
                    responseString=jsonObjectDesignPosts.getString("status");
                    if (responseString.equals("success")) {
                        // Each "awards" item is one class with "class_name" and a "students"
                        // array. Each student needs name, photo, rank, class and student_id. A
                        // missing key throws JSONException and the call reports "failed". Classes
                        // parsed before the exception remain in fetched and are still added to the
                        // list in onPostExecute.
                        evntcount=jsonObjectDesignPosts.getJSONArray("awards").length();
                        // A "success" status with an empty awards array becomes "no_data", which
                        // shows the not-found text.
                        if (evntcount>0) {
                            jsonArrayEvntList = jsonObjectDesignPosts.getJSONArray("awards");
                            for (int i = 0; i < evntcount; i++) {
                                Topmarks eventdetail=new Topmarks();
                                JSONObject c = jsonArrayEvntList.getJSONObject(i);
                                eventdetail.setName(c.getString("class_name"));
                                evntcount1=c.getJSONArray("students").length();
                                // A new list for each class, so every Topmarks keeps its own
                                // students rather than sharing the previous class's list.
                                arrayOfTopStudents1 = new ArrayList<>();
                                // A class with an empty students array is still added, with an
                                // empty list.
                                if (evntcount1>0) {
                                    jsonArrayEvntList1=c.getJSONArray("students");
                                    for (int i1 = 0; i1 < evntcount1; i1++) {
                                        Topmarks1 eventdetail1=new Topmarks1();
                                        JSONObject c1 = jsonArrayEvntList1.getJSONObject(i1);
                                        eventdetail1.setName(c1.getString("name"));
                                        eventdetail1.setImage(c1.getString("photo"));
                                        eventdetail1.setRank(c1.getString("rank"));
                                        eventdetail1.setClassname(c1.getString("class"));
                                        eventdetail1.setStudent_id(c1.getString("student_id"));
                                        arrayOfTopStudents1.add(eventdetail1);
                                   }
                                }
                                eventdetail.setStudentslist(arrayOfTopStudents1);
                                fetched.add(eventdetail);
                            }

                        } else {
                            responseString="no_data";
                        }

                    } else {
                        responseString=jsonObjectDesignPosts.getString("status");
                    }
                }
            } catch (IOException | JSONException e) {
                // Network and parse errors both turn into "failed". The trace goes to the log
                // only.
                e.printStackTrace();
                responseString="failed";
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(final String success) {
            // Cleared first so the menu reload works again whatever the outcome.
            mAuthTask = null;
            // The append happens before the status check, so the adapter sees whatever fetched
            // holds for every outcome, not only for "success".
            arrayOfTopStudents.addAll(fetched);
            mAdapter.notifyDataSetChanged();
            if (success.equals("success")) {
                // A successful fetch that left the list empty shows the not-found layout instead
                // of an empty list.
                if (arrayOfTopStudents.size()==0) {
                    frame_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    clickloadmore.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);
                } else {
                    frame_layout.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    clickloadmore.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);

                }
                mAdapter.notifyDataSetChanged();
            } else if (success.equals("no_data")) {
                // With nothing to show, noitem is set to "No Details Found". Otherwise the
                // previously loaded list stays visible and only the progress and retry views are
                // hidden.
                if (arrayOfTopStudents.size()==0) {
                    loading_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);
                    noitem.setText("No Details Found");
                } else {
                    reload_layout.setVisibility(View.GONE);
                    clickloadmore.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                }
            } else if (success.equals("failed")) {
                // loadings is false, so a failure shows the full-screen reload view and hides the
                // list, even if some classes were appended above.
                if (!loadings) {
                    reload_layout.setVisibility(View.VISIBLE);
                } else {
                    clickloadmore.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                }
                frame_layout.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);
                Toasty.error(ActivityTopStudents.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
            }
            else if (success.equals("keyerror")) {
                Toasty.error(ActivityTopStudents.this, ActivityTopStudents.this.getString(R.string.invalid_token), Toast.LENGTH_SHORT, true).show();
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTopStudents.this);
                builder.setTitle(ActivityTopStudents.this.getString(R.string.error_msg));
                builder.setIcon(R.drawable.fail);
                builder.setMessage(ActivityTopStudents.this.getString(R.string.invalid_token));
                builder.setCancelable(false);
                builder.setPositiveButton(ActivityTopStudents.this.getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // USER_ID is blanked before leaving, so the app's session no longer holds
                        // a user id.
                        common.setSession(ConstValue.USER_ID,"");
                        Intent intent=new Intent(ActivityTopStudents.this,ActivityGetMobile.class);
                        // CLEAR_TOP removes any activities above an existing ActivityGetMobile in
                        // the task, and finish drops this screen, so back does not return here.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                });
                builder.show();
            }
            else {
                // Any other status string is treated like "failed": the retry view and an error
                // toast.
                if (!loadings) {
                    reload_layout.setVisibility(View.VISIBLE);
                } else {
                    clickloadmore.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                }
                frame_layout.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);
                Toasty.error(ActivityTopStudents.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
            }
        }
    }
}
