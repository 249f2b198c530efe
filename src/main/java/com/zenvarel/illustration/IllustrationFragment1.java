/*
 * Shows one illustration, or one illustration part when isPart is set, as a zoomable image with
 * tappable spare-part regions, and lets the user save it for offline use or open its spare-part
 * list. The constructor stores a list, onAttach picks the item at the shared index
 * MainActivity.acty.api.positionclick, and onCreateView wires the next, previous, save and guide
 * controls. onResume starts Task when online or TaskOffline when not; both fill bitmap and
 * sparepartses and end in bindData, which maps the image to the screen and registers one region
 * per part. Most state lives on the static MainActivity.acty and its api object, which other
 * screens read and change too. The helpStatus field steps a tour guide from the save button (0) to
 * the parts button (1) to done (2).
 */
package com.zenvarel.illustration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.content.res.AppCompatResources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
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

/**
 * Every method branches on isPart to pick between the parallel pair partArrayList/dataPart and
 * illus/data; only one pair is filled for a given instance.
 */
public class IllustrationFragment1 extends ParentFragment {
    /**
     * Static, so it is shared by every instance; onPartSelect opens the detail dialog only while
     * it is false.
     */
    public static boolean isOpenPart = false;
    LayerImageView ivImageView;
    View anchorView;
    private Illustration data;
    private Illustration_part dataPart;
    /**
     * State for onPartSelect: count is taps seen in the current pair, and curretnpos and lastpos
     * are the first and second tapped region indexes, with -1 meaning no tap recorded yet.
     */
    int count = 0, curretnpos = -1, lastpos = -1;
    private Bitmap bitmap;
    private ArrayList<Spareparts> sparepartses;
    private ArrayList<Illustration> illus = new ArrayList<>();
    private ArrayList<Illustration_part> partArrayList = new ArrayList<>();
    private boolean isPart;
    private Brand brandO;
    private Model modelO;
    private ImageView ivFavourite, ivPrev, ivNext, ivGuide, ivPlus;
    private boolean isSaved = false;
    private LinearLayout llMain, llControls;
    private ImageLoader imageLoader;
    /**
     * Factors applied to each stored part coordinate before it becomes a region; for example a
     * part at x = 100, y = 100 becomes 200 and about 199.77.
     */
    private float densityX = 2, densityY = 1.9977427f;
    /**
     * Leaves isPart false and illus empty, so onAttach reads from the empty illus list.
     */
    public IllustrationFragment1() {
        imageLoader = new ImageLoader();
    }
    @SuppressLint("ValidFragment")
    public IllustrationFragment1(ArrayList items, boolean isPart) {
        this.isPart = isPart;
        if (isPart)
            this.partArrayList = items;
        else
            illus = items;
        imageLoader = new ImageLoader();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        MainActivity.acty = (MainActivity) activity;
        if (isPart) {
            // Picks the item at the shared index; positionclick must already be a valid index into
            // the chosen list when the fragment attaches.
            dataPart = partArrayList.get(MainActivity.acty.api.positionclick);
        } else {
            data = illus.get(MainActivity.acty.api.positionclick);
        }
        // This runs before the view exists. anchorView is read only later, when the listener fires.
        setMenuItems();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so layout params from the container are not
        // applied.
        View view = inflater.inflate(R.layout.fragment_illustration, null);
        ivImageView = (LayerImageView) view.findViewById(R.id.ivImageView);
        llMain = (LinearLayout) view.findViewById(R.id.llMain);
        llControls = (LinearLayout) view.findViewById(R.id.llControls);
        ivFavourite = (ImageView) view.findViewById(R.id.ivFavourite);
        ivNext = (ImageView) view.findViewById(R.id.ivNext);
        ivPrev = (ImageView) view.findViewById(R.id.ivPrev);
        ivGuide = (ImageView) view.findViewById(R.id.ivGuide);
        anchorView = view.findViewById(R.id.view);
        MainActivity.acty.drawerArrowDrawable.setColor(Color.WHITE);
        if (isPart) {
            // The item counts as saved offline when the local illustration table yields a positive
            // value for its id; part items are looked up in the same table.
            if (MainActivity.acty.api.db.getInt("select id from illustration where id = ?", new String[]{dataPart.id + ""}) > 0) {
                isSaved = true;
            }
        } else {
            if (MainActivity.acty.api.db.getInt("select id from illustration where id = ?", new String[]{data.id + ""}) > 0) {
                isSaved = true;
            }
        }
        // The cloud-off icon marks a saved item, whose tap removes it; the download icon marks an
        // unsaved one.
        if (isSaved)
            ivFavourite.setImageResource(R.drawable.ic_cloud_off_black_24dp);
        else
            ivFavourite.setImageResource(R.drawable.ic_cloud_download_black_24dp);

        if (isPart) {
            // Next is hidden on the last item; with 5 items it is hidden when positionclick is 4.
            if (partArrayList.size() == MainActivity.acty.api.positionclick + 1) {
                ivNext.setVisibility(View.INVISIBLE);
            } else {
                ivNext.setVisibility(View.VISIBLE);
            }
        } else {
            if (illus.size() == MainActivity.acty.api.positionclick + 1) {
                ivNext.setVisibility(View.INVISIBLE);
            } else {
                ivNext.setVisibility(View.VISIBLE);
            }
        }
        // Both arrows are wrapped and tinted with the primary colour list so they show that colour
        // on any background.
        ColorStateList colorStateList = AppCompatResources.getColorStateList(MainActivity.acty, R.color.colorPrimary);
        Drawable wrapDrawable = DrawableCompat.wrap(ivNext.getDrawable());
        DrawableCompat.setTintList(wrapDrawable, colorStateList);
        ivNext.setImageDrawable(wrapDrawable);
        ColorStateList colorStateListPrev = AppCompatResources.getColorStateList(MainActivity.acty, R.color.colorPrimary);
        Drawable wrapDrawablePrev = DrawableCompat.wrap(ivPrev.getDrawable());
        DrawableCompat.setTintList(wrapDrawablePrev, colorStateListPrev);
        ivPrev.setImageDrawable(wrapDrawablePrev);
        // Previous is hidden at index 0 and also at -1, the value indexOf returns when the item is
        // not in the list.
        if (MainActivity.acty.api.positionclick <= 0) {
            ivPrev.setVisibility(View.INVISIBLE);
        } else {
            ivPrev.setVisibility(View.VISIBLE);
        }
        // Stacks a new IllustrationFragment over the same list, then moves the shared index and
        // starts TaskPage. TaskPage fetches another page and then runs Task, which loads the item
        // at the moved index.
        ivNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.acty.FragmentNm = "IllustrationFragment";
                if (isPart) {
                    MainActivity.acty.addFragmentillus(new IllustrationFragment(partArrayList, true), "illusmodel");
                } else {
                    MainActivity.acty.addFragmentillus(new IllustrationFragment(illus, false), "illusmodel");
                }
                MainActivity.acty.api.positionclick++;
                new TaskPage().execute();


            }
        });
        // Same as the next handler, but the shared index moves back by one.
        ivPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.acty.FragmentNm = "IllustrationFragment";
                if (isPart) {
                    MainActivity.acty.addFragmentillus(new IllustrationFragment(partArrayList, true), "illusmodel");
                } else {
                    MainActivity.acty.addFragmentillus(new IllustrationFragment(illus, false), "illusmodel");
                }
                MainActivity.acty.api.positionclick--;
                new TaskPage().execute();
            }
        });
        ivFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the guide is on its first step, the first tap moves the tooltip to the
                // parts button and does not save. From step 1 on, each tap toggles the offline
                // copy.
                if (helpStatus == 0) {
                    MainActivity.acty.mTourGuideHandler.cleanUp();
                    MainActivity.acty.mTourGuideHandler.setToolTip(new ToolTip()
                            .setTitle(getResources().getString(R.string.title_listmode))
                            .setDescription(getResources().getString(R.string.desc_listmode))
                            .setGravity(Gravity.LEFT | Gravity.BOTTOM)).playOn(MainActivity.acty.ivMParts);
                    helpStatus = 1;
                } else {
                    if (isSaved) {
                        deleteIllustration();
                    } else {
                        saveIllustration();
                    }
                }
            }
        });
        if (isPart) {
            // The title is read from the list at the shared index, not from data or dataPart, so
            // it follows positionclick.
            MainActivity.acty.setTitle(partArrayList.get(MainActivity.acty.api.positionclick).name);
        } else {
            MainActivity.acty.setTitle(illus.get(MainActivity.acty.api.positionclick).name);
        }
        // Fills brandO and modelO now, so the save button knows whether it can save straight from
        // memory.
        checkOfflineAvailable();

        // Fade in and fade out over 600 ms for the guide overlay; setFillAfter keeps the last
        // alpha after each animation ends.
        Animation enterAnimation = new AlphaAnimation(0f, 1f);
        enterAnimation.setDuration(600);
        enterAnimation.setFillAfter(true);

        Animation exitAnimation = new AlphaAnimation(1f, 0f);
        exitAnimation.setDuration(600);
        exitAnimation.setFillAfter(true);
        // The guide runs until the parts-button step saves isGuideIllustration as true in
        // setMenuItems; after that, helpStatus starts at 2 and the favourite button saves at once.
        if (!MainActivity.acty.api.pref.load("isGuideIllustration", false)) {
            MainActivity.acty.mTourGuideHandler =
                    TourGuide.init(getActivity()).with(TourGuide.Technique.Click)
                            .setPointer(new Pointer())
                            .setToolTip(new ToolTip().setTitle(getResources().getString(R.string.title_offline_save)).setDescription(getResources().getString(R.string.desc_offline)).setGravity(Gravity.TOP | Gravity.LEFT))
                            .setOverlay(new Overlay().setEnterAnimation(enterAnimation).setExitAnimation(exitAnimation));
            MainActivity.acty.mTourGuideHandler.playOn(ivFavourite);
            // A tap on the image dismisses the tooltip.
            ivImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.acty.mTourGuideHandler.cleanUp();
                }
            });
        } else {
            helpStatus = 2;
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        MainActivity.acty.ishome = false;
    }

    /**
     * Picks the brand and model that go with a save. The selections held on api win, and an
     * applied filter model replaces the selected model. Only when no model is known does it read
     * the model of the item's first model_id entry from the local database. The brand is looked up
     * from that model only when no brand was selected.
     */
    private void checkOfflineAvailable() {
        if (MainActivity.acty.api.brand != null) {
            brandO = MainActivity.acty.api.brand;
        }
        if (MainActivity.acty.api.model != null) {
            modelO = MainActivity.acty.api.model;
        }
        if (MainActivity.acty.api.isFilterApplied && MainActivity.acty.api.filterModel != null) {
            modelO = MainActivity.acty.api.filterModel;
        }
        if (isPart) {
            if (modelO == null && dataPart != null) {
                modelO = MainActivity.acty.api.db.getModel(dataPart.model_id.get(0).id);
            }
        } else {
            if (modelO == null && data != null) {
                modelO = MainActivity.acty.api.db.getModel(data.model_id.get(0).id);
            }
        }

        if (brandO == null && modelO != null)
            brandO = MainActivity.acty.api.db.getBrand(modelO.brand);
    }

    private void saveIllustration() {
        // With brand and model both known, the data already in memory is written at once.
        // Otherwise the details must be downloaded first, and nothing is saved when checkInternet
        // returns false.
        if (modelO != null && brandO != null) {
            saveIllustrationOffline();
        } else {
            MainActivity.acty.api.isShowInternetAlert = false;
            if (MainActivity.acty.api.checkInternet())
                new TaskDownload().execute();
        }
    }

    private void saveIllustrationOffline() {
        // Parent rows go in first: the brand, then the model under the brand id, then the
        // illustration, then its parts keyed by the illustration id. deleteIllustration later
        // walks the same chain in reverse.
        MainActivity.acty.api.db.insertBrand(brandO);
        MainActivity.acty.api.db.insertModel(brandO.id, modelO);
        if (isPart) {
            MainActivity.acty.api.db.insertIllustrationPart(dataPart);
            MainActivity.acty.api.db.insertSpareparts(dataPart.id, sparepartses);
        } else {
            MainActivity.acty.api.db.insertIllustration(data);
            MainActivity.acty.api.db.insertSpareparts(data.id, sparepartses);
        }
        isSaved = true;
        MainActivity.acty.api.alertUtils.showToast(MainActivity.acty, R.string.saved_to_offline, Toast.LENGTH_SHORT);
        ivFavourite.setImageResource(R.drawable.ic_cloud_off_black_24dp);

    }

    public void deleteIllustration() {
        // Set only when the model row is removed, so the brand is checked only after its model is
        // gone.
        boolean isLastIllus = false;
        if (isPart) {
            // Parts go before their illustration so none are left pointing at a removed row.
            MainActivity.acty.api.db.execSQL("delete from sparepart where illustration_id = " + dataPart.id);
            MainActivity.acty.api.db.execSQL("delete from illustration where id = " + dataPart.id);
        } else {
            MainActivity.acty.api.db.execSQL("delete from sparepart where illustration_id = " + data.id);
            MainActivity.acty.api.db.execSQL("delete from illustration where id = " + data.id);
        }
        // The model row is removed only when no saved illustration still uses it; if a model has
        // two saved illustrations, deleting one keeps both the model and the brand.
        if (MainActivity.acty.api.db.getInt("select count(id) from illustration where model_id = ?", new String[]{modelO.id + ""}) == 0) {
            MainActivity.acty.api.db.execSQL("delete from model where id = " + modelO.id);
            isLastIllus = true;
        }

        if (isLastIllus && MainActivity.acty.api.db.getInt("select count(id) from model where brand_id = ?", new String[]{brandO.id + ""}) == 0) {
            MainActivity.acty.api.db.execSQL("delete from brand where id = " + brandO.id);
        }
        isSaved = false;
        MainActivity.acty.api.alertUtils.showToast(MainActivity.acty, R.string.removed_from_offline, Toast.LENGTH_SHORT);
        ivFavourite.setImageResource(R.drawable.ic_cloud_download_black_24dp);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only once per instance. When the fragment resumes after a child screen closes,
        // sparepartses is already set, so the image and parts are not fetched again.
        if (sparepartses == null) {
            if (MainActivity.acty.api.checkInternet())
                new Task().execute();
            else
                new TaskOffline().execute();
        }
    }


    /**
     * Publishes the current parts, item and model on api for other screens, then lays out the
     * image. A launcher icon is shown first and stays there when no bitmap was loaded.
     */
    private void bindData() {
        if (isPart) {
            // Set before the bitmap check, so api holds the current item even when no image could
            // be loaded.
            MainActivity.acty.api.sparepartses = sparepartses;
            MainActivity.acty.api.illustratPart = dataPart;
            MainActivity.acty.api.modelO = modelO;
        } else {
            MainActivity.acty.api.sparepartses = sparepartses;
            MainActivity.acty.api.illustration = data;
            MainActivity.acty.api.modelO = modelO;
        }
        ivImageView.setImageResource(R.mipmap.ic_launcher);
        if (isPart) {
            if (dataPart != null) {
                // Runs again because the model or brand selection may have changed since
                // onCreateView.
                checkOfflineAvailable();
                if (bitmap != null) {
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    MainActivity.acty.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    // The image is scaled to the full screen width, keeping its aspect ratio, and
                    // centred vertically in the activity container. For example, a 540x400 bitmap
                    // on a 1080-wide screen gives ratio 2 and height 800. In a 1600-high container
                    // the top margin is 400 and the target rect runs from (0, 400) to (1080,
                    // 1200).
                    float width = displaymetrics.widthPixels;
                    float ratio = width / bitmap.getWidth();
                    float height = bitmap.getHeight() * ratio;

                    float containerHeight = MainActivity.acty.container.getHeight();

                    float topMargin = (containerHeight - height) / 2;

                    // When the scaled image is taller than the container, the negative margin is
                    // clamped to 0, so the image starts at the top and runs past the bottom.
                    if (topMargin < 0) {
                        topMargin = 0;
                    }
                    Matrix m = this.ivImageView.getImageMatrix();
                    RectF draw = new RectF(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
                    RectF view = new RectF(0, 0 + topMargin, width, height + topMargin);

                    // FILL maps the whole bitmap onto the target rect. Because the rect keeps the
                    // bitmap's aspect ratio, the scale is the same on both axes.
                    m.setRectToRect(draw, view, Matrix.ScaleToFit.FILL);
                    this.ivImageView.setImageMatrix(m);
                    this.ivImageView.init(m);

                    // Each part's index i is stored with its region, and the click callbacks
                    // return it, so it must stay a valid index into sparepartses.
                    if (sparepartses != null && sparepartses.size() > 0) {
                        for (int i = 0; i < sparepartses.size(); i++) {
                            Spareparts part = sparepartses.get(i);
                            // Parts with a positive end corner get a full rectangle. For any other
                            // part the end point works out equal to the start, so the region is
                            // the single scaled point (x, y).
                            if (part.x2 > 0 && part.y2 > 0)
                                this.ivImageView.addRectRes(part.x * densityX, (part.y - 0) * densityY, part.x2 * densityX, part.y2 * densityY, i, part.number);
                            else
                                this.ivImageView.addRectRes(part.x * densityX, (part.y - 0) * densityY, (part.x + ((part.length * 0) + 0)) * densityX, (part.y + 0) * densityY, i, part.number);
                        }
                    }
                    // The bitmap is handed over only after the matrix and all regions are set.
                    this.ivImageView.setBitmap(bitmap);
                    this.ivImageView.setOnClickEvent(new LayerImageView.onClickEvent() {
                        @Override
                        public void onSingleClick(final int position) {
                            onPartSelect(position);
                        }

                        @Override
                        public void onDoubleClick(int position) {
                            // the second tap of a double tap
                            onPartSelect(position);
                        }
                    });
                }
            }
        } else {
            // The same layout as the part branch, applied to data.
            if (data != null) {
                checkOfflineAvailable();
                if (bitmap != null) {
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    MainActivity.acty.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    float width = displaymetrics.widthPixels;
                    float ratio = width / bitmap.getWidth();
                    float height = bitmap.getHeight() * ratio;

                    float containerHeight = MainActivity.acty.container.getHeight();

                    float topMargin = (containerHeight - height) / 2;

                    if (topMargin < 0) {
                        topMargin = 0;
                    }
                    Matrix m = this.ivImageView.getImageMatrix();
                    RectF draw = new RectF(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
                    RectF view = new RectF(0, 0 + topMargin, width, height + topMargin);

                    m.setRectToRect(draw, view, Matrix.ScaleToFit.FILL);
                    this.ivImageView.setImageMatrix(m);
                    this.ivImageView.init(m);

                    // Each index i is passed with its region, as in the part branch.
                    if (sparepartses != null && sparepartses.size() > 0) {
                        for (int i = 0; i < sparepartses.size(); i++) {
                            Spareparts part = sparepartses.get(i);
                            if (part.x2 > 0 && part.y2 > 0)
                                this.ivImageView.addRectRes(part.x * densityX, (part.y - 0) * densityY, part.x2 * densityX, part.y2 * densityY, i, part.number);
                            else
                                this.ivImageView.addRectRes(part.x * densityX, (part.y - 0) * densityY, (part.x + ((part.length * 0) + 0)) * densityX, (part.y + 0) * densityY, i, part.number);
                        }
                    }

                    this.ivImageView.setBitmap(bitmap);
                    this.ivImageView.setOnClickEvent(new LayerImageView.onClickEvent() {
                        @Override
                        public void onSingleClick(final int position) {
                            onPartSelect(position);
                        }

                        @Override
                        public void onDoubleClick(int position) {
                            // the second tap of a double tap
                            onPartSelect(position);
                        }
                    });
                }
            }
        }
    }

    // Opens the part details when the same part is tapped twice in a row.
    private void onPartSelect(int pos) {
        if (count == 0) {
            count++;
            curretnpos = pos;
        } else if (count >= 1) {
            lastpos = pos;
            count = 0;
        }
        // At the first tap this compares the new curretnpos with the lastpos left by the previous
        // pair, which is how the single follow-up tap above matches.
        if (curretnpos == lastpos) {
            count++;
            if (count >= 1 && !isOpenPart) {
                Spareparts spareparts = sparepartses.get(pos);
                // The first product_part_no entry gives the shown part number; a part with no
                // entries fails here.
                spareparts.partno = sparepartses.get(pos).product_part_no.get(0).part_number;
                if (isPart) {
                    // The illustration's image is copied onto the part, so the detail dialog gets
                    // the image along with the part.
                    spareparts.image = dataPart.image;
                } else {
                    spareparts.image = data.image;
                }
                new SparePartFragment(spareparts).show(MainActivity.acty.getSupportFragmentManager(), "Sparepart_detail");
                // Resets the pair, so the next tap starts a new one.
                count = 0;
            }
        }
    }

    @Override
    public void setMenuItems() {
        // Recomputes the shared index from the picked item. It normally gives the index onAttach
        // used, and -1 when the item is not in the list.
        MainActivity.acty.api.positionclick = isPart ? partArrayList.indexOf(dataPart) : illus.indexOf(data);
        // Any failure while wiring the parts button is printed and the screen goes on without it.
        try {
            MainActivity.acty.ivMParts.setVisibility(View.VISIBLE);
            MainActivity.acty.ivMParts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The parts-button tap that completes guide step 1 stores the flag that ends
                    // the guide and shows the last tooltip over anchorView. It then returns
                    // without opening the list.
                    if (helpStatus == 1) {
                        MainActivity.acty.api.pref.save("isGuideIllustration", true);
                        helpStatus = 2;
                        MainActivity.acty.mTourGuideHandler.cleanUp();
                        MainActivity.acty.mTourGuideHandler.setOverlay(new Overlay()
                                .disableClickThroughHole(true)
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        MainActivity.acty.mTourGuideHandler.cleanUp();
                                    }
                                }))
                                .setToolTip(new ToolTip()
                                        .setTitle(getResources().getString(R.string.title_select_spare_parts))
                                        .setDescription(getResources().getString(R.string.desc_select_spare_parts))
                                        .setGravity(Gravity.TOP))
                                .playOn(anchorView);
                        return;
                    }
                    // A local copy; the fallback takes the first model_id entry and leaves the field unchanged.
                    // If that fails it is caught, and the model may be left partly filled.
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
                        // The list screen gets the part, the parts loaded so far and the model,
                        // which may be null if the fallback failed before it was built.
                        MainActivity.acty.addFragment(new SparepartListFragment(dataPart, sparepartses, model, true), "SparepartListFragment");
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
                        // In illustration mode the list title is the name of the item at the
                        // shared index.
                        MainActivity.acty.addFragment(new SparepartListFragment(data, sparepartses, model, false, illus.get(MainActivity.acty.api.positionclick).name), "SparepartListFragment");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts at 0 for every new instance; onCreateView sets it to 2 when the guide was already
     * finished.
     */
    int helpStatus = 0;

    /**
     * Loads the next page of illustrations after a next or previous tap, then always runs Task to
     * show the item at the moved index, whatever the outcome.
     */
    private class TaskPage extends AsyncTask<Void, Void, Boolean> {

        boolean isLoadMore = false;
        /**
         * String resource id of the toast to show afterwards; 0 means no toast.
         */
        int msg = 0;

        TaskPage() {
            this.isLoadMore = isLoadMore;
        }

        int lastCount = 0;
        // the page read in the background; onPostExecute adds it to illus on the UI thread
        ArrayList<Illustration> page;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                // Requests the page after lastid for the current modelid, and then stores the new
                // last_id on api so the next request continues after this page.
                ObjectResponse<IllustrationResponse> response = MainActivity.acty.api.getIllustration(
                        MainActivity.acty.api.modelid, MainActivity.acty.api.lastid);
                // A false status leaves the lists unchanged and sets the not-found toast; an
                // exception leaves msg at 0, so no toast is shown.
                if (response.status) {
                    // Page results are appended in onPostExecute when the list exists. lastid is
                    // stored so the next request continues after this page.
                    if (illus == null) {
                        illus = response.record.illustration_data;
                    } else {
                        page = response.record.illustration_data;
                    }
                    MainActivity.acty.api.lastid = response.record.last_id;
                    if (response.record.last_id > 0) {
                        if (response.record.illustration_data == null || response.record.illustration_data.size()
                                == 0) {
                            if (isLoadMore && (response.record == null || response.record.
                                    illustration_data.size() == 0)) {
                                msg = R.string.record_not_found;
                            }
                        }
                    }
                    return true;
                } else {
                    msg = R.string.record_not_found;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // The page is appended here on the UI thread, before Task starts, so Task's background
            // read of illus at the moved index can already see it. It always goes into illus, even
            // in part mode.
            if (page != null)
                illus.addAll(page);
            // Runs on failure too, so the item at the new index is always loaded from what the
            // list already holds.
            new Task().execute();
            try {
                if (!success || msg != 0) {
                    if (msg != 0) {
                        MainActivity.acty.api.alertUtils.showToast(MainActivity.acty, msg, Toast.LENGTH_SHORT);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Fetches an illustration's full record from the server for offline saving, used when brand or
     * model was not known locally.
     */
    private class TaskDownload extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MainActivity.acty.api.pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs off the UI thread and returns the raw JSON text for the current item's id.
            if (isPart)
                return MainActivity.acty.api.getOfflineIllustration(dataPart.id);
            else
                return MainActivity.acty.api.getOfflineIllustration(data.id);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog closes before parsing, so it also closes when parsing throws.
            MainActivity.acty.api.pDialog.dissmiss();
            try {
                // Expects a JSON array of illustration objects. Each object overwrites the current
                // item's id, name and image, then is saved with saveIllustrationOffline, so with
                // several objects the last one is left in memory.
                JSONArray jArray = new JSONArray(s);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject obj = jArray.getJSONObject(i);
                    if (isPart) {
                        dataPart.id = obj.getInt("id");
                        dataPart.name = obj.getString("name");
                        dataPart.image = obj.getString("image");
                    } else {
                        data.id = obj.getInt("id");
                        data.name = obj.getString("name");
                        data.image = obj.getString("image");
                    }

                    // getJSONArray throws when a key is missing, and the catch below then ends the
                    // whole parse, so no further objects are saved.
                    JSONArray brArr = obj.getJSONArray("brand_id");
                    JSONArray modArr = obj.getJSONArray("model_id");
                    JSONArray partArr = obj.getJSONArray("parts");
                    // brand or model unknown here: this reply supplies them
                    if (brandO == null) brandO = new Brand();
                    if (modelO == null) modelO = new Model();

                    // Each entry overwrites the same fields, so when several brands or models are
                    // listed, the last one wins.
                    for (int b = 0; b < brArr.length(); b++) {
                        JSONObject brobj = brArr.getJSONObject(b);
                        brandO.id = brobj.getInt("id");
                        brandO.name = brobj.getString("name");
                        brandO.image = brobj.getString("image");
                    }
                    for (int b = 0; b < modArr.length(); b++) {
                        JSONObject modobj = modArr.getJSONObject(b);
                        modelO.id = modobj.getInt("id");
                        modelO.name = modobj.getString("name");
                        modelO.image = modobj.getString("image");
                    }
                    // Each part object is parsed into a new Spareparts, and its illustration_id
                    // comes from the current item.
                    for (int b = 0; b < partArr.length(); b++) {
                        Spareparts part = new Spareparts();
                        JSONObject partObj = partArr.getJSONObject(b);
                        part.id = partObj.getInt("id");
                        part.number = partObj.getString("number");
                        part.y = partObj.getInt("y");
                        part.price = partObj.getInt("price");
                        part.x = partObj.getInt("x");
                        part.product_name = partObj.getString("product_name");
                        part.length = partObj.getInt("length");
                        part.sugg_qty = partObj.getInt("sugg_qty");
                        part.old_price = partObj.getInt("old_price");
                        if (isPart)
                            part.illustration_id = dataPart.id;
                        else
                            part.illustration_id = data.id;
                        part.currency_id = partObj.getInt("currency_id");
                        part.currency_symbol = partObj.getString("currency_symbol");
                        part.x2 = partObj.getInt("x2");
                        part.y2 = partObj.getInt("y2");

                        JSONArray partNoArr = partObj.getJSONArray("product_part_no");

                        // Only the last product_part_no entry remains in partId and part_No.
                        for (int c = 0; c < partNoArr.length(); c++) {
                            JSONObject partByobj = partNoArr.getJSONObject(c);
                            part.partId = partByobj.getInt("id");
                            part.part_No = partByobj.getString("part_number");
                        }
                    }
                    // Saves with the brand and model just filled in. The parts written are those
                    // held in sparepartses.
                    saveIllustrationOffline();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The offline load: it reads the image through ImageLoader and the parts from the local
     * database by the item's id, then binds them.
     */
    private class TaskOffline extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MainActivity.acty.api.pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread, so the image load and the database reads do not block the
            // screen.
            if (isPart) {
                bitmap = imageLoader.load(MainActivity.acty, dataPart.image);
                sparepartses = MainActivity.acty.api.db.getSpareParts(dataPart.id);
            } else {
                bitmap = imageLoader.load(MainActivity.acty, data.image);
                sparepartses = MainActivity.acty.api.db.getSpareParts(data.id);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            MainActivity.acty.api.pDialog.dissmiss();
            // Runs on the UI thread after the dialog closes, since bindData touches views.
            bindData();
        }
    }

    /**
     * The online load: it fetches the image and the spare parts for the item at the shared index,
     * then binds them.
     */
    private class Task extends AsyncTask<Void, Void, ObjectResponse<SparePartResponse>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MainActivity.acty.api.pDialog.show();
        }

        @Override
        protected ObjectResponse<SparePartResponse> doInBackground(Void... params) {
            if (isPart) {
                // Reads the item at positionclick rather than dataPart or data, so after next or
                // previous it loads the new item while those fields stay unchanged.
                bitmap = imageLoader.load(MainActivity.acty, partArrayList.get(MainActivity.acty.api.positionclick).image);
                return MainActivity.acty.api.getSparepart(partArrayList.get(MainActivity.acty.api.positionclick).id);
            } else {
                bitmap = imageLoader.load(MainActivity.acty, illus.get(MainActivity.acty.api.positionclick).image);
                return MainActivity.acty.api.getSparepart(illus.get(MainActivity.acty.api.positionclick).id);
            }

        }

        @Override
        protected void onPostExecute(ObjectResponse<SparePartResponse> response) {
            super.onPostExecute(response);
            MainActivity.acty.api.pDialog.dissmiss();
            // On a false status the dialog still closes, but sparepartses stays null and bindData
            // is not called, so the launcher icon placeholder stays.
            if (response.status) {
                sparepartses = response.record.parts;
                bindData();
            }

        }
    }
}
