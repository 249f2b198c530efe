/*
 * Lists the user's past orders in a RecyclerView. onStart loads the list only while datas is null.
 * When online, the Task AsyncTask fetches it from the server behind a progress dialog; when
 * offline, it comes from the local database. Both paths store the list in datas and then call
 * bindData. The adapter reads datas through its parent reference and holds no copy, so the field
 * must be filled before the adapter is set.
 */
package com.zenvarel.user;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenvarel.MainActivity;
import com.zenvarel.R;
import com.zenvarel.net.pojo.ListResponse;
import com.zenvarel.widget.ParentFragment;

import java.util.ArrayList;

public class OrderHistoryFragment extends ParentFragment {
    private RecyclerView rv;
    ArrayList<OrderHistory> datas;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        MainActivity.acty = (MainActivity) activity;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_order_history, null);
        rv = (RecyclerView) v.findViewById(R.id.rv);
        MainActivity.acty.drawerArrowDrawable.setColor(Color.WHITE);
        rv.setLayoutManager(new LinearLayoutManager(MainActivity.acty));

        // getString throws when the fragment is not attached to a context, and the literal title
        // covers that case.
        try {
            MainActivity.acty.setTitle("" + getString(R.string.order_history));
        } catch (Exception e) {
            MainActivity.acty.setTitle("Order History");
        }

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        MainActivity.acty.api.isShowInternetAlert=false;
        // A list that survives from an earlier onStart of the same instance is reused, not fetched
        // again.
        if (datas==null) {
            // Load from server when online, otherwise from the local database
            if (MainActivity.acty.api.checkInternet()) {
                new Task().execute();
            } else {
                datas = MainActivity.acty.api.db.getOrderHistory();
                bindData();

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Nothing is bound while datas is null, so the adapter never calls size() on a null list.
     */
    private void bindData() {
        if (datas!=null) {
            OrderHistoryListAdapter mAdapter = new OrderHistoryListAdapter(this);
            rv.setAdapter(mAdapter);
        }
    }

    @Override
    public void setMenuItems() {

    }

    private class Task extends AsyncTask<Void, Void, ListResponse<OrderHistory>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown here and dismissed first in onPostExecute, so the dialog closes whether the
            // call succeeds or fails.
            MainActivity.acty.api.pDialog.show();
        }

        @Override
        protected ListResponse<OrderHistory> doInBackground(Void... params) {
            // Runs off the main thread; onPostExecute receives the result back on the main thread.
            return MainActivity.acty.api.getOrderHistory();
        }

        @Override
        protected void onPostExecute(ListResponse<OrderHistory> response) {
            super.onPostExecute(response);
            MainActivity.acty.api.pDialog.dissmiss();

            // When status is false, datas stays null and the toast is shown, so the next onStart
            // tries the fetch again.
            if (response.status) {
                datas = response.records;
                bindData();
            } else {
                MainActivity.acty.api.alertUtils.showToast(MainActivity.acty, R.string.error_try_again, Toast.LENGTH_SHORT);

            }
        }
    }
}
