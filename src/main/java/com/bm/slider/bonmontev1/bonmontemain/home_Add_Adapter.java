package com.bm.slider.bonmontev1.bonmontemain;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

// SKELETON
public class home_Add_Adapter extends BaseAdapter {
    public home_Add_Adapter(MainActivityHome mainActivity, String[] addStr) {}
    public int getCount() { return 0; }
    public Object getItem(int position) { return position; }
    public long getItemId(int position) { return position; }
    public View getView(int position, View convertView, ViewGroup parent) { return null; }
}
