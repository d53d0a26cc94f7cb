/*
 * Fetches and lists the alarm devices tied to the first identity stored in the local database.
 * onCreate gets the database handle, builds the title bar and starts GetIdentityListTask. That
 * task reads the stored identity and asks CallEcsService for its identity list by uid. It parses
 * the JSON reply into a PageList and copies the device list of the first row into _alarmDevList.
 * onPostExecute then binds that same list instance to a NursingTargetAdapter, or notifies the
 * existing adapter, so the list view shows whatever the task left there.
 */
package com.yf.qinkeshi.activity.callSystemIntranet.setting;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.adapter.NursingTargetAdapter;
import com.yf.qinkeshi.common.callSystemIntranet.CallEcsService;
import com.yf.qinkeshi.domain.PageList;
import com.yf.qinkeshi.domain.callSystemIntranet.Identity;
import com.yf.qinkeshi.domain.callSystemIntranet.WLAlarmDev;
import com.yf.qinkeshi.util.DBManagerUtil;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.JacksonUtil;
import com.yf.qinkeshi.util.TitleBuilderUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;
import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * 护理对象
 */
public class NursingTargetIntranetActivity extends BaseActivity {

	@FindView(R.id.list_nursing_target)
	private ListView list_nursing_target;

	/**
	 * Shared by the background task, which refills it, and the adapter, which is built on this
	 * same instance; refilling it and calling notifyDataSetChanged is enough to update the list
	 * view.
	 */
	private ArrayList<WLAlarmDev> _alarmDevList = new ArrayList<WLAlarmDev>();

	private DbManager _dbManager;

	/**
	 * 适配器
	 */
	private NursingTargetAdapter _adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nursing_target);
		// Must be assigned before the task starts, because doInBackground reads it.
		_dbManager = DBManagerUtil.getDBInstance();
		initWidget();
		initVariable();
		new GetIdentityListTask().execute();
	}

	/**
	 * 初始化控件
	 */
	private void initWidget() {
		new TitleBuilderUtil(this, R.id.add_device_title_bar)
				.setLeftImageView(R.drawable.b_left)
				.setMidTitle(getResources().getString(R.string.nursing_target))
				.setTitleColor(Color.BLACK)
				.setTitleRes(R.color.actionbar_res_color)
				.setLeftOnclickListener(clickListener);
	}

	private void initVariable() {

	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 返回
			case R.id.iv_left:
				finish();
				break;
			default:
				break;
			}
		}
	};

	private class GetIdentityListTask extends
			AsyncTask<Void, Void, ArrayList<WLAlarmDev>> {

		@Override
		protected ArrayList<WLAlarmDev> doInBackground(Void... params) {
			// Cleared first so that a repeated run replaces the devices instead of appending
			// duplicates.
			_alarmDevList.clear();
			Identity<WLAlarmDev> identity = null;
			try {
				// Only the first stored identity is used; a database error is logged and then
				// handled like a missing identity.
				identity = _dbManager.findFirst(Identity.class);
			} catch (DbException e) {
				e.printStackTrace();
			}

			// With no identity the task returns null, but onPostExecute ignores its result and
			// still binds the now-empty list.
			if (identity == null) {
				return null;
			}

			String retStr = CallEcsService.identityList(identity.getUid(),
					false);
			// A blank reply, or one that fails to parse (logged below), leaves the list empty.
			if (!EcsStringUtils.isNullorWhiteSpace(retStr)) {
				try {
					PageList<Identity<WLAlarmDev>> idPL = JacksonUtil
							.getObjMapperInst().readValue(
									retStr,
									new TypeReference<PageList<Identity<WLAlarmDev>>>() {
									});
					// Only the first row's device list is kept; a null or empty rows list adds
					// nothing.
					if (idPL != null && idPL.getRows() != null
							&& !idPL.getRows().isEmpty()) {
						List<Identity<WLAlarmDev>> idList = idPL.getRows();
						_alarmDevList.addAll(idList.get(0)
								.getBaseWLAlarmDeviceList());
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return _alarmDevList;
		}

		@Override
		protected void onPostExecute(ArrayList<WLAlarmDev> result) {
			super.onPostExecute(result);
			// The result parameter is not read; the adapter works on _alarmDevList directly, being
			// created on the first completion and only notified after that.
			if (_adapter == null) {
				_adapter = new NursingTargetAdapter(
						NursingTargetIntranetActivity.this, _alarmDevList);
				list_nursing_target.setAdapter(_adapter);
			} else {
				_adapter.notifyDataSetChanged();
			}
		}

	}

}
