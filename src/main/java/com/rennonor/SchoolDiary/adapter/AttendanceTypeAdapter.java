/*
 * Serves rows straight from the list it was given, without copying it. Changes to that list appear
 * once the owner calls notifyDataSetChanged. Each row shows the type name, and the row id is the
 * type's own id.
 */
package com.rennonor.SchoolDiary.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennonor.SchoolDiary.services.models.AttendanceTypesResponse;

import java.util.ArrayList;

/** The attendance types of one mode, one name a row, for the type picker of the attendance grid. */
public class AttendanceTypeAdapter extends BaseAdapter {
    private final Activity context;
    private final ArrayList<AttendanceTypesResponse> types;

    public AttendanceTypeAdapter(Activity context, ArrayList<AttendanceTypesResponse> types) {
        this.context = context;
        this.types = types;
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public Object getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A picker's item listeners get this as their id argument, so they can use the type id
        // without looking the item up.
        return types.get(position).getId();
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        // Inflates only when no recycled row is offered. A reused row just gets the new name.
        if (rowView == null) {
            rowView = context.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) rowView.findViewById(android.R.id.text1)).setText(types.get(position).getAttendanceType());
        return rowView;
    }
}
