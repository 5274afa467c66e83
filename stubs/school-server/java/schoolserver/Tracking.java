// Stand-in for the bus-tracking server (tracking.school-sms.example/mobileapi.php), which can't be had here.
// Each bus of the seed drives along its route of points: every poll moves it one point on, round and round.
package schoolserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import static schoolserver.SchoolServer.obj;
import static schoolserver.SchoolServer.ok;

class Tracking {
    static final Map<Integer, Integer> polls = new HashMap<>();
    static int locId;

    static JSONObject locations(SchoolServer s, SchoolServer.Req r) {
        JSONArray a = new JSONArray();
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        for (JSONObject b : s.where("buses", "group_id", r.p("group_id"))) {
            int id = b.optInt("device_id");
            if (!r.p("device_id").isEmpty() && !r.p("device_id").equals(String.valueOf(id))) continue;
            JSONArray route = b.optJSONArray("route");
            int n = polls.merge(id, 1, Integer::sum) - 1;
            JSONArray pt = route.optJSONArray(n % route.length());
            boolean atSchool = n % route.length() == route.length() - 1;
            a.put(obj("id", ++locId, "deviceId", id, "lastupdate", 0, "latitude", pt.optDouble(0), "longitude", pt.optDouble(1),
                    "valid", "1", "speed", atSchool ? "0" : b.optString("speed"), "ignition", atSchool ? "false" : "true",
                    "deviceTime", now, "name", b.optString("name")));
        }
        return ok("location", a);
    }
}
