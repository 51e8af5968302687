/*
 * Holds one place row as a plain bean with no logic; fields start at null or 0.0 and are set one
 * by one. MapsActivity fills only the id for its duplicate check. Rows for display come from
 * Utils.addInformationsTo and are completed by PicturesTask with the Base64 picture and the
 * distance.
 */
package com.fentavio.near;

/**
 * One place row: the page's details, its picture as Base64, its opening hours, today's event and
 * its distance in km.
 */
public class TheList {
    private String name;
    /**
     * The page id of the place; getplaceid is what the duplicate check in MapsActivity compares.
     */
    private String placeid;
    private String type;
    private double lat;
    private double lon;
    private double checkins;
    /**
     * URL of the picture that PicturesTask downloads into image.
     */
    private String imageurl;
    /**
     * Base64 of the picture as PNG, or "" when the picture couldn't be downloaded or decoded.
     */
    private String image;
    private String hours;
    /**
     * FavoritesActivityTest expects this set only for a place whose page has a cover.
     */
    private String coverurl;
    /**
     * 0 when there is nothing to show. DetailActivity shows an event only for 1, and
     * FavoritesActivityTest expects 2 for a place that posted a photo today.
     */
    private double eventtype;
    /**
     * DetailActivity shows its now marker only for 1.
     */
    private double eventstarted;
    private String eventstart;
    private String eventend;
    private String eventname;
    private String eventid;
    private double attending;
    /**
     * Kilometres from the user's fix, set by PicturesTask as metres divided by 1000, so 111 m is
     * 0.111.
     */
    private double distance;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getplaceid() {
        return placeid;
    }

    public void setPlaceid(String placeid) {
        this.placeid = placeid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getCheckins() {
        return checkins;
    }

    public void setCheckins(double checkins) {
        this.checkins = checkins;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getCoverurl() {
        return coverurl;
    }

    public void setCoverurl(String coverurl) {
        this.coverurl = coverurl;
    }

    public double getEventtype() {
        return eventtype;
    }

    public void setEventtype(double eventtype) {
        this.eventtype = eventtype;
    }

    public double getEventstarted() {
        return eventstarted;
    }

    public void setEventstarted(double eventstarted) {
        this.eventstarted = eventstarted;
    }

    public String getEventstart() {
        return eventstart;
    }

    public void setEventstart(String eventstart) {
        this.eventstart = eventstart;
    }

    public String getEventend() {
        return eventend;
    }

    public void setEventend(String eventend) {
        this.eventend = eventend;
    }

    public String getEventname() {
        return eventname;
    }

    public void setEventname(String eventname) {
        this.eventname = eventname;
    }

    public String getEventid() {
        return eventid;
    }

    public void setEventid(String eventid) {
        this.eventid = eventid;
    }

    public double getAttending() {
        return attending;
    }

    public void setAttending(double attending) {
        this.attending = attending;
    }

    public double getdistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }
}
