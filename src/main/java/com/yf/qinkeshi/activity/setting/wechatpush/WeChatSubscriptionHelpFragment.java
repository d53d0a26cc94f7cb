/*
 * Shows the WeChat subscription help layout, whose back button closes the whole host activity
 * rather than returning to the previous fragment.
 */
package com.yf.qinkeshi.activity.setting.wechatpush;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseFragment;
import com.yf.qinkeshi.util.FindView;

public class WeChatSubscriptionHelpFragment extends BaseFragment implements View.OnClickListener {

    @FindView(R.id.btn_back)
    Button button;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_we_chat_subscription_help, container, false);
        initView(view);
        button.setOnClickListener(this);
        return view;
    }

    public static WeChatSubscriptionHelpFragment newInstance() {
        WeChatSubscriptionHelpFragment weChatAlarmAdviceProtocolFragment = new WeChatSubscriptionHelpFragment();
        return weChatAlarmAdviceProtocolFragment;
    }

    @Override
    public void onClick(View v) {
        // The host adds fragments without a back stack, so finishing the activity is how this
        // screen leaves; the user returns to whatever started WeChatPushHintActivity.
        if (v.getId() == R.id.btn_back) {
            getActivity().finish();
        }
    }
}
