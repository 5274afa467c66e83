/*
 * Shows the daily marks for one class, subject and date, lets them be edited and posts them back
 * to the server. onCreate reads the class id, subject id, subject name and a dd-MM-yyyy date from
 * the launching Intent, turns the date into epoch seconds and builds the fetch URL. Get_marks then
 * loads the exam title, exam id and one row per student, keeps each row both in arrayOfMarks and
 * in the local DatabaseHandler table, and hands the list to StudentsMarkListAdapter. Saving, from
 * the button or the menu, reloads the rows from the database, reads the title field and runs
 * MarksAddTask, whose URL uses the exam_id set by the fetch, so a save relies on an earlier
 * successful load. Four layouts (loading, reload, not found, found) are toggled to show the screen
 * state, and a "keyerror" status sends the user back to ActivityGetMobile.
 */
package com.dortetia.ponjeslycbse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortetia.ponjeslycbse.adapter.StudentsMarkListAdapter;
import com.dortetia.ponjeslycbse.models.Marks;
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

public class ActivityGetMarksDaily extends AppCompatActivity {
    /**
     * Session helper: gives the auth key, user type and centre name in onCreate, and is used to
     * blank USER_ID when a save gets a key error.
     */
    CommonClass common;
    /**
     * Class and subject ids from the Intent extras, 0 when an extra is absent; both go into the
     * fetch and the save URLs.
     */
    int Class_ids, subj_id;
    private SearchView search;
    private KProgressHUD loadingdialog;
    /**
     * url is built once in onCreate; timestamps keeps the raw date string, which is also shown in
     * the action bar title.
     */
    private String url, sub_name,timestamps;
    /**
     * Epoch seconds for the start of the Intent's date in the device's default time zone; stays 0
     * when the date cannot be parsed.
     */
    private long timestamp;
    private EditText exam_titles;
    /**
     * exam_title is first set from the server, then replaced by the text field's content just
     * before a save; exam_id is only set by Get_marks and feeds the save URL.
     */
    private String authkey, user_type, center_name, exam_title, exam_id;
    private MarksAddTask mAuthTask1;
    private Get_marks mAuthTask = null;

    private RecyclerView recyclerView;
    private RelativeLayout lyt_not_found, reload_layout, loading_layout, lyt_found;

