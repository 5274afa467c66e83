/*
 * Holds app-wide constants: server endpoint URLs built by appending fixed paths to a tracking host
 * or the main host, upload folders for files and profile photos, the preferences file name that
 * CommonClass opens, the keys stored in it, and a permission list. Every field except
 * FILE_SELECT_CODE is static but not final, so each URL is assembled once, when the class is first
 * loaded. Assigning a new domainname afterwards leaves every URL derived from it unchanged.
 */
package com.dortetia.ponjeslycbse.utils;

import android.Manifest;

/**
 * Only static members are declared, so values are read straight off the class name without
 * creating an instance.
 */
public class ConstValue {

    /* Tracking Domain Name */
    public static String Trackingdomainname = "http://tracking.school-sms.example";
    /**
     * Built on the separate tracking host rather than domainname, and ends at an open group_id
     * query parameter, so a value appended directly completes it: TRACKING_URL + "7" yields
     * .../mobileapi.php?group_id=7.
     */
    public static String TRACKING_URL = Trackingdomainname + "/mobileapi.php?group_id=";

    /* Domain Name */
    public static String domainname = "http://school.school-sms.example";

    /* GCM project ID */
    public static String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    /* API call URL */
    public static String LOGIN_URL = domainname + "/mobile/login/";
    /**
     * Like LOGIN_URL, each endpoint in this block is domainname plus a /mobile/ path ending in a
     * slash, so anything appended starts a new path segment.
     */
    public static String SENT_OTP = domainname + "/mobile/sent_otp/";
    public static String LOGIN_OTP = domainname + "/mobile/login_otp/";
    public static String FORGETPASS_URL = domainname + "/mobile/forget/";
    public static String MAINPAGE_TASK = domainname + "/mobile/mainpage/";
    public static String MAINPAGE_RELOAD = domainname + "/mobile/mainpage_reload/";
    public static String GET_NOTIFICATIONS = domainname + "/mobile/get_notifications/";
    /**
     * Resolves to get_homework; GET_HOMEWORK further down uses the different get_teacher_homework
     * path.
     */
    public static String GET_HW = domainname + "/mobile/get_homework/";
    public static String GET_NOTES = domainname + "/mobile/get_notes/";
    /**
     * A separate get_notes_new path, not a variant of GET_NOTES.
     */
    public static String GET_NOTES_NEW = domainname + "/mobile/get_notes_new/";
    public static String GET_VIDEOS = domainname + "/mobile/get_videos/";
    public static String GET_ACTIVITIES = domainname + "/mobile/get_activities/";
    public static String GET_ATTENDANCE = domainname + "/mobile/get_attendance/";
    public static String GET_TEACHER_ATTENDANCE = domainname + "/mobile/get_attendance_teacher/";
    public static String SUBMIT_TEA_ATTENDANCE_MAN = domainname + "/mobile/submit_attendance_teacher/";
    /**
     * Although named SUBMIT, this resolves to the view_all_attendance_teacher path, not a submit
     * path.
     */
    public static String SUBMIT_ALL_TEA_ATTENDANCE_MAN = domainname + "/mobile/view_all_attendance_teacher/";
    public static String VIEW_TEACHER_ATTENDANCE = domainname + "/mobile/view_attendance_teacher/";
    public static String GET_GALLERY = domainname + "/mobile/get_gallery/";
    public static String GET_EVENTS = domainname + "/mobile/get_events/";
    /**
     * Same get_exams path as EXAMS_URL below but with a trailing slash; GET_TEACHERS and GET_CLASS
     * pair with TEACHERS_URL and CLASS_URL in the same way.
     */
    public static String GET_EXAMS = domainname + "/mobile/get_exams/";
    public static String GET_MARK = domainname + "/mobile/get_marks/";
    /**
     * Uses the plural get_top_students, whereas TOP_STUDENT_URL below uses get_top_student,
     * without the s or a trailing slash.
     */
    public static String GET_TOPSTUDENTS = domainname + "/mobile/get_top_students/";
    public static String GET_TIMETABLE = domainname + "/mobile/get_timetable/";
    public static String GET_TEMPLATES = domainname + "/mobile/get_templates/";
    public static String GET_EXAM_TIMETABLE = domainname + "/mobile/get_exam_timetable/";
    public static String GET_TEACHERS = domainname + "/mobile/get_teachers/";
    public static String GET_FEES = domainname + "/mobile/get_fees/";
    public static String GET_CLASS = domainname + "/mobile/get_class/";
    public static String GET_SUBJECTS = domainname + "/mobile/get_subjects/";
    /**
     * The view, get and update subject-mark paths here have counterparts with a _daily suffix in
     * the daily exam block below.
     */
    public static String GET_VIEW_MARKS = domainname + "/mobile/view_subject_marks/";
    public static String GET_VIEW_ALL_MARKS = domainname + "/mobile/view_all_marks/";
    public static String GET_ADD_MARKS = domainname + "/mobile/get_subject_marks/";
    public static String UPDATE_MARKS = domainname + "/mobile/update_subject_marks/";
    public static String GET_STUDENTS = domainname + "/mobile/get_students/";
    public static String GET_STUDENT_ATTENDANCE = domainname + "/mobile/get_students_attendance/";
    /**
     * Path get_students_exam_attendance; GET_EXAM_ATTENDANCE further down is the distinct
     * get_exam_attendance_student.
     */
    public static String GET_STUDENT_EXAM_ATTENDANCE = domainname + "/mobile/get_students_exam_attendance/";
    public static String SUBMIT_EXAM_ATTENDANCE = domainname + "/mobile/update_exam_attendance/";
    /**
     * Named SUBMIT but resolves to update_students_attendance.
     */
    public static String SUBMIT_ATTENDANCE_MAN = domainname + "/mobile/update_students_attendance/";
    public static String VIEW_STUDENT_ATTENDANCE = domainname + "/mobile/view_students_attendance/";
    public static String SEND_SMS_MSG = domainname + "/mobile/send_sms_msg/";
    public static String SEND_SMS_MSG_CLASS = domainname + "/mobile/send_sms_msg_class/";
    public static String GET_SMS_BAL = domainname + "/mobile/get_sms_balance/";
    public static String SEND_EXAM_MARKS_SMS = domainname + "/mobile/send_exam_mark_sms/";
    public static String GET_EXAM_ATTENDANCE = domainname + "/mobile/get_exam_attendance_student/";
    public static String ADD_NEW_NOTIFICATION = domainname + "/mobile/add_new_notification/";
    public static String ADD_NEW_EXAM_PORTION = domainname + "/mobile/add_exam_portion/";
    /**
     * Singular get_exam_portion, while GET_PORTIONS uses get_exam_portion_allsub.
     */
    public static String GET_PORTION = domainname + "/mobile/get_exam_portion/";
    public static String GET_PORTIONS = domainname + "/mobile/get_exam_portion_allsub/";
    /**
     * Path is get_teacher_homework, unlike GET_HW and GET_HOMEWORKS, which use get_homework and
     * get_homeworks.
     */
    public static String GET_HOMEWORK = domainname + "/mobile/get_teacher_homework/";
    public static String GET_ABOUTUS = domainname + "/mobile/get_aboutus/";
    public static String ADD_HOMEWORK = domainname + "/mobile/add_homework/";
    /**
     * ADD_HOMEWORK and ADD_HOMEWORKS are separate paths, add_homework and add_homeworks, differing
     * only by the trailing s.
     */
    public static String ADD_HOMEWORKS = domainname + "/mobile/add_homeworks/";
    public static String EN_HOMEWORKS = domainname + "/mobile/en_homeworks/";
    public static String ADD_NOTES = domainname + "/mobile/add_notes/";
    public static String GET_HOMEWORKS = domainname + "/mobile/get_homeworks/";
    public static String ADD_FEEDBACK = domainname + "/mobile/add_feedback/";

