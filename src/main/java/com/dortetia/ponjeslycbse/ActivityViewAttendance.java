/*
 * Shows the stored attendance of one class on one day as a searchable list. onCreate turns the
 * class id and the dd-MM-yyyy date from the launching intent into a request URL. When a network is
 * available it starts a Get_Atten task that posts the session's auth key and user type, fills the
 * shared arrayOfAtten list on a background thread and returns a status word. onPostExecute maps
 * that word to the list, a not-found panel, a reload panel or an invalid-token dialog. The reload
 * panel repeats the fetch, and the search box filters whichever adapter is current.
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

import com.dortetia.ponjeslycbse.adapter.StudentsViewAttenAdapter;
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

public class ActivityViewAttendance  extends AppCompatActivity {
    /**
     * Rows filled by Get_Atten.doInBackground and shown through the adapter; the task only appends
     * to it, so a repeat fetch must clear it first, as the reload listener does.
     */
    List<Attendance> arrayOfAtten;
    public DatabaseHandler db;
    /**
     * Class id from the intent's CLASS_ID extra; 0 when the extra is absent.
     */
    int Class_ids;
    private StudentsViewAttenAdapter mAdapter;
    private RecyclerView recyclerView;
    private String url;
    /**
     * The running fetch, or null once it has finished or been cancelled; onDestroy uses it to
     * cancel a fetch that has not finished.
     */
    private Get_Atten mAuthTask = null;
    JSONObject jsonObjectDesignPosts;
    JSONArray jsonArrayStudentList;
    /**
     * The day as the raw dd-MM-yyyy text from the intent; it becomes the toolbar title and is
     * parsed into timestamp.
     */
    private String timestamps;
    private String smsString;
    private String smsString1;
    private String smsString2;
    private String smsString4;
    /**
     * Content panels; most result paths show one and hide the other three, but the no_data path
     * only hides the loading panel and shows the not-found one.
     */
    private RelativeLayout lyt_not_found, loading_layout, reload_layout, lyt_found;
    private String authkey, user_type;
    private ActionBar actionBar;
    private SearchView search;
    CommonClass common;
    private String center_url, center_name;
    /**
     * Seconds since the epoch at the start of the day in the device's default time zone; it stays
     * 0 if the date cannot be parsed, so the URL then ends in "/0".
     */
    private long timestamp;
    private TextView noitem;
    private Button save_btn;
    /**
     * The server's noatten field kept as text; only the exact string "true" turns the save button
     * into its add prompt.
     */
    private String noatten;
    private String sendsms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page1);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        lyt_not_found = findViewById(R.id.lyt_not_found);
        loading_layout = findViewById(R.id.loading_layout);
        reload_layout = findViewById(R.id.reload_layout);
        lyt_found = findViewById(R.id.lyt_found);
        noitem = findViewById(R.id.noitem);
        save_btn = findViewById(R.id.save_btn);

        arrayOfAtten = new ArrayList<>();

        db = new DatabaseHandler(this);


        Intent intent = getIntent();
        Class_ids = intent.getIntExtra("CLASS_ID", 0);
        timestamps = intent.getStringExtra("TIMESTAMP");

        // The adapter is built now on the still-empty list so the search listener has an adapter
        // before the fetch ends; onPostExecute replaces it.
        mAdapter = new StudentsViewAttenAdapter(getApplicationContext(), arrayOfAtten);
        // initToolbar assigns actionBar, so it must run before the title and subtitle are set.
        initToolbar();
        actionBar.setTitle(timestamps);
        String cname = db.getclassname(Class_ids);
        actionBar.setSubtitle(cname);

        // Parsing gives midnight of that day in the default time zone in milliseconds, and
        // dividing by 1000 yields seconds, e.g. 1,600,000,000,000 ms becomes 1,600,000,000 for the
        // URL.
        SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy");
        try {
            Date d = f.parse(timestamps);
            timestamp = d.getTime();
            timestamp = timestamp / 1000L;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        common = new CommonClass(this);

        // Session values that the background task sends as POST fields.
        authkey = common.getSession(ConstValue.USER_AUTHKEY);
        center_url = common.getSession(ConstValue.CENTRE_URL);
        user_type = common.getSession(ConstValue.USER_TYPE);
        center_name = common.getSession(ConstValue.CENTRE_NAME);

        // the task reads url, so it is set before the task starts
        url = ConstValue.VIEW_STUDENT_ATTENDANCE + Class_ids + "/" + timestamp;
        // Without a network no task starts; the reload panel is shown so the user can retry by
        // tapping it.
        if (JsonUtils.isNetworkAvailable(ActivityViewAttendance.this)) {
            mAuthTask = new Get_Atten();
            mAuthTask.execute((Void) null);
        } else {
            lyt_found.setVisibility(View.GONE);
            reload_layout.setVisibility(View.VISIBLE);
            loading_layout.setVisibility(View.GONE);
            lyt_not_found.setVisibility(View.GONE);
            Toasty.error(this, "No Internet.", Toast.LENGTH_SHORT, true).show();
        }


        reload_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (JsonUtils.isNetworkAvailable(ActivityViewAttendance.this)) {
                    // The task appends to arrayOfAtten, so clearing first keeps a retry from
                    // doubling the rows or keeping rows left by a failed fetch.
                    arrayOfAtten.clear();
                    lyt_found.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);
                    mAuthTask = new Get_Atten();
                    mAuthTask.execute((Void) null);
                } else {
                    lyt_found.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.VISIBLE);
                    lyt_not_found.setVisibility(View.GONE);

                    Toasty.error(ActivityViewAttendance.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                }
            }
        });
        Tools.systemBarLolipop(this);
    }

    @Override
    protected void onDestroy() {
        // A cancelled task runs onCancelled instead of onPostExecute, so no views are changed
        // after the activity is destroyed.
        if (mAuthTask != null) {
            mAuthTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Its result word is "success" when the status is success and studentList has at least one
     * entry, "no_data" when that list is empty, "keyerror" when the status is keyerror, and
     * "failed" for a null reply, any other status, or an IOException or JSONException such as a
     * missing field.
     */
    public class Get_Atten extends AsyncTask<Void, Void, String> {

        String responseString = null;

        @Override
        protected String doInBackground(Void... params) {
            try {

                Map<String, Object> postDataParams = new HashMap<String, Object>();

                postDataParams.put("authentication_key", authkey);
                postDataParams.put("user_type", user_type);

                // JsonParser sends the map to url; a null reply is treated as failure.
                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(url, postDataParams);
                if (jsonObjectDesignPosts == null) {

                    responseString = "failed";

                } else {
                    responseString = jsonObjectDesignPosts.getString("status");
                    if (responseString.equals("success")) {
                        // noatten and studentList are read before the length check, so a success
                        // reply that lacks either field throws JSONException and ends as "failed".
                        noatten = jsonObjectDesignPosts.getString("noatten");

                        int len = jsonObjectDesignPosts.getJSONArray("studentList").length();
                        if (len > 0) {

                            jsonArrayStudentList = jsonObjectDesignPosts.getJSONArray("studentList");
                            for (int i = 0; i < len; i++) {
                                Attendance list = new Attendance();

                                JSONObject obj = jsonArrayStudentList.getJSONObject(i);

                                // Every field read here must be present; if one entry lacks a
                                // field the fetch fails, but rows added before it stay in
                                // arrayOfAtten.
                                list.setMorning(obj.getInt("atten_status"));
                                list.setEvening(obj.getInt("atten_status1"));
                                list.setStudent_id(obj.getInt("student_id"));
                                list.setName(obj.getString("name"));
                                list.setSex(obj.getString("sex"));
                                list.setHave_image(obj.getInt("have_image"));


                                // Appended off the main thread; the list reaches the RecyclerView
                                // only in onPostExecute.
                                arrayOfAtten.add(list);
                            }
                        } else {

                            responseString = "no_data";
                        }
                    } else {
                        if (responseString.equals("keyerror")) {
                            responseString = "keyerror";
                        } else {
                            responseString = "failed";
                        }
                    }

                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                responseString = "failed";
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(final String result) {
            // Clearing the field records that no fetch is running.
            mAuthTask = null;
            if (result.equals("success")) {

                // A new adapter over the filled list lets the search filter work on the fetched
                // rows.
                mAdapter = new StudentsViewAttenAdapter(getApplicationContext(), arrayOfAtten);
                recyclerView.setAdapter(mAdapter);
                if (arrayOfAtten.size() == 0) {
                    lyt_found.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);
                } else {
                    // With at least one row, a noatten of "true" relabels the save button and any
                    // other value hides it.
                    if (noatten.equals("true")) {
                        save_btn.setText("No Attendance Added, Click to Add");
                    } else {
                        save_btn.setVisibility(View.GONE);

                    }
                    lyt_found.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);
                }

            } else if (result.equals("no_data")) {

                // The not-found panel's text is set to say no attendance exists for this day.
                if (arrayOfAtten.size() == 0) {

                    loading_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);
                    noitem.setText("No Attendance Found");

                } else {
                    reload_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);

                }

            } else if (result.equals("failed")) {

                // Failure leaves the reload panel as the way to retry.
                reload_layout.setVisibility(View.VISIBLE);
                lyt_found.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);
                Toasty.error(ActivityViewAttendance.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();

            } else if (result.equals("keyerror")) {

                // A rejected key shows a toast and a dialog that cannot be dismissed except by its
                // single button.
                Toasty.error(ActivityViewAttendance.this, getString(R.string.invalid_token), Toast.LENGTH_SHORT, true).show();
                final AlertDialog.Builder builder1 = new AlertDialog.Builder(ActivityViewAttendance.this);
                builder1.setTitle(getString(R.string.error_msg));
                builder1.setIcon(R.drawable.fail);
                builder1.setMessage(getString(R.string.invalid_token));
                builder1.setCancelable(false);

                builder1.setPositiveButton(
                        getString(R.string.Ok_txt),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Blanking the stored user id, starting ActivityGetMobile with
                                // NEW_TASK and CLEAR_TOP and finishing this activity moves the
                                // user out of this screen with the session's user id cleared.
                                common.setSession(ConstValue.USER_ID, "");
                                Intent i = new Intent(ActivityViewAttendance.this, ActivityGetMobile.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                finish();
                            }
                        });

                AlertDialog alert12 = builder1.create();
                alert12.show();
            } else {
                // Any other result word is handled the same way as failed.
                reload_layout.setVisibility(View.VISIBLE);
                lyt_found.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);
                Toasty.error(ActivityViewAttendance.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
            }
        }


        @Override
        protected void onCancelled() {
            // Cancellation also clears the field, as onPostExecute does on completion.
            mAuthTask = null;
        }
    }


    public void initToolbar() {

        // The layout's toolbar becomes the support action bar, with the up arrow that
        // onOptionsItemSelected handles as android.R.id.home.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);

        search = (SearchView) searchItem.getActionView();
        // The view is expanded and then collapsed by onActionViewCollapsed below, so the menu
        // opens with search closed.
        search.setIconified(false);

        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves a submit to the SearchView's default handling; filtering
                // already happens on each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // mAdapter is read on every change, so after a fetch the newly built adapter is
                // the one filtered; returning true marks the change as handled.
                mAdapter.getFilter().filter(newText);
                return true;
            }
        });
        search.onActionViewCollapsed();
        return true;
    }

    // handle menu item selections //
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_search) {

            // Invalidating the menu makes onCreateOptionsMenu run again, which rebuilds the search
            // view and its listener.
            supportInvalidateOptionsMenu();
            return true;
        }
        // Returning false lets any other item fall through to default handling.
        return false;
    }


}
