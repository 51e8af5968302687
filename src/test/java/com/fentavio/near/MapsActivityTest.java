/*
 * Drives MapsActivity against the sample Graph data file. The @Before step places the device,
 * points the Graph data at Host.SAMPLE, empties the static resultlist and builds the activity.
 * Tests make a small drag on the map view with Start.drag, then poll with Host.waitFor until
 * resultlist reaches the expected size. Marker titles are then read from maps.map in order. The
 * tests cover the opening popup's sizes, loading, menu category filters, the menu intents and the
 * check-in dialog.
 */
package com.fentavio.near;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    private MapsActivity maps;

    @Before
    public void open() {
        Host.setUpDevice(45.5, 9.2);
        Host.useGraphData(Host.SAMPLE);
        MapsActivity.resultlist.clear();
        maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
    }

    /**
     * The drag moves 30 px up from the view's centre. waitFor throws an AssertionError if
     * resultlist never reaches exactly this size.
     */
    private void dragAndLoad(int places) throws InterruptedException {
        Start.drag(maps.mapView, 0, -30);
        Host.waitFor(() -> MapsActivity.resultlist.size() == places);
    }

    /**
     * Titles come back in the map's marker order; with clustering the tests expect counts such as
     * "6" and "3" as titles.
     */
    private List<String> pins() {
        List<String> titles = new ArrayList<String>();
        for (Marker marker : maps.map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    /**
     * At w360dp and xxhdpi (3 px per dp) the screen is 1080 px wide. The popup, button and image
     * sizes below are the pixel values the app is expected to derive for that screen.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void opensWithThePopupSizedToTheScreenAndItsButtonClosesIt() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MyDialog && dialog.isShowing());
        assertEquals(947, dialog.getWindow().getAttributes().width);
        RelativeLayout.LayoutParams button = (RelativeLayout.LayoutParams) maps.dialog.button.getLayoutParams();
        assertEquals(270, button.width);
        assertEquals(90, button.height);
        assertEquals(843, dialog.findViewById(R.id.animatedimg).getLayoutParams().width);
        assertEquals(526, dialog.findViewById(R.id.animatedimg).getLayoutParams().height);
        maps.dialog.button.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aDragLoadsTheClustersAndTheDistinctPlaces() throws Exception {
        // Twelve distinct places are expected, each with an image and a distance strictly between
        // 0 and 1.5 km.
        dragAndLoad(12);
        assertEquals(List.of("6", "3"), pins());
        Set<String> ids = new HashSet<String>();
        for (TheList place : MapsActivity.resultlist) {
            ids.add(place.getplaceid());
            assertTrue(place.getImage().length() > 0);
            assertTrue(place.getdistance() > 0 && place.getdistance() < 1.5);
        }
        assertEquals(12, ids.size());
        // A drag that does not move must clear every pin.
        Start.drag(maps.mapView, 0, 0);
        assertTrue(pins().isEmpty());
    }

    @Test
    public void aFilterNarrowsThePinsAndTheListNowAndLater() throws Exception {
        dragAndLoad(12);
        // Each filter narrows resultlist in place and redraws the pins: clubs leaves 4 places and
        // pins "3" and "1", and shopping leaves 2 places and no pins.
        shadowOf(maps).clickMenuItem(R.id.action_clubs);
        Host.waitFor(() -> MapsActivity.resultlist.size() == 4);
        assertEquals(List.of("3", "1"), pins());
        shadowOf(maps).clickMenuItem(R.id.action_shopping);
        Host.waitFor(() -> MapsActivity.resultlist.size() == 2);
        assertTrue(pins().isEmpty());
        // Emptying the list and loading again still gives only 2 places, so the shopping filter
        // applies to later loads too, until "all" brings back the full 12.
        MapsActivity.resultlist.clear();
        dragAndLoad(2);
        shadowOf(maps).clickMenuItem(R.id.action_all);
        Host.waitFor(() -> MapsActivity.resultlist.size() == 12);
    }

    @Test
    public void menuOpensTheListAndTheFavourites() {
        shadowOf(maps).clickMenuItem(R.id.action_list);
        assertEquals(TheList_activity.class.getName(), shadowOf(maps).getNextStartedActivity().getComponent().getClassName());
        shadowOf(maps).clickMenuItem(R.id.action_favorites);
        Intent favourites = shadowOf(maps).getNextStartedActivity();
        assertEquals(FavoritesActivity.class.getName(), favourites.getComponent().getClassName());
        // The favourites screen gets the device's position as extras. mIsPremium is read with a
        // default of true, so the false result shows the extra was set explicitly.
        assertEquals(45.5, favourites.getDoubleExtra("latitude", 0), 0);
        assertEquals(9.2, favourites.getDoubleExtra("longitude", 0), 0);
        assertFalse(favourites.getBooleanExtra("mIsPremium", true));
    }

    @Test
    public void checkInShowsThePlacesAndARowTapSharesIt() throws Exception {
        dragAndLoad(12);
        shadowOf(maps).clickMenuItem(R.id.action_checkin);
        AlertDialog checkin = ShadowAlertDialog.getLatestAlertDialog();
        // The check-in dialog lists every loaded place.
        assertEquals(12, checkin.getListView().getAdapter().getCount());
        View row = checkin.getListView().getAdapter().getView(3, null, checkin.getListView());
        row.performClick();
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        // Tapping row 3 shares resultlist entry 3, so the dialog rows follow resultlist order.
        assertEquals("nearby_places:check_in\nplace: " + MapsActivity.resultlist.get(3).getplaceid(),
                shadowOf(share).getMessage().toString());
    }
}