    /**
     * Daily exam endpoints; the mark paths repeat the subject-mark set above with _daily appended.
     */
    public static String GET_DAILYEXAM = domainname + "/mobile/get_dailyexam/";
    public static String GET_ADD_MARKS_DAILY = domainname + "/mobile/get_subject_marks_daily/";
    public static String UPDATE_MARKS_DAILY = domainname + "/mobile/update_subject_marks_daily/";
    public static String GET_VIEW_MARKS_DAILY = domainname + "/mobile/view_subject_marks_daily/";
    public static String GET_VIEW_ALL_MARKS_DAILY = domainname + "/mobile/view_all_marks_daily/";

    /* Gallery */
    public static String ADD_GALLERY = domainname + "/mobile/add_gallery/";
    /**
     * Gallery deletion comes in two paths, delete_gallery and delete_photo.
     */
    public static String DELETE_GALLERY = domainname + "/mobile/delete_gallery/";
    public static String DELETE_PHOTO = domainname + "/mobile/delete_photo/";
    public static String ADD_GALLERY_IMAGE = domainname + "/mobile/add_gallery_image/";

    public static String GET_COMMENTS = domainname + "/mobile/get_comments/";
    public static String ADD_COMMENTS = domainname + "/mobile/add_comments/";

    /* File URL prefixes */
    public static String NOTI_FILES = domainname + "/uploads/frontend/noticeboard/";
    /**
     * Upload folders sit under /uploads/ instead of /mobile/ and end in a slash, so a file name
     * can be appended directly, as in GAL_FILES + "a.jpg".
     */
    public static String GAL_FILES = domainname + "/uploads/frontend/gallery_images/";
    /**
     * Activities sit directly under /uploads/, not under /uploads/frontend/ like the two folders
     * above.
     */
    public static String ACT_FILES = domainname + "/uploads/activities/";

