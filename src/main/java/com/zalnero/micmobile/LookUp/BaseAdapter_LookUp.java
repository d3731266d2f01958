/*
 * Shows row_object entries as rows with a part number, a notice and a checkbox that starts hidden,
 * so the user can tick parts and the ticked part numbers can be collected. showCheckbox flips
 * isLongPressed and redraws, which switches every row's checkbox between GONE and VISIBLE. getView
 * tags each checkbox with its current position, and the checkbox listener writes the new state
 * into the row_object at that tag, so ticks survive view recycling.
 * getmap_of_parts_for_get_price_comma_separated_format then walks the list and joins the part
 * numbers of the checked rows.
 */
package com.zalnero.micmobile.LookUp;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalnero.micmobile.R;

import java.util.ArrayList;

public class BaseAdapter_LookUp extends BaseAdapter {
    private Activity activity;
    private ArrayList<row_object> list_of_element;//map of parts
    private static LayoutInflater inflater = null;

    public BaseAdapter_LookUp(Activity a, ArrayList list_of_element) {
        activity = a;
        this.list_of_element = list_of_element;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return list_of_element.size();
    }

    public Object getItem(int position) {
        return list_of_element.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public void setlist_of_element(ArrayList<row_object> l){
        list_of_element = l;
    }

    public ArrayList<row_object> getlist_of_element(){
        return list_of_element;
    }

    /**
     * A comma is added only when parts is already non-empty. For checked "A1" and "B2" and an
     * unchecked "C3" the result is "A1,B2"; with nothing checked it is the empty string.
     */
    public String getmap_of_parts_for_get_price_comma_separated_format(){
        String parts = "";
        for (row_object row : list_of_element) {
            if(row.getchecked()==true) {
                if (!parts.equals("")) {
                    parts = parts + ",";
                }
                parts = parts + row.getpart_number().replaceAll("&nbsp;", "  ");
            }
        }
        return parts;
    }


    public void showCheckbox() {
        isLongPressed = !isLongPressed;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // inflate the layout
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.row_view, null);

            viewHolder = new ViewHolder();
            viewHolder.txt_ttlsm_row = convertView.findViewById(R.id.txt_ttlsm_row);
            viewHolder.txt_ttlcontact_row2 = convertView.findViewById(R.id.txt_ttlcontact_row2);
            viewHolder.ch_for_get_price = convertView.findViewById(R.id.ch_for_get_price);
            // The listener is attached once per inflated view rather than on every bind, so it
            // reads the row position from the tag instead of capturing it.
            viewHolder.ch_for_get_price.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int getPosition = (Integer) buttonView.getTag();
                    list_of_element.get(getPosition).setchecked(buttonView.isChecked()); // Set the value of checkbox to maintain its state.
                }
            });

            convertView.setTag(viewHolder);
            // Besides the holder, the three child views are also stored as keyed tags under their
            // own ids.
            convertView.setTag(R.id.txt_ttlsm_row, viewHolder.txt_ttlsm_row);
            convertView.setTag(R.id.txt_ttlcontact_row2, viewHolder.txt_ttlcontact_row2);
            convertView.setTag(R.id.ch_for_get_price, viewHolder.ch_for_get_price);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (isLongPressed == false) {
            viewHolder.ch_for_get_price.setVisibility(View.GONE);
        } else {
            viewHolder.ch_for_get_price.setVisibility(View.VISIBLE);
        }

        // The tag has to be set before setChecked below, because setChecked fires the listener,
        // which looks the row up by this tag. With a stale tag, a recycled view would write this
        // row's state into the row it showed before.
        viewHolder.ch_for_get_price.setTag(position); // This line is important.

        viewHolder.txt_ttlsm_row.setText(list_of_element.get(position).getpart_number().replaceAll("&nbsp;", "  "));
        viewHolder.txt_ttlcontact_row2.setText(list_of_element.get(position).getnotice().toString());
        // This restores the stored state. The listener it triggers writes the same value back into
        // this row.
        viewHolder.ch_for_get_price.setChecked(list_of_element.get(position).getchecked());

        return convertView;
    }

    /**
     * This replaces the whole list, so the checked states now come from the new row_objects.
     */
    public void updateResults(ArrayList<row_object> results2) {
        list_of_element = results2;
        //Triggers the list update
        notifyDataSetChanged();
    }

    static class ViewHolder {
        protected TextView txt_ttlsm_row;
        protected TextView txt_ttlcontact_row2;
        protected CheckBox ch_for_get_price;
    }

    /**
     * It starts false, so checkboxes stay hidden until showCheckbox is first called.
     */
    boolean isLongPressed;
}
