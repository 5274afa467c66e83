// Stand-in for the school's web server, which can't be had here: notes (with uploaded files), homework, gallery
// albums and photos, videos, circulars (notices), comments, activities. Uploaded files are served back by their URL.
package schoolserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static schoolserver.Exams.subName;
import static schoolserver.People.toInt;
import static schoolserver.SchoolServer.*;

class Posts {
    static void register(SchoolServer s) {
        // notes
        s.route("get_notes", true, r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject n : newest(s.where("notes", "class_id", r.argInt(0), "date", fromTs(r.arg(1))), "note_id"))
                if (r.argInt(2) == 0 || n.optInt("subject_id") == r.argInt(2)) l.add(noteRow(s, n));
            return ok("notes", array(l));
        });
        s.route("get_notes_new", true, r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject n : newest(s.where("notes", "class_id", r.argInt(0)), "note_id"))
                if (r.argInt(2) == 0 || n.optInt("subject_id") == r.argInt(2)) l.add(noteRow(s, n));
            return ok("notes", page(l, r.argInt(1)));
        });
        s.route("add_notes", true, r -> {
            JSONObject n = s.add("notes", "note_id", obj("class_id", r.argInt(0), "subject_id", r.argInt(1), "title", r.p("title"),
                    "description", r.p("description"), "date", LocalDate.now().toString(), "user_id", r.p("user_id"), "file_link", "", "file_name", ""));
            if (!r.files.isEmpty()) {
                String name = r.arg(2).equals("2") ? r.files.get(0).filename().replaceAll(".*[/\\\\]", "") : "note" + n.optInt("note_id") + ".jpg";
                put(n, "file_name", name);
                put(n, "file_link", "uploads/notes/" + n.optInt("note_id") + "_" + name);
                s.putFile(n.optString("file_link"), r.files.get(0).bytes());
            }
            return ok();
        });

        // homework: one record per class, subject and day
        s.route("get_homework", true, r -> {
            JSONArray a = new JSONArray();
            List<JSONObject> l = s.where("homework", "class_id", r.argInt(0));
            l.sort(Comparator.comparing((JSONObject h) -> h.optString("date")).thenComparing(h -> h.optInt("sub_id")));
            JSONObject dayRow = null;
            for (JSONObject h : l) {
                if (day(h.optString("date")).getMonthValue() != r.argInt(1)) continue;
                String t = String.valueOf(ts(h.optString("date")));
                String text = subName(s, h.optInt("sub_id")) + ": " + h.optString("message").replaceAll("(<br>)+$", "") + "<br>";
                if (dayRow != null && dayRow.optString("timestamp").equals(t)) put(dayRow, "message", dayRow.optString("message") + text);
                else a.put(dayRow = obj("homework_id", h.optInt("hw_id"), "message", text, "timestamp", t));
            }
            return ok("homework", a);
        });
        s.route("get_teacher_homework", true, r -> {
            JSONArray a = new JSONArray();
            for (JSONObject h : s.where("homework", "class_id", r.argInt(0), "sub_id", r.argInt(1)))
                if (day(h.optString("date")).getMonthValue() == r.argInt(2))
                    a.put(obj("homework_id", h.optInt("hw_id"), "message", h.optString("message"), "timestamp", String.valueOf(ts(h.optString("date")))));
            return ok("homework", a);
        });
        s.route("get_homeworks", true, r -> {
            JSONArray a = new JSONArray();
            for (JSONObject sub : s.where("subjects", "class_id", r.argInt(0))) {
                JSONObject h = s.one("homework", "class_id", r.argInt(0), "sub_id", sub.optInt("sub_id"), "date", fromDmy(r.p("timestamp")));
                a.put(obj("homework", h == null ? "" : h.optString("message"), "hw_id", h == null ? 0 : h.optInt("hw_id"),
                        "sub_id", sub.optInt("sub_id"), "sub_name", sub.optString("name")));
            }
            return ok("homework", a);
        });
        s.route("add_homework", true, r -> {
            if (locked(s, r)) return obj("status", "Homework editing is disabled by the school");
            saveHomework(s, r.argInt(0), r.argInt(1), fromDmy(r.p("timestamp")), r.p("send_message"));
            return ok();
        });
        s.route("add_homeworks", true, r -> {
            if (locked(s, r)) return obj("status", "Homework editing is disabled by the school");
            for (JSONObject sub : s.where("subjects", "class_id", r.argInt(0)))
                if (r.p.containsKey("sub_" + sub.optInt("sub_id")))
                    saveHomework(s, r.argInt(0), sub.optInt("sub_id"), fromDmy(r.p("timestamp")), r.p("sub_" + sub.optInt("sub_id")));
            return ok();
        });

        // gallery
        s.route("get_gallery", true, r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject g : newest(s.all("gallery"), "gallery_id"))
                if (!r.type().equals("parent") || g.optString("show_on_app").equals("1"))
                    l.add(obj("gallery_id", g.optInt("gallery_id"), "title", g.optString("title"), "description", g.optString("description"),
                            "timestamp", String.valueOf(ts(g.optString("date"))), "imgcount", String.valueOf(s.where("gallery_images", "gallery_id", g.optInt("gallery_id")).size())));
            JSONArray albums = page(l, r.argInt(0)), images = new JSONArray();
            for (int i = 0; i < albums.length(); i++)
                for (JSONObject im : s.where("gallery_images", "gallery_id", albums.optJSONObject(i).optInt("gallery_id")))
                    images.put(obj("gallery_id", im.optInt("gallery_id"), "image", im.optString("image"), "image_id", im.optInt("image_id")));
            return ok("gallery", albums, "gallery_images", images);
        });
        s.route("add_gallery", true, r -> {
            s.add("gallery", "gallery_id", obj("title", r.p("message_title"), "description", r.p("message_text"),
                    "date", LocalDate.now().toString(), "show_on_app", r.p("show_on_app")));
            return ok();
        });
        s.route("delete_gallery", true, r -> {
            JSONObject g = s.one("gallery", "gallery_id", r.argInt(0));
            if (g == null) return obj("status", "Album not found");
            if (!s.where("gallery_images", "gallery_id", r.argInt(0)).isEmpty()) return obj("status", "Delete the Photos first!");
            s.remove("gallery", g);
            return ok();
        });
        s.route("add_gallery_image", true, r -> {
            if (s.one("gallery", "gallery_id", r.argInt(0)) == null) return obj("status", "Album not found");
            if (r.files.isEmpty()) return obj("status", "No photo received");
            JSONObject im = s.add("gallery_images", "image_id", obj("gallery_id", r.argInt(0)));
            put(im, "image", "photo" + im.optInt("image_id") + ".jpg");
            s.putFile("uploads/frontend/gallery_images/" + im.optString("image"), r.files.get(0).bytes());
            return ok();
        });
        s.route("delete_photo", true, r -> {
            JSONObject im = s.one("gallery_images", "image_id", r.argInt(0));
            if (im == null) return obj("status", "Photo not found");
            s.remove("gallery_images", im);
            s.files.remove("uploads/frontend/gallery_images/" + im.optString("image"));
            return ok();
        });

        // videos
        s.route("get_videos", true, r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject v : newest(s.where("videos", "class_id", r.argInt(0)), "video_id"))
                l.add(obj("gallery_id", v.optInt("video_id"), "title", v.optString("title"), "description", v.optString("description"),
                        "youtube_link", v.optString("youtube_link"), "img_url", v.optString("thumb").isEmpty() ? "null" : DOMAIN + "/" + v.optString("thumb"),
                        "timestamp", dmy(v.optString("date")), "videotime", v.optString("videotime"), "subject", v.optString("subject"),
                        "comments", String.valueOf(s.where("comments", "post_id", v.optInt("video_id"), "post_type", 0).size()), "class_id", v.optInt("class_id")));
            return ok("videos", page(l, r.argInt(1)));
        });

        // circulars
        s.route("get_notifications", true, r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject n : newest(s.all("notices"), "notice_id"))
                if (!r.type().equals("parent") || n.optString("show_on_app").equals("1"))
                    l.add(obj("notice_id", n.optInt("notice_id"), "notice_title", n.optString("notice_title"), "notice", n.optString("notice"),
                            "timestamp", dmy(n.optString("date")), "image", n.optString("image")));
            return ok("notifications", page(l, r.argInt(0)));
        });
        s.route("add_new_notification", true, r -> {
            JSONObject n = s.add("notices", "notice_id", obj("notice_title", r.p("message_title"), "notice", r.p("message_text"),
                    "date", LocalDate.now().toString(), "image", "", "show_on_app", r.p("show_on_app"), "show_on_website", r.p("show_on_website")));
            if (r.p("noimage").equals("1") && !r.files.isEmpty()) {
                put(n, "image", "notice" + n.optInt("notice_id") + ".jpg");
                s.putFile("uploads/frontend/noticeboard/" + n.optString("image"), r.files.get(0).bytes());
            }
            return ok();
        });

        // comments: post_type 1 notes, 0 videos; user_type 1 student, 2 staff
        s.route("get_comments", true, r -> {
            JSONArray a = new JSONArray();
            for (JSONObject c : s.where("comments", "post_id", r.argInt(0), "post_type", r.argInt(1))) {
                JSONObject u = c.optInt("user_type") == 1 ? s.one("students", "student_id", c.optInt("user_id"))
                        : s.one(c.optString("staff_type", "teacher") + "s", c.optString("staff_type", "teacher") + "_id", c.optInt("user_id"));
                a.put(obj("cmt_id", c.optInt("cmt_id"), "post_id", c.optInt("post_id"), "user_id", c.optInt("user_id"), "user_type", c.optInt("user_type"),
                        "post_type", c.optInt("post_type"), "have_image", u == null ? 0 : u.optInt("have_image"), "status", 1,
                        "username", u == null ? "" : u.optString("name"), "message", c.optString("message"), "timestamp", dmy(c.optString("date"))));
            }
            return ok("comments", a);
        });
        s.route("add_comments", true, r -> {
            s.add("comments", "cmt_id", obj("post_id", r.argInt(0), "user_type", r.argInt(1), "post_type", r.argInt(2), "user_id", r.argInt(3),
                    "staff_type", r.type(), "message", r.p("comment"), "date", LocalDate.now().toString()));
            return ok();
        });

        s.route("get_activities", true, r -> {
            JSONArray a = new JSONArray();
            for (JSONObject x : newest(s.all("activities"), "activity_id"))
                a.put(obj("title", x.optString("title"), "description", x.optString("description"), "date", dmy(x.optString("date")), "file", x.optString("file")));
            return ok("activities", a);
        });
    }

    static List<JSONObject> newest(List<JSONObject> l, String idKey) {
        l.sort(Comparator.comparing((JSONObject o) -> o.optString("date")).thenComparing(o -> o.optInt(idKey)).reversed());
        return l;
    }

    static JSONObject noteRow(SchoolServer s, JSONObject n) {
        return obj("note_id", n.optInt("note_id"), "title", n.optString("title"), "description", n.optString("description"),
                "timestamp", dmy(n.optString("date")), "class_id", n.optInt("class_id"), "subject_id", n.optInt("subject_id"),
                "subject", subName(s, n.optInt("subject_id")), "file_link", n.optString("file_link"),
                "file_size", size(s.files.get(n.optString("file_link"))), "file_name", n.optString("file_name"),
                "comments", String.valueOf(s.where("comments", "post_id", n.optInt("note_id"), "post_type", 1).size()));
    }

    /** Teachers may not change homework while the admin has switched homework editing off. */
    static boolean locked(SchoolServer s, SchoolServer.Req r) {
        return r.type().equals("teacher") && !s.school().optString("homework_enabled").equals("1");
    }

    static void saveHomework(SchoolServer s, int classId, int subId, LocalDate day, String text) {
        JSONObject h = s.one("homework", "class_id", classId, "sub_id", subId, "date", day);
        if (text.trim().isEmpty()) { if (h != null) s.remove("homework", h); return; }
        if (h == null) h = s.add("homework", "hw_id", obj("class_id", classId, "sub_id", subId, "date", day.toString()));
        put(h, "message", text);
    }
}
