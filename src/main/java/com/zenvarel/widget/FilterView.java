/*
 * Drives the filter drawer's cascading pickers. Picking a brand loads that brand's models and
 * years in the background. Picking a year narrows the model list, and picking a model loads its
 * illustrations. Every spinner list keeps a placeholder entry at index 0, so a selected position
 * above zero maps to a real item and position 0 clears the matching field. Apply needs a model or
 * a part number; it then stores the chosen values on `acty.api` and opens an illustration list
 * fragment. Reset drops the selections and empties the dependent lists.
 */
package com.zenvarel.widget;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.zenvarel.MainActivity;
import com.zenvarel.R;
import com.zenvarel.brand.Brand;
import com.zenvarel.illustration.FilterInputPojo;
import com.zenvarel.illustration.Illustration;
import com.zenvarel.illustration.IllustrationListFragment;
import com.zenvarel.illustration.IllustrationListFragmentFilter;
import com.zenvarel.model.Model;
import com.zenvarel.model.ModelResponse;
import com.zenvarel.net.pojo.ListResponse;
import com.zenvarel.net.pojo.ObjectResponse;

import java.util.ArrayList;

public class FilterView {
    MainActivity acty;
    private ArrayList<Brand> filterBrands = new ArrayList<>();
    /**
     * Holds every model fetched for the selected brand. `filterModels` is built from it by year
     * and also carries the placeholder, so this list must stay free of placeholders.
     */
    private ArrayList<Model> filterModelsOrginal = new ArrayList<>();
    private ArrayList<Model> filterModels = new ArrayList<>();
    private ArrayList<Illustration> filterIllustration = new ArrayList<>();
    /**
     * After `bindFilterYear` runs, index 0 is the "select year" placeholder and the rest are the
     * years from the last successful model load.
     */
    private ArrayList<String> filterYears = new ArrayList<>();

    /**
     * A null selection means the spinner shows its placeholder. `Task` reads these fields, and
     * Apply packs them into a `FilterInputPojo`.
     */
    private Brand filterBrand;
    private Model filterModel;
    private Illustration filterIllus;
    private String partNo;
    private String chasisNo;

    private ProgressBar pb;
    private LinearLayout llBtn;
    private Spinner spBrand;
    private Spinner spModel;
    private Spinner spYear,spillustration;
    private EditText edPartNumber;
    private EditText edChasisNumber;
    private Button btnReset;
    private Button btnApply;

