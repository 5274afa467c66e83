/*
 * Shows the daily marks of one class in one subject on one date, fetched from a server and listed
 * in a RecyclerView. onCreate reads the class, subject, subject name and a dd-MM-yyyy date from
 * the launching intent, turns the date into epoch seconds, builds the request URL, and starts a
 * Get_marks task when a network is available. The task fills the shared arrayOfMarks list off the
 * main thread and returns a status string. onPostExecute maps that status onto one of four layouts
 * (found, loading, reload, not found) and a button that leads to ActivityGetMarksDaily. A keyerror
 * status ends in a dialog that blanks the stored user id and opens ActivityGetMobile.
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

import com.dortetia.ponjeslycbse.adapter.StudentsMarkListViewAdapter;
import com.dortetia.ponjeslycbse.models.Marks;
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

public class ActivityViewMarksDaily extends AppCompatActivity {

    /**
     * Holds the last parsed server reply; Get_marks writes it in the background and only reads it
     * there.
     */
    JSONObject jsonObjectDesignPosts;
    /**
     * url is built once in onCreate and reused by every retry. timestamps keeps the raw dd-MM-yyyy
     * text from the intent, which is passed on unchanged and shown in the title. exam_name is only
     * filled by a successful fetch.
     */
    private String url, authkey, user_type, center_url, exam_name, center_name,sub_name, timestamps;
    private int Class_ids, subj_id;
    /**
     * Epoch seconds for the chosen date; it stays 0 if the date text cannot be parsed, so the URL
     * then carries 0 in that position.
     */
    private long timestamp;
    private View parent_view;
    private RecyclerView recyclerView;
    private RelativeLayout lyt_not_found, loading_layout, reload_layout, lyt_found;
    private TextView noitem;
    /**
     * Points to the running fetch so onDestroy can cancel it; onPostExecute resets it to null.
     */
    private Get_marks mAuthTask = null;
    CommonClass common;
    /**
     * One list is shared by the background task, which appends to it, and by both adapters; the
     * reload handler clears it before a new fetch.
     */
    List<Marks> arrayOfMarks;
    JSONArray jsonArrayStudentList;
    private StudentsMarkListViewAdapter mAdapter;
    private ActionBar actionBar;
    private SearchView search;
    private Button save_btn;
    private int exam_ids;
    /**
     * nomarks holds the server's "nomarks" value as text and is compared against "true" in
     * onPostExecute.
     */
    private  String sendsms,nomarks;
    private Marks objmarks;
    public DatabaseHandler db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page1);

        parent_view = findViewById(android.R.id.content);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(ActivityViewMarksDaily.this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(ActivityViewMarksDaily.this, LinearLayoutManager.VERTICAL));
        lyt_not_found = (RelativeLayout) findViewById(R.id.lyt_not_found);
        loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);
        reload_layout = (RelativeLayout) findViewById(R.id.reload_layout);
        lyt_found = (RelativeLayout) findViewById(R.id.lyt_found);
        noitem = (TextView) findViewById(R.id.noitem);
        save_btn = (Button) findViewById(R.id.save_btn);


        arrayOfMarks = new ArrayList<Marks>();
        db = new DatabaseHandler(ActivityViewMarksDaily.this);

        Intent intent_getclass = getIntent();
        // Missing extras default to 0 for both ids, and that 0 goes into the URL as it is.
        Class_ids = intent_getclass.getIntExtra("CLASS_ID", 0);
        subj_id = intent_getclass.getIntExtra("SUBJECT_ID", 0);
        sub_name = intent_getclass.getStringExtra("SUB_NAME");
        timestamps = intent_getclass.getStringExtra("TIMESTAMP");
        // The pattern must match what the caller puts in TIMESTAMP. Parsing uses the device's
        // default time zone, so the result is midnight local time.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");


            // convert the date to epoch seconds
            try {
                Date jDate = sdf.parse(timestamps);
                // Example: a getTime of 1600000000123 milliseconds becomes 1600000000 seconds
                // after the integer division drops the remainder.
                timestamp = jDate.getTime();
                timestamp =  timestamp / 1000;
            } catch (ParseException e) {
                e.printStackTrace();
            }


        initToolbar();
        // Title and subtitle here are placeholders; exam_name is still null at this point, and
        // both are replaced in onPostExecute on success.
        actionBar.setTitle(sub_name);
        actionBar.setSubtitle(exam_name);
        // Created now so the search box has an adapter to filter before the fetch returns; it is
        // never attached to the RecyclerView, because onPostExecute attaches a new one.
        mAdapter = new StudentsMarkListViewAdapter(ActivityViewMarksDaily.this, arrayOfMarks);
        common = new CommonClass(ActivityViewMarksDaily.this);
        authkey = common.getSession(ConstValue.USER_AUTHKEY);
        center_url = common.getSession(ConstValue.CENTRE_URL);
        user_type = common.getSession(ConstValue.USER_TYPE);
        center_name = common.getSession(ConstValue.CENTRE_NAME);
        // Example: class 4, timestamp 1600000000 and subject 7 give GET_VIEW_MARKS_DAILY followed
        // by "4/1600000000/7".
        url = ConstValue.GET_VIEW_MARKS_DAILY + String.valueOf(Class_ids) +"/"+ String.valueOf(timestamp) + "/" + String.valueOf(subj_id);
        // Without a network the task is not started and only the reload layout shows, which the
        // user can tap to try again.
        if (JsonUtils.isNetworkAvailable(ActivityViewMarksDaily.this)) {
            mAuthTask = new Get_marks();
            mAuthTask.execute((Void) null);
        } else {
            lyt_found.setVisibility(View.GONE);
            reload_layout.setVisibility(View.VISIBLE);
            loading_layout.setVisibility(View.GONE);
            lyt_not_found.setVisibility(View.GONE);
            Toasty.error(ActivityViewMarksDaily.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
        }

        reload_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (JsonUtils.isNetworkAvailable(ActivityViewMarksDaily.this)) {
                    // Cleared first because doInBackground only appends, so a retry would
                    // otherwise list the same students twice.
                    arrayOfMarks.clear();
                    lyt_found.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);
                    mAuthTask = new Get_marks();
                    mAuthTask.execute((Void) null);
                } else {
                    lyt_found.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.VISIBLE);
                    lyt_not_found.setVisibility(View.GONE);
                    Toasty.error(ActivityViewMarksDaily.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                }
            }
        });


        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ActivityGetMarksDaily with the same four extras this screen received.
                // finish removes this screen, so going back does not return to the old list.
                Intent passIntent = new Intent(ActivityViewMarksDaily.this, ActivityGetMarksDaily.class);
                passIntent.putExtra("TIMESTAMP", timestamps);
                passIntent.putExtra("CLASS_ID", Class_ids);
                passIntent.putExtra("SUBJECT_ID", subj_id);
                passIntent.putExtra("SUB_NAME", sub_name);
                startActivity(passIntent);
                finish();
            }
        });

        Tools.systemBarLolipop(this);

    }

    /**
     * Must run before actionBar is used, as onCreate does right after; actionBar is null until it
     * is assigned here.
     */
    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Expanding the view here and collapsing it below leaves it closed with the query listener
        // already in place.
        search.setIconified(false);
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Filtering goes through whichever adapter mAdapter points to at the time; after a
                // successful fetch, that is the one attached to the list.
                mAdapter.getFilter().filter(s);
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
                // Rebuilds the menu, so onCreateOptionsMenu runs again and sets up a fresh search
                // view and listener.
                supportInvalidateOptionsMenu();
                return true;
        }
        // Other items are left to default handling by returning false.
        return false;
    }

    @Override
    protected void onDestroy() {
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the task does not
        // update views after the activity is gone.
        if (mAuthTask != null) {
            mAuthTask.cancel(true);
            mAuthTask = null;
        }
        super.onDestroy();
    }

    /**
     * Returns "success", "no_data", "failed", or any other status string the server sends;
     * onPostExecute branches on exactly these values.
     */
    public class Get_marks extends AsyncTask<Void, Void, String> {

        /**
         * Never ends as null: getString throws instead of returning null, and every catch path
         * sets "failed".
         */
        String responseString = null;

        @Override
        protected String doInBackground(Void... params) {

            try {
                Map<String, Object> params1 = new HashMap<String, Object>();
                // The session's auth key and user type are handed to JsonParser.readJsonFromUrl
                // together with the URL.
                params1.put("authentication_key", authkey);
                params1.put("user_type", user_type);
                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(url, params1);
                // A null reply is treated the same as a network or parse error.
                if (jsonObjectDesignPosts == null) {
                    responseString = "failed";
                } else {
                    responseString = jsonObjectDesignPosts.getString("status");
                    if (responseString.equals("success")) {
                        // A "success" status with an empty marksdaily array becomes "no_data", so
                        // the UI shows the not-found message.
                        int success_count = jsonObjectDesignPosts.getJSONArray("marksdaily").length();
                        if (success_count > 0) {
                            // These two keys are only read when at least one mark exists. If
                            // either key is missing, getString throws a JSONException and the
                            // result becomes "failed".
                            exam_name = jsonObjectDesignPosts.getString("exam_title");
                            nomarks = jsonObjectDesignPosts.getString("nomarks");
                            JSONArray jsonArrayStudentList = jsonObjectDesignPosts.getJSONArray("marksdaily");
                            for (int i = 0; i < success_count; i++) {
                                // This local Marks and the local array above shadow the fields of
                                // the same names, which stay untouched.
                                Marks objmarks = new Marks();
                                JSONObject jsonObjectStudent = jsonArrayStudentList.getJSONObject(i);
                                objmarks.setSex(jsonObjectStudent.getString("sex"));
                                objmarks.setHave_image(jsonObjectStudent.getInt("have_image"));
                                objmarks.setName(jsonObjectStudent.getString("name"));
                                objmarks.setMarks(jsonObjectStudent.getString("mark"));
                                objmarks.setStudent_id(jsonObjectStudent.getInt("student_id"));
                                // Rows are appended on the background thread; the list reaches an
                                // adapter only afterwards, in onPostExecute.
                                arrayOfMarks.add(objmarks);
                            }
                        } else {
                            responseString = "no_data";
                        }
                    } else {
                        // Any status other than success is passed up unchanged, so onPostExecute
                        // can recognise "keyerror".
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
        protected void onPostExecute(String fetchStatus) {
            mAuthTask = null;
            if (fetchStatus.equals("success")) {
                // The title becomes the date text joined by "-" to the class name that the local
                // database returns for Class_ids.
                actionBar.setTitle(timestamps + "-" + db.getclassname(Class_ids));
                actionBar.setSubtitle(exam_name);
                // A new adapter over the same list is attached here, since the one made in
                // onCreate was never set on the RecyclerView.
                mAdapter = new StudentsMarkListViewAdapter(getApplicationContext(), arrayOfMarks);
                recyclerView.setAdapter(mAdapter);
                if (arrayOfMarks.size() == 0) {
                    lyt_found.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);
                    noitem.setText("No Marks Found");
                } else {
                    // When the server sends nomarks as "true", the button stays visible and
                    // invites adding marks; otherwise the button is hidden.
                    if(nomarks.equals("true")){
                        save_btn.setText("No Marks Added, Click to Add Marks");
                    } else {
                        save_btn.setVisibility(View.GONE);
                    }
                    lyt_found.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);
                }

            } else if (fetchStatus.equals("no_data")) {
                // lyt_found and reload_layout are left as they were; only the loading indicator
                // gives way to the not-found message.
                if (arrayOfMarks.size() == 0) {
                    loading_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);
                    noitem.setText("No Marks Found");
                } else {
                    reload_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                }
            } else if (fetchStatus.equals("failed")) {
                reload_layout.setVisibility(View.VISIBLE);
                lyt_found.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);
                Toasty.error(ActivityViewMarksDaily.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
            } else if (fetchStatus.equals("keyerror")) {
                Toasty.error(ActivityViewMarksDaily.this, getString(R.string.invalid_token), Toast.LENGTH_SHORT, true).show();
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityViewMarksDaily.this);
                builder.setTitle(getString(R.string.error_msg));
                builder.setIcon(R.drawable.fail);
                builder.setMessage(getString(R.string.invalid_token));
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // OK blanks the stored user id, then starts ActivityGetMobile with
                        // NEW_TASK and CLEAR_TOP and finishes this screen.
                        common.setSession(ConstValue.USER_ID, "");
                        Intent  logount = new Intent(ActivityViewMarksDaily.this, ActivityGetMobile.class);
                        logount.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(logount);
                        finish();
                    }
                });
                builder.show();
            } else {
                reload_layout.setVisibility(View.VISIBLE);
                lyt_found.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);
                Toasty.error(ActivityViewMarksDaily.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
            }
        }
    }
}
