/*
 * Lists activity entries, one row per description, and picks each row's icon from the type string
 * at the same index. The row count follows description, so type must be at least as long. A
 * recycled view is reused when the list supplies one. Both the icon and the text are reset on
 * every call, so no row shows a stale entry.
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

import java.util.List;

public class FriendsMissionAdapter extends BaseAdapter {
    LayoutInflater inflater;
    /**
     * Parallel to type, so index i of both lists describes the same entry.
     */
    List<String> description;
    List<String> type;
    Activity activity;

    public FriendsMissionAdapter(Activity activity, List<String> description, List<String> type) {
        this.description = description;
        this.type = type;
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return description.size();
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
            v = inflater.inflate(R.layout.list_friends_activity, null);
        }

        TextView ad = (TextView) v.findViewById(R.id.text_describe);
        ImageView imageView = (ImageView) v.findViewById(R.id.image_type);

        // Exact, case-sensitive matches choose the icon: "mission" gives rank_image, "profile"
        // gives path and "badge" gives badge. "rank" and any other value, such as "Mission" with a
        // capital, both fall to arrowup. A null type throws at the first equals call.
        if(type.get(position).equals("mission")){
            imageView.setImageResource(R.drawable.rank_image);
        }else if(type.get(position).equals("profile")){
            imageView.setImageResource(R.drawable.path);
        }else if(type.get(position).equals("badge")){
            imageView.setImageResource(R.drawable.badge);
        }else if(type.get(position).equals("rank")){
            imageView.setImageResource(R.drawable.arrowup);
        }else {
            imageView.setImageResource(R.drawable.arrowup);
        }
        ad.setText(description.get(position));

        return v;
    }
}
