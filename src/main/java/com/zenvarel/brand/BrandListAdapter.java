/*
 * Draws each Brand as an image cell from brand_item_new and reports taps by position.
 * onBindViewHolder passes the position and brand to ViewHolder.onBindData, which stores the
 * position as the item view's tag. It then shows the launcher icon before ImageLoader fetches
 * brand.image. A tap reads that tag back and hands it to the single listener set through
 * setClickListener; with no listener set, taps do nothing. The public datas list lets callers turn
 * a reported position into a Brand.
 */
package com.zenvarel.brand;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvarel.R;
import com.zenvarel.utils.ImageLoader;

import java.util.ArrayList;

public class BrandListAdapter extends RecyclerView.Adapter<BrandListAdapter.ViewHolder> {

    /**
     * getItemCount and getItem read this list directly, so its size is the row count.
     */
    public ArrayList<Brand> datas;
    private LayoutInflater inflater;
    private ItemClickListener mClickListener;
    /**
     * One loader instance shared by every holder this adapter creates.
     */
    private ImageLoader imageLoader;
    private Context context;

    public BrandListAdapter(Context context, ArrayList<Brand> datas) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.datas = datas;
        imageLoader = new ImageLoader();
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.brand_item_new, parent, false);
        return new ViewHolder(view);
    }

    // binds the brand image in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.onBindData(position,datas.get(position));
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return datas.size();
    }

    public Brand getItem(int position) {
        return datas.get(position);
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iv;
        View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iv = (ImageView) itemView.findViewById(R.id.ivImageView);
            // Each holder is its own click listener, registered once when the view is created.
            itemView.setOnClickListener(this);
        }

        public void onBindData(int position, Brand brand) {
            // The tag is rewritten on every bind, so a recycled view reports its current position,
            // not the one it was first bound to.
            itemView.setTag(position);
            // Resetting to the launcher icon keeps a recycled cell from showing the previous
            // brand's image while the new one loads.
            iv.setImageResource(R.mipmap.ic_launcher);
            imageLoader.brndimageload(context, iv, brand.image);
        }

        @Override
        public void onClick(View view) {
            // The cast unboxes the Integer tag stored by onBindData.
            if (mClickListener != null) mClickListener.onItemClick((int) view.getTag());
        }
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // callback for clicks on a brand row
    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
