/*
 * Builds a popup dialog in the PopupDialog style. Its window, button and image are sized as
 * fractions of the screen width, and the image loops a four-frame animation. All sizing and the
 * animation start happen in the constructor, so the dialog is ready to show as soon as it is
 * created.
 */
package com.fentavio.near;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * TargetApi only silences lint for the setBackground call; the runtime version check below still
 * guards older releases.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MyDialog extends Dialog {

    Button button;

    public MyDialog(Context context) {
        super(context, R.style.PopupDialog);

        setContentView(R.layout.mydialog);

        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int fwidth = dm.widthPixels;

        getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // The window is square. On a 1080 px wide screen, 1080 / 1.14 gives 947 px for each side.
        layoutParams.width = (int) (fwidth / 1.14);
        layoutParams.height = (int) (fwidth / 1.14);
        getWindow().setAttributes(layoutParams);

        button = (Button) findViewById(R.id.mbutton);
        RelativeLayout.LayoutParams lpButton = (RelativeLayout.LayoutParams) button.getLayoutParams();
        // The button is 1/12 of the width high and 1/4 wide, for example 90 by 270 px at 1080 px.
        lpButton.height = fwidth / 12;
        lpButton.width = fwidth / 4;
        button.setLayoutParams(lpButton);

        ImageView animatedImage = (ImageView) findViewById(R.id.animatedimg);
        RelativeLayout.LayoutParams lpImage = (RelativeLayout.LayoutParams) animatedImage.getLayoutParams();
        // At a 1080 px width the image comes out about 526 px high and 843 px wide.
        lpImage.height = (int) (fwidth / 2.05);
        lpImage.width = (int) (fwidth / 1.28);
        animatedImage.setLayoutParams(lpImage);

        // Loading Animation Images
        AnimationDrawable animation = new AnimationDrawable();
        // Four frames of 375 ms each give a 1.5 s cycle, which repeats because setOneShot is
        // false.
        animation.addFrame(ContextCompat.getDrawable(context, R.drawable.pic_1), 375);
        animation.addFrame(ContextCompat.getDrawable(context, R.drawable.pic_2), 375);
        animation.addFrame(ContextCompat.getDrawable(context, R.drawable.pic_3), 375);
        animation.addFrame(ContextCompat.getDrawable(context, R.drawable.pic_4), 375);
        animation.setOneShot(false);

        // Setting the animation images to the ImageView
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            animatedImage.setBackgroundDrawable(animation);
        } else {
            animatedImage.setBackground(animation);
        }

        // Starting the animation
        animation.start();
    }
}
