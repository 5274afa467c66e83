/*
 * Shows a teacher's home screen: a grid of feature tiles, the user's name and a scrolling notice,
 * all driven by values kept in the CommonClass session store. On creation the tiles are built from
 * cached session values first. MainpageTask then fetches home-page data in the background, writes
 * the notice, counters, permission flags and SMS templates back to the session and database, and
 * rebuilds the grid on the UI thread. The reload menu item runs ReloadTasks, which does much the
 * same against a second endpoint and also rewrites the stored class list when the server sends
 * any. A local broadcast receiver, registered in onResume and removed in onPause, handles push
 * registration and incoming messages.
 */
package com.dortetia.ponjeslycbse;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dortetia.ponjeslycbse.NotificationPackage.NotificationUtils;
import com.dortetia.ponjeslycbse.adapter.MenuAdapter;
import com.dortetia.ponjeslycbse.models.Classes;
import com.dortetia.ponjeslycbse.models.Student;
import com.dortetia.ponjeslycbse.models.Templates;
import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.dortetia.ponjeslycbse.utils.DatabaseHandler;
import com.dortetia.ponjeslycbse.utils.JsonParser;
import com.dortetia.ponjeslycbse.utils.JsonUtils;
import com.dortetia.ponjeslycbse.utils.Tools;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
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
 * Activity for a teacher account. The two inner AsyncTasks share its fields: values such as
 * jsonObjectDesignPosts, ac_status and webapp_ver are written in doInBackground and read later on
 * the UI thread in onPostExecute.
 */
public class ActivityTeacher extends AppCompatActivity {

    /**
     * Local database that holds the class list and SMS templates; both tasks call it from their
     * background threads.
     */
    public DatabaseHandler db;
    private View parent_view;
    private ActionBar actionBar;
    /**
     * Session store that supplies every tile flag and that both tasks write to. Reloadicons only
     * sees values a task has already saved here.
     */
    CommonClass common;
    /**
     * Holds the last parsed server response. Both tasks assign it, so it holds the response of
     * whichever task assigned it last.
     */
    JSONObject jsonObjectDesignPosts;
    /**
     * Reused for two arrays: the classes array in ReloadTasks and the templates array in both
     * tasks.
     */
    private JSONArray jsonArrayClassList;
    /**
     * Reused within one response, first for the permissions array and then for the app_permissions
     * array.
     */
    JSONArray jsonArrayNotiList;
    /**
     * Tile labels, kept index-aligned with menu_icon. Reloadicons adds to both lists in pairs, and
     * the click handler reads the label at the tapped position to choose the screen.
     */
    List<String> menu_name;
    List<Integer> menu_icon;
    private MenuAdapter adapter;
    private TextView marque_scrolling_text;
    private Student stud1;
    private Student stud2;
    private Student stud3;


    /**
     * Handle to the running main-page task, kept so onDestroy can cancel it.
     */
    private MainpageTask mAuthTask = null;
    /**
     * Handle to the running reload task. ReloadTasks sets it back to null when it finishes or is
     * cancelled.
     */
    private ReloadTasks mAuthTasks = null;
    /**
     * Session values copied in onCreate. ac_status is also overwritten by either task when the
     * server returns permissions, and Reloadicons builds tiles only while it equals "0".
     */
    private String authkey, center_name, user_type, user_id, ac_status;
    private String push_name;
    private String lastnotification;


    /**
     * Starts as the saved session token and may be replaced by the Firebase callback. MainpageTask
     * sends it only when it is non-empty.
     */
    private String push_token;
    private int childcount;
    /**
     * Installed versionCode, left at 0 if the package lookup fails. It is compared with
     * webapp_ver, which the tasks fill from the server's app_version.
     */
    private int appversion = 0;
    private int webapp_ver = 0;
    /**
     * One receiver for both local broadcast actions. It is created in onCreate, registered in
     * onResume and unregistered in onPause.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Progress HUD shown only for a manual reload. It is created in onOptionsItemSelected and
     * dismissed by ReloadTasks in onPostExecute or onCancelled.
     */
    private KProgressHUD loadingdialog;

