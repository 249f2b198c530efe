/*
 * Shows a list of Brand entries as image-only rows from brand_item_new. Each brand's image is
 * loaded through ImageLoader after the launcher icon is set as a placeholder. Rows are recycled
 * through a Holder stored as the view tag, so the single ImageView lookup happens only when a row
 * is first inflated.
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

import com.zenvarel.R;
import com.zenvarel.brand.Brand;
import com.zenvarel.utils.ImageLoader;

import java.util.ArrayList;

public class AccessoryAdapter1 extends ArrayAdapter<Brand> {
    ArrayList<Brand> drawerList;
    Context context;
    private ImageLoader imageLoader = new ImageLoader();

    public AccessoryAdapter1(@NonNull Context context, ArrayList<Brand> arrayList) {
        // Because getView is overridden, visible rows come from brand_item_new. The layout given
        // here is what ArrayAdapter keeps for its own paths that are not overridden, such as
        // drop-down views.
        super(context, R.layout.accessories_listview_raw, arrayList);

        this.drawerList = arrayList;
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Holder holder = null;

        View rowView;
        Brand data = drawerList.get(position);
        if (convertView == null) {
            holder = new Holder();
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.brand_item_new, parent, false);
            holder.iv = (ImageView) rowView.findViewById(R.id.ivImageView);

            rowView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
            rowView = convertView;
        }


        holder.iv.setImageResource(R.mipmap.ic_launcher);
        // Reads the public image field directly; the icon set just before stays until the loader
        // replaces it.
        imageLoader.loadUrlResultCache(context, holder.iv, data.image);

        return rowView;

    }

    class Holder {


        ImageView iv;

    }
}
