/*
 * Feeds a list widget one row per badge, pairing each caption in badgeName with the image location
 * at the same index in imageId. getView inflates the row layout only when no recycled view is
 * given. It then overwrites the caption and starts an asynchronous Picasso load into the row's
 * image, so a reused row is refilled for its new position.
 */
package com.valbevan.narwalk.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbevan.narwalk.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BadgeAdapter extends BaseAdapter{

    /**
     * Obtained once in the constructor from the activity's system services and reused for every
     * row.
     */
    LayoutInflater inflater;

    Activity activity;

    /**
     * Parallel to imageId, and its size alone sets the row count, so imageId must hold at least as
     * many entries or getView throws an index error.
     */
    List<String> badgeName;
    List<String> imageId;

    public BadgeAdapter(Activity activity, List<String> badgeName, List<String> imageId) {
        this.activity = activity;
        this.badgeName = badgeName;
        this.imageId = imageId;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return badgeName.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, rather than the badge data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            v = inflater.inflate(R.layout.list_item_badge, null);
        }

        TextView textBadge = (TextView)v.findViewById(R.id.text_badge);
        ImageView badge = (ImageView)v.findViewById(R.id.badge);

        textBadge.setText(badgeName.get(position));

        // Picasso binds the request to this ImageView, so a recycled row gets the image for its
        // current position.
        Picasso.with(activity).load(imageId.get(position)).into(badge);
        return v;
    }
}
