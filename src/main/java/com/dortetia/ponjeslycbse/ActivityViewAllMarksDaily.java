/*
 * Shows a grid of daily marks for one class on one day. The launching intent supplies a class id
 * and a dd-MM-yyyy date, which onCreate turns into a request URL. Get_marks fetches JSON off the
 * main thread and stages a header row of subject names plus one row per student in
 * LegacyTableView's static buffers. onPostExecute builds the table from those buffers and picks
 * which of the table, loading, reload and not-found layouts is visible. Reloads from the retry
 * layout or the toolbar menu clear the lists and run a fresh Get_marks, while an invalid-token
 * status sends the user to ActivityGetMobile.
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

import com.dortetia.ponjeslycbse.models.Marks;
import com.dortetia.ponjeslycbse.models.Subjects;
import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.dortetia.ponjeslycbse.utils.DatabaseHandler;
import com.dortetia.ponjeslycbse.utils.JsonParser;
import com.dortetia.ponjeslycbse.utils.JsonUtils;
import com.dortetia.ponjeslycbse.utils.Tools;
import com.levitnudi.legacytableview.LegacyTableView;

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

public class ActivityViewAllMarksDaily extends AppCompatActivity {
    private LegacyTableView legacyTableView;
    /**
     * Gets one entry per student row staged by Get_marks. onPostExecute only reads its size to
     * choose between the table and the "No Marks Found" layout, and reloads clear it first so
     * counts do not carry over.
     */
    List<Marks> arrayOfMarks;
    List<Subjects> arrayOfSubjects;
    private View parent_view;
    private RelativeLayout lyt_not_found, loading_layout, reload_layout;
    private ActionBar actionBar;
    public DatabaseHandler db;
    JSONArray jsonArrayStudentList;
    JSONObject jsonObjectDesignPosts;
    private String url, authkey, user_type,center_url,center_name, nomarks, pass_mark, sms_url, sendsms;
    /**
     * Non-null while a fetch is running. onPostExecute resets it, and the toolbar reload ignores
     * presses until then.
     */
    private Get_marks mAuthTask = null;
    private Marks objmarks;
    CommonClass common;
    private TextView noitem;
    private Button save_btn;
    private int Class_ids, exam_ids;
    private String exam_name,timestamps;
    /**
     * The chosen date in whole seconds since the epoch, as sent in the URL. It stays 0 if the date
     * extra does not parse.
     */
    private long timestamp;
    private SearchView search;
    
     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_marks);
         parent_view = findViewById(android.R.id.content);
         legacyTableView = findViewById(R.id.mark_view);
         lyt_not_found = (RelativeLayout) findViewById(R.id.lyt_not_found);
         loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);
         reload_layout = (RelativeLayout) findViewById(R.id.reload_layout);
         noitem = (TextView) findViewById(R.id.noitem);

         arrayOfMarks = new ArrayList<Marks>();
         arrayOfSubjects = new ArrayList<Subjects>();
        db = new DatabaseHandler(this);
        Intent i = getIntent();
        Class_ids = i.getIntExtra("CLASS_ID",0);
        timestamps = i.getStringExtra("TIMESTAMP");
        // Parsing uses the device's default time zone, so the value is local midnight of that day.
        // A parse failure is only logged, and the request still goes out ending in /0.
        SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy");
        try {
            Date d = f.parse(timestamps);
            timestamp = d.getTime();
            // Milliseconds are cut down to seconds, e.g. 1,600,000,000,000 ms becomes
            // 1,600,000,000.
            timestamp = timestamp / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // initToolbar must run before the next two lines, because it is what assigns actionBar;
        // calling setTitle first would hit a null.
        initToolbar();
        actionBar.setTitle(timestamps);
        actionBar.setSubtitle(db.getclassname(Class_ids));
         common = new CommonClass(ActivityViewAllMarksDaily.this);
         authkey = common.getSession(ConstValue.USER_AUTHKEY);
         center_url = common.getSession(ConstValue.CENTRE_URL);
         user_type = common.getSession(ConstValue.USER_TYPE);
         center_name = common.getSession(ConstValue.CENTRE_NAME);
        // The URL is the constant prefix, the class id, a slash and the seconds value, e.g. class
        // 4 with 1,600,000,000 appends "4/1600000000".
        url = ConstValue.GET_VIEW_ALL_MARKS_DAILY + String.valueOf(Class_ids) + "/"+String.valueOf(timestamp);
         // Without a network the fetch is skipped and only the reload layout shows, so the user
         // can retry by tapping it.
         if(JsonUtils.isNetworkAvailable(ActivityViewAllMarksDaily.this)) {
             mAuthTask = new Get_marks();
             mAuthTask.execute((Void) null);
         }else{
             legacyTableView.setVisibility(View.GONE);
             reload_layout.setVisibility(View.VISIBLE);
             loading_layout.setVisibility(View.GONE);
             lyt_not_found.setVisibility(View.GONE);
             Toasty.error(ActivityViewAllMarksDaily.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
         }
        // Tapping the reload layout repeats the fetch: it clears the lists and shows the loading
        // layout before starting a new Get_marks. When offline it falls back to the same reload
        // state and toast.
        reload_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(JsonUtils.isNetworkAvailable(ActivityViewAllMarksDaily.this)) {
                   arrayOfMarks.clear();
                    arrayOfSubjects.clear();
                    legacyTableView.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);
                    mAuthTask = new Get_marks();
                    mAuthTask.execute((Void) null);
                }else{
                    legacyTableView.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.VISIBLE);
                    lyt_not_found.setVisibility(View.GONE);
                    Toasty.error(ActivityViewAllMarksDaily.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                }
            }
        });
       legacyTableView.setTheme(LegacyTableView.CUSTOM);
        legacyTableView.setBottomShadowVisible(true);

        /**
         *  highlight odd rows of table
         */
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