    /**
     * Builds the screen from cached session data first, so the grid appears at once, then starts
     * the network refresh that rebuilds it. Reloadicons must run before the adapter is created,
     * because the adapter is built from the two lists it fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher);
        parent_view = findViewById(R.id.main_content);
        TextView tvMarquee = findViewById(R.id.marque_scrolling_text);
        // A TextView marquee scrolls only while the view is selected. This is the same view that
        // is later stored in marque_scrolling_text.
        tvMarquee.setSelected(true);

        db = new DatabaseHandler(this);
        initToolbar();
        common = new CommonClass(this);
        TextView teacher_name = findViewById(R.id.teacher_name);
        marque_scrolling_text = findViewById(R.id.marque_scrolling_text);
        // The auth key, user type and user id read here are sent by both tasks in the request
        // parameters and URL path.
        authkey = common.getSession(ConstValue.USER_AUTHKEY);
        center_name = common.getSession(ConstValue.CENTRE_NAME);
        user_type = common.getSession(ConstValue.USER_TYPE);
        user_id = common.getSession(ConstValue.USER_ID);
        push_name = common.getSession(ConstValue.PUSH_NAME);
        push_token = common.getSession(ConstValue.PUSH_TOKEN);
        ac_status = common.getSession("ac_status");

        GridView gridView = findViewById(R.id.gridView);


        lastnotification = common.getSession(ConstValue.NOTIFICATION);
        // A notice shorter than two characters hides the bar: "A" hides it, while "Hi" (length 2)
        // is shown. The leading spaces push the text in from the edge before it starts scrolling.
        if (lastnotification.length() < 2) {
            marque_scrolling_text.setVisibility(View.GONE);
        } else {
            marque_scrolling_text.setText("          " + common.getSession(ConstValue.NOTIFICATION));
        }

        teacher_name.setText(common.getSession(ConstValue.USER_NAME));

        menu_icon = new ArrayList<>();
        menu_name = new ArrayList<>();

        // Fills menu_name and menu_icon from the session before the adapter is constructed with
        // them.
        Reloadicons();

        // The adapter receives the same list objects that the tasks later clear and refill before
        // calling notifyDataSetChanged.
        adapter = new MenuAdapter(getApplicationContext(), menu_name, menu_icon);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The screen is chosen by comparing the tapped label with string resources, not by
                // position. Tile order in Reloadicons can therefore change freely, but each label
                // added there needs a branch here; a label with no branch does nothing.
                final String tomenu = menu_name.get(position);

                if (tomenu.equals(getString(R.string.menu_notice))) {
                    Intent xy1 = new Intent(getApplicationContext(), ActivityNoticeboard.class);
                    startActivity(xy1);
                } else if (tomenu.equals(getString(R.string.menu_students))) {
                    // The students tile and the videos tile open the same class picker and differ
                    // only in the TOPAGE extra passed along.
                    Intent xy1 = new Intent(getApplicationContext(), ActivitySelectClass2stu.class);
                    xy1.putExtra("TOPAGE", "view_students");
                    startActivity(xy1);
                } else if (tomenu.equals(getString(R.string.menu_hw))) {
                    // Homework and notes also share a picker screen and are told apart only by the
                    // TOPAGE value, add_homework or add_notes.
                    Intent xy1 = new Intent(getApplicationContext(), ActivitySelectClass.class);
                    xy1.putExtra("TOPAGE", "add_homework");
                    startActivity(xy1);
                } else if (tomenu.equals(getString(R.string.menu_myattendence))) {
                    // This is the tile that is gated only by the app-level attendance switch; the
                    // manage-attendance branch below serves the tile that also needs a permission.
                    Intent xy1 = new Intent(getApplicationContext(), ActivityAttendanceTeacher.class);
                    startActivity(xy1);
                } else if (tomenu.equals(getString(R.string.menu_exam))) {
                    Intent xy1 = new Intent(getApplicationContext(), ActivityExamsMore.class);
                    startActivity(xy1);
                } else if (tomenu.equals(getString(R.string.menu_notes))) {
                    Intent xy1 = new Intent(getApplicationContext(), ActivitySelectClass.class);
                    xy1.putExtra("TOPAGE", "add_notes");
                    startActivity(xy1);
                } else if (tomenu.equals(getString(R.string.menu_class))) {
                    Intent xy1 = new Intent(getApplicationContext(), ActivityClass.class);
                    startActivity(xy1);
                } else if (tomenu.equals(getString(R.string.menu_gallery))) {
                    Intent xy1 = new Intent(getApplicationContext(), ActivityGallery.class);
                    startActivity(xy1);
                } else if (tomenu.equals(getString(R.string.menu_activities))) {
                    Intent xy1 = new Intent(getApplicationContext(), ActivityActivities.class);
                    startActivity(xy1);
                } else if (tomenu.equals(getString(R.string.menu_events))) {
                    Intent xy1 = new Intent(getApplicationContext(), ActivityEvents.class);
                    startActivity(xy1);
                } else if (tomenu.equals(getString(R.string.menu_staffs))) {
                    Intent xy1 = new Intent(getApplicationContext(), ActivityTeachers.class);
                    startActivity(xy1);
                } else if (tomenu.equals(getString(R.string.menu_attendence))) {
                    Intent xy1 = new Intent(getApplicationContext(), ActivityManageAttendance.class);
                    startActivity(xy1);
                } else if (tomenu.equals(getString(R.string.menu_topstudents))) {
                    Intent xy1 = new Intent(getApplicationContext(), ActivityTopStudents.class);
                    startActivity(xy1);
                } else if (tomenu.equals(getString(R.string.menu_sens_sms))) {
                    Intent xy1 = new Intent(getApplicationContext(), ActivitySendSMS.class);
                    startActivity(xy1);
                } else if (tomenu.equals(getString(R.string.menu_tracking))) {
                    Intent xy1 = new Intent(getApplicationContext(), ActivityTracking.class);
                    startActivity(xy1);
                } else if (tomenu.equals(getString(R.string.menu_videos))) {
                    Intent xy1 = new Intent(getApplicationContext(), ActivitySelectClass2stu.class);
                    xy1.putExtra("TOPAGE", "view_videos");
                    startActivity(xy1);
                }

            }
        });

        marque_scrolling_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the scrolling notice opens the notice board, just like the notice tile.
                Intent xy1 = new Intent(getApplicationContext(), ActivityNoticeboard.class);
                startActivity(xy1);
            }
        });


        try {
            // The installed versionCode feeds the update check in both tasks. A failed lookup is
            // ignored and leaves appversion at 0, so any positive server version would trigger the
            // update prompt.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            appversion = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // The home-page refresh runs only when a network is available. Offline, the screen keeps
        // its cached session data and shows no message.
        if (JsonUtils.isNetworkAvailable(this)) {
            mAuthTask = new ActivityTeacher.MainpageTask();
            mAuthTask.execute((Void) null);
        }


        // The token arrives asynchronously and only updates the field, not the session.
        // MainpageTask reads the field on its background thread, so it sends whatever value is
        // present at that moment.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (task.isSuccessful()) {
                    push_token = task.getResult().getToken();
                }
            }
        });


        // Subscribes to the topic named by the saved PUSH_NAME. The same call is repeated when a
        // registrationComplete broadcast arrives.
        FirebaseMessaging.getInstance().subscribeToTopic(push_name);

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // registration done, subscribe to this user's topic
                    FirebaseMessaging.getInstance().subscribeToTopic(push_name);
                    // Records that the topic subscription was requested after registration
                    // completed.
                    common.setSession(ConstValue.PUSH_SUB, "done");

                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received

                    String message = intent.getStringExtra("message");

                    // The message extra is shown in a long toast; the notification area itself is
                    // cleared in onResume.
                    Toasty.success(getApplicationContext(), "New Notification: " + message, Toast.LENGTH_LONG).show();
                }
            }
        };


        Tools.systemBarLolipop(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so a task that
        // ends after destruction does not reach the dialog and grid code in onPostExecute.
        if (mAuthTask != null) {
            mAuthTask.cancel(true);
        }
        if (mAuthTasks != null) {
            mAuthTasks.cancel(true);
        }
        super.onDestroy();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_mains, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Reload starts ReloadTasks and then shows the HUD. Both happen on the UI thread, and the
        // task's onPostExecute can only run later on that same thread, so the HUD already exists
        // when it is dismissed.
        if (id == R.id.action_reload) {
            if (JsonUtils.isNetworkAvailable(this)) {
                mAuthTasks = new ActivityTeacher.ReloadTasks();
                mAuthTasks.execute((Void) null);

                loadingdialog = KProgressHUD.create(this)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setCancellable(true)
                        .setLabel("Please wait");
                loadingdialog.show();

            } else {
                // With no network no task starts and no HUD is created, so the cached grid stays
                // as it is.
                Toasty.error(this, "No Internet.", Toast.LENGTH_SHORT, true).show();
            }
        } else if (id == R.id.item_noti) {
            // The notifications item opens its own screen; any other item falls through to the
            // superclass.
            startActivity(new Intent(getApplicationContext(), ActivityNotifications.class));
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Time of the last back press that showed the exit toast. Starting at 0 means the first press
     * always shows the toast, because the current time is far more than 2000 ms past it.
     */
    private long exitTime = 0;

