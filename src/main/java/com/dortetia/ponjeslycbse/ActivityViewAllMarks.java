/*
 * Shows one exam's marks for one class as a scrollable table. onCreate reads the class id, exam id
 * and exam name from the launching intent, builds the request URL from them and starts the
 * Get_marks background task when a network is available. The task posts the stored session key and
 * user type, turns the JSON reply into a header row and one row per student staged in
 * LegacyTableView's static buffers, and returns a status string. onPostExecute builds the table
 * from those buffers and picks which of the table, loading, empty, reload or token-error views to
 * show. mAuthTask is set only while a fetch is running, and the reload button and reload menu item
 * start no new fetch while it is set.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityViewAllMarks extends AppCompatActivity {

    private ActionBar actionBar;

    private LegacyTableView legacyTableView;
    private RelativeLayout lyt_not_found,reload_layout,loading_layout;
    private TextView noitem;

    /**
     * Holds the running fetch; it is assigned when a fetch starts and set back to null first thing
     * in onPostExecute, and both reload paths return early while it is non-null.
     */
    private Get_marks mAuthTask = null;

    private SearchView search;
    private View parent_view;

    private String authkey;
    private String user_type;
    private String center_url;
    private String center_name;

    private String url;
    private String sms_url;
    private Button save_btn;

    private String exam_name;
    public DatabaseHandler db;
    CommonClass common;
    private Marks objmarks;
    /**
     * Both ids come from intent extras and default to 0 when an extra is absent; both go into the
     * request URL, and Class_ids also feeds the subtitle lookup in the database.
     */
    private int exam_ids,Class_ids;

    /**
     * Last parsed server reply, written on the background thread and read only inside
     * doInBackground.
     */
    JSONObject jsonObjectDesignPosts;
    /**
     * Reused for two arrays: first the "subjects" array for the header, then the "marks" array for
     * the student rows.
     */
    JSONArray jsonArrayStudentList;
    private String max_mark,pass_mark,sendsms,nomarks;

    List<Subjects> arrayOfSubjects;
    /**
     * One Marks object per student row; onPostExecute uses its size to choose between the table
     * and the "No Marks Found" message.
     */
    List<Marks> arrayOfMarks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marks);
        parent_view = findViewById(android.R.id.content);

        legacyTableView = (LegacyTableView) findViewById(R.id.mark_view);
        lyt_not_found = (RelativeLayout) findViewById(R.id.lyt_not_found);
        loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);
        reload_layout = (RelativeLayout) findViewById(R.id.reload_layout);
        noitem= (TextView) findViewById(R.id.noitem);

        arrayOfMarks = new ArrayList<>();
        arrayOfSubjects = new ArrayList<Subjects>();

        db = new DatabaseHandler(ActivityViewAllMarks.this);

        Intent intent = getIntent();
        Class_ids = intent.getIntExtra("CLASS_ID", 0);
        exam_ids = intent.getIntExtra("EXAM_ID", 0);
        exam_name = intent.getStringExtra("EXAM_NAME");

        // initToolbar must run before the next two lines, because it is what assigns actionBar.
        initToolbar();
        actionBar.setTitle(exam_name);
        actionBar.setSubtitle(db.getclassname(Class_ids));

        common = new CommonClass(this);
        authkey = common.getSession(ConstValue.USER_AUTHKEY);
        center_url = common.getSession(ConstValue.CENTRE_URL);
        user_type = common.getSession(ConstValue.USER_TYPE);
        center_name = common.getSession(ConstValue.CENTRE_NAME);

        // For class 3 and exam 7 the path suffix is "3/7", appended to the GET_VIEW_ALL_MARKS
        // base.
        url = ConstValue.GET_VIEW_ALL_MARKS + String.valueOf(Class_ids)+"/"+String.valueOf(exam_ids);

        // When offline no task is created, so mAuthTask stays null and a tap on the reload layout
        // can still start the first fetch.
        if (JsonUtils.isNetworkAvailable(ActivityViewAllMarks.this)) {
            mAuthTask = new Get_marks();
            mAuthTask.execute((Void) null);
        }else{
            legacyTableView.setVisibility(View.GONE);
            reload_layout.setVisibility(View.VISIBLE);
            loading_layout.setVisibility(View.GONE);
            lyt_not_found.setVisibility(View.GONE);
            Toasty.error(ActivityViewAllMarks.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
        }

        reload_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap while a fetch is running is ignored, so two tasks never stage rows into
                // the shared table buffers at once.
                if (mAuthTask != null) return;
                if (JsonUtils.isNetworkAvailable(ActivityViewAllMarks.this)) {
                    // Lists are emptied before refetching so that the row count checked in
                    // onPostExecute reflects only the new reply.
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
                    Toasty.error(ActivityViewAllMarks.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                }
            }
        });

        // Styling is applied once here; the header and rows are attached later, when onPostExecute
        // calls build().
        legacyTableView.setTheme(LegacyTableView.CUSTOM);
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

    /**
     * Attaches the layout toolbar as the action bar and enables the up arrow, which is handled in
     * onOptionsItemSelected.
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
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow behaves like back, and action_reload repeats the reload-layout logic; any
        // other item returns false so the framework handles it.
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_reload:
                if (mAuthTask != null) return true;
                if (JsonUtils.isNetworkAvailable(ActivityViewAllMarks.this)) {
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
                    Toasty.error(ActivityViewAllMarks.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                }
                return true;
        }
        return false;
    }

    /**
     * doInBackground does the network call and parsing off the UI thread, filling outer fields and
     * LegacyTableView's static buffers; onPostExecute runs on the UI thread. The result is
     * "success", "no_data", "failed" or any other status string the server sent back.
     */
    public class Get_marks extends AsyncTask<Void, Void, String> {

        String responseString = null;

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Request body: the session auth key and user type saved by CommonClass.
                Map<String, Object> data = new HashMap<>();
                data.put("authentication_key",authkey);
                data.put("user_type",user_type);

                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(url,data);

                // A null reply is treated the same way as an IO or JSON error.
                if(jsonObjectDesignPosts==null)
                {
                    responseString="failed";
                }else{
                    responseString = jsonObjectDesignPosts.getString("status");
                    // A status other than "success" is passed through unchanged, so "keyerror"
                    // reaches the invalid-token dialog and any unknown value falls into the final
                    // else of onPostExecute.
                    if (responseString.equals("success")){
                    int subject_len = jsonObjectDesignPosts.getJSONArray("subjects").length();
                    if(subject_len>0){

                        // Columns: student name, one per subject, total, percent
                        String[] title = new String[subject_len+3];
                        // Holds each subject's sub_id in header order, so cell k+1 of every row
                        // lines up with column k+1. With 4 subjects, title has 7 slots: name at 0,
                        // subjects at 1 to 4, Total at 5 and Percent at 6.
                        String[] id = new String[subject_len];
                        title[0]="Students | Subjects";

                        Marks obj = null;
                        jsonArrayStudentList = jsonObjectDesignPosts.getJSONArray("subjects");
                            for (int p=0;p<subject_len;p++){
                                JSONObject jsonObject = jsonArrayStudentList.getJSONObject(p);
                                title[p+1] = jsonObject.getString("name");
                                id[p] = jsonObject.getString("sub_id");
                            }
                        title[subject_len+1]="Total";
                        title[subject_len+2]="Percent";
                        // Staged in a static buffer and not shown until readLegacyTitle in
                        // onPostExecute.
                        LegacyTableView.insertLegacyTitle(title);

                        int marks_len = jsonObjectDesignPosts.getJSONArray("marks").length();
                        // With subjects but no students the header is already staged, yet the
                        // result becomes "no_data".
                        if(marks_len>0){

                            jsonArrayStudentList = jsonObjectDesignPosts.getJSONArray("marks");
                            for (int s=0;s<marks_len;s++){
                                String[] content = new String[subject_len+3];
                                obj = new Marks();
                                JSONObject jsonObject = jsonArrayStudentList.getJSONObject(s);
                                obj.setName(jsonObject.getString("name"));
                                content[0] = jsonObject.getString("name");
                                // The total cell combines two fields, for example "312 / 400".
                                content[subject_len+1] = jsonObject.getString("total_marks")+" / "+jsonObject.getString("total_fullmarks");
                                content[subject_len+2] = jsonObject.getString("percent");
                                for (int k=0;k<subject_len;k++) {
                                    // Marks are looked up by key "mark_" plus the sub_id, so
                                    // sub_id "12" reads "mark_12"; a missing key throws
                                    // JSONException and turns the whole fetch into "failed", even
                                    // though earlier rows were already staged.
                                    String mark = jsonObject.getString("mark_"+id[k]);
                                    obj.setMarks(mark);
                                    content[k+1]= jsonObject.getString("mark_"+id[k]);
                                }
                                // The list is filled on the background thread; the UI thread reads
                                // it only in onPostExecute, after this method has returned.
                                arrayOfMarks.add(obj);
                                LegacyTableView.insertLegacyContent(content);
                            }
                        }else{
                            responseString = "no_data";
                        }
                    }else{
                        // With no subjects nothing is staged at all.
                        responseString = "no_data";
                    }

                    }else {
                        responseString = jsonObjectDesignPosts.getString("status");
                    }
                }
            } catch (IOException e1) {
                e1.printStackTrace();
                responseString = "failed";
            } catch (JSONException e2) {
                e2.printStackTrace();
                responseString = "failed";
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(final String success) {
            // Cleared before the early return below, so a reload is possible again whatever the
            // outcome.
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
            if (success.equals("success")) {
                // The title and subtitle are set again from the same intent values used in
                // onCreate.
                actionBar.setTitle(exam_name);
                actionBar.setSubtitle(db.getclassname(Class_ids));
                if(arrayOfMarks.size()==0){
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
            } else if (success.equals("no_data")) {
                // Only the loading and empty views change here; the table and reload views keep
                // the state the reload path gave them.
                if(arrayOfMarks.size()==0){
                    loading_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);
                    noitem.setText("No Marks Found");
                }else{
                    reload_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                }
            } else if (success.equals("failed")) {
                // Shows the reload layout so that a tap can retry the fetch.
                reload_layout.setVisibility(View.VISIBLE);
                legacyTableView.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);
                Toasty.error(ActivityViewAllMarks.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
            } else if(success.equals("keyerror")) {
                Toasty.error(ActivityViewAllMarks.this, getString(R.string.invalid_token), Toast.LENGTH_SHORT, true).show();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityViewAllMarks.this);
                alertDialogBuilder.setTitle(getString(R.string.error_msg));
                alertDialogBuilder.setIcon(R.drawable.fail);
                alertDialogBuilder
                        .setMessage(getString(R.string.invalid_token))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                common.setSession(ConstValue.USER_ID, "");
                                Intent intent = new Intent(ActivityViewAllMarks.this, ActivityGetMobile.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }
                        });
                alertDialogBuilder.show();
            }else {
                // Any other status string is handled the same way as "failed".
                reload_layout.setVisibility(View.VISIBLE);
                legacyTableView.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);
                Toasty.error(ActivityViewAllMarks.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
            }
        }
    }
}
