/*
 * Feeds a ListView rows built from two parallel lists: each row_view shows the title entry at its
 * position in one TextView and the notice entry at the same position in another. The row count
 * comes from the title list alone, so the notice list needs at least as many entries.
 * updateResults swaps only the notice list and redraws.
 */
package com.zalnero.micmobile.LookUp;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnero.micmobile.R;

import java.util.ArrayList;

public class BaseAdapter2 extends BaseAdapter {
    private Activity activity;
    private ArrayList title;
    private ArrayList notice;
    private static LayoutInflater inflater = null;
    public BaseAdapter2(Activity d, ArrayList FromMapTitle, ArrayList FromMapNotice) {
        activity = d;
        title = FromMapTitle;
        notice = FromMapNotice;
        // The inflater is held in a static field, so each new instance replaces the one every
        // instance uses.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return title.size();
    }
    public Object getItem(int position) {
        return position;
    }
    public long getItemId(int position) {
        return position;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled view from the ListView is reused as is; a layout is inflated only when none
        // is passed in.
        if(convertView ==null)
            vi = inflater.inflate(R.layout.row_view, null);

        TextView ttlsm = vi.findViewById(R.id.txt_ttlsm_row);
        // The HTML "&nbsp;" entity is turned into two spaces, so "AB&nbsp;12" shows as "AB  12".
        String  str_ttlsm  = title.get(position).toString().replaceAll("&nbsp;","  ");
        if(str_ttlsm==null){ str_ttlsm = "";}
        ttlsm.setText(str_ttlsm);

        TextView ttlcontact = vi.findViewById(R.id.txt_ttlcontact_row2);
        String  str_ttlcontact  = notice.get(position).toString();
        if(str_ttlcontact==null){ str_ttlcontact = "";}
        ttlcontact.setText(str_ttlcontact);

        return vi;
    }
    public void updateResults(ArrayList results2) {
        //Triggers the list update
        notice = results2;
        // notifyDataSetChanged makes the ListView call getCount and getView again, which picks up
        // the new notice list.
        notifyDataSetChanged();
    }
}
