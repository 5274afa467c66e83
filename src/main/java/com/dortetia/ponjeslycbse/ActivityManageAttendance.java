/*
 * Reads the user type and attendance switches from the session, fills the class spinner from the
 * local database and shows only the parts those switches allow. The date field starts at today and
 * changes through a date picker that refuses future days. The chosen class and date then travel as
 * extras into the attendance screens. Student buttons go through openClassPage, which needs a
 * selected class, while staff buttons go through openStaffPage, which sends only the date.
 * myCalendar, the date field and arrayOfClasses are shared by the listeners, so the spinner labels
 * must stay index-aligned with arrayOfClasses.
 */
package com.dortetia.ponjeslycbse;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dortetia.ponjeslycbse.models.Classes;
import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.dortetia.ponjeslycbse.utils.DatabaseHandler;
import com.dortetia.ponjeslycbse.utils.Tools;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Attendance hub of the teacher and admin homes: the user picks a class (from the local classes
 * table) and a date, then takes or views the students' attendance, or takes or views the staff
 * attendance, as far as the session permissions allow.
 */
public class ActivityManageAttendance extends AppCompatActivity {

    private ActionBar actionBar;
    private Spinner spinner1;
    private EditText editDate;
    private LinearLayout lyt_class;
    private Button take_stu_btn, view_stu_btn, take_staff_btn, view_staff_btn;
    List<Classes> arrayOfClasses;
    CommonClass common;
    public DatabaseHandler db;
    private String user_type, user_id;
    /**
     * Holds the last accepted date, so the picker reopens on it; a rejected choice resets it to
     * the creation-time date.
     */
    private final Calendar myCalendar = Calendar.getInstance();
    /**
     * One format serves both the date field and the TIMESTAMP extra, so the next screens receive
     * dd-MM-yyyy text, not a number.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_attendance);

        spinner1 = findViewById(R.id.spinner1);
        editDate = findViewById(R.id.editdate1);
        lyt_class = findViewById(R.id.lyt_class);
        take_stu_btn = findViewById(R.id.take_stu_btn);
        view_stu_btn = findViewById(R.id.view_stu_btn);
        take_staff_btn = findViewById(R.id.take_staff_btn);
        view_staff_btn = findViewById(R.id.view_staff_btn);

        common = new CommonClass(this);
        user_type = common.getSession(ConstValue.USER_TYPE);
        user_id = common.getSession(ConstValue.USER_ID);
        db = new DatabaseHandler(this);

        // Admins get both student and staff rights whatever the session switches say; other users
        // need a switch stored as exactly "on".
        boolean admin = user_type.equals("admin");
        // Either the own-class switch or the other-classes switch is enough to show the student
        // part.
        boolean stu_per = admin || common.getSession("stu_atten_per").equals("on")
                || common.getSession("stu_other_atten_per").equals("on");
        boolean emp_per = admin || common.getSession("emp_atten_per").equals("on");

        // Every class for admins and for staff allowed other classes; otherwise only the classes
        // the user is class teacher of.
        if (admin || common.getSession("stu_other_atten_per").equals("on")) {
            arrayOfClasses = db.getAllClasses(0);
        } else if (stu_per) {
            arrayOfClasses = db.getAllClasses(Integer.parseInt(user_id));
        } else {
            arrayOfClasses = new ArrayList<>();
        }

        // Labels are built in the same order as arrayOfClasses, so a spinner position indexes
        // straight into that list in openClassPage.
        List<String> class_names = new ArrayList<>();
        for (int i = 0; i < arrayOfClasses.size(); i++) {
            class_names.add(arrayOfClasses.get(i).getName() + " - " + arrayOfClasses.get(i).getSection());
        }
        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, class_names);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(adapter1);

        // Staff buttons depend only on emp_per, so a user with staff rights alone sees no class
        // picker.
        lyt_class.setVisibility(stu_per ? View.VISIBLE : View.GONE);
        take_stu_btn.setVisibility(stu_per ? View.VISIBLE : View.GONE);
        view_stu_btn.setVisibility(stu_per ? View.VISIBLE : View.GONE);
        take_staff_btn.setVisibility(emp_per ? View.VISIBLE : View.GONE);
        view_staff_btn.setVisibility(emp_per ? View.VISIBLE : View.GONE);

        // Taken once at creation and kept as the fallback for rejected dates, including its time
        // of day.
        final Date today = myCalendar.getTime();
        editDate.setText(sdf.format(today));
        editDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The listener is passed as null here and set below; the picker opens on whatever
                // date myCalendar holds.
                final DatePickerDialog dpd = DatePickerDialog.newInstance(null,
                        myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                dpd.setThemeDark(false);
                dpd.vibrate(false);
                dpd.setVersion(DatePickerDialog.Version.VERSION_2);
                dpd.setTitle("Select Date");
                dpd.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // Only the day changes and the hour stays the one from creation. Picking
                        // today therefore gives a time before now and is accepted, while tomorrow
                        // is after now and is rejected.
                        myCalendar.set(year, monthOfYear, dayOfMonth);
                        Date chosenDate = myCalendar.getTime();
                        if (chosenDate.after(new Date())) {
                            myCalendar.setTime(today);
                            editDate.setText(sdf.format(today));
                            Toasty.error(ActivityManageAttendance.this, "Invalid Date!", Toast.LENGTH_SHORT, true).show();
                        } else {
                            editDate.setText(sdf.format(chosenDate));
                        }
                    }
                });
                dpd.show(getSupportFragmentManager(), "Datepickerdialog");
            }
        });

        take_stu_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Schools taking attendance twice a day (session STUD_ATTEN 2) get the morning and
                // afternoon screen, the others the one-session screen.
                if (common.getSessionint(ConstValue.STUD_ATTEN) == 2) {
                    openClassPage(ActivityGetAttendance.class);
                } else {
                    openClassPage(ActivityGetAttendance1.class);
                }
            }
        });

        view_stu_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openClassPage(ActivityViewAttendance.class);
            }
        });

        take_staff_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStaffPage(ActivityGetAttendanceTeacher.class);
            }
        });

        view_staff_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStaffPage(ActivityViewAttendanceTeachers.class);
            }
        });

        initToolbar();
        Tools.systemBarLolipop(this);
    }

    /**
     * Sends the chosen class id and the date text to the given screen; both the take and the view
     * student buttons use it.
     */
    private void openClassPage(Class<?> page) {
        int pos = spinner1.getSelectedItemPosition();
        // An empty spinner reports position -1, meaning no selection, so either test catches a
        // user without classes.
        if (pos < 0 || arrayOfClasses.size() == 0) {
            Toasty.error(this, "No Classes Found \n Click Reload menu from Dashboard", Toast.LENGTH_SHORT, true).show();
            return;
        }
        Intent intent = new Intent(getApplicationContext(), page);
        intent.putExtra("CLASS_ID", arrayOfClasses.get(pos).getClass_id());
        intent.putExtra("TIMESTAMP", editDate.getText().toString());
        startActivity(intent);
    }

    /**
     * Needs no class, so staff attendance works even when the class list is empty; ATTEN_TYPE is
     * always sent as 0.
     */
    private void openStaffPage(Class<?> page) {
        Intent intent = new Intent(getApplicationContext(), page);
        intent.putExtra("TIMESTAMP", editDate.getText().toString());
        intent.putExtra("ATTEN_TYPE", 0);
        startActivity(intent);
    }

    /**
     * Runs after setContentView, since the toolbar is looked up in this layout; the up arrow it
     * enables is handled in onOptionsItemSelected.
     */
    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Attendance");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back key and returns to the previous screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
