/*
 * Shows each AftermarketCategoryBean as a row from the home_raw layout, with the bean's name as
 * text and its image fetched from the bean's URL by an ImageLoader. getView reuses a recycled row
 * when the list offers one and keeps that row's looked-up child views in a Holder stored as the
 * view's tag. This means findViewById runs only when a row is first inflated.
 */
package com.zenvarel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvarel.R;
import com.zenvarel.model.AftermarketCategoryBean;
import com.zenvarel.utils.ImageLoader;

import java.util.ArrayList;

public class HomeAdapter extends ArrayAdapter<AftermarketCategoryBean> {
    /**
     * This is the same list given to super; getView reads rows from it directly rather than
     * through getItem.
     */
    ArrayList<AftermarketCategoryBean> drawerList;
    Context context;

    /**
     * One loader per adapter, shared by every row it draws.
     */
    private ImageLoader imageLoader = new ImageLoader();

    public HomeAdapter(Context context, ArrayList<AftermarketCategoryBean> res) {
        super(context, R.layout.home_raw, res);
        drawerList = res;
        this.context = context;
    }

    /**
     * Caches a row's child views so a recycled row skips findViewById.
     */
    class Holder {
        TextView txt_price,txtnm;
        ImageView imageView;
        RelativeLayout rel_addtocart;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Holder holder;
        final AftermarketCategoryBean bean = drawerList.get(position);
        // With no recycled row, inflate with attachToRoot false, since the list attaches the row
        // itself.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.home_raw, parent, false);
            holder.txtnm =(TextView)convertView.findViewById(R.id.txtnm);
            holder.imageView=(ImageView)convertView.findViewById(R.id.imageView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Text and image are set on every call, new or recycled, so a reused row never keeps its
        // earlier position's content.
        holder.txtnm.setText(bean.getName());
        imageLoader.loadUrlResultCache(context, holder.imageView, bean.getUrl());

        return convertView;
    }
}
