/*
 * Shows the signed-in user's list of school classes, fetched from a server and searchable from the
 * toolbar. onCreate reads the session, picks the request URL from the user type and permissions,
 * and starts LoadClassTask only when the network is up. The task posts the auth key and user type,
 * then fills the shared arrayOfBatches list and the local class table from the response's
 * "classes" array. It returns a status string that onPostExecute maps to one of four layouts:
 * list, empty, reload or an invalid-token dialog. Tapping a row's buttons opens that class's
 * students or its timetable.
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
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortetia.ponjeslycbse.adapter.ClassListAdapter;
import com.dortetia.ponjeslycbse.models.Classes;
import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.dortetia.ponjeslycbse.utils.DatabaseHandler;
import com.dortetia.ponjeslycbse.utils.DividerItemDecoration;
import com.dortetia.ponjeslycbse.utils.JsonParser;
import com.dortetia.ponjeslycbse.utils.JsonUtils;
import com.dortetia.ponjeslycbse.utils.Tools;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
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

public class ActivityClass extends AppCompatActivity {

    /**
     * user_type selects the request URL and is also posted with the request; user_id becomes the
     * URL suffix for users who lack both class-wide view permissions.
     */
    private String s_id, user_id, user_type;
    CommonClass common;
    private FloatingActionButton fab;
    /**
     * Holds the last parsed server response; it is written only by the background task.
     */
    JSONObject jsonObjectDesignPosts;
    Classes stuitem;
    /**
     * Set when the load starts in onCreate and reset to null in onPostExecute or onCancelled, so a
     * non-null value means a load is in flight.
     */
    private LoadClassTask mAuthTask = null;
    private RelativeLayout loading_layout, reload_layout, lyt_not_found;
    private FrameLayout frame_layout;
    /**
     * url must be assigned in onCreate before the task starts, because doInBackground reads it.
     */
    private String center_name, center_url, authkey,url;
    private ActionBar actionBar;
    private View parent_view;
    public DatabaseHandler db;
    private SearchView search;
    private TextView noitem;
    private ClassListAdapter mAdapter;
    /**
     * The background task appends parsed classes to this list, and both adapters (the one built in
     * onCreate and the one built after loading) are given this same list.
     */
    List<Classes> arrayOfBatches;
    private KProgressHUD loadingdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);
        parent_view = findViewById(android.R.id.content);
        recyclerView = findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        lyt_not_found = findViewById(R.id.lyt_not_found);
        loading_layout = findViewById(R.id.loading_layout);
        reload_layout = findViewById(R.id.reload_layout);
        frame_layout = findViewById(R.id.frame_layout);
        fab = (FloatingActionButton) findViewById(R.id.add_button);
        noitem = (TextView) findViewById(R.id.noitem);
        arrayOfBatches = new ArrayList<>();
        db = new DatabaseHandler(this);
        // Creating an adapter here means the search listener has something to filter even before
        // the load finishes.
        mAdapter = new ClassListAdapter(this, arrayOfBatches);
        common = new CommonClass(this);
        // Session values are read once per creation, so later session changes are not seen until
        // the activity is recreated.
        center_name = common.getSession(ConstValue.CENTRE_NAME);
        authkey = common.getSession(ConstValue.USER_AUTHKEY);
        center_url = common.getSession(ConstValue.CENTRE_URL);
        user_type = common.getSession(ConstValue.USER_TYPE);
        user_id = common.getSession(ConstValue.USER_ID);

        initToolbar();

        if (user_type.equals("admin")) {
            fab.setVisibility(View.GONE);
        } else {
            if (common.getSession("class_per").equals("on")) {
                fab.setVisibility(View.GONE);
            } else {
                fab.setVisibility(View.GONE);
            }
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toasty.info(ActivityClass.this, "Coming Soon!", Toast.LENGTH_SHORT, true).show();

            }
        });

        // Admins, and users with either "view_all_classes_per" or "view_other_class_per" set to
        // "on", get GET_CLASS + "0"; anyone else gets their own id, e.g. user_id "42" gives
        // GET_CLASS + "42".
        if (user_type.equals("admin")) {
            url = ConstValue.GET_CLASS + "0";
        } else {
            if (common.getSession("view_all_classes_per").equals("on") || common.getSession("view_other_class_per").equals("on")) {
                url = ConstValue.GET_CLASS + "0";
            } else {
                url = ConstValue.GET_CLASS + user_id;
            }
        }

        // When offline, no task runs: only the reload layout is shown and the list stays empty.
        if (JsonUtils.isNetworkAvailable(ActivityClass.this)) {
            mAuthTask = new LoadClassTask();
            mAuthTask.execute((Void) null);
        } else {
            frame_layout.setVisibility(View.GONE);
            reload_layout.setVisibility(View.VISIBLE);
            loading_layout.setVisibility(View.GONE);
            lyt_not_found.setVisibility(View.GONE);
            Toasty.error(ActivityClass.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
        }
        Tools.systemBarLolipop(this);


    }
    /**
     * Must run after setContentView because it looks up the toolbar in the inflated layout; the up
     * arrow it enables is handled as android.R.id.home in onOptionsItemSelected.
     */
    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Classes");
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        search = (SearchView) searchItem.getActionView();
        search.setIconified(false);
        // Every text change is passed to the current adapter's filter, so the list narrows as the
        // user types. Returning false on submit leaves submission to the SearchView's default
        // handling.
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                mAdapter.getFilter().filter(newText);
                return true;
            }
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
        // Collapsing right after setup leaves the search field closed when the menu first appears,
        // despite the setIconified(false) call above.
        search.onActionViewCollapsed();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            case R.id.action_search:
                // Rebuilding the menu makes onCreateOptionsMenu run again, which creates a fresh
                // SearchView and listener.
                supportInvalidateOptionsMenu();
                return true;

            case android.R.id.home:
                onBackPressed();
                return true;
        }

        // Returning false for other items lets the framework continue its default handling.
        return false;
    }
    /**
     * Loads the class list off the main thread and reports the outcome as a status string:
     * "success", "no_data", "failed" or whatever status the server sent.
     */
    public class LoadClassTask extends AsyncTask<Void, Void, String> {
        String responseString = null;

        @Override
        protected String doInBackground(Void... param) {
            try {
                Map<String, Object> jsonParam = new HashMap<String, Object>();
                jsonParam.put("authentication_key", authkey);
                jsonParam.put("user_type", user_type);
                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(url, jsonParam);

                // A null response is reported as "failed", the same as an IO or JSON exception.
                if (jsonObjectDesignPosts == null) {
                    return responseString = "failed";
                } else {
                    responseString = jsonObjectDesignPosts.getString("status");
                    if (responseString.equals("success")) {
                        int tweetsCount = jsonObjectDesignPosts
                                .getJSONArray("classes").length();
                        // The cached class table is cleared and refilled only when the server
                        // returns at least one class; an empty array returns "no_data" and leaves
                        // the cache untouched.
                        if (tweetsCount > 0) {
                            db.delete_class();

                            JSONArray tweets = jsonObjectDesignPosts
                                    .getJSONArray("classes");

                            // Every entry must carry all six keys. A missing key throws
                            // JSONException and yields "failed", but any earlier entries are
                            // already in the list and the database by then.
                            for (int indexItem = 0; indexItem < tweetsCount; indexItem++) {
                                Classes flowerItem = new Classes();
                                JSONObject tweetObject = tweets
                                        .getJSONObject(indexItem);

                                flowerItem.setClass_id(tweetObject.getInt("class_id"));
                                flowerItem.setName(tweetObject.getString("name"));
                                flowerItem.setSection(tweetObject.getString("section"));
                                flowerItem.setTeacher_name(tweetObject.getString("teacher_name"));
                                flowerItem.setStud_count(tweetObject.getInt("stud_count"));
                                flowerItem.setTeacher_id(tweetObject.getInt("teacher_id"));
                                arrayOfBatches.add(flowerItem);

                                db.AddClass2db(flowerItem);
                            }
                        } else {
                            return responseString = "no_data";
                        }
                    } else {
                        // A non-success status is passed through unchanged, e.g. "keyerror", which
                        // onPostExecute turns into the re-login dialog.
                        return responseString = jsonObjectDesignPosts.getString("status");
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                return responseString = "failed";
            }
            // Reached only on the success path, so the value here is the server's "success".
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            mAuthTask = null;


            if (result.equals("success")) {

                // Switches to the not-found layout when the list is empty; otherwise it shows the
                // list frame and hides the others.
                if (arrayOfBatches.size() == 0) {
                    frame_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);
                    noitem.setText("No Classes Found");
                } else {
                    frame_layout.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);
                }

                // Replaces the adapter created in onCreate. From here on, search filters this
                // adapter, so both click listeners must be attached to it.
                mAdapter = new ClassListAdapter(ActivityClass.this,arrayOfBatches);
                recyclerView.setAdapter(mAdapter);
                // Opens the student list with CLASS_ID and a combined title, e.g. name "Grade 5"
                // and section "A" give "Grade 5 - A".
                mAdapter.setOnButton1ClickListener(new ClassListAdapter.OnButton1ClickListener() {
                    @Override
                    public void onItemClick(View view, Classes obj, int pos) {
                        Intent intent = new Intent(getApplicationContext(), ActivityStudents.class);
                        intent.putExtra("CLASS_ID",obj.getClass_id());
                        intent.putExtra("CLASS_NAME",obj.getName()+" - "+obj.getSection());
                        startActivity(intent);

                    }
                });

                // The timetable screen expects the lowercase key "classid", the plain class name
                // without section, and fromuser set to "teacher".
                mAdapter.setOnButton2ClickListener(new ClassListAdapter.OnButton2ClickListener() {
                    @Override
                    public void onItemClick(View view, Classes obj, int pos) {
                        Intent intent = new Intent(getApplicationContext(), ActivityTimetable.class);
                        intent.putExtra("classid",obj.getClass_id());
                        intent.putExtra("CLASS_NAME",obj.getName());
                        intent.putExtra("fromuser","teacher");
                        startActivity(intent);

                    }
                });

            } else if (result.equals("no_data")) {
                // For "no_data", only the loading layout is hidden and the not-found layout is
                // shown when the list is empty; the frame and reload layouts keep their current
                // state.
                if (arrayOfBatches.size() == 0) {
                    loading_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);
                    noitem.setText("No Classes Found");
                } else {
                    reload_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                }
            } else if (result.equals("failed")) {
                // Shows the reload layout so the user can retry; the list frame and the not-found
                // layout are hidden.
                reload_layout.setVisibility(View.VISIBLE);
                frame_layout.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);
                Toasty.error(ActivityClass.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();

            } else if (result.equals("keyerror")) {
                // A closed screen has no window for the dialog.
                if (isFinishing()) {
                    return;
                }
                // The token is treated as invalid. A toast and a non-cancelable dialog force the
                // user to confirm, so they cannot stay on this screen.
                Toasty.error(ActivityClass.this, getString(R.string.invalid_token), Toast.LENGTH_SHORT, true).show();
                final AlertDialog.Builder builder = new AlertDialog.Builder(ActivityClass.this);
                builder.setTitle(getString(R.string.error_msg));
                builder.setIcon(R.drawable.fail);
                builder.setMessage(getString(R.string.invalid_token));
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Clearing the stored user id and starting the mobile-number screen with
                        // CLEAR_TOP, then finishing, returns the user to login with no path back
                        // here.
                        common.setSession(ConstValue.USER_ID, "");
                        Intent intent = new Intent(ActivityClass.this, ActivityGetMobile.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                });
                builder.show();

            } else {
                // Any other status is handled the same way as "failed".
                reload_layout.setVisibility(View.VISIBLE);
                frame_layout.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);
                Toasty.error(ActivityClass.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();

            }
        }

        @Override
        protected void onCancelled() {
            // Resets the in-flight reference when the task is cancelled instead of completing.
            mAuthTask = null;
            loadingdialog.dismiss();
        }
    }
    /**
     * Declared after the inner class but used from onCreate and onPostExecute; where a field is
     * declared in the class has no effect on when these methods can use it.
     */
    private RecyclerView recyclerView;

}
