/*
 * Lets the user switch receiving of call-system messages on or off over a WebSocket, and shows the
 * current connection state with an icon. Flipping the switch hands the connect or disconnect work
 * to a background thread and swaps the switch for a spinner. The switch, icon and spinner are
 * restored when a WebSocketStateEvent is handled on the main thread. The initial switch and icon
 * state both come from MyApp.isWsState(). The change listener is attached only after that initial
 * state is set.
 */
package com.yf.qinkeshi.activity.callSystem.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.spinkit.SpinKitView;
import com.spinkit.SpriteFactory;
import com.spinkit.Style;
import com.spinkit.sprite.Sprite;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.common.MyApp;
import com.yf.qinkeshi.common.callSystem.WebSocketManager;
import com.yf.qinkeshi.domain.User;
import com.yf.qinkeshi.event.WebSocketStateEvent;
import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.SharedPreUtil;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.UISwitchButton;

import okhttp3.WebSocket;

public class CallSystemConfigActivity extends BaseActivity{

    @FindView(R.id.chkbtn_receive_call_msg)
    private UISwitchButton chkbtn_receive_call_msg;

    @FindView(R.id.imgv_ws_state)
    private ImageView imgv_ws_state;

    @FindView(R.id.spin_kit)
    private SpinKitView spin_kit;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.iv_left){
                CallSystemConfigActivity.this.finish();
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if(compoundButton.getId() == R.id.chkbtn_receive_call_msg){
                // Connecting and disconnecting run off the main thread. The switch stays hidden,
                // so it cannot be toggled again, until onEventMainThread receives a
                // WebSocketStateEvent.
                new Thread(new SwitchWsRunnable(b)).start();
                chkbtn_receive_call_msg.setVisibility(View.GONE);
                spin_kit.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cs_config);

        initWidget();
        widgetEvent();
    }

    private class SwitchWsRunnable implements Runnable{
        private boolean switchOn = true;
        public SwitchWsRunnable(boolean switchOn) {
            this.switchOn = switchOn;
        }

        @Override
        public void run() {
            if(switchOn){
                User user = SharedPreUtil.getInstance(getApplicationContext()).getUser();
                // The request is built from the 16-byte MD5 helper applied to the stored user's
                // name.
                WebSocketManager.getWsManager().setWsRequset(EcsEncryptor.md5_16bytes(user.getUserName()));
                WebSocketManager.getWsManager().connectWs();
                // The preference is written as soon as connectWs returns, whatever the connection
                // outcome turns out to be.
                SharedPreUtil.getInstance(getApplicationContext()).putBoolean("call_system_state",true);
            }else{
                WebSocket webSocket = WebSocketManager.getWsManager().getWebSocket();
                // Disconnect is called only when a socket exists, but the stored state is set to
                // false either way.
                if(webSocket!=null){
                    WebSocketManager.getWsManager().disconnectWs(webSocket);
                }
                SharedPreUtil.getInstance(getApplicationContext()).putBoolean("call_system_state",false);
            }
        }
    }

    private void initWidget() {
        new TitleBuilderUtil(CallSystemConfigActivity.this, R.id.add_device_title_bar)
                .setLeftImageView(R.drawable.b_left)
                .setMidTitle(this.getResources().getString(R.string.call_setting))
                .setTitleColor(Color.BLACK)
                .setTitleRes(R.color.actionbar_res_color)
                .setLeftOnclickListener(clickListener);
        // The switch is set here, before widgetEvent attaches the listener, so restoring the saved
        // state does not start a SwitchWsRunnable.
        chkbtn_receive_call_msg.setChecked(MyApp.isWsState());
        if(MyApp.isWsState()){
            imgv_ws_state.setBackground(getResources().getDrawable(R.drawable.icon_evaluation_normal_hamnatodynamometer));
        }else{
            imgv_ws_state.setBackground(getResources().getDrawable(R.drawable.icon_evaluation_high_hamnatodynamometer));
        }
        // Takes the third constant declared in the spinner Style enum.
        Style style = Style.values()[2];
        Sprite drawable = SpriteFactory.create(style);
        spin_kit.setIndeterminateDrawable(drawable);
    }

    private void widgetEvent(){
        chkbtn_receive_call_msg.setOnCheckedChangeListener(checkedChangeListener);
    }

    public void onEventMainThread(WebSocketStateEvent event) {
        chkbtn_receive_call_msg.setVisibility(View.VISIBLE);
        spin_kit.setVisibility(View.GONE);
        // The listener is detached while the switch is set from the event, otherwise setChecked
        // would start another connect or disconnect thread. It is reattached at the end of this
        // method.
        chkbtn_receive_call_msg.setOnCheckedChangeListener(null);
        if(event.isCsWsState()){
            chkbtn_receive_call_msg.setChecked(true);
            imgv_ws_state.setBackground(getResources().getDrawable(R.drawable.icon_evaluation_normal_hamnatodynamometer));
        }
        else{
            chkbtn_receive_call_msg.setChecked(false);
            imgv_ws_state.setBackground(getResources().getDrawable(R.drawable.icon_evaluation_high_hamnatodynamometer));
        }
        chkbtn_receive_call_msg.setOnCheckedChangeListener(checkedChangeListener);
    }
}
