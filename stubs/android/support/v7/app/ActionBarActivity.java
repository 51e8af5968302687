/*
 * Stand-in for the Android support library's ActionBarActivity (no registry here serves it): an
 * Activity whose support action bar hands on to the framework's own action bar.
 */
package android.support.v7.app;

import android.app.Activity;

public class ActionBarActivity extends Activity {
    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new ActionBar(actionBar);
    }
}
