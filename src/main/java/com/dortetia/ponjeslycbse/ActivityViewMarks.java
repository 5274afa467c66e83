/*
 * Shows the marks recorded for one class, exam and subject, fetched from a server. onCreate reads
 * the three ids and two names from the launching Intent and builds the request url from them. If a
 * network is available it starts the Get_marks background task; otherwise it shows the reload
 * panel. Get_marks posts the session key and user type, fills the shared arrayOfMarks list and
 * returns a status word. onPostExecute maps that word to one visible panel or to a forced logout.
 * The search box filters the adapter, and the save button hands the same ids on to
 * ActivityGetMarks.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityViewMarks extends AppCompatActivity {

    /**
     * Used here only to look up the class name shown in the title after a successful fetch.
     */
    public DatabaseHandler db;
    private View parent_view;
    private ActionBar actionBar;
    private RecyclerView recyclerView;
    private StudentsMarkListViewAdapter mAdapter;
    CommonClass common;
    private String authkey;
    private String url;
    /**
     * Taken from Intent extras with a default of 0 when an extra is absent, then joined into the
     * request url.
     */
    private int subj_id, exam_ids, Class_ids;
    private Button save_btn;
    private Marks objmarks;
    /**
     * Holds the parsed server response; it is written and read only inside the background task.
     */
    JSONObject jsonObjectDesignPosts;
    JSONArray jsonArrayStudentList;
    private String sendsms;
    private String user_type;
    /**
     * The fetch currently running, or null when none is running. onPostExecute clears it, and
     * onDestroy cancels it.
     */
    private Get_marks mAuthTask = null;
    /**
     * These panels and reload_layout are switched together so that one of them shows at a time.
     * lyt_found holds the list, loading_layout shows while a fetch runs, and lyt_not_found carries
     * the noitem text.
     */
    private RelativeLayout loading_layout, lyt_found, lyt_not_found;
    private RelativeLayout reload_layout;
    private TextView noitem;
    /**
     * pass_mark, max_mark and nomarks are copied from a successful response and read later in
     * onPostExecute.
     */
    private String pass_mark, max_mark, sub_name, exam_name, center_name, center_url, nomarks;
    /**
     * The background task appends to this list, and each adapter built in this class is given this
     * same list object.
     */
    List<Marks> arrayOfMarks;
    private SearchView search;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page1);
        parent_view = findViewById(android.R.id.content);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(ActivityViewMarks.this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(ActivityViewMarks.this, LinearLayoutManager.VERTICAL));

        lyt_not_found = (RelativeLayout) findViewById(R.id.lyt_not_found);
        loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);
        reload_layout = (RelativeLayout) findViewById(R.id.reload_layout);
        lyt_found = (RelativeLayout) findViewById(R.id.lyt_found);
        noitem = (TextView) findViewById(R.id.noitem);
        save_btn = (Button) findViewById(R.id.save_btn);

        // Must exist before the adapter is built and before any fetch appends to it.
        arrayOfMarks = new ArrayList<Marks>();

        db = new DatabaseHandler(this);

        Intent i = getIntent();
        Class_ids = i.getIntExtra("CLASS_ID", 0);
        exam_ids = i.getIntExtra("EXAM_ID", 0);
        subj_id = i.getIntExtra("SUBJECT_ID", 0);
        sub_name = i.getStringExtra("SUB_NAME");
        exam_name = i.getStringExtra("EXAM_NAME");

        // toolbar as actionbar
        initToolbar();
        // actionBar is only assigned inside initToolbar, so these calls must come after it.
        actionBar.setTitle(sub_name);
        actionBar.setSubtitle(exam_name);

        // Gives the search filter a target before the fetch completes; this adapter is not
        // attached to the RecyclerView and is replaced in onPostExecute.
        mAdapter = new StudentsMarkListViewAdapter(ActivityViewMarks.this, arrayOfMarks);

        common = new CommonClass(this);

        // Session values are read once; a later change to the session is not seen by this screen.
        authkey = common.getSession(ConstValue.USER_AUTHKEY);
        center_url = common.getSession(ConstValue.CENTRE_URL);
        user_type= common.getSession(ConstValue.USER_TYPE);
        center_name = common.getSession(ConstValue.CENTRE_NAME);

        // For example, class 3, exam 7 and subject 12 give GET_VIEW_MARKS followed by "3/7/12".
        url = ConstValue.GET_VIEW_MARKS + String.valueOf(Class_ids) + "/" + String.valueOf(exam_ids) + "/" + String.valueOf(subj_id);

        if (JsonUtils.isNetworkAvailable(ActivityViewMarks.this)) {
            mAuthTask = new Get_marks();
            mAuthTask.execute((Void) null);
        } else {
            // With no network the reload panel is shown so the user can retry by tapping it.
            lyt_found.setVisibility(View.GONE);
            reload_layout.setVisibility(View.VISIBLE);
            loading_layout.setVisibility(View.GONE);
            lyt_not_found.setVisibility(View.GONE);
            Toasty.error(ActivityViewMarks.this,"No Internet.", Toast.LENGTH_SHORT, true).show();
        }

        //on reload
        reload_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (JsonUtils.isNetworkAvailable(ActivityViewMarks.this)) {
                    // The list is cleared before a retry so the new fetch does not append to rows
                    // left from an earlier partial or full load.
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
                    Toasty.error(ActivityViewMarks.this,"No Internet.", Toast.LENGTH_SHORT, true).show();
                }
            }
        });

        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the same ids and names on, and finish removes this screen so Back does
                // not return to the marks shown before editing.
                Intent intent = new Intent(ActivityViewMarks.this, ActivityGetMarks.class);
                intent.putExtra("CLASS_ID", Class_ids);
                intent.putExtra("SUBJECT_ID", subj_id);
                intent.putExtra("EXAM_ID", exam_ids);
                intent.putExtra("EXAM_NAME", exam_name);
                intent.putExtra("SUB_NAME", sub_name);
                startActivity(intent);
                finish();
            }
        });
        Tools.systemBarLolipop(this);
    }

    public void initToolbar() {
        // Installs the layout's toolbar as the action bar and enables the Up arrow, which
        // onOptionsItemSelected handles as Back.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        search = (SearchView) searchItem.getActionView();
        // The view is expanded to attach the listener, then collapsed again at the end so the menu
        // opens with only the search icon.
        search.setIconified(false);
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView's default behaviour.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String query) {
                // filter recycler view when query text changes
                mAdapter.getFilter().filter(query);
                return true;
            }
        });
        search.onActionViewCollapsed();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (itemId == R.id.action_search) {
            // Rebuilding the menu calls onCreateOptionsMenu again, which collapses the search view
            // and resets its listener.
            supportInvalidateOptionsMenu();
            return true;
        }
        // Returning false lets other handlers process items this method does not recognise.
        return false;
    }

    @Override
    protected void onDestroy() {
        if (mAuthTask != null) {
            // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so no panel or
            // adapter is changed after the activity is gone.
            mAuthTask.cancel(true);
            mAuthTask = null;
        }
        super.onDestroy();
    }

    public class Get_marks extends AsyncTask<Void, Void, String> {

        /**
         * Ends as one of the status words: "success", "no_data", "failed" or whatever other status
         * the server sent.
         */
        String responseString = null;

        @Override
        protected String doInBackground(Void... params) {

            try {
                // Building Parameters
                Map<String, Object> postDataParams = new HashMap<String, Object>();
                // Sent as POST-style parameters together with the url built in onCreate.
                postDataParams.put("authentication_key", authkey);
                postDataParams.put("user_type", user_type);

                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(url, postDataParams);

                if (jsonObjectDesignPosts == null) {
                    // A null response is reported the same way as a network or parse error.
                    responseString = "failed";
                } else {

                    responseString = jsonObjectDesignPosts.getString("status");

                    if (responseString.equals("success")) {
                        //value exists
                        int marksCount = jsonObjectDesignPosts.getJSONArray("marks").length();
                        if (marksCount > 0) {
                            // These three values are read only when at least one mark row exists,
                            // so they stay null on any other outcome.
                            pass_mark = jsonObjectDesignPosts.getString("pass_mark");
                            max_mark = jsonObjectDesignPosts.getString("max_mark");
                            nomarks = jsonObjectDesignPosts.getString("nomarks");

                            JSONArray mainarray = jsonObjectDesignPosts.getJSONArray("marks");

                            // Each row needs all five keys. A missing key throws and makes the
                            // whole fetch "failed", while rows added before it remain in the list.
                            for (int i = 0; i < marksCount; i++) {

                                Marks marks = new Marks();
                                JSONObject listItem = mainarray.getJSONObject(i);

                                marks.setSex(listItem.getString("sex"));
                                marks.setHave_image(listItem.getInt("have_image"));
                                marks.setName(listItem.getString("name"));
                                marks.setMarks(listItem.getString("mark"));
                                marks.setStudent_id(listItem.getInt("student_id"));

                                //Add mark objects in array list
                                arrayOfMarks.add(marks);
                            }

                        } else {
                            // A success status with an empty marks array is reported separately
                            // from a server error.
                            responseString = "no_data";
                        }
                    } else {
                        // Any other status, such as "keyerror", is passed on unchanged for
                        // onPostExecute to branch on.
                        responseString = jsonObjectDesignPosts.getString("status");
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                // IOException and JSONException both end as "failed", which shows the reload
                // panel.
                responseString = "failed";
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String response_code) {
            // Cleared first so onDestroy does not cancel a task that has already finished.
            mAuthTask = null;
            if (response_code.equals("success")) {
                actionBar.setTitle(exam_name + "-" + db.getclassname(Class_ids));
                // For example, sub_name "Maths", max 100 and pass 35 give the subtitle
                // "Maths-Max:100/ Pass:35".
                actionBar.setSubtitle(sub_name + "-Max:" + max_mark + "/ Pass:" + pass_mark);
                // This replaces the placeholder adapter, so later search queries filter this one;
                // it is built with the application context.
                mAdapter = new StudentsMarkListViewAdapter(getApplicationContext(), arrayOfMarks);
                recyclerView.setAdapter(mAdapter);

                if (arrayOfMarks.size() == 0) {
                    lyt_found.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);
                    noitem.setText("No Marks Found");
                } else {
                // When the server reports "true" for nomarks, the button stays visible as a prompt
                // to enter marks; otherwise it is hidden.
                if(nomarks.equals("true"))
                {
                    save_btn.setText("No Marks Added, Click to Add Marks");
                }else {
                    save_btn.setVisibility(View.GONE);
                }
                    lyt_found.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);
                }
            } else if (response_code.equals("no_data")) {
                // The list is normally empty here, since "no_data" is returned only when the marks
                // array has no rows.
                if (arrayOfMarks.size() == 0) {
                    loading_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);
                    noitem.setText("No Marks Found");
                } else {
                    reload_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                }
            } else if (response_code.equals("failed")) {
                // Network, parse and null-response failures all lead back to the reload panel for
                // a manual retry.
                reload_layout.setVisibility(View.VISIBLE);
                lyt_found.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);
                Toasty.error(ActivityViewMarks.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
            } else if (response_code.equals("keyerror")) {
                Toasty.error(ActivityViewMarks.this, getString(R.string.invalid_token), Toast.LENGTH_SHORT, true).show();
                // An invalid session key shows a dialog that cannot be dismissed without pressing
                // OK, which then logs the user out.
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityViewMarks.this);
                builder.setTitle(getString(R.string.error_msg));
                builder.setIcon(R.drawable.fail);
                builder.setMessage(getString(R.string.invalid_token));
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.Ok_txt),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int arg1) {
                                // Blanking USER_ID and opening ActivityGetMobile with CLEAR_TOP
                                // and NEW_TASK sends the user back to sign-in and finishes this
                                // screen.
                                common.setSession(ConstValue.USER_ID, "");
                                Intent logout = new Intent(ActivityViewMarks.this, ActivityGetMobile.class);
                                logout.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(logout);
                                finish();
                            }
                        });
                builder.show();
            } else {
                // Any status not matched above is treated like a failure and offers a retry.
                reload_layout.setVisibility(View.VISIBLE);
                lyt_found.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);
                Toasty.error(ActivityViewMarks.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
            }
        }
    }
}
