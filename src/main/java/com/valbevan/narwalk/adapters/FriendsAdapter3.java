/*
 * Renders friend rows from five lists sharing one index: image, name, category_name, distance and
 * count, using the friends_list_item3 layout. Here the row count is taken from image, so name,
 * category_name, distance and count must each hold at least image.size() entries. Each getView
 * call reuses or inflates a row, then sets all five views. The picture is either a placeholder for
 * an empty string or a Picasso load.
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

public class FriendsAdapter3 extends BaseAdapter {

    LayoutInflater inflater;

    Activity activity;

    List<String> image;
    List<String> name;
    List<String> distance;
    List<String> category_name;
    List<String> count;

    /**
     * category_name is passed before distance, the reverse of the field declarations, and count
     * comes last.
     */
    public FriendsAdapter3(Activity a, List<String> image, List<String> name, List<String> category_name, List<String> distance, List<String> count) {
        activity = a;
        this.image = image;
        this.name = name;
        this.distance = distance;
        this.category_name = category_name;
        this.count = count;

        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Unlike the sibling friend adapters, the image list rather than name governs how many
        // rows exist.
        return image.size();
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

        if (v == null) {
            v = inflater.inflate(R.layout.friends_list_item3, null);
        }

        TextView ad = (TextView) v.findViewById(R.id.profile_name);
        TextView kateqoriya = (TextView) v.findViewById(R.id.profile_kind);
        TextView distances = (TextView) v.findViewById(R.id.distance_Text);
        ImageView imageView = (ImageView) v.findViewById(R.id.profile_image);
        TextView number = (TextView)v.findViewById(R.id.count);
        // The count text is copied as-is from the list.
        number.setText(count.get(position));

        ad.setText(name.get(position));
        kateqoriya.setText(category_name.get(position));
        // The distance is joined as a string, so "4" becomes "4 ND".
        distances.setText(distance.get(position)+" ND");

        // An empty string picks the bundled placeholder, and a null entry throws on equals.
        if(image.get(position).equals("")){
            imageView.setImageResource(R.drawable.profile_image_last);
        }else{

            Picasso.with(activity).load(image.get(position)).into(imageView);

        }

        return v;
    }
}
