// Stand-in for the bus-tracking server (tracking.school-sms.example/mobileapi.php), which can't be had here.
// Each bus of the seed drives along its route of points: every poll moves it one point on, round and round.
// A point may carry a third number: the minutes since the device last reported there (lastupdate; over 15
// the app shows the bus offline). At the last point (the school) the bus stands still with its engine off.
package schoolserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import static schoolserver.SchoolServer.obj;
import static schoolserver.SchoolServer.ok;

class Tracking {
    static JSONObject locations(SchoolServer s, SchoolServer.Req r) {
        JSONArray a = new JSONArray();
        for (JSONObject b : s.where("buses", "group_id", r.p("group_id"))) {
            int id = b.optInt("device_id");
            if (!r.p("device_id").isEmpty() && !r.p("device_id").equals(String.valueOf(id))) continue;
            JSONArray route = b.optJSONArray("route");
            int n = b.optInt("polls");
            SchoolServer.put(b, "polls", n + 1);
            JSONArray pt = route.optJSONArray(n % route.length());
            boolean atSchool = n % route.length() == route.length() - 1;
            String seen = LocalDateTime.now().minusMinutes(pt.optInt(2)).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            a.put(obj("id", n + 1, "deviceId", id, "lastupdate", pt.optInt(2), "latitude", pt.optDouble(0), "longitude", pt.optDouble(1),
                    "valid", "1", "speed", atSchool ? "0" : b.optString("speed"), "ignition", atSchool ? "false" : "true",
                    "deviceTime", seen, "name", b.optString("name")));
        }
        return ok("location", a);
    }
}
