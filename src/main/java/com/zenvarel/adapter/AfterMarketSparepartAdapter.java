/*
 * Lists AftermarketBean spare parts in accessories_listview_raw rows, showing the name, the
 * currency-prefixed price and the image at getImageurl(). Unlike the other adapters, it rebinds
 * directly into convertView, inflates a row only when the list passes none, and keeps the current
 * item in a field instead of a local.
 */
package com.zenvarel.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvarel.R;
import com.zenvarel.model.AftermarketBean;
import com.zenvarel.utils.ImageLoader;

import java.util.ArrayList;

public class AfterMarketSparepartAdapter extends ArrayAdapter<AftermarketBean> {
    ArrayList<AftermarketBean> drawerList;
    Context context;
    private AftermarketBean data;
    private Dialog dialog;
    private ImageLoader imageLoader = new ImageLoader();
    EditText etQty;

    public AfterMarketSparepartAdapter(@NonNull Context context, ArrayList<AftermarketBean> arrayList) {
        super(context, R.layout.accessories_listview_raw, arrayList);

        this.drawerList = arrayList;
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Holder holder = null;


        // Because data is a field, every getView call overwrites it, so it always refers to the
        // last item bound.
        data = drawerList.get(position);
        if (convertView == null) {
            holder = new Holder();
            // Assigning the inflated row back to convertView lets one return statement serve both
            // the new and the recycled path.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.accessories_listview_raw, parent, false);

            holder.txtnm = (TextView) convertView.findViewById(R.id.txtnm);
            holder.txt_price = (TextView) convertView.findViewById(R.id.txt_price);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);


            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();

        }
        holder.txtnm.setText(data.getName());
        holder.txt_price.setText(data.getCurrencySymbol() + data.getPrice());

        // The placeholder is set before the image loads, so a recycled row does not begin with
        // another part's picture.
        holder.imageView.setImageResource(R.mipmap.ic_launcher);
        imageLoader.loadUrlResultCache(context, holder.imageView, data.getImageurl());

        return convertView;

    }



    class Holder {
        TextView txtnm;
        TextView txt_price;
        TextView txt_addtocart;
        ImageView imageView;
        RelativeLayout rel_addtocart;
    }
}
