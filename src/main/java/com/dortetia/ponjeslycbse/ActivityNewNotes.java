/*
 * Lets a user write a note with a title and description, attach either one picked image or one
 * picked file, and post it to a server for a class and subject. onCreate reads the session values
 * (auth key, user type, user id, centre name) and the class, subject and subject name passed in
 * the launching intent. Picker results arrive in onActivityResult, which sets the upload type, the
 * compressed bitmap or file fields, and the size flag. The submit button checks these, shows a
 * progress overlay and starts Connectwebapi, which builds the request in the background and
 * returns a status string; onPostExecute turns that status into a success dialog, a sign-out flow
 * or an error alert.
 */
package com.dortetia.ponjeslycbse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityNewNotes extends AppCompatActivity {
    /**
     * Holds the running upload task so onDestroy can cancel it; onPostExecute sets it back to null
     * once the task completes.
     */
    private Connectwebapi mAuthTask = null;
    private View parent_view;
    public DatabaseHandler db;
    private KProgressHUD loadingdialog;
    /**
     * Compressed bitmap from the last successful image pick; it stays null until an image is
     * picked.
     */
    private Bitmap finalimage = null;
    private Boolean upflag = false;
    private ActionBar actionBar;
    private LinearLayout lyt_found;
    CommonClass common;
    /**
     * url is rebuilt inside the background task on every submit, from the class id, subject id and
     * upload type.
     */
    private String center_name, authkey, center_url, url, user_type, user_id;
    private EditText messageview, titleview;
    private TextView txtfilename, txtfilesize;
    private String filepath = null;
    private String filename = null;
    private File filetoupload;
    /**
     * Read from the edit texts when submit is pressed and then read by the background task;
     * onBackPressed also overwrites message with the current description text.
     */
    private String message, title;
    private ImageView imageview;
    private String Class_ids;
    private String sub_name;
    private String subj_id;
    /**
     * Holds the parsed server response of the latest upload, or null when the parser returned
     * none.
     */
    JSONObject jsonObjectDesignPosts;
    private static final String TAG = ActivityNewNotes.class.getSimpleName();
    /**
     * Request codes that let onActivityResult tell an image-picker result from a file-chooser
     * result.
     */
    public static final int REQUEST_IMAGE = 100;
    public static final int REQUEST_FILE = 1;
    /**
     * 1 means an image upload and 2 means a file upload. It is set when a picker returns a result,
     * so it follows the last image or file picked; a cancelled picker leaves it as it was.
     */
    private int type = 1;
    /**
     * 1 blocks submission because the last picked file was over the size limit. Picking an image
     * afterwards clears it, since the image is then what gets uploaded.
     */
    private int filesizeok = 0;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_new_notes);
        parent_view = findViewById(android.R.id.content);
        db = new DatabaseHandler(this);
        lyt_found = (LinearLayout) findViewById(R.id.lyt_found);
        common = new CommonClass(this);
        // Session values are read once here, so later changes to the stored session do not reach
        // this screen while it is open.
        center_name = common.getSession(ConstValue.CENTRE_NAME);
        authkey = common.getSession(ConstValue.USER_AUTHKEY);
        center_url = common.getSession(ConstValue.CENTRE_URL);
        user_type=common.getSession(ConstValue.USER_TYPE);
        user_id=common.getSession( ConstValue.USER_ID);
        messageview = (EditText) findViewById(R.id.message);
        titleview = (EditText) findViewById(R.id.title);
         txtfilename = (TextView) findViewById(R.id.txtfilename);
         txtfilesize = (TextView) findViewById(R.id.txtfilesize);

        Button button1= findViewById(R.id.button1);
        Button button2=findViewById(R.id.selectimg);
        Button button3=findViewById(R.id.selectfile);
        imageview = (ImageView) findViewById(R.id.imageView_pic);
        Intent fillInIntent = getIntent();
        // Extras from the launching intent; getStringExtra gives null when an extra is absent.
        Class_ids = fillInIntent.getStringExtra("CLASS_ID");
        subj_id = fillInIntent.getStringExtra("SUBJECT_ID");
        sub_name = fillInIntent.getStringExtra("SUB_NAME");
        initToolbar();
        ImagePickerActivity.clearCache(this);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker dialog opens only when PermissionUtil reports the permission as
                // granted; otherwise the click does nothing here.
                if (PermissionUtil.isCamPermissionGranted(ActivityNewNotes.this)) {
                    showImagePickerOptions();
                }
            }
        });
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionUtil.isCamPermissionGranted(ActivityNewNotes.this)) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    Intent chooser = Intent.createChooser(intent, "Choose a file");
                    startActivityForResult(chooser, REQUEST_FILE);
                }
            }
        });
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured at click time so the background task uploads exactly what was on screen
                // when submit was pressed.
                message=  messageview.getText().toString();
                title=  titleview.getText().toString();

                        // Checks run in order: the size flag first, then a title shorter than 3
                        // characters, so "ab" is rejected and "abc" passes. The description is not
                        // checked and may be empty.
                        if(filesizeok==1)
                        {
                            Toasty.error(ActivityNewNotes.this, "Maximum file size should be 10MB!", Toast.LENGTH_LONG, true).show();
                        }
                        else if(title.length()<3)
                        {
                            Toasty.error(ActivityNewNotes.this, "Please enter the Title!", Toast.LENGTH_LONG, true).show();
                        }
                        else {
                            // The progress overlay is cancellable, but dismissing it does not
                            // cancel the task, whose result still arrives in onPostExecute.
                            if (JsonUtils.isNetworkAvailable(ActivityNewNotes.this)) {
                                loadingdialog = KProgressHUD.create(ActivityNewNotes.this)
                                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                        .setCancellable(true)
                                        .setDetailsLabel("Please wait")
                                        .setLabel("Uploading..");
                                loadingdialog.show();
                                // A new task is created on each submit, and the field then points
                                // to the newest one.
                                mAuthTask = new Connectwebapi();
                                mAuthTask.execute((Void) null);
                            } else {
                                Toasty.error(ActivityNewNotes.this, getResources().getString(R.string.nonetwork), Toast.LENGTH_SHORT, true).show();
                            }
                        }
            }
        });


        Tools.systemBarLolipop(this);
    }


    private void showImagePickerOptions() {
        ImagePickerActivity.showImagePickerOptions(this, new ImagePickerActivity.PickerOptionListener() {
            @Override
            public void onTakeCameraSelected() {
                launchCameraIntent();
            }

            @Override
            public void onChooseGallerySelected() {
                launchGalleryIntent();
            }
        });
    }

    /**
     * Option 0 with the 1000 by 1000 maximum asks ImagePickerActivity for a size-capped image; the
     * gallery variant below sends no size cap.
     */
    private void launchCameraIntent() {
        Intent intent = new Intent(ActivityNewNotes.this, ImagePickerActivity.class);
        intent.putExtra("image_picker_option", 0);
        intent.putExtra("lock_aspect_ratio", false);
        intent.putExtra("aspect_ratio_x", 1);
        intent.putExtra("aspect_ratio_Y", 1);
        intent.putExtra("set_bitmap_max_width_height", true);
        intent.putExtra("max_width", 1000);
        intent.putExtra("max_height", 1000);
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    private void launchGalleryIntent() {
        Intent intent = new Intent(ActivityNewNotes.this, ImagePickerActivity.class);
        intent.putExtra("image_picker_option", 1);
        intent.putExtra("lock_aspect_ratio", false);
        intent.putExtra("aspect_ratio_x", 1);
        intent.putExtra("aspect_ratio_Y", 1);
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The data null check skips pickers that return no intent; a non-OK result that does carry
        // data is ignored by the inner resultCode check.
        if (requestCode == REQUEST_IMAGE && data != null) {
            if (resultCode == RESULT_OK) {
                // An image pick clears the size flag but leaves the earlier file path and file
                // fields set, since type alone decides which one is sent.
                type = 1;
                filesizeok = 0;
                imageview.setVisibility(View.VISIBLE);
                txtfilename.setVisibility(View.GONE);
                txtfilesize.setVisibility(View.GONE);
                // ImagePickerActivity returns its image URI under the "path" extra; it is turned
                // into a file path, compressed into the bitmap kept for upload, and loaded into
                // the preview from the URI.
                Uri uri = data.getParcelableExtra("path");
                try {
                    String new_path = RealFilePathUtil.getPath(ActivityNewNotes.this, uri);
                    File file = new File(new_path);

                    finalimage = new Compressor(this).compressToBitmap(file);
                    // loading profile image from local cache
                    Picasso.with(this).load(uri)
                            .placeholder(R.drawable.progress_animation)
                            .into(imageview);

                } catch (IOException e) {
                    // On an IOException the preview is not updated and finalimage keeps its
                    // previous value, while type is already 1.
                    e.printStackTrace();
                }
            }
        }
        else if (requestCode == REQUEST_FILE && data != null) {
            if (resultCode == RESULT_OK) {
                type = 2;
                imageview.setVisibility(View.GONE);
                txtfilename.setVisibility(View.VISIBLE);
                // The content URI from the chooser is turned into a file system path that the
                // upload and size check both use.
                Uri uri = data.getData();
                filepath = RealFilePathUtil.getPath(this, uri);
                filetoupload = new File(filepath);
                // The name is the text after the last slash, so a path ending in
                // "/notes/chapter1.pdf" gives "chapter1.pdf".
                filename = filepath.substring(filepath.lastIndexOf("/")+1);
                File file = new File(filepath);

                // Both divisions truncate: a 15,000,000-byte file gives 14,648 KB and then 14 MB;
                // a 500,000-byte file gives 0 MB and is shown as 488 KB.
                int sizeInMB = Integer.parseInt(String.valueOf(file.length() / 1024L / 1024L));
                if(sizeInMB==0)
                {
                    int sizeInKB = Integer.parseInt(String.valueOf(file.length() / 1024L));
                    txtfilename.setText("FileName: " + filename + "\nFilesize: " + Integer.toString(sizeInKB) + " KB");
                }
                else {
                    txtfilename.setText("FileName: " + filename + "\nFilesize: " + Integer.toString(sizeInMB) + " MB");
                }
                // Because of truncation, any file under 11 × 1024 × 1024 bytes yields at most 10
                // and passes, so a 10.9 MB file is accepted and an 11 MB file sets the block flag.
                if(sizeInMB <= 10)
                {
                    filesizeok=0;
                    txtfilesize.setVisibility(View.GONE);
                }
                else {
                    filesizeok=1;
                    txtfilesize.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The confirmation dialog appears only when the description is longer than 5 characters;
        // the title is not considered. Choosing NO only closes the dialog.
        message=messageview.getText().toString();
        if(message.length()>5)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(center_name); //Set Alert dialog title here
            builder.setMessage("Do you want to cancel the Operation?"); //Message here

            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() { //Set positive button and its click listener on alert dialog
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
        }
        else {
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the background thread of a task still running, and onPostExecute
        // is then not called for it.
        if (mAuthTask != null) {
            mAuthTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Called after the intent extras are read, so the subtitle shows the subject name passed in.
     */
    public void initToolbar()
    {
        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Add Notes");
        actionBar.setSubtitle(sub_name);
    }

    /**
     * Formats epoch milliseconds as two-digit day, two-digit month and four-digit year joined by
     * hyphens, using a Calendar created with the English locale.
     */
    private String getDate(long time) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(time);
        String date = DateFormat.format("dd-MM-yyyy", cal).toString();
        return date;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return true;
    }
    /**
     * The toolbar up arrow finishes at once, without the confirmation onBackPressed shows; other
     * items return false to leave them to default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Runs the upload off the main thread and returns a status string: "failed" when the parser
     * gives back no response, "error" on an IOException or JSONException, otherwise the server's
     * status field.
     */
    public class Connectwebapi extends AsyncTask<Void, Void, String> {
        String responseString = null;
        @Override
        protected String doInBackground(Void... params) {
            try {
                Map<String, Object> mapJsonDesignPosts = new HashMap<>();
                mapJsonDesignPosts.put("authentication_key", authkey);
                mapJsonDesignPosts.put("user_type", user_type);
                mapJsonDesignPosts.put("description", message);
                mapJsonDesignPosts.put("title", title);
                mapJsonDesignPosts.put("user_id", user_id);
                 // Path segments are the class id, subject id and upload type, so class "5",
                 // subject "12" and a file upload give ConstValue.ADD_NOTES + "5/12/2".
                 url=ConstValue.ADD_NOTES+Class_ids+"/"+subj_id+"/"+type;
                // Type 1 sends the compressed bitmap and type 2 sends the picked file. If no
                // image was picked, the bitmap is still null here.
                if(type==1) {
                   jsonObjectDesignPosts = JsonParser.uploadstudent(url, mapJsonDesignPosts, finalimage);
                }
                else {
                    jsonObjectDesignPosts = JsonParser.uploadfile(url, mapJsonDesignPosts, filetoupload, filepath, filename);
                }
                if (jsonObjectDesignPosts == null) {
                    responseString = "failed";

                }else {

                    // getString throws a JSONException when the response has no status field,
                    // which the catch below turns into "error".
                    responseString = jsonObjectDesignPosts.getString("status");
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                responseString="error";
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(final String responseString) {
            // Cleared first so onDestroy does not try to cancel a task that has already finished.
            mAuthTask = null;
            loadingdialog.dismiss();
            // Any status other than the three named ones, "failed" included, reaches the last
            // branch and is shown as the alert text itself.
            if (responseString.equals("success")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityNewNotes.this);
                builder.setTitle(center_name);
                builder.setIcon(R.drawable.success);
                builder.setMessage("Updated Successfully");
                // The dialog cannot be dismissed by tapping outside it or pressing back, so the
                // user must press OK, which closes this screen.
                builder.setCancelable(false);

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.show();
            }
            else if (responseString.equals("keyerror")) {
                Toasty.error(ActivityNewNotes.this,getString(R.string.invalid_token), Toast.LENGTH_SHORT, true).show();
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityNewNotes.this);
                builder.setTitle(getString(R.string.error_msg));
                builder.setIcon(R.drawable.fail);
                builder.setMessage(getString(R.string.invalid_token));
                builder.setCancelable(false);

                builder.setPositiveButton(getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // An invalid auth key clears the stored user id and opens
                        // ActivityGetMobile with CLEAR_TOP and NEW_TASK flags, then finishes this
                        // screen so back does not return to it.
                        common.setSession( ConstValue.USER_ID, "");
                        Intent intent=new Intent(ActivityNewNotes.this, ActivityGetMobile.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        ActivityNewNotes.this.finish();
                    }
                });
                builder.show();
            }
            else if (responseString.equals("error")) {
                AlertDialogManager alert = new AlertDialogManager();
                // "error" comes only from an IOException or JSONException caught in
                // doInBackground, so a fixed connection message is shown instead of the status
                // text.
                alert.showAlertDialog(ActivityNewNotes.this, center_name, "Server Connection Error, Try again!", false);
            }
            else {

                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivityNewNotes.this, center_name, responseString, false);
            }
        }
    }

}
