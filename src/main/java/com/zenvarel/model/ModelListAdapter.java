/*
 * Feeds the models grid. Each cell shows a model's name and a placeholder drawable, which
 * ImageLoader then replaces using the model's image url. The adapter keeps no list of its own and
 * reads fragment.models on every count, bind and getItem, so after changing that list the fragment
 * must notify the adapter or attach a new one. Each item view stores its position as a tag when
 * bound, and a click passes that position to the registered ItemClickListener, which looks the
 * model up itself.
 */
package com.zenvarel.model;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvarel.MainActivity;
import com.zenvarel.R;
import com.zenvarel.utils.ImageLoader;

public class ModelListAdapter extends RecyclerView.Adapter<ModelListAdapter.ViewHolder> {
    private ModelListFragment fragment;
    private ImageLoader imageLoader;
    private LayoutInflater inflater;
    private ItemClickListener mClickListener;

    public ModelListAdapter(ModelListFragment fragment) {
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(MainActivity.acty);
        imageLoader = new ImageLoader();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.brand_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.onBindData(position, fragment.models.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the grid shows nothing before the first load instead of
        // failing.
        if (fragment.models != null && fragment.models.size() > 0) {
            return fragment.models.size();
        } else {
            return 0;
        }
    }

    public Model getItem(int position) {
        return fragment.models.get(position);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View itemView;
        TextView tvName;
        ImageView iv, ivSave;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            iv = (ImageView) itemView.findViewById(R.id.ivImageView);
            itemView.setOnClickListener(this);
        }

        public void onBindData(int pos, Model model) {
            // The tag is what onClick reports, so it is reset on every bind as recycled views move
            // to new positions.
            itemView.setTag(pos);
            tvName.setText(model.name + "");
            iv.setImageResource(R.drawable.ic_zenvarel);

            imageLoader.loadUrlResultCache(MainActivity.acty, iv, model.image);

        }

        @Override
        public void onClick(View v) {
            if (mClickListener != null) {
                mClickListener.onItemClick((Integer) v.getTag());
            }
        }
    }
}
