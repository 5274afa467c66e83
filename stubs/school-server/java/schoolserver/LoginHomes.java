// Stand-in for the school's web server, which can't be had here: OTP and user-name login, the three homes
// (mainpage, mainpage_reload), homework on/off, about text, feedback. Also the people helpers the other areas use.
package schoolserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static schoolserver.SchoolServer.*;

class LoginHomes {
    static final String[] PERMS = {"send_sms_per", "class_per", "subjects_per", "stu_atten_per", "emp_atten_per",
            "students_per", "timetable_per", "exams_per", "marks_per", "view_his_class_per", "view_reports_per",
            "view_other_class_per", "view_other_reports_per", "frontend_per", "employees_per", "update_others_marks",
            "stu_other_atten_per", "events_per", "gallery_per", "noticeboard_per", "homework_sms_per",
            "sending_marks_sms_per", "exam_timetable_per", "exam_attendance_per", "view_employees_per",
            "sending_atten_sms_per", "view_all_classes_per", "view_all_timetable_per"};

    static final Random rnd = new Random();

    static void register(SchoolServer s) {
        s.route("sent_otp", false, r -> sentOtp(s, r));
        s.route("login_otp", false, r -> loginOtp(s, r));
        s.route("login", false, r -> {
            for (String type : new String[]{"admin", "teacher", "parent"}) {
                JSONObject u = s.one(type + "s", "username", r.p("username"), "password", r.p("password"));
                if (u != null && !r.p("username").isEmpty()) return loginReply(s, type, u);
            }
            return obj("status", "failed", "reason", "invalid");
        });
        s.route("mainpage", true, r -> mainpage(s, r, false));
        s.route("mainpage_reload", true, r -> mainpage(s, r, true));
        s.route("en_homeworks", true, r -> {
            if (!r.type().equals("admin")) return obj("status", "Only the admin can change homework editing");
            put(s.school(), "homework_enabled", r.arg(0).equals("1") ? "1" : "0");
            return obj("status", r.arg(0).equals("1") ? "enabled" : "disabled");
        });
        s.route("get_aboutus", false, r -> ok("about", s.school().optString("about")));
        s.route("add_feedback", true, r -> {
            s.add("feedback", "feedback_id", obj("user_type", r.type(), "user_id", r.uid(), "parent_id", r.p("parent_id"),
                    "message", r.p("message_text"), "date", LocalDate.now().toString()));
            return ok();
        });
    }

    /** The user with this mobile number: {type, row}, or null. */
    static Object[] who(SchoolServer s, String mobile) {
        for (String type : new String[]{"admin", "teacher", "parent"}) {
            JSONObject u = s.one(type + "s", "mobile", mobile);
            if (u != null && !mobile.isEmpty()) return new Object[]{type, u};
        }
        return null;
    }

    static JSONObject sentOtp(SchoolServer s, SchoolServer.Req r) {
        String m = r.p("mobile");
        Object[] w = who(s, m);
        if (w == null) return obj("status", "invalid", "reason", "Mobile Number not Registered");
        JSONObject u = (JSONObject) w[1];
        if (w[0].equals("parent") && children(s, u.optInt("parent_id")).isEmpty()) return obj("status", "no_child");
        int n = s.otpCount.merge(m, 1, Integer::sum);
        int limit = s.school().optInt("otp_limit", 3);
        if (n > limit) {
            return r.arg(0).equals("1") ? obj("status", "timeout", "reason", "OTP already sent " + limit + " times, please use the last OTP or try later")
                    : obj("status", "many_sms");
        }
        String otp = String.format("%04d", rnd.nextInt(10000));
        s.otps.put(m, otp);
        // The code is only printed to the server's console in this stub and never reaches the
        // phone, unlike the school's server, whose users must receive it on their mobile to log in
        // with login_otp.
        System.out.println("OTP for " + m + ": " + otp);
        return ok("user_name", u.optString("name"));
    }

    static JSONObject loginOtp(SchoolServer s, SchoolServer.Req r) {
        String m = r.p("mobile");
        Object[] w = who(s, m);
        if (w == null) return obj("status", "invalid", "reason", "invalid");
        if (!s.otps.containsKey(m) || !s.otps.get(m).equals(r.p("otp"))) return obj("status", "failed", "reason", "invalid_otp");
        s.otps.remove(m);
        s.otpCount.remove(m);
        return loginReply(s, (String) w[0], (JSONObject) w[1]);
    }

    static JSONObject loginReply(SchoolServer s, String type, JSONObject u) {
        int id = u.optInt(type + "_id");
        JSONObject sc = s.school();
        if (type.equals("parent") && children(s, id).isEmpty()) return obj("status", "failed", "reason", "no_child");
        if (u.optString("ac_status", "0").equals("1")) return obj("status", "failed", "reason", "disabled");
        JSONObject r = ok("login_type", type, "login_user_id", String.valueOf(id),
                "school_start_timestamp", sc.optString("school_start_timestamp"), "authentication_key", s.newKey(type, id),
                "name", u.optString("name"), "phone", u.optString("mobile"), "email", u.optString("email"),
                "school_name", sc.optString("name"), "notification", notice(s), "school_status", sc.optString("status"),
                "push_name", sc.optString("push_name"), "app_permissions", new JSONArray().put(s.db.optJSONObject("app_permissions")));
        addTypeData(s, r, type, u, 0);
        return r;
    }

