/*
 * Lets a signed-in user type a message and post it as feedback to a server endpoint. onCreate
 * reads the auth key, user type, user id and center name from the stored session through
 * CommonClass. The submit button checks the message length and the network, asks for confirmation,
 * then shows a spinner and runs Connectwebapi. That background task posts the fields and reduces
 * the JSON reply to a status string. onPostExecute maps that string to a success dialog, a forced
 * re-login or an error alert, while mAuthTask tracks the running task so onDestroy can cancel it.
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
import android.widget.EditText;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFeedback extends AppCompatActivity {

    CommonClass common;
    /**
     * Session values are loaded once in onCreate; message is written by the click and back
     * handlers and read by the background task, so it must be set before the task is executed.
     */
    private String center_name, center_url, authkey, user_type, s_id, user_id, message;
    public DatabaseHandler db;
    private View parent_view;
    private ActionBar actionBar;
    JSONObject jsonObjectDesignPosts;
    private EditText messageview;
    private KProgressHUD loadingdialog;
    /**
     * Non-null only while a send is in flight: set when the user confirms, cleared in
     * onPostExecute, and checked by onDestroy to cancel an unfinished send.
     */
    private Connectwebapi mAuthTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        parent_view = findViewById(android.R.id.content);
        initToolbar();
        common = new CommonClass(this);
        // center_name is used as the title of the confirmation and result dialogs.
        center_name = common.getSession(ConstValue.CENTRE_NAME);
        authkey = common.getSession(ConstValue.USER_AUTHKEY);
        center_url = common.getSession(ConstValue.CENTRE_URL);
        user_type = common.getSession(ConstValue.USER_TYPE);
        user_id = common.getSession(ConstValue.USER_ID);

        messageview = findViewById(R.id.message);
        Button submit_button = findViewById(R.id.button1);

        submit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                message = messageview.getText().toString();
                // Fewer than 10 characters counts as no message; for example "Hi there" (8
                // characters) only shows the error toast and no request is made.
                if (message.length() < 10) {
                    Toasty.error(ActivityFeedback.this, "Please enter the Message!!", Toast.LENGTH_SHORT, true).show();
                } else {
                    // The network is checked before the confirmation dialog, so without a
                    // connection the user gets a toast and is never asked to confirm.
                    if (JsonUtils.isNetworkAvailable(ActivityFeedback.this)) {
                        AlertDialog.Builder alertRegiger = new AlertDialog.Builder(ActivityFeedback.this);
                        alertRegiger.setTitle("Confirm");
                        alertRegiger.setMessage("Are you sure to Send?");
                        alertRegiger.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // The spinner is created only after the user taps YES, and
                                // onPostExecute dismisses it once the reply is handled.
                                loadingdialog = KProgressHUD.create(ActivityFeedback.this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(true)
                                        .setDetailsLabel("Please wait")
                                        .setLabel("Sending");
                                loadingdialog.show();
                                mAuthTask = new Connectwebapi();
                                // doInBackground runs off the main thread, and onPostExecute then
                                // runs on the main thread, where it may touch views and dialogs.
                                mAuthTask.execute((Void) null);
                            }
                        });
                        alertRegiger.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        });
                        alertRegiger.show();
                    } else {
                        Toasty.error(ActivityFeedback.this, getResources().getString(R.string.nonetwork), Toast.LENGTH_SHORT, true).show();
                    }
                }
            }
        });
        Tools.systemBarLolipop(this);
    }

    @Override
    public void onBackPressed() {
        message = messageview.getText().toString();
        // Only drafts longer than 5 characters ask before discarding; "Hello" (5 characters)
        // closes the screen at once. This limit is separate from the 10-character send limit.
        if (message.length() > 5) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityFeedback.this);
            alertDialog.setTitle(center_name);
            alertDialog.setMessage("Do you want to cancel the Operation?");
            alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    finish();
                }
            });
            alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int which) {
                }
            });
            alertDialog.show();

        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // With AsyncTask, a cancelled task gets onCancelled instead of onPostExecute, so no dialog
        // is shown on a destroyed activity.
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
        actionBar.setTitle("Feedback to School");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up arrow closes the screen; other items return false so the framework can
        // handle them.
        if (id == android.R.id.home) {
            finish();
        } else {
            return false;
        }
        return true;
    }

    //Fetch Data From Server
    public class Connectwebapi extends AsyncTask<Void, Void, String> {

        /**
         * Holds the status string handed from doInBackground to onPostExecute.
         */
        String responseString = null;

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // The request sends the session auth key, the user type, the stored user id under
                // the name parent_id, and the typed message.
                Map<String, Object> params = new HashMap<>();
                params.put("authentication_key", authkey);
                params.put("user_type", user_type);
                params.put("parent_id", user_id);
                params.put("message_text", message);
                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(ConstValue.ADD_FEEDBACK, params);
                // A null reply becomes "failed", which onPostExecute does not match specially, so
                // it falls through to the generic alert that shows the text as given.
                if (jsonObjectDesignPosts == null) {
                    responseString = "failed";
                } else {
                    // The reply's status field becomes the result; if it is absent, getString
                    // throws JSONException, which is reported as "error" below.
                    responseString = jsonObjectDesignPosts.getString("status");
                }
            } catch (IOException e) {
                e.printStackTrace();
                // I/O and JSON failures both yield "error", which onPostExecute shows as a server
                // connection error.
                responseString = "error";
            } catch (JSONException e) {
                e.printStackTrace();
                responseString = "error";
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String s) {
            // The reference is cleared first so that a later onDestroy does not try to cancel a
            // task that has already finished.
            mAuthTask = null;
            loadingdialog.dismiss();
            if (s.equals("success")) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityFeedback.this);
                alertDialog.setTitle(center_name);
                alertDialog.setIcon(R.drawable.success);
                alertDialog.setMessage("Thanks! Message Send Successfully");
                // The dialog cannot be dismissed by tapping outside it, so the screen closes only
                // through OK.
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                alertDialog.show();

            } else if (s.equals("keyerror")) {
                // "keyerror" means the server rejected the auth key; a toast is shown, followed by
                // a blocking dialog.
                Toasty.error(ActivityFeedback.this, getString(R.string.invalid_token), Toast.LENGTH_SHORT, true).show();

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityFeedback.this);
                alertDialog.setTitle(getString(R.string.error_msg));
                alertDialog.setIcon(R.drawable.fail);
                alertDialog.setMessage(getString(R.string.invalid_token));
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton(getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Blanking the stored USER_ID and opening ActivityGetMobile with CLEAR_TOP
                        // makes the user sign in again before returning.
                        common.setSession(ConstValue.USER_ID, "");
                        Intent i = new Intent(ActivityFeedback.this, ActivityGetMobile.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();

                    }
                });
                alertDialog.show();
            } else if (s.equals("error")) {
                // Used for the "error" value set by the exception handlers in doInBackground.
                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivityFeedback.this, center_name, "Server Connection Error, Try again!", false);
            } else {
                // Any other status, such as "failed" or an unknown server value, is shown to the
                // user exactly as received.
                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivityFeedback.this, center_name, s, false);
            }
        }
    }
}
