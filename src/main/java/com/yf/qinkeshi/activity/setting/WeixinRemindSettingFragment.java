/*
 * Shows the WeChat accounts bound to the current login session and lets the user toggle message
 * receipt, cancel a binding, send a test push or start a new authorization.
 * GetAuthedWxAccountListTask fetches and parses the bound list off the UI thread, and refreshView
 * copies it into _userWxBindList. That same list instance backs the AuthedWxAccountAdapter.
 * Adapter callbacks start UpdateWeixinAuthStatusTask, which posts one operation for one unionid
 * and, on success, patches the matching local entry instead of refetching. A WeixinAuthResultEvent
 * from EventBus appends a newly authorized account unless its unionid is already listed.
 */
package com.yf.qinkeshi.activity.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ListView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseFragment;
import com.yf.qinkeshi.activity.setting.wechatpush.WeChatPushHintActivity;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.adapter.AuthedWxAccountAdapter;
import com.yf.qinkeshi.common.ECSService2;
import com.yf.qinkeshi.domain.UserWxBind;
import com.yf.qinkeshi.event.WeixinAuthEvent;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.InternetHelper;
import com.yf.qinkeshi.util.JacksonUtil;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.view.CustomDialog;
import com.yf.qinkeshi.view.PullRefreshLayout.PullRefreshLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * Description:用以设置微信提醒的fragment
 */
