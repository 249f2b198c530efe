/*
 * Grid counterpart that draws each AftermarketCategoryBean with the home_raw layout, putting its
 * name in a text view and loading its URL into an image view through a per-adapter ImageLoader.
 * Inflated cells carry a Holder as their tag, so a cell the grid hands back for reuse is rebound
 * without new view lookups.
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

public class HomeGridviewAdapter extends ArrayAdapter<AftermarketCategoryBean> {
    /**
     * getView indexes this list directly; it is the list passed to the superclass as well.
     */
    ArrayList<AftermarketCategoryBean> drawerList;
    Context context;

    private ImageLoader imageLoader = new ImageLoader();

    public HomeGridviewAdapter(Context context, ArrayList<AftermarketCategoryBean> res) {
        super(context, R.layout.home_raw, res);
        drawerList = res;
        this.context = context;
    }

    class Holder {
        TextView txtprice,txtnm;
        ImageView imageView,img_addtocart;
        RelativeLayout rel_addtocart;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Holder holder;
        final AftermarketCategoryBean bean = drawerList.get(position);
        // A null convertView means the grid has no cell to reuse, so one is inflated and its
        // children looked up once.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.home_raw, parent, false);
            holder.txtnm =(TextView)convertView.findViewById(R.id.txtnm);
            holder.imageView=(ImageView)convertView.findViewById(R.id.imageView);
            convertView.setTag(holder);
        } else {
            // A reused cell already holds the Holder set when it was inflated.
            holder = (Holder) convertView.getTag();
        }
        // Both fields are rebound on each call so a reused cell shows only the current bean.
        holder.txtnm.setText(bean.getName());
        imageLoader.loadUrlResultCache(context, holder.imageView, bean.getUrl());

        return convertView;
    }
}
