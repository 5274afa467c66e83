/*
 * Builds the parent home screen: a header with the parent's details and up to three children read
 * from the local database, and a grid of feature tiles chosen by on/off flags stored in the
 * session. onCreate draws everything from stored data, calls Reloadicons to fill the two lists
 * that the grid adapter shares, and starts MainpageTask when a network is available. The task
 * posts the stored key and user id, then writes new flags, the notice and the child rows into the
 * session and database. Its onPostExecute clears and refills the same lists, or the task restarts
 * the screen when the child count has changed. Per-child tiles open their screen directly when
 * there is one child, or go through the select_children dialog with a page code.
 */
package com.dortetia.ponjeslycbse;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.balysv.materialripple.MaterialRippleLayout;
import com.dortetia.ponjeslycbse.NotificationPackage.NotificationUtils;
import com.dortetia.ponjeslycbse.adapter.MenuAdapter;
import com.dortetia.ponjeslycbse.models.Student;
import com.dortetia.ponjeslycbse.utils.CircleTransform;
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
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.squareup.picasso.Picasso;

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
 * Tile taps are handled for user_type "parent" and, for the notice tile only, for "teacher"; the
 * same Reloadicons output is shown to both.
 */
public class ActivityParent extends AppCompatActivity {

    /**
     * Local database that holds the stored child rows and the badge count; it is created in
     * onCreate and rewritten by MainpageTask when the server returns children.
     */
    public DatabaseHandler db;
    private ActionBar actionBar;
    /**
     * The running home-data request, kept so that onDestroy can cancel it; it stays null when no
     * network was available at start.
     */
    private MainpageTask mAuthTask = null;
    private View parent_view;
    private MenuAdapter adapter;
    /**
     * push_name is the messaging topic this device subscribes to; push_token is sent to the server
     * as push_key when it is not empty.
     */
    private String push_name,push_token;
    /**
     * classnam1 to classnam3 start empty and are filled by whichever child-count branch runs:
     * classnam1 for no child or one child, classnam2 with both class names joined for two
     * children, classnam3 with all three joined for three. The call-school dialog searches all of
     * them.
     */
    private String authkey,user_id,running_year,user_type,center_name,lastnotification,classnam1,classnam2,classnam3;
    /**
     * childcount is the stored TOTAL_CHILD at screen creation and childcounts is the server's
     * "count", and the two are compared to decide on a restart. appversion is the installed
     * version code and webapp_ver is the server's app_version. notifCount is the badge value and
     * havetracking mirrors NEED_TRACKING.
     */
    private int childcount,childcounts,appversion=0,webapp_ver=0,notifCount=0,havetracking;
    private TextView marque_scrolling_text;
    /**
     * Children 1 to 3 are loaded from the database by position. Only the children up to childcount
     * are set and the rest stay null. Each one is passed as the STUDENT extra to the per-child
     * screens.
     */
    private Student stud1,stud2,stud3;
    /**
     * Header variants for one child (or none), two children and three children; onCreate makes
     * exactly one of them visible when the count is from 0 to 3.
     */
    private LinearLayout profile_1,profile_2,profile_3;
    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint.
     */
    private long exitTime = 0;
    CommonClass common;
    /**
     * menu_name and menu_icon are parallel lists: index i of each forms one grid tile. The adapter
     * holds both lists, so they are cleared and refilled in place, never replaced.
     */
    List<String> menu_name;
    /**
     * The last parsed server reply, written by the background task.
     */
    JSONObject jsonObjectDesignPosts;
    List<Student> arrayOfStudents;
    /**
     * jsonArrayNotiList is reused for both the parents_permissions array and the app_permissions
     * array; only the first element of each is read.
     */
    JSONArray jsonArrayStudentList,jsonArrayNotiList;
    List<Integer> menu_icon;
    /**
     * Handles the local "registrationComplete" and "pushNotification" broadcasts. It is registered
     * in onResume and removed in onPause, so it hears them only while this screen is in front.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * Builds the header and grid from data already stored on the device, so the screen fills
     * without a network; the server refresh runs afterwards, and the grid is rebuilt when it
     * returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent);
        // The next line marks the notice TextView as selected, because a TextView only scrolls its
        // marquee while it is selected.
        parent_view = findViewById(R.id.main_content);
        ((TextView) findViewById(R.id.marque_scrolling_text)).setSelected(true);
        db = new DatabaseHandler(this);
        // initToolbar must run before anything uses the action bar; it installs the toolbar and
        // sets the app name as the title.
        initToolbar();
        // Set to empty so that the contains checks in the call-school dialog never see null for
        // child counts that leave them unset.
        classnam1 = classnam2 = classnam3 = "";
        common = new CommonClass(this);
        TextView student_name = findViewById(R.id.student_name);
        marque_scrolling_text = findViewById(R.id.marque_scrolling_text);
        TextView stu_parent = findViewById(R.id.stu_parent);
        TextView stu_roll = findViewById(R.id.stu_roll);
        TextView stu_class = findViewById(R.id.stu_class);
        TextView stu_phone = findViewById(R.id.stu_phone);
        TextView stu_email = findViewById(R.id.stu_email);
        ImageView profile_img = findViewById(R.id.profile_img);
        TextView stu_name = findViewById(R.id.stu_name);
        ImageView profile_img2 =  findViewById(R.id.profile_img2);
        ImageView profile_img22 =  findViewById(R.id.profile_img22);
        TextView stu_name2 = findViewById(R.id.stu_name2);
        ImageView profile_img3 =  findViewById(R.id.profile_img3);
        ImageView profile_img33 =  findViewById(R.id.profile_img33);
        ImageView profile_img333 =  findViewById(R.id.profile_img333);
        TextView stu_name3 = findViewById(R.id.stu_name3);
        profile_1 = findViewById(R.id.profile_1);
        profile_2 = findViewById(R.id.profile_2);
        profile_3 = findViewById(R.id.profile_3);
        // Values saved in the session by earlier screens; the key and user id authenticate the
        // home request further below.
        authkey = common.getSession(ConstValue.USER_AUTHKEY);
        center_name = common.getSession(ConstValue.CENTRE_NAME);
        user_type = common.getSession(ConstValue.USER_TYPE);
        user_id = common.getSession(ConstValue.USER_ID);
        // Child count stored by the last successful home request; it picks the header layout and
        // decides which children are loaded.
        childcount = common.getSessionint(ConstValue.TOTAL_CHILD);
        push_name = common.getSession(ConstValue.PUSH_NAME);
        // A value above 0 is needed, together with the tracking flag, for the tracking tile to
        // appear.
        havetracking = common.getSessionint(ConstValue.NEED_TRACKING);
        lastnotification = common.getSession(ConstValue.NOTIFICATION);
        // A stored notice shorter than two characters, such as an empty one, hides the marquee. A
        // longer notice is shown after a run of leading spaces, so the scrolling text begins after
        // a gap.
        if (lastnotification.length() < 2) {
            marque_scrolling_text.setVisibility(View.GONE);
        } else {
            marque_scrolling_text.setText("          " + common.getSession(ConstValue.NOTIFICATION));
        }
        menu_icon = new ArrayList<>();
        menu_name = new ArrayList<>();
        String name_child,roll,class_name;
        // The parent's own details come straight from the session; the child details are filled in
        // below.
        stu_parent.setText("Parent: "+common.getSession(ConstValue.USER_NAME));
        stu_phone.setText("Phone: "+common.getSession(ConstValue.PHONE));
        stu_email.setText("Email: "+common.getSession(ConstValue.EMAIL));
        try {
            // Installed version code, later compared with the server's app_version. If the lookup
            // throws, appversion stays 0 and any positive server version triggers the update
            // prompt.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            appversion = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Read once here, before the options menu is created, and shown as the badge number there.
        notifCount = db.getnewcount();
        // Starts as the parent's name. Each branch for 0 to 3 children overwrites it, so for any
        // other count the header keeps the parent's name, with a blank roll and class.
        name_child = common.getSession(ConstValue.USER_NAME);
        // One branch per supported child count. Each branch loads children 1 to n from the
        // database, draws each photo, and joins names, rolls and classes with ", " for the summary
        // lines. For example, two children in classes V and VII give class_name "V, VII".
        if(childcount==0){
            profile_1.setVisibility(View.VISIBLE);
            profile_2.setVisibility(View.GONE);
            profile_3.setVisibility(View.GONE);
            name_child = "No Child Added!";
            roll = "-";
            classnam1 = class_name = "-";
            stu_name.setText("No Child Added!");
            // With no child, a default picture and "-" values are shown. stud1 stays null, and
            // only the call-school tile can reach the grid.
            Picasso.with(this)
                    .load(R.drawable.boy)
                    .resize(100, 100)
                    .transform(new CircleTransform())
                    .into(profile_img);
        }else if(childcount==1){
            profile_1.setVisibility(View.VISIBLE);
            profile_2.setVisibility(View.GONE);
            profile_3.setVisibility(View.GONE);
            stud1 = db.getStudentdetails(1);
            name_child = stud1.getName();
            roll = stud1.getRoll();
            class_name = stud1.getClass_name();
            classnam1 = class_name;
            stu_name.setText(name_child);
            // A student with have_image 1 loads STUDENT_PHOTO + student_id + ".jpg", so id 42
            // gives STUDENT_PHOTO + "42.jpg". The launcher icon shows while it loads and ic_people
            // shows if loading fails. Otherwise the built-in boy picture is used for sex "male"
            // and the girl picture for any other value. Each picture is resized to 100 by 100 and
            // cropped by CircleTransform, and the same rule repeats for every child below and in
            // the chooser dialog.
            if(stud1.getHave_image() == 1){
                String url = ConstValue.STUDENT_PHOTO + stud1.getStudent_id() + ".jpg";
                Picasso.with(this)
                        .load(url)
                        .resize(100, 100)
                        .error(R.drawable.ic_people)
                        .placeholder(R.drawable.ic_launcher)
                        .transform(new CircleTransform())
                        .into(profile_img);
            }else{
                if(stud1.getSex().equals("male")){
                    Picasso.with(this)
                            .load(R.drawable.boy)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(profile_img);
                }else{
                    Picasso.with(this)
                            .load(R.drawable.girl)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(profile_img);
                }
            }
        }else if(childcount==2){
            // Two children share profile_2, which holds one picture per child and one joined name
            // line.
            profile_2.setVisibility(View.VISIBLE);
            profile_1.setVisibility(View.GONE);
            profile_3.setVisibility(View.GONE);
            stud1 = db.getStudentdetails(1);
            name_child = stud1.getName();
            roll = stud1.getRoll();
            class_name = stud1.getClass_name();
            if(stud1.getHave_image() == 1){
                String url = ConstValue.STUDENT_PHOTO + stud1.getStudent_id() + ".jpg";
                Picasso.with(this)
                        .load(url)
                        .resize(100, 100)
                        .error(R.drawable.ic_people)
                        .placeholder(R.drawable.ic_launcher)
                        .transform(new CircleTransform())
                        .into(profile_img2);
            }else{
                if(stud1.getSex().equals("male")){
                    Picasso.with(this)
                            .load(R.drawable.boy)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(profile_img2);
                }else{
                    Picasso.with(this)
                            .load(R.drawable.girl)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(profile_img2);
                }
            }
            // The second child's values are appended after the first child's with ", ", so the
            // order in the summary follows the database positions.
            stud2 = db.getStudentdetails(2);
            name_child = name_child + ", " +stud2.getName();
            roll = roll + ", " +stud2.getRoll();
            class_name = class_name + ", " +stud2.getClass_name();
            // classnam2 takes both class names joined, for example "IX, XI"; classnam1 stays empty
            // in this branch.
            classnam2 = class_name;
            stu_name2.setText(name_child);
            if(stud2.getHave_image() == 1){
                String url = ConstValue.STUDENT_PHOTO + stud2.getStudent_id() + ".jpg";
                Picasso.with(this)
                        .load(url)
                        .resize(100, 100)
                        .error(R.drawable.ic_people)
                        .placeholder(R.drawable.ic_launcher)
                        .transform(new CircleTransform())
                        .into(profile_img22);
            }else{
                if(stud2.getSex().equals("male")){
                    Picasso.with(this)
                            .load(R.drawable.boy)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(profile_img22);
                }else{
                    Picasso.with(this)
                            .load(R.drawable.girl)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(profile_img22);
                }
            }
        }else if(childcount==3){
            // Three children use profile_3, which has three pictures and one name line joining all
            // three names.
            profile_3.setVisibility(View.VISIBLE);
            profile_1.setVisibility(View.GONE);
            profile_2.setVisibility(View.GONE);
            stud1 = db.getStudentdetails(1);
            name_child = stud1.getName();
            roll = stud1.getRoll();
            class_name = stud1.getClass_name();
            if(stud1.getHave_image() == 1){
                String url = ConstValue.STUDENT_PHOTO + stud1.getStudent_id() + ".jpg";
                Picasso.with(this)
                        .load(url)
                        .resize(100, 100)
                        .error(R.drawable.ic_people)
                        .placeholder(R.drawable.ic_launcher)
                        .transform(new CircleTransform())
                        .into(profile_img3);
            }else{
                if(stud1.getSex().equals("male")){
                    Picasso.with(this)
                            .load(R.drawable.boy)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(profile_img3);
                }else{
                    Picasso.with(this)
                            .load(R.drawable.girl)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(profile_img3);
                }
            }
            stud2 = db.getStudentdetails(2);
            name_child = name_child + ", " +stud2.getName();
            roll = roll + ", " +stud2.getRoll();
            class_name = class_name + ", " +stud2.getClass_name();
            if(stud2.getHave_image() == 1){
                String url = ConstValue.STUDENT_PHOTO + stud2.getStudent_id() + ".jpg";
                Picasso.with(this)
                        .load(url)
                        .resize(100, 100)
                        .error(R.drawable.ic_people)
                        .placeholder(R.drawable.ic_launcher)
                        .transform(new CircleTransform())
                        .into(profile_img33);
            }else{
                if(stud2.getSex().equals("male")){
                    Picasso.with(this)
                            .load(R.drawable.boy)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(profile_img33);
                }else{
                    Picasso.with(this)
                            .load(R.drawable.girl)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(profile_img33);
                }
            }
            stud3 = db.getStudentdetails(3);
            name_child = name_child + ", " +stud3.getName();
            roll = roll + ", " +stud3.getRoll();
            class_name = class_name + ", " +stud3.getClass_name();
            // classnam3 holds all three class names joined, and the call-school check searches
            // this string for the three-child case.
            classnam3 = class_name;
            stu_name3.setText(name_child);

            if(stud3.getHave_image() == 1){
                String url = ConstValue.STUDENT_PHOTO + stud3.getStudent_id() + ".jpg";
                Picasso.with(this)
                        .load(url)
                        .resize(100, 100)
                        .error(R.drawable.ic_people)
                        .placeholder(R.drawable.ic_launcher)
                        .transform(new CircleTransform())
                        .into(profile_img333);
            }else{
                if(stud3.getSex().equals("male")){
                    Picasso.with(this)
                            .load(R.drawable.boy)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(profile_img333);
                }else{
                    Picasso.with(this)
                            .load(R.drawable.girl)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(profile_img333);
                }
            }
        }else{
            // For more than three children nothing is loaded and roll and class are blank; the
            // three layouts keep the visibility they have in the layout file.
            class_name = roll = "";
        }
        // Summary lines under the header, for example "Roll No: 5, 12" for two children.
        student_name.setText(name_child);
        stu_roll.setText("Roll No: "+roll);
        stu_class.setText("Class: "+class_name);
        // Fills the two lists from the stored flags before the adapter is built on them, so the
        // first grid reflects the flags saved by the last successful request.
        Reloadicons();
        GridView gridView = (GridView) findViewById(R.id.gridView);
        // The adapter keeps references to menu_name and menu_icon, which is why later refreshes
        // only need notifyDataSetChanged after the lists are refilled.
        adapter = new MenuAdapter(getApplicationContext(), menu_name, menu_icon);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The tile is identified by its label, not its position, so Reloadicons can add or
                // skip tiles in any order without breaking this dispatch.
                String name = menu_name.get(position);
                // Only "parent" and "teacher" users get actions; any other user type ignores taps.
                if(user_type.equals("parent")){
                    if (name.equals(getString(R.string.menu_notice))) {
                        Intent intent = new Intent(getApplicationContext(), ActivityNoticeboard.class);
                        startActivity(intent);
                    }else if (name.equals(getString(R.string.menu_hw))) {
                        // For per-child screens, stud1 is sent directly when there is one child;
                        // otherwise select_children lets the user pick a child. Page codes are 1
                        // homework, 2 notes, 3 attendance, 4 videos, 5 exams, 6 timetable and 7
                        // fees, and they must match select_children's branches. These tiles exist
                        // only when childcount is above 0, so the chooser opens only with two or
                        // more children.
                        if(childcount==1){
                            Intent intent = new Intent(getApplicationContext(), ActivityHomework_Cal.class);
                            intent.putExtra("STUDENT",stud1);
                            startActivity(intent);
                        }else{
                            select_children(childcount,1);
                        }
                    }else if (name.equals(getString(R.string.menu_notes))) {
                        if(childcount==1){
                            Intent intent = new Intent(getApplicationContext(), ActivityNotes_new.class);
                            intent.putExtra("STUDENT",stud1);
                            startActivity(intent);
                        }else{
                            select_children(childcount,2);
                        }
                    }else if (name.equals(getString(R.string.menu_attendence))) {
                        if(childcount==1){
                            Intent intent = new Intent(getApplicationContext(), ActivityAttendance.class);
                            intent.putExtra("STUDENT",stud1);
                            startActivity(intent);
                        }else{
                            select_children(childcount,3);
                        }
                    }else if (name.equals(getString(R.string.menu_videos))) {
                        if(childcount==1){
                            Intent intent = new Intent(getApplicationContext(), ActivityVideos.class);
                            intent.putExtra("STUDENT",stud1);
                            // The videos and timetable screens also receive fromuser "parent"
                            // alongside the student.
                            intent.putExtra("fromuser","parent");
                            startActivity(intent);
                        }else{
                            select_children(childcount,4);
                        }
                    }else if (name.equals(getString(R.string.menu_exam))) {
                        if(childcount==1){
                            Intent intent = new Intent(getApplicationContext(), ActivityExams.class);
                            intent.putExtra("STUDENT",stud1);
                            startActivity(intent);
                        }else{
                            select_children(childcount,5);
                        }
                    }else if (name.equals(getString(R.string.menu_gallery))) {
                        Intent intent = new Intent(getApplicationContext(), ActivityGallery.class);
                        startActivity(intent);
                    }else if (name.equals(getString(R.string.menu_activities))) {
                        Intent intent = new Intent(getApplicationContext(), ActivityActivities.class);
                        startActivity(intent);
                    }else if (name.equals(getString(R.string.menu_events))) {
                        Intent intent = new Intent(getApplicationContext(), ActivityEvents.class);
                        startActivity(intent);
                    }else if (name.equals(getString(R.string.menu_teacher))) {
                        Intent intent = new Intent(getApplicationContext(), ActivityTeachers.class);
                        startActivity(intent);
                    }else if (name.equals(getString(R.string.menu_topstudents))) {
                        Intent intent = new Intent(getApplicationContext(), ActivityTopStudents.class);
                        startActivity(intent);
                    }else if (name.equals(getString(R.string.menu_contact))) {
                        // Call-school tile: the dialog asks for confirmation before any dialer
                        // opens.
                        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityParent.this);
                        builder.setTitle(getString(R.string.app_name));
                        builder.setIcon(R.drawable.ic_launcher);
                        builder.setMessage("Do you want to Call the School?");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Classes XI/XII are reached through a separate school number
                                if (classnam1.contains("XI") || classnam1.contains("XII") || classnam2.contains("XI") || classnam2.contains("XII") || classnam3.contains("XI") || classnam3.contains("XII")) {
                                    // Because classnam2 and classnam3 hold joined names, one
                                    // matching child is enough. Two children in X and XI give "X,
                                    // XI", which contains "XI", so school_phone1 is used. The
                                    // check is a plain substring search. ACTION_DIAL opens the
                                    // dialer with the number filled in and leaves placing the call
                                    // to the user.
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    intent.setData(Uri.parse("tel:" + getString(R.string.school_phone1)));
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    intent.setData(Uri.parse("tel:" + getString(R.string.school_phone)));
                                    startActivity(intent);
                                }
                            }
                        });

                        // Cancel only closes the dialog.
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                    }else if (name.equals(getString(R.string.menu_timetable))) {
                        if(childcount==1){
                            Intent intent = new Intent(getApplicationContext(), ActivityTimetable.class);
                            intent.putExtra("STUDENT",stud1);
                            intent.putExtra("fromuser","parent");
                            startActivity(intent);
                        }else{
                            select_children(childcount,6);
                        }
                    }else if (name.equals(getString(R.string.menu_fees))) {
                        if(childcount==1){
                            Intent intent = new Intent(getApplicationContext(), ActivityFees.class);
                            intent.putExtra("STUDENT",stud1);
                            startActivity(intent);
                        }else{
                            select_children(childcount,7);
                        }
                    }else if (name.equals(getString(R.string.menu_feedback))) {
                        Intent intent = new Intent(getApplicationContext(), ActivityFeedback.class);
                        startActivity(intent);
                    }else if (name.equals(getString(R.string.menu_social))) {
                        // Opens a small dialog with the school's social links.
                        show_social_dialog();
                    }else if (name.equals(getString(R.string.menu_tracking))) {
                        // Tracking opens only with a network connection; otherwise an error toast
                        // is shown and nothing starts.
                        if (JsonUtils.isNetworkAvailable(ActivityParent.this)) {
                        Intent intent = new Intent(getApplicationContext(), ActivityTracking.class);
                        startActivity(intent);
                        }else{
                            Toasty.error(ActivityParent.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                        }
                    }
                }else if(user_type.equals("teacher")){
                    // Teachers can act only on the notice tile; taps on every other tile are
                    // ignored.
                    if (name.equals(getString(R.string.menu_notice))) {
                        Intent intent = new Intent(getApplicationContext(), ActivityNoticeboard.class);
                        startActivity(intent);
                    }
                }
            }
        });
        // Tapping the scrolling notice opens the full notice board.
        marque_scrolling_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ActivityNoticeboard.class);
                startActivity(intent);
            }
        });
        // Falls back to "0" when nothing is stored; a successful request later overwrites the
        // stored running_year.
        running_year = common.getSession(ConstValue.RUNNING_YEAR);
        if(running_year.isEmpty()){
            running_year = "0";
        }
        // Starts from the stored token; the token callback below may replace it.
        push_token = common.getSession(ConstValue.PUSH_TOKEN);
        // The home request runs only with a network; offline, the screen keeps the stored data and
        // mAuthTask stays null.
        if (JsonUtils.isNetworkAvailable(ActivityParent.this)) {
            mAuthTask = new MainpageTask();
            mAuthTask.execute((Void) null);
        }

        // Fetches the current instance token asynchronously and replaces push_token on success,
        // while failure keeps the stored value. The request task reads push_token when
        // doInBackground runs, so it sends whichever value is current at that moment.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {return;}
                        push_token = task.getResult().getToken();
                    }
                });

        // Subscribes to the topic named by the stored PUSH_NAME.
        FirebaseMessaging.getInstance().subscribeToTopic(push_name);
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // On "registrationComplete" the topic subscription is repeated and PUSH_SUB is
                // recorded as "done".
                if (intent.getAction().equals("registrationComplete")) {
                    FirebaseMessaging.getInstance().subscribeToTopic(push_name);
                    common.setSession(ConstValue.PUSH_SUB,"done");
                } else if (intent.getAction().equals("pushNotification")) {
                    String message = intent.getStringExtra("message");
                    Toasty.success(getApplicationContext(), "New Notification: " + message, Toast.LENGTH_LONG).show();
                }
            }
        };
        Tools.systemBarLolipop(this);
    }

    /**
     * cancel(true) interrupts the request if it is running and stops onPostExecute from running
     * for this destroyed screen.
     */
    @Override
    protected void onDestroy() {
        if (mAuthTask != null) {
            mAuthTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Both buttons dismiss the dialog first, then open a link read from string resources with
     * ACTION_VIEW, so any app that handles that URI can show it.
     */
    private void show_social_dialog(){
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_social);
        // The width is forced to the full screen by copying the window's attributes, changing
        // width and height, and applying them after show().
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        final MaterialRippleLayout b1 = dialog.findViewById(R.id.button1);
        final MaterialRippleLayout b2 = dialog.findViewById(R.id.button2);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Uri url = Uri.parse(getString(R.string.school_fb));
                Intent intent = new Intent(Intent.ACTION_VIEW, url);
                startActivity(intent);
            }
        });
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Uri url = Uri.parse(getString(R.string.school_insta));
                Intent intent = new Intent(Intent.ACTION_VIEW, url);
                startActivity(intent);
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * count chooses whether two or three rows are shown, and topage is the page code from the tile
     * handler. Each row dismisses the dialog and opens that page for its own child.
     */
    private void select_children(int count, int topage){
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_children);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The close icon and the OK text only dismiss the dialog; neither opens a page.
        ImageView bt_close = (ImageView) dialog.findViewById(R.id.bt_close);
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView ok = (TextView) dialog.findViewById(R.id.ok_txt);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        final MaterialRippleLayout child1 = (MaterialRippleLayout) dialog.findViewById(R.id.child1);
        final MaterialRippleLayout child2 = (MaterialRippleLayout) dialog.findViewById(R.id.child2);
        final MaterialRippleLayout child3 = (MaterialRippleLayout) dialog.findViewById(R.id.child3);
        // Row one sends stud1, and rows two and three send stud2 and stud3. A topage outside 1 to
        // 7 only dismisses the dialog.
        child1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(topage==1){
                    Intent intent = new Intent(getApplicationContext(), ActivityHomework_Cal.class);
                    intent.putExtra("STUDENT",stud1);
                    startActivity(intent);
                }else if(topage==2){
                    Intent intent = new Intent(getApplicationContext(), ActivityNotes_new.class);
                    intent.putExtra("STUDENT",stud1);
                    startActivity(intent);
                }else if(topage==3){
                    Intent intent = new Intent(getApplicationContext(), ActivityAttendance.class);
                    intent.putExtra("STUDENT",stud1);
                    startActivity(intent);
                }else if(topage==4){
                    Intent intent = new Intent(getApplicationContext(), ActivityVideos.class);
                    intent.putExtra("STUDENT",stud1);
                    intent.putExtra("fromuser","parent");
                    startActivity(intent);
                }else if(topage==5){
                    Intent intent = new Intent(getApplicationContext(), ActivityExams.class);
                    intent.putExtra("STUDENT",stud1);
                    startActivity(intent);
                }else if(topage==6){
                    Intent intent = new Intent(getApplicationContext(), ActivityTimetable.class);
                    intent.putExtra("STUDENT",stud1);
                    intent.putExtra("fromuser","parent");
                    startActivity(intent);
                }else if(topage==7){
                    Intent intent = new Intent(getApplicationContext(), ActivityFees.class);
                    intent.putExtra("STUDENT",stud1);
                    startActivity(intent);
                }
            }
        });
        child2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(topage==1){
                    Intent intent = new Intent(getApplicationContext(), ActivityHomework_Cal.class);
                    intent.putExtra("STUDENT",stud2);
                    startActivity(intent);
                }else if(topage==2){
                    Intent intent = new Intent(getApplicationContext(), ActivityNotes_new.class);
                    intent.putExtra("STUDENT",stud2);
                    startActivity(intent);
                }else if(topage==3){
                    Intent intent = new Intent(getApplicationContext(), ActivityAttendance.class);
                    intent.putExtra("STUDENT",stud2);
                    startActivity(intent);
                }else if(topage==4){
                    Intent intent = new Intent(getApplicationContext(), ActivityVideos.class);
                    intent.putExtra("STUDENT",stud2);
                    intent.putExtra("fromuser","parent");
                    startActivity(intent);
                }else if(topage==5){
                    Intent intent = new Intent(getApplicationContext(), ActivityExams.class);
                    intent.putExtra("STUDENT",stud2);
                    startActivity(intent);
                }else if(topage==6){
                    Intent intent = new Intent(getApplicationContext(), ActivityTimetable.class);
                    intent.putExtra("STUDENT",stud2);
                    intent.putExtra("fromuser","parent");
                    startActivity(intent);
                }else if(topage==7){
                    Intent intent = new Intent(getApplicationContext(), ActivityFees.class);
                    intent.putExtra("STUDENT",stud2);
                    startActivity(intent);
                }
            }
        });
        child3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(topage==1){
                    Intent intent = new Intent(getApplicationContext(), ActivityHomework_Cal.class);
                    intent.putExtra("STUDENT",stud3);
                    startActivity(intent);
                }else if(topage==2){
                    Intent intent = new Intent(getApplicationContext(), ActivityNotes_new.class);
                    intent.putExtra("STUDENT",stud3);
                    startActivity(intent);
                }else if(topage==3){
                    Intent intent = new Intent(getApplicationContext(), ActivityAttendance.class);
                    intent.putExtra("STUDENT",stud3);
                    startActivity(intent);
                }else if(topage==4){
                    Intent intent = new Intent(getApplicationContext(), ActivityVideos.class);
                    intent.putExtra("STUDENT",stud3);
                    intent.putExtra("fromuser","parent");
                    startActivity(intent);
                }else if(topage==5){
                    Intent intent = new Intent(getApplicationContext(), ActivityExams.class);
                    intent.putExtra("STUDENT",stud3);
                    startActivity(intent);
                }else if(topage==6){
                    Intent intent = new Intent(getApplicationContext(), ActivityTimetable.class);
                    intent.putExtra("STUDENT",stud3);
                    intent.putExtra("fromuser","parent");
                    startActivity(intent);
                }else if(topage==7){
                    Intent intent = new Intent(getApplicationContext(), ActivityFees.class);
                    intent.putExtra("STUDENT",stud3);
                    startActivity(intent);
                }
            }
        });

        ImageView image1 = (ImageView) dialog.findViewById(R.id.image1);
        ImageView image2 = (ImageView) dialog.findViewById(R.id.image2);
        ImageView image3 = (ImageView) dialog.findViewById(R.id.image3);
        TextView stu_name1 = (TextView) dialog.findViewById(R.id.stu_name1);
        TextView stu_name2 = (TextView) dialog.findViewById(R.id.stu_name2);
        TextView stu_name3 = (TextView) dialog.findViewById(R.id.stu_name3);
        TextView stu_class1 = (TextView) dialog.findViewById(R.id.stu_class1);
        TextView stu_class2 = (TextView) dialog.findViewById(R.id.stu_class2);
        TextView stu_class3 = (TextView) dialog.findViewById(R.id.stu_class3);



        // A count of 2 hides the third row; any other count fills all three rows from stud1 to
        // stud3.
        if(count==2){
            child1.setVisibility(View.VISIBLE);
            child2.setVisibility(View.VISIBLE);
            child3.setVisibility(View.GONE);
            stu_name1.setText(stud1.getName());
            stu_name2.setText(stud2.getName());
            stu_class1.setText(stud1.getClass_name());
            stu_class2.setText(stud2.getClass_name());

            // Row pictures follow the same photo, boy or girl rule as the header, at the same 100
            // by 100 circular size.
            if(stud1.getHave_image() == 1){
                String url = ConstValue.STUDENT_PHOTO + stud1.getStudent_id() + ".jpg";
                Picasso.with(this)
                        .load(url)
                        .resize(100, 100)
                        .error(R.drawable.ic_people)
                        .placeholder(R.drawable.ic_launcher)
                        .transform(new CircleTransform())
                        .into(image1);
            }else{
                if(stud1.getSex().equals("male")){
                    Picasso.with(this)
                            .load(R.drawable.boy)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(image1);
                }else{
                    Picasso.with(this)
                            .load(R.drawable.girl)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(image1);
                }
            }

            if(stud2.getHave_image() == 1){
                String url = ConstValue.STUDENT_PHOTO + stud2.getStudent_id() + ".jpg";
                Picasso.with(this)
                        .load(url)
                        .resize(100, 100)
                        .error(R.drawable.ic_people)
                        .placeholder(R.drawable.ic_launcher)
                        .transform(new CircleTransform())
                        .into(image2);
            }else{
                if(stud2.getSex().equals("male")){
                    Picasso.with(this)
                            .load(R.drawable.boy)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(image2);
                }else{
                    Picasso.with(this)
                            .load(R.drawable.girl)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(image2);
                }
            }
        }else{
            child1.setVisibility(View.VISIBLE);
            child2.setVisibility(View.VISIBLE);
            child3.setVisibility(View.VISIBLE);
            stu_name1.setText(stud1.getName());
            stu_name2.setText(stud2.getName());
            stu_name3.setText(stud3.getName());
            stu_class1.setText(stud1.getClass_name());
            stu_class2.setText(stud2.getClass_name());
            stu_class3.setText(stud3.getClass_name());

            if(stud1.getHave_image() == 1){
                String url = ConstValue.STUDENT_PHOTO + stud1.getStudent_id() + ".jpg";
                Picasso.with(this)
                        .load(url)
                        .resize(100, 100)
                        .error(R.drawable.ic_people)
                        .placeholder(R.drawable.ic_launcher)
                        .transform(new CircleTransform())
                        .into(image1);
            }else{
                if(stud1.getSex().equals("male")){
                    Picasso.with(this)
                            .load(R.drawable.boy)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(image1);
                }else{
                    Picasso.with(this)
                            .load(R.drawable.girl)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(image1);
                }
            }

            if(stud2.getHave_image() == 1){
                String url = ConstValue.STUDENT_PHOTO + stud2.getStudent_id() + ".jpg";
                Picasso.with(this)
                        .load(url)
                        .resize(100, 100)
                        .error(R.drawable.ic_people)
                        .placeholder(R.drawable.ic_launcher)
                        .transform(new CircleTransform())
                        .into(image2);
            }else{
                if(stud2.getSex().equals("male")){
                    Picasso.with(this)
                            .load(R.drawable.boy)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(image2);
                }else{
                    Picasso.with(this)
                            .load(R.drawable.girl)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(image2);
                }
            }

            if(stud3.getHave_image() == 1){
                String url = ConstValue.STUDENT_PHOTO + stud3.getStudent_id() + ".jpg";
                Picasso.with(this)
                        .load(url)
                        .resize(100, 100)
                        .error(R.drawable.ic_people)
                        .placeholder(R.drawable.ic_launcher)
                        .transform(new CircleTransform())
                        .into(image3);
            }else{
                if(stud3.getSex().equals("male")){
                    Picasso.with(this)
                            .load(R.drawable.boy)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(image3);
                }else{
                    Picasso.with(this)
                            .load(R.drawable.girl)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(image3);
                }
            }
        }
        // The attributes are applied after show(), once the dialog window is displayed.
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Back must be pressed twice within 2000 ms to finish. A press at 10000 ms shows the hint and
     * stores 10000. A press at 11500 ms is 1500 ms later, so the screen finishes. A press at 13000
     * ms would instead show the hint again.
     */
    public void doExitApp() {
        if ((System.currentTimeMillis() - this.exitTime) > 2000) {
            Toasty.info(this, getResources().getString(R.string.press_again_exit_app), Toast.LENGTH_SHORT, true).show();
            this.exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }
    /**
     * Back is routed through the double-press check instead of closing at once.
     */
    @Override
    public void onBackPressed() {
        doExitApp();
    }

    /**
     * The receiver is registered twice, once per action filter.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));
        // Called on every resume, including the first one after onCreate.
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // One unregister call removes both registrations made in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
    }

    /**
     * getSupportActionBar returns the toolbar just installed, so actionBar is set for the title
     * call.
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.app_name));
    }

    /**
     * Appends one tile for each stored flag equal to "on"; any other value skips that tile. The
     * lists are not cleared here, so callers must clear them first, as onPostExecute does, or
     * tiles repeat. For example, with one child, only homework and fees on, and call school off,
     * the tiles are homework, fees and social.
     */
    private void Reloadicons() {
        // Child tiles, social included, appear only when there is at least one child; call school
        // is the one tile that does not depend on the count.
        if(childcount > 0) {
            if (common.getSession(ConstValue.APP_NOTICEBOARD).equals("on")) {
                menu_icon.add(R.drawable.ic_noticeboard);
                menu_name.add(getString(R.string.menu_notice));
            }
            if (common.getSession(ConstValue.APP_HOMEWORK).equals("on")) {
                menu_icon.add(R.drawable.ic_homework);
                menu_name.add(getString(R.string.menu_hw));
            }
            if (common.getSession(ConstValue.APP_ATTENDANCE).equals("on")) {
                menu_icon.add(R.drawable.ic_attendance);
                menu_name.add(getString(R.string.menu_attendence));
            }
            if (common.getSession(ConstValue.APP_NOTES).equals("on")) {
                menu_icon.add(R.drawable.ic_notes);
                menu_name.add(getString(R.string.menu_notes));
            }
            if (common.getSession(ConstValue.APP_VIDEONOTES).equals("on")) {
                menu_icon.add(R.drawable.ic_videos);
                menu_name.add(getString(R.string.menu_videos));
            }
            if (common.getSession(ConstValue.APP_EXAMS).equals("on")) {
                menu_icon.add(R.drawable.ic_marks);
                menu_name.add(getString(R.string.menu_exam));
            }
            if (common.getSession(ConstValue.APP_TOPSTUDENTS).equals("on")) {
                menu_icon.add(R.drawable.ic_top);
                menu_name.add(getString(R.string.menu_topstudents));
            }
            if (common.getSession(ConstValue.APP_FEES).equals("on")) {
                menu_icon.add(R.drawable.ic_fees);
                menu_name.add(getString(R.string.menu_fees));
            }
            if (common.getSession(ConstValue.APP_EVENTS).equals("on")) {
                menu_icon.add(R.drawable.ic_events);
                menu_name.add(getString(R.string.menu_events));
            }
            if (common.getSession(ConstValue.APP_TIMETABLE).equals("on")) {
                menu_icon.add(R.drawable.ic_timetable);
                menu_name.add(getString(R.string.menu_timetable));
            }
            if (common.getSession(ConstValue.APP_GALLERY).equals("on")) {
                menu_icon.add(R.drawable.ic_gallery);
                menu_name.add(getString(R.string.menu_gallery));
            }
            if (common.getSession(ConstValue.APP_ACTIVITIES).equals("on")) {
                menu_icon.add(R.drawable.ic_activities);
                menu_name.add(getString(R.string.menu_activities));
            }
            // This flag uses the literal key "view_teachers_per", the same key the task writes
            // from parents_permissions.
            if (common.getSession("view_teachers_per").equals("on")) {
                menu_icon.add(R.drawable.ic_teacher);
                menu_name.add(getString(R.string.menu_teacher));
            }
            // Tracking needs both the server flag and havetracking above 0, meaning a child with a
            // GPS device id was seen.
            if (common.getSession(ConstValue.APP_TRACKING).equals("on") && havetracking > 0) {
                menu_icon.add(R.drawable.ic_tracking);
                menu_name.add(getString(R.string.menu_tracking));
            }
            if (common.getSession(ConstValue.APP_FEEDBACK).equals("on")) {
                menu_icon.add(R.drawable.ic_feedback);
                menu_name.add(getString(R.string.menu_feedback));
            }
            // The social tile has no flag and is always added when there is a child.
            menu_icon.add(R.drawable.ic_social);
            menu_name.add(getString(R.string.menu_social));
        }
        if (common.getSession(ConstValue.APP_CALLSCHOOL).equals("on")) {
            menu_icon.add(R.drawable.ic_contact);
            menu_name.add(getString(R.string.menu_contact));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The badge shows notifCount as read in onCreate.
        ActionItemBadge.update(this, menu.findItem(R.id.item_noti), ContextCompat.getDrawable(this, R.drawable.ic_notif), ActionItemBadge.BadgeStyles.BLUE, notifCount);

        return true;
    }
    /**
     * The notification item opens the notifications screen; every item is still passed to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.item_noti) {
            Intent i = new Intent(getApplicationContext(), ActivityNotifications.class);
            startActivity(i);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the home data in the background, stores it in the session and database, and returns
     * a status string for onPostExecute. That string is "success", another server status such as
     * "keyerror", or "failed" for a null reply, an I/O error, or a missing or mistyped JSON field.
     */
    public class MainpageTask extends AsyncTask<Void, Void, String> {
        /**
         * Holds the server's status, and is returned at the end when no exception occurs.
         */
        String responseString = null;
        @Override
        protected String doInBackground(Void... param) {
            try {
                Map<String, String> data = new HashMap<>();
                data.put("authentication_key", authkey);
                data.put("user_type", user_type);
                // An empty token leaves push_key out of the request.
                if (!push_token.isEmpty()) {
                    data.put("push_key", push_token);
                }
                // The user type and id are appended to the endpoint path, so a parent with id 15
                // gives MAINPAGE_TASK + "parent/15".
                String URL = ConstValue.MAINPAGE_TASK+user_type+"/"+user_id;
                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(URL,data);

                if (jsonObjectDesignPosts==null) {
                    // A null response sets the count to -1, so onPostExecute skips the
                    // no-children branch and shows the "failed" message.
                    childcounts = -1;
                    return "failed";
                }
                // Any status other than "success" is returned as it is, with nothing stored.
                responseString=jsonObjectDesignPosts.getString("status");
                if(responseString.equals("success")){
                    // These session writes come before the menu is rebuilt, so onPostExecute's
                    // Reloadicons reads the new values.
                    common.setSession(ConstValue.RUNNING_YEAR, jsonObjectDesignPosts.getString("running_year"));
                    common.setSession(ConstValue.SCHOOL_START_DATE, jsonObjectDesignPosts.getString("school_start_timestamp"));
                    webapp_ver = jsonObjectDesignPosts.getInt("app_version");
                    common.setSession(ConstValue.NOTIFICATION,jsonObjectDesignPosts.getString("notice"));
                    // Only the exact string "true" sets SEND_TOKEN to 1; other values leave it
                    // unchanged.
                    String present = jsonObjectDesignPosts.getString("got_push_key");
                    if(present.equals("true")){
                        common.setSessionint(ConstValue.SEND_TOKEN,1);
                    }
                    // getJSONArray throws when a key is missing, which leads to the catch and
                    // "failed". Session writes made before that point stay in place.
                    int notilength = jsonObjectDesignPosts.getJSONArray("parents_permissions").length();
                    if(notilength>0) {
                        jsonArrayNotiList = jsonObjectDesignPosts.getJSONArray("parents_permissions");
                        JSONObject temp = jsonArrayNotiList.getJSONObject(0);
                        common.setSession("view_teachers_per", temp.getString("view_teachers_per"));
                    }
                    // Every tile flag is taken from the first element only; maprefreshtime must be
                    // an integer or getInt throws.
                    int applength = jsonObjectDesignPosts.getJSONArray("app_permissions").length();
                    if(applength>0) {
                        jsonArrayNotiList = jsonObjectDesignPosts.getJSONArray("app_permissions");
                        JSONObject temp = jsonArrayNotiList.getJSONObject(0);
                        common.setSession(ConstValue.APP_NOTICEBOARD, temp.getString("notice_board"));
                        common.setSession(ConstValue.APP_HOMEWORK, temp.getString("homework"));
                        common.setSession(ConstValue.APP_ATTENDANCE, temp.getString("attendance"));
                        common.setSession(ConstValue.APP_NOTES, temp.getString("notes"));
                        common.setSession(ConstValue.APP_VIDEONOTES, temp.getString("video_notes"));
                        common.setSession(ConstValue.APP_EXAMS, temp.getString("exams"));
                        common.setSession(ConstValue.APP_FEES, temp.getString("fees"));
                        common.setSession(ConstValue.APP_EVENTS, temp.getString("events"));
                        common.setSession(ConstValue.APP_TIMETABLE, temp.getString("timetable"));
                        common.setSession(ConstValue.APP_GALLERY, temp.getString("gallery"));
                        common.setSession(ConstValue.APP_ACTIVITIES, temp.getString("activities"));
                        common.setSession(ConstValue.APP_CALLSCHOOL, temp.getString("call_school"));
                        common.setSession(ConstValue.APP_TOPSTUDENTS, temp.getString("top_students_per"));
                        common.setSession(ConstValue.APP_FEEDBACK, temp.getString("feedback_per"));
                        common.setSession(ConstValue.APP_TRACKING, temp.getString("tracking_per"));
                        common.setSession(ConstValue.APP_DAILYEXAM, temp.getString("dailyexam_per"));
                        common.setSessionint(ConstValue.MAP_REF_TIME,temp.getInt("maprefreshtime"));
                    }
                    // Read before the child list, so onPostExecute sees the server count even when
                    // the list is empty.
                    childcounts = jsonObjectDesignPosts.getInt("count");
                    int list = jsonObjectDesignPosts.getJSONArray("childList").length();
                    // Stored children are replaced only when the list is not empty; an empty
                    // childList leaves the old rows in place.
                    if(list>0) {
                        db.Delete_child_list();
                        jsonArrayStudentList = jsonObjectDesignPosts.getJSONArray("childList");
                        // Each reply entry becomes one Student row, added in reply order after the
                        // old rows were deleted.
                        for (int i = 0; i < list; i++) {
                            Student newitem = new Student();
                            JSONObject temp = jsonArrayStudentList.getJSONObject(i);
                            newitem.setStudent_id(temp.getInt("student_id"));
                            newitem.setName(temp.getString("name"));
                            newitem.setClass_id(temp.getInt("class_id"));
                            newitem.setClass_name(temp.getString("class_name"));
                            newitem.setRoll(temp.getString("roll_no"));
                            newitem.setSex(temp.getString("sex"));
                            newitem.setHave_image(temp.getInt("have_image"));
                            int gps_device_id = temp.getInt("gps_device_id");
                            String driverm = temp.getString("bus_driver_mob");
                            // Written for every child, so the value left in the session belongs to
                            // the last child in the list.
                            common.setSession(ConstValue.DRIVER_MOB,driverm);
                            // For the first child (i is 0) without a device the result is 0, so
                            // the old session value never decides the outcome.
                            int truefalse;
                            if(gps_device_id>0){
                                truefalse = 1;
                            }else{
                                truefalse = (i > 0) ? havetracking : 0;
                            }
                            // A child without a device keeps the value set by earlier children,
                            // so after the loop the flag is 1 if any child has a device. With
                            // device ids 7 then 0, havetracking ends as 1. The session is written
                            // only when the value changes.
                            if(truefalse!=havetracking){
                                havetracking=truefalse;
                                common.setSessionint(ConstValue.NEED_TRACKING,havetracking);
                            }
                            // The GPS device id is also stored on the student as its bus id.
                            newitem.setBus_id(gps_device_id);
                            newitem.setBirthday(temp.getString("birthday"));
                            db.AddChild2db(newitem);
                        }
                    }
                    // Number of children changed: reload this screen
                    if(childcount!=childcounts) {
                        common.setSessionint(ConstValue.TOTAL_CHILD,childcounts);
                        // The screen is relaunched with its own intent and this one finishes, so
                        // the new onCreate reads the updated TOTAL_CHILD. For example, a stored 1
                        // and a server count of 2 restart the screen into the two-child header.
                        startActivity(getIntent());
                        finish();
                    }
                }
            } catch (IOException | JSONException e) {
                // Network and JSON errors both end as "failed", which onPostExecute reports with a
                // toast.
                e.printStackTrace();
                return "failed";
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(final String resul) {
            // Checks run in this order: an invalid key first, then a child count of 0 unless the
            // run failed, then success, then failure. childcounts keeps its initial 0 unless the
            // server's "count" was read or the response was null, so a reply whose status is
            // neither "success" nor a failure ends in the no-children message.
            if(resul.equals("keyerror")){
                // Non-cancelable dialog: the only way out is OK, which signs the user out.
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ActivityParent.this);
                builder.setTitle(getString(R.string.error_msg));
                builder.setIcon(R.drawable.fail);
                builder.setMessage(getString(R.string.invalid_token));
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing USER_ID and opening ActivityGetMobile with NEW_TASK and
                        // CLEAR_TOP sends the user back to sign-in and finishes this screen.
                        common.setSession(ConstValue.USER_ID,"");
                        Intent intent = new Intent(ActivityParent.this, ActivityGetMobile.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                });
                builder.show();
            }else if (childcounts==0 && !resul.equals("failed")) {
                // Reloadicons checks childcount, the value read at creation, not childcounts. If
                // the two differed, doInBackground has already restarted the screen, so here both
                // are 0 and only call school can remain.
                menu_name.clear();
                menu_icon.clear();
                Reloadicons();
                adapter.notifyDataSetChanged();
                Toasty.error(ActivityParent.this, "No Children added, please contact the School!", Toast.LENGTH_SHORT, true).show();
            } else if(resul.equals("success")) {
                // isFinishing skips the prompt when doInBackground already finished this screen
                // for a restart.
                if(webapp_ver > appversion && !isFinishing()) {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ActivityParent.this);
                    builder.setTitle(getString(R.string.storeupdatenow));
                    builder.setIcon(R.drawable.ic_launcher);
                    builder.setMessage(getString(R.string.storeupdatedownload));
                    builder.setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String appPackageName = getApplicationContext().getPackageName();
                            try {
                                // The store app's market URI is tried first; without an app to
                                // handle it, the web page for the same package opens.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    });
                    builder.setNegativeButton(getString(R.string.later), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }
                // The grid is rebuilt in place from the flags just stored, then the adapter is
                // told to redraw.
                menu_name.clear();
                menu_icon.clear();
                Reloadicons();
                adapter.notifyDataSetChanged();
                // The notice is read again from the session, and a long enough one makes the
                // marquee visible even if onCreate hid it.
                lastnotification = common.getSession(ConstValue.NOTIFICATION);
                if(lastnotification.length() < 2){
                    marque_scrolling_text.setVisibility(View.GONE);
                }else {
                    marque_scrolling_text.setText("          " + lastnotification);
                    marque_scrolling_text.setVisibility(View.VISIBLE);
                }
                // A welcome toast with the stored user name confirms the refresh.
                Toasty.warning(ActivityParent.this, "Welcome "+common.getSession(ConstValue.USER_NAME), Toast.LENGTH_SHORT, true).show();
            }else if(resul.equals("failed")){
                // Shown for null replies, I/O errors and JSON errors; the screen keeps the stored
                // data.
                Toasty.error(ActivityParent.this, "Data loading Error!", Toast.LENGTH_SHORT, true).show();
            }
        }

    }

}
