/*
 * Hosts the app's main screen: a toolbar, a left navigation drawer, a right filter drawer that
 * only code can open, and one container that shows one screen at a time. Drawer items, home tiles
 * and the cart badge all push screens through addFragment, which hides the view-mode icons,
 * refreshes the cart badge and hands the fragment to FragmentUtils. fragCount and the titles list
 * track how deep the user has gone since the last drawer choice, and goBackFragment unwinds both
 * and restyles the toolbar from ishome and FragmentNm. The static acty field lets other classes
 * reach whichever instance is in front. Results from the settings, change-password and
 * edit-profile screens come back through request codes 1001, 1002 and 1003.
 */
package com.zenvarel;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarel.brand.BrandListFragment;
import com.zenvarel.illustration.IllustrationFragment;
import com.zenvarel.net.Api;
import com.zenvarel.user.CartFragment;
import com.zenvarel.user.OrderHistoryFragment;
import com.zenvarel.user.SearchByPartNoFragment2;
import com.zenvarel.utils.AppAlertDialog;
import com.zenvarel.utils.FragmentUtils;
import com.zenvarel.utils.ImageLoader;
import com.zenvarel.utils.RuntimePermission;
import com.zenvarel.widget.FilterView;
import com.zenvarel.widget.ParentFragment;

import java.util.ArrayList;
import java.util.List;

import tourguide.tourguide.TourGuide;

