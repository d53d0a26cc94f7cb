// Stand-in for the EZVIZ SDK's live-view fragment (com.videogo.ui.realplay.EZRealPlayFragment),
// which no registry serves: a support Fragment showing one camera's live view through an EZPlayer
// (see com.videogo.openapi.EZPlayer; there is no video, the surface stays blank). Its arguments
// are the ones the app puts: "com.videogo.EXTRA_CAMERA_INFO" (EZCameraInfo),
// "com.videogo.EXTRA_DEVICE_INFO" (EZDeviceInfo), "com.videogo.EXTRA_DEVICE_ID" and "VerifyCode".
// The view, built in code, is the surface and a line of status text; play starts when the
// fragment starts and stops when it stops.
package com.videogo.ui.realplay;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.videogo.errorlayer.ErrorInfo;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCameraInfo;

public class EZRealPlayFragment extends Fragment {

    private EZPlayer player;
    private SurfaceView surfaceView;
    private TextView statusView;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (statusView == null) {
                return;
            }
            switch (msg.what) {
                case EZPlayer.MSG_REALPLAY_PLAY_SUCCESS:
                    statusView.setText("Live");
                    break;
                case EZPlayer.MSG_REALPLAY_PLAY_FAIL:
                    statusView.setText("Play failed: " + ((ErrorInfo) msg.obj).description);
                    break;
                case EZPlayer.MSG_REALPLAY_VOICETALK_SUCCESS:
                    statusView.setText("Live, talking");
                    break;
                case EZPlayer.MSG_REALPLAY_VOICETALK_FAIL:
                    statusView.setText("Talk failed: " + ((ErrorInfo) msg.obj).description);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(inflater.getContext());
        root.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        statusView = new TextView(inflater.getContext());
        statusView.setTextColor(Color.WHITE);
        statusView.setText("Connecting");
        root.addView(statusView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        EZCameraInfo camera = args == null ? null : (EZCameraInfo) args.getParcelable("com.videogo.EXTRA_CAMERA_INFO");
        if (camera == null) {
            statusView.setText("No camera");
            return;
        }
        player = EZOpenSDK.getInstance().createPlayer(camera.getDeviceSerial(), camera.getCameraNo());
        player.setHandler(handler);
        player.setSurfaceHold(surfaceView.getHolder());
        player.setPlayVerifyCode(args.getString("VerifyCode"));
    }

    @Override
    public void onStart() {
        super.onStart();
        if (player != null) {
            player.startRealPlay();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (player != null) {
            player.stopRealPlay();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (player != null) {
            player.release();
            player = null;
        }
        statusView = null;
    }

    /** Starts talking to the camera; the answer shows in the status line. */
    public void startVoiceTalk() {
        if (player != null) {
            player.startVoiceTalk();
        }
    }
}
