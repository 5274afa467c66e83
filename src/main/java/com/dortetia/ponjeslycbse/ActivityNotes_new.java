/*
 * Shows a paged list of notes for one student's class, fetched from a server, and lets the user
 * open or download each note's attached file. onCreate reads the Student from the intent and the
 * auth key and user type from the session, then starts a GetNotTask. The scroll listener, the
 * reload controls and the subject filter each set the shared fields url, cur_page, loadings and
 * subject_id before starting a new GetNotTask; that task's onPostExecute appends the page to
 * arrayOfNotes and switches between the loading, list, reload, not-found and load-more layouts.
 * Tapping a note opens a dialog whose file button either opens a copy already saved in the app's
 * folder on external storage or downloads it through download_file, then hands it to a viewer
 * through a FileProvider URI. The filter menu fetches subjects with MainpageTasks the first time
 * it is used, then shows a subject picker that restarts paging for the chosen subject.
 */
package com.dortetia.ponjeslycbse;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.dortetia.ponjeslycbse.adapter.NotesListAdapter;
import com.dortetia.ponjeslycbse.models.Notes;
import com.dortetia.ponjeslycbse.models.Student;
import com.dortetia.ponjeslycbse.models.Subjects;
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

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityNotes_new extends AppCompatActivity {

    View view;
    /**
     * Backing list handed to mAdapter by reference, so changing it and calling
     * notifyDataSetChanged refreshes the list; GetNotTask appends pages to it, and the reload and
     * filter paths clear it.
     */
    List<Notes> arrayOfNotes;
    /**
     * The notes task most recently started; each new load replaces it, the reload and filter paths
     * cancel it first, and its own onPostExecute sets it back to null.
     */
    private GetNotTask mAuthTask = null;
    private RecyclerView recyclerView;
    private NotesListAdapter mAdapter;
    Notes notitem;
    private ActionBar actionBar;
    private View parent_view;
    JSONArray jsonArrayNotiList;
    /**
     * Holds the last parsed server response; both GetNotTask and MainpageTasks write it from their
     * background threads.
     */
    JSONObject jsonObjectDesignPosts;
    private RelativeLayout lyt_not_found, clickloadmore, loading_layout, reload_layout, bottomLayout;
    private FrameLayout frame_layout;
    /**
     * Number of notes in the last page response; zero turns a "success" status into "no_data".
     */
    private int noticount;
    /**
     * Full address of the attachment of the note whose dialog was opened last, built from
     * ConstValue.domainname and the note's file_link.
     */
    private String authkey,class_id,user_type,File_URL;
    CommonClass common;
    /**
     * url is the endpoint for the next GetNotTask, shaped GET_NOTES_NEW + class_id + "/" + page +
     * "/" + subject_id; for class 7, page 2 and all subjects it ends in "7/2/0". fileName is the
     * bare file name of the last opened note and is read by download_file and Async_download.
     */
    private String url,fileName,name;
    /**
     * subject_id 0 means no subject filter; the subject picker sets 0 for its first entry and a
     * real subject id otherwise.
     */
    int cur_page = 1, subject_id = 0;
    /**
     * Stays false until the first load-more after a reset; onLoadMore uses it to force page 2, and
     * GetNotTask uses it to choose between the full reload layout and the load-more retry button
     * on failure.
     */
    private boolean loadings = false;
    private TextView noitem;
    private Student stud;
    private FloatingActionButton fab;
    /**
     * Local copy of the selected attachment, under external storage in a folder named after the
     * app; reassigned each time a file is checked, opened or downloaded.
     */
    private File downfile = null;
    public DatabaseHandler db;
    /**
     * Subjects for the class, filled by MainpageTasks; spinner positions in dialogSelectSubjects
     * are this list's indexes plus one.
     */
    private List<Subjects> arrayOfSubjects;
    private MainpageTasks mAuthTasks = null;
    /**
     * Spinner shown while subjects load; MainpageTasks dismisses it in both onPostExecute and
     * onCancelled.
     */
    private KProgressHUD loadingdialog;
    private String center_name;

    /**
     * Binds the views, reads the student and session values, starts the first page load, and wires
     * the note dialog, reload, endless scrolling and load-more retry handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);
        parent_view = findViewById(android.R.id.content);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        lyt_not_found = (RelativeLayout) findViewById(R.id.lyt_not_found);
        clickloadmore = (RelativeLayout) findViewById(R.id.clickloadmore);
        loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);
        reload_layout = (RelativeLayout) findViewById(R.id.reload_layout);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_loading);
        frame_layout = (FrameLayout) findViewById(R.id.frame_layout);
        noitem = (TextView) findViewById(R.id.noitem);
        db = new DatabaseHandler(this);
        arrayOfSubjects = new ArrayList<>();
        // The activity must be started with a Student extra under "STUDENT"; class_id for every
        // request and the toolbar name both come from it.
        stud = (Student) getIntent().getSerializableExtra("STUDENT");
        class_id = Integer.toString(stud.getClass_id());
        name = stud.getName();
        arrayOfNotes = new ArrayList<Notes>();
        // The adapter and this activity share the same list object, so later appends and clears
        // show up after notifyDataSetChanged.
        mAdapter = new NotesListAdapter(this, arrayOfNotes);
        recyclerView.setAdapter(mAdapter);

        fab = (FloatingActionButton) findViewById(R.id.add_button);
        common = new CommonClass(this);
        // Both session values are posted with every notes and subjects request.
        authkey = common.getSession(ConstValue.USER_AUTHKEY);
        user_type = common.getSession(ConstValue.USER_TYPE);
        // Runs after name is set above, because the toolbar title is built from it.
        initToolbar();
        if (user_type.equals("admin") || user_type.equals("teacher")) {
            fab.setVisibility(View.GONE);
        } else {
            fab.setVisibility(View.GONE);
        }
        // The floating button only shows a "Coming Soon!" message.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Toasty.info(ActivityNotes_new.this, "Coming Soon!", Toast.LENGTH_SHORT, true).show();

            }
        });
        // First load asks for page 1 with no subject filter; without a network the reload layout
        // is shown so the user can retry.
        if (JsonUtils.isNetworkAvailable(ActivityNotes_new.this)) {
            cur_page = 1;
            url = ConstValue.GET_NOTES_NEW + class_id + "/" + cur_page + "/" + subject_id;
            mAuthTask = new GetNotTask();
            mAuthTask.execute((Void) null);
        } else {
            frame_layout.setVisibility(View.GONE);
            reload_layout.setVisibility(View.VISIBLE);
            loading_layout.setVisibility(View.GONE);
            lyt_not_found.setVisibility(View.GONE);
            Toasty.error(ActivityNotes_new.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
        }
        // Each tap builds a new dialog for that note; the buttons inside capture obj, so each acts
        // on the tapped note.
        mAdapter.setOnItemClickListener(new NotesListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final Notes obj, int position) {
                final Dialog dialog = new Dialog(ActivityNotes_new.this);
                dialog.setCancelable(true);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_notes);
                // The dialog's window attributes are copied and widened to full width here, but
                // applied only after dialog.show() at the end of this handler.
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
                TextView txt_title=(TextView)dialog.findViewById(R.id.txt_title);
                TextView photos=(TextView)dialog.findViewById(R.id.view_photos);
                TextView comments=(TextView)dialog.findViewById(R.id.view_comments);
                TextView txt_description=(TextView)dialog.findViewById(R.id.txt_description);
                ImageView image_1=(ImageView) dialog.findViewById(R.id.image_1);
                RelativeLayout bt_images=(RelativeLayout) dialog.findViewById(R.id.bt_images);
                RelativeLayout bt_comments=(RelativeLayout) dialog.findViewById(R.id.bt_comments);

                txt_title.setText(obj.getSubject()+": "+obj.getTitle());
                txt_description.setText(obj.getDescription());

                
                // An empty description hides its text view so the dialog collapses around the
                // title.
                if(obj.getDescription().isEmpty())
                {
                    txt_description.setVisibility(View.GONE);
                }
                // Only the last path segment is kept, so a file_name of "notes/ch1.pdf" gives
                // "ch1.pdf"; this field is shared, so opening another note's dialog changes it.
                fileName = new File(obj.getFile_name()).getName();
                File_URL = ConstValue.domainname + "/" + obj.getFile_link();
                // The check is on the link's ending and case-sensitive; a link ending in "png" or
                // "JPG" takes the else branch, so its preview stays hidden.
                if(obj.getFile_link().endsWith("jpg") || obj.getFile_link().endsWith("jpeg")) {
                    String filePath = ConstValue.domainname + "/" + obj.getFile_link();
                    Picasso.with(ActivityNotes_new.this).load(filePath)
                            .placeholder(R.drawable.progress_animation).into(image_1);
                    // The button label changes only when permissions are already granted;
                    // otherwise it keeps whatever text the layout gives it.
                    if(PermissionUtil.isAllPermissionGranted_status(ActivityNotes_new.this)) {
                        File file = Environment.getExternalStorageDirectory();
                        // This local shadows the field and is used only to pick the label:
                        // existing local copy means open, missing means download first.
                        File downfile = new File(file.getAbsolutePath() + "/" + getString(R.string.app_name) + "/" + fileName);
                        if (downfile.exists()) {
                            photos.setText("Open Image");
                        } else {

                            photos.setText("Download Image & Open");
                        }
                    }
                } else {
                    image_1.setVisibility(View.GONE);
                    if(PermissionUtil.isAllPermissionGranted_status(ActivityNotes_new.this)) {
                        File file = Environment.getExternalStorageDirectory();
                        File downfile = new File(file.getAbsolutePath() + "/" + getString(R.string.app_name) + "/" + fileName);
                        if (downfile.exists()) {
                            photos.setText("Open File");
                        } else {

                            photos.setText("Download File & Open");
                        }
                    }
                }
                // Tapping the preview opens the single-image screen with the remote address, not a
                // local copy.
                image_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Intent in =new Intent(ActivityNotes_new.this, ActivitySingleImage.class);
                        in.putExtra("IMAGES", ConstValue.domainname+"/"+obj.getFile_link());
                        startActivity(in);
                    }
                });
                // Opens the comment thread for this note as the current student, with post type
                // "1" and the note id as the post id.
                comments.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Intent in = new Intent(ActivityNotes_new.this, ActivityComments.class);
                        in.putExtra("USERID", String.valueOf(stud.getStudent_id()));
                        in.putExtra("USERNAME", String.valueOf(stud.getName()));
                        in.putExtra("HAVEIMAGE", String.valueOf(stud.getHave_image()));
                        in.putExtra("USERTYPE", 1);
                        in.putExtra("POSTID", (obj.getNote_id()));
                        in.putExtra("POST_TYPE", "1");
                        startActivity(in);
                    }
                });
                // Opens the local copy when it exists, otherwise downloads it when online,
                // otherwise shows the no-network message.
                photos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without the needed permissions the click stops here and the dialog stays
                        // open.
                        if(!PermissionUtil.isAllPermissionGranted(ActivityNotes_new.this)){
                            return;
                        }

                        dialog.dismiss();
                        File file = Environment.getExternalStorageDirectory();
                        // Assigns the field, so the FileProvider call below and later code see
                        // this note's local file.
                        downfile = new File(file.getAbsolutePath() + "/" + getString(R.string.app_name) + "/" + fileName);
                        if(downfile.exists()){
                            // Images go to the in-app viewer using the remote address rather than
                            // the saved file.
                            if (fileName.contains(".jpg") || fileName.contains(".jpeg") || fileName.contains(".png")) {
                                dialog.dismiss();
                                Intent in = new Intent(ActivityNotes_new.this, ActivitySingleImage.class);

                                in.putExtra("IMAGES", ConstValue.domainname + "/" + obj.getFile_link());
                                startActivity(in);
                                return;

                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // The authority is the package name plus ".fileprovider";
                                // FileProvider.getUriForFile throws if no provider with that
                                // authority covers this path.
                                Uri pdfUri = FileProvider.getUriForFile(ActivityNotes_new.this, ActivityNotes_new.this.getApplicationContext().getPackageName() + ".fileprovider", downfile);

                                // The tests use contains and run in this order, so the ".doc" test
                                // also catches ".docx" and the ".ppt" test also catches ".pptx"; a
                                // name that matches nothing gets the wildcard type.
                                if(fileName.contains(".doc") || fileName.contains(".docx")) {
                                    // Word document
                                    intent.setDataAndType(pdfUri, "application/msword");
                                } else if(fileName.contains(".pdf")) {
                                    // PDF file
                                    intent.setDataAndType(pdfUri, "application/pdf");
                                } else if(fileName.contains(".ppt") || fileName.contains(".pptx")) {
                                    // Powerpoint file
                                    intent.setDataAndType(pdfUri, "application/vnd.ms-powerpoint");
                                } else if(fileName.contains(".xls") || fileName.contains(".xlsx")) {
                                    // Excel file
                                    intent.setDataAndType(pdfUri, "application/vnd.ms-excel");
                                } else if(fileName.contains(".gif")) {
                                    // GIF file
                                    intent.setDataAndType(pdfUri, "image/gif");
                                } else if(fileName.contains(".jpg") || fileName.contains(".jpeg") || fileName.contains(".png")) {
                                    // JPG file
                                    intent.setDataAndType(pdfUri, "image/jpeg");
                                } else if(fileName.contains(".txt")) {
                                    // Text file
                                    intent.setDataAndType(pdfUri, "text/plain");
                                } else {
                                    // Other file types
                                    intent.setDataAndType(pdfUri, "*/*");
                                }
                                // Grants the receiving viewer read access to the content URI for
                                // this intent only.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(intent);
                            }
                        }else if(JsonUtils.isNetworkAvailable(ActivityNotes_new.this)){
                            // download_file opens the file itself when the download completes.
                            download_file(File_URL);
                        }else{
                            Toasty.error(ActivityNotes_new.this, getResources().getString(R.string.nonetwork), Toast.LENGTH_SHORT, true).show();
                        }
                    }
                });


                dialog.show();
                // Setting the attributes after show makes the full-width layout take effect on the
                // shown window.
                dialog.getWindow().setAttributes(lp);
            }
        });

        // Resets paging, the load-more flag and the subject filter, then reloads page 1 from an
        // empty list.
        reload_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(JsonUtils.isNetworkAvailable(ActivityNotes_new.this)){

                    cur_page = 1;
                    loadings = false;
                    subject_id = 0;

                    url = ConstValue.GET_NOTES_NEW + class_id + "/" + cur_page + "/" + subject_id;

                    // A cancelled AsyncTask does not run onPostExecute, so the old request cannot
                    // append its page into the list that is cleared next.
                    if (mAuthTask != null) mAuthTask.cancel(true);
                    arrayOfNotes.clear();
                    frame_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);

                    mAuthTask = new GetNotTask();
                    mAuthTask.execute((Void) null);

                }else{
                    frame_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.VISIBLE);
                    lyt_not_found.setVisibility(View.GONE);

                    Toasty.error(ActivityNotes_new.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                }
            }
        });

        recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            // Loads the next page when the list scrolls near its end; the page number comes from
            // the listener unless the flag below is still false.
            @Override
            public void onLoadMore(int currentPage) {
                // Page 1 always comes from onCreate, a reload or a subject change, so the first
                // load-more is forced to ask for page 2. Until a reload or a subject change clears
                // the flag, the listener's own page count is then used as given.
                if(!loadings){
                    currentPage = 2;
                }
                // Stored so the load-more retry button can request the same page again after a
                // failure.
                cur_page = currentPage;
                loadings = true;
                if(JsonUtils.isNetworkAvailable(ActivityNotes_new.this)){
                    bottomLayout.setVisibility(View.VISIBLE);
                    url = ConstValue.GET_NOTES_NEW + class_id + "/" + cur_page + "/" + subject_id;
                    mAuthTask = new GetNotTask();
                    mAuthTask.execute((Void) null);

                }else{
                    // Offline, the retry button replaces the bottom spinner and keeps cur_page so
                    // the retry asks for the same page.
                    clickloadmore.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                    Toasty.error(ActivityNotes_new.this, getResources().getString(R.string.nonetwork), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Retries the page that failed, reusing cur_page and subject_id as they stand.
        clickloadmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (JsonUtils.isNetworkAvailable(ActivityNotes_new.this)) {
                    clickloadmore.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    url = ConstValue.GET_NOTES_NEW + class_id + "/" + cur_page + "/" + subject_id;
                    mAuthTask = new GetNotTask();
                    mAuthTask.execute((Void) null);
                } else {
                    Toasty.error(ActivityNotes_new.this, getResources().getString(R.string.nonetwork), Toast.LENGTH_LONG).show();
                }
            }
        });
        Tools.systemBarLolipop(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling both tasks keeps their onPostExecute from running and touching views after
        // the activity is gone.
        if (mAuthTask != null) mAuthTask.cancel(true);
        if (mAuthTasks != null) mAuthTasks.cancel(true);
        super.onDestroy();
    }

    /**
     * Installs the toolbar as the action bar with an up button; the title reads "Notes (name)",
     * for example "Notes (Asha)".
     */
    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Notes" + " " + "(" + name + ")");
    }

    /**
     * Inflates the menu holding the filter and reload actions handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter, menu);
        return true;
    }

    /**
     * Handles filter, reload and up; returns true for those three and false for anything else.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menu) {
        switch (menu.getItemId()) {
            case R.id.action_filter:
                if (JsonUtils.isNetworkAvailable(ActivityNotes_new.this)) {

                    // Subjects are fetched only while the list is empty; after one successful load
                    // the picker opens straight away.
                    if (arrayOfSubjects.size() == 0) {
                        mAuthTasks = new MainpageTasks();
                        mAuthTasks.execute((Void) null);
                        // Created after execute, but MainpageTasks.onPostExecute runs later on
                        // this same UI thread, so the field is set before it is dismissed there.
                        loadingdialog= KProgressHUD.create(this)
                                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                .setCancellable(true).setLabel("Please wait Loading subjects");
                        loadingdialog.show();
                    } else {
                        dialogSelectSubjects();
                    }
                } else {
                    Toasty.error(this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                }
                return true;
            case R.id.action_reload:
                // Same reset as the reload layout: page 1, flag cleared, subject filter back to
                // all.
                if (JsonUtils.isNetworkAvailable(ActivityNotes_new.this)) {
                    cur_page = 1;
                    loadings = false;
                    subject_id = 0;

                    url = ConstValue.GET_NOTES_NEW + class_id + "/" + cur_page + "/" + subject_id;
                    if (mAuthTask != null) mAuthTask.cancel(true);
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

                    Toasty.error(ActivityNotes_new.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                }
                return true;
            case android.R.id.home:
                // The up button behaves like the system back button.
                this.onBackPressed();
                return true;
        }
        return false;
    }




    /**
     * Downloads the given address into the app's folder on external storage under the current
     * fileName, showing percentage progress, then opens the saved file with a matching viewer.
     */
    private void download_file(String File_URL) {
        // Copies the shared field so the callbacks use the name current when the download started,
        // even if another note's dialog changes the field meanwhile.
        final String fileName = this.fileName;
        KProgressHUD loadingdialog = KProgressHUD.create(ActivityNotes_new.this)
                .setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE)
                .setCancellable(true)
                .setMaxProgress(100)
                .setLabel("Please wait")
                .setDetailsLabel("Downloading Notes..");
        loadingdialog.show();
        // Makes sure the app folder exists before the downloader writes into it.
        File folder = new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name));
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = Environment.getExternalStorageDirectory();

        // An existing local copy is not downloaded again; only the already_downloaded message is
        // shown.
        if (new File(file.getAbsolutePath() + "/" + getString(R.string.app_name) + "/" + fileName).exists()) {
            Toasty.error(ActivityNotes_new.this, getResources().getString(R.string.already_downloaded), Toast.LENGTH_SHORT, true).show();

        } else if (JsonUtils.isNetworkAvailable(ActivityNotes_new.this)) {

            String dirPath = File_URL.substring(File_URL.lastIndexOf('/') + 1);
            file = Environment.getExternalStorageDirectory();
            File direct = new File(file.getAbsolutePath() + "/" + getString(R.string.app_name) + "/");
            if (!direct.exists()) {
                direct.mkdirs();
            }
            // "" + direct turns the folder into its path string; the file is saved there under
            // fileName.
            int downloadId = PRDownloader.download(File_URL, "" + direct, fileName)
                    .build()
                    .setOnProgressListener(new OnProgressListener() {
                        @Override
                        public void onProgress(Progress progress) {
                            // Skips updates while the total size is unknown, which also avoids
                            // dividing by zero; 512 of 2048 bytes gives 25 percent.
                            if (progress.totalBytes > 0) {
                                long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                                loadingdialog.setProgress((int) progressPercent);
                            }
                        }
                    })
                    .start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            Toasty.success(ActivityNotes_new.this, "Notes Saved Succesfully in " + getString(R.string.app_name) + " Folder", Toast.LENGTH_SHORT, true).show();
                            if (loadingdialog != null) {
                                loadingdialog.dismiss();
                            }
                            File file = Environment.getExternalStorageDirectory();
                            // Rebuilds the same path the downloader wrote to and stores it in the
                            // field before opening it.
                            downfile = new File(file.getAbsolutePath() + File.separator + getString(R.string.app_name) + File.separator + fileName);

                            if (downfile.exists()) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                Uri pdfUri = FileProvider.getUriForFile(ActivityNotes_new.this, ActivityNotes_new.this.getApplicationContext().getPackageName() + ".fileprovider", downfile);

                                // Same contains-based type choice as in the note dialog, so
                                // ".docx" and ".pptx" land in the ".doc" and ".ppt" branches.
                                if(fileName.contains(".doc") || fileName.contains(".docx")) {
                                    // Word document
                                    intent.setDataAndType(pdfUri, "application/msword");
                                } else if(fileName.contains(".pdf")) {
                                    // PDF file
                                    intent.setDataAndType(pdfUri, "application/pdf");
                                } else if(fileName.contains(".ppt") || fileName.contains(".pptx")) {
                                    // Powerpoint file
                                    intent.setDataAndType(pdfUri, "application/vnd.ms-powerpoint");
                                } else if(fileName.contains(".xls") || fileName.contains(".xlsx")) {
                                    // Excel file
                                    intent.setDataAndType(pdfUri, "application/vnd.ms-excel");
                                } else if(fileName.contains(".gif")) {
                                    // GIF file
                                    intent.setDataAndType(pdfUri, "image/gif");
                                } else if(fileName.contains(".jpg") || fileName.contains(".jpeg") || fileName.contains(".png")) {
                                    // JPG file
                                    intent.setDataAndType(pdfUri, "image/jpeg");
                                } else if(fileName.contains(".txt")) {
                                    // Text file
                                    intent.setDataAndType(pdfUri, "text/plain");
                                } else {
                                    // Other file types
                                    intent.setDataAndType(pdfUri, "*/*");
                                }
                                // Lets the chosen viewer read the content URI.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onError(Error error) {
                            // On failure only the progress dialog and an error message are shown;
                            // no file is opened.
                            loadingdialog.dismiss();
                            Toasty.error(ActivityNotes_new.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
                        }
                    });
        } else {
            Toasty.error(ActivityNotes_new.this, getResources().getString(R.string.nonetwork), Toast.LENGTH_SHORT, true).show();
        }
    }



    /**
     * Copies the address in params[0] into the app folder under the current fileName on a
     * background thread, then opens the result like download_file does.
     */
    private class Async_download extends AsyncTask<String, Long, String> {
        URL myFileUrl;
        KProgressHUD loadingdialog;
        File file;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Determinate 0 to 100 progress dialog shown for the whole download.
            loadingdialog = KProgressHUD.create(ActivityNotes_new.this)
                    .setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE)
                    .setCancellable(true)
                    .setMaxProgress(100)
                    .setLabel("Please wait")
                    .setDetailsLabel("Downloading Note..");
            loadingdialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                myFileUrl = new URL(params[0]);

                URLConnection connection = url.openConnection();
                connection.connect();
                // URLConnection.getContentLength gives -1 when the server sends no length.
                long total = connection.getContentLength();
                String dirPath = myFileUrl.getPath().substring(myFileUrl.getPath().lastIndexOf('/') + 1);

                File file = Environment.getExternalStorageDirectory();

                File direct = new File(file.getAbsolutePath() + "/" + getString(R.string.app_name) + "/");
                // Creates the app folder if it is missing before the output file is opened in it.
                direct.mkdirs();

                // Uses the shared fileName as it stands when the background work runs.
                this.file = new File(direct, fileName);
                InputStream input = new BufferedInputStream(connection.getInputStream());

                OutputStream output = new FileOutputStream(this.file);

                byte data[] = new byte[1024];

                int count;
                // Progress is published once, before the copy, as 0 and the total;
                // onProgressUpdate reads only the first value.
                publishProgress(0L, total);
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                return null;
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Long... progress) {
            // Values above 100 are ignored so the dialog never goes past its maximum.
            if (progress[0].intValue() <= 100) {
                loadingdialog.setProgress(progress[0].intValue());
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // The success message is shown whatever happened in the background; only the existence
            // check below decides whether a viewer opens.
            Toasty.success(ActivityNotes_new.this, "Notes Saved Succesfully in " + getString(R.string.app_name) + " Folder", Toast.LENGTH_SHORT, true).show();
            if (loadingdialog != null) {
                loadingdialog.dismiss();
            }
            File file = Environment.getExternalStorageDirectory();
            downfile = new File(file.getAbsolutePath() + File.separator + getString(R.string.app_name) + File.separator + fileName);

            if (downfile.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri pdfUri = FileProvider.getUriForFile(ActivityNotes_new.this, ActivityNotes_new.this.getApplicationContext().getPackageName() + ".fileprovider", downfile);

                // Same contains-based type mapping as in the other open paths.
                if(fileName.contains(".doc") || fileName.contains(".docx")) {
                    // Word document
                    intent.setDataAndType(pdfUri, "application/msword");
                } else if(fileName.contains(".pdf")) {
                    // PDF file
                    intent.setDataAndType(pdfUri, "application/pdf");
                } else if(fileName.contains(".ppt") || fileName.contains(".pptx")) {
                    // Powerpoint file
                    intent.setDataAndType(pdfUri, "application/vnd.ms-powerpoint");
                } else if(fileName.contains(".xls") || fileName.contains(".xlsx")) {
                    // Excel file
                    intent.setDataAndType(pdfUri, "application/vnd.ms-excel");
                } else if(fileName.contains(".gif")) {
                    // GIF file
                    intent.setDataAndType(pdfUri, "image/gif");
                } else if(fileName.contains(".jpg") || fileName.contains(".jpeg") || fileName.contains(".png")) {
                    // JPG file
                    intent.setDataAndType(pdfUri, "image/jpeg");
                } else if(fileName.contains(".txt")) {
                    // Text file
                    intent.setDataAndType(pdfUri, "text/plain");
                } else {
                    // Other file types
                    intent.setDataAndType(pdfUri, "*/*");
                }
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
        }
    }



    /**
     * Fetches one page of notes from the current url and turns the status into one of the results
     * onPostExecute handles: "success", "no_data", "failed", "keyerror" or any other status the
     * server sends.
     */
    public class GetNotTask extends AsyncTask<Void, Void, String> {
        String responseString = null;
        /**
         * Notes of this page only; kept per task so parsing happens off the UI thread and the
         * shared list is touched only in onPostExecute.
         */
        List<Notes> pageNotes = new ArrayList<Notes>();

        @Override
        protected String doInBackground(Void... params) {

            try {
                Map<String, Object> postDataParams = new HashMap<String, Object>();
                // The auth key and user type are posted with the request; the page and subject
                // filter travel in the url.
                postDataParams.put("authentication_key",authkey);
                postDataParams.put("user_type",user_type);
                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(url,postDataParams);
                // A null parse result from JsonParser is treated as a network failure.
                if (jsonObjectDesignPosts == null)
                {
                    responseString = "failed";
                }
                else
                {
                    responseString = jsonObjectDesignPosts.getString("status");
                    if (responseString.equals("success")){
                        // A missing "notes" array throws JSONException, which makes the result
                        // "failed".
                        noticount = jsonObjectDesignPosts.getJSONArray("notes").length();
                        if(noticount>0){
                            jsonArrayNotiList = jsonObjectDesignPosts.getJSONArray("notes");
                            for (int i = 0; i < noticount; i++) {
                                Notes notitem = new Notes();
                                JSONObject jsonObject = jsonArrayNotiList.getJSONObject(i);
                                // Every key below is required; one missing key fails the whole
                                // page, and because pageNotes is merged only on success nothing
                                // from that page is shown.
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
                                // Notes are gathered in this task's own list; onPostExecute moves
                                // them into the shared list on the UI thread.
                                pageNotes.add(notitem);

                            }
                        }else{
                            // A successful response with an empty array marks the end of the data
                            // rather than an error.
                            responseString = "no_data";
                        }
                    }else{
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
        protected void onPostExecute(final String result) {
            // Cleared first so the filter and reload paths see no running task to cancel.
            mAuthTask = null;
            if (result.equals("success")) {
                // Pages are appended in arrival order after what is already shown.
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

            } else if (result.equals("no_data")) {
                if (arrayOfNotes.size() == 0) {
                    loading_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);
                    noitem.setText("No Notes Found");
                } else {
                    reload_layout.setVisibility(View.GONE);
                    clickloadmore.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                }
            } else if (result.equals("failed")) {
                // Before any load-more the whole list area becomes the reload layout; during
                // paging only the retry button appears, keeping the loaded notes visible.
                if (!loadings) {
                    reload_layout.setVisibility(View.VISIBLE);
                    frame_layout.setVisibility(View.GONE);
                } else {
                    clickloadmore.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                }
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);

                Toasty.error(ActivityNotes_new.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
            } else if (result.equals("keyerror")) {
                Toasty.error(ActivityNotes_new.this, getString(R.string.invalid_token), Toast.LENGTH_SHORT, true).show();
                android.app.AlertDialog.Builder alertDialogBuilder3 = new android.app.AlertDialog.Builder(ActivityNotes_new.this);
                alertDialogBuilder3.setTitle(getString(R.string.error_msg));
                alertDialogBuilder3.setIcon(R.drawable.fail);
                alertDialogBuilder3.setMessage(getString(R.string.invalid_token));
                alertDialogBuilder3.setCancelable(false);
                alertDialogBuilder3.setPositiveButton(getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        common.setSession(ConstValue.USER_ID,"");
                        Intent inCategory = new Intent(ActivityNotes_new.this, ActivityGetMobile.class);
                        inCategory.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(inCategory);
                        finish();
                    }
                });
                alertDialogBuilder3.show();
            } else {
                // Any other status is handled like "failed".
                if (!loadings) {
                    reload_layout.setVisibility(View.VISIBLE);
                    frame_layout.setVisibility(View.GONE);
                } else {
                    clickloadmore.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                }
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);

                Toasty.error(ActivityNotes_new.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
            }
        }
    }

    /**
     * Shows a spinner of subjects with "View all Subjects Notes" first, then each subject in
     * arrayOfSubjects order; OK restarts paging for the chosen subject.
     */
    private void dialogSelectSubjects() {
        final Dialog dialog = new Dialog(ActivityNotes_new.this);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.select_subject);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        final Spinner spinner1 = (Spinner) dialog.findViewById(R.id.spinner1);
        List<String> list = new ArrayList<String>();
        list.add("View all Subjects Notes");
        for (int i = 0; i < arrayOfSubjects.size(); i++) {
            list.add(arrayOfSubjects.get(i).getName().toString());
        }

        // Overrides both the closed and drop-down views to force black text on every row.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setTextColor(Color.BLACK);
                return tv;
            }
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getDropDownView(position, convertView, parent);
                tv.setTextColor(Color.BLACK);
                return tv;
            }
        };
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(dataAdapter);

        ImageView bt_close = (ImageView) dialog.findViewById(R.id.bt_close);
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView ok_txt = (TextView) dialog.findViewById(R.id.ok_txt);
        ok_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spinner position 0 means all subjects; any other position is one past its
                // subject's index, so position 2 picks arrayOfSubjects.get(1).
                int pos=spinner1.getSelectedItemPosition();
                if(pos==0){
                    subject_id=0;
                }else{
                    --pos;
                    subject_id=arrayOfSubjects.get(pos).getSubject_id();
                }
                dialog.dismiss();
                // Same reset as a reload, except subject_id keeps the choice just made.
                cur_page = 1;
                loadings = false;
                url = ConstValue.GET_NOTES_NEW + class_id + "/" + cur_page + "/" + subject_id;
                // Cancelling before clearing keeps a running page from the old filter out of the
                // new list.
                if (mAuthTask != null) mAuthTask.cancel(true);
                arrayOfNotes.clear();
                frame_layout.setVisibility(View.GONE);
                loading_layout.setVisibility(View.VISIBLE);
                reload_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);

                mAuthTask = new GetNotTask();
                mAuthTask.execute((Void) null);

            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }
    /**
     * Fetches the class's subject list with GET_SUBJECTS + class_id + "/0" and, when any come
     * back, opens the subject picker.
     */
    public class MainpageTasks extends AsyncTask<Void, Void, String> {
        String responseString = null;

        @Override
        protected String doInBackground(Void... params) {
            try {
                Map<String, Object> postDataParams = new HashMap<String, Object>();
                postDataParams.put("authentication_key",authkey);
                postDataParams.put("user_type",user_type);
                String getposturl = ConstValue.GET_SUBJECTS+class_id+ "/0";
                // Writes the same shared response field GetNotTask uses.
                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(getposturl,postDataParams);
                if (jsonObjectDesignPosts == null)
                {
                    responseString = "failed";
                }
                else
                {
                    responseString = jsonObjectDesignPosts.getString("status");
                    if(responseString.equals("success")){
                        int subjects_count = jsonObjectDesignPosts.getJSONArray("subjects").length();
                        // The list is replaced only when the response has subjects, so a success
                        // with none leaves it empty and onPostExecute reports "No Subjects
                        // Added!".
                        if(subjects_count>0) {
                            // The list is filled on the background thread; it is read on the UI
                            // thread only after onPostExecute runs.
                            arrayOfSubjects.clear();
                            JSONArray subjectlist = jsonObjectDesignPosts.getJSONArray("subjects");
                            for (int i = 0; i < subjects_count; i++) {
                               Subjects subjectitem = new Subjects();
                                JSONObject jsonObject = subjectlist.getJSONObject(i);
                                subjectitem.setSubject_id(jsonObject.getInt("sub_id"));
                                subjectitem.setName(jsonObject.getString("name"));
                                arrayOfSubjects.add(subjectitem);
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
        protected void onPostExecute(final String result) {
            mAuthTasks = null;
            // Dismissed before any branch, so the spinner closes on every result.
            loadingdialog.dismiss();
            // Same invalid-token handling as GetNotTask: clear the stored user id and return to
            // ActivityGetMobile.
            if (result.equals("keyerror")) {
                AlertDialog.Builder alertDialogBuilder3 = new AlertDialog.Builder(ActivityNotes_new.this);
                alertDialogBuilder3.setTitle(getString(R.string.error_msg));
                alertDialogBuilder3.setIcon(R.drawable.fail);
                alertDialogBuilder3.setMessage(getString(R.string.invalid_token));
                alertDialogBuilder3.setCancelable(false);
                alertDialogBuilder3.setPositiveButton(getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        common.setSession(ConstValue.USER_ID,"");
                        Intent inCategory = new Intent(ActivityNotes_new.this, ActivityGetMobile.class);
                        inCategory.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(inCategory);
                        finish();
                    }
                });
                alertDialogBuilder3.show();
            } else  if (result.equals("success")) {
                if (arrayOfSubjects.size() > 0) {
                    dialogSelectSubjects();
                } else {
                    Toasty.error(getApplicationContext(), "No Subjects Added!", Toast.LENGTH_SHORT).show();
                }
            }
                     else {
                // Failures and unexpected statuses only show an error message; the filter can be
                // tried again.
                Toasty.error(ActivityNotes_new.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
            }


        }

        /**
         * Runs instead of onPostExecute when onDestroy cancels the task, so the loading spinner is
         * still dismissed.
         */
        @Override
        protected void onCancelled() {
            mAuthTasks = null;
            loadingdialog.dismiss();
        }
    }
}
