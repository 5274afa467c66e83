/*
 * Holds one position report as plain fields with no logic; values are whatever was last set.
 */
package com.dortetia.ponjeslycbse.models;

/**
 * One position report of a bus from the tracking server.
 */
public class Tracking {

    private int loc_id;
    private int device_id;
    private int elapsed;
    /**
     * Coordinates are doubles and read 0.0 when never set, which is a real point on the map, so an
     * unset report cannot be told apart by its coordinates.
     */
    private double latitude;
    private double longitude;
    /**
     * valid and ignition are text as received.
     */
    private String valid;
    /**
     * speed is text, so any arithmetic or comparison on it needs parsing first.
     */
    private String speed;
    private String ignition;
    /**
     * deviceTime is text as received; nothing here parses it.
     */
    private String deviceTime;
    private String name;

    public void setloc_id(int loc_id) {
        this.loc_id = loc_id;
    }

    public void setDevice_id(int device_id) {
        this.device_id = device_id;
    }

    public int getElapsed() {
        return elapsed;
    }

    public void setElapsed(int elapsed) {
        this.elapsed = elapsed;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setValid(String valid) {
        this.valid = valid;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setIgnition(String ignition) {
        this.ignition = ignition;
    }

    public String getDeviceTime() {
        return deviceTime;
    }

    public void setDeviceTime(String deviceTime) {
        this.deviceTime = deviceTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
