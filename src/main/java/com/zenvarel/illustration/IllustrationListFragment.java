/*
 * Shows a two-column grid of illustrations, either for one model or for a filter, and opens
 * IllustrationFragment on a tap. onAttach settles the source, falling back to the filter or model
 * kept on MainActivity.acty.api. onStart launches a background Task when online and nothing is
 * loaded, or reads the local database for a model while offline. Task's onPostExecute merges
 * results into illustrations or illustrations_part and calls bindData or bindDataPartData. These
 * publish the selection on the api and attach the adapter, and for a model they add a scroll
 * listener that pages by last_id until isLoadedAll is set.
 */
package com.zenvarel.illustration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zenvarel.MainActivity;
import com.zenvarel.R;
import com.zenvarel.model.Model;
import com.zenvarel.net.pojo.ListResponse;
import com.zenvarel.net.pojo.ObjectResponse;
import com.zenvarel.widget.ParentFragment;

import java.util.ArrayList;

public class IllustrationListFragment extends ParentFragment {

    /**
     * Paging cursor sent with each model request. It starts at 0 for the first page, and each
     * successful response replaces it with the server's last_id.
     */
    public int last_id = 0;
    /**
     * This list stays null until the first load. Null tells onStart that a fetch is still needed
     * and tells onPostExecute to create the list rather than append to it.
     */
    public ArrayList<Illustration> illustrations;
    /**
     * Part-number search results, shown through IllustrationPartListAdapter instead of the
     * illustration adapter.
     */
    public ArrayList<Illustration_part> illustrations_part;
    public FilterInputPojo filterInputPojo;
    private GridLayoutManager gridLayoutManager;

    private IllustrationListAdapter adapter = null;
    private IllustrationPartListAdapter partListAdapter = null;
    private Model model;
    private RecyclerView rv;

    /**
     * Starts as true so that no scroll event can start a page load before bindData has run.
     * bindData and the end of onPostExecute clear it.
     */
    private boolean isLoading = true;
    /**
     * Set by Task once the server signals there are no more pages or answers with a failed status.
     * After that, scrolling no longer requests pages.
     */
    private boolean isLoadedAll = false;
    /**
     * Chooses which branch onStart follows: true selects the part list, false selects the
     * illustrations.
     */
    private boolean isPart = false;
    private ProgressBar pb;

    /**
     * A no-argument constructor lets the system recreate the fragment. In that case model and
     * filter are null, and onAttach fills them from MainActivity.acty.api.
     */
    public IllustrationListFragment() {


    }

