/*
 * Shows the parts in the parent SearchByPartNoFragment's sparepartses list. Position 0 is a column
 * header and every later position is a part row. Each row sizes its four columns to widths the
 * parent supplies, so the header and the rows line up. On bind, a part row stores its position as
 * its view tag, and a tap hands that position to parent.onPartSelect. Because the header holds
 * position 0, the list's first element is counted but never shown.
 */
package com.zenvarel.user;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvarel.MainActivity;
import com.zenvarel.R;
import com.zenvarel.utils.ImageLoader;

public class PartListAdapter extends RecyclerView.Adapter<PartListAdapter.ViewHolder> {
    private SearchByPartNoFragment parent;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    public PartListAdapter(SearchByPartNoFragment parent) {
        this.parent = parent;
        inflater = LayoutInflater.from(MainActivity.acty);
        imageLoader = new ImageLoader();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        switch (viewType) {
            case 1:
                // The header inflates against the RecyclerView so its layout params apply; part
                // rows use a null root, so their root layout attributes are dropped.
                view = inflater.inflate(R.layout.serach_product_list_header, parent, false);
                break;
            default:
                view = inflater.inflate(R.layout.product_search_list_item, null, false);
                break;
        }

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 1:
                // The header gets no data, so it never receives a position tag.
                break;
            default:
                holder.onBindData(position, parent.sparepartses.get(position));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return parent.sparepartses.size();
    }

    public ProductBySearch getItem(int position) {
        return parent.sparepartses.get(position);
    }

    // Position 0 is the header row (type 1), all others are part rows (type 2)
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        } else {
            return 2;
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View itemView;
        TextView tvPartNo;
        TextView tvName;
        TextView tvSugQ;
        TextView tvPrice;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvPartNo = (TextView) itemView.findViewById(R.id.tvPartNo);
            tvSugQ = (TextView) itemView.findViewById(R.id.tvSugQ);
            tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);

            this.itemView.getTag(0);

            this.itemView.setOnClickListener(this);

            // A view missing from the inflated layout throws here, and the catch stops the sizing
            // at that column.
            try {
                tvName.getLayoutParams().width = parent.wName;
                tvName.invalidate();
                tvPartNo.getLayoutParams().width = parent.wPartNo;
                tvPartNo.invalidate();
                tvSugQ.getLayoutParams().width = parent.wSugQ;
                tvSugQ.invalidate();
                tvPrice.getLayoutParams().width = parent.wPrice;
                tvPrice.invalidate();
            } catch (Exception e) {

            }
        }

        public void onBindData(int position, ProductBySearch data) {

            // Storing the position in the tag lets onClick find the row without a reference to the
            // adapter.
            itemView.setTag(position);

            try {
                tvPartNo.setText("" + data.part_number);
            } catch (Exception e) {
            }
            try {
                tvName.setText("" + data.name);

            } catch (Exception e) {
            }
            try {
                tvSugQ.setText("" + data.sugg_qty);

            } catch (Exception e) {

            }
            try {
                // The symbol and price concatenate, so "€" with 9.5 gives "€9.5".
                tvPrice.setText("" + data.currency_symbol+data.price);

            } catch (Exception e) {

            }
        }


        @Override
        public void onClick(View v) {
            try {
                // The header's tag is null, so unboxing fails here and the catch drops the tap;
                // the check below also excludes position 0.
                int position = (int) v.getTag();
                if (position > 0) {
                    parent.onPartSelect(position);
                }
            } catch (Exception e) {
            }
        }
    }
}
