/*
 * Runs FavoritesActivity under Robolectric with favourites stored as a JSON array string under
 * "places" in the "favorites" preferences. The user is placed at 45.5, 9.2, and the Graph data
 * comes from pages built with Host.page. The tests cover row contents, a picture that won't load,
 * the empty case, batches of 50 ids with one request failing, the background fade after destroy,
 * and removing favourites.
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
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {
    @Before
    public void graph() throws Exception {
        // The device position matches the latitude and longitude extras that open passes.
        Host.setUpDevice(45.5, 9.2);
        // Six hours ago is "today" at any hour, since the app counts hours up to 5 as yesterday.
        String sixHoursAgo = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date(System.currentTimeMillis() - 6 * 3600 * 1000));
        // p1 has a cover and an old photo, p2 has an old photo and one from six hours ago, p3 has
        // nothing extra, and p4 has a picture URL that won't load.
        Host.useGraphData(Host.page("p1", "Blue Lantern", "Bar", 45.5010, 9.2).put("cover", new JSONObject().put("source", "picture.png"))
                        .put("photos", new JSONArray().put(new JSONObject().put("created_time", "2020-01-01T10:00:00+0000"))),
                Host.page("p2", "Morning Cup", "Cafe", 45.5, 9.2300)
                        .put("photos", new JSONArray().put(new JSONObject().put("created_time", "2020-01-01T10:00:00+0000"))
                                .put(new JSONObject().put("created_time", sixHoursAgo))),
                Host.page("p3", "Corner Books", "Book Store", 45.5, 9.2),
                Host.page("p4", "Dark Alley", "Bar", 45.5, 9.2).put("picture", new JSONObject().put("data", new JSONObject().put("url", "missing.png"))));
    }

    /**
     * Every saved entry sits at 45.5010, 9.2 whatever its id. So each row's distance is 0.001° of
     * latitude, about 111 m, even for p2, whose page lies elsewhere.
     */
    private static ActivityController<FavoritesActivity> open(String... ids) throws Exception {
        JSONArray saved = new JSONArray();
        for (String id : ids) {
            saved.put(Host.page(id, "saved " + id, "Bar", 45.5010, 9.2));
        }
        // With no ids nothing is written, so the activity finds no favourites; commit writes
        // synchronously before the activity starts.
        if (ids.length > 0) {
            RuntimeEnvironment.getApplication().getSharedPreferences("favorites", Context.MODE_PRIVATE).edit()
                    .putString("places", saved.toString()).commit();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FavoritesActivity.class)
                .putExtra("latitude", 45.5).putExtra("longitude", 9.2).putExtra("mIsPremium", false);
        return Robolectric.buildActivity(FavoritesActivity.class, intent).setup();
    }

    private static ListAdapter rows(FavoritesActivity activity) {
        return ((ListView) activity.findViewById(R.id.favlistView)).getAdapter();
    }

    @Test
    public void showsEachFavouriteWithDetailsPhotosAndDistance() throws Exception {
        FavoritesActivity activity = open("p1", "p2", "p3").get();
        // Rows load asynchronously, so the test polls until the adapter holds all three.
        Host.waitFor(() -> rows(activity) != null && rows(activity).getCount() == 3);
        for (TheList row : FavoritesActivity.resultlist) {
            assertTrue(row.getImage().length() > 0);
            assertEquals(0.111, row.getdistance(), 0.001);
            // Only p1's page has a cover.
            assertEquals(row.getplaceid().equals("p1"), row.getCoverurl() != null);
            // Only p2 posted a photo today; p3 has no photos at all.
            assertEquals(row.getplaceid(), row.getplaceid().equals("p2") ? 2 : 0, row.getEventtype(), 0);
        }
        android.view.View first = rows(activity).getView(0, null, null);
        assertTrue(((TextView) first.findViewById(R.id.textName)).getText().length() > 0);
    }

    @Test
    public void aPictureThatWontLoadLeavesItsRowWithoutImage() throws Exception {
        open("p4");
        Host.waitFor(() -> FavoritesActivity.resultlist.size() == 1);
        // The picture URL fails, but the row still appears, with image "".
        assertEquals("", FavoritesActivity.resultlist.get(0).getImage());
    }

    @Test
    public void noFavouritesSaysSoAndComingBackCloses() throws Exception {
        ActivityController<FavoritesActivity> controller = open();
        assertEquals("You don't have Favorites yet", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Coming back to the screen after the no-favourites dialog finishes it.
        controller.pause().stop().restart();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void fiftyIdsGoInEachRequestAndAFailedOneLeavesTheRest() throws Exception {
        JSONObject[] pages = new JSONObject[100];
        String[] ids = new String[101];
        for (int i = 0; i < 100; i++) {
            ids[i] = "q" + i;
            pages[i] = Host.page(ids[i], "Place " + i, "Bar", 45.5, 9.2);
        }
        // The 101 ids make requests of 50, 50 and 1. The lone "gone" id has no page, so that
        // request fails, while the first two yield all 100 rows and a toast.
        ids[100] = "gone"; // alone in the last request, which fails
        Host.useGraphData(pages);
        open(ids);
        Host.waitFor(() -> FavoritesActivity.resultlist.size() == 100);
        assertEquals("Error. Internet connection too slow", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFadeStopsWhenTheScreenCloses() throws Exception {
        ListView list = open().pause().stop().destroy().get().findViewById(R.id.favlistView);
        Drawable background = list.getBackground();
        // Three seconds of main-looper time after destroy leave the list's background drawable
        // unchanged, so the fade no longer runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertSame(background, list.getBackground());
    }

    @Test
    public void aRemovedFavouriteIsGoneAndTheLastOneClosesTheScreen() throws Exception {
        ActivityController<FavoritesActivity> controller = open("p1", "p2");
        FavoritesActivity activity = controller.get();
        Host.waitFor(() -> rows(activity) != null && rows(activity).getCount() == 2);
        for (int left = 1; left >= 0; left--) {
            // Each pass removes the first row. It taps the row's favourite button, confirms, lets
            // the main looper run the removal, then restarts the screen so it reloads the list.
            rows(activity).getView(0, null, null).findViewById(R.id.favbutton).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            controller.pause().stop().restart().start().resume();
            assertEquals(left, rows(activity).getCount());
        }
        // Removing the last favourite finishes the screen.
        assertTrue(activity.isFinishing());
    }
}