    private StudentsMarkListAdapter mAdapter;
    /**
     * Shared by the fetch (which appends to it), the adapter, and the save (which replaces it with
     * the database rows); its size decides whether back asks for confirmation and whether the menu
     * save runs.
     */
    List<Marks> arrayOfMarks;
    /**
     * Holds the last parsed response of whichever task ran most recently; both tasks write it from
     * their background threads.
     */
    JSONObject jsonObjectDesignPosts;
    JSONArray jsonArrayStudentList;
    private Marks objmarks;
    int exam_ids;
    public DatabaseHandler db;
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getmarks);

        // Views are looked up first because the network branches below change their visibility.
        initComponent();

        // Created before any task starts, so the reload handler, onBackPressed and the menu can
        // call size() or clear() on it.
        arrayOfMarks = new ArrayList<Marks>();
        db = new DatabaseHandler(this);
        Intent intent = getIntent();
        Class_ids = intent.getIntExtra("CLASS_ID", 0);
        subj_id = intent.getIntExtra("SUBJECT_ID", 0);
        sub_name = intent.getStringExtra("SUB_NAME");
        timestamps = intent.getStringExtra("TIMESTAMP");

        try {
            SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy");
            Date d = f.parse(timestamps);
            // getTime() is in milliseconds; integer division by 1000 gives whole seconds, which is
            // the form the URL expects.
            timestamp = d.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        initToolbar();



        Button save_btn = findViewById(R.id.save_btn);

        common = new CommonClass(this);
        authkey = common.getSession(ConstValue.USER_AUTHKEY);
        user_type = common.getSession(ConstValue.USER_TYPE);
        center_name = common.getSession(ConstValue.CENTRE_NAME);


        // Layout is base + class id + "/" + seconds + "/" + subject id, so class 5 and subject 12
        // give base + "5/<seconds>/12".
        url = ConstValue.GET_ADD_MARKS_DAILY+String.valueOf(Class_ids)+"/"+
                timestamp+"/"+String.valueOf(subj_id);

        // Without a network the fetch is skipped and only the reload layout is shown, so the user
        // can retry from it.
        if (JsonUtils.isNetworkAvailable(ActivityGetMarksDaily.this)) {
            mAuthTask = new Get_marks();
            mAuthTask.execute((Void) null);
        } else {
            reload_layout.setVisibility(View.VISIBLE);
            loading_layout.setVisibility(View.GONE);
            lyt_not_found.setVisibility(View.GONE);
            lyt_found.setVisibility(View.GONE);
            Toasty.error(ActivityGetMarksDaily.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
        }

        reload_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (JsonUtils.isNetworkAvailable(ActivityGetMarksDaily.this)) {
                    // Cleared first because Get_marks appends to the list; a retry after a run
                    // that stopped partway would otherwise show duplicate rows.
                    arrayOfMarks.clear();
                    loading_layout.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);
                    mAuthTask = new Get_marks();
                    mAuthTask.execute((Void) null);
                } else {
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.VISIBLE);
                    lyt_not_found.setVisibility(View.GONE);
                    lyt_found.setVisibility(View.GONE);
                    Toasty.error(ActivityGetMarksDaily.this, getResources().getString(R.string.nonetwork), Toast.LENGTH_SHORT, true).show();
                }
            }
        });

        // The toolbar save checks that rows exist before saving; this button only asks for
        // confirmation and then saves whatever the database holds.
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(ActivityGetMarksDaily.this);
                alertDialogBuilder.setTitle("Save");
                alertDialogBuilder.setMessage("Are you Sure?");
                alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                        if (JsonUtils.isNetworkAvailable(ActivityGetMarksDaily.this)) {
                            loadingdialog = KProgressHUD.create(ActivityGetMarksDaily.this)
                                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                    .setCancellable(true).setLabel("Saving, Please wait");
                            loadingdialog.show();
                            // The list sent to the server is read back from the local table, not
                            // taken from the adapter's in-memory list.
                            arrayOfMarks = db.getallmarks();

                            // The title is read from the field at save time so an edited title is
                            // what gets posted.
                            exam_title = exam_titles.getText().toString();
                            mAuthTask1 = new MarksAddTask();
                            mAuthTask1.execute((Void) null);
                        } else {
                            Toasty.error(ActivityGetMarksDaily.this, getResources().getString(R.string.nonetwork), Toast.LENGTH_SHORT, true).show();
                        }

                    }
                });
                alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });
                alertDialogBuilder.show();
            }
        });

        Tools.systemBarLolipop(this);


    }

    /**
     * Finds the state layouts and the title field, and sets the list up as a vertical list with
     * dividers; setHasFixedSize tells RecyclerView that item changes will not resize the list
     * itself.
     */
    private void initComponent() {

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        lyt_not_found = (RelativeLayout) findViewById(R.id.lyt_not_found);
        reload_layout = (RelativeLayout) findViewById(R.id.reload_layout);
        loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);
        lyt_found = (RelativeLayout) findViewById(R.id.lyt_found);
        exam_titles = (EditText) findViewById(R.id.exam_title);
        exam_titles.setVisibility(View.VISIBLE);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

    }

    /**
     * Turns on the up arrow; its press arrives in onOptionsItemSelected as android.R.id.home and
     * is routed through onBackPressed, so the same confirmation applies.
     */
    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

    }

    @Override
    protected void onDestroy() {
        // Cancelling the fetch with interruption stops onPostExecute from running against a
        // destroyed activity; AsyncTask calls onCancelled instead.
        if (mAuthTask != null) {
            mAuthTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    /**
     * Handles the up arrow and the save action; returning true marks the item as consumed.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_save:
                // Saving from the menu needs at least one loaded row; with none, only an error
                // toast is shown.
                if (arrayOfMarks.size() > 0) {
                    if (JsonUtils.isNetworkAvailable(this)) {
                        loadingdialog = KProgressHUD.create(this)
                                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                .setCancellable(true).setDetailsLabel("Saving").setLabel("Please wait");
                        loadingdialog.show();
                        arrayOfMarks = db.getallmarks();

                        exam_title = exam_titles.getText().toString();
                        mAuthTask1 = new MarksAddTask();
                        mAuthTask1.execute((Void) null);
                    } else {
                        Toasty.error(this, getResources().getString(R.string.nonetwork), Toast.LENGTH_SHORT, true).show();
                    }
                } else {
                    Toasty.error(this, "No Data to Save!", Toast.LENGTH_SHORT, true).show();
                }

                return true;

            // Any other item falls through to return false, leaving it to the default handling.
            default:
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        // Confirmation is asked only when rows were loaded; with an empty list the screen closes
        // at once.
        if(arrayOfMarks.size()>0){
            android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(ActivityGetMarksDaily.this);
            alertDialogBuilder.setTitle(center_name);
            alertDialogBuilder.setMessage("Do you want to cancel the Operation?");
            alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    finish();
                }
            });

            alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });

            alertDialogBuilder.show();

        }else{

            finish();

        }

    }

    /**
     * Downloads the day's marks. doInBackground reduces the outcome to one of four strings
     * ("success", "nodata", "keyerror", "failed"), and onPostExecute picks the screen state from
     * that string on the UI thread.
     */
    public class Get_marks extends AsyncTask<Void, Void, String> {
        String responseString = null;

        @Override
        protected String doInBackground(Void... params) {
            try {

                Map<String, Object> data = new HashMap<>();
                data.put("authentication_key", authkey);
                data.put("user_type", user_type);
                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(url, data);
                // A null parse result is treated the same as a network failure.
                if (jsonObjectDesignPosts == null) responseString = "failed";
                else {
                    responseString = jsonObjectDesignPosts.getString("status");
                    if (responseString.equals("success")) {

                        // exam_title and exam_id are read for every successful status, even one
                        // with no rows; a missing key throws JSONException and ends as "failed".
                        exam_title = jsonObjectDesignPosts.getString("exam_title");
                        exam_id = jsonObjectDesignPosts.getString("exam_id");
                        int students_len = jsonObjectDesignPosts.getJSONArray("marksdaily").length();
                        if (students_len > 0) {
                            // The local table is emptied only when rows arrived, so an empty
                            // response leaves previously stored marks in place.
                            db.Deletelist_marks();
                            jsonArrayStudentList = jsonObjectDesignPosts.getJSONArray("marksdaily");
                            for (int p = 0; p < students_len; p++) {
                                Marks objmarks = new Marks();
                                JSONObject iii = jsonArrayStudentList.getJSONObject(p);
                                objmarks.setMarks_id(iii.getInt("marks_id"));
                                objmarks.setStudent_id(iii.getInt("student_id"));
                                objmarks.setRollnum(iii.getInt("roll"));
                                objmarks.setMarks_f(iii.getDouble("marks"));
                                // Every row gets the same full mark of "200" as a string, whatever
                                // the server sent.
                                objmarks.setFull_mark("200");
                                objmarks.setAbsent(iii.getInt("absent"));
                                objmarks.setName(iii.getString("name"));
                                objmarks.setSex(iii.getString("sex"));
                                objmarks.setHave_image(iii.getInt("have_image"));
                                arrayOfMarks.add(objmarks);
                                // Each row goes both to the list for display and to the database,
                                // and the database copy is what a later save reads back.
                                db.AddMarks2db(objmarks);


                            }


                        } else {
                            responseString = "nodata";
                        }


                    } else if (responseString.equals("keyerror")) {
                        responseString = "keyerror";
                    } else {
                        responseString = "failed";
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                // An I/O or JSON error at any point, including partway through the row loop, is
                // reported as "failed".
                responseString = "failed";
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(final String responseString) {

            if (responseString.equals("success")) {

                mAdapter = new StudentsMarkListAdapter(getApplicationContext(), arrayOfMarks);
                recyclerView.setAdapter(mAdapter);
                exam_titles.setText(exam_title);
                // Title is the date string, a dash and the class name looked up locally by class
                // id; the subject name becomes the subtitle.
                actionBar.setTitle(timestamps +"-"+db.getclassname(Class_ids));
                actionBar.setSubtitle(sub_name);

                if (arrayOfMarks.size() == 0) {
                    lyt_found.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);
                } else {
                    lyt_found.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);


                }

            } else if (responseString.equals("nodata")) {
                // For an empty day only the "not found" layout is shown.
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.VISIBLE);
                lyt_found.setVisibility(View.GONE);

            } else if (responseString.equals("keyerror")) {
                // An invalid key cannot be fixed on this screen: the non-cancelable dialog's OK
                // clears all stored preferences and the database list, then starts
                // ActivityGetMobile with CLEAR_TOP and NEW_TASK and finishes this activity.
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ActivityGetMarksDaily.this);
                builder.setTitle(getString(R.string.error_msg));
                builder.setIcon(R.drawable.fail);
                builder.setMessage(getString(R.string.invalid_token));
                builder.setCancelable(false);

                builder.setPositiveButton(getString(R.string.Ok_txt),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                SharedPreferences.Editor prefsPrivateEditor = getSharedPreferences(ConstValue.PREF_NAME, Context.MODE_PRIVATE).edit();
                                prefsPrivateEditor.clear();
                                prefsPrivateEditor.commit();
                                db.Deletelist();
                                Intent intent = new Intent(ActivityGetMarksDaily.this, ActivityGetMobile.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }
                        });
                builder.show();

            } else if (responseString.equals("failed")) {
                // The reload layout is shown so the user can retry the fetch, with a generic alert
                // on top.
                lyt_found.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
                reload_layout.setVisibility(View.VISIBLE);
                lyt_not_found.setVisibility(View.GONE);
                lyt_found.setVisibility(View.GONE);

                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivityGetMarksDaily.this, center_name,
                        "Something went wrong, Try again!", false);


            }


        }


    }
    /**
     * Builds a full-width dialog asking for maximum and pass marks. The close icon and a cancel
     * both finish the whole activity, and OK dismisses the dialog only when both numbers are above
     * zero.
     */
    private void dialogEnterMaxMark() {

        final Dialog dialog = new Dialog(this);
        dialog.setCanceledOnTouchOutside(false);
        //for dialog... NoActionBar
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.enter_max_mark);
        // The window's current attributes are copied, widened to full width and applied after
        // show(), once the dialog's window is in use.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        final TextView maxmark_view = (TextView) dialog.findViewById(R.id.maxmark);
        final TextView passmark_view = dialog.findViewById(R.id.passmark);

        ImageView bt_close = dialog.findViewById(R.id.bt_close);
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });


        TextView dialogButton = (TextView) dialog.findViewById(R.id.ok_txt);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int maxx = Integer.parseInt(maxmark_view.getText().toString());
                int passsx = Integer.parseInt(passmark_view.getText().toString());
                if(maxx>0&&passsx>0){
                    dialog.dismiss();
                }else{
                    Toasty.error(getApplicationContext(), "Please Enter the Marks!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(lp);

    }

    /**
     * Posts the marks for the whole class in one request and shows the outcome. The form holds the
     * auth key, user type and exam title plus one field per student row, and the status string
     * returned by the server picks the dialog shown.
     */
    public class MarksAddTask extends AsyncTask<Void, Void, String> {

        String responseString = null;

        @Override
        protected String doInBackground(Void... params) {

            try {
                Map<String, Object> data = new HashMap<>();
                data.put("authentication_key", authkey);
                data.put("user_type", user_type);
                data.put("exam_title", exam_title);
                for (int ii = 0; ii < arrayOfMarks.size(); ii++) {
                    Marks objmarks = new Marks();
                    objmarks = arrayOfMarks.get(ii);
                    // Present students send mark_<marks_id> with their mark; absent ones send
                    // abs_<marks_id> = "on" and no mark. A row with marks_id 42 and mark 75 gives
                    // mark_42 = 75, or abs_42 = on if absent.
                    if (objmarks.getAbsent() == 0) {
                        data.put("mark_" + objmarks.getMarks_id(), objmarks.getMarks());
                    } else {
                        data.put("abs_" + objmarks.getMarks_id(), "on");

                    }

                }
                // Save URL is base + class id + "/" + exam_id + "/" + subject id, using the
                // exam_id the fetch received.
                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(ConstValue.UPDATE_MARKS_DAILY +
                        String.valueOf(Class_ids) + "/" + exam_id + "/" + String.valueOf(subj_id), data);
                if (jsonObjectDesignPosts == null) {
                    responseString = "failed";
                } else {
                    // The server's status is passed on unchanged; a status other than the ones
                    // handled below only closes the progress indicator.
                    responseString = jsonObjectDesignPosts.getString("status");
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                // Exceptions map to "error", kept apart from a null response ("failed") so that a
                // different message is shown.
                responseString = "error";
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(final String responseString) {
            // The progress indicator is closed first, for every outcome.
            loadingdialog.dismiss();
            if (responseString.equals("success")) {

                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ActivityGetMarksDaily.this);
                builder.setTitle(center_name);
                builder.setIcon(R.drawable.success);
                builder.setMessage("Marks Updated Successfully");
                builder.setCancelable(false);

                builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                                // The screen closes only after the user acknowledges the success
                                // dialog.
                                finish();
                            }
                        });
                builder.show();


            } else if (responseString.equals("failed")) {
                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivityGetMarksDaily.this, center_name,
                        "Something went wrong, Try again!", false);

            } else if (responseString.equals("keyerror")) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ActivityGetMarksDaily.this);
                builder.setTitle(getString(R.string.error_msg));
                builder.setIcon(R.drawable.fail);
                builder.setMessage(getString(R.string.invalid_token));
                builder.setCancelable(false);

                builder.setPositiveButton(getString(R.string.Ok_txt),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // A key error while saving blanks only USER_ID before returning to
                                // ActivityGetMobile, whereas the fetch path clears all preferences
                                // and the database list.
                                common.setSession(ConstValue.USER_ID, "");
                                Intent intent = new Intent(ActivityGetMarksDaily.this, ActivityGetMobile.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }
                        });
                builder.show();
            } else if (responseString.equals("error")) {
                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivityGetMarksDaily.this, center_name,
                        "Server Connection Error, Try again!", false);

            }


        }

        @Override
        protected void onCancelled() {
            // Drops the task reference and closes the progress indicator, since onPostExecute does
            // not run for a cancelled task.
            mAuthTask1 = null;
            loadingdialog.dismiss();
        }
    }


}
