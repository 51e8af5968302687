/*
 * Fills a place's detail screen from the launching intent's extras, so it needs an intent that
 * carries extras. onCreate sets the text views and has Picasso load the cover. It also hands the
 * picture URL to PictureTask, whose onPostExecute puts the picture and a blurred copy into two
 * image views once the download ends. The up arrow closes the screen.
 */
package com.fentavio.near;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * The place screen that a list row opens, shown from the row's extras: name, type, distance,
 * opening state, cover, picture over its blurred copy, and today's event.
 */
public class DetailActivity extends ActionBarActivity {
    /**
     * Only PictureTask uses it, to blur the downloaded picture.
     */
    Utils utils = new Utils();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // getExtras returns null when the intent carries no extras, and every line below reads
        // from it without a check.
        Bundle b = getIntent().getExtras();

        ((TextView) findViewById(R.id.detailName)).setText(b.getString("name"));
        ((TextView) findViewById(R.id.detailType)).setText(b.getString("type"));
        // Whole metres up to 1000 m and whole kilometres beyond, as the list writes it.
        double distance = b.getDouble("distance") * 1000;
        ((TextView) findViewById(R.id.detailDistance)).setText(distance > 1000 ? (int) (distance / 1000) + "km" : (int) distance + "m");

        // There are three cases: no closeHH extra hides the line, "closed" shows Closed, and any
        // other value is shown as the closing time, so "23:00" gives "Open until 23:00".
        TextView hours = (TextView) findViewById(R.id.detailHours);
        String closeHH = b.getString("closeHH");
        if (closeHH == null) {
            hours.setVisibility(View.GONE);
        } else if (closeHH.equals("closed")) {
            hours.setText("Closed");
        } else {
            hours.setText("Open until " + closeHH);
        }

        TextView event = (TextView) findViewById(R.id.detailEvent);
        TextView eventNow = (TextView) findViewById(R.id.detailEventNow);
        // Bundle.getDouble returns 0.0 for a missing key, so a row without eventtype takes the
        // else branch and hides both event views.
        if (b.getDouble("eventtype") == 1) {
            // The finish time is optional: with eventstart "22:00" and no eventfinish the text
            // ends "22:00", and with eventfinish "4:00" it ends "22:00 - 4:00".
            String end = b.getString("eventfinish");
            event.setText(b.getString("eventname") + "\n" + b.getString("eventstart") + (end == null ? "" : " - " + end));
            // The now marker shows only when eventstarted is exactly 1.
            eventNow.setVisibility(b.getDouble("eventstarted") == 1 ? View.VISIBLE : View.GONE);
        } else {
            event.setVisibility(View.GONE);
            eventNow.setVisibility(View.GONE);
        }

        Picasso.with(this).load(b.getString("cover")).into((ImageView) findViewById(R.id.detailCover));
        new PictureTask().execute(b.getString("picture"));

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, and then the styling
        // and the up arrow are skipped.
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.gradient_1));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Downloads the place picture off the main thread, then shows it over its blurred copy.
     */
    class PictureTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Runs off the main thread and reads only the first URL. It returns null both when the
         * stream fails and when BitmapFactory can't decode the bytes.
         */
        @Override
        protected Bitmap doInBackground(String... urls) {
            try (InputStream input = new URL(urls[0]).openStream()) {
                return BitmapFactory.decodeStream(input);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null result leaves both picture views as the layout had them.
            if (bitmap != null) {
                ((ImageView) findViewById(R.id.detailPicture)).setImageBitmap(bitmap);
                // copy gives the blur its own ARGB_8888 bitmap, so the object shown in
                // detailPicture is not the one passed to blurBitmap.
                Bitmap blurred = utils.blurBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, false), DetailActivity.this);
                ((ImageView) findViewById(R.id.detailBackdrop)).setImageBitmap(blurred);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate, and finishing returns to the
        // screen that started this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
