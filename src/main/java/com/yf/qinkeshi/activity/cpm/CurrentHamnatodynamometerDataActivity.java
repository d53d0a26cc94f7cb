/*
 * Shows one blood-pressure reading for a followed person, using the extras passed in the intent.
 * initWidget parses the reading's JSON list and writes the systolic, diastolic and pulse values
 * into their views. It draws both pressures on the HamnatodynamometerStateView and asks
 * DeviceManager for a code for each pressure. Each code picks that pressure's text colour, and the
 * larger of the two codes selects the overall evaluation text and its colour from
 * DeviceManager._hamEvalutionMap. The title bar's right text opens
 * HistoryHamnatodynamometerDataActivity for the same device and person.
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
import com.yf.qinkeshi.common.DeviceManager;
import com.yf.qinkeshi.common.ObjPools;
import com.yf.qinkeshi.domain.ConcernPerson;
import com.yf.qinkeshi.domain.HealthData;
import com.yf.qinkeshi.iaparam.ECSParam;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.HamnatodynamometerStateView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/** 
* @ClassName: CurrentHamnatodynamometerDataActivity 
* @Description: 血压计当前数据界面
 */
public class CurrentHamnatodynamometerDataActivity extends BaseActivity implements View.OnClickListener{
	//关注人对象
	private ConcernPerson _cp;
	//血压计ID
	private String _hamnatodynamometerId;
	//当前HealthData.DisplayHealthData
	private HealthData.DisplayHealthData _displayHealthData;
	//时间转换
	private SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
	//数据解析
	private Gson _gson = ObjPools.getGson();
	
	
	@FindView(R.id.hsv_pillar) 
	private HamnatodynamometerStateView hsv_pillar;
	@FindView(R.id.tv_current_diastolic) 
	private TextView tv_current_diastolic;
	@FindView(R.id.tv_current_systolic) 
	private TextView tv_current_systolic;
	@FindView(R.id.tv_current_pulse) 
	private TextView tv_current_pulse;
	@FindView(R.id.tv_current_avg) 
	private TextView tv_current_avg;
	@FindView(R.id.tv_current_evaluation) 
	private TextView tv_current_evaluation;
	@FindView(R.id.tv_current_time) 
	private TextView tv_current_time;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_current_hamnatodynamometer_data);
		// The extras must be stored before initWidget, which reads _displayHealthData; onClick
		// later forwards _cp and _hamnatodynamometerId.
		_cp = getIntent().getParcelableExtra("cp");
		_hamnatodynamometerId=getIntent().getStringExtra("hamnatodynamometer_id");
		_displayHealthData = getIntent().getParcelableExtra("cp_health_data");
		initWidget();
	}
	
	public void initWidget(){
		String midTitle=getResources().getString(R.string.setting_dev_hamnatodynamometer);
		String rightText=getResources().getString(R.string.history);
		new TitleBuilderUtil(this, R.id.current_hamnatodynamometer_data_bar)
        .setLeftImageView(R.drawable.b_left)
        .setMidTitle(midTitle)
        .setRightText(rightText)
        .setLeftOnclickListener(this)
        .setRightOnclickListener(this);
			
		// With no reading, the title bar is still wired but no value, colour or bar is set.
		if(_displayHealthData==null){
			return;
		}else{
			try {
				// format treats the Long as epoch milliseconds; a non-numeric recordTime throws
				// and is caught below, so nothing else is shown.
				String time=_dateFormat.format(Long.valueOf(_displayHealthData.recordTime));
				tv_current_time.setText(time);
				// 接收反序列化Json串
				ArrayList<ECSParam.DevLatestData> jsonList = _gson.fromJson(_displayHealthData.value, new TypeToken<ArrayList<ECSParam.DevLatestData>>(){}.getType());
				//当前的血压和评价结果
				int curSystolic=0;
				// If the list has no entry for a pressure, that pressure stays 0 and is still
				// passed to setBpValue and to the evaluation lookups.
				int curDiastolic=0;
				int curEvaluation=0;
				// The null branch also dashes tv_current_avg, which no other path writes, and it
				// skips the bar, colours and evaluation text.
				if(jsonList==null){
					tv_current_systolic.setText("——");
					tv_current_diastolic.setText("——");
					tv_current_pulse.setText("——");
					tv_current_avg.setText("——");	
				}else{
					for (ECSParam.DevLatestData devLatestData : jsonList) {
						String funcId=devLatestData.getFuncId();
						String value=devLatestData.getValue();
						switch (funcId) {
						case "收缩压":
							tv_current_systolic.setText(value);
							// Integer.valueOf accepts only whole numbers, so a value such as
							// "120.5" throws and the catch below skips the rest. The pressure text
							// has already been set at that point.
							curSystolic=Integer.valueOf(value);
							break;
						case "舒张压":
							tv_current_diastolic.setText(value);
							curDiastolic=Integer.valueOf(value);
							break;
						case "脉搏":
							tv_current_pulse.setText(value);
							break;
						default:
							break;
						}
					}
					jsonList.clear();
					// The bar is set after the loop so that it gets the final systolic and
					// diastolic values, whatever order the entries arrive in.
					hsv_pillar.setBpValue(curSystolic, curDiastolic);
					//收缩压状态
					int curSysEvaluation=DeviceManager.getSystolicEvaluation(curSystolic);
					//设置收缩压衡量结果字体颜色
					switch (curSysEvaluation) {
					// Codes 1 and 2 colour the value green; every other code, 0 included, colours
					// it orange.
					case 1:
					case 2:
						tv_current_systolic.setTextColor(getResources().getColor(R.color.green_ham_evalution_qinkeshi));
						break;
					default:
						tv_current_systolic.setTextColor(getResources().getColor(R.color.orange_ham_evalution_qinkeshi));
						break;
					}
					//舒张压状态
					int curDiaEvaluation=DeviceManager.getDiastolicEvaluation(curDiastolic);
					switch (curDiaEvaluation) {
					case 1:
					case 2:
						tv_current_diastolic.setTextColor(getResources().getColor(R.color.green_ham_evalution_qinkeshi));
						break;
					default:
						tv_current_diastolic.setTextColor(getResources().getColor(R.color.orange_ham_evalution_qinkeshi));
						break;
					}
					//衡量结果
					curEvaluation=(curSysEvaluation>curDiaEvaluation)?curSysEvaluation:curDiaEvaluation;
					String evaluationInfo=DeviceManager._hamEvalutionMap.get(curEvaluation);
					tv_current_evaluation.setText(evaluationInfo);
					//设置衡量结果值字体颜色
					switch (curEvaluation) {
					case 2:
						tv_current_evaluation.setTextColor(getResources().getColor(R.color.green_qinkeshi));
						break;
					case 1:
						tv_current_evaluation.setTextColor(getResources().getColor(R.color.green_qinkeshi));
						break;
					case 3:
						tv_current_evaluation.setTextColor(getResources().getColor(R.color.red_qinkeshi));
						break;
					case 4:
						tv_current_evaluation.setTextColor(getResources().getColor(R.color.red_qinkeshi));
						break;
					case 0:
						tv_current_evaluation.setTextColor(getResources().getColor(R.color.black_text_qinkeshi));
						break;
					default:
						tv_current_evaluation.setTextColor(getResources().getColor(R.color.red_qinkeshi));
						break;
					}
				}
				
			} catch (Exception e) {
				// Any failure ends the update early, and views already written keep their new text
				// and colours.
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
			// The history screen gets the device id and person under the same keys this screen
			// read them from.
			Intent intent=new Intent(CurrentHamnatodynamometerDataActivity.this,HistoryHamnatodynamometerDataActivity.class);
			intent.putExtra("hamnatodynamometer_id", _hamnatodynamometerId);
			intent.putExtra("cp", _cp);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}

}
