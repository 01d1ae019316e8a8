/*
 * Renders a list of MissionModel objects, one row per mission, with its name, start date and end
 * date taken from the model's getters. It takes a plain Context rather than an Activity and keeps
 * only the inflater obtained from it. Rows are reused when recycled, and all three text views are
 * set on every call.
 */
package com.valbevan.narwalk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbevan.narwalk.R;
import com.valbevan.narwalk.model.MissionModel;

import java.util.ArrayList;

public class MissionAdapter extends BaseAdapter{


    /**
     * The caller's list object is kept, not copied, so getCount and getView read its contents as
     * they are at each call.
     */
    ArrayList<MissionModel> missions;
    LayoutInflater inflater;

    public MissionAdapter(Context activity, ArrayList<MissionModel> missions) {
        this.missions = missions;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return missions.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, rather than the MissionModel at that index.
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
            v = inflater.inflate(R.layout.list_item_mission, null);
        }

        TextView missionName = (TextView) v.findViewById(R.id.missionName);
        TextView startDate = (TextView) v.findViewById(R.id.startDate);
        TextView endDate = (TextView) v.findViewById(R.id.endDate);

        // Each getter's value is shown exactly as returned; no date formatting happens here.
        missionName.setText(missions.get(position).getMissionName());
        startDate.setText(missions.get(position).getStartDate());
        endDate.setText(missions.get(position).getEndDate());

        return v;
    }
}
