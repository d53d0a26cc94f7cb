/*
 * Runs the settings screen: an account header at the top, a twelve-row menu and data sync by QR
 * code. The header is filled by updateUserDetail, which reads the local database first and falls
 * back to the server, off the main thread. It reloads on every onResume and on each network-state
 * event. Each menu position dispatches to another screen or to a dialog. Sync works in two
 * directions: showQRPop draws this user's own code, and jumpToScanQrCode opens a scanner whose
 * result arrives in onActivityResult. A confirmed sync runs on SyncUserDateThread and reports back
 * through a SyncEvent that onEventMainThread handles.
 */
package com.yf.qinkeshi.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.activity.PushMsgActivity;
import com.yf.qinkeshi.activity.callSystemIntranet.setting.CallSettingIntranetActivity;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.adapter.ActivitySettingAdapter;
import com.yf.qinkeshi.adapter.BaseRecyclerAdapter;
import com.yf.qinkeshi.common.ECSService;
import com.yf.qinkeshi.common.ECSService2;
import com.yf.qinkeshi.common.MyApp;
import com.yf.qinkeshi.common.ObjPools;
import com.yf.qinkeshi.domain.UserDetail;
import com.yf.qinkeshi.event.FinishEvent;
import com.yf.qinkeshi.event.NetStateChangeEvent;
import com.yf.qinkeshi.event.SyncEvent;
import com.yf.qinkeshi.iaparam.BgsRetCode;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.DBManagerUtil;
import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.ImageLoaderDisOptionsUitls;
import com.yf.qinkeshi.util.InternetHelper;
import com.yf.qinkeshi.util.QRUtils;
import com.yf.qinkeshi.util.SharedPreUtil;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.util.UpdataApk;
import com.yf.qinkeshi.view.CircleImage;
import com.yf.qinkeshi.view.CustomDialog;
import com.yf.qinkeshi.view.DividerGridItemDecoration;
import com.yf.qinkeshi.view.NormalDialog;
import com.zbar.lib.CaptureActivity;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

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
 * 设置界面
 */
public class SettingActivity extends BaseActivity {
    /**
     * Application context set in initWidget; onEventMainThread uses it for its toasts.
     */
    private Context _context;
    /**
     * Shared dialog helper. It shows the loading dialog while a sync runs and also the about
     * dialog; onEventMainThread dismisses it when the sync result arrives.
     */
    private NormalDialog _normalDialog;
    /**
     * Confirm-sync dialog built by showDialog; either of its buttons dismisses it through
     * clickListener.
     */
    private CustomDialog _customDialog;
    View _view;
    /**
     * Created lazily on the first upgrade tap and reused after that.
     */
    private UpdataApk _updateApk;
    /**
     * Reused by every jumpTo method, so it only ever holds the most recently built launch intent.
     */
    private Intent _intent;
    @FindView(R.id.main_setting)
    private RecyclerView settingRecyclerView;
    /**
     * String resource ids for the menu rows. Index i here and index i in _itemIconList describe
     * the same row, and recyclerViewClickEvent dispatches on that same index.
     */
    private ArrayList<Integer> _itemNameList;
    private ArrayList<Integer> _itemIconList;
    /**
     * Overlay that is visible only while the QR popup from showQRPop is on screen.
     */
    @FindView(R.id.ll_recover)
    private LinearLayout ll_recover;

    @FindView(R.id.rl_setting_account)
    private RelativeLayout rl_setting_account;
    @FindView(R.id.cirImgv_head_portrait)
    CircleImage cirImgv_head_portrait ;
    @FindView(R.id.tv_account_name)
    private TextView tv_account_name;
    @FindView(R.id.tv_account_phone)
    private TextView tv_account_phone;
    /**
     * Obtained in onCreate before any updateUserDetail call can run, since the background lookup
     * reads from it.
     */
    private DbManager _dbManager = null;
    /**
     * Holds the header-loading subscriptions so that onPause can cancel them all at once.
     */
    private CompositeSubscription _compositeSubscription;
    /**
     * Last account detail delivered to the main thread, and null until the first load finishes.
     * jumpToAccount refuses to open the account screen while it is null, and changeView compares
     * against it to decide whether to reload the avatar.
     */
    private UserDetail _userDetail = null;
    @FindView(R.id.tv_privacy)
    TextView tv_privacy ;

    /**
     * Selector dialog listing SYNC_DATA_OPTIONS, opened by menu row 4.
     */
    private NormalDialog _syncDataDialog = null;