    /** Children, permissions, classes and templates of a user, as the login reply and the homes read them. */
    static void addTypeData(SchoolServer s, JSONObject r, String type, JSONObject u, int templatesAfter) {
        if (type.equals("parent")) {
            JSONArray kids = new JSONArray();
            for (JSONObject c : children(s, u.optInt("parent_id"))) {
                JSONObject bus = s.one("buses", "device_id", c.optInt("gps_device_id"));
                kids.put(obj("student_id", c.optInt("student_id"), "name", c.optString("name"), "class_id", c.optInt("class_id"),
                        "class_name", className(s, c.optInt("class_id")), "roll_no", c.optString("roll_no"), "sex", c.optString("sex"),
                        "have_image", c.optInt("have_image"), "gps_device_id", c.optInt("gps_device_id"),
                        "bus_driver_mob", bus == null ? "" : bus.optString("driver_mob"), "birthday", c.optString("birthday")));
            }
            put(r, "childList", kids);
            put(r, "count", kids.length());
            put(r, "parents_permissions", new JSONArray().put(obj("view_teachers_per", u.optString("view_teachers_per", "off"))));
            put(r, "teacher_per", u.optString("view_teachers_per", "off"));
        } else {
            put(r, "classes", classes(s, type, u));
            put(r, "permissions", new JSONArray().put(perms(type, u)));
            JSONArray t = new JSONArray();
            for (JSONObject x : s.all("templates")) if (x.optInt("bulk_template_id") > templatesAfter) t.put(x);
            put(r, "templates", t);
        }
    }

    static JSONObject mainpage(SchoolServer s, SchoolServer.Req r, boolean reload) {
        String type = r.arg(0);
        if (!type.equals(r.type()) || r.argInt(1) != r.uid()) return obj("status", "keyerror", "message", "Session expired", "reason", "Session expired");
        JSONObject u = s.one(type + "s", type + "_id", r.uid());
        if (!r.p("push_key").isEmpty()) put(u, "push_key", r.p("push_key"));
        JSONObject sc = s.school();
        JSONObject res = ok("running_year", sc.optString("running_year"), "school_start_timestamp", sc.optString("school_start_timestamp"),
                "app_version", sc.optInt("app_version"), "notice", notice(s), "got_push_key", String.valueOf(!u.optString("push_key").isEmpty()),
                "app_permissions", new JSONArray().put(s.db.optJSONObject("app_permissions")),
                "staff_attendance", sc.optInt("staff_attendance"), "stud_attendance", sc.optInt("stud_attendance"),
                "bal_sms", sc.optInt("sms_balance"), "active_sms_service", sc.optString("active_sms_service"),
                "absent_auto_sms", sc.optString("absent_auto_sms"), "late_auto_sms", sc.optString("late_auto_sms"));
        addTypeData(s, res, type, u, r.argInt(2));
        return res;
    }

    static JSONObject perms(String type, JSONObject u) {
        JSONArray on = u.optJSONArray("permissions");
        List<Object> onList = on == null ? List.of() : toList(on);
        JSONObject p = obj("ac_status", u.optString("ac_status", "0"), "bus_id", u.optString("bus_id", "0"));
        for (String k : PERMS) put(p, k, type.equals("admin") || onList.contains(k) ? "on" : "off");
        return p;
    }

    static List<Object> toList(JSONArray a) {
        List<Object> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.opt(i));
        return l;
    }

    // ---- people helpers for every area ----

    static List<JSONObject> children(SchoolServer s, int parentId) { return s.where("students", "parent_id", parentId); }

    static List<JSONObject> studentsOf(SchoolServer s, int classId) { return s.where("students", "class_id", classId); }

    static String className(SchoolServer s, int classId) {
        JSONObject c = s.one("classes", "class_id", classId);
        return c == null ? "" : c.optString("name") + " - " + c.optString("section");
    }

    static String staffName(SchoolServer s, String type, int id) {
        JSONObject u = s.one(type + "s", type + "_id", id);
        return u == null ? "" : u.optString("name");
    }

    /** Whether a teacher teaches in a class (class teacher or a subject). */
    static boolean teaches(SchoolServer s, int teacherId, JSONObject c) {
        return c.optInt("teacher_id") == teacherId
                || !s.where("subjects", "class_id", c.optInt("class_id"), "teacher_id", teacherId).isEmpty();
    }

    /** Class rows; all for admins and teachers who may see every class, else the teacher's own. */
    static JSONArray classes(SchoolServer s, String type, JSONObject u) {
        JSONObject p = perms(type, u);
        boolean every = type.equals("admin") || p.optString("view_all_classes_per").equals("on") || p.optString("view_other_class_per").equals("on");
        return classRows(s, every ? 0 : u.optInt("teacher_id"));
    }

    static JSONArray classRows(SchoolServer s, int teacherId) {
        JSONArray a = new JSONArray();
        for (JSONObject c : s.all("classes")) {
            if (teacherId != 0 && !teaches(s, teacherId, c)) continue;
            a.put(obj("class_id", c.optInt("class_id"), "name", c.optString("name"), "section", c.optString("section"),
                    "teacher_name", staffName(s, "teacher", c.optInt("teacher_id")),
                    "stud_count", studentsOf(s, c.optInt("class_id")).size(), "teacher_id", c.optInt("teacher_id")));
        }
        return a;
    }

    /** The marquee text: the newest circular shown on the app. */
    static String notice(SchoolServer s) {
        List<JSONObject> l = Posts.newest(s.all("notices"), "notice_id");
        return l.isEmpty() ? "" : l.get(0).optString("notice_title") + ": " + l.get(0).optString("notice");
    }
}
