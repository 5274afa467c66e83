/*
 * Shows a student's class notes for one chosen day and lets the user open or download each note's
 * attached file. onCreate reads the Student from the launching intent and session values from
 * CommonClass, sets the date button to today, derives a seconds timestamp, and starts GetNotTask
 * against GET_NOTES + class id + "/" + timestamp. The task parses notes into its own buffer on a
 * background thread; in onPostExecute it moves them into arrayOfNotes, the list NotesListAdapter
 * reads, and switches among the list, loading, reload and not-found layouts. The date picker, the
 * reload layout and the refresh menu item each rebuild url, clear the list and start a new task,
 * and mAuthTask always names the newest task. Tapping a note opens a dialog whose button opens the
 * file from the app folder on external storage, or first fetches it there through download_file.
 */
package com.dortetia.ponjeslycbse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.dortetia.ponjeslycbse.adapter.NotesListAdapter;
import com.dortetia.ponjeslycbse.models.Notes;
import com.dortetia.ponjeslycbse.models.Student;
import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.dortetia.ponjeslycbse.utils.DatabaseHandler;
import com.dortetia.ponjeslycbse.utils.JsonParser;
import com.dortetia.ponjeslycbse.utils.JsonUtils;
import com.dortetia.ponjeslycbse.utils.PermissionUtil;
import com.dortetia.ponjeslycbse.utils.Tools;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.squareup.picasso.Picasso;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the date-set callback, but the picker opened from button1 replaces it with its own
 * listener, so the chosen date is handled inside onCreate.
 */
public class ActivityNotes extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {


    private ActionBar actionBar;
    private View parent_view;
    private TextView noitem;
    //***********Notes List Parameters
    private RelativeLayout lyt_not_found, loading_layout, reload_layout;
    private FrameLayout frame_layout;
    private RecyclerView recyclerView;
    private NotesListAdapter mAdapter;
    /**
     * Newest GetNotTask, or null once it has delivered its result; onPostExecute compares itself
     * with it so only the latest load writes to the list, and onDestroy cancels it.
     */
    private GetNotTask mAuthTask = null;
    CommonClass common;
    //**********Notes List Parameters
    private Student stud;
    /**
     * Session values read once in onCreate and sent with every notes request.
     */
    private String authkey;
    private String class_id, user_type, name,center_name;
    public DatabaseHandler db;
    private int noticount;
    Calendar myCalendar;
    /**
     * Start of the selected day in epoch seconds, in the device's default time zone; it is the
     * last path segment of the notes URL and stays 0 if parsing fails.
     */
    private long timestamp;
    /**
     * The same instance is handed to NotesListAdapter, so it is cleared and refilled in place,
     * never replaced, to keep the adapter in step.
     */
    List<Notes> arrayOfNotes;
    Notes notitem;
    private Button button1;
    View view;
    private boolean loadings = false;
    /**
     * Set whenever a note's dialog opens; the dialog button and download_file read it, so the most
     * recently opened note decides which file they use.
     */
    private String File_URL;
    /**
     * The local file most recently checked or downloaded; it is rebuilt before each use rather
     * than carried between notes.
     */
    private File downfile = null;
    /**
     * Last path segment of the current note's file_name, used as the name on disk in the app
     * folder.
     */
    private String fileName;
    private String url;
    private FloatingActionButton fab;
    /**
     * Written on the background thread by GetNotTask and not read elsewhere in this class.
     */
    JSONObject jsonObjectDesignPosts;
    JSONArray jsonArrayNotiList;



