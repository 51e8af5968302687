/*
 * Stand-in for the Android support library's ContextCompat (no registry here serves it): only the
 * member the app calls, handed on to the framework.
 */
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {
    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
