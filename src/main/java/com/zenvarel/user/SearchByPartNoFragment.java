/*
 * Lets the user look up spare parts by part number and lists the matches in a RecyclerView whose
 * column widths are derived from the list width. onCreateView computes those widths and wires the
 * search button. A typed search, or a part number returned through onActivityResult, starts a Task
 * that fetches results off the UI thread, stores them in the shared sparepartses list and binds
 * them through PartListAdapter. Tapping a row calls onPartSelect, which copies that record into a
 * Spareparts object and shows it in a SparePartFragment dialog, guarded by a static flag on
 * IllustrationFragment.
 */
package com.zenvarel.user;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.Toast;

import com.zenvarel.MainActivity;
import com.zenvarel.R;
import com.zenvarel.illustration.IllustrationFragment;
import com.zenvarel.illustration.ProductPartNo;
import com.zenvarel.illustration.SparePartFragment;
import com.zenvarel.illustration.Spareparts;
import com.zenvarel.net.pojo.ListResponse;
import com.zenvarel.widget.ParentFragment;

import java.util.ArrayList;

public class SearchByPartNoFragment extends ParentFragment {

    EditText etPartNo;
    ImageButton ibSearch, ibCamera;

    TableLayout tlPart;
    RecyclerView rv;


    /**
     * Column widths in pixels, taken as tenths of wRv: part number 2.5, name 5, suggested quantity
     * 1 and price 1.5, which together make up the whole list width.
     */
    public int wName, wPartNo, wSugQ, wPrice;
    /**
     * List width in pixels; it stays 0 until a width is read from the view or from the display
     * metrics.
     */
    int wRv = 0;

    public SearchByPartNoFragment() {
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Keeps the host in the static MainActivity.acty, which all later code uses for context,
        // the API object and dialogs; a host that is not a MainActivity fails this cast with a
        // ClassCastException.
        MainActivity.acty = (MainActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_part_no, null);
        etPartNo = (EditText) view.findViewById(R.id.etPartNo);
        ibSearch = (ImageButton) view.findViewById(R.id.ibSearch);
        ibCamera = (ImageButton) view.findViewById(R.id.ibCamera);

        tlPart = (TableLayout) view.findViewById(R.id.tlPart);
        rv = (RecyclerView) view.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(MainActivity.acty));
        rv.invalidate();

