/*
 * Checks three parts of FBMapGroup against the projection of a laid-out 1080×1920 MapView. These
 * are Getpoint's mapping of grid cells to coordinates, createGroup's clustering within 1 km, and
 * loadMap's merging of its searches, which it reports through the static callback.
 */
package com.fentavio.near;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.AccessToken;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FBMapGroupTest {
    /**
     * layout gives the view its pixel size, so the projection maps a 1080×1920 screen around the
     * given centre and zoom.
     */
    private static Projection projection(double latitude, double longitude, float zoom) {
        MapView view = new MapView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 1080, 1920);
        view.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom));
        return view.getMap().getProjection();
    }

    @Test
    public void getpointMapsTheGridCellsToTheScreen() {
        Projection projection = projection(45.5, 9.2, 14);
        // Cell 4 is the middle of the grid, so it maps back to the camera target.
        LatLng centre = FBMapGroup.Getpoint(4, projection, 1080, 1920);
        assertEquals(45.5, centre.latitude, 1e-9);
        assertEquals(9.2, centre.longitude, 1e-9);
        // Cell 8 is pixel (810, 1600): 270 px east and 640 px south of the centre at zoom 14.
        LatLng corner = FBMapGroup.Getpoint(8, projection, 1080, 1920);
        assertEquals(45.461485, corner.latitude, 1e-6);
        assertEquals(9.223174, corner.longitude, 1e-6);
        // Index 9 lies past the nine cells; the test only checks that its latitude and longitude
        // add up to 0.
        LatLng outside = FBMapGroup.Getpoint(9, projection, 1080, 1920);
        assertEquals(0, outside.latitude + outside.longitude, 0);
    }

    @Test
    public void createGroupClustersTheKeptCategoriesWithin1Km() throws Exception {
        // D, a book store at A's spot, is of a category the test expects to be left out. E lies
        // 1112 m north of C, more than 1 km from every other place.
        JSONArray places = new JSONArray()
                .put(Host.page("1", "A", "Bar", 45.5, 9.2))
                .put(Host.page("2", "B", "restaurant", 45.5050, 9.2)) // 556 m north of A
                .put(Host.page("3", "C", "Cafe", 45.5100, 9.2)) // 1112 m north of A, 556 m of B
                .put(Host.page("4", "D", "Book Store", 45.5, 9.2))
                .put(Host.page("5", "E", "Coffee", 45.5200, 9.2));
        JSONArray groups = FBMapGroup.createGroup(places);
        assertEquals(3, groups.length());
        // A's group has count 1, for B 556 m away.
        assertEquals(1, groups.getJSONObject(0).getInt("count"));
        assertEquals(45.5, groups.getJSONObject(0).getDouble("latitude"), 0);
        assertEquals(45.51, groups.getJSONObject(1).getDouble("latitude"), 0);
        assertEquals(0, groups.getJSONObject(2).getInt("count"));

        // A pin within 1 km of two clusters counts in both.
        FBMapGroup.SetGroup(groups, Host.page("6", "F", "Bar", 45.5050, 9.2));
        // F, at B's spot, is 556 m from both A and C, so SetGroup raises A's count from 1 to 2 and
        // the second group's count to 1.
        assertEquals(2, groups.getJSONObject(0).getInt("count"));
        assertEquals(1, groups.getJSONObject(1).getInt("count"));
    }

    @Test
    public void loadMapMergesTheNineSearchesAroundTheMap() throws Exception {
        Host.useGraphData(Host.SAMPLE);
        // A one-element array lets the anonymous callback hand its result back to the test.
        final JSONArray[] merged = new JSONArray[1];
        FBMapGroup.callback = new MyCallback() {
            @Override
            public void callbackCall(JSONArray results) {
                merged[0] = results;
            }
        };
        // Zoom 16, with an 800 m radius for each search.
        FBMapGroup.loadMap(AccessToken.getCurrentAccessToken(), projection(45.5, 9.2, 16), 1080, 1920, 800);
        Host.waitFor(() -> merged[0] != null);
        Set<String> ids = new HashSet<String>();
        for (int i = 0; i < merged[0].length(); i++) {
            JSONObject place = merged[0].getJSONObject(i);
            ids.add(place.getString("id"));
            // Search entries carry category_list and location but no checkins; such details are
            // fetched later, by MapsActivity.loadDetails.
            assertTrue(place.has("category_list") && place.has("location") && !place.has("checkins"));
        }
        assertEquals(12, ids.size());
        // There are more entries than distinct ids, because overlapping searches return the same
        // place more than once and loadMap keeps the copies. MapsActivity.showPlaces is what
        // removes them.
        assertTrue(merged[0].length() > 12);

        // A small radius finds only what lies that close to the nine points.
        merged[0] = null;
        FBMapGroup.loadMap(AccessToken.getCurrentAccessToken(), projection(45.5, 9.2, 16), 1080, 1920, 130);
        Host.waitFor(() -> merged[0] != null);
        assertEquals(1, merged[0].length());
        assertEquals("Blue Lantern", merged[0].getJSONObject(0).getString("name"));

        // Failed searches add nothing, and the merged results still arrive.
        merged[0] = null;
        Host.useGraphData(new File("no-such-places.json"));
        FBMapGroup.loadMap(AccessToken.getCurrentAccessToken(), projection(45.5, 9.2, 16), 1080, 1920, 800);
        Host.waitFor(() -> merged[0] != null);
        // The callback still runs, with an empty array.
        assertEquals(0, merged[0].length());
    }
}
