/*
 * Binds each OrderHistory in the parent fragment's datas list to an order_history_item row. The
 * adapter reads the list live through the parent, so the item count and bound rows follow its
 * current contents. Tapping a row's download icon starts a DownloadOrder for the order id stored
 * in the icon's tag. Tapping anywhere else on the row opens OrderItemsFragment as a dialog for the
 * order bound to that row.
 */
package com.zenvarel.user;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvarel.MainActivity;
import com.zenvarel.R;
import com.zenvarel.utils.DateUtils;
import com.zenvarel.utils.DownloadOrder;

public class OrderHistoryListAdapter extends RecyclerView.Adapter<OrderHistoryListAdapter.ViewHolder> {
    private ItemClickListener mClickListener;
    private OrderHistoryFragment parent;
    private LayoutInflater inflater;
    private DateUtils dateUtils;

    public OrderHistoryListAdapter(OrderHistoryFragment parent) {
        this.parent = parent;
        // The inflater comes from the shared static activity, not from the RecyclerView's context.
        inflater = LayoutInflater.from(MainActivity.acty);
        dateUtils = new DateUtils();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.order_history_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The position indexes datas directly, since this list has no header row.
        holder.onBindData(position, parent.datas.get(position));
    }

    @Override
    public int getItemCount() {
        return parent.datas.size();
    }

    public OrderHistory getItem(int position) {
        return parent.datas.get(position);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View itemView;
        /**
         * Kept per holder so that onClick opens the order last bound to this recycled row.
         */
        OrderHistory data;
        TextView tvOrderNo;
        TextView tvDate;
        TextView tvQty;
        TextView tvTotal;
        TextView tvStatus;
        ImageView ivDownloadOrder;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tvOrderNo = (TextView) itemView.findViewById(R.id.tvOrderNo);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            tvQty = (TextView) itemView.findViewById(R.id.tvQty);
            tvTotal = (TextView) itemView.findViewById(R.id.tvTotal);
            tvStatus = (TextView) itemView.findViewById(R.id.tvStatus);
            ivDownloadOrder = (ImageView) itemView.findViewById(R.id.ivDownloadOrder);

        }

        public void onBindData(int position, OrderHistory data) {


            this.data = data;
            itemView.setOnClickListener(this);
            tvOrderNo.setText("" + data.order_no);
            try {
                // A date that does not parse leaves the field empty, not the recycled row's date.
                tvDate.setText("" + dateUtils.showDateFromat.format(dateUtils.datetimeServer.parse(data.date_order)));
            } catch (Exception e) {
                tvDate.setText("");
            }
            tvQty.setText("" + data.qty);
            // Plain total first; if order_line is null or empty, the exception below leaves this
            // text in place.
            tvTotal.setText("" + data.total_amount);
            try {
                // Uses the first line's currency symbol, so a symbol "$" with total 12.5 gives
                // "$12.5".
                tvTotal.setText(data.order_line.get(0).currency_symbol + data.total_amount);
            } catch (Exception e) {

            }
            tvStatus.setText("" + data.state);
            // The tag carries the order id as an Integer, which the cast in onClick unboxes.
            ivDownloadOrder.setTag(data.id);
            ivDownloadOrder.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {

            // The icon has its own id and listener, so it reaches the first case; taps on the row
            // itself fall to default.
            switch (v.getId()) {
                case R.id.ivDownloadOrder:
                    new DownloadOrder(MainActivity.acty, (int) v.getTag()).download();
                    break;

                default:
                    // Each tap creates a new dialog instance under the same tag.
                    new OrderItemsFragment(data).show(MainActivity.acty.getSupportFragmentManager(), "Order_history_detail");
                    break;
            }


        }
    }

    public interface ItemClickListener {
        void onItemClick(int pos);
    }
}
