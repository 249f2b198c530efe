/*
 * Shows a brand's vehicle models in a two-column grid with a year spinner and a model spinner,
 * loading pages from the api when online and from the local database when offline. ModelTask
 * fetches a page filtered by sYear and modelid; its first result also supplies the year list
 * through bindData, and later results either rebind the grid or are appended to it. getModel fills
 * the model spinner for the current year. Paging state in last_id, isLoading and isLoadedAll is
 * shared by the scroll listener and both tasks, and the brand, models and years are also copied to
 * the api for other screens.
 */
package com.zenvarel.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.zenvarel.MainActivity;
import com.zenvarel.R;
import com.zenvarel.brand.Brand;
import com.zenvarel.illustration.IllustrationListFragment;
import com.zenvarel.net.pojo.ObjectResponse;
import com.zenvarel.widget.ParentFragment;

import java.util.ArrayList;

public class ModelListFragment extends ParentFragment {
    /**
     * models backs the grid and is read directly by ModelListAdapter; null means not loaded, which
     * makes onStart start a load. modelsNew backs the model spinner and has a placeholder at index
     * 0.
     */
    public ArrayList<Model> models, modelsNew;
    /**
     * Year chosen in the year spinner, or null; sYear holds it as an int and is reset to 0 when
     * the prompt is chosen again.
     */
    String selectedYear = null;
    private RecyclerView rv;
    private ModelListAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    private Brand brand;
    private Spinner spinner, spinnerModel;
    private ProgressBar pb;
    private ArrayList<String> years;
    private ArrayList<String> vehiclemodel = new ArrayList<>();
    /**
     * Paging cursor from the server; sent only with load-more requests, while fresh loads send 0.
     */
    private int last_id = 0;
    private int sYear = 0;
    /**
     * Id of the model chosen in the model spinner and sent with every ModelTask; 0 until a model
     * is picked, and the placeholder row's id is also 0.
     */
    private int modelid = 0;
    /**
     * isLoading starts true, so the scroll listener cannot request a page before the first bind;
     * isLoadedAll stops paging once an empty later page arrives.
     */
    private boolean isLoading = true, isLoadedAll = false;

    public ModelListFragment() {
    }

    /**
     * Opens the list for a given brand; with the no-argument constructor brand stays null and
     * onAttach takes the brand stored on the api.
     */
    @SuppressLint("ValidFragment")
    public ModelListFragment(Brand brand) {
        this.brand = brand;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Everything here, including the adapter and both tasks, reaches the activity through this
        // static field, so it must be set before any of them run.
        MainActivity.acty = (MainActivity) context;
        if (brand == null) {
            brand = MainActivity.acty.api.brand;
        }
        setMenuItems();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_model_list, null);
        rv = (RecyclerView) view.findViewById(R.id.rv);
        gridLayoutManager = new GridLayoutManager(MainActivity.acty, 2);
        rv.setLayoutManager(gridLayoutManager);
        spinner = (Spinner) view.findViewById(R.id.spinner);
        spinnerModel = (Spinner) view.findViewById(R.id.spinnerModel);
        pb = (ProgressBar) view.findViewById(R.id.pb);


