/*
 * Hosts two tabbed pages for editing one concern person: a basic-info fragment and a push-config
 * fragment, both built from the same Bundle holding the "cp" parcelable from the launching intent.
 * The ViewPager adapter serves pages from myFragment, and TabLayout takes each tab's text from
 * myTitle through getPageTitle. The title bar's right button saves only the page on screen, by
 * calling save() on the fragment at the pager's current index. Activity results are forwarded to
 * the basic-info fragment.
 */
package com.yf.qinkeshi.activity.cpm;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.activity.BaseFragment;
import com.yf.qinkeshi.domain.ConcernPerson;
import com.yf.qinkeshi.util.TitleBuilderUtil;

import java.util.ArrayList;
import java.util.List;

public class EditCarePersonMainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept pointing at the live fragment by instantiateItem, so onActivityResult reaches the
     * instance the user actually sees.
     */
    private EditCarePersonFragment basicInfo;
    private EditCarePersonPushConfigFragment pushConfig;
    private TabLayout myTabLayout;
    private ViewPager myViewPager;
    /**
     * myFragment and myTitle are parallel lists: index i of each describes page i, and getCount
     * uses myFragment's size, so a new page needs an entry in both.
     */
    private List<BaseFragment> myFragment;
    private List<String> myTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_care_person);
        init();
    }

    /**
     * 初始化
     */
    public void init() {
        new TitleBuilderUtil(this, R.id.edit_cp_title_bar).setLeftImageView(R.drawable.b_left)
                .setMidTitle(getResources().getString(R.string.modify_data))
                .setLeftOnclickListener(this)
                .setRightText(getResources().getString(R.string.save))
                .setRightOnclickListener(this);
        myTitle = new ArrayList<String>();
        myFragment = new ArrayList<BaseFragment>();
        myTitle.add("基础配置");
        myTitle.add("推送配置");
        basicInfo = new EditCarePersonFragment();
        pushConfig = new EditCarePersonPushConfigFragment();
        // Both fragments receive this same Bundle instance, so each reads the identical "cp"
        // object passed in by the caller.
        ConcernPerson cp = getIntent().getParcelableExtra("cp");
        Bundle bundle = new Bundle();
        bundle.putParcelable("cp", cp);
        basicInfo.setArguments(bundle);
        pushConfig.setArguments(bundle);
        myFragment.add(basicInfo);
        myFragment.add(pushConfig);
        myTabLayout = (TabLayout) this.findViewById(R.id.myTab);
        myViewPager = (ViewPager) this.findViewById(R.id.myView);
        // With two pages a limit of two keeps both fragments alive while swiping, so input typed
        // on one tab is not lost before it is saved.
        myViewPager.setOffscreenPageLimit(myFragment.size());
        myViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return myFragment.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After recreation the pager reuses the restored fragment, so keep references in step.
                BaseFragment f = (BaseFragment) super.instantiateItem(container, position);
                // Replacing the list entry makes save() in onClick act on the restored fragment
                // rather than on the unattached one built in init.
                myFragment.set(position, f);
                if (f instanceof EditCarePersonFragment) {
                    basicInfo = (EditCarePersonFragment) f;
                } else if (f instanceof EditCarePersonPushConfigFragment) {
                    pushConfig = (EditCarePersonPushConfigFragment) f;
                }
                return f;
            }

            @Override
            public int getCount() {
                return myFragment.size();
            }

            //ViewPager与TabLayout绑定后，这里获取到PageTitle就是Tab的Text
            @Override
            public CharSequence getPageTitle(int position) {
                return myTitle.get(position);
            }
        });
        //TabLayout与ViewPager绑定
        myTabLayout.setupWithViewPager(myViewPager);
    }

    @Override
    public void onClick(View v) {
        // Clicks arrive from the title bar's left image and right text, wired up in init.
        switch (v.getId()) {
            case R.id.iv_left://返回
                finish();
                break;
            case R.id.tv_right://保存
                // The pager index matches myFragment order: on the push tab the index is 1, so
                // pushConfig.save() runs and basicInfo is left untouched.
                int index = myViewPager.getCurrentItem();
                myFragment.get(index).save();
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go only to the basic-info page; the push-config page never receives them from
        // here.
        basicInfo.onActivityResult(requestCode, resultCode, data);
    }
}
