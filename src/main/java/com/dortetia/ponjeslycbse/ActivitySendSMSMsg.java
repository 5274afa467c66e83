/*
 * Composes a bulk SMS request and sends it to the server, and can reload the message templates
 * stored on the device. onCreate reads the session values (auth key, user type, centre name, SMS
 * flag and balance) and builds three spinners: recipient group, template and app visibility.
 * Picking a template copies its text into the message box. The send button checks the input, asks
 * for confirmation and then runs Connectwebapi, which posts the recipient index, visibility index
 * and text. The reload menu item runs ReloadTasks, which replaces the local template table and
 * refills the template spinner in place. Both tasks share the progress HUD and response-object
 * fields, and onDestroy cancels any task still pending.
 */
package com.dortetia.ponjeslycbse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dortetia.ponjeslycbse.models.Templates;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySendSMSMsg extends AppCompatActivity {

    private View parent_view;
    private ActionBar actionBar;
    private KProgressHUD loadingdialog;
    /**
     * Holds the running send task so onDestroy can cancel it; onPostExecute sets it back to null.
     */
    private Connectwebapi mAuthTask = null;
    /**
     * Holds the running reload task; onPostExecute and onCancelled both set it back to null.
     */
    private ReloadTasks mAuthTasks = null;
    public DatabaseHandler db;
    CommonClass common;
    /**
     * message is written by the send click handler on the UI thread before the task starts, and
     * read later by doInBackground on a worker thread.
     */
    private String user_type, authkey, s_id, center_name, center_url, message;
    /**
     * msg_id and show_id are raw spinner positions, sent to the server as strings without any
     * mapping.
     */
    private int msg_id, show_id;
    private Spinner spinner1, spinner2, spinner3;
    /**
     * Written by whichever task ran last, on its worker thread; it only holds the latest response
     * and is not read by the UI.
     */
    JSONObject jsonObjectDesignPosts;
    private EditText editext1;
    private Templates objcategorylistBean;
    private JSONArray jsonArrayClassList;
    /**
     * Entry i of this list is shown at spinner position i+1, because templates starts with a
     * placeholder.
     */
    private List<Templates> arrayOftemplatelist;
    private ArrayAdapter<String> dataAdapters;
    /**
     * The same list object backs dataAdapters, so the reload refills it in place rather than
     * replacing it; otherwise notifyDataSetChanged would not show the new names.
     */
    private List<String> templates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_msg);
        parent_view = findViewById(android.R.id.content);
        //Toolbar
        initToolbar();
        //Get local saved data's
        common = new CommonClass(this);
        center_name = common.getSession(ConstValue.CENTRE_NAME);
        authkey = common.getSession(ConstValue.USER_AUTHKEY);
        center_url = common.getSession(ConstValue.CENTRE_URL);
        user_type = common.getSession(ConstValue.USER_TYPE);

        spinner1 = (Spinner) findViewById(R.id.spinner1);
        spinner2 = (Spinner) findViewById(R.id.spinner2);
        spinner3 = (Spinner) findViewById(R.id.spinner3);
        editext1 = (EditText) findViewById(R.id.editext1);
        Button btnsend = (Button) findViewById(R.id.button1);
        TextView smsstatus = (TextView) findViewById(R.id.sms_status);

        // Only the value "1" counts as SMS enabled; any other value disables sending. equals is
        // called on the stored value itself.
        if (common.getSession(ConstValue.SMS_SERVICE).equals("1")) {
            smsstatus.setText("Balance SMS: " + Integer.toString(common.getSessionint(ConstValue.BAL_SMS)));
        } else {
            btnsend.setEnabled(false);
            smsstatus.setText("SMS Not Enabled!");
            // setBackground only exists from API 16, so older devices use the deprecated
            // setBackgroundDrawable with the same drawable.
            if (Build.VERSION.SDK_INT < 16) {
                smsstatus.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.item_count));
            } else {
                smsstatus.setBackground(ContextCompat.getDrawable(this, R.drawable.item_count));
            }
            Toasty.error(this, "SMS Not Enabled!", Toast.LENGTH_SHORT, true).show();
        }

        // This check runs after the service check, so a negative balance overwrites the status
        // text even when SMS is enabled. A balance of exactly 0 passes and leaves the button
        // enabled.
        if(common.getSessionint(ConstValue.BAL_SMS) < 0) {
            btnsend.setEnabled(false);
            smsstatus.setText("No Balance SMS, Please TOPUP SMS!");
            if (Build.VERSION.SDK_INT < 16) {
                smsstatus.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.item_count));
            } else {
                smsstatus.setBackground(ContextCompat.getDrawable(this, R.drawable.item_count));
            }
            Toasty.error(this, "No Balance SMS, Please TOPUP SMS!", Toast.LENGTH_SHORT, true).show();
        }

        // The list order is what the server receives as user_recep: 1 means all, 2 students, 3
        // staff. Position 0 is a placeholder that the click handler rejects.
        List<String> categories = new ArrayList<String>();
        categories.add("Select a Recipient");
        categories.add("To All (Students & Teachers)");
        categories.add("All Students");
        categories.add("All Staffs");
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, categories);
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        spinner1.setAdapter(dataAdapter);

        //spinner2 load value
        templates = new ArrayList<>();
        db = new DatabaseHandler(getApplicationContext());
        arrayOftemplatelist = db.getallTemplates();
        // The placeholder at position 0 shifts every template one place down the spinner.
        templates.add("Select Template");
        for (int i = 0; i < arrayOftemplatelist.size(); i++) {
            objcategorylistBean = arrayOftemplatelist.get(i);
            templates.add(objcategorylistBean.getName().toString());
        }

        dataAdapters = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, templates);
        dataAdapters.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(dataAdapters);

        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Maps the spinner position back to the template list. For example, position 3
                // loads arrayOftemplatelist.get(2); position 0 clears the message box.
                int s3 = spinner2.getSelectedItemPosition();
                if(s3 > 0){
                    s3 = s3 - 1;
                    objcategorylistBean = arrayOftemplatelist.get(s3);
                    editext1.setText(objcategorylistBean.getTemplate());
                }else{
                    editext1.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Position 0 (show) or 1 (hide) is sent as show_on_website.
        List<String> categori2 = new ArrayList<String>();
        categori2.add("Show on App");
        categori2.add("Hide on App");
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, categori2);
        // Drop down layout style - list view with radio button
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        spinner3.setAdapter(dataAdapter2);


        btnsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The inputs are copied into fields here because the background task reads the
                // fields, not the widgets.
                msg_id = spinner1.getSelectedItemPosition();
                show_id = spinner3.getSelectedItemPosition();
                message = editext1.getText().toString();

                if(msg_id == 0){
                    Toasty.error(ActivitySendSMSMsg.this, "Please select a Recipient!", Toast.LENGTH_SHORT, true).show();
                }else if(message.length() < 20){
                    Toasty.error(ActivitySendSMSMsg.this, "Please enter a Message!", Toast.LENGTH_SHORT, true).show();
                }else if(JsonUtils.isNetworkAvailable(ActivitySendSMSMsg.this)) {
                    //Confirmation Dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySendSMSMsg.this);
                    builder.setTitle("Confirm");
                    builder.setMessage("Are you sure to send SMS?");
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // User clicked YES button
                            loadingdialog = KProgressHUD.create(ActivitySendSMSMsg.this)
                                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                    .setCancellable(true)
                                    .setLabel("Please wait");
                            loadingdialog.show();

                            // A new task instance is made on each send, because an AsyncTask can
                            // only be executed once.
                            mAuthTask = new Connectwebapi();
                            mAuthTask.execute((Void) null);
                        }
                    });

                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //Do nothing
                        }
                    });
                    builder.show();

                } else {
                    Toasty.error(ActivitySendSMSMsg.this, getResources().getString(R.string.nonetwork), Toast.LENGTH_SHORT, true).show();
                }
            }
        });

        Tools.systemBarLolipop(this);
    }

    @Override
    public void onBackPressed() {
        // More than 5 characters typed asks before leaving; 5 or fewer closes the screen at once.
        message = editext1.getText().toString();
        if(message.length() > 5) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySendSMSMsg.this);
            builder.setTitle(center_name);
            builder.setMessage("Do you want to cancel the Operation?");
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // User clicked YES button
                    finish();
                }
            });

            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //Do nothing
                }
            });
            builder.show();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onPostExecute from running, so a finished request will not show dialogs
        // on a destroyed activity.
        if (mAuthTask != null) {
            mAuthTask.cancel(true);
        }
        if (mAuthTasks != null) {
            mAuthTasks.cancel(true);
        }
        super.onDestroy();
    }

    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was set as the action bar on
        // the line before.
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Send SMS");
    }

    /**
     * Returns the server's status string, "failed" when no JSON came back, or "error" when reading
     * or parsing threw.
     */
    public class Connectwebapi extends AsyncTask<Void, Void, String> {
        String responseString = null;

        @Override
        protected String doInBackground(Void... arg0) {

            try {
                Map<String, Object> params = new HashMap<>();
                params.put("authentication_key", authkey);
                params.put("user_type", user_type);
                params.put("user_recep", String.valueOf(msg_id));
                params.put("show_on_website", String.valueOf(show_id));
                params.put("message_text", message);

                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(ConstValue.SEND_SMS_MSG, params);
                if(jsonObjectDesignPosts == null){
                    responseString = "failed";
                } else {
                    // A response without a "status" key throws JSONException, which ends up as
                    // "error".
                    responseString = jsonObjectDesignPosts.getString("status");
                }

            } catch (IOException | JSONException e) {
                e.printStackTrace();
                responseString = "error";
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            mAuthTask = null;
            loadingdialog.dismiss();
            // Known statuses get their own handling: success shows a modal dialog that closes the
            // screen on OK. keyerror signs the user out. error shows a connection message. Any
            // other text is shown as is.
            if (result.equals("success")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySendSMSMsg.this);
                builder.setTitle(center_name);
                builder.setIcon(R.drawable.success);
                builder.setMessage("SMS Send Successfully");
                builder.setCancelable(false);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.show();
            } else if (result.equals("keyerror")) {
                Toasty.error(ActivitySendSMSMsg.this, getString(R.string.invalid_token), Toast.LENGTH_SHORT, true).show();
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySendSMSMsg.this);
                builder.setTitle(getString(R.string.error_msg));
                builder.setIcon(R.drawable.fail);
                builder.setMessage(getString(R.string.invalid_token));
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Blanking USER_ID before the redirect means the user has to identify
                        // again on the mobile-number screen.
                        common.setSession(ConstValue.USER_ID, "");
                        Intent i = new Intent(ActivitySendSMSMsg.this, ActivityGetMobile.class);
                        // CLEAR_TOP with NEW_TASK starts the mobile-number screen as the entry
                        // point, and finish removes this screen.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        finish();
                    }
                });
                builder.show();
            } else if(result.equals("error")) {
                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivitySendSMSMsg.this, center_name, "Server Connection Error, Try again!", false);
            } else {
                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivitySendSMSMsg.this, center_name, result, false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_reload, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;

            // The task is started before the HUD is assigned. This still works because
            // onPostExecute is queued on the main thread, which is busy in this handler until it
            // returns, so loadingdialog is set by then.
            case R.id.action_reload:
                if (JsonUtils.isNetworkAvailable(ActivitySendSMSMsg.this)) {
                    mAuthTasks = new ReloadTasks();
                    mAuthTasks.execute((Void) null);

                    loadingdialog = KProgressHUD.create(ActivitySendSMSMsg.this)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setCancellable(true)
                            .setLabel("Please wait");
                    loadingdialog.show();
                } else {
                    Toasty.error(ActivitySendSMSMsg.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                }
                return true;
        }
        return false;
    }

    /**
     * Fetches templates from the server and rewrites the local table. It returns the server
     * status, or "failed" for a null response or any IO or JSON error.
     */
    public class ReloadTasks extends AsyncTask<Void, Void, String> {
        String responseString = null;

        @Override
        protected String doInBackground(Void... arg0) {

            try {
                Map<String, Object> params = new HashMap<>();
                params.put("authentication_key", authkey);
                params.put("user_type", user_type);

                db.Template_get_max();

                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(ConstValue.GET_TEMPLATES, params);
                if (jsonObjectDesignPosts == null) {
                    responseString = "failed";
                } else {
                    responseString = jsonObjectDesignPosts.getString("status");

                    // The local table is only replaced on success with a non-empty array. An empty
                    // array keeps the old templates but still reports success.
                    if (responseString.equals("success")) {
                        int holidaylength = jsonObjectDesignPosts.getJSONArray("templates").length();
                        if(holidaylength > 0) {
                            // All rows are deleted before inserting. If parsing throws part-way,
                            // the table keeps only the rows inserted so far, and the result is
                            // "failed".
                            db.DeleteallTemplates();
                            jsonArrayClassList = jsonObjectDesignPosts.getJSONArray("templates");
                            for (int i = 0; i < holidaylength; i++) {
                                Templates obecobj = new Templates();
                                JSONObject jsonobject = jsonArrayClassList.getJSONObject(i);

                                obecobj.setBulk_template_id(jsonobject.getInt("bulk_template_id"));
                                obecobj.setName(jsonobject.getString("name"));
                                obecobj.setTemplate(jsonobject.getString("template"));

                                db.AddTemplate2db(obecobj);
                            }
                        }

                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                // Errors collapse into "failed", so onPostExecute shows the generic retry message.
                responseString = "failed";
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            mAuthTasks = null;
            loadingdialog.dismiss();
            if (result.equals("success")) {

                // arrayOftemplatelist is replaced with a fresh list from the database, while
                // templates is refilled in place so the adapter, which holds that same list, sees
                // the new names.
                arrayOftemplatelist.clear();
                templates.clear();
                arrayOftemplatelist = db.getallTemplates();
                templates.add("Select Template");
                for (int i = 0; i < arrayOftemplatelist.size(); i++) {
                    objcategorylistBean = arrayOftemplatelist.get(i);
                    templates.add(objcategorylistBean.getName().toString());
                }
                // This must follow the refill, or the spinner keeps drawing stale rows.
                dataAdapters.notifyDataSetChanged();

                Toasty.success(getApplicationContext(), "Templates Reloaded Sucessfully..: ", Toast.LENGTH_SHORT).show();
            } else {
                Toasty.error(getApplicationContext(), "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
            }
        }

        /**
         * Runs instead of onPostExecute after cancellation, so it also has to clear the field and
         * dismiss the HUD.
         */
        @Override
        protected void onCancelled() {
            mAuthTasks = null;
            loadingdialog.dismiss();
        }
    }
}
