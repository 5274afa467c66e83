/*
 * Shows the syllabus portions of one exam for one class as a two-column Subject/Portion table.
 * onCreate reads the class and exam ids from the launching intent, builds the request URL from
 * them and, when the network is up, starts GetNotTask. The reload panel and the toolbar reload
 * action start the same task again. The task sends the session's authentication key and user type,
 * parses the JSON reply off the main thread and feeds each row into LegacyTableView's static
 * content. onPostExecute then builds the table from that content and switches which of the table,
 * loader, reload and not-found panels is visible, while a keyerror status ends the session and
 * sends the user to ActivityGetMobile.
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

public class ActivityExamPortions extends AppCompatActivity {
    private RelativeLayout reload_layout, bottomLayout, loading_layout, clickloadmore;
    private Exams exam;
    private View parent_view;
    private ActionBar actionBar;
    /**
     * Non-null only while a GetNotTask is in flight; onPostExecute resets it, and the toolbar
     * reload action checks it to ignore taps during a load.
     */
    private GetNotTask mAuthTask = null;
    private String page_title, page_subtitle, authkey, user_type;
    CommonClass common;
    private RelativeLayout lyt_not_found;
    private TextView noitem;
    DatabaseHandler db;
    JSONArray jsonArrayNotiList;
    JSONObject jsonObjectDesignPosts;
    /**
     * noticount is written in doInBackground and read in onPostExecute, which AsyncTask runs after
     * the background step, so the value set there is seen on the main thread.
     */
    private int noticount, class_id, exam_id;
    private String exam_name, class_name;
    private LegacyTableView legacyTableView;
    private String url;
    View view;
    /**
     * Chooses which retry control a failed load shows: false selects the full reload panel, true
     * the load-more button.
     */
    private boolean loadings = false;
    Exams notitem;
    private FloatingActionButton fab;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marks);
        parent_view = findViewById(android.R.id.content);
        legacyTableView = findViewById(R.id.mark_view);
        lyt_not_found = (RelativeLayout) findViewById(R.id.lyt_not_found);
        clickloadmore = (RelativeLayout) findViewById(R.id.clickloadmore);
        loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);
        reload_layout = findViewById(R.id.reload_layout);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_loading);
        noitem = (TextView) findViewById(R.id.noitem);
        Intent it = getIntent();
        // Missing extras fall back to 0 for the ids and null for the names, and the names become
        // the toolbar title and subtitle.
        class_id = it.getIntExtra("CLASS_ID",0);
        exam_id = it.getIntExtra("EXAM_ID",0);
        exam_name = it.getStringExtra("EXAM_NAME");
        class_name = it.getStringExtra("CLASS_NAME");
        common = new CommonClass(this);
        // Read once here and sent with every request this screen makes, including reloads.
        authkey = common.getSession(ConstValue.USER_AUTHKEY);
        user_type = common.getSession(ConstValue.USER_TYPE);
        initToolbar();
        db = new DatabaseHandler(this);
        // Built once and reused by every reload; for example class 5 and exam 2 give GET_PORTIONS
        // followed by "5/2".
        url = ConstValue.GET_PORTIONS+Integer.toString(class_id)+"/"+Integer.toString(exam_id);

        // Without a connection no request is made and only the reload panel is left visible, so
        // tapping it is the way to retry.
        if (JsonUtils.isNetworkAvailable(this)) {
            mAuthTask = new GetNotTask();
            mAuthTask.execute((Void) null);
        } else {
            legacyTableView.setVisibility(View.GONE);
            reload_layout.setVisibility(View.VISIBLE);
            loading_layout.setVisibility(View.GONE);
            lyt_not_found.setVisibility(View.GONE);
            Toasty.error(this, "No Internet.", Toast.LENGTH_SHORT, true).show();
        }

        // Shows the loader and starts a fresh task when the network is up, otherwise keeps the
        // reload panel and warns again.
        reload_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (JsonUtils.isNetworkAvailable(ActivityExamPortions.this)) {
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
                    Toasty.error(ActivityExamPortions.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                }

            }
        });

        // Runs after the task has started but before its onPostExecute, because that callback runs
        // on the main thread only once onCreate returns; the title goes into the same static store
        // that build() later reads.
        LegacyTableView.insertLegacyTitle("Subject", "Portion");

        // All styling is applied before the first build() in onPostExecute, for the same
        // main-thread ordering reason.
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
        legacyTableView.setTablePadding(20);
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
        // Supplies the action_reload item handled below.
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up arrow is enabled in initToolbar.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_reload:
                // A load is already running, so the tap is consumed without starting a second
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
                    Toasty.error(this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                }
                return true;
        }
        // Other items are left for the framework to handle.
        return false;
    }
    /**
     * Must run after exam_name and class_name are read from the intent, since it copies them into
     * the action bar.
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
     * Takes no input and returns a status string: success, no_data, failed, or any other status
     * the server sends, such as keyerror. The rows themselves are not in the result but are pushed
     * into LegacyTableView's static content.
     */
    public class GetNotTask extends AsyncTask<Void, Void, String> {
        String responseString = null;
        @Override
        protected String doInBackground(Void... params) {
            try {
                // Request parameters: the stored authentication key and user type.
                Map<String, Object> params1 = new HashMap<>();
                params1.put("authentication_key", authkey);
                params1.put("user_type", user_type);
                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(url, params1);
                // A null reply is treated like a network error.
                if (jsonObjectDesignPosts==null){
                    responseString="failed";
                }else {
                    responseString=jsonObjectDesignPosts.getString("status");

                    if (responseString.equals("success")) {
                        // A success reply without a portions array throws JSONException and ends
                        // as failed. Example: an array of three objects sets noticount to 3 and
                        // adds three Subject/Portion rows.
                        noticount = jsonObjectDesignPosts.getJSONArray("portions").length();
                        if (noticount > 0) {
                            jsonArrayNotiList = jsonObjectDesignPosts.getJSONArray("portions");
                            for (int i = 0; i < noticount; i++) {
                                JSONObject jsonobj = jsonArrayNotiList.getJSONObject(i);
                                // Each entry needs both the subject and portion keys; if either is
                                // absent, getString throws and the load reports failed.
                                LegacyTableView.insertLegacyContent(jsonobj.getString("subject"),jsonobj.getString("portion"));
                            }

                        } else {
                            // An empty list is reported as its own status so onPostExecute can
                            // show the not-found panel with its message.
                            responseString = "no_data";
                        }

                    }else {
                        // Any other status, for example keyerror, is returned unchanged for
                        // onPostExecute to match.
                        responseString=jsonObjectDesignPosts.getString("status");
                    }
                }
            } catch (IOException | JSONException  e) {
                e.printStackTrace();
                // Network and parse errors both collapse into failed.
                responseString="failed";
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(final String result) {
            // Cleared first so the toolbar reload action is accepted again, whatever the outcome.
            mAuthTask = null;
            // The table is built from the static title and content on every outcome, failures
            // included, and before the finishing check.
            legacyTableView.setTitle(LegacyTableView.readLegacyTitle());
            legacyTableView.setContent(LegacyTableView.readLegacyContent());
            legacyTableView.build();
            // A closed screen has no window for the keyerror dialog below.
            if (isFinishing()) {
                return;
            }

            // doInBackground returns success only with at least one row, so here the branch that
            // shows the table is the one taken.
            if (result.equals("success")) {
                if (noticount==0){
                    legacyTableView.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    clickloadmore.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);
                }else {
                    legacyTableView.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    clickloadmore.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);

                }
            }else if (result.equals("no_data")) {
                // noticount is 0 whenever doInBackground chose no_data itself; the not-found panel
                // then gets the No Portions Added text.
                if (noticount==0) {
                    loading_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);
                    noitem.setText("No Portions Added");
                } else {
                    reload_layout.setVisibility(View.GONE);
                    clickloadmore.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                }
            }
            else if (result.equals("failed")) {
                // Shows the retry control chosen by loadings and hides the table, loader and
                // not-found panel.
                if (!loadings){
                    reload_layout.setVisibility(View.VISIBLE);
                } else {
                    clickloadmore.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                }
                legacyTableView.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);
                Toasty.error(ActivityExamPortions.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
            }else if (result.equals("keyerror")){
                Toasty.error(ActivityExamPortions.this, getString(R.string.invalid_token), Toast.LENGTH_SHORT, true).show();
                // Not cancelable, so OK is the only way out: it clears the stored user id, starts
                // ActivityGetMobile with CLEAR_TOP and NEW_TASK, and finishes this screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityExamPortions.this);
                builder.setTitle(getString(R.string.error_msg));
                builder.setIcon(R.drawable.fail);
                builder.setMessage(getString(R.string.invalid_token));
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        common.setSession(ConstValue.USER_ID,"");
                        Intent in = new Intent(ActivityExamPortions.this, ActivityGetMobile.class);
                        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(in);
                        finish();
                    }

                });
                builder.show();
            }else {
                // Any status not matched above is handled the same way as failed.
                if (!loadings){
                    reload_layout.setVisibility(View.VISIBLE);
                } else {
                    clickloadmore.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                }
                legacyTableView.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);
                Toasty.error(ActivityExamPortions.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
            }

        }

    }
}
