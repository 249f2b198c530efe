/*
 * Shows one illustration image with its spare-part hotspots, picked from a list of illustrations
 * or illustration parts by the shared index acty.api.positionclick. On attach the selected item is
 * read and the index is re-pinned to it; onResume then loads the bitmap and spare parts, from the
 * network through Task or from the local database through TaskOffline. Both paths end in bindData,
 * which fits the image to the screen, draws one rectangle per part and routes taps to the detail
 * dialog. A cloud button saves the item offline or removes it. A first-run guide steps through
 * three tooltips before the buttons act normally.
 */
package com.zenvarel.illustration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.content.res.AppCompatResources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenvarel.MainActivity;
import com.zenvarel.R;
import com.zenvarel.brand.Brand;
import com.zenvarel.model.Model;
import com.zenvarel.net.pojo.ObjectResponse;
import com.zenvarel.utils.ImageLoader;
import com.zenvarel.widget.LayerImageView;
import com.zenvarel.widget.ParentFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

import static com.zenvarel.MainActivity.acty;

/**
 * Most state is shared through the static activity reference acty and its api object
 * (positionclick, db, brand, model, lastid, sparepartses). Changing those values elsewhere changes
 * what this fragment reads.
 */
public class IllustrationFragment extends ParentFragment {

    /**
     * Only one of partArrayList and illus is used, chosen by isPart. The other stays an empty list
     * unless a paging task adds to illus.
     */
    private ArrayList<Illustration_part> partArrayList = new ArrayList<>();
    private ArrayList<Illustration> illus = new ArrayList<>();
    /**
     * The selected item when isPart is false. dataPart plays the same role when isPart is true.
     * Both are set in onAttach from the list entry at positionclick.
     */
    private Illustration data;
    private Illustration_part dataPart;
    /**
     * Stays null until a load task fills it. onResume uses that null to decide whether loading is
     * still needed, so a resumed fragment that already has parts does not reload.
     */
    private ArrayList<Spareparts> sparepartses;
    private ImageLoader imageLoader;
    /**
     * Written on a background thread by Task or TaskOffline and read in bindData on the UI thread
     * after that task's onPostExecute.
     */
    private Bitmap bitmap;
    private ImageView ivNext;
    private ImageView ivPrev;
    private ImageView ivFavourite;
    LayerImageView ivImageView;
    private LinearLayout llControls;
    public LinearLayout llMain;
    /**
     * True when the illustration id already has a row in the local illustration table. It decides
     * both the cloud icon and whether a click saves or deletes.
     */
    private boolean isSaved = false;
    private boolean isPart;
    private Brand brandO;
    private Model modelO;
    /**
     * Stored part coordinates are multiplied by these factors before the rectangles are handed to
     * ivImageView. For example, x = 100 becomes 200 and y = 50 becomes about 99.89.
     */
    private float densityX = 2;
    private float densityY = 1.9977427F;
    /**
     * Static, so it is shared by every instance. onPartSelect opens the spare-part dialog only
     * while it is false.
     */
    public static boolean isOpenPart;

    private ImageView ivPlus;
    private ImageView ivGuide;
    View anchorView;
    /**
     * Tap bookkeeping for onPartSelect: count of recorded taps, the first recorded position and
     * the second recorded position. -1 means nothing is recorded yet.
     */
    int count = 0;
    int curretnpos = -1;
    int lastpos = -1;
    // Guide step: 0 = offline-save hint shown, 1 = list-mode hint shown, 2 = guide finished
    int helpStatus = 0;

    /**
     * Leaves both lists empty. onAttach then calls get(positionclick) on an empty list, so this
     * constructor only works where those lines are not reached.
     */
    public IllustrationFragment() {
        imageLoader = new ImageLoader();
    }

    /**
     * items must be a list of Illustration_part when isPart is true, or of Illustration otherwise.
     * The raw ArrayList is assigned without any check, so a mismatch only shows up later as a
     * ClassCastException when an element is read.
     */
    @SuppressLint("ValidFragment")
    public IllustrationFragment(ArrayList items,boolean isPart) {
        this.isPart = isPart;
            if (isPart) {
                this.partArrayList = items;

            }else {
                this.illus = items;
            }

        imageLoader = new ImageLoader();
    }

