/*
 * Lists the classes stored on the device and, when one is tapped with a network connection,
 * fetches that class's subjects in the background. It then shows a dialog with a date field and a
 * subject spinner, and opens a marks screen chosen by the TOPAGE extra. The click handler sets
 * url, class_id and class_teacher, and the background task reads them, so each task depends on the
 * tap that started it. Calls run in a fixed order: item click, then MainpageTasks, then
 * onPostExecute, then dialogSelectSubjects. The dialog indexes arrayOfSubjects, which
 * onPostExecute fills just before opening it.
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
import android.widget.EditText;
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
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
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

public class ActivitySelectClassDaily extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {
    private RecyclerView recyclerView;
    private ClassSelectListAdapter mAdapter;
    private RelativeLayout lyt_not_found;
    private RelativeLayout loading_layout;
    private RelativeLayout reload_layout;
    private FrameLayout frame_layout;
    private FloatingActionButton fab;
    private View parent_view;
    private SearchView search;
    private ActionBar actionBar;
    private KProgressHUD loadingdialog;
    /**
     * url is rebuilt on every class tap and read by the next MainpageTasks, so it always names the
     * most recently tapped class.
     */
    private String url, authkey, user_type, user_id, topage;
    private String center_name, center_url;
    private String exam_name, s_id;
    /**
     * class_teacher is 1 when the tapped class's teacher id equals the session user id, else 0;
     * both the URL choice and the task's extra "View all Subjects" entry depend on it.
     */
    private int exam_id, class_id, class_teacher;
    JSONObject jsonObjectDesignPosts;
    private TextView noitem;
    List<Classes> arrayOfBatches;
    private List<Subjects> arrayOfSubjects;
    /**
     * Holds the current fetch; onPostExecute compares against it to drop results from older taps,
     * and onDestroy cancels it.
     */
    private MainpageTasks mAuthTasks = null;

    CommonClass common;
    public DatabaseHandler db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);
        parent_view = findViewById(android.R.id.content);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        lyt_not_found = (RelativeLayout) findViewById(R.id.lyt_not_found);
        loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);
        reload_layout = (RelativeLayout) findViewById(R.id.reload_layout);
        frame_layout = (FrameLayout) findViewById(R.id.frame_layout);
        fab = (FloatingActionButton) findViewById(R.id.add_button);
        fab.setVisibility(View.GONE);
        noitem = (TextView) findViewById(R.id.noitem);
        common = new CommonClass(ActivitySelectClassDaily.this);

        //get Session Variables
        authkey = common.getSession(ConstValue.USER_AUTHKEY);
        center_name = common.getSession(ConstValue.CENTRE_NAME);
        user_type = common.getSession(ConstValue.USER_TYPE);
        user_id = common.getSession(ConstValue.USER_ID);
        Intent intent = getIntent();
        // Defaults to 0 when the launching intent carries no EXAM_ID.
        exam_id = intent.getIntExtra("EXAM_ID", 0);
        exam_name = intent.getStringExtra("EXAM_NAME");
        topage = intent.getStringExtra("TOPAGE");
        arrayOfBatches = new ArrayList<Classes>();
        arrayOfSubjects = new ArrayList<Subjects>();
        db = new DatabaseHandler(ActivitySelectClassDaily.this);
        // The class list comes only from the local database here; nothing in this screen fetches
        // classes from the network.
        arrayOfBatches = db.getAllClasses(0);

        // An empty list hides the list frame and shows the not-found layout, telling the user to
        // reload from the dashboard.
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
        mAdapter = new ClassSelectListAdapter(ActivitySelectClassDaily.this, arrayOfBatches);
        recyclerView.setAdapter(mAdapter);

        initToolbar();

        mAdapter.setOnItemClickListener(new ClassSelectListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Classes obj, int position) {
                if (JsonUtils.isNetworkAvailable(ActivitySelectClassDaily.this)) {
                    // user_id is a session string, so it is parsed to compare with the class's
                    // integer teacher id.
                    if (obj.getTeacher_id() == Integer.parseInt(user_id)) {
                        class_teacher = 1;
                    } else {
                        class_teacher = 0;
                    }
                    // The last URL segment is "0" or the user id. Admins always get "0". Class
                    // teachers get "0" for add_exam_portions and add_homework, and other teachers
                    // get their own id. For any other TOPAGE, "0" is used if either session
                    // permission flag is "on". Example: a non-class-teacher on add_homework ends
                    // with "/<user_id>".
                    if (user_type.equals("admin")) {
                        url = ConstValue.GET_SUBJECTS + obj.getClass_id() + "/" + "0";
                    } else if (topage.equals("add_exam_portions") && class_teacher == 1) {
                        url = ConstValue.GET_SUBJECTS + obj.getClass_id() + "/" + "0";
                    } else if (topage.equals("add_exam_portions")) {
                        url = ConstValue.GET_SUBJECTS + obj.getClass_id() + "/" + user_id;
                    } else if (topage.equals("add_homework") && class_teacher == 1) {
                        url = ConstValue.GET_SUBJECTS + obj.getClass_id() + "/" + "0";
                    } else if (topage.equals("add_homework")) {
                        url = ConstValue.GET_SUBJECTS + obj.getClass_id() + "/" + user_id;
                    } else {
                        if (common.getSession("update_others_marks").equals("on") || common.getSession("exam_attendance_per").equals("on")) {
                            url = ConstValue.GET_SUBJECTS + obj.getClass_id() + "/" + "0";
                        } else {
                            url = ConstValue.GET_SUBJECTS + obj.getClass_id() + "/" + user_id;
                        }
                    }
                    class_id = obj.getClass_id();
                    // Clears old subjects before a new fetch so the dialog never shows another
                    // class's subjects.
                    arrayOfSubjects.clear();
                    // A new task replaces mAuthTasks, so a task started by an earlier tap fails
                    // the identity check in onPostExecute and its result is ignored.
                    mAuthTasks = new MainpageTasks();
                    mAuthTasks.execute((Void) null);
                    // The HUD is created after execute, but onPostExecute and onCancelled run on
                    // the main thread after this handler returns, so loadingdialog is set by the
                    // time they dismiss it.
                    loadingdialog = KProgressHUD.create(ActivitySelectClassDaily.this)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setCancellable(true)
                            .setLabel("Please wait");
                    loadingdialog.show();
                } else {
                    Toasty.error(ActivitySelectClassDaily.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                }
            }
        });
        Tools.systemBarLolipop(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling here makes the task report through onCancelled instead of onPostExecute,
        // which dismisses the HUD and clears mAuthTasks.
        if (mAuthTasks != null) {
            mAuthTasks.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Builds the subject-and-date dialog from arrayOfSubjects. Spinner position 0 is always a
     * prompt, so the subject at position p is arrayOfSubjects.get(p - 1).
     */
    private void dialogSelectSubjects() {
        final Dialog dialog = new Dialog(ActivitySelectClassDaily.this);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.select_subject_daily);

        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Starts from the dialog window's own attributes and widens them to full width; they are
        // applied after show() at the end of this method.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        final Spinner spinner1 = (Spinner) dialog.findViewById(R.id.spinner1);
        final EditText editDate = (EditText) dialog.findViewById(R.id.editdate1);
        editDate.setVisibility(View.VISIBLE);
        final Calendar myCalendar = Calendar.getInstance();
        // The date is kept as dd-MM-yyyy text and passed on unchanged as the TIMESTAMP extra;
        // Locale.US keeps the digits ASCII on any device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        // today is fixed when the dialog opens and is the upper limit for any picked date.
        final Date today = myCalendar.getTime();
        editDate.setText(sdf.format(today));

        editDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                // The picker always opens on the current date, not on the date already shown in
                // editDate.
                final DatePickerDialog dpd = DatePickerDialog.newInstance(
                        ActivitySelectClassDaily.this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                dpd.setThemeDark(false);
                dpd.vibrate(false);
                dpd.setVersion(DatePickerDialog.Version.VERSION_2);
                dpd.setTitle("Select Date");
                dpd.show(getSupportFragmentManager(), "Datepickerdialog");
                // Overrides the listener given to newInstance, so this handler, not the activity's
                // empty onDateSet, receives the picked date.
                dpd.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // myCalendar keeps the time of day from when the dialog opened, so picking
                        // today's date gives a time equal to today and passes, while picking
                        // tomorrow is after today and resets the field.
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                        Date chosenDate = myCalendar.getTime();
                        if (chosenDate.after(today)) {
                            editDate.setText(sdf.format(today));
                            Toasty.error(ActivitySelectClassDaily.this, "Invalid Date!", Toast.LENGTH_SHORT, true).show();
                        } else {
                            editDate.setText(sdf.format(chosenDate));
                        }
                    }
                });
            }
        });
        List<String> spinnerArray = new ArrayList<String>();

        // For view_marks the prompt row means "all subjects" and may be submitted; for other pages
        // it is only a placeholder.
        if (topage.equals("view_marks")) {
            spinnerArray.add("View all Subjects");
        } else {
            spinnerArray.add("Select the Subject");
        }

        // Subjects follow the prompt in list order, which keeps the position-minus-one mapping
        // used by the OK handler.
        for (int j = 0; j < arrayOfSubjects.size(); j++) {
            spinnerArray.add(arrayOfSubjects.get(j).getName().toString());
        }
        // Both overrides force black text so items stay readable on the dialog background in the
        // closed spinner and in the dropdown.
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, spinnerArray) {
            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextColor(Color.BLACK);
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextColor(Color.BLACK);
                return view;
            }
        };
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(adapter1);

        ImageView bt_close = (ImageView) dialog.findViewById(R.id.bt_close);
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing on close means reopening needs a new tap and fetch rather than reusing
                // this class's subjects.
                arrayOfSubjects.clear();
                dialog.dismiss();
            }
        });

        TextView ok_txt = (TextView) dialog.findViewById(R.id.ok_txt);
        ok_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int subject_pos = spinner1.getSelectedItemPosition();
                // Position 0 is rejected unless the page is view_marks; there 0 is a valid choice
                // meaning all subjects.
                if (subject_pos <= 0 && !topage.equals("view_marks")) {
                    Toasty.error(ActivitySelectClassDaily.this, "Please Select a Subject!", Toast.LENGTH_SHORT, true).show();
                } else {
                    dialog.dismiss();
                    if (topage.equals("view_marks")) {
                        int mark_pos = spinner1.getSelectedItemPosition();
                        // mark_pos equals subject_pos; 0 opens the all-marks view with only the
                        // date and class, while any other position also sends that subject's id
                        // and name.
                        if (mark_pos == 0) {
                            Intent intent1 = new Intent(getApplicationContext(), ActivityViewAllMarksDaily.class);
                            intent1.putExtra("TIMESTAMP", editDate.getText().toString());
                            intent1.putExtra("CLASS_ID", class_id);
                            startActivity(intent1);
                            // Each navigation finishes this screen, so Back from the marks screen
                            // does not return to class selection.
                            finish();
                        } else {
                            int subject_id = arrayOfSubjects.get(mark_pos - 1).getSubject_id();
                            String subject_name = arrayOfSubjects.get(mark_pos - 1).getName();
                            Intent intent2 = new Intent(getApplicationContext(), ActivityViewMarksDaily.class);
                            intent2.putExtra("TIMESTAMP", editDate.getText().toString());
                            intent2.putExtra("CLASS_ID", class_id);
                            intent2.putExtra("SUBJECT_ID", subject_id);
                            intent2.putExtra("SUB_NAME", subject_name);
                            startActivity(intent2);
                            finish();
                        }
                    } else if (topage.equals("add_marks")) {
                        // subject_pos is at least 1 here because position 0 was rejected above, so
                        // the index is never negative.
                        int subject_id = arrayOfSubjects.get(subject_pos - 1).getSubject_id();
                        String subject_name = arrayOfSubjects.get(subject_pos - 1).getName();
                        Intent intent3 = new Intent(getApplicationContext(), ActivityGetMarksDaily.class);
                        intent3.putExtra("TIMESTAMP", editDate.getText().toString());
                        intent3.putExtra("CLASS_ID", class_id);
                        intent3.putExtra("SUBJECT_ID", subject_id);
                        intent3.putExtra("SUB_NAME", subject_name);
                        startActivity(intent3);
                        finish();
                    }
                }
            }
        });
        dialog.show();
        // Applied after show() so the full-width size takes effect on the shown window.
        dialog.getWindow().setAttributes(lp);
    }

    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Select Class");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        // Each call builds a fresh SearchView and listener; the menu is rebuilt whenever
        // supportInvalidateOptionsMenu is called.
        search = (SearchView) myActionMenuItem.getActionView();
        search.setIconified(false);
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke filters the class adapter; submitting does nothing extra because
                // onQueryTextSubmit returns false.
                mAdapter.getFilter().filter(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
        // Starts collapsed even though setIconified(false) ran just before, so the search field
        // opens only when tapped.
        search.onActionViewCollapsed();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search) {
            // Invalidating the menu rebuilds it through onCreateOptionsMenu and returns the search
            // view to its collapsed state.
            supportInvalidateOptionsMenu();
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        // Returning false leaves any other menu item to default handling.
        return false;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

    }

    /**
     * Fetches the subjects for url on a background thread into fetchedSubjects. onPostExecute
     * then copies that list into arrayOfSubjects on the main thread.
     */
    public class MainpageTasks extends AsyncTask<Void, Void, String> {
        /**
         * Ends as the server's status string, or "failed" for a null response or an IO or JSON
         * error.
         */
        String responseString = null;
        /**
         * Written only in doInBackground and read in onPostExecute after it finishes, so the two
         * threads never use it at once.
         */
        private final List<Subjects> fetchedSubjects = new ArrayList<>();

        @Override
        protected String doInBackground(Void... params) {
            try {
                // The request sends the session auth key and user type; the class and, where
                // needed, the user id are in the URL path.
                Map<String, Object> postDataParams = new HashMap<>();
                postDataParams.put("authentication_key", authkey);
                postDataParams.put("user_type", user_type);
                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(url, postDataParams);
                if (jsonObjectDesignPosts == null) {
                    responseString = "failed";
                } else {
                    // getString throws if "status" is absent, which is caught below and turns the
                    // result into "failed".
                    responseString = jsonObjectDesignPosts.getString("status");
                    if (responseString.equals("success")) {
                        // getJSONArray throws if "subjects" is missing even when status is
                        // success, also giving "failed".
                        int totalScore = jsonObjectDesignPosts.getJSONArray("subjects").length();  // get total found posts from JSON Array
                        // An empty array leaves fetchedSubjects empty but still returns "success",
                        // which onPostExecute reports as no subjects allocated.
                        if (totalScore > 0) {
                            fetchedSubjects.clear();
                            int dataLength = totalScore;
                            JSONArray jsonarray = jsonObjectDesignPosts.getJSONArray("subjects");
                            // For add_homework as class teacher or admin, a "View all Subjects"
                            // entry with id 0 is put first; the spinner adds its own prompt, so
                            // this entry sits at position 1.
                            if (topage.equals("add_homework") && class_teacher == 1) {
                                Subjects subject = new Subjects();
                                subject.setSubject_id(0);
                                subject.setName("View all Subjects");
                                fetchedSubjects.add(subject);
                            } else if (topage.equals("add_homework") && user_type.equals("admin")) {
                                Subjects subject = new Subjects();
                                subject.setSubject_id(0);
                                subject.setName("View all Subjects");
                                fetchedSubjects.add(subject);
                            }
                            for (int i = 0; i < dataLength; i++) {
                                Subjects subjectlist = new Subjects();
                                JSONObject jsonobject = jsonarray.getJSONObject(i);
                                // Each subject must carry an integer "sub_id" and a string "name".
                                // If one is missing, the whole result becomes "failed", and none of
                                // the subjects parsed before it is kept.
                                subjectlist.setSubject_id(jsonobject.getInt("sub_id"));
                                subjectlist.setName(jsonobject.getString("name"));
                                fetchedSubjects.add(subjectlist);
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
            // Ignores results from a task that a later tap has replaced; that tap owns the current
            // HUD and its own result.
            if (mAuthTasks != this) {
                return;
            }
            mAuthTasks = null;
            loadingdialog.dismiss();
            // "keyerror" means the auth key was rejected: the non-cancellable dialog clears the
            // stored user id and restarts at the mobile-number screen with the back stack cleared.
            if (result.equals("keyerror")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySelectClassDaily.this);
                builder.setTitle(getString(R.string.error_msg));
                builder.setIcon(R.drawable.fail);
                builder.setMessage(getString(R.string.invalid_token));
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        common.setSession(ConstValue.USER_ID, "");
                        Intent intent = new Intent(ActivitySelectClassDaily.this, ActivityGetMobile.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
                builder.show();
            } else if (result.equals("success")) {
                // Copying on the main thread means the list the dialog indexes is only changed on
                // the UI thread.
                arrayOfSubjects.clear();
                arrayOfSubjects.addAll(fetchedSubjects);
                if (arrayOfSubjects.size() > 0) {
                    dialogSelectSubjects();
                } else {
                    Toasty.error(getApplicationContext(),"No Subjects Allocated for you!",Toast.LENGTH_SHORT).show();
                }
            } else {
                Toasty.error(ActivitySelectClassDaily.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
            }
        }

        @Override
        protected void onCancelled() {
            // Clears mAuthTasks and dismisses the HUD after a cancel from onDestroy, since
            // onPostExecute does not run for a cancelled task.
            mAuthTasks = null;
            loadingdialog.dismiss();
        }
    }
}