/**
 * Enable zoom and its controls
 */
        legacyTableView.setZoomEnabled(true);
        legacyTableView.setShowZoomControls(true);


   legacyTableView.setContentTextColor("#222D31");

        Tools.systemBarLolipop(this);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds action_reload, which onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_reload:
                // A running fetch makes the reload item do nothing, so two tasks from this item
                // never stage rows into the shared table buffers at once.
                if (mAuthTask != null) return true;
                if(JsonUtils.isNetworkAvailable(ActivityViewAllMarksDaily.this)) {
                    arrayOfMarks.clear();
                    arrayOfSubjects.clear();
                    legacyTableView.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);
                    mAuthTask = new Get_marks();
                    mAuthTask.execute((Void) null);
                }else{
                    legacyTableView.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.VISIBLE);
                    lyt_not_found.setVisibility(View.GONE);
                    Toasty.error(ActivityViewAllMarksDaily.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                }
                return true;

        }
        // Items other than Up and reload are left unhandled by returning false.
        return false;
    }

    /**
     * Background fetch that both parses the response and stages the table rows. Its returned
     * string drives onPostExecute: success, no_data, failed, or whatever status the server sent.
     */
    public class Get_marks extends AsyncTask<Void, Void, String> {
        String responseString = null;

        @Override
        protected String doInBackground(Void... params) {
            try {
                // The auth key and user type from the session go as request parameters.
                Map<String, Object> pars = new HashMap<>();
                pars.put("authentication_key", authkey);
                pars.put("user_type", user_type);
                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(url, pars);
                // A null reply from JsonParser is treated like a network error.
                if (jsonObjectDesignPosts == null) {
                    responseString = "failed";
                } else {
                    responseString = jsonObjectDesignPosts.getString("status");
                    if ((responseString.equals("success"))) {
                        // The subject count sets the column count: one name column plus one per
                        // subject. Zero subjects gives no_data without staging any header.
                        int totalColums1 = jsonObjectDesignPosts.getJSONArray("subjects").length();
                        if (totalColums1 > 0) {
                            String[] subjectsArray = new String[totalColums1+1];
                            // sub_ids runs parallel to subjectsArray shifted by one, so subject
                            // j's name sits in column j+1 and its id at index j. The id later
                            // forms each student's mark key.
                            String[] sub_ids = new String[totalColums1];
                            subjectsArray[0] = "Subjects -><br>Students";
                            jsonArrayStudentList = jsonObjectDesignPosts.getJSONArray("subjects");
                            for (int j = 0; j < totalColums1; j++) {
                                JSONObject objStudent = jsonArrayStudentList.getJSONObject(j);
                                subjectsArray[j + 1] = objStudent.getString("name");
                                sub_ids[j] = objStudent.getString("sub_id");
                            }
                            LegacyTableView.insertLegacyTitle(subjectsArray);
                            // The header is already staged at this point, so an empty marks array
                            // still leaves a header that onPostExecute reads, even though the
                            // result becomes no_data.
                            int StudentMarks = jsonObjectDesignPosts.getJSONArray("marks").length();
                            if(StudentMarks > 0){
                                jsonArrayStudentList = jsonObjectDesignPosts.getJSONArray("marks");
                                for (int i = 0; i < StudentMarks; i++){
                                String[] secheduleTime = new String[totalColums1+1];
                                Marks marks = new Marks();
                                    JSONObject objStudent = jsonArrayStudentList.getJSONObject(i);
                                    marks.setName(objStudent.getString("name"));
                                    secheduleTime[0]= objStudent.getString("name");
                                    // For each student, the cell for subject k comes from the key
                                    // "mark_" plus that subject's id. For example, subjects with
                                    // ids 7 and 9 give a row of name, mark_7, mark_9. A student
                                    // missing a key throws JSONException, which turns the whole
                                    // result into failed.
                                    for (int k=0;k<totalColums1;k++) {
                                        marks.setMarks(objStudent.getString("mark_" + sub_ids[k]));
                                        secheduleTime[k+1]= objStudent.getString("mark_" + sub_ids[k]);
                                    }
                                    arrayOfMarks.add(marks);
                                    LegacyTableView.insertLegacyContent(secheduleTime);
                                }

                            }else{
                                responseString = "no_data";
                            }
                        }else{
                            responseString = "no_data";
                        }
                    }else{
                        // Any other status, such as keyerror, passes through unchanged.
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
        protected void onPostExecute(final String result) {
            // Clearing the reference lets the toolbar reload start a new fetch again.
            mAuthTask = null;
            // Staged header and rows are read, and the cell buffer emptied, on every outcome, so
            // rows staged before a failure do not come back with the next table.
            legacyTableView.setTitle(LegacyTableView.readLegacyTitle());
            legacyTableView.setContent(LegacyTableView.readLegacyContent());
            legacyTableView.build();
            // A closed screen has no window for the keyerror dialog below.
            if (isFinishing()) {
                return;
            }
            // On success the table is shown, unless no student rows were counted.
            if (result.equals("success")) {
                if(arrayOfMarks.size()== 0){
                    legacyTableView.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);
                    noitem.setText("No Marks Found");
                }else{
                    legacyTableView.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);
                }
            }else if(result.equals("no_data")){
                // no_data only hides the loading layout and, with no rows, shows the not-found
                // message. The table and reload layouts keep whatever visibility they had.
                if(arrayOfMarks.size()== 0){
                    loading_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);
                    noitem.setText("No Marks Found");
                }else{
                    reload_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                }
            }else if (result.equals("failed")) {
                // failed swaps the table for the reload layout so the user can retry.
                reload_layout.setVisibility(View.VISIBLE);
                legacyTableView.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);
                Toasty.error(ActivityViewAllMarksDaily.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
            }else if (result.equals("keyerror")) {
                Toasty.error(ActivityViewAllMarksDaily.this, getString(R.string.invalid_token), Toast.LENGTH_SHORT, true).show();
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityViewAllMarksDaily.this);
                builder.setTitle(getString(R.string.error_msg));
                builder.setIcon(R.drawable.fail);
                builder.setMessage(getString(R.string.invalid_token));
                // The dialog cannot be cancelled, so the only way out is the button, which signs
                // the user out.
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.Ok_txt),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Blanking USER_ID in the session, then starting ActivityGetMobile
                                // with CLEAR_TOP and NEW_TASK and finishing this screen, sends the
                                // user back to sign in.
                                common.setSession(ConstValue.USER_ID, "");
                                Intent i = new Intent(ActivityViewAllMarksDaily.this, ActivityGetMobile.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |   Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                                finish();
                            }
                        });
                builder.show();
            }else {
                // Any status not matched above is shown the same way as failed.
                reload_layout.setVisibility(View.VISIBLE);
                legacyTableView.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);
                Toasty.error(ActivityViewAllMarksDaily.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
            }
        }
    }
    /**
     * Installs the layout's toolbar as the action bar and enables the Up arrow, which arrives as
     * android.R.id.home in onOptionsItemSelected.
     */
    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }
}
