/*
 * Grid version of the aftermarket spare-part list: fills accessories_gridview_raw cells with the
 * name, the currency-prefixed price and the image at getImageurl() of each AftermarketBean. A
 * cell's child views are cached in a Holder set as its tag on first inflation and reused whenever
 * the grid hands the cell back.
 */
package com.zenvarel.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvarel.R;
import com.zenvarel.model.AftermarketBean;
import com.zenvarel.utils.ImageLoader;

import java.util.ArrayList;

public class AftermarketSparepartGridAdapter extends ArrayAdapter<AftermarketBean> {
    ArrayList<AftermarketBean> drawerList;
    Context context;
    private ImageLoader imageLoader = new ImageLoader();
    public AftermarketSparepartGridAdapter(@NonNull Context context, ArrayList<AftermarketBean> arrayList) {
        super(context, R.layout.accessories_gridview_raw,arrayList);

        this.drawerList = arrayList;
        this.context=context;
    }
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Holder holder = null;

        View rowView;
        // The item is read by position before branching, because both the fresh and the recycled
        // cell are bound from it.
        AftermarketBean data = drawerList.get(position);
        if (convertView == null) {
            holder = new Holder();
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.accessories_gridview_raw, parent, false);

            holder.txtnm = (TextView) rowView.findViewById(R.id.txtnm);
            holder.txtprice=(TextView) rowView.findViewById(R.id.txtprice);
            holder.imageView=(ImageView) rowView.findViewById(R.id.imageView);


            rowView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
            rowView = convertView;
        }
        holder.txtnm.setText(data.getName());
        // No separator is inserted; for example, "$" and "40" show as "$40".
        holder.txtprice.setText(data.getCurrencySymbol()+data.getPrice());

        // Resetting to the launcher icon first keeps a reused cell from showing the part it held
        // before.
        holder.imageView.setImageResource(R.mipmap.ic_launcher);
        imageLoader.loadUrlResultCache(context, holder.imageView, data.getImageurl());

        return rowView;

    }
    class Holder{
        TextView txtnm;
        TextView txtprice;
        ImageView imageView;
        RelativeLayout rel_addtocart;



    }
}