public class WeixinRemindSettingFragment extends BaseFragment implements View.OnClickListener {
    @FindView(R.id.pullRefresh)
    private PullRefreshLayout pullRefresh;
    @FindView(R.id.lv_authed_weixin)
    private ListView lv_authed_weixin;
    /**
     * Handed to the adapter in initVariable and never reassigned, so every update mutates it in
     * place and must be followed by notifyDataSetChanged.
     */
    private List<UserWxBind> _userWxBindList = new ArrayList<>();
    @FindView(R.id.weixin_auth)
    private Button weixin_auth;
    private AuthedWxAccountAdapter _adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weixin_remind_setting, container, false);

        // onCreateView can run again for the same fragment instance, while onDestroy unregisters
        // only once, so registration is guarded to avoid a second register call.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // initVariable uses lv_authed_weixin, so it runs after initView(view) has received the
        // inflated layout.
        initView(view);
        initVariable();
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A network state of 0 is treated as offline: the first load is skipped and only a toast
        // is shown, leaving the list empty.
        if (InternetHelper.getNetState(getActivity()) == 0) {
            T.showShort(getActivity().getApplicationContext(), getResources().getString(R.string.net_error));
        } else {
            new GetAuthedWxAccountListTask().execute();
        }

        pullRefresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, a pull-to-refresh starts no task and shows no message.
                if (InternetHelper.getNetState(getActivity()) != 0) {
                    new GetAuthedWxAccountListTask().execute();
                }
            }

            @Override
            public void onComplete() {

            }
        });
        widgetEvent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initVariable() {
        // Empty ViewStub header and footer are added before setAdapter, the order ListView
        // requires on older Android versions for header views.
        lv_authed_weixin.addHeaderView(new ViewStub(getActivity()));
        lv_authed_weixin.addFooterView(new ViewStub(getActivity()));
        _adapter = new AuthedWxAccountAdapter(getActivity(), _userWxBindList, adapterClickListener);
        lv_authed_weixin.setAdapter(_adapter);
    }

    private void widgetEvent() {
        weixin_auth.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.weixin_auth:
                jumpToWxProtocol();
                break;
        }
    }

    /**
     * The fragmentCode extra selects the page WeChatPushHintActivity shows: 1 here, 3 for
     * subscribe help and 2 for push help, which also carries the unionid.
     */
    private void jumpToWxProtocol() {
        Intent intent = new Intent(getActivity().getApplicationContext(), WeChatPushHintActivity.class);
        intent.putExtra("fragmentCode", 1);
        startActivity(intent);
    }

    private void jumpToWxSubscribeHelp() {
        Intent intent = new Intent(getActivity().getApplicationContext(), WeChatPushHintActivity.class);
        intent.putExtra("fragmentCode", 3);
        startActivity(intent);
    }

    private void jumpToWxPushHelp(String wxUnionid) {
        Intent intent = new Intent(getActivity().getApplicationContext(), WeChatPushHintActivity.class);
        intent.putExtra("fragmentCode", 2);
        intent.putExtra("unionid", wxUnionid);
        startActivity(intent);
    }

    /**
     * A null or empty result still clears the list, so a failed fetch (which yields null) empties
     * the displayed accounts rather than keeping the old ones.
     */
    private void refreshView(ArrayList<UserWxBind> userWxBinds) {
        _userWxBindList.clear();
        if (userWxBinds == null || userWxBinds.size() == 0)
            ;
        else {
            for (UserWxBind userWxBind : userWxBinds) {
                _userWxBindList.add(userWxBind);
            }
        }
        _adapter.notifyDataSetChanged();
    }

    /**
     * Shown when the server rejects an update with retValue "wx_mp_unsubscribe"; the positive
     * button opens the subscribe help page (fragmentCode 3).
     */
    private void viewSubscribeWxMpPrompt() {
        final CustomDialog promptDialog = new CustomDialog.Builder(getActivity()).getDialog();
        promptDialog.setTitle(getResources().getString(R.string.system_message));
        promptDialog.setMessage(getResources().getString(R.string.wx_mp_unsubscribe_hint));
        promptDialog.setPositiveButton(getResources().getString(R.string.view_wx_subscribe_prompt), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpToWxSubscribeHelp();
                promptDialog.dismiss();
            }
        });
        promptDialog.setNegativeButton(getResources().getString(R.string.Cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptDialog.dismiss();
            }
        });
        // The positive button is recolored only after setPositiveButton has configured it.
        promptDialog.getPositiveButton().setTextColor(getResources().getColor(R.color.actionbar_res_color));

        promptDialog.show();
    }

    /**
     * 处理列表项中的微信账号操作
     */
    private AdapterClickListener adapterClickListener = new AdapterClickListener() {
        @Override
        public void updateReceiptStatus(final String wxUnionid, boolean isReceiptMsg) {
            // The boolean picks one of two operation strings: true sends "allow_weixin_recv_msg",
            // false sends "cancel_weixin_recv_msg".
            if (isReceiptMsg)
                new UpdateWeixinAuthStatusTask("allow_weixin_recv_msg", wxUnionid).execute();
            else
                new UpdateWeixinAuthStatusTask("cancel_weixin_recv_msg", wxUnionid).execute();
        }

        @Override
        public void cancelWeixinAuth(final String wxUnionid) {
                new UpdateWeixinAuthStatusTask("cancel_weixin_auth", wxUnionid).execute();
        }

        @Override
        public void testWeixinMsg(String wxUnionid) {
            new UpdateWeixinAuthStatusTask("test_weixin_recv_msg", wxUnionid).execute();
            // The result dialog opens immediately, without waiting for the server's answer to the
            // test request.
            showDeattachCpDialog(wxUnionid);

        }
    };

    /**
     * Kept as a field so showDeattachCpDialog can tell whether a previous result dialog is still
     * on screen.
     */
    private AlertDialog _msgTestDialog;
    public void showDeattachCpDialog(final String wxUnionid) {
        // Repeated test taps while the dialog is visible do not stack a second dialog; the request
        // itself is still sent.
        if (_msgTestDialog != null && _msgTestDialog.isShowing())
            return;

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layout = inflater.inflate(R.layout.wx_msg_test_result_dialog, null);
        Button recievedBtn = (Button) layout.findViewById(R.id.wx_msg_received);
        Button notRecievedBtn = (Button) layout.findViewById(R.id.wx_msg_nrcy);
        Button backBtn = (Button) layout.findViewById(R.id.btn_back);
        _msgTestDialog = new AlertDialog.Builder(getActivity()).create();
        recievedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _msgTestDialog.dismiss();
            }
        });
        notRecievedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Not received" leads to the push help page for this unionid (fragmentCode 2).
                jumpToWxPushHelp(wxUnionid);
                _msgTestDialog.dismiss();
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _msgTestDialog.dismiss();
            }
        });
        _msgTestDialog.show();
        // setContentView is called after show so the custom layout replaces the AlertDialog's
        // default content once its window exists.
        _msgTestDialog.setContentView(layout);
    }

    /**
     * De-duplicates by unionid. For example, if the list holds accounts A and B and the event
     * carries B again, nothing changes; if it carries C, C is appended as the third row.
     */
    public void onEventMainThread(WeixinAuthEvent.WeixinAuthResultEvent event) {
        UserWxBind userWxBind = event.getUserWxBind();
        if (userWxBind == null)
            return;
        boolean isContain = false;
        for ( UserWxBind wxAccount : _userWxBindList){
            String unionid = wxAccount.getWxUnionid();
            String unionid_new = userWxBind.getWxUnionid();
            if (unionid.equals(unionid_new)){
                isContain = true;
                break;
            }
        }
        if (isContain)
            return;

        _userWxBindList.add(userWxBind);
        _adapter.notifyDataSetChanged();
    }


    private class GetAuthedWxAccountListTask extends AsyncTask<Void, Void, ArrayList<UserWxBind>> {
        @Override
        protected ArrayList<UserWxBind> doInBackground(Void... params) {
            try {
                // The network is checked again here, because it may have dropped since the
                // caller's check.
                if (InternetHelper.getNetState(getActivity()) == 0)
                    return null;
                String info = ECSService2.getAuthorizedWxInfo(LoginActivity.getSessionId());
                // An anonymous TypeReference keeps the nested generic type, so Jackson builds
                // UserWxBind elements rather than untyped maps.
                TypeReference tf = new TypeReference<RetTemplate<ArrayList<UserWxBind>>>() {
                };
                RetTemplate<ArrayList<UserWxBind>> result = JacksonUtil.getObjMapperInst().readValue(info, tf);
                if (result == null)
                    return null;
                String retCode = result.getRetCode();
                // Only retCode "success" with a non-null retValue yields a list. Any other code, a
                // null parse result or an exception returns null, which refreshView turns into an
                // empty list.
                if ("fail".equals(retCode))
                    return null;
                else if ("success".equals(retCode)) {
                    ArrayList<UserWxBind> userWxBinds = result.getRetValue();
                    if (userWxBinds == null)
                        return null;
                    else
                        return userWxBinds;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<UserWxBind> userWxBinds) {
            refreshView(userWxBinds);
        }
    }

    private class UpdateWeixinAuthStatusTask extends AsyncTask<String, Void, String> {
        private String operation;
        private String wxUnionid;
        /**
         * The operation and unionid are passed through the constructor; the execute() varargs are
         * not used.
         */
        public UpdateWeixinAuthStatusTask(String oper, String unionid){
            operation = oper;
            wxUnionid = unionid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This only warns. doInBackground repeats the check and returns null when offline.
            if (InternetHelper.getNetState(getActivity()) == 0) {
                T.showShort(getActivity().getApplicationContext(), getResources().getString(R.string.net_error));
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                if (InternetHelper.getNetState(getActivity()) == 0)
                    return null;
                return ECSService2.updateWeixinAuthStatus(LoginActivity.getSessionId(),operation, wxUnionid);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // The fragment may have been detached while the request ran, and the code below needs
            // the activity for toasts and dialogs.
            if (getActivity() == null)
                return;
            RetTemplate result = RetTemplate.jacksonToRetTemplate(s);
            if (result == null)
                return;
            String retCode = result.getRetCode();
            if ("fail".equals(retCode)) {
                // A failure is a special case only when the server reports that the WeChat
                // official account is not subscribed; any other failure gets a generic toast.
                if ("wx_mp_unsubscribe".equals(result.getRetValue()))
                    viewSubscribeWxMpPrompt();
                else
                T.showShort(getActivity().getApplicationContext(),R.string.weixin_set_fail);
            }
            else if ("success".equals(retCode)){
                // A test send gets its own confirmation text, and all other operations share the
                // generic success message.
                if ("test_weixin_recv_msg".equals(operation))
                    T.showShort(getActivity().getApplicationContext(),R.string.push_send_success_hint);
                else
                   T.showShort(getActivity().getApplicationContext(),R.string.weixin_set_success);
                // After the server confirms, the local list is patched to match rather than
                // reloaded, so no second network round trip is needed.
                refreshData(operation, wxUnionid);
            }
        }

        /**
         * Only the first entry with a matching unionid is changed, because the loop breaks after
         * it. The adapter is notified even when no entry matches.
         */
        private void refreshData(String operation, String wxUnionid) {
            Iterator<UserWxBind> iterator = _userWxBindList.iterator();
            while (iterator.hasNext()) {
                UserWxBind wxAccount = iterator.next();
                String unionid = wxAccount.getWxUnionid();
                if (unionid.equals(wxUnionid)) {
                    switch (operation) {
                        case "cancel_weixin_auth":
                            // Removal goes through the iterator, because removing from the list
                            // directly while iterating over it would throw
                            // ConcurrentModificationException.
                            iterator.remove();
                            break;
                        case "allow_weixin_recv_msg":
                            wxAccount.setReceiptMsg(true);
                            break;
                        case "cancel_weixin_recv_msg":
                            wxAccount.setReceiptMsg(false);
                            break;
                        // A test send changes no stored state, so the entry is left as is.
                        case "test_weixin_recv_msg":
                            break;
                    }
                    break;
                }
            }
            _adapter.notifyDataSetChanged();
        }

    }

    /**
     * Implemented by adapterClickListener and handed to AuthedWxAccountAdapter, through which list
     * rows call back into this fragment with the row's unionid.
     */
    public interface AdapterClickListener {
        void updateReceiptStatus(String wxUnionid,boolean isRecMsg);
        void cancelWeixinAuth(String wxUnionid);
        void testWeixinMsg(String wxUnionid);
    }

}
