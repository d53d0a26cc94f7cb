/*
 * Shows the newest reading that the calling screen passed in the intent. onCreate reads the "cp"
 * and "cp_health_data" extras and then calls initWidget, which builds the title bar and fills the
 * two text views. The time comes from recordTime. The reading comes from value, which is parsed as
 * a JSON list of DevLatestData with one "funcId: value" line per entry. When there is no data, or
 * the list is empty, the reading shows a dash placeholder. The title's back icon closes the
 * screen.
 */
package com.yf.qinkeshi.activity.cpm;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.common.ObjPools;
import com.yf.qinkeshi.domain.ConcernPerson;
import com.yf.qinkeshi.domain.HealthData;
import com.yf.qinkeshi.iaparam.ECSParam;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.TitleBuilderUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * @ClassName: CurrentBloodGlucoseMeterDataActivity
 * @Description: 血糖仪当前数据界面 (the blood-glucose meter's latest reading)
 */
public class CurrentBloodGlucoseMeterDataActivity extends BaseActivity implements View.OnClickListener {
	//关注人对象
	private ConcernPerson _cp;
	//当前HealthData.DisplayHealthData
	private HealthData.DisplayHealthData _displayHealthData;
	/**
	 * The pattern is year to seconds on a 24-hour clock. SimpleDateFormat is not thread-safe, and
	 * here it is used only from initWidget on the main thread.
	 */
	private SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	private Gson _gson = ObjPools.getGson();

	@FindView(R.id.tv_current_glucose)
	private TextView tv_current_glucose;
	@FindView(R.id.tv_current_time)
	private TextView tv_current_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_current_blood_glucose_meter_data);
		// Both extras may be absent, and then the fields stay null. initWidget checks only
		// _displayHealthData.
		_cp = getIntent().getParcelableExtra("cp");
		_displayHealthData = getIntent().getParcelableExtra("cp_health_data");
		initWidget();
	}

	public void initWidget() {
		new TitleBuilderUtil(this, R.id.current_blood_glucose_meter_data_bar)
				.setLeftImageView(R.drawable.b_left)
				.setMidTitle(getResources().getString(R.string.setting_dev_bloodglucose_meter))
				.setLeftOnclickListener(this);
		// With no data only the placeholder is set and the time view keeps its layout text.
		// Returning here stops the null field from reaching the parsing below.
		if (_displayHealthData == null) {
			tv_current_glucose.setText("——");
			return;
		}
		try {
			// recordTime is a string of epoch milliseconds, and SimpleDateFormat.format accepts a
			// Number as milliseconds. A non-numeric string throws NumberFormatException, which the
			// catch below swallows, so neither text view changes.
			tv_current_time.setText(_dateFormat.format(Long.valueOf(_displayHealthData.recordTime)));
			// The anonymous TypeToken subclass keeps the generic list type for Gson. A null or
			// empty value string gives null, which the next check handles.
			ArrayList<ECSParam.DevLatestData> jsonList = _gson.fromJson(_displayHealthData.value,
					new TypeToken<ArrayList<ECSParam.DevLatestData>>(){}.getType());
			if (jsonList == null || jsonList.isEmpty()) {
				tv_current_glucose.setText("——");
				return;
			}
			// The meter reports one value, the blood glucose; its entry is shown with its name.
			StringBuilder text = new StringBuilder();
			// Entries are joined with newlines and no trailing newline. For example, a single
			// entry with funcId F and value 5.6 shows as "F: 5.6".
			for (ECSParam.DevLatestData devLatestData : jsonList) {
				if (text.length() > 0) {
					text.append('\n');
				}
				text.append(devLatestData.getFuncId()).append(": ").append(devLatestData.getValue());
			}
			tv_current_glucose.setText(text.toString());
		} catch (Exception e) {
			// A malformed JSON value lands here after the time has already been set, so the
			// reading keeps whatever text it had before.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// The title bar was given this listener, so this clicked view is the title's left icon.
		if (v.getId() == R.id.iv_left) {
			finish();
		}
	}
}
