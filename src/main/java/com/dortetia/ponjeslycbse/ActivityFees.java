/*
 * Fetches one student's fee totals and payment history from the server and shows them as text
 * lines above a table. onCreate takes the Student from the "STUDENT" intent extra, reads the auth
 * key and user type from the session, styles the toolbar and table, and starts a GetNotTask when
 * the network is available. The task posts the session values to GET_FEES plus the student id,
 * fills the amount fields and arrayOfFees on the background thread, and queues one row per payment
 * through LegacyTableView's static content calls. onPostExecute then builds the table and picks
 * which layouts are visible from the returned status string. A tap on the reload layout or the
 * menu reload action clears the list and starts a new task.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dortetia.ponjeslycbse.models.Fees;
import com.dortetia.ponjeslycbse.models.Student;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFees extends AppCompatActivity {

    CommonClass common;
    DatabaseHandler db;
    private View parent_view;
    /**
     * Last parsed server response; written in doInBackground and only read there.
     */
    JSONObject jsonObjectDesignPosts;
    /**
     * The response's "fees" array; it is set only when that array has at least one entry.
     */
    JSONArray jsonArrayNotiList;
    /**
     * Amount strings are copied unchanged from the response in doInBackground and read in
     * onPostExecute, where each gets a "₹." prefix for display.
     */
    private String student_id,page_title,authkey,user_type,page_subtitle,url,center_name,total_amount,paid_amount,discount_amount,balance_amount,transport,hostel;
    private TextView totala,totalp,totalb,noitem,discount,vanamt,hostelamt;
    /**
     * Non-null from the start of a fetch until onPostExecute runs; the menu reload action checks
     * it so a second task is not started while one is running.
     */
    private GetNotTask mAuthTask = null;
    private ActionBar actionBar;
    /**
     * Holds one Fees per entry of the response "fees" array; onPostExecute uses its size to choose
     * between the empty message and the table.
     */
    List<Fees> arrayOfFees;
    private RelativeLayout lyt_not_found,clickloadmore,loading_layout,reload_layout,bottomLayout;

    /**
     * Length of the "fees" array in the last successful response; zero turns the result into
     * "no_data".
     */
    private int noticount;
    /**
     * Starts false, so on failure the reload layout is shown rather than the load-more layout.
     */
    private boolean loadings = false;
    private LegacyTableView legacyTableView;

    private LinearLayout mark_views;
    private FloatingActionButton fab;
    private Student stud;
    View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fees);
        parent_view = findViewById(android.R.id.content);
        legacyTableView = findViewById(R.id.mark_view);

        lyt_not_found = findViewById(R.id.lyt_not_found);
        clickloadmore = findViewById(R.id.clickloadmore);
        loading_layout = findViewById(R.id.loading_layout);
        reload_layout = findViewById(R.id.reload_layout);
        bottomLayout = findViewById(R.id.bottom_loading);

        mark_views = findViewById(R.id.mark_views);
        noitem = findViewById(R.id.noitem);

        totala = findViewById(R.id.totala);
        totalp = findViewById(R.id.totalp);
        totalb = findViewById(R.id.totalb);
        discount = findViewById(R.id.discount);
        vanamt = findViewById(R.id.vanamt);
        hostelamt = findViewById(R.id.hostelamt);
        // The caller must put a Student under "STUDENT"; its integer id becomes the string
        // appended to the fees URL.
        stud = (Student)getIntent().getSerializableExtra("STUDENT");
        student_id = Integer.toString(stud.getStudent_id());
        page_title ="Fees";


        common = new CommonClass(ActivityFees.this);
        // These two session values are sent as "authentication_key" and "user_type" with every
        // fees request.
        authkey = common.getSession(ConstValue.USER_AUTHKEY);
        user_type = common.getSession(ConstValue.USER_TYPE);
        center_name = common.getSession(ConstValue.CENTRE_NAME);

        initToolbar();
         // The list must exist before the first task starts, because doInBackground adds to it.
         arrayOfFees = new ArrayList<Fees>();
        db = new DatabaseHandler(this);
        if (JsonUtils.isNetworkAvailable(ActivityFees.this)) {
            // For a student id of 42 the request goes to GET_FEES followed directly by "42".
            url = ConstValue.GET_FEES +student_id;
            mAuthTask = new GetNotTask();
            mAuthTask.execute((Void) null);
        } else {
            // Offline at start: only the reload layout stays visible, so the user can retry by
            // tapping it.
            mark_views.setVisibility(View.GONE);
            reload_layout.setVisibility(View.VISIBLE);
            loading_layout.setVisibility(View.GONE);
            lyt_not_found.setVisibility(View.GONE);
            Toasty.error(this, "No Internet.", Toast.LENGTH_SHORT, true).show();
        }

        // Tapping the reload layout repeats the network check and the fetch. Unlike the menu
        // action, it does not check whether a task is already running.
        reload_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (JsonUtils.isNetworkAvailable(ActivityFees.this)) {
                    url = ConstValue.GET_FEES +student_id;
                    // Emptied so rows from the previous fetch are not counted again in the list
                    // size checks.
                    arrayOfFees.clear();
                    mark_views.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);
                    mAuthTask = new GetNotTask();
                    mAuthTask.execute((Void) null);
                } else {
                    mark_views.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.VISIBLE);
                    lyt_not_found.setVisibility(View.GONE);
                    Toasty.error(ActivityFees.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                }
            }
        });



        // Five column titles, matching the five values passed for each row in doInBackground.
        LegacyTableView.insertLegacyTitle("#", "Date", "Amount", "Description","Mode");

        legacyTableView.setTheme(LegacyTableView.CUSTOM);
        // The titles are set here, before any content; rows are attached later in onPostExecute.
        legacyTableView.setTitle(LegacyTableView.readLegacyTitle());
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
        // menu_refresh supplies the action_reload item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        switch (item.getItemId()){
            // The home item is the up arrow enabled in initToolbar; it behaves like the back
            // button.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_reload:
                // A fetch is still running; it will fill the list and table itself.
                if (mAuthTask != null) {
                    return true;
                }
                if (JsonUtils.isNetworkAvailable(this)) {
                    // Same steps as the reload layout tap: rebuild the URL, clear the list, show
                    // the loading layout, then start a new task.
                    url = ConstValue.GET_FEES +student_id;

                    arrayOfFees.clear();
                    mark_views.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);
                    mAuthTask = new GetNotTask();
                    mAuthTask.execute((Void) null);
                } else {
                    mark_views.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.VISIBLE);
                    lyt_not_found.setVisibility(View.GONE);
                    Toasty.error(this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                }
                return true;
        }

        // Items not handled here return false, leaving them to default handling.
        return false;
    }

    /**
     * Called from onCreate after page_title is set, so the toolbar shows "Fees" with an up arrow.
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(page_title);
    }


    /**
     * Returns "success", "no_data" or "failed", or else the server's own status string, such as
     * "keyerror"; onPostExecute branches on that value.
     */
    public class GetNotTask extends AsyncTask<Void, Void, String> {
        String responseString = null;

        @Override
        protected String doInBackground(Void... arg0) {
            try {
                // The request carries only the session key and user type; the student id is
                // already part of the URL.
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("authentication_key", authkey);
                params.put("user_type", user_type);



                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(url, params);
                // A null response is reported as "failed", the same as an exception.
                if (jsonObjectDesignPosts == null){
                    responseString = "failed";
                } else {
                    responseString = jsonObjectDesignPosts.getString("status");
                    // Any status other than "success" skips parsing and is passed through
                    // unchanged.
                    if (responseString.equals("success")) {
                        // getString throws JSONException if a key is missing, and the catch below
                        // turns that into "failed".
                        total_amount = jsonObjectDesignPosts.getString("total_amount");
                        paid_amount = jsonObjectDesignPosts.getString("paid_amount");
                        discount_amount = jsonObjectDesignPosts.getString("discount_amount");
                        transport = jsonObjectDesignPosts.getString("transport");
                        hostel = jsonObjectDesignPosts.getString("hostel");
                        balance_amount = jsonObjectDesignPosts.getString("balance_amount");
                        // The "fees" array must be present even when empty, since a missing key
                        // also throws.
                        noticount = jsonObjectDesignPosts.getJSONArray("fees").length();
                        if (noticount > 0) {
                            jsonArrayNotiList = jsonObjectDesignPosts.getJSONArray("fees");

                            // Each row is added to both the list and the table content, so the two
                            // stay in the same order.
                            for (int i = 0; i < noticount; i++) {
                                Fees pj = new Fees();
                                JSONObject jobj = jsonArrayNotiList.getJSONObject(i);
                                pj.setAmount(jobj.getString("amount"));
                                pj.setDescription(jobj.getString("description"));
                                pj.setMode(jobj.getString("mode"));
                                pj.setTimestamp(jobj.getString("timestamp"));


                                arrayOfFees.add(pj);

                                // Rows are numbered from 1: entry i = 0 gets "1", and an amount of
                                // "500" is shown as "₹.500".
                                LegacyTableView.insertLegacyContent(String.valueOf(i+1),pj.getTimestamp(),"₹."+pj.getAmount(),pj.getDescription(),pj.getMode());
                            }
                        } else {

                            // An empty "fees" array gives "no_data", even though the totals above
                            // were already stored.
                            responseString = "no_data";

                        }
                    } else {
                        // Keeps the server's status, for example "keyerror", so onPostExecute can
                        // react to it.
                        responseString = jsonObjectDesignPosts.getString("status");
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                // Network and parse errors both become "failed"; rows added before the error stay
                // in the list.
                responseString = "failed";
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(final String success) {

            // Cleared first, so the menu reload works again even if the early return below is
            // taken.
            mAuthTask = null;

            // Attaches every row queued through insertLegacyContent, whatever the status, and
            // build() draws them.
            legacyTableView.setContent(LegacyTableView.readLegacyContent());

            // Render the collected rows in the table
            legacyTableView.build();
            // A closed screen has no window for the keyerror dialog below.
            if (isFinishing()) {
                return;
            }

            if (success.equals("success")){

                totala.setText("Total Amount: ₹."+total_amount);
                totalp.setText("Paid Amount: ₹."+paid_amount);
                // The discount line is set only when the value is not exactly "0", so "0.00" would
                // still be shown; otherwise the view keeps its layout text.
                if (!discount_amount.equals("0")) {
                    discount.setText("Discount: ₹."+discount_amount);
                }
                // An empty transport or hostel value hides its line instead of showing an empty
                // amount.
                if (!transport.equals("")) {
                    vanamt.setText("Transport: ₹."+transport);
                    vanamt.setVisibility(View.VISIBLE);
                }else {
                    vanamt.setVisibility(View.GONE);
                }
                if (!hostel.equals("")) {
                    hostelamt.setText("Hostel: ₹."+hostel);
                    hostelamt.setVisibility(View.VISIBLE);
                }else {
                    hostelamt.setVisibility(View.GONE);
                }
                // The due amount is always shown on success, with no check for zero.
                totalb.setText("Due: ₹."+balance_amount);

                    // An empty list hides the table and shows the "No Fee Details" message;
                    // otherwise the table container is shown and every progress or retry layout is
                    // hidden.
                    if (arrayOfFees.size() == 0) {
                        mark_views.setVisibility(View.VISIBLE);
                        legacyTableView.setVisibility(View.GONE);

                        loading_layout.setVisibility(View.GONE);
                        reload_layout.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                        clickloadmore.setVisibility(View.GONE);
                        lyt_not_found.setVisibility(View.VISIBLE);
                        noitem.setText("No Fee Details");


                    } else {
                        mark_views.setVisibility(View.VISIBLE);
                        reload_layout.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                        clickloadmore.setVisibility(View.GONE);
                        loading_layout.setVisibility(View.GONE);
                        lyt_not_found.setVisibility(View.GONE);

                    }


            } else if (success.equals("no_data")) {
                // The totals parsed before the empty check are not written to the text views in
                // this branch.
                if (arrayOfFees.size() == 0) {

                    loading_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);
                    noitem.setText("No Fee Details");

                } else {
                    reload_layout.setVisibility(View.GONE);
                    clickloadmore.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                }


            } else if (success.equals("failed")) {
                // On failure the retry control depends on loadings; the fee views are hidden
                // either way.
                if (!loadings) {
                    reload_layout.setVisibility(View.VISIBLE);
                } else {
                    clickloadmore.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                }
                mark_views.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);

                Toasty.error(ActivityFees.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();

            }  else if (success.equals("keyerror")) {

                // An invalid token gets both a toast and a dialog that cannot be dismissed without
                // pressing OK.
                Toasty.error(ActivityFees.this, getString(R.string.invalid_token), Toast.LENGTH_SHORT, true).show();

                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityFees.this);
                builder.setTitle(getString(R.string.error_msg));
                builder.setIcon(R.drawable.fail);
                builder.setMessage(getString(R.string.invalid_token));
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.Ok_txt),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {

                                // Pressing OK clears the stored user id, opens ActivityGetMobile
                                // with NEW_TASK and CLEAR_TOP flags, and closes this screen.
                                common.setSession(ConstValue.USER_ID, "");
                                Intent i = new Intent(ActivityFees.this, ActivityGetMobile.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                finish();
                            }
                        });
                builder.show();
            } else {
                // Any other status is handled like "failed": retry control, hidden content, error
                // toast.
                if (!loadings) {
                    reload_layout.setVisibility(View.VISIBLE);
                } else {
                    clickloadmore.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                }
                mark_views.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);

                Toasty.error(ActivityFees.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
            }
        }

    }


}
