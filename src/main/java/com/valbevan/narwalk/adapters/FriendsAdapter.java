/*
 * Shows one row per friend from four lists that share an index: image, name, category_name and
 * distance. The row count comes from name alone, so each other list must be at least that long or
 * getView fails with an index error. Each call fills every field of the row, whether fresh or
 * recycled. For the picture it uses either a bundled placeholder drawable or a Picasso download.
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

public class FriendsAdapter extends BaseAdapter {

    LayoutInflater inflater;

    Activity activity;

    List<String> image;
    List<String> name;
    List<String> distance;
    List<String> category_name;

    /**
     * Note the argument order: category_name comes before distance, while the fields are declared
     * the other way round.
     */
    public FriendsAdapter(Activity a, List<String> image, List<String> name, List<String> category_name, List<String> distance) {
        activity = a;
        this.image = image;
        this.name = name;
        this.distance = distance;
        this.category_name = category_name;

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

        // A layout is inflated only when the list supplies no recycled row; the reused row is safe
        // because every view is set again below.
        if (v == null) {
            v = inflater.inflate(R.layout.friends_list_item, null);
        }

        TextView ad = (TextView) v.findViewById(R.id.profile_name);
        TextView kateqoriya = (TextView) v.findViewById(R.id.profile_kind);
        TextView distances = (TextView) v.findViewById(R.id.distance_Text);
        ImageView imageView = (ImageView) v.findViewById(R.id.profile_image);

        ad.setText(name.get(position));
        kateqoriya.setText(category_name.get(position));
        // The distance string is shown with a literal suffix and is not parsed, so "3.5" displays
        // as "3.5 KM".
        distances.setText(distance.get(position)+" KM");

        // An empty image string selects the placeholder resource instead of a download. A null
        // entry would throw here, because equals is called on it.
        if(image.get(position).equals("")){
            imageView.setImageResource(R.drawable.profile_image_last);
        }else{

            Picasso.with(activity).load(image.get(position)).into(imageView);

        }

        return v;
    }
}
