/*
 * Hosts one of three WeChat push screens in the fm_we_chat_hint container, chosen by an integer
 * code from the intent, with a matching toolbar title. The code is saved across recreation, and a
 * fragment already restored into the container is reused rather than added again. changeFragment
 * swaps screens in place; the protocol fragment uses it to open subscription help.
 */
package com.yf.qinkeshi.activity.setting.wechatpush;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.util.TitleBuilderUtil;

public class WeChatPushHintActivity extends BaseActivity {

    public static final String FRAGMENT_CODE = "fragmentCode";

    public static final int FRAGMENT_ALARM_PROTOCOL = 1;
    public static final int FRAGMENT_PUSH_HELP = 2;
    public static final int FRAGMENT_SUBSCRIPTION_HELP = 3;

    /**
     * Codes 1 to 3 pick a screen. Any other value, including the default 0 when the intent lacks
     * the extra, falls back to the push help screen and title.
     */
    public int fragmentCode;

    /**
     * Holds the instance most recently created by getFragment, or the one restored with the
     * activity. removeFragment removes exactly this one, so getFragment must be called only when
     * that fragment is actually shown.
     */
    private Fragment _fragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_we_chat_push_hint);
        this.getArguments();
        if (savedInstanceState != null) {
            // The saved code overrides the intent value read just before, so a screen switched by
            // changeFragment survives recreation.
            this.fragmentCode = savedInstanceState.getInt(FRAGMENT_CODE, this.fragmentCode);
            _fragment = getSupportFragmentManager().findFragmentById(R.id.fm_we_chat_hint);
        }
        this.initToolBar();
        // A fragment is added only when none was restored, so a recreated activity does not stack
        // a second copy in the container.
        if (_fragment == null) this.showFragment();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(FRAGMENT_CODE, this.fragmentCode);
    }

    void initToolBar() {
        new TitleBuilderUtil(this).setMidTitle(this.getTitle(this.fragmentCode))
                .setLeftImageView(R.drawable.b_left)
                .setLeftOnclickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    public void removeFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.remove(_fragment);
        // Both removal and addition commit allowing state loss, so they do not throw when issued
        // after the activity state has been saved.
        ft.commitAllowingStateLoss();
    }

    public void showFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fm_we_chat_hint, this.getFragment(this.fragmentCode));
        transaction.commitAllowingStateLoss();
    }

    public void changeFragment(int fragmentCode) {
        // Switching to the code already shown does nothing. Removal must run before showFragment,
        // because getFragment overwrites _fragment with the new instance. Example: from 1 to 3,
        // the protocol fragment is removed, the title becomes the subscription help title, and a
        // new WeChatSubscriptionHelpFragment is added.
        if (this.fragmentCode == fragmentCode) return;
        this.fragmentCode = fragmentCode;
        this.removeFragment();
        this.initToolBar();
        this.showFragment();
    }

    public void getArguments() {
        this.fragmentCode = getIntent().getIntExtra(FRAGMENT_CODE, 0);
    }


    /**
     * Each call builds a fresh instance and, as a side effect, records it in _fragment.
     */
    public Fragment getFragment(int fragmentCode) {
        switch (fragmentCode) {
            case FRAGMENT_ALARM_PROTOCOL:
                _fragment = WeChatAlarmAdviceProtocolFragment.newInstance();
                break;
            case FRAGMENT_PUSH_HELP:
                _fragment = WeChatPushHelpFragment.newInstance();
                break;
            case FRAGMENT_SUBSCRIPTION_HELP:
                _fragment = WeChatSubscriptionHelpFragment.newInstance();
                break;
            default:
                _fragment = WeChatPushHelpFragment.newInstance();
                break;
        }
        return _fragment;
    }

    public String getTitle(int fragmentCode) {
        switch (fragmentCode) {
            case FRAGMENT_ALARM_PROTOCOL:
                return getString(R.string.we_chat_alarm_protocol);
            case FRAGMENT_PUSH_HELP:
                return getString(R.string.we_chat_push_help);
            case FRAGMENT_SUBSCRIPTION_HELP:
                return getString(R.string.we_chat_subscription_help);
            default:
                return getString(R.string.we_chat_push_help);
        }
    }
}
