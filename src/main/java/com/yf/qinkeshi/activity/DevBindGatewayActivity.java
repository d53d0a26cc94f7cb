/*
 * Fetches the session's device list in the background, keeps only entries typed "Mattress" or
 * "CallGateway", and shows them in a pull-to-refresh list. Tapping an entry sends an "insert" of
 * the relation between that gateway and the device id passed in the intent, on a plain worker
 * thread. The result is then handled on the main thread: it opens AttachCpActivity or finishes,
 * depending on the "isNextStep" extra. The fetch task, the adapter and the tap handler all share
 * `_wlAlarmGwDevs`; the tap handler sets `_gwRoleCode` before `saveGwDevRel` reads it.
 */
package com.yf.qinkeshi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.dm.AttachCpActivity;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.adapter.BindGatewayAdapter;
import com.yf.qinkeshi.common.ECSService2;
import com.yf.qinkeshi.domain.DeviceInfo;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.JacksonUtil;
import com.yf.qinkeshi.util.SharedPreUtil;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.NormalDialog;
import com.yf.qinkeshi.view.PullRefreshLayout.PullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * 绑定网关
 */
public class DevBindGatewayActivity extends BaseActivity {
	
	@FindView(R.id.list_gateway) private ListView list_gateway;
	@FindView(R.id.cp_refresh_layout)private PullRefreshLayout cp_refresh_layout;
	
	private BindGatewayAdapter _adapter;//网关列表适配器
	
	/**
	 * Set on each tap and only used to index `_wlAlarmGwDevs`, which is the same list the adapter
	 * shows, so list position and index match.
	 */
	private int _position = -1;//选择某个网关的下标
	private String _gwDevId = null;//网关的Id
	private List<DeviceInfo> _wlAlarmGwDevs = new ArrayList<DeviceInfo>();//网关列表集合
	/**
	 * Starts at 0 and is set to 1 on every tap, before the worker thread passes it to
	 * `updateCSGwDevRel`.
	 */
	private byte _gwRoleCode;
	private String _devId,_devType;
	/**
	 * Null or any value other than "false" sends a successful bind on to AttachCpActivity; only
	 * "false" finishes this screen instead.
	 */
	private String _isNextStep;
	/**
	 * Read from shared preferences under the session id key and stamped onto every fetched device.
	 */
	private String  _uid =null;
	
	private NormalDialog _loadingDialog;

	@Override
	protected void onCreate(Bundle savedTnstanceState) {
		super.onCreate(savedTnstanceState);
		setContentView(R.layout.activity_bind_gw);
		_devId = getIntent().getStringExtra("device_id");
		_devType = getIntent().getStringExtra("device_type");
		_isNextStep = getIntent().getStringExtra("isNextStep");
		// `_uid` must be set before `initVariable` starts the first fetch, because
		// `doInBackground` copies it into each device.
		_uid = SharedPreUtil.getInstance(this.getApplicationContext()).getString(LoginActivity.getSessionId());
		initWidget();
		initVariable();
		widgetEvent();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		// The dialog is dismissed only when the screen is really closing, not when it is merely
		// stopped.
		if(this.isFinishing()){
			if(_loadingDialog != null){
				_loadingDialog.dismiss();
			}
		}
	}

	private void initWidget() {
		TitleBuilderUtil title = new TitleBuilderUtil(this, R.id.add_device_title_bar);
		title.setLeftImageView(R.drawable.b_left).setMidTitle(getResources().getString(R.string.bind_gw))
		.setTitleColor(Color.BLACK).setTitleRes(R.color.actionbar_res_color).setLeftOnclickListener(clickListener);
		
		//设置下拉样式
        this.cp_refresh_layout.setRefreshStyle(3);
        this.cp_refresh_layout.setDurations(700, 0);
        //刷新事件监听
        this.cp_refresh_layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Each pull starts a new task, and its `onPostExecute` replaces the whole list.
				GetGatewayListTask getGwListTask = new GetGatewayListTask();
				getGwListTask.execute();
			}

