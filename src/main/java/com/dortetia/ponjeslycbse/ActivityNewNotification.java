/*
 * Lets a user compose a circular (a title, a message and an optional photo) and post it to the
 * server. A photo is picked from the gallery in onActivityResult, compressed to a bitmap and
 * previewed, and the image_selected flag records whether compression worked. The submit button
 * checks the input, asks for confirmation and starts the Connectwebapi task. That task posts the
 * session's auth key and user type along with the form fields, then turns the server's status into
 * a dialog or a toast. The fields are shared between the UI thread and the task, and the task
 * reads them when it runs.
 */
package com.dortetia.ponjeslycbse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.dortetia.ponjeslycbse.utils.PermissionUtil;
import com.dortetia.ponjeslycbse.utils.RealFilePathUtil;
import com.dortetia.ponjeslycbse.utils.Tools;
import com.kaopiz.kprogresshud.KProgressHUD;

import es.dmoral.toasty.Toasty;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the form values, the compressed image and the running task in fields, so the background
 * task and later callbacks can read them.
 */
public class ActivityNewNotification extends AppCompatActivity {
    private View parent_view;
    CommonClass common;
    private EditText titleview, messageview;
    private ActionBar actionBar;
    private String center_name, authkey, user_type, center_url;
    private Connectwebapi mAuthTask = null;
    private KProgressHUD loadingdialog;
    public DatabaseHandler db;
    private int PICK_IMAGE = 1002;
    private Bitmap finalimage = null;
    private ImageView imageview;
    private String title, message;
    private Boolean image_selected = false;
    private String ImageUrl=null;
    JSONObject jsonObjectDesignPosts;
    private int msg_id, show_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_notification);
        parent_view = findViewById(android.R.id.content);
        initToolbar();
        common=new CommonClass(ActivityNewNotification.this);
        center_name = common.getSession(ConstValue.CENTRE_NAME);
        authkey = common.getSession(ConstValue.USER_AUTHKEY);
        center_url = common.getSession(ConstValue.CENTRE_URL);
        user_type = common.getSession(ConstValue.USER_TYPE);
        titleview = (EditText) findViewById(R.id.title);
        messageview = (EditText) findViewById(R.id.message);
        Button btnsubmit = (Button) findViewById(R.id.button1);
        Button btnphoto = (Button) findViewById(R.id.selectimg);
        imageview = (ImageView) findViewById(R.id.imageView_pic);
        // Submitting goes one of two ways. Without a photo it only asks for confirmation; with a
        // photo it first checks the title length.
        btnsubmit.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                      // default
                msg_id=0;
                // Both flags are reset to 0 on every submit; the task toggles them before sending,
                // so each request starts from the same values.
                show_id=0;
                message = messageview.getText().toString();
                title = titleview.getText().toString();
                // A missing photo does not block the submit. The error toast is followed by a
                // confirmation dialog, and this branch does not check the title length.
                if (!image_selected) {
                    Toasty.error(ActivityNewNotification.this, "No Photo added!", Toast.LENGTH_SHORT, true).show();
                    if (JsonUtils.isNetworkAvailable(ActivityNewNotification.this)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityNewNotification.this);
                        builder.setTitle("Confirm");
                        builder.setMessage("Are you sure to Add Circular without Photo?");
                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The HUD is kept in a field so onPostExecute can dismiss it.
                                // Because it is cancellable, the user can hide it while the
                                // request keeps running.
                                loadingdialog = KProgressHUD.create(ActivityNewNotification.this)
                                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                        .setCancellable(true)
                                        .setDetailsLabel("Please wait")
                                        .setLabel("Loading");
                                loadingdialog.show();
                                // A new task is built for each confirmation because an AsyncTask
                                // instance can be executed only once.
                                mAuthTask = new Connectwebapi();
                                mAuthTask.execute((Void) null);
                            }
                        });
                        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                    } else {
                        Toasty.error(ActivityNewNotification.this, getResources().getString(R.string.nonetwork), Toast.LENGTH_SHORT, true).show();
                    }

                }
                else
                if (title.length()<10) {
                    // The title minimum applies only when a photo is attached: "Exam date" (9
                    // characters) is rejected here, while "Exam dates" (10) goes on to the
                    // confirmation.
                    Toasty.error(ActivityNewNotification.this, "Please enter a Title!", Toast.LENGTH_SHORT, true).show();
                }
                else {
                        if (JsonUtils.isNetworkAvailable(ActivityNewNotification.this)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityNewNotification.this);
                            builder.setTitle("Confirm");
                            builder.setMessage("Are you sure to Add Circular?");
                            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    loadingdialog = KProgressHUD.create(ActivityNewNotification.this)
                                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                            .setCancellable(true)
                                            .setDetailsLabel("Please wait")
                                            .setLabel("Loading");
                                    loadingdialog.show();
                                    mAuthTask = new Connectwebapi();
                                    mAuthTask.execute((Void) null);
                                }
                            });
                            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.show();
                        } else {
                            Toasty.error(ActivityNewNotification.this, getResources().getString(R.string.nonetwork), Toast.LENGTH_SHORT, true).show();
                        }
                    }

                }
        });
        btnphoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The picker opens only if PermissionUtil reports that camera permission is
                // granted; otherwise this click does nothing.
                if (PermissionUtil.isCamPermissionGranted(ActivityNewNotification.this)) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(intent, PICK_IMAGE);
                }

            }
        });

        Tools.systemBarLolipop(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // PICK_IMAGE (1002) pairs this result with the request started by the photo button; a
        // cancelled pick returns a code other than RESULT_OK and is ignored.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK) {
            if (data != null) {
                imageview.setVisibility(View.VISIBLE);
                //Getting the actual path of the image
                    ImageUrl = RealFilePathUtil.getPath(ActivityNewNotification.this, data.getData());
                // The URI is resolved to a file path first because Compressor works on a File, not
                // a content URI.
                try {
                    File actualImage = new File(ImageUrl);
                    finalimage= new Compressor(ActivityNewNotification.this).compressToBitmap(actualImage);
                    imageview.setImageBitmap(finalimage);
                    // The flag is set only after compression succeeds. If an IOException occurs,
                    // the preview stays visible but the submit treats the circular as having no
                    // photo.
                    image_selected = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        title = titleview.getText().toString();
        // A title longer than 5 characters counts as unsaved work: "Notice" (6) brings up the
        // cancel confirmation, while "Hi" closes the screen at once.
        if (title.length()>5) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(center_name);
            builder.setMessage("Do you want to cancel the Operation?");
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    finish();
                }
            });
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        } else {
            this.finish();
        }
    }


    @Override
    protected void onDestroy() {
        // Cancelling a running task makes AsyncTask skip onPostExecute, so no dialog or HUD call
        // is made for an activity that is being destroyed.
        if (mAuthTask != null) {
            mAuthTask.cancel(true);
        }
        super.onDestroy();
    }

    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("New Circular");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow closes the screen directly, without the confirmation that
            // onBackPressed shows.
            case android.R.id.home:
                finish();
                return true;
            default:
                return false;
        }
    }

    /**
     * Sends the circular off the UI thread and returns a status string: the server's "status"
     * value, "failed" for a null response, or "error" for an IO or JSON failure.
     */
    public class Connectwebapi extends AsyncTask<Void, Void, String> {
        String responseString = null;

        @Override
        protected String doInBackground(Void... params) {
            try {
                Map<String, Object> postData = new HashMap<>();
                postData.put("authentication_key", authkey);
                postData.put("user_type", user_type);

                // toggle the website/app visibility flags
                if (msg_id==0)
                    msg_id=1;
                else
                if (msg_id==1)
                    msg_id=0;

                // With msg_id and show_id both set to 0 by the submit click, these toggles turn
                // each into 1, so a normal submit sends "1" for both visibility fields.
                if (show_id==0)
                    show_id=1;
                else
                if (show_id==1)
                    show_id=0;

                postData.put("show_on_website", String.valueOf(msg_id));
                postData.put("show_on_app", String.valueOf(show_id));
                postData.put("message_title", title);
                postData.put("message_text", message);
                // When a photo was selected, "noimage" is "1" and the compressed bitmap goes
                // through JsonParser.uploadstudent; otherwise only the form fields go through
                // readJsonFromUrl.
                if (image_selected) {
                    postData.put("noimage", "1");
                    jsonObjectDesignPosts = JsonParser.uploadstudent(ConstValue.ADD_NEW_NOTIFICATION, postData, finalimage);
                }
                else
                {
                    postData.put("noimage", "0");
                    jsonObjectDesignPosts = JsonParser.readJsonFromUrl(ConstValue.ADD_NEW_NOTIFICATION, postData);
                }
                // A null parse result is mapped to "failed"; otherwise the server's status text is
                // passed on unchanged for onPostExecute to match.
                if (jsonObjectDesignPosts==null) {
                    responseString="failed";
                } else {
                    responseString = jsonObjectDesignPosts.getString("status");
                }

            } catch (IOException | JSONException e) {
                e.printStackTrace();
                // A JSONException here also covers a response that lacks the "status" key, and it
                // reports the same "error" as a network failure.
                responseString="error";
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String strq) {
            // Clearing the reference means a later onDestroy will not try to cancel a task that
            // has already finished.
            mAuthTask = null;
            loadingdialog.dismiss();

            // The four outcomes are: "success" closes the screen after OK; "keyerror" forces a
            // fresh login; "error" shows a connection message; any other text is shown as it is.
            if (strq.equals("success")) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityNewNotification.this);
                alertDialogBuilder.setTitle(center_name);
                alertDialogBuilder.setIcon(R.drawable.success);
                alertDialogBuilder.setMessage("Circular Added Successfully");
                // The dialog cannot be dismissed without pressing OK, so the screen only closes
                // through that button.
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton("OK",                                                   new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        finish();
                    }
                }
                );
                alertDialogBuilder.show();

            } else if (strq.equals("keyerror")) {
                // "keyerror" means the server rejected the session's auth key. The toast and a
                // non-cancelable dialog lead the user back to the mobile-number screen.
                Toasty.error(ActivityNewNotification.this, getString(R.string.invalid_token), Toast.LENGTH_SHORT, true).show();
                android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(ActivityNewNotification.this);
                alertDialogBuilder.setTitle(getString(R.string.error_msg));
                alertDialogBuilder.setIcon(R.drawable.fail);
                alertDialogBuilder.setMessage(getString(R.string.invalid_token));
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton(getString(R.string.Ok_txt),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int arg1) {
                                // Blanking USER_ID in the session comes before starting
                                // ActivityGetMobile with CLEAR_TOP | NEW_TASK, which removes any
                                // activities above it from the back stack.
                                common.setSession(ConstValue.USER_ID, "");
                                Intent intent = new Intent(ActivityNewNotification.this, ActivityGetMobile.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }
                        }
                );
                alertDialogBuilder.show();
            } else if (strq.equals("error")) {
                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivityNewNotification.this, center_name, "Server Connection Error, Try again!", false);
            } else {
                // Any other status is shown verbatim: a null response appears as the text
                // "failed", and any other server text appears as it was received.
                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivityNewNotification.this, center_name, strq, false);
            }

        }
    }
}