    /**
     * Two-press exit. With a first press at 10000 ms, exitTime becomes 10000; a second press at
     * 11500 is only 1500 ms later and finishes the activity, while a press at 12500 (2500 ms
     * later) shows the toast again and restarts the window.
     */
    public void doExitApp() {
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toasty.info(this, getResources().getString(R.string.press_again_exit_app), Toast.LENGTH_SHORT, true).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }


    @Override
    public void onBackPressed() {
        // Back never goes straight to the default behaviour; it always goes through the two-press
        // check.
        doExitApp();
    }


    @Override
    protected void onResume() {
        // Both filters point to the same receiver, so the single unregister in onPause removes it
        // for both actions. This keeps registration and removal paired across each resume and
        // pause.
        super.onResume();

        // register registration complete receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mRegistrationBroadcastReceiver, new IntentFilter("registrationComplete"));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mRegistrationBroadcastReceiver, new IntentFilter("pushNotification"));

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registrations in onResume; while paused, broadcasts are not delivered to
        // this screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
    }


    /**
     * Must run after setContentView because it looks up the toolbar. The action bar title is set
     * to the app name.
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.app_name));
    }

    /**
     * Appends tiles to menu_name and menu_icon in grid order, each gated by session flags equal to
     * "on". Callers must clear both lists first, as the tasks do, or tiles repeat. Nothing is
     * added unless ac_status is "0". Example: with only APP_HOMEWORK "on" and bus_id "0", the grid
     * holds just the homework tile.
     */
    private void Reloadicons() {

        if (ac_status.equals("0")) {

            // The students tile needs permission to view the teacher's own class or other classes.
            // The class tile below also accepts view_all_classes_per.
            if (common.getSession("view_his_class_per").equals("on")
                    || common.getSession("view_other_class_per").equals("on"))
            {
                menu_icon.add(R.drawable.ic_student);
                menu_name.add(getString(R.string.menu_students));
            }


            if (common.getSession("view_all_classes_per").equals("on")
                    || common.getSession("view_his_class_per").equals("on")
                    || common.getSession("view_other_class_per").equals("on"))
            {
                menu_icon.add(R.drawable.ic_class);
                menu_name.add(getString(R.string.menu_class));
            }


            if (common.getSession(ConstValue.APP_HOMEWORK).equals("on")) {
                menu_icon.add(R.drawable.ic_homework);
                menu_name.add(getString(R.string.menu_hw));
            }

            if (common.getSession(ConstValue.APP_NOTES).equals("on")) {
                menu_icon.add(R.drawable.ic_notes);
                menu_name.add(getString(R.string.menu_notes));
            }

            if (common.getSession(ConstValue.APP_VIDEONOTES).equals("on")) {
                menu_icon.add(R.drawable.ic_videos);
                menu_name.add(getString(R.string.menu_videos));
            }

            // The exams tile needs the app-level exams switch plus at least one of five
            // exam-related permissions.
            if (common.getSession(ConstValue.APP_EXAMS).equals("on"))
            {
                if(common.getSession("exams_per").equals("on")
                        || common.getSession("marks_per").equals("on")
                        || common.getSession("update_others_marks").equals("on")
                        || common.getSession("exam_timetable_per").equals("on")
                        || common.getSession("exam_attendance_per").equals("on"))
                {
                    menu_icon.add(R.drawable.ic_marks);
                    menu_name.add(getString(R.string.menu_exam));
                }
            }

            if (common.getSession(ConstValue.APP_NOTICEBOARD).equals("on")) {
                menu_icon.add(R.drawable.ic_noticeboard);
                menu_name.add(getString(R.string.menu_notice));
            }

            if (common.getSession(ConstValue.APP_TOPSTUDENTS).equals("on")) {
                menu_icon.add(R.drawable.ic_top);
                menu_name.add(getString(R.string.menu_topstudents));
            }


            if (common.getSession(ConstValue.APP_EVENTS).equals("on")) {
                menu_icon.add(R.drawable.ic_events);
                menu_name.add(getString(R.string.menu_events));
            }


            // This attendance tile opens attendance management and needs a permission as well as
            // the app switch. The separate my-attendance tile further down needs only the switch,
            // so a teacher without these permissions still sees their own attendance.
            if (common.getSession(ConstValue.APP_ATTENDANCE).equals("on"))
            {
                if (common.getSession("stu_other_atten_per").equals("on")
                        || common.getSession("stu_atten_per").equals("on")
                        || common.getSession("emp_atten_per").equals("on")) {
                    menu_icon.add(R.drawable.ic_attendance);
                    menu_name.add(getString(R.string.menu_attendence));
                }
            }


            if (common.getSession(ConstValue.APP_GALLERY).equals("on")) {
                menu_icon.add(R.drawable.ic_gallery);
                menu_name.add(getString(R.string.menu_gallery));
            }



            if (common.getSession(ConstValue.APP_ACTIVITIES).equals("on")) {
                menu_icon.add(R.drawable.ic_activities);
                menu_name.add(getString(R.string.menu_activities));
            }


            // The staff tile shows when either the employee permission or the view-only employee
            // permission is on.
            if (common.getSession("employees_per").equals("on")
                    || common.getSession("view_employees_per").equals("on"))
            {
                menu_icon.add(R.drawable.ic_teacher);
                menu_name.add(getString(R.string.menu_staffs));
            }

            // The SMS tile uses the same flag that decides, in both tasks, whether templates are
            // downloaded.
            if (common.getSession("send_sms_per").equals("on")) {
                menu_icon.add(R.drawable.ic_send_sms);
                menu_name.add(getString(R.string.menu_sens_sms));
            }

            if (common.getSession(ConstValue.APP_ATTENDANCE).equals("on")) {
                menu_icon.add(R.drawable.ic_attendance);
                menu_name.add(getString(R.string.menu_myattendence));
            }


            // Tracking shows for any bus_id other than "0". Only MainpageTask writes bus_id, so
            // after a reload the value from the last main-page fetch still applies.
            if (!common.getSession("bus_id").equals("0")) {
                menu_icon.add(R.drawable.ic_tracking);
                menu_name.add(getString(R.string.menu_tracking));
            }
        }
    }

