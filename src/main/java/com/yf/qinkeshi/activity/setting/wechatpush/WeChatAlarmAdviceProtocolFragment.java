/*
 * Runs WeChat authorization through ShareSDK and reports the outcome to the server and the user. A
 * click on the agree button clears any still-valid stored WeChat account and asks the platform for
 * the user. The platform callbacks turn an error or cancel into a JSON failure event, and turn
 * success into an async event carrying the unionid. onEventAsync forwards that unionid to the
 * server with the "grant_weixin_auth" action and reposts the reply. onEventMainThread then shows a
 * toast or a subscribe prompt, or on success posts a WeixinAuthResultEvent and closes the host
 * activity. Events reach this fragment only while it is registered with EventBus, between onStart
 * and onStop.
 */
package com.yf.qinkeshi.activity.setting.wechatpush;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseFragment;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.common.ECSService2;
import com.yf.qinkeshi.domain.UserWxBind;
import com.yf.qinkeshi.event.WeixinAuthEvent;
import com.yf.qinkeshi.iaparam.BgsRetCode;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.JacksonUtil;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.view.CustomDialog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class WeChatAlarmAdviceProtocolFragment extends BaseFragment implements View.OnClickListener {

    @FindView(R.id.btn_agree_open)
    Button btn_agree_open;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_we_chat_alarm_advice_protocol, container, false);
        initView(view);
        widgetEvent();
        return view;
    }

    private void widgetEvent() {
        btn_agree_open.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means events posted while the fragment is
        // stopped never reach its handlers.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public static WeChatAlarmAdviceProtocolFragment newInstance() {
        WeChatAlarmAdviceProtocolFragment weChatAlarmAdviceProtocolFragment = new WeChatAlarmAdviceProtocolFragment();
        return weChatAlarmAdviceProtocolFragment;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_agree_open) {
            Platform platform = ShareSDK.getPlatform(Wechat.NAME);
            // Writes an expiry of 24 * 3600 = 86400 into the platform's local record right after
            // authorization is started.
            this.outerPlatformAuthorize(platform);
            platform.getDb().putExpiresIn(24 * 3600);
        }
    }

    private void jumpToWxSubscribeHelp() {
        // The cast requires the host to be WeChatPushHintActivity; any other host throws
        // ClassCastException here.
        WeChatPushHintActivity _activity = (WeChatPushHintActivity) getActivity();
        _activity.changeFragment(WeChatPushHintActivity.FRAGMENT_SUBSCRIPTION_HELP);
    }

    public void outerPlatformAuthorize(Platform platform) {
        // Only a record that is still valid and has a user id is dropped; with a null user id or
        // expired auth the old record stays. The listener set here receives every result of the
        // showUser request.
        String userId = platform.getDb().getUserId();
        if (platform.isAuthValid() && userId != null) {
            // Delete existing authorized information, continue to create new authorized account
            platform.removeAccount(true);
        }
        platform.setPlatformActionListener(platformActionListener);
        platform.SSOSetting(false);
        platform.showUser(null);
    }

    /**
     * Each callback acts only on action code 8. Failures build a BgsRetCode with code "fail" and a
     * key, then post it as JSON in a WeixinAuthEvent, so it goes through the same parsing in
     * onEventMainThread as a server reply.
     */
    private PlatformActionListener platformActionListener = new PlatformActionListener() {

        public void onError(Platform warrant, int action, Throwable throwable) {
            System.out.println("onError............");
            if (action == 8) {
                BgsRetCode _retObj = new BgsRetCode();
                _retObj.setRet("fail", "otherAuth_error");
                EventBus.getDefault().post(new WeixinAuthEvent(JacksonUtil.obj2Json(_retObj)));
            }
            throwable.printStackTrace();
        }

        public void onCancel(Platform warrant, int action) {
            System.out.println("onCancel..............");
            if (action == 8) {
                BgsRetCode _retObj = new BgsRetCode();
                _retObj.setRet("fail", "otherAuth_cancle");
                EventBus.getDefault().post(new WeixinAuthEvent(JacksonUtil.obj2Json(_retObj)));
            }
        }

        public void onComplete(Platform warrant, int action, HashMap<String, Object> result) {
            System.out.println(action + " 8");
            if (action == 8) {
                // The unionid comes from the platform's stored data, not from the result map; if
                // it is null or blank, onEventAsync sends "" instead.
                String wxUnionid = warrant.getDb().get("unionid");

                EventBus.getDefault().post(new WeixinAuthEvent.AsyncAuthEvent("grant_weixin_auth", wxUnionid));
            }
        }
    };

    /**
     * Shown when the server reports "wx_mp_unsubscribe". The positive button switches the host to
     * the subscription help fragment and closes the dialog; the negative button only closes it.
     */
    private void viewSubscribeWxMpPrompt() {
        final CustomDialog dialog = new CustomDialog.Builder(getActivity()).getDialog();
        dialog.setTitle(getResources().getString(R.string.system_message));
        dialog.setMessage(getResources().getString(R.string.wx_mp_unsubscribe_hint));
        dialog.setPositiveButton(getResources().getString(R.string.view_wx_subscribe_prompt),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        jumpToWxSubscribeHelp();
                        dialog.dismiss();
                    }
                });
        dialog.setNegativeButton(getResources().getString(R.string.Cancel),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.getPositiveButton().setTextColor(getResources().getColor(R.color.actionbar_res_color));
        dialog.show();
    }

    /**
     * EventBus calls this on a background thread, so the blocking server call stays off the main
     * thread. A whitespace-only unionid such as "  " is sent as "". The raw reply is reposted
     * unchanged for onEventMainThread to parse.
     */
    public void onEventAsync(WeixinAuthEvent.AsyncAuthEvent event) {

        String unionid = "";
        unionid = (!EcsStringUtils.isNullorWhiteSpace(event.getWxUnionid())) ? event.getWxUnionid() : "";
        String ret = ECSService2.updateWeixinAuthStatus(LoginActivity.getSessionId(),
                event.getActionEvent(), unionid);

        EventBus.getDefault().post(new WeixinAuthEvent(ret));
    }

    /**
     * Runs on the main thread for both local failure results and server replies. A reply that does
     * not parse counts as a failure. Any exception in here is only logged.
     */
    public void onEventMainThread(WeixinAuthEvent event) {
        try {
            String eventAct = event.getEventAct();
            RetTemplate _ret = RetTemplate.jacksonToRetTemplate(eventAct);
            if (_ret == null) {
                T.showShort(getActivity().getApplicationContext(), getResources().getString(R.string.weixin_auth_failed));
                return;
            }
            if ("fail".equals(_ret.getRetCode())) {
                final String errorKey = _ret.getRetValue().toString();
                // "bad param", "otherAuth_error" and any unknown key give the generic failure
                // toast. "otherAuth_cancle" gives the cancel toast, and "wx_mp_unsubscribe" opens
                // the subscribe prompt instead of a toast.
                switch (errorKey) {
                    case "bad param":
                    case "otherAuth_error":
                        T.showShort(getActivity().getApplicationContext(), getResources().getString(R.string.weixin_auth_failed));
                        break;
                    case "otherAuth_cancle":
                        T.showShort(getActivity().getApplicationContext(), getResources().getString(R.string.login_hint_auth_cancel));
                        break;
                    case "wx_mp_unsubscribe":
                        this.viewSubscribeWxMpPrompt();
                        break;
                    default:
                        T.showShort(getActivity().getApplicationContext(), getResources().getString(R.string.weixin_auth_failed));
                        break;
                }

            } else {
                // The same reply is parsed again with a typed reference, so its value comes back
                // as a UserWxBind rather than the untyped value from the first parse.
                final ObjectMapper _mapper = JacksonUtil.getObjMapperInst();
                RetTemplate<UserWxBind> _template2 = _mapper.readValue(eventAct,
                        new TypeReference<RetTemplate<UserWxBind>>() {
                        });
                UserWxBind _uwb = _template2.getRetValue();

                // The bind result is posted before the activity finishes, so other subscribers
                // receive it even though this screen closes.
                EventBus.getDefault().post(new WeixinAuthEvent.WeixinAuthResultEvent(_uwb));

                T.showShort(getActivity().getApplicationContext(), getResources().getString(R.string.weixin_auth_success));
                getActivity().finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
