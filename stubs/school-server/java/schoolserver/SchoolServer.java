// Stand-in for the school's web server (school.school-sms.example) and the bus-tracking server
// (tracking.school-sms.example), which can't be had here. Plain JDK HTTP server: the app reaches it as an
// HTTP proxy (http.proxyHost=127.0.0.1, http.proxyPort=<port>), so each request names its host. Every answer is
// computed from the seed data (seed.json, read at start) and from what the app posted, which is kept in memory.
// This file: HTTP, routing, form/multipart parsing, auth keys, stored files, JSON and date helpers.
package schoolserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SchoolServer {
    static final String DOMAIN = "http://school.school-sms.example";
    static final int PAGE = 5;

    final HttpServer http;
    final JSONObject db;                                     // seed data, changed by what the app posts
    final Map<String, byte[]> files = new HashMap<>();      // "uploads/..." -> bytes served under DOMAIN
    final Map<String, JSONObject> keys = new HashMap<>();   // authentication_key -> {type, id}
    final Map<String, Route> routes = new HashMap<>();
    final Map<String, String> otps = new HashMap<>();        // mobile -> the OTP last sent
    final Map<String, Integer> otpCount = new HashMap<>();   // mobile -> OTPs sent since the last login

    interface Handler { JSONObject handle(Req r) throws Exception; }
    record Route(boolean auth, Handler h) {}
    record Part(String name, String filename, byte[] bytes) {}

    /** One request: path arguments after /mobile/<name>/, form fields, uploaded files, the caller's user. */
    static class Req {
        String[] args = new String[0];
        final Map<String, String> p = new HashMap<>();
        final List<Part> files = new ArrayList<>();
        JSONObject user;
        String arg(int i) { return i < args.length ? args[i] : ""; }
        int argInt(int i) { try { return Integer.parseInt(arg(i)); } catch (NumberFormatException e) { return 0; } }
        String p(String k) { return p.getOrDefault(k, ""); }
        String type() { return user.optString("type"); }
        int uid() { return user.optInt("id"); }
    }

    public static SchoolServer start(int port, Path seedFile) throws IOException {
        return new SchoolServer(port, seedFile);
    }

    SchoolServer(int port, Path seedFile) throws IOException {
        try {
            db = new JSONObject(Files.readString(seedFile));
            resolveDates(db);
        } catch (JSONException e) {
            throw new IOException("bad seed file " + seedFile, e);
        }
        makeFiles();
        LoginHomes.register(this);
        People.register(this);
        Exams.register(this);
        Posts.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    /** The OTP last sent to this mobile (it is printed to the log too). */
    public String otp(String mobile) { return otps.get(mobile); }

    /** The data the stand-in answers from (the seed and what the app posted), for tests to read. */
    public JSONObject data() { return db; }

    /** The bytes the stand-in serves under this path (e.g. "uploads/student_image/1.jpg"), for tests to read. */
    public byte[] file(String path) { return files.get(path); }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        Path seed = Path.of(args.length > 1 ? args[1] : "stubs/school-server/seed.json");
        SchoolServer s = start(port, seed);
        System.out.println("School server stand-in listening on 127.0.0.1:" + s.port()
                + " (use it as HTTP proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port() + "), seed " + seed);
    }

    void route(String name, boolean auth, Handler h) { routes.put(name, new Route(auth, h)); }

    void log(String s) { System.out.println("[school-server] " + s); }

    // ---- HTTP ----

    void serve(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":.*", "");
            String path = uri.getPath() == null ? "/" : uri.getPath();
            Req r = new Req();
            parseForm(uri.getRawQuery(), r.p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ct.startsWith("multipart/form-data")) parseMultipart(body, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
            else parseForm(new String(body, StandardCharsets.UTF_8), r.p);
            JSONObject json = null;
            synchronized (this) {
                if (host.startsWith("tracking.")) {
                    if (path.equals("/mobileapi.php")) json = Tracking.locations(this, r);
                } else if (path.startsWith("/mobile/")) {
                    String[] seg = Arrays.stream(path.substring(8).split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
                    Route rt = seg.length > 0 ? routes.get(seg[0]) : null;
                    if (rt != null) {
                        r.args = Arrays.copyOfRange(seg, 1, seg.length);
                        r.user = keys.get(r.p("authentication_key"));
                        json = rt.auth && r.user == null
                                ? obj("status", "keyerror", "message", "Session expired, please log in again", "reason", "Session expired, please log in again")
                                : rt.h.handle(r);
                    }
                } else {
                    byte[] f = files.get(path.substring(1));
                    if (f != null) {
                        log(ex.getRequestMethod() + " " + host + path + " -> file " + f.length + " bytes");
                        send(ex, 200, contentType(path), f);
                        return;
                    }
                }
            }
            if (json == null) { code = 404; json = obj("status", "not_found"); }
            out = json.toString().getBytes(StandardCharsets.UTF_8);
            log(ex.getRequestMethod() + " " + host + path + " " + r.p.keySet() + " -> " + json.optString("status"));
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = "{\"status\":\"server_error\"}".getBytes(StandardCharsets.UTF_8);
        }
        send(ex, code, type, out);
    }

    static void send(HttpExchange ex, int code, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".pdf")) return "application/pdf";
        if (p.endsWith(".txt")) return "text/plain";
        return "application/octet-stream";
    }

    static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;                        // skip CRLF (or "--" at the end)
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name"), filename = attr(head, "filename");
            if (filename != null) r.files.add(new Part(name, filename, content));
            else if (name != null) r.p.put(name, new String(content, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    static String attr(String head, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- files ----

    /** Makes the seed's files (photos as real images, attachments as text) that the app will fetch. */
    void makeFiles() {
        for (JSONObject s : all("students")) if (s.optInt("have_image") == 1) putFile("uploads/student_image/" + s.optInt("student_id") + ".jpg", null);
        for (JSONObject t : all("teachers")) if (t.optInt("have_image") == 1) putFile("uploads/teacher_image/" + t.optInt("teacher_id") + ".jpg", null);
        for (JSONObject g : all("gallery_images")) putFile("uploads/frontend/gallery_images/" + g.optString("image"), null);
        for (JSONObject n : all("notices")) if (!n.optString("image").isEmpty()) putFile("uploads/frontend/noticeboard/" + n.optString("image"), null);
        for (JSONObject a : all("activities")) putFile("uploads/activities/" + a.optString("file"), null);
        for (JSONObject n : all("notes")) if (!n.optString("file_link").isEmpty()) putFile(n.optString("file_link"), null);
        for (JSONObject v : all("videos")) putFile(v.optString("thumb"), null);
    }

    /** Stores bytes under a path; with null bytes makes an image (by extension) or a small text file. */
    void putFile(String path, byte[] bytes) {
        if (bytes == null) {
            String p = path.toLowerCase();
            bytes = p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png") ? image(path)
                    : ("Attachment " + path.substring(path.lastIndexOf('/') + 1) + " from " + db.optJSONObject("school").optString("name") + "\n").getBytes(StandardCharsets.UTF_8);
        }
        files.put(path, bytes);
    }

    static byte[] image(String path) {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color c = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.55f, 0.85f);
        g.setColor(c);
        g.fillRect(0, 0, 96, 96);
        g.setColor(c.darker());
        g.fillOval(24, 24, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, path.toLowerCase().endsWith(".png") ? "png" : "jpg", out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }

    static String size(byte[] b) {
        return b == null ? "" : b.length >= 1024 * 1024 ? (b.length / (1024 * 1024)) + " MB" : Math.max(1, b.length / 1024) + " KB";
    }

    // ---- auth ----

    String newKey(String type, int id) {
        String key = Long.toHexString(Double.doubleToLongBits(Math.random())) + Long.toHexString(System.nanoTime());
        keys.put(key, obj("type", type, "id", id));
        return key;
    }

    // ---- JSON over the seed ----

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return o;
    }

    static JSONObject ok(Object... kv) { return put(obj(kv), "status", "success"); }

    static JSONObject put(JSONObject o, String k, Object v) {
        try { return o.put(k, v); } catch (JSONException e) { throw new RuntimeException(e); }
    }

    JSONArray arr(String name) {
        JSONArray a = db.optJSONArray(name);
        if (a == null) put(db, name, a = new JSONArray());
        return a;
    }

    List<JSONObject> all(String name) {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = arr(name);
        for (int i = 0; i < a.length(); i++) l.add(a.optJSONObject(i));
        return l;
    }

    /** Rows of a list whose fields equal the given values (compared as text). */
    List<JSONObject> where(String name, Object... kv) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : all(name)) {
            boolean m = true;
            for (int i = 0; i < kv.length; i += 2) m &= o.optString((String) kv[i]).equals(String.valueOf(kv[i + 1]));
            if (m) l.add(o);
        }
        return l;
    }

    JSONObject one(String name, Object... kv) {
        List<JSONObject> l = where(name, kv);
        return l.isEmpty() ? null : l.get(0);
    }

    JSONObject add(String name, String idKey, JSONObject o) {
        int max = 0;
        for (JSONObject x : all(name)) max = Math.max(max, x.optInt(idKey));
        put(o, idKey, max + 1);
        arr(name).put(o);
        return o;
    }

    void remove(String name, JSONObject o) {
        JSONArray a = arr(name);
        for (int i = 0; i < a.length(); i++) if (a.opt(i) == o) { a.remove(i); return; }
    }

    JSONObject school() { return db.optJSONObject("school"); }

    static JSONArray array(List<JSONObject> l) { return new JSONArray(l); }

    /** Page n (from 1) of a list, PAGE rows a page. */
    static JSONArray page(List<JSONObject> l, int n) {
        int from = Math.max(0, (n - 1) * PAGE);
        return new JSONArray(from >= l.size() ? List.of() : l.subList(from, Math.min(l.size(), from + PAGE)));
    }

    // ---- dates: stored as yyyy-MM-dd; the seed may say "today-3" ----

    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    static void resolveDates(Object o) throws JSONException {
        if (o instanceof JSONObject j) {
            for (Iterator<String> it = j.keys(); it.hasNext(); ) {
                String k = it.next();
                Object v = j.get(k);
                if (v instanceof String s && s.matches("today([+-]\\d+)?")) j.put(k, LocalDate.now().plusDays(s.length() > 5 ? Integer.parseInt(s.substring(5).replace("+", "")) : 0).toString());
                else resolveDates(v);
            }
        } else if (o instanceof JSONArray a) {
            for (int i = 0; i < a.length(); i++) resolveDates(a.get(i));
        }
    }

    static LocalDate day(String iso) { return LocalDate.parse(iso); }

    static long ts(LocalDate d) { return d.atStartOfDay(ZoneId.systemDefault()).toEpochSecond(); }

    static long ts(String iso) { return ts(day(iso)); }

    static LocalDate fromTs(String seconds) {
        try {
            return Instant.ofEpochSecond(Long.parseLong(seconds)).atZone(ZoneId.systemDefault()).toLocalDate();
        } catch (NumberFormatException e) {
            return LocalDate.now();
        }
    }

    static LocalDate fromDmy(String s) {
        try {
            return LocalDate.parse(s, DMY);
        } catch (Exception e) {
            return LocalDate.now();
        }
    }

    static String dmy(String iso) { return day(iso).format(DMY); }
}