    /**
     * Static so the worker holds no reference to the activity; the result returns through EventBus
     * and reaches onEventMainThread on the main thread. If the call throws, a SyncEvent with an
     * empty result is posted.
     */
    static class SyncUserDateThread extends Thread {
        String _userName;
        public SyncUserDateThread(String userName) {
            _userName = userName;
        }
        @Override
        public void run() {
            try {
                // The session id is read on this worker thread at the moment run starts, not when
                // the thread is constructed.
                String result = ECSService.syncUserData(LoginActivity.getSessionId(), _userName);
                EventBus.getDefault().post(new SyncEvent(result));
            } catch (Exception e) {
                e.printStackTrace();
                // An empty result is how onEventMainThread recognises a thrown call; it then shows
                // the sync-failure toast.
                EventBus.getDefault().post(new SyncEvent(""));
            }
        }
    }

    /**
     * Request code for the scanner launch. onActivityResult acts on the scan only when the scanner
     * also returns SYNC_RESULT_CODE.
     */
    public static final int SYNC_REQUEST_CODE = 0;
    public static final int SYNC_RESULT_CODE = 1;

    /**
     * The QR payload is this prefix, a "$", and then a 16-byte MD5 of the user name. Readers keep
     * everything after the first "$", so "syncUser$abc" yields "abc".
     */
    public static final String QR_PREFIX = "syncUser";

