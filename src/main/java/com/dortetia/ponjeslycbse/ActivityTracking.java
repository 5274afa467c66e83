/*
 * Shows live school-bus positions on a map and polls a tracking endpoint on a repeating countdown.
 * onCreate reads the user type, refresh interval, zoom and bus ids from session storage, requests
 * the map asynchronously and starts the first fetch. GetNotTask downloads and parses positions off
 * the UI thread, then either moves one marker or redraws a fitted set of markers and calls
 * startTimer. When the countdown ends it launches another GetNotTask, so fetch and timer alternate
 * until the screen is left. mAuthTask is non-null only while a fetch runs, and mMap stays null
 * until onMapReady, so button handlers and result drawing check the map first.
 */
package com.dortetia.ponjeslycbse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dortetia.ponjeslycbse.models.Student;
import com.dortetia.ponjeslycbse.models.Tracking;
import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.dortetia.ponjeslycbse.utils.DatabaseHandler;
import com.dortetia.ponjeslycbse.utils.JsonParser;
import com.dortetia.ponjeslycbse.utils.JsonUtils;
import com.dortetia.ponjeslycbse.utils.LatLngInterpolator;
import com.dortetia.ponjeslycbse.utils.MarkerAnimation;
import com.dortetia.ponjeslycbse.utils.Tools;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.kaopiz.kprogresshud.KProgressHUD;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the map callback in onCreate so onMapReady receives the map instance.
 */
public class ActivityTracking extends AppCompatActivity implements OnMapReadyCallback {

    Toolbar toolbar;
    /**
     * Null until onMapReady delivers the map; checkReady and updateMapType test it before use.
     */
    private GoogleMap mMap;
    private KProgressHUD loadingdialog;
    private  ActionBar actionBar;
    private ToggleButton call_driver;
    private ToggleButton layer_center ;
    /**
     * The single-bus marker, created on the first draw and then moved on later polls; in the
     * multi-bus path it refers to the last marker added.
     */
    private Marker currentLocationMarker;
    private TextView txt_update_time;
    private ToggleButton traffic ;
    private ToggleButton mapLayer;
    private ToggleButton refresh;
    JSONObject jsonObjectDesignPosts;
    double latitude = 0.0, longitude = 0.0;
    JSONArray jsonArrayNotiList;
    public DatabaseHandler db;
    private String url;
    /**
     * Position of the bus drawn most recently; the centre button and the countdown recentre the
     * camera on it.
     */
    private LatLng bus1 ;
    CommonClass common;
    private UiSettings mUiSettings;
    /**
     * Set when a fetch is launched and cleared in onPostExecute, which lets resetMap ignore taps
     * while a fetch is in flight.
     */
    private GetNotTask mAuthTask = null;
    /**
     * Poll interval in milliseconds once onCreate converts it; it is at least 10000 on every path,
     * which keeps the progress divisor in startTimer at 10 or more.
     */
    private int maprefreshtime ;
    /**
     * Stays 0 until the first successful draw; it decides whether the camera is moved and whether
     * the single-bus marker is created or only updated.
     */
    private int mapupdated ;
    /**
     * Filled by the multi-bus draw; the centre button treats it being non-empty as proof that
     * builder holds points.
     */
    List<Marker> markersList = new ArrayList<Marker>();
    private CameraUpdate newLatLngBounds;
    private CountDownTimer mCountDownTimer;
    private ProgressBar progress_bar;
    private int timers;
    /**
     * Zoom used when centring on a bus, loaded from the session and updated by the camera-idle
     * listener.
     */
    private float zoomlevel;
    /**
     * Bounds of all buses from the latest multi-bus draw, replaced with a new builder on each such
     * draw.
     */
    private LatLngBounds.Builder builder = new LatLngBounds.Builder();
    /**
     * Shared between the background fetch, which clears and fills it, and the UI code that draws
     * it and checks its size.
     */
    List<Tracking>  arrayOfTrackings;
    private Student stud1;
    /**
     * 1 for parents and teachers, which adds a device filter to the request URL; 0 for other
     * users, who get every device in the group.
     */
    private int isparent;
    /**
     * Device id sent with the request when isparent is 1; it stays 0 when no student row or
     * session value supplied one.
     */
    private int bus_id1;
    private int bus_id2;
    private int bus_id3;
    private ProgressBar mProgressBar;

