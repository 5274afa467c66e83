/*
 * Loads one class's homework entries for a given timestamp from the server, keeps them in the
 * local database through db, and lists them in a RecyclerView; a confirmed save reads the rows
 * back from the database and posts them to the server. onCreate reads session values and the
 * CLASS_ID and TIMESTAMP extras, sets up the toolbar and list, then starts Get_portion when a
 * network is available; tapping reload_layout retries. Get_portion fills ListArray and the
 * database before binding the adapter, while Connectwebapi replaces ListArray with database rows
 * and sends them. Both tasks write the shared url and jsonObjectDesignPosts fields from background
 * threads, and three layouts are toggled so that only one of loading, reload or list is visible.
 */
package com.dortetia.ponjeslycbse;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortetia.ponjeslycbse.adapter.HwAddAdapter;
import com.dortetia.ponjeslycbse.models.Homework;
import com.dortetia.ponjeslycbse.utils.AlertDialogManager;
import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.dortetia.ponjeslycbse.utils.DatabaseHandler;
import com.dortetia.ponjeslycbse.utils.DividerItemDecoration;
import com.dortetia.ponjeslycbse.utils.JsonParser;
import com.dortetia.ponjeslycbse.utils.JsonUtils;
import com.dortetia.ponjeslycbse.utils.Tools;
import com.kaopiz.kprogresshud.KProgressHUD;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for entering homework for one class on one date, reached with the CLASS_ID and TIMESTAMP
 * intent extras.
 */
public class ActivityNewHomeworks extends AppCompatActivity {

    //LIST
    List<Homework> ListArray;
    /**
     * Shared by both tasks: Get_portion writes fetched rows into it, and the save path reads them
     * back with getallhomework before posting.
     */
    public DatabaseHandler db;
    private String message;
    CommonClass common;
    private String center_url;
    private String user_type;
    /**
     * Endpoint plus class id; rebuilt by each task before its request, so both tasks overwrite the
     * same field.
     */
    private String url;
    private String center_name;
    private String authkey;
    private String timestamp;
    /**
     * Holds the "homework" array of the last fetch; only Get_portion writes it.
     */
    JSONArray jsonArrayNotiList;
    /**
     * Last parsed server reply; written by whichever task ran last and read right after on the
     * same thread.
     */
    JSONObject jsonObjectDesignPosts;
    private RecyclerView recyclerView;
    private HwAddAdapter mAdapter;
    /**
     * Fetch task; onDestroy cancels it, and both the first load and each reload tap replace it.
     */
    private Get_portion mAuthTask1 = null;
    private RelativeLayout reload_layout, loading_layout, lyt_found;
    /**
     * Save task; set to null again when its result arrives.
     */
    private Connectwebapi mAuthTask = null;
    private ActionBar actionBar;
    /**
     * Defaults to 0 when the extra is missing; it is appended to both endpoints and passed to
     * getclassname for the subtitle.
     */
    private int Class_ids;
    /**
     * Created only after a confirmed save with network, and dismissed in
     * Connectwebapi.onPostExecute.
     */
    private KProgressHUD loadingdialog;

