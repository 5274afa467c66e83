/*
 * Lets a user who has already given a mobile number finish logging in by entering the one-time
 * code sent to it, or ask for a new code. The number and user name are read from the CommonClass
 * session. The submit button runs UserLoginTask, which posts the number and code, then writes the
 * reply's profile, permission flags and feature flags into the session and saves children, classes
 * or message templates through DatabaseHandler. Its onPostExecute turns the result string into
 * either an alert or a call to user_login, which opens the parent, teacher or admin home screen.
 * The resend button runs ResendotpTask, which is limited by a session counter of earlier resends.
 * Both tasks share the loadingdialog overlay and the jsonObjectDesignPosts reply field.
 */
package com.dortetia.ponjeslycbse;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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
import com.goodiebag.pinview.Pinview;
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

public class ActivitySubmitOTP extends AppCompatActivity {
    Toolbar toolbar;
    /**
     * Non-null while an OTP submission is running. attemptLogin returns early while it is set, and
     * both onPostExecute and onCancelled reset it so the next tap can submit again.
     */
    private UserLoginTask mAuthTask = null;
    /**
     * Set when a resend request starts and cleared when that request finishes or is cancelled.
     */
    private ResendotpTask mAuthTask1 = null;
    private Pinview otp_view;
    /**
     * Progress overlay shared by both tasks. Each click that starts a task replaces it with a new
     * instance, and the task dismisses whichever instance the field holds when it completes.
     */
    private KProgressHUD loadingdialog;
    /**
     * otp is filled by the pin view listener, and mob_num is read from the session in onCreate.
     * childcount is set only by a parent login that has children and is read by user_login. reason
     * is set from a resend reply whose status is timeout.
     */
    public String otp, mob_num, childcount, reason;
    Boolean error = false;
    String systemstatus;
    List<Student> arrayOfStudents;
    public DatabaseHandler db;
    CommonClass common;
    /**
     * Latest parsed server reply. It is written on a background thread by whichever task ran last.
     */
    JSONObject jsonObjectDesignPosts;
    JSONArray jsonArrayStudentList;
    /**
     * Holds whichever permissions array UserLoginTask read most recently: parents_permissions,
     * permissions or app_permissions.
     */
    JSONArray jsonArrayNotiList;

