/*
 * Composes and sends one SMS to a set of classes whose ids arrive in the Intent under "CLASS_IDS".
 * On creation it turns those ids into a name label using the local database. It then checks the
 * session's SMS service flag and stored balance to enable or disable sending, and fills a template
 * spinner from local templates plus a show/hide spinner. Sending needs a message of at least 20
 * characters and a confirmation; Connectwebapi then posts the class ids, show flag and text, and
 * acts on the returned status. The reload menu item runs ReloadTasks, which replaces the local
 * templates with the server's and refreshes the spinner in place. onDestroy cancels whichever of
 * the two tasks is still pending.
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
import android.widget.FrameLayout;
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

public class ActivitySendSMSClass extends AppCompatActivity {

    private ActionBar actionBar;
    CommonClass common;
    private Spinner spinner2,spinner3;
    /**
     * Position chosen in spinner3, 0 for "Show on App" and 1 for "Hide on App", sent as
     * show_on_website.
     */
    private int show_id;
    private View parent_view;
    private String s_id;
    /**
     * Scratch reference reused by the spinner listener and both template loading loops.
     */
    private Templates objcategorylistBean;
    /**
     * Parallel to templates shifted by one, because templates has a placeholder at index 0.
     */
    private List<Templates> arrayOftemplatelist;
    private Connectwebapi mAuthTask = null;
    private ReloadTasks mAuthTasks = null;
    private List<String> templates;
    private ArrayAdapter<String> dataAdapters;
    private String center_name, authkey;
    private String center_url, user_type;
    JSONObject jsonObjectDesignPosts;
    private JSONArray jsonArrayClassList;
    public DatabaseHandler db;
    private String message;
    private EditText editext1;
    /**
     * Shared by both tasks; each task's onPostExecute dismisses whichever dialog was assigned
     * last.
     */
    private KProgressHUD loadingdialog;
    private int msg_id;
    /**
     * Recipient class ids taken from the Intent; both the label and the request body iterate over
     * them.
     */
    int[] allArrayClassid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_msg);
        parent_view = findViewById(android.R.id.content);
        initToolbar();
        common = new CommonClass(this);
        center_name = common.getSession(ConstValue.CENTRE_NAME);
        authkey = common.getSession(ConstValue.USER_AUTHKEY);
        center_url = common.getSession(ConstValue.CENTRE_URL);
        user_type = common.getSession(ConstValue.USER_TYPE);

        FrameLayout spinner1frame = (FrameLayout)findViewById(R.id.spinner1frame);
        spinner2 = (Spinner)findViewById(R.id.spinner2);
        spinner3 = (Spinner)findViewById(R.id.spinner3);
        editext1 = (EditText) findViewById(R.id.editext1);
        Button buttinsend = (Button) findViewById(R.id.button1);
        spinner1frame.setVisibility(View.GONE);

        TextView sms_status = (TextView) findViewById(R.id.sms_status);
        TextView sms_class = (TextView) findViewById(R.id.sms_class);
        sms_class.setVisibility(View.VISIBLE);

        db = new DatabaseHandler(getApplicationContext());
        // The caller must supply an int array under this key, since its length is used here and
        // again when sending.
        allArrayClassid = getIntent().getIntArrayExtra("CLASS_IDS");
        String main_class="";
        // Each name is followed by ", ", so two ids whose names are X and Y give the label "X, Y,
        // ".
        for(int i = 0; i < allArrayClassid.length; i++) {
            String this_class_name =   db.getclassname(allArrayClassid[i]);
            main_class = main_class+this_class_name+", ";

        }
        sms_class.setText(main_class);

        // Only the exact string "1" counts as enabled; any other value disables the send button.
        if(common.getSession(ConstValue.SMS_SERVICE).equals("1")) {
            sms_status.setText("Balance SMS: " + Integer.toString(common.getSessionint(ConstValue.BAL_SMS)));

        } else {
            buttinsend.setEnabled(false);
            sms_status.setText("SMS Not Enabled!");
            // setBackground only exists from API 16, so older devices use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < 16){
                sms_status.setBackgroundDrawable(ContextCompat.getDrawable(ActivitySendSMSClass.this, R.drawable.item_count));
            } else {
                sms_status.setBackground(ContextCompat.getDrawable(ActivitySendSMSClass.this, R.drawable.item_count));
            }
            Toasty.error(ActivitySendSMSClass.this, "SMS Not Enabled!", Toast.LENGTH_SHORT,true).show();
        }
        // This check runs independently of the one above, so a negative balance overrides the
        // status text even when the service is enabled. A balance of 0 passes, while -1 disables
        // sending.
        if(common.getSessionint(ConstValue.BAL_SMS) < 0) {
            buttinsend.setEnabled(false);
            sms_status.setText("No Balance SMS, Please TOPUP SMS!");
            if (Build.VERSION.SDK_INT < 16){
                sms_status.setBackgroundDrawable(ContextCompat.getDrawable(ActivitySendSMSClass.this, R.drawable.item_count));
            } else {
                sms_status.setBackground(ContextCompat.getDrawable(ActivitySendSMSClass.this, R.drawable.item_count));
            }
            Toasty.error(ActivitySendSMSClass.this, "No Balance SMS, Please TOPUP SMS!", Toast.LENGTH_SHORT,true).show();
        }
        // Spinner Drop down elements
        templates = new ArrayList<String>();
        arrayOftemplatelist = db.getallTemplates();
        // The placeholder occupies position 0, so spinner position n maps to list index n-1.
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
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                int template_position = spinner2.getSelectedItemPosition();
                // Position 0 clears the text; position 3, for example, loads the template at list
                // index 2.
                if (template_position > 0) {
                    int template_position_real = template_position-1;
                    objcategorylistBean = arrayOftemplatelist.get(template_position_real);
                    editext1.setText(objcategorylistBean.getTemplate());
                } else {
                    editext1.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // The order matters because the selected index itself is sent as show_on_website.
        List<String> categories3 = new ArrayList<String>();
        categories3.add("Show on App");
        categories3.add("Hide on App");
        ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, categories3);
        dataAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner3.setAdapter(dataAdapter3);

        buttinsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                show_id = spinner3.getSelectedItemPosition();
                message = editext1.getText().toString();
                // Anything under 20 characters is rejected; a 19-character message shows the error
                // toast and nothing is sent.
                if (message.length() < 20) {
                    Toasty.error(ActivitySendSMSClass.this, "Please enter a Message!", Toast.LENGTH_SHORT,true).show();
                      } else {
                    if (JsonUtils.isNetworkAvailable(ActivitySendSMSClass.this)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySendSMSClass.this);
                        builder.setTitle("Confirm");
                        builder.setMessage("Are you sure to send SMS?");
                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog is shown before the task starts, so onPostExecute
                                // always has a dialog to dismiss.
                                loadingdialog = KProgressHUD.create(ActivitySendSMSClass.this)
                                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                        .setCancellable(true)
                                        .setLabel("Please wait");
                                loadingdialog.show();
                                mAuthTask = new Connectwebapi();
                                mAuthTask.execute((Void) null);
                            }
                        });
                        // Choosing NO just closes the dialog and sends nothing.
                        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                    }
                    else {
                        Toasty.error(ActivitySendSMSClass.this, getResources().getString(R.string.nonetwork), Toast.LENGTH_SHORT,true).show();
                    }
                }
            }
        });
        Tools.systemBarLolipop(this);
    }

    /**
     * More than 5 typed characters triggers a confirmation before leaving; shorter text closes the
     * screen at once.
     */
    public void onBackPressed() {
        message = editext1.getText().toString();
        if(message.length() > 5) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySendSMSClass.this);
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
        } else {
            finish();
        }
    }
    @Override
    protected void onDestroy() {
        // A cancelled task skips onPostExecute, so no dialog or screen change follows after the
        // activity is gone.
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
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Send SMS");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu_reload resource provides the action_reload item handled below.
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
                case R.id.action_reload:
                    if (JsonUtils.isNetworkAvailable(this)) {
                        mAuthTasks = new ReloadTasks();
                        // The task starts before the dialog is built. Its onPostExecute can only
                        // run on the main thread after this handler returns, so by then
                        // loadingdialog is already set.
                        mAuthTasks.execute((Void) null);
                        loadingdialog = KProgressHUD.create(this)
                                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                .setCancellable(true)
                                .setLabel("Please wait");
                        loadingdialog.show();
                    } else {
                      Toasty.error(this, "No Internet.", Toast.LENGTH_SHORT,true).show();
                    }
                    return true;
        }
        return false;
    }
    public class ReloadTasks extends AsyncTask<Void, Void, String> {
        String responseString = null;

        @Override
        protected String doInBackground(Void... params) {
            try {
                Map<String, Object> postDataParams = new HashMap<String, Object>();
                postDataParams.put("authentication_key", authkey);
                postDataParams.put("user_type", user_type);

                db.Template_get_max();

                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(ConstValue.GET_TEMPLATES, postDataParams);
                if (jsonObjectDesignPosts == null) {
                    responseString = "failed";
                } else {
                    // Local templates are only deleted and rewritten when the status is "success"
                    // and the array is non-empty. An empty array keeps the old templates and still
                    // returns "success".
                    responseString = jsonObjectDesignPosts.getString("status");
                    if (responseString.equals("success")) {
                        JSONArray arrayStudentObj = jsonObjectDesignPosts.getJSONArray("templates");
                        int len = arrayStudentObj.length();
                        if (len > 0) {
                            db.DeleteallTemplates();
                            jsonArrayClassList = jsonObjectDesignPosts.getJSONArray("templates");

                            for (int i = 0; i < len; i++) {
                                Templates objTemplates = new Templates();
                                JSONObject oneStudentArrayobj = jsonArrayClassList.getJSONObject(i);
                                // Each element needs an int bulk_template_id and string name and
                                // template. A missing key throws partway through, which yields
                                // "failed" after the table was already cleared and partly
                                // refilled.
                                objTemplates.setBulk_template_id(oneStudentArrayobj.getInt("bulk_template_id"));
                                objTemplates.setName(oneStudentArrayobj.getString("name"));
                                objTemplates.setTemplate(oneStudentArrayobj.getString("template"));
                                db.AddTemplate2db(objTemplates);
                            }
                        }
                    }
                }
            } catch (IOException | JSONException e) {

                e.printStackTrace();
                responseString = "failed";
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            mAuthTasks = null;
            loadingdialog.dismiss();
            if (result.equals("success")) {
                // templates is cleared and refilled rather than replaced, because dataAdapters
                // shows that same list object; notifyDataSetChanged then redraws the spinner.
                arrayOftemplatelist.clear();
                templates.clear();

                arrayOftemplatelist = db.getallTemplates();
                // The placeholder is restored first so the position offset used by the spinner
                // listener still holds.
                templates.add("Select Template");
                int templatecount = arrayOftemplatelist.size();
                for (int i = 0; i < templatecount; i++) {
                    objcategorylistBean = arrayOftemplatelist.get(i);
                    templates.add(objcategorylistBean.getName().toString());
                }

                dataAdapters.notifyDataSetChanged();
                Toasty.success(ActivitySendSMSClass.this.getApplicationContext(), "Templates Reloaded Sucessfully..: ", Toast.LENGTH_SHORT).show();


            } else {
                // Any non-success result, including the "failed" set on exceptions, leaves the old
                // spinner contents untouched.
                Toasty.error(ActivitySendSMSClass.this.getApplicationContext(), "Something went wrong, Try again!", Toast.LENGTH_SHORT,true).show();
            }
        }
        /**
         * After cancel, onPostExecute is not called, so the dialog must be dismissed here instead.
         */
        @Override
        protected void onCancelled() {
            mAuthTasks = null;
            loadingdialog.dismiss();
        }
    }
    /**
     * Yields "Failed" when the parser returns null, "error" on an IO or JSON exception, and
     * otherwise the server's status string.
     */
    public class Connectwebapi extends AsyncTask<Void, Void, String> {
        String responseString = null;

        @Override
        protected String doInBackground(Void... params) {
            try {

                Map<String, Object> postDataParams = new HashMap<String, Object>();
                postDataParams.put("authentication_key", authkey);
                postDataParams.put("user_type", user_type);


                // The ids go as a count plus numbered keys starting at 1. For ids {3, 5} the body
                // holds class_count "2", user_recep_1 "3" and user_recep_2 "5".
                postDataParams.put("class_count", String.valueOf(allArrayClassid.length));

                for(int i = 0; i < allArrayClassid.length; i++) {
                    postDataParams.put("user_recep_"+String.valueOf(i+1), String.valueOf(allArrayClassid[i]));
                }

                postDataParams.put("show_on_website", String.valueOf(show_id));
                postDataParams.put("message_text", message);

                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(ConstValue.SEND_SMS_MSG_CLASS, postDataParams);
                if (jsonObjectDesignPosts == null) {
                    responseString = "Failed";
                } else {
                    responseString = jsonObjectDesignPosts.getString("status");
                }
            } catch (IOException | JSONException e) { e.printStackTrace();responseString = "error"; }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            mAuthTask = null;
            loadingdialog.dismiss();
            // The success dialog cannot be dismissed by tapping outside it; only OK closes it, and
            // that also finishes the screen.
            if (result.equals("success")) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySendSMSClass.this);
                builder.setTitle(center_name);
                builder.setIcon(R.drawable.success);
                builder.setMessage("SMS Send Successfully");
                builder.setCancelable(false);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.show();
            } else if (result.equals("keyerror")) {
                Toasty.error(ActivitySendSMSClass.this, getString(R.string.invalid_token), Toast.LENGTH_SHORT, true).show();
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySendSMSClass.this);
                builder.setTitle(getString(R.string.error_msg));
                builder.setIcon(R.drawable.fail);
                builder.setMessage(getString(R.string.invalid_token));
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        common.setSession(ConstValue.USER_ID, "");
                        Intent intent = new Intent(ActivitySendSMSClass.this, ActivityGetMobile.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
                builder.show();
            } else if (result.equals("error")) {
                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivitySendSMSClass.this, center_name, "Server Connection Error, Try again!", false);
            } else {
                // Any other status, including "Failed" from a null response, is shown to the user
                // as it came.
                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivitySendSMSClass.this, center_name, result, false);
            }
        }
    }
}