    private View parent_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page1);

        parent_view = findViewById(android.R.id.content);
        db = new DatabaseHandler(this);
        // Runs before anything is fetched; Get_portion calls Deletelist_Hw again just before it
        // adds the new rows with AddHw2db.
        db.Deletelist_Hw();

        // LIST DECLARATION
        ListArray = new ArrayList<Homework>();

        reload_layout = (RelativeLayout) findViewById(R.id.reload_layout);
        loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);
        lyt_found = (RelativeLayout) findViewById(R.id.lyt_found);

        Button save_btn = (Button) findViewById(R.id.save_btn);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        common = new CommonClass(ActivityNewHomeworks.this);
        center_name = common.getSession(ConstValue.CENTRE_NAME);
        authkey = common.getSession(ConstValue.USER_AUTHKEY);
        center_url = common.getSession(ConstValue.CENTRE_URL);
        user_type = common.getSession(ConstValue.USER_TYPE);

        Intent intent = getIntent();
        // getIntExtra gives 0 when the caller did not pass CLASS_ID.
        Class_ids = intent.getIntExtra("CLASS_ID", 0);
        // Can be null if the extra is absent; it becomes the toolbar title and the "timestamp"
        // post field of both requests.
        timestamp = intent.getStringExtra("TIMESTAMP");

        // Must run after db, Class_ids, timestamp and recyclerView are set, since initToolbar
        // reads all four.
        initToolbar();

        // Without a network, no request is made and only the reload layout shows, so the user can
        // retry by tapping it.
        if (JsonUtils.isNetworkAvailable(ActivityNewHomeworks.this)) {
            loading_layout.setVisibility(View.VISIBLE);
            reload_layout.setVisibility(View.GONE);
            lyt_found.setVisibility(View.GONE);
            mAuthTask1 = new Get_portion();
            mAuthTask1.execute((Void) null);
        } else {
            reload_layout.setVisibility(View.VISIBLE);
            loading_layout.setVisibility(View.GONE);
            lyt_found.setVisibility(View.GONE);
            Toasty.error(ActivityNewHomeworks.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
        }
        // Retry uses the same visibility rules as the first load and starts a fresh Get_portion,
        // since an AsyncTask instance can run only once.
        reload_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (JsonUtils.isNetworkAvailable(ActivityNewHomeworks.this)) {
                    loading_layout.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    lyt_found.setVisibility(View.GONE);
                    mAuthTask1 = new Get_portion();
                    mAuthTask1.execute((Void) null);
                } else {
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.VISIBLE);
                    lyt_found.setVisibility(View.GONE);
                    Toasty.error(ActivityNewHomeworks.this, getResources().getString(R.string.nonetwork), Toast.LENGTH_SHORT, true).show();
                }
            }

        });
        save_btn.setText("SAVE");
        // Saving asks for confirmation first; choosing NO closes the dialog with no other effect.
        save_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ActivityNewHomeworks.this);
                builder.setTitle("Save");
                builder.setMessage("Are you Sure?");
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (JsonUtils.isNetworkAvailable(ActivityNewHomeworks.this)) {
                            // The spinner can be dismissed by the user, but the upload keeps
                            // running and onPostExecute still calls dismiss.
                            loadingdialog = KProgressHUD.create(ActivityNewHomeworks.this)
                                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                    .setCancellable(true)
                                    .setDetailsLabel("Please wait")
                                    .setLabel("Saving");
                            loadingdialog.show();

                            // ListArray is replaced by the rows getallhomework returns, not by the
                            // list held by the adapter; Connectwebapi posts exactly these rows.
                            ListArray = db.getallhomework();
                            mAuthTask = new Connectwebapi();
                            mAuthTask.execute((Void) null);
                        } else {
                            Toasty.error(ActivityNewHomeworks.this, getResources().getString(R.string.nonetwork), Toast.LENGTH_SHORT, true).show();
                        }
                    }
                });
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }

        });
        Tools.systemBarLolipop(this);

    }

    /**
     * Only the fetch task is cancelled here; a save that is still running is left to finish.
     */
    @Override
    protected void onDestroy() {
        if (mAuthTask1 != null) {
            mAuthTask1.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Back always asks before leaving; YES finishes the activity without saving anything.
     */
    @Override
    public void onBackPressed() {
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(center_name);
        builder.setMessage("Do you want to cancel the Operation?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                finish();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Besides the bar, it prepares the RecyclerView with a vertical layout and divider; the
     * adapter is attached later, on a successful fetch.
     */
    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(timestamp);
        // Subtitle is the class name from the database plus ": HomeWork", such as "7A: HomeWork"
        // for a class named 7A.
        actionBar.setSubtitle(db.getclassname(Class_ids) + ": HomeWork");

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(ActivityNewHomeworks.this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
    }

    /**
     * Formats epoch milliseconds as day-month-year in the device's default time zone; 0 gives
     * "01-01-1970" where that zone is UTC.
     */
    private String getDate(long time) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(time);
        String date = DateFormat.format("dd-MM-yyyy", cal).toString();
        return date;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated; returning true still lets the options menu be created.
        getMenuInflater();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled, and it closes the screen without the back-press
        // confirmation; other items return false for default handling.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }


    /**
     * Posts the entered homework to the server and turns the reply's status into a dialog or
     * toast.
     */
    public class Connectwebapi extends AsyncTask<Void, Void, String> {
        String responseString = null;

        @Override
        protected String doInBackground(Void... voids) {

            try {
                // Building Parameters
                Map<String, Object> postDataParams = new HashMap<String, Object>();
                postDataParams.put("authentication_key", authkey);
                postDataParams.put("user_type", user_type);
                postDataParams.put("timestamp", timestamp);
                Homework mlist;
                // Each row adds two keys named by its subject id; sub_id 7 with message "Ex 3" and
                // homework id 41 gives sub_7="Ex 3" and hw_id_7=41, so a repeated sub_id keeps
                // only the later row.
                for (int i = 0; i < ListArray.size(); i++) {
                    mlist = new Homework();
                    mlist = ListArray.get(i);
                    postDataParams.put("sub_" + mlist.getSub_id(), mlist.getMessage());
                    postDataParams.put("hw_id_" + mlist.getSub_id(), mlist.getHomework_id());
                }
                // With Class_ids 12 this is ADD_HOMEWORKS followed by "12".
                url = ConstValue.ADD_HOMEWORKS + String.valueOf(Class_ids);
                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(url, postDataParams);

                // A null reply becomes "failed", which no branch below matches, so the word itself
                // is shown in the alert.
                if (jsonObjectDesignPosts == null) {
                    responseString = "failed";
                } else {
                    responseString = jsonObjectDesignPosts.getString("status");
                }

            } catch (IOException | JSONException e) {
                e.printStackTrace();
                // Network or parse errors give "error", which onPostExecute reports as a server
                // connection error.
                responseString = "error";
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(final String result) {
            // Cleared before anything else so the finished task is no longer referenced.
            mAuthTask = null;
            loadingdialog.dismiss();
            {
                // "success", "keyerror" and "error" have their own handling; any other status,
                // including "failed" or an unexpected server value, is shown as the alert text.
                if (result.equals("success")) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ActivityNewHomeworks.this);
                    builder.setTitle(center_name);
                    builder.setIcon(R.drawable.success);
                    builder.setMessage("Portion Updated Successfully");
                    builder.setCancelable(false);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    builder.show();

                } else if (result.equals("keyerror")) {
                    Toasty.error(ActivityNewHomeworks.this, getString(R.string.invalid_token), Toast.LENGTH_SHORT, true).show();
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ActivityNewHomeworks.this);
                    builder.setTitle(getString(R.string.error_msg));
                    builder.setIcon(R.drawable.fail);
                    builder.setMessage(getString(R.string.invalid_token));
                    builder.setCancelable(false);
                    builder.setPositiveButton(getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // An invalid key clears only USER_ID from the session, then opens
                            // ActivityGetMobile with NEW_TASK and CLEAR_TOP and closes this
                            // screen.
                            common.setSession(ConstValue.USER_ID, "");
                            Intent intent = new Intent(ActivityNewHomeworks.this, ActivityGetMobile.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    });
                    builder.show();
                } else if (result.equals("error")) {
                    AlertDialogManager alert = new AlertDialogManager();
                    alert.showAlertDialog(ActivityNewHomeworks.this, center_name, "Server Connection Error, Try again!", false);
                } else {
                    AlertDialogManager alert = new AlertDialogManager();
                    alert.showAlertDialog(ActivityNewHomeworks.this, center_name, result, false);
                }
            }
        }
    }


    /**
     * Fetches the class's homework for the timestamp and copies each entry into both ListArray and
     * the database.
     */
    public class Get_portion extends AsyncTask<Void, Void, String> {
        String responseString = null;

        @Override
        protected String doInBackground(Void... voids) {

            try {
                // Building Parameters
                Map<String, Object> postDataParams = new HashMap<String, Object>();
                postDataParams.put("authentication_key", authkey);
                postDataParams.put("user_type", user_type);
                postDataParams.put("timestamp", timestamp);
                // Same parameters as the save request but without the per-subject fields.
                url = ConstValue.GET_HOMEWORKS + String.valueOf(Class_ids);
                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(url, postDataParams);

                if (jsonObjectDesignPosts == null) {
                    responseString = "failed";
                } else {
                    responseString = jsonObjectDesignPosts.getString("status");
                    if (responseString.equals("success")) {
                        int postSize = (jsonObjectDesignPosts.getJSONArray("homework")).length();

                        // With an empty "homework" array nothing is cleared or added and the
                        // status stays "success", so the adapter is built on whatever ListArray
                        // already holds, empty after onCreate.
                        if (postSize > 0) {
                            ListArray.clear();
                            db.Deletelist_Hw();
                            jsonArrayNotiList = jsonObjectDesignPosts.getJSONArray("homework");
                            for (int j = 0; j < postSize; j++) {
                                final Homework mlist = new Homework();
                                JSONObject jsonobject = jsonArrayNotiList.getJSONObject(j);
                                mlist.setMessage(jsonobject.getString("homework"));
                                mlist.setHomework_id(jsonobject.getInt("hw_id"));
                                mlist.setSub_id(jsonobject.getInt("sub_id"));
                                // sub_name is stored in the timestamp field of the Homework
                                // object.
                                mlist.setTimestamp(jsonobject.getString("sub_name"));
                                // Inserting at index 0 reverses the list: JSON entries A, B, C
                                // appear as C, B, A, while AddHw2db receives them in the order A,
                                // B, C.
                                ListArray.add(0, mlist);
                                db.AddHw2db(mlist);
                            }
                        }
                    } else if (responseString.equals("keyerror")) {
                        responseString = "keyerror";
                    } else {
                        // Any status other than success or keyerror is reduced to "failed".
                        responseString = "failed";
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                // Exceptions also give "failed", so doInBackground only ever returns "success",
                // "keyerror" or "failed".
                responseString = "failed";
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(final String result) {

            // Only here is the list shown; the adapter receives the application context and the
            // same ListArray instance filled above.
            if (result.equals("success")) {
                lyt_found.setVisibility(View.VISIBLE);
                reload_layout.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
                mAdapter = new HwAddAdapter(getApplicationContext(),ListArray);
                recyclerView.setAdapter(mAdapter);

            } else if (result.equals("keyerror")) {
                // On an invalid key, OK clears every preference in PREF_NAME, calls db.Deletelist,
                // then opens ActivityGetMobile with NEW_TASK and CLEAR_TOP and finishes; the save
                // path clears only USER_ID.
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ActivityNewHomeworks.this);
                builder.setTitle(getString(R.string.error_msg));
                builder.setIcon(R.drawable.fail);
                builder.setMessage(getString(R.string.invalid_token));
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences settings = getSharedPreferences(ConstValue.PREF_NAME, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.clear();
                        editor.commit();
                        db.Deletelist();
                        Intent changepass = new Intent(ActivityNewHomeworks.this, ActivityGetMobile.class);
                        changepass.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(changepass);
                        finish();
                    }
                });
                builder.show();
            } else if (result.equals("failed")) {
                // A failed fetch shows the reload layout, so tapping it starts another
                // Get_portion.
                lyt_found.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
                reload_layout.setVisibility(View.VISIBLE);
                lyt_found.setVisibility(View.GONE);
                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivityNewHomeworks.this, center_name, "Something went wrong, Try again!", false);
            }
        }
    }

}