public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    /**
     * currentMenu holds the id of the last drawer item that built a screen; -1 lets the first
     * selection always pass the check in onNavigationItemSelected. fragCount counts screens pushed
     * above the current root: each add raises it, a drawer choice sets it back to 0, and at 0 a
     * back press asks to exit.
     */
    public int currentMenu = -1, fragCount = -1;
    /**
     * ishome is true while the home screen is the root; it picks which cart badge setCartCount
     * fills and how goBackFragment styles the toolbar. ClickHome is set to true when the cart is
     * opened from the home badge, and to false from the catalog and search tiles.
     */
    public boolean ishome = false, ClickHome = false, isilus = false;
    public DrawerLayout drawer;
    public Toolbar toolbar;
    public TextView mTitle, tvUserName, cartCount, txt_cart, txt_cardclear;
    public FragmentUtils fragmentUtils;
    public FilterView filterView;
    public Api api;
    public NavigationView navigationView, nav_filter;
    public ImageView imgprofile, ivMFilter, ivMParts, img_list, img_grid;
    /**
     * Static handle on the instance in front, set in onCreate and onResume, so fragments and
     * helpers can reach these views and the Api.
     */
    public static MainActivity acty;
    public ActionBarDrawerToggle toggle;
    public DrawerArrowDrawable drawerArrowDrawable;
    TextView tvEditProfile;
    public FrameLayout container, flCart;
    private ImageView img_logo, ivProfile;
    public RelativeLayout rel_home, rel_catlog, rel_cart, rel_search;
    IllustrationFragment ilf;
    public TextView catalog;
    /**
     * FragmentNm names the section the user entered; goBackFragment shows the grid and list icons
     * only when it is "AfterMarket" or "Accessory".
     */
    public String FragmentNm = "", BL = "", ML = "", ILList = "", Fnm = "";
    int count;

    public TourGuide mTourGuideHandler;

    public RuntimePermission runtimePermission;
    /**
     * Stack of screen titles: setTitle pushes, goBackFragment pops and shows the new last entry.
     */
    private ArrayList<String> titles;

    /**
     * Also called whenever the drawer opens, so a keyboard left open by a search field does not
     * stay over the menu.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText()) { // only when a text input is active
            if (activity.getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The static acty reference is set before anything else because later lines, such as the
        // toolbar theme call, reach this activity through MainActivity.acty. onResume sets it
        // again, so it always points at the instance in the foreground. The screen is rebuilt
        // from Home below, so fragments of an earlier instance are not restored before the views
        // they set up exist.
        MainActivity.acty = MainActivity.this;
        api = new Api(this);
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        MainActivity.acty.toolbar.getContext().setTheme(R.style.ToolBarStyle);
        mTitle = toolbar.findViewById(R.id.toolbar_title);
        fragmentUtils = new FragmentUtils();
        runtimePermission = new RuntimePermission();
        container = findViewById(R.id.container);
        flCart = findViewById(R.id.flCart);
        cartCount = flCart.findViewById(R.id.cartCount);
        ivMFilter = findViewById(R.id.ivMFilter);
        ivMParts = findViewById(R.id.ivMParts);
        img_grid = findViewById(R.id.img_grid);
        img_list = findViewById(R.id.img_list);
        txt_cart = findViewById(R.id.txt_cart);
        rel_cart = findViewById(R.id.rel_cart);
        rel_search = findViewById(R.id.rel_search);
        rel_search.setOnClickListener(this);
        ilf = new IllustrationFragment();
        catalog = findViewById(R.id.catalog);

        drawer = findViewById(R.id.drawer_layout);

        rel_home = findViewById(R.id.rel_home);
        navigationView = findViewById(R.id.nav_view);
        nav_filter = findViewById(R.id.nav_filter);

        navigationView.setNavigationItemSelectedListener(this);

        View headerView = navigationView.getHeaderView(0);
        tvEditProfile = headerView.findViewById(R.id.tvEditProfile);
        tvUserName = headerView.findViewById(R.id.tvUserName);
        ivProfile = headerView.findViewById(R.id.iv_profile);
        rel_catlog = findViewById(R.id.rel_catlog);
        filterView = new FilterView(this);
        tvEditProfile.setOnClickListener(this);
        rel_catlog.setOnClickListener(this);
        titles = new ArrayList<String>();
        // The filter drawer can't be swiped open; only code that unlocks or opens it can show it.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, nav_filter);
        setCartCount();

        // The toggle ties the hamburger icon to the left drawer; overriding onDrawerOpened adds
        // the keyboard hiding.
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                MainActivity.hideSoftKeyboard(MainActivity.this);
            }
        };

        drawer.setDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(true);
        // A custom arrow drawable with spinning off and a fixed left direction; its colour is
        // switched later, red on the white home toolbar and white on the coloured one.
        drawerArrowDrawable = new DrawerArrowDrawable(this);
        drawerArrowDrawable.setAlpha(1);
        drawerArrowDrawable.setSpinEnabled(false);
        drawerArrowDrawable.setDirection(DrawerArrowDrawable.ARROW_DIRECTION_LEFT);
        drawerArrowDrawable.setColor(Color.RED);
        toggle.setDrawerArrowDrawable(drawerArrowDrawable);
        // Builds the first screen by running the first drawer item through the same path as a tap.
        onNavigationItemSelected(navigationView.getMenu().getItem(0));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the result to the RuntimePermission helper, which holds the callbacks of pending
        // requests.
        runtimePermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * fragCount is raised before the push, so one back press undoes one add. The filter, parts,
     * grid and list icons start hidden on every new screen; in this class only goBackFragment
     * shows the grid and list icons again.
     */
    public void addFragment(Fragment frg, String title) {
        fragCount++;
        ivMFilter.setVisibility(View.GONE);
        ivMParts.setVisibility(View.GONE);
        img_grid.setVisibility(View.GONE);
        img_list.setVisibility(View.GONE);
        setCartCount();
        fragmentUtils.add(R.id.container, getSupportFragmentManager(), frg, title);
    }

    /**
     * Same bookkeeping as addFragment, but the push goes through FragmentUtils.addIllus.
     */
    public void addFragmentillus(Fragment frg, String title) {
        fragCount++;
        ivMFilter.setVisibility(View.GONE);
        ivMParts.setVisibility(View.GONE);
        img_grid.setVisibility(View.GONE);
        img_list.setVisibility(View.GONE);
        setCartCount();
        fragmentUtils.addIllus(R.id.container, getSupportFragmentManager(), frg, title);
    }

    /**
     * Unlike the add methods this doesn't refresh the cart badge, but it still raises fragCount,
     * so back is handled as one level.
     */
    public void replaceFragment(Fragment frg, String title) {
        fragCount++;
        ivMFilter.setVisibility(View.GONE);
        ivMParts.setVisibility(View.GONE);
        img_grid.setVisibility(View.GONE);
        img_list.setVisibility(View.GONE);
        fragmentUtils.replace(R.id.container, getSupportFragmentManager(), frg, title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainActivity.acty = MainActivity.this;
        // Reloads the user from local storage on every return, for example after
        // EditProfileActivity, and then refills the drawer header.
        api.getUserDetailsLocal();
        setUserDetails();
    }

    @Override
    public void onBackPressed() {
        // Any tour overlay is removed before back is handled, so it doesn't stay over the next
        // screen.
        if (mTourGuideHandler != null) {
            mTourGuideHandler.cleanUp();
        }
        // Order matters: an open left drawer closes first, then the right filter drawer, and only
        // with both closed does back leave the screen.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if (drawer.isDrawerOpen(Gravity.RIGHT)) {
            drawer.closeDrawer(Gravity.RIGHT);
        } else {
            goBackFragment();
        }
    }

    public void goBackFragment() {
        try {
            // fragCount above 0 means a screen sits above the current root and can be popped.
            if (fragCount > 0) {
                fragmentUtils.lastFragment = "";
                ivMFilter.setVisibility(View.GONE);
                ivMParts.setVisibility(View.GONE);
                // The activity's default back handling pops the top fragment transaction; the
                // counters are then brought in line with it.
                super.onBackPressed();
                fragCount--;
                // Setting currentMenu to home means any drawer item tapped after going back
                // rebuilds its screen.
                currentMenu = R.id.nav_my_home;
                try {
                    // Guarded because an empty list would make this remove(-1) and throw.
                    titles.remove(titles.size() - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    setCartCount();
                    getSupportActionBar().setTitle("");
                    // ishome isn't changed here, so the styling follows the section that was last
                    // entered from the drawer or a tile.
                    if (ishome) {
                        toolbar.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                        rel_home.setVisibility(View.VISIBLE);
                        mTitle.setVisibility(View.GONE);
                        flCart.setVisibility(View.GONE);
                        MainActivity.acty.drawerArrowDrawable.setColor(Color.RED);
                        img_grid.setVisibility(View.GONE);
                        img_list.setVisibility(View.GONE);
                        // On home the depth collapses to the root, e.g. fragCount 3 becomes 2 on
                        // the pop and then 0, so the next back press asks to exit.
                        if (fragCount > 0) {
                            fragCount = 0;
                        }
                    } else {
                        rel_home.setVisibility(View.GONE);
                        mTitle.setVisibility(View.VISIBLE);
                        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        // If titles is now empty this throws; the catch below then skips the rest,
                        // including setMenuItems.
                        mTitle.setText("" + titles.get(titles.size() - 1));
                        MainActivity.acty.drawerArrowDrawable.setColor(Color.WHITE);
                        if (FragmentNm.equals("IllustrationFragment")) {
                        } else if (FragmentNm.equals("IllustrationFragment1")) {
                        }

                        // Every fragment the manager holds is checked, and a later match
                        // overwrites an earlier one, so the last listed fragment of these three
                        // classes decides the title.
                        FragmentManager fm = getSupportFragmentManager();
                        List<Fragment> fragments = fm.getFragments();
                        if (fragments != null) {
                            for (Fragment fragment : fragments) {
                                if (fragment.getClass().getName().equals("com.zenvarel.illustration.IllustrationListFragment")) {
                                    mTitle.setText(MainActivity.acty.api.ILListName);
                                } else if (fragment.getClass().getName().equals("com.zenvarel.model.ModelListFragment")) {
                                    mTitle.setText(MainActivity.acty.api.MLName);
                                } else if (fragment.getClass().getName().equals("com.zenvarel.brand.BrandListFragment")) {
                                    mTitle.setText("Brands");
                                }
                            }
                        }

                        if (FragmentNm.equals("AfterMarket") || FragmentNm.equals("Accessory")) {
                            img_grid.setVisibility(View.VISIBLE);
                            img_list.setVisibility(View.VISIBLE);
                        } else {
                            img_grid.setVisibility(View.GONE);
                            img_list.setVisibility(View.GONE);
                        }


                    }
                    // The container's visible fragment rebuilds its own toolbar items; one that
                    // isn't a ParentFragment throws ClassCastException, which the catch absorbs.
                    ParentFragment frg = (ParentFragment) getSupportFragmentManager().findFragmentById(R.id.container);
                    frg.setMenuItems();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                // At the root, back asks for confirmation and only OK finishes the activity.
                api.alertDialog.show(R.string.exit, R.string.are_you_sure_want_to_exit_app, new AppAlertDialog.OnButtonClickEvent() {
                    @Override
                    public void onOkEvent() {
                        finish();
                    }

                    @Override
                    public void onCancelEvent() {

                    }
                });


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The action bar's own title is blanked because the toolbar_title TextView shows the text; the
     * push onto titles is what goBackFragment later pops.
     */
    public void setTitle(String title) {
        try {
            titles.add(title);

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            getSupportActionBar().setTitle("");
            mTitle.setText(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a title without pushing it onto titles, so going back never pops it.
     */
    public void setTitleSparepart(String title) {
        try {
            getSupportActionBar().setTitle("");
            mTitle.setText(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    int CountFragment;

    public void setCartCount() {
        try {
            // The badge shows the total quantity across all cart rows, not the number of rows.
            count = api.db.getInt("select sum(qty) from cart", null);
            if (count > 0) {
                // Home uses the rel_cart badge and every other screen uses flCart; the click
                // listener is reattached on each call, and the home one also sets ClickHome.
                if (ishome) {
                    rel_cart.setVisibility(View.VISIBLE);
                    txt_cart.setText("" + count);
                    rel_cart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ClickHome = true;
                            addFragment(new CartFragment(), "Shopping cart");
                        }
                    });
                } else {
                    flCart.setVisibility(View.VISIBLE);
                    cartCount.setText("" + count);
                    flCart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                addFragment(new CartFragment(), "Shopping cart");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } else {
                // Both badges are hidden; rel_cart uses INVISIBLE, so it keeps its space in the
                // home header.
                flCart.setVisibility(View.GONE);
                rel_cart.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        boolean onSelectedFragment = true;
        int id = item.getItemId();
        // A tap on the item that is already current does nothing but close the drawer, except
        // home, which is always rebuilt.
        if (currentMenu != id || R.id.nav_my_home == id) {


            // This first block sets only the toolbar look shared by all items; the chain below
            // picks the screen.
            if (id == R.id.nav_my_home) {
                drawerArrowDrawable.setColor(Color.RED);
                FragmentNm = "Home";
                ishome = true;
                mTitle.setVisibility(View.GONE);
                toolbar.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                rel_home.setVisibility(View.VISIBLE);
                item.setChecked(true);
                addFragment(new HomeFragment(), "Home");
            } else {
                drawerArrowDrawable.setColor(Color.RED);
                FragmentNm = "Home";
                ishome = false;
                mTitle.setVisibility(View.VISIBLE);
                rel_home.setVisibility(View.GONE);
                toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            }

            if (id == R.id.nav_my_home) {
                drawerArrowDrawable.setColor(Color.RED);
                FragmentNm = "Home";
                flCart.setVisibility(View.GONE);
                ishome = true;
                item.setChecked(true);
                addFragment(new HomeFragment(), "Home");
            } else if (id == R.id.nav_my_model) {
                FragmentNm = "Model";
                BL = "BrandListFragment";
                ishome = false;
                item.setChecked(true);
                getSupportActionBar().setTitle("Brand");

                addFragment(new BrandListFragment(), "BrandListFragment");

            } else if (id == R.id.nav_search_by_part_no) {
                // The stored category is reset to 0, "Category" before the aftermarket and
                // accessory screens open.
                setCategoryID(0, "Category");
                FragmentNm = "AfterMarket";
                ishome = false;
                item.setChecked(true);
                getSupportActionBar().setTitle("Accesory");
                addFragment(new AfterMarketSparepartFragment2(), "AfterMarketSparepartFragment2");
            } else if (id == R.id.nav_association) {
                setCategoryID(0, "Category");
                FragmentNm = "Accessory";
                ishome = false;
                item.setChecked(true);
                getSupportActionBar().setTitle("Accesory");
                addFragment(new AccessoryFragment2(), "AccessoryFragment2");

            } else if (id == R.id.nav_directsearch) {
                FragmentNm = "SearchByPartNoFragment2";
                ishome = false;
                item.setChecked(true);
                addFragment(new SearchByPartNoFragment2(), "SearchByPartNoFragment2");
            } else if (id == R.id.nav_blog) {
                FragmentNm = "BlogFragment";
                ishome = false;
                item.setChecked(true);
                addFragment(new BlogFragment(), "BlogFragment");
            } else if (id == R.id.nav_my_cart) {
                FragmentNm = "CartFragment";
                ishome = false;
                addFragment(new CartFragment(), "CartFragment");
            } else if (id == R.id.nav_order_history) {
                FragmentNm = "OrderHistoryFragment";
                ishome = false;
                item.setChecked(true);
                addFragment(new OrderHistoryFragment(), "OrderHistoryFragment");
            } else if (id == R.id.nav_settings) {
                // Settings opens an activity instead of a screen, so onSelectedFragment is cleared
                // and currentMenu and fragCount stay as they were.
                item.setChecked(false);
                Intent intent = new Intent(this, ConfigureServerActivity.class);
                startActivityForResult(intent, 1001);
                onSelectedFragment = false;
            } else if (id == R.id.nav_log_out) {
                // Logging out clears the saved login and the local brand, model, illustration,
                // sparepart, order history and cart tables before returning to login.
                api.pref.logoutapp();
                api.db.execSQL("delete from brand");
                api.db.execSQL("delete from model");
                api.db.execSQL("delete from illustration");
                api.db.execSQL("delete from sparepart");
                api.db.execSQL("delete from order_history");
                api.db.execSQL("delete from cart");
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                onSelectedFragment = false;
            } else if (id == R.id.nav_change_password) {
                // Changing the password doesn't replace the screen, so the toolbar is restyled to
                // match the fragment FragmentUtils reports as current.
                if (fragmentUtils.CurrentFragment.equals("com.zenvarel.HomeFragment")) {
                    drawerArrowDrawable.setColor(Color.RED);
                    mTitle.setVisibility(View.GONE);
                    toolbar.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                    rel_home.setVisibility(View.VISIBLE);
                } else {
                    drawerArrowDrawable.setColor(Color.WHITE);
                    mTitle.setVisibility(View.VISIBLE);
                    rel_home.setVisibility(View.GONE);
                    toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }

                item.setChecked(false);
                api.isShowInternetAlert = false;
                // ChangePasswordActivity is started only when checkInternet returns true.
                if (api.checkInternet()) {
                    startActivityForResult(new Intent(this, ChangePasswordActivity.class), 1002);
                }
            }
        } else {
            onSelectedFragment = false;
        }
        // Once a screen was built from the drawer it becomes the new root: addFragment had raised
        // fragCount, and it is set back to 0 here.
        if (onSelectedFragment) {
            currentMenu = id;
            fragCount = 0;

        }
        // The drawer closes in every case, and returning true marks the item as handled.
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Passing no gravity applies the lock mode to both drawers, the filter drawer included.
     */
    public void setDrawerEnabled(boolean enabled) {
        int lockMode = enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
        drawer.setDrawerLockMode(lockMode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are acted on. For 1001, the extra "is" set to true means the
        // server changed, so the user is sent back to login. For 1003, "isFinish" set to true
        // closes this activity too.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                if (data.getBooleanExtra("is", false)) {
                    api.alertUtils.showToast(this, R.string.server_changed, Toast.LENGTH_LONG);
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                }
            } else if (requestCode == 1002) {
                api.afterChangePassword();
            } else if (requestCode == 1003) {
                if (data.getBooleanExtra("isFinish", false)) {
                    finish();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The catalog and search tiles open the same screens as their drawer items, but don't
        // change currentMenu or reset fragCount; each adds one level, so back returns to the home
        // root.
        switch (v.getId()) {
            case R.id.tvEditProfile:
                startActivityForResult(new Intent(this, EditProfileActivity.class), 1003);
                break;
            case R.id.rel_catlog:
                FragmentNm = "Model";
                BL = "BrandListFragment";
                MainActivity.acty.ishome = false;
                MainActivity.acty.ClickHome = false;
                MainActivity.acty.addFragment(new BrandListFragment(), "BrandListFragment");
                MainActivity.acty.rel_home.setVisibility(View.GONE);
                MainActivity.acty.mTitle.setVisibility(View.VISIBLE);
                MainActivity.acty.toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                break;
            case R.id.rel_search:

                FragmentNm = "SearchByPartNoFragment2";
                MainActivity.acty.ishome = false;
                MainActivity.acty.ClickHome = false;
                MainActivity.acty.addFragment(new SearchByPartNoFragment2(), "SearchByPartNoFragment2");
                MainActivity.acty.rel_home.setVisibility(View.GONE);
                MainActivity.acty.mTitle.setVisibility(View.VISIBLE);
                MainActivity.acty.toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                break;
        }
    }

    /**
     * With no user loaded the header keeps its current name and picture; any error while filling
     * it is only logged.
     */
    public void setUserDetails() {
        try {
            if (api.userDetail != null) {
                ImageLoader loader = new ImageLoader();
                tvUserName.setText("" + api.userDetail.name);
                loader.load(this, ivProfile, api.userDetail.image);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saved in the private "Pref" file under CategoryId and CategoryName, where the screens opened
     * afterwards can read the selected category.
     */
    public void setCategoryID(int id, String CtgName) {
        SharedPreferences.Editor pref1 = getSharedPreferences("Pref", MODE_PRIVATE).edit();
        pref1.putInt("CategoryId", id);
        pref1.putString("CategoryName", CtgName);
        pref1.commit();
        pref1.apply();
    }
}