    /**
     * The lint check is suppressed because the arguments come through a constructor. A
     * system-recreated instance goes through the empty constructor instead and relies on
     * onAttach's fallback.
     */
    @SuppressLint("ValidFragment")
    public IllustrationListFragment(Model p_model, FilterInputPojo filterInputPojo) {
        this.model = p_model;
        this.filterInputPojo = filterInputPojo;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // This stores the activity in the static that this class and its adapters read, so it
            // has to come before every other step.
            MainActivity.acty = (MainActivity) activity;
            // The fallback runs only when neither source was given. A saved filter wins over the
            // saved model, so at most one of the two gets filled here.
            if (model == null && filterInputPojo == null) {
                if (MainActivity.acty.api.filterInputPojo != null)
                    filterInputPojo = MainActivity.acty.api.filterInputPojo;
                else model = MainActivity.acty.api.model;

            }
            // The model's name becomes the title and is remembered as api.ILListName. A filter
            // view gets the generic illustration title instead.
            if (model != null) {
                MainActivity.acty.setTitle("" + model.name);
                MainActivity.acty.api.ILListName = "" + model.name;
            } else {
                try {
                    MainActivity.acty.setTitle(MainActivity.acty.getString(R.string.illustration));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            setMenuItems();
        } catch (Exception e) {
            // Any failure, for example an activity that is not a MainActivity, is printed, and
            // attaching continues.
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_illustration_list, null);
        rv = view.findViewById(R.id.rv);
        // Two columns per row.
        gridLayoutManager = new GridLayoutManager(MainActivity.acty, 2);
        rv.setLayoutManager(gridLayoutManager);
        pb = view.findViewById(R.id.pb);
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


        // The part branch fetches only while no parts are loaded and the device is online. When
        // parts already exist and a model is set, it reloads them from the local database for that
        // model id.
        if (isPart) {
            Log.e("Helllllloooooo::::", "Helkdfkldjfkdj");
            // Without a model this is a filter view, and the api's isShowInternetAlert flag is
            // cleared before the connectivity check.
            if (model == null)
                MainActivity.acty.api.isShowInternetAlert = false;

            if (illustrations_part == null) {
                if (MainActivity.acty.api.checkInternet()) {
                    new Task(false).execute();
                }
            } else {
                if (model != null) {
                    illustrations_part = MainActivity.acty.api.db.getIllustrationsPart("where model_id = ? ", new String[]{"" + model.id});
                    bindDataPartData();
                }
            }
        } else {


            if (model == null)
                MainActivity.acty.api.isShowInternetAlert = false;

            // Loading happens only while illustrations is still null. Once a list exists, onStart
            // does not fetch again.
            if (illustrations == null) {
                if (MainActivity.acty.api.checkInternet()) {
                    Log.e("aaaaaaaaaaaa::::", "Helkdfkldjfkdj");

                    new Task(false).execute();
                } else {
                    // offline: fall back to the locally stored illustrations
                    if (model != null) {
                        // Offline loading covers model lists only. A filter without a model loads
                        // nothing while offline.
                        illustrations = MainActivity.acty.api.db.getIllustrations("where model_id = ? ", new String[]{"" + model.id});
                        bindData();
                        Log.i("BMAC", "Database===>" + illustrations.toString());
                        Log.i("BMAC", "ModelID Database===>" + model.image);
                    }
                }
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private void bindData() {
        // ArrayList.clone is shallow: the api gets its own list holding the same Illustration
        // objects, so later page appends here do not change the api's copy.
        if (illustrations != null)
            MainActivity.acty.api.illustrations = (ArrayList<Illustration>) illustrations.clone();

        MainActivity.acty.api.model = model;
        MainActivity.acty.filterView.selectModel(model);
        if (illustrations != null && illustrations.size() > 0) {
            // When the filter names one illustration, the adapter keeps only entries with that id.
            // Otherwise it shows the whole list.
            if (filterInputPojo != null) {
                if (filterInputPojo.illustration != null)
                    adapter = new IllustrationListAdapter(getActivity(), illustrations, filterInputPojo.illustration.id);
                else
                    adapter = new IllustrationListAdapter(getActivity(), illustrations, -1);
            } else
                adapter = new IllustrationListAdapter(getActivity(), illustrations, -1);
            adapter.setClickListener(new IllustrationListAdapter.ItemClickListener() {
                @Override
                public void onItemClick(int positionclick) {
                    // Filter state is copied to the api before navigating. A part-number filter
                    // clears brand and model, other filters pass them on, and no filter at all
                    // sets isFilterApplied to false.
                    if (filterInputPojo != null) {
                        MainActivity.acty.api.isFilterApplied = true;
                        if (filterInputPojo.partNo == null) {
                            MainActivity.acty.api.filterBrand = filterInputPojo.brand;
                            MainActivity.acty.api.filterModel = filterInputPojo.model;
                        } else {
                            MainActivity.acty.api.filterBrand = null;
                            MainActivity.acty.api.filterModel = null;
                        }
                    } else
                        MainActivity.acty.api.isFilterApplied = false;

                    // The tapped item is read from this fragment's list. IllustrationFragment
                    // receives the whole list plus false here, where the part list passes true.
                    MainActivity.acty.api.illustration = illustrations.get(positionclick);
                    MainActivity.acty.FragmentNm = "IllustrationFragment";
                    MainActivity.acty.addFragment(new IllustrationFragment(illustrations, false), "IllustrationFragment");

                    MainActivity.acty.api.positionclick = positionclick;
                }

            });
            rv.setAdapter(adapter);
            // The flag is cleared only now, so scroll events that arrive before the first bind
            // cannot start paging.
            isLoading = false;
            if (model != null) {
                // Paging exists only for model lists. A scroll event starts a load-more Task when
                // none is running, until isLoadedAll becomes true.
                rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        int count_prev = illustrations.size();
                        // Both flags are checked, and isLoading is set as soon as a Task starts.
                        // So repeated scroll events start one page request at a time, until
                        // onPostExecute clears the flag.
                        if (!isLoadedAll && !isLoading) {
                            // The alert flag is cleared before each connectivity check, so paging
                            // while offline does nothing.
                            MainActivity.acty.api.isShowInternetAlert = false;
                            if (MainActivity.acty.api.checkInternet()) {
                                new Task(true).execute();
                                isLoading = true;
                            }
                        }

                    }
                });
            }
        } else
            MainActivity.acty.api.alertUtils.showToast(MainActivity.acty, R.string.record_not_found, Toast.LENGTH_SHORT);
    }

    /**
     * Does the same publishing as bindData, but for part-number results. The adapter receives this
     * fragment rather than a list.
     */
    private void bindDataPartData() {

        if (illustrations_part != null)
            MainActivity.acty.api.illustrations_part = (ArrayList<Illustration_part>) illustrations_part.clone();

        MainActivity.acty.api.model = model;
        MainActivity.acty.filterView.selectModel(model);
        if (illustrations_part != null && illustrations_part.size() > 0) {

            partListAdapter = new IllustrationPartListAdapter(IllustrationListFragment.this);
            partListAdapter.setClickListener(new IllustrationPartListAdapter.ItemClickListener() {
                @Override
                public void onItemClick(int positionclick) {
                    if (filterInputPojo != null) {
                        MainActivity.acty.api.isFilterApplied = true;
                        if (filterInputPojo.partNo == null) {
                            MainActivity.acty.api.filterBrand = filterInputPojo.brand;
                            MainActivity.acty.api.filterModel = filterInputPojo.model;
                        } else {
                            MainActivity.acty.api.filterBrand = null;
                            MainActivity.acty.api.filterModel = null;
                        }
                    } else {
                        MainActivity.acty.api.isFilterApplied = false;
                    }

                    // The chosen part goes to api.illustratPart, and the part list is opened with
                    // true.
                    MainActivity.acty.api.illustratPart = illustrations_part.get(positionclick);
                    MainActivity.acty.FragmentNm = "IllustrationFragment";
                    MainActivity.acty.addFragment(new IllustrationFragment(illustrations_part, true), "IllustrationFragment");

                    MainActivity.acty.api.positionclick = positionclick;
                }


            });
            rv.setAdapter(partListAdapter);
            isLoading = false;
            if (model != null) {
                rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        int count_prev = illustrations_part.size();
                        // Only isLoadedAll gates paging in this listener, and it neither reads nor
                        // sets isLoading.
                        if (!isLoadedAll) {
                            MainActivity.acty.api.isShowInternetAlert = false;
                            if (MainActivity.acty.api.checkInternet())
                                new Task(true).execute();
                        }

                    }
                });
            }
        } else
            MainActivity.acty.api.alertUtils.showToast(MainActivity.acty, R.string.record_not_found, Toast.LENGTH_SHORT);
    }


    /**
     * Refreshes the toolbar for this screen. It marks this fragment's model in the filter view
     * when the api holds a model, and while online it shows the filter button, which toggles the
     * right-hand drawer.
     */
    @Override
    public void setMenuItems() {
        try {

            if (MainActivity.acty.api.model != null) {
                MainActivity.acty.filterView.selectModel(model);
            }

            // While offline, the filter button's visibility is left unchanged.
            if (MainActivity.acty.api.checkInternet()) {
                MainActivity.acty.ivMFilter.setVisibility(View.VISIBLE);
                MainActivity.acty.ivMFilter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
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
     * Runs one fetch off the UI thread. The constructor flag separates a first load, which shows
     * the blocking dialog, from a page load, which shows the inline progress bar. doInBackground
     * writes results into the fragment's lists and flags, and onPostExecute binds them or notifies
     * the adapter on the UI thread.
     */
    private class Task extends AsyncTask<Void, Void, Boolean> {

        boolean isLoadMore = false;
        ObjectResponse<IllustrationResponse> objectResponse;
        ListResponse<Illustration> responses;
        /**
         * String resource id for a toast shown after the load; 0 means no toast.
         */
        int msg = 0;
        boolean isPartAvailble = false;
        /**
         * Item count at the last notify. A new Task starts it at 0, so any non-empty list gets
         * notified.
         */
        int lastCount=0;

        Task(boolean p_isLd) {
            this.isLoadMore = p_isLd;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A first load blocks with the dialog. A page load shows only the inline bar, so the
            // grid stays usable.
            if (!this.isLoadMore) {
                MainActivity.acty.api.pDialog.show();
            } else {
                pb.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {
                // Model branch: it requests the page after last_id, then moves the cursor forward
                // and copies the cursor and the model id onto the api.
                if (model != null) {
                    // onPostExecute adds the page to the list the adapter reads.
                    objectResponse = MainActivity.acty.api.getIllustration(model.id, last_id);
                    MainActivity.acty.api.modelid = model.id;
                    if (objectResponse.status) {
                        last_id = objectResponse.record.last_id;
                        MainActivity.acty.api.lastid = last_id;
                        // A positive cursor with no data marks the end. For example, last_id 40
                        // with an empty page stops paging, while a response with last_id 0 does
                        // not set the flag.
                        if (objectResponse.record.last_id > 0 && (objectResponse.record.illustration_data == null || objectResponse.record.illustration_data.size() == 0)) {
                            isLoadedAll = true;
                        }

                        if (isLoadMore) {
                            // An empty page during a page load also queues the not-found toast.
                            if (objectResponse.record == null || objectResponse.record.illustration_data.size() == 0) {
                                msg = R.string.record_not_found;
                            }
                        }


                        return true;
                    } else {
                        // A failed status both stops paging and queues the toast, and the method
                        // then falls through to return false.
                        msg = R.string.record_not_found;
                        isLoadedAll = true;
                    }
                } else {
                    // Without a model the filter decides, checked in this order: part number, then
                    // illustration, then model.
                    if (filterInputPojo.partNo != null && filterInputPojo.partNo.length() > 0) {
                        if(filterInputPojo.illustration!=null)
                        {
                            // keep the selected illustration only if one of its spare parts has the searched part number
                            ObjectResponse<SparePartResponse> spare = MainActivity.acty.api.getSparepart(filterInputPojo.illustration.id);
                            if(spare.record.parts!=null)
                            {
                                for (Spareparts part:spare.record.parts){
                                    if(part.product_part_no!=null){
                                        for (ProductPartNo partno:part.product_part_no){
                                            // The comparison is exact and case-sensitive. Any
                                            // match replaces illustrations with a one-item list,
                                            // and repeated matches rebuild the same list.
                                            if(partno.part_number.contentEquals(filterInputPojo.partNo))
                                            {
                                                illustrations=new ArrayList<>();
                                                illustrations.add(filterInputPojo.illustration);
                                            }
                                        }
                                    }
                                }
                            }
                            // This returns true even without a match. With illustrations still
                            // null, onPostExecute goes to bindDataPartData, which finds no parts
                            // and shows the not-found toast.
                            return true;
                        }else {
                            // Without an illustration, the part number is searched across all
                            // illustrations. Results are appended when a part list already exists.
                            ObjectResponse<GetIllustrationPartNoResponse> obj_response = MainActivity.acty.api.getIllustrationPartNo(filterInputPojo.partNo);
                            if (obj_response.status) {

                                if (illustrations_part == null) {
                                    illustrations_part = obj_response.record.illustrations;
                                } else {
                                    illustrations_part.addAll(obj_response.record.illustrations);
                                }
                                return true;
                            }
                            // Both outcomes return true, so onPostExecute runs its bind step
                            // either way.
                            return true;
                        }
                    }else if(filterInputPojo.illustration!=null){
                        // A filter naming only an illustration needs no request; that illustration
                        // becomes the single list entry.
                        illustrations=new ArrayList<>();
                        illustrations.add(filterInputPojo.illustration);
                        return true;
                    }
                     else if (filterInputPojo.model != null) {

                        // A model filter fetches all of that model's illustrations in one call. No
                        // scroll listener pages it, because the fragment's own model is null here.
                        responses = MainActivity.acty.api.getIllustrationAll(filterInputPojo.model.id);
                        if (responses.status) {
                            if (illustrations == null) {
                                illustrations = responses.records;
                            } else {
                                illustrations.addAll(responses.records);
                            }
                            return true;
                        }
                    }
                }
            } catch (Exception ex) {
                // Any exception during a request or while reading its result ends up here, and the
                // Task reports failure.
                ex.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean is_success) {
            super.onPostExecute(is_success);

            // Hides whichever indicator onPreExecute showed.
            if (!this.isLoadMore) {
                MainActivity.acty.api.pDialog.dissmiss();
            } else {
                pb.setVisibility(View.GONE);
            }

            if (model != null) {
                if (is_success) {
                    // The first page creates the list and later pages append to it. The first
                    // successful load binds. Later loads only notify the existing adapter.
                    if (illustrations == null) {
                        illustrations = objectResponse.record.illustration_data;
                    } else {
                        illustrations.addAll(objectResponse.record.illustration_data);
                    }
                    // A null adapter means nothing has been bound yet.
                    if (adapter == null) {
                        Log.e("Illustration:::IF::", "Response==>" + illustrations);
                        bindData();
                    } else {
                        try {
                            // An adapter built without an id filter holds this same list object,
                            // so notifyDataSetChanged is enough to show the appended page.
                            if(lastCount<illustrations.size()) {
                                Log.e("Illustration:::", "Response==>" + illustrations);
                                adapter.notifyDataSetChanged();
                                lastCount=illustrations.size();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }else {
                if (is_success){
                    Log.e("illustrations_part:::", "Response==>" + illustrations_part);
                    // A filter by illustration or by model fills illustrations, not the part list.
                    if (illustrations != null) {
                        bindData();
                    } else if (adapter == null) {
                        bindDataPartData();
                    } else {
                        try {
                            if(lastCount<illustrations_part.size()) {
                                adapter.notifyItemInserted(illustrations_part.size() - 1);
                                lastCount=illustrations_part.size();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }

            try {
                // In effect the toast shows only when msg is set. For example, an exception in
                // doInBackground leaves msg at 0, so the failure shows nothing.
                boolean is_show_input_alert = msg != 0;
                if (!is_success) is_show_input_alert = true;
                if (msg != 0 && is_show_input_alert) {
                    MainActivity.acty.api.alertUtils.showToast(MainActivity.acty, msg, Toast.LENGTH_SHORT);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Cleared last, after a failure as well, so the next scroll can try the page again.
            isLoading = false;
        }
    }

}
