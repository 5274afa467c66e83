/*
 * Shows an SMS menu screen with two buttons that open other screens, and fetches the current SMS
 * balance from the server when a network is available. The stored auth key and user type are
 * posted by the inner Connectwebapi task off the main thread. On a "success" status it shows the
 * balance, and it also saves the balance into the session under BAL_SMS, where
 * ActivitySendSMSClass later reads it to allow or block sending. Any other outcome shows an error
 * label and a toast carrying the raw result string.
 */
package com.dortetia.ponjeslycbse;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dortetia.ponjeslycbse.models.Classes;
import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.dortetia.ponjeslycbse.utils.DatabaseHandler;
import com.dortetia.ponjeslycbse.utils.JsonParser;
import com.dortetia.ponjeslycbse.utils.JsonUtils;
import com.dortetia.ponjeslycbse.utils.Tools;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySendSMS extends AppCompatActivity {

    private ActionBar actionBar;
    CommonClass common;
    Calendar myCalendar;

    private String bal_sms;

    private View parent_view;
    private String s_id;

    private Classes objcategorylistBean;
    List<Classes> arrayOfClass;
    private Connectwebapi mAuthTask = null;


    public DatabaseHandler db;

    private int flag = 0;
    private String center_name, authkey;
    private String center_url, user_type;
    private String s_class_id;
    JSONObject jsonObjectDesignPosts;
    private TextView txtbalance;
    private ProgressBar progress1;
 @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendsms);
        parent_view = findViewById(android.R.id.content);
        common = new CommonClass(this);
        center_name = common.getSession(ConstValue.CENTRE_NAME);
        authkey = common.getSession(ConstValue.USER_AUTHKEY);
        center_url = common.getSession(ConstValue.CENTRE_URL);
        user_type = common.getSession(ConstValue.USER_TYPE);
        initToolbar();

     final Button buttinbotp = (Button) findViewById(R.id.button1);
     final Button button2 = (Button) findViewById(R.id.button2);
     final Button button3 = (Button) findViewById(R.id.button3);
     txtbalance = (TextView) findViewById(R.id.txtbalance);
     progress1 = (ProgressBar) findViewById(R.id.progress1);

     // Opens the free-text message screen.
     buttinbotp.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View arg0) {
             Intent intent = new Intent(ActivitySendSMS.this, ActivitySendSMSMsg.class);
              startActivity(intent);
         }
     });
     // Opens the class selection screen.
     button2.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View arg0) {
             Intent intent = new Intent(ActivitySendSMS.this, ActivitySelectClass2sms.class);
              startActivity(intent);
         }
     });
     // The balance is only requested when the network check passes; otherwise the label explains
     // why and no spinner is shown.
     if (JsonUtils.isNetworkAvailable(this)) {
         mAuthTask = new Connectwebapi();
         // execute returns at once, so the loading text and spinner below are set before the
         // result arrives in onPostExecute on the main thread.
         mAuthTask.execute((Void) null);
         txtbalance.setText("Loading Balance SMS...");
         progress1.setVisibility(View.VISIBLE);
     } else {
         txtbalance.setText("No Internet!");
         progress1.setVisibility(View.GONE);

     }

     Tools.systemBarLolipop(this);
     }

    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Send SMS");
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Nothing is inflated into the menu, so the toolbar carries only the home arrow handled
        // below.
        getMenuInflater();
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow just closes this screen.
            case android.R.id.home:
                finish();
                return true;

        }
        return false;
    }
    /**
     * Yields "failed" when the parser returns null, "error" on an IO or JSON exception, and
     * otherwise the server's own status string.
     */
    public class Connectwebapi extends AsyncTask<Void, Void, String> {
        String responseString = null;

        @Override
        protected String doInBackground(Void... params) {
            try {
                Map<String, Object> postDataParams = new HashMap<String, Object>();
                postDataParams.put("authentication_key", authkey);
                postDataParams.put("user_type", user_type);

                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(ConstValue.GET_SMS_BAL, postDataParams);
                if (jsonObjectDesignPosts == null) {
                    responseString = "failed";
                } else {
                    // The balance keys are read whatever the status is. A missing "bal_sms" key,
                    // or one that is not numeric, makes getInt throw, so the result becomes
                    // "error".
                    responseString = jsonObjectDesignPosts.getString("status");
                        bal_sms = jsonObjectDesignPosts.getString("bal_sms");
                        // This stored value is later checked by ActivitySendSMSClass, which
                        // disables sending when it is below zero.
                        common.setSessionint(ConstValue.BAL_SMS, jsonObjectDesignPosts.getInt("bal_sms"));

                }
            } catch (IOException | JSONException e) { e.printStackTrace();responseString = "error";
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dropping the reference marks that no balance request is running.
            mAuthTask = null;
            if (result.equals("success")) {
                txtbalance.setText("Balance SMS: "+bal_sms);
                progress1.setVisibility(View.GONE);
            } else {

                txtbalance.setText("No Internet/Error!");
                progress1.setVisibility(View.GONE);
                // The toast shows the raw result, such as "failed", "error" or an unexpected
                // server status.
                Toasty.error(ActivitySendSMS.this, result, Toast.LENGTH_SHORT,true).show();
            }
        }
    }
}
