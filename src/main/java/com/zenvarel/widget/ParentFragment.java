package com.zenvarel.widget;

import android.support.v4.app.Fragment;

/**
 * Base for fragments that must set their own menu items when shown.
 */
public abstract class ParentFragment extends Fragment {
    /*
     * when fragment load/show and menu create set menu item for current fragment
     */
    public abstract void setMenuItems();
}
