/*
 * Keeps a local SQLite copy of school data (homework, timetable, subjects, gallery images,
 * children, notifications, marks, classes, attendance and templates) and gives the rest of the app
 * methods to add, update, clear and list those rows through model objects. Each table starts with
 * an automatically assigned id column, so the list readers map model fields from index 1 onward.
 * Most single-row writers close the connection when they finish, and SQLiteOpenHelper reopens it
 * on the next getWritableDatabase or getReadableDatabase call. The nested DatabaseManager enum
 * holds one shared open connection, with a flag that records whether it is open.
 */
package com.dortetia.ponjeslycbse.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dortetia.ponjeslycbse.models.Attendance;
import com.dortetia.ponjeslycbse.models.Classes;
import com.dortetia.ponjeslycbse.models.GalleryImages;
import com.dortetia.ponjeslycbse.models.Homework;
import com.dortetia.ponjeslycbse.models.Marks;
import com.dortetia.ponjeslycbse.models.Notifications;
import com.dortetia.ponjeslycbse.models.Student;
import com.dortetia.ponjeslycbse.models.Templates;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite helper for the local copy of school data in "dortetia.sqlite". Every reader uses SELECT *
 * and reads columns by index, so the column order in each CREATE TABLE below is part of what those
 * readers expect.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    //Database Name
    private static final String DATABASE_NAME = "dortetia.sqlite";

    // table names
    private static final String CHILD_TABLE = "childlist";
    /**
     * These constants are spliced into the CREATE, DROP, insert and update calls, but the raw
     * SELECT and DELETE strings below spell the same table names literally, so renaming a constant
     * alone would leave those queries on the old name.
     */
    private static final String TEMPLATES_TABLE = "templates";

    // table name
    private static final String HW_TABLE = "homework";
    private static final String TIME_TABLE = "timetable";
    private static final String SUBJECTS_TABLE = "subjects";
    private static final String GALLERY_IMAGES_TABLE = "gallery_images";
    private static final String NOTI_TABLE = "notifications";
    private static final String MARKS_TABLE = "marks";
    private static final String CLASS_TABLE = "classes";
    private static final String ATTEN_TABLE_MAN = "attendance";


    /**
     * Only records the file name and version; SQLiteOpenHelper opens the file, and runs onCreate
     * or onUpgrade when needed, on the first getWritableDatabase or getReadableDatabase call.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Stores a notification with notice_id 0, the value that getnewcount counts and updatestatus
     * changes to 1. The id is left out so SQLite assigns it, and getAllNotifications sorts on that
     * id in descending order.
     */
    public void AddtoNotifications(String title ,String noti_type,String timestamp,String notice) {
        SQLiteDatabase db = this.getWritableDatabase();


        ContentValues valuse = new ContentValues();

        valuse.put("notice_type",noti_type);
        valuse.put("notice_title", title);
        valuse.put("timestamp",timestamp);
        valuse.put("notice", notice);
        valuse.put("notice_id", 0);


        db.insert(NOTI_TABLE, null, valuse);
        db.close(); // Closing database connection
    }
    public int getnewcount()
    {
        // COUNT(*) always returns exactly one row, so moveToFirst and getInt(0) are valid even on
        // an empty table, which gives 0.
        String countQuery = "SELECT COUNT(*) FROM notifications WHERE notice_id=0";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);

        // moving to first row
        cursor.moveToFirst();

        // u can fetch them by column index, like this
        int cols = cursor.getInt(0); // 0 is the column index

        // close the cursor


        cursor.close();
        return cols;
    }
    /**
     * Sets notice_id to 1 on the row with this id, which removes it from getnewcount. The returned
     * status is the local variable, which is 0 in every case, whatever the update matched.
     */
    public int updatestatus(int id)
    {
        int status = 0;

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues valuse = new ContentValues();
        valuse.put("notice_id", 1);

        // An id that matches no row updates nothing and raises no error.
        db.update(NOTI_TABLE, valuse, "id="+id, null);
        db.close(); // Closing database connection
        return status;
    }
    /**
     * Empties the whole table but does not drop it, so the schema and the other tables stay
     * untouched; RemoveNoti below deletes a single row by id instead.
     */
    public void deleteallNoti(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(NOTI_TABLE, null, null) ;
        db.close(); // Closing database connection
    }
    public void RemoveNoti(int id){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(NOTI_TABLE, "id="+id, null) ;
        db.close(); // Closing database connection
    }
    /**
     * Returns notifications ordered by id, highest first, one Notifications object per row. Index
     * 0 (id) and index 1 (notice_id) are parsed from text, so a NULL in either would make
     * Integer.parseInt throw NumberFormatException. An empty table gives an empty list, never
     * null.
     */
    public List<Notifications> getAllNotifications() {
        List<Notifications> contactList = new ArrayList<Notifications>();
        // Select All Query
        String selectQuery = "SELECT  * FROM notifications ORDER BY id DESC" ;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Notifications contact = new Notifications();
                contact.setId(Integer.parseInt(cursor.getString(0)));
                contact.setNotice_id(Integer.parseInt(cursor.getString(1)));
                contact.setImage(cursor.getString(2));
                contact.setNotice_title(cursor.getString(3));
                contact.setNotice(cursor.getString(4));
                contact.setTimestamp(cursor.getString(6));
                // Adding contact to list
                contactList.add(contact);
            } while (cursor.moveToNext());

        }


        // return contact list
        cursor.close();
        return contactList;
    }
    /**
     * Maps bulk_template_id (index 1), title (index 2, into name) and template (index 3); the
     * row's own id at index 0 is not carried into the model.
     */
    public List<Templates> getallTemplates() {
        List<Templates> contactList = new ArrayList<Templates>();
        // Select All Query
        String selectQuery = "SELECT  * FROM templates" ;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Templates contact = new Templates();
                contact.setBulk_template_id(Integer.parseInt(cursor.getString(1)));
                contact.setName(cursor.getString(2));
                contact.setTemplate(cursor.getString(3));
                // Adding contact to list
                contactList.add(contact);
            } while (cursor.moveToNext());

        }


        // return contact list
        cursor.close();
        return contactList;
    }
    /**
     * Builds each Attendance with atten_id from index 1, morning from atten_status at index 3 and
     * evening from atten_status1 at index 4, the same columns that AddAtten2db fills.
     */
    public List<Attendance> getallattendance_man() {
        List<Attendance> contactList = new ArrayList<Attendance>();
        // Select All Query
        String selectQuery = "SELECT  * FROM attendance" ;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);


        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Attendance contact = new Attendance();
                contact.setAttendance_id(Integer.parseInt(cursor.getString(1)));
                contact.setMorning(Integer.parseInt(cursor.getString(3)));
                contact.setEvening(Integer.parseInt(cursor.getString(4)));
                // Adding contact to list
                contactList.add(contact);
            } while (cursor.moveToNext());

        }

        // return contact list
        cursor.close();
        return contactList;

    }

    /**
     * Morning goes into atten_status and evening into atten_status1; UpdateAtten2db and
     * getallattendance_man rely on this same pairing.
     */
    public void AddAtten2db(Attendance contact) {
        SQLiteDatabase db = this.getWritableDatabase();


        ContentValues valuse = new ContentValues();
        valuse.put("atten_id", contact.getAttendance_id());
        valuse.put("student_id", contact.getStudent_id());
        valuse.put("atten_status", contact.getMorning());
        valuse.put("atten_status1",contact.getEvening());

        db.insert(ATTEN_TABLE_MAN, null, valuse);
        db.close(); // Closing database connection
    }
    /**
     * ses picks the session column: 1 updates atten_status (morning), and any other value updates
     * atten_status1 (evening). For example, Atde_id "42", att 1 and ses 2 set atten_status1 to 1
     * on every row whose atten_id is 42, because atten_id has no unique constraint.
     */
    public void UpdateAtten2db(String Atde_id,int att,int ses){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues valuse = new ContentValues();
        if (ses==1){
            valuse.put("atten_status", att);
        }
        else {
            valuse.put("atten_status1", att);
        }


        // It's a good practice to use parameter ?, instead of concatenate string
        db.update(ATTEN_TABLE_MAN, valuse, "atten_id = ?", new String[]{Atde_id});
        db.close(); // Closing database connection


    }

    /**
     * Clears all attendance rows with raw SQL; unlike the insert methods, it leaves the connection
     * open afterward.
     */
    public void Deletelist_attendance_man() {

        String deleteQuery = "DELETE FROM attendance" ;
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(deleteQuery) ;
    }

    /**
     * Each call inserts a new row even when this marks_id already exists, since marks_id is not
     * unique; UpdateMarks2db changes an existing entry instead.
     */
    public void AddMarks2db(Marks contact) {
        SQLiteDatabase db = this.getWritableDatabase();


        ContentValues valuse = new ContentValues();
        valuse.put("marks_id", contact.getMarks_id());
        valuse.put("student_id", contact.getStudent_id());
        valuse.put("absent", contact.getAbsent());
        valuse.put("marks",contact.getMarks());

        db.insert(MARKS_TABLE, null, valuse);
        db.close(); // Closing database connection
    }

    /**
     * Rewrites both marks and absent on every row with this marks_id; UpdateAbsent2db below
     * changes absent alone and leaves marks as it is.
     */
    public void UpdateMarks2db(String marks_id,String marks,String absent){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues valuse = new ContentValues();
            valuse.put("marks", marks);
        valuse.put("absent", absent);

        // It's a good practice to use parameter ?, instead of concatenate string
        db.update(MARKS_TABLE, valuse, "marks_id = ?", new String[]{marks_id});
        db.close(); // Closing database connection


    }

    public void UpdateAbsent2db(String marks_id,String absent){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues valuse = new ContentValues();
        valuse.put("absent", absent);

        // It's a good practice to use parameter ?, instead of concatenate string
        db.update(MARKS_TABLE, valuse, "marks_id = ?", new String[]{marks_id});
        db.close(); // Closing database connection


    }
    /**
     * Returns every marks row. marks_id, student_id and absent are parsed from text and must be
     * non-null digits, while marks is kept as the string the cursor returns.
     */
    public List<Marks> getallmarks() {
        List<Marks> contactList = new ArrayList<Marks>();
        // Select All Query
        String selectQuery = "SELECT  * FROM marks" ;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);


        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Marks contact = new Marks();
                contact.setMarks_id(Integer.parseInt(cursor.getString(1)));
                contact.setStudent_id(Integer.parseInt(cursor.getString(2)));
                contact.setAbsent(Integer.parseInt(cursor.getString(3)));
                contact.setMarks(cursor.getString(4));
                // Adding contact to list
                contactList.add(contact);
            } while (cursor.moveToNext());

        }

        // return contact list
        cursor.close();
        return contactList;

    }

    public void Deletelist_marks() {

        String deleteQuery = "DELETE FROM marks" ;
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(deleteQuery) ;
    }
    /**
     * Empties classes with raw SQL and leaves the connection open.
     */
    public void delete_class(){
        String deleteQuery = "DELETE FROM classes" ;
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(deleteQuery) ;

    }
    /**
     * Stores one class with its teacher and student count; getAllClasses reads them back at
     * indices 1 to 6, in this column order.
     */
    public void AddClass2db(Classes contact) {
        SQLiteDatabase db = this.getWritableDatabase();


        ContentValues valuse = new ContentValues();
        valuse.put("class_id", contact.getClass_id());
        valuse.put("teacher_id", contact.getTeacher_id());
        valuse.put("name", contact.getName());
        valuse.put("section",contact.getSection());
        valuse.put("teacher_name",contact.getTeacher_name());
        valuse.put("stud_count", contact.getStud_count());
        db.insert(CLASS_TABLE, null, valuse);
        db.close(); // Closing database connection
    }

    /**
     * A teacherid of 0 means no filter and returns every class; any other value keeps only the
     * rows with that teacher_id, so 7 builds a query ending in WHERE teacher_id=7. stud_count is
     * parsed and must be non-null.
     */
    public List<Classes> getAllClasses(int teacherid) {
        List<Classes> contactList = new ArrayList<Classes>();
        // Select All Query
        String selectQuery = "SELECT  * FROM classes";

        if (teacherid != 0){
            selectQuery ="SELECT  * FROM classes WHERE teacher_id="+teacherid ;
        }

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Classes contact = new Classes();
                contact.setClass_id(Integer.parseInt(cursor.getString(1)));
                contact.setTeacher_id(Integer.parseInt(cursor.getString(2)));
                contact.setName(cursor.getString(3));
                contact.setSection(cursor.getString(4));
                contact.setTeacher_name(cursor.getString(5));
                contact.setStud_count(Integer.parseInt(cursor.getString(6)));
                // Adding contact to list
                contactList.add(contact);
            } while (cursor.moveToNext());
        }

        // return contact list
        cursor.close();
        return contactList;
    }
    /**
     * Joins name (index 3) and section (index 4) of the class with this class_id, so name "10" and
     * section "B" give "10 - B". No match returns "". If several rows match, the last one read
     * wins, because each loop pass overwrites classname.
     */
    public String getclassname(int id)
    {
        String classname ="";
        String countQuery = "SELECT  * FROM classes WHERE class_id="+id;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        if (cursor.moveToFirst()) {
            do {
                classname = cursor.getString(3)+" - "+cursor.getString(4);
            } while (cursor.moveToNext());
        }


        // close the cursor


        cursor.close();
        return classname ;
    }

    /**
     * Removes the image rows of every gallery at once, not just one gallery.
     */
    public void delete_gal_images(){
        String deleteQuery = "DELETE FROM gallery_images" ;
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(deleteQuery) ;
    }
    public void AddGalleryImages2db(GalleryImages contact) {
        SQLiteDatabase db = this.getWritableDatabase();


        ContentValues valuse = new ContentValues();
        valuse.put("images_id", contact.getImages_id());
        valuse.put("gallery_id", contact.getGallery_id());
        valuse.put("title", contact.getTitle());
        valuse.put("image",contact.getImage());
        db.insert(GALLERY_IMAGES_TABLE, null, valuse);
        db.close(); // Closing database connection
    }
    /**
     * Lists one gallery's images sorted by images_id ascending, so element 0 of the result holds
     * the image that getFirstGalImage returns for the same gallery.
     */
    public List<GalleryImages> getGalImages(int gallery_id) {
        List<GalleryImages> contactList = new ArrayList<GalleryImages>();
        // Select All Query
        String selectQuery = "SELECT  * FROM gallery_images WHERE gallery_id="+gallery_id+" ORDER BY images_id ASC" ;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                GalleryImages contact = new GalleryImages();
                contact.setImages_id(Integer.parseInt(cursor.getString(1)));
                contact.setGallery_id(Integer.parseInt(cursor.getString(2)));
                contact.setTitle(cursor.getString(3));
                contact.setImage(cursor.getString(4));


                // Adding contact to list
                contactList.add(contact);
            } while (cursor.moveToNext());
        }

        // return contact list
        cursor.close();
        return contactList;
    }

    /**
     * Returns the image text (index 4) of the lowest images_id in the gallery. LIMIT 1 makes the
     * loop run at most once, and a gallery with no images returns an empty string.
     */
    public String getFirstGalImage(int gallery_id){

        String fileName ="";
        // Select the first image of the gallery
        String selectQuery = "SELECT  * FROM gallery_images WHERE gallery_id="+gallery_id+" ORDER BY images_id ASC LIMIT 1" ;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                GalleryImages contact = new GalleryImages();
                fileName = cursor.getString(4);

            } while (cursor.moveToNext());
        }


        cursor.close();
        return fileName ;
    }

    /**
     * The model's sub_id is stored in the class_id column, and getallhomework maps class_id back
     * to sub_id, so the two methods agree on that column.
     */
    public void AddHw2db(Homework contact) {
        SQLiteDatabase db = this.getWritableDatabase();


        ContentValues valuse = new ContentValues();
        valuse.put("homework_id", contact.getHomework_id());
        valuse.put("message", contact.getMessage());
        valuse.put("timestamp", contact.getTimestamp());
        valuse.put("class_id",contact.getSub_id());
        db.insert(HW_TABLE, null, valuse);
        db.close(); // Closing database connection
    }

    /**
     * Matches on class_id, not homework_id, so every homework row of that class receives the new
     * message.
     */
    public void UpdateHw2db(String cls_id,String msg) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues valuse = new ContentValues();
        valuse.put("message", msg);

        // It's a good practice to use parameter ?, instead of concatenate string
        db.update(HW_TABLE, valuse, "class_id = ?", new String[]{cls_id});
        db.close(); // Closing database connection


    }
    public void Deletelist_Hw() {

        String deleteQuery = "DELETE FROM homework" ;
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(deleteQuery) ;
    }

    /**
     * Maps homework_id (1), message (2), timestamp (3) and class_id (4, into sub_id); the two
     * integer columns are parsed from text and need non-null digits.
     */
    public List<Homework> getallhomework() {
        List<Homework> contactList = new ArrayList<Homework>();
        // Select All Query
        String selectQuery = "SELECT  * FROM homework" ;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);


        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Homework contact = new Homework();
                contact.setHomework_id(Integer.parseInt(cursor.getString(1)));
                contact.setMessage(cursor.getString(2));
                contact.setTimestamp(cursor.getString(3));
                contact.setSub_id(Integer.parseInt(cursor.getString(4)));
                // Adding contact to list
                contactList.add(contact);
            } while (cursor.moveToNext());

        }

        // return contact list
        cursor.close();
        return contactList;
    }

    /**
     * Looks the child up by the table's own id column, not by student_id, and fills only some
     * fields. If no row matches, the getCount check skips everything and returns a Student with
     * its default field values.
     */
    public Student getStudentdetails(int student_id){
        Student contact = new Student();
        String selectQuery = "SELECT  * FROM childlist WHERE id="+student_id;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                contact.setStudent_id(Integer.parseInt(cursor.getString(1)));
                contact.setName(cursor.getString(2));
                contact.setRoll(cursor.getString(3));
                // These indices follow childlist's column order in onCreate and Delete_child_list:
                // 5 is sex, 8 is class_id, 17 is bus_id, 19 is class_name and 20 is have_image.
                // Adding or moving a column before them shifts every one of them.
                contact.setSex(cursor.getString(5));
                contact.setClass_id(Integer.parseInt(cursor.getString(8)));
                // a missing bus is stored as 0
                if (cursor.isNull(17)) {
                    contact.setBus_id(0);
                } else {
                    contact.setBus_id(Integer.parseInt(cursor.getString(17)));
                }

                contact.setClass_name(cursor.getString(19));
                // have_image gets no NULL check, unlike bus_id, so a NULL here would make
                // Integer.parseInt throw.
                contact.setHave_image(Integer.parseInt(cursor.getString(20)));

            }
        }

        cursor.close();
        return contact ;

    }

    /**
     * Writes only the columns the Student model supplies; the other childlist columns, such as
     * address or phone, stay NULL in the new row.
     */
    public void AddChild2db(Student contact) {
        SQLiteDatabase db = this.getWritableDatabase();


        ContentValues valuse = new ContentValues();
        valuse.put("student_id", contact.getStudent_id());
        valuse.put("name", contact.getName());
        valuse.put("class_id", contact.getClass_id());
        valuse.put("class_name", contact.getClass_name());
        valuse.put("roll", contact.getRoll());
        valuse.put("sex", contact.getSex());
        valuse.put("have_image", contact.getHave_image());

        valuse.put("birthday", contact.getBirthday());

        valuse.put("bus_id",contact.getBus_id());

        db.insert(CHILD_TABLE, null, valuse);
        db.close(); // Closing database connection
    }

    /**
     * Drops and recreates childlist instead of deleting its rows. The CREATE statement here must
     * stay identical to the one in onCreate, or getStudentdetails' fixed indices would point at
     * different columns.
     */
    public void Delete_child_list(){
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL("DROP TABLE IF EXISTS " + CHILD_TABLE);

        //Create table again
        String CREATE_childlist = "CREATE TABLE " + CHILD_TABLE + "(id INTEGER PRIMARY KEY, student_id INTEGER, name TEXT,roll TEXT, birthday TEXT, sex TEXT, blood_group TEXT, address TEXT, class_id INTEGER, phone TEXT, email TEXT, register TEXT, admission_no TEXT, admission_date TEXT, emis TEXT, aadhar TEXT, hostel_id INTEGER, bus_id INTEGER, parent_name TEXT, class_name TEXT, have_image INTEGER)" ;
        db.execSQL(CREATE_childlist);
    }

    /**
     * Runs when the database file has no schema yet and creates all ten tables. Each one starts
     * with id INTEGER PRIMARY KEY, an alias for SQLite's rowid that is filled in on insert, which
     * is why none of the insert methods supplies an id.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_HW_TABLE = "CREATE TABLE " + HW_TABLE + "(id INTEGER PRIMARY KEY, homework_id INTEGER, message TEXT, timestamp TEXT, class_id INTEGER)" ;
        db.execSQL(CREATE_HW_TABLE);
        String CREATE_timetable = "CREATE TABLE " + TIME_TABLE + "(id INTEGER PRIMARY KEY, day_sun INTEGER, sun_time_start TEXT, sun_time_end TEXT, period_sun INTEGER, sun_subject TEXT, " +
                "day_mon INTEGER, mon_time_start TEXT, mon_time_end TEXT, period_mon INTEGER, mon_subject TEXT, " +
                "day_tue INTEGER, tue_time_start TEXT, tue_time_end TEXT, period_tue INTEGER, tue_subject TEXT, " +
                "day_wed INTEGER, wed_time_start TEXT, wed_time_end TEXT, period_wed NUMERIC, wed_subject TEXT, " +
                "day_thu INTEGER, thu_time_start TEXT, thu_time_end TEXT, period_thu INTEGER, thu_subject TEXT, " +
                "day_fri INTEGER, fri_time_start TEXT, fri_time_end TEXT, period_fri INTEGER, fri_subject TEXT, " +
                "day_sat INTEGER,  sat_time_start TEXT,  sat_time_end TEXT, period_sat INTEGER, sat_subject TEXT)";

        db.execSQL(CREATE_timetable);
        String CREATE_SUBJECT_TABLE = "CREATE TABLE " + SUBJECTS_TABLE + "(id INTEGER PRIMARY KEY, subject_id INTEGER, name TEXT, description TEXT)" ;
        db.execSQL(CREATE_SUBJECT_TABLE);
        String CREATE_MESSAGES_TABLE = "CREATE TABLE " + GALLERY_IMAGES_TABLE + "(id INTEGER PRIMARY KEY, images_id INTEGER, gallery_id INTEGER, title TEXT, image TEXT)" ;
        db.execSQL(CREATE_MESSAGES_TABLE);

        String CREATE_childlist = "CREATE TABLE " + CHILD_TABLE + "(id INTEGER PRIMARY KEY, student_id INTEGER, name TEXT,roll TEXT, birthday TEXT, sex TEXT, blood_group TEXT, address TEXT, class_id INTEGER, phone TEXT, email TEXT, register TEXT, admission_no TEXT, admission_date TEXT, emis TEXT, aadhar TEXT, hostel_id INTEGER, bus_id INTEGER, parent_name TEXT, class_name TEXT, have_image INTEGER)" ;
        db.execSQL(CREATE_childlist);

        String CREATE_notifications = "CREATE TABLE " + NOTI_TABLE + "(id INTEGER PRIMARY KEY, notice_id INTEGER, notice_type INTEGER, notice_title TEXT,notice TEXT, image TEXT, timestamp TEXT)" ;
        db.execSQL(CREATE_notifications);

        // The type name double gives the marks column REAL affinity in SQLite, so numeric text
        // written there is stored as a floating-point number.
        String CREATE_marks = "CREATE TABLE " + MARKS_TABLE + "(id INTEGER PRIMARY KEY, marks_id INTEGER, student_id INTEGER, absent INTEGER, marks double)" ;
        db.execSQL(CREATE_marks);

        String CREATE_classes = "CREATE TABLE " + CLASS_TABLE + "(id INTEGER PRIMARY KEY, class_id INTEGER, teacher_id INTEGER, name TEXT, section TEXT, teacher_name TEXT, stud_count INTEGER)" ;
        db.execSQL(CREATE_classes);

        String CREATE_attendance = "CREATE TABLE " + ATTEN_TABLE_MAN + "(id INTEGER PRIMARY KEY,  atten_id INTEGER, student_id INTEGER, atten_status INTEGER , atten_status1 INTEGER )" ;
        db.execSQL(CREATE_attendance);

        String CREATE_templates = "CREATE TABLE " + TEMPLATES_TABLE + "(id INTEGER PRIMARY KEY,  bulk_template_id INTEGER, title TEXT, template TEXT )" ;
        db.execSQL(CREATE_templates);


    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + HW_TABLE);
        // Together with the drop just above, this removes every table that onCreate makes, so
        // raising DATABASE_VERSION discards all local rows before onCreate rebuilds the tables
        // empty.
        db.execSQL("DROP TABLE IF EXISTS " + TIME_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + SUBJECTS_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + GALLERY_IMAGES_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + CHILD_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + NOTI_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + MARKS_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + CLASS_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + ATTEN_TABLE_MAN);
        db.execSQL("DROP TABLE IF EXISTS " + TEMPLATES_TABLE);


        // Create tables again
        onCreate(db);
    }

    /**
     * Empties templates with raw SQL; the connection stays open.
     */
    public void DeleteallTemplates(){
                SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM templates");
    }


    /**
     * Stores the model's name in the title column, and getallTemplates reads title back into name.
     */
    public void AddTemplate2db(Templates temps) {
        SQLiteDatabase db = this.getWritableDatabase();


        ContentValues valuse = new ContentValues();
        valuse.put("bulk_template_id", temps.getBulk_template_id());
        valuse.put("title", temps.getName());
        valuse.put("template", temps.getTemplate());
        db.insert(TEMPLATES_TABLE, null, valuse);
        db.close(); // Closing database connection
    }

    /**
     * Returns the highest bulk_template_id stored. MAX always yields one row, so moveToFirst
     * succeeds even on an empty table, where that row's value is NULL.
     */
    public int Template_get_max(){
        String countQuery = "SELECT MAX(bulk_template_id) FROM templates";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();

        return count ;
    }
    /**
     * Resets the whole database by dropping all ten tables and calling onCreate on the same
     * connection. These are the same steps onUpgrade takes, but this method can be called at any
     * time, and every stored row is lost.
     */
    public void Deletelist() {

        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL("DROP TABLE IF EXISTS " + HW_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + TIME_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + SUBJECTS_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + GALLERY_IMAGES_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + CHILD_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + NOTI_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + MARKS_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + CLASS_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + ATTEN_TABLE_MAN);
        db.execSQL("DROP TABLE IF EXISTS " + TEMPLATES_TABLE);



        //Create tables again
        onCreate(db);
    }

    /**
     * A single-instance holder for one shared writable connection. init builds a new helper on
     * each call but opens a connection only while isDbClosed is true, then clears the flag;
     * closeDatabase closes both and sets the flag again, so calls to init and closeDatabase should
     * alternate.
     */
    public enum DatabaseManager {

        INSTANCE;
        DatabaseHandler dbHelper;
        private SQLiteDatabase db;
        /**
         * True until init opens a connection and true again after closeDatabase; it tracks only
         * this enum's own db, not the connections that other DatabaseHandler methods open and
         * close.
         */
        private boolean isDbClosed = true; //flag to indicate the state of database.


        public void init(Context context) {
            dbHelper = new DatabaseHandler(context);

            if (isDbClosed) {  //Check if the database is closed. Only then you open a database
                isDbClosed = false;
                db = dbHelper.getWritableDatabase();
            }
        }

        public boolean isDatabaseClosed() {
            return isDbClosed;
        }

        /**
         * Does nothing unless init has opened a connection; otherwise it closes the stored db
         * first and then its helper.
         */
        public void closeDatabase() {
            if (!isDbClosed && db != null) {
                isDbClosed = true;
                db.close();
                dbHelper.close();
            }
        }
    }

}
