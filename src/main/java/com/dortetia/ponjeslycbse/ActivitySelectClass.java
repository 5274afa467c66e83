/*
 * Lists the classes stored in the local database and, when one is tapped, downloads that class's
 * subjects from the server, then opens a subject picker that leads to a marks, exam-portion,
 * exam-attendance, homework or notes screen. The click handler builds the request URL into the url
 * field and starts MainpageTasks, which reads url, authkey and user_type on a background thread.
 * When the response comes back, the task copies the subjects into arrayOfSubjects on the main
 * thread and calls dialogSelectSubjects. The spinner positions in that dialog map onto
 * arrayOfSubjects shifted by one. The TOPAGE extra chooses both the URL rule and the target
 * screen.
 */
package com.dortetia.ponjeslycbse;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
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
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortetia.ponjeslycbse.adapter.ClassSelectListAdapter;
import com.dortetia.ponjeslycbse.models.Classes;
import com.dortetia.ponjeslycbse.models.Subjects;
import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.dortetia.ponjeslycbse.utils.DatabaseHandler;
import com.dortetia.ponjeslycbse.utils.DividerItemDecoration;
import com.dortetia.ponjeslycbse.utils.JsonParser;
import com.dortetia.ponjeslycbse.utils.JsonUtils;
import com.dortetia.ponjeslycbse.utils.Tools;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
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

/**
 * The topage string must be non-empty on every path that reaches the click handler or the dialog,
 * because both compare it with equals() directly.
 */
public class ActivitySelectClass extends AppCompatActivity {

    private View parent_view;
    private SearchView search;
    private FloatingActionButton fab;
    private RecyclerView recyclerView;
    private ClassSelectListAdapter mAdapter;

