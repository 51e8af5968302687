/*
 * Starts DetailActivity under Robolectric with the extras of a closed club that has an upcoming,
 * not yet started event. It checks the formatted texts, then waits for the background picture task
 * to finish.
 */
package com.fentavio.near;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    @Test
    public void closedPlaceWithAnUpcomingEventAndABlurredPicture() throws Exception {
        // The picture is a file URI beside Host.SAMPLE, so PictureTask's openStream reads a local
        // file; no cover extra is given.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("name", "Velvet Room").putExtra("type", "Club").putExtra("distance", 0.256)
                .putExtra("closeHH", "closed").putExtra("eventtype", 1.0).putExtra("eventstarted", 0.0)
                .putExtra("eventname", "Velvet Fridays").putExtra("eventstart", "22:00").putExtra("eventfinish", "4:00")
                .putExtra("picture", new File(Host.SAMPLE.getParentFile(), "velvet_room.png").toURI().toString());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // 0.256 km becomes 256.0 m, which is not above 1000, so it prints as "256m".
        assertEquals("256m", ((TextView) detail.findViewById(R.id.detailDistance)).getText().toString());
        assertEquals("Closed", ((TextView) detail.findViewById(R.id.detailHours)).getText().toString());
        assertEquals("Velvet Fridays\n22:00 - 4:00", ((TextView) detail.findViewById(R.id.detailEvent)).getText().toString());
        // eventstarted 0.0 hides the now marker.
        assertEquals(View.GONE, detail.findViewById(R.id.detailEventNow).getVisibility());
        ImageView backdrop = (ImageView) detail.findViewById(R.id.detailBackdrop);
        // The backdrop is set after the picture in onPostExecute, so once it has a drawable, the
        // picture has one too.
        Host.waitFor(() -> backdrop.getDrawable() != null);
        assertNotNull(((ImageView) detail.findViewById(R.id.detailPicture)).getDrawable());
    }
}
