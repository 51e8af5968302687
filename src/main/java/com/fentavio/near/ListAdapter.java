/*
 * Shows each place from a shared list in a recycled row: name, type, visit count, a Base64
 * thumbnail, a distance label, a Picasso-loaded cover and event badges. Each row view is inflated
 * once and its child views are cached in a ViewHolder stored as the view tag, so every bind has to
 * reset any state it sets. Taps open a map app, a Facebook event, or DetailActivity with the
 * place's fields as extras. Favorites are a JSON array string under key "places" in the
 * "favorites" preferences. Binding reads it to pick the star icon, and the star button reads it
 * again, edits it and commits it.
 */
package com.fentavio.near;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListAdapter extends BaseAdapter {
    Context context;
    /**
     * getCount, getItem and every click handler index into this list, so the positions that
     * handlers capture refer to it.
     */
    private List<TheList> detailList = null;
    /**
     * Copy of the items that updateList refreshes; updateList only checks its size, while rows are
     * counted from detailList.
     */
    private ArrayList<TheList> arrayList;
    LayoutInflater inflater;
    /**
     * Application-wide tracker, used here to send favorite added and removed events.
     */
    private Tracker mTracker;

    /**
     * The list passed in is kept by reference, so removing from it here also changes the caller's
     * list. isPremium is not read.
     */
    public ListAdapter(Context context,
                       List<TheList> detailList, Boolean isPremium) {
        this.context = context;
        this.detailList = detailList;
        inflater = LayoutInflater.from(context);
        this.arrayList = new ArrayList<TheList>();
        this.arrayList.addAll(detailList);
        // The cast requires the application class to be Near; any other Application subclass
        // throws ClassCastException here.
        Near application = (Near) context.getApplicationContext();
        mTracker = application.getDefaultTracker();
    }

    /**
     * One holder is created per inflated row and stored as its tag. Besides the cached child
     * views, it carries the row's favorite state (jsonArray, isfavorited), which the star handler
     * reads and updates, so that state travels with the recycled view and is rebuilt on each bind.
     */
    public class ViewHolder {
        TextView name;
        TextView type;
        TextView checkins;
        String image;
        ImageView imageView;
        TextView distance;
        Button openmap;
        ImageView coverbg;
        ImageView circle;
        ImageView circle2;
        TextView eventnow;
        TextView upcomingtxt;
        TextView aregoing;
        RelativeLayout eventlayout;
        Button eventbutton;
        Button favButton;
        RelativeLayout whiteLayout;
        JSONArray jsonArray;
        boolean isfavorited;
        String placeid;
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
        // Ids are plain positions, so they shift when an item is removed.
        return position;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        final ViewHolder holder;

        // Only a new row is inflated and searched for its children; a recycled view already holds
        // its holder in the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.detail_list_item, null);

            holder.name = (TextView) view.findViewById(R.id.textName);
            holder.type = (TextView) view.findViewById(R.id.textType);
            holder.checkins = (TextView) view.findViewById(R.id.textCheckins);
            holder.imageView = (ImageView) view
                    .findViewById(R.id.imageView);
            holder.distance = (TextView) view.findViewById(R.id.distance);
            holder.openmap = (Button) view.findViewById(R.id.openmap);
            holder.coverbg = (ImageView) view.findViewById(R.id.coverbg);
            holder.circle = (ImageView) view.findViewById(R.id.circle);
            holder.circle2 = (ImageView) view.findViewById(R.id.circletwo);
            holder.eventnow = (TextView) view.findViewById(R.id.eventNow);
            holder.upcomingtxt = (TextView) view.findViewById(R.id.upcoming);
            holder.aregoing = (TextView) view.findViewById(R.id.aregoing);
            holder.eventlayout = (RelativeLayout) view.findViewById(R.id.eventlay);
            holder.eventbutton = (Button) view.findViewById(R.id.Eventbutton);
            holder.favButton = (Button) view.findViewById(R.id.favbutton);
            holder.whiteLayout = (RelativeLayout) view.findViewById(R.id.whitelayout);


            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.name.setText(detailList.get(position).getName());
        holder.type.setText(detailList.get(position).getType());
        // The count is cast to int, so a stored 12.0 shows as "12Visits".
        holder.checkins.setText((int) detailList.get(position).getCheckins() + "Visits");
        holder.image = detailList.get(position).getImage();

        ImageView img = (ImageView) view.findViewById(R.id.imageView);
        // decodeByteArray returns null for bytes that are not an image, which leaves the ImageView
        // empty instead of throwing.
        byte[] decodedString = Base64.decode(holder.image, Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        img.setImageBitmap(decodedByte);

        // The stored distance is scaled by 1000 and labelled as metres. For example, 2.5 becomes
        // 2500, which is above 1000, so it is divided back to 2.5 and the text before the dot
        // gives "2km". 0.35 becomes 350.0, shown as "350m". Exactly 1.0 gives 1000.0, which is not
        // above 1000, so it shows "1000m".
        double distance = (detailList.get(position).getdistance()) * 1000;

        if (distance > 1000) {
            distance = distance / 1000;
            String n = String.valueOf(distance);
            String numWihoutDecimal = n.split("\\.")[0];
            holder.distance.setText(String.format(numWihoutDecimal + "km"));
        } else {
            String n = String.valueOf(distance);
            String numWihoutDecimal = n.split("\\.")[0];
            holder.distance.setText(String.format(numWihoutDecimal + "m"));
        }

        final double lat = detailList.get(position).getLat();
        final double lon = detailList.get(position).getLon();

        // Each bind sets a new listener, replacing the recycled one, so the captured lat, lon and
        // position always match the row now shown. The geo URI centres on the point and labels the
        // pin with the place name.
        holder.openmap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("geo:" + lat + "," + lon + "?q=" + lat + "," + lon + "(" + detailList.get(position).getName() + ")"));
                context.startActivity(intent);
            }
        });

        // A recycled row may still have a load pending for the previous place; cancelling it stops
        // that old image from landing on this row.
        Picasso.with(context).cancelRequest(holder.coverbg);
        holder.coverbg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The load runs asynchronously, so only an exception thrown by the load call itself
        // reaches this catch; a later download failure does not choose a fallback.
        try {
            Picasso.with(context).load(detailList.get(position).getCoverurl()).into(holder.coverbg);
        } catch (Exception e) {
            // The fallback is picked from the type: an exact match of "Local business" gets the
            // buildings image, and otherwise a case-insensitive substring match is used. For
            // example, "Coffee Shop" contains "coffee" and gets the restaurant image.
            if (detailList.get(position).getType().equals("Local business")) {
                holder.coverbg.setImageResource(R.drawable.buildings);
            } else if (detailList.get(position).getType().toLowerCase().contains("restaurant") || detailList.get(position).getType().toLowerCase().contains("cafe") || detailList.get(position).getType().toLowerCase().contains("coffee") || detailList.get(position).getType().toLowerCase().contains("bar")) {
                holder.coverbg.setImageResource(R.drawable.restaurant);
            } else {
                holder.coverbg.setImageResource(R.drawable.defaults);
            }
        }
        // event type 0 means there is no event
        if (detailList.get(position).getEventtype() == 0) {
            holder.circle.setVisibility(View.GONE);
            holder.eventnow.setVisibility(View.GONE);
            holder.circle2.setVisibility(View.GONE);
            holder.upcomingtxt.setVisibility(View.GONE);
            holder.aregoing.setVisibility(View.GONE);
            holder.eventlayout.setVisibility(View.GONE);
            holder.eventbutton.setVisibility(View.GONE);
            holder.whiteLayout.setVisibility(View.GONE);

        } else if (detailList.get(position).getEventtype() == 1) {
            // upcoming event
            if (detailList.get(position).getEventstarted() == 0) {
                holder.circle.setVisibility(View.GONE);
                holder.circle2.setVisibility(View.VISIBLE);
                holder.eventnow.setVisibility(View.GONE);
                holder.upcomingtxt.setVisibility(View.VISIBLE);
                holder.whiteLayout.setVisibility(View.GONE);

            } else if (detailList.get(position).getEventstarted() == 1) {
                holder.circle.setVisibility(View.VISIBLE);
                holder.circle2.setVisibility(View.GONE);
                holder.eventnow.setVisibility(View.VISIBLE);
                holder.upcomingtxt.setVisibility(View.GONE);
                holder.whiteLayout.setVisibility(View.VISIBLE);

            }

            // The panel and button are shown for both started states. The attendee count is filled
            // in but stays hidden.
            holder.eventlayout.setVisibility(View.VISIBLE);
            holder.aregoing.setVisibility(View.GONE);
            holder.eventbutton.setVisibility(View.VISIBLE);
            holder.aregoing.setText((int) detailList.get(position).getAttending() + " Are going");

            holder.eventbutton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                        Intent facebookAppIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("fb://event/" + detailList.get(position).getEventid()));
                        context.startActivity(facebookAppIntent);
                    } catch (PackageManager.NameNotFoundException e) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://www.facebook.com/" + detailList.get(position).getEventid()));
                        context.startActivity(browserIntent);
                    }

                }
            });

        } else if (detailList.get(position).getEventtype() == 2) {
            // Event type 2 shows only the upcoming badge, with no event panel or button. Event
            // types other than 0, 1 and 2 change no visibility, so the row keeps whatever the
            // recycled view last showed.
            holder.circle.setVisibility(View.GONE);
            holder.circle2.setVisibility(View.VISIBLE);
            holder.eventnow.setVisibility(View.GONE);
            holder.upcomingtxt.setVisibility(View.VISIBLE);
            holder.whiteLayout.setVisibility(View.GONE);

            holder.aregoing.setVisibility(View.GONE);
            holder.eventlayout.setVisibility(View.GONE);
            holder.eventbutton.setVisibility(View.GONE);
        }

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A row tap buzzes for 50 ms and opens DetailActivity. The distance extra is the
                // raw stored value, not the scaled figure shown on the row.
                Vibrator v1 = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                v1.vibrate(50);

                Intent myIntent = new Intent(context, DetailActivity.class);
                myIntent.putExtra("name", detailList.get(position).getName());
                myIntent.putExtra("id", detailList.get(position).getplaceid());
                myIntent.putExtra("picture", detailList.get(position).getImageurl());
                myIntent.putExtra("type", detailList.get(position).getType());

                double lat = detailList.get(position).getLat();
                double lon = detailList.get(position).getLon();

                Location locationB = new Location("");
                locationB.setLatitude(lat);
                locationB.setLongitude(lon);

                double distance = detailList.get(position).getdistance();
                myIntent.putExtra("distance", distance);
                myIntent.putExtra("lat", lat);
                myIntent.putExtra("lon", lon);
                myIntent.putExtra("closeHH", detailList.get(position).getHours());
                myIntent.putExtra("cover", detailList.get(position).getCoverurl());
                myIntent.putExtra("eventname", detailList.get(position).getEventtype());
                myIntent.putExtra("eventtype", detailList.get(position).getEventtype());
                myIntent.putExtra("eventstarted", detailList.get(position).getEventstarted());
                myIntent.putExtra("eventid", detailList.get(position).getEventid());
                myIntent.putExtra("eventstart", detailList.get(position).getEventstart());
                myIntent.putExtra("eventfinish", detailList.get(position).getEventend());
                myIntent.putExtra("eventname", detailList.get(position).getEventname());

                context.startActivity(myIntent);
            }
        });

        // The star is first reset to not favorited, because a recycled holder may still show the
        // previous place's state. It is set back to favorited only if a stored entry's "id" equals
        // this place's getplaceid().
        SharedPreferences prefs = context.getSharedPreferences("favorites", Context.MODE_PRIVATE);
        holder.isfavorited = false;
        holder.favButton.setBackground(ContextCompat.getDrawable(context, R.drawable.favorites_no));
        String value = prefs.getString("places", null);
        if (value != null) {
            try {
                // A malformed stored string fails to parse here; the error is logged and the row
                // stays shown as not favorited.
                holder.jsonArray = new JSONArray(prefs.getString("places", null));
                for (int i = 0; i < holder.jsonArray.length(); i++) {
                    if (holder.jsonArray.getJSONObject(i).getString("id").equals(detailList.get(position).getplaceid())) {
                        holder.isfavorited = true;
                        holder.favButton.setBackground(ContextCompat.getDrawable(context, R.drawable.favorites));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The click handler reads the prefs again, so favorites saved from other rows since this
        // row was bound are kept.
        holder.favButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Removing a favorite asks for confirmation. finalI captures the index of the
                // matching entry in the freshly read array, and the Yes handler removes that index
                // from holder.jsonArray.
                if (holder.isfavorited == true) {
                    try {
                        // The "[]" default makes a missing key parse to an empty array, so no
                        // dialog appears.
                        holder.jsonArray = new JSONArray(context.getSharedPreferences("favorites", Context.MODE_PRIVATE).getString("places", "[]"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    for (int i = 0; i < holder.jsonArray.length(); i++) {
                        try {
                            if (holder.jsonArray.getJSONObject(i).getString("id").equals(detailList.get(position).getplaceid())) {
                                final int finalI = i;
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                                alertDialogBuilder.setMessage("Do you want to remove this Favorite?");
                                alertDialogBuilder.setPositiveButton("Yes",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface arg0, int which) {

                                                mTracker.send(new HitBuilders.EventBuilder().setCategory("Event").setAction("Favorite Removed").build());

                                                // JSONArray.remove exists only from API 19 (KitKat);
                                                // older releases go through
                                                // Utils.removeJsonObjectAtJsonArrayIndex instead.
                                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                                                    holder.jsonArray.remove(finalI);
                                                } else {
                                                    try {
                                                        Utils.removeJsonObjectAtJsonArrayIndex(holder.jsonArray, finalI);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                String jsonStr = holder.jsonArray.toString();

                                                SharedPreferences prefs2 = context.getSharedPreferences("favorites", Context.MODE_PRIVATE);
                                                SharedPreferences.Editor editor2 = prefs2.edit();
                                                editor2.putString("places", jsonStr);
                                                // commit writes synchronously on the calling thread,
                                                // so the stored list is updated before the handler
                                                // goes on.
                                                editor2.commit();

                                                holder.isfavorited = false;
                                                // Only in FavoritesActivity is the item taken out of
                                                // detailList. updateList then refreshes the list and
                                                // closes the activity once no items remain.
                                                if (context instanceof FavoritesActivity) {
                                                    detailList.remove(position);
                                                    updateList(detailList);
                                                }
                                                holder.favButton.setBackground(ContextCompat.getDrawable(context, R.drawable.favorites_no));
                                            }
                                        });

                                alertDialogBuilder.setNegativeButton("Cancel",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface arg0, int which) {

                                            }
                                        });

                                alertDialogBuilder.create().show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    JSONObject jsonObject = new JSONObject();
                    try {

                        // Adding a favorite plays a short sound, buzzes for 50 ms and sends an
                        // event before the entry is built. The MediaPlayer releases itself when
                        // playback completes.
                        final MediaPlayer mp = MediaPlayer.create(context.getApplicationContext(), R.raw.smap);
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer player) {
                                player.release();
                            }
                        });
                        mp.start();

                        Vibrator vb = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        vb.vibrate(50);

                        mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Favorite Added").build());
                        // Stored entry shape: id, name, category, a location object with latitude
                        // and longitude, and category_list holding one object with the type as its
                        // name. lat and lon are the values captured when this row was bound.
                        jsonObject.put("id", detailList.get(position).getplaceid());
                        jsonObject.put("name", detailList.get(position).getName());
                        jsonObject.put("category", detailList.get(position).getType());
                        JSONObject locationObject = new JSONObject();
                        locationObject.put("latitude", lat);
                        locationObject.put("longitude", lon);
                        jsonObject.put("location", locationObject);
                        JSONObject categoryObject = new JSONObject();
                        categoryObject.put("name", detailList.get(position).getType());
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(categoryObject);
                        jsonObject.put("category_list", jsonArray);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    SharedPreferences prefs2 = context.getSharedPreferences("favorites", Context.MODE_PRIVATE);
                    String value = prefs2.getString("places", null);
                    // With no stored value a fresh array is started. If the stored value fails to
                    // parse, holder.jsonArray keeps whatever it last held and the entry is
                    // appended to that.
                    if (value == null) {
                        holder.jsonArray = new JSONArray();
                    } else {
                        try {
                            holder.jsonArray = new JSONArray(prefs2.getString("places", null));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The entry is appended without checking for duplicates. Setting isfavorited
                    // below is what sends the next tap on this row down the removal path instead.
                    holder.jsonArray.put(jsonObject);

                    String jsonStr = holder.jsonArray.toString();

                    SharedPreferences.Editor editor = prefs2.edit();
                    editor.putString("places", jsonStr);
                    editor.commit();

                    holder.isfavorited = true;
                    holder.favButton.setBackground(ContextCompat.getDrawable(context, R.drawable.favorites));
                }
            }
        });
        return view;
    }

    /**
     * Copies newlist into arrayList and notifies the ListView, which then reads getCount from
     * detailList again. When the copy is empty, the context is cast to FavoritesActivity and
     * finished. The call from the removal handler only happens inside an instanceof
     * FavoritesActivity check.
     */
    public void updateList(List<TheList> newlist) {
        arrayList.clear();
        arrayList.addAll(newlist);
        this.notifyDataSetChanged();
        if (arrayList.size() == 0) {
            ((FavoritesActivity) context).finish();
        }
    }

    public void removeView(Object position) {

    }
}
