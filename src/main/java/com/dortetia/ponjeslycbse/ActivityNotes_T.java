/*
 * Shows one subject's notes for a class on a chosen day, fetched from a server, and lets the user
 * open or download each note's attached file. onCreate builds the list, turns today into the day's
 * start in Unix seconds and starts GetNotTask. That task fetches in the background and fills the
 * adapter's shared list on the main thread. The date button, the reload panel and the reload menu
 * item repeat that fetch for a new day or the same day. Tapping a note opens a dialog that either
 * opens a file already saved in the app-named folder on external storage or starts Async_download,
 * which saves the file there and then hands it to a viewer.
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

import com.dortetia.ponjeslycbse.adapter.NotesListAdapter;
import com.dortetia.ponjeslycbse.models.Notes;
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

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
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

public class ActivityNotes_T extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {


    View view;
    private View parent_view;
    private RecyclerView recyclerView;
    private NotesListAdapter mAdapter;
    private String authkey, url, center_name, class_id, subj_id, user_type;
    public DatabaseHandler db;
    private ActionBar actionBar;
    private RelativeLayout lyt_not_found, loading_layout, reload_layout;
    private Button button1;
    private TextView noitem;
    /**
     * The adapter was built on this same list object. It is cleared before each refetch and
     * refilled only in GetNotTask.onPostExecute, so it must be changed in place and never
     * replaced.
     */
    List<Notes> arrayOfNotes;
    Calendar myCalendar;
    /**
     * Start of the selected day in Unix seconds, used as the middle path segment of the notes URL.
     * It stays 0 if parsing fails.
     */
    private long timestamp;
    private String name;
    CommonClass common;
    /**
     * The latest fetch task. A finished task whose reference no longer matches this field throws
     * its result away.
     */
    private GetNotTask mAuthTask = null;
    private int noticount;
    private FloatingActionButton fab;
    JSONArray jsonArrayNotiList;
    JSONObject jsonObjectDesignPosts;
    Notes notitem;
    private boolean loadings = false;

    /**
     * fileName and File_URL are set each time a note dialog opens and read later by
     * Async_download, so a download uses the values of the note whose dialog was opened last.
     */
    private String maxx_id, File_URL, fileName;

    private File downfile = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);
        parent_view = findViewById(android.R.id.content);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        lyt_not_found = findViewById(R.id.lyt_not_found);
        loading_layout = findViewById(R.id.loading_layout);
        reload_layout = findViewById(R.id.reload_layout);
        noitem = (TextView) findViewById(R.id.noitem);
        button1 = (Button) findViewById(R.id.button1);
        arrayOfNotes = new ArrayList<Notes>();
        db = new DatabaseHandler(this);
        Intent intent = getIntent();
        // Missing extras default to 0, so the URL then carries "0" for the class or subject. Both
        // ids are kept as strings because they are only joined into URLs and extras.
        class_id = Integer.toString(intent.getIntExtra("CLASS_ID", 0));
        subj_id = Integer.toString(intent.getIntExtra("SUBJECT_ID", 0));
        name = intent.getStringExtra("SUB_NAME");
        // The adapter must be attached before the fetch starts, because onPostExecute only
        // notifies it of changes to arrayOfNotes.
        mAdapter = new NotesListAdapter(ActivityNotes_T.this, arrayOfNotes);
        recyclerView.setAdapter(mAdapter);
        fab = (FloatingActionButton) findViewById(R.id.add_button);
        common = new CommonClass(ActivityNotes_T.this);
        // Session values are read once here and reused by every fetch this screen makes.
        center_name = common.getSession(ConstValue.CENTRE_NAME);
        authkey = common.getSession(ConstValue.USER_AUTHKEY);
        user_type = common.getSession(ConstValue.USER_TYPE);
        // Runs after name is read from the intent, because the toolbar title is built from it.
        initToolbar();
        // Only admin and teacher user types see the add button; every other type gets it hidden.
        if (user_type.equals("admin") || user_type.equals("teacher")) {
            fab.show();
        }else {
            fab.hide();
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ids are passed on in their string forms, not as the ints this activity
                // received.
                Intent intent = new Intent(getApplicationContext(), ActivityNewNotes.class);
                intent.putExtra("CLASS_ID", class_id);
                intent.putExtra("SUBJECT_ID", subj_id);
                intent.putExtra("SUB_NAME", name);
                startActivity(intent);
            }
        });
        myCalendar = Calendar.getInstance();
        SimpleDateFormat dateFormatter2 = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        // today keeps the time of day at creation and is the upper bound the date picker checks
        // against.
        final Date today = myCalendar.getTime();
        button1.setText(dateFormatter2.format(today));
        timestamp = 0;

        // Today's date is written as text and parsed back with the same pattern, which drops the
        // time of day. A Calendar read at any hour becomes midnight of that day in the default
        // time zone, and dividing the milliseconds by 1000 gives seconds, e.g. 86,400,000 ms
        // becomes 86,400.
        DateFormat fm = new SimpleDateFormat("dd-MM-yyyy");
        Date date = null;
        try {
            date = fm.parse(dateFormatter2.format(today));
            timestamp = date.getTime();
            timestamp = timestamp / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (JsonUtils.isNetworkAvailable(this)) {
            // e.g. class 3, timestamp 86400 and subject 7 give GET_NOTES followed by "3/86400/7".
            url = ConstValue.GET_NOTES + class_id + "/" + timestamp + "/" + subj_id;
            mAuthTask = new GetNotTask();
            mAuthTask.execute((Void) null);
        } else {
            // Without a network the list stays empty and only the reload panel is visible, so
            // tapping it retries.
            recyclerView.setVisibility(View.GONE);
            reload_layout.setVisibility(View.VISIBLE);
            loading_layout.setVisibility(View.GONE);
            lyt_not_found.setVisibility(View.GONE);
            Toasty.error(ActivityNotes_T.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
        }
        mAdapter.setOnItemClickListener(new NotesListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final Notes obj, int position) {
                final Dialog dialog = new Dialog(ActivityNotes_T.this);
                dialog.setCancelable(true);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_notes);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                // The dialog's window attributes are copied and widened to the screen width. They
                // are applied after show, at the end of this handler.
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                ImageView bt_close = (ImageView) dialog.findViewById(R.id.bt_close);
                bt_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                final TextView txt_title = (TextView) dialog.findViewById(R.id.txt_title);
                final TextView txt_view_comments = (TextView) dialog.findViewById(R.id.view_comments);
                final TextView txt_view_photos = (TextView) dialog.findViewById(R.id.view_photos);
                final TextView txt_description = (TextView) dialog.findViewById(R.id.txt_description);
                final RelativeLayout image_comment = (RelativeLayout) dialog.findViewById(R.id.bt_images);
                final RelativeLayout image_photos = (RelativeLayout) dialog.findViewById(R.id.bt_comments);
                final ImageView image1 = (ImageView) dialog.findViewById(R.id.image_1);

                txt_title.setText(obj.getSubject() + ": " + obj.getTitle());
                txt_description.setText(obj.getDescription());

                // A note with an empty description shows only its title line.
                if (obj.getDescription().isEmpty()) {
                    txt_description.setVisibility(View.GONE);
                }

                // These fields outlive the dialog. Async_download fetches File_URL and reads
                // fileName when it saves and reopens the file.
                fileName = obj.getFile_name();
                File_URL = ConstValue.domainname + "/" + obj.getFile_link();
                // Only links ending in jpg or jpeg get an inline preview; every other link hides
                // the image view. This check runs on the link, while the open and MIME checks
                // further down run on fileName.
                if (obj.getFile_link().endsWith("jpg") || obj.getFile_link().endsWith("jpeg")) {
                    String isIm = ConstValue.domainname+"/"+ obj.getFile_link();
                    Picasso.with(ActivityNotes_T.this)
                            .load(isIm)
                            .placeholder(R.drawable.progress_animation)
                            .into(image1);
                    // The label is chosen only when permission is already granted; otherwise the
                    // text from the layout stays. The file is looked up by fileName in a folder
                    // named after the app on external storage, the same place Async_download
                    // writes to.
                    if (PermissionUtil.isAllPermissionGranted_status(ActivityNotes_T.this)) {
                        File f = Environment.getExternalStorageDirectory();
                        File file = new File(f.getAbsolutePath() + "/" + getString(R.string.app_name) + "/", fileName);
                        if (file.exists()) {
                            txt_view_photos.setText("Open Image");
                        } else {
                            txt_view_photos.setText("Download Image & Open");
                        }
                    }
                }else {
                    image1.setVisibility(View.GONE);
                    if (PermissionUtil.isAllPermissionGranted_status(ActivityNotes_T.this)) {
                        File f = Environment.getExternalStorageDirectory();
                        File file = new File(f.getAbsolutePath() + "/" + getString(R.string.app_name) + "/", fileName);
                        if (file.exists()) {
                            txt_view_photos.setText("Open File");
                        } else {
                            txt_view_photos.setText("Download File & Open");
                        }
                    }
                }

                // Tapping the preview opens the remote image URL in the viewer, whether or not a
                // local copy exists.
                image1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Intent intent = new Intent(ActivityNotes_T.this, ActivitySingleImage.class);
                        intent.putExtra("IMAGES", ConstValue.domainname+"/"+obj.getFile_link());
                        startActivity(intent);
                    }
                });


                txt_view_comments.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

                txt_view_photos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This check, not the status check used for the labels, gates the action.
                        // When it returns false, the dialog stays open and nothing else happens.
                        if (PermissionUtil.isAllPermissionGranted(ActivityNotes_T.this)) {
                            dialog.dismiss();
                            File f = Environment.getExternalStorageDirectory();
                            downfile = new File(f.getAbsolutePath() + "/" + getString(R.string.app_name) + "/", fileName);
                            if (downfile.exists()) {
                                // A saved jpg, jpeg or png opens in the in-app viewer from its
                                // remote URL, not from the local file.
                                if (fileName.contains(".jpg") || fileName.contains(".jpeg") || fileName.contains(".png")) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(ActivityNotes_T.this, ActivitySingleImage.class);
                                    intent.putExtra("IMAGES", ConstValue.domainname+"/"+obj.getFile_link());
                                    startActivity(intent);
                                }else {
                                    Intent promptInstall = new Intent(Intent.ACTION_VIEW);
                                    // The file is shared through a FileProvider content URI whose
                                    // authority is the package name plus ".fileprovider". Read
                                    // access goes to the receiving app through the flag added
                                    // below.
                                    Uri photoURI = FileProvider.getUriForFile(ActivityNotes_T.this, getApplicationContext().getPackageName() + ".fileprovider", downfile);

                                    if (fileName.contains(".doc") || fileName.contains(".docx")) {
                                        promptInstall.setDataAndType(photoURI, "application/msword");
                                    } else if (fileName.contains(".pdf")) {
                                        promptInstall.setDataAndType(photoURI, "application/pdf");
                                    } else if (fileName.contains(".ppt") || fileName.contains(".pptx")) {
                                        promptInstall.setDataAndType(photoURI, "application/vnd.ms-powerpoint");
                                    } else if (fileName.contains(".xls") || fileName.contains(".xlsx")) {
                                        promptInstall.setDataAndType(photoURI, "application/vnd.ms-excel");
                                    } else if (fileName.contains(".gif")) {
                                        promptInstall.setDataAndType(photoURI, "image/gif");
                                    } else if (fileName.contains(".jpg") || fileName.contains(".jpeg") || fileName.contains(".png")) {
                                        promptInstall.setDataAndType(photoURI, "image/jpeg");
                                    } else if (fileName.contains(".txt")) {
                                        promptInstall.setDataAndType(photoURI, "text/plain");
                                    } else {
                                        promptInstall.setDataAndType(photoURI, "*/*");
                                    }
                                    promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    startActivity(promptInstall);
                                }
                            } else {
                                if (JsonUtils.isNetworkAvailable(ActivityNotes_T.this)) {
                                    // The download starts only when the file is not yet on disk
                                    // and a network is available. It saves under the current
                                    // fileName and opens the file when done.
                                    new Async_download().execute(File_URL);
                                }else {
                                    Toasty.error(ActivityNotes_T.this, getResources().getString(R.string.nonetwork), Toast.LENGTH_SHORT, true).show();
                                }
                            }
                        }
                    }
                });

                dialog.show();
                // Applied once the dialog is shown, so it spans the screen width at the height of
                // its content.
                dialog.getWindow().setAttributes(lp);
            }
        });

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the current day, not on the last chosen day.
                final Calendar calendar = Calendar.getInstance();
                int yy = calendar.get(Calendar.YEAR);
                int mm = calendar.get(Calendar.MONTH);
                int dd = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(ActivityNotes_T.this, yy, mm, dd);
                datePickerDialog.setThemeDark(false);
                datePickerDialog.vibrate(false);
                datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_2);
                datePickerDialog.setTitle("Select Date");
                datePickerDialog.show(getSupportFragmentManager(), "Datepickerdialog");
                // This listener is set after show and is the one that handles the chosen date. The
                // activity's own onDateSet, passed to newInstance, has an empty body.
                datePickerDialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog datePickerDialog, int year, int month, int day) {
                        // myCalendar keeps the time of day from onCreate. Choosing today's date
                        // therefore gives exactly today and passes the check below, while any
                        // later day is rejected.
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, month);
                        myCalendar.set(Calendar.DAY_OF_MONTH, day);

                        SimpleDateFormat dateFormatter2 = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                        Date changedate = myCalendar.getTime();
                        // A future day resets the label to today and shows an error without
                        // refetching, so timestamp and the list keep their previous values.
                        if (changedate.after(today)) {
                            button1.setText(dateFormatter2.format(today));
                            Toasty.error(ActivityNotes_T.this, "Invalid Date!", Toast.LENGTH_SHORT, true).show();
                        } else {
                            button1.setText(dateFormatter2.format(changedate));
                            // Same midnight-in-seconds conversion as in onCreate, now for the
                            // chosen day.
                            DateFormat fm = new SimpleDateFormat("dd-MM-yyyy");
                            Date date = null;
                            try {
                                date = fm.parse(dateFormatter2.format(changedate));
                                timestamp = date.getTime();
                                timestamp = timestamp / 1000;
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            if (JsonUtils.isNetworkAvailable(ActivityNotes_T.this)) {
                                url = ConstValue.GET_NOTES + class_id + "/" + timestamp + "/" + subj_id;
                                // The list is cleared and the loading panel shown before the new
                                // task starts. A previous task still running will find mAuthTask
                                // replaced and drop its result.
                                arrayOfNotes.clear();
                                recyclerView.setVisibility(View.GONE);
                                loading_layout.setVisibility(View.VISIBLE);
                                reload_layout.setVisibility(View.GONE);
                                lyt_not_found.setVisibility(View.GONE);
                                mAuthTask = new GetNotTask();
                                mAuthTask.execute((Void) null);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                loading_layout.setVisibility(View.GONE);
                                reload_layout.setVisibility(View.VISIBLE);
                                lyt_not_found.setVisibility(View.GONE);
                                Toasty.error(ActivityNotes_T.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                            }
                        }
                    }
                });

            }
        });

        reload_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries with the last timestamp, so the same day is fetched again.
                if (JsonUtils.isNetworkAvailable(ActivityNotes_T.this)) {
                    url = ConstValue.GET_NOTES + class_id + "/" + timestamp + "/" + subj_id;
                    arrayOfNotes.clear();
                    recyclerView.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);
                    mAuthTask = new GetNotTask();
                    mAuthTask.execute((Void) null);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.VISIBLE);
                    lyt_not_found.setVisibility(View.GONE);
                    Toasty.error(ActivityNotes_T.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                }
            }
        });

        Tools.systemBarLolipop(this);
    }


    /**
     * name must be set first. The home-as-up button enabled here is handled in
     * onOptionsItemSelected.
     */
    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Notes (" + name + ")");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returning false for any other item leaves it to default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            // Same refetch as the reload panel, for the currently selected day.
            case R.id.action_reload:
                if (JsonUtils.isNetworkAvailable(this)) {
                    url = ConstValue.GET_NOTES + class_id + "/" + timestamp + "/" + subj_id;
                    arrayOfNotes.clear();
                    recyclerView.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);
                    mAuthTask = new GetNotTask();
                    mAuthTask.execute((Void) null);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.VISIBLE);
                    lyt_not_found.setVisibility(View.GONE);
                    Toasty.error(ActivityNotes_T.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                }
                return true;
        }

        return false;
    }

    /**
     * Runs one notes request. doInBackground reduces the reply to a status word ("success",
     * "no_data", "failed" or the server's own status such as "keyerror"), and onPostExecute turns
     * that word into which panel is visible.
     */
    public class GetNotTask extends AsyncTask<Void, Void, String> {
        String responseString = null;
        /**
         * Notes are gathered here on the background thread and merged into arrayOfNotes only on
         * the main thread, so the adapter's list is not changed off that thread.
         */
        List<Notes> fetched = new ArrayList<>();

        @Override
        protected String doInBackground(Void... params) {

            try {
                // The session's auth key and user type go in the request body; the class, day and
                // subject are already in url.
                Map<String, Object> postParams = new HashMap<String, Object>();

                postParams.put("authentication_key", authkey);
                postParams.put("user_type", user_type);

                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(url, postParams);
                // A null reply is treated like a network error.
                if (jsonObjectDesignPosts == null) {
                    responseString = "failed";
                } else {
                    responseString = jsonObjectDesignPosts.getString("status");
                    // A "success" status with an empty notes array becomes "no_data". A missing
                    // "notes" key throws JSONException and becomes "failed".
                    if (responseString.equals("success")) {
                        noticount = jsonObjectDesignPosts.getJSONArray("notes").length();
                        if (noticount > 0) {
                            jsonArrayNotiList = jsonObjectDesignPosts.getJSONArray("notes");
                            for (int i = 0; i < noticount; i++) {
                                // Every listed key must be present with a usable type. One bad
                                // note makes getInt or getString throw, the whole response counts
                                // as "failed", and the notes parsed so far are never merged.
                                notitem = new Notes();
                                JSONObject jsonObject = jsonArrayNotiList.getJSONObject(i);
                                notitem.setNote_id(jsonObject.getInt("note_id"));
                                notitem.setTitle(jsonObject.getString("title"));
                                notitem.setDescription(jsonObject.getString("description"));
                                notitem.setTimestamp(jsonObject.getString("timestamp"));
                                notitem.setClass_id(jsonObject.getInt("class_id"));
                                notitem.setSubject_id(jsonObject.getInt("subject_id"));
                                notitem.setSubject(jsonObject.getString("subject"));
                                notitem.setFile_link(jsonObject.getString("file_link"));
                                notitem.setFile_size(jsonObject.getString("file_size"));
                                notitem.setFile_name(jsonObject.getString("file_name"));
                                notitem.setComments(jsonObject.getString("comments"));
                                // Each parsed note goes to this task's own list, which
                                // onPostExecute adds to the list the adapter was built on.
                                fetched.add(notitem);
                            }
                        } else {
                            responseString = "no_data";
                        }
                    } else {
                        // Any other status string is returned unchanged for onPostExecute to
                        // match.
                        responseString = jsonObjectDesignPosts.getString("status");
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                responseString = "failed";
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            // A result from a task that has since been replaced is ignored.
            if (mAuthTask != this) {
                return;
            }
            // Clears the field so the finished task is no longer the current one.
            mAuthTask = null;
            if (success.equals("success")) {
                arrayOfNotes.addAll(fetched);
                mAdapter.notifyDataSetChanged();
                if (arrayOfNotes.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);
                    noitem.setText("No Notes Found");
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);
                }
            } else if (success.equals("no_data")) {
                // With nothing listed, the not-found panel replaces the loader.
                if (arrayOfNotes.size() == 0) {
                    loading_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);
                    noitem.setText("No Notes Found");
                } else {
                    reload_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                }
            } else if (success.equals("failed")) {
                // The reload panel is shown so a tap retries the same day.
                reload_layout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);
                Toasty.error(ActivityNotes_T.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
            } else if (success.equals("keyerror")) {
                // keyerror means the session's auth key was refused. The non-cancelable dialog
                // clears the stored user id, restarts at ActivityGetMobile with the back stack
                // cleared and finishes this screen.
                Toasty.error(ActivityNotes_T.this, getString(R.string.invalid_token), Toast.LENGTH_SHORT, true).show();

                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityNotes_T.this);
                builder.setTitle(getString(R.string.error_msg));
                builder.setIcon(R.drawable.fail);
                builder.setMessage(getString(R.string.invalid_token));
                builder.setCancelable(false);

                builder.setPositiveButton(getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        common.setSession(ConstValue.USER_ID, "");
                        Intent intent = new Intent(ActivityNotes_T.this, ActivityGetMobile.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
                builder.show();
            } else {
                // Any status not matched above is handled like "failed".
                reload_layout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);
                Toasty.error(ActivityNotes_T.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
            }

        }

    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {

    }

    /**
     * Compares canonical paths with a trailing separator added. "App/x.pdf" is inside "App", while
     * "AppOther/x.pdf" is not, and a name such as "../x.pdf" that resolves out of the folder is
     * rejected. If either path cannot be resolved, the answer is false.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Fetches one URL into the app-named folder under the current fileName, with a progress dialog
     * shown on the main thread meanwhile, and then opens the saved file.
     */
    private class Async_download extends AsyncTask<String, Long, String> {

        KProgressHUD loadingdialog;
        File file;
        URL myFileUrl;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingdialog = KProgressHUD.create(ActivityNotes_T.this)
                    .setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE)
                    .setCancellable(true)
                    .setMaxProgress(100)
                    .setLabel("Please wait")
                    .setDetailsLabel("Downloading Note..");
            loadingdialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            try {
                // Only the first argument is used.
                URL url = new URL(f_url[0]);
                myFileUrl = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // getting file length
                long lengthOfFile = connection.getContentLength();

                String PATH = myFileUrl.getPath();
                PATH.substring(PATH.lastIndexOf('/') + 1);
                File f = Environment.getExternalStorageDirectory();
                // mkdirs creates the folder when needed. Its result is not checked, so a failure
                // shows up when the output stream opens and is handled by the catch below.
                File dir = new File(f.getAbsolutePath() + "/" + getString(R.string.app_name) +"/");
                dir.mkdirs();
                // The name comes from the note's file_name field, so it is checked to stay inside
                // dir before any bytes are written.
                file = new File(dir, ActivityNotes_T.this.fileName);
                if (!isInsideDir(dir, file)) {
                    return null;
                }

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(connection.getInputStream());

                // Output stream to write file
                OutputStream output = new FileOutputStream(file);

                // Copies 1 KB at a time until read returns -1 at end of stream.
                byte data[] = new byte[1024];

                int count;

                // The dialog receives 0 here. getContentLength returns -1 when the server sends no
                // length.
                publishProgress(0L, lengthOfFile);
                while ((count = input.read(data)) != -1) {
                    // writing data to file
                    output.write(data, 0, count);
                }
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                // A broken download leaves no partial file to be opened later as a whole one.
                if (file != null) {
                    file.delete();
                }
                return "failed";
            }

            // null means the download ended; onPostExecute then checks for the file on disk.
            return null;
        }

        @Override
        protected void onProgressUpdate(Long... progress) {
            // Only values up to 100 are passed on, matching the dialog's maximum of 100.
            if (progress[0].intValue() <= 100) {
                loadingdialog.setProgress(progress[0].intValue());
            }
        }

        @Override
        protected void onPostExecute(String file_url) {
            // null from doInBackground leads to the success message, "failed" to the error
            // message.
            if (file_url == null) {
                Toasty.success(ActivityNotes_T.this, "Notes Saved Succesfully in " + getString(R.string.app_name) + " Folder", Toast.LENGTH_SHORT, true).show();
            } else {
                Toasty.error(ActivityNotes_T.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
            }

            if (loadingdialog != null) {
                loadingdialog.dismiss();
            }
            // Whatever the outcome, the file is looked up by the current fileName and opened if
            // present, with the same MIME choice and read grant the dialog uses.
            File f = Environment.getExternalStorageDirectory();
            downfile = new File(f.getAbsolutePath() + "/" + getString(R.string.app_name) + "/", fileName);
            if (downfile.exists()) {
                Intent promptInstall = new Intent(Intent.ACTION_VIEW);
                Uri photoURI = FileProvider.getUriForFile(ActivityNotes_T.this, getApplicationContext().getPackageName() + ".fileprovider", downfile);

                // Same ordered substring tests as in the note dialog, e.g. "report.docx" gets
                // application/msword and "slides.pptx" gets the PowerPoint type.
                if (fileName.contains(".doc") || fileName.contains(".docx")) {
                    promptInstall.setDataAndType(photoURI, "application/msword");
                } else if (fileName.contains(".pdf")) {
                    promptInstall.setDataAndType(photoURI, "application/pdf");
                } else if (fileName.contains(".ppt") || fileName.contains(".pptx")) {
                    promptInstall.setDataAndType(photoURI, "application/vnd.ms-powerpoint");
                } else if (fileName.contains(".xls") || fileName.contains(".xlsx")) {
                    promptInstall.setDataAndType(photoURI, "application/vnd.ms-excel");
                } else if (fileName.contains(".gif")) {
                    promptInstall.setDataAndType(photoURI, "image/gif");
                } else if (fileName.contains(".jpg") || fileName.contains(".jpeg") || fileName.contains(".png")) {
                    promptInstall.setDataAndType(photoURI, "image/jpeg");
                } else if (fileName.contains(".txt")) {
                    promptInstall.setDataAndType(photoURI, "text/plain");
                } else {
                    promptInstall.setDataAndType(photoURI, "*/*");
                }
                promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(promptInstall);
            }
        }
    }


}
