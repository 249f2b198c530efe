/*
 * Renders BlogBean entries as blog_raw rows with the title, date, subtitle and a cover image
 * loaded through ImageLoader. Each newly inflated row gets a Holder as its tag caching its views,
 * and recycled rows take their Holder from that tag, so only new rows pay for the view lookups.
 */
package com.zenvarel.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvarel.R;
import com.zenvarel.model.BlogBean;
import com.zenvarel.utils.ImageLoader;

import java.util.ArrayList;

public class BlogAdapter1  extends ArrayAdapter<BlogBean> {
    ArrayList<BlogBean> drawerList;
    Context context;
    Typeface mFont, mFontBold;
    private ImageLoader imageLoader= new ImageLoader();

    public BlogAdapter1(@NonNull Context context,ArrayList<BlogBean> arrayList) {
        super(context, R.layout.blog_raw,arrayList);

        this.drawerList = arrayList;
        this.context=context;
    }
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView,@NonNull ViewGroup parent) {
        Holder holder = null;

        View rowView;
        // The bean is taken by position up front, since both the new and the reused row are filled
        // from it below.
        BlogBean data = drawerList.get(position);
        if (convertView == null) {
            holder = new Holder();
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.blog_raw, parent, false);

            holder.txtname = (TextView) rowView.findViewById(R.id.txtname);
            holder.readmore=(TextView) rowView.findViewById(R.id.readmore);
            holder.imageView=(ImageView) rowView.findViewById(R.id.imageView);
            holder.txt_date=(TextView) rowView.findViewById(R.id.txt_date);
            holder.txt_subtitle=(TextView) rowView.findViewById(R.id.txt_subtitle);




            rowView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
            rowView = convertView;
        }
        // Title, date and subtitle are rebound on every call, so a recycled row shows only the
        // current item's text.
        holder.txtname.setText(data.getBlogName());
        holder.txt_date.setText(data.getBlogdate());
        holder.txt_subtitle.setText(data.getSubtitle());
        // The launcher icon is set before the load, so a recycled row starts from a placeholder
        // rather than an older post's image.
        holder.imageView.setImageResource(R.mipmap.ic_launcher);
        imageLoader.loadUrlResultCache(context, holder.imageView, data.getImgurl());

        return rowView;

    }
    class Holder{
        TextView txtname;
        TextView txt_date;
        TextView txt_subtitle;
        TextView readmore;
        ImageView imageView;
    }

}
