/*
 * Loads and shows a two-column grid of illustrations, either for one model or for a filter, from
 * state held on the static MainActivity.acty and its api object. onAttach takes the model or
 * filter from the constructor, or restores one from api, and sets the title and filter button.
 * onStart runs a Task while no list is loaded. The Task fetches the list in the background, and
 * its onPostExecute calls bindData on the first success. bindData copies the list and model back
 * into api and builds the adapter, whose click handler records the filter state and opens
 * IllustrationFragment.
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
import com.zenvarel.widget.ParentFragment;

import java.util.ArrayList;

public class IllustrationListFragmentFilter extends ParentFragment {
    private RecyclerView rv;
    private ProgressBar pb;
    private GridLayoutManager gridLayoutManager;
    public int last_id = 0;
    private IllustrationListAdapter adapter = null;
    private IllustrationPartListAdapter partListAdapter = null;
    private boolean isLoading = true;
    /**
     * Set to true by every successful Task load, and read only by the paging scroll listener.
     */
    private boolean isLoadedAll = false;
    private boolean isPart = false;

    private Model model;
    /**
     * Stays null until a Task loads it, and onStart starts a load only while it is null.
     */
    public ArrayList<Illustration> illustrations;
    public ArrayList<Illustration_part> illustrations_part;
    public FilterInputPojo filterInputPojo;

    /**
     * Used when the system recreates the fragment, which leaves model and filterInputPojo null so
     * that onAttach restores one of them from api.
     */
    public IllustrationListFragmentFilter() {
    }

    /**
     * The lint suppression covers a fragment constructor that takes arguments; a recreated
     * instance uses the empty constructor instead, so these values then come from api.
     */
    @SuppressLint("ValidFragment")
    public IllustrationListFragmentFilter(Model model, FilterInputPojo filterInputPojo) {
        this.model = model;
        this.filterInputPojo = filterInputPojo;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Every later callback in this file reads this static field, so it must be set here
            // first; a host that is not a MainActivity throws ClassCastException, which the outer
            // catch swallows.
            MainActivity.acty = (MainActivity) activity;

            // Restoring happens only when neither value was passed in; an api filter takes
            // priority over the api model, so at most one of the two is set here.
            if (model == null && filterInputPojo == null) {
                if (MainActivity.acty.api.filterInputPojo != null) {
                    filterInputPojo = MainActivity.acty.api.filterInputPojo;
                } else {
                    model = MainActivity.acty.api.model;
                }

            }
            if (model != null) {
                // The empty-string concatenation turns a null name into the title "null" instead
                // of throwing.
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
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_illustration_list, null);
        rv = (RecyclerView) view.findViewById(R.id.rv);
        // The second argument is the span count, so items are laid out two per row.
        gridLayoutManager = new GridLayoutManager(MainActivity.acty, 2);
        rv.setLayoutManager(gridLayoutManager);
        pb = (ProgressBar) view.findViewById(R.id.pb);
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



        // In filter mode, isShowInternetAlert is cleared before the connectivity check below.
        if(model==null)
        MainActivity.acty.api.isShowInternetAlert=false;

        if (illustrations == null) {
            if (MainActivity.acty.api.checkInternet()) {
                Log.e("aaaaaaaaaaaa::::","Helkdfkldjfkdj");
                new Task(false).execute();
            } else if (model != null) {
                bindData();
                Log.i("BMAC","Database===>"+illustrations);
                Log.i("BMAC","ModelID Database===>"+model.image);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * Publishes the list and model to the shared api, then either attaches a clickable adapter or
     * shows record_not_found when the list is null or empty.
     */
    private void bindData() {
        if (illustrations != null) {
            // ArrayList.clone makes a shallow copy, so a later addAll on this fragment's list does
            // not change the list held by api.
            MainActivity.acty.api.illustrations = (ArrayList<Illustration>) illustrations.clone();
        }

        MainActivity.acty.api.model = model;

        MainActivity.acty.filterView.selectModel(model);

        if (illustrations != null && illustrations.size() > 0 ) {
            // The adapter gets the filtered illustration's id, or -1 when no single illustration
            // was filtered.
            if (filterInputPojo != null) {
                if (filterInputPojo.illustration != null) {
                adapter = new IllustrationListAdapter(getActivity(), illustrations, filterInputPojo.illustration.id);
                }else adapter = new IllustrationListAdapter(getActivity(), illustrations, -1);
            } else {
                adapter = new IllustrationListAdapter(getActivity(), illustrations, -1);
            }

            adapter.setClickListener(new IllustrationListAdapter.ItemClickListener() {


                @Override
                public void onItemClick(int positionclick) {
                    // Brand and model are copied into api only for a filter without a part number;
                    // a part-number filter clears both, and opening with no filter marks no filter
                    // as applied.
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
                    // The selected illustration is stored in api before the detail fragment is
                    // added, and the clicked position is stored after it.
                    MainActivity.acty.api.illustration = illustrations.get(positionclick);
					MainActivity.acty.FragmentNm="IllustrationFragment";
                    MainActivity.acty.addFragment(new IllustrationFragment(illustrations, false), "IllustrationFragment");
                    MainActivity.acty.api.positionclick = positionclick;


                }
            });
            rv.setAdapter(adapter);
            isLoading = false;

            // Paging is attached only in model mode. It runs on every scroll callback and is
            // guarded only by isLoadedAll, which every successful load sets.
            if (model != null)
                rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        if (!isLoadedAll) {
                            MainActivity.acty.api.isShowInternetAlert=false;
                            if (MainActivity.acty.api.checkInternet()) {
                                new Task(true).execute();
                            }
                        }
                    }
                });
        } else {
            MainActivity.acty.api.alertUtils.showToast(MainActivity.acty, R.string.record_not_found, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void setMenuItems() {
        try {
            if (MainActivity.acty.api.model != null) {
                MainActivity.acty.filterView.selectModel(model);
            }

            if (MainActivity.acty.api.checkInternet()) {
                MainActivity.acty.ivMFilter.setVisibility(View.VISIBLE);
                MainActivity.acty.ivMFilter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MainActivity.acty.drawer.isDrawerOpen(Gravity.RIGHT)) {
                            MainActivity.acty.drawer.closeDrawer(Gravity.RIGHT);
                        } else {
                            MainActivity.acty.drawer.openDrawer(Gravity.RIGHT);
                        }
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the illustration list off the main thread. isLoadMore picks the feedback: the
     * full-screen dialog for the first load, or the inline progress bar for paging.
     */
    private class Task extends AsyncTask<Void, Void, Boolean> {
        boolean isLoadMore = false;
        /**
         * String resource id of the error to show, where 0 means no error.
         */
        int msg = 0;

        Task(boolean isLoadMore) {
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
        protected Boolean doInBackground(Void... params) {
            boolean result = false;
            try {
                // A single filtered illustration replaces the list with just that item. Otherwise
                // the model's whole list (the fragment's model, else the filter's) comes in one
                // call. Either way loading is marked complete.
                if (filterInputPojo != null && filterInputPojo.illustration != null) {
                    illustrations = new ArrayList<>();
                    illustrations.add(filterInputPojo.illustration);
                    isLoadedAll = true;
                    result = true;
                } else if (model != null || filterInputPojo.model != null) {
                    // The fragment's own model wins, so with both set the filter's model is
                    // ignored.
                    ListResponse resp = MainActivity.acty.api.getIllustrationAll(model != null ? model.id : filterInputPojo.model.id);
                    // A response whose status is false leaves result false, which leads to the
                    // record_not_found toast.
                    if (resp.status) {
                        if (illustrations == null) {
                            illustrations = resp.records;
                            isLoadedAll = true;
                        } else {
                            illustrations.addAll(resp.records);
                            isLoadedAll = true;
                        }
                        result = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failed load is told to the user in onPostExecute.
            if (!result) msg = R.string.record_not_found;
            return result;
        }

        /**
         * This counter starts at 0 in each new Task, so the size check below passes whenever the
         * list has any items.
         */
        int lastCount = 0;

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (!isLoadMore) {
                // The dialog is closed only for the kind of load that showed it in onPreExecute.
                MainActivity.acty.api.pDialog.dissmiss();
            } else {
                pb.setVisibility(View.GONE);
            }
            // Results are bound when a model or a filter is set.
            if(model!=null || filterInputPojo != null){
                if (aBoolean) {
                    // The first successful load binds the whole list; later successes only notify
                    // the existing adapter.
                    if (adapter == null) {
                        Log.e("Illustration:::IF::", "Response==>" + illustrations);
                        bindData();
                    } else {
                        try {
                            if (lastCount < illustrations.size()) {
                                Log.e("Illustration:::", "Response==>" + illustrations);
                                adapter.notifyItemInserted(illustrations.size());
                                lastCount = illustrations.size();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // msg is nonzero exactly when doInBackground failed, so the toast shows only for a
            // failed load, whatever the value of aBoolean.
            try {
                boolean isErrorShow = false;
                if (msg != 0) {
                    isErrorShow = true;
                }
                if (!aBoolean) {
                    isErrorShow = true;
                }
                if (msg != 0 && isErrorShow) {
                    MainActivity.acty.api.alertUtils.showToast(MainActivity.acty, msg, Toast.LENGTH_SHORT);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            isLoading = false;
        }
    }
}
