/*
 * Shows one order's header fields, plus one card per order line, in a dialog. The constructor that
 * takes an OrderHistory stores it in the arguments under "data", and onCreateView reads it back
 * from there. onCreateView only finds the views; bindData fills them on every onResume. Each field
 * write is wrapped in its own try block, so a bad value or missing view skips only that field.
 */
package com.zenvarel.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zenvarel.MainActivity;
import com.zenvarel.R;
import com.zenvarel.utils.DateUtils;

public class OrderItemsFragment extends DialogFragment {
    private TextView tvOrderNo;
    private TextView tvDate;
    private TextView tvQty;
    private TextView tvStatus;
    private TextView tvTotal;
    private LinearLayout llItem;
    private DateUtils dateUtils;
    private TableLayout tlItem;
    /**
     * Set by the constructor, then replaced by the copy read from the arguments in onCreateView.
     */
    OrderHistory data;

    /**
     * The framework uses this constructor when it recreates the fragment; the order then comes
     * only from the arguments.
     */
    public OrderItemsFragment() {
    }

    public OrderItemsFragment(OrderHistory data) {
        this.data = data;
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        setArguments(args);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        MainActivity.acty = (MainActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_order_history_detail, null);
        // The order travels in the arguments, so a dialog restored after rotation has it too.
        data = (OrderHistory) getArguments().getSerializable("data");
        dateUtils = new DateUtils();

        tvOrderNo = (TextView) v.findViewById(R.id.tvOrderNo);
        tvDate = (TextView) v.findViewById(R.id.tvDate);
        tvQty = (TextView) v.findViewById(R.id.tvQty);
        tvTotal = (TextView) v.findViewById(R.id.tvTotal);
        tvStatus = (TextView) v.findViewById(R.id.tvStatus);
        llItem = (LinearLayout) v.findViewById(R.id.llItem);


        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binding on each resume fills the views again whenever the dialog returns to the
        // foreground.
        bindData();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }


    private void bindData() {
        // The outer catch keeps a null data, such as arguments without "data", from crashing; the
        // fields keep their inflated text.
        try {
            tvOrderNo.setText("" + data.order_no);
            // A date that does not parse leaves tvDate with its layout text.
            try {
                tvDate.setText("" + dateUtils.showDateFromat.format(dateUtils.datetimeServer.parse(data.date_order)));
            } catch (Exception e) {

            }
            tvQty.setText("" + data.qty);
            tvTotal.setText("" + data.total_amount);
            tvStatus.setText("" + data.state);

            // Clearing first means a second onResume rebuilds the cards instead of appending a
            // duplicate set.
            llItem.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(MainActivity.acty);

            LinearLayout v;

            // A null order_line shows the header fields with no cards.
            if (data.order_line!=null) {
                for (int i = 0; i < data.order_line.size(); i++) {
                    OrderItem orderItem = data.order_line.get(i);
                    // Inflated with a null root, so the root's layout attributes are not applied
                    // until addView adds it with default params.
                    v = (LinearLayout) inflater.inflate(R.layout.order_history_child_card, null, false);
                    try {
                        ((TextView) v.findViewById(R.id.tvPartNo)).setText("" + orderItem.partnumber);
                    } catch (Exception e) {

                    }
                    try {
                        ((TextView) v.findViewById(R.id.tvProduct)).setText("" + orderItem.product);
                    } catch (Exception e) {
                    }
                    try {
                        ((TextView) v.findViewById(R.id.tvName)).setText("" + orderItem.name);
                    } catch (Exception e) {

                    }
                    try {
                        ((TextView) v.findViewById(R.id.tvQty)).setText("" + orderItem.qty);
                    } catch (Exception e) {

                    }
                    // Concatenation turns a null symbol into "null", so null with price 4.5 shows
                    // "null4.5".
                    try {
                        ((TextView) v.findViewById(R.id.tvPrice)).setText("" + orderItem.currency_symbol + orderItem.price);
                    } catch (Exception e) {

                    }
                    llItem.addView(v);

                }
            }

        } catch (Exception e) {

        }


    }


}
