/*
 * Shows the newest infrared thermometer reading for one concerned person in a top panel, with a
 * pull-to-refresh, load-more list of earlier readings below it. onCreate reads the person and
 * device id from the intent and starts a DeviceManager.GetDevDataListThread. Each result comes
 * back through onEventMainThread(DevDataListEvent), which replaces or extends _dataList, sorts it
 * and posts a RefreshAdapterEvent so the adapter redraws. The two static flags act as a shared
 * gate: a false flag marks a request still awaiting its result, and a new request starts only when
 * both are true. Tapping a row shows that reading in the top panel through refreshLatestDataView.
 */
package com.yf.qinkeshi.activity.cpm;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.common.DeviceManager;
import com.yf.qinkeshi.common.MyApp;
import com.yf.qinkeshi.common.ObjPools;
import com.yf.qinkeshi.domain.ConcernPerson;
import com.yf.qinkeshi.domain.Device;
import com.yf.qinkeshi.domain.HealthData;
import com.yf.qinkeshi.event.DevDataEvent;
import com.yf.qinkeshi.event.RefreshAdapterEvent;
import com.yf.qinkeshi.iaparam.ECSParam;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.JacksonUtil;
import com.yf.qinkeshi.util.SortUtils;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.InfraThermoStateView;
import com.yf.qinkeshi.view.pulldownrefreshlistview.PullDownRefreshListView;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * 当前接近式体温枪数据
 */
public class CurrentInfraThermoDataActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Cid of the person. Fetches are skipped while it is blank.
	 */
	private String _cpId;

	/** 检测时间 */
	@FindView(R.id.tv_current_time)
	private TextView tv_current_time;
	/** 当前体温 */
	@FindView(R.id.tv_current_temperature)
    private TextView tv_current_temperature;

	/** 评价 */
	@FindView(R.id.tv_current_evaluation)
    private TextView tv_current_evaluation;

	/**
	 * Bar view that is given the parsed temperature in refreshLatestDataView.
	 */
	@FindView(R.id.itsv_pillar)
    private InfraThermoStateView itsv_pillar;

	@FindView(R.id.lv_history_data)
    private PullDownRefreshListView lv_history_data;
	/**
	 * Reads _dataList directly, so it only needs notifyDataSetChanged after the list changes.
	 */
	private DataDisplayAdapter _adapter;

	private SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
			Locale.CHINA);
	/**
	 * False means a refresh has been requested and its result is pending. Being static, both flags
	 * are shared by every instance and reset in each onCreate.
	 */
	private static boolean _canRefreshData;
	private static boolean _canloadData;

	/**
	 * Reorders _dataList after every result. Load-more then takes the last entry's record time as
	 * its cursor.
	 */
	private SortUtils.DisplayHealthDataTimeDescComparator comparator = new SortUtils.DisplayHealthDataTimeDescComparator();

	private Gson _gson = ObjPools.getGson();

	/** 体温计的id */
	private String _infraThermoId;

	/** 当前设备监护人 */
	private ConcernPerson _cp;

	/**
	 * Cleared on refresh and extended on load-more. Incoming event lists are copied in and then
	 * emptied, so this list owns its entries.
	 */
	private ArrayList<HealthData.DisplayHealthData> _dataList = new ArrayList<HealthData.DisplayHealthData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_current_infra_thermo_data);

		// The first fetch counts as a refresh in progress, so its result takes the replace branch
		// of the event handler.
		_canRefreshData = false;
		_canloadData = true;

		_cp = getIntent().getParcelableExtra("cp");
		// The screen cannot work without a person, so it closes before any widget is set up.
		if (_cp == null) {
			finish();
			return;
		}
		_cpId = _cp.getCid();
		_infraThermoId = getIntent().getStringExtra("device_id");
		initWidget();
		// With a blank cid no fetch starts and _canRefreshData stays false, so later pulls and
		// load-mores only stop their indicators.
		if (!EcsStringUtils.isNullorWhiteSpace(_cpId)) {
			int netState = getNetState(getApplicationContext());
			// When offline, the refresh gate is reopened at once so the user can pull to retry.
			if (netState == 0) {
				T.showShort(MyApp.app, R.string.net_error_tip);
	            _canRefreshData = true;
				return;
			}
			// No time argument is passed, which asks for the latest records.
			DeviceManager.GetDevDataListThread getDataListThread = new DeviceManager.GetDevDataListThread(_cpId,_infraThermoId,Device.INFRA_THERMO);
			getDataListThread.start();
		}
	}

	public void initWidget() {
		new TitleBuilderUtil(CurrentInfraThermoDataActivity.this,
				R.id.current_infra_thermo_data_bar).setLeftImageView(R.drawable.b_left)
                .setMidTitle(getResources().getString(R.string.setting_dev_infra_thermo))
                .setRightText(getResources().getString(R.string.history))
                .setLeftOnclickListener(this).setRightOnclickListener(this);
		_adapter = new DataDisplayAdapter();
		lv_history_data.setAdapter(_adapter);
		lv_history_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is taken from the parent's adapter so it matches the position the list
				// view reports. A null item is ignored by refreshLatestDataView.
				HealthData.DisplayHealthData displayHealthData = (HealthData.DisplayHealthData) parent.getAdapter().getItem(position);
				refreshLatestDataView(displayHealthData);
			}
		});

		// Turns on the footer that triggers onLoadMore.
		lv_history_data.setPullLoadEnable(true);
		// 设置监听器
		lv_history_data
				.setRefreshListViewListener(new PullDownRefreshListView.PullRefreshListViewListener() {
					@Override
					public void onRefresh() {
						// Each pull is refused while offline, and the indicator is stopped so it
						// does not spin forever.
						int netState = getNetState(getApplicationContext());
						if (netState == 0) {
							T.showShort(MyApp.app, R.string.net_error_tip);
                            lv_history_data.stopRefresh();
                            return;
						}

						// 如果之前刷新或加载完成来了，可以刷新
						if (_canRefreshData && _canloadData) {
							// The flag is cleared before the thread starts, so the result handler
							// treats the reply as a refresh and replaces the list.
							_canRefreshData = false;
							// 获取瞬时数据，不需要传时间
							if (!EcsStringUtils
									.isNullorWhiteSpace(_cpId)) {
								DeviceManager.GetDevDataListThread getDataListThread = new DeviceManager.GetDevDataListThread(_cpId,_infraThermoId,Device.INFRA_THERMO);
								getDataListThread.start();
							}
						} else
                            lv_history_data.stopRefresh();
					}

					@Override
					public void onLoadMore() {
						int netState = getNetState(getApplicationContext());
						if (netState == 0) {
							T.showShort(MyApp.app, R.string.net_error_tip);
                            lv_history_data.stopLoadMore();
                            return;
						}

						if (_canRefreshData && _canloadData) {
							// Closing this flag routes the next result into the append branch.
							// Refresh is also blocked until stopLoad reopens it.
							_canloadData = false;

							if (!EcsStringUtils
									.isNullorWhiteSpace(_cpId)) {

								// 加载之前的历史数据
								long lastRecordTime = 0;
								// The list is re-sorted after every result, and its last entry is
								// the cursor for older records. 0 is sent while the list is empty.
								if (_dataList != null && _dataList.size() > 0)
									lastRecordTime = _dataList
											.get(_dataList.size() - 1)
											.getRecordTime();
								// The extra lastRecordTime argument asks for records before that
								// time.
								DeviceManager.GetDevDataListThread getDataListThread = new DeviceManager.GetDevDataListThread(_cpId,_infraThermoId,Device.INFRA_THERMO,lastRecordTime);
								getDataListThread.start();

							}

						} else
                            lv_history_data.stopLoadMore();
					}
				});
	}

	/**
	 * Runs once a refresh result has been handled. It hides the indicator, reopens the refresh
	 * gate and shows the current time as the last refresh.
	 */
	private void stopRefesh() {
        lv_history_data.stopRefresh();
		_canRefreshData = true;
		long time = System.currentTimeMillis();
		String strNow = _dateFormat.format(time);
        lv_history_data.setRefreshTime(strNow);
	}

	/**
	 * Runs once a load-more result has been handled. It hides the footer and reopens the load
	 * gate.
	 */
	private void stopLoad() {
        lv_history_data.stopLoadMore();
		_canloadData = true;

	}

	/**
	 * The record's value is a JSON array of DevLatestData. The evaluation field of its first
	 * element is itself JSON for an InfraThermoData. Any exception is printed and swallowed, which
	 * can leave the panel partly updated.
	 */
	private void refreshLatestDataView(HealthData.DisplayHealthData displayHealthData) {
		if(displayHealthData == null)
			return;
		try {
			// Formats the epoch millis of the record, for example as 2020-01-02 08:30:00.
			String time = _dateFormat.format(displayHealthData.recordTime);
			String time_string = getString(R.string.infra_thermo_measuring_time) + time;
			tv_current_time.setText(time_string);

			ArrayList<ECSParam.DevLatestData> devDataList_temp = _gson.fromJson(displayHealthData.value, new TypeToken<ArrayList<ECSParam.DevLatestData>>()
			{}.getType());
			// The time has already been set here. Only the temperature text falls back to a dash,
			// and the evaluation text and colours stay as they were.
			if (devDataList_temp == null || devDataList_temp.size() == 0) {
				tv_current_temperature.setText("——");
				return;
			}
			// 取出里面的评价字段，解析为体温数据
			String value = devDataList_temp.get(0).getEvaluation();
			devDataList_temp.clear();
			// 拿到体温值了
			HealthData.InfraThermoData _infraThermoData = JacksonUtil.json2Obj(value,
					HealthData.InfraThermoData.class);
			if (_infraThermoData == null) {
				tv_current_temperature.setText("——");
				return;
			}
			itsv_pillar.setInfraThermoValue(_infraThermoData.getTemperature());
			// Plain concatenation: a temperature of 36.5 with unit ℃ shows as 36.5℃.
			String tvText = _infraThermoData.getTemperature() + _infraThermoData.getUnit();
			tv_current_temperature.setText(tvText);
			int heatEvaluation = DeviceManager.getTemperatureEvaluation(_infraThermoData.getTemperature());
			// The result of getTemperatureEvaluation picks the display. A value of 1 shows high in
			// red, -1 shows low in blue, and any other value shows normal in green.
			if (heatEvaluation != -1) {
				if (heatEvaluation == 1) {
					tv_current_evaluation.setText(getString(R.string.infra_thermo_temperature_high));
					tv_current_evaluation.setTextColor(getResources().getColor(R.color.red_qinkeshi));
					tv_current_temperature.setTextColor(getResources().getColor(R.color.red_qinkeshi));
				} else {
					tv_current_evaluation.setText(getString(R.string.infra_thermo_temperature_normal));
					tv_current_evaluation.setTextColor(getResources().getColor(R.color.green_qinkeshi));
					tv_current_temperature.setTextColor(getResources().getColor(R.color.green_qinkeshi));
				}
			} else {
				tv_current_evaluation.setText(getString(R.string.infra_thermo_temperature_low));
				tv_current_evaluation.setTextColor(getResources().getColor(R.color.device_blue_p));
				tv_current_temperature.setTextColor(getResources().getColor(R.color.device_blue_p));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * List adapter that renders each history entry with the same parsing and colour rules as the
	 * top panel.
	 */
	private class DataDisplayAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return _dataList == null ? 0 : _dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return _dataList == null ? null : _dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable ids, so the position doubles as the id.
			return _dataList == null ? 0 : position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses the holder stored in its tag, which avoids repeated
			// findViewById calls.
			if (convertView != null)
				holder = (ViewHolder) convertView.getTag();
			else {
				convertView = LayoutInflater.from(CurrentInfraThermoDataActivity.this).inflate(
						R.layout.item_current_infra_thermo_data, null);
				holder = new ViewHolder();

				holder.tv_temperature = (TextView) convertView
						.findViewById(R.id.tv_temperature);
				holder.tv_evaluation = (TextView) convertView
						.findViewById(R.id.tv_evaluation);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);

				// Keeps the inflated colours so that rows without data can undo the red, green or
				// blue left by a recycled row.
				holder.tv_temperature_colors = holder.tv_temperature.getTextColors();

				convertView.setTag(holder);
			}

			HealthData.DisplayHealthData displayHealthData = _dataList.get(position);
			long recordTime = displayHealthData.getRecordTime();
			String time = _dateFormat.format(recordTime);
			holder.tv_time.setText(time);

			// 取出里面的评价字段，解析为体温数据
			ArrayList<ECSParam.DevLatestData> devDataList_temp = getDevData(displayHealthData.getValue());
			if(devDataList_temp != null &&  devDataList_temp.size() != 0) {
				String value = devDataList_temp.get(0).getEvaluation();
				devDataList_temp.clear();
				// 拿到体温值了
				HealthData.InfraThermoData _infraThermoData = JacksonUtil.json2Obj(value,
						HealthData.InfraThermoData.class);
				// Text, colour and evaluation are all reset so that a recycled row shows none of
				// its previous reading.
				if(_infraThermoData == null) {
					holder.tv_temperature.setText("——");
					holder.tv_temperature.setTextColor(holder.tv_temperature_colors);
					holder.tv_evaluation.setText("");
					return convertView;
				}
				String tvText = _infraThermoData.getTemperature() + _infraThermoData.getUnit();
				holder.tv_temperature.setText(tvText);
				// Same thresholds as the top panel: 1 is high, -1 is low, and anything else is
				// normal.
				int heatEvaluation = DeviceManager.getTemperatureEvaluation(_infraThermoData.getTemperature());
				if (heatEvaluation != -1) {
					if (heatEvaluation == 1) {
						holder.tv_evaluation.setText(getString(R.string.infra_thermo_temperature_high));
						holder.tv_evaluation.setTextColor(getResources().getColor(R.color.red_qinkeshi));
						holder.tv_temperature.setTextColor(getResources().getColor(R.color.red_qinkeshi));
					} else {
						holder.tv_evaluation.setText(getString(R.string.infra_thermo_temperature_normal));
						holder.tv_evaluation.setTextColor(getResources().getColor(R.color.green_qinkeshi));
						holder.tv_temperature.setTextColor(getResources().getColor(R.color.green_qinkeshi));
					}
				} else {
					holder.tv_evaluation.setText(getString(R.string.infra_thermo_temperature_low));
					holder.tv_evaluation.setTextColor(getResources().getColor(R.color.device_blue_p));
					holder.tv_temperature.setTextColor(getResources().getColor(R.color.device_blue_p));
				}
			}
			else {
				holder.tv_temperature.setText("——");
				holder.tv_temperature.setTextColor(holder.tv_temperature_colors);
				holder.tv_evaluation.setText("");
			}


			return convertView;
		}

		/** 从Json中解析出当前显示的指标 */
		private ArrayList<ECSParam.DevLatestData> getDevData(String devJson) {
			ArrayList<ECSParam.DevLatestData> devDataList = null;
			try {
				devDataList = _gson.fromJson(devJson, new TypeToken<ArrayList<ECSParam.DevLatestData>>() {
				}.getType());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return devDataList;
		}

	}

	/**
	 * Views of one row plus the original temperature colours, stored in the row's tag.
	 */
	class ViewHolder {
		/** 体温 */
		TextView tv_temperature;
		/** 评价 */
        TextView tv_evaluation;
		/** 时间 */
        TextView tv_time;
		/** Temperature colours as inflated */
		ColorStateList tv_temperature_colors;
    }


	@Override
	public void onClick(View v) {
		// The back arrow closes the screen. The right title text opens the history screen for the
		// same device and person.
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		case R.id.tv_right:
			Intent intent = new Intent(
					CurrentInfraThermoDataActivity.this,
					HistoryInfraThermoDataActivity.class);
			intent.putExtra("device_id", _infraThermoId);
			intent.putExtra("cp", _cp);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Redraws the list. This class posts the event itself after sorting, and any other post of the
	 * event also causes a redraw.
	 */
	public void onEventMainThread(RefreshAdapterEvent refreshAdapterEvent) {
		_adapter.notifyDataSetChanged();
	}

	/**
	 * The flag that is false tells which request this reply answers. When both flags are true,
	 * neither branch runs, but the list is still sorted and redrawn.
	 */
	public void onEventMainThread(DevDataEvent.DevDataListEvent event) {
		ArrayList<HealthData.DisplayHealthData> dataList = event.getDataList();

		// On refresh, a non-empty reply replaces the list. An empty reply keeps the old list and
		// shows the no-more-data toast.
		if (!_canRefreshData) {
			if (dataList == null || dataList.size() == 0)
				T.showShort(MyApp.app, R.string.no_more_data);
			else {
				_dataList.clear();
				_dataList.addAll(dataList);
				dataList.clear();
			}
			// The top panel shows the first entry of the list as it stands after the replacement.
			if(_dataList != null && _dataList.size() > 0) {
				refreshLatestDataView(_dataList.get(0));
			}
			stopRefesh();
		}
		// On load-more, the reply is appended. Sorting below puts the combined entries in
		// comparator order.
		if (!_canloadData) {
			if (dataList == null || dataList.size() == 0)
				T.showShort(MyApp.app, R.string.no_more_data);
			else {
				_dataList.addAll(dataList);
				dataList.clear();
			}
			stopLoad();
		}
		// 对_dataList进行排序
		Collections.sort(_dataList, comparator);
		// The redraw is posted through EventBus rather than called directly, and it is handled by
		// the RefreshAdapterEvent method above.
		EventBus.getDefault().post(new RefreshAdapterEvent());
	}
}