        // Before the first layout pass getWidth usually returns 0, so the listener reads the width
        // again after layout and removes itself so this happens only once.
        wRv = rv.getWidth();
        try {
            ViewTreeObserver vto = rv.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        try {
                            rv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            wRv = rv.getWidth();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Width not known yet: fall back to the screen width minus a small margin
        if (wRv < 10) {
            boolean measured = true;
            try {
                DisplayMetrics metrics = new DisplayMetrics();
                MainActivity.acty.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                wRv = metrics.widthPixels;
            } catch (Exception e) {
                e.printStackTrace();
                measured = false;
            }
            if (measured) {
                try {
                    // Integer division comes first: on a 1080 px screen, 1080 / 100 = 10, and 10 *
                    // 2.78 = 27.8 truncates to 27, so wRv becomes 1053.
                    wRv = wRv - (int) ((wRv / 100) * 2.78);
                } catch (Exception e) {
                }
            }
        }

        try {
            // Continuing that example, wUnit = 105, which gives wPartNo 262, wName 525, wSugQ 105
            // and wPrice 157 after truncation.
            int wUnit = wRv / 10;
            wPartNo = (int) (wUnit * 2.5);
            wName = (int) ((double) wUnit * 5);
            wSugQ = (int) ((double) wUnit * 1);
            wPrice = (int) (wUnit * 1.5);
        } catch (Exception e) {
            e.printStackTrace();
        }


        ibSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lpartNo = etPartNo.getText().toString();

                // getText().toString() never yields null here, so only input shorter than 4
                // characters is rejected, with a toast and no request.
                if (lpartNo == null || lpartNo.length() < 4) {
                    MainActivity.acty.api.alertUtils.showToast(MainActivity.acty, R.string.at_least_4_digit_part_no, Toast.LENGTH_SHORT);
                } else {
                    MainActivity.acty.api.isShowInternetAlert = false;
                    if (MainActivity.acty.api.checkInternet())
                        new Task(false, lpartNo).execute();
                }

            }
        });

        ibCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        try {
            // getString can throw when the fragment is not attached, so the English title is set
            // as a fallback.
            MainActivity.acty.setTitle(getString(R.string.part_no_search));
        } catch (Exception ex) {
            MainActivity.acty.setTitle("Part Number Search");
        }

        return view;

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // A result with request code 2001 carries a part number in the "result" extra and
            // starts the same search with scan set to true.
            if (requestCode == 2001) {
                String partNO = data.getStringExtra("result");
                MainActivity.acty.api.isShowInternetAlert = false;
                if (MainActivity.acty.api.checkInternet())
                    new Task(true, partNO).execute();

            }
        }
    }

    @Override
    public void setMenuItems() {
    }


    ArrayList<ProductBySearch> sparepartses;

    /**
     * Shows the progress dialog on the UI thread, calls the API in doInBackground off the UI
     * thread, then hides the dialog and either stores the records or shows an error toast.
     */
    private class Task extends AsyncTask<Void, Void, ListResponse<ProductBySearch>> {
        String partNo = "";
        boolean scan = false;

        Task(boolean scan, String partNo) {
            this.partNo = partNo;
            this.scan = scan;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MainActivity.acty.api.pDialog.show();
        }

        @Override
        protected ListResponse<ProductBySearch> doInBackground(Void... voids) {
            return MainActivity.acty.api.getSparepartBySearch(scan, partNo);
        }

        @Override
        protected void onPostExecute(ListResponse<ProductBySearch> responses) {
            super.onPostExecute(responses);
            MainActivity.acty.api.pDialog.dissmiss();
            if (responses.status) {
                // Each successful search replaces the previous result list.
                sparepartses = responses.records;
                bindData();
            } else {
                MainActivity.acty.api.alertUtils.showToast(MainActivity.acty, R.string.error_try_again, Toast.LENGTH_SHORT);
            }
        }
    }


    private void bindData() {
        if (sparepartses != null && sparepartses.size() > 0) {
            // An empty ProductBySearch is inserted at index 0, which shifts every real record up
            // by one. A null or empty result leaves the previous adapter in place.
            sparepartses.add(0, new ProductBySearch());
            PartListAdapter ad = new PartListAdapter(this);
            rv.setAdapter(ad);

        }
    }


    /**
     * The position indexes sparepartses, including the placeholder at 0. The static flag is set
     * before the dialog is shown and is never cleared in this class, so while it stays true, later
     * taps open nothing.
     */
    public void onPartSelect(int position) {
        if (!IllustrationFragment.isOpenPart) {
            IllustrationFragment.isOpenPart = true;
            Spareparts part = new Spareparts();
            part.id = sparepartses.get(position).id;
            part.product_name = sparepartses.get(position).name;
            part.currency_symbol = sparepartses.get(position).currency_symbol;
            part.sugg_qty = sparepartses.get(position).sugg_qty;
            part.price = sparepartses.get(position).price;

            // The single part number is wrapped in a one-element list and given the same id as the
            // product.
            part.product_part_no = new ArrayList<ProductPartNo>();
            ProductPartNo ppNo = new ProductPartNo();
            ppNo.part_number = sparepartses.get(position).part_number;
            ppNo.id = sparepartses.get(position).id;
            part.product_part_no.add(ppNo);

            SparePartFragment sparePartFragment = new SparePartFragment(part);
            sparePartFragment.show(MainActivity.acty.getSupportFragmentManager(), "Sparepart_detail");
        }
    }

}
