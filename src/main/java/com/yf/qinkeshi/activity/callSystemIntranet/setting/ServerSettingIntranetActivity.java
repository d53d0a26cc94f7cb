/*
 * Lets the user enter the call server's IP and port, prefilled from MyApp's static fields.
 * Pressing next validates the input, writes it back to MyApp, saves it on a new thread with
 * SaveCsConfigRunnable, and calls QksProUtils.searchCS. Only when that returns true does it open
 * the identity setting screen and close itself. One listener serves both the next button and the
 * back arrow that TitleBuilderUtil wires up.
 */
package com.yf.qinkeshi.activity.callSystemIntranet.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.common.MyApp;
import com.yf.qinkeshi.common.callSystemIntranet.SaveCsConfigRunnable;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.QksProUtils;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.util.TitleBuilderUtil;

public class ServerSettingIntranetActivity extends BaseActivity {

	@FindView(R.id.edit_server_ip)
	private EditText edit_server_ip;
	@FindView(R.id.edit_server_port)
	private EditText edit_server_port;
	@FindView(R.id.btn_next)
	private Button btn_next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server_setting);
		initWidget();
		widgetEvent();
	}

	/**
	 * 初始化控件
	 */
	private void initWidget() {
		new TitleBuilderUtil(this, R.id.add_device_title_bar)
				.setLeftImageView(R.drawable.b_left)
				.setMidTitle(getResources().getString(R.string.server_setting))
				.setTitleColor(Color.BLACK)
				.setTitleRes(R.color.actionbar_res_color)
				.setLeftOnclickListener(clickListener);
		// Shows the values currently held in memory, so reopening the screen displays the last
		// accepted input.
		edit_server_ip.setText(MyApp._intranet_CsIp);
		edit_server_port.setText(String.valueOf(MyApp._intranet_CsPort));
	}

	/**
	 * 控件监听事件
	 */
	private void widgetEvent() {
		btn_next.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_next:
				String csIp = edit_server_ip.getText().toString().trim();
				int csPort;
				// An empty or non-numeric port, such as "abc", becomes 0 and is then rejected
				// below together with a blank IP; other numbers, even negative ones, pass.
				try {
					csPort = Integer.parseInt(edit_server_port.getText()
							.toString().trim());
				} catch (NumberFormatException e) {
					// 非法端口按0处理
					csPort = 0;
				}
				if (EcsStringUtils.isNullorWhiteSpace(csIp) || csPort == 0) {
					T.showShort(
							getApplicationContext(),
							getResources()
									.getString(R.string.err_input_smb_param));
					break;
				}
				// 保存CS参数
				MyApp._intranet_CsIp = csIp;
				MyApp._intranet_CsPort = csPort;
				new Thread(new SaveCsConfigRunnable(csIp, csPort,
						ServerSettingIntranetActivity.this)).start();
				// If searchCS returns false the user stays on this screen; no message is shown
				// here.
				if (QksProUtils.searchCS(ServerSettingIntranetActivity.this)) {
					Intent goIdentity = new Intent(
							ServerSettingIntranetActivity.this,
							IdentitySettingIntranetActivity.class);
					startActivity(goIdentity);
					finish();
				}
				break;
			case R.id.iv_left:
				finish();
				break;
			default:
				break;
			}
		}
	};
}
