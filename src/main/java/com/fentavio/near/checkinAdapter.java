/*
 * Lists check-in places, one row per TheList entry, showing its name and a Base64-encoded picture.
 * getView reuses rows through a ViewHolder kept in the view tag. On every bind it fills that
 * holder from detailList and installs a click listener. A tap vibrates briefly and opens the
 * Facebook share dialog with an Open Graph check-in action for that row's place id, so the context
 * must be an Activity.
 */
package com.fentavio.near;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Vibrator;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

public class checkinAdapter extends BaseAdapter {

    private Tracker mTracker;

    // Declare Variables
    Context context;
    LayoutInflater inflater;
    private List<TheList> detailList = null;
    private ArrayList<TheList> arrayList;

    boolean ispremium;

    public checkinAdapter(Context context,
                          List<TheList> detailList) {
        this.context = context;
        // getCount and getItem read detailList directly, while arrayList is a separate copy taken
        // here.
        this.detailList = detailList;
        inflater = LayoutInflater.from(context);
        this.arrayList = new ArrayList<TheList>();
        this.arrayList.addAll(detailList);
    }

    /**
     * Caches the row's views plus the place id and image text of the entry last bound to it.
     */
    public class ViewHolder {
        TextView name;
        String placeid;
        ImageView imageView;
        String image;
    }

    @Override
    public int getCount() {
        return detailList.size();
    }

    @Override
    public Object getItem(int position) {
        return detailList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change if detailList changes order.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.checkin_list_item, null);
            // Locate the views in checkin_list_item.xml
            holder.name = (TextView) view.findViewById(R.id.textView4);

            holder.imageView = (ImageView) view.findViewById(R.id.imageView5);

            // Keeping the holder in the tag lets recycled rows skip the view lookups.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Set the results into TextViews
        holder.name.setText(detailList.get(position).getName());
        // The click listener reads holder.placeid at tap time, so it uses the entry bound last to
        // this row.
        holder.placeid = detailList.get(position).getplaceid();
        holder.image = detailList.get(position).getImage();

        ImageView img = (ImageView) view.findViewById(R.id.imageView5);

        // The image is decoded on every bind; if the bytes are not a valid image, decodeByteArray
        // returns null and the row shows no picture.
        byte[] decodedString = Base64.decode(holder.image, Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        img.setImageBitmap(decodedByte);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //vibrate
                Vibrator v1 = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // A 50 ms pulse gives tap feedback.
                v1.vibrate(50);

                ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
                        .putString("og:type", "object")
                        .putString("og:title", "Near")
                        .putString("og:description", "")
                        .putString("og:url", "fb://page/0000000000000000")
                        .putString("og:image", "https://cdn.example/share_image.png")
                        .build();

                // The place field carries the row's place id, while the preview object supplies
                // the title and image.
                ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
                        .setActionType("nearby_places:check_in")
                        .putObject("object", object)
                        .putString("place",holder.placeid)
                        .build();

                ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                        .setPreviewPropertyName("object")
                        .setAction(action)
                        .build();
                content.getPlaceId();

                // If the adapter was built with a context that is not an Activity, this cast
                // throws ClassCastException.
                ShareDialog.show((Activity) context, content);

            }
        });
        return view;
    }

}
