/*
 * Lets the user pick one picture from device storage, shows a compressed preview and uploads it to
 * the gallery passed in by the launching screen. onCreate reads the auth key, user type and centre
 * name from the session and the Gallery from the intent, then wires the pick and send buttons.
 * onActivityResult stores the compressed bitmap in finalimage and sets image_selected, which the
 * send button checks before it starts Connectwebapi. That task posts the key, user type and bitmap
 * to ADD_GALLERY_IMAGE followed by the gallery id. onPostExecute turns the returned status string
 * into a success dialog, a forced re-login, or an error dialog.
 */
package com.dortetia.ponjeslycbse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dortetia.ponjeslycbse.models.Gallery;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityNewGalleryImage extends AppCompatActivity {

    private View parent_view;

    public DatabaseHandler db;
    private LinearLayout lyt_found;
    private String authkey, homework, center_name, center_url, user_type, sub_name;
    private String url;
    JSONObject jsonObjectDesignPosts;
    CommonClass common;
    private KProgressHUD loadingdialog;
    private ActionBar actionBar;
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult to recognise
     * the picker's result.
     */
    private int PICK_IMAGE = 1002;
    /**
     * Holds the running upload so onDestroy can cancel it; onPostExecute sets it back to null.
     */
    private Connectwebapi mAuthTask = null;
    /**
     * Compressed bitmap made in onActivityResult; it is the image the upload task sends.
     */
    private Bitmap finalimage = null;
    /**
     * Becomes true only after a picked file compresses without an IOException; the send button
     * will not upload until then.
     */
    private Boolean image_selected = false;
    private String ImageUrl = null;
    /**
     * Appended to the upload URL, so each upload targets the gallery the caller chose.
     */
    private int gallery_id;
    private ImageView imageview;
    private static final String TAG = "ActivityNewGalleryImage";
    private Gallery gall;
    public static final int REQUEST_IMAGE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_gallery_image);

        parent_view=findViewById(android.R.id.content);

        db = new DatabaseHandler(this);
        lyt_found=findViewById(R.id.lyt_found);
        common = new CommonClass(this);
        center_name = common.getSession(ConstValue.CENTRE_NAME);
        authkey = common.getSession(ConstValue.USER_AUTHKEY);
        center_url = common.getSession(ConstValue.CENTRE_URL);
        user_type = common.getSession(ConstValue.USER_TYPE);
        Button sendnew = findViewById(R.id.button1);
        Button selectimg = findViewById(R.id.selectimg);
        imageview = (ImageView)findViewById(R.id.imageView_pic);
        // The launching intent must carry a Serializable Gallery under "GALLERY", because its id
        // is read at once.
        gall = (Gallery) getIntent().getSerializableExtra("GALLERY");
        gallery_id = gall.getGallery_id();

        initToolbar();

        selectimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only when PermissionUtil reports the camera permission as
                // granted; otherwise the click has no effect here.
                if(PermissionUtil.isCamPermissionGranted(ActivityNewGalleryImage.this)) {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    photoPickerIntent.setType("image/*");
                    startActivityForResult(photoPickerIntent, PICK_IMAGE);
                }
            }
        });

        sendnew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: an image must be selected, then the network must be up, and
                // only then is the progress HUD shown and the task started.
                if(!image_selected)
                    Toasty.error(ActivityNewGalleryImage.this, "Please select a Photo!", Toast.LENGTH_SHORT, true).show();
                else if (JsonUtils.isNetworkAvailable(ActivityNewGalleryImage.this)) {
                    loadingdialog = KProgressHUD.create(ActivityNewGalleryImage.this)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setCancellable(true)
                            .setDetailsLabel("Please wait")
                            .setLabel("Saving");
                    loadingdialog.show();
                    // A new task is built for each send because an AsyncTask instance can be
                    // executed only once.
                    mAuthTask = new Connectwebapi();
                    mAuthTask.execute((Void) null);
                } else {
                    Toasty.error(ActivityNewGalleryImage.this, getResources().getString(R.string.nonetwork), Toast.LENGTH_SHORT, true).show();
                }
            }
        });
        
        Tools.systemBarLolipop(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only picker results that carry data and RESULT_OK are handled; a cancelled pick keeps
        // any earlier selection.
        if(requestCode == PICK_IMAGE){
            if(data != null){
                if(resultCode == RESULT_OK){
                    imageview.setVisibility(View.VISIBLE);
                    // Converts the returned content URI to a file path, because Compressor reads
                    // from a File.
                    ImageUrl = RealFilePathUtil.getPath(ActivityNewGalleryImage.this,data.getData());
                    File path = null;
                    try {
                        path = new File(ImageUrl);
                        // Compressor re-encodes the file into a smaller Bitmap; if it throws
                        // IOException, image_selected and finalimage keep their earlier values.
                        finalimage = new Compressor(this).compressToBitmap(path);
                        imageview.setImageBitmap(finalimage);
                        image_selected = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the task means AsyncTask calls onCancelled instead of onPostExecute, so no
        // dialog is built for a destroyed activity.
        if (mAuthTask != null) {
            mAuthTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Shows the up arrow; a tap on it reaches onOptionsItemSelected as android.R.id.home and
     * closes the screen.
     */
    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Add Photo");
    }

    /**
     * Formats epoch milliseconds as two-digit day, two-digit month and four-digit year joined by
     * hyphens, in the device's default time zone.
     */
    private String getDate(long time) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(time);
        String date = DateFormat.format("dd-MM-yyyy", cal).toString();
        return date;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu resource, so the toolbar carries only the up
        // arrow.
        getMenuInflater();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        // Items other than home return false so the framework's default handling applies.
        return false;
    }

    /**
     * Runs the upload off the main thread and reports a status word back to the UI thread.
     */
    public class Connectwebapi extends AsyncTask<Void, Void, String> {
        /**
         * Ends as "failed" when the parser returns null, "error" after an exception, or otherwise
         * the server's "status" value.
         */
        String responseString = null;

        protected String doInBackground(Void... args) {
            try {

                Map<String,Object> postData = new HashMap<String,Object>();
                postData.put("authentication_key", authkey);
                postData.put("user_type", user_type);
                // The gallery id is concatenated straight onto the base URL; for id 12 the request
                // goes to ADD_GALLERY_IMAGE + "12".
                url = ConstValue.ADD_GALLERY_IMAGE+gallery_id;
                // Sends the form fields together with the compressed bitmap; a null result means
                // no JSON response was obtained.
                jsonObjectDesignPosts = JsonParser.uploadstudent(url, postData, finalimage);
                if (jsonObjectDesignPosts == null) {
                    responseString = "failed";
                } else {
                    // getString throws JSONException when "status" is missing, which the catch
                    // below turns into "error".
                    responseString = jsonObjectDesignPosts.getString("status");
                }


            } catch (IOException | JSONException e) {
                e.printStackTrace();
                responseString = "error";
            }

            return responseString;
        }


        protected void onPostExecute(final String result) {
            // Cleared first so a later onDestroy does not try to cancel a task that has already
            // finished.
            mAuthTask = null;
            loadingdialog.dismiss();

            // result is never null here, since every path in doInBackground assigns a string.
            if (result.equals("success")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityNewGalleryImage.this);
                builder.setTitle(center_name);
                builder.setIcon(R.drawable.success);
                builder.setMessage("Photo uploaded Successfully");
                // Not cancellable, so the user must press OK, which closes the screen and returns
                // to the gallery.
                builder.setCancelable(false);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

                builder.show();

            } else if (result.equals("keyerror")){
                Toasty.error(ActivityNewGalleryImage.this, getString(R.string.invalid_token), Toast.LENGTH_SHORT, true).show();
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityNewGalleryImage.this);
                builder.setTitle(getString(R.string.error_msg));
                builder.setIcon(R.drawable.fail);
                builder.setMessage(getString(R.string.invalid_token));
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        common.setSession(ConstValue.USER_ID,"");
                        Intent in = new Intent(ActivityNewGalleryImage.this,ActivityGetMobile.class);
                        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(in);
                        finish();
                    }
                });
                builder.show();

            } else if (result.equals("error")){
                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivityNewGalleryImage.this,center_name,"Server Connection Error, Try again!",false);
            } else {
                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivityNewGalleryImage.this,center_name,result,false);
            }
        }

    }

}