    /**
     * Every listener is wired here, and the first load starts at the end of setup, so the list,
     * adapter, session values and timestamp must be ready before any task runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notes);

        parent_view = findViewById(android.R.id.content);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Allowed because the RecyclerView's size does not depend on how many notes it holds.
        recyclerView.setHasFixedSize(true);
        lyt_not_found=(RelativeLayout)findViewById(R.id.lyt_not_found);
        loading_layout=(RelativeLayout)findViewById(R.id.loading_layout);
        reload_layout=(RelativeLayout)findViewById(R.id.reload_layout);
        frame_layout=(FrameLayout) findViewById(R.id.frame_layout);
        button1 = (Button)findViewById(R.id.button1);
        noitem=(TextView)findViewById(R.id.noitem);
        arrayOfNotes = new ArrayList<>();
        db = new DatabaseHandler(ActivityNotes.this);
        Intent intent=getIntent();
        // The intent must carry a Student under "STUDENT"; if it is absent, stud is null and the
        // next line throws.
        stud = (Student)intent.getSerializableExtra("STUDENT");
        class_id = Integer.toString( stud.getClass_id());
        name = stud.getName();
        // The adapter keeps a reference to arrayOfNotes, which is why later code only clears and
        // adds to that list.
        mAdapter = new NotesListAdapter(ActivityNotes.this, arrayOfNotes);
        recyclerView.setAdapter(mAdapter);
        fab = (FloatingActionButton) findViewById(R.id.add_button);
        common=new CommonClass(ActivityNotes.this);
        // These keys must already be in the session; user_type is compared with equals just below,
        // so it must not be null.
        center_name = common.getSession(ConstValue.CENTRE_NAME);
        authkey = common.getSession(ConstValue.USER_AUTHKEY);
        user_type = common.getSession(ConstValue.USER_TYPE);
        // Runs after name is set, because the toolbar title is built from it.
        initToolbar();

        if (user_type.equals("admin") || user_type.equals("teacher")) {
            fab.setVisibility(View.GONE);
        }else{
            fab.setVisibility(View.GONE);
        }

        // Keeps today's time of day; the picker later changes only its year, month and day fields.
        myCalendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        Date today = myCalendar.getTime();
        // The button label is the visible record of the selected day and starts at today.
        button1.setText(sdf.format(today));
        // Default used in the URL if the parse below fails.
        timestamp = 0;
        try {
            // Midnight of the selected day, in seconds
            Date dt_to = new SimpleDateFormat("dd-MM-yyyy").parse(sdf.format(today));
            timestamp = dt_to.getTime();
            // Formatting to dd-MM-yyyy and parsing back drops the time of day, so getTime() is
            // that day's midnight in milliseconds; dividing by 1000 gives seconds, e.g.
            // 1700000000000 ms becomes 1700000000.
            timestamp = timestamp / 1000;
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        // Each open of the picker starts on the current date, not on the day last chosen.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(ActivityNotes.this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                dpd.setThemeDark(false);
                dpd.vibrate(false);
                dpd.setVersion(DatePickerDialog.Version.VERSION_2);
                dpd.setTitle("Select Date");

                dpd.show(getSupportFragmentManager(), "Datepickerdialog");
                // Set after show; it replaces the listener passed to newInstance, so this block is
                // what reacts to a picked date.
                dpd.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePickerDialog arg0, int year, int monthOfYear,
                                          int dayOfMonth) {
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                        Date myDate = myCalendar.getTime();

                        // myCalendar keeps the time of day from onCreate, so picking that same day
                        // yields a Date equal to today and passes; any later day is refused and
                        // the label is reset to today.
                        if (myDate.after(today)) {
                            button1.setText(sdf1.format(today));
                            Toasty.error(ActivityNotes.this, "Invalid Date!", Toast.LENGTH_SHORT, true).show();
                        } else {
                            button1.setText(sdf1.format(myDate));
                            try {
                                String datestring = sdf1.format(myDate);
                                Date dt_to = new SimpleDateFormat("dd-MM-yyyy").parse(datestring);
                                // Same midnight-in-seconds derivation as in onCreate, applied to
                                // the picked day.
                                timestamp = dt_to.getTime();
                                timestamp = timestamp / 1000;
                            } catch (ParseException e1) {
                                e1.printStackTrace();
                            }
                            if (JsonUtils.isNetworkAvailable(ActivityNotes.this)) {
                                url = ConstValue.GET_NOTES + class_id+"/"+timestamp;
                                // Cleared before the new task starts so its addAll in
                                // onPostExecute leaves only the picked day's notes.
                                arrayOfNotes.clear();
                                frame_layout.setVisibility(View.GONE);
                                loading_layout.setVisibility(View.VISIBLE);
                                reload_layout.setVisibility(View.GONE);
                                lyt_not_found.setVisibility(View.GONE);
                                // Replacing mAuthTask makes any still-running earlier task skip
                                // its onPostExecute, so an old day's results cannot overwrite the
                                // new day's.
                                mAuthTask = new ActivityNotes.GetNotTask();
                                mAuthTask.execute((Void) null);
                            } else {
                                // Offline: the reload layout is shown so the user can retry for
                                // the same timestamp once connected.
                                frame_layout.setVisibility(View.GONE);
                                loading_layout.setVisibility(View.GONE);
                                reload_layout.setVisibility(View.VISIBLE);
                                lyt_not_found.setVisibility(View.GONE);
                                Toasty.error(ActivityNotes.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                            }
                        }
                    }
                });
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add button only shows a toast.
                Toasty.info(ActivityNotes.this,"Coming Soon!",Toast.LENGTH_SHORT,true).show();
            }
        });

        // First load for today; unlike the later reloads it neither clears the list nor changes
        // layout visibility before starting the task.
        if (JsonUtils.isNetworkAvailable(ActivityNotes.this)) {
            url = ConstValue.GET_NOTES + class_id+"/"+timestamp;
            mAuthTask = new ActivityNotes.GetNotTask();
            mAuthTask.execute((Void) null);
        } else {
            frame_layout.setVisibility(View.GONE);
            reload_layout.setVisibility(View.VISIBLE);
            loading_layout.setVisibility(View.GONE);
            lyt_not_found.setVisibility(View.GONE);
            Toasty.error(this,"No Internet.",Toast.LENGTH_SHORT,true).show();
        }

        mAdapter.setOnItemClickListener(new NotesListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view,final Notes obj, final int position) {
                // A new dialog is built on each tap, so its listeners capture the tapped note
                // through obj.
                final Dialog dialog = new Dialog(ActivityNotes.this);
                dialog.setCancelable(true);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_notes);
                // Copies the dialog window's attributes and widens them; they are applied only
                // after dialog.show() at the end, giving full width and content height.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                ImageView bt_close = (ImageView) dialog.findViewById(R.id.bt_close);
                bt_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                TextView txt_title = (TextView) dialog.findViewById(R.id.txt_title);
                TextView view_photos = (TextView)dialog.findViewById(R.id.view_photos);
                TextView txt_description = (TextView) dialog.findViewById(R.id.txt_description);
                ImageView image_1 = (ImageView) dialog.findViewById(R.id.image_1);
                RelativeLayout bt_images = (RelativeLayout) dialog.findViewById(R.id.bt_images);
                // Title is shown as "subject: title".
                txt_title.setText(obj.getSubject()+": "+obj.getTitle());
                txt_description.setText(obj.getDescription());
                // getDescription must not be null here; an empty description hides its view
                // instead of leaving a blank area.
                if(obj.getDescription().isEmpty()){
                    txt_description.setVisibility(View.GONE);
                }
                // Only the last path segment is kept, e.g. a file_name of "notes/ch1.pdf" gives
                // "ch1.pdf"; this name decides both the local path and the MIME type.
                fileName = new File(obj.getFile_name()).getName();
                // The download URL is the domain joined to the note's file_link with a single
                // slash.
                File_URL=ConstValue.domainname+"/"+obj.getFile_link();
                // Only links ending in jpg or jpeg get an inline preview; the test is
                // case-sensitive, so "PHOTO.JPG" or a png goes to the else branch and the preview
                // is hidden.
                if(obj.getFile_link().endsWith("jpg") || obj.getFile_link().endsWith("jpeg")) {
                    String url_link = ConstValue.domainname + "/" + obj.getFile_link();
                    Picasso.with(ActivityNotes.this)
                            .load(url_link)
                            .placeholder(R.drawable.progress_animation)
                            .into(image_1);
                    // The label is changed only when permissions are already granted; otherwise
                    // the layout's own text stays.
                    if (PermissionUtil.isAllPermissionGranted_status(ActivityNotes.this)) {
                        File root = Environment.getExternalStorageDirectory();
                        // Same path that download_file writes to, so an existing file means this
                        // note was downloaded earlier.
                        File extra = new File(root.getAbsolutePath() + "/" + getString(R.string.app_name) + "/" + fileName);
                        boolean success = extra.exists();
                        if (success) {
                            view_photos.setText("Open Image");
                        } else {
                            view_photos.setText("Download Image & Open");
                        }
                    }
                }else{
                    image_1.setVisibility(View.GONE);
                    if (PermissionUtil.isAllPermissionGranted_status(ActivityNotes.this)) {
                        File root = Environment.getExternalStorageDirectory();
                        File extra = new File(root.getAbsolutePath() + "/" + getString(R.string.app_name) + "/" + fileName);
                        boolean success = extra.exists();
                        if (success) {
                            view_photos.setText("Open File");
                        } else {
                            view_photos.setText("Download File & Open");
                        }
                    }
                }

                // Tapping the preview opens ActivitySingleImage with the remote URL, not the local
                // copy.
                image_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(ActivityNotes.this, ActivitySingleImage.class);
                        intent.putExtra("IMAGES", ConstValue.domainname + "/" + obj.getFile_link());
                        startActivity(intent);
                    }
                });
                view_photos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without permission nothing happens on this tap and the dialog stays
                        // open.
                        if (PermissionUtil.isAllPermissionGranted(ActivityNotes.this)) {
                            dialog.dismiss();
                            File root = Environment.getExternalStorageDirectory();
                            // Rebuilt from fileName each time, because the field is shared with
                            // other notes and with download_file.
                            downfile = new File(root.getAbsolutePath() + "/" + getString(R.string.app_name) + "/" + fileName);
                            boolean success = downfile.exists();
                            if (success) {
                                // A downloaded image is still passed to ActivitySingleImage as the
                                // remote URL rather than the local file.
                                if(fileName.contains(".jpg") || fileName.contains(".jpeg") || fileName.contains(".png")){
                                    dialog.dismiss();
                                    Intent intent = new Intent(ActivityNotes.this, ActivitySingleImage.class);
                                    intent.putExtra("IMAGES", ConstValue.domainname + "/" + obj.getFile_link());
                                    startActivity(intent);
                                }else {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    // The authority is the package name plus ".fileprovider" and
                                    // must match a FileProvider in the app manifest whose paths
                                    // cover the app folder, or getUriForFile throws.
                                    Uri apkURI = FileProvider.getUriForFile(ActivityNotes.this, getApplicationContext().getPackageName() + ".fileprovider", downfile);
                                    if (fileName.contains(".doc") || fileName.contains(".docx")) {
                                        // Word document
                                        intent.setDataAndType(apkURI, "application/msword");
                                    } else if (fileName.contains(".pdf")) {
                                        // PDF file
                                        intent.setDataAndType(apkURI, "application/pdf");
                                    } else if (fileName.contains(".ppt") || fileName.contains(".pptx")) {
                                        // Powerpoint file
                                        intent.setDataAndType(apkURI, "application/vnd.ms-powerpoint");
                                    } else if (fileName.contains(".xls") || fileName.contains(".xlsx")) {
                                        // Excel file
                                        intent.setDataAndType(apkURI, "application/vnd.ms-excel");
                                    } else if (fileName.contains(".gif")) {
                                        // GIF file
                                        intent.setDataAndType(apkURI, "image/gif");
                                    } else if (fileName.contains(".jpg") || fileName.contains(".jpeg") || fileName.contains(".png")) {
                                        // JPG file
                                        intent.setDataAndType(apkURI, "image/jpeg");
                                    } else if (fileName.contains(".txt")) {
                                        // Text file
                                        intent.setDataAndType(apkURI, "text/plain");
                                    } else {
                                        // Other extensions ie .zip
                                        intent.setDataAndType(apkURI, "*/*");
                                    }
                                    // Lets the receiving app read the content URI without storage
                                    // permission of its own.
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    startActivity(intent);
                                }
                            } else {
                                // Not on disk yet: download_file fetches it and then opens it
                                // itself.
                                if (JsonUtils.isNetworkAvailable(ActivityNotes.this)) {
                                    download_file(File_URL);
                                }
                                else {
                                    Toasty.error(ActivityNotes.this,getResources().getString(R.string.nonetwork),Toast.LENGTH_SHORT,true).show();
                                }
                            }
                        }
                    }
                });

                dialog.show();
                // Applied after show so the widened layout parameters take effect on the visible
                // window.
                dialog.getWindow().setAttributes(lp);
            }
        });

        // The reload layout retries with the current timestamp, so a failed load for a picked day
        // retries that same day.
        reload_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (JsonUtils.isNetworkAvailable(ActivityNotes.this)) {
                    url = ConstValue.GET_NOTES + class_id+"/"+timestamp;
                    arrayOfNotes.clear();
                    frame_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);
                    mAuthTask = new ActivityNotes.GetNotTask();
                    mAuthTask.execute((Void) null);
                } else {
                    frame_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.VISIBLE);
                    lyt_not_found.setVisibility(View.GONE);
                    Toasty.error(ActivityNotes.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                }
            }
        });
        Tools.systemBarLolipop(this);
    }

    /**
     * Not called by the picker in onCreate, which installs its own listener after showing.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

    }

    //************Notes List Code Starts
    public class GetNotTask extends AsyncTask<Void, Void, String> {
        /**
         * Result passed to onPostExecute: the server's status, "no_data" or "failed".
         */
        String responseString = null;
        /**
         * Buffer owned by this task so the background thread never touches arrayOfNotes, which the
         * adapter reads on the UI thread.
         */
        private final List<Notes> loadedNotes = new ArrayList<>();

        @Override
        protected String doInBackground(Void... params) {
            try {
                Map<String, Object> nameValuePairs = new HashMap<>();
                // The session auth key and user type go to JsonParser along with the URL.
                nameValuePairs.put("authentication_key", authkey);
                nameValuePairs.put("user_type", user_type);

                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(url, nameValuePairs);
                // A null response is reported as "failed", the same as a network or parse
                // exception.
                if (jsonObjectDesignPosts == null) {
                    responseString = "failed";
                } else {
                    responseString = jsonObjectDesignPosts.getString("status");
                    if (responseString.equals("success")) {
                        // A "success" reply must contain a "notes" array; without one getJSONArray
                        // throws and the result becomes "failed". An empty array becomes
                        // "no_data".
                        noticount = jsonObjectDesignPosts.getJSONArray("notes").length();
                        if (noticount > 0) {
                            jsonArrayNotiList = jsonObjectDesignPosts.getJSONArray("notes");
                            // Items are collected on the background thread and moved into the
                            // adapter's list in onPostExecute. If a JSONException occurs part-way,
                            // the items read before it are still added while the result is "failed".
                            for (int j = 0; j < noticount; j++) {
                                // Local variable shadowing the notitem field, so the field is not
                                // changed.
                                Notes notitem = new Notes();
                                JSONObject feed_list_items = jsonArrayNotiList.getJSONObject(j);
                                // Every key must be present with the right type; the first missing
                                // or mistyped one throws JSONException and ends the loop.
                                notitem.setNote_id(feed_list_items.getInt("note_id"));
                                notitem.setTitle(feed_list_items.getString("title"));
                                notitem.setDescription(feed_list_items.getString("description"));
                                notitem.setTimestamp(feed_list_items.getString("timestamp"));
                                notitem.setClass_id(feed_list_items.getInt("class_id"));
                                notitem.setSubject_id(feed_list_items.getInt("subject_id"));
                                notitem.setSubject(feed_list_items.getString("subject"));
                                notitem.setFile_link(feed_list_items.getString("file_link"));
                                notitem.setFile_size(feed_list_items.getString("file_size"));
                                notitem.setFile_name(feed_list_items.getString("file_name"));
                                loadedNotes.add(notitem);
                            }
                        } else {
                            responseString = "no_data";
                        }
                    } else {
                        // Any status other than "success" is returned as is, e.g. "keyerror" for a
                        // rejected auth key.
                        responseString = jsonObjectDesignPosts.getString("status");
                    }
                }
            } catch (IOException e1) {
                // Both exception types end in "failed", which shows the reload layout.
                responseString = "failed";
                e1.printStackTrace();
            } catch (JSONException e2) {
                responseString = "failed";
                e2.printStackTrace();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            // A task replaced by a newer load leaves the list to that load.
            if (mAuthTask != this) {
                return;
            }
            // Cleared so onDestroy does not cancel a task that has already finished.
            mAuthTask = null;
            // Reloads clear the list before starting, and the first load starts with an empty one,
            // so after this addAll the list holds only this task's notes.
            arrayOfNotes.addAll(loadedNotes);
            mAdapter.notifyDataSetChanged();
            // Results are matched exactly; any string not listed falls to the final else and is
            // treated as a failure.
            if (result.equals("success")) {
                mAdapter.notifyDataSetChanged();
                if(arrayOfNotes.size()==0){
                    frame_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);
                    noitem.setText("No Notes uploaded!");
                }else{
                    frame_layout.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);
                }

            }else if(result.equals("no_data")){
                // An empty notes array for the day shows the not-found layout and its message.
                if(arrayOfNotes.size()==0){
                    loading_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);
                    noitem.setText("No Notes uploaded!");
                }else{
                    reload_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                }

            }else if (result.equals("failed")) {
                // The list is hidden and the reload layout offered, so a tap retries the same URL.
                reload_layout.setVisibility(View.VISIBLE);
                frame_layout.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);
                Toasty.error(ActivityNotes.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
            }else if(result.equals("keyerror")){
                // A rejected auth key ends the session: the dialog cannot be dismissed except by
                // OK, which clears USER_ID and restarts at ActivityGetMobile.
                Toasty.error(ActivityNotes.this, getString(R.string.invalid_token), Toast.LENGTH_SHORT, true).show();
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityNotes.this);
                builder.setTitle(getString(R.string.error_msg));
                builder.setIcon(R.drawable.fail);
                builder.setMessage(getString(R.string.invalid_token));
                builder.setCancelable(false);
                builder.setPositiveButton(
                        getString(R.string.Ok_txt),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                common.setSession(ConstValue.USER_ID, "");
                                Intent sub_act = new Intent(ActivityNotes.this, ActivityGetMobile.class);
                                // CLEAR_TOP with NEW_TASK removes the activities above it, so Back
                                // does not return to this screen with the old session.
                                sub_act.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(sub_act);
                                finish();
                            }
                        });
                builder.show();

            } else {
                // Any other status is handled like "failed".
                reload_layout.setVisibility(View.VISIBLE);
                frame_layout.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);
                Toasty.error(ActivityNotes.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
            }
        }
    }

    /**
     * Downloads fileUrl into the app folder on external storage under the current fileName,
     * showing a cancellable progress HUD, then opens the saved file with ACTION_VIEW and a MIME
     * type chosen from its name.
     */
    private void download_file(String fileUrl) {
        // Captured once so the callbacks use the name this download started with, even if another
        // note's dialog later changes the field.
        final String fileName = this.fileName;
        final KProgressHUD loadingdialog = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE)
                .setCancellable(true)
                .setMaxProgress(100)
                .setLabel("Please wait")
                .setDetailsLabel("Downloading Notes..");
        loadingdialog.show();
        // Creates the app folder before the existence check and the download below.
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator +  getResources().getString(R.string.app_name));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File root = Environment.getExternalStorageDirectory();
        File extra = new File(root.getAbsolutePath() + "/" + getString(R.string.app_name) + "/" + fileName);
        boolean success = extra.exists();
        if (success) {
            Toasty.error(ActivityNotes.this,getResources().getString(R.string.already_downloaded),Toast.LENGTH_SHORT,true).show();
        }else{
            if(JsonUtils.isNetworkAvailable(ActivityNotes.this)) {
                fileUrl.substring(fileUrl.lastIndexOf('/') + 1);
                final File root1 = Environment.getExternalStorageDirectory();
                final File dir1 = new File(root1.getAbsolutePath() + "/" + getString(R.string.app_name) + "/");
                dir1.mkdirs();
                // The folder is passed as a path string; PRDownloader writes the file as
                // dir1/fileName, the same path the dialog checks.
                PRDownloader.download(fileUrl,""+dir1,fileName).build()
                        .setOnProgressListener(new OnProgressListener() {
                            @Override
                            public void onProgress(com.downloader.Progress progress) {
                                // Skipped when the server gives no total size, which avoids
                                // dividing by zero; e.g. 250 of 1000 bytes gives 25 on the HUD's 0
                                // to 100 scale.
                                if (progress.totalBytes > 0) {
                                    long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                                    loadingdialog.setProgress((int) progressPercent);
                                }
                            }
                        })
                        .start(new OnDownloadListener() {
                            @Override
                            public void onDownloadComplete() {
                                Toasty.success(ActivityNotes.this,"Notes Saved Succesfully in " + getString(R.string.app_name) + " Folder",Toast.LENGTH_SHORT,true).show();
                                if(loadingdialog!=null)
                                    loadingdialog.dismiss();
                                File root = Environment.getExternalStorageDirectory();
                                // Rebuilt from the captured fileName, so it names the file this
                                // download wrote.
                                downfile = new File(root.getAbsolutePath() +  File.separator + getString(R.string.app_name) + File.separator + fileName);
                                boolean success = downfile.exists();
                                // Opened only if the file is actually on disk after the download
                                // reports completion.
                                if (success) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    Uri apkURI = FileProvider.getUriForFile(
                                            ActivityNotes.this,
                                            getApplicationContext()
                                                    .getPackageName() + ".fileprovider", downfile);
                                    // Same name-to-MIME mapping as the dialog button, first
                                    // substring match wins, so the two blocks must be changed
                                    // together.
                                    if (fileName.contains(".doc") || fileName.contains(".docx")) {
                                        // Word document
                                        intent.setDataAndType(apkURI, "application/msword");
                                    } else if (fileName.contains(".pdf")) {
                                        // PDF file
                                        intent.setDataAndType(apkURI, "application/pdf");
                                    } else if (fileName.contains(".ppt") || fileName.contains(".pptx")) {
                                        // Powerpoint file
                                        intent.setDataAndType(apkURI, "application/vnd.ms-powerpoint");
                                    } else if (fileName.contains(".xls") || fileName.contains(".xlsx")) {
                                        // Excel file
                                        intent.setDataAndType(apkURI, "application/vnd.ms-excel");
                                    } else if (fileName.contains(".gif")) {
                                        // GIF file
                                        intent.setDataAndType(apkURI, "image/gif");
                                    } else if (fileName.contains(".jpg") || fileName.contains(".jpeg") || fileName.contains(".png")) {
                                        // JPG file
                                        intent.setDataAndType(apkURI, "image/jpeg");
                                    } else if (fileName.contains(".txt")) {
                                        // Text file
                                       intent.setDataAndType(apkURI, "text/plain");
                                    } else {
                                        // Other extensions ie .zip
                                        intent.setDataAndType(apkURI, "*/*");
                                    }
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void onError(com.downloader.Error error) {
                                // On error the HUD is closed and a toast shown; the file is not
                                // opened.
                                if(loadingdialog!=null)
                                    loadingdialog.dismiss();
                                Toasty.error(ActivityNotes.this,"Something went wrong, Try again!",Toast.LENGTH_SHORT,true).show();
                            }
                        });
            }else{
                Toasty.error(ActivityNotes.this,getResources().getString(R.string.nonetwork),Toast.LENGTH_SHORT,true).show();
            }

        }
    }

    /**
     * Stops a load still running when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (mAuthTask != null) {
            // A cancelled AsyncTask does not get onPostExecute, so it never touches the views of
            // this destroyed activity.
            mAuthTask.cancel(true);
        }
        super.onDestroy();
    }

    //***************Initialise Toolbar
    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Non-null here because setSupportActionBar was called on the line above.
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // The title ends with the student's name in parentheses, e.g. "Notes (Asha)".
        actionBar.setTitle("Notes" +" (" + name +")");
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds the reload action handled below.
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Same reload steps as the picker and the reload layout, keeping the current
            // timestamp.
            case R.id.action_reload:
                if (JsonUtils.isNetworkAvailable(ActivityNotes.this)) {
                    url = ConstValue.GET_NOTES + class_id+"/"+timestamp;
                    arrayOfNotes.clear();
                    frame_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);
                    mAuthTask = new ActivityNotes.GetNotTask();
                    mAuthTask.execute((Void) null);
                } else {
                    frame_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.VISIBLE);
                    lyt_not_found.setVisibility(View.GONE);
                    Toasty.error(ActivityNotes.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                }
                return true;
            case android.R.id.home:
                // The toolbar's up arrow acts like Back.
                onBackPressed();
                return true;
            default:
        }
        // Items not handled above return false without calling super.
        return false;

    }
}
