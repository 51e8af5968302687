package com.fentavio.near;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The device's part in the tests: its position, its sound media, the Graph data and waiting. */
class Host {
    /**
     * Relative to the working directory, so tests run from the project root; the same folder holds
     * blue_lantern.png, which useGraphData(pages) copies.
     */
    static final File SAMPLE = new File("stubs/graph/places.json");

    /** The device's last known position, and the media of the app's sound. */
    static void setUpDevice(double latitude, double longitude) {
        Context context = RuntimeEnvironment.getApplication();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // ShadowMediaPlayer can only prepare data sources it has media info for; this sound lasts
        // 100 ms and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.fentavio.near/" + R.raw.smap),
                new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    static void useGraphData(File file) {
        System.setProperty("near.graph.data", file.getAbsolutePath());
    }

    /** Writes pages to a new Graph data file; each one's picture is a copy of a sample picture. */
    static void useGraphData(JSONObject... pages) throws Exception {
        Path folder = Files.createTempDirectory("graph");
        // page() gives every picture the URL "picture.png", so this one copy beside places.json
        // serves all pages.
        Files.copy(new File(SAMPLE.getParentFile(), "blue_lantern.png").toPath(), folder.resolve("picture.png"),
                StandardCopyOption.REPLACE_EXISTING);
        Path data = folder.resolve("places.json");
        Files.write(data, new JSONArray(pages).toString().getBytes(StandardCharsets.UTF_8));
        useGraphData(data.toFile());
    }

    static JSONObject page(String id, String name, String category, double latitude, double longitude)
            throws JSONException {
        return new JSONObject().put("id", id).put("name", name).put("checkins", 12)
                .put("category_list", new JSONArray().put(new JSONObject().put("name", category)))
                .put("location", new JSONObject().put("latitude", latitude).put("longitude", longitude))
                .put("picture", new JSONObject().put("data", new JSONObject().put("url", "picture.png")));
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds, about 10 s of real time in all. Each round moves the main looper's
        // clock 20 ms, then sleeps 20 ms so background threads can progress.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Runs whatever the last round posted before the final check.
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out waiting");
        }
    }
}
