/*
 * Shows a table of spare parts for either a whole illustration or one illustration part, with the
 * isPart flag choosing which of data or dataPart is read. The constructors or, when those fields
 * are still null, onAttach supply the source list, model and illustration from the activity's api.
 * Each onStart rebuilds the table through bindParts, and a tapped row opens a detail dialog
 * through onPartSelect. All of these steps reach the host activity through the static
 * MainActivity.acty, which onAttach sets before any other callback here uses it.
 */
package com.zenvarel.illustration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zenvarel.MainActivity;
import com.zenvarel.R;
import com.zenvarel.model.Model;
import com.zenvarel.net.pojo.ObjectResponse;
import com.zenvarel.widget.ParentFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SparepartListFragment extends ParentFragment {

    private ProgressBar pb;

    private TextView tvModel, tvName;

    private TableLayout tlPart;
    /**
     * sparepartsesAll is the raw input; sparepartses holds the rows actually shown, and a row's
     * tag indexes into it, so it must stay the same list while those rows are on screen.
     */
    private ArrayList<Spareparts> sparepartses, sparepartsesAll;

    private Illustration data;
    private Illustration_part dataPart;

    private ScrollView sv;

    public ArrayList<Illustration> illustrations;

    private Model model;

    private boolean isPart;

    /**
     * Set only by the illustration constructor, so in part mode it stays empty and tvName shows
     * dataPart.name instead.
     */
    private String titleName = "";

    LayoutInflater inflater;

    /**
     * Used when the framework recreates the fragment; the fields are then empty until onAttach
     * copies fallbacks from the api.
     */
    public SparepartListFragment() {

    }

    @SuppressLint("ValidFragment")
    public SparepartListFragment(Illustration data, ArrayList<Spareparts> sparepartsesAll, Model model, boolean isPart, String titleName) {
        this.isPart = isPart;
        this.data = data;
        this.sparepartsesAll = sparepartsesAll;
        this.model = model;
        this.titleName = titleName;
    }

    @SuppressLint("ValidFragment")
    public SparepartListFragment(Illustration_part dataPart, ArrayList<Spareparts> sparepartsesAll, Model model, boolean isPart) {
        this.isPart = isPart;
        this.dataPart = dataPart;
        this.sparepartsesAll = sparepartsesAll;
        this.model = model;
    }

    /**
     * Sorts ascending by number parsed as an int, so "2", "10", "1" become 1, 2, 10 instead of the
     * string order 1, 10, 2. A null or non-numeric number throws inside compare; the exception is
     * swallowed and the list is then not fully sorted.
     */
    public static void sortMyEvents(ArrayList<Spareparts> objArray)
    {
        try {
            Collections.sort(objArray,new Comparator<Spareparts>(){

                @Override
                public int compare(Spareparts lhs, Spareparts rhs) {
                    return ((Integer.valueOf(Integer.parseInt(lhs.number))).compareTo((Integer.valueOf(Integer.parseInt(rhs.number)))));
                }
            });}catch (Exception e){}
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        MainActivity.acty = (MainActivity) activity;
        if (isPart) {
            if (dataPart == null && MainActivity.acty.api.illustratPart != null)
                dataPart = MainActivity.acty.api.illustratPart;
        } else {
            if (data == null && MainActivity.acty.api.illustration != null)
                data = MainActivity.acty.api.illustration;
        }
        if (sparepartsesAll == null && MainActivity.acty.api.sparepartses != null)
            sparepartsesAll = MainActivity.acty.api.sparepartses;

        if (model == null && MainActivity.acty.api.modelO != null)
            model = MainActivity.acty.api.modelO;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sparepart_list, null);

        tvModel = (TextView) view.findViewById(R.id.tvModel);
        tvName = (TextView) view.findViewById(R.id.tvName);

        tlPart = (TableLayout) view.findViewById(R.id.tlPart);

        sv = (ScrollView) view.findViewById(R.id.sv);

        pb = (ProgressBar) view.findViewById(R.id.pb);

        // The string concatenation shows "null" rather than failing when name is null.
        if (isPart)
            MainActivity.acty.setTitle("" + dataPart.name);
        else
            MainActivity.acty.setTitle("" + data.name);

        illustrations = new ArrayList<>();

        MainActivity.acty.drawerArrowDrawable.setColor(Color.WHITE);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        MainActivity.acty.ishome = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Called on every start, so returning to this screen rebuilds the whole table from
        // sparepartsesAll.
        bindParts();
    }

    @Override
    public void onResume() {
        super.onResume();
         }

    /**
     * The whole binding sits in one try, so any exception stops the remaining steps; it is logged
     * and the table is shown as far as it got.
     */
    private void bindParts() {

        try {

            sv.setVisibility(View.GONE);
            pb.setVisibility(View.VISIBLE);

            sparepartses = new ArrayList<>();

            // keep only one part per name and number
            for (Spareparts spareparts : sparepartsesAll) {
                boolean isNew = true;

                for (Spareparts kept : sparepartses) {
                    if (kept.product_name.equalsIgnoreCase(spareparts.product_name) && kept.number.equalsIgnoreCase(spareparts.number)) {
                        isNew = false;
                        break;
                    }
                }

                if (isNew)
                    sparepartses.add(spareparts);
            }


            if (isPart)
                tvName.setText("" + dataPart.name);
            else {
                tvName.setText(titleName);
                MainActivity.acty.setTitleSparepart(titleName);
            }

            String year = "";
            // With a year the line reads "name - year", and without one it reads just the name.
            if (model.year != null)
                year = " - " + model.year;

            tvModel.setText(model.name + year);

            sv.setVisibility(View.VISIBLE);
            pb.setVisibility(View.GONE);

            // Clears the rows from an earlier onStart, so the header and rows are not added twice.
            tlPart.removeAllViews();

            inflater = LayoutInflater.from(MainActivity.acty);

            TableRow row = (TableRow) inflater.inflate(R.layout.parts_list_header, null, false);
            // Item rows take ids 0..n-1, so NO_ID (-1) keeps the header apart from them.
            row.setId(View.NO_ID);

            tlPart.addView(row);

            // Only the online branch uses this sorted list; the offline branch replaces it below.
            sortMyEvents(sparepartses);

            if (MainActivity.acty.api.checkInternet()) {

                for (int i = 0; i < sparepartses.size(); i++) {
                    Spareparts d = sparepartses.get(i);
                    Log.e("d.product_name:::::", d.product_name);
                    row = (TableRow) inflater.inflate(R.layout.parts_list_item, null, false);
                    row.setId(i);

                    try {
                        ((TextView) row.findViewById(R.id.tvNo)).setText("" + d.number);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Shows the first part number only; an empty or null list throws, and the cell
                    // keeps its layout text.
                    try {
                        ((TextView) row.findViewById(R.id.tvPartNo)).setText("" + d.product_part_no.get(0).part_number);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        ((TextView) row.findViewById(R.id.tvName)).setText("" + d.product_name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        ((TextView) row.findViewById(R.id.tvSugQ)).setText("" + d.sugg_qty);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        ((TextView) row.findViewById(R.id.tvPrice)).setText(d.currency_symbol + d.price);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The tag is the index into sparepartses, and the click handler reads it back
                    // to pick the part.
                    row.setTag(i);
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int index = (int) v.getTag();
                            onPartSelect(index);
                        }
                    });

                    tlPart.addView(row);
                }
            } else {

                // Offline, the rows come from the local db by id and replace the deduplicated
                // list, so they are neither deduplicated nor sorted.
                if (isPart)
                    sparepartses = MainActivity.acty.api.db.getSpareParts(dataPart.id);
                else
                    sparepartses = MainActivity.acty.api.db.getSpareParts(data.id);


                for (int i = 0; i < sparepartses.size(); i++) {
                    row = (TableRow) inflater.inflate(R.layout.parts_list_item, null, false);
                    row.setId(i);

                    try {
                        ((TextView) row.findViewById(R.id.tvNo)).setText("" + sparepartses.get(i).number);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        ((TextView) row.findViewById(R.id.tvPartNo)).setText("" + sparepartses.get(i).product_part_no.get(0).part_number);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        ((TextView) row.findViewById(R.id.tvName)).setText("" + sparepartses.get(i).product_name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        ((TextView) row.findViewById(R.id.tvSugQ)).setText("" + sparepartses.get(i).sugg_qty);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        ((TextView) row.findViewById(R.id.tvPrice)).setText(sparepartses.get(i).currency_symbol + sparepartses.get(i).price);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    row.setTag(i);
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int index = (int) v.getTag();
                            onPartSelect(index);
                        }
                    });

                    tlPart.addView(row);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            sv.setVisibility(View.VISIBLE);
            pb.setVisibility(View.GONE);
        }
    }

    /**
     * The static IllustrationFragment.isOpenPart flag blocks a second dialog from quick repeated
     * taps; this method only sets it and never clears it.
     */
    private void onPartSelect(int position) {

        if (!IllustrationFragment.isOpenPart) {
            IllustrationFragment.isOpenPart = true;

            Spareparts spareparts = sparepartses.get(position);

            // Copies the illustration image onto the chosen part so the dialog can show it.
            // Online, the same object is also in sparepartsesAll, so the change persists there.
            if (isPart)
                spareparts.image = dataPart.image;
            else
                spareparts.image = data.image;
            new SparePartFragment(spareparts).show(MainActivity.acty.getSupportFragmentManager(), "Sparepart_detail");
        }

    }

    @Override
    public void setMenuItems() {

    }

    /**
     * Fetches the illustration's parts by data.id off the main thread and then appends one row per
     * part to tlPart. It needs data set and relies on the inflater field, which only bindParts
     * assigns, so it can run only after bindParts. It neither clears the table nor adds a header.
     */
    private class Task extends AsyncTask<Void, Void, ObjectResponse<SparePartResponse>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MainActivity.acty.api.pDialog.show();
        }

        @Override
        protected ObjectResponse<SparePartResponse> doInBackground(Void... params) {
            return MainActivity.acty.api.getSparepart(data.id);
        }

        @Override
        protected void onPostExecute(ObjectResponse<SparePartResponse> sparePartResponseObjectResponse) {
            super.onPostExecute(sparePartResponseObjectResponse);
            MainActivity.acty.api.pDialog.dissmiss();

            // When status is false the table is left as it was, and the progress dialog has
            // already been dismissed above.
            if (sparePartResponseObjectResponse.status) {
                sparepartses = sparePartResponseObjectResponse.record.parts;

                for (int i = 0; i < sparepartses.size(); i++) {
                    TableRow row = (TableRow) inflater.inflate(R.layout.parts_list_item, null, false);
                    row.setId(i);

                    try {
                        ((TextView) row.findViewById(R.id.tvNo)).setText("" + sparepartses.get(i).number);
                    } catch (Exception e) {
                    }

                    try {
                        ((TextView) row.findViewById(R.id.tvPartNo)).setText("" + sparepartses.get(i).product_part_no.get(0).part_number);
                    } catch (Exception e) {
                    }

                    try {
                        ((TextView) row.findViewById(R.id.tvName)).setText("" + sparepartses.get(i).product_name);
                    } catch (Exception e) {
                    }

                    try {
                        ((TextView) row.findViewById(R.id.tvSugQ)).setText("" + sparepartses.get(i).sugg_qty);
                    } catch (Exception e) {
                    }

                    try {
                        ((TextView) row.findViewById(R.id.tvPrice)).setText(sparepartses.get(i).currency_symbol + sparepartses.get(i).price);
                    } catch (Exception e) {
                    }

                    row.setTag(i);
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int index = (int) v.getTag();
                            onPartSelect(index);
                        }
                    });

                    tlPart.addView(row);
                }

            }
        }
    }

}
