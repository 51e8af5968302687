/*
 * Frames child views so the hosting MapsActivity hears about touches before the children handle
 * them. A touch-down fires the on-interaction callback, and a touch-up arriving more than
 * SCROLL_TIME after that down fires the after-interaction callback. Every event still goes on to
 * normal dispatch.
 */
package com.fentavio.near;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableWrapper extends FrameLayout {

    public interface UpdateMapOnUserInteraction{
        void onUpdateMapOnUserInteraction();
    }
    public interface UpdateMapAfterUserInteraction {
        void onUpdateMapAfterUserInteraction();
    }

    private UpdateMapAfterUserInteraction updateMapAfterUserInteraction;
    private UpdateMapOnUserInteraction updateMapOnUserInteraction;
    /**
     * At 0, any lift at least one millisecond after the down triggers the after-interaction
     * update.
     */
    private static final long SCROLL_TIME = 0L;
    private long lastTouched = 0;

    public TouchableWrapper(Context context) {
        super(context);

        // Force the host activity to implement the UpdateMapAfterUserInteraction Interface
        try {
            updateMapAfterUserInteraction = (MapsActivity) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement UpdateMapAfterUserInteraction");
        }
        try {
            updateMapOnUserInteraction = (MapsActivity) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement UpdateMapAfterUserInteraction");
        }
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first-finger down and the final up are handled; moves, cancels and extra
        // pointers fall through untouched.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouched = SystemClock.uptimeMillis();
                updateMapOnUserInteraction.onUpdateMapOnUserInteraction();
                break;

            case MotionEvent.ACTION_UP:
                final long now = SystemClock.uptimeMillis();
                if (now - lastTouched > SCROLL_TIME) {
                    // Update the map
                    updateMapAfterUserInteraction.onUpdateMapAfterUserInteraction();
                }
                break;

        }
        // The callbacks run before the children get the event, and returning the normal dispatch
        // result leaves consuming it to them.
        return super.dispatchTouchEvent(ev);
    }

}
