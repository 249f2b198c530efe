/*
 * Binds the cart rows held in CartFragment.datas to list items and turns each item edit into a
 * direct update of the cart table. Each ViewHolder shows one row's part number, name, price,
 * stored quantity and image. The plus and minus icons and typed quantities write the new qty to
 * the database and then call CartFragment.calculateTotal, so the totals follow every change.
 * Delete, after a confirmation dialog, removes the row from both the table and the shared list.
 * The adapter holds no list of its own and reads the fragment's datas by reference.
 */
package com.zenvarel.user;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarel.MainActivity;
import com.zenvarel.R;
import com.zenvarel.illustration.Spareparts;
import com.zenvarel.utils.AppAlertDialog;
import com.zenvarel.utils.ImageLoader;

public class CartListAdapter extends RecyclerView.Adapter<CartListAdapter.ViewHolder> {

    private CartFragment cartFragment;
    private LayoutInflater inflater;
    private ItemClickListener mClickListener;
    private ImageLoader imageLoader;
    Context context;

    /**
     * onItemClick receives the row's bind position, taken from the tag that onBindData puts on the
     * item's root view.
     */
    public interface ItemClickListener {
        void onItemClick(int id);
    }

    public CartListAdapter(CartFragment cartFragment,Context context) {
        this.cartFragment=cartFragment;
        this.inflater = LayoutInflater.from(MainActivity.acty);
        this.imageLoader=new ImageLoader();
        this.context=context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.cart_list_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Reads straight from the fragment's list, so the position must index datas as it stands
        // now.
        holder.onBindData(position,cartFragment.datas.get(position));
    }

    @Override
    public int getItemCount() {
        return cartFragment.datas.size();
    }

    public Spareparts getItem(int position) {
        return cartFragment.datas.get(position);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Spareparts spareparts;
        View itemView;
        TextView tvName,tvPartNo;
        EditText etQty;
        TextView tvPrice;
        ImageView ivImage;
        ImageView ivAdd,ivRemove,ivDelete;
        TextWatcher qtyWatcher;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView=itemView;

            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvPartNo=(TextView)itemView.findViewById(R.id.tvPartNo);
            tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
            etQty = (EditText) itemView.findViewById(R.id.etQty);
            ivImage = (ImageView) itemView.findViewById(R.id.ivImage);
            ivAdd=(ImageView)itemView.findViewById(R.id.ivAdd);
            ivRemove=(ImageView)itemView.findViewById(R.id.ivRemove);
            ivDelete=(ImageView)itemView.findViewById(R.id.ivDelete);

            itemView.setOnClickListener(this);
            ivAdd.setOnClickListener(this);
            ivRemove.setOnClickListener(this);
            ivDelete.setOnClickListener(this);
        }

        public void onBindData(int position,Spareparts spareparts) {
            this.spareparts=spareparts;
            // The root view is tagged with the position, while the icons and quantity field carry
            // the cart row id that onClick uses.
            itemView.setTag(position);


            tvPartNo.setText(""+spareparts.product_part_no.get(0).part_number);
            tvName.setText(""+spareparts.product_name);
            tvPrice.setText(spareparts.currency_symbol+spareparts.price);
            // The quantity is read from the table rather than the row object, so it reflects edits
            // made since datas was last loaded.
            etQty.setText(""+ MainActivity.acty.api.db.getInt("select qty from cart where id = ? ",new String[]{""+spareparts.id}));

            imageLoader.loadUrlResultCache(context,ivImage,spareparts.image);

            ivRemove.setTag(spareparts.id);
            ivAdd.setTag(spareparts.id);
            ivDelete.setTag(spareparts.id);
            etQty.setTag(spareparts.id);

            // Replacing the watcher on every bind keeps a single listener on the field, so a
            // recycled holder does not stack watchers.
            etQty.removeTextChangedListener(qtyWatcher);
            qtyWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Text that does not parse as an integer, such as an empty field, stores qty
                    // 0, which takes that row out of the subtotal.
                    int qty = 0;
                    try {
                        qty = Integer.parseInt(editable.toString());
                    } catch (Exception e) {
                    }
                    try {
                        // Uses the holder's current row, so the update goes to whichever row the
                        // holder is bound to when the text changes.
                        MainActivity.acty.api.db.execSQL("update cart set qty = " + qty + " where id = " + ViewHolder.this.spareparts.id);
                        cartFragment.calculateTotal();
                    } catch (Exception e) {
                    }
                    try {
                        // Keeps the cursor at the end of the field after each change.
                        etQty.setSelection(etQty.getText().length());
                    } catch (Exception e) {}
                }
            };
            etQty.addTextChangedListener(qtyWatcher);


        }

        /**
         * Deletes the row from the table, removes matching entries from the shared list while
         * notifying each removal, and then recomputes the totals.
         */
        public void onDelete(int productid){
            MainActivity.acty.api.db.execSQL("delete from cart where id = "+productid);
            for(int cnt=0;cnt<cartFragment.datas.size();cnt++){
                if(cartFragment.datas.get(cnt).id == productid){
                    cartFragment.datas.remove(cnt);
                    notifyItemRemoved(cnt);
                }
            }
            cartFragment.calculateTotal();
        }

        @Override
        public void onClick(View view) {
            try{
                // The tag holds the cart row id for the icons and the position for the item view.
                // If the cast or anything below throws, the outer catch drops the click.
                final int productID = (Integer) view.getTag();
                switch (view.getId()){
                    case R.id.ivAdd:

                        // A quantity text longer than three characters (for example "1000") blocks
                        // further increments and shows the error toast instead.
                        if(etQty.getText().toString().length() > 3){
                            Toast.makeText(context,context.getString(R.string.qty_errormsg),Toast.LENGTH_LONG).show();
                        }else {
                            MainActivity.acty.api.db.execSQL("update cart set qty = qty+1 where id = " + productID);
                            etQty.setText("" + MainActivity.acty.api.db.getInt("select qty from cart where id = ? ", new String[]{"" + productID}));
                            cartFragment.calculateTotal();
                        }
                        break;
                    case R.id.ivRemove:
                        // The decrement is clamped at 1: from 1 the row goes to 0, is reset to 1,
                        // and the field shows 1. Removing a row entirely needs the delete icon.
                        MainActivity.acty.api.db.execSQL("update cart set qty = qty-1 where id = "+productID);
                        if(MainActivity.acty.api.db.getInt("select qty from cart where id = ? ",new String[]{""+productID}) < 1){
                            MainActivity.acty.api.db.execSQL("update cart set qty = 1 where id = "+productID);
                        }
                        etQty.setText(""+MainActivity.acty.api.db.getInt("select qty from cart where id = ? ",new String[]{""+productID}));
                        cartFragment.calculateTotal();
                        break;
                    case R.id.ivDelete:
                        // Deletion waits for confirmation in the app's alert dialog; cancel does
                        // nothing.
                        MainActivity.acty.api.alertDialog.show(R.string.alert, R.string.want_delete,new AppAlertDialog.OnButtonClickEvent() {
                            @Override
                            public void onOkEvent() {
                                onDelete(productID);
                            }
                            @Override
                            public void onCancelEvent() {
                            }
                        });
                        break;
                    default:
                        if (mClickListener != null) mClickListener.onItemClick((Integer) view.getTag());
                }
            }catch (Exception e){}
        }
    }
}
