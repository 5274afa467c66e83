// Stand-in for the school's web server, which can't be had here: attendance (students, staff, exams), classes,
// students, staff list, SMS balance, templates and sending. Status codes: 0 none, 1 present, 2 absent, 3 late.
package schoolserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static schoolserver.LoginHomes.className;
import static schoolserver.LoginHomes.studentsOf;
import static schoolserver.SchoolServer.*;

class People {
    static void register(SchoolServer s) {
        s.route("get_attendance", true, r -> {
            JSONObject st = s.one("students", "student_id", r.argInt(0));
            JSONArray a = new JSONArray();
            for (JSONObject d : s.all("attendance")) {
                JSONArray v = d.optJSONObject("rows").optJSONArray(r.arg(0));
                LocalDate day = day(d.optString("date"));
                if (v != null && st != null && d.optInt("class_id") == st.optInt("class_id") && day.getMonthValue() == r.argInt(1) && day.getYear() == r.argInt(2))
                    a.put(obj("morning", v.optInt(0), "afternoon", v.optInt(1), "date", day.getDayOfMonth()));
            }
            return ok("take_attendance", s.school().optInt("stud_attendance"), "attendance", a);
        });
        s.route("view_attendance_teacher", true, r -> {
            JSONArray a = new JSONArray();
            for (JSONObject d : s.all("staff_attendance")) {
                JSONArray v = d.optJSONObject("rows").optJSONArray(r.arg(1) + ":" + r.arg(0));
                LocalDate day = day(d.optString("date"));
                if (v != null && day.getMonthValue() == r.argInt(2) && day.getYear() == r.argInt(3))
                    a.put(obj("morning", v.optInt(0), "afternoon", v.optInt(1), "date", day.getDayOfMonth()));
            }
            return ok("take_attendance", s.school().optInt("staff_attendance"), "attendance", a);
        });
        s.route("get_class", true, r -> ok("classes", LoginHomes.classRows(s, r.argInt(0))));
        s.route("get_students", true, r -> {
            JSONArray a = new JSONArray();
            for (JSONObject st : studentsOf(s, r.argInt(0)))
                a.put(obj("student_id", st.optInt("student_id"), "name", st.optString("name"), "sex", st.optString("sex"),
                        "have_image", st.optInt("have_image"), "parent", LoginHomes.staffName(s, "parent", st.optInt("parent_id"))));
            return ok("students", a);
        });
        s.route("get_teachers", true, r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject t : s.all("teachers"))
                l.add(obj("teacher_id", t.optInt("teacher_id"), "name", t.optString("name"), "phone", t.optString("mobile"),
                        "qualification", t.optString("qualification"), "email", t.optString("email"), "sex", t.optString("sex"), "have_image", t.optInt("have_image")));
            return ok("teachers", page(l, r.argInt(0)));
        });

        // students' daily attendance: get / update / view, by class and day (local midnight in seconds)
        s.route("get_students_attendance", true, r -> {
            JSONObject d = dayRecord(s, r.argInt(0), fromTs(r.arg(1)), false);
            JSONObject sc = s.school();
            return ok("sms_active", sc.optString("active_sms_service"), "sms_absent", sc.optString("absent_auto_sms"),
                    "sms_late", sc.optString("late_auto_sms"), "bal_sms", String.valueOf(sc.optInt("sms_balance")),
                    "sendsms", d == null ? "no" : d.optString("sms_sent"), "studentList", studentRows(s, r.argInt(0), d == null ? null : d.optJSONObject("rows")));
        });
        s.route("update_students_attendance", true, r -> {
            JSONObject d = dayRecord(s, r.argInt(0), fromTs(r.arg(1)), true);
            JSONObject rows = d.optJSONObject("rows");
            int n = 0, sms = 0;
            JSONObject sc = s.school();
            for (JSONObject st : studentsOf(s, r.argInt(0))) {
                String id = st.optString("student_id");
                if (!r.p.containsKey("status_" + id)) continue;
                int m = toInt(r.p("status_" + id)), e = toInt(r.p("statusE_" + id));
                put(rows, id, new JSONArray().put(m).put(e));
                n++;
                if ((sc.optString("absent_auto_sms").equals("1") && (m == 2 || e == 2)) || (sc.optString("late_auto_sms").equals("1") && (m == 3 || e == 3))) sms++;
            }
            return ok("message", "Attendance saved for " + n + " students." + smsPart(s, d, r.arg(2), sms, "Attendance message to parents of absent/late students"));
        });
        s.route("view_students_attendance", true, r -> {
            JSONObject d = dayRecord(s, r.argInt(0), fromTs(r.arg(1)), false);
            return ok("noatten", String.valueOf(d == null), "studentList", studentRows(s, r.argInt(0), d == null ? null : d.optJSONObject("rows")));
        });

        // exam attendance, by class, exam and subject
        s.route("get_students_exam_attendance", true, r -> {
            JSONObject d = examRecord(s, r.argInt(0), r.argInt(1), r.argInt(2), false);
            JSONObject sc = s.school();
            return ok("sms_active", sc.optString("active_sms_service"), "sms_absent", sc.optString("absent_auto_sms"),
                    "bal_sms", String.valueOf(sc.optInt("sms_balance")), "sendsms", d == null ? "no" : d.optString("sms_sent"),
                    "studentList", studentRows(s, r.argInt(0), d == null ? null : d.optJSONObject("rows")));
        });
        s.route("update_exam_attendance", true, r -> {
            JSONObject d = examRecord(s, r.argInt(0), r.argInt(1), r.argInt(2), true);
            int n = 0, sms = 0;
            for (JSONObject st : studentsOf(s, r.argInt(0))) {
                String id = st.optString("student_id");
                if (!r.p.containsKey("status_" + id)) continue;
                int m = toInt(r.p("status_" + id));
                put(d.optJSONObject("rows"), id, m);
                n++;
                if (m == 2) sms++;
            }
            return ok("message", "Exam attendance saved for " + n + " students." + smsPart(s, d, r.arg(3), sms, "Exam absence message to parents"));
        });
        s.route("get_exam_attendance_student", true, r -> {
            JSONArray a = new JSONArray();
            for (JSONObject sub : s.where("subjects", "class_id", r.argInt(0))) {
                JSONObject d = examRecord(s, r.argInt(0), r.argInt(1), sub.optInt("sub_id"), false);
                int v = d == null ? 0 : d.optJSONObject("rows").optInt(r.arg(2));
                a.put(obj("subject", sub.optString("name"), "atten", v == 1 ? "Present" : v == 2 ? "Absent" : v == 3 ? "Late" : "Not Taken"));
            }
            return ok("examattendance", a);
        });

        // staff attendance, by day; atten_id = place in the staff list (teachers, then admins)
        s.route("get_attendance_teacher", true, r -> {
            JSONObject d = staffDay(s, fromTs(r.arg(0)), false);
            JSONArray a = new JSONArray();
            List<Object[]> staff = staff(s, r.argInt(1));
            for (int i = 0; i < staff.size(); i++) {
                JSONArray v = d == null ? null : d.optJSONObject("rows").optJSONArray((String) staff.get(i)[0]);
                JSONObject u = (JSONObject) staff.get(i)[2];
                a.put(obj("atten_id", i + 1, "user_id", u.optInt(staff.get(i)[1] + "_id"), "status", v == null ? 0 : v.optInt(0),
                        "status_evening", v == null ? 0 : v.optInt(1), "name", u.optString("name"), "user_type", staff.get(i)[1],
                        "sex", u.optString("sex"), "have_image", u.optInt("have_image")));
            }
            return ok("take_attendance", s.school().optInt("staff_attendance"), "attendance", a);
        });
        s.route("submit_attendance_teacher", true, r -> {
            JSONObject d = staffDay(s, fromTs(r.arg(0)), true);
            List<Object[]> staff = staff(s, r.argInt(1));
            String now = java.time.LocalTime.now().withSecond(0).withNano(0).toString();
            for (int i = 0; i < staff.size(); i++) {
                if (!r.p.containsKey("status_" + (i + 1))) continue;
                JSONArray old = d.optJSONObject("rows").optJSONArray((String) staff.get(i)[0]);
                int m = toInt(r.p("status_" + (i + 1)));
                put(d.optJSONObject("rows"), (String) staff.get(i)[0], new JSONArray().put(m).put(toInt(r.p("statusE_" + (i + 1))))
                        .put(old != null ? old.optString(2) : m == 1 ? now : "").put(old != null ? old.optString(3) : m == 1 ? now : ""));
            }
            return ok();
        });
        s.route("view_all_attendance_teacher", true, r -> {
            JSONObject d = staffDay(s, fromTs(r.arg(0)), false);
            JSONArray a = new JSONArray();
            for (Object[] st : staff(s, r.argInt(1))) {
                JSONArray v = d == null ? null : d.optJSONObject("rows").optJSONArray((String) st[0]);
                JSONObject u = (JSONObject) st[2];
                a.put(obj("user_id", u.optInt(st[1] + "_id"), "status_morning", v == null ? 0 : v.optInt(0), "status_evening", v == null ? 0 : v.optInt(1),
                        "name", u.optString("name"), "sex", u.optString("sex"), "have_image", u.optInt("have_image"),
                        "times_in", v == null ? "" : v.optString(2), "times_out", v == null ? "" : v.optString(3), "user_type", st[1]));
            }
            return ok("noatten", String.valueOf(d == null), "staffattendance", a);
        });

        // SMS
        s.route("get_sms_balance", true, r -> ok("bal_sms", s.school().optInt("sms_balance")));
        s.route("get_templates", true, r -> ok("templates", array(s.all("templates"))));
        s.route("send_sms_msg", true, r -> {
            String to = r.p("user_recep");
            int n = to.equals("2") ? s.all("students").size() : to.equals("3") ? staff(s, 0).size()
                    : to.equals("1") ? s.all("students").size() + staff(s, 0).size() : 0;
            if (n == 0) return obj("status", "Please select a Recipient!");
            String err = sms(s, n, r.p("message_text"), to.equals("1") ? "All (Students & Teachers)" : to.equals("2") ? "All Students" : "All Staffs", r.p("show_on_website"));
            return err == null ? ok() : obj("status", err);
        });
        s.route("send_sms_msg_class", true, r -> {
            int n = 0;
            StringBuilder names = new StringBuilder();
            for (int i = 1; i <= toInt(r.p("class_count")); i++) {
                n += studentsOf(s, toInt(r.p("user_recep_" + i))).size();
                names.append(i > 1 ? ", " : "").append(className(s, toInt(r.p("user_recep_" + i))));
            }
            if (n == 0) return obj("status", "No students in the selected classes!");
            String err = sms(s, n, r.p("message_text"), names.toString(), r.p("show_on_website"));
            return err == null ? ok() : obj("status", err);
        });
    }

    static int toInt(String v) {
        try { return Integer.parseInt(v.trim()); } catch (NumberFormatException e) { return 0; }
    }

    /** Sends n SMS (each 160 characters a unit) if the service is on and the balance holds; null when sent. */
    static String sms(SchoolServer s, int n, String text, String to, String show) {
        JSONObject sc = s.school();
        int units = n * Math.max(1, (text.length() + 159) / 160);
        if (!sc.optString("active_sms_service").equals("1")) return "SMS Not Enabled!";
        if (sc.optInt("sms_balance") < units) return "Not enough SMS balance (" + sc.optInt("sms_balance") + " left, " + units + " needed)";
        put(sc, "sms_balance", sc.optInt("sms_balance") - units);
        // In this stub no text reaches anyone: sending only takes the units off the balance and
        // adds a row to sms_log, unlike the school's server, whose messages reach the recipients'
        // phones.
        s.add("sms_log", "sms_id", obj("to", to, "recipients", n, "units", units, "message", text, "show_on_website", show, "date", LocalDate.now().toString()));
        return null;
    }

    static String smsPart(SchoolServer s, JSONObject d, String sendSms, int n, String text) {
        if (!sendSms.equals("1") || n == 0) return "";
        if (d.optString("sms_sent").equals("yes")) return " SMS was already sent.";
        String err = sms(s, n, text, "parents", "1");
        if (err != null) return " " + err;
        put(d, "sms_sent", "yes");
        return " SMS sent to " + n + " parents.";
    }

    static JSONArray studentRows(SchoolServer s, int classId, JSONObject rows) {
        JSONArray a = new JSONArray();
        for (JSONObject st : studentsOf(s, classId)) {
            Object v = rows == null ? null : rows.opt(st.optString("student_id"));
            int m = v instanceof JSONArray j ? j.optInt(0) : v == null ? 0 : rows.optInt(st.optString("student_id"));
            int e = v instanceof JSONArray j ? j.optInt(1) : 0;
            a.put(obj("atten_id", st.optInt("student_id"), "student_id", st.optInt("student_id"), "atten_status", m, "atten_status1", e,
                    "have_image", st.optInt("have_image"), "name", st.optString("name"), "sex", st.optString("sex")));
        }
        return a;
    }

    static JSONObject dayRecord(SchoolServer s, int classId, LocalDate day, boolean create) {
        JSONObject d = s.one("attendance", "class_id", classId, "date", day);
        if (d == null && create) s.arr("attendance").put(d = obj("class_id", classId, "date", day.toString(), "sms_sent", "no", "rows", new JSONObject()));
        return d;
    }

    static JSONObject examRecord(SchoolServer s, int classId, int examId, int subId, boolean create) {
        JSONObject d = s.one("exam_attendance", "class_id", classId, "exam_id", examId, "sub_id", subId);
        if (d == null && create) s.arr("exam_attendance").put(d = obj("exam_id", examId, "class_id", classId, "sub_id", subId, "sms_sent", "no", "rows", new JSONObject()));
        return d;
    }

    static JSONObject staffDay(SchoolServer s, LocalDate day, boolean create) {
        JSONObject d = s.one("staff_attendance", "date", day);
        if (d == null && create) s.arr("staff_attendance").put(d = obj("date", day.toString(), "rows", new JSONObject()));
        return d;
    }

    /** Staff as {key "type:id", type, row}: type 0 all, 1 teachers, 2 admins. */
    static List<Object[]> staff(SchoolServer s, int type) {
        List<Object[]> l = new ArrayList<>();
        if (type != 2) for (JSONObject t : s.all("teachers")) l.add(new Object[]{"teacher:" + t.optInt("teacher_id"), "teacher", t});
        if (type != 1) for (JSONObject a : s.all("admins")) l.add(new Object[]{"admin:" + a.optInt("admin_id"), "admin", a});
        return l;
    }
}
