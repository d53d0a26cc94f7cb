package com.yf.qinkeshi.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

/**
 * Switches the fragments of one screen inside one container: all of them are added once, hidden,
 * and showFragment shows the one at the given index and hides the others.
 */
public class MainFragmentController {

    private final FragmentManager _fragmentManager;
    private final int _containerId;
    private final List<Fragment> _fragments;

    private MainFragmentController(FragmentManager fragmentManager, int containerId, List<Fragment> fragments) {
        _fragmentManager = fragmentManager;
        _containerId = containerId;
        _fragments = fragments;
        FragmentTransaction ft = _fragmentManager.beginTransaction();
        for (Fragment fragment : _fragments) {
            if (!fragment.isAdded()) {
                ft.add(_containerId, fragment);
            }
            ft.hide(fragment);
        }
        ft.commitNowAllowingStateLoss();
    }

    /** A controller for the given fragments; the index in the list is the one showFragment and getFragment take. */
    public static MainFragmentController getInstance(FragmentManager fragmentManager, int containerId,
                                                     List<Fragment> fragments) {
        return new MainFragmentController(fragmentManager, containerId, fragments);
    }

    public void showFragment(int position) {
        FragmentTransaction ft = _fragmentManager.beginTransaction();
        for (int i = 0; i < _fragments.size(); i++) {
            if (i == position) {
                ft.show(_fragments.get(i));
            } else {
                ft.hide(_fragments.get(i));
            }
        }
        ft.commitAllowingStateLoss();
    }

    public Fragment getFragment(int position) {
        return _fragments.get(position);
    }
}