    /**
     * Looks up the views in the first header of `acty.nav_filter` and wires the two buttons. The
     * spinners get their adapters later, when `bindFilterBrand` and the loads run.
     */
    public FilterView(final MainActivity acty) {
        this.acty = acty;

        View v = acty.nav_filter.getHeaderView(0);
        pb = v.findViewById(R.id.pb);
        llBtn = v.findViewById(R.id.llBtn);
        spBrand = v.findViewById(R.id.spBrand);
        spModel = v.findViewById(R.id.spModel);
        spYear = v.findViewById(R.id.spYear);
        spillustration = v.findViewById(R.id.spillustration);
        edPartNumber = v.findViewById(R.id.edPartNumber);
        edChasisNumber = v.findViewById(R.id.edChasisNumber);
        btnReset = v.findViewById(R.id.btnReset);
        btnApply = v.findViewById(R.id.btnApply);
        btnReset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Each reset step has its own try, so a failure in one step is logged and the
                // later steps still run.
                try {
                    // Reset never nulls `filterBrand` itself. Moving the brand spinner to its
                    // placeholder lets the brand listener clear it and reset the year spinner.
                    spBrand.setSelection(0);
                }catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    // The year, model and illustration spinners get fresh empty lists and new
                    // adapters, so they show no entries until a brand and model are picked again.
                    filterYears = new ArrayList<>();
                    spYear.setAdapter(new ArrayAdapter<>(acty, R.layout.tv_lite, filterYears));
                }catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    filterModel = null;
                    filterModels = new ArrayList<>();
                    spModel.setAdapter(new ArrayAdapter<>(acty, R.layout.tv_lite, filterModels));
                }catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    filterIllus = null;
                    filterIllustration = new ArrayList<>();
                    spillustration.setAdapter(new ArrayAdapter<>(acty, R.layout.tv_lite, filterIllustration));
                }catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    edPartNumber.setText("");
                    edChasisNumber.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        btnApply.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                partNo = edPartNumber.getText().toString();
                chasisNo = edChasisNumber.getText().toString();
                if (partNo!=null){
                    // Empty text becomes null, so the check below and the fragment choice in
                    // `onPostExecute` treat a blank field as no part number.
                    if (partNo.length()==0) partNo = null;
                }
                boolean canFilter = true;
                // Either a model or a part number must be given. For example, a brand chosen with
                // the model left on its placeholder and a blank part field shows the toast and
                // starts no task.
                if (filterModel==null && partNo==null) {
                    acty.api.alertUtils.showToast(acty, R.string.filter_model_part_required,Toast.LENGTH_SHORT);
                    canFilter = false;
                }
                if (canFilter){
                    acty.api.isShowInternetAlert = false;
                    if (acty.api.checkInternet()) {
                        // Type 4 does no network work. Its `onPostExecute` builds the filter input
                        // on the UI thread once the progress bar and buttons have been toggled.
                        new Task(4).execute();
                        acty.drawer.closeDrawer(Gravity.END);
                    }
                }
            }
        });
    }

    public void bindFilterBrand(){
        filterBrands = acty.api.brands;
        // Copies only `id` and `name` into new `Brand` objects, so inserting the placeholder below
        // changes this list and not `acty.api.brands`.
        filterBrands = new ArrayList<>();
        for (Brand val : acty.api.brands){
            Brand v = new Brand();
            v.id = val.id;
            v.name = val.name;
            filterBrands.add(v);
        }
        Brand v = new Brand();
        try {
            v.name = acty.getString(R.string.select_brand);
        } catch (Exception e) {
            v.name = "Select brand";
        }
        // The placeholder carries only a name. Any other field of it keeps its default value, so
        // it is never used as a real brand.
        filterBrands.add(0,v);
        ArrayAdapter dataAdapter = new ArrayAdapter<>(acty,
                R.layout.tv_lite, filterBrands);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spBrand.setAdapter(dataAdapter);
        spBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // A real brand starts a type 2 load. Position 0 clears the brand and moves the
                // year spinner back to its placeholder text.
                if (position>0){
                    filterBrand = filterBrands.get(position);
                    new Task(2).execute();
                } else {
                    filterBrand = null;
                    try {
                        selectYear(acty.getString(R.string.select_year));
                    } catch (Exception e) {
                        selectYear("select year");
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    /**
     * Scans for a brand with the same `id`, and the last match wins. With no match, position 0 is
     * selected, and the brand listener then treats that as no brand. Any exception, such as a null
     * `val` when the list is not empty, is only logged.
     */
    public void selectBrand(final Brand val) {
        try {
            int position = 0;
            if (filterBrands != null) {
                for (int i = 0; i < filterBrands.size(); i++) {
                    if (val.id == filterBrands.get(i).id) {
                        position = i;
                    }
                }
            }
            spBrand.setSelection(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindFilterYear() {
        // `filterYears` here is the year list taken from the model response, or null if the
        // response had none.
        if (filterYears == null) filterYears = new ArrayList<>();
        try {
            // The placeholder is inserted into that list itself, so index 0 is no longer a real
            // year.
            filterYears.add(0, acty.getString(R.string.select_year));
        } catch (Exception e) {
            filterYears.add(0, "select year");
        }
        ArrayAdapter dataAdapter = new ArrayAdapter<>(acty,R.layout.tv_lite, filterYears);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spYear.setAdapter(dataAdapter);
        spYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (position>0){
                    filterModels = new ArrayList<>();
                    // Keeps the models whose `year` matches the picked text, ignoring case. For
                    // example, with models from 2019, 2020 and 2020, picking "2020" leaves those
                    // two, and `bindFilterModel` then shows three entries counting the
                    // placeholder.
                    String curYear = filterYears.get(position);
                    for (Model v : filterModelsOrginal){
                        if(v.year.equalsIgnoreCase(curYear)){
                            filterModels.add(v);
                        }
                    }
                } else {
                    // A shallow copy is taken because `bindFilterModel` inserts its placeholder
                    // into `filterModels`. Without the copy, each rebind would add another
                    // placeholder to the front of the full list.
                    filterModels = (ArrayList<Model>)filterModelsOrginal.clone();
                }
                bindFilterModel();
            }
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Selects the last entry equal to `year`, ignoring case, or position 0 if none matches. The
     * brand listener passes the placeholder text here, which lands on index 0.
     */
    public void selectYear(String year) {
        try {
            int position = 0;
            if (filterYears != null) {
                for (int i = 0; i < filterYears.size(); i++) {
                    if (year.equalsIgnoreCase(filterYears.get(i))) {
                        position = i;
                    }
                }
            }
            spYear.setSelection(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepends the "select model" entry to whatever the year listener left in `filterModels`, then
     * rebinds the model spinner.
     */
    private void bindFilterModel() {
        if (filterModels == null) filterModels = new ArrayList<>();
        Model v = new Model();
        try {
            v.name = acty.getString(R.string.select_model);
        } catch (Exception e) {
            v.name = "Select model";
        }
        filterModels.add(0,v);
        ArrayAdapter dataAdapter = new ArrayAdapter<>(acty,R.layout.tv_lite, filterModels);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spModel.setAdapter(dataAdapter);
        spModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (position>0) {
                    // A real model starts a type 3 load of its illustrations. `filterModels` must
                    // still be the list the adapter shows, or this index would pick the wrong
                    // model.
                    filterModel = filterModels.get(position);
                    new Task(3).execute();
                } else {
                    filterModel = null;
                    try {
                        // The old illustrations stay in the list. Moving that spinner to its
                        // placeholder makes its listener clear `filterIllus`, so no illustration
                        // of an unselected model is sent by Apply.
                        if (filterIllustration != null && filterIllustration.size()>0) {
                            spillustration.setSelection(0);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    /**
     * Works like `selectBrand`: the last model with a matching `id` is selected, or the
     * placeholder when none matches, and exceptions are only logged.
     */
    public void selectModel(Model model) {
        try {
            int position = 0;
            if (filterModels != null) {
                for (int i = 0; i < filterModels.size(); i++) {
                    if (model.id == filterModels.get(i).id) {
                        position = i;
                    }
                }
            }
            spModel.setSelection(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after an illustration load has replaced filterIllustration with the fetched list, or
     * with an empty one when it failed.
     */
    private void bindFilterillustraton(){
        // A load that reported success but carried null records still gets a list here, one
        // holding only the placeholder.
        if (filterIllustration == null) filterIllustration = new ArrayList<>();
        Illustration v = new Illustration();
        try {
           v.name = acty.getString(R.string.illustration);
        } catch (Exception e) {
            v.name = "Select illustration";
        }
        // The logged size below counts this placeholder, so a model with two illustrations logs 3.
        filterIllustration.add(0,v);
        Log.e("filterIllusSIZE:::",String.valueOf(filterIllustration.size()));
        ArrayAdapter dataAdapter = new ArrayAdapter<>(acty,
                R.layout.tv_lite,filterIllustration);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spillustration.setAdapter(dataAdapter);
        spillustration.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (position>0) {
                    filterIllus = filterIllustration.get(position);
                    Log.e("filterIllusPosition:::",String.valueOf(filterIllustration.get(position)));
                } else {
                    filterIllus = null;
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    /**
     * `type` picks the job: 2 loads models and years for `filterBrand`, 3 loads illustrations for
     * `filterModel`, and 4 only passes through to the apply step in `onPostExecute`.
     */
    @SuppressLint("StaticFieldLeak")
    private class Task extends AsyncTask<Void, Void, Boolean> {
        int type = 0;
        // What a load fetched; onPostExecute puts it in the lists the spinners read.
        ModelResponse brandModels;
        ArrayList<Illustration> illustrations = new ArrayList<>();
        Task(int type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The buttons are hidden while a load runs, so Apply and Reset cannot be pressed until
            // `onPostExecute` shows them again.
            pb.setVisibility(View.VISIBLE);
            llBtn.setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try{
                if (type == 2){
                    // The brand is read when the background work starts, not when the task was
                    // created.
                    ObjectResponse r = acty.api.getModelsFilter(filterBrand.id);
                    if (r.status){
                        brandModels = (ModelResponse) r.record;
                        return true;
                    }
                } else
                if (type == 3){
                    ListResponse r = acty.api.getIllustrationAll(filterModel.id);
                    if (r.status){
                        illustrations = r.records;
                        return true;
                    }
                } else
                if (type == 4) {
                    // Type 4 always succeeds, so its work in `onPostExecute` always runs.
                    return true;
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            // Exceptions and a false status both end here; onPostExecute then restores the
            // buttons and, for an illustration load, binds an empty list.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            super.onPostExecute(res);
            // The progress bar and buttons are restored first, for every type and for both success
            // and failure.
            pb.setVisibility(View.GONE);
            llBtn.setVisibility(View.VISIBLE);
            if (res){
                if (type == 2){
                    // Replaces the full model list and the years, and then binds the year spinner.
                    // The year listener then rebuilds and rebinds the models. A failed type 2 load
                    // changes none of these lists.
                    filterModelsOrginal = brandModels.model;
                    filterYears = brandModels.year;
                    bindFilterYear();
                } else
                if (type == 3) {
                    // The fetched list becomes the spinner's list, and `bindFilterillustraton`
                    // adds the placeholder to it.
                    filterIllustration = illustrations;
                    bindFilterillustraton();
                } else
                if (type == 4) {
                    acty.drawer.closeDrawer(Gravity.RIGHT);
                    FilterInputPojo v = new FilterInputPojo();
                    v.brand = filterBrand;
                    v.model = filterModel;
                    v.illustration = filterIllus;
                    v.partNo = partNo;
                    Log.e("filterBrand:::",String.valueOf(filterBrand));
                    Log.e("filterModel:::",String.valueOf(filterModel));
                    Log.e("filterIllus:::",String.valueOf(filterIllus));
                    Log.e("partNo:::",String.valueOf(partNo));
                    // The chosen values are kept on `acty.api` as well as passed into the fragment
                    // below.
                    acty.api.filterInputPojo = v;
                    // Without a part number the filter fragment is opened. With one, the plain
                    // illustration list fragment is opened, and both get the model and the filter
                    // input.
                    if (partNo == null) {
                        //OPEN ILLUSTRATION LIST
                        IllustrationListFragmentFilter frg = new IllustrationListFragmentFilter(v.model, v);;

                        // If the last fragment shown has the same class, it is popped first and
                        // `lastFragment` is cleared. This way a repeated Apply replaces the list
                        // instead of stacking a second copy.
                        if (acty.fragmentUtils.lastFragment.equalsIgnoreCase(frg.getClass().getName()+"")) {
                            acty.goBackFragment();
                            acty.fragmentUtils.lastFragment = "";
                        }
                        acty.addFragment(frg, "IllustrationList");
                    } else {
                        //OPEN ILLUSTRATION LIST
                        IllustrationListFragment frg = new IllustrationListFragment(v.model,v);
                        if (acty.fragmentUtils.lastFragment.equalsIgnoreCase(frg.getClass().getName()+"")) {
                            acty.goBackFragment();
                            acty.fragmentUtils.lastFragment = "";
                        }
                        acty.addFragment(frg, "IllustrationList");
                    }
                }
            } else if (type == 3) {
                // A failed load lists no illustrations, so none of the previous model stays
                // listed or picked.
                filterIllustration = illustrations;
                bindFilterillustraton();
            }
        }
    }
}