    /**
     * Time in milliseconds of the last back press that showed the exit hint. It starts at 0, so
     * the first press always shows the hint, because the current time is far past 2000 ms.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getotp);
        // The database handle and session helper are created before any listener is set, because
        // every click handler and both tasks use them.
        db = new DatabaseHandler(this);
        common = new CommonClass(this);
        arrayOfStudents = new ArrayList<>();
        TextView txt_mobile = findViewById(R.id.txtmobile);
        TextView txt_name = findViewById(R.id.txtname);
        // The number is read once here and shown in brackets. Both tasks send this field, so a
        // later change to the session value does not affect requests from this screen.
        mob_num = common.getSession(ConstValue.MOBILE_NUM);
        txt_mobile.setText("(" + mob_num + ")");
        txt_name.setText(common.getSession(ConstValue.USER_NAME));
        Button mEmailSignInButton = findViewById(R.id.email_sign_in_button);
        Button mResendButton = findViewById(R.id.resent_button);
        Button mMobileButton = findViewById(R.id.email_button);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The network check comes first, so an offline tap only shows a warning toast and
                // creates no task or progress overlay.
                if (JsonUtils.isNetworkAvailable(ActivitySubmitOTP.this)) {
                    attemptLogin();
                } else {
                    Toasty.warning(ActivitySubmitOTP.this, getString(R.string.nonetwork), Toast.LENGTH_SHORT, true).show();
                }
            }
        });
        mMobileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back to the number-entry screen and finishes this one, so Back from there
                // does not return to OTP entry.
                Intent refresh = new Intent(ActivitySubmitOTP.this, ActivityGetMobile.class);
                startActivity(refresh);
                finish();
            }
        });
        mResendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored resend counter is compared before any request. Each successful resend
                // from this screen adds one, so with a counter of 0 three resends go through (1,
                // 2, 3). The fourth tap then sees 3 > 2 and only shows the alert.
                if (common.getSessionint(ConstValue.TOTAL_OTP) > 2) {
                    AlertDialogManager alert = new AlertDialogManager();
                    alert.showAlertDialog(ActivitySubmitOTP.this, "Error!",
                            "You have Requested OTP for more than 3 times, Please Contact School " +
                                    "or try to Login through Date of Birth(DOB) of your Children.", false);
                } else {
                    if (JsonUtils.isNetworkAvailable(ActivitySubmitOTP.this)) {

                        // The overlay cannot be cancelled, so it stays up until the resend task
                        // dismisses it in onPostExecute or onCancelled.
                        loadingdialog = KProgressHUD.create(ActivitySubmitOTP.this)
                                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                .setCancellable(false)
                                .setDetailsLabel("Submitting")
                                .setLabel("Please wait");
                        loadingdialog.show();
                        mAuthTask1 = new ResendotpTask(mob_num);
                        mAuthTask1.execute((Void) null);
                    } else {
                        Toasty.warning(ActivitySubmitOTP.this, getString(R.string.nonetwork), Toast.LENGTH_SHORT, true).show();
                    }
                }
            }
        });
        // Starts empty so attemptLogin can reject a submit before the pin view has reported any
        // value.
        otp = "";
        otp_view = findViewById(R.id.otp_view);
        otp_view.setPinViewEventListener(new Pinview.PinViewEventListener() {
            @Override
            public void onDataEntered(Pinview pinview, boolean b) {
                // Overwrites the stored code each time the pin view reports entered data. The
                // submit path reads this field, not the view.
                otp = pinview.getValue();
            }
        });
        toolbarStatusBar();
        Tools.systemBarLolipop(this);
    }

    public void toolbarStatusBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.app_name));
    }

    /**
     * Starts a login request for the current code. It does nothing if a request is already running
     * or no code has been entered yet.
     */
    private void attemptLogin() {
        // An existing request takes priority: further taps return here without a second request
        // until the task clears mAuthTask.
        if (mAuthTask != null) {
            return;
        }

        // Only emptiness is checked here. Length and correctness are left to the server, whose
        // reply can come back as invalid_otp.
        if (otp.isEmpty()) {
            Toasty.warning(getApplicationContext(), "Please enter 4 digit OTP", Toast.LENGTH_SHORT).show();
        } else {
            loadingdialog = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(false)
                    .setDetailsLabel("Submitting")
                    .setLabel("Please wait");
            loadingdialog.show();
            // The task reads the otp and mob_num fields when it runs on the background thread, not
            // when it is created.
            mAuthTask = new UserLoginTask(mob_num);
            mAuthTask.execute((Void) null);
        }
    }

