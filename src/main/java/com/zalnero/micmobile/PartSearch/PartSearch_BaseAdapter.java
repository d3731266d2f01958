package com.zalnero.micmobile.PartSearch;

import android.app.Activity;

import com.zalnero.micmobile.LookUp.BaseAdapter2;

import java.util.ArrayList;

/**
 * The applications list of PartSearch: LookUp's BaseAdapter2 (title over notice), under the name
 * that PartSearch uses.
 */
public class PartSearch_BaseAdapter extends BaseAdapter2 {
    public PartSearch_BaseAdapter(Activity d, ArrayList FromMapTitle, ArrayList FromMapNotice) {
        super(d, FromMapTitle, FromMapNotice);
    }
}
