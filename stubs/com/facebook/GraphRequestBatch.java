/*
 * Stand-in for the Facebook SDK's GraphRequestBatch: runs its requests' callbacks, then its own,
 * later on the main thread.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class GraphRequestBatch {
    public interface Callback {
        void onBatchCompleted(GraphRequestBatch batch);
    }

    private final List<GraphRequest> requests = new ArrayList<GraphRequest>();
    private final List<Callback> callbacks = new ArrayList<Callback>();

    public boolean add(GraphRequest request) {
        return requests.add(request);
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    /**
     * Returns nothing, unlike the SDK's executeAsync, which returns the task it starts.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (GraphRequest request : requests) {
                    request.run();
                }
                for (Callback callback : callbacks) {
                    callback.onBatchCompleted(GraphRequestBatch.this);
                }
            }
        });
    }
}