    /**
     * Kept for platforms below API 23, where the framework calls this overload. The SDK check
     * keeps the body from running on newer versions, where the Context overload does the same
     * work.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The selected item is read at the current positionclick, which therefore must be a valid
        // index into the chosen list. setMenuItems then writes that item's index back into
        // positionclick.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            acty = (MainActivity) activity;
            if (isPart){
                dataPart = partArrayList.get(acty.api.positionclick);
            }else {
                data = illus.get(acty.api.positionclick);
            }
            setMenuItems();
        }
    }

    /**
     * Same work as the Activity overload. The instanceof guard protects the cast to MainActivity,
     * since acty is later used without null checks.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            acty = (MainActivity) context;
            if (isPart){
                dataPart = partArrayList.get(acty.api.positionclick);
            }else {
                data = illus.get(acty.api.positionclick);
            }
            setMenuItems();
        }
    }

    /**
     * Binds views, sets the save icon, the arrow visibility and the title, and starts the guide.
     * Image loading does not happen here; it starts in onResume.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_illustration, null);
        ivImageView = (LayerImageView) v.findViewById(R.id.ivImageView);
        llMain = (LinearLayout) v.findViewById(R.id.llMain);
        llControls = (LinearLayout) v.findViewById(R.id.llControls);
        ivFavourite = (ImageView) v.findViewById(R.id.ivFavourite);
        ivNext = (ImageView) v.findViewById(R.id.ivNext);
        ivPrev = (ImageView) v.findViewById(R.id.ivPrev);
        ivGuide = (ImageView) v.findViewById(R.id.ivGuide);
        anchorView = v.findViewById(R.id.view);

        acty.drawerArrowDrawable.setColor(Color.WHITE);

        // The item counts as saved when a row with its id exists. getInt returns that id, so this
        // check relies on stored ids being above zero.
        if (isPart){
            if (acty.api.db.getInt("select id from illustration where id = ?", new String[]{dataPart.id + ""}) > 0)
               isSaved = true;
        }else {
            if (acty.api.db.getInt("select id from illustration where id = ?", new String[]{data.id + ""}) > 0)
        isSaved = true;
        }
       if (isSaved) {
            ivFavourite.setImageResource(R.drawable.ic_cloud_off_black_24dp);
        } else {
            ivFavourite.setImageResource(R.drawable.ic_cloud_download_black_24dp);
        }
        // The next arrow is hidden on the last entry. For example, with 5 items and positionclick
        // 4, 5 == 4 + 1, so the arrow becomes invisible.
        if (isPart){
            if (partArrayList.size() == acty.api.positionclick + 1){
                ivNext.setVisibility(View.INVISIBLE);
            }else {
                ivNext.setVisibility(View.VISIBLE);
            }
        }else {
            if (illus.size() == acty.api.positionclick + 1){
                ivNext.setVisibility(View.INVISIBLE);
            }else {
                ivNext.setVisibility(View.VISIBLE);
            }
        }

        // Wrapping each drawable with DrawableCompat lets the primary-colour tint list be applied
        // on every API level before the wrapped drawable is set back on the view.
        ColorStateList csl = AppCompatResources.getColorStateList(acty, R.color.colorPrimary);
        Drawable drawable = ivNext.getDrawable();
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(drawable, csl);
        ivNext.setImageDrawable(drawable);

        ColorStateList cslP = AppCompatResources.getColorStateList(acty, R.color.colorPrimary);
        Drawable drawableP = ivPrev.getDrawable();
        drawableP = DrawableCompat.wrap(drawableP);
        DrawableCompat.setTintList(drawableP, cslP);
        ivPrev.setImageDrawable(drawableP);

        // The previous arrow is hidden at index 0, and also at -1, which setMenuItems yields when
        // the item is not found in its list.
        if (acty.api.positionclick <= 0){
            ivPrev.setVisibility(View.INVISIBLE);
        }else {
            ivPrev.setVisibility(View.VISIBLE);
        }
        // Opens a new IllustrationFragment1 over the same list and moves positionclick forward by
        // one after the add call. TaskPage then requests the next page of illustrations for
        // acty.api.modelid, starting after acty.api.lastid.
        ivNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acty.FragmentNm = "IllustrationFragment1";
                if (isPart) {
                    acty.addFragmentillus(new IllustrationFragment1(partArrayList, true), "illusmodel");
                }else {
                    acty.addFragmentillus(new IllustrationFragment1(illus, false), "illusmodel");

                }
                acty.api.positionclick++;
                new TaskPage().execute();
            }
        });
        // Mirror of the next handler, except positionclick moves back by one. A page is still
        // fetched and appended to illus.
        ivPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acty.FragmentNm = "IllustrationFragment1";
                if (isPart) {
                    acty.addFragmentillus(new IllustrationFragment1(partArrayList, true), "illusmodel");
                }else {
                    acty.addFragmentillus(new IllustrationFragment1(illus, false), "illusmodel");

                }
                acty.api.positionclick--;
                new TaskPage().execute();
            }

        });
        // While the guide is at step 0, the first click only advances the guide and does not save
        // or delete. From step 1 onward, each click toggles the offline state.
        ivFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Step 0 happens only when the guide was started in this view. The tooltip moves
                // to the parts button (ivMParts), whose handler in setMenuItems completes the
                // guide.
                if (helpStatus == 0) {

                    acty.mTourGuideHandler.cleanUp();
                    acty.mTourGuideHandler.setToolTip(new ToolTip()
                            .setTitle(getResources().getString(R.string.title_listmode))
                            .setDescription(getResources().getString(R.string.desc_listmode))
                            .setGravity(Gravity.BOTTOM | Gravity.LEFT)).playOn(acty.ivMParts);
                    helpStatus = 1;
                } else {

                    if (isSaved){
                        deleteIllustration();
                    }else {
                        saveIllustration();
                    }

                }
            }
        });

        // The title is read from the list at positionclick, which onAttach has already pinned to
        // this fragment's item.
        if (isPart){
            acty.setTitle(partArrayList.get(acty.api.positionclick).name);
        }else {
            acty.setTitle(illus.get(acty.api.positionclick).name);
        }

        // Resolves brandO and modelO now, so that the save button can write directly without
        // downloading when both are known.
        checkOfflineAvailable();
        AlphaAnimation enterAnimation = new AlphaAnimation(0f, 1f);
        enterAnimation.setDuration(600);
        enterAnimation.setFillAfter(true);

        AlphaAnimation exitAnimation = new AlphaAnimation(1f, 0f);
        exitAnimation.setDuration(600);
        exitAnimation.setFillAfter(true);


        // The guide runs until the preference is saved as true, which happens in the ivMParts
        // handler. Otherwise helpStatus starts at 2 and all buttons act normally at once.
        if (!acty.api.pref.load("isGuideIllustration", false)) {
            acty.mTourGuideHandler = TourGuide.init(getActivity()).with(TourGuide.Technique.Click)
                    .setPointer(new Pointer())
                    .setToolTip(new ToolTip()
                            .setTitle(getResources().getString(R.string.title_offline_save))
                            .setDescription(getResources().getString(R.string.desc_offline))
                            .setGravity(Gravity.LEFT | Gravity.TOP))
                    .setOverlay(new Overlay()
                            .setEnterAnimation(enterAnimation)
                            .setExitAnimation(exitAnimation));
            acty.mTourGuideHandler.playOn(ivFavourite);

            // While the guide is showing, a tap on the image only dismisses the tooltip. bindData
            // replaces the part-tap handling on this view later through setOnClickEvent.
            ivImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    acty.mTourGuideHandler.cleanUp();

                }
            });
        } else {
            // Step 2 means the guide is finished, so the favourite click goes straight to saving
            // or deleting.
            helpStatus = 2;
        }

        return v;
    }

    /**
     * Clears the activity's ishome flag each time this fragment pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        acty.ishome = false;
    }

    /**
     * Fills brandO and modelO in priority order: the api's current brand and model, then the
     * filter model when a filter is applied, then the database. The database lookup uses the first
     * model_id entry of the item, and the brand is looked up from the model's brand field. Values
     * already set are overwritten only by the api sources.
     */
    private void checkOfflineAvailable() {

        // Reassigned on every call, so a later call after the api brand changes picks up the new
        // brand.
        if (acty.api.brand != null)
            brandO = acty.api.brand;
        if (acty.api.model != null)
            modelO = acty.api.model;
        // An applied filter with a model takes precedence over acty.api.model. For example,
        // api.model A plus filterModel B gives modelO = B.
        if (acty.api.isFilterApplied)
            if (acty.api.filterModel != null)
                modelO = acty.api.filterModel;

        // Reached only when no api source gave a model. It needs model_id to hold at least one
        // entry, otherwise get(0) throws.
        if (isPart){
            if (modelO == null)
                if (dataPart != null)
                    modelO = acty.api.db.getModel(dataPart.model_id.get(0).id);
        }else {
            if (modelO == null)
                if (data != null)
        modelO = acty.api.db.getModel(data.model_id.get(0).id);
        }
        // The brand falls back to the database only after the model is known, because the lookup
        // key is modelO.brand.
        if (brandO == null) {
            if (modelO != null)
                brandO = acty.api.db.getBrand(modelO.brand);
        }
    }

