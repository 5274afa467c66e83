/*
 * Shows the signed-in user's events as a paged list fetched from a server, using the centre name,
 * auth key and user type stored in the session through CommonClass. onCreate sets up the views and
 * an adapter over the shared arrayOfEvents list, then starts GetEvtTask for page 1. The reload
 * layout, the menu reload item, the load-more tap and the endless scroll listener each rebuild url
 * from user_type and cur_page and start a fresh GetEvtTask. The task parses one page in the
 * background into its own list and merges it into arrayOfEvents only in onPostExecute, then
 * switches which layouts are visible. A "keyerror" status clears the stored user id and sends the
 * user to ActivityGetMobile.
 */
package com.dortetia.ponjeslycbse;

import android.app.AlertDialog;
import android.app.Dialog;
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

import com.dortetia.ponjeslycbse.adapter.EvntListAdapter;
import com.dortetia.ponjeslycbse.models.Events;
import com.dortetia.ponjeslycbse.utils.CallbackDialog;
import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.dortetia.ponjeslycbse.utils.DatabaseHandler;
import com.dortetia.ponjeslycbse.utils.DialogUtils;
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

public class ActivityEvents extends AppCompatActivity {
    private View parent_view;
    private FrameLayout frame_layout;
    private RelativeLayout lyt_not_found;
    private RelativeLayout clickloadmore;
    private RecyclerView recyclerView;
    Events eventitem;
    JSONObject jsonObjectDesignPosts;
    JSONArray jsonArrayEvntList;
    private EvntListAdapter mAdapter;
    private RelativeLayout loading_layout;
    private RelativeLayout bottomLayout;
    private RelativeLayout reload_layout;
    private ActionBar actionBar;
    private FloatingActionButton fab;
    /**
     * Rebuilt before every task start as GET_EVENTS + user_type + "/" + cur_page, so page 2 for an
     * "admin" user ends in "admin/2"; doInBackground reads this field when it runs, so it must be
     * set before execute.
     */
    private String url;
    private TextView noitem;
    /**
     * Length of the "events" array in the last response, written on the background thread.
     */
    private int evntcount;
    View view;
    CommonClass common;
    private String center_name;
    private String authkey;
    /**
     * The most recently started task; onPostExecute sets it back to null, and onDestroy and the
     * menu reload cancel it if it is still set.
     */
    private GetEvtTask mAuthTask = null;
    private String user_type;
    private int recyclerViewPaddingTop;
    public DatabaseHandler db;
    /**
     * The same list instance handed to the adapter, so it must be cleared or appended in place and
     * never replaced; it is only appended in onPostExecute on the UI thread.
     */
    List<Events> arrayOfEvents;
    /**
     * Page number of the next or last requested page; reset to 1 by every full reload.
     */
    int cur_page = 1;
    /**
     * loadings starts false and is set true on the first scroll-triggered load, and nothing here
     * sets it back, so after the first scroll later tasks skip the full-screen spinner in
     * onPreExecute.
     */
    private boolean loadings = false, loaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);
        parent_view = findViewById(android.R.id.content);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        lyt_not_found = (RelativeLayout) findViewById(R.id.lyt_not_found);
        clickloadmore = (RelativeLayout) findViewById(R.id.clickloadmore);
        loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);
        reload_layout = (RelativeLayout) findViewById(R.id.reload_layout);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_loading);
        frame_layout = (FrameLayout) findViewById(R.id.frame_layout);
        noitem = (TextView) findViewById(R.id.noitem);
        arrayOfEvents = new ArrayList<>();
        mAdapter = new EvntListAdapter(ActivityEvents.this, arrayOfEvents);
        recyclerView.setAdapter(mAdapter);
        fab = (FloatingActionButton) findViewById(R.id.add_button);
        common = new CommonClass(ActivityEvents.this);
        center_name = common.getSession(ConstValue.CENTRE_NAME);
        authkey = common.getSession(ConstValue.USER_AUTHKEY);
        user_type = common.getSession(ConstValue.USER_TYPE);
        initToolbar();
        url = ConstValue.GET_EVENTS + user_type + "/" + cur_page;
        if (user_type.equals("admin")) {
            fab.setVisibility(View.GONE);
        } else {
            if (common.getSession("events_per").equals("on")) {
                fab.setVisibility(View.GONE);
            } else {
                fab.setVisibility(View.GONE);
            }
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toasty.info(ActivityEvents.this, "Coming Soon!", Toast.LENGTH_SHORT, true).show();
            }
        });
        // Initial load of page 1 only when a network is available; otherwise the reload layout is
        // the only thing shown.
        if (JsonUtils.isNetworkAvailable(ActivityEvents.this)) {
            cur_page = 1;
            url = ConstValue.GET_EVENTS + user_type + "/" + cur_page;
            mAuthTask = new GetEvtTask();
            mAuthTask.execute((Void) null);
        } else {
            frame_layout.setVisibility(View.GONE);
            reload_layout.setVisibility(View.VISIBLE);
            loading_layout.setVisibility(View.GONE);
            lyt_not_found.setVisibility(View.GONE);
            Toasty.error(ActivityEvents.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
        }
        mAdapter.setOnItemClickListener(new EvntListAdapter.OnItemClickListener() {
            @Override public void onItemClick(View view, Events obj, int pos) {
                DialogUtils dialogUtils = new DialogUtils(ActivityEvents.this);
                // The dialog body joins the description with the start and end timestamps; only
                // the positive button does anything, dismissing the dialog.
                Dialog dialog = dialogUtils.buildDialogInfo(obj.getTitle(), obj.getDescription() + "\n\nFrom: "+obj.getStart_timestamp()+"\n\nTo: "+obj.getEnd_timestamp(), getString(R.string.Ok_txt), R.drawable.icon_events, new CallbackDialog() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog) {

                    }
                });
                dialog.show();
            }
        });
        // A reload tap starts again from page 1 and clears the list first, so the fetched page
        // replaces the old contents instead of being appended to them.
        reload_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (JsonUtils.isNetworkAvailable(ActivityEvents.this)) {
                    cur_page = 1;
                    url = ConstValue.GET_EVENTS + user_type + "/" + cur_page;
                    arrayOfEvents.clear();
                    frame_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);
                    mAuthTask = new GetEvtTask();
                    mAuthTask.execute((Void) null);
                } else {
                    frame_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.VISIBLE);
                    lyt_not_found.setVisibility(View.GONE);
                    Toasty.error(ActivityEvents.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                }
            }
        });
        // Retries the page in cur_page without advancing it, so a page that failed during
        // scrolling is requested again rather than skipped.
        clickloadmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (JsonUtils.isNetworkAvailable(ActivityEvents.this)) {
                    clickloadmore.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    // cur_page still holds the page that failed, for example 3, giving a url
                    // ending in user_type + "/3".
                    url = ConstValue.GET_EVENTS + user_type + "/" + cur_page;
                    mAuthTask = new GetEvtTask();
                    mAuthTask.execute((Void) null);
                } else {
                    Toasty.error(ActivityEvents.this, getResources().getString(R.string.nonetwork), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Scrolling near the end requests the next page; the page number comes from the listener,
        // except on the first call.
        recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Page 1 was already loaded by onCreate, so the first scroll-triggered load always
                // asks for page 2; after loadings is true, the listener's own page number is used.
                if (!loadings) {
                    cur_page = 2;
                } else {
                    cur_page = current_page;
                }
                loadings = true;
                if (JsonUtils.isNetworkAvailable(ActivityEvents.this)) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    url = ConstValue.GET_EVENTS + user_type + "/" + cur_page;
                    mAuthTask = new GetEvtTask();
                    mAuthTask.execute((Void) null);
                } else {
                    // With no network, the load-more button stays visible so the user can retry
                    // the same page later.
                    clickloadmore.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                    Toasty.error(ActivityEvents.this, getResources().getString(R.string.nonetwork), Toast.LENGTH_LONG).show();
                }
            }
        });
        Tools.systemBarLolipop(this);
    }
    @Override
    protected void onDestroy() {
        // Cancelling keeps a late result from touching views after the activity is gone; AsyncTask
        // does not call onPostExecute for a cancelled task.
        if (mAuthTask != null) {
            mAuthTask.cancel(true);
        }
        super.onDestroy();
    }
    /**
     * Must run after setContentView so the toolbar exists; setSupportActionBar makes
     * getSupportActionBar return an action bar backed by that toolbar.
     */
    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Events");
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow behaves like the back button; the reload item restarts from page 1 the
        // same way as the reload layout.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_reload:
                if (JsonUtils.isNetworkAvailable(ActivityEvents.this)) {
                    // The running task is cancelled before the list is cleared, so its page cannot
                    // be appended to the new, empty list.
                    if (mAuthTask != null) {
                        mAuthTask.cancel(true);
                        bottomLayout.setVisibility(View.GONE);
                    }
                    cur_page = 1;
                    url = ConstValue.GET_EVENTS + user_type + "/" + cur_page;
                    arrayOfEvents.clear();
                    frame_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);
                    mAuthTask = new GetEvtTask();
                    mAuthTask.execute((Void) null);
                } else {
                    frame_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.VISIBLE);
                    lyt_not_found.setVisibility(View.GONE);
                    Toasty.error(ActivityEvents.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                }
                return true;
        }
        return false;
    }
    /**
     * One task instance fetches one page; an AsyncTask can only be executed once, so every caller
     * creates a new one.
     */
    public class GetEvtTask extends AsyncTask<Void, Void, String> {
        String responseString = null;
        /**
         * Events are collected here off the UI thread and only copied into the adapter's list in
         * onPostExecute, so the list is never changed from the background thread.
         */
        List<Events> pageEvents = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The full-screen spinner is shown only for loads that happen before the first
            // scroll-triggered load.
            if (!loadings) {
                loading_layout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                Map<String, Object> data = new HashMap<>();
                data.put("authentication_key", authkey);
                data.put("user_type", user_type);
                // The auth key and user type are sent along with the request; a null result is
                // reported as "failed".
                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(url, data);
                if (jsonObjectDesignPosts == null) {
                    return responseString = "failed";
                } else {
                    responseString = jsonObjectDesignPosts.getString("status");
                    if (responseString.equals("success")) {

                        // The array length is turned into a string and parsed back, so an array of
                        // 3 entries gives evntcount 3.
                        String eventcount = jsonObjectDesignPosts.getJSONArray("events").length() + "";
                        evntcount = Integer.parseInt(eventcount);

                        // A successful status with an empty array becomes "no_data", which marks
                        // the end of the pages.
                        if (evntcount > 0) {
                            jsonArrayEvntList = jsonObjectDesignPosts.getJSONArray("events");
                            // Every listed field is required. A missing or mistyped field throws
                            // JSONException and the whole page reports "failed"; none of its
                            // events are kept.
                            for (int i = 0; i < evntcount; i++) {
                                Events eventitem = new Events();
                                JSONObject post = jsonArrayEvntList.getJSONObject(i);
                                eventitem.setEvent_id(post.getInt("event_id"));
                                eventitem.setTitle(post.getString("event_title"));
                                eventitem.setDescription(post.getString("event_description"));
                                eventitem.setStart_timestamp(post.getString("start_timestamp"));
                                eventitem.setEnd_timestamp(post.getString("end_timestamp"));
                                eventitem.setFor_user(post.getInt("foruser"));
                                pageEvents.add(eventitem);
                            }
                        } else {
                            responseString = "no_data";
                        }
                    } else {
                        // Any other status string, such as "keyerror", is passed on unchanged for
                        // onPostExecute to handle.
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
        protected void onPostExecute(String s) {
            // Cleared first so the menu reload does not cancel a task that has already finished.
            mAuthTask = null;
            // "success" is only returned when the page had at least one event, so its events are
            // appended after the ones already shown and the adapter is refreshed.
            if (s.equals("success")) {
                arrayOfEvents.addAll(pageEvents);
                if (arrayOfEvents.size() == 0) {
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
            } else if (s.equals("no_data")) {
                if (arrayOfEvents.size() == 0) {
                    loading_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);
                    noitem.setText("No Events Found");
                } else {
                    reload_layout.setVisibility(View.GONE);
                    clickloadmore.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                }
            } else if (s.equals("failed")) {
                // A failure on page 1, or before any scroll-triggered load, hides the list and
                // offers a full reload; a failure on a later page keeps the list and shows the
                // load-more button to retry that page.
                if (!loadings || cur_page == 1) {
                    reload_layout.setVisibility(View.VISIBLE);
                    frame_layout.setVisibility(View.GONE);
                } else {
                    clickloadmore.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                }
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);
                Toasty.error(ActivityEvents.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
            } else if (s.equals("keyerror")) {
                Toasty.error(ActivityEvents.this, getString(R.string.invalid_token), Toast.LENGTH_SHORT, true).show();
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityEvents.this);
                builder.setTitle(getString(R.string.error_msg));
                builder.setIcon(R.drawable.fail);
                builder.setMessage(getString(R.string.invalid_token));
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        common.setSession(ConstValue.USER_ID, "");
                        Intent intent = new Intent(ActivityEvents.this, ActivityGetMobile.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                });
                builder.show();
            } else {
                // Any unrecognised status gets the same layout changes and message as "failed".
                if (!loadings || cur_page == 1) {
                    reload_layout.setVisibility(View.VISIBLE);
                    frame_layout.setVisibility(View.GONE);
                } else {
                    clickloadmore.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                }
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);
                Toasty.error(ActivityEvents.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
            }
        }
    }
}
