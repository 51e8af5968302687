/*
 * Shows a map centred on the last GPS fix and searches for places in the visible area each time a
 * gesture on the map ends. The search result arrives through the static FBMapGroup.callback, which
 * is set just before loadMap. showPlaces then filters that result by the chosen category, keeps
 * each id once, draws one marker per cluster and hands the kept places to loadDetails. loadDetails
 * batches Graph requests for their page details, and PicturesTask adds pictures and distances
 * before it replaces the contents of the static resultlist. A category change from the menu
 * redraws from the stored places without a new search.
 */
package com.fentavio.near;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: the map around the user. After each drag it loads the places on screen, shows
 * them as clusters and fills resultlist, which the list and check-in screens show.
 */
public class MapsActivity extends ActionBarActivity implements TouchableWrapper.UpdateMapOnUserInteraction,
        TouchableWrapper.UpdateMapAfterUserInteraction {

    /**
     * Static and shared with other screens. PicturesTask replaces its contents on the main thread
     * but keeps the same list object, so every holder of the reference sees the new rows. It stays
     * empty until the first search's pictures have loaded.
     */
    public static List<TheList> resultlist = new ArrayList<TheList>();
    MapView mapView;
    GoogleMap map;
    /**
     * Read once in onCreate and never refreshed; the camera, every distance and the favourites
     * extras all use this fix.
     */
    Location location;
    MyDialog dialog;
    /**
     * The last merged search result, kept so that a category change can redraw without searching
     * again.
     */
    JSONArray places = new JSONArray();
    /**
     * Menu item id of the chosen category; action_all, the start value, shows every place.
     */
    int filter = R.id.action_all;
    Utils utils = new Utils();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        // The MapView is built in code and placed inside a TouchableWrapper that is given this
        // activity, whose two interface methods handle the map gestures.
        mapView = new MapView(this);
        TouchableWrapper wrapper = new TouchableWrapper(this);
        wrapper.addView(mapView);
        setContentView(wrapper);
        map = mapView.getMap();
        // Starts at zoom 14 around the fix; nothing in onCreate starts a search.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 14));

        dialog = new MyDialog(this);
        dialog.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The dialog appears on every launch, and its button only dismisses it.
        dialog.show();
    }

    @Override
    public void onUpdateMapOnUserInteraction() {
        // Removes every marker; markers come back only when showPlaces redraws after a search or a
        // category change.
        map.clear();
    }

    @Override
    public void onUpdateMapAfterUserInteraction() {
        // loadMap reports through this static field, so it is set before the call, and each
        // gesture installs a fresh callback.
        FBMapGroup.callback = new MyCallback() {
            @Override
            public void callbackCall(JSONArray results) {
                places = results;
                showPlaces();
            }
        };
        Projection projection = map.getProjection();
        int width = mapView.getWidth();
        int height = mapView.getHeight();
        // Each search reaches from its cell's centre to the cell's corner.
        Location centre = new Location("");
        // The radius is the distance in metres from the point of grid cell 0 to the screen's
        // top-left pixel, truncated to an int. It is recomputed for the current zoom on every
        // gesture.
        LatLng point = FBMapGroup.Getpoint(0, projection, width, height);
        centre.setLatitude(point.latitude);
        centre.setLongitude(point.longitude);
        Location corner = new Location("");
        LatLng topLeft = projection.fromScreenLocation(new Point(0, 0));
        corner.setLatitude(topLeft.latitude);
        corner.setLongitude(topLeft.longitude);
        FBMapGroup.loadMap(AccessToken.getCurrentAccessToken(), projection, width, height, (int) centre.distanceTo(corner));
    }

    /**
     * Shows the loaded places of the selected category: one pin per cluster, titled with its
     * number of places, and one row per place in resultlist.
     */
    void showPlaces() {
        // Any filter other than the four categories, action_all included, keeps every place.
        JSONArray shown = places;
        if (filter == R.id.action_clubs) {
            shown = utils.updateArrayClub(places);
        } else if (filter == R.id.action_restaurants) {
            shown = utils.updateArrayRestaurant(places);
        } else if (filter == R.id.action_cafes) {
            shown = utils.updateArrayCafe(places);
        } else if (filter == R.id.action_shopping) {
            shown = utils.updateArrayShopping(places);
        }
        try {
            // Neighbouring searches find the same place, so each place is kept once.
            final JSONArray unique = new JSONArray();
            List<TheList> found = new ArrayList<TheList>();
            for (int i = 0; i < shown.length(); i++) {
                TheList place = new TheList();
                place.setPlaceid(shown.getJSONObject(i).getString("id"));
                // isPresent looks the id up in found, so the first copy of each place wins and
                // later copies are dropped together with their JSON.
                if (!Utils.isPresent(place.getplaceid(), found)) {
                    found.add(place);
                    unique.put(shown.getJSONObject(i));
                }
            }
            // Clearing here, after deduplication, replaces the old clusters with the new ones.
            map.clear();
            JSONArray groups = FBMapGroup.createGroup(unique);
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.getJSONObject(i);
                // A group's count leaves out the place the group is built on, so the title adds
                // one. In FBMapGroupTest the group at A, with B within 1 km, has count 1 and would
                // be titled "2".
                map.addMarker(new MarkerOptions()
                        .position(new LatLng(group.getDouble("latitude"), group.getDouble("longitude")))
                        .title(String.valueOf(group.getInt("count") + 1)));
            }
            // The markers are already drawn when this starts, and the detail rows arrive later,
            // asynchronously.
            loadDetails(unique);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the page details of the places, 50 ids a request as FavoritesActivity asks, then
     * rebuilds resultlist from them.
     */
    void loadDetails(final JSONArray unique) throws JSONException {
        // Shared by every request's callback, and each callback copies the page-id keys of its
        // response into it. The batch callback reads it once all requests have completed.
        final JSONObject fbObject = new JSONObject();
        GraphRequestBatch batch = new GraphRequestBatch();
        // Ids go out in chunks of 50, joined by commas: 120 places give requests for indexes 0–49,
        // 50–99 and 100–119.
        for (int start = 0; start < unique.length(); start += 50) {
            String ids = unique.getJSONObject(start).getString("id");
            for (int i = start + 1; i < Math.min(start + 50, unique.length()); i++) {
                ids = ids + "," + unique.getJSONObject(i).getString("id");
            }
            // A request to the root path with an ids parameter returns one JSON object keyed by
            // page id, which is why the callback copies the keys.
            GraphRequest request = GraphRequest.newGraphPathRequest(
                    AccessToken.getCurrentAccessToken(), "/", new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse graphResponse) {
                            // A failed request only shows a toast. Its ids never reach fbObject
                            // and so get no row, while the places of the other requests still do.
                            if (graphResponse.getError() != null) {
                                Toast.makeText(MapsActivity.this, "Error. Internet connection too slow", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Iterator<String> keys = graphResponse.getJSONObject().keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                try {
                                    fbObject.put(key, graphResponse.getJSONObject().get(key));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
            Bundle parameters = new Bundle();
            // Asks for likes, cover, check-ins, picture, hours and up to 40 events, each with its
            // times, cover, attendance and name.
            parameters.putString("fields", "likes,cover,checkins,picture,hours,events.limit(40){end_time,start_time,id,cover,attending_count,name}");
            parameters.putString("ids", ids);
            request.setParameters(parameters);
            batch.add(request);
        }
        batch.addCallback(new GraphRequestBatch.Callback() {
            @Override
            public void onBatchCompleted(GraphRequestBatch graphRequests) {
                List<TheList> details = new ArrayList<TheList>();
                // Rows follow the order of unique, and a place whose id has no entry in fbObject
                // is left out.
                for (int i = 0; i < unique.length(); i++) {
                    try {
                        JSONObject place = unique.getJSONObject(i);
                        if (fbObject.has(place.getString("id"))) {
                            details.add(Utils.addInformationsTo(place, fbObject.getJSONObject(place.getString("id"))));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                new PicturesTask().execute(details);
            }
        });
        batch.executeAsync();
    }

    /**
     * Downloads each place's picture as Base64 PNG and sets its distance in km, as
     * FavoritesActivity.CreatePin does, then puts the rows in resultlist.
     */
    class PicturesTask extends AsyncTask<List<TheList>, Void, List<TheList>> {
        @Override
        protected List<TheList> doInBackground(List<TheList>... lists) {
            // Pictures are downloaded one after another on the background thread, and each TheList
            // is changed in place.
            for (TheList detail : lists[0]) {
                String image = "";
                // A null or malformed URL throws MalformedURLException, which is an IOException,
                // so it too leaves the image "".
                try (InputStream input = new URL(detail.getImageurl()).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(input);
                    ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
                    // A picture that can't be decoded leaves the image empty.
                    if (bitmap != null)
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);
                    // With no decoded bitmap the stream is empty, and the encoded string is "".
                    image = Base64.encodeToString(byteArrayBitmapStream.toByteArray(), Base64.DEFAULT);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                detail.setImage(image);
                Location locationB = new Location("");
                locationB.setLatitude(detail.getLat());
                locationB.setLongitude(detail.getLon());
                // distanceTo gives metres from the user's fix, and the value is stored in km, so a
                // place 256 m away gets 0.256.
                detail.setDistance(location.distanceTo(locationB) / 1000f);
            }
            return lists[0];
        }

        @Override
        protected void onPostExecute(List<TheList> details) {
            // Runs on the main thread once every download is done, so all the rows appear at once.
            resultlist.clear();
            resultlist.addAll(details);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_maps, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The list and check-in choices show resultlist as it is now, which is empty before the
        // first search has finished.
        switch (item.getItemId()) {
            case R.id.action_list:
                startActivity(new Intent(this, TheList_activity.class));
                return true;
            case R.id.action_favorites:
                Intent intent = new Intent(this, FavoritesActivity.class);
                intent.putExtra("latitude", location.getLatitude());
                intent.putExtra("longitude", location.getLongitude());
                // There is no purchase in the app, so the user is never premium.
                intent.putExtra("mIsPremium", false);
                startActivity(intent);
                return true;
            case R.id.action_checkin:
                new AlertDialog.Builder(this)
                        .setTitle("Check in")
                        .setAdapter(new checkinAdapter(this, resultlist), null)
                        .show();
                return true;
            case R.id.action_all:
            case R.id.action_clubs:
            case R.id.action_restaurants:
            case R.id.action_cafes:
            case R.id.action_shopping:
                // The chosen id becomes the filter, and showPlaces redraws from the stored places
                // without a new request.
                filter = item.getItemId();
                item.setChecked(true);
                showPlaces();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