    /* Profile Photo */
    public static String STUDENT_PHOTO = domainname + "/uploads/student_image/";
    /**
     * One image folder per user kind; like STUDENT_PHOTO above, each ends in a slash ready for a
     * file name.
     */
    public static String TEACHER_PHOTO = domainname + "/uploads/teacher_image/";
    public static String ADMIN_PHOTO = domainname + "/uploads/admin_image/";
    public static String ACC_PHOTO = domainname + "/uploads/accountant_image/";
    public static String LIB_PHOTO = domainname + "/uploads/librarian_image/";
    public static String STAFF_PHOTO = domainname + "/uploads/staff_image/";

    /* Export URLs */
    public static String EXPORT_STUDENT = domainname + "/mobile/exportstudent/";
    /**
     * The export paths exportstudent and exportteachers have no underscores, unlike the other
     * /mobile/ paths.
     */
    public static String EXPORT_TEACHER = domainname + "/mobile/exportteachers/";

    /**
     * From here to SEND_ENQUIRY_URL the paths have no trailing slash, so a caller appending a
     * segment must add its own separator.
     */
    public static String STUDENT_PROFILE_URL = domainname + "/mobile/get_student_profile";
    public static String STUDENT_ATTENDENCE_URL = domainname + "/mobile/get_student_attendence";
    public static String EXAMS_URL = domainname + "/mobile/get_exams";
    public static String RESULTS_URL = domainname + "/mobile/get_results";
    public static String EVENT_URL = domainname + "/mobile/get_school_event";
    public static String STUDENTS_URL = domainname + "/mobile/get_all_students";
    public static String TEACHERS_URL = domainname + "/mobile/get_teachers";
    public static String CLASS_URL = domainname + "/mobile/get_class";
    /**
     * Timetable data here uses get_class_routine, not the get_timetable path of GET_TIMETABLE.
     */
    public static String TIME_URL = domainname + "/mobile/get_class_routine";
    public static String TOP_STUDENT_URL = domainname + "/mobile/get_top_student";
    public static String HOLIDAY_URL = domainname + "/mobile/get_holidays";
    public static String NOTICEBOARD_URL = domainname + "/mobile/get_school_noticeboard";
    public static String GROWTH_URL = domainname + "/mobile/get_student_growth";
    public static String RESULTS_REPORT_URL = domainname + "/mobile/get_result_report";
    public static String ENQUIRY_URL = domainname + "/mobile/get_enquiry";
    public static String SEND_ENQUIRY_URL = domainname + "/mobile/send_enquiry";

    /* GCM URL's */
    public static String GCM_REGISTER_URL = domainname + "/mobile/register_gcm";

    /* SHARED PREFERENCE NAME */
    public static String PREF_NAME = "exceltms.pref";
    /* SAVED SHARED PREFERENCE DATA */
    public static String USER_ID = "user_id";
    /**
     * Each value below is a stored key string, so editing a value makes data already saved under
     * the old string unreachable, whereas renaming the Java field is harmless.
     */
    public static String USER_TYPE = "user_type";
    public static String USER_AUTHKEY = "user_key";
    public static String USER_NAME = "user_name";
    public static String TOTAL_CHILD = "childlist";
    public static String CENTRE_NAME = "centre_name";
    public static String PUSH_NAME = "push_name";
    /**
     * The stored key is "domain", not a name derived from CENTRE_URL.
     */
    public static String CENTRE_URL = "domain";
    public static String CENTRE_STATUS = "systemstatus";
    public static String RUNNING_YEAR = "runningyear";
    public static String APP_FINGER = "enablefinger";
    public static String CENTRE_TOT_SUBJECTS = "totsubjects";

