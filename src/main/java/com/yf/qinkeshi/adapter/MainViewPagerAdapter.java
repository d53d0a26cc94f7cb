/*
 * Pages the home screen's health data fragments through a state-saving pager adapter.
 * instantiateItem records each fragment it returns in a position map, so update can push a concern
 * person to the fragment on a given page. getItemPosition reports every page of that fragment
 * class as changed, so a notifyDataSetChanged after setFragmentList rebuilds the pages.
 */
package com.yf.qinkeshi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.yf.qinkeshi.activity.cpm.MainActHealthDataFrag;
import com.yf.qinkeshi.domain.ConcernPerson;

import java.util.List;

/**
 * 首页ViewPager适配器
 */
public class MainViewPagerAdapter extends FragmentStatePagerAdapter {
    private List<MainActHealthDataFrag> _fragmentList;
    /**
     * Maps each position to the fragment last instantiated there; entries are overwritten on
     * reinstantiation and never removed here, which is why update checks isAdded before using one.
     */
    private SparseArray<Fragment> fragmentMap = new SparseArray<>();

    public MainViewPagerAdapter(FragmentManager fm, List<MainActHealthDataFrag> _fragmentList) {
        super(fm);
        this._fragmentList = _fragmentList;
    }

    public void setFragmentList(List<MainActHealthDataFrag> fragmentList) {
        // The pager only picks up the new list once the caller invokes notifyDataSetChanged on
        // this adapter.
        this._fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return _fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return _fragmentList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Compares exact class names, so any other class, a subclass included, falls to the
        // default, which keeps the page.
        if (object.getClass().getName().
                equals(MainActHealthDataFrag.class.getName()))
            return POSITION_NONE;
        else
            return super.getItemPosition(object);
    }

    //记录每个Fragment，供update查找
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a fragment restored from saved state instead of calling
        // getItem, which is why the map is filled here and not in getItem.
        Fragment item = (Fragment) super.instantiateItem(container, position);
        fragmentMap.put(position, item);
        return item;
    }

    //更新指定位置Fragment的关注人数据
    public void update(int pos, ConcernPerson concernPerson) {

        // A position with no recorded fragment, or one that is no longer added, is silently ignored.
        if (pos >= 0) {
            Fragment fg = fragmentMap.get(pos);
            if (fg != null && fg.isAdded()) {
                MainActHealthDataFrag fb = (MainActHealthDataFrag) fg;
                fb.update(concernPerson);
            }
        }
    }
}