    /**
     * Reads session settings, works out which bus to follow, wires the map buttons, then starts
     * either a fetch or, with no network, the countdown that retries later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking);

        txt_update_time = (TextView) findViewById(R.id.txt_update_times);
        traffic = (ToggleButton) findViewById(R.id.layer_traffic);
        mapLayer = (ToggleButton) findViewById(R.id.map_layer);
        refresh =(ToggleButton) findViewById(R.id.reset_map);
        call_driver =(ToggleButton) findViewById(R.id.call_driver);
        layer_center =(ToggleButton) findViewById(R.id.layer_center);
        progress_bar =(ProgressBar)findViewById(R.id.progress_bar_progress_wallpaper);
        mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
        mProgressBar.setIndeterminate(true);

        // Keeps the display awake while this screen is shown, since the map updates without user
        // input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mapupdated = 0;
        arrayOfTrackings = new ArrayList<Tracking>();
        bus_id1 = 0;
        bus_id2 = 0;
        bus_id3 = 0;
        isparent = 0;
        common = new CommonClass(this);
        String bus_driver_mob = common.getSession(ConstValue.DRIVER_MOB);
        String is_user =common.getSession(ConstValue.USER_TYPE);
        zoomlevel = common.getSessionfloat(ConstValue.MAP_ZOOM);
        maprefreshtime =common.getSessionint(ConstValue.MAP_REF_TIME);
        // Refresh time is stored in seconds; values below 10 fall back to 20 seconds
        if (maprefreshtime<10)
        {
            maprefreshtime = 20000;
        } else
        {
            // Seconds to milliseconds, e.g. a stored 30 becomes 30000 for the countdown.
            maprefreshtime = maprefreshtime * 1000;
        }

        if(is_user.equals("parent"))
        {
            isparent = 1;
            db = new DatabaseHandler(ActivityTracking.this);
            // Student rows are read by position from 1 up to total; a total outside 1 to 3 leaves
            // every bus id at 0, so the request then asks for device 0.
            int total = common.getSessionint(ConstValue.TOTAL_CHILD);
            if(total == 1)
            {
                stud1 = db.getStudentdetails(1);
                bus_id1 = stud1.getBus_id();
            }
            else
            if(total == 2)
            {
                stud1 = db.getStudentdetails(1);
                bus_id1 = stud1.getBus_id();
                stud1 = db.getStudentdetails(2);
                bus_id2 =  stud1.getBus_id();
            }
            else
            if(total == 3)
            {
                stud1 = db.getStudentdetails(1);
                bus_id1 = stud1.getBus_id();
                stud1 = db.getStudentdetails(2);
                bus_id2 =  stud1.getBus_id();
                stud1 = db.getStudentdetails(3);
                bus_id3 = stud1.getBus_id();
            }
        }
        else
        if(is_user.equals("teacher"))
        {
            // Teachers use the same filtered URL as parents, with one bus id from the session that
            // must be a decimal integer or parseInt throws NumberFormatException. Any other user
            // type keeps isparent at 0 and a fixed 10-second interval, overriding the stored
            // value.
            isparent = 1;
            bus_id1 = Integer.parseInt(common.getSession("bus_id"));

        }
        else
            maprefreshtime = 10000;

        // The map arrives later through onMapReady, so mMap is still null for the rest of onCreate
        // and may still be null when the first fetch returns.
        SupportMapFragment mapFragment = (SupportMapFragment) this.getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        traffic.setBackgroundDrawable(new ImageSpan(getApplicationContext(), R.drawable.traffic_lightd).getDrawable());
        mapLayer.setBackgroundDrawable(new ImageSpan(getApplicationContext(), R.drawable.satellite_d).getDrawable());
        refresh.setBackgroundDrawable(new ImageSpan(getApplicationContext(), R.drawable.refresh).getDrawable());
        layer_center.setBackgroundDrawable(new ImageSpan(getApplicationContext(), R.drawable.center_icon).getDrawable());
        call_driver.setBackgroundDrawable(new ImageSpan(getApplicationContext(), R.drawable.call_driver).getDrawable());

        // The call button is only made visible for a stored driver number longer than nine
        // characters.
        if (bus_driver_mob.length()>9)
        {
            call_driver.setVisibility(View.VISIBLE);
        }
        call_driver.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTracking.this);
                builder.setTitle(getString(R.string.app_name));
                builder.setIcon(R.drawable.ic_launcher);
                builder.setMessage("Do you want to Call the Bus driver?");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_DIAL opens the dialer with the number filled in; the user still
                        // places the call, so no call permission is needed.
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:"+bus_driver_mob));
                        startActivity(callIntent);

                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        });
        mapLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateMapType();

            }
        });
        traffic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTraffic();

            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetMap();

            }
        });
        layer_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With several buses the camera fits their bounds with 200 px padding; otherwise
                // it centres on the last drawn bus at the saved zoom, and does nothing if no bus
                // has been drawn yet.
                if (checkReady()) {
                    // markersList is only filled by the multi-bus draw, which also fills builder,
                    // so build() has points to cover.
                    if (isparent == 0 && !markersList.isEmpty())
                    {
                        newLatLngBounds = CameraUpdateFactory.newLatLngBounds(builder.build(), 200);
                        mMap.animateCamera(newLatLngBounds);
                    } else if (bus1 != null)
                    {
                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(bus1)   // Sets the center of the map to the bus location
                                .zoom(zoomlevel)                   // Sets the zoom
                                .build();                   // Creates a CameraPosition from the builder
                        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    }
                }
            }
        });
        initToolbar();
        // Without a connection the countdown is started instead of a fetch, so onFinish checks the
        // network again after one interval.
        if(!JsonUtils.isNetworkAvailable(ActivityTracking.this))
        {
            startTimer();
            Toasty.error(ActivityTracking.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
        }
        else
        {
            mProgressBar.setVisibility(View.VISIBLE);
            if(isparent == 0) {
                // Example: with isparent 1 and bus_id1 7 the URL is TRACKING_URL plus the group id
                // plus "&device_id=7"; without the filter every device in the group is returned.
                url = ConstValue.TRACKING_URL + getResources().getString(R.string.gps_group_id);
            } else
            {
                url = ConstValue.TRACKING_URL + getResources().getString(R.string.gps_group_id) +"&device_id="+bus_id1;
            }
            mAuthTask = new GetNotTask();
            mAuthTask.execute((Void) null);
        }

        Tools.systemBarLolipop(this);
    }
    /**
     * Manual refresh: ignored while a fetch is running, otherwise it stops the pending countdown
     * and fetches at once; the fetch result then decides whether the countdown starts again.
     */
    public void resetMap()
    {
        if (mAuthTask != null)
        {
            return;
        }
        // Cancelling first keeps this fetch from overlapping one launched by the timer's onFinish.
        if (mCountDownTimer != null)
        {
            mCountDownTimer.cancel();
        }
        if(!JsonUtils.isNetworkAvailable(ActivityTracking.this))
        {
            Toasty.error(ActivityTracking.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
        }
        else
        {
            mProgressBar.setVisibility(View.VISIBLE);
            if(isparent == 0) {
                url = ConstValue.TRACKING_URL + getResources().getString(R.string.gps_group_id);
            } else
            {
                url = ConstValue.TRACKING_URL + getResources().getString(R.string.gps_group_id) +"&device_id="+bus_id1;
            }
            mAuthTask = new GetNotTask();
            mAuthTask.execute((Void) null);
        }
    }

    /**
     * Turns on the up arrow so that tapping it reaches onOptionsItemSelected as the home item.
     */
    public void initToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.trackbus));
    }
    /**
     * Stores the map, caps zoom at 18, places the school marker from string resources and saves
     * the user's zoom whenever the camera settles.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMaxZoomPreference(18);
        mUiSettings = mMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(true);
        mUiSettings.setCompassEnabled(true);
        mUiSettings.setMapToolbarEnabled(false);

        // These strings must parse as decimal degrees, or parseDouble throws
        // NumberFormatException.
        String lat = getResources().getString(R.string.school_lat);
        String  lng = getResources().getString(R.string.school_long);

        double  latitude = Double.parseDouble(lat);
        double longitude = Double.parseDouble(lng);

        LatLng sydney = new LatLng(latitude, longitude);
        Bitmap iconbitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.school_icon)).getBitmap();
        // Icons are scaled to 100 by 100 pixels before becoming marker images; the bus icons below
        // use the same size.
        Bitmap smallMarker = Bitmap.createScaledBitmap(iconbitmap, 100, 100, false);
        MarkerOptions mop = new MarkerOptions().position(sydney)
                .icon(BitmapDescriptorFactory.fromBitmap(smallMarker))
                .title(getResources().getString(R.string.school_name));
        mMap.addMarker(mop);
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                float zoom = mMap.getCameraPosition().zoom;
                // Only zooms above 10 are kept, e.g. zooming in to 14.5 saves 14.5 while zooming
                // out to 8 leaves the stored value unchanged; onCreate reads this value back from
                // the session.
                if ((zoomlevel != zoom) && (zoom > 10)) {
                    zoomlevel =zoom;
                    common.setSessionfloat(ConstValue.MAP_ZOOM, zoom);
                }
            }
        });
    }
    /**
     * Shows or hides the traffic layer to match the toggle's checked state and swaps the toggle's
     * icon to match.
     */
    private void updateTraffic() {
        // Toggle the state of the traffic layer
        if (checkReady()) {
            if (traffic.isChecked()) {
                mMap.setTrafficEnabled(traffic.isChecked());
                Toasty.success(getApplicationContext(), "Traffic Enabled", Toast.LENGTH_SHORT).show();
                traffic.setBackgroundDrawable(new ImageSpan(this, R.drawable.traffic_light).getDrawable());
            } else {
                mMap.setTrafficEnabled(false);
                Toasty.success(getApplicationContext(), "Traffic Disabled", Toast.LENGTH_SHORT).show();
                traffic.setBackgroundDrawable(new ImageSpan(this, R.drawable.traffic_lightd).getDrawable());

            }
        }
    }
    /**
     * Returns whether onMapReady has run, showing an error toast when it has not.
     */
    private boolean checkReady() {
        if (mMap == null) {
            Toasty.error(getApplicationContext(), "Map not Ready!", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
    /**
     * Switches between satellite and normal map types from the toggle; before the map is ready it
     * does nothing and shows no message.
     */
    private void updateMapType() {
        if (mMap != null) {
            if (mapLayer.isChecked())
            {
                mapLayer.setBackgroundDrawable(new ImageSpan(this, R.drawable.satellite_e).getDrawable());

                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            }
            else {
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                mapLayer.setBackgroundDrawable(new ImageSpan(this, R.drawable.satellite_d).getDrawable());
            }
        }
    }
    /**
     * Fetches the position list off the UI thread and returns a status string that onPostExecute
     * turns into drawing or an error message.
     */
    public class GetNotTask extends AsyncTask<Void, Void, String>
    {
        String responseString  = null;
        @Override
        protected String doInBackground(Void... unused)
        {
            try
            {
                // The request carries no extra parameters; the filter is already part of url.
                Map<String, Object> params = new HashMap<String, Object>();
                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(url,params);
                // A null result is reported as "failed", the same as an I/O or JSON error.
                if(jsonObjectDesignPosts == null)
                    responseString  ="failed";
                else
                {
                    responseString = jsonObjectDesignPosts.getString("status");
                    if(responseString.equals("success"))
                    {
                        // getJSONArray throws JSONException when "location" is absent, which is
                        // caught below and reported as "failed".
                        int totalnoti = jsonObjectDesignPosts.getJSONArray("location").length();
                        if(totalnoti > 0)
                        {
                            jsonArrayNotiList = jsonObjectDesignPosts.getJSONArray("location");

                            // The old list is cleared only when new rows exist, so a "no_data"
                            // response keeps the previous entries.
                            arrayOfTrackings.clear();
                            for (int i = 0; i < totalnoti; i++)
                            {
                                Tracking currrentcnoti = new Tracking();
                                JSONObject jsonObject = jsonArrayNotiList.getJSONObject(i);
                                // Every key is required; a missing key or wrong type throws, the
                                // whole fetch becomes "failed", and the list keeps the rows parsed
                                // so far.
                                currrentcnoti.setloc_id(jsonObject.getInt("id"));
                                currrentcnoti.setDevice_id(jsonObject.getInt("deviceId"));
                                currrentcnoti.setElapsed(jsonObject.getInt("lastupdate"));
                                currrentcnoti.setLatitude(jsonObject.getDouble("latitude"));
                                currrentcnoti.setLongitude(jsonObject.getDouble("longitude"));
                                currrentcnoti.setValid(jsonObject.getString("valid"));
                                currrentcnoti.setSpeed(jsonObject.getString("speed"));
                                currrentcnoti.setIgnition(jsonObject.getString("ignition"));
                                currrentcnoti.setDeviceTime(jsonObject.getString("deviceTime"));
                                currrentcnoti.setName(jsonObject.getString("name"));
                                arrayOfTrackings.add(currrentcnoti);
                            }
                        } else
                        {
                            responseString ="no_data";
                        }
                    }
                    else
                    {
                        // Any other status string is passed through unchanged; onPostExecute shows
                        // a generic error for values it does not recognise and restarts the
                        // countdown.
                        responseString = jsonObjectDesignPosts.getString("status");
                    }
                }
            } catch(IOException | JSONException e) {
                responseString = "failed";
                e.printStackTrace();
            }
            return responseString ;
        }

        /**
         * Clears mAuthTask so resetMap works again, hides the spinner, draws the buses on success
         * and decides whether polling continues.
         */
        @Override
        protected void onPostExecute(final String success)
        {
            mAuthTask =null;
            mProgressBar.setVisibility(View.GONE);
            if(success.equals("success"))
            {
                if(arrayOfTrackings.size() == 0)
                {
                    Toasty.error(ActivityTracking.this, "No bus to Track!", Toast.LENGTH_SHORT, true).show();
                }
                else
                {
                    // If the map is not ready yet nothing is drawn, but the countdown still starts
                    // so the next fetch can try again.
                    if (checkReady())
                    {

                        // A single bus keeps one marker that is moved between polls; two or more
                        // buses are redrawn from scratch on every poll.
                        if(arrayOfTrackings.size() == 1)
                        {
                            for (int i = 0; i < arrayOfTrackings.size(); i++)
                            {
                                Tracking trac =  arrayOfTrackings.get(i);
                                bus1 = new LatLng(trac.getLatitude(), trac.getLongitude());
                                // Speed is reported in knots; convert to km/h
                                Double spee = Double.valueOf(trac.getSpeed())  *  1.852;
                                // Example: a speed of "10" becomes 18.52 and is shown as
                                // "18.5km/h"; the speed string must parse as a number or valueOf
                                // throws.
                                String speed = String.format("%.1f", spee);
                                txt_update_time.setVisibility(View.VISIBLE);
                                txt_update_time.setText("Updated:"+trac.getDeviceTime() +"\nSpeed: "+speed+"km/h");
                                String snippet ="";
                                String title = "";

                                Bitmap smallMarker;
                                // Above 15 is offline; below 15 with under 3 km/h is idle; below
                                // 15 otherwise is moving. Exactly 15 passes none of the first
                                // three tests and falls through to offline. Example: elapsed 4
                                // with speed "1.5" gives about 2.78 km/h, so the idle icon.
                                int elapsedtime = trac.getElapsed();
                                if (elapsedtime > 15) {

                                    Bitmap iconbitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.bus_offline)).getBitmap();
                                    smallMarker = Bitmap.createScaledBitmap(iconbitmap, 100, 100, false);
                                    snippet = "Last Update:" + trac.getDeviceTime();

                                    // In this branch the title is only "(OFFLINE)", while the
                                    // final branch adds the bus name.
                                    title =    "(OFFLINE)";

                                } else
                                if ((spee<3) && (elapsedtime < 15)) {
                                    Bitmap iconbitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.bus_static)).getBitmap();
                                    smallMarker = Bitmap.createScaledBitmap(iconbitmap, 100, 100, false);
                                    title = "(IDLE)";
                                    snippet ="Time:"+ trac.getDeviceTime();

                                } else if (elapsedtime < 15)
                                {
                                    Bitmap iconbitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.bus_online)).getBitmap();
                                    smallMarker = Bitmap.createScaledBitmap(iconbitmap, 100, 100, false);
                                    title = " ("+speed+"km/h)";
                                    snippet ="Time:"+ trac.getDeviceTime();

                                } else {
                                    Bitmap iconbitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.bus_offline)).getBitmap();
                                    smallMarker = Bitmap.createScaledBitmap(iconbitmap, 100, 100, false);
                                    title = trac.getName() + " (OFFLINE)";
                                    snippet = "Last Update:" + trac.getDeviceTime();
                                }
                                // The update block runs before the creation block, so on the first
                                // pass the marker is created but not animated, since no marker
                                // exists yet.
                                if (mapupdated > 0) {
                                    currentLocationMarker.setIcon(BitmapDescriptorFactory.fromBitmap(smallMarker));
                                    currentLocationMarker.setTitle("My Bus"+title);
                                    currentLocationMarker.setSnippet(snippet);

                                    // Slides the existing marker to the new position with
                                    // spherical interpolation instead of replacing it.
                                    MarkerAnimation.animateMarkerToGB(currentLocationMarker, bus1, new LatLngInterpolator.Spherical());
                                }

                                // The camera moves only on the first draw; later polls leave the
                                // view where the user put it, apart from the recentring in
                                // startTimer.
                                if(mapupdated == 0)
                                {
                                    CameraPosition cameraPosition = new CameraPosition.Builder()
                                            .target(bus1)   // Sets the center of the map to the bus location
                                            .zoom(zoomlevel)                   // Sets the zoom
                                            .bearing(0)                // Sets the orientation of the camera to north
                                            .tilt(0)                   // Keeps the camera untilted
                                            .build();                   // Creates a CameraPosition from the builder
                                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                                    MarkerOptions mop = new MarkerOptions().position(bus1)
                                            .icon(BitmapDescriptorFactory.fromBitmap(smallMarker))
                                            .title("My Bus"+title)
                                            .snippet(snippet);
                                    currentLocationMarker = mMap.addMarker(mop);

                                    // From here on the same marker is reused and only its icon,
                                    // text and position change.
                                    mapupdated = 1;

                                }
                            }
                        }
                        else
                        {
                            // A fresh builder keeps earlier positions out of the bounds used by
                            // the centre button.
                            builder = new LatLngBounds.Builder();
                            // clear() removes every marker, including the school marker added in
                            // onMapReady, before the buses are added again.
                            mMap.clear();
                            // Counts idle and moving buses but not offline ones, e.g. two moving,
                            // one idle and one offline gives "Buses Online:3".
                            int buslive =0;
                            for (int i = 0; i < arrayOfTrackings.size(); i++) {
                                Bitmap smallMarker;
                                Tracking trac =  arrayOfTrackings.get(i);
                                bus1 = new LatLng(trac.getLatitude(), trac.getLongitude());

                                Double spee = Double.valueOf(trac.getSpeed())  *  1.852;
                                String speed = String.format("%.1f", spee);
                                String snippet ="";
                                String title = "";
                                int elapsedtime = trac.getElapsed();
                                if (elapsedtime > 15) {

                                    Bitmap iconbitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.bus_offline)).getBitmap();
                                    smallMarker = Bitmap.createScaledBitmap(iconbitmap, 100, 100, false);
                                    title = trac.getName() + " (OFFLINE)";
                                    snippet = "Last Update:" + trac.getDeviceTime();

                                } else if ((spee<3) && (elapsedtime < 15)) {
                                    Bitmap iconbitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.bus_static)).getBitmap();
                                    smallMarker = Bitmap.createScaledBitmap(iconbitmap, 100, 100, false);
                                    title = trac.getName() + " (IDLE)";
                                    snippet ="Time:"+ trac.getDeviceTime();
                                    buslive = buslive + 1;

                                } else if (elapsedtime < 15) {

                                    Bitmap iconbitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.bus_online)).getBitmap();
                                    smallMarker = Bitmap.createScaledBitmap(iconbitmap, 100, 100, false);
                                    title = trac.getName() + " ("+speed+"km/h)";
                                    snippet ="Time:"+ trac.getDeviceTime();
                                    buslive = buslive + 1;

                                } else {
                                    Bitmap iconbitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.bus_offline)).getBitmap();
                                    smallMarker = Bitmap.createScaledBitmap(iconbitmap, 100, 100, false);
                                    title = trac.getName() + " (OFFLINE)";
                                    snippet = "Last Update:" + trac.getDeviceTime();

                                }

                                MarkerOptions mop = new MarkerOptions().position(bus1)
                                        .icon(BitmapDescriptorFactory.fromBitmap(smallMarker))
                                        .title("My Bus"+title)
                                        .snippet(snippet);
                                currentLocationMarker = mMap.addMarker(mop);

                                currentLocationMarker.setIcon(BitmapDescriptorFactory.fromBitmap(smallMarker));
                                currentLocationMarker.setTitle(title);
                                currentLocationMarker.setSnippet(snippet);
                                markersList.add(currentLocationMarker);
                                builder.include(bus1);
                            }
                            actionBar.setSubtitle("Buses Online:"+String.valueOf(buslive));
                            // The fit to all buses happens once; later polls redraw the markers
                            // without moving the camera.
                            if (mapupdated == 0)
                            {

                                mapupdated = 1;
                                // 200 is the padding in pixels around the bounds.
                                newLatLngBounds = CameraUpdateFactory.newLatLngBounds(builder.build(), 200);
                                mMap.animateCamera(newLatLngBounds);
                            }
                        }
                    }
                    // On success each draw is followed by exactly one new countdown, which keeps
                    // the fetch and timer alternating.
                    startTimer();
                }
            }
            else
            if(success.equals("server_errror"))
            {
                // A server error restarts the countdown like the other failures, so polling
                // continues.
                startTimer();
                Toasty.error(ActivityTracking.this, "Server Error!", Toast.LENGTH_SHORT, true).show();
            }
            else
            if(success.equals("no_data"))
            {
                // No countdown is started for "no_data", so polling stops until the refresh button
                // starts a new fetch.
                Toasty.error(ActivityTracking.this, "No bus to Track!", Toast.LENGTH_SHORT, true).show();
            }
            else if(success.equals("failed"))
            {
                startTimer();
                Toasty.error(ActivityTracking.this, "Something went wrong!", Toast.LENGTH_SHORT, true).show();
            }
            else
            {
                startTimer();
                Toasty.error(ActivityTracking.this, "Something went wrong!", Toast.LENGTH_SHORT, true).show();
            }
        }

    }
    /**
     * Resets the progress bar and runs a countdown of maprefreshtime with one-second ticks; when
     * it ends a new fetch is launched, and that fetch's result normally calls this method again.
     */
    private void startTimer()
    {
        timers =0;

        progress_bar.setProgress(0);

        mCountDownTimer =
                new CountDownTimer(maprefreshtime,1000){
                    @Override
                    public void onTick(long millisUntilFinished) {
                        Log.v("Log_tag", "Tick of Progress"+ timers + millisUntilFinished);
                        timers++;
                        // Progress is elapsed ticks as a percentage of the interval in seconds,
                        // e.g. with 20000 ms the divisor is 20 and the fifth tick shows 25.
                        progress_bar.setProgress( timers*100/(maprefreshtime/1000));
                        // During the first seconds, bring a single tracked bus back into view
                        if(timers > 0 && timers < 5)
                        {
                            // currentLocationMarker is only set once the map is ready, so mMap is
                            // non-null here; with one bus the camera goes back to it only when it
                            // has left the visible area.
                            if(arrayOfTrackings.size() == 1 && currentLocationMarker != null)
                            {
                                if (!mMap.getProjection().getVisibleRegion().latLngBounds .contains(currentLocationMarker.getPosition())) {
                                    CameraPosition cameraPosition = new CameraPosition.Builder()
                                            .target(bus1)   // Sets the center of the map to the bus location
                                            .zoom(zoomlevel)                   // Sets the zoom
                                            .build();                   // Creates a CameraPosition from the builder
                                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                }
                            }

                        }
                    }
                    @Override
                    public void onFinish() {
                        // onTick is not called at zero, so the bar is filled to 100 here.
                        timers++;
                        progress_bar.setProgress(100);
                        // Without a network the countdown simply starts again, retrying once per
                        // interval until a connection is available.
                        if(!JsonUtils.isNetworkAvailable(ActivityTracking.this))
                        {
                            Toasty.error(ActivityTracking.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                            startTimer();
                        }
                        else
                        {
                            mProgressBar.setVisibility(View.VISIBLE);
                            if(isparent == 0) {
                                url =  ConstValue.TRACKING_URL + getResources().getString(R.string.gps_group_id);
                            } else
                            {
                                url = ConstValue.TRACKING_URL + getResources().getString(R.string.gps_group_id) +"&device_id="+bus_id1;
                            }
                            // A new task object is needed each time because an AsyncTask instance
                            // can only be executed once.
                            mAuthTask = new GetNotTask();
                            mAuthTask.execute((Void) null);

                        }


                    }
                }.start();

    }
    /**
     * Stops the countdown so that no further fetch starts from it, then closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (mCountDownTimer != null)
        {
            mCountDownTimer.cancel();
        }

        ActivityTracking.this.finish();

    }
    /**
     * Cancels the countdown and any running fetch; a cancelled AsyncTask does not deliver
     * onPostExecute, so nothing is drawn after the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (mCountDownTimer != null)
        {
            mCountDownTimer.cancel();
        }
        if (mAuthTask != null)
        {
            mAuthTask.cancel(true);
        }
        super.onDestroy();
    }
    /**
     * Sends the toolbar's up arrow through the same path as the back button; every other item
     * returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;

        }

        return false;
    }
}
