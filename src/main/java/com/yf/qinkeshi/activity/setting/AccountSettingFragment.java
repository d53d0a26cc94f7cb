/*
 * Shows the account settings screen: avatar, nickname, phone, account type, password change, a
 * personal QR code and sign-out. On every resume the user detail row is read from the local
 * database on an IO thread and bound to the views on the main thread. That row is kept in
 * _userInfo, which the modify screen and the avatar upload both use. Choosing gallery or camera in
 * the avatar popup hands off to the upload presenter, which calls handlerComplete with the image
 * file; the file is uploaded and the new URL is spread to preferences, EventBus, the database and
 * the image view. Sign-out stops the server session and push on a background thread, closes the
 * intranet websocket, clears the stored login data and opens the login screen.
 */
package com.yf.qinkeshi.activity.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.activity.BaseFragment;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.common.ECSService2;
import com.yf.qinkeshi.common.MyApp;
import com.yf.qinkeshi.common.ObjPools;
import com.yf.qinkeshi.common.UploadHeadPortrait.UploadHeadPortraitContract;
import com.yf.qinkeshi.common.UploadHeadPortrait.UploadHeadPortraitPresenter;
import com.yf.qinkeshi.common.callSystemIntranet.exception.WebSocketNullException;
import com.yf.qinkeshi.common.callSystemIntranet.webSocket.WebSocketManagerIntranet;
import com.yf.qinkeshi.domain.User;
import com.yf.qinkeshi.domain.UserDetail;
import com.yf.qinkeshi.domain.callSystemIntranet.Identity;
import com.yf.qinkeshi.event.FinishEvent;
import com.yf.qinkeshi.event.UserinfoEvent;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.AppUtils;
import com.yf.qinkeshi.util.DBManagerUtil;
import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.ImageLoaderDisOptionsUitls;
import com.yf.qinkeshi.util.InternetHelper;
import com.yf.qinkeshi.util.OkHttpClientManager;
import com.yf.qinkeshi.util.QRUtils;
import com.yf.qinkeshi.util.SharedPreUtil;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.view.CircleImage;
import com.yf.qinkeshi.view.NormalDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;

import okhttp3.WebSocket;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Implements the file-handler callbacks (handlerFail, handlerComplete, cancel) and the view side
 * of the upload contract (setPresenter), so the presenter reports back to this fragment.
 */
public class AccountSettingFragment extends BaseFragment implements UploadHeadPortraitPresenter.FileHandlerCallback, UploadHeadPortraitContract.UploadHeadPortraitView {
    @FindView(R.id.ci_user_icon)
    CircleImage ci_user_icon;
    @FindView(R.id.rl_setting_account_portrait)
    private RelativeLayout rl_setting_account_portrait;
    @FindView(R.id.ll_account_name)
    private LinearLayout ll_account_name;
    @FindView(R.id.tv_account_name)
    private TextView tv_account_name;
    @FindView(R.id.ll_account_phone)
    private LinearLayout ll_account_phone;
    @FindView(R.id.tv_account_phone_number)
    private TextView tv_account_phone_number;
    @FindView(R.id.ll_account_pwd)
    private LinearLayout ll_account_pwd;
    @FindView(R.id.btn_quit_account)
    private Button btn_quit_account;
    @FindView(R.id.tv_account_type)
    private TextView tv_account_type;
    @FindView(R.id.ll_account_type)
    private LinearLayout ll_account_type;
    @FindView(R.id.ll_my_qr)
    LinearLayout ll_my_qr;
    /**
     * These values go to ModifyAccountActivity as the "account_modify_type" extra and pick which
     * field it edits: 1 is name, 2 is phone, 3 is password.
     */
    private static final int MODIFY_ACCOUNT_NAME = 1;
    private static final int MODIFY_ACCOUNT_PHONE = 2;
    private static final int MODIFY_ACCOUNT_PWD = 3;
    /**
     * A new window is built on each showObtainImgTypePop call, so this is null until the avatar
     * row or icon is first tapped. Only the popup's own items call
     * obtainImgTypePopupWindowDissMiss, and they exist only after that.
     */
    private PopupWindow _obtainImgTypePopupWindow;
    NormalDialog _normalDialog;
    UploadHeadPortraitContract.UploadHeadPortraitPresenter _uploadHeadPortraitPresenter;
    /**
     * Created in onCreateView and cleared in onPause. After clear() it can still accept new
     * subscriptions, so the load started in onResume can be added again.
     */
    CompositeSubscription _compositeSubscription;
    /**
     * Holds the last row bound by updateUserDetail. It stays null until a non-experience row
     * loads, and the upload and modify paths check for or pass along that null.
     */
    private UserDetail _userInfo = null;
    private DbManager _dbManager;

