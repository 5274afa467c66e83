/*
 * Runs the mobile-number sign-in screen. On launch it wipes saved preferences and the local
 * database list, carries over the previous mobile number, OTP count and user name, and wires the
 * buttons to other screens. Sign-in checks for a ten-digit number, shows a non-cancellable spinner
 * and starts UserLoginTask, which posts the number to the OTP endpoint off the UI thread. The
 * task's status string returns to onPostExecute, which stores session values and then either opens
 * ActivitySubmitOTP or shows an error. The field mAuthTask holds the running task, so only one
 * request is in flight at a time.
 */
package com.dortetia.ponjeslycbse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dortetia.ponjeslycbse.models.Student;
import com.dortetia.ponjeslycbse.utils.AlertDialogManager;
import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.dortetia.ponjeslycbse.utils.DatabaseHandler;
import com.dortetia.ponjeslycbse.utils.JsonParser;
import com.dortetia.ponjeslycbse.utils.JsonUtils;
import com.dortetia.ponjeslycbse.utils.Tools;
import com.google.firebase.messaging.FirebaseMessaging;
import com.kaopiz.kprogresshud.KProgressHUD;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityGetMobile extends AppCompatActivity {
    Toolbar toolbar;
    CommonClass common;
    // UI references.
    private EditText inputMobile;
    /**
     * Created fresh on each accepted attempt in attemptLogin and dismissed by the task's
     * onPostExecute or onCancelled, so those callbacks rely on it having been shown first.
     */
    private KProgressHUD loadingdialog;
    /**
     * Non-null while a request is pending; attemptLogin returns early in that case, and both task
     * callbacks set it back to null so a new attempt can start.
     */
    private UserLoginTask mAuthTask = null;
    Boolean error = false;
    List<Student> arrayOfStudents;
    public DatabaseHandler db;
    /**
     * Set from the input field on each attempt and read back by onPostExecute, which stores it as
     * the session mobile number.
     */
    public String mobilenumber;
    JSONArray jsonArrayStudentList;
    JSONArray jsonArrayNotiList;
    /**
     * Holds the last parsed response of the OTP request and is written from the background thread
     * in doInBackground.
     */
    JSONObject jsonObjectDesignPosts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getmobile);
        db = new DatabaseHandler(this);
        common = new CommonClass(this);
        String phone_num = common.getSession(ConstValue.MOBILE_NUM);
        String username = common.getSession(ConstValue.USER_NAME);
        // These values are read before the preferences are wiped below, since afterwards the
        // stored copies are gone.
        int totalotp = common.getSessionint(ConstValue.TOTAL_OTP);
        String push_name = common.getSession(ConstValue.PUSH_NAME);
        String push_sub = common.getSession(ConstValue.PUSH_SUB);

        // Clear stored preferences, keeping the mobile number, OTP count and user name
        SharedPreferences preferences = getSharedPreferences(ConstValue.PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // commit() writes synchronously, so the restore calls below run against an already emptied
        // store.
        editor.clear();
        editor.commit();
        // Runs on every creation of this screen, including when the screen restarts itself from
        // the mobile sign-in button.
        db.Deletelist();
        // The three values are restored only when a mobile number was stored; with an empty number
        // the user name and OTP count are dropped as well. Push name and subscription flag are
        // never restored and survive only in the local variables.
        if(!phone_num.isEmpty()) {
            common.setSession(ConstValue.MOBILE_NUM, phone_num);
            common.setSessionint(ConstValue.TOTAL_OTP, totalotp);
            common.setSession(ConstValue.USER_NAME, username);
        }

        arrayOfStudents = new ArrayList<Student>();

        // Set up the login form.
        inputMobile = (EditText) findViewById(R.id.username);

        Button mUserNameSignInButton = (Button) findViewById(R.id.email_sign_in_button);
        Button mUserNameDemoButton = (Button) findViewById(R.id.demo_button);
        Button mMobileSignInButton = (Button) findViewById(R.id.email_button);
        final Button mAboutUsButton = (Button) findViewById(R.id.about_button);
        final Button mContactsButton = (Button) findViewById(R.id.contact_button);
        TextView link = (TextView)findViewById(R.id.mylink);

        mAboutUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ActivityGetMobile.this, ActivityAboutus.class);
                startActivity(i);
            }
        });
        mContactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ActivityGetMobile.this, ActivityContacts.class);
                startActivity(i);
            }
        });

        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent webIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://vendor.example"));
                startActivity(webIntent);
            }
        });
        mUserNameSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The network check comes before validation, so with no connection an invalid
                // number gets only the no-network toast.
                if (JsonUtils.isNetworkAvailable(ActivityGetMobile.this)) {
                    attemptLogin();
                } else {
                    Toasty.warning(ActivityGetMobile.this, getString(R.string.nonetwork), Toast.LENGTH_SHORT, true).show();
                }
            }
        });
        mUserNameDemoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ActivityGetMobile.this, ActivityLoginDemo.class);
                startActivity(i);
            }
        });
        mMobileSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starting this same screen and finishing the current one re-runs onCreate, which
                // clears the preferences and the database list again.
                Intent i = new Intent(ActivityGetMobile.this, ActivityGetMobile.class);
                startActivity(i);
                finish();
            }
        });
        // push_sub was read before the wipe; when it was "done", the flag is reset and the device
        // is unsubscribed from the topic named by push_name.
        if(push_sub.equals("done")) {
            common.setSession(ConstValue.PUSH_SUB, "");
            FirebaseMessaging.getInstance().unsubscribeFromTopic(push_name);
        }

        toolbarStatusBar();
        Tools.systemBarLolipop(this);
    }

    public void toolbarStatusBar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.app_name));
    }

    private void attemptLogin() {
        // Ignores a second tap while a request is still running.
        if (mAuthTask != null) {
            return;
        }
        // Reset errors.
        inputMobile.setError(null);
        // Store values at the time of the login attempt.
        mobilenumber = inputMobile.getText().toString();
        if (isValidPhoneNumber(mobilenumber)) {
            loadingdialog = KProgressHUD.create(ActivityGetMobile.this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(false)
                    .setDetailsLabel("Submitting")
                    .setLabel("Please wait");
            loadingdialog.show();
            // execute runs doInBackground off the UI thread, then delivers its result to
            // onPostExecute on the UI thread.
            mAuthTask = new UserLoginTask(mobilenumber);
            mAuthTask.execute((Void) null);
        } else {
            Toasty.warning(getApplicationContext(), "Please enter valid mobile number", Toast.LENGTH_SHORT).show();
            inputMobile.setError("Please enter valid mobile number");
            inputMobile.requestFocus();
        }
    }
    private long exitTime = 0;
    public void doExitApp() {
        // Back exits only on a second press within 2000 ms. exitTime starts at 0, so the first
        // press always shows the toast. A press at 10000 stores that time, and a second press at
        // 11500 gives a gap of 1500, which is not above 2000, so finish runs. A press at 12500
        // instead gives a gap of 2500, so it shows the toast again and resets the timer.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toasty.info(ActivityGetMobile.this, getResources().getString(R.string.press_again_exit_app), Toast.LENGTH_SHORT, true).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }
    @Override
    public void onBackPressed() {
        doExitApp();
    }

    private static boolean isValidPhoneNumber(String target) {
        // matches must cover the whole string with exactly ten ASCII digits. So "9876543210"
        // passes, while "+919876543210", "98765 43210" and any nine-digit string fail.
        return target.matches("^[0-9]{10}$");
    }


    /**
     * Takes the number by value at construction, so later edits to the input field do not change
     * the request in flight.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, String> {
        String responseString = null;
        private final String mUsername;

        UserLoginTask(String Username) {
            mUsername = Username;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                Map<String, String> pairs = new HashMap<String, String>();
                // Sent as the single "mobile" parameter to ConstValue.SENT_OTP with "0" appended.
                pairs.put("mobile", mUsername);
                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(ConstValue.SENT_OTP + "0", pairs);
                // A null parse result becomes "failed", which matches none of the named branches
                // in onPostExecute and falls through to the final else.
                if (jsonObjectDesignPosts == null) {
                    return responseString ="failed" ;
                }
                responseString = jsonObjectDesignPosts.getString("status");
                // On success the response also carries user_name, which is stored in the session
                // before the UI thread sees the result. If that key is missing, getString throws
                // JSONException and the result becomes "error".
                if (responseString.equals("success")){
                    String name = jsonObjectDesignPosts.getString("user_name");
                     common.setSession(ConstValue.USER_NAME, name);
                }
                return responseString;
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                responseString = "error";
                return responseString;
            }
        }
        @Override
        protected void onPostExecute(final String success) {
            // Cleared before any branch runs, so the user can try again whatever the outcome.
            mAuthTask = null;
            loadingdialog.dismiss();
            if (success.equals("success"))
            {
                common.setSession(ConstValue.MOBILE_NUM, mobilenumber);
                // Counts successful OTP requests across launches, since onCreate restores this
                // count whenever a mobile number was stored; for example, a stored 2 becomes 3.
                int totalotp = common.getSessionint(ConstValue.TOTAL_OTP) + 1;
                common.setSessionint(ConstValue.TOTAL_OTP, totalotp);
                Intent i = new Intent(ActivityGetMobile.this, ActivitySubmitOTP.class);
                startActivity(i);
                finish();
            }
            else if (success.equals("invalid")) {
                inputMobile.setError("Mobile Number not Registered, Please contact School");
                inputMobile.requestFocus();
                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivityGetMobile.this, "Error",
                        "Mobile Number not Registered, Please contact School!", false);
            } else if (success.equals("error")) {
                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivityGetMobile.this, "Error!",
                        "Server Connection Error, Try again!", false);
            }else if (success.equals("no_child")) {
                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivityGetMobile.this, "Error!",
                        "No Children added, please contact the School!", false);
            }else if (success.equals("no_sms")) {
                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivityGetMobile.this, "Error!",
                        "SMS not Enabled, Please contact School for OTP",false);
            }else if (success.equals("many_sms")) {
                // The number is saved even though no OTP was sent, so ActivitySubmitOTP can open
                // with it once the user taps Ok.
                common.setSession(ConstValue.MOBILE_NUM, mobilenumber);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityGetMobile.this);
                alertDialogBuilder.setTitle(getString(R.string.app_name));
                alertDialogBuilder.setIcon(R.drawable.ic_launcher);
                alertDialogBuilder.setMessage("You have requested OTP Many times, Please contact School for OTP!");
                alertDialogBuilder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(ActivityGetMobile.this, ActivitySubmitOTP.class);
                        startActivity(i);
                        finish();
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            } else {
                inputMobile.setError(getString(R.string.error_incorrect_password));
                inputMobile.requestFocus();
            }
        }
        @Override
        protected void onCancelled() {
            // Runs in place of onPostExecute when the task is cancelled, so it repeats the reset
            // and the spinner dismissal.
            mAuthTask = null;
            loadingdialog.dismiss();
        }
    }
}
