/*
 * Stand-in for Google Maps' MapView (the map renderer can't be had here): a plain background with
 * each pin drawn as a dot and its title; a drag pans the camera.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Draws each marker as a red dot with its title beside it, at the projected point. A one-finger
 * drag pans by re-centring the camera, while pinch-zoom and marker taps get no handling, unlike
 * the Google Maps MapView.
 */
public class MapView extends View {
    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX;
    private float lastY;

    public MapView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(232, 234, 211));
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    public GoogleMap getMap() {
        return map;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = 8 * getResources().getDisplayMetrics().density;
        Projection projection = map.getProjection();
        for (Marker marker : map.getMarkers()) {
            Point point = projection.toScreenLocation(marker.getPosition());
            paint.setColor(Color.rgb(211, 47, 47));
            canvas.drawCircle(point.x, point.y, radius, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(marker.getTitle(), point.x + radius * 1.5f, point.y + radius / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            Point centre = new Point(Math.round(getWidth() / 2f - (event.getX() - lastX)),
                    Math.round(getHeight() / 2f - (event.getY() - lastY)));
            map.target = map.getProjection().fromScreenLocation(centre);
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