    public static String CHANGES = "changes";
    public static String CHANGES_EXAM = "changesexam";
    public static String NEEDSYNC = "needsync";

    public static String PHONE = "phone";
    public static String EMAIL = "email";
    /**
     * Its value teacher_per uses the same _per suffix as the permission keys near the end of the
     * class.
     */
    public static String VIEW_TEACHER = "teacher_per";
    /**
     * Each _max_id key is distinct, so the notice, event, gallery, image, homework, message,
     * notes, video and exam values are stored apart.
     */
    public static String NOTI_MAX_ID = "noti_max_id";
    public static String NOTIFICATION = "notification";
    public static String EVENT_MAX_ID = "event_max_id";
    public static String GAL_MAX_ID = "gallery_max_id";
    public static String IMG_MAX_ID = "img_max_id";
    public static String HW_MAX_ID = "hw_max_id";
    public static String MSG_MAX_ID = "msg_max_id";
    public static String NOTES_MAX_ID = "notes_max_id";
    public static String VIDEOS_MAX_ID = "videos_max_id";
    public static String EXAMS_MAX_ID = "exams_max_id";
    /**
     * The stored key is regId, unrelated to the field name PUSH_TOKEN.
     */
    public static String PUSH_TOKEN = "regId";
    public static String PUSH_SUB = "push_sub";
    public static String SEND_TOKEN = "sendtoken";
    public static String STAFF_ATTEN = "staff_atten";
    public static String STUD_ATTEN = "stud_atten";
    public static String SMS_SERVICE = "active_sms_service";
    public static String ABSENT_AUTO_SMS = "absent_auto_sms";
    public static String LATE_AUTO_SMS = "late_auto_sms";
    public static String BAL_SMS = "bal_sms";
    public static String MOBILE_NUM = "mob_num";
    public static String TOTAL_OTP = "total_otp";
    public static String SCHOOL_START_DATE = "school_start";
    public static String NEED_TRACKING = "havetracking";
    public static String MAP_SESSIOID = "map_sessionid";
    public static String MAP_ZOOM = "map_zoom";
    public static String MAP_REF_TIME = "maprefreshtime";
    public static String DRIVER_MOB = "drivermobile";

    /* App Permission */
    public static String APP_NOTICEBOARD = "app_nb";
    /**
     * App permission keys each carry an app_ prefix, which keeps them distinct from the other key
     * strings in this class.
     */
    public static String APP_HOMEWORK = "app_hw";
    public static String APP_ATTENDANCE = "app_atten";
    public static String APP_NOTES = "app_notes";
    public static String APP_VIDEONOTES = "app_vn";
    public static String APP_EXAMS = "app_exams";
    public static String APP_FEES = "app_fees";
    public static String APP_EVENTS = "app_events";
    public static String APP_TIMETABLE = "app_tt";
    public static String APP_GALLERY = "app_gal";
    public static String APP_ACTIVITIES = "app_act";
    public static String APP_CALLSCHOOL = "app_cs";
    public static String APP_TOPSTUDENTS = "app_ts";
    public static String APP_FEEDBACK = "app_fb";
    public static String APP_TRACKING = "app_gps";
    /**
     * APP_DAILYEXAM spells out its suffix rather than using a short code like the other app_ keys.
     */
    public static String APP_DAILYEXAM = "app_dailyexam";

    /* Permission keys */
    public static String NOTICEBOARD_PER = "noticeboard_per";
    public static String GALLERY_PER = "gallery_per";
    public static String EVENTS_PER = "events_per";
    public static String FRONTEND_PER = "frontend_per";

    /**
     * The only final field, making it a compile-time constant with value 0 that can serve as a
     * switch case label.
     */
    public static final int FILE_SELECT_CODE = 0;

    /**
     * Lists two storage permissions from android.Manifest; the field and its array elements can
     * both be reassigned at runtime, so code reading it sees any such change.
     */
    public static String[] ALL_REQUIRED_PERMISSION = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
}
