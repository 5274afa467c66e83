/*
 * Shows one exam's timetable for one class as a three-column table of date, subject and time.
 * onCreate reads the class and exam ids and names from the launching intent and builds the request
 * URL from them. It starts GetNotTask if a network is available and shows the reload panel if not.
 * The task posts the stored auth key and user type and turns each timetable entry into a row
 * through LegacyTableView's static buffers. It returns a status string, and onPostExecute maps
 * that status to which of the table, empty, reload and loading panels is visible; a keyerror
 * status ends in a dialog that sends the user to ActivityGetMobile.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dortetia.ponjeslycbse.models.Exams;
import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.dortetia.ponjeslycbse.utils.DatabaseHandler;
import com.dortetia.ponjeslycbse.utils.JsonParser;
import com.dortetia.ponjeslycbse.utils.JsonUtils;
import com.dortetia.ponjeslycbse.utils.Tools;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.levitnudi.legacytableview.LegacyTableView;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityExamTimetable extends AppCompatActivity {
    private LegacyTableView legacyTableView;
    View view;
    private RelativeLayout lyt_not_found;
    private String authkey;
    private RelativeLayout loading_layout, bottomLayout;
    private RelativeLayout reload_layout;
    private View parent_view;
    private ActionBar actionBar;
    /**
     * Holds the running fetch and is reset to null in onPostExecute, so while it is non-null the
     * refresh menu item does nothing.
     */
    private GetNotTask mAuthTask = null;
    JSONArray jsonArrayNotiList;
    private TextView noitem;
    /**
     * Picks which panel a failed fetch reveals: the reload panel when false, the load-more panel
     * when true.
     */
    private boolean loadings = false;
    private String user_type;
    Exams notitem;
    private String url;
    private Exams exam;
    private FloatingActionButton fab;
    private String page_title;
    private String page_subtitle;
    private RelativeLayout clickloadmore;
    CommonClass common;
  private int exam_id,class_id;
    private String exam_name,class_name;

    JSONObject jsonObjectDesignPosts;
    /**
     * Number of entries in the last examtimetable array read; onPostExecute uses it to choose
     * between the table and the empty panel.
     */
    private int noticount;
  DatabaseHandler db;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marks);
        parent_view = findViewById(android.R.id.content);
        legacyTableView = findViewById(R.id.mark_view);
        lyt_not_found = findViewById(R.id.lyt_not_found);
        clickloadmore = findViewById(R.id.clickloadmore);
        loading_layout = findViewById(R.id.loading_layout);
        reload_layout = findViewById(R.id.reload_layout);
        bottomLayout = findViewById(R.id.bottom_loading);
        noitem = findViewById(R.id.noitem);
        Intent intent = getIntent();
        // A missing extra falls back to 0, so the URL then ends in 0/0.
        class_id = intent.getIntExtra("CLASS_ID", 0);
        exam_id = intent.getIntExtra("EXAM_ID", 0);
        exam_name = intent.getStringExtra("EXAM_NAME");
        class_name = intent.getStringExtra("CLASS_NAME");
        common = new CommonClass(this);
        // These session values are sent with every fetch; a keyerror reply leads the user back to
        // ActivityGetMobile to obtain new ones.
        authkey = common.getSession(ConstValue.USER_AUTHKEY);
        user_type = common.getSession(ConstValue.USER_TYPE);
        initToolbar();
        db = new DatabaseHandler(this);

        // The path ends in class id then exam id, so class 3 and exam 7 give GET_EXAM_TIMETABLE
        // followed by 3/7.
        url = ConstValue.GET_EXAM_TIMETABLE +Integer.toString(class_id)+"/"+Integer.toString(exam_id);
       // The task is started before the table title is inserted below. This is still correct
       // because onPostExecute runs on this same main thread and cannot run until onCreate
       // returns.
       if(JsonUtils.isNetworkAvailable(this))
        {
            mAuthTask = new GetNotTask();
            mAuthTask.execute((Void) null);
        }
        else
        {
            legacyTableView.setVisibility(View.GONE);
            reload_layout.setVisibility(View.VISIBLE);
            loading_layout.setVisibility(View.GONE);
            lyt_not_found.setVisibility(View.GONE);
            Toasty.error(this, "No Internet.",
                    Toast.LENGTH_SHORT, true).show();
        }
        // Tapping the reload panel checks the network again, then either shows the spinner and
        // starts a fresh task or shows the panel again with a toast.
        reload_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(JsonUtils.isNetworkAvailable(ActivityExamTimetable.this))
                {
                    legacyTableView.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);
                    mAuthTask = new GetNotTask();
                    mAuthTask.execute((Void) null);
                }
                else
                {
                    legacyTableView.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.VISIBLE);
                    lyt_not_found.setVisibility(View.GONE);
                    Toasty.error(ActivityExamTimetable.this, "No Internet.",
                            Toast.LENGTH_SHORT, true).show();
                }

            }
        });
        // Stores the column titles in LegacyTableView's static buffer; onPostExecute reads them
        // back with readLegacyTitle before building the table.
        LegacyTableView.insertLegacyTitle( "Date", "Subject", "Time");

        // Styling only; all of these setters run before build() is called in onPostExecute.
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the home and reload items as handled; any other item falls through
        // to return false.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();

                return true;
            case R.id.action_reload:
                // A fetch is already in flight, so the tap is consumed without starting a second
                // task.
                if (mAuthTask != null) {
                    return true;
                }
                if (JsonUtils.isNetworkAvailable(this)) {
                    legacyTableView.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);
                    mAuthTask = new GetNotTask();
                    mAuthTask.execute((Void) null);
                } else {
                    legacyTableView.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.VISIBLE);
                    lyt_not_found.setVisibility(View.GONE);
                    Toasty.error(ActivityExamTimetable.this, "No Internet.",
                            Toast.LENGTH_SHORT, true).show();

                }
                return true;
            default:
        }


        return false;
    }

    /**
     * Relies on exam_name and class_name already having been read from the intent, which is why
     * onCreate calls this after reading the extras. A null name just leaves the title or subtitle
     * empty.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(exam_name);
        actionBar.setSubtitle(class_name);

    }

    /**
     * Runs the request off the main thread and reduces the reply to one status string: failed,
     * no_data, success, or whatever other status the server sent.
     */
    public class GetNotTask extends AsyncTask<Void, Void, String> {

        String responseString = null;
        @Override
        protected String doInBackground(Void... params) {

            try{

                // The auth key and user type are sent as request parameters alongside the URL.
                Map<String, Object> mp = new HashMap<String, Object>();
                mp.put("authentication_key",authkey);
                mp.put("user_type",user_type);

                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(url,mp);

                // A null reply from the parser is treated the same as a network error.
                if(jsonObjectDesignPosts == null){
                    responseString = "failed";
                }else {
                    // A reply without a status key makes getString throw JSONException, which the
                    // catch below turns into failed.
                    responseString = jsonObjectDesignPosts.getString("status");

                    if (responseString.equals("success")){

                        JSONArray courseArray = jsonObjectDesignPosts.getJSONArray("examtimetable");
                        // The array is read once here just to count it and read again below to
                        // fill the table. An empty array turns a success status into no_data.
                        noticount = courseArray.length();
                        if (noticount > 0) {
                            jsonArrayNotiList = jsonObjectDesignPosts.getJSONArray("examtimetable");
                            // Each timetable entry becomes one row: date, subject, time
                            for (int i = 0; i < noticount; i++) {
                                JSONObject nObject = jsonArrayNotiList.getJSONObject(i);
                                // Every field is read with getString, so one entry missing date,
                                // subject or time aborts the loop with JSONException and the
                                // result becomes failed.
                                LegacyTableView.insertLegacyContent(nObject.getString("date"),nObject.getString("subject"),nObject.getString("time"));


                            }
                        } else
                            responseString = "no_data";
                    }else {
                        // Passes any non-success status through unchanged, so for example keyerror
                        // reaches the dialog branch in onPostExecute.
                        responseString = jsonObjectDesignPosts.getString("status");
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
                responseString = "failed";
            } catch (JSONException e) {
                e.printStackTrace();
                responseString = "failed";
            }
            // A reply that parses but takes none of the branches above is still one of the strings
            // handled in onPostExecute.
            return responseString;
        }

        @Override
        protected void onPostExecute(final String success) {
            // Cleared first so the refresh item works again whatever the outcome.
            mAuthTask = null;
            // The table is built from the static buffers on every result, even a failed one; only
            // the visibility switches below decide whether it is shown.
            legacyTableView.setTitle(LegacyTableView.readLegacyTitle());
            legacyTableView.setContent(LegacyTableView.readLegacyContent());

            legacyTableView.build();
            // A closed screen has no window for the keyerror dialog below.
            if (isFinishing()) {
                return;
            }

            // Each branch sets visibility itself, so the table appears only when a success result
            // follows a non-empty array.
            if (success.equals("success"))
            {
                // A success result always comes with a non-empty array, since an empty one becomes
                // no_data in doInBackground.
                if(noticount == 0){

                    legacyTableView.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    clickloadmore.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);
                }
                else{
                    legacyTableView.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    clickloadmore.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);
                }

            }
            else if(success.equals("no_data"))
            {
                // Only the empty panel is shown, with its text replaced; the table stays hidden
                // from the earlier loading state.
                if (noticount == 0) {
                    loading_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);
                    noitem.setText("No Timetable Added");
                }
                else
                {
                    reload_layout.setVisibility(View.GONE);
                    clickloadmore.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                }

            }
            else if(success.equals("failed"))
            {
                // The reload panel is shown because no table was loaded before this attempt.
                if (!loadings) {
                    reload_layout.setVisibility(View.VISIBLE);
                } else {
                    clickloadmore.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                }
                legacyTableView.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);

                Toasty.error(ActivityExamTimetable.this, "Something went wrong, " +
                                "Try again!", Toast.LENGTH_SHORT,
                        true).show();
            }
            else if(success.equals("keyerror")){
                // The toast and the dialog carry the same invalid_token text; the dialog is the
                // one the user must act on.
                Toasty.error(ActivityExamTimetable.this, getString(R.string.invalid_token), Toast.LENGTH_SHORT,
                        true).show();
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityExamTimetable.this);
                builder.setTitle(getString(R.string.error_msg));
                builder.setIcon(R.drawable.fail);
                builder.setMessage(getString(R.string.invalid_token));
                // Not cancelable, so the only way out is the OK button, which logs the user out.
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.Ok_txt), new
                        DialogInterface.OnClickListener(){

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Invalid token: clear the session and return to login
                                common.setSession(ConstValue.USER_ID, "");

                                // ActivityGetMobile is opened to start sign-in again.
                                Intent i = new Intent(ActivityExamTimetable.this, ActivityGetMobile.class);
                                // CLEAR_TOP removes screens above an existing ActivityGetMobile,
                                // and finish closes this screen so Back cannot return to it.
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                                finish();
                            }
                        });
                builder.show();
            }
            else
            {
                // Any other server status, for example an error message other than keyerror, is
                // shown the same way as failed.
                if (!loadings) {
                    reload_layout.setVisibility(View.VISIBLE);
                } else {
                    clickloadmore.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                }
                legacyTableView.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);
                Toasty.error(ActivityExamTimetable.this, "Something went wrong, " +
                                "Try again!", Toast.LENGTH_SHORT,
                        true).show();
            }
        }


    }

}
