/*
 * Draws one row per friend from five lists read at one shared index: image, name, category_name,
 * distance and count. The row count comes from name, so each of the other read lists must be at
 * least that long. Rows use the friends_list_item2 layout, which adds a count field. Distances
 * carry a " ND" suffix rather than the " KM" used by FriendsAdapter.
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

public class FriendsAdapter2 extends BaseAdapter {

    LayoutInflater inflater;

    Activity activity;

    List<String> image;
    List<String> name;
    List<String> distance;
    List<String> category_name;
    List<String> count;
    List<Integer> id;


    /**
     * Argument order differs from field order: category_name precedes distance, and count follows
     * it.
     */
    public FriendsAdapter2(Activity a, List<String> image, List<String> name, List<String> category_name, List<String> distance, List<String> count, List<Integer> id) {
        activity = a;
        this.image = image;
        this.name = name;
        this.distance = distance;
        this.category_name = category_name;
        this.count = count;
        this.id = id;

        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return name.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // Inflation happens only when nothing is recycled. A reused row has all five views
        // overwritten below, so it keeps nothing from its previous friend.
        if (v == null) {
            v = inflater.inflate(R.layout.friends_list_item2, null);
        }

        TextView ad = (TextView) v.findViewById(R.id.profile_name);
        TextView kateqoriya = (TextView) v.findViewById(R.id.profile_kind);
        TextView distances = (TextView) v.findViewById(R.id.distance_Text);
        ImageView imageView = (ImageView) v.findViewById(R.id.profile_image);
        TextView number = (TextView)v.findViewById(R.id.count);
        // The count string is shown verbatim, with no number formatting.
        number.setText(count.get(position));

        ad.setText(name.get(position));
        kateqoriya.setText(category_name.get(position));
        // The distance is concatenated as text, so "12" displays as "12 ND".
        distances.setText(distance.get(position)+" ND");

        // An empty image string shows the placeholder drawable, and any other value is loaded by
        // Picasso. A null entry throws, because equals is called on it.
        if(image.get(position).equals("")){
            imageView.setImageResource(R.drawable.profile_image_last);
        }else{

            Picasso.with(activity).load(image.get(position)).into(imageView);

        }

        return v;
    }
}
