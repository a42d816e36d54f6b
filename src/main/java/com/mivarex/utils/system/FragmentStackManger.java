package com.mivarex.utils.system;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * A back stack of fragments shown in one container. addFragment pushes, showFragment shows a
 * fragment and hides the others (their views are kept), showFragmentByReplace replaces the
 * container content, showPreFragmentByReplace drops the top fragment and shows the one below.
 * Which fragments sit in the container is tracked here, because commits run later.
 */
public class FragmentStackManger {

    private final int containerId;
    private final FragmentManager fragmentManager;
    private final List<Fragment> stack = new ArrayList<Fragment>();
    private final List<Fragment> inContainer = new ArrayList<Fragment>();

    public FragmentStackManger(int containerId, FragmentManager fragmentManager) {
        this.containerId = containerId;
        this.fragmentManager = fragmentManager;
    }

    /** Puts the fragment on top of the stack (once). */
    public void addFragment(Fragment fragment) {
        if (!stack.contains(fragment)) {
            stack.add(fragment);
        }
    }

    /** Shows the fragment in the container and hides the others there. */
    public void showFragment(Fragment fragment) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        for (Fragment f : inContainer) {
            if (f != fragment) {
                ft.hide(f);
            }
        }
        if (inContainer.contains(fragment)) {
            ft.show(fragment);
        } else {
            ft.add(containerId, fragment);
            inContainer.add(fragment);
        }
        ft.commit();
    }

    /**
     * Replaces the container content with the fragment. Fragments stacked above it are dropped;
     * a fragment not yet stacked is pushed.
     */
    public void showFragmentByReplace(Fragment fragment) {
        int index = stack.indexOf(fragment);
        if (index < 0) {
            stack.add(fragment);
        } else {
            while (stack.size() > index + 1) {
                stack.remove(stack.size() - 1);
            }
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (inContainer.contains(fragment)) {
            // Replacing a fragment with itself would only re-add it; remove the others and show it.
            for (Fragment f : inContainer) {
                if (f != fragment) {
                    ft.remove(f);
                }
            }
            ft.show(fragment);
        } else {
            ft.replace(containerId, fragment);
        }
        inContainer.clear();
        inContainer.add(fragment);
        ft.commit();
    }

    /**
     * Removes the top fragment and shows the one below it. Returns false (and does nothing)
     * when there is no fragment below the top one.
     */
    public boolean showPreFragmentByReplace() {
        if (stack.size() < 2) {
            return false;
        }
        Fragment top = stack.remove(stack.size() - 1);
        Fragment pre = stack.get(stack.size() - 1);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (inContainer.remove(top)) {
            ft.remove(top);
        }
        if (inContainer.contains(pre)) {
            ft.show(pre);
        } else {
            ft.add(containerId, pre);
            inContainer.add(pre);
        }
        ft.commit();
        return true;
    }

    /** The fragment on top of the stack, or null when the stack is empty. */
    public Fragment getCurrentFragment() {
        if (stack.isEmpty()) {
            return null;
        }
        return stack.get(stack.size() - 1);
    }
}
