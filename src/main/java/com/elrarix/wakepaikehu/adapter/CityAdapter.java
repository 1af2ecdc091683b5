/*
 * Feeds an expandable list from a list of CityList groups: group rows show the group name and
 * child rows the city name. Counts and items are read from the list on every call rather than
 * copied, so positions map straight into it.
 */
package com.elrarix.wakepaikehu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.bean.City;
import com.elrarix.wakepaikehu.bean.CityList;

import java.util.List;

/**
 * City picker: one group per CityList (its name as header), its cities as children.
 */
public class CityAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Held by reference, not copied; changing it changes what the adapter reports, and the view
     * shows that only after a refresh.
     */
    private List<CityList> list;

    public CityAdapter(Context context, List<CityList> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * The groups as given, so a click position can be mapped back to its City.
     */
    public List<CityList> getlist() {
        return list;
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<City> data = list.get(groupPosition).getData();
        // A group whose data is null reports no children, so the list never asks getChild for that
        // group, where getData().get would throw a NullPointerException.
        return data == null ? 0 : data.size();
    }

    @Override
    public CityList getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public City getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).getData().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Unique only within a group: child 0 of every group has id 0, and with hasStableIds false
        // the list does not rely on ids across refreshes.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Reuses a recycled row and inflates only when none is given; the name is set on both
        // paths, so a recycled row never keeps an old name.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_city_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.city_group_name)).setText(getGroup(groupPosition).getName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_city_child, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.city_child_name)).setText(getChild(groupPosition, childPosition).getName());
        return convertView;
    }

    // Every city row can be picked.
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
