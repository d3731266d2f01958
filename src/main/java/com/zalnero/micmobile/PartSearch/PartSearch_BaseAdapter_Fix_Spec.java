/*
 * Adapts two parallel string lists to a list view, one row per position, showing the description
 * and the value found at the same index. The row count comes from descriptions alone, so values
 * must hold at least as many entries or getView fails at the first missing index. A recycled row
 * view is reused when one is passed in, and a new row is inflated only when none is given.
 */
package com.zalnero.micmobile.PartSearch;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnero.micmobile.R;

import java.util.ArrayList;

/**
 * The specs list of PartSearch: one row a spec, its description beside its value, where
 * PartSearch_BaseAdapter shows a title over a notice.
 */
public class PartSearch_BaseAdapter_Fix_Spec extends BaseAdapter {
    private Activity activity;
    private ArrayList<String> descriptions;
    private ArrayList<String> values;

    public PartSearch_BaseAdapter_Fix_Spec(Activity a, ArrayList<String> descriptions, ArrayList<String> values) {
        activity = a;
        this.descriptions = descriptions;
        this.values = values;
    }

    public int getCount() {
        return descriptions.size();
    }

    public Object getItem(int position) {
        // Returns the position itself rather than the strings at that position.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            vi = activity.getLayoutInflater().inflate(R.layout.part_search_spec_row, null);

        ((TextView) vi.findViewById(R.id.spec_description)).setText(descriptions.get(position));
        ((TextView) vi.findViewById(R.id.spec_value)).setText(values.get(position));
        return vi;
    }
}
