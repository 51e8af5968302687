/*
 * Lists the places held in MapsActivity.resultlist through a ListAdapter and animates the action
 * bar and list background through a cycle of gradient drawables. onCreate sets up the list and a
 * custom centred action bar, then starts animateActionBar. That method fades one gradient into the
 * next and reposts itself on a Handler every 2 seconds. The gradient index is state shared between
 * each call and its delayed runnable, and onDestroy clears the handler so the loop ends with the
 * activity. onResume reports a "List View" screen hit each time the screen comes to the front.
 */
package com.fentavio.near;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class TheList_activity extends ActionBarActivity {

    ListView listview;
    ListAdapter adapter;
    /**
     * Current gradient number, kept in 1..9; the runnable advances it after each fade.
     */
    int gradientindex;
    private Tracker mTracker;
    /**
     * Created with the activity on the main thread's looper. It runs the repeating fade, and
     * onDestroy clears everything posted to it.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_the_list_activity);

        listview = (ListView) findViewById(R.id.listView);

        Near application = (Near) getApplication();
        mTracker = application.getDefaultTracker();

        getIntent();

        // The adapter holds the static MapsActivity.resultlist itself, so rows reflect that shared
        // list and any removal the adapter makes changes it.
        adapter = new ListAdapter(this, MapsActivity.resultlist, false);

        listview.setAdapter(adapter);

        gradientindex = 1;

        final ActionBar actionBar = getSupportActionBar();
        // The action bar is used here and again below outside the null check, so a missing
        // action bar throws before the check runs.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_custom_title_view_centered);
        if (actionBar != null) {
            getSupportActionBar().setElevation(0);
            // Both views start on gradient_1, matching gradientindex 1, so the first fade begins
            // from what is already on screen.
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.gradient_1));
            listview.setBackground(ContextCompat.getDrawable(this, R.drawable.gradient_1));
            animateActionBar();
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_the_list_activity, menu);
        return true;
    }

    /**
     * Fades from gradient_N to gradient_N+1 over 2 s, wrapping 9 back to 1. Each call schedules
     * the next one, until onDestroy removes it.
     */
    private void animateActionBar() {

        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            getSupportActionBar().setElevation(0);
            // For example, gradientindex 9 fades gradient_9 into gradient_1, and any other N fades
            // N into N+1.
            String gradientnew = "drawable/gradient_" + (gradientindex + 1);
            if (gradientindex == 9) {
                gradientnew = "drawable/gradient_1";
            }
            String gradientleft = "drawable/gradient_" + gradientindex;
            // getIdentifier looks each drawable up by its name and returns 0 when no resource has
            // that name.
            int rightimage = getResources().getIdentifier(gradientnew, null, getPackageName());
            int leftimage = getResources().getIdentifier(gradientleft, null, getPackageName());

            Drawable currentBG = ContextCompat.getDrawable(TheList_activity.this, leftimage);
            final Drawable newBG = ContextCompat.getDrawable(TheList_activity.this, rightimage);

            TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{currentBG, newBG});
            // With cross-fade off, the first layer stays drawn while the second fades in on top of
            // it.
            transitionDrawable.setCrossFadeEnabled(false);
            actionBar.setBackgroundDrawable(transitionDrawable);
            transitionDrawable.startTransition(2000);

            // The list gets its own drawables and TransitionDrawable, because a Drawable has a
            // single callback and cannot animate inside two views at once.
            Drawable currentBG2 = ContextCompat.getDrawable(TheList_activity.this, leftimage);
            final Drawable newBG2 = ContextCompat.getDrawable(TheList_activity.this, rightimage);

            TransitionDrawable transitionDrawable2 = new TransitionDrawable(new Drawable[]{currentBG2, newBG2});
            transitionDrawable2.setCrossFadeEnabled(false);
            listview.setBackground(transitionDrawable2);
            transitionDrawable2.startTransition(2000);

            // The 2000 ms delay equals the transition length. The runnable therefore swaps in the
            // plain target drawables just as the fade ends, then advances the index and starts the
            // next fade.
            handler.postDelayed(
                    new Runnable() {
                        public void run() {
                            if (gradientindex == 9) {
                                gradientindex = 1;
                            } else {
                                gradientindex++;
                            }
                            actionBar.setBackgroundDrawable(newBG);
                            listview.setBackground(newBG2);
                            animateActionBar(); // Call recursively the same instance 2 seconds after this code was executed
                        }
                    },
                    2000);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Settings is consumed without doing anything; the home arrow closes the screen.
            case R.id.action_settings:
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {

        // A screen-view hit is sent on every resume, not only on first creation.
        mTracker.setScreenName("List View");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback and message. This stops the gradient loop
        // and drops the runnables that hold the action bar and drawables.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
