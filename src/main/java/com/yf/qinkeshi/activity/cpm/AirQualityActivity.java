/*
 * Displays the humidity, temperature and PM readings handed in as intent string extras. PM appears
 * as an animated counting number, while temperature and humidity appear both as text and on round
 * progress bars whose arcs start at 90 degrees. A background image plays a rotation animation each
 * time the screen resumes and again when the parameter area is tapped.
 */
package com.yf.qinkeshi.activity.cpm;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.CountNumTextView;
import com.yf.qinkeshi.view.RoundProgressBar;

/**
 * 空气质量界面
 */
public class AirQualityActivity extends BaseActivity {

	/**
	 * Loaded in initWidget, which runs in onCreate and therefore before onResume first starts it.
	 */
	private Animation _rotatoAnim = null;

	/**
	 * Held as a whole number after rounding; for example the extra "56.6" becomes 57 and is shown
	 * as "57%".
	 */
	private int humidity = 0;
	private float temperature = 0.0f;
	private float pm = 0.0f;

	@FindView(R.id.imgv_air_quality_bg)
	private ImageView imgv_air_quality_bg;

	@FindView(R.id.tv_air_quality)
	private TextView tv_air_quality;

	@FindView(R.id.tv_pm)
	private CountNumTextView tv_pm;

	@FindView(R.id.bar_humidity)
	private RoundProgressBar bar_humidity;

	@FindView(R.id.bar_temperature)
	private RoundProgressBar bar_temperature;

	@FindView(R.id.ll_air_quality_params)
	private LinearLayout ll_air_quality_params;

	@FindView(R.id.tv_air_quality_temperature)
	private TextView tv_air_quality_temperature;

	@FindView(R.id.tv_air_quality_humidity)
	private TextView tv_air_quality_humidity;

	@FindView(R.id.air_quality_message)
	private TextView air_quality_message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_air_quality);
		Intent getPm = getIntent();
		// The caller must pass all three extras as numeric strings; a missing or non-numeric one
		// throws here and the screen never opens. Humidity is shown rounded to a whole percent.
		humidity = Math.round(Float.valueOf(getPm.getStringExtra("humidity")));
		temperature = Float.valueOf(getPm.getStringExtra("temperature"));
		pm = Float.valueOf(getPm.getStringExtra("pm"));
		// Has to follow the three parses above, since initWidget copies these fields into the
		// views.
		initWidget();
		simpleClickEvent();
	}

	/**
	 * 初始化控件
	 */
	private void initWidget() {
		new TitleBuilderUtil(this)
				.setLeftImageView(R.drawable.b_left)
				.setMidTitle(getResources().getString(R.string.pm2dot5))
				.setTitleColor(Color.BLACK)
				.setTitleRes(R.color.actionbar_res_color)
				.setLeftOnclickListener(clickListener);
		_rotatoAnim = AnimationUtils.loadAnimation(this,
				R.anim.air_quality_set);
		bar_temperature.setStartAngle(90);
		bar_humidity.setStartAngle(90);
		// The float is printed as is, so 23 arrives as "23.0°c".
		tv_air_quality_temperature.setText(temperature + "°c");
		tv_air_quality_humidity.setText(humidity + "%");
		bar_temperature.setCurrentValues(temperature);
		bar_humidity.setCurrentValues(humidity);
		tv_pm.showNumberWithAnimation(pm);
	}

	/**
	 * 单击事件
	 */
	private void simpleClickEvent() {
		// Only the parameter area is registered here; the back arrow gets the same listener
		// through TitleBuilderUtil.
		ll_air_quality_params.setOnClickListener(clickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarted on every resume, so the animation replays whenever the screen comes back to
		// the front.
		imgv_air_quality_bg.startAnimation(_rotatoAnim);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_left:
				finish();
				break;
			case R.id.ll_air_quality_params:
				// Tapping the parameter area replays the same background animation.
				imgv_air_quality_bg.startAnimation(_rotatoAnim);
				break;
			default:
				break;
			}
		}
	};

}
