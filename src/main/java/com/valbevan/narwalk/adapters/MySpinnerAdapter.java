/*
 * Spinner adapter over a list of strings. It draws the closed selection with the spinner_item
 * layout and each open dropdown entry with spinner_item_popup. Both methods inflate a new view on
 * every call and set its text from items at the given position. The text view ids looked up must
 * therefore match the ones defined in each of the two layouts.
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

public class MySpinnerAdapter extends ArrayAdapter<String> {
    private Context context;
    private List<String> items, id;

    /**
     * items is passed to super, so ArrayAdapter's count and item lookup come from the same list
     * whose text is drawn.
     */
    public MySpinnerAdapter(Context context, int textViewResourceId, List<String> items, List<String> id) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
        this.id = id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot false, parent only provides layout parameters; the spinner attaches
        // the returned view itself.
        View view = layoutInflater.inflate(R.layout.spinner_item, parent, false);
        TextView spinner_item = (TextView)view.findViewById(R.id.spinner_item);
        spinner_item.setText(items.get(position));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView,ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // The popup rows use their own layout and a differently named text view id,
        // spinner_item_dropdown.
        View view = layoutInflater.inflate(R.layout.spinner_item_popup, parent, false);
        TextView spinner_item = (TextView)view.findViewById(R.id.spinner_item_dropdown);
        spinner_item.setText(items.get(position));
        return view;
    }
}