    /**
     * Sends the number and code. On success it copies the reply into the session and database
     * before onPostExecute decides where to go. The result is success, no_child, error, failed or
     * the server's reason text.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, String> {

        private final String mUsername;
        String responseString = null;
        UserLoginTask(String email) {
            mUsername = email;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                Map<String, Object> dataToSend = new HashMap<>();
                dataToSend.put("mobile", mob_num);
                dataToSend.put("otp", otp);
                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(ConstValue.LOGIN_OTP, dataToSend);
                // A null reply becomes failed. onPostExecute has no dedicated branch for that
                // word, so it ends up shown as the alert text.
                if (jsonObjectDesignPosts == null) {
                    responseString = "failed";
                } else if ((responseString = jsonObjectDesignPosts.getString("status")).equals("success")) {
                    // The stored number is blanked first and restored only in the no-children
                    // branch, so after a full success the session no longer holds it.
                    common.setSession(ConstValue.MOBILE_NUM, "");
                    String usertype = jsonObjectDesignPosts.getString("login_type");
                    common.setSession(ConstValue.USER_TYPE, usertype);
                    common.setSession(ConstValue.USER_ID, jsonObjectDesignPosts.getString("login_user_id"));
                    common.setSession(ConstValue.SCHOOL_START_DATE, jsonObjectDesignPosts.getString("school_start_timestamp"));
                    common.setSession(ConstValue.USER_AUTHKEY, jsonObjectDesignPosts.getString("authentication_key"));
                    common.setSession(ConstValue.USER_NAME, jsonObjectDesignPosts.getString("name"));
                    common.setSession(ConstValue.PHONE, jsonObjectDesignPosts.getString("phone"));
                    common.setSession(ConstValue.EMAIL, jsonObjectDesignPosts.getString("email"));
                    common.setSession(ConstValue.CENTRE_NAME, jsonObjectDesignPosts.getString("school_name"));
                    common.setSession(ConstValue.NOTIFICATION, jsonObjectDesignPosts.getString("notification"));
                    systemstatus = jsonObjectDesignPosts.getString("school_status");
                    common.setSession(ConstValue.CENTRE_STATUS, systemstatus);
                    // Each user type reads different arrays. A missing key makes getJSONArray or
                    // getString throw JSONException, which is caught below as error, and every
                    // session value written before that point stays stored.
                    if (usertype.equals("parent")) {    //parent
                        // The childList length decides the branch. An empty array leads to the
                        // no_child branch instead of saving students.
                        int count = jsonObjectDesignPosts.getJSONArray("childList").length();
                            if (count > 0) {
                                childcount = Integer.toString(count);
                                common.setSessionint(ConstValue.TOTAL_CHILD,count);
                                common.setSession(ConstValue.PUSH_NAME, jsonObjectDesignPosts.getString("push_name"));
                                int per_cnt=jsonObjectDesignPosts.getJSONArray("parents_permissions").length();
                                // Only the first object of parents_permissions is read. An empty
                                // array leaves view_teachers_per at whatever the session held
                                // before.
                                if (per_cnt > 0) {
                                    jsonArrayNotiList = jsonObjectDesignPosts.getJSONArray("parents_permissions");
                                    JSONObject permission = jsonArrayNotiList.getJSONObject(0);
                                    common.setSession("view_teachers_per",permission.getString("view_teachers_per"));
                                }
                                common.setSession(ConstValue.VIEW_TEACHER, jsonObjectDesignPosts.getString("teacher_per"));
                                // Existing child rows are deleted before the new ones are
                                // inserted, so the table holds only the children from this reply.
                                db.Delete_child_list();
                                jsonArrayStudentList = jsonObjectDesignPosts.getJSONArray("childList");
                                // Each entry is copied into a Student and added to both
                                // arrayOfStudents and the database. count came from the same
                                // array, so index i stays in range.
                                for (int i = 0; i < count; i++) {
                                    Student student = new Student();
                                    JSONObject stuObject = jsonArrayStudentList.getJSONObject(i);
                                    student.setStudent_id(stuObject.getInt("student_id"));
                                    student.setName(stuObject.getString("name"));
                                    student.setClass_id(stuObject.getInt("class_id"));
                                    student.setClass_name(stuObject.getString("class_name"));
                                    student.setRoll(stuObject.getString("roll_no"));
                                    student.setSex(stuObject.getString("sex"));
                                    student.setHave_image(stuObject.getInt("have_image"));
                                    student.setBus_id(stuObject.getInt("gps_device_id"));
                                    student.setBirthday(stuObject.getString("birthday"));
                                    arrayOfStudents.add(student);
                                    db.AddChild2db(student);
                                }
                            } else {    //no children in this account
                                // Keeps the number for another attempt and blanks the user id. The
                                // result no_child stops onPostExecute from calling user_login, but
                                // the profile values written above remain in the session.
                                common.setSession(ConstValue.MOBILE_NUM, mob_num);
                                common.setSession(ConstValue.USER_ID, "");
                                responseString = "no_child";
                            }
                    } else if (usertype.equals("teacher")) {
                        // Teachers store the classes they are given, their permission flags and,
                        // if they may send SMS, the message templates.
                        common.setSession(ConstValue.PUSH_NAME, jsonObjectDesignPosts.getString("push_name"));

                        // Each class is added through AddClass2db. An empty classes array skips
                        // the loop, but the key must still be present.
                        int teach_count = jsonObjectDesignPosts.getJSONArray("classes").length();
                        if (teach_count > 0) {
                            List<Classes> classes = new ArrayList<Classes>();
                            JSONArray classArray = jsonObjectDesignPosts.getJSONArray("classes");
                            for (int i = 0; i < teach_count; i++) {
                                Classes class_obj = new Classes();
                                JSONObject classobj = classArray.getJSONObject(i);
                                class_obj.setClass_id(classobj.getInt("class_id"));
                                class_obj.setName(classobj.getString("name"));
                                class_obj.setSection(classobj.getString("section"));
                                class_obj.setTeacher_name(classobj.getString("teacher_name"));
                                class_obj.setStud_count(classobj.getInt("stud_count"));
                                class_obj.setTeacher_id(classobj.getInt("teacher_id"));
                                classes.add(class_obj);
                                db.AddClass2db(class_obj);
                            }
                        }

                        int permi_count = jsonObjectDesignPosts.getJSONArray("permissions").length();
                        // Flags are stored under the same names the reply uses, and only the first
                        // array element is read.
                        if (permi_count > 0) {
                            jsonArrayNotiList = jsonObjectDesignPosts.getJSONArray("permissions");
                            JSONObject permission = jsonArrayNotiList.getJSONObject(0);
                            common.setSession("send_sms_per", permission.getString("send_sms_per"));
                            common.setSession("class_per", permission.getString("class_per"));
                            common.setSession("subjects_per", permission.getString("subjects_per"));
                            common.setSession("stu_atten_per", permission.getString("stu_atten_per"));
                            common.setSession("emp_atten_per", permission.getString("emp_atten_per"));
                            common.setSession("students_per", permission.getString("students_per"));
                            common.setSession("timetable_per", permission.getString("timetable_per"));
                            common.setSession("exams_per", permission.getString("exams_per"));
                            common.setSession("marks_per", permission.getString("marks_per"));
                            common.setSession("view_his_class_per", permission.getString("view_his_class_per"));
                            common.setSession("view_reports_per", permission.getString("view_reports_per"));
                            common.setSession("view_other_class_per", permission.getString("view_other_class_per"));
                            common.setSession("view_other_reports_per", permission.getString("view_other_reports_per"));
                            common.setSession("frontend_per", permission.getString("frontend_per"));
                            common.setSession("employees_per", permission.getString("employees_per"));
                            common.setSession("update_others_marks", permission.getString("update_others_marks"));
                            common.setSession("stu_other_atten_per", permission.getString("stu_other_atten_per"));
                            common.setSession("events_per", permission.getString("events_per"));
                            common.setSession("gallery_per", permission.getString("gallery_per"));
                            common.setSession("noticeboard_per", permission.getString("noticeboard_per"));
                            common.setSession("homework_sms_per", permission.getString("homework_sms_per"));
                            common.setSession("sending_marks_sms_per", permission.getString("sending_marks_sms_per"));
                            common.setSession("exam_timetable_per", permission.getString("exam_timetable_per"));
                            common.setSession("exam_attendance_per", permission.getString("exam_attendance_per"));
                            common.setSession("view_employees_per", permission.getString("view_employees_per"));
                            common.setSession("sending_atten_sms_per", permission.getString("sending_atten_sms_per"));
                            common.setSession("view_all_classes_per", permission.getString("view_all_classes_per"));
                            common.setSession("view_all_timetable_per", permission.getString("view_all_timetable_per"));
                        }

                        // This reads the send_sms_per session value that was just written. If the
                        // permissions array was empty, it is whatever an earlier login stored.
                        // Templates are saved only when the value equals on.
                        if (common.getSession("send_sms_per").equals("on")) {
                            int temp_cnt = jsonObjectDesignPosts.getJSONArray("templates").length();
                            if (temp_cnt > 0) {
                                JSONArray tempArray = jsonObjectDesignPosts.getJSONArray("templates");
                                for (int t = 0; t < temp_cnt; t++) {
                                    Templates temp_obj = new Templates();
                                    JSONObject tempobj = tempArray.getJSONObject(t);
                                    temp_obj.setBulk_template_id(tempobj.getInt("bulk_template_id"));
                                    temp_obj.setName(tempobj.getString("name"));
                                    temp_obj.setTemplate(tempobj.getString("template"));
                                    db.AddTemplate2db(temp_obj);
                                }
                            }
                        }
                    } else if (usertype.equals("admin")) {
                        // Admins get every listed class and template, and all permission flags are
                        // set to on without reading any permissions array.
                        common.setSession(ConstValue.PUSH_NAME, jsonObjectDesignPosts.getString("push_name"));

                        int class_cnt = jsonObjectDesignPosts.getJSONArray("classes").length();
                        if (class_cnt > 0) {
                            List<Classes> classes = new ArrayList<Classes>();
                            JSONArray classArray = jsonObjectDesignPosts.getJSONArray("classes");
                            for (int i = 0; i < class_cnt; i++) {
                                Classes class_obj = new Classes();
                                JSONObject classobj = classArray.getJSONObject(i);
                                class_obj.setClass_id(classobj.getInt("class_id"));
                                class_obj.setName(classobj.getString("name"));
                                class_obj.setSection(classobj.getString("section"));
                                class_obj.setTeacher_name(classobj.getString("teacher_name"));
                                class_obj.setStud_count(classobj.getInt("stud_count"));
                                class_obj.setTeacher_id(classobj.getInt("teacher_id"));
                                classes.add(class_obj);
                                db.AddClass2db(class_obj);
                            }
                        }

                        common.setSession("send_sms_per", "on");
                        common.setSession("class_per", "on");
                        common.setSession("subjects_per", "on");
                        common.setSession("stu_atten_per", "on");
                        common.setSession("emp_atten_per", "on");
                        common.setSession("students_per", "on");
                        common.setSession("timetable_per", "on");
                        common.setSession("exams_per", "on");
                        common.setSession("marks_per", "on");
                        common.setSession("view_his_class_per", "on");
                        common.setSession("view_reports_per", "on");
                        common.setSession("view_other_class_per", "on");
                        common.setSession("view_other_reports_per", "on");
                        common.setSession("frontend_per", "on");
                        common.setSession("employees_per", "on");
                        common.setSession("update_others_marks", "on");
                        common.setSession("stu_other_atten_per", "on");
                        common.setSession("events_per", "on");
                        common.setSession("gallery_per", "on");
                        common.setSession("noticeboard_per", "on");
                        common.setSession("homework_sms_per", "on");
                        common.setSession("sending_marks_sms_per", "on");
                        common.setSession("exam_timetable_per", "on");
                        common.setSession("exam_attendance_per", "on");
                        common.setSession("sending_atten_sms_per", "on");
                        common.setSession("view_employees_per", "on");
                        common.setSession("view_all_classes_per", "on");
                        common.setSession("view_all_timetable_per", "on");

                        // Unlike the teacher path, admin templates are saved without checking
                        // send_sms_per.
                        int temp_cnt = jsonObjectDesignPosts.getJSONArray("templates").length();
                        if (temp_cnt > 0) {
                            JSONArray tempArray = jsonObjectDesignPosts.getJSONArray("templates");
                            for (int t = 0; t < temp_cnt; t++) {
                                Templates temp_obj = new Templates();
                                JSONObject tempobj = tempArray.getJSONObject(t);
                                temp_obj.setBulk_template_id(tempobj.getInt("bulk_template_id"));
                                temp_obj.setName(tempobj.getString("name"));
                                temp_obj.setTemplate(tempobj.getString("template"));
                                db.AddTemplate2db(temp_obj);
                            }
                        }
                    }
                    // Runs after every successful status, including the no_child case and a
                    // login_type other than parent, teacher or admin. The feature flags are
                    // therefore stored even when login goes no further.
                    int app_per_cnt = jsonObjectDesignPosts.getJSONArray("app_permissions").length();
                    if (app_per_cnt > 0) {
                        jsonArrayNotiList = jsonObjectDesignPosts.getJSONArray("app_permissions");
                        JSONObject permission = jsonArrayNotiList.getJSONObject(0);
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
                        // The map refresh time is read with getInt and stored as an int, unlike
                        // the string flags above.
                        common.setSessionint(ConstValue.MAP_REF_TIME, permission.getInt("maprefreshtime"));
                    }
                } else {
                    responseString = jsonObjectDesignPosts.getString("reason");
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                responseString = "error";
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(final String result) {
            // Runs on the UI thread. It clears mAuthTask and dismisses the overlay before
            // branching, so a new submit is possible whatever the outcome.
            mAuthTask = null;
            loadingdialog.dismiss();
            // Only success leads to user_login. Every other string shows an alert, and the user
            // stays on this screen to try again.
            if (result.equals("success")) {
                user_login();
            } else if (result.equals("disabled")) {
                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivitySubmitOTP.this, getString(R.string.action_disabled),
                        getString(R.string.action_disabled_note), false);
            } else if (result.equals("error")) {
                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivitySubmitOTP.this, "Error!", "Server Connection Error, Try again!", false);
            } else if (result.equals("no_child")) {
                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivitySubmitOTP.this, "Error!", "No Children added, please contact the School!", false);
            } else if (result.equals("invalid_otp")) {
                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivitySubmitOTP.this, "Error!", "Invalid OTP!", false);
            } else {
                // Any other text, including failed and any reason the server sends, is shown
                // unchanged as the alert message.
                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivitySubmitOTP.this, "Error!", result, false);
            }
        }

        @Override
        protected void onCancelled() {
            // Cancellation resets the same state as completion but shows no message.
            mAuthTask = null;
            loadingdialog.dismiss();
        }
    }

    /**
     * Requests a fresh code for the number given to the constructor. Only a success reply
     * increments the session counter that the resend button checks.
     */
    public class ResendotpTask extends AsyncTask<Void, Void, String> {

