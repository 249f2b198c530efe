/*
 * Adds, replaces or hides fragments in a container, and keeps the class name of the last fragment
 * it placed in lastFragment. add and addIllus hide whatever fragment is in the container, add the
 * new one on top and push the transaction on the back stack. replace swaps the container's content
 * without a back stack entry. Each of the three skips the transaction when the new fragment's
 * class matches lastFragment, so placing the same class twice in a row does nothing.
 */
package com.zenvarel.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtils {

    /**
     * Class name of the last fragment committed by add, addIllus or replace; compared ignoring
     * case.
     */
    public String lastFragment = "";
    /**
     * Set by add and addIllus even when the duplicate check then returns early. replace changes
     * neither this field nor BackState.
     */
    public String CurrentFragment = "";
    public String BackState = "";

    public void add(int container, FragmentManager fm, Fragment fragment, String BackState) {
        try {
            CurrentFragment = fragment.getClass().getName();
            this.BackState = BackState;
            // For example, add(X) followed by add(X) again: the second call records
            // CurrentFragment but returns here without a transaction.
            if (lastFragment.equalsIgnoreCase("" + fragment.getClass().getName())) {
                return;
            }

            // A null fragment has already thrown at getClass above, and the outer catch swallows
            // that, so this null test only stops a null manager.
            if (fm == null || fragment == null) {
                return;
            }

            FragmentTransaction transaction = fm.beginTransaction();

            try {
                // The fragment currently in the container is hidden rather than removed, so it
                // keeps its state under the new one. A failure here is only logged, and the add
                // still goes ahead.
                if (fm.getFragments().size() > 0) {
                    Fragment first = fm.findFragmentById(container);
                    transaction.hide(first);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            transaction.add(container, fragment);
            // A null BackState commits without a back stack entry, so Back cannot undo this add.
            if (BackState != null)
                transaction.addToBackStack(BackState);
            transaction.commit();
            // Updated only after a commit that did not throw.
            lastFragment = fragment.getClass().getName();
        } catch (Exception e) {
        }
    }
    public void addIllus(int container, FragmentManager fm, Fragment fragment, String BackState) {
        try {
            CurrentFragment = fragment.getClass().getName();
            this.BackState = BackState;
            if (lastFragment.equalsIgnoreCase("" + fragment.getClass().getName())) {
                return;
            }

            if (fm == null || fragment == null) {
                return;
            }

            FragmentTransaction transaction = fm.beginTransaction();

            try {
                if (fm.getFragments().size() > 0) {
                    Fragment first = fm.findFragmentById(container);
                    transaction.hide(first);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            transaction.add(container, fragment);
            if (BackState != null)
                transaction.addToBackStack(null);
            transaction.commit();
            lastFragment = fragment.getClass().getName();
        } catch (Exception e) {
        }
    }

    public void replace(int container, FragmentManager fm, Fragment fragment, String BackState) {
        try {
            if (lastFragment.equalsIgnoreCase("" + fragment.getClass().getName())) {
                return;
            }

            if (fm == null || fragment == null) {
                return;
            }

            FragmentTransaction transaction = fm.beginTransaction();

            try {
                if (fm.getFragments().size() > 0) {
                    Fragment first = fm.findFragmentById(container);
                    transaction.hide(first);
                }
            } catch (Exception e) {
            }

            // Replace removes the fragments already in the container, and with no back stack entry
            // Back cannot bring them back.
            transaction.replace(container, fragment);
            transaction.commit();
            lastFragment = fragment.getClass().getName();
        } catch (Exception e) {
        }
    }

    /**
     * Hides the given fragment with no null check and no update to lastFragment.
     */
    public void Hide(FragmentManager fm, Fragment fragment) {
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.hide(fragment);
        transaction.commit();
    }

}