    /**
     * Manual reload. It fetches from MAINPAGE_RELOAD, saves the notice, counters, permissions,
     * classes and templates, and then rebuilds the grid. Unlike MainpageTask, it sends no push key
     * and does not update bus_id, the daily-exam flag or the map refresh time.
     */
    public class ReloadTasks extends AsyncTask<Void, Void, String> {
        String responseString = null;

        @Override
        protected String doInBackground(Void... voids) {


            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put("authentication_key", authkey);
                params.put("user_type", user_type);

                // The value from Template_get_max becomes the last path segment. For example,
                // user_type "2", user_id "12" and maxid 5 give MAINPAGE_RELOAD followed by
                // "2/12/5".
                int maxid = db.Template_get_max();


                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(
                        ConstValue.MAINPAGE_RELOAD + user_type + "/" + user_id + "/" + Integer.toString(maxid), params);

                // A null response becomes "failed". Otherwise the server's status string is
                // returned as is, and only "success" causes anything to be stored.
                if (jsonObjectDesignPosts == null) {
                    responseString = "failed";
                } else {
                    responseString = jsonObjectDesignPosts.getString("status");
                    if (responseString.equals("success")) {
                        common.setSession(ConstValue.NOTIFICATION, jsonObjectDesignPosts.getString("notice"));
                        common.setSessionint(ConstValue.STAFF_ATTEN, jsonObjectDesignPosts.getInt("staff_attendance"));
                        common.setSessionint(ConstValue.STUD_ATTEN, jsonObjectDesignPosts.getInt("stud_attendance"));
                        common.setSessionint(ConstValue.BAL_SMS, jsonObjectDesignPosts.getInt("bal_sms"));
                        common.setSession(ConstValue.SMS_SERVICE, jsonObjectDesignPosts.getString("active_sms_service"));
                        common.setSession(ConstValue.ABSENT_AUTO_SMS, jsonObjectDesignPosts.getString("absent_auto_sms"));
                        common.setSession(ConstValue.LATE_AUTO_SMS, jsonObjectDesignPosts.getString("late_auto_sms"));
                        common.setSession(ConstValue.RUNNING_YEAR, jsonObjectDesignPosts.getString("running_year"));
                        common.setSession(ConstValue.SCHOOL_START_DATE, jsonObjectDesignPosts.getString("school_start_timestamp"));
                        webapp_ver = jsonObjectDesignPosts.getInt("app_version");

                        // Stored classes are deleted and replaced only when the array is
                        // non-empty. An empty array leaves the previous classes in the database.
                        int class_length = jsonObjectDesignPosts.getJSONArray("classes").length();
                        if (class_length > 0) {
                            List<Classes> classesList = new ArrayList<>();
                            db.delete_class();
                            jsonArrayClassList = jsonObjectDesignPosts.getJSONArray("classes");
                            for (int i = 0; i < class_length; i++) {
                                Classes class1 = new Classes();
                                JSONObject object = jsonArrayClassList.getJSONObject(i);
                                class1.setClass_id(object.getInt("class_id"));
                                class1.setName(object.getString("name"));
                                class1.setSection(object.getString("section"));
                                class1.setTeacher_name(object.getString("teacher_name"));
                                class1.setStud_count(object.getInt("stud_count"));
                                class1.setTeacher_id(object.getInt("teacher_id"));
                                classesList.add(class1);
                                db.AddClass2db(class1);
                            }
                        }

                        // Only the first object in permissions is read. Its ac_status is written
                        // both to the field and to the session, so Reloadicons sees it on the UI
                        // thread.
                        int permission_length = jsonObjectDesignPosts.getJSONArray("permissions").length();
                        if (permission_length > 0) {
                            jsonArrayNotiList = jsonObjectDesignPosts.getJSONArray("permissions");
                            JSONObject objase = jsonArrayNotiList.getJSONObject(0);

                            ac_status = objase.getString("ac_status");
                            common.setSession("ac_status", ac_status);
                            common.setSession("send_sms_per", objase.getString("send_sms_per"));
                            common.setSession("homework_sms_per", objase.getString("homework_sms_per"));
                            common.setSession("sending_marks_sms_per", objase.getString("sending_marks_sms_per"));
                            common.setSession("sending_atten_sms_per", objase.getString("sending_atten_sms_per"));

                            common.setSession("subjects_per", objase.getString("subjects_per"));

                            common.setSession("stu_atten_per", objase.getString("stu_atten_per"));
                            common.setSession("stu_other_atten_per", objase.getString("stu_other_atten_per"));
                            common.setSession("emp_atten_per", objase.getString("emp_atten_per"));

                            common.setSession("timetable_per", objase.getString("timetable_per"));
                            common.setSession("view_all_timetable_per", objase.getString("view_all_timetable_per"));

                            common.setSession("exams_per", objase.getString("exams_per"));
                            common.setSession("marks_per", objase.getString("marks_per"));
                            common.setSession("update_others_marks", objase.getString("update_others_marks"));
                            common.setSession("exam_timetable_per", objase.getString("exam_timetable_per"));
                            common.setSession("exam_attendance_per", objase.getString("exam_attendance_per"));

                            common.setSession("students_per", objase.getString("students_per"));

                            common.setSession("class_per", objase.getString("class_per"));
                            common.setSession("view_all_classes_per", objase.getString("view_all_classes_per"));
                            common.setSession("view_his_class_per", objase.getString("view_his_class_per"));
                            common.setSession("view_other_class_per", objase.getString("view_other_class_per"));


                            common.setSession("view_reports_per", objase.getString("view_reports_per"));
                            common.setSession("view_other_reports_per", objase.getString("view_other_reports_per"));
                            common.setSession("frontend_per", objase.getString(ConstValue.FRONTEND_PER));
                            common.setSession("events_per", objase.getString(ConstValue.EVENTS_PER));
                            common.setSession("gallery_per", objase.getString(ConstValue.GALLERY_PER));
                            common.setSession("noticeboard_per", objase.getString(ConstValue.NOTICEBOARD_PER));
                            common.setSession("employees_per", objase.getString("employees_per"));
                            common.setSession("view_employees_per", objase.getString("view_employees_per"));
                        }


                        // App-level feature switches, again read only from the first array
                        // element. These are the flags Reloadicons compares with "on".
                        int APPpermission_length = jsonObjectDesignPosts.getJSONArray("app_permissions").length();
                        if (APPpermission_length > 0) {
                            jsonArrayNotiList = jsonObjectDesignPosts.getJSONArray("app_permissions");
                            JSONObject jsonObject = jsonArrayNotiList.getJSONObject(0);


                            common.setSession(ConstValue.APP_NOTICEBOARD, jsonObject.getString("notice_board"));
                            common.setSession(ConstValue.APP_HOMEWORK, jsonObject.getString("homework"));
                            common.setSession(ConstValue.APP_ATTENDANCE, jsonObject.getString("attendance"));
                            common.setSession(ConstValue.APP_NOTES, jsonObject.getString("notes"));
                            common.setSession(ConstValue.APP_VIDEONOTES, jsonObject.getString("video_notes"));
                            common.setSession(ConstValue.APP_EXAMS, jsonObject.getString("exams"));
                            common.setSession(ConstValue.APP_FEES, jsonObject.getString("fees"));
                            common.setSession(ConstValue.APP_EVENTS, jsonObject.getString("events"));
                            common.setSession(ConstValue.APP_TIMETABLE, jsonObject.getString("timetable"));
                            common.setSession(ConstValue.APP_GALLERY, jsonObject.getString("gallery"));
                            common.setSession(ConstValue.APP_ACTIVITIES, jsonObject.getString("activities"));
                            common.setSession(ConstValue.APP_CALLSCHOOL, jsonObject.getString("call_school"));
                            common.setSession(ConstValue.APP_TOPSTUDENTS, jsonObject.getString("top_students_per"));
                        }


                        // This check runs after the permissions block has saved send_sms_per, so
                        // it uses the value just received. Each template is added without clearing
                        // the table first.
                        if (common.getSession("send_sms_per").equals("on")) {
                            int temp_length = jsonObjectDesignPosts.getJSONArray("templates").length();
                            if (temp_length > 0) {
                                jsonArrayClassList = jsonObjectDesignPosts.getJSONArray("templates");
                                for (int i = 0; i < temp_length; i++) {
                                    Templates temp1 = new Templates();
                                    JSONObject object = jsonArrayClassList.getJSONObject(i);
                                    temp1.setBulk_template_id(object.getInt("bulk_template_id"));
                                    temp1.setName(object.getString("name"));
                                    temp1.setTemplate(object.getString("template"));
                                    db.AddTemplate2db(temp1);
                                }
                            }
                        }

                    }
                }

            } catch (IOException e) {
                // A network or JSON error reports "failed". Values already written to the session
                // before a missing key stay saved, so a partial response can leave a mix of new
                // and old settings.
                e.printStackTrace();
                responseString = "failed";
            } catch (JSONException e) {
                e.printStackTrace();
                responseString = "failed";
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String s) {
            mAuthTasks = null;
            // The HUD is dismissed whatever the result, so the spinner never outlives the request.
            loadingdialog.dismiss();

            // The dialog cannot be cancelled, so the only way out is OK. That clears USER_ID and
            // opens ActivityGetMobile with CLEAR_TOP and NEW_TASK, then finishes this screen.
            if (s.equals("keyerror")) {
                AlertDialog.Builder alertdb = new AlertDialog.Builder(ActivityTeacher.this);
                alertdb.setTitle(getString(R.string.error_msg));
                alertdb.setIcon(R.drawable.fail);
                alertdb.setMessage(getString(R.string.invalid_token));
                alertdb.setCancelable(false);
                alertdb.setPositiveButton(getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        common.setSession(ConstValue.USER_ID, "");
                        Intent ik = new Intent(ActivityTeacher.this, ActivityGetMobile.class);
                        ik.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(ik);
                        finish();
                    }
                });
                alertdb.show();
            } else if (s.equals("success")) {

                // Both lists are cleared before Reloadicons refills them in place, so labels and
                // icons stay index-aligned; the adapter is then told to redraw.
                menu_name.clear();
                menu_icon.clear();
                Reloadicons();
                adapter.notifyDataSetChanged();

                // Same rule as onCreate: notices under two characters hide the bar. Here it is
                // also made visible again, because an earlier notice may have hidden it.
                lastnotification = common.getSession(ConstValue.NOTIFICATION);
                if (lastnotification.length() < 2) {
                    marque_scrolling_text.setVisibility(View.GONE);
                } else {
                    marque_scrolling_text.setVisibility(View.VISIBLE);
                    marque_scrolling_text.setText("          " + lastnotification);
                }

                // The prompt appears only when the server version is strictly higher. Installed 14
                // against server 15 prompts; 15 against 15 does not. The isFinishing check keeps a
                // dialog from being shown on an activity that is closing.
                if (webapp_ver > appversion) {
                    if (!isFinishing()) {
                        final AlertDialog.Builder alert = new AlertDialog.Builder(ActivityTeacher.this);
                        alert.setTitle(getString(R.string.storeupdatenow));
                        alert.setIcon(R.drawable.ic_launcher);
                        alert.setMessage(getString(R.string.storeupdatedownload));
                        alert.setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                final String appPackageName = getApplicationContext().getPackageName();
                                // Tries the store app first and falls back to the store's web page
                                // when no activity handles the market scheme.
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                            }
                        });
                        // "Later" just closes the dialog; the prompt will appear again on the next
                        // successful fetch.
                        alert.setNegativeButton(getString(R.string.later), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                        alert.show();
                    }
                }

                // Status "1" shows a disabled-account toast. The grid rebuilt above is already
                // empty whenever ac_status is not "0".
                if (ac_status.equals("1")) {
                    Toasty.error(ActivityTeacher.this, "Account Disabled! Please contact the School!", Toast.LENGTH_SHORT, true).show();
                } else {
                    Toasty.success(getApplicationContext(), "Data Reloaded Sucessfully..: ", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toasty.error(ActivityTeacher.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTasks = null;
            loadingdialog.dismiss();
        }
    }

    /**
     * Automatic fetch started from onCreate. Unlike ReloadTasks, it may send the push key and it
     * saves bus_id, the daily-exam flag and the map refresh time. It does not touch the stored
     * classes and shows no HUD.
     */
    public class MainpageTask extends AsyncTask<Void, Void, String> {


        String responseString = null;


        @Override
        protected String doInBackground(Void... strings) {

            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put("authentication_key", authkey);
                params.put("user_type", user_type);
                // The push key is sent only when a token is known. A non-empty value may come from
                // the session or from the Firebase callback, whichever set the field last.
                if (!push_token.isEmpty()) {
                    params.put("push_key", push_token);
                }

                int maxid = db.Template_get_max();


                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(
                        ConstValue.MAINPAGE_TASK + user_type + "/" + user_id + "/" + Integer.toString(maxid), params);

                if (jsonObjectDesignPosts == null) {
                    responseString = "failed";
                } else {
                    responseString = jsonObjectDesignPosts.getString("status");
                    if (responseString.equals("success")) {

                        common.setSession(ConstValue.NOTIFICATION, jsonObjectDesignPosts.getString("notice"));
                        common.setSessionint(ConstValue.STAFF_ATTEN, jsonObjectDesignPosts.getInt("staff_attendance"));
                        common.setSessionint(ConstValue.STUD_ATTEN, jsonObjectDesignPosts.getInt("stud_attendance"));
                        common.setSessionint(ConstValue.BAL_SMS, jsonObjectDesignPosts.getInt("bal_sms"));
                        common.setSession(ConstValue.SMS_SERVICE, jsonObjectDesignPosts.getString("active_sms_service"));
                        common.setSession(ConstValue.ABSENT_AUTO_SMS, jsonObjectDesignPosts.getString("absent_auto_sms"));
                        common.setSession(ConstValue.LATE_AUTO_SMS, jsonObjectDesignPosts.getString("late_auto_sms"));
                        common.setSession(ConstValue.RUNNING_YEAR, jsonObjectDesignPosts.getString("running_year"));
                        common.setSession(ConstValue.SCHOOL_START_DATE, jsonObjectDesignPosts.getString("school_start_timestamp"));
                        webapp_ver = jsonObjectDesignPosts.getInt("app_version");

                        // Only "true" sets SEND_TOKEN to 1; any other value leaves the saved
                        // SEND_TOKEN unchanged.
                        String valu = jsonObjectDesignPosts.getString("got_push_key");
                        if (valu.equals("true")) {
                            common.setSessionint(ConstValue.SEND_TOKEN, 1);
                        }

                        int permission_length = jsonObjectDesignPosts.getJSONArray("permissions").length();
                        if (permission_length > 0) {
                            jsonArrayNotiList = jsonObjectDesignPosts.getJSONArray("permissions");
                            JSONObject objase = jsonArrayNotiList.getJSONObject(0);

                            ac_status = objase.getString("ac_status");
                            common.setSession("ac_status", ac_status);
                            common.setSession("send_sms_per", objase.getString("send_sms_per"));
                            common.setSession("homework_sms_per", objase.getString("homework_sms_per"));
                            common.setSession("sending_marks_sms_per", objase.getString("sending_marks_sms_per"));
                            common.setSession("sending_atten_sms_per", objase.getString("sending_atten_sms_per"));

                            common.setSession("subjects_per", objase.getString("subjects_per"));

                            common.setSession("stu_atten_per", objase.getString("stu_atten_per"));
                            common.setSession("stu_other_atten_per", objase.getString("stu_other_atten_per"));
                            common.setSession("emp_atten_per", objase.getString("emp_atten_per"));

                            common.setSession("timetable_per", objase.getString("timetable_per"));
                            common.setSession("view_all_timetable_per", objase.getString("view_all_timetable_per"));

                            common.setSession("exams_per", objase.getString("exams_per"));
                            common.setSession("marks_per", objase.getString("marks_per"));
                            common.setSession("update_others_marks", objase.getString("update_others_marks"));
                            common.setSession("exam_timetable_per", objase.getString("exam_timetable_per"));
                            common.setSession("exam_attendance_per", objase.getString("exam_attendance_per"));

                            common.setSession("students_per", objase.getString("students_per"));

                            common.setSession("class_per", objase.getString("class_per"));
                            common.setSession("view_all_classes_per", objase.getString("view_all_classes_per"));
                            common.setSession("view_his_class_per", objase.getString("view_his_class_per"));
                            common.setSession("view_other_class_per", objase.getString("view_other_class_per"));


                            common.setSession("view_reports_per", objase.getString("view_reports_per"));
                            common.setSession("view_other_reports_per", objase.getString("view_other_reports_per"));
                            common.setSession("frontend_per", objase.getString("frontend_per"));
                            common.setSession("events_per", objase.getString("events_per"));
                            common.setSession("gallery_per", objase.getString("gallery_per"));
                            common.setSession("noticeboard_per", objase.getString("noticeboard_per"));
                            common.setSession("employees_per", objase.getString("employees_per"));
                            common.setSession("view_employees_per", objase.getString("view_employees_per"));

                            // Only this task saves bus_id, which Reloadicons uses to decide
                            // whether the tracking tile appears.
                            common.setSession("bus_id", objase.getString("bus_id"));

                        }


                        int APPpermission_length = jsonObjectDesignPosts.getJSONArray("app_permissions").length();
                        if (APPpermission_length > 0) {
                            jsonArrayNotiList = jsonObjectDesignPosts.getJSONArray("app_permissions");
                            JSONObject jsonObject = jsonArrayNotiList.getJSONObject(0);
                            common.setSession(ConstValue.APP_NOTICEBOARD, jsonObject.getString("notice_board"));
                            common.setSession(ConstValue.APP_HOMEWORK, jsonObject.getString("homework"));
                            common.setSession(ConstValue.APP_ATTENDANCE, jsonObject.getString("attendance"));
                            common.setSession(ConstValue.APP_NOTES, jsonObject.getString("notes"));
                            common.setSession(ConstValue.APP_VIDEONOTES, jsonObject.getString("video_notes"));
                            common.setSession(ConstValue.APP_EXAMS, jsonObject.getString("exams"));
                            common.setSession(ConstValue.APP_FEES, jsonObject.getString("fees"));
                            common.setSession(ConstValue.APP_EVENTS, jsonObject.getString("events"));
                            common.setSession(ConstValue.APP_TIMETABLE, jsonObject.getString("timetable"));
                            common.setSession(ConstValue.APP_GALLERY, jsonObject.getString("gallery"));
                            common.setSession(ConstValue.APP_ACTIVITIES, jsonObject.getString("activities"));
                            common.setSession(ConstValue.APP_CALLSCHOOL, jsonObject.getString("call_school"));

                            common.setSession(ConstValue.APP_TOPSTUDENTS, jsonObject.getString("top_students_per"));
                            // The daily-exam flag and the map refresh interval are stored only by
                            // this task, not by a reload.
                            common.setSession(ConstValue.APP_DAILYEXAM, jsonObject.getString("dailyexam_per"));

                            common.setSessionint(ConstValue.MAP_REF_TIME, jsonObject.getInt("maprefreshtime"));
                        }


                        if (common.getSession("send_sms_per").equals("on")) {
                            int temp_length = jsonObjectDesignPosts.getJSONArray("templates").length();
                            if (temp_length > 0) {
                                jsonArrayClassList = jsonObjectDesignPosts.getJSONArray("templates");
                                for (int i = 0; i < temp_length; i++) {
                                    Templates temp1 = new Templates();
                                    JSONObject object = jsonArrayClassList.getJSONObject(i);
                                    temp1.setBulk_template_id(object.getInt("bulk_template_id"));
                                    temp1.setName(object.getString("name"));
                                    temp1.setTemplate(object.getString("template"));
                                    db.AddTemplate2db(temp1);
                                }
                            }
                        }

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
        protected void onPostExecute(final String s) {

            if (s.equals("keyerror")) {
                AlertDialog.Builder alertdb = new AlertDialog.Builder(ActivityTeacher.this);
                alertdb.setTitle(getString(R.string.error_msg));
                alertdb.setIcon(R.drawable.fail);
                alertdb.setMessage(getString(R.string.invalid_token));
                alertdb.setCancelable(false);
                alertdb.setPositiveButton(getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        common.setSession(ConstValue.USER_ID, "");
                        Intent ik = new Intent(ActivityTeacher.this, ActivityGetMobile.class);
                        ik.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(ik);
                        finish();
                    }
                });
                alertdb.show();
            } else if (s.equals("success")) {


                // Same strict version comparison as in ReloadTasks; the isFinishing guard matters
                // because this task can finish while the screen is closing.
                if (webapp_ver > appversion) {
                    if (!isFinishing()) {
                        final AlertDialog.Builder alert = new AlertDialog.Builder(ActivityTeacher.this);
                        alert.setTitle(getString(R.string.storeupdatenow));
                        alert.setIcon(R.drawable.ic_launcher);
                        alert.setMessage(getString(R.string.storeupdatedownload));
                        alert.setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                final String appPackageName = getApplicationContext().getPackageName();
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                            }
                        });
                        alert.setNegativeButton(getString(R.string.later), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        });
                        alert.show();
                    }
                }

                // Status "1" shows a disabled message instead of the welcome toast, which uses the
                // saved USER_NAME.
                if (ac_status.equals("1")) {
                    Toasty.error(ActivityTeacher.this, "Name Disabled! Please contact the School!", Toast.LENGTH_SHORT, true).show();
                } else {
                    Toasty.warning(ActivityTeacher.this, "Welcome " + common.getSession(ConstValue.USER_NAME), Toast.LENGTH_SHORT, true).show();
                }

                // The grid is rebuilt after the toasts from the permissions just saved; clearing
                // first keeps the tiles from repeating.
                menu_name.clear();
                menu_icon.clear();
                Reloadicons();
                adapter.notifyDataSetChanged();

                // The notice bar is refreshed last, from the notice this task just saved; short
                // notices hide it as before.
                lastnotification = common.getSession(ConstValue.NOTIFICATION);
                if (lastnotification.length() < 2) {
                    marque_scrolling_text.setVisibility(View.GONE);
                } else {
                    marque_scrolling_text.setVisibility(View.VISIBLE);
                    marque_scrolling_text.setText("          " + lastnotification);
                }
            }
        }
    }


}
