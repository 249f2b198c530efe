/*
 * Renders BlogFilterBean entries as blog_filter_raw rows with the title, date, content text and an
 * image loaded through ImageLoader. Each new row stores a Holder with its views as its tag, and
 * recycled rows take the Holder back from the tag, so the view lookups happen once per inflated
 * row.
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
import com.zenvarel.model.BlogFilterBean;
import com.zenvarel.utils.ImageLoader;

import java.util.ArrayList;

public class BlogFilterAdapter  extends ArrayAdapter<BlogFilterBean> {
    ArrayList<BlogFilterBean> drawerList;
    Context context;
    Typeface mFont, mFontBold;
    private ImageLoader imageLoader= new ImageLoader();

    public BlogFilterAdapter(@NonNull Context context, ArrayList<BlogFilterBean> arrayList) {
        super(context, R.layout.blog_filter_raw,arrayList);

        this.drawerList = arrayList;
        this.context=context;
    }
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView,@NonNull ViewGroup parent) {
        Holder holder = null;

        View rowView;
        // Fetched before the recycle check because both branches bind the same item below.
        BlogFilterBean data = drawerList.get(position);
        if (convertView == null) {
            holder = new Holder();
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.blog_filter_raw, parent, false);

            holder.txtname = (TextView) rowView.findViewById(R.id.txtname);
            holder.blogfilter_image=(ImageView) rowView.findViewById(R.id.blogfilter_image);
            holder.txtdate=(TextView) rowView.findViewById(R.id.txtdate);
             holder.txt_content=(TextView) rowView.findViewById(R.id.txt_content);




            rowView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
            rowView = convertView;
        }
        holder.txtname.setText(data.getBlogFiltrName());
        holder.txtdate.setText(data.getBlogfilterDate());
        // The placeholder here is the ic_zenvarel drawable rather than the launcher icon. It is
        // set before the load so that a recycled row resets its image.
        holder.blogfilter_image.setImageResource(R.drawable.ic_zenvarel);
        holder.txt_content.setText(data.getBlogContent());

        imageLoader.loadUrlResultCache(context, holder.blogfilter_image, data.getBlogfilterUrl());

        return rowView;

    }
    class Holder{
        ImageView blogfilter_image;
        TextView txtname;
        TextView txtdate;
        TextView txt_content;
    }

}