    /**
     * Saves locally when both brand and model are known. Otherwise the download fetches them
     * first, and that happens only if checkInternet reports a connection. With no connection,
     * nothing is saved and isSaved is unchanged.
     */
    private void saveIllustration() {
        if (modelO != null && brandO != null) {
            saveIllustrationOffline();
        } else {
            // The flag is cleared before checkInternet runs, so the check happens with
            // isShowInternetAlert false.
            acty.api.isShowInternetAlert = false;
            if (acty.api.checkInternet())
                new TaskDownload().execute();
        }
    }

    /**
     * Rows are inserted parent first: brand, then the model under brandO.id, then the
     * illustration, then the spare parts keyed by the illustration id. brandO and modelO must be
     * non-null. Afterwards the state, toast and icon switch to saved.
     */
    private void saveIllustrationOffline() {
        acty.api.db.insertBrand(brandO);
        acty.api.db.insertModel(brandO.id, modelO);
        if (isPart) {
            acty.api.db.insertIllustrationPart(dataPart);
            acty.api.db.insertSpareparts(dataPart.id, sparepartses);
        }else {
            acty.api.db.insertIllustration(data);
            acty.api.db.insertSpareparts(data.id, sparepartses);
        }

        isSaved = true;
        acty.api.alertUtils.showToast(acty, R.string.saved_to_offline, Toast.LENGTH_SHORT);
        ivFavourite.setImageResource(R.drawable.ic_cloud_off_black_24dp);
    }

