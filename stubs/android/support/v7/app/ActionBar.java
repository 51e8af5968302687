/*
 * Stand-in for the Android support library's ActionBar (no registry here serves it): the members
 * the app calls, handed on to the framework's action bar, which does this work.
 */
package android.support.v7.app;

import android.graphics.drawable.Drawable;

public class ActionBar {
    public static final int DISPLAY_SHOW_CUSTOM = android.app.ActionBar.DISPLAY_SHOW_CUSTOM;

    private final android.app.ActionBar actionBar;

    ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void setDisplayOptions(int options) {
        actionBar.setDisplayOptions(options);
    }

    public void setCustomView(int resId) {
        actionBar.setCustomView(resId);
    }

    public void setElevation(float elevation) {
        actionBar.setElevation(elevation);
    }

    public void setBackgroundDrawable(Drawable drawable) {
        actionBar.setBackgroundDrawable(drawable);
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }
}
