/*
 * Grid counterpart of the accessory list: binds AccessoriesBean items into
 * accessories_gridview_raw cells with the name, the symbol-prefixed price and an image loaded
 * through ImageLoader. A Holder tagged on each newly inflated cell keeps its child views, so
 * recycled cells are rebound without further findViewById calls.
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
import com.zenvarel.model.AccessoriesBean;
import com.zenvarel.utils.ImageLoader;

import java.util.ArrayList;

public class AccessoryGride_adapter extends ArrayAdapter<AccessoriesBean> {
    ArrayList<AccessoriesBean> drawerList;
    Context context;
    private ImageLoader imageLoader = new ImageLoader();
    public AccessoryGride_adapter(@NonNull Context context, ArrayList<AccessoriesBean> arrayList) {
        super(context, R.layout.accessories_gridview_raw,arrayList);

        this.drawerList = arrayList;
        this.context=context;
    }
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Holder holder = null;

        View rowView;
        // The item is fetched before the recycle check because both the new and the reused path
        // bind it below.
        AccessoriesBean data = drawerList.get(position);
        if (convertView == null) {
            holder = new Holder();
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.accessories_gridview_raw, parent, false);

            holder.txtnm = (TextView) rowView.findViewById(R.id.txtnm);
            holder.txtprice=(TextView) rowView.findViewById(R.id.txtprice);
            holder.imageView=(ImageView) rowView.findViewById(R.id.imageView);
            holder.rel_addtocart=(RelativeLayout) rowView.findViewById(R.id.rel_addtocart);


            rowView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
            rowView = convertView;
        }
        holder.txtnm.setText(data.getName());
        // For example, symbol "$" with price "9.5" shows "$9.5"; the text is the two getter
        // results joined as they are.
        holder.txtprice.setText(data.getCurrencySymbol()+data.getPrice());

        // The launcher icon is reset before the load, so a reused cell never starts from the image
        // of its earlier item.
        holder.imageView.setImageResource(R.mipmap.ic_launcher);
        imageLoader.loadUrlResultCache(context, holder.imageView, data.getImage());

        return rowView;

    }
    class Holder{
        TextView txtnm;
        TextView txtprice;
        ImageView imageView;
        RelativeLayout rel_addtocart;



    }
}
