// Stand-in for the school's web server, which can't be had here: exams, portions, exam timetable, marks (exam and
// daily tests), subjects, top students (ranked from the marks), class timetable, fees, events.
package schoolserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static schoolserver.LoginHomes.studentsOf;
import static schoolserver.People.toInt;
import static schoolserver.SchoolServer.*;

class Exams {
    static void register(SchoolServer s) {
        s.route("get_exams", true, r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject e : s.all("exams"))
                l.add(obj("exam_id", e.optInt("exam_id"), "name", e.optString("name"), "start_date", dmy(e.optString("start_date")),
                        "end_date", dmy(e.optString("end_date")), "comment", e.optString("comment"), "term_id", e.optString("term_id")));
            return ok("exams", page(l, r.argInt(0)));
        });
        s.route("get_subjects", true, r -> {
            JSONArray a = new JSONArray();
            for (JSONObject sub : s.where("subjects", "class_id", r.argInt(0)))
                if (r.argInt(1) == 0 || sub.optInt("teacher_id") == r.argInt(1)) a.put(obj("sub_id", sub.optInt("sub_id"), "name", sub.optString("name")));
            return ok("subjects", a);
        });

        // portions and exam timetable
        s.route("get_exam_portion_allsub", true, r -> {
            JSONArray a = new JSONArray();
            for (JSONObject p : s.where("exam_portions", "class_id", r.argInt(0), "exam_id", r.argInt(1)))
                a.put(obj("subject", subName(s, p.optInt("sub_id")), "portion", p.optString("portion")));
            return ok("portions", a);
        });
        s.route("get_exam_portion", true, r -> {
            JSONObject p = s.one("exam_portions", "class_id", r.argInt(0), "exam_id", r.argInt(1), "sub_id", r.argInt(2));
            return ok("portion", p == null ? "" : p.optString("portion"));
        });
        s.route("add_exam_portion", true, r -> {
            JSONObject p = s.one("exam_portions", "class_id", r.p("class_id"), "exam_id", r.p("exam_id"), "sub_id", r.p("subject_id"));
            if (p == null) s.arr("exam_portions").put(p = obj("exam_id", toInt(r.p("exam_id")), "class_id", toInt(r.p("class_id")), "sub_id", toInt(r.p("subject_id"))));
            put(p, "portion", r.p("portion"));
            return ok();
        });
        s.route("get_exam_timetable", true, r -> {
            List<JSONObject> l = s.where("exam_timetable", "class_id", r.argInt(0), "exam_id", r.argInt(1));
            l.sort(Comparator.comparing(t -> t.optString("date")));
            JSONArray a = new JSONArray();
            for (JSONObject t : l) a.put(obj("date", dmy(t.optString("date")), "subject", subName(s, t.optInt("sub_id")), "time", t.optString("time")));
            return ok("examtimetable", a);
        });

        // exam marks: one record per exam, class and subject; marks by student id ("AB" = absent)
        s.route("get_subject_marks", true, r -> {
            JSONObject m = marks(s, r.argInt(0), r.argInt(1), r.argInt(2), false);
            return ok("full_mark", m == null ? "0" : m.optString("full_mark"), "pass_mark", m == null ? "0" : m.optString("pass_mark"),
                    "marks", entryRows(s, r.argInt(0), m));
        });
        s.route("update_subject_marks", true, r -> {
            JSONObject m = marks(s, r.argInt(0), r.argInt(1), r.argInt(2), true);
            put(m, "full_mark", r.p("max_mark"));
            put(m, "pass_mark", r.p("pass_mark"));
            takeMarks(s, r, m);
            return ok();
        });
        s.route("get_marks", true, r -> {
            JSONObject st = s.one("students", "student_id", r.argInt(1));
            JSONArray a = new JSONArray();
            double total = 0, full = 0;
            for (JSONObject m : s.where("exam_marks", "exam_id", r.argInt(0), "class_id", r.argInt(2))) {
                String v = m.optJSONObject("marks").optString(r.arg(1));
                if (st == null || v.isEmpty()) continue;
                total += num(v);
                full += num(m.optString("full_mark"));
                a.put(obj("subject", subName(s, m.optInt("sub_id")), "marks", v, "passmark", m.optString("pass_mark"),
                        "full_mark", m.optString("full_mark"), "grade", grade(num(v), num(m.optString("full_mark")), num(m.optString("pass_mark"))),
                        "total_marks", (int) Math.round(total), "total_fullmarks", (int) Math.round(full)));
            }
            return ok("marks", a);
        });
        s.route("view_subject_marks", true, r -> {
            JSONObject m = marks(s, r.argInt(0), r.argInt(1), r.argInt(2), false);
            return ok("marks", viewRows(s, r.argInt(0), m), "pass_mark", m == null ? "" : m.optString("pass_mark"),
                    "max_mark", m == null ? "" : m.optString("full_mark"), "nomarks", String.valueOf(m == null || m.optJSONObject("marks").length() == 0));
        });
        s.route("view_all_marks", true, r -> {
            List<JSONObject> subs = s.where("subjects", "class_id", r.argInt(0));
            JSONArray a = new JSONArray();
            for (JSONObject st : studentsOf(s, r.argInt(0))) {
                JSONObject row = obj("name", st.optString("name"));
                double total = 0, full = 0;
                for (JSONObject sub : subs) {
                    JSONObject m = marks(s, r.argInt(0), r.argInt(1), sub.optInt("sub_id"), false);
                    String v = m == null ? "" : m.optJSONObject("marks").optString(st.optString("student_id"));
                    put(row, "mark_" + sub.optInt("sub_id"), v.isEmpty() ? "-" : v);
                    if (!v.isEmpty()) { total += num(v); full += num(m.optString("full_mark")); }
                }
                put(row, "total_marks", fmt(total));
                put(row, "total_fullmarks", fmt(full));
                put(row, "percent", full == 0 ? "0" : String.format("%.1f", total * 100 / full));
                a.put(row);
            }
            return ok("subjects", subjectRows(subs), "marks", full(s, r.argInt(0), r.argInt(1)) ? a : new JSONArray());
        });

        // daily tests: one record per class, subject and day
        s.route("get_subject_marks_daily", true, r -> {
            JSONObject d = daily(s, r.argInt(0), fromTs(r.arg(1)), r.argInt(2), true);
            return ok("exam_title", d.optString("exam_title"), "exam_id", d.optString("exam_id"), "marksdaily", entryRows(s, r.argInt(0), d));
        });
        s.route("update_subject_marks_daily", true, r -> {
            JSONObject d = s.one("daily_exams", "exam_id", r.argInt(1), "class_id", r.argInt(0), "sub_id", r.argInt(2));
            if (d == null) return obj("status", "failed");
            put(d, "exam_title", r.p("exam_title"));
            takeMarks(s, r, d);
            return ok();
        });
        s.route("view_subject_marks_daily", true, r -> {
            JSONObject d = daily(s, r.argInt(0), fromTs(r.arg(1)), r.argInt(2), false);
            return ok("marksdaily", viewRows(s, r.argInt(0), d), "exam_title", d == null ? "" : d.optString("exam_title"),
                    "nomarks", String.valueOf(d == null || d.optJSONObject("marks").length() == 0));
        });
        s.route("view_all_marks_daily", true, r -> {
            List<JSONObject> subs = s.where("subjects", "class_id", r.argInt(0));
            JSONArray a = new JSONArray();
            boolean any = false;
            for (JSONObject st : studentsOf(s, r.argInt(0))) {
                JSONObject row = obj("name", st.optString("name"));
                for (JSONObject sub : subs) {
                    JSONObject d = daily(s, r.argInt(0), fromTs(r.arg(1)), sub.optInt("sub_id"), false);
                    String v = d == null ? "" : d.optJSONObject("marks").optString(st.optString("student_id"));
                    any |= !v.isEmpty();
                    put(row, "mark_" + sub.optInt("sub_id"), v.isEmpty() ? "-" : v);
                }
                a.put(row);
            }
            return ok("subjects", subjectRows(subs), "marks", any ? a : new JSONArray());
        });
        s.route("get_dailyexam", true, r -> {
            JSONArray a = new JSONArray();
            List<JSONObject> l = s.where("daily_exams", "class_id", r.argInt(0));
            l.sort(Comparator.comparing(d -> d.optString("date")));
            JSONObject dayRow = null;
            for (JSONObject d : l) {
                String v = d.optJSONObject("marks").optString(r.arg(1));
                if (v.isEmpty() || day(d.optString("date")).getMonthValue() != r.argInt(2)) continue;
                String t = String.valueOf(ts(d.optString("date")));
                if (dayRow == null || !dayRow.optString("timestamp").equals(t)) a.put(dayRow = obj("timestamp", t, "examdailymarks", new JSONArray()));
                dayRow.optJSONArray("examdailymarks").put(obj("mark", v, "portion", d.optString("portion"), "subject", subName(s, d.optInt("sub_id"))));
            }
            return ok("examdaily", a);
        });

        s.route("get_top_students", true, r -> {
            JSONArray awards = new JSONArray();
            for (JSONObject c : s.all("classes")) {
                int cid = c.optInt("class_id"), exam = 0;
                for (JSONObject m : s.where("exam_marks", "class_id", cid)) exam = Math.max(exam, m.optInt("exam_id"));
                if (exam == 0) continue;
                List<Object[]> ranks = new ArrayList<>();
                for (JSONObject st : studentsOf(s, cid)) {
                    double t = 0;
                    for (JSONObject m : s.where("exam_marks", "class_id", cid, "exam_id", exam)) t += num(m.optJSONObject("marks").optString(st.optString("student_id")));
                    ranks.add(new Object[]{st, t});
                }
                ranks.sort((x, y) -> Double.compare((double) y[1], (double) x[1]));
                JSONArray a = new JSONArray();
                for (int i = 0; i < Math.min(3, ranks.size()); i++) {
                    JSONObject st = (JSONObject) ranks.get(i)[0];
                    a.put(obj("name", st.optString("name"), "photo", st.optInt("have_image") == 1 ? "yes" : "no", "rank", String.valueOf(i + 1),
                            "class", LoginHomes.className(s, cid), "student_id", st.optString("student_id")));
                }
                awards.put(obj("class_name", LoginHomes.className(s, cid), "students", a));
            }
            return ok("awards", awards);
        });

        s.route("get_timetable", true, r -> {
            JSONObject t = s.one("timetable", "class_id", r.argInt(0));
            JSONArray a = new JSONArray();
            int n = 0;
            if (t != null) {
                JSONArray ses = t.optJSONArray("sessions");
                n = ses.length();
                JSONObject head = obj("day", 0);
                for (int i = 0; i < n; i++) { put(head, "start_" + (i + 1), ses.optJSONArray(i).optString(0)); put(head, "end_" + (i + 1), ses.optJSONArray(i).optString(1)); }
                a.put(head);
                for (int d = 1; d <= 7; d++) {
                    JSONArray subs = t.optJSONObject("days").optJSONArray(String.valueOf(d));
                    if (subs == null) continue;
                    JSONObject row = obj("day", String.valueOf(d));
                    for (int i = 0; i < n; i++) put(row, "subject_" + (i + 1), subs.optString(i));
                    a.put(row);
                }
            }
            return ok("dayscount", t == null ? 0 : a.length(), "daily_sessions", n, "timetable", a);
        });

        s.route("get_fees", true, r -> {
            JSONObject f = s.one("fees", "student_id", r.argInt(0));
            if (f == null) f = obj("total_amount", "0", "discount_amount", "0", "transport", "", "hostel", "", "payments", new JSONArray());
            JSONArray a = new JSONArray();
            double paid = 0;
            JSONArray p = f.optJSONArray("payments");
            for (int i = 0; i < p.length(); i++) {
                JSONObject x = p.optJSONObject(i);
                paid += num(x.optString("amount"));
                a.put(obj("amount", x.optString("amount"), "description", x.optString("description"), "mode", x.optString("mode"), "timestamp", dmy(x.optString("date"))));
            }
            return ok("total_amount", f.optString("total_amount"), "paid_amount", fmt(paid), "discount_amount", f.optString("discount_amount"),
                    "transport", f.optString("transport"), "hostel", f.optString("hostel"),
                    "balance_amount", fmt(num(f.optString("total_amount")) - num(f.optString("discount_amount")) - paid), "fees", a);
        });

        s.route("get_events", true, r -> {
            List<JSONObject> l = new ArrayList<>();
            int other = r.arg(0).equals("parent") ? 2 : 1;   // foruser 0 everyone, 1 parents, 2 staff
            List<JSONObject> ev = s.all("events");
            ev.sort(Comparator.comparing(e -> e.optString("start")));
            for (JSONObject e : ev)
                if (e.optInt("foruser") != other)
                    l.add(obj("event_id", e.optInt("event_id"), "event_title", e.optString("title"), "event_description", e.optString("description"),
                            "start_timestamp", dmy(e.optString("start")), "end_timestamp", dmy(e.optString("end")), "foruser", e.optInt("foruser")));
            return ok("events", page(l, r.argInt(1)));
        });
    }

    static double num(String v) {
        try { return Double.parseDouble(v.trim()); } catch (NumberFormatException e) { return 0; }
    }

    static String fmt(double d) { return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d); }

    static String grade(double m, double full, double pass) {
        double p = full == 0 ? 0 : m * 100 / full;
        return m < pass ? "F" : p >= 90 ? "A+" : p >= 75 ? "A" : p >= 60 ? "B" : "C";
    }

    static String subName(SchoolServer s, int subId) {
        JSONObject sub = s.one("subjects", "sub_id", subId);
        return sub == null ? "" : sub.optString("name");
    }

    static JSONArray subjectRows(List<JSONObject> subs) {
        JSONArray a = new JSONArray();
        for (JSONObject sub : subs) a.put(obj("name", sub.optString("name"), "sub_id", sub.optInt("sub_id")));
        return a;
    }

    static boolean full(SchoolServer s, int classId, int examId) { return !s.where("exam_marks", "class_id", classId, "exam_id", examId).isEmpty(); }

    static JSONObject marks(SchoolServer s, int classId, int examId, int subId, boolean create) {
        JSONObject m = s.one("exam_marks", "exam_id", examId, "class_id", classId, "sub_id", subId);
        if (m == null && create) s.arr("exam_marks").put(m = obj("exam_id", examId, "class_id", classId, "sub_id", subId, "marks", new JSONObject()));
        return m;
    }

    static JSONObject daily(SchoolServer s, int classId, LocalDate day, int subId, boolean create) {
        JSONObject d = s.one("daily_exams", "class_id", classId, "sub_id", subId, "date", day);
        if (d == null && create) d = s.add("daily_exams", "exam_id", obj("class_id", classId, "sub_id", subId, "date", day.toString(), "exam_title", "", "portion", "", "marks", new JSONObject()));
        return d;
    }

    /** Rows for the marks entry screens: marks_id = student id. */
    static JSONArray entryRows(SchoolServer s, int classId, JSONObject m) {
        JSONArray a = new JSONArray();
        for (JSONObject st : studentsOf(s, classId)) {
            String v = m == null ? "" : m.optJSONObject("marks").optString(st.optString("student_id"));
            a.put(obj("marks_id", st.optInt("student_id"), "student_id", st.optInt("student_id"), "roll", toInt(st.optString("roll_no")),
                    "marks", num(v), "absent", v.equals("AB") ? 1 : 0, "name", st.optString("name"), "sex", st.optString("sex"), "have_image", st.optInt("have_image")));
        }
        return a;
    }

    static JSONArray viewRows(SchoolServer s, int classId, JSONObject m) {
        JSONArray a = new JSONArray();
        for (JSONObject st : studentsOf(s, classId)) {
            String v = m == null ? "" : m.optJSONObject("marks").optString(st.optString("student_id"));
            a.put(obj("sex", st.optString("sex"), "have_image", st.optInt("have_image"), "name", st.optString("name"),
                    "mark", v.isEmpty() ? "-" : v, "student_id", st.optInt("student_id")));
        }
        return a;
    }

    /** Takes mark_<id> / abs_<id>=on for the class's students into a marks record; a student the post leaves out keeps his mark. */
    static void takeMarks(SchoolServer s, SchoolServer.Req r, JSONObject m) {
        for (JSONObject st : studentsOf(s, m.optInt("class_id"))) {
            String id = st.optString("student_id");
            if (r.p("abs_" + id).equals("on")) put(m.optJSONObject("marks"), id, "AB");
            else if (!r.p.containsKey("mark_" + id)) continue;
            else if (r.p("mark_" + id).trim().isEmpty()) m.optJSONObject("marks").remove(id);   // an empty mark is no mark
            else put(m.optJSONObject("marks"), id, fmt(num(r.p("mark_" + id))));
        }
    }
}
