/*
 * Loads a camera's details for the serial number passed in the fragment arguments and, if they are
 * usable, plays its live video into the surface view. The lookup runs on an IO thread and its
 * result is handled on the main thread. From the result, an EZPlayer is created for the first
 * channel, bound to the surface and started. The player reports back through `handler`, which
 * dismisses the loading dialog and, on a size message, resizes the surface to the video's aspect
 * ratio using the surface size recorded by the layout listener. The buttons pause, resume or start
 * voice talk on that player, and `onDestroy` cancels a pending lookup and stops and releases the
 * player.
 */
package com.yf.qinkeshi.activity.dm;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseFragment;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.common.ECSService2;
import com.yf.qinkeshi.domain.EzChannelInfoVo;
import com.yf.qinkeshi.domain.ManufactDevMap;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.JacksonUtil;

import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EzCameraFragment extends BaseFragment implements View.OnClickListener {
    @FindView(R.id.sv_camera)
    SurfaceView svCamera;

    @FindView(R.id.img_pause)
    ImageView imgPause;

    @FindView(R.id.img_play)
    ImageView imgPlay;

    @FindView(R.id.img_play_icon)
    ImageView imgPlayIcon;

    @FindView(R.id.img_mic)
    ImageView imgMic;

    @FindView(R.id.img_full_screen)
    ImageView imgFullScreen;

    @FindView(R.id.ll_function)
    LinearLayout ll_function;

    /**
     * Null until `initCamera` gets a valid result; the click handlers and `onDestroy` act on
     * whichever player was created.
     */
    EZPlayer player;
    String devId;
    /**
     * Hold the size parsed from a size message, then are overwritten with the scaled size, so each
     * new size message starts from fresh values.
     */
    private int videoHeight;
    private int videoWidth;
    /**
     * Both are 0 until the first layout pass and are refreshed on every later pass.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    private MaterialDialog materialDialog;
    private Subscription subscription;
    List<EzChannelInfoVo> ezChannelInfoVoList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ez_camera, container, false);
        initView(view);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The serial is required for playback; without it the dialog is never shown and the video
        // and function views keep their layout visibility.
        devId = getArguments().getString("ez_serial");

        // The listener is never removed, so it fires on every layout pass and keeps the surface
        // size current after a resize or rotation.
        view.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            surfaceWidth = svCamera.getWidth();
            surfaceHeight = svCamera.getHeight();});

        imgPause.setOnClickListener(this);
        imgPlay.setOnClickListener(this);
        imgPlayIcon.setOnClickListener(this);
        imgMic.setOnClickListener(this);
        imgFullScreen.setOnClickListener(this);

        // Not cancelable, so only code closes it: a failed lookup, an error, or any message
        // reaching `handler`.
        materialDialog = new MaterialDialog.Builder(getContext())
                .title(getResources().getString(R.string.prompt))
                .content(getResources().getString(R.string.loading))
                .cancelable(false)
                .progress(true, 0)
                .build();
        if (devId != null) {
            initCamera();

        }

    }

    private void initCamera() {
        materialDialog.show();
        // The network call runs in `map` on the IO scheduler, and the result comes back on the
        // main thread because the subscriber touches views.
        subscription = Observable.just(devId).map(s -> ECSService2.getEzDeviceInfo(LoginActivity.getSessionId(), s))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    Map retMap = JacksonUtil.json2Obj(s, Map.class);
                    boolean success = (Boolean) retMap.get("success");
                    if (!success) {
                        materialDialog.dismiss();
                        return;
                    }
                    // Converting the map values back to JSON and parsing again turns the untyped
                    // map entries into `EzChannelInfoVo` and `ManufactDevMap` objects.
                    ezChannelInfoVoList = JacksonUtil.json2List(JacksonUtil.obj2Json(retMap.get(
                                    "channelInfo")),
                            EzChannelInfoVo.class);
                    ManufactDevMap manufactDevMap = JacksonUtil.json2Obj(JacksonUtil.obj2Json(retMap.get("devIdInfo"))
                            , ManufactDevMap.class);
                    // Playback needs at least one channel and the device mapping, which holds the
                    // verify code; only the first channel is played.
                    if (ezChannelInfoVoList == null || ezChannelInfoVoList.isEmpty() || manufactDevMap == null) {
                        materialDialog.dismiss();
                        return;
                    }
                    ll_function.setVisibility(View.VISIBLE);
                    svCamera.setVisibility(View.VISIBLE);
                    // The handler, surface holder and verify code are all set before
                    // `startRealPlay`, so the player has somewhere to draw and report.
                    player = EZOpenSDK.getInstance()
                            .createPlayer(devId, ezChannelInfoVoList.get(0).getChannelNo());
                    player.setHandler(handler);
                    player.setSurfaceHold(svCamera.getHolder());
                    player.setPlayVerifyCode(manufactDevMap.getPassword());
                    player.startRealPlay();
                }, throwable -> materialDialog.dismiss());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            // Stops a lookup still in flight from delivering into views that no longer exist.
            subscription.unsubscribe();
        }
        if (player != null) {
            player.stopRealPlay();
            player.release();
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            materialDialog.dismiss();
            switch (msg.what) {
                // playback failed
                case 103:
                    ErrorInfo errorInfo = (ErrorInfo) msg.obj;
                    int errorCode = errorInfo.errorCode;
                    String moduleCode = errorInfo.moduleCode;
                    String description = errorInfo.description;
                    String sulution = errorInfo.sulution;
                    break;
                // video size reported as "width:height"
                case 134:
                    try {
                        // For "1920:1080" this gives width 1920 and height 1080; a malformed
                        // string throws, is caught and logged, and the resize is skipped.
                        String obj = (String) msg.obj;
                        String[] split = obj.split(":");
                        videoWidth = Integer.parseInt(split[0]);
                        videoHeight = Integer.parseInt(split[1]);
                        changeVideoSize();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Scales the video to fit inside the surface while keeping its aspect ratio. The surface size
     * is measured in the current orientation. Example: surface 1080x600, video 1920x1080 gives
     * ratios 1.778 and 1.8. Dividing by 1.8 yields 1067x600.
     */
    public void changeVideoSize() {

        float wRatio = (float) videoWidth / surfaceWidth;
        float hRatio = (float) videoHeight / surfaceHeight;

        float maxratio = Math.max(wRatio, hRatio);

        // Dividing both sides by the larger ratio makes the video fit the surface on that side;
        // `ceil` rounds up, so a side can exceed the surface by one pixel.
        videoWidth = (int) Math.ceil(videoWidth / maxratio);
        videoHeight = (int) Math.ceil(videoHeight / maxratio);

        //设置surfaceView的布局参数
        RelativeLayout.LayoutParams cameraPanel = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
        // New `RelativeLayout` params replace whatever params the surface had before.
        svCamera.setLayoutParams(cameraPanel);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_pause:
                // Stopping the stream shows both play controls and hides pause.
                player.stopRealPlay();
                imgPlayIcon.setVisibility(View.VISIBLE);
                imgPlay.setVisibility(View.VISIBLE);
                imgPause.setVisibility(View.GONE);
                break;
            case R.id.img_play:
            case R.id.img_play_icon:
                // The dialog is shown again here and closed when the player next sends a message
                // to `handler`.
                player.startRealPlay();
                imgPlayIcon.setVisibility(View.GONE);
                imgPlay.setVisibility(View.GONE);
                imgPause.setVisibility(View.VISIBLE);
                materialDialog.show();
                break;
            case R.id.img_mic:
                // Starts voice talk on the current player; nothing in this fragment stops it.
                player.startVoiceTalk();
                break;
        }
    }
}
