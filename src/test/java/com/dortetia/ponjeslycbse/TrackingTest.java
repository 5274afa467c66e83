package com.dortetia.ponjeslycbse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Bus tracking from the parent home: the school and the child's bus on the map, polled from the tracking stand-in. */
public class TrackingTest extends AppTestBase {

    @Test
    public void childsBusMovesBetweenPolls() {
        ActivityTracking tracking = tile(parentHome("9000000001"), R.string.menu_tracking, ActivityTracking.class);
        GoogleMap map = map(tracking);
        waitFor(() -> map.getMarkers().size() == 2);
        Marker school = map.getMarkers().get(0), bus = map.getMarkers().get(1);
        assertEquals("Example Public School", school.getTitle());
        assertAt(12.9716, 77.5946, school.getPosition());
        // The first point of bus 1's route, at 22.5 knots.
        assertEquals("My Bus (41.7km/h)", bus.getTitle());
        assertAt(12.9816, 77.5846, bus.getPosition());
        assertAt(12.9816, 77.5846, map.getCameraPosition().target);
        assertTrue(text(tracking, R.id.txt_update_times).endsWith("Speed: 41.7km/h"));

        // The next poll comes when the refresh period (20 s) is over; the bus slides on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        polled(tracking);
        assertAt(12.9790, 77.5870, bus.getPosition());

        // The refresh button polls at once: there the device has been silent for 20 minutes.
        tracking.findViewById(R.id.reset_map).performClick();
        polled(tracking);
        assertEquals("My Bus(OFFLINE)", bus.getTitle());
        assertTrue(bus.getSnippet().startsWith("Last Update:"));
        tracking.findViewById(R.id.reset_map).performClick();
        polled(tracking);
        assertEquals("My Bus (41.7km/h)", bus.getTitle());
        // At the school the bus stands still.
        tracking.findViewById(R.id.reset_map).performClick();
        polled(tracking);
        assertEquals("My Bus(IDLE)", bus.getTitle());
        assertAt(12.9716, 77.5946, bus.getPosition());
        assertTrue(text(tracking, R.id.txt_update_times).endsWith("Speed: 0.0km/h"));

        // Map type, traffic and recentring after the user moved the map away.
        tracking.findViewById(R.id.map_layer).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        tracking.findViewById(R.id.map_layer).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        tracking.findViewById(R.id.layer_traffic).performClick();
        assertTrue(map.isTrafficEnabled());
        assertEquals("Traffic Enabled", ShadowToast.getTextOfLatestToast());
        map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(13.2, 77.2)).zoom(12).build()));
        tracking.findViewById(R.id.layer_center).performClick();
        assertAt(12.9716, 77.5946, map.getCameraPosition().target);

        // The driver of the child's bus is a tap away.
        tracking.findViewById(R.id.call_driver).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent dial = shadowOf(tracking).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9000000031", dial.getDataString());
        tracking.onBackPressed();
    }

    @Test
    public void noBusToTrackOrNoNetwork() {
        // Anita's first child rides a bus that is not in the school's tracking group.
        ActivityParent home = parentHome("9000000004");
        ActivityTracking tracking = tile(home, R.string.menu_tracking, ActivityTracking.class);
        GoogleMap map = map(tracking);
        waitFor(() -> "No bus to Track!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("Example Public School"), map.getMarkers().stream().map(Marker::getTitle).toList());
        tracking.onBackPressed();

        // Offline the home does not open the map.
        shadowOf(tracking.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tap(home, R.string.menu_tracking);
        assertEquals("No Internet.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void adminCentresOnTheGroupsOnlyBus() {
        server.data().optJSONArray("buses").remove(1);                  // the school's group keeps bus 1 alone
        ActivityTracking tracking = tile(login("9000000021", ActivityAdmin.class), R.string.menu_tracking, ActivityTracking.class);
        GoogleMap map = map(tracking);
        waitFor(() -> map.getMarkers().size() == 2);
        map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(13.2, 77.2)).zoom(12).build()));
        tracking.findViewById(R.id.layer_center).performClick();
        assertAt(12.9816, 77.5846, map.getCameraPosition().target);
        tracking.onBackPressed();
    }

    /** The map of the tracking screen's map fragment. */
    private static GoogleMap map(ActivityTracking tracking) {
        SupportMapFragment fragment = (SupportMapFragment) tracking.getSupportFragmentManager().findFragmentById(R.id.map);
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /** Waits for the poll under way to be answered and lets the bus marker's slide (3 s) run. */
    private static void polled(ActivityTracking tracking) {
        waitFor(() -> tracking.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static void assertAt(double latitude, double longitude, LatLng at) {
        assertEquals(latitude, at.latitude, 1e-6);
        assertEquals(longitude, at.longitude, 1e-6);
    }

    private static String text(ActivityTracking tracking, int id) {
        return ((TextView) tracking.findViewById(id)).getText().toString();
    }
}
