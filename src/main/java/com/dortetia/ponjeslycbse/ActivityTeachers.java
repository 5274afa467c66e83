/*
 * Shows a paged list of teachers fetched from a server. onCreate wires the views and starts
 * GetNotTask for page 1. Scrolling, the load-more row, the reload screen and the toolbar reload
 * action each set the shared url and cur_page fields and then start a new task. The task posts the
 * session's auth key and user type, parses the teachers array off the main thread, and its
 * onPostExecute appends the rows to arrayOfTeachers, the same list the adapter holds, then
 * switches between the loading, empty, reload and load-more layouts. The loadings flag decides
 * whether a failure replaces the whole screen or only the bottom row.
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

import com.dortetia.ponjeslycbse.adapter.TeacherListAdapter;
import com.dortetia.ponjeslycbse.models.Teachers;
import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.dortetia.ponjeslycbse.utils.DatabaseHandler;
import com.dortetia.ponjeslycbse.utils.DividerItemDecoration;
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

public class ActivityTeachers extends AppCompatActivity {
    private View parent_view;

    private RecyclerView recyclerView;

    private RelativeLayout lyt_not_found, clickloadmore, loading_layout, reload_layout, bottomLayout;
    private FrameLayout frame_layout;
    private TeacherListAdapter mAdapter;
    private TextView noitem;
    private int noticount;
    private FloatingActionButton fab;
    Teachers notitem;
    private ActionBar actionBar;
    /**
     * url is rebuilt before every task start and read later by doInBackground on the background
     * thread, so it must be set before execute is called.
     */
    private String authkey, url,user_type;
    /**
     * These two fields and noticount are written by doInBackground on the background thread, not
     * on the main thread.
     */
    JSONObject jsonObjectDesignPosts;
    JSONArray jsonArrayNotiList;
    CommonClass common;
    /**
     * Holds the most recently started task. onPostExecute sets it back to null, and the reload
     * paths and onDestroy cancel it.
     */
    private GetNotTask mAuthTask = null;
    /**
     * This is the same instance handed to the adapter, so it is changed in place and the adapter
     * is notified. Assigning a new list here would leave the adapter showing the old one.
     */
    List<Teachers> arrayOfTeachers;
    public DatabaseHandler db;
    View view;

    /**
     * Page number appended to GET_TEACHERS, for example 3 gives GET_TEACHERS followed by "3". The
     * load-more row retries whatever value it holds.
     */
    int cur_page = 1;
    /**
     * False while the first page is being loaded or reloaded. It becomes true once a load-more
     * request has run.
     */
    private boolean loadings = false;
    private int notifCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);

        parent_view = findViewById(android.R.id.content);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this,
                LinearLayoutManager.VERTICAL));

        lyt_not_found = (RelativeLayout) findViewById(R.id.lyt_not_found);
        clickloadmore = (RelativeLayout) findViewById(R.id.clickloadmore);
        loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);
        reload_layout = (RelativeLayout) findViewById(R.id.reload_layout);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_loading);
        frame_layout = (FrameLayout) findViewById(R.id.frame_layout);
        noitem = (TextView) findViewById(R.id.noitem);
        // Created before the adapter because the adapter keeps a reference to this list.
        arrayOfTeachers = new ArrayList<Teachers>();

        db = new DatabaseHandler(ActivityTeachers.this);
        notifCount = db.getnewcount();

        mAdapter = new TeacherListAdapter(ActivityTeachers.this, arrayOfTeachers);
        recyclerView.setAdapter(mAdapter);

        fab = (FloatingActionButton) findViewById(R.id.add_button);

        common = new CommonClass(this);
        // The session values are read once here and sent with every page request.
        authkey = common.getSession(ConstValue.USER_AUTHKEY);
        user_type = common.getSession(ConstValue.USER_TYPE);

        initToolbar();

        if (user_type.equals("admin") || user_type.equals("teacher")) {
            fab.setVisibility(View.GONE);
        } else {
            fab.setVisibility(View.GONE);
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toasty.info(ActivityTeachers.this, "Coming Soon!", Toast.LENGTH_SHORT, true).show();
            }
        });


        // Without a network the reload screen is shown instead, and tapping it retries page 1.
        if (JsonUtils.isNetworkAvailable(this)) {
            cur_page = 1;
            url = ConstValue.GET_TEACHERS + cur_page;
            mAuthTask = new GetNotTask();
            mAuthTask.execute((Void) null);
        } else {
            frame_layout.setVisibility(View.GONE);
            reload_layout.setVisibility(View.VISIBLE);
            loading_layout.setVisibility(View.GONE);
            lyt_not_found.setVisibility(View.GONE);
            Toasty.error(ActivityTeachers.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
        }

        mAdapter.setOnItemClickListener(new TeacherListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Teachers obj, int position) {

            }

        });

        reload_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (JsonUtils.isNetworkAvailable(ActivityTeachers.this)) {
                    cur_page = 1;
                    loadings = false;
                    url = ConstValue.GET_TEACHERS + cur_page;
                    // An AsyncTask that is cancelled does not run onPostExecute, so the old
                    // request cannot append its rows to the list after it is cleared below.
                    if (mAuthTask != null) {
                        mAuthTask.cancel(true);
                    }
                    arrayOfTeachers.clear();

                    frame_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);


                    mAuthTask = new GetNotTask();
                    mAuthTask.execute((Void) null);
                } else {
                    frame_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.VISIBLE);
                    lyt_not_found.setVisibility(View.GONE);
                    Toasty.error(ActivityTeachers.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                }


            }

        });


        recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // The first load-more after page 1 or after a reload always asks for page 2,
                // whatever number the listener passes. Later calls use the listener's value as it
                // is.
                int curpage = current_page;
                if (!loadings) {
                    curpage = 2;
                }

                cur_page = curpage;

                // loadings stays true until a reload resets it. Until then, failures show the
                // load-more row instead of the full reload screen.
                loadings = true;

                if (JsonUtils.isNetworkAvailable(ActivityTeachers.this)) {
                    // The bottom spinner stays visible until onPostExecute hides it.
                    bottomLayout.setVisibility(View.VISIBLE);

                    url = ConstValue.GET_TEACHERS + cur_page;
                    mAuthTask = new GetNotTask();
                    mAuthTask.execute((Void) null);

                } else {
                    // When offline the load-more row is shown, and tapping it retries the same
                    // cur_page.
                    clickloadmore.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                    Toasty.error(ActivityTeachers.this, getResources().getString(R.string.nonetwork), Toast.LENGTH_LONG).show();
                }

            }
        });

        clickloadmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cur_page is not changed here. If page 3 failed, this tap fetches page 3 again.
                if (JsonUtils.isNetworkAvailable(ActivityTeachers.this)) {
                    clickloadmore.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    url = ConstValue.GET_TEACHERS + cur_page;
                    mAuthTask = new GetNotTask();
                    mAuthTask.execute((Void) null);
                } else {
                    Toasty.error(ActivityTeachers.this, getResources().getString(R.string.nonetwork), Toast.LENGTH_LONG).show();
                }
            }
        });

        Tools.systemBarLolipop(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling prevents onPostExecute from touching the views or showing a dialog after the
        // activity is gone.
        if (mAuthTask != null) {
            mAuthTask.cancel(true);
        }
        super.onDestroy();
    }

    public void initToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar, so these steps
        // must stay in this order, and they must run after setContentView.
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Teachers");
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // This handles the toolbar's up arrow.
                onBackPressed();
                return true;
            case R.id.action_reload:
                // These are the same reset steps as a tap on the reload screen: cancel the task,
                // clear the rows, return to page 1 and show the full loading view.
                if (JsonUtils.isNetworkAvailable(this)) {
                    cur_page = 1;
                    loadings = false;
                    url = ConstValue.GET_TEACHERS + cur_page;
                    if (mAuthTask != null) {
                        mAuthTask.cancel(true);
                    }
                    arrayOfTeachers.clear();

                    frame_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);

                    mAuthTask = new GetNotTask();
                    mAuthTask.execute((Void) null);
                } else {
                    frame_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.VISIBLE);
                    lyt_not_found.setVisibility(View.GONE);
                    Toasty.error(ActivityTeachers.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                }
                return true;


            default:
                // Returning false leaves any other menu item to the framework.
                return false;
        }

    }

    /**
     * Fetches one page from the url field. doInBackground reduces the response to a status string,
     * either "success", "no_data", "failed" or the server's own status word, and onPostExecute
     * maps that string to list and layout changes on the main thread.
     */
    public class GetNotTask extends AsyncTask<Void, Void, String> {
        String responseString = null;
        /**
         * Rows are collected per task, so the background thread never touches the list the adapter
         * reads.
         */
        List<Teachers> pageTeachers = new ArrayList<Teachers>();

        @Override
        protected String doInBackground(Void... Unused) {
            try {
                // The request carries exactly these two keys, the session auth key and the user
                // type.
                Map<String, Object> data = new HashMap<>();
                data.put("authentication_key", authkey);
                data.put("user_type", user_type);

                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(url, data);

                // A null result from the parser is handled the same as a network or parse error.
                if (jsonObjectDesignPosts == null) {
                    return responseString = "failed";
                } else {
                    String status = jsonObjectDesignPosts.getString("status");

                    if (status.equals("success")) {
                        // If the teachers key is missing, getJSONArray throws a JSONException, and
                        // the catch below turns that into "failed".
                        noticount = jsonObjectDesignPosts.getJSONArray("teachers").length();
                        if (noticount > 0) {
                            jsonArrayNotiList = jsonObjectDesignPosts.getJSONArray("teachers");

                            //loop through all teachers
                            for (int i = 0; i < noticount; i++) {

                                Teachers noti = new Teachers();

                                JSONObject question = jsonArrayNotiList.getJSONObject(i);

                                noti.setTeacher_id(question.getInt("teacher_id"));
                                noti.setName(question.getString("name"));
                                noti.setPhone(question.getString("phone"));
                                noti.setQualification(question.getString("qualification"));
                                noti.setEmail(question.getString("email"));
                                noti.setSex(question.getString("sex"));
                                noti.setHave_image(question.getInt("have_image"));

                                // Rows are collected here and appended in onPostExecute, not
                                // replaced, so earlier pages stay in the list. Every path that
                                // restarts at page 1 clears the list first.
                                pageTeachers.add(noti);
                            }
                        } else {
                            // An empty array means there are no more rows: either the list is
                            // empty or the end of the pages has been reached.
                            return responseString = "no_data";
                        }

                        responseString = "success";
                    } else {
                        // Any other status is passed through unchanged. "keyerror" gets its own
                        // branch in onPostExecute, and every other value falls into the last else.
                        responseString = jsonObjectDesignPosts.getString("status");
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                return responseString = "failed";
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(final String success) {
            // Cleared so the reload paths and onDestroy do not cancel a task that has already
            // finished.
            mAuthTask = null;


            // The new rows are appended and the adapter is told about them only on "success",
            // after the background fetch has finished.
            if (success.equals("success")) {

                arrayOfTeachers.addAll(pageTeachers);
                mAdapter.notifyDataSetChanged();
                if (arrayOfTeachers.size() == 0) {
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
            } else if (success.equals("no_data")) {
                // If rows are already shown, they are kept and only the indicators are hidden. For
                // example, page 1 gave 10 rows and page 2 returned an empty array, so the list
                // keeps its 10 rows.
                if (arrayOfTeachers.size() == 0) {
                    loading_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);
                    noitem.setText("No Teachers Found");
                } else {
                    reload_layout.setVisibility(View.GONE);
                    clickloadmore.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                }
            } else if (success.equals("failed")) {
                // While the first page is loading, a failure replaces the screen with the reload
                // view. After a load-more, the existing rows stay and only the tap-to-retry row
                // appears.
                if (!loadings) {
                    reload_layout.setVisibility(View.VISIBLE);
                    frame_layout.setVisibility(View.GONE);
                } else {
                    clickloadmore.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                }


                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);
                Toasty.error(ActivityTeachers.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
            } else if (success.equals("keyerror")) {
                Toasty.error(ActivityTeachers.this, getString(R.string.invalid_token), Toast.LENGTH_SHORT, true).show();
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTeachers.this);
                builder.setTitle(getString(R.string.error_msg));
                builder.setIcon(R.drawable.fail);
                builder.setMessage(getString(R.string.invalid_token));
                builder.setCancelable(false);

                builder.setPositiveButton(getString(R.string.Ok_txt),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Clears the stored user id, opens ActivityGetMobile with
                                // CLEAR_TOP and NEW_TASK, and finishes this screen.
                                common.setSession(ConstValue.USER_ID, "");
                                Intent intent = new Intent(ActivityTeachers.this, ActivityGetMobile.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }
                        });
                builder.show();

            } else {
                // Any unrecognised status gets the same screens as "failed".
                if (!loadings) {
                    reload_layout.setVisibility(View.VISIBLE);
                    frame_layout.setVisibility(View.GONE);
                } else {
                    clickloadmore.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                }


                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);
                Toasty.error(ActivityTeachers.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
            }

        }

       
    }


}
