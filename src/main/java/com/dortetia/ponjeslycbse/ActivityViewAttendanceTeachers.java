/*
 * Shows the staff attendance list for one date and attendance type passed in by the launching
 * Intent. onCreate turns the date into Unix seconds and builds the request URL; if the network is
 * up it starts Get_Atten, which posts the session auth key and user type, parses the response into
 * arrayOfAtten on a background thread, and then in onPostExecute attaches a new adapter and
 * switches between the found, loading, reload and not-found layouts. Typing in the search view
 * filters the adapter, tapping the reload layout clears the list and fetches again, and onDestroy
 * cancels any running fetch.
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

import com.dortetia.ponjeslycbse.adapter.TeacherViewAttenAdapter;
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

public class ActivityViewAttendanceTeachers extends AppCompatActivity {

    CommonClass common;
    /**
     * Holds the last parsed server response; Get_Atten writes it on its background thread.
     */
    JSONObject jsonObjectDesignPosts;
    JSONArray jsonArrayStudentList;
    private TextView noitem;
    private RecyclerView recyclerView;
    private TeacherViewAttenAdapter mAdapter;
    private ActionBar actionBar;
    /**
     * noatten is copied from the response and compared with "true" in onPostExecute to choose how
     * the save button is shown.
     */
    private String authkey, user_type, noatten;
    /**
     * Read from the ATTEN_TYPE extra (0 if absent) and sent as the last URL path segment.
     */
    int atten_type;
    private String timestamps, url;
    /**
     * Selected date in Unix seconds; it stays 0 if the date string fails to parse, and 0 then goes
     * into the URL.
     */
    private long timestamp;
    /**
     * Points at the running fetch, or null once it has finished or been cancelled; onDestroy uses
     * it to cancel.
     */
    private Get_Atten mAuthTask = null;
    private RelativeLayout loading_layout, reload_layout, lyt_not_found, lyt_found;
    private Button save_btn;
    private SearchView search;
    /**
     * doInBackground appends rows to this list, and each adapter is built over it, so it has to be
     * cleared before a new fetch.
     */
    List<Attendance> arrayOfAtten;
    public DatabaseHandler db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page1);

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        //initialize UI
        lyt_not_found = findViewById(R.id.lyt_not_found);
        loading_layout = findViewById(R.id.loading_layout);
        reload_layout = findViewById(R.id.reload_layout);
        lyt_found = findViewById(R.id.lyt_found);
        save_btn = findViewById(R.id.save_btn);
        arrayOfAtten = new ArrayList<Attendance>();

        db = new DatabaseHandler(this);

        Intent i = getIntent();
        atten_type = i.getIntExtra("ATTEN_TYPE",0);
        timestamps = i.getStringExtra("TIMESTAMP");

        // An adapter exists from the start so the search listener has something to filter before
        // any fetch finishes; it is only attached to the RecyclerView after a successful response.
        mAdapter = new TeacherViewAttenAdapter(getApplicationContext(), arrayOfAtten);
        noitem = findViewById(R.id.noitem);

        // Has to run before the title is set, because it is what assigns actionBar.
        initToolbar();
        actionBar.setTitle(timestamps);
        actionBar.setSubtitle("Staffs Attendance");

        // selected date as unix seconds
        try {
            // Parses the "dd-MM-yyyy" extra as midnight in the device's default time zone;
            // dividing the milliseconds by 1000 gives seconds, e.g. 1,600,000,000,000 ms becomes
            // 1,600,000,000.
            Date date = new SimpleDateFormat("dd-MM-yyyy").parse(timestamps);
            timestamp = date.getTime();
            timestamp = timestamp/ 1000L;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        common = new CommonClass(this);
        authkey = common.getSession(ConstValue.USER_AUTHKEY);
        user_type = common.getSession(ConstValue.USER_TYPE);

        // The URL is the base constant, then seconds, "/", then type; seconds 1600000000 with type
        // 2 gives a base followed by "1600000000/2".
        url = ConstValue.SUBMIT_ALL_TEA_ATTENDANCE_MAN + Long.toString(timestamp) + "/" + Integer.toString(atten_type);

        //check net connection
        if(JsonUtils.isNetworkAvailable(this))
        {
            mAuthTask = new Get_Atten();
            mAuthTask.execute((Void) null);
        }
        else
        {
            // Offline at start: only the reload layout is shown, so a tap on it can retry.
            lyt_found.setVisibility(View.GONE);
            reload_layout.setVisibility(View.VISIBLE);
            loading_layout.setVisibility(View.GONE);
            lyt_not_found.setVisibility(View.GONE);

            Toasty.error(this, "No Internet.", Toast.LENGTH_SHORT, true).show();
        }

        //Reload layout
        reload_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //check net connection
                if(JsonUtils.isNetworkAvailable(ActivityViewAttendanceTeachers.this))
                {
                    // Without this clear, each retry would append the same staff rows again,
                    // because doInBackground only adds to the list.
                    arrayOfAtten.clear();
                    lyt_found.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);

                    mAuthTask = new Get_Atten();
                    mAuthTask.execute((Void) null);
                }
                else
                {
                    lyt_found.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.VISIBLE);
                    lyt_not_found.setVisibility(View.GONE);

                    Toasty.error(ActivityViewAttendanceTeachers.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                }
            }
        });

        Tools.systemBarLolipop(this);
    }

    @Override
    protected void onDestroy() {
        // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so the finished
        // task does not change views of a destroyed activity.
        if (mAuthTask != null) {
            mAuthTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Installs the layout's Toolbar as the action bar and turns on the up arrow that
     * onOptionsItemSelected handles as android.R.id.home.
     */
    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem itemSearch = menu.findItem(R.id.action_search);
        search = (SearchView) itemSearch.getActionView();

        // Expanding the view and then calling onActionViewCollapsed at the end leaves the search
        // collapsed each time the menu is rebuilt.
        search.setIconified(false);
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke, so submit does nothing and returns false.
                mAdapter.getFilter().filter(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        search.onActionViewCollapsed();
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_search:
                // Invalidating the menu makes onCreateOptionsMenu run again, which inflates a
                // fresh SearchView with its listener.
                supportInvalidateOptionsMenu();
                return true;
            default:
                break;
        }
        // Returning false for other items leaves them to default handling.
        return false;
    }


    /**
     * doInBackground reduces the response to a code, "success", "no_data", "keyerror" or "failed",
     * which onPostExecute uses to pick the screen state.
     */
    public class Get_Atten extends AsyncTask<Void, Void, String> {
        String responseString = null;
        @Override
        protected String doInBackground(Void... params) {
            try {
                Map<String, Object> postData = new HashMap<String, Object>();
                postData.put("authentication_key", authkey);
                postData.put("user_type", user_type);

                // A null response, for example when nothing could be read, is reported as
                // "failed".
                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(url, postData);

                if(jsonObjectDesignPosts==null)
                    return responseString="failed";

                else if((responseString = jsonObjectDesignPosts.getString("status")).equals("success"))
                {
                    // getString throws JSONException when "noatten" is missing, which makes the
                    // whole result "failed" even when staff rows are present.
                    noatten = jsonObjectDesignPosts.getString("noatten");
                    int responseArrayLength = jsonObjectDesignPosts.getJSONArray("staffattendance").length();
                    // An empty staffattendance array returns "no_data" without touching the list.
                    if(responseArrayLength>0)
                    {
                        jsonArrayStudentList = jsonObjectDesignPosts.getJSONArray("staffattendance");

                        for (int i = 0; i < responseArrayLength; i++)
                        {
                            Attendance list = new Attendance();
                            JSONObject jsonOberStudentList = jsonArrayStudentList.getJSONObject(i);

                            // Every field must be present with the right type; one bad row throws,
                            // and the result becomes "failed", while rows added before it stay in
                            // arrayOfAtten until the next reload clears them.
                            list.setMorning(jsonOberStudentList.getInt("status_morning"));
                            list.setEvening(jsonOberStudentList.getInt("status_evening"));
                            list.setStudent_id(jsonOberStudentList.getInt("user_id"));
                            list.setName(jsonOberStudentList.getString("name"));
                            list.setSex(jsonOberStudentList.getString("sex"));
                            list.setHave_image(jsonOberStudentList.getInt("have_image"));
                            list.setTimestamp(jsonOberStudentList.getString("times_in"));
                            list.setTimestamp_out(jsonOberStudentList.getString("times_out"));
                            list.setUser_type(jsonOberStudentList.getString("user_type"));

                            arrayOfAtten.add(list);
                        }
                    }
                    else
                    {
                        return responseString="no_data";
                    }
                }
                else if (responseString.equals("keyerror"))
                {
                    return responseString="keyerror";
                }
                else
                    return responseString="failed";
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                return responseString="failed";
            }
            return responseString;
        }


        @Override
        protected void onPostExecute(final String success) {
            // Cleared first so onDestroy does not cancel a task that has already finished.
            mAuthTask = null;
            if (success.equals("success"))
            {
                // A new adapter over the same list replaces the one from onCreate, so later search
                // text filters the rows now on screen.
                mAdapter = new TeacherViewAttenAdapter(getApplicationContext(), arrayOfAtten);
                recyclerView.setAdapter(mAdapter);

                if(arrayOfAtten.size()==0)
                {
                    //attendance list is empty
                    lyt_found.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);
                }
                else
                {
                    // When the server reports "true" the save button stays visible with a prompt;
                    // any other value hides it.
                    if(noatten.equals("true")) {
                        save_btn.setText("No Attendance Added, Click to Add");
                    }
                    else {
                        save_btn.setVisibility(View.GONE);
                    }

                    lyt_found.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);
                }
            }
            else if(success.equals("no_data"))
            {
                // For "no_data", the not-found layout shows "No Attendance Found" if the list is
                // empty; otherwise only the loading and reload layouts are hidden.
                if(arrayOfAtten.size()==0) {
                    loading_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);
                    noitem.setText("No Attendance Found");
                } else {
                    reload_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                }
            }
            else if(success.equals("failed"))
            {
                // Any failure leaves only the reload layout visible, so the user can tap it to
                // retry.
                reload_layout.setVisibility(View.VISIBLE);
                lyt_found.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);

                Toasty.error(ActivityViewAttendanceTeachers.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
            }
            else if (success.equals("keyerror"))
            {
                Toasty.error(ActivityViewAttendanceTeachers.this, getString(R.string.invalid_token), Toast.LENGTH_SHORT, true).show();

                // The dialog cannot be dismissed, so the user must press OK; that clears the
                // stored user id, opens ActivityGetMobile with NEW_TASK and CLEAR_TOP, and
                // finishes this screen.
                AlertDialog.Builder alert = new AlertDialog.Builder(ActivityViewAttendanceTeachers.this);
                alert.setTitle(getString(R.string.error_msg));
                alert.setIcon(R.drawable.fail);
                alert.setMessage(getString(R.string.invalid_token));
                alert.setCancelable(false);
                alert.setPositiveButton(getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        common.setSession(ConstValue.USER_ID, "");
                        Intent i = new Intent(ActivityViewAttendanceTeachers.this, ActivityGetMobile.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    }
                });
                alert.show();
            }
            else {
                reload_layout.setVisibility(View.VISIBLE);
                lyt_found.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);

                Toasty.error(ActivityViewAttendanceTeachers.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
            }
        }

        @Override
        protected void onCancelled() {
            // Clears the reference after onDestroy's cancel so no stale task is kept.
            mAuthTask = null;
        }
    }
}
