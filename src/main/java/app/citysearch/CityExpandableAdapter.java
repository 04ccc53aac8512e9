/*
 * Lets an ExpandableListView show a list of CityGroup objects, with each group as a header row
 * showing the group's name and each of its City entries as a child row showing the displayed name
 * and an icon. Children are found by indexing the group's cities list, so group and child
 * positions map straight onto the held list. Group and child ids are their positions, and
 * hasStableIds reports true. Child rows are inflated fresh on every call and their icons are
 * fetched by Ion after the row is returned, while group rows reuse a recycled view when one is
 * passed in.
 */
package app.citysearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.map.model.City;
import app.map.model.CityGroup;

import com.koushikdutta.ion.Ion;

import com.seltevex.MeteoMaroc;
import com.seltevex.weather.jordan.R;

import java.util.ArrayList;

class CityExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Kept as the caller's list rather than a copy, so the counts and rows always reflect its
     * current contents.
     */
    private ArrayList<CityGroup> groups;

    public CityExpandableAdapter(Context context, ArrayList<CityGroup> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getCities().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the position within the group only, so children in different groups can share
        // an id.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored and a new row is inflated each time, attached to parent only for
        // layout parameters.
        convertView = inflater.inflate(R.layout.choiceslistrow, parent, false);
        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
        TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
        txtTitle.setText(((City) getChild(groupPosition, childPosition)).getDisplayedName());
        // Ion loads the icon into the ImageView after this method returns, using the application
        // context from MeteoMaroc rather than the adapter's context.
        Ion.with(MeteoMaroc.getAppContext()).load(((City) getChild(groupPosition, childPosition)).getIcon()).intoImageView(imgIcon);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getCities().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The id is the group's position, so it follows the list order rather than the group
        // itself.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        CityGroup group = (CityGroup) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null root the row's own root layout parameters are not resolved against the
            // parent.
            convertView = inflater.inflate(R.layout.group_item, null);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.group_name);
        tv.setText(group.getName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
