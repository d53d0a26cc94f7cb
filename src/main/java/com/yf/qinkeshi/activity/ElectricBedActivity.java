/*
 * Controls one electric bed, identified by the "dev_id" extra, and can show a live camera view.
 * Each bed button sends a control code with a true flag when pressed and the same code with false
 * when released or cancelled, through `SendControl`. If the intent carries "ez_serial", an Rx
 * chain on the io scheduler fetches the device password from the server and the device info from
 * EZOpenSDK. On the main thread it then puts an `EZRealPlayFragment` in `fl_camera`, and the call
 * button uses that fragment to start voice talk. `onDestroy` unsubscribes the chain and closes the
 * dialog.
 */
package com.yf.qinkeshi.activity;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.ui.realplay.EZRealPlayFragment;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.common.ECSService2;
import com.yf.qinkeshi.common.ObjPools;
import com.yf.qinkeshi.domain.ManufactDevMap;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.NormalDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ElectricBedActivity extends BaseActivity implements View.OnClickListener {
    @FindView(R.id.electric_up_btn)
    private TextView electric_up_btn;

    @FindView(R.id.electric_down_btn)
    private TextView electric_down_btn;

    @FindView(R.id.electric_up_leg_btn)
    private TextView electric_up_leg_btn;

    @FindView(R.id.electric_down_leg_btn)
    private TextView electric_down_leg_btn;

    @FindView(R.id.electric_up_back_btn)
    private TextView electric_up_back_btn;

    @FindView(R.id.electric_down_back_btn)
    private TextView electric_down_back_btn;

    @FindView(R.id.electric_call_btn)
    private TextView electric_call_btn;

    @FindView(R.id.fl_camera)
    FrameLayout frameLayout;

    private String devId;

    private NormalDialog normalDialog;

    /**
     * Null until the camera chain succeeds; the call button checks it to choose between voice talk
     * and a toast.
     */
    EZRealPlayFragment ezRealPlayFragment;

    /**
     * Kept so `onDestroy` can stop a camera lookup that is still running.
     */
    private Subscription cameraSubscription;

    private static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Static, so one value is shared by every instance of this screen.
     */
    private static long lastClickTime;

    @Override
    protected void onCreate(Bundle savedTnstanceState) {
        super.onCreate(savedTnstanceState);
        setContentView(R.layout.activity_electric_bed);
        devId = getIntent().getStringExtra("dev_id");
        // The dialog must exist before `initFragment`, because `addCameraFragment` shows it
        // straight away.
        normalDialog = new NormalDialog(this);
        init();

        initFragment();

    }

    void initFragment() {
        String serial = getIntent().getStringExtra("ez_serial");
        // A missing or empty serial hides the camera area and skips all camera work.
        if (TextUtils.isEmpty(serial)) {
            frameLayout.setVisibility(View.GONE);
        } else {
            addCameraFragment(serial);
        }
    }


    private void addCameraFragment(String serial) {
        // The io-thread lambda hands the password to the main-thread subscriber through this
        // holder, because captured locals cannot be reassigned.
        final AtomicReference<String> password = new AtomicReference<>();
        normalDialog.showLoadingDialog2();
        cameraSubscription = Observable.just(serial)
                .map(s -> {

                    try {
                        String getManufactDevJson = ECSService2.getManufactDev(LoginActivity.getSessionId(), serial);
                        RetTemplate<ManufactDevMap> retTemplate = ObjPools.getGson().fromJson(getManufactDevJson, new TypeToken<RetTemplate<ManufactDevMap>>() {
                        }.getType());
                        // With no value in the reply the password stays null, so "VerifyCode" is
                        // put as null.
                        if (retTemplate != null && retTemplate.getRetValue() != null) {
                            password.set(retTemplate.getRetValue().getPassword());
                        }
                        return EZOpenSDK.getInstance().getDeviceInfo(s);
                    } catch (BaseException e) {
                        e.printStackTrace();
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ezDeviceInfo -> {
                    if (normalDialog != null) {
                        normalDialog.dismiss();
                    }
                    if (ezDeviceInfo == null) {
                        return;
                    }
                    List<EZCameraInfo> cameraInfos = ezDeviceInfo.getCameraInfoList();
                    Bundle bundle = new Bundle();
                    // Only the first camera of the device is played.
                    bundle.putParcelable("com.videogo.EXTRA_CAMERA_INFO", cameraInfos.get(0));
                    bundle.putParcelable("com.videogo.EXTRA_DEVICE_INFO", ezDeviceInfo);
                    bundle.putString("VerifyCode", password.get());
                    bundle.putString("com.videogo.EXTRA_DEVICE_ID", serial);

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    ezRealPlayFragment = new EZRealPlayFragment();
                    ezRealPlayFragment.setArguments(bundle);
                    transaction.replace(R.id.fl_camera, ezRealPlayFragment);
                    // `commitAllowingStateLoss` lets the commit go through even if the activity
                    // state has already been saved by the time the reply arrives.
                    transaction.commitAllowingStateLoss();

                }, throwable -> {
                    if (normalDialog != null) {
                        normalDialog.dismiss();
                    }
                });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cameraSubscription != null) {
            // Unsubscribing stops a late result from touching the fragment manager after destroy.
            cameraSubscription.unsubscribe();
        }
        if (normalDialog != null) {
            normalDialog.dismiss();
        }
    }

    private void init() {
        TitleBuilderUtil title = new TitleBuilderUtil(this, R.id.electric_bed_title_bar);
        title.setLeftImageView(R.drawable.b_left).setMidTitle(getResources().getString(R.string.electric_bed))
                .setLeftOnclickListener(this).setRightText("").setRightOnclickListener(this);

        Drawable drawable = getResources().getDrawable(R.drawable.bed_up_selector);
        // `setCompoundDrawables` draws using the drawable's own bounds, so each icon is fixed at
        // 160×160 px here.
        drawable.setBounds(0, 0, 160, 160);
        electric_up_btn.setCompoundDrawables(null, drawable, null, null);
        electric_up_btn.setOnTouchListener(onTouchListener);

        drawable = getResources().getDrawable(R.drawable.bed_down_selector);
        drawable.setBounds(0, 0, 160, 160);
        electric_down_btn.setCompoundDrawables(null, drawable, null, null);
        electric_down_btn.setOnTouchListener(onTouchListener);

        drawable = getResources().getDrawable(R.drawable.bed_up_selector);
        drawable.setBounds(0, 0, 160, 160);
        electric_up_leg_btn.setCompoundDrawables(null, drawable, null, null);
        electric_up_leg_btn.setOnTouchListener(onTouchListener);

        drawable = getResources().getDrawable(R.drawable.bed_down_selector);
        drawable.setBounds(0, 0, 160, 160);
        electric_down_leg_btn.setCompoundDrawables(null, drawable, null, null);
        electric_down_leg_btn.setOnTouchListener(onTouchListener);

        drawable = getResources().getDrawable(R.drawable.bed_up_selector);
        drawable.setBounds(0, 0, 160, 160);
        electric_up_back_btn.setCompoundDrawables(null, drawable, null, null);
        electric_up_back_btn.setOnTouchListener(onTouchListener);

        drawable = getResources().getDrawable(R.drawable.bed_down_selector);
        drawable.setBounds(0, 0, 160, 160);
        electric_down_back_btn.setCompoundDrawables(null, drawable, null, null);
        electric_down_back_btn.setOnTouchListener(onTouchListener);

        drawable = getResources().getDrawable(R.drawable.ic_call);
        drawable.setBounds(0, 0, 160, 160);
        electric_call_btn.setCompoundDrawables(null, drawable, null, null);
        // The call button uses a click listener, not the press/release touch listener the bed
        // buttons use.
        electric_call_btn.setOnClickListener(view -> {
            if (ezRealPlayFragment != null) {
                ezRealPlayFragment.startVoiceTalk();
            } else {
                showLongToast(getResources().getString(R.string.have_no_ipc));

            }
        });
    }


    // 按下时开始动作，抬起或取消时停止
    private View.OnTouchListener onTouchListener = (view, motionEvent) -> {
        view.performClick();
        // ACTION_DOWN sends the button's code with flag 1, and UP or CANCEL sends the same code
        // with 0. MOVE and other actions send nothing. Returning false leaves the event to the
        // view's own handling.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                new SendControl().execute(getControl(view.getId()), 1);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                new SendControl().execute(getControl(view.getId()), 0);
                break;
            }
        }
        return false;
    };

    private boolean isFastClick(MotionEvent motionEvent) {
        long time = System.currentTimeMillis();
        // True only for ACTION_DOWN at least 1000 ms after the previous call, and every call
        // updates `lastClickTime`. Example: calls at t and t+600 ms return true, then false.
        boolean isFastClick = (motionEvent.getAction() == MotionEvent.ACTION_DOWN && time - lastClickTime >= MIN_CLICK_DELAY_TIME);
        lastClickTime = time;
        return isFastClick;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Ids not listed here yield 0.
     */
    private int getControl(int id) {
        int con = 0;
        switch (id) {
            case R.id.electric_up_btn:
                con = 21;
                break;
            case R.id.electric_down_btn:
                con = 22;
                break;
            case R.id.electric_up_leg_btn:
                con = 12;
                break;
            case R.id.electric_down_leg_btn:
                con = 13;
                break;
            case R.id.electric_up_back_btn:
                con = 3;
                break;
            case R.id.electric_call_btn:
                con = 13;
                break;
            case R.id.electric_down_back_btn:
                con = 11;
                break;
            default:
                break;
        }
        return con;
    }


    class SendControl extends AsyncTask<Integer, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Integer... params) {
            // `params[0]` is the control code, and `params[1] == 1` becomes the boolean flag sent
            // with it.
            String jsonValue = ECSService2.sendElectricBedControl(LoginActivity.getSessionId(), devId, params[0], params[1] == 1);
            RetTemplate<Void> retTemplate = ObjPools.getGson().fromJson(jsonValue,
                    new TypeToken<RetTemplate>() {
                    }.getType());
            // A null or unparsable reply, or one with no code, counts as failure; any code other
            // than "fail" counts as success.
            if (retTemplate != null && retTemplate.getRetCode() != null) {
                if ("fail".equals(retTemplate.getRetCode())) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Only failures show a toast; success is silent.
            if (!result) {
                T.showShort(getApplicationContext(), R.string.weixin_set_fail);
            }
        }
    }
}