        private final String mUsername;
        String responseString = null;
        ResendotpTask(String email) {
            mUsername = email;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                Map<String, Object> dataToSend = new HashMap<>();
                // Only the mobile number is sent, and it comes from the constructor argument.
                dataToSend.put("mobile", mUsername);
                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(ConstValue.SENT_OTP + "1", dataToSend);
                if (jsonObjectDesignPosts == null) {
                    responseString = "failed";
                } else if ((responseString = jsonObjectDesignPosts.getString("status")).equals("timeout")) {
                    reason = jsonObjectDesignPosts.getString("reason");
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                responseString = "error";
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(final String result) {

            mAuthTask1 = null;
            loadingdialog.dismiss();
            if (result.equals("success")) {
                // A successful resend raises the stored counter by one and shows nothing. The user
                // types the new code into the same pin view.
                int otptotl = common.getSessionint(ConstValue.TOTAL_OTP) + 1;
                common.setSessionint(ConstValue.TOTAL_OTP, otptotl);
            } else if (result.equals("invalid")) {
                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivitySubmitOTP.this, "Error", "Mobile Number not Registered, Please contact School!", false);
            } else if (result.equals("timeout")) {
                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivitySubmitOTP.this, "Error", reason, false);
            } else {
                // failed, error and any unrecognised status all show the same connection error
                // alert.
                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivitySubmitOTP.this, "Error!", "Server Connection Error, Try again!", false);
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask1 = null;
            loadingdialog.dismiss();
        }
    }

