/*
 * Searches for places across the visible map and groups them into clusters. loadMap divides the
 * screen into a 3x3 grid and sends one place search per grid point in a single batch. It gathers
 * every result into the static jsonArray and hands that array to the static callback once the
 * batch finishes. createGroup then keeps places whose first category is one of six listed kinds
 * and folds them through SetGroup, which either adds a pin or raises the count of nearby pins.
 * Both static fields are shared by every call, so overlapping loadMap calls write into the same
 * array.
 */
package com.fentavio.near;

import android.graphics.Point;
import android.location.Location;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FBMapGroup {
    /**
     * Receives the merged results when a batch completes; it must be assigned before loadMap's
     * batch finishes.
     */
    static MyCallback callback;
    /**
     * Results of the current batch; every search callback appends to it.
     */
    static JSONArray jsonArray = new JSONArray();
    public static void loadMap(AccessToken access_token, Projection projection, int fwidth, int fheight, int radius) {
        // A fresh array per load, so results from an earlier load are not carried over.
        jsonArray = new JSONArray();
        GraphRequestBatch batch = new GraphRequestBatch();
        // Nine searches, one for each cell centre of the 3x3 grid that Getpoint returns.
        for (int i=0;i<9;i++){
            LatLng point = Getpoint(i,projection,fwidth,fheight);
            Location location = new Location("");
            location.setLatitude(point.latitude);
            location.setLongitude(point.longitude);
            /* make the API call */
            batch.add(GraphRequest.newPlacesSearchRequest(
                access_token,
                location,
                radius,
                1000,
                "",
                new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted( JSONArray thejsonArray, GraphResponse response ) {
                        /* handle the result */
                        try {
                            // Each search appends its places here; a place found by two
                            // neighbouring searches is added twice. A failed search adds nothing.
                            if (response.getError() == null)
                                jsonArray = concatArray(jsonArray,thejsonArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            ));


        }


        // Execute the requests as a single batch
        batch.addCallback(new GraphRequestBatch.Callback() {
            // Runs after all nine searches have answered, so the array holds every successful
            // result by then.
            @Override
            public void onBatchCompleted(GraphRequestBatch graphRequests) {
// Application code for when the batch finishes
                callback.callbackCall(jsonArray);
            }
        });
        batch.executeAsync();
    }

    /**
     * Maps grid index 0-8 (row by row) to a screen point at x of 1/4, 1/2 or 3/4 of the width and
     * y of 1/6, 1/2 or 5/6 of the height, using integer division, then converts it to map
     * coordinates. For 1080x1920, index 8 gives (540+270, 960+640) = (810, 1600). Any other index
     * returns LatLng(0,0).
     */
    public static LatLng Getpoint (int i, Projection projection,int fwidth, int fheight){
        LatLng point;
        switch (i){
            case 0:
                point = projection.fromScreenLocation(new Point(fwidth/4, fheight /6));
                break;
            case 1:
                point = projection.fromScreenLocation(new Point(fwidth/2, fheight /6));
                break;
            case 2:
                point = projection.fromScreenLocation(new Point(fwidth/2 + fwidth /4, fheight /6));
                break;
            case 3:
                point = projection.fromScreenLocation(new Point(fwidth/4, fheight /2));
                break;
            case 4:
                point = projection.fromScreenLocation(new Point(fwidth/2, fheight /2));
                break;
            case 5:
                point = projection.fromScreenLocation(new Point(fwidth/2 + fwidth /4, fheight /2));
                break;
            case 6:
                point = projection.fromScreenLocation(new Point(fwidth/4, fheight /2 + fheight /3));
                break;
            case 7:
                point = projection.fromScreenLocation(new Point(fwidth/2, fheight /2 + fheight /3));
                break;
            case 8:
                point = projection.fromScreenLocation(new Point(fwidth/2 + fwidth /4, fheight /2 + fheight /3));
                break;
            default:
                point = new LatLng(0,0);
        }
        return point;
    }
    /**
     * Appends arr2's items to arr1 in place and returns arr1 itself, not a copy.
     */
    public static JSONArray concatArray(JSONArray arr1, JSONArray arr2)
            throws JSONException {
        for (int i = 0; i < arr2.length(); i++) {
            arr1.put(arr2.get(i));
        }
        return arr1;
    }


    /**
     * Adds Pin to Group and returns the same array. Each existing group within 1000 metres of the
     * pin gets its count raised, so a pin near two groups counts in both. When no group is that
     * close, a new group with count 0 is added. For example, a first pin makes a group with count
     * 0, and a second pin 500 m away raises it to 1.
     */
    public static JSONArray SetGroup(JSONArray Group, JSONObject Pin) throws JSONException {
        Boolean done = false;
        double lat = Pin.getJSONObject("location").getDouble("latitude");
        double lon = Pin.getJSONObject("location").getDouble("longitude");
        Location location = new Location("");
        location.setLatitude(lat);
        location.setLongitude(lon);
        if (Group.length()==0){
            Group.put(NewPin(Pin));
        }else{
            for (int i=0; i<Group.length();i++){
                double lat2 = Group.getJSONObject(i).getDouble("latitude");
                double lon2 = Group.getJSONObject(i).getDouble("longitude");
                Location location2 = new Location("");
                location2.setLatitude(lat2);
                location2.setLongitude(lon2);
                // distanceTo gives metres, so this is a 1 km radius.
                if (location.distanceTo(location2)<1000){
                    int count = Group.getJSONObject(i).getInt("count");
                    count++;
                    Group.getJSONObject(i).put("count",count);
                    done=true;
                }
            }
            if (!done){
                Group.put(NewPin(Pin));
            }
        }
        return Group;
    }

    /**
     * A place without a category_list, or with an empty one, throws JSONException and stops the
     * whole grouping.
     */
    public static JSONArray createGroup(JSONArray array) throws JSONException {
        JSONArray Group = new JSONArray();
        for (int i=0;i<array.length(); i++){
            String category =array.getJSONObject(i).getJSONArray("category_list").getJSONObject(0).getString("name");
            // The match ignores case, but the whole name must equal one of these words.
            if (category.equalsIgnoreCase("restaurant") || category.equalsIgnoreCase("lounge") || category.equalsIgnoreCase("club") || category.equalsIgnoreCase("bar") || category.equalsIgnoreCase("cafe") || category.equalsIgnoreCase("coffee"))
            Group =SetGroup (Group, array.getJSONObject(i));
        }
        return Group;
    }




    /**
     * Copies only the coordinates into a flat object and starts its count at 0; SetGroup reads
     * these flat latitude and longitude keys.
     */
    public static JSONObject NewPin (JSONObject Pin) throws JSONException {
        double lat = Pin.getJSONObject("location").getDouble("latitude");
        double lon = Pin.getJSONObject("location").getDouble("longitude");
        JSONObject newPin = new JSONObject();
        newPin.put("count", 0);
        newPin.put("latitude", lat);
        newPin.put("longitude", lon);
        return newPin;
    }

}
