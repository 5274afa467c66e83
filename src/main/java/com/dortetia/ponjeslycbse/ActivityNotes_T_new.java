/*
 * Shows a paged list of notes for one class and subject, fetched from a server, and lets the user
 * open, comment on or download each note's attached file. onCreate reads the class, subject and
 * subject name from the launching intent, binds the adapter to arrayOfNotes and starts a
 * GetNotTask for page 1. Later pages come from the scroll listener or the load-more button, each
 * of which sets url from cur_page and starts a new task. The task fetches in the background, then
 * on the UI thread appends the page and switches which of the loading, reload, not-found and list
 * layouts is visible. Tapping a note opens a dialog whose button either opens the file from the
 * app folder on external storage or calls download_file, which saves it there and then opens it.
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
import android.view.WindowManager;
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
import com.downloader.Progress;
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

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The listeners and GetNotTask share the fields url, cur_page, loadings, fileName and File_URL.
 * Each trigger must set them before it starts a task or a download.
 */
public class ActivityNotes_T_new extends AppCompatActivity {
    private View parent_view;
    private NotesListAdapter mAdapter;
    private RecyclerView recyclerView;
    /**
     * What the code uses each layout for: lyt_not_found is the empty state, loading_layout the
     * first-page spinner, and reload_layout the retry screen when a first page fails or there is
     * no network. bottomLayout is the spinner while a later page loads, and clickloadmore is the
     * manual retry after a later page fails.
     */
    private RelativeLayout lyt_not_found,clickloadmore,loading_layout,reload_layout,bottomLayout;
    private FrameLayout frame_layout;
    private ActionBar actionBar;
    private FloatingActionButton fab;
    /**
     * fileName and File_URL are overwritten each time a note's dialog opens. The open button and
     * download_file read them afterwards, so they always describe the most recently tapped note.
     */
    private String class_id,subj_id,name,authkey,fileName,url,user_type,File_URL;
    JSONObject jsonObjectDesignPosts;
    private TextView noitem;
    /**
     * Each trigger replaces this with a new task. onPostExecute sets it back to null, and
     * onDestroy cancels whatever is still stored here.
     */
    private GetNotTask mAuthTask = null;
    /**
     * The page number put into url. It is reset to 1 on first load and on reload, and set by the
     * scroll listener. The load-more button does not change it, so a page that failed is requested
     * again.
     */
    int cur_page=1;
    View view;
    Notes notitem;
    List<Notes> arrayOfNotes;
    JSONArray jsonArrayNotiList;
    private Student stud;
    private int noticount;
    public DatabaseHandler db;
    CommonClass common;
    /**
     * Stays false until the scroll listener first fires, and reload sets it back to false.
     * onPostExecute uses it to decide whether a failure shows the full reload screen (first page)
     * or only the load-more button (later pages).
     */
    private boolean loadings=false;
    /**
     * The local file last resolved, either by the dialog's open button or by a finished download.
     * It is the file handed to FileProvider.
     */
    private File downfile=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);
        parent_view = findViewById(android.R.id.content);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        lyt_not_found = (RelativeLayout) findViewById(R.id.lyt_not_found);
        clickloadmore = (RelativeLayout) findViewById(R.id.clickloadmore);
        loading_layout=(RelativeLayout)findViewById(R.id.loading_layout);
        reload_layout=(RelativeLayout)findViewById(R.id.reload_layout);
        bottomLayout=(RelativeLayout)findViewById(R.id.bottom_loading);
        frame_layout=(FrameLayout)findViewById(R.id.frame_layout);
        noitem=(TextView)findViewById(R.id.noitem);
        arrayOfNotes = new ArrayList<Notes>();
        db = new DatabaseHandler(this);
        final Intent intent = getIntent();
        // getIntExtra returns 0 when the extra is absent, so a missing id becomes "0". The ids are
        // kept as strings because they are joined into url and forwarded as string extras.
        class_id=Integer.toString(intent.getIntExtra("CLASS_ID",0));
        subj_id=Integer.toString(intent.getIntExtra("SUBJECT_ID",0));
        name=intent.getStringExtra("SUB_NAME");
        mAdapter = new NotesListAdapter(this,arrayOfNotes);
        recyclerView.setAdapter(mAdapter);
        fab =(FloatingActionButton)findViewById(R.id.add_button);
        common=new CommonClass(this);
        authkey=common.getSession(ConstValue.USER_AUTHKEY);
        user_type=common.getSession(ConstValue.USER_TYPE);
        initToolbar();
        // The add button is shown only when the session user type is exactly "admin" or "teacher";
        // every other value hides it.
        if(!(user_type.equals("admin")||user_type.equals("teacher")))
        {
            fab.hide();
        }
        else
        {
            fab.show();
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new-note screen receives the ids as strings, unlike the int extras this
                // screen reads.
                Intent intent = new Intent(getApplicationContext(), ActivityNewNotes.class);
                intent.putExtra("CLASS_ID",class_id);
                intent.putExtra("SUBJECT_ID",subj_id);
                intent.putExtra("SUB_NAME",name);
                startActivity(intent);
            }
        });
        // The first fetch runs only when a network is available. Otherwise the reload screen is
        // shown, and tapping it repeats the same page-1 setup.
        if (JsonUtils.isNetworkAvailable(ActivityNotes_T_new.this)) {
            cur_page = 1;
            arrayOfNotes.clear();
            // For example, class 5, page 1 and subject 12 give GET_NOTES_NEW followed by "5/1/12".
            url = ConstValue.GET_NOTES_NEW+class_id+"/"+cur_page+"/"+subj_id;
            mAuthTask = new GetNotTask();
            mAuthTask.execute((Void) null);
        } else {
            frame_layout.setVisibility(View.GONE);
            reload_layout.setVisibility(View.VISIBLE);
            loading_layout.setVisibility(View.GONE);
            lyt_not_found.setVisibility(View.GONE);
            Toasty.error(ActivityNotes_T_new.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
        }
        // A new dialog is built on every tap and filled from the tapped note, obj. The handlers
        // inside it capture obj, so each button acts on that note.
        mAdapter.setOnItemClickListener(new NotesListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final Notes obj, int position) {
                final Dialog dialog = new Dialog(ActivityNotes_T_new.this);
                dialog.setCancelable(true);
                dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_notes);
                // The layout params are copied from the dialog window and widened to full width.
                // They are applied only after dialog.show() at the end of this handler.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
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
                final TextView view_photos = (TextView) dialog.findViewById(R.id.view_photos);
                final TextView view_comments = (TextView) dialog.findViewById(R.id.view_comments);
                final TextView txt_description = (TextView) dialog.findViewById(R.id.txt_description);
                final ImageView image_1 = (ImageView)dialog.findViewById(R.id.image_1);
                RelativeLayout bt_images = (RelativeLayout) dialog.findViewById(R.id.bt_images);
                RelativeLayout bt_comments = (RelativeLayout) dialog.findViewById(R.id.bt_comments);
                txt_title.setText(obj.getSubject()+": "+obj.getTitle());
                txt_description.setText(obj.getDescription());
                // A note with an empty description hides the description view instead of leaving a
                // blank gap.
                if(obj.getDescription().isEmpty())
                {
                    txt_description.setVisibility(View.GONE);
                }
                // Both values are stored in activity fields rather than locals because
                // download_file reads fileName and File_URL after the dialog is gone.
                fileName=obj.getFile_name();
                File_URL=ConstValue.domainname+"/"+obj.getFile_link();
                // Only links ending in jpg or jpeg get an inline preview. Any other link, png
                // included, hides the preview and gets the file labels.
                if(obj.getFile_link().endsWith("jpg")||obj.getFile_link().endsWith("jpeg")) {
                    String imgurl = ConstValue.domainname + "/" + obj.getFile_link();
                    Picasso.with(ActivityNotes_T_new.this).load(imgurl).placeholder(R.drawable.progress_animation).into(image_1);
                    // The label is changed only when this permission check passes. Otherwise the
                    // layout's default text stays.
                    if (PermissionUtil.isAllPermissionGranted_status(ActivityNotes_T_new.this)) {
                        File path = Environment.getExternalStorageDirectory();
                        // The local copy is looked up at <external storage>/<app name>/<fileName>,
                        // the same folder download_file writes into. An existing file therefore
                        // switches the label to "Open".
                        File checkfile = new File(path.getAbsolutePath() + "/" + getString(R.string.app_name) + "/" + fileName);
                        if (checkfile.exists()) {
                            view_photos.setText("Open Image");
                        } else {
                            view_photos.setText("Download Image & Open");
                        }
                    }
                }else {
                    image_1.setVisibility(View.GONE);
                    if (PermissionUtil.isAllPermissionGranted_status(ActivityNotes_T_new.this)) {
                        File path = Environment.getExternalStorageDirectory();
                        File checkfile = new File(path.getAbsolutePath() + "/" + getString(R.string.app_name) + "/" + fileName);
                        if (checkfile.exists()) {
                            view_photos.setText("Open File");
                        } else {
                            view_photos.setText("Download File & Open");
                        }
                    }
                }
                // The preview opens the full-screen viewer with the remote URL, not the local
                // copy.
                image_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Intent intent = new Intent(ActivityNotes_T_new.this, ActivitySingleImage.class);
                        intent.putExtra("IMAGES", ConstValue.domainname+"/"+obj.getFile_link());
                        startActivity(intent);
                    }
                });
                // Opens the comment thread for this note: POSTID is the note id and POST_TYPE is
                // "1". USERTYPE is sent as the int 2, while the other values are strings.
                view_comments.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Intent intent = new Intent(ActivityNotes_T_new.this, ActivityComments.class);
                        intent.putExtra("USERID", common.getSession(ConstValue.USER_ID));
                        intent.putExtra("USERTYPE", 2);
                        intent.putExtra("USERNAME", common.getSession(ConstValue.USER_NAME));
                        intent.putExtra("HAVEIMAGE", "0");
                        intent.putExtra("POSTID", obj.getNote_id());
                        intent.putExtra("POST_TYPE", "1");
                        startActivity(intent);
                    }
                });
                // Nothing happens unless the permission check passes. If it does, the note's file
                // is opened when it is already on disk and downloaded otherwise.
                view_photos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (PermissionUtil.isAllPermissionGranted(ActivityNotes_T_new.this)) {
                            dialog.dismiss();
                            File path = Environment.getExternalStorageDirectory();
                            downfile = new File(path.getAbsolutePath() + "/" + getString(R.string.app_name) + "/" + fileName);
                            if (downfile.exists()) {
                                // Names containing .jpg, .jpeg or .png go to the image viewer with
                                // the remote URL, even though the local file exists.
                                if(fileName.contains(".jpg")||fileName.contains(".jpeg")||fileName.contains(".png")) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(ActivityNotes_T_new.this, ActivitySingleImage.class);
                                    intent.putExtra("IMAGES", ConstValue.domainname + "/" + obj.getFile_link());
                                    startActivity(intent);
                                }else {
                                    // Other files are handed to an external viewer through a
                                    // FileProvider content URI whose authority is the package name
                                    // plus ".fileprovider". The MIME type comes from the first
                                    // substring that matches, in order. For example, "unit1.docx"
                                    // contains ".doc" and gets application/msword, "slides.pptx"
                                    // matches ".ppt", and "a.pdf.txt" matches ".pdf" before
                                    // ".txt".
                                    Intent target = new Intent(Intent.ACTION_VIEW);
                                    Uri fileurl = FileProvider.getUriForFile(ActivityNotes_T_new.this, getApplicationContext().getPackageName() + ".fileprovider", downfile);
                                    if (fileName.contains(".doc") || fileName.contains(".docx")) {
                                        target.setDataAndType(fileurl, "application/msword");
                                    } else if (fileName.contains(".pdf")) {
                                        target.setDataAndType(fileurl, "application/pdf");
                                    } else if (fileName.contains(".ppt") || fileName.contains(".pptx")) {
                                        target.setDataAndType(fileurl, "application/vnd.ms-powerpoint");
                                    } else if (fileName.contains(".xls") || fileName.contains(".xlsx")) {
                                        target.setDataAndType(fileurl, "application/vnd.ms-excel");
                                    } else if (fileName.contains(".gif")) {
                                        target.setDataAndType(fileurl, "image/gif");
                                    } else if (fileName.contains(".jpg") || fileName.contains(".jpeg") || fileName.contains(".png")) {
                                        target.setDataAndType(fileurl, "image/jpeg");
                                    } else if (fileName.contains(".txt")) {
                                        target.setDataAndType(fileurl, "text/plain");
                                    } else {
                                        target.setDataAndType(fileurl, "*/*");
                                    }
                                    // The read grant lets the receiving app open the content URI
                                    // without storage access of its own.
                                    target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    startActivity(target);
                                }
                            } else {
                                // The file is not on disk, so it is fetched from File_URL, which
                                // was built from the domain and this note's link when the dialog
                                // opened.
                                if (JsonUtils.isNetworkAvailable(ActivityNotes_T_new.this)) {
                                    download_file(File_URL);
                                } else {
                                    Toasty.error(ActivityNotes_T_new.this, getResources().getString(R.string.nonetwork), Toast.LENGTH_SHORT, true).show();
                                }
                            }
                        }
                    }
                });
                dialog.show();
                dialog.getWindow().setAttributes(lp);
            }
        });
        // Reload restarts from page 1 and resets loadings, so a new failure shows this reload
        // screen again and not the load-more button. The list is cleared here, and the adapter is
        // next notified when the task appends a page.
        reload_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (JsonUtils.isNetworkAvailable(ActivityNotes_T_new.this)) {
                    cur_page = 1;
                    loadings = false;
                    url = ConstValue.GET_NOTES_NEW+class_id+"/"+cur_page+"/"+subj_id;
                    arrayOfNotes.clear();
                    frame_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);
                    mAuthTask = new GetNotTask();
                    mAuthTask.execute((Void) null);
                } else {
                    frame_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.VISIBLE);
                    lyt_not_found.setVisibility(View.GONE);
                    Toasty.error(ActivityNotes_T_new.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                }
            }
        });
        // Retries the page in cur_page unchanged, which is the page whose load failed, and shows
        // the bottom spinner while it runs.
        clickloadmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (JsonUtils.isNetworkAvailable(ActivityNotes_T_new.this)) {
                    clickloadmore.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    url = ConstValue.GET_NOTES_NEW+class_id+"/"+cur_page+"/"+subj_id;
                    mAuthTask = new GetNotTask();
                    mAuthTask.execute((Void) null);
                } else {
                    Toasty.error(ActivityNotes_T_new.this, getResources().getString(R.string.nonetwork), Toast.LENGTH_LONG).show();
                }
            }
        });
        // The listener is given a page number each time the list nears its end. The override
        // records it in cur_page and starts a fetch for it.
        recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // the first load-more after page 1 always asks for page 2
                if(!loadings){
                    current_page=2;
                }
                cur_page=current_page;
                // From now on, failures are reported with the load-more button instead of the full
                // reload screen.
                loadings=true;
                if(JsonUtils.isNetworkAvailable(ActivityNotes_T_new.this))
                {
                    bottomLayout.setVisibility(View.VISIBLE);
                    url = ConstValue.GET_NOTES_NEW+class_id+"/"+cur_page+"/"+subj_id;
                    mAuthTask = new GetNotTask();
                    mAuthTask.execute((Void) null);
                }
                else {
                    // When offline, the load-more button is shown so the same cur_page can be
                    // retried by tapping.
                    clickloadmore.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                    Toasty.error(ActivityNotes_T_new.this, getResources().getString(R.string.nonetwork), Toast.LENGTH_LONG).show();
                }
            }
        });
        Tools.systemBarLolipop(this);
    }
    @Override
    protected void onDestroy() {
        if (mAuthTask != null) {
            mAuthTask.cancel(true);
        }
        super.onDestroy();
    }
    /**
     * Must run after name is read from the intent. A missing SUB_NAME gives the title "Notes
     * (null)", because Java string concatenation turns null into "null".
     */
    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Notes ("+name+")");
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow acts as back, and the add item opens the same new-note screen with the
        // same extras as the floating button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_add:
                Intent intent = new Intent(getApplicationContext(), ActivityNewNotes.class);
                intent.putExtra("CLASS_ID",class_id);
                intent.putExtra("SUBJECT_ID",subj_id);
                intent.putExtra("SUB_NAME",name);
                startActivity(intent);
                return true;
            default:
                return false;
        }
    }
    /**
     * Each instance fetches one page, since an AsyncTask can run only once. It reads url, authkey
     * and user_type when it runs, so callers set url before execute.
     */
    public class GetNotTask extends AsyncTask<Void, Void, String> {
        String responseString = null;
        /**
         * The page is collected here in the background and merged into the shared list only in
         * onPostExecute, so the adapter's list is never changed off the UI thread.
         */
        List<Notes> pageNotes = new ArrayList<Notes>();
        @Override
        protected String doInBackground(Void... params) {
            try {
                // The auth key and user type go with every request, passed to
                // JsonParser.readJsonFromUrl together with url.
                Map<String, Object> kvPairs = new HashMap<>();
                kvPairs.put("authentication_key", authkey);
                kvPairs.put("user_type", user_type);
                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(url, kvPairs);
                // No response object is treated the same as a network or parse error.
                if (jsonObjectDesignPosts == null) {
                    responseString = "failed";
                } else {
                    // Any status other than "success" is returned as is. onPostExecute maps
                    // "keyerror" to the invalid-token dialog and any other value to the generic
                    // error.
                    responseString = jsonObjectDesignPosts.getString("status");
                    if (responseString.equals("success")) {
                        // Any missing field in a note throws JSONException, which turns the whole
                        // page into "failed"; none of that page's notes are added to the list.
                        noticount = jsonObjectDesignPosts.getJSONArray("notes").length();
                        // A success with an empty notes array becomes "no_data". That is how the
                        // end of the list, or an empty subject, is reported.
                        if (noticount > 0) {
                            jsonArrayNotiList = jsonObjectDesignPosts.getJSONArray("notes");
                            for (int n = 0; n < noticount; n++) {
                                Notes notenew = new Notes();
                                JSONObject jsonItemObject = jsonArrayNotiList.getJSONObject(n);
                                notenew.setNote_id(jsonItemObject.getInt("note_id"));
                                notenew.setTitle(jsonItemObject.getString("title"));
                                notenew.setDescription(jsonItemObject.getString("description"));
                                notenew.setTimestamp(jsonItemObject.getString("timestamp"));
                                notenew.setClass_id(jsonItemObject.getInt("class_id"));
                                notenew.setSubject_id(jsonItemObject.getInt("subject_id"));
                                notenew.setSubject(jsonItemObject.getString("subject"));
                                notenew.setFile_link(jsonItemObject.getString("file_link"));
                                notenew.setFile_size(jsonItemObject.getString("file_size"));
                                notenew.setFile_name(jsonItemObject.getString("file_name"));
                                notenew.setComments(jsonItemObject.getString("comments"));
                                pageNotes.add(notenew);
                            }
                        } else {
                            responseString = "no_data";
                        }
                    } else {
                        responseString = jsonObjectDesignPosts.getString("status");
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                responseString = "failed";
            } catch (JSONException e) {
                e.printStackTrace();
                responseString = "failed";
            }
            return responseString;
        }
        @Override
        protected void onPostExecute(final String result) {
            // The finished task is cleared so onDestroy does not cancel a task that is already
            // done.
            mAuthTask = null;
            // result is never null: every path through doInBackground assigns responseString
            // before returning.
            if (result.equals("success")) {
                // The fetched page is appended here, on the UI thread, to the list the adapter
                // wraps, so the adapter must be told before sizes are checked.
                arrayOfNotes.addAll(pageNotes);
                mAdapter.notifyDataSetChanged();
                if (arrayOfNotes.size() == 0) {
                    frame_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    clickloadmore.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);
                    noitem.setText("No Notes Found");
                } else {
                    frame_layout.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    clickloadmore.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);
                }
            }
            else if (result.equals("no_data")) {
                if (arrayOfNotes.size() == 0) {
                    loading_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);
                    noitem.setText("No Notes Found");
                }
                else {
                    reload_layout.setVisibility(View.GONE);
                    clickloadmore.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                }
            }
            else if (result.equals("failed")) {
                if (!loadings) {
                    reload_layout.setVisibility(View.VISIBLE);
                    frame_layout.setVisibility(View.GONE);
                }
                else {
                    clickloadmore.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                }
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);
                Toasty.error(ActivityNotes_T_new.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
            }
            else if (result.equals("keyerror")) {
                Toasty.error(ActivityNotes_T_new.this, ActivityNotes_T_new.this.getString(R.string.invalid_token), Toast.LENGTH_SHORT, true).show();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityNotes_T_new.this);
                alertDialogBuilder.setTitle(ActivityNotes_T_new.this.getString(R.string.error_msg));
                alertDialogBuilder.setIcon(R.drawable.fail);
                alertDialogBuilder.setMessage(ActivityNotes_T_new.this.getString(R.string.invalid_token));
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton(ActivityNotes_T_new.this.getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        common.setSession(ConstValue.USER_ID, "");
                        Intent i = new Intent(ActivityNotes_T_new.this, ActivityGetMobile.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
            else {
                if (!loadings) {
                    reload_layout.setVisibility(View.VISIBLE);
                    frame_layout.setVisibility(View.GONE);
                }
                else {
                    clickloadmore.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                }
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);
                Toasty.error(ActivityNotes_T_new.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
            }
        }
    }
    /**
     * Canonical paths resolve ".." and symlinks before comparing. For example, dir /sdcard/App
     * with name "../x.pdf" resolves to /sdcard/x.pdf, which does not start with "/sdcard/App/", so
     * it returns false. The trailing separator stops a sibling such as /sdcard/AppOther from
     * passing. Any IOException also counts as outside the folder.
     */
    private boolean isInFolder(File dir, String name) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return new File(dir, name).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
    private void download_file(String enrfileLink) {
        // The local copy makes the folder check, the save name and the MIME choice in the
        // callbacks all use the note this download started for, even if another dialog overwrites
        // the field meanwhile.
        final String fileName = this.fileName;
        // A determinate progress ring from 0 to 100, updated by the progress listener and
        // dismissed on completion, on error or when the folder check fails.
        final KProgressHUD loadingdialog = KProgressHUD.create(this).setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE)
                .setCancellable(true).setMaxProgress(100)
                .setLabel("Please wait").setDetailsLabel("Downloading Notes..");
        loadingdialog.show();
        // Creates the app folder on external storage if it is missing, since both the existence
        // check and the download target it.
        File myFile = new File(Environment.getExternalStorageDirectory() + File.separator+getResources().getString(R.string.app_name));
        if (!myFile.exists())
            myFile.mkdirs();
        File path = Environment.getExternalStorageDirectory();
        File checkfile = new File(path.getAbsolutePath() + "/" + getString(R.string.app_name) + "/" + fileName);
        // A file already present under the same name is not downloaded again; only a toast is
        // shown.
        if (checkfile.exists()) {
            Toasty.error(ActivityNotes_T_new.this, getResources().getString(R.string.already_downloaded), Toast.LENGTH_SHORT, true).show();
        } else {
            if (JsonUtils.isNetworkAvailable(ActivityNotes_T_new.this)) {
                String File_URL = enrfileLink;
                String File_Name = File_URL.substring(File_URL.lastIndexOf('/') + 1);
                File path1 = Environment.getExternalStorageDirectory();
                File dir = new File(path1.getAbsolutePath() + "/" + getString(R.string.app_name) + "/");
                dir.mkdirs();
                // A name that would resolve outside the app folder is refused before any download
                // begins.
                if (!isInFolder(dir, fileName)) {
                    loadingdialog.dismiss();
                    Toasty.error(ActivityNotes_T_new.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
                    return;
                }
                // Saves into dir under fileName; dir + "" is just the folder's path as a string.
                int downloadId = PRDownloader.download(File_URL, dir + "", fileName).build().setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        // Skipped while the total size is unknown (0 or less) to avoid dividing by
                        // zero. Multiplying first keeps the percentage exact: 1,500,000 of
                        // 6,000,000 bytes gives 150,000,000 / 6,000,000 = 25.
                        if (progress.totalBytes > 0) {
                            long per = progress.currentBytes * 100 / progress.totalBytes;
                            loadingdialog.setProgress((int) per);
                        }
                    }
                }).start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // On success, the HUD is dismissed and the saved file is opened straight
                        // away through the same FileProvider route as the dialog's open button.
                        Toasty.success(ActivityNotes_T_new.this, "Notes Saved Succesfully in "+getString(R.string.app_name)+" Folder", Toast.LENGTH_SHORT, true).show();
                        if(loadingdialog!=null)
                        {
                            loadingdialog.dismiss();
                        }
                        File path = Environment.getExternalStorageDirectory();
                        // The path is rebuilt from fileName at completion. It names the file just
                        // written, as fileName was captured when the download started.
                        downfile = new File(path.getAbsolutePath() + File.separator + getString(R.string.app_name) + File.separator + fileName);
                        if (downfile.exists()) {
                            Intent target = new Intent(Intent.ACTION_VIEW);
                            Uri fileurl = FileProvider.getUriForFile(ActivityNotes_T_new.this, getApplicationContext().getPackageName() + ".fileprovider", downfile);
                            // The same ordered substring-to-MIME mapping as the open button, so
                            // the two must be changed together. Unlike the button, images here
                            // open in an external viewer as image/jpeg rather than in the in-app
                            // viewer.
                            if (fileName.contains(".doc") || fileName.contains(".docx")) {
                                target.setDataAndType(fileurl, "application/msword");
                            } else if (fileName.contains(".pdf")) {
                                target.setDataAndType(fileurl, "application/pdf");
                            } else if (fileName.contains(".ppt") || fileName.contains(".pptx")) {
                                target.setDataAndType(fileurl, "application/vnd.ms-powerpoint");
                            } else if (fileName.contains(".xls") || fileName.contains(".xlsx")) {
                                target.setDataAndType(fileurl, "application/vnd.ms-excel");
                            } else if (fileName.contains(".gif")) {
                                target.setDataAndType(fileurl, "image/gif");
                            } else if (fileName.contains(".jpg") || fileName.contains(".jpeg") || fileName.contains(".png")) {
                                target.setDataAndType(fileurl, "image/jpeg");
                            } else if (fileName.contains(".txt")) {
                                target.setDataAndType(fileurl, "text/plain");
                            } else {
                                target.setDataAndType(fileurl, "*/*");
                            }
                            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(target);
                        }
                    }
                    @Override
                    public void onError(com.downloader.Error error) {
                        // On failure, the HUD is closed and a generic error is shown. The user can
                        // tap the note again to retry.
                        loadingdialog.dismiss();
                        Toasty.error(ActivityNotes_T_new.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
                    }
                });
            } else {
                Toasty.error(ActivityNotes_T_new.this, getResources().getString(R.string.nonetwork), Toast.LENGTH_SHORT, true).show();
            }
        }
    }
}