        MainActivity.acty.drawerArrowDrawable.setColor(Color.WHITE);
        try {
            if (brand == null) {
                brand = MainActivity.acty.api.brand;
            }
            if (MainActivity.acty != null) {
                MainActivity.acty.setTitle(brand.name + "");
                MainActivity.acty.api.MLName = brand.name + "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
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
        // The model spinner is filled once per fragment instance; offline, modelsNew stays null,
        // so the next start with a connection tries again.
        if (modelsNew == null) {
            if (MainActivity.acty.api.checkInternet()) {
                new getModel().execute();
            }
        }
        // Online, ModelTask fetches the first page and binds it when done. Offline, all of the
        // brand's models and its distinct years, newest first, come from the local database in one
        // step with no paging.
        if (models == null) {

            if (MainActivity.acty.api.checkInternet()) {
                new ModelTask(false).execute();
            } else {
                models = MainActivity.acty.api.db.getModels("where brand_id = ? ", new String[]{brand.id + ""});
                years = MainActivity.acty.api.db.getArray("select distinct year from model where brand_id = ? order by year DESC", new String[]{brand.id + ""});

                MainActivity.acty.api.models = models;
                // The api gets a copy of years because bindData inserts the prompt at index 0 of
                // this list.
                MainActivity.acty.api.years = (ArrayList<String>) years.clone();
                bindData();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stores the brand on the api and binds the grid, then fills the year spinner with the prompt
     * at position 0 followed by the years, so spinner position n is years index n.
     */
    private void bindData() {
        MainActivity.acty.api.brand = brand;
        if (models != null) {
            MainActivity.acty.filterView.selectBrand(brand);

            bindModelData();

            if (years != null) {
                years.add(0, MainActivity.acty.getString(R.string.select_model_by_year));
                ArrayAdapter<String> adapter = new ArrayAdapter<>(MainActivity.acty, android.R.layout.simple_spinner_item, years);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);

                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    // This method is called when the item in Spinner is selected
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // Choosing a year resets paging: models goes to null and last_id to 0. The
                        // next ModelTask result then replaces the grid instead of being appended,
                        // and the model spinner reloads for that year. Offline, the year's models
                        // come from the local database instead, as in onStart.
                        if (position > 0) {
                            selectedYear = years.get(position);
                            // Each entry after the prompt must be a numeric year string, because
                            // parseInt throws NumberFormatException otherwise.
                            sYear = Integer.parseInt(selectedYear);
                            MainActivity.acty.filterView.selectYear(selectedYear);
                            models = null;
                            last_id = 0;
                            if (!MainActivity.acty.api.checkInternet()) {
                                models = MainActivity.acty.api.db.getModels("where brand_id = ? and year = ? ", new String[]{brand.id + "", selectedYear});
                                bindModelData();
                                return;
                            }
                            // modelid is not reset here, so ModelTask sends any model picked
                            // earlier together with the new year.
                            new ModelTask(false).execute();
                            new getModel().execute();
                        } else {
                            MainActivity.acty.filterView.selectYear(getString(R.string.select_year));
                            // Going back to the prompt reloads only if a year had been chosen, so
                            // the selection Android reports when the adapter is first attached
                            // starts no reload.
                            if (selectedYear != null) {
                                last_id = 0;
                                selectedYear = null;
                                sYear = 0;
                                models = null;
                                if (!MainActivity.acty.api.checkInternet()) {
                                    models = MainActivity.acty.api.db.getModels("where brand_id = ? ", new String[]{brand.id + ""});
                                    bindModelData();
                                    return;
                                }
                                new ModelTask(false).execute();
                                new getModel().execute();
                            }
                        }
                    }

                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        }
    }

    /**
     * Builds a new adapter over the current models list and attaches it, so the grid starts again
     * from the top. A click clears the api's filter input and opens that model's illustration
     * list. This also clears isLoading, which lets the scroll listener request pages.
     */
    public void bindModelData() {
        if (models != null) {
            adapter = new ModelListAdapter(ModelListFragment.this);
            adapter.setClickListener(new ModelListAdapter.ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    MainActivity.acty.api.filterInputPojo = null;
                    MainActivity.acty.FragmentNm = "IllustrationListFragment";
                    MainActivity.acty.ILList = "IllustrationListFragment";
                    MainActivity.acty.addFragment(new IllustrationListFragment(models.get(position), null), "Model");
                }
            });
            rv.setAdapter(adapter);

            isLoading = false;

            // Each bind adds another scroll listener without removing the earlier ones. Once the
            // first listener starts a task it sets isLoading, and the listeners after it then see
            // the flag and start no second request.
            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    try {
                        int modelCount = models.size();
                        int lastPosition = gridLayoutManager.findLastVisibleItemPosition();
                        // Requests the next page when the last visible cell is the last model.
                        // With 10 models and last visible position 9, 10 <= 10, so a page is
                        // requested; lists of nine or fewer models never page.
                        if (!isLoadedAll && !isLoading && (modelCount <= lastPosition + 1) && modelCount > 9) {
                            MainActivity.acty.api.isShowInternetAlert=false;
                            if (MainActivity.acty.api.checkInternet()) {
                                new ModelTask(true).execute();
                                isLoading = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void setMenuItems() {
        try {
            if (MainActivity.acty.api.brand != null) {
                MainActivity.acty.filterView.selectBrand(brand);
            }
            if (selectedYear != null) {
                MainActivity.acty.filterView.selectYear(selectedYear);
            } else {
                MainActivity.acty.filterView.selectYear(getString(R.string.select_year));
            }
            if (MainActivity.acty.api.checkInternet()) {
                MainActivity.acty.ivMFilter.setVisibility(View.VISIBLE);
                MainActivity.acty.ivMFilter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MainActivity.acty.drawer.isDrawerOpen(Gravity.RIGHT))
                            MainActivity.acty.drawer.closeDrawer(Gravity.RIGHT);
                        else
                            MainActivity.acty.drawer.openDrawer(Gravity.RIGHT);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the models for brand and sYear to fill the model spinner; the grid list is left
     * alone.
     */
    private class getModel extends AsyncTask<Void, Void, ObjectResponse<ModelResponseVehicle>>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected ObjectResponse<ModelResponseVehicle> doInBackground(Void... params) {
            return MainActivity.acty.api.getModels(brand.id,sYear);
        }

        @Override
        protected void onPostExecute(ObjectResponse<ModelResponseVehicle> res) {
            super.onPostExecute(res);

            if (res.status) {

                if (vehiclemodel!= null){
                    vehiclemodel.clear();
                }

                // The response list itself becomes modelsNew, and a placeholder Model with id 0
                // goes in at index 0, so spinner position n is modelsNew index n.
                modelsNew = res.record.model;

                Model model = new Model();
                try {
                    // Falls back to a fixed English label if reading the string resource throws.
                    model.name=MainActivity.acty.getString(R.string.select_model);
                } catch (Exception e) {
                    model.name="Select model";
                }
                modelsNew.add(0, model);

                vehiclemodel.add(0, model.name);

                // The size is at least 1 here because of the placeholder, and the loop skips index
                // 0, which already holds the placeholder label.
                if(modelsNew.size()>0) {

                    for (int i = 0; i < modelsNew.size(); i++) {
                        if (i != 0) {
                            vehiclemodel.add(i, modelsNew.get(i).name);
                        }
                    }
                }

                // Creating adapter for spinner
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(MainActivity.acty, android.R.layout.simple_spinner_item, vehiclemodel);

                // Drop down layout style - list view with radio button
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                // attaching data adapter to spinner
                spinnerModel.setAdapter(dataAdapter);

                // Any selection, including the placeholder, sets modelid from modelsNew and
                // reloads the grid from the top; choosing the placeholder sets modelid to 0.
                spinnerModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    // This method is called when the item in Spinner is selected
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                        modelid= modelsNew.get(position).id;
                        models = null;
                        last_id = 0;

                        new  ModelTask(false).execute();

                    }

                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            } else {
                MainActivity.acty.api.alertUtils.showToast(MainActivity.acty, R.string.record_not_found, Toast.LENGTH_SHORT);
            }

            isLoading = false;
        }
    }


    /**
     * Requests one page of models for brand, sYear and modelid. A fresh load shows the blocking
     * dialog and asks from 0; a load-more shows the small progress bar and continues from last_id.
     */
    private class ModelTask extends AsyncTask<Void, Void, ObjectResponse<ModelResponse>>
    {

        boolean isLoadMore = false;

        ModelTask(boolean isLoadMore) {
            this.isLoadMore = isLoadMore;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (!isLoadMore) {
                MainActivity.acty.api.pDialog.show();
            } else {
                pb.setVisibility(View.VISIBLE);
            }
        }
        @Override
        protected ObjectResponse<ModelResponse> doInBackground(Void... params) {

            return MainActivity.acty.api.getModelGroupByYearModel(brand.id, isLoadMore ? last_id : 0, sYear, modelid);
        }

        @Override
        protected void onPostExecute(ObjectResponse<ModelResponse> res) {
            super.onPostExecute(res);

            if (!isLoadMore) {
                MainActivity.acty.api.pDialog.dissmiss();
            } else {
                pb.setVisibility(View.GONE);
            }

            if (res.status) {
                // Saved first, so the next load-more continues after this page.
                last_id = res.record.last_id;
                // A later page (last_id > 0) that comes back empty marks the end, and scrolling
                // stops requesting more. Any other page, such as a fresh load after a new year or
                // model, leaves paging open.
                isLoadedAll = res.record.last_id > 0 && (res.record.model == null || res.record.model.size() == 0);
                // A load-more page is appended to a non-empty list. A fresh load (always from the
                // top) replaces it, so overlapping reset loads do not stack the first page twice.
                if (isLoadMore && models != null && models.size() != 0) {
                    try {
                        if (res.record.model != null && res.record.model.size() == 0) {
                            MainActivity.acty.api.alertUtils.showToast(MainActivity.acty, R.string.record_not_found, Toast.LENGTH_SHORT);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (res.record.model != null && res.record.model.size() > 0) {
                        models.addAll(res.record.model);
                        try {
                            if (models != null && models.size() > 0) {
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // The response list becomes models and is shared with the api by reference, so
                    // pages appended later appear in both.
                    models = res.record.model;
                    MainActivity.acty.api.models = models;
                    // years is null only until this fragment's first load, so that result also
                    // fills the year spinner through bindData; later fresh loads rebind only the
                    // grid.
                    if (years == null) {
                        years = res.record.year;
                        MainActivity.acty.api.years = (ArrayList<String>) years.clone();

                        bindData();
                    } else {
                        bindModelData();
                    }
                }
            } else {
                MainActivity.acty.api.alertUtils.showToast(MainActivity.acty, R.string.record_not_found, Toast.LENGTH_SHORT);
            }
            // Cleared after success and failure alike, so scrolling can request a page again.
            isLoading = false;
        }
    }
}
