/*
 * Tests the Utils helpers without opening an activity. It covers the category filters on Graph
 * page arrays, removal by index, lookup by id, opening-hours checks that read the default time
 * zone's clock, social activity from photo dates, and addInformationsTo, which merges a page and
 * its Graph details into a TheList. Tests that move the default zone get it back from restoreZone
 * after each test.
 */
package com.fentavio.near;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * Day prefixes for the hours keys, such as "mon_1_open"; hours fills all seven days, so
     * results don't depend on today's weekday.
     */
    private static final String[] DAYS = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};
    /**
     * JUnit makes a new instance for each test, so this holds the zone in force when that test
     * began.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Puts the device in the zone whose clock now reads the given minute of the day. */
    private static void clockAt(int minuteOfDay) {
        // Minute of the day in UTC right now.
        long utcMinute = System.currentTimeMillis() / 60000 % 1440;
        // The offset in minutes is brought into -720 to 719, then made milliseconds. Example: for
        // 01:30 (90) at 10:00 UTC (600), 90 - 600 = -510, which stays -510 after % 1440; adding
        // 2160 gives 1650, % 1440 gives 210, and minus 720 gives -510. A UTC-8:30 zone then reads
        // 01:30.
        TimeZone.setDefault(new SimpleTimeZone((int) (((minuteOfDay - utcMinute) % 1440 + 2160) % 1440 - 720) * 60000, "clock"));
    }

    private static List<String> names(JSONArray places) throws Exception {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < places.length(); i++) {
            names.add(places.getJSONObject(i).getString("name"));
        }
        return names;
    }

    @Test
    public void categoryFiltersKeepTheirKeywordsInKeywordOrder() throws Exception {
        // The last object has no category_list; every filter must skip it without throwing.
        JSONArray places = new JSONArray(Arrays.asList(
                Host.page("1", "Coffee Shop", "Coffee Shop", 0, 0), Host.page("2", "Cocktail Bar & Lounge", "Cocktail Bar & Lounge", 0, 0),
                Host.page("3", "Night Club", "Night Club", 0, 0), Host.page("4", "Cafe", "CAFE", 0, 0),
                Host.page("5", "Restaurant", "Restaurant", 0, 0), Host.page("6", "Book Store", "Book Store", 0, 0),
                new JSONObject().put("name", "no category")));
        Utils utils = new Utils();
        // A page matching two club keywords appears once for each, and results follow keyword
        // order, not input order.
        assertEquals(Arrays.asList("Cocktail Bar & Lounge", "Cocktail Bar & Lounge", "Night Club"), names(utils.updateArrayClub(places)));
        // The "CAFE" page is matched by the restaurant and cafe filters, so matching ignores case.
        assertEquals(Arrays.asList("Restaurant", "Cafe", "Coffee Shop"), names(utils.updateArrayRestaurant(places)));
        assertEquals(Arrays.asList("Cocktail Bar & Lounge", "Cafe", "Coffee Shop"), names(utils.updateArrayCafe(places)));
        assertEquals(Arrays.asList("Coffee Shop", "Book Store"), names(utils.updateArrayShopping(places)));
    }

    @Test
    public void removeAtIndexCopiesAllButThatOneAndRejectsOutOfRange() throws Exception {
        JSONArray source = new JSONArray(Arrays.asList("a", "b", "c"));
        // Returns a new array without index 1; the length check below shows the source keeps all
        // three items.
        assertEquals("[\"a\",\"c\"]", Utils.removeJsonObjectAtJsonArrayIndex(source, 1).toString());
        assertEquals(3, source.length());
        // Both one below and one past the valid range must throw IndexOutOfBoundsException.
        for (int index : new int[]{-1, 3}) {
            try {
                Utils.removeJsonObjectAtJsonArrayIndex(source, index);
                fail("index " + index);
            } catch (IndexOutOfBoundsException expected) {
            }
        }
    }

    @Test
    public void isPresentFindsAnIdAnywhereInTheList() {
        TheList first = new TheList();
        first.setPlaceid("1");
        TheList second = new TheList();
        second.setPlaceid("2");
        assertTrue(Utils.isPresent("2", Arrays.asList(first, second)));
        assertFalse(Utils.isPresent("3", Arrays.asList(first, second)));
    }

    @Test
    public void getHoursIsOpenOnlyBetweenOpeningAndClosing() {
        // Closing at 05 or earlier means tomorrow, so 00 to 05 spans every moment of today.
        assertTrue(Utils.getHours("00:00", "05:00"));
        // Opening and closing at the same hour counts as closed.
        assertFalse(Utils.getHours("06:00", "06:00"));
        // An opening time that can't be read gives false instead of throwing.
        assertFalse(Utils.getHours("later", "05:00"));
        // Open past midnight: at 01:30 it opened yesterday evening, at 03:00 it has closed.
        clockAt(90);
        assertTrue(Utils.getHours("18:00", "02:00"));
        clockAt(180);
        assertFalse(Utils.getHours("18:00", "02:00"));
    }

    @Test
    public void aPostAtNoonCountsAsActiveOnItsDay() throws Exception {
        // At UTC-1, the post's 12:30 UTC is 11:30 local on the same date, so changing zones
        // doesn't shift the day.
        TimeZone.setDefault(new SimpleTimeZone(-3600 * 1000, "UTC-1"));
        // Six hours ago is "today" at any hour, since hours up to 5 count as yesterday.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 6 * 3600 * 1000));
        JSONObject photos = new JSONObject().put("data", new JSONArray().put(new JSONObject().put("created_time", today + "T12:30:00+0000")));
        // eventtype 2 is what checkissocialactive sets when a photo was posted on the current day.
        assertEquals(2, Utils.checkissocialactive(new TheList(), photos).getEventtype(), 0);
    }

    /**
     * Takes open and close times in pairs, slot 1 first. Example:
     * ("06:00","06:00","00:00","05:00") gives mon_1_open 06:00, mon_1_close 06:00, mon_2_open
     * 00:00, mon_2_close 05:00, and the same for each day. An odd last argument is ignored.
     */
    private static JSONObject hours(String... slots) throws Exception {
        JSONObject hours = new JSONObject();
        for (String day : DAYS) {
            for (int slot = 0; slot < slots.length / 2; slot++) {
                hours.put(day + "_" + (slot + 1) + "_open", slots[2 * slot]).put(day + "_" + (slot + 1) + "_close", slots[2 * slot + 1]);
            }
        }
        return hours;
    }

    /**
     * The details carry checkins 7 and a picture URL. The tests expect these over the page's 12
     * visits and "picture.png", so details win where both have a value.
     */
    private static TheList withGraph(JSONObject graph) throws Exception {
        graph.put("checkins", 7).put("picture", new JSONObject().put("data", new JSONObject().put("url", "http://127.0.0.1/p.png")));
        return Utils.addInformationsTo(Host.page("9", "Nine", "Bar", 45.5, 9.2), graph);
    }

    @Test
    public void addInformationsToReadsThePageAndTodaysHours() throws Exception {
        // 00:00 to 05:00 is open all day, as getHours shows, so the place's hours are today's
        // closing time.
        TheList open = withGraph(new JSONObject().put("hours", hours("00:00", "05:00")).put("cover", new JSONObject().put("source", "c.png")));
        assertEquals("Nine", open.getName());
        assertEquals("9", open.getplaceid());
        assertEquals("Bar", open.getType());
        assertEquals(45.5, open.getLat(), 0);
        assertEquals(7, open.getCheckins(), 0);
        assertEquals("http://127.0.0.1/p.png", open.getImageurl());
        assertEquals("c.png", open.getCoverurl());
        assertEquals("05:00", open.getHours());
        // With no events in the details, eventtype stays 0.
        assertEquals(0, open.getEventtype(), 0);

        // An empty hours object, or two slots that are both closed, gives "closed". If the second
        // slot is open, its closing time is used. A single closed slot, or no hours key at all,
        // gives null.
        assertEquals("closed", withGraph(new JSONObject().put("hours", new JSONObject())).getHours());
        assertEquals("closed", withGraph(new JSONObject().put("hours", hours("06:00", "06:00", "07:00", "07:00"))).getHours());
        assertEquals("05:00", withGraph(new JSONObject().put("hours", hours("06:00", "06:00", "00:00", "05:00"))).getHours());
        assertNull(withGraph(new JSONObject().put("hours", hours("06:00", "06:00"))).getHours());
        assertNull(withGraph(new JSONObject()).getHours());
    }

    @Test
    public void addInformationsToMarksOnlyTodaysEvent() throws Exception {
        // Today at 00:00 local, with seconds left as they are; the second event starts then, so it
        // has already begun.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        Calendar nextWeek = (Calendar) midnight.clone();
        nextWeek.add(Calendar.DATE, 7);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        // The later event is listed first, so picking the event must go by date, not by position.
        JSONArray events = new JSONArray()
                .put(new JSONObject().put("id", "e1").put("name", "Later").put("start_time", format.format(nextWeek.getTime())).put("attending_count", 3))
                .put(new JSONObject().put("id", "e2").put("name", "Tonight").put("start_time", format.format(midnight.getTime())).put("attending_count", 40));
        TheList details = withGraph(new JSONObject().put("events", new JSONObject().put("data", events)));
        assertEquals(1, details.getEventtype(), 0);
        assertEquals(1, details.getEventstarted(), 0);
        // The start shows the hour without a leading zero.
        assertEquals("0:00", details.getEventstart());
        assertEquals("Tonight", details.getEventname());
        assertEquals("e2", details.getEventid());
        // The attending count comes from the event that was chosen, 40, not the other one's 3.
        assertEquals(40, details.getAttending(), 0);
    }
}
