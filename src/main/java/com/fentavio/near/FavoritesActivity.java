/*
 * Shows the user's saved favourite places with photos and distances, under an action bar whose
 * gradient keeps cycling. onCreate reads the user's position and premium flag from the intent,
 * loads the saved place list from the "favorites" preferences and either shows a dialog or starts
 * CreatePlaces. CreatePlaces fetches details for all ids in chunks, then photos for the same
 * chunks, and only after the last photo response builds a TheList for each place. CreatePin
 * downloads each place's picture in the background and adds the finished entry to resultlist,
 * rebuilding the adapter each time. onRestart trims the shown list to the places still saved.
 */
package com.fentavio.near;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesActivity extends ActionBarActivity {
    /**
     * Spinner animation; hidehud is only called once it has been initialized, which happens after
     * showhud has started it.
     */
    private RotateAnimation rotate;
    ImageView progressHud;
    private AccessToken accessToken;
    private ListAdapter adapter;
    private Date tCHDate;
    private double distance;
    private Date tCHDatecomplete;
    Location location;
    private ListView listview;
    /**
     * Count of Graph responses still awaited in the current phase; the detail phase and the photo
     * phase both use it.
     */
    int activeprocesscount;
    private double lat;
    private double lon;
    private String coverurlstring;
    Boolean mIsPremium;
    /**
     * Saved favourites as read from preferences; each item needs at least an "id".
     */
    private JSONArray jsonArray;
    ProgressDialog mProgressDialog;
    /**
     * Number of the gradient drawable currently shown, kept between 1 and 9.
     */
    int gradientindex;
    /**
     * Drives the gradient loop; onDestroy clears it.
     */
    private final Handler handler = new Handler();
    Utils utils = new Utils();
    /**
     * Static list of loaded entries, in the order their pictures finish loading rather than the
     * saved order.
     */
    public static List<TheList> resultlist=null;
    String hour;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);

        progressHud = (ImageView)findViewById(R.id.loadinghud);
        progressHud.setVisibility(View.GONE);
        // Turns the spinner about its centre once every 800 ms, endlessly and at constant speed.
        rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        rotate.setDuration(800);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());

        location = new Location("");
        // The intent must carry extras with latitude and longitude; without extras this fails.
        Bundle b = getIntent().getExtras();
        location.setLatitude(b.getDouble("latitude"));
        location.setLongitude(b.getDouble("longitude"));
        // Reset on every create so entries from an earlier instance are not shown again.
        resultlist = new ArrayList<TheList>();
        listview = (ListView) findViewById(R.id.favlistView);
        Intent intent = getIntent();
        mIsPremium = intent.getExtras().getBoolean("mIsPremium");
        SharedPreferences prefs = this.getSharedPreferences("favorites", Context.MODE_PRIVATE);
        // Null means nothing has ever been saved.
        String value = prefs.getString("places", null);
        if (value == null){
            noFavorites();
        }else{
            showhud();
            try {
                jsonArray = new JSONArray(prefs.getString("places", null));
                // An empty saved array is treated the same as no saved value.
                if (jsonArray.length() == 0)
                    noFavorites();
                else
                    CreatePlaces();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The loop starts from gradient_1 and fades toward gradient_2.
        gradientindex = 1;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            getSupportActionBar().setElevation(0);
            // Both views start on gradient_1 so the first fade begins from the image already
            // shown.
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.gradient_1));
            listview.setBackground(ContextCompat.getDrawable(this, R.drawable.gradient_1));
            animateActionBar();
        }
    }

    private void animateActionBar(){
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            getSupportActionBar().setElevation(0);
            // The target is the next gradient, wrapping after 9. For example, index 4 fades
            // gradient_4 into gradient_5, and index 9 fades gradient_9 into gradient_1.
            String gradientnew = "drawable/gradient_" + (gradientindex + 1);
            if (gradientindex == 9)
                gradientnew = "drawable/gradient_1";
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_custom_title_view_centered_2);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            String gradientleft = "drawable/gradient_" + (gradientindex);
            // Resource ids are looked up by name in the app's package.
            final int rightimage = this.getResources().getIdentifier(gradientnew, null, this.getPackageName());
            final int leftimage = this.getResources().getIdentifier(gradientleft, null, this.getPackageName());
            final Drawable currentBG = ContextCompat.getDrawable(this, leftimage);
            final Drawable newBG = ContextCompat.getDrawable(this, rightimage);
            TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{currentBG, newBG});
            // With cross-fade off, the first layer stays drawn while the second fades in over it.
            transitionDrawable.setCrossFadeEnabled(false);
            actionBar.setBackgroundDrawable(transitionDrawable);
            // The fade lasts 2000 ms, the same as the delay below, so each step starts as the
            // previous fade ends.
            transitionDrawable.startTransition(2000);
            // The list gets its own pair of drawables instead of sharing the action bar's.
            final Drawable currentBG2 = ContextCompat.getDrawable(this, leftimage);
            final Drawable newBG2 = ContextCompat.getDrawable(this, rightimage);
            TransitionDrawable transitionDrawable2 = new TransitionDrawable(new Drawable[]{currentBG2, newBG2});
            transitionDrawable2.setCrossFadeEnabled(false);
            listview.setBackground(transitionDrawable2);
            transitionDrawable2.startTransition(2000);


            // The loop runs until onDestroy removes it.
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (gradientindex == 9)
                        gradientindex = 1;
                    else
                        gradientindex++;
                    // Replaces the finished transition with its plain end image, so the next step
                    // fades from what is on screen.
                    actionBar.setBackgroundDrawable(newBG);
                    listview.setBackground(newBG2);
                    // Each step posts the next one, which keeps the cycle going.
                    animateActionBar();
                }
            }, 2000);
        }
    }


    /**
     * Needs jsonArray to hold at least one place; with an empty array idarray stays null.
     */
    public void CreatePlaces() throws JSONException {
        activeprocesscount=0;

        // idsstring builds the chunk in progress, and idarray collects the finished chunks.
        String idsstring = null;
        JSONArray idarray = null;
        // Merges the detail responses of all chunks into one object keyed by place id.
        final JSONObject fbObject = new JSONObject();
        // Holds the photo responses in the same way, keyed by place id.
        final JSONObject fbPhotos = new JSONObject();
        for (int i = 0; i < jsonArray.length(); i++) {
            final String placeId = jsonArray.getJSONObject(i).getString("id");
            // A single favourite becomes a chunk of its own.
            if (jsonArray.length()==1){
                idsstring =placeId;
                idarray = new JSONArray();
                idarray.put(idsstring);
            }else{
                // The ids form comma-separated groups of 50. With 120 ids this gives groups of ids
                // 0-49, 50-99 and 100-119.
                if (i < 50) {
                    // The first id starts the chunk.
                    if (idsstring == null) {
                        idsstring = placeId;
                    } else {
                        idsstring = idsstring + "," + placeId;
                        // When all ids fit in the first 50, the only chunk is stored at the last
                        // id. For example, with 3 ids, idarray holds "a,b,c".
                        if (i==jsonArray.length()-1) {
                            idarray = new JSONArray();
                            idarray.put(idsstring);
                        }
                    }
                }
                else {
                    // At ids 50, 100 and so on, the finished chunk is stored and a new one begins.
                    if (i % 50 == 0) {
                        if (idarray == null)
                            idarray = new JSONArray();
                        idarray.put(idsstring);
                        idsstring = placeId;
                    } else {
                        idsstring = idsstring + "," + placeId;
                    }
                    // The last id closes the final chunk, whether or not it started one.
                    if (i==jsonArray.length()-1) {
                        idarray.put(idsstring);
                    }
                }
            }
        }
        // One detail request per chunk; each response lowers this count.
        activeprocesscount = idarray.length();
        for (int i=0; i<idarray.length();i++) {
            idsstring = idarray.getString(i);
            // Copied into finals so the callbacks below can use them.
            final JSONArray finalIdarray = idarray;
            final String finalIdsstring = idsstring;
            // The root path with an "ids" parameter fetches several objects in one request; the
            // response is keyed by id.
            final GraphRequest request = GraphRequest.newGraphPathRequest(
                    AccessToken.getCurrentAccessToken(), "/", new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse graphResponse) {
                            activeprocesscount--;
                            // A failed chunk still counts as answered, so the photo phase starts
                            // anyway; its places are then missing from fbObject.
                            if (graphResponse.getError() != null) {
                                Toast.makeText(FavoritesActivity.this, "Error. Internet connection too slow", Toast.LENGTH_SHORT).show();
                                if (rotate.isInitialized()){
                                    hidehud();
                                }
                            } else {
                                // Copies each place's object into the shared detail map.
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
                            // The last detail response, error or not, starts the photo phase; the
                            // counter is reused for the photo requests.
                            if (activeprocesscount == 0) {
                                // Photo phase: one request per chunk again, counted down the same
                                // way.
                                activeprocesscount = finalIdarray.length();
                                for (int i = 0; i < finalIdarray.length(); i++) {
                                    final GraphRequest phrequest = GraphRequest.newGraphPathRequest(
                                            AccessToken.getCurrentAccessToken(), "/photos", new GraphRequest.Callback() {
                                                @Override
                                                public void onCompleted(GraphResponse graphResponse) {
                                                    // Every photo response lowers the count, errors
                                                    // included.
                                                    activeprocesscount--;
                                                    if (graphResponse.getError() != null) {
                                                        Toast.makeText(FavoritesActivity.this, "Error. Internet connection too slow", Toast.LENGTH_SHORT).show();
                                                        if (rotate.isInitialized()) {
                                                            hidehud();
                                                        }
                                                    } else {
                                                        Iterator<String> keys = graphResponse.getJSONObject().keys();
                                                        while (keys.hasNext()) {
                                                            String key = keys.next();
                                                            try {
                                                                fbPhotos.put(key, graphResponse.getJSONObject().get(key));
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                    if (activeprocesscount == 0) {
                                                        // The places are walked in their saved order. A
                                                        // place missing from fbObject or fbPhotos makes
                                                        // getJSONObject throw, and only that place is
                                                        // skipped.
                                                        for (int i = 0; i < jsonArray.length(); i++) {
                                                            try {
                                                                JSONObject graphObject = fbObject.getJSONObject(jsonArray.getJSONObject(i).getString("id"));
                                                                TheList details = Utils.addInformationsTo(jsonArray.getJSONObject(i), graphObject);
                                                                // Event type 1 gets its pin directly, without the
                                                                // photo check.
                                                                if (details.getEventtype() == 1) {
                                                                    CreatePin(details);
                                                                } else {
                                                                    JSONObject photoObject = fbPhotos.getJSONObject(jsonArray.getJSONObject(i).getString("id"));
                                                                    // A photo result with a single key is used as it is;
                                                                    // otherwise the detail is first passed with the
                                                                    // photo object through Utils.checkissocialactive.
                                                                    if (photoObject.length() == 1) {
                                                                        CreatePin(details);
                                                                    } else {
                                                                        try {
                                                                            CreatePin(Utils.checkissocialactive(details, photoObject));
                                                                        } catch (ParseException e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                }
                                            });
                                    Bundle parameters = new Bundle();
                                    // Only the latest uploaded photo of each place is asked for.
                                    parameters.putString("type", "uploaded");
                                    parameters.putString("limit", "1");
                                    // each photo request covers its own chunk of ids
                                    parameters.putString("ids", finalIdarray.optString(i, finalIdsstring));
                                    phrequest.setParameters(parameters);
                                    phrequest.executeAsync();
                                }
                            }
                        }
                    });

            Bundle parameters = new Bundle();
            // Details asked for each place, including up to 40 events with their times, cover and
            // attendance.
            parameters.putString("fields", "likes,cover,checkins,picture,hours,events.limit(40){end_time,start_time,id,cover,attending_count,name}");
            parameters.putString("ids", idsstring);
            request.setParameters(parameters);
            // All chunk requests are sent at once, without waiting for the others.
            request.executeAsync();
        }
    }

    public void CreatePin(final TheList detail){

        // Loads the picture off the main thread and finishes the entry on it.
        class RetrieveFeedTask extends AsyncTask<String, Void, Bitmap> {

            @Override
            protected Bitmap doInBackground(String... urls) {
                HttpURLConnection connection = null;
                URL url = null;
                try {
                    // A missing or malformed image address ends the task with a null picture.
                    url = new URL(detail.getImageurl());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return null;
                }
                try {
                    connection = (HttpURLConnection) url.openConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                connection.setDoInput(true);
                // A failed connect is only logged; getInputStream then fails and returns null.
                try {
                    connection.connect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                InputStream input = null;
                try {
                    input = connection.getInputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                    connection.disconnect();
                    return null;
                }
                // A picture that can't be decoded gives null, which is passed on to onPostExecute.
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                connection.disconnect();
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Runs on the main thread, so views and the shared list can be touched here.
                ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();

                // A picture that could not be loaded leaves the stream, and so the image, empty.
                if (bitmap != null)
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);
                // Stored as Base64 text of PNG bytes at full quality.
                String encodedImage = Base64.encodeToString(byteArrayBitmapStream.toByteArray(), Base64.DEFAULT);
                detail.setImage(encodedImage);
                lat = detail.getLat();
                lon = detail.getLon();
                Location locationB = new Location("");
                locationB.setLatitude(lat);
                locationB.setLongitude(lon);
                // distanceTo gives metres, so 2500 m becomes 2.5 km.
                distance= location.distanceTo(locationB)/1000f;
                detail.setDistance(distance);
                resultlist.add(detail);
                // A new adapter over the whole list after each picture, so rows appear as they
                // load.
                adapter = new ListAdapter(FavoritesActivity.this, resultlist, mIsPremium);
                listview.setAdapter(adapter);
                // The spinner goes away after the first finished entry, not the last.
                if (rotate.isInitialized()){
                    hidehud();
                }
            }
        }
        new RetrieveFeedTask().execute(detail.getImageurl());
    }

    @Override
    public void onRestart() {
        super.onRestart();
        SharedPreferences prefs = this.getSharedPreferences("favorites", Context.MODE_PRIVATE);
        try {
            // Defaults to an empty array, so a removed key counts as no favourites.
            jsonArray = new JSONArray(prefs.getString("places", "[]"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // When the saved count differs from the shown count, only entries whose id is still saved
        // are shown, in saved order. For example, 5 shown and 4 saved gives an adapter over those
        // 4. resultlist itself is left unchanged.
        if (jsonArray.length() != resultlist.size()){
            final List<TheList> resultlist1 = new ArrayList<TheList>();

            for (int i=0; i<jsonArray.length();i++){
                for (int f=0; f<resultlist.size();f++){
                    try {
                        if (jsonArray.getJSONObject(i).getString("id").equals(resultlist.get(f).getplaceid())){
                            resultlist1.add(resultlist.get(f));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        adapter = new ListAdapter(FavoritesActivity.this,
                resultlist1, mIsPremium);
        listview.setAdapter(adapter);
        }
        // With nothing left saved the screen closes.
        if (jsonArray.length()==0){
            finish();
        }


    }



    /**
     * Ok hides the spinner if it was started; Cancel only closes the dialog.
     */
    public void noFavorites(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("You don't have Favorites yet");
        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if (rotate.isInitialized()){
                    hidehud();
                }
            }
        });

        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Shows the spinner and starts its endless rotation.
     */
    public void showhud(){
        progressHud.setVisibility(View.VISIBLE);
        progressHud.startAnimation(rotate);
    }

    /**
     * clearAnimation stops the rotation along with hiding the view.
     */
    public void hidehud(){
        progressHud.setVisibility(View.GONE);
        progressHud.clearAnimation();
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending runnable and message on this handler.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
