/*
 * Stand-in for Facebook's share sheet (Facebook sharing can't be had here): a plain dialog that
 * names the action being shared and its place.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;

import com.facebook.share.model.ShareOpenGraphContent;

public class ShareDialog {
    public static void show(Activity activity, ShareOpenGraphContent content) {
        // Post only dismisses the dialog and nothing is shared.
        new AlertDialog.Builder(activity)
                .setTitle("Share on Facebook")
                .setMessage(content.getAction().getActionType() + "\nplace: " + content.getAction().getString("place"))
                .setPositiveButton("Post", null)
                .setNegativeButton("Cancel", null)
                .show();
    }
}
