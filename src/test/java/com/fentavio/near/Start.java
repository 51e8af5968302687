/*
 * Runs the app end to end in one test and writes two screenshots. It opens the map, closes the
 * popup, drags to load places, waits for at least one, draws target/map.png and prints the pins.
 * It then opens the list, waits for the first row's cover picture, draws target/list.png and
 * prints the rows. Native graphics mode makes drawing produce real pixels. drag and screenshot are
 * also used by MapsActivityTest.
 */
package com.fentavio.near;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The app's start under Robolectric, its host: `mvn -q test -Dtest=Start` (README). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        Host.setUpDevice(45.5, 9.2);
        Host.useGraphData(Host.SAMPLE);
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        maps.dialog.button.performClick();
        drag(maps.mapView, 0, -60);
        // Waits for any loaded place at all, up to about 500 rounds of 20 ms.
        Host.waitFor(() -> !MapsActivity.resultlist.isEmpty());
        screenshot(maps, "target/map.png");
        for (Marker marker : maps.map.getMarkers()) {
            System.out.println("pin: " + marker.getTitle());
        }
        TheList_activity list = Robolectric.buildActivity(TheList_activity.class).setup().get();
        // getChildAt(0) is the first row laid out. Its cover picture is set later, so the
        // screenshot waits for a drawable.
        ImageView cover = list.listview.getChildAt(0).findViewById(R.id.coverbg);
        Host.waitFor(() -> cover.getDrawable() != null);
        screenshot(list, "target/list.png");
        for (TheList place : MapsActivity.resultlist) {
            System.out.println("row: " + place.getName());
        }
    }

    /**
     * Sends down, move and up to the parent of the view, at the view's centre and then offset by
     * dx and dy. The parent dispatches them on to its children. Event times run 0, 5 and 10 ms
     * after now, matching the pauses between sends.
     */
    static void drag(View view, float dx, float dy) {
        View target = (View) view.getParent();
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        SystemClock.sleep(5);
        target.dispatchTouchEvent(MotionEvent.obtain(now, now + 5, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        SystemClock.sleep(5);
        target.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /**
     * Draws the whole window decor into a bitmap of its size. The decor must already be laid out,
     * since createBitmap rejects a zero width or height. PNG ignores the quality argument, and an
     * existing file is overwritten.
     */
    static void screenshot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
