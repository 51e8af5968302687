/*
 * Turns place JSON into TheList entries and tests places against the current clock. The
 * updateArray methods filter a place array by keywords in each place's first category name.
 * addInformationsTo copies the base fields, picks today's open slot through getHours, and records
 * the first event that applies now; checkissocialactive can then overwrite that event type when
 * the latest post is from today. In several places hours 0 to 5 count toward the previous day.
 * isPresent and removeJsonObjectAtJsonArrayIndex help with list bookkeeping, and blurBitmap
 * returns a blurred copy of an image.
 */
package com.fentavio.near;

import android.app.Activity;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils{

    /**
     * Keeps places whose first category name contains "bar", "lounge" or "club", ignoring case.
     * The keyword loop is outside the place loop, so results are grouped by keyword, and a place
     * matching two keywords, such as "Cocktail Bar & Lounge", is added once for each.
     */
    public JSONArray updateArrayClub(JSONArray jsonArray){
        JSONArray newJson = new JSONArray();

        ArrayList<String> list = new ArrayList<String>();
        list.add("bar");
        list.add("lounge");
        list.add("club");


        for(int l = 0; l < list.size(); l++){
            for(int i=0; i < jsonArray.length(); i++){

                try {
                    // Reads data[i].category_list[0].name; if any step fails with JSONException,
                    // that place is skipped and the rest are still checked.
                    String text = jsonArray.getJSONObject(i).getJSONArray("category_list").getJSONObject(0).getString("name");

                    if(text.toLowerCase().contains(list.get(l).toLowerCase())){
                        newJson.put(jsonArray.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return newJson;
    }

    /**
     * Same keyword filter as updateArrayClub, for restaurant, cafe and coffee; an empty input
     * gives an empty array.
     */
    public JSONArray updateArrayRestaurant(JSONArray jsonArray){
        JSONArray newJson = new JSONArray();

        ArrayList<String> list = new ArrayList<String>();
        list.add("restaurant");
        list.add("cafe");
        list.add("coffee");

        for(int l = 0; l < list.size(); l++){
            for(int i=0; i < jsonArray.length(); i++){

                try {
                    String text = jsonArray.getJSONObject(i).getJSONArray("category_list").getJSONObject(0).getString("name");

                    if(text.toLowerCase().contains(list.get(l).toLowerCase())){
                        newJson.put(jsonArray.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return newJson;
    }

    /**
     * Same filter with bar, cafe and coffee, so bars appear here as well as in updateArrayClub.
     */
    public JSONArray updateArrayCafe(JSONArray jsonArray){
        JSONArray newJson = new JSONArray();

        ArrayList<String> list = new ArrayList<String>();
        list.add("bar");
        list.add("cafe");
        list.add("coffee");

        for(int l = 0; l < list.size(); l++){
            for(int i=0; i < jsonArray.length(); i++){

                try {
                    String text = jsonArray.getJSONObject(i).getJSONArray("category_list").getJSONObject(0).getString("name");

                    if(text.toLowerCase().contains(list.get(l).toLowerCase())){
                        newJson.put(jsonArray.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return newJson;
    }

    /**
     * Same filter with shop and store; "Coffee Shop" matches here too, since matching is by
     * substring.
     */
    public JSONArray updateArrayShopping(JSONArray jsonArray){
        JSONArray newJson = new JSONArray();

        ArrayList<String> list = new ArrayList<String>();
        list.add("shop");
        list.add("store");

        for(int l = 0; l < list.size(); l++){
            for(int i=0; i < jsonArray.length(); i++){

                try {
                    String text = jsonArray.getJSONObject(i).getJSONArray("category_list").getJSONObject(0).getString("name");

                    if(text.toLowerCase().contains(list.get(l).toLowerCase())){
                        newJson.put(jsonArray.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return newJson;
    }

    /**
     * Returns a new array without the element at index and leaves source unchanged. Example: [a,
     * b, c] with index 1 gives [a, c].
     */
    public static JSONArray removeJsonObjectAtJsonArrayIndex(JSONArray source, int index) throws JSONException {
        // Valid indices run from 0 to length-1, so an empty source throws for every index.
        if ((index < 0) || (index > (source.length() - 1))) {
            throw new IndexOutOfBoundsException();
        } else {
            final JSONArray copy = new JSONArray();
            for (int i = 0, count = source.length(); i < count; i++) {
                if (i != index) {
                    copy.put(source.get(i));
                }
            }

            return copy;
        }
    }

    /**
     * Builds one TheList from a place result (data) and its detail object (graph). name, id,
     * category_list, location, checkins and picture.data.url are required, and a missing one
     * throws JSONException. hours, cover and events are read only when present and non-null.
     */
    public static TheList addInformationsTo(JSONObject data, JSONObject graph) throws JSONException {
        TheList details = new TheList();

        details.setName(data.getString("name"));
        details.setPlaceid(data.getString("id"));
        details.setType(data.getJSONArray("category_list").getJSONObject(0).getString("name"));
        details.setLat(data.getJSONObject("location").getDouble("latitude"));
        details.setLon(data.getJSONObject("location").getDouble("longitude"));
        details.setCheckins(graph.getDouble("checkins"));

        details.setImageurl(graph.getJSONObject("picture").getJSONObject("data").getString("url"));

        /*
         *  OPEN TIME
         */
        if(!graph.isNull("hours")){
            // Keys such as "mon_1_open" depend on the "EEE" output being an English abbreviation.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE", Locale.US);
            Date d = new Date();
            String dayOfTheWeek = sdf.format(d);
            // For a Monday this gives "mon_1_open" and "mon_1_close", the first opening slot of
            // the day.
            final String openHour = dayOfTheWeek.toLowerCase() + "_1_open";
            final String closeHour = dayOfTheWeek.toLowerCase() + "_1_close";

            // No first slot for today means closed for the whole day.
            if(graph.getJSONObject("hours").isNull(openHour)){
                details.setHours("closed");
            }
            else{
                String tOH = graph.getJSONObject("hours").getString(openHour);
                String tCH = graph.getJSONObject("hours").getString(closeHour);
                // While open, hours holds the closing time text, such as "23:00", rather than a
                // flag.
                if(getHours(tOH,tCH)){
                    details.setHours(tCH);
                }
                else{
                    // Now is outside the first slot, so the second slot is tried; if today has no
                    // second slot, hours is left unset.
                    dayOfTheWeek = sdf.format(d);
                    final String secondopenHour = dayOfTheWeek.toLowerCase() + "_2_open";
                    final String secondcloseHour = dayOfTheWeek.toLowerCase() + "_2_close";
                    if(!graph.getJSONObject("hours").isNull(secondopenHour)){
                        tOH = graph.getJSONObject("hours").getString(secondopenHour);
                        tCH = graph.getJSONObject("hours").getString(secondcloseHour);
                        if(getHours(tOH,tCH)){
                            details.setHours(tCH);
                        }
                        else{
                            details.setHours("closed");
                        }
                    }
                }
            }
        }

        if(!graph.isNull("cover")) {
            details.setCoverurl(graph.getJSONObject("cover").getString("source"));
        }

        /*
         *  EVENT INFORMATIONS
         */

        details.setEventtype(0);


        //CHECK ALL EVENTS FOR THIS LOCATION
        if(!graph.isNull("events")){
            // eventtype starts at 0 and becomes 1.0 once an event for today is found. The check at
            // the top of each pass then skips the remaining events, so the first matching event in
            // data order wins. A finished event sets it back to 0, and the search goes on.
            int size = graph.getJSONObject("events").getJSONArray("data").length();
            for(int l=0;l<size;l++){
                if(details.getEventtype() != 1.0) {
                    String startdate = graph.getJSONObject("events").getJSONArray("data").getJSONObject(l).getString("start_time");
                    // A start time is tried first as a full timestamp with zone offset, then as a
                    // bare date; the end time is later parsed with whichever format succeeded
                    // here.
                    SimpleDateFormat FBdateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZ");
                    Date convertedDate = null;
                    try {
                        convertedDate = FBdateFormat.parse(startdate);
                    } catch (ParseException e) {
                        FBdateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            convertedDate = FBdateFormat.parse(startdate);
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                    }

                    // Start fields are read in the device time zone, so an offset timestamp
                    // becomes local time.
                    Calendar EVcalendar = GregorianCalendar.getInstance(TimeZone.getDefault());
                    EVcalendar.setTime(convertedDate);
                    final int evmonth = EVcalendar.get(Calendar.MONTH);
                    final int evday = EVcalendar.get(Calendar.DAY_OF_MONTH);
                    final int evstarthour = EVcalendar.get(Calendar.HOUR_OF_DAY);
                    final int evstartminute = EVcalendar.get(Calendar.MINUTE);
                    final int evyear = EVcalendar.get(Calendar.YEAR);

                    // Without an end time, the event only needs to start on today's day and month;
                    // no year check and no early-hour shift apply here.
                    if(graph.getJSONObject("events").getJSONArray("data").getJSONObject(l).isNull("end_time")) {
                        Calendar cal = Calendar.getInstance();
                        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
                        int monthOfYear = cal.get(Calendar.MONTH);
                        int currenthour = cal.get(Calendar.HOUR_OF_DAY);
                        final int currentminute = cal.get(Calendar.MINUTE);

                        if ((dayOfMonth == evday) && (monthOfYear == evmonth)) {

                            // True when the current hour:minute is at or after the start. Example:
                            // for a start of 20:30, 20:15 is not started and 21:05 is.
                            if((currenthour >= evstarthour) && ((currenthour==evstarthour && currentminute>=evstartminute) || currenthour!=evstarthour)){
                                details.setEventstarted(1.0);
                            }
                            else{
                                details.setEventstarted(0.0);
                            }
                            details.setEventtype(1.0); //event
                            // A zero minute is written as "00" so a start at 20:00 shows as
                            // "20:00".
                            if(evstartminute==0){
                                details.setEventstart(evstarthour + ":" + "00");
                            }
                            else{
                                details.setEventstart(evstarthour + ":" + evstartminute);
                            }
                            details.setEventname(graph.getJSONObject("events").getJSONArray("data").getJSONObject(l).getString("name"));
                            details.setEventid(graph.getJSONObject("events").getJSONArray("data").getJSONObject(l).getString("id"));
                            details.setAttending(graph.getJSONObject("events").getJSONArray("data").getJSONObject(l).getDouble("attending_count"));
                        }
                    }
                    else {
                        final String enddate = graph.getJSONObject("events").getJSONArray("data").getJSONObject(l).getString("end_time");
                        Date convertedDate2 = null;
                        try {
                            convertedDate2 = FBdateFormat.parse(enddate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        Calendar EVendcalendar = GregorianCalendar.getInstance(TimeZone.getDefault());
                        EVendcalendar.setTime(convertedDate2);
                        final int evendday = EVendcalendar.get(Calendar.DAY_OF_MONTH);
                        final int evendhour = EVendcalendar.get(Calendar.HOUR_OF_DAY);
                        final int evendminute = EVendcalendar.get(Calendar.MINUTE);

                        //start for current time
                        Calendar cal = Calendar.getInstance();
                        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
                        final int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
                        int monthOfYear = cal.get(Calendar.MONTH);
                        final int currenthour = cal.get(Calendar.HOUR_OF_DAY);
                        final int currentminute = cal.get(Calendar.MINUTE);
                        // Hours 0 to 5 count as the previous day, so an event from last night
                        // still matches at 02:00.
                        if (hourOfDay <= 5) {
                            cal.add(Calendar.DATE, -1);
                            dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
                            monthOfYear = cal.get(Calendar.MONTH);
                        }
                        // The year comes from the shifted calendar, so at 01:00 on the first of
                        // January the comparison year is the previous one.
                        final int currentyear = cal.get(Calendar.YEAR);
                        //end for current time

                        if(currentyear==evyear) {

                            if ((dayOfMonth == evday) && (monthOfYear == evmonth)) {

                                // Same started test as above, using the unshifted current hour and
                                // minute.
                                if((currenthour >= evstarthour) && ((currenthour==evstarthour && currentminute>=evstartminute) || currenthour!=evstarthour)){ // is started

                                    // An event counts as finished only when its end falls on the
                                    // same day of month as the compared date and the current time
                                    // is past the end hour:minute; an end on a later day never
                                    // counts as finished here. Example: with an end at 23:00 that
                                    // day, 23:10 gives finished.
                                    if(((dayOfMonth==evendday) && (currenthour > evendhour)) || ((dayOfMonth==evendday) && currenthour == evendhour && currentminute > evendminute)) { //is finished
                                        // Clearing to 0 lets the loop keep looking at later
                                        // events.
                                        details.setEventtype(0.0);
                                    }
                                    else{//is started, but not finished
                                        details.setEventtype(1.0);
                                        details.setEventstarted(1.0);
                                        if(evstartminute==0){
                                            details.setEventstart(evstarthour + ":" + "00");
                                        }
                                        else{
                                            details.setEventstart(evstarthour + ":" + evstartminute);
                                        }
                                        if(evendminute==0){
                                            details.setEventend(evendhour + ":" + "00");
                                        }
                                        else{
                                            details.setEventend(evendhour + ":" + evendminute);
                                        }
                                        details.setEventname(graph.getJSONObject("events").getJSONArray("data").getJSONObject(l).getString("name"));
                                        details.setEventid(graph.getJSONObject("events").getJSONArray("data").getJSONObject(l).getString("id"));
                                        details.setAttending(graph.getJSONObject("events").getJSONArray("data").getJSONObject(l).getDouble("attending_count"));
                                    }
                                }
                                else{ // is not yet started
                                    // Upcoming events today are still shown, with eventstarted 0
                                    // and both start and end times filled in.
                                    details.setEventstarted(0.0);
                                    details.setEventtype(1.0);
                                    if(evstartminute==0){
                                        details.setEventstart(evstarthour + ":" + "00");
                                    }
                                    else{
                                        details.setEventstart(evstarthour + ":" + evstartminute);
                                    }
                                    if(evendminute==0){
                                        details.setEventend(evendhour + ":" + "00");
                                    }
                                    else{
                                        details.setEventend(evendhour + ":" + evendminute);
                                    }
                                    details.setEventname(graph.getJSONObject("events").getJSONArray("data").getJSONObject(l).getString("name"));
                                    details.setEventid(graph.getJSONObject("events").getJSONArray("data").getJSONObject(l).getString("id"));
                                    details.setAttending(graph.getJSONObject("events").getJSONArray("data").getJSONObject(l).getDouble("attending_count"));
                                }
                            }
                        }

                    }
                }
            }
        }

        return details;
    }

    /*
     *  DETERMINES IF THE LATEST POST WAS WRITTEN TODAY (HOURS UNTIL 5 COUNT TO THE PREVIOUS DAY)
     */
    public static TheList checkissocialactive(TheList details, JSONObject graph) throws JSONException, ParseException {

        String created = graph.getJSONArray("data").getJSONObject(0).get("created_time").toString();
        SimpleDateFormat F2dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        Date convertedDate = F2dateFormat.parse(created);
        Calendar EVcalendar = GregorianCalendar.getInstance(TimeZone.getDefault());
        EVcalendar.setTime(convertedDate);

        Calendar cal = Calendar.getInstance();
        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        final int evday = EVcalendar.get(Calendar.DAY_OF_MONTH);
        final int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
        int monthOfYear = cal.get(Calendar.MONTH);
        final int evmonth = EVcalendar.get(Calendar.MONTH);

        // Example: at 03:00 on the 12th the date compared is the 11th, so a post from 23:00 on the
        // 11th still counts; the year is not compared.
        if (hourOfDay <= 5) {cal.add(Calendar.DATE, -1); dayOfMonth = cal.get(Calendar.DAY_OF_MONTH); monthOfYear = cal.get(Calendar.MONTH);}

        if((dayOfMonth == evday) && (monthOfYear == evmonth)){
            //is active
            details.setEventtype(2.0);
            details.setEventstarted(0);
        }

        return details;

    }

    /*
     *  IS PLACE CURRENTLY OPEN OR NOT?
     */
    public static boolean getHours(String tOH, String tCH){

        Date tOHDate;
        Date tCHDate;

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            tOHDate = dateFormat.parse(tOH);
            SimpleDateFormat cdateFormat = new SimpleDateFormat("HH:mm");
            tCHDate = cdateFormat.parse(tCH);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

        //OPEN
        Calendar calendar = GregorianCalendar.getInstance(TimeZone.getDefault());
        // calendar first holds the opening time and is reset to the closing time below, so the
        // open fields must be read before that.
        calendar.setTime(tOHDate);
        Calendar opencal = GregorianCalendar.getInstance(TimeZone.getDefault());
        Date opendate = new Date();
        opencal.setTime(opendate);
        // Puts the opening hour and minute on today's date in the device time zone.
        opencal.set(opencal.get(Calendar.YEAR), opencal.get(Calendar.MONTH), opencal.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        Date tOHDatecomplete = opencal.getTime();

        //CLOSE
        Date tCHDatecomplete;
        calendar.setTime(tCHDate);
        // A closing hour of 0 to 5 means the next day, so 18 to 2 means open until 02:00. Before
        // today's closing time the place opened yesterday; after it, it closes tomorrow.
        if(calendar.get(Calendar.HOUR_OF_DAY)<=5){ // GETS UNTIL NEXT DAY
            Calendar closecal = GregorianCalendar.getInstance(TimeZone.getDefault());
            Date closedate = new Date();
            closecal.setTime(closedate);
            closecal.set(closecal.get(Calendar.YEAR), closecal.get(Calendar.MONTH), closecal.get(Calendar.DAY_OF_MONTH),calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            // Example with 18:00 to 02:00: at 01:00, today's 02:00 is still ahead, so opening
            // moves to 18:00 yesterday and the result is true. At 20:00, closing moves to 02:00
            // tomorrow, also true. At 10:00, closing is tomorrow but 18:00 is still ahead, so
            // false.
            if (closecal.getTime().after(closedate)) {
                opencal.add(Calendar.DATE, -1);
                tOHDatecomplete = opencal.getTime();
            } else {
                closecal.add(Calendar.DATE,1);
            }
            tCHDatecomplete = closecal.getTime();

        }
        else{
            // A closing time after 05:00 is taken as the same day; for example, 09:00 to 17:00 is
            // open at 12:00 and closed at 17:30.
            Calendar closecal = GregorianCalendar.getInstance(TimeZone.getDefault());
            Date closedate = new Date();
            closecal.setTime(closedate);
            closecal.set(closecal.get(Calendar.YEAR), closecal.get(Calendar.MONTH), closecal.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            tCHDatecomplete = closecal.getTime();
        }

        final Date currentDate = new Date();

        // after and before are strict, so a time equal to either bound gives false.
        if(currentDate.after(tOHDatecomplete) && currentDate.before(tCHDatecomplete)) {
            return true;
        }
        else{
            return false;
        }

    }

    /**
     * Returns true when any entry in list has a placeid equal to id. An empty list gives false,
     * and a null id throws NullPointerException once the list is non-empty.
     */
    public static boolean isPresent(String id, List<TheList> list) {

        Boolean isPresent = false;
        for (int i=0; i < list.size(); i++) {
            if(id.equals(list.get(i).getplaceid()) ){
                isPresent = true;
            }
        }
        return isPresent;
    }

    /**
     * Returns a blurred ARGB_8888 copy of bitmap using a RenderScript intrinsic blur at radius 20.
     * The input bitmap is recycled, so callers must not draw or reuse it afterwards.
     */
    public Bitmap blurBitmap(Bitmap bitmap, Activity activity){

        Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        RenderScript rs = RenderScript.create(activity.getApplicationContext());

        // U8_4 matches the four 8-bit channels of the ARGB_8888 output.
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        Allocation allIn = Allocation.createFromBitmap(rs, bitmap);
        Allocation allOut = Allocation.createFromBitmap(rs, outBitmap);

        // ScriptIntrinsicBlur accepts radii above 0 and up to 25.
        blurScript.setRadius(20f);

        blurScript.setInput(allIn);
        blurScript.forEach(allOut);

        // The result is copied back before the RenderScript context is destroyed, since the
        // allocations belong to it.
        allOut.copyTo(outBitmap);

        bitmap.recycle();

        rs.destroy();

        return outBitmap;
    }

}
