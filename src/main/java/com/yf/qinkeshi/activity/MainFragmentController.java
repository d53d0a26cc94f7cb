package com.yf.qinkeshi.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

/**
 * Switches the fragments of one screen inside one container. A fragment is added the first time it
 * is shown (so it builds its view, and loads what it shows, only once the screen has chosen it);
 * showFragment shows the one at the given index and hides the others.
 */
public class MainFragmentController {

    private final FragmentManager _fragmentManager;
    private final int _containerId;
    private final List<Fragment> _fragments;

    private MainFragmentController(FragmentManager fragmentManager, int containerId, List<Fragment> fragments) {
        _fragmentManager = fragmentManager;
        _containerId = containerId;
        _fragments = fragments;
    }

    /** A controller for the given fragments; the index in the list is the one showFragment and getFragment take. */
    public static MainFragmentController getInstance(FragmentManager fragmentManager, int containerId,
                                                     List<Fragment> fragments) {
        return new MainFragmentController(fragmentManager, containerId, fragments);
    }

    public void showFragment(int position) {
        FragmentTransaction ft = _fragmentManager.beginTransaction();
        for (int i = 0; i < _fragments.size(); i++) {
            Fragment fragment = _fragments.get(i);
            if (i == position) {
                if (fragment.isAdded()) {
                    ft.show(fragment);
                } else {
                    ft.add(_containerId, fragment);
                }
            } else if (fragment.isAdded()) {
                ft.hide(fragment);
            }
        }
        ft.commitAllowingStateLoss();
    }

    public Fragment getFragment(int position) {
        return _fragments.get(position);
    }
}
