/*
 * Lists part search results, one SearchPartnoBean per row, showing part number, name, suggested
 * quantity and price in the product_search_list_item layout. Rows follow the holder pattern: views
 * are looked up once on inflation and the Holder is kept as the row's tag for reuse. getView reads
 * the bean's fields directly from the list given to the constructor.
 */
package com.zenvarel.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvarel.R;
import com.zenvarel.model.SearchPartnoBean;

import java.util.ArrayList;

public class PartListAdapter1 extends ArrayAdapter<SearchPartnoBean> {
    /**
     * Same list object as the superclass holds; rows are fetched from it by position.
     */
    ArrayList<SearchPartnoBean> drawerList;
    Context context;
    Typeface mFont,mFontBold;
    public PartListAdapter1(Context context, ArrayList<SearchPartnoBean> res) {
        super(context, R.layout.product_search_list_item, res);
        drawerList = res;
        this.context = context;
    }

    class Holder {
        TextView tvPartNo,tvName,tvPrice,tvSugQ;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Holder holder;
        SearchPartnoBean bean = drawerList.get(position);
        // Inflate and look up all four text views only when no recycled row is supplied.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.product_search_list_item, parent, false);
            holder.tvPartNo = (TextView) convertView.findViewById(R.id.tvPartNo);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvSugQ = (TextView) convertView.findViewById(R.id.tvSugQ);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
            convertView.setTag(holder);
        } else {
            // Recycled rows bring back the Holder attached at inflation.
            holder = (Holder) convertView.getTag();
        }
        holder.tvPartNo.setText(bean.part_number);
        holder.tvName.setText(bean.name);
        // Joining with an empty string turns the value into its text form, so a number is shown as
        // digits instead of being taken as a string resource id by setText(int).
        holder.tvSugQ.setText(""+bean.sugg_qty);
        holder.tvPrice.setText(""+bean.price);
        return convertView;
    }
}
