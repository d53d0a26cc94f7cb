/*
 * Shows one Bluetooth body-fat scale reading for a followed person, using the person, scale id and
 * reading passed in the intent extras. onCreate stores the extras and then calls initWidget.
 * initWidget builds the title bar and, if a reading is present, shows its record time. It then
 * parses the reading's JSON value into DevLatestData entries and routes each one by funcId to the
 * weight, evaluation and battery views. The title bar's right text opens
 * HistoryBLEScaleDataActivity for the same scale and person.
 */
package com.yf.qinkeshi.activity.cpm;

import android.content.Intent;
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
* @ClassName: CurrentBLEScaleDataActivity
* @Description: 蓝牙体脂称当前数据界面
 */
public class CurrentBLEScaleDataActivity extends BaseActivity implements View.OnClickListener{
	
	//关注人对象
	private ConcernPerson _cp;
	//蓝牙体脂称ID
	private String _bleScaleId;
	//当前HealthData.DisplayHealthData
	private HealthData.DisplayHealthData _displayHealthData;
	//时间转换
	private SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
	//数据解析
	private Gson _gson = ObjPools.getGson();

	@FindView(R.id.tv_current_dump_power)
	private TextView tv_current_dump_power;
	@FindView(R.id.tv_current_evaluation)
	private TextView tv_current_evaluation;
	@FindView(R.id.tv_current_time)
	private TextView tv_current_time;
	@FindView(R.id.tv_current_weight)
	private TextView tv_current_weight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_current_ble_scale_data);
		// The extras must be stored before initWidget runs, because initWidget reads
		// _displayHealthData and onClick later forwards _cp and _bleScaleId.
		_cp = getIntent().getParcelableExtra("cp");
		_bleScaleId=getIntent().getStringExtra("ble_scale_id");
		_displayHealthData = getIntent().getParcelableExtra("cp_health_data");
		initWidget();
	}
	
	public void initWidget(){
		String midTitle=getResources().getString(R.string.setting_dev_blescale);
		String rightText=getResources().getString(R.string.history);
		new TitleBuilderUtil(this, R.id.current_ble_scale_data_bar)
        .setLeftImageView(R.drawable.b_left)
        .setMidTitle(midTitle)
        .setRightText(rightText)
        .setLeftOnclickListener(this)
        .setRightOnclickListener(this);
			
		// Without a reading the title bar still works, but the data views keep their layout
		// defaults.
		if(_displayHealthData==null){
			return;
		}else{
			try {
				// DateFormat.format treats a Number as epoch milliseconds, so a recordTime of "0"
				// would display as the 1970 epoch in the device's time zone.
				String time=_dateFormat.format(Long.valueOf(_displayHealthData.recordTime));
				tv_current_time.setText(time);
				// 接收反序列化Json串
				ArrayList<ECSParam.DevLatestData> jsonList = _gson.fromJson(_displayHealthData.value, new TypeToken<ArrayList<ECSParam.DevLatestData>>(){}.getType());
				// Gson returns null for a null or empty value string, so dashes stand in for
				// weight and battery; the evaluation view is left unchanged.
				if(jsonList==null){
					tv_current_weight.setText("——");
					tv_current_dump_power.setText("——");
				}else{
					// If an funcId appears more than once, the later entry overwrites the view
					// text set by the earlier one.
					for (ECSParam.DevLatestData devLatestData : jsonList) {
						String funcId=devLatestData.getFuncId();
						String value=devLatestData.getValue();
						String evalution=devLatestData.getEvaluation();
						switch (funcId) {
						case "体重":
							tv_current_weight.setText(value);
							tv_current_evaluation.setText(evalution);
							break;
						case "体脂秤电量":
							// The battery row shows the entry's evaluation text, not its raw
							// value.
							tv_current_dump_power.setText(evalution);
							break;
						// Resistance entries and any unlisted funcId are read but not displayed.
						case "人体电阻值":
						default:
							break;
						}
					}
					jsonList.clear();
				}
				
			} catch (Exception e) {
				// Any exception stops the remaining updates, and views already set keep their new
				// text.
				e.printStackTrace();
			} 
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		case R.id.tv_right:
			// The history screen gets the same scale id and person under the keys it was given
			// here.
			Intent intent=new Intent(CurrentBLEScaleDataActivity.this,HistoryBLEScaleDataActivity.class);
			intent.putExtra("ble_scale_id", _bleScaleId);
			intent.putExtra("cp", _cp);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}

}