    /**
     * Opens the home screen for the stored user type, but only when CommonClass reports the user
     * as logged in. Otherwise, or for any other type, nothing happens and this screen stays open.
     */
    public void user_login() {
        if (common.is_user_login()) {
            String user_type = common.getSession(ConstValue.USER_TYPE);
            if (user_type.equals("parent")) {
                // childcount was set by UserLoginTask from the childList length, so it is a
                // decimal string such as 1 or 3. The value 1 picks the singular wording.
                if (childcount.equals("1")) {
                    Toasty.info(this, childcount + " Children Found.", Toast.LENGTH_SHORT, true).show();
                } else {
                    Toasty.info(this, childcount + " Childrens Found.", Toast.LENGTH_SHORT, true).show();
                }
                Intent refresh = new Intent(this, ActivityParent.class);
                // CLEAR_TOP with NEW_TASK, followed by finish, removes this screen, so Back from
                // the home screen does not return to OTP entry.
                refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(refresh);
                finish();
            } else if (user_type.equals("teacher")) {
                Intent refresh = new Intent(this, ActivityTeacher.class);
                refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(refresh);
                finish();
            } else if (user_type.equals("admin")) {
                // These admin flags were already set to on in UserLoginTask. They are written
                // again here, before the admin screen opens.
                common.setSession("send_sms_per", "on");
                common.setSession("homework_sms_per", "on");
                common.setSession("sending_marks_sms_per", "on");
                common.setSession("sending_atten_sms_per", "on");
                common.setSession("subjects_per", "on");
                common.setSession("stu_atten_per", "on");
                common.setSession("stu_other_atten_per", "on");
                common.setSession("emp_atten_per", "on");
                common.setSession("timetable_per", "on");
                common.setSession("view_all_timetable_per", "on");
                common.setSession("exams_per", "on");
                common.setSession("marks_per", "on");
                common.setSession("update_others_marks", "on");
                common.setSession("exam_timetable_per","on");
                common.setSession("exam_attendance_per","on");
                common.setSession("students_per", "on");
                common.setSession("class_per", "on");
                common.setSession("view_all_classes_per", "on");
                common.setSession("view_his_class_per", "on");
                common.setSession("view_other_class_per", "on");
                common.setSession("view_reports_per", "on");
                common.setSession("view_other_reports_per", "on");
                common.setSession("frontend_per", "on");
                common.setSession("events_per", "on");
                common.setSession("gallery_per", "on");
                common.setSession("noticeboard_per", "on");
                common.setSession("employees_per", "on");
                common.setSession("view_employees_per", "on");
                Intent refresh = new Intent(this, ActivityAdmin.class);
                refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(refresh);
                finish();
            }
        }
    }

    public void doExitApp() {
        // Exits only on a second press within 2000 ms of the hint. For example, a press at 10,000
        // ms shows the hint and stores that time. A press at 11,500 ms is 1,500 ms later and
        // finishes the screen, while one at 12,500 ms shows the hint again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toasty.info(this, getResources().getString(R.string.press_again_exit_app), Toast.LENGTH_SHORT, true).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default Back behaviour, so the first press only shows the hint and does not
        // close the screen.
        doExitApp();
    }

    private static boolean isValidPhoneNumber(String phoneNumber) {
        return phoneNumber.matches("^[0-9]{10}$");
    }

    private static final int REQUEST_READ_CONTACTS = 0;
}
