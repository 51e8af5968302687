/*
 * Tests the list screen, which is built from the shared static MapsActivity.resultlist rather than
 * from a request. The @Before step fills that list with four rows and builds TheList_activity, and
 * each test reads rows back through the adapter's getView. The tests cover the action bar and
 * fading background, the distance, visits and event badges, favourites stored as a JSON array
 * under "places" in the "favorites" preferences, and the intents that row buttons and row taps
 * start.
 */
package com.fentavio.near;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {
    private TheList_activity activity;

    static TheList row(String id, String name, double km, double eventtype, double eventstarted) {
        TheList row = new TheList();
        row.setPlaceid(id);
        row.setName(name);
        row.setType("Bar");
        row.setLat(45.5);
        row.setLon(9.2);
        // The tests expect "12Visits" from 12.7, so the fraction is dropped, not rounded.
        row.setCheckins(12.7);
        row.setImage("");
        row.setHours("02:00");
        // Distance is in kilometres. The tests expect 0.4567 to show as "456m" (truncated, not
        // 457), 1.0 as "1000m" and 2.5 as "2km".
        row.setDistance(km);
        row.setEventtype(eventtype);
        row.setEventstarted(eventstarted);
        row.setEventid("e" + id);
        row.setEventname("Quiz night");
        row.setEventstart("20:00");
        return row;
    }

    @Before
    public void openList() {
        // The device is placed at the rows' own coordinates.
        Host.setUpDevice(45.5, 9.2);
        // resultlist is static and outlives each test, so it is emptied before new rows go in.
        MapsActivity.resultlist.clear();
        // The (eventtype, eventstarted) pairs (0,0), (1,1), (1,0) and (2,0) give the four badge
        // patterns checked in rowsWriteDistanceVisitsAndEventBadges.
        MapsActivity.resultlist.addAll(Arrays.asList(row("1", "Blue Lantern", 0.4567, 0, 0), row("2", "Velvet Room", 2.5, 1, 1),
                row("3", "Morning Cup", 1.0, 1, 0), row("4", "Roastery Lane", 0.2, 2, 0)));
        activity = Robolectric.buildActivity(TheList_activity.class).setup().get();
    }

    /**
     * Each call builds a new row view (convertView is null), so two calls never share a view.
     */
    private View view(int position, int id) {
        return activity.listview.getAdapter().getView(position, null, activity.listview).findViewById(id);
    }

    private String text(int position, int id) {
        return ((TextView) view(position, id)).getText().toString();
    }

    @Test
    public void listShowsTheRowsUnderTheFadingBarAndUpCloses() {
        assertEquals(4, activity.listview.getAdapter().getCount());
        assertEquals("Blue Lantern", text(0, R.id.textName));
        assertEquals("Near", ((TextView) activity.getActionBar().getCustomView()).getText().toString());
        // Nonzero display options mean the activity set some action bar options, such as the
        // custom "Near" title view.
        assertTrue(activity.getActionBar().getDisplayOptions() != 0);
        assertTrue(activity.listview.getBackground() instanceof TransitionDrawable);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theFadeStopsWhenTheListCloses() {
        // The activity is taken all the way through destroy. The looper then runs three more
        // seconds, and the background must still be the same object, so no fade step may run after
        // the screen closes.
        TheList_activity closed = Robolectric.buildActivity(TheList_activity.class).setup().pause().stop().destroy().get();
        Drawable background = closed.listview.getBackground();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertSame(background, closed.listview.getBackground());
    }

    @Test
    public void rowsWriteDistanceVisitsAndEventBadges() {
        assertEquals("456m", text(0, R.id.distance));
        assertEquals("2km", text(1, R.id.distance));
        assertEquals("1000m", text(2, R.id.distance));
        assertEquals("12Visits", text(0, R.id.textCheckins));
        // Each row's badge visibility is turned into one character per badge, in this order, and
        // compared as a string.
        int[] badges = {R.id.eventlay, R.id.Eventbutton, R.id.circle, R.id.eventNow, R.id.whitelayout, R.id.circletwo, R.id.upcoming, R.id.aregoing};
        // Example: row 1 (type 1, started) shows the first five badges, eventlay to whitelayout.
        // Row 2 (type 1, not started) shows eventlay, Eventbutton, circletwo and upcoming. Row 3
        // (type 2) shows only circletwo and upcoming. aregoing stays hidden in every row.
        String[] shown = {"--------", "VVVVV---", "VV---VV-", "-----VV-"};
        for (int position = 0; position < 4; position++) {
            StringBuilder seen = new StringBuilder();
            for (int badge : badges) {
                seen.append(view(position, badge).getVisibility() == View.VISIBLE ? 'V' : '-');
            }
            assertEquals("row " + position, shown[position], seen.toString());
        }
    }

    @Test
    public void favouriteButtonAddsThenRemovesOnYes() throws Exception {
        // Both clicks go to the same row view. The first click adds the favourite, and the second,
        // on a place already saved, asks before removing.
        View row = activity.listview.getAdapter().getView(0, null, activity.listview);
        row.findViewById(R.id.favbutton).performClick();
        // The stored favourite has the shape of a Graph page, with the category under
        // category_list and the coordinates under location.
        JSONArray saved = new JSONArray(activity.getSharedPreferences("favorites", Context.MODE_PRIVATE).getString("places", null));
        assertEquals(1, saved.length());
        assertEquals("1", saved.getJSONObject(0).getString("id"));
        assertEquals("Bar", saved.getJSONObject(0).getJSONArray("category_list").getJSONObject(0).getString("name"));
        assertEquals(45.5, saved.getJSONObject(0).getJSONObject("location").getDouble("latitude"), 0);

        row.findViewById(R.id.favbutton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to remove this Favorite?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the Yes button posts before the stored value is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Removing the last favourite leaves an empty array stored, not a missing key, and the
        // list itself keeps all four rows.
        assertEquals("[]", activity.getSharedPreferences("favorites", Context.MODE_PRIVATE).getString("places", null));
        assertEquals(4, activity.listview.getAdapter().getCount());
    }

    @Test
    public void removingAFavouriteKeepsOnesAddedOnOtherRows() throws Exception {
        View first = view(0, R.id.favbutton);
        View second = view(1, R.id.favbutton);
        first.performClick();
        second.performClick();
        // A second click on the first row's button asks to remove it; Yes must drop only that
        // place and keep row 2's.
        first.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        JSONArray saved = new JSONArray(activity.getSharedPreferences("favorites", Context.MODE_PRIVATE).getString("places", null));
        assertEquals(1, saved.length());
        assertEquals("2", saved.getJSONObject(0).getString("id"));
    }

    @Test
    public void rowButtonsOpenTheMapAndTheEvent() {
        view(0, R.id.openmap).performClick();
        // The map intent is a geo URI with the row's coordinates, followed by a query repeating
        // them and the name in parentheses.
        assertEquals("geo:45.5,9.2?q=45.5,9.2(Blue Lantern)", shadowOf(activity).getNextStartedActivity().getData().toString());
        // Row 1 has eventtype 1, so its event button is shown and opens the event page built from
        // its event id.
        view(1, R.id.Eventbutton).performClick();
        Intent event = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, event.getAction());
        assertEquals("https://www.facebook.com/e2", event.getData().toString());
    }

    @Test
    public void rowTapOpensThePlaceScreen() {
        // Tapping the row itself, not a button, starts DetailActivity. That intent is then fed to
        // a new DetailActivity, so it must carry everything the place screen shows.
        activity.listview.getAdapter().getView(1, null, activity.listview).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        assertEquals("Velvet Room", ((TextView) detail.findViewById(R.id.detailName)).getText().toString());
        assertEquals("Bar", ((TextView) detail.findViewById(R.id.detailType)).getText().toString());
        // The place screen uses the same distance format as the list, so 2.5 km shows as "2km".
        assertEquals("2km", ((TextView) detail.findViewById(R.id.detailDistance)).getText().toString());
        assertEquals("Open until 02:00", ((TextView) detail.findViewById(R.id.detailHours)).getText().toString());
        // The event name and its start time are shown on two lines.
        assertEquals("Quiz night\n20:00", ((TextView) detail.findViewById(R.id.detailEvent)).getText().toString());
        // eventstarted is 1 for this row, so the "now" badge is shown.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detailEventNow).getVisibility());
        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertTrue(detail.isFinishing());
    }
}