    /**
     * Removes rows child first: spare parts, then the illustration. The model is removed only when
     * no illustration still references it, and the brand only when that model was removed and the
     * brand has no models left. modelO and brandO must be non-null here.
     */
    public void deleteIllustration() {
        if (isPart){
            acty.api.db.execSQL("delete from sparepart where illustration_id = " + dataPart.id);
            acty.api.db.execSQL("delete from illustration where id = " + dataPart.id);
        }else {
            acty.api.db.execSQL("delete from sparepart where illustration_id = " + data.id);
            acty.api.db.execSQL("delete from illustration where id = " + data.id);
        }

        // For example, when two saved illustrations share model 7, deleting one leaves count 1, so
        // model 7 and its brand stay.
        boolean modelDeleted = false;
        if (acty.api.db.getInt("select count(id) from illustration where model_id = ?", new String[]{modelO.id + ""}) == 0) {
            acty.api.db.execSQL("delete from model where id = " + modelO.id);
            modelDeleted = true;
        }
        // The brand count is checked only after a model row was removed, so a brand that keeps
        // another model is never touched.
        if (modelDeleted)
            if (acty.api.db.getInt("select count(id) from model where brand_id = ?", new String[]{brandO.id + ""}) == 0)
                acty.api.db.execSQL("delete from brand where id = " + brandO.id);
        isSaved = false;
        acty.api.alertUtils.showToast(acty, R.string.removed_from_offline, Toast.LENGTH_SHORT);
        ivFavourite.setImageResource(R.drawable.ic_cloud_download_black_24dp);
    }