    /**
     * A single listener serves both the screen rows and the three items of the image-source popup,
     * dispatching on the clicked view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_setting_account_portrait:
                case R.id.ci_user_icon:
                    showObtainImgTypePop();
                    break;
                case R.id.ll_account_name:
                    showAccountModify(MODIFY_ACCOUNT_NAME);
                    break;
                case R.id.ll_account_phone:
                    showAccountModify(MODIFY_ACCOUNT_PHONE);
                    break;
                case R.id.ll_account_pwd:
                    // A password change opens only when the stored User exists and its type is
                    // non-blank and equals the one literal tested below. A missing user or a blank
                    // type shows set_fail; any other type shows err_update_pwd.
                    User user = SharedPreUtil.getInstance(getActivity()).getUser();
                    if (user == null) {
                        T.showShort(getActivity().getApplicationContext(), getResources().getString(R.string.set_fail));
                        break;
                    }
                    String
                            iguserType =
                            user.getUserType();
                    if (EcsStringUtils.isNullorWhiteSpace(iguserType)) {
                        T.showShort(getActivity().getApplicationContext(), getResources().getString(R.string.set_fail));
                        break;
                    }
                    if ("Qinkeshi".equals(iguserType)) {
                        showAccountModify(MODIFY_ACCOUNT_PWD);
                    } else {
                        T.showShort(getActivity().getApplicationContext(), getResources().getString(R.string.err_update_pwd));
                    }
                    break;
                // logOut only starts a thread and returns, so jumpToLogin clears local state and
                // leaves without waiting for the server logout.
                case R.id.btn_quit_account:
                    logOut();
                    jumpToLogin();
                    break;
                case R.id.ll_my_qr:
                    ShowQRPop();
                    break;
                case R.id.tv_pic:
                    _uploadHeadPortraitPresenter.openGallery();
                    obtainImgTypePopupWindowDissMiss();
                    break;
                case R.id.tv_camera:
                    _uploadHeadPortraitPresenter.openCamera();
                    obtainImgTypePopupWindowDissMiss();
                    break;
                case R.id.tv_cancel:
                    _obtainImgTypePopupWindow.dismiss();
                    obtainImgTypePopupWindowDissMiss();
                    break;
            }
        }
    };
    /**
     * Root of the inflated layout, used as the anchor for both popups' showAtLocation calls.
     */
    View _view;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _view = inflater.inflate(R.layout.setting_account_fragment, container, false);
        initView(_view);
        // The loading dialog, the subscription container and the DB handle are created after
        // initView but before any click or resume can use them.
        _normalDialog = new NormalDialog(getActivity());
        _compositeSubscription = new CompositeSubscription();
        _dbManager = DBManagerUtil.getDBInstance();
        return _view;
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        clickEvent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume lets changes made in ModifyAccountActivity appear when the
        // user comes back.
        updateUserDetail();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unsubscribes the pending database load and upload chain so their main-thread steps stop
        // while paused; the next onResume starts a fresh load.
        _compositeSubscription.clear();
    }

    private void clickEvent() {
        rl_setting_account_portrait.setOnClickListener(clickListener);
        ll_account_name.setOnClickListener(clickListener);
        ll_account_phone.setOnClickListener(clickListener);
        ll_account_pwd.setOnClickListener(clickListener);
        btn_quit_account.setOnClickListener(clickListener);
        ll_my_qr.setOnClickListener(clickListener);
        ci_user_icon.setOnClickListener(clickListener);
    }

    /**
     * Dismisses only when the window is showing. It dereferences the field without a null check,
     * so it relies on the popup already existing.
     */
    public void obtainImgTypePopupWindowDissMiss() {
        if (_obtainImgTypePopupWindow.isShowing()) {
            _obtainImgTypePopupWindow.dismiss();
        }
    }

    /**
     * Being a static nested class, the thread keeps no reference to the fragment, and it uses the
     * application context MyApp.app instead.
     */
    static class LogOutThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Any network state other than 0 counts as online. Only then is the server told to end
            // the session; the push stop runs either way.
            if (InternetHelper.getNetState(MyApp.app) != 0) {
                String session = LoginActivity.getSessionId();
                ECSService2.userLogOut(session);
            }
            if (!JPushInterface.isPushStopped(MyApp.app)) {
                JPushInterface.stopPush(MyApp.app);
            }
        }
    }

    private void logOut() {
        Thread thread = new LogOutThread();
        thread.start();// 开始执行
    }


    @Override
    public void handlerFail() {
        // Reached when the presenter could not obtain an image from the gallery or camera.
        T.showShort(getActivity().getApplicationContext(), getActivity().getString(R.string.obtan_img_fail));
    }

    @Override
    public void handlerComplete(final File uploadFile) {
        // A shared network state of 0 counts as offline: the upload is refused with a toast before
        // the loading dialog is shown.
        if (BaseActivity._netState == 0) {
            T.showShort(getActivity().getApplicationContext(), getActivity().getString(R.string.net_err_upload_fail));
            return;
        }
        _normalDialog.showLoadingDialog2();
        // subscribeOn(io) with no observeOn, so call and the upload request start on an IO thread.
        // The thread that runs the upload callbacks is decided by OkHttpClientManager.
        Subscription subscription = Observable.just(uploadFile)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<File>() {
                    @Override
                    public void call(File uploadFile) {
                        String session = LoginActivity.getSessionId();
                        ECSService2.uploadUserPortrait(session, uploadFile, new OkHttpClientManager.UploadFileCallBack() {
                            @Override
                            public void onProgress(long total, long current) {
                                Log.e("Progress", "total:" + total + "::::::current:" + current);
                            }

                            @Override
                            public void onSuccess(String jsonRet) {
                                // The reply is parsed as RetTemplate<UserDetail>. A null result or
                                // retCode "fail" counts as failure. Otherwise the new portrait URL
                                // is written to preferences and the EventBus, to _userInfo and the
                                // database once the row has loaded, and then displayed.
                                final RetTemplate<UserDetail>
                                        ret =
                                        (RetTemplate<UserDetail>) ObjPools.getGson().fromJson(jsonRet, new TypeToken<RetTemplate<UserDetail>>() {
                                        }.getType());
                                if (null == ret) {
                                    T.showShort(getActivity().getApplicationContext(), getActivity().getString(R.string.upload_fail));
                                } else if ("fail".equals(ret.getRetCode())) {
                                    T.showShort(getActivity().getApplicationContext(), getActivity().getString(R.string.upload_fail));
                                } else {
                                    T.showShort(getActivity().getApplicationContext(), getActivity().getString(R.string.upload_succ));
                                    if (_userInfo != null) _userInfo.setHeadPortrait(ret.getRetValue().getHeadPortrait());
                                    SharedPreUtil.getInstance(getActivity().getApplicationContext()).putUserIcon(ret.getRetValue().getHeadPortrait());
                                    EventBus.getDefault().post(new
                                            UserinfoEvent.UserIconEvent(ret.getRetValue().getHeadPortrait()));
                                    try {
                                        if (_userInfo != null) DBManagerUtil.getDBInstance().saveOrUpdate(_userInfo);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                    ImageLoader.getInstance().displayImage(ret.getRetValue().getHeadPortrait(), ci_user_icon);
                                }
                                // The temporary image file is removed once a reply has been
                                // parsed, whether the result was success or a fail code.
                                if (uploadFile.exists()) uploadFile.delete();
                                if (_normalDialog != null && _normalDialog.isShowing()) {
                                    _normalDialog.dismiss();
                                }
                            }

                            @Override
                            public void onFailed() {
                                if (_normalDialog != null && _normalDialog.isShowing()) {
                                    _normalDialog.dismiss();
                                }
                                T.showShort(getActivity().getApplicationContext(), getActivity().getString(R.string.upload_fail));
                            }
                        });
                    }
                });
        // Added so that onPause can unsubscribe it together with the detail load.
        _compositeSubscription.add(subscription);
    }

    @Override
    public void cancel() {
        T.showShort(getActivity().getApplicationContext(), getActivity().getString(R.string.cancel));
    }

    @Override
    public void setPresenter(UploadHeadPortraitContract.UploadHeadPortraitPresenter presenter) {
        // checkNotNull throws NullPointerException for a null presenter, so the failure shows up
        // here instead of on the first gallery or camera tap.
        this._uploadHeadPortraitPresenter = $Gson$Preconditions.checkNotNull(presenter);
    }

    private void jumpToLogin() {
        // Order matters. The intranet socket is closed first, then the phone, session, icon and
        // nickname preferences are cleared. Then the login screen starts, FINISH_ALL tells the
        // other subscribed screens to close, and this activity finishes.
        logoutCallSystem();
        SharedPreUtil.getInstance(getActivity()).putString("phone_number", "");
        SharedPreUtil.getInstance(getActivity()).deleteSession();
        SharedPreUtil.getInstance(getActivity()).deleteUserIcon();
        SharedPreUtil.getInstance(getActivity()).deleteNickName();
        startActivity(new Intent(getActivity(), LoginActivity.class));
        EventBus.getDefault().post(new FinishEvent(FinishEvent.FINISH_ALL));
        getActivity().finish();
    }

    private void logoutCallSystem() {
        // Disconnects only when the manager reports state 1 and holds a socket. The Identity table
        // is dropped only after a successful disconnect. Either exception is printed and sign-out
        // goes on.
        if (WebSocketManagerIntranet.getWsManager().
                getWsState() == 1) {
            WebSocket webSocket = WebSocketManagerIntranet.getWsManager().getWebSocket();
            if (webSocket != null) {
                try {
                    WebSocketManagerIntranet.getWsManager().disconnectWs(webSocket);
                    _dbManager.dropTable(Identity.class);
                } catch (WebSocketNullException | DbException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 修改账号
     */
    private void showAccountModify(int type) {
        // _userInfo is sent as the "userdetail" extra and may be null if the detail row has not
        // loaded yet.
        Intent intent = new Intent(getActivity(), ModifyAccountActivity.class);
        intent.putExtra("account_modify_type", type);
        intent.putExtra("userdetail", _userInfo);
        startActivity(intent);
    }

    /**
     * 弹出二维码
     */
    public void ShowQRPop() {
        ImageView code = new ImageView(getActivity());
        final PopupWindow popupWindow = new PopupWindow(code,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The QR payload is the literal prefix "syncUser$" followed by the 16-byte MD5 form of the
        // stored user name. Another user name therefore gives a different code, while the same
        // name always gives the same one.
        String userName = SharedPreUtil.getInstance(getActivity().getApplicationContext()).getUser().getUserName();
        String uid = "syncUser$" + EcsEncryptor.md5_16bytes(userName);

        WeakReference<Bitmap> mBitmap = null;
        try {
            // Encoded at size 300 and read back at once through the weak reference. If encoding
            // throws, mBitmap stays null and the popup shows an empty full-screen image.
            mBitmap = new WeakReference<>(QRUtils.encodeToQR(uid, 300));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bitmap bitmap = mBitmap != null ? mBitmap.get() : null;
        if (bitmap != null) code.setImageBitmap(bitmap);

        // The image fills the whole window, so a tap anywhere on it closes the QR popup.
        code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow.setContentView(code);
        // Colour 0 gives a transparent background. Together with focus, the window receives key
        // events such as back while it is shown.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(_view, Gravity.CENTER, 0, 0);
    }

    /**
     * 展示获取图片的popup window
     */
    public void showObtainImgTypePop() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_obtain_img_type, null, false);
        _obtainImgTypePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tv_pic = (TextView) view.findViewById(R.id.tv_pic);
        TextView tv_camera = (TextView) view.findViewById(R.id.tv_camera);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_pic.setOnClickListener(clickListener);
        tv_camera.setOnClickListener(clickListener);
        tv_cancel.setOnClickListener(clickListener);
        _obtainImgTypePopupWindow.setContentView(view);

        // Dims the activity to 0.6 alpha while the sheet is open. The dismiss listener restores
        // full alpha, so every way of closing the sheet, including back, brings it back.
        AppUtils.changeAlpha(getActivity(), 0.6f);
        _obtainImgTypePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                AppUtils.changeAlpha(getActivity(), 1f);
            }
        });
        _obtainImgTypePopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        _obtainImgTypePopupWindow.setFocusable(true);
        _obtainImgTypePopupWindow.setAnimationStyle(R.style.take_photo_anim);
        _obtainImgTypePopupWindow.showAtLocation(_view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 获取用户信息
     */
    public void updateUserDetail() {
        // Observable.just evaluates its argument at once, so the preference read happens on the
        // calling thread. The value stored under the key from SharedPreUtil.getUserName() is then
        // used as the uid to look up.
        Subscription subscription = Observable.just(SharedPreUtil.getInstance(getActivity()).getString(SharedPreUtil.getUserName()))
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, UserDetail>() {
                    @Override
                    public UserDetail call(String Uid) {
                        try {
                            // findFirst yields null when no row matches, and a DbException also
                            // ends in null. The subscriber then returns without changing any view
                            // or _userInfo.
                            UserDetail userDetail = DBManagerUtil.getDBInstance().selector(UserDetail.class).where("uid", "=", Uid).findFirst();
                            return userDetail;
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserDetail>() {
                    @Override
                    public void call(UserDetail userDetail) {
                        if (null == userDetail) return;
                        // For an "Experience" account, all three text fields get the same fixed
                        // literal, the icon is left as it is, and _userInfo is not updated.
                        if (userDetail.getUserType().equals("Experience")) {// 体验账号
                            tv_account_name.setText("Qinkeshi");
                            tv_account_phone_number.setText("Qinkeshi");
                            tv_account_type.setText("Qinkeshi");
                            return;
                        }
                        String iconUrl = null;
                        String phoneNum = null;
                        String accountName = null;
                        String acccountType = userDetail.getUserType();
                        String phoneSaved = null;// 临时获取的电话，若服务器没有，则使用这里获取到的
                        // An empty server nickname falls back to the nickname saved in
                        // preferences, for example after login.
                        accountName = TextUtils.isEmpty(userDetail.getNickName()) ? SharedPreUtil.getInstance(getActivity().getApplicationContext()).getNickName() : userDetail.getNickName();
                        // The preference icon is used only when the row's portrait is empty and
                        // the type is not the literal tested here. For example, some other type
                        // with an empty portrait shows the saved icon, while the literal type with
                        // an empty portrait passes that empty URL on.
                        iconUrl = TextUtils.isEmpty(userDetail.getHeadPortrait())
                                && !userDetail.getUserType().equals("Qinkeshi") ? SharedPreUtil.getInstance(getActivity().getApplicationContext()).getUserIcon() : userDetail.getHeadPortrait();
                        // 头像
                        if (_userInfo == null || !TextUtils.equals(userDetail.getHeadPortrait(), _userInfo.getHeadPortrait())) {
                            // Reloads only on the first bind or when the row's portrait differs
                            // from the previous row's, so resuming with unchanged data does not
                            // fetch the image again.
                            ImageLoader.getInstance().displayImage(iconUrl, ci_user_icon, ImageLoaderDisOptionsUitls.getUserIconDisOptions(R.drawable.account_icon));
                        }
                        //电话
                        phoneSaved = SharedPreUtil.getInstance(getActivity()).getString("phone_number");
                        // A phone number other than the fixed literal is shown as is. When it
                        // equals the literal, the saved "phone_number" preference is shown if it
                        // is non-empty, otherwise the literal itself; jumpToLogin resets that
                        // preference to "".
                        if(!"12345678901".equals(userDetail.getPhoneNum())){
                            tv_account_phone_number.setText(userDetail.getPhoneNum());
                        }else {
                            if(!TextUtils.isEmpty(phoneSaved)) {
                                tv_account_phone_number.setText(phoneSaved);
                            }else{
                                tv_account_phone_number.setText(userDetail.getPhoneNum());
                            }
                        }
                        // 昵称
                        tv_account_name.setText(accountName);
                         //用户类型
                        tv_account_type.setText(acccountType);
                        // Saved last, so the next resume compares portraits against this row, and
                        // the upload and modify paths see the newest data.
                        _userInfo = userDetail;
                    }
                });
        // Shares the container with uploads, so onPause cancels a load that has not finished yet.
        _compositeSubscription.add(subscription);
    }
}
