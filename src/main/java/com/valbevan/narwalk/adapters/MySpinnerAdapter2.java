/*
 * Spinner adapter over a list of strings. Its closed-state view uses the spinner_item layout and
 * its dropdown rows use spinner_item_popup. Each method inflates a fresh view per call, finds the
 * layout's text view and writes items at the position into it. The shown text therefore always
 * comes from the list handed to the constructor and shared with the ArrayAdapter superclass.
 */
package com.valbevan.narwalk.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valbevan.narwalk.R;

import java.util.List;

public class MySpinnerAdapter2 extends ArrayAdapter<String> {
    private Context context;
    private List<String> items, id;

    /**
     * The items list goes to super, so the count the spinner sees and the text drawn come from one
     * list.
     */
    public MySpinnerAdapter2(Context context, int textViewResourceId, List<String> items, List<String> id) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
        this.id = id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Passing parent with attachToRoot false applies its layout parameters without adding the
        // view; the spinner does the adding.
        View view = layoutInflater.inflate(R.layout.spinner_item, parent, false);
        TextView spinner_item = (TextView)view.findViewById(R.id.spinner_item);
        spinner_item.setText(items.get(position));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView,ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Dropdown entries use a separate layout whose text view id is spinner_item_dropdown, not
        // spinner_item.
        View view = layoutInflater.inflate(R.layout.spinner_item_popup, parent, false);
        TextView spinner_item = (TextView)view.findViewById(R.id.spinner_item_dropdown);
        spinner_item.setText(items.get(position));
        return view;
    }
}