    /**
     * Last non-blank scan text, stored by onActivityResult. The OK branch of clickListener reads
     * it, so a scan must already have happened before the confirm dialog is answered.
     */
    private String _scannerResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent, so the layout's root layout params are not applied against a
        // container.
        _view = LayoutInflater.from(this).inflate(R.layout.activity_setting, null);
        setContentView(_view);
        _dbManager = DBManagerUtil.getDBInstance();
        initWidget();
        // Must exist before onResume, because updateUserDetail adds its subscription to it.
        _compositeSubscription = new CompositeSubscription();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the account header every time the screen returns to the foreground.
        updateUserDetail();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // clear() unsubscribes any pending header load so its callback cannot touch views while
        // paused. Unlike unsubscribe(), it leaves the composite usable for the next onResume.
        _compositeSubscription.clear();
    }

    public void showDialog() {
        _customDialog = new CustomDialog.Builder(this).setTitle(getResources().getString(R.string.prompt_info)).setMessage(getResources().getString(R.string.sync_account))
                .setPositiveButton(getResources().getString(R.string.OK), clickListener)
                .setNegativeButton(getResources().getString(R.string.sync_data_cancel), clickListener).getDialog();
        // clickListener tells the two buttons apart by these ids.
        _customDialog.getPositiveButton().setId(R.id.btn_ok);
        // Both ids are assigned before show(); without them the clicks would match no case in
        // clickListener.
        _customDialog.getNegativeButton().setId(R.id.btn_cancel);
        _customDialog.show();
    }

    /**
     * Builds the lists, dialogs, title bar, menu and privacy link. It relies on the fields marked
     * with FindView already being bound, and they are used here immediately.
     */
    private void initWidget() {
        _itemNameList = new ArrayList<>();
        _itemIconList = new ArrayList<>();
        // The lists are filled before the adapter is created, because the adapter receives these
        // same list objects.
        setDateSource();
        _context = getApplicationContext();

        _normalDialog = new NormalDialog(this);
        _syncDataDialog = new NormalDialog(this);
        // The option order is scan first, then show own code. sync_ops_item_listener looks the
        // tapped text up in this same array.
        _syncDataDialog.setListData(SYNC_DATA_OPTIONS);

        TitleBuilderUtil titlebuilder = new TitleBuilderUtil(this);
        titlebuilder.setLeftImageView(R.drawable.b_left)
                    .setMidTitle(getResources().getString(R.string.set))
                    .setTitleColor(Color.BLACK)
                    .setTitleRes(R.color.actionbar_res_color)
                    .setLeftOnclickListener(clickListener);

        ll_recover.setVisibility(View.GONE);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        settingRecyclerView.setLayoutManager(mLayoutManager);
        settingRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        settingRecyclerView.addItemDecoration(new DividerGridItemDecoration(this));
        ActivitySettingAdapter recyclerAdapter = new ActivitySettingAdapter(this, _itemNameList, _itemIconList);
        settingRecyclerView.setAdapter(recyclerAdapter);
        recyclerAdapter.setOnItemClickLitener(itemClickLitener);

        rl_setting_account.setOnClickListener(clickListener);
        // The string is 11 characters long. The span from 1 to 10 covers the text between the
        // book-title brackets, so only the inner title is clickable.
        SpannableString spanString = new SpannableString("《用户协议和隐私政策》");
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick( @NonNull View view) {
                Uri uri = Uri.parse("http://www.app-host.example/privacy.html");
                Intent it = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(it);
            }
        };
        spanString.setSpan(span, 1, 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_privacy.setText(spanString);
        // Without LinkMovementMethod the ClickableSpan would never receive taps.
        tv_privacy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * A single listener shared by the title's back arrow, the account row and both confirm-dialog
     * buttons, told apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left:
                    finish();
                    break;
                case R.id.rl_setting_account:
                    //获取用户详细数据信息,跳转SettingCtrlActivity
                    jumpToAccount();
                    break;
                case R.id.btn_ok:
                    // Keeps the text after the first "$". With no "$", indexOf gives -1, so the
                    // substring starts at 0 and the whole scan text is used.
                    String scanned = _scannerResult.substring(_scannerResult.indexOf("$") + 1);
                    //开始同步
                    _normalDialog.showLoadingDialog2();
                    SyncUserDateThread syncUserDateThread = new SyncUserDateThread(scanned);
                    syncUserDateThread.start();
                    _customDialog.dismiss();
                    break;
                case R.id.btn_cancel:
                    _customDialog.dismiss();
                    break;
            }
        }
    };

    private BaseRecyclerAdapter.RecyclerViewOnItemClickLitener itemClickLitener = new BaseRecyclerAdapter.RecyclerViewOnItemClickLitener() {
        @Override
        public void onItemClick(View view, int position) {
            recyclerViewClickEvent(position);
        }

        @Override
        public void onItemLongClick(View view, int position) {

        }
    };

    /**
     * Positions follow the insertion order in setDateSource. For example, position 4 is the sync
     * row and opens the options selector, and any position above 11 falls through to default.
     */
    private void recyclerViewClickEvent(int position) {
        switch (position) {
            case 0://设备管理
                jumpToDevice();
                break;
            case 1://告警设置
                jumpToAlarm();
                break;
            case 2://软件升级
                upgrateAPP();
                break;
            case 3://消息推送
                jumpToMessage();
                break;
            case 4://数据同步
                // The listener is attached on every tap before the dialog is shown.
                _syncDataDialog.setOnItemClickListener(sync_ops_item_listener);
                _syncDataDialog.showSelectorDialog();
                break;
            case 5://微信提醒设置
                jumpToWeixinRemindSetting();
                break;
            case 6://设置帮助
                jumpToHelp();
                break;
            case 7://我要反馈
                jumpToFeedback();
                break;
            case 8://关于我们
                _normalDialog.showAboutDialog();
                break;
            case 9://退出当前账号
                QuitAPP();
                break;
            case 10://呼叫管理
                jumpToCall();
                break;
            case 11://内网呼叫设置
                jumpToCallSetting();
                break;
            default:
                break;
        }
    }

    /**
     * These statics are computed when the class initialises, so MyApp.app must already be set by
     * then.
     */
    private static final String OPT_SHOW_MY_QR = MyApp.app.getString(R.string.my_qr_code);
    private static final String OPT_SCAN_OTHER_QR = MyApp.app.getString(R.string.scanner_sync);

    private static final String[] SYNC_DATA_OPTIONS = new String[] {
            OPT_SCAN_OTHER_QR, OPT_SHOW_MY_QR
    };

    private AdapterView.OnItemClickListener sync_ops_item_listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Compares by text rather than by position, so both branches stay correct if the array
            // order changes.
            String optStr = SYNC_DATA_OPTIONS[position];
            if (OPT_SHOW_MY_QR.equals(optStr)) { // 展示我的二维码
                showQRPop();
                _syncDataDialog.dismiss();
            } else if (OPT_SCAN_OTHER_QR.equals(optStr)) {  // 扫别人的二维码
                jumpToScanQrCode();
                _syncDataDialog.dismiss();
            }
        }
    };

    /**
     * Shows this user's sync code full screen beneath the account row; tapping the image closes
     * it.
     */
    public void showQRPop() {
        ImageView img = new ImageView(this);
        final PopupWindow popupWindow = new PopupWindow(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        SharedPreUtil spUtil = SharedPreUtil.getInstance(getApplicationContext());
        String usrname = spUtil.getUser().getUserName();

        Bitmap bitmap;
        try {
            // The code is drawn at 300 by 300. If encoding throws, bitmap stays null and the popup
            // opens with an empty image.
            bitmap = new WeakReference<>(QRUtils.encodeToQR(QR_PREFIX + "$" + EcsEncryptor.md5_16bytes(usrname), 300)).get(); //二维码图片大小300*300
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        if(bitmap != null) {
            img.setImageBitmap(bitmap);
        }

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow.setContentView(img);
        // Color value 0 is fully transparent.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setFocusable(true); //获取焦点
        ll_recover.setVisibility(View.VISIBLE);
        popupWindow.showAsDropDown(rl_setting_account, 0, 0);  // 需要指定Anchor的偏移量
        // The overlay is hidden on every dismissal path, whether by the image tap or any other.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ll_recover.setVisibility(View.GONE);
            }
        });
    }

    private void jumpToAccount() {
        if (_userDetail != null) {
            _intent = new Intent(getApplicationContext(), SettingCtrlActivity.class);
            // This extra's value is the only thing that distinguishes the launches of
            // SettingCtrlActivity in this class: 1 account, 3 alarm, 4 sync, 5 help, 6 reminder, 7
            // call.
            _intent.putExtra("setting_ctrl", 1);
            _intent.putExtra("userDetail", _userDetail);
            startActivity(_intent);
        } else {
            T.showShort(getApplicationContext(), getResources().getString(R.string.wait_moment));
        }
    }

    private void jumpToDevice() {
        _intent = new Intent(getApplicationContext(), SettingDeviceActivity.class);
        startActivity(_intent);
    }

    /**
     * 告警设置
     */
    private void jumpToAlarm() {
        _intent = new Intent(getApplicationContext(), SettingCtrlActivity.class);
        _intent.putExtra("setting_ctrl", 3);
        startActivity(_intent);
    }
    private void jumpToCall()
    {
        _intent = new Intent(getApplicationContext(), SettingCtrlActivity.class);
        _intent.putExtra("setting_ctrl", 7);
        startActivity(_intent);
    }

    private void jumpToSyncData(String username){
        _intent = new Intent(getApplicationContext(), SettingCtrlActivity.class);
        _intent.putExtra("setting_ctrl", 4);
        _intent.putExtra("username", username);
        startActivity(_intent);
    }
    /**
     * 升级软件
     */
    private void upgrateAPP() {
        if (_updateApk == null) {
            _updateApk = new UpdataApk(this);
        }
        // The same UpdataApk instance handles every later tap.
        _updateApk.downloadApk(false);
    }

    /**
     * 跳转消息推送界面
     */
    private void jumpToMessage() {
        _intent = new Intent(getApplicationContext(), PushMsgActivity.class);
        startActivity(_intent);
    }

    /**
     * 扫描二维码同步数据
     */
    private void jumpToScanQrCode() {
        _intent = new Intent(getApplicationContext(), CaptureActivity.class);
        _intent.putExtra("function_type", 3);
        // The scan text comes back in onActivityResult under SYNC_REQUEST_CODE.
        startActivityForResult(_intent, SYNC_REQUEST_CODE);
     }

    /**微信提醒设置*/
    private void jumpToWeixinRemindSetting() {
        _intent = new Intent(getApplicationContext(), SettingCtrlActivity.class);
        _intent.putExtra("setting_ctrl", 6);
        startActivity(_intent);
    }

    /**
     * 跳转电话设置界面
     */
    private void jumpToCallSetting() {
        _intent = new Intent(getApplicationContext(), CallSettingIntranetActivity.class);
        startActivity(_intent);
    }

    /**
     * 跳转帮助界面
     */
    private void jumpToHelp() {
        _intent = new Intent(getApplicationContext(), SettingCtrlActivity.class);
        _intent.putExtra("setting_ctrl", 5);
        startActivity(_intent);
    }

    /**
     * 我要反馈
     */
    private void jumpToFeedback(){
        _intent = new Intent(getApplicationContext(), FeedBackActivity.class);
        startActivity(_intent);
    }

    /**
     * 退出当前账号
     */
    private void QuitAPP() {
        showExitDialog();
    }

    /**
     * A confirm dialog for leaving the app. Cancel only closes the dialog.
     */
    public void showExitDialog(){
        final CustomDialog isExit = new CustomDialog.Builder(this).getDialog();
        isExit.setTitle(getResources().getString(R.string.system_message));
        isExit.setMessage(getResources().getString(R.string.sure_to_exit));
        isExit.setPositiveButton(getResources().getString(R.string.OK), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Broadcasts FINISH_ALL so that subscribed activities can close, then finishes
                // this one.
                EventBus.getDefault().post(new FinishEvent(FinishEvent.FINISH_ALL));
                finish();
                isExit.dismiss();
            }
        });
        isExit.setNegativeButton(getResources().getString(R.string.Cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isExit.dismiss();
            }
        });
        isExit.getNegativeButton().setTextColor(getResources().getColor(R.color.actionbar_res_color));
        isExit.show();
    }

    /**
     * The two lists must grow in step; a row added to one list without the other shifts every
     * later row's name against its icon.
     */
    private void setDateSource() {
        _itemNameList.add(R.string.equipment);
        _itemNameList.add(R.string.setting_alarm);
        _itemNameList.add(R.string.setting_software_upgrate);
        _itemNameList.add(R.string.setting_message);
        _itemNameList.add(R.string.setting_sync_data);
        _itemNameList.add(R.string.weixin_remind);
        _itemNameList.add(R.string.setting_help);
        _itemNameList.add(R.string.setting_feedback);
        _itemNameList.add(R.string.setting_aboutus);
        _itemNameList.add(R.string.setting_quit);
        _itemNameList.add(R.string.setting_call);
        _itemNameList.add(R.string.setting_call_intranet);

        _itemIconList.add(R.drawable.setting_device_manager);
        _itemIconList.add(R.drawable.setting_alarm);
        _itemIconList.add(R.drawable.setting_softwire_upgrade);
        _itemIconList.add(R.drawable.setting_message);
        _itemIconList.add(R.drawable.setting_data_sync);
        _itemIconList.add(R.drawable.setting_weixin_remind);
        _itemIconList.add(R.drawable.icon_help);
        _itemIconList.add(R.drawable.icon_feedback);
        _itemIconList.add(R.drawable.setting_about);
        _itemIconList.add(R.drawable.setting_quit_app);
        _itemIconList.add(R.drawable.ic_call);
        _itemIconList.add(R.drawable.call_system_online);
    }

    /**
     * Returns early when the result carries no extras or the text is blank. The text is stored
     * before resultCode is checked. The prefix test uses contains, so "xsyncUser$bob" also passes
     * and yields "bob".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case SYNC_REQUEST_CODE:
            if(data == null || data.getExtras() == null) {
                return;
            }
            _scannerResult = data.getExtras().getString("result");
            if(EcsStringUtils.isNullorWhiteSpace(_scannerResult)) {
                return;
            }
            if (resultCode == SYNC_RESULT_CODE) {
                if (_scannerResult.contains(QR_PREFIX)) {
                    String username = _scannerResult.substring(_scannerResult.indexOf("$") + 1);
                    jumpToSyncData(username);
                }
            }
        }
    }

    /**
     * Maps the server reply to a toast. "success" gives sync_succ; "fail" with value "1" or "2"
     * gives the account-missing or wrong-password message; anything else gives sync_fail. A parse
     * exception is only printed, so no toast appears in that case.
     */
    public void onEventMainThread(SyncEvent event) {
        // Dismisses the loading dialog first, so it closes on every path below.
        if (_normalDialog.dialog != null && _normalDialog.isShowing()) {
            _normalDialog.dismiss();
        }
        String result = event.getResult();
        if (TextUtils.isEmpty(result)) {
            T.show(_context, _context.getString(R.string.sync_fail), 0);
            return;
        }
        try {
            BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(result);
            if (bgsRetCode == null) {
                T.show(_context, _context.getString(R.string.sync_fail), 0);
                return;
            }
            if ("success".equals(bgsRetCode.getRetCode())) {
                T.show(_context, _context.getString(R.string.sync_succ), 0);
            } else if ("fail".equals(bgsRetCode.getRetCode())) {
                String errMsg = bgsRetCode.getRetValue();
                if ("1".equals(errMsg)) {
                    T.show(_context, getResources().getString(R.string.account_no_exist), 0);
                } else if ("2".equals(errMsg)) {
                    T.show(_context, getResources().getString(R.string.password_error), 0);
                } else {
                    T.show(_context, _context.getString(R.string.sync_fail), 0);
                }
            } else {
                T.show(_context, _context.getString(R.string.sync_fail), 0);

            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }


    @Override
    public void onEventMainThread(NetStateChangeEvent event) {
        updateUserDetail();
    }


    /**
     * The session id is captured on the calling thread when just() runs. The mapping step runs on
     * an IO thread: it looks up the user by the uid stored in preferences. If that misses, it
     * returns null when offline, or otherwise fetches from the server, caches the result in the
     * database and stores its uid. The result reaches the main thread, where changeView runs
     * before _userDetail is updated.
     */
    public void updateUserDetail(){
        Observable<String> getSessionId = Observable.just(LoginActivity.getSessionId());

        Subscription getSubscription = getSessionId.subscribeOn(Schedulers.io())
                .map(new Func1<String, UserDetail>() {
                    @Override
                    public UserDetail call(String sessionId) {
                        UserDetail userDetail = null;

                        SharedPreUtil spUtil = SharedPreUtil.getInstance(getApplicationContext());

                        String userName = spUtil.getString(SharedPreUtil.getUserName());

                        try {
                            userDetail = _dbManager.selector(UserDetail.class).where("uid", "=", userName).findFirst();
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        if (userDetail != null) {
                            return userDetail;
                        } else {
                            // 0 表示当前无网络
                            if(InternetHelper.getNetState(getApplicationContext()) == 0) {
                                // A null result reaches changeView, which shows the network-error
                                // text in both header fields.
                                return null;
                            }else {
                                String userDetailJson = ECSService2.getUserDetail(sessionId);
                                Gson gson = ObjPools.getGson();
                                RetTemplate<UserDetail> retTemplate = gson.fromJson(userDetailJson, new TypeToken<RetTemplate<UserDetail>>() {
                                }.getType());
                                if (retTemplate == null) {
                                    return null;
                                } else if (retTemplate.getRetValue() != null) {
                                    try {
                                        _dbManager.saveOrUpdate(retTemplate.getRetValue());

                                        SharedPreUtil spUtil2 = SharedPreUtil.getInstance(getApplicationContext());
                                        // Storing the uid lets the next load find the cached row
                                        // without going to the network.
                                        spUtil2.putString(SharedPreUtil.getUserName(), retTemplate.getRetValue().getUid());
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                }
                                return retTemplate.getRetValue();
                            }
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserDetail>() {
                    @Override
                    public void call(UserDetail userDetail) {
                        changeView(userDetail);
                        // Assigned after changeView so that changeView still compares against the
                        // previous value.
                        _userDetail = userDetail;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        // Any exception thrown in the chain ends here and shows the network-error
                        // text.
                        changeView(null);
                    }
                });

        // Registered so that onPause can cancel the load.
        _compositeSubscription.add(getSubscription);
    }

    public void changeView(UserDetail userDetail){
        if (userDetail == null) {
            tv_account_name.setText(R.string.net_error);
            tv_account_phone.setText(R.string.net_error);
        } else {
            // For "Experience" accounts only the name is set; the avatar and phone keep whatever
            // they showed before.
            if ("Experience".equals(userDetail.getUserType())) {
                tv_account_name.setText("Qinkeshi");
            } else {

                String nickName = TextUtils.isEmpty(userDetail
                        .getNickName()) ? SharedPreUtil.getInstance(getApplicationContext()).getNickName() : userDetail.getNickName();

                // The stored icon replaces an empty avatar only when the user type is not
                // "Qinkeshi".
                String headPortrait = (TextUtils.isEmpty(userDetail
                        .getHeadPortrait()) && !userDetail.getUserType().equals("Qinkeshi")) ? SharedPreUtil.getInstance(getApplicationContext()).getUserIcon() : userDetail.getHeadPortrait();
                // The image reloads on the first load, or when the portrait value differs. For
                // example, "a.png" followed by "a.png" skips the reload, while "a.png" followed by
                // "b.png" reloads.
                if (_userDetail == null || !TextUtils.equals(userDetail.getHeadPortrait(), _userDetail.getHeadPortrait())) {
                    ImageLoader.getInstance().displayImage(headPortrait, cirImgv_head_portrait, ImageLoaderDisOptionsUitls.getUserIconDisOptions(R.drawable.account_icon));
                }
                tv_account_name.setText(nickName);

                String phone_number = SharedPreUtil.getInstance(getApplicationContext()).getString("phone_number");
                // If the phone number differs from this fixed literal, it is shown. Otherwise the
                // stored "phone_number" preference is shown when it is non-empty, and failing that
                // the literal itself.
                if (!"12345678901".equals(userDetail.getPhoneNum()))
                    tv_account_phone.setText(userDetail.getPhoneNum());
                else if (!TextUtils.isEmpty(phone_number))
                    tv_account_phone.setText(phone_number);
                else
                    tv_account_phone.setText(userDetail.getPhoneNum());
            }
        }
    }

}
