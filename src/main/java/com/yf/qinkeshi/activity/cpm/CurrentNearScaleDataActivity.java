/*
 * Shows one body-fat scale record passed in the intent. The weight appears as an animated number,
 * the battery state as text, and every other index in a grid. initData turns the record's JSON
 * value into a DevLatestData list. It takes out the weight and battery entries, drops the
 * resistance entry and renames known indices to localized strings. initWidget then reads those
 * results, so it must run second. The right title text opens the history screen for the same scale
 * and person.
 */
package com.yf.qinkeshi.activity.cpm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.adapter.NearScaleDataAdapter;
import com.yf.qinkeshi.domain.ConcernPerson;
import com.yf.qinkeshi.domain.HealthData;
import com.yf.qinkeshi.iaparam.ECSParam;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.GsonUtil;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.CountNumTextView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 当前近距离体重秤数据
 */
public class CurrentNearScaleDataActivity extends BaseActivity implements
		View.OnClickListener {

	/** 当前设备监护人 */
	private ConcernPerson _cp;
	/** 体重计的id */
	private String _bleScaleId;

	/** gridView显示近距离者体重秤的查询指标 */
	@FindView(R.id.grid_near_data)
    GridView grid_near_data;
	/** 近距离者体重秤的查询指标 */
	private ArrayList<ECSParam.DevLatestData> _dataList;
	/**
	 * Built over _dataList after initData has filtered and renamed its entries.
	 */
	private NearScaleDataAdapter _nearScaleDataAdapter;

	/** 当前显示的DisPlayHealthData */
	private HealthData.DisplayHealthData _displayHealthData;

	/** 显格式化后体重值 */
	@FindView(R.id.countNumTv_weight)
    CountNumTextView countNumTv_weight;
	/** 原始体重值 */
	private String _weightValue;
	/** 体脂秤电量 */
	@FindView(R.id.tv_scale_power)
    TextView tv_scale_power;
	/**
	 * The evaluation text of the battery entry, matched against known values in initWidget.
	 */
	private String _scalePowerStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_current_near_ble_scale_data);
		// initData fills the fields that initWidget displays, so this order is needed.
		initData();
		initWidget();

	}

	private void initData() {
		_cp = getIntent().getParcelableExtra("cp");
		_bleScaleId = getIntent().getStringExtra("ble_scale_id");

		// The intent must carry cp_health_data, because getValue is called on it without a null
		// check.
		_displayHealthData = getIntent().getParcelableExtra("cp_health_data");
		_dataList = GsonUtil.json2List(_displayHealthData.getValue(),
				ECSParam.DevLatestData.class);
		// A null parse result becomes an empty list, so the grid shows nothing.
		if (_dataList == null)
			_dataList = new ArrayList<ECSParam.DevLatestData>();
		else {
			// 体重、电量和电阻值单独处理，其余指标换成本地化名称
			Iterator<ECSParam.DevLatestData> iterator = _dataList.iterator();
			// The explicit iterator lets entries be removed during the loop. Removing inside a
			// for-each loop would throw ConcurrentModificationException.
			while (iterator.hasNext()) {
				ECSParam.DevLatestData devLatestData = iterator.next();
				// funcId must not be null, since a switch on a null String throws
				// NullPointerException. Labels that no case matches stay in the grid unchanged.
				switch (devLatestData.funcId) {
				case "体重":
					// The raw string is kept and parsed as a float in initWidget.
					_weightValue = devLatestData.value;
					iterator.remove();
					break;
				case "体脂秤电量":
					// For the battery, the evaluation text is kept, not the value.
					_scalePowerStatus = devLatestData.evaluation;
					iterator.remove();
					break;
				// Resistance is dropped and shown nowhere.
				case "人体电阻值":
					iterator.remove();
					break;
				case "体质指数":
					devLatestData.setFuncId(getString(R.string.bmi));
					break;
				case "内脏脂肪量":
					devLatestData.setFuncId(getString(R.string.visceral_fat_percentage));
					break;
				case "骨质含量":
					devLatestData.setFuncId(getString(R.string.bone_mass));
					break;
				case "脂肪含量":
					devLatestData.setFuncId(getString(R.string.fat_percentage));
					break;
				case "水含量":
					devLatestData.setFuncId(getString(R.string.water));
					break;
				case "新陈代谢率":
					devLatestData.setFuncId(getString(R.string.bmr));
					break;
				case "肌肉比例":
					devLatestData.setFuncId(getString(R.string.muscle_percentage));
					break;
				}
			}
		}
	}

	public void initWidget() {
		new TitleBuilderUtil(CurrentNearScaleDataActivity.this,
				R.id.current_near_ble_scale_data_bar)
                .setLeftImageView(R.drawable.b_left)
                .setMidTitle(getResources().getString(R.string.setting_dev_blescale))
                .setRightText(getResources().getString(R.string.history))
                .setLeftOnclickListener(this)
                .setRightOnclickListener(this);
		// 获取体重值
		if (EcsStringUtils
                .isNullorWhiteSpace(_weightValue))
			countNumTv_weight.setText("--");
		else
			countNumTv_weight
					.showNumberWithAnimation(Float.valueOf(_weightValue));

		// 获取体脂电量
		if (_scalePowerStatus == null)
			tv_scale_power.setText("--");
		else {
			// Only the two known states map to localized text. Any other evaluation shows as a
			// dash.
			switch (_scalePowerStatus) {
			case "正常":
				tv_scale_power.setText(R.string.ble_scale_normal_power);
				break;
			case "低电量":
				tv_scale_power.setText(R.string.ble_scale_dump_power);
				break;
			default:
				tv_scale_power.setText("--");
			}
		}

		// 显示近距离体重数据
		_nearScaleDataAdapter = new NearScaleDataAdapter(CurrentNearScaleDataActivity.this, _dataList);
		grid_near_data.setAdapter(_nearScaleDataAdapter);
	}

	@Override
	public void onClick(View v) {
		// The back arrow closes the screen. The right text opens the scale history with the same
		// scale id and person.
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		case R.id.tv_right:
			Intent intent = new Intent(
					CurrentNearScaleDataActivity.this,
					HistoryBLEScaleDataActivity.class);
			intent.putExtra("ble_scale_id", _bleScaleId);
			intent.putExtra("cp", _cp);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
