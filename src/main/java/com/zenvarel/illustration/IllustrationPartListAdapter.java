/*
 * Binds the owning IllustrationListFragment's illustrations_part list to brand_item rows that show
 * each part's name and image. Each of onBindViewHolder, getItemCount and getItem reads the list
 * live from the fragment, so the fragment must fill the list before the adapter is attached and
 * must notify the adapter after any change. Clicks travel through the row's view tag to the
 * optional ItemClickListener as a position.
 */
package com.zenvarel.illustration;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvarel.MainActivity;
import com.zenvarel.R;
import com.zenvarel.utils.ImageLoader;

public class IllustrationPartListAdapter extends RecyclerView.Adapter<IllustrationPartListAdapter.ViewHolder> {

    private IllustrationListFragment fragment;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    public IllustrationPartListAdapter(IllustrationListFragment fragment) {
        this.fragment = fragment;
        inflater = LayoutInflater.from(MainActivity.acty);
        imageLoader = new ImageLoader();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.brand_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position indexes straight into the fragment's current list, with no copy held here.
        holder.onBindData(position, fragment.illustrations_part.get(position));
    }

    @Override
    public int getItemCount() {
        return fragment.illustrations_part.size();
    }

    public Illustration_part getItem(int i) {
        return fragment.illustrations_part.get(i);
    }


    /**
     * Optional; while it is null, row clicks do nothing.
     */
    private ItemClickListener mClickListener;


    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iv;
        View itemView;
        TextView tvName;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            iv = (ImageView) itemView.findViewById(R.id.ivImageView);
            itemView.setOnClickListener(this);

        }

        public void onBindData(int position, Illustration_part part) {
            // The tag holds this row's current position and is refreshed each time a recycled view
            // is rebound, so onClick reports the right item.
            itemView.setTag(position);
            tvName.setText("" + part.name);
            // The row is reset to the launcher icon before the loader sets part.image, so a
            // recycled row does not keep the previous part's picture.
            iv.setImageResource(R.mipmap.ic_launcher);
            imageLoader.loadUrlResultSource(MainActivity.acty, iv, part.image);
        }

        @Override
        public void onClick(View v) {
            if (mClickListener != null)
                mClickListener.onItemClick((Integer) v.getTag());
        }
    }


    public interface ItemClickListener {
        void onItemClick(int position);
    }

}
