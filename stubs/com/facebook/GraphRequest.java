/*
 * Stand-in for the Facebook SDK's GraphRequest: the requests the app makes, answered by GraphServer
 * (the stand-in for the Graph API server) with the callback run later on the main thread.
 */
package com.facebook;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final String graphPath;
    private Bundle parameters;
    private final Callback callback;

    private GraphRequest(String graphPath, Bundle parameters, Callback callback) {
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    /**
     * Both factories here ignore accessToken, unlike the SDK, which sends it with the request.
     */
    public static GraphRequest newPlacesSearchRequest(AccessToken accessToken, Location location,
            int radiusInMeters, int resultsLimit, String searchText, final GraphJSONArrayCallback callback) {
        Bundle parameters = new Bundle();
        parameters.putString("type", "place");
        parameters.putString("center", location.getLatitude() + "," + location.getLongitude());
        parameters.putString("distance", String.valueOf(radiusInMeters));
        parameters.putString("limit", String.valueOf(resultsLimit));
        parameters.putString("q", searchText);
        return new GraphRequest("search", parameters, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONArray data = response.getJSONObject() == null ? null
                        : response.getJSONObject().optJSONArray("data");
                callback.onCompleted(data, response);
            }
        });
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(graphPath, new Bundle(), callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    void run() {
        callback.onCompleted(GraphServer.answer(graphPath, parameters));
    }

    /**
     * Returns nothing, unlike the SDK's executeAsync, which returns the task it starts.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphRequest.this.run();
            }
        });
    }
}
