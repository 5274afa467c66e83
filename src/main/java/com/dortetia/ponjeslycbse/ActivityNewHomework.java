/*
 * Edits the homework text for one class, subject and homework entry named by the launching intent,
 * and saves it to the server. onCreate reads session values and intent extras, fills the text box
 * with the existing homework and shows the content layout at once, because nothing is loaded over
 * the network. The send button checks length and network, then runs Connectwebapi, which posts the
 * key, user type, text and timestamp to a URL built from the three ids. onPostExecute handles the
 * status string as success, forced re-login or error dialogs. onBackPressed asks for confirmation
 * before leaving when the box holds more than five characters.
 */
package com.dortetia.ponjeslycbse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dortetia.ponjeslycbse.utils.AlertDialogManager;
import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.dortetia.ponjeslycbse.utils.DatabaseHandler;
import com.dortetia.ponjeslycbse.utils.JsonParser;
import com.dortetia.ponjeslycbse.utils.JsonUtils;
import com.dortetia.ponjeslycbse.utils.Tools;
import com.kaopiz.kprogresshud.KProgressHUD;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityNewHomework extends AppCompatActivity {

    private View parent_view;

    public DatabaseHandler db;
    /**
     * Both layouts are hidden in onCreate because the content comes from the intent, not from a
     * load step.
     */
    private RelativeLayout reload_layout, loading_layout;
    private LinearLayout lyt_found;
    private String authkey, timestamp, center_name, center_url, user_type, message, sub_name;
    private EditText messageview;
    /**
     * Read from intent extras with a default of 0 when absent, then used as path segments of the
     * save URL.
     */
    private int Class_ids, subj_id, hw_id;
    private String url, homework;
    JSONObject jsonObjectDesignPosts;
    CommonClass common;
    private KProgressHUD loadingdialog;
    private ActionBar actionBar;
    private Connectwebapi mAuthTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_portion);

        parent_view=findViewById(android.R.id.content);

        db = new DatabaseHandler(this);
        reload_layout=findViewById(R.id.reload_layout);
        loading_layout=findViewById(R.id.loading_layout);
        lyt_found=findViewById(R.id.lyt_found);
        common = new CommonClass(this);
        center_name = common.getSession(ConstValue.CENTRE_NAME);
        authkey = common.getSession(ConstValue.USER_AUTHKEY);
        center_url = common.getSession(ConstValue.CENTRE_URL);
        user_type = common.getSession(ConstValue.USER_TYPE);
        messageview = (EditText)findViewById(R.id.message);
        Button sendnew = findViewById(R.id.button1);
        Intent intent = getIntent();
        Class_ids = intent.getIntExtra("CLASS_ID",0);
        subj_id = intent.getIntExtra("SUBJECT_ID",0);
        hw_id = intent.getIntExtra("HW_ID",0);
        sub_name = intent.getStringExtra("SUB_NAME");
        // Shown as the toolbar title and also posted back to the server with the text.
        timestamp = intent.getStringExtra("TIMESTAMP");
        homework = intent.getStringExtra("HOMEWORK");
        // Pre-fills the box so the user edits the current homework instead of retyping it.
        messageview.setText(homework);
        lyt_found.setVisibility(View.VISIBLE);
        reload_layout.setVisibility(View.GONE);
        loading_layout.setVisibility(View.GONE);

        initToolbar();

        sendnew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is stored in the message field at click time; the background task reads
                // that field later.
                message = messageview.getText().toString();
                // Fewer than three characters is rejected, so "ab" shows the error toast and
                // nothing is sent.
                if(message.length()<3)
                    Toasty.error(ActivityNewHomework.this, "Please enter the Portion!", Toast.LENGTH_SHORT, true).show();
                else if (JsonUtils.isNetworkAvailable(ActivityNewHomework.this)) {
                    loadingdialog = KProgressHUD.create(ActivityNewHomework.this)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setCancellable(true)
                            .setDetailsLabel("Please wait")
                            .setLabel("Saving");
                    loadingdialog.show();
                    mAuthTask = new Connectwebapi();
                    mAuthTask.execute((Void) null);
                } else {
                    Toasty.error(ActivityNewHomework.this, getResources().getString(R.string.nonetwork), Toast.LENGTH_SHORT, true).show();
                }
            }
        });
        
        Tools.systemBarLolipop(this);
    }

    @Override
    public void onBackPressed() {
        message= messageview.getText().toString();

        // Uses a higher limit than the send check: six or more characters, pre-filled text
        // included, triggers the confirmation, while shorter text closes the screen at once.
        if (message.length() > 5) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityNewHomework.this);
            builder.setTitle(center_name);
            builder.setMessage("Do you want to cancel the Operation?");
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            // NO only dismisses the dialog, leaving the user on the screen to keep editing.
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            builder.show();

        } else
            finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling means AsyncTask calls onCancelled instead of onPostExecute, so no dialog is
        // built after the screen is gone.
        if (mAuthTask != null) {
            mAuthTask.cancel(true);
        }
        super.onDestroy();
    }

    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // Title is the timestamp from the intent and the subtitle is the subject name followed by
        // " HomeWork".
        actionBar.setTitle(timestamp);
        actionBar.setSubtitle(sub_name + " HomeWork");
    }

    /**
     * Formats epoch milliseconds as dd-MM-yyyy in the device's default time zone.
     */
    private String getDate(long time) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(time);
        String date = DateFormat.format("dd-MM-yyyy", cal).toString();
        return date;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu resource, so only the up arrow appears.
        getMenuInflater();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar up arrow closes the screen directly, without the confirmation
            // onBackPressed shows.
            finish();
            return true;
        }

        return false;
    }

    /**
     * Posts the edited homework on a background thread and hands a status word to onPostExecute.
     */
    public class Connectwebapi extends AsyncTask<Void, Void, String> {
        /**
         * Ends as "failed" for a null response, "error" after an exception, or the server's
         * "status" value.
         */
        String responseString = null;

        protected String doInBackground(Void... args) {
            try {

                Map<String,Object> postData = new HashMap<String,Object>();
                postData.put("authentication_key", authkey);
                postData.put("user_type", user_type);
                postData.put("send_message", message);
                postData.put("timestamp", timestamp);
                // The ids are joined with slashes after the base URL; class 4, subject 7 and
                // homework 0 give ADD_HOMEWORK + "4/7/0".
                url = ConstValue.ADD_HOMEWORK+Class_ids+"/"+subj_id+"/"+hw_id;
                // A null return means no JSON response was obtained and is reported as "failed".
                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(url, postData);
                if (jsonObjectDesignPosts == null) {
                    responseString = "failed";
                } else {
                    // A missing "status" key makes getString throw JSONException, which the catch
                    // turns into "error".
                    responseString = jsonObjectDesignPosts.getString("status");
                }


            } catch (IOException | JSONException e) {
                e.printStackTrace();
                responseString = "error";
            }

            return responseString;
        }


        protected void onPostExecute(final String result) {
            // Cleared first so onDestroy does not cancel a task that has already finished.
            mAuthTask = null;
            loadingdialog.dismiss();

            // result is never null, since every path in doInBackground assigns it.
            if (result.equals("success")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityNewHomework.this);
                builder.setTitle(center_name);
                builder.setIcon(R.drawable.success);
                builder.setMessage("Portion Updated Successfully");
                // Not cancellable; OK closes the screen once the save is confirmed.
                builder.setCancelable(false);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

                builder.show();

            } else if (result.equals("keyerror")){
                Toasty.error(ActivityNewHomework.this, getString(R.string.invalid_token), Toast.LENGTH_SHORT, true).show();
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityNewHomework.this);
                builder.setTitle(getString(R.string.error_msg));
                builder.setIcon(R.drawable.fail);
                builder.setMessage(getString(R.string.invalid_token));
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        common.setSession(ConstValue.USER_ID,"");
                        Intent in = new Intent(ActivityNewHomework.this,ActivityGetMobile.class);
                        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(in);
                        finish();
                    }
                });
                builder.show();

            } else if (result.equals("error")){
                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivityNewHomework.this,center_name,"Server Connection Error, Try again!",false);
            } else {
                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivityNewHomework.this,center_name,result,false);
            }
        }

    }

}
