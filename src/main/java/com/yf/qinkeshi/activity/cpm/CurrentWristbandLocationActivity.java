/*
 * Shows a wristband's location in a WebView that loads a map page from the server, with the device
 * id passed in Base64. onCreate builds the title bar first and then loads the page.
 */
package com.yf.qinkeshi.activity.cpm;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.config.SysConfig;
import com.yf.qinkeshi.domain.ConcernPerson;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.TitleBuilderUtil;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64;

/**
 * 当前手环位置
 */
public class CurrentWristbandLocationActivity extends BaseActivity implements View.OnClickListener {

	/** WebView */
	@FindView(R.id.wv_wristband_location)
    private WebView wv_wristband_location;

	/** 当前设备监护人 */
	private ConcernPerson _cp;
	/** 手环的id */
	private String wristbandId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_current_wristband_location);
		initWidget();
		initData();
	}

	/**
	 * The intent must carry device_id, since getBytes is called on it without a null check. For
	 * example, the id "abc" is encoded as "YWJj", so the URL ends in devId=YWJj.
	 */
	private void initData() {
		_cp = getIntent().getParcelableExtra("cp");
		wristbandId = getIntent().getStringExtra("device_id");
		String url = SysConfig.UP_URL + "bdMap.do?" + "devId="
                + new String(Base64.encodeBase64(wristbandId.getBytes(StandardCharsets.UTF_8))
                , StandardCharsets.UTF_8);
		wv_wristband_location.loadUrl(url);
		// With a WebViewClient set, links on the page open inside this WebView and not in an
		// outside browser.
		wv_wristband_location.setWebViewClient(new WebViewClient());
		// JavaScript is turned on so that the map page's scripts can run.
		wv_wristband_location.getSettings().setJavaScriptEnabled(true);
	}

	/**
	 * Reuses the scale screen's title bar id and sets no right text. Although a right listener is
	 * attached, only the back arrow acts in onClick.
	 */
	public void initWidget() {
		new TitleBuilderUtil(CurrentWristbandLocationActivity.this,
				R.id.current_near_ble_scale_data_bar)
                .setLeftImageView(R.drawable.b_left)
                .setMidTitle(getResources().getString(R.string.setting_dev_wristband))
                .setLeftOnclickListener(this)
                .setRightOnclickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back arrow is handled, and it closes the screen.
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		default:
			break;
		}
	}

}