    /**
     * Fetches the illustration record when brand or model are unknown. It fills the item, brandO
     * and modelO from the reply, then writes everything through saveIllustrationOffline. The
     * progress dialog covers the request.
     */
    private class TaskDownload extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            acty.api.pDialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            if (isPart){
                return acty.api.getOfflineIllustration(dataPart.id);
            }else {
                return acty.api.getOfflineIllustration(data.id);
            }
        }

        /**
         * Expects a JSON array of illustration objects. Each element overwrites the item's id,
         * name and image, and triggers its own save. A null or malformed reply, or a missing key,
         * throws, is caught and printed, and ends the parse without saving anything more.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            acty.api.pDialog.dissmiss();
            try {
                JSONArray array = new JSONArray(s);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    if (isPart) {
                        dataPart.id = obj.getInt("id");
                        dataPart.name = obj.getString("name");
                        dataPart.image = obj.getString("image");
                    }else {
                        data.id = obj.getInt("id");
                        data.name = obj.getString("name");
                        data.image = obj.getString("image");
                    }
                    JSONArray brand_id = obj.getJSONArray("brand_id");
                    JSONArray model_id = obj.getJSONArray("model_id");
                    JSONArray parts = obj.getJSONArray("parts");
                    // brand or model unknown here: this reply supplies them
                    if (brandO == null) brandO = new Brand();
                    if (modelO == null) modelO = new Model();
                    // When brand_id holds several entries, each overwrites the same brandO, so the
                    // last one wins. The model_id loop below works the same way.
                    for (int j = 0; j < brand_id.length(); j++) {
                        JSONObject objB = brand_id.getJSONObject(j);
                        brandO.id = objB.getInt("id");
                        brandO.name = objB.getString("name");
                        brandO.image = objB.getString("image");
                    }
                    for (int k = 0; k < model_id.length(); k++) {
                        JSONObject objM = model_id.getJSONObject(k);
                        modelO.id = objM.getInt("id");
                        modelO.name = objM.getString("name");
                        modelO.image = objM.getString("image");
                    }
                    // Each sparepart object is read into a new Spareparts tied to the current
                    // illustration id. Every key read here must be present, or getInt/getString
                    // throws and the whole parse stops.
                    for (int r = 0; r < parts.length(); r++) {
                        Spareparts part = new Spareparts();
                        JSONObject sparepart = parts.getJSONObject(r);
                        part.id = sparepart.getInt("id");
                        part.number = sparepart.getString("number");
                        part.y = sparepart.getInt("y");
                        part.price = sparepart.getInt("price");
                        part.x = sparepart.getInt("x");
                        part.product_name = sparepart.getString("product_name");
                        part.length = sparepart.getInt("length");
                        part.sugg_qty = sparepart.getInt("sugg_qty");
                        part.old_price = sparepart.getInt("old_price");
                        if (isPart) {
                            part.illustration_id = dataPart.id;
                        }else {
                            part.illustration_id = data.id;
                        }
                        part.currency_id = sparepart.getInt("currency_id");
                        part.currency_symbol = sparepart.getString("currency_symbol");
                        part.x2 = sparepart.getInt("x2") ;
                        part.y2 = sparepart.getInt("y2") ;
                        // When product_part_no has several entries, the last entry's id and
                        // part_number stay on the part.
                        JSONArray product_part_no = sparepart.getJSONArray("product_part_no");
                        for (int e = 0; e < product_part_no.length(); e++) {
                            JSONObject partNoObj = product_part_no.getJSONObject(e);
                            part.partId = partNoObj.getInt("id");
                            part.part_No = partNoObj.getString("part_number");
                        }
                    }
                    // Runs once per array element, after brandO and modelO were filled from that
                    // element, so both are non-null when the insert order starts.
                    saveIllustrationOffline();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Starts loading only while sparepartses is still null. Online, Task fetches from the server;
     * offline, TaskOffline reads the saved rows and loads the image through imageLoader.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (sparepartses == null) {
            if (acty.api.checkInternet())
                new Task().execute();
            else
                new TaskOffline().execute();
        }
    }

    /**
     * Offline load path. The background step reads the bitmap and the saved spare parts for the
     * item id, and onPostExecute closes the dialog and binds the data on the UI thread.
     */
    private class TaskOffline extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            acty.api.pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (isPart){
                bitmap = imageLoader.load(acty, dataPart.image);
                sparepartses = acty.api.db.getSpareParts(dataPart.id);
            }else {
                bitmap = imageLoader.load(acty, data.image);
                sparepartses = acty.api.db.getSpareParts(data.id);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            acty.api.pDialog.dissmiss();
            bindData();
        }
    }

    /**
     * Loads the next illustration page for acty.api.modelid after acty.api.lastid. Unlike
     * TaskPage, it appends to illus directly on the background thread.
     */
    private class TaskPagePart extends AsyncTask<Void, Void, Boolean> {
        boolean isLoadMore = false;
        int msg = 0;
        int lastCount = 0;

        TaskPagePart() {
            this.isLoadMore = isLoadMore;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // The api's lastid is the paging cursor. Each reply's last_id replaces it, so the
                // next call continues after this page.
                ObjectResponse<IllustrationResponse> response = acty.api.getIllustration(acty.api.modelid, acty.api.lastid);
                if (response.status) {
                    if (illus==null)
                        illus=response.record.illustration_data;
                    else
                        illus.addAll(response.record.illustration_data);

                    if (acty.api.lastid != response.record.last_id)
                        acty.api.lastid = response.record.last_id;
                    if (response.record.last_id > 0) {
                        if ((response.record.illustration_data == null || response.record.illustration_data.size() == 0) && isLoadMore) {
                            if (response.record == null || response.record.illustration_data.size() == 0) {
                                msg = R.string.record_not_found;
                            }
                        }
                    }
                    return true;
                } else
                    msg = R.string.record_not_found;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            super.onPostExecute(b);
                try {

                    // A toast appears only when msg was set. With isLoadMore left false, only a
                    // false status sets msg, so an exception returns false without a toast.
                    boolean isErrorShow = msg != 0;
                    if (!b)
                        isErrorShow = true;
                    if (msg != 0 && isErrorShow)
                        acty.api.alertUtils.showToast(acty, msg, Toast.LENGTH_SHORT);
                } catch (Exception ex) {

                }
        }
    }

    /**
     * Fetches the next page of illustrations for the current model after acty.api.lastid. It keeps
     * the reply in page and appends it to illus on the UI thread. The same false-status rule as
     * TaskPagePart decides the toast.
     */
    private class TaskPage extends AsyncTask<Void, Void, Boolean> {
        boolean isLoadMore = false;
        int msg = 0;
        int lastCount = 0;
        // the page read in the background; onPostExecute adds it to illus on the UI thread
        ArrayList<Illustration> page;

        TaskPage() {
            this.isLoadMore = isLoadMore;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // The request runs off the UI thread. A failing call lands in the catch and
                // returns false with msg still 0.
                ObjectResponse<IllustrationResponse> response = acty.api.getIllustration(acty.api.modelid, acty.api.lastid);
                if (response.status) {
                    if (illus==null)
                        illus=response.record.illustration_data;
                    else
                        page = response.record.illustration_data;

                    if (acty.api.lastid != response.record.last_id)
                        acty.api.lastid = response.record.last_id;
                    if (response.record.last_id > 0) {
                        if ((response.record.illustration_data == null || response.record.illustration_data.size() == 0) && isLoadMore) {
                            if (response.record == null || response.record.illustration_data.size() == 0) {
                                msg = R.string.record_not_found;
                            }
                        }
                    }
                    return true;
                } else
                    msg = R.string.record_not_found;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Appending here, on the UI thread, keeps illus from being changed by the background
         * thread while other code on the UI thread is reading it.
         */
        @Override
        protected void onPostExecute(Boolean b) {
            super.onPostExecute(b);
            if (page != null)
                illus.addAll(page);
                try {

                    boolean isErrorShow = msg != 0;
                    if (!b)
                        isErrorShow = true;
                    if (msg != 0 && isErrorShow)
                        acty.api.alertUtils.showToast(acty, msg, Toast.LENGTH_SHORT);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
        }
    }

    /**
     * Online load path. The background step loads the bitmap and requests the spare parts for the
     * entry at the current positionclick, and onPostExecute stores the parts and binds them.
     */
    private class Task extends AsyncTask<Void, Void, ObjectResponse<SparePartResponse>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            acty.api.pDialog.show();
        }

        @Override
        protected ObjectResponse<SparePartResponse> doInBackground(Void... voids) {
            if (isPart) {
                bitmap = imageLoader.load(acty, partArrayList.get(acty.api.positionclick).image);
                return acty.api.getSparepart(partArrayList.get(acty.api.positionclick).id);
            }else {
                bitmap = imageLoader.load(acty, illus.get(acty.api.positionclick).image);
                return acty.api.getSparepart(illus.get(acty.api.positionclick).id);
            }
        }

        @Override
        protected void onPostExecute(ObjectResponse<SparePartResponse> objectResponse) {
            super.onPostExecute(objectResponse);
            acty.api.pDialog.dissmiss();
            // On a false status the dialog closes but nothing is bound, so sparepartses stays null
            // and the next onResume tries again.
            if (objectResponse.status) {
                Log.e("SparepartResponce::::", objectResponse.record.parts + "");

                sparepartses = objectResponse.record.parts;
                bindData();
            }
        }
    }

    /**
     * Publishes the current item, parts and model to acty.api for other screens. It then scales
     * the bitmap to the screen width, centres it vertically, adds one hotspot rectangle per spare
     * part and wires taps to onPartSelect. Both branches run the same steps for the chosen item
     * type.
     */
    private void bindData() {

        if (isPart) {
            acty.api.sparepartses = sparepartses;
            acty.api.illustratPart = dataPart;
            acty.api.modelO = modelO;
        }else {
            acty.api.sparepartses = sparepartses;
            acty.api.illustration = data;
            acty.api.modelO = modelO;
        }

        // The launcher icon is shown first, so a null bitmap leaves this placeholder in place.
        ivImageView.setImageResource(R.mipmap.ic_launcher);
        if (isPart) {
            if (dataPart != null) {
                // Called again because the load may have changed the api brand or model since
                // onCreateView.
                checkOfflineAvailable();

                if (bitmap != null) {
                    float offY = 0;

                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    acty.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    float deviceWidth = displaymetrics.widthPixels;
                    // The image is fitted to the full screen width. For example, a 1080 px wide
                    // screen with a 540×400 bitmap gives a ratio of 2 and a scaled height of 800.
                    float ratio = deviceWidth / bitmap.getWidth();
                    float deviceHeight = bitmap.getHeight() * ratio;
                    float containerH = acty.container.getHeight();
                    // Center the scaled image vertically inside the container
                    offY = (containerH - deviceHeight) / 2;
                    if (offY < 0)
                        offY = 0;
                    // The view's current matrix object is changed in place and then set back.
                    // ivImageView.init receives the same matrix.
                    Matrix tempMatrix = ivImageView.getImageMatrix();

                    tempMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0 + offY, deviceWidth, deviceHeight + offY), Matrix.ScaleToFit.FILL);
                    ivImageView.setImageMatrix(tempMatrix);
                    ivImageView.init(tempMatrix);

                    // Each rectangle gets its list index i, which comes back as the value in the
                    // tap callbacks and is then used to index sparepartses.
                    if (sparepartses != null && sparepartses.size() > 0) {
                        for (int i = 0; i < sparepartses.size(); i++) {
                            Spareparts part = sparepartses.get(i);

                            // Parts without a positive second corner get a rectangle whose start
                            // and end are both (x·densityX, y·densityY), a zero-size marker at
                            // that point. Parts with x2 and y2 get the full box.
                            if (part.x2 <= 0 || part.y2 <= 0){
                                ivImageView.addRectRes(part.x * densityX, (part.y - 0) * densityY, (part.x + (part.length * 0) + 0) * densityX, (part.y + 0) * densityY,i,part.number);
                            }else {
                                ivImageView.addRectRes(part.x * densityX, (part.y - 0) * densityY, (part.x2) * densityX, (part.y2) * densityY, i,part.number);

                            }

                        }
                    }
                    // The bitmap is set after the rectangles and the matrix are in place.
                    ivImageView.setBitmap(bitmap);
                    // Single and double taps both go to onPartSelect, which decides whether to
                    // open the detail dialog.
                    ivImageView.setOnClickEvent(new LayerImageView.onClickEvent() {
                        @Override
                        public void onSingleClick(int value) {
                            onPartSelect(value);
                        }

                        @Override
                        public void onDoubleClick(int value) {
                            // the second tap of a double tap
                            onPartSelect(value);
                        }
                    });
                }
            }
        }else {
            // Same steps as the part branch, with data and data.image in place of dataPart.
            if (data != null) {
                checkOfflineAvailable();

                if (bitmap != null) {
                    float offY = 0;

                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    acty.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    float deviceWidth = displaymetrics.widthPixels;
                    float ratio = deviceWidth / bitmap.getWidth();
                    float deviceHeight = bitmap.getHeight() * ratio;
                    float containerH = acty.container.getHeight();
                    // Center the scaled image vertically inside the container
                    offY = (containerH - deviceHeight) / 2;
                    if (offY < 0)
                        offY = 0;
                    Matrix tempMatrix = ivImageView.getImageMatrix();

                    tempMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0 + offY, deviceWidth, deviceHeight + offY), Matrix.ScaleToFit.FILL);
                    ivImageView.setImageMatrix(tempMatrix);
                    ivImageView.init(tempMatrix);

                    if (sparepartses != null && sparepartses.size() > 0) {
                        for (int i = 0; i < sparepartses.size(); i++) {
                            Spareparts part = sparepartses.get(i);

                            if (part.x2 <= 0 || part.y2 <= 0){
                                ivImageView.addRectRes(part.x * densityX, (part.y - 0) * densityY, (part.x + (part.length * 0) + 0) * densityX, (part.y + 0) * densityY,i,part.number);
                            }else {
                                ivImageView.addRectRes(part.x * densityX, (part.y - 0) * densityY, (part.x2) * densityX, (part.y2) * densityY, i,part.number);

                            }

                        }
                    }
                    ivImageView.setBitmap(bitmap);
                    ivImageView.setOnClickEvent(new LayerImageView.onClickEvent() {
                        @Override
                        public void onSingleClick(int value) {
                            onPartSelect(value);
                        }

                        @Override
                        public void onDoubleClick(int value) {
                            // the second tap of a double tap
                            onPartSelect(value);
                        }
                    });
                }
            }
        }

    }

    /**
     * Opens the spare-part dialog when the two recorded tap positions match. For example, starting
     * from count 0: tapping 3 records curretnpos 3; tapping 3 again sets lastpos 3 and count 0, so
     * the positions match, count becomes 1 and the dialog opens. If instead the second tap hits 5,
     * lastpos becomes 5, and a later single tap on 5 makes curretnpos 5 equal to lastpos, which
     * opens it.
     */
    private void onPartSelect(int position) {

        // A second tap on the same part opens its detail dialog
        if (count == 0) {
            count++;
            curretnpos = position;
        } else if (count >= 1){
            lastpos = position;
            count = 0;
        }

        // Right after a dialog opens, curretnpos and lastpos stay equal, so the next single tap on
        // that same part opens it again.
        if (curretnpos == lastpos) {
            count++;
            if (count >= 1){
                if (!isOpenPart){
                    Spareparts spareparts = sparepartses.get(position);
                    // The dialog needs the first product part number, so product_part_no must hold
                    // at least one entry.
                    spareparts.partno = sparepartses.get(position).product_part_no.get(0).part_number;
                    if (isPart) {
                        spareparts.image = dataPart.image;
                    }else {
                        spareparts.image = data.image;
                    }
                    // The part also gets the illustration image before the detail dialog is shown.
                    // count is reset only when a dialog opens.
                    new SparePartFragment(spareparts).show(acty.getSupportFragmentManager(), "Sparepart_detail");
                    count = 0;
                }
            }
        }

    }

    /**
     * Pins positionclick to this fragment's item and wires the activity's parts button. indexOf
     * returns the first equal entry, or -1 when the item is absent. That button either completes
     * the guide or opens the spare-part list.
     */
    @Override
    public void setMenuItems() {
        acty.api.positionclick = isPart ? partArrayList.indexOf(dataPart) : illus.indexOf(data);
        try {
            acty.ivMParts.setVisibility(View.VISIBLE);
            // The listener is reassigned on every attach, so the button serves whichever instance
            // attached most recently.
            acty.ivMParts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guide step 1: the preference is saved so the guide never starts again, and
                    // the last tooltip points at anchorView. This click does not open the list.
                    if (helpStatus == 1) {

                        acty.api.pref.save("isGuideIllustration", true);
                        helpStatus = 2;

                        acty.mTourGuideHandler.cleanUp();
                        // A tap on the overlay closes the final tooltip. Taps through its
                        // highlight hole are disabled.
                        acty.mTourGuideHandler.setOverlay(new Overlay().disableClickThroughHole(true).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        acty.mTourGuideHandler.cleanUp();
                                    }
                                }))
                                .setToolTip(new ToolTip()
                                        .setTitle(getResources().getString(R.string.title_select_spare_parts))
                                        .setDescription(getResources().getString(R.string.desc_select_spare_parts))
                                        .setGravity(Gravity.TOP)).playOn(anchorView);
                    } else {
                        // When modelO is unknown, a Model is built from the item's first model_id
                        // entry. Any failure, such as an empty list, is caught and printed,
                        // leaving a Model with only the fields set before the error.
                        Model model = modelO;
                        if (isPart) {

                            if (model == null) {
                                try {
                                    model = new Model();
                                    model.id = dataPart.model_id.get(0).id;
                                    model.name = dataPart.model_id.get(0).name;
                                    model.year = dataPart.model_id.get(0).year;

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                            acty.addFragment(new SparepartListFragment(dataPart, sparepartses, model, true), "SparepartListFragment");
                        } else {
                            if (model == null) {
                                try {
                                    model = new Model();
                                    model.id = data.model_id.get(0).id;
                                    model.name = data.model_id.get(0).name;
                                    model.year = data.model_id.get(0).year;

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                            // The non-part list also gets the title of the entry at positionclick,
                            // which is this fragment's item once setMenuItems has run.
                            acty.addFragment(new SparepartListFragment(data, sparepartses, model, false, illus.get(acty.api.positionclick).name), "SparepartListFragment");
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
