/*
 * Backs an expandable list in which each AftermarketCategoryBean is a group headed by its name,
 * and the entries of its getChildList() are the child rows. Counts and items are read from the
 * lists on every call, so the adapter reflects the categories and their child lists as they stand
 * whenever the view asks. Group and child rows inflate group_heading and child_row only when no
 * view is passed in, and the TextView is looked up again on each bind.
 */
package com.zenvarel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zenvarel.R;
import com.zenvarel.model.AfterMarketChildBean;
import com.zenvarel.model.AftermarketCategoryBean;

import java.util.ArrayList;

public class ExpandListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<AftermarketCategoryBean> deptList;

    public ExpandListAdapter(Context context, ArrayList<AftermarketCategoryBean> deptList) {
        this.context = context;
        this.deptList = deptList;
    }

    /**
     * Looks up the group first and then indexes its child list; for example, (1, 3) returns the
     * fourth child of the second category. getChildView and getChildrenCount follow the same path.
     */
    public Object getChild(int groupPosition, int childPosititon) {
        ArrayList<AfterMarketChildBean> productList = deptList.get(groupPosition).getChildList();
        return productList.get(childPosititon);
    }

    /**
     * Ids are positions within the group, so child 0 of every group has id 0.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final AfterMarketChildBean detailInfo = (AfterMarketChildBean) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.child_row, null);
        }

        TextView childText = (TextView) convertView.findViewById(R.id.childItem);
        // Surrounding whitespace is trimmed only for display; the stored name is unchanged.
        childText.setText(detailInfo.getChildname().trim());



        return convertView;
    }

    public int getChildrenCount(int groupPosition) {

        ArrayList<AfterMarketChildBean> productList = deptList.get(groupPosition).getChildList();
        return productList.size();
    }

    public Object getGroup(int groupPosition) {
        return deptList.get(groupPosition);
    }

    public int getGroupCount() {
        return deptList.size();
    }

    /**
     * The group id is the position itself; for example, the third category gets id 2.
     */
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {



        AftermarketCategoryBean detailInfo = (AftermarketCategoryBean) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.group_heading, null);
        }

        TextView heading = (TextView) convertView.findViewById(R.id.heading);
        // The heading shows the category name trimmed of surrounding whitespace; the bean itself
        // is left as is.
        heading.setText(detailInfo.getName().trim());

        return convertView;
    }



    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


}