    private ActionBar actionBar;
    /**
     * Holds the task currently in flight, and is null when none is running; onPostExecute uses it
     * to ignore results from tasks that a later tap has replaced.
     */
    private MainpageTasks mAuthTasks = null;
    private RelativeLayout lyt_not_found,loading_layout,reload_layout;
    private FrameLayout frame_layout;
    /**
     * url is rebuilt on each class tap and is read by the background task, so it must be set
     * before execute() is called.
     */
    private String authkey,s_id,center_name,user_type,user_id,url,topage;
    private TextView noitem;
    /**
     * class_teacher is 1 when the tapped class's teacher_id equals the logged-in user's id, and 0
     * otherwise; both the URL choice and the extra "View all Subjects" entry depend on it.
     */
    private int class_id,exam_id,class_teacher;
    private String exam_name;
    List<Classes> arrayOfBatches;
    JSONObject jsonObjectDesignPosts;
    /**
     * Filled only on the main thread, from the task's own list, and read by the dialog with
     * spinner position minus one as the index.
     */
    private List<Subjects> arrayOfSubjects;
    CommonClass common;
    public DatabaseHandler db;
    private String center_url;
    /**
     * Spinner shown while subjects load; both onPostExecute and onCancelled dismiss it.
     */
    private KProgressHUD loadingdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);

        parent_view = findViewById(android.R.id.content);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        //Set Divider in recycler view
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        //empty and loading view instance
        lyt_not_found = (RelativeLayout) findViewById(R.id.lyt_not_found);
        loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);
        reload_layout = (RelativeLayout) findViewById(R.id.reload_layout);
        //frame_layout_batche
        frame_layout = (FrameLayout) findViewById(R.id.frame_layout);
        //fab hide
        fab = (FloatingActionButton) findViewById(R.id.add_button);
        fab.setVisibility(View.GONE);
        //no item text
        noitem = findViewById(R.id.noitem);
        //session
        common = new CommonClass(this);
        // Session values are read once here; the click handler parses user_id as an integer to
        // compare it with each class's teacher id.
        authkey = common.getSession(ConstValue.USER_AUTHKEY);
        center_name = common.getSession(ConstValue.CENTRE_NAME);
        user_type = common.getSession(ConstValue.USER_TYPE);
        user_id = common.getSession(ConstValue.USER_ID);

        //get input data
        Intent intent = getIntent();
        // EXAM_ID defaults to 0 when the caller sends none; it is only forwarded to the next
        // screen.
        exam_id = intent.getIntExtra("EXAM_ID",0);
        exam_name = intent.getStringExtra("EXAM_NAME");
        topage = intent.getStringExtra("TOPAGE");

        arrayOfBatches = new ArrayList<>();
        arrayOfSubjects = new ArrayList<>();

      //get teacher allocated classes
        db = new DatabaseHandler(this);
        // The class list comes entirely from the local database, so showing it needs no network;
        // only the subject lookup does.
        arrayOfBatches = db.getAllClasses(0);
        // With no stored classes, only the not-found layout is shown, with text telling the user
        // to reload from the Dashboard.
        if (arrayOfBatches.size() == 0) {
            frame_layout.setVisibility(View.GONE);
            loading_layout.setVisibility(View.GONE);
            reload_layout.setVisibility(View.GONE);
            lyt_not_found.setVisibility(View.VISIBLE);
            noitem.setText("No Classes Found \n Click Reload menu from Dashboard");
        } else {
            frame_layout.setVisibility(View.VISIBLE);
            reload_layout.setVisibility(View.GONE);
            loading_layout.setVisibility(View.GONE);
            lyt_not_found.setVisibility(View.GONE);
        }

        // The adapter keeps arrayOfBatches, and the search box filters through it.
        mAdapter = new ClassSelectListAdapter(this, arrayOfBatches);
        recyclerView.setAdapter(mAdapter);

        initToolbar();

        // Each tap runs in three steps: pick the subjects URL, clear the old subjects, then start
        // a fresh MainpageTasks while a cancellable spinner is shown.
        mAdapter.setOnItemClickListener(new ClassSelectListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Classes obj, int position) {
                //get teacher allocated subject of batch
               if (JsonUtils.isNetworkAvailable(ActivitySelectClass.this)) {

                   // Throws NumberFormatException if the session user id is not numeric.
                   if (obj.getTeacher_id() == Integer.parseInt(user_id)) {
                       class_teacher = 1;
                   }else {
                       class_teacher = 0;
                   }

                   // A path ending in "/0" asks for all subjects of the class, and one ending in
                   // "/" plus user_id asks only for this user's subjects. For example, class 12
                   // and user 45 give GET_SUBJECTS + "12/45" in the final else branch. Admins,
                   // class teachers adding portions or homework, and users whose
                   // update_others_marks or exam_attendance_per session flag is "on" get "/0".
                   if (user_type.equals("admin")) {
                       url = ConstValue.GET_SUBJECTS+obj.getClass_id()+"/0";
                   }else if (topage.equals("add_exam_portions") && class_teacher == 1) {
                       url = ConstValue.GET_SUBJECTS+obj.getClass_id()+"/0";
                   }else if (topage.equals("add_exam_portions")) {
                       url = ConstValue.GET_SUBJECTS+obj.getClass_id()+"/"+user_id;
                   }else if (topage.equals("add_homework") && class_teacher == 1) {
                       url = ConstValue.GET_SUBJECTS+obj.getClass_id()+"/0";
                   }else if (topage.equals("add_homework")) {
                       url = ConstValue.GET_SUBJECTS+obj.getClass_id()+"/"+user_id;
                   }else if (common.getSession("update_others_marks").equals("on") || common.getSession("exam_attendance_per").equals("on")) {
                       url = ConstValue.GET_SUBJECTS+obj.getClass_id()+"/0";
                   }else {
                       url = ConstValue.GET_SUBJECTS+obj.getClass_id()+"/"+user_id;
                   }

                   // class_id is saved here because the dialog's intents read it after the task
                   // finishes, not from obj.
                   class_id = obj.getClass_id();
                   arrayOfSubjects.clear();
                   // Replacing mAuthTasks makes any earlier task stale, so that task's
                   // onPostExecute returns without touching the UI.
                   mAuthTasks = new MainpageTasks();
                   mAuthTasks.execute((Void) null);
                   // The spinner is created after execute(), yet it is assigned before the task
                   // can finish. onPostExecute and onCancelled run on the main thread, which
                   // cannot reach them until this click handler has returned.
                   loadingdialog = KProgressHUD.create(ActivitySelectClass.this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(true).setLabel("Please wait");
                   loadingdialog.show();
               } else {
                   Toasty.error(ActivitySelectClass.this, "No Internet.", Toast.LENGTH_SHORT,true).show();
               }

            }
        });

        Tools.systemBarLolipop(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling means AsyncTask calls onCancelled instead of onPostExecute, so no dialog is
        // opened on a destroyed activity.
        if (mAuthTasks != null) {
            mAuthTasks.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Builds a full-width dialog with a subject spinner. Position 0 is a prompt row, and position
     * n stands for arrayOfSubjects.get(n - 1), so subjects A, B and C appear at positions 1, 2 and
     * 3. OK then opens the screen named by topage.
     */
    private void dialogSelectSubjects() {
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.select_subject);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        final Spinner spinner1 = (Spinner) dialog.findViewById(R.id.spinner1);
        //create a list of items for the spinner.
        List<String> item_subject = new ArrayList<String>();

      //add elements to the spinner subject
        if (topage.equals("view_marks")) {
            item_subject.add("View all Subjects");
        }else {
            item_subject.add("Select the Subject");
        }

        // Spinner items are added in the same order as arrayOfSubjects, which keeps the
        // position-minus-one mapping in the OK handler correct.
        for (int i = 0; i < arrayOfSubjects.size(); i++) {
            item_subject.add(arrayOfSubjects.get(i).getName().toString());
        }

        //create an adapter to describe how the items are displayed, adapters are used in several places in android.
        //There are multiple variations of this, but this is the basic variant.
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,item_subject) {
            // Both the closed view and the dropdown rows are forced to black text; the dropdown
            // uses its own layout, set below.
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextColor(Color.BLACK);
                return v;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTextColor(Color.BLACK);
                return v;
            }
        };
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        //set the spinners adapter to the previously created one.
        spinner1.setAdapter(adapter1);

        ImageView bt_close = (ImageView) dialog.findViewById(R.id.bt_close);
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing discards the fetched subjects; the next class tap fetches them again.
                arrayOfSubjects.clear();
                dialog.dismiss();
            }
        });

        TextView ok_txt = (TextView) dialog.findViewById(R.id.ok_txt);
        ok_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A position of 0 means the prompt row is still selected.
                int subjectpos = spinner1.getSelectedItemPosition();
                // For view_marks, position 0 is a valid choice that opens the all-subjects marks
                // screen; for every other page it is rejected with an error.
                if (subjectpos <= 0 && !topage.equals("view_marks")) {
                    Toasty.error(ActivitySelectClass.this, "Please Select a Subject!", Toast.LENGTH_SHORT,true).show();
                }else {
                    dialog.dismiss();
                    // Each branch passes CLASS_ID, SUBJECT_ID and SUB_NAME for the chosen subject,
                    // and the exam-related screens also get EXAM_ID and EXAM_NAME. When the target
                    // screen opens, this activity finishes, except in the homework branch.
                    if (topage.equals("view_marks")) {
                        int viewpos = spinner1.getSelectedItemPosition();
                        if (viewpos == 0) {
                            Intent intent = new Intent(getApplicationContext(), ActivityViewAllMarks.class);
                            intent.putExtra("CLASS_ID", class_id);
                            intent.putExtra("EXAM_ID", exam_id);
                            intent.putExtra("EXAM_NAME", exam_name);
                            startActivity(intent);
                            finish();
                        }else {
                            // Position 2 maps to index 1, which is the second fetched subject.
                            int subject_id = arrayOfSubjects.get(viewpos - 1).getSubject_id();
                            String sub_name = arrayOfSubjects.get(viewpos - 1).getName();
                            Intent intent = new Intent(getApplicationContext(), ActivityViewMarks.class);
                            intent.putExtra("CLASS_ID", class_id);
                            intent.putExtra("SUBJECT_ID", subject_id);
                            intent.putExtra("EXAM_ID", exam_id);
                            intent.putExtra("EXAM_NAME", exam_name);
                            intent.putExtra("SUB_NAME", sub_name);
                            startActivity(intent);
                            finish();
                        }

                    }else if (topage.equals("add_marks")) {
                        // At this point subjectpos is at least 1, so subjectpos - 1 is a valid
                        // index.
                        int subject_id = arrayOfSubjects.get(subjectpos-1).getSubject_id();
                        String sub_name = arrayOfSubjects.get(subjectpos-1).getName();

                        Intent intent = new Intent(getApplicationContext(), ActivityGetMarks.class);
                        intent.putExtra("CLASS_ID", class_id);
                        intent.putExtra("SUBJECT_ID", subject_id);
                        intent.putExtra("EXAM_ID", exam_id);
                        intent.putExtra("EXAM_NAME", exam_name);
                        intent.putExtra("SUB_NAME", sub_name);
                        startActivity(intent);
                        finish();
                    }else if (topage.equals("add_exam_portions")) {
                        int subject_id = arrayOfSubjects.get(subjectpos-1).getSubject_id();
                        String sub_name = arrayOfSubjects.get(subjectpos-1).getName();

                        Intent intent = new Intent(getApplicationContext(), ActivityNewExamPortion.class);
                        intent.putExtra("CLASS_ID", class_id);
                        intent.putExtra("SUBJECT_ID", subject_id);
                        intent.putExtra("EXAM_ID", exam_id);
                        intent.putExtra("EXAM_NAME", exam_name);
                        intent.putExtra("SUB_NAME", sub_name);
                        startActivity(intent);
                        finish();
                    }else if (topage.equals("add_exam_attendance")) {
                        int subject_id = arrayOfSubjects.get(subjectpos-1).getSubject_id();
                        String sub_name = arrayOfSubjects.get(subjectpos-1).getName();

                        Intent intent = new Intent(getApplicationContext(), ActivityGetAttendanceExam.class);
                        intent.putExtra("CLASS_ID", class_id);
                        intent.putExtra("SUBJECT_ID", subject_id);
                        intent.putExtra("EXAM_ID", exam_id);
                        intent.putExtra("EXAM_NAME", exam_name);
                        intent.putExtra("SUB_NAME", sub_name);
                        startActivity(intent);
                        finish();
                    }else if (topage.equals("add_homework")) {
                        // In the homework branch, a class teacher or admin may pick the "View all
                        // Subjects" entry the task added, so subject_id 0 is passed.
                        int subject_id = arrayOfSubjects.get(subjectpos-1).getSubject_id();
                        String sub_name = arrayOfSubjects.get(subjectpos-1).getName();

                        Intent intent = new Intent(getApplicationContext(), ActivityViewHomework_T.class);
                        intent.putExtra("CLASS_ID", class_id);
                        intent.putExtra("SUBJECT_ID", subject_id);
                        intent.putExtra("SUB_NAME", sub_name);
                        // finish() is not called here, so Back from the homework screen returns to
                        // this class list.
                        startActivity(intent);
                    }else if (topage.equals("add_notes")) {
                        int subject_id = arrayOfSubjects.get(subjectpos - 1).getSubject_id();
                        String sub_name = arrayOfSubjects.get(subjectpos - 1).getName();

                        Intent intent = new Intent(getApplicationContext(), ActivityNotes_T_new.class);
                        intent.putExtra("CLASS_ID", class_id);
                        intent.putExtra("SUBJECT_ID", subject_id);
                        intent.putExtra("SUB_NAME", sub_name);
                        startActivity(intent);
                        finish();
                    }

                }
            }
        });

        // The layout params are applied only after show(), making the dialog span the screen width
        // with its height fitting the content.
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    //get subjects of the selected class
    public class MainpageTasks extends AsyncTask<Void, Void, String> {

        /**
         * Returns the server's status string unchanged, such as "success" or "keyerror", or
         * "failed" when there is no response or an IO or JSON error occurs; onPostExecute branches
         * on that value.
         */
        String responseString = null;
        /**
         * Private to this task, so a stale task cannot change the shared arrayOfSubjects from the
         * background thread.
         */
        private final List<Subjects> fetchedSubjects = new ArrayList<>();
        @Override
        protected String doInBackground(Void... params) {
            try {
                // Credentials go in the request parameters; the class and user scoping is already
                // built into url.
                Map<String, Object> jsonParams = new HashMap<>();
                jsonParams.put("authentication_key", authkey);
                jsonParams.put("user_type", user_type);

                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(url, jsonParams);
                // A null result, meaning no response could be read, is reported as "failed".
                if (jsonObjectDesignPosts == null) {
                    responseString = "failed";
                } else {
                    responseString = jsonObjectDesignPosts.getString("status");
                    if (responseString.equals("success")) {
                        int institute_Count = 0;
                        // A missing "subjects" array throws JSONException, which is caught below
                        // and turned into "failed".
                        institute_Count = jsonObjectDesignPosts.getJSONArray("subjects").length();
                        // When the count is 0, the list stays empty even for homework, so
                        // onPostExecute shows "No Subjects Allocated".
                        if (institute_Count > 0) {
                            // fetchedSubjects is filled on the background thread and copied into
                            // arrayOfSubjects in onPostExecute, after this method has finished.
                            fetchedSubjects.clear();

                            JSONArray user_object_main = jsonObjectDesignPosts.getJSONArray("subjects");
                            // For homework, class teachers and admins get a first entry with
                            // subject_id 0 before the real subjects. If both conditions hold, only
                            // one such entry is added, because the first branch wins.
                            if (topage.equals("add_homework") && class_teacher == 1) {
                                Subjects subjects = new Subjects();
                                //set data
                                subjects.setSubject_id(0);
                                subjects.setName("View all Subjects");
                                //add
                                fetchedSubjects.add(subjects);
                            } else if (topage.equals("add_homework") && user_type.equals("admin")) {
                                Subjects subjects = new Subjects();
                                //set data
                                subjects.setSubject_id(0);
                                subjects.setName("View all Subjects");
                                //add
                                fetchedSubjects.add(subjects);
                            }

                            // Each item must have sub_id and name; if any item lacks one, the
                            // whole response is treated as "failed", and only the private list has
                            // been filled by then.
                            for (int i = 0; i < institute_Count; i++) {
                                //instance
                                Subjects subjects = new Subjects();
                                //get All json
                                final JSONObject personObject = user_object_main.getJSONObject(i);
                                //set data
                                subjects.setSubject_id(personObject.getInt("sub_id"));
                                subjects.setName(personObject.getString("name"));
                                //add
                                fetchedSubjects.add(subjects);
                            }
                        }
                    }
                }
            } catch (IOException | JSONException e) {
                // Any partial fetchedSubjects is left unused, because onPostExecute copies the
                // list only on "success".
                e.printStackTrace();
                responseString = "failed";
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(final String success) {
            // A task replaced by a newer tap does nothing here, and it leaves the newer task's
            // spinner open.
            if (mAuthTasks != this) {
                return;
            }
            // Cleared before any dialog is shown, so a new tap is not treated as stale.
            mAuthTasks = null;
            loadingdialog.dismiss();
            // "keyerror" means the server rejected the authentication key. The only button clears
            // the stored user id and restarts at the mobile-number screen as a new task, clearing
            // the back stack.
            if (success.equals("keyerror")){
                //error
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySelectClass.this);//context
                builder.setTitle(getString(R.string.error_msg));
                builder.setIcon(R.drawable.fail);
                builder.setMessage(getString(R.string.invalid_token));
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        common.setSession(ConstValue.USER_ID,"");
                        Intent intent = new Intent(ActivitySelectClass.this,ActivityGetMobile.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        ActivitySelectClass.this.startActivity(intent);
                        finish();
                    }
                });
                builder.show();
            }else if (success.equals("success")){
                // The shared list is replaced on the main thread, so the spinner adapter and the
                // OK handler see one consistent list.
                arrayOfSubjects.clear();
                arrayOfSubjects.addAll(fetchedSubjects);
                if (arrayOfSubjects.size() > 0) {
                    dialogSelectSubjects();
                }else {
                    Toasty.error(getApplicationContext(), "No Subjects Allocated for you!", Toast.LENGTH_SHORT).show();
                }
            }else {
                // This covers "failed" and any other status the server sends.
                Toasty.error(ActivitySelectClass.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT,true).show();
            }
        }

        /**
         * Runs instead of onPostExecute after cancel(true), for example from onDestroy; it does
         * not check for staleness, so it always clears mAuthTasks.
         */
        @Override
        protected void onCancelled() {
            mAuthTasks = null;
            loadingdialog.dismiss();
        }
    }


    /**
     * Must run after setContentView, because it looks up the toolbar in that layout.
     */
    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Select Class");
    }

    //normal search
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu to add items to action bar if the item is present
        getMenuInflater().inflate(R.menu.menu_search, menu);

        // Retrieve the SearchView
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        // The search box filters the class list only; subjects are chosen in the dialog's spinner.
        search = (SearchView) searchItem.getActionView();
        search.setIconified(false);
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke filters the adapter's class list, and the result is applied
                // asynchronously by the Filter.
                mAdapter.getFilter().filter(newText);
                return true;
            }
        });

        // The search view starts collapsed even though setIconified(false) was called just before.
        search.onActionViewCollapsed();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_search:
                // Invalidating the menu makes the system call onCreateOptionsMenu again, which
                // rebuilds and resets the search view.
                supportInvalidateOptionsMenu();
                return true;

        }
        // Returning false leaves menu items not handled here to other handlers.
        return false;
    }

}
