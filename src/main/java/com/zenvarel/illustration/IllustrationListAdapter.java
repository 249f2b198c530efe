/*
 * Feeds a list of illustrations to a RecyclerView, where each cell shows the name and an image
 * loaded from the illustration's image value. The constructor decides which items are shown, and
 * each bound cell stores its position as a view tag. A tap sends that position to the
 * ItemClickListener registered through setClickListener, and the caller maps it back to an item.
 */
package com.zenvarel.illustration;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvarel.MainActivity;
import com.zenvarel.R;
import com.zenvarel.utils.ImageLoader;

import java.util.ArrayList;

public class IllustrationListAdapter extends RecyclerView.Adapter<IllustrationListAdapter.ViewHolder> {

    private ArrayList<Illustration> illustrationArrayList=new ArrayList<>();
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private Context context;
    private ItemClickListener mClickListener;


    private int id;
    // data is passed into the constructor
    public IllustrationListAdapter(Context context, ArrayList<Illustration> illustrationArrayList, int id) {
        this.context=context;
        // The inflater is taken from the static MainActivity.acty rather than the passed context,
        // so that static must be set before an adapter is built.
        this.inflater = LayoutInflater.from(MainActivity.acty);
        imageLoader=new ImageLoader();
        this.id=id;
        // An id of -1 means no filtering, and the adapter then keeps the caller's own list object,
        // so items appended to it appear after notifyDataSetChanged. Any other id copies only
        // matching entries into the adapter's own list; for example, id 7 over ids [3, 7, 9]
        // leaves one cell.
        if(id!=-1){
            for (int i=0;i<illustrationArrayList.size();i++){
               if(illustrationArrayList.get(i).id==id){
                   this.illustrationArrayList.add(illustrationArrayList.get(i));
               }
            }
        }else
        {
            this.illustrationArrayList=illustrationArrayList;
        }
    }

    // inflates the cell layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Cells reuse the brand_item layout, which must contain the tvName and ivImageView views
        // looked up in ViewHolder.
        View view = inflater.inflate(R.layout.brand_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views in each cell
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.onBindData(position, illustrationArrayList.get(position));
    }

    // total number of cells
    @Override
    public int getItemCount() {
        return illustrationArrayList.size();
    }

    public Illustration getItem(int i) {
        return illustrationArrayList.get(i);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View itemView;
        ImageView iv;
        TextView tvName;


        public ViewHolder(View p_itemView) {
            super(p_itemView);
            this.itemView = p_itemView;
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            iv = (ImageView) itemView.findViewById(R.id.ivImageView);
            itemView.setOnClickListener(this);
        }

        public void onBindData(int position, Illustration illustration) {
            // The tag is read back in onClick, so the reported position is the one from the last
            // bind of this recycled view.
            itemView.setTag(position);
            tvName.setText("" + illustration.name);
            // Resetting to the launcher icon first clears the picture that a recycled cell held
            // for an earlier item.
            iv.setImageResource(R.mipmap.ic_launcher);
            imageLoader.loadUrlResultSource(MainActivity.acty, iv, illustration.image);
        }

        @Override
        public void onClick(View view) {
            // Clicks are ignored until setClickListener has been called.
            if (mClickListener != null) {
                mClickListener.onItemClick((int) view.getTag());
            }
        }
    }

    // allows clicks events to be caught
    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
