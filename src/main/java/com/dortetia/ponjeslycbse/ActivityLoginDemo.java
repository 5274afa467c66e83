/*
 * Signs a user in with a name and password and stores the reply for use across the app.
 * attemptLogin checks the fields, shows a blocking progress HUD and starts UserLoginTask. On a
 * success status, the task writes the session keys, adds children, classes and SMS templates to
 * the local database, and sets the feature permissions, all on its background thread.
 * onPostExecute dismisses the HUD and then either calls user_login, which opens the home for the
 * stored user type, or shows an alert built from the status or reason. mAuthTask stops a second
 * login from starting while one is running.
 */
package com.dortetia.ponjeslycbse;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dortetia.ponjeslycbse.models.Classes;
import com.dortetia.ponjeslycbse.models.Student;
import com.dortetia.ponjeslycbse.models.Templates;
import com.dortetia.ponjeslycbse.utils.AlertDialogManager;
import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.dortetia.ponjeslycbse.utils.DatabaseHandler;
import com.dortetia.ponjeslycbse.utils.JsonParser;
import com.dortetia.ponjeslycbse.utils.JsonUtils;
import com.dortetia.ponjeslycbse.utils.Tools;
import com.kaopiz.kprogresshud.KProgressHUD;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login with user name and password (LOGIN_URL). The reply has the shape of the OTP login's, and
 * is stored in the session and local database the same way before the home of the user type
 * opens.
 */
public class ActivityLoginDemo extends AppCompatActivity {

    /**
     * Session keys set for staff. An admin gets each key set to on, and a teacher gets each copied
     * from the first permissions row. A key missing from that row makes getString throw, and the
     * login then reports error.
     */
    private static final String[] STAFF_PERMISSIONS = {"send_sms_per", "class_per", "subjects_per",
            "stu_atten_per", "emp_atten_per", "students_per", "timetable_per", "exams_per", "marks_per",
            "view_his_class_per", "view_reports_per", "view_other_class_per", "view_other_reports_per",
            "frontend_per", "employees_per", "update_others_marks", "stu_other_atten_per", "events_per",
            "gallery_per", "noticeboard_per", "homework_sms_per", "sending_marks_sms_per",
            "exam_timetable_per", "exam_attendance_per", "view_employees_per", "sending_atten_sms_per",
            "view_all_classes_per", "view_all_timetable_per"};

