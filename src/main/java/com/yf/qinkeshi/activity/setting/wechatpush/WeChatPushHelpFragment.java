/*
 * Lets the user ask the server to send a test WeChat message, using the unionid passed in the host
 * activity's intent. The button starts an AsyncTask that calls updateWeixinAuthStatus with the
 * "test_weixin_recv_msg" operation off the main thread. It then shows a toast chosen from the
 * reply back on the main thread.
 */
package com.yf.qinkeshi.activity.setting.wechatpush;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseFragment;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.common.ECSService2;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.InternetHelper;
import com.yf.qinkeshi.util.T;

public class WeChatPushHelpFragment extends BaseFragment implements View.OnClickListener {
    @FindView(R.id.btn_re_test)
    Button btn_re_test;

    private String wxUnionid;


    public static WeChatPushHelpFragment newInstance() {
        WeChatPushHelpFragment weChatAlarmAdviceProtocolFragment = new WeChatPushHelpFragment();
        return weChatAlarmAdviceProtocolFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read under the extra key "unionid"; if that extra is absent the field stays null and the
        // button does nothing.
        this.wxUnionid = getActivity().getIntent().getStringExtra("unionid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_we_chat_push_help, container, false);
        initView(view);
        btn_re_test.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_re_test) {
            // A null or whitespace-only unionid makes the click a no-op: no request is sent and no
            // message is shown.
            if (EcsStringUtils.isNullorWhiteSpace(wxUnionid)) return;
            UpdateWeixinAuthStatusTask _updateTask = new UpdateWeixinAuthStatusTask("test_weixin_recv_msg",
                    wxUnionid);
            _updateTask.execute();
        }
    }

    /**
     * Takes its inputs from the constructor, and execute() is called with no parameters. Its
     * wxUnionid field hides the fragment's field of the same name.
     */
    private class UpdateWeixinAuthStatusTask extends AsyncTask<String, String, String> {

        private String operation;
        private String wxUnionid;

        public UpdateWeixinAuthStatusTask(String operation, String wxUnionid) {
            this.operation = operation;
            this.wxUnionid = wxUnionid;
        }

        @Override
        protected String doInBackground(String... params) {
            String ret = null;
            try {
                // At network state 0 the server call is skipped and null is returned;
                // onPostExecute shows the network error toast for that same state.
                if (InternetHelper.getNetState(getActivity()) == 0) {
                    return ret;
                }
                ret = ECSService2.updateWeixinAuthStatus(LoginActivity.getSessionId(),
                        this.operation, wxUnionid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPreExecute();
            // The fragment may already be detached when the task finishes; without an activity
            // nothing is shown.
            if (getActivity() == null)
                return;
            if (InternetHelper.getNetState(getActivity()) == 0) {
                T.showShort(getActivity().getApplicationContext(), getResources().getString(R.string.net_error));
            }
            RetTemplate _ret = RetTemplate.jacksonToRetTemplate(result);
            // When jacksonToRetTemplate gives null, no further toast follows.
            if (_ret == null) return;
            String _retCode = _ret.getRetCode();
            // A "fail" with value "wx_mp_unsubscribe" asks the user to subscribe, and any other
            // failure shows the generic setting failure. "success" confirms the test push, and any
            // other code shows nothing.
            if ("fail".equals(_retCode)) {
                if ("wx_mp_unsubscribe".equals(_ret.getRetValue())) {
                    T.showShort(getActivity().getApplicationContext(), getString(R.string.no_subscription_hint));
                } else {
                    T.showShort(getActivity().getApplicationContext(), R.string.weixin_set_fail);
                }
            } else if ("success".equals(_retCode)) {
                T.showShort(getActivity().getApplicationContext(), getString(R.string.push_send_success_hint));
                return;
            }
        }
    }
}