			@Override
			public void onComplete() {
			}
		});
	}
	
	private void initVariable() {
		//初始化加载dialog
		_loadingDialog = new NormalDialog(this);
		// The dialog is created first because `onPostExecute` calls dismiss on it without a null
		// check.
		GetGatewayListTask getGwListTask = new GetGatewayListTask();
		getGwListTask.execute();
	}

	private void widgetEvent() {
		this.list_gateway.setOnItemClickListener(itemClickListener);
	}
	
	//点击事件监听
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.iv_left){
				finish();
			}
		}
	};
	
	//绑定网关点击事件
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			_position = position;
			// The network save runs off the main thread, so the id is read here on the main thread
			// first.
			_gwDevId = _wlAlarmGwDevs.get(_position).getDevId();
			_gwRoleCode = 1;
			new Thread(new Runnable(){
				@Override
				public void run() {
					final String result = saveGwDevRel(_gwDevId, _devId, "insert");
					// Null means an empty or unparsable reply, and the user then sees nothing.
					if (result == null){
						return;
					}
					// "0" is the success marker from saveGwDevRel; any other string is the
					// server's failure value. The result is shown on the main thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (result.equals("0")){
								// Example: with "isNextStep" missing or "true", a "0" result opens
								// AttachCpActivity and this screen stays open; with "false" it
								// shows the toast and finishes.
								if (_isNextStep ==null || !"false".equals(_isNextStep)){//未指定下一步或不为false时去添加关心的人
									T.showShort(getApplicationContext(), "去添加关心的人");
									Intent intent = new Intent(DevBindGatewayActivity.this,AttachCpActivity.class);
									intent.putExtra("devId", _devId);
									intent.putExtra("devType", _devType);
									startActivity(intent);
								}else{
									T.showShort(getApplicationContext(), "绑定成功");
									finish();
								}
							} else{
								T.showShort(getApplicationContext(), "绑定失败");
								return;
							}
						}
					});
				}
			}).start();
		}
	};
	
	//获取网关列表
	private class GetGatewayListTask extends AsyncTask<Void, Void, List<DeviceInfo>>{
		@Override
		protected List<DeviceInfo> doInBackground(Void... params) {
			try {

				String jsonData = null;
				RetTemplate<List<DeviceInfo>> tlsDevList = null;
				// Results are gathered in a fresh list so a refresh replaces the shown one rather
				// than appending; on any failure below the shown list becomes empty.
				List<DeviceInfo> gwDevs = new ArrayList<DeviceInfo>();
				
				jsonData = ECSService2.getAllDevInfoList(LoginActivity.getSessionId());
					
				// Every null return leaves an empty list on screen after `onPostExecute`.
				if (EcsStringUtils.isNullorWhiteSpace(jsonData)){
					return null;
				}
				tlsDevList = JacksonUtil.getObjMapperInst().readValue(jsonData,new TypeReference<RetTemplate<List<DeviceInfo>>>() {});
				if (tlsDevList == null){
					return null;
				}
				String reTCode = tlsDevList.getRetCode();
				if ("fail".equals(reTCode)){
					return null;
				} else if ("success".equals(reTCode)){
					List<DeviceInfo> listDev = tlsDevList.getRetValue();
					if (listDev != null && listDev.size() > 0){
						for (DeviceInfo temp : listDev) {
							// Each item is guarded on its own, so an item with a null type is
							// skipped and the rest of the list is kept.
							try{
								temp.setUid(_uid);
								if ((temp.getType().equals("Mattress")) ||
									(temp.getType().equals("CallGateway"))){
									gwDevs.add(temp);
								}
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					// A "success" reply with a null or empty value still returns an empty list,
					// not null.
					return gwDevs;
				} else {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(List<DeviceInfo> result) {
			// The same list object is cleared and refilled, and a new adapter is built over it
			// each time.
			_wlAlarmGwDevs.clear();
			if (result != null){
				_wlAlarmGwDevs.addAll(result);
			}
			_adapter = new BindGatewayAdapter(getApplicationContext(), _wlAlarmGwDevs);
			list_gateway.setAdapter(_adapter);
			_loadingDialog.dismiss();
		}
	}
	
	//绑定方法
	private String saveGwDevRel(String gwDevId ,String devId ,String operation) {
		// `_gwRoleCode` comes from the field, so callers must set it first.
		String jsonData = ECSService2.updateCSGwDevRel(LoginActivity.getSessionId(), gwDevId, devId,_gwRoleCode,"default", operation);
		if (EcsStringUtils.isNullorWhiteSpace(jsonData))
			return null;
		RetTemplate retValue = RetTemplate.jacksonToRetTemplate(jsonData);
		if (retValue == null)
			return null;
		String retCode = retValue.getRetCode();
		Object value = retValue.getRetValue();
		// A "fail" code returns `String.valueOf` of the value, so a null value becomes the text
		// "null" and is still treated as failure. Any other code, including null, maps to "0".
		// Example: ("fail", "busy") gives "busy"; ("success", anything) gives "0".
		if ("fail".equals(retCode)) {
			return String.valueOf(value);
		}else{
			return "0";
		}
	}
}