    private ActionBar actionBar;
    private EditText usernameview, passwordview;
    private UserLoginTask mAuthTask = null;
    private KProgressHUD loadingdialog;
    /**
     * childcount is set only in the parent branch and is read by user_login for the toast text.
     */
    private String username, password, childcount;
    public DatabaseHandler db;
    CommonClass common;
    JSONObject jsonObjectDesignPosts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_demo);
        db = new DatabaseHandler(this);
        common = new CommonClass(this);

        usernameview = findViewById(R.id.username);
        passwordview = findViewById(R.id.password);
        Button login_button = findViewById(R.id.login_button);
        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The network is checked before the fields are read, so an offline tap only shows
                // a warning.
                if (JsonUtils.isNetworkAvailable(ActivityLoginDemo.this)) {
                    attemptLogin();
                } else {
                    Toasty.warning(ActivityLoginDemo.this, getString(R.string.nonetwork), Toast.LENGTH_SHORT, true).show();
                }
            }
        });

        initToolbar();
        Tools.systemBarLolipop(this);
    }

    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Login");
    }

    private void attemptLogin() {
        // While a login is running, further taps do nothing until onPostExecute or onCancelled
        // clears mAuthTask.
        if (mAuthTask != null) {
            return;
        }
        // Only the user name is trimmed; the password is sent exactly as typed, spaces included.
        username = usernameview.getText().toString().trim();
        password = passwordview.getText().toString();
        if (username.isEmpty() || password.isEmpty()) {
            Toasty.warning(getApplicationContext(), "Please enter User Name and Password", Toast.LENGTH_SHORT).show();
        } else {
            // The HUD cannot be cancelled, so it stays up until the task's onPostExecute or
            // onCancelled dismisses it.
            loadingdialog = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(false)
                    .setDetailsLabel("Submitting")
                    .setLabel("Please wait");
            loadingdialog.show();
            mAuthTask = new UserLoginTask();
            mAuthTask.execute((Void) null);
        }
    }

    /**
     * Posts the user name and password to LOGIN_URL; on "success" stores the session, children,
     * classes, templates and permissions as ActivitySubmitOTP does, else returns the "reason".
     */
    public class UserLoginTask extends AsyncTask<Void, Void, String> {
        String responseString = null;

        @Override
        protected String doInBackground(Void... params) {
            try {
                Map<String, Object> dataToSend = new HashMap<>();
                dataToSend.put("username", username);
                dataToSend.put("password", password);
                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(ConstValue.LOGIN_URL, dataToSend);
                if (jsonObjectDesignPosts == null) {
                    responseString = "failed";
                } else if ((responseString = jsonObjectDesignPosts.getString("status")).equals("success")) {
                    JSONObject reply = jsonObjectDesignPosts;
                    String usertype = reply.getString("login_type");
                    common.setSession(ConstValue.USER_TYPE, usertype);
                    common.setSession(ConstValue.USER_ID, reply.getString("login_user_id"));
                    common.setSession(ConstValue.SCHOOL_START_DATE, reply.getString("school_start_timestamp"));
                    common.setSession(ConstValue.USER_AUTHKEY, reply.getString("authentication_key"));
                    common.setSession(ConstValue.USER_NAME, reply.getString("name"));
                    common.setSession(ConstValue.PHONE, reply.getString("phone"));
                    common.setSession(ConstValue.EMAIL, reply.getString("email"));
                    common.setSession(ConstValue.CENTRE_NAME, reply.getString("school_name"));
                    common.setSession(ConstValue.NOTIFICATION, reply.getString("notification"));
                    common.setSession(ConstValue.CENTRE_STATUS, reply.getString("school_status"));
                    if (usertype.equals("parent")) {
                        JSONArray childList = reply.getJSONArray("childList");
                        // With an empty childList, the stored user id is cleared and the result
                        // becomes no_child, so an alert is shown instead of the parent home.
                        if (childList.length() > 0) {
                            // Kept as text for the toast; for example, 2 children give "2" and the
                            // message 2 Childrens Found.
                            childcount = Integer.toString(childList.length());
                            common.setSessionint(ConstValue.TOTAL_CHILD, childList.length());
                            common.setSession(ConstValue.PUSH_NAME, reply.getString("push_name"));
                            JSONArray parents_per = reply.getJSONArray("parents_permissions");
                            // Only the first row of parents_permissions is read, and only when the
                            // array is not empty.
                            if (parents_per.length() > 0) {
                                common.setSession("view_teachers_per", parents_per.getJSONObject(0).getString("view_teachers_per"));
                            }
                            common.setSession(ConstValue.VIEW_TEACHER, reply.getString("teacher_per"));
                            db.Delete_child_list();
                            for (int i = 0; i < childList.length(); i++) {
                                JSONObject stuObject = childList.getJSONObject(i);
                                Student student = new Student();
                                // Each child becomes a Student row in the local database, with
                                // gps_device_id stored as its bus id.
                                student.setStudent_id(stuObject.getInt("student_id"));
                                student.setName(stuObject.getString("name"));
                                student.setClass_id(stuObject.getInt("class_id"));
                                student.setClass_name(stuObject.getString("class_name"));
                                student.setRoll(stuObject.getString("roll_no"));
                                student.setSex(stuObject.getString("sex"));
                                student.setHave_image(stuObject.getInt("have_image"));
                                student.setBus_id(stuObject.getInt("gps_device_id"));
                                student.setBirthday(stuObject.getString("birthday"));
                                db.AddChild2db(student);
                            }
                        } else {
                            common.setSession(ConstValue.USER_ID, "");
                            responseString = "no_child";
                        }
                    } else if (usertype.equals("teacher") || usertype.equals("admin")) {
                        common.setSession(ConstValue.PUSH_NAME, reply.getString("push_name"));
                        JSONArray classArray = reply.getJSONArray("classes");
                        // Each class in the reply is added to the local database for both teachers
                        // and admins.
                        for (int i = 0; i < classArray.length(); i++) {
                            JSONObject classobj = classArray.getJSONObject(i);
                            Classes class_obj = new Classes();
                            class_obj.setClass_id(classobj.getInt("class_id"));
                            class_obj.setName(classobj.getString("name"));
                            class_obj.setSection(classobj.getString("section"));
                            class_obj.setTeacher_name(classobj.getString("teacher_name"));
                            class_obj.setStud_count(classobj.getInt("stud_count"));
                            class_obj.setTeacher_id(classobj.getInt("teacher_id"));
                            db.AddClass2db(class_obj);
                        }
                        // Admins get every permission "on"; teachers get the first "permissions" row.
                        if (usertype.equals("admin")) {
                            for (String key : STAFF_PERMISSIONS) {
                                common.setSession(key, "on");
                            }
                        } else {
                            JSONArray permissions = reply.getJSONArray("permissions");
                            if (permissions.length() > 0) {
                                for (String key : STAFF_PERMISSIONS) {
                                    common.setSession(key, permissions.getJSONObject(0).getString(key));
                                }
                            }
                        }
                        // Templates are stored for admins and for teachers whose send_sms_per is
                        // on. This session check works because the permission loop above has
                        // already run.
                        if (usertype.equals("admin") || common.getSession("send_sms_per").equals("on")) {
                            JSONArray tempArray = reply.getJSONArray("templates");
                            for (int t = 0; t < tempArray.length(); t++) {
                                JSONObject tempobj = tempArray.getJSONObject(t);
                                Templates temp_obj = new Templates();
                                temp_obj.setBulk_template_id(tempobj.getInt("bulk_template_id"));
                                temp_obj.setName(tempobj.getString("name"));
                                temp_obj.setTemplate(tempobj.getString("template"));
                                db.AddTemplate2db(temp_obj);
                            }
                        }
                    }
                    // app_permissions is read for every user type, after the type-specific part.
                    // If the array is missing, the whole login reports error.
                    JSONArray app_per = reply.getJSONArray("app_permissions");
                    if (app_per.length() > 0) {
                        JSONObject permission = app_per.getJSONObject(0);
                        common.setSession(ConstValue.APP_NOTICEBOARD, permission.getString("notice_board"));
                        common.setSession(ConstValue.APP_HOMEWORK, permission.getString("homework"));
                        common.setSession(ConstValue.APP_ATTENDANCE, permission.getString("attendance"));
                        common.setSession(ConstValue.APP_NOTES, permission.getString("notes"));
                        common.setSession(ConstValue.APP_VIDEONOTES, permission.getString("video_notes"));
                        common.setSession(ConstValue.APP_EXAMS, permission.getString("exams"));
                        common.setSession(ConstValue.APP_FEES, permission.getString("fees"));
                        common.setSession(ConstValue.APP_EVENTS, permission.getString("events"));
                        common.setSession(ConstValue.APP_TIMETABLE, permission.getString("timetable"));
                        common.setSession(ConstValue.APP_GALLERY, permission.getString("gallery"));
                        common.setSession(ConstValue.APP_CALLSCHOOL, permission.getString("call_school"));
                        common.setSession(ConstValue.APP_TOPSTUDENTS, permission.getString("top_students_per"));
                        common.setSession(ConstValue.APP_FEEDBACK, permission.getString("feedback_per"));
                        common.setSession(ConstValue.APP_TRACKING, permission.getString("tracking_per"));
                        common.setSession(ConstValue.APP_DAILYEXAM, permission.getString("dailyexam_per"));
                        // maprefreshtime is stored as an int, unlike the other permissions, which
                        // are kept as strings.
                        common.setSessionint(ConstValue.MAP_REF_TIME, permission.getInt("maprefreshtime"));
                    }
                } else {
                    // The reason text becomes the result. onPostExecute maps disabled and invalid
                    // to fixed alerts and shows any other reason as given.
                    responseString = jsonObjectDesignPosts.getString("reason");
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                // This string selects the server connection alert in onPostExecute.
                responseString = "error";
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(final String result) {
            mAuthTask = null;
            // The HUD is dismissed before any alert or screen change.
            loadingdialog.dismiss();
            AlertDialogManager alert = new AlertDialogManager();
            if (result.equals("success")) {
                user_login();
            } else if (result.equals("disabled")) {
                alert.showAlertDialog(ActivityLoginDemo.this, getString(R.string.action_disabled),
                        getString(R.string.action_disabled_note), false);
            } else if (result.equals("error")) {
                alert.showAlertDialog(ActivityLoginDemo.this, "Error!", "Server Connection Error, Try again!", false);
            } else if (result.equals("no_child")) {
                alert.showAlertDialog(ActivityLoginDemo.this, "Error!", "No Children added, please contact the School!", false);
            } else if (result.equals("invalid")) {
                alert.showAlertDialog(ActivityLoginDemo.this, "Error!", "Invalid User Name or Password!", false);
            } else {
                // Any other reason from the server, for example an unknown status text, is shown
                // as the alert message unchanged.
                alert.showAlertDialog(ActivityLoginDemo.this, "Error!", result, false);
            }
        }

        @Override
        protected void onCancelled() {
            // Clearing the guard here lets the user try again after a cancelled task.
            mAuthTask = null;
            loadingdialog.dismiss();
        }
    }

    /**
     * Opens the home of the stored user type, clearing the task so Back leaves the app.
     */
    public void user_login() {
        // The user type is read back from the session that UserLoginTask has just written.
        String user_type = common.getSession(ConstValue.USER_TYPE);
        Intent refresh;
        if (user_type.equals("parent")) {
            // One child gives "1 Children Found." and more give "N Childrens Found.", using
            // childcount from the parent branch of the task.
            Toasty.info(this, childcount + (childcount.equals("1") ? " Children Found." : " Childrens Found."), Toast.LENGTH_SHORT, true).show();
            refresh = new Intent(this, ActivityParent.class);
        } else if (user_type.equals("teacher")) {
            refresh = new Intent(this, ActivityTeacher.class);
        } else if (user_type.equals("admin")) {
            refresh = new Intent(this, ActivityAdmin.class);
        } else {
            // Any other user type leaves this screen open and starts nothing.
            return;
        }
        refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(refresh);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
