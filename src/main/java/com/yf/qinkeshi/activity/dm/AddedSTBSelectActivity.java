/*
 * Lets the user pick set-top boxes to push content to, in one of two modes taken from the intent.
 * In "push_cp" mode any number of boxes can be toggled, then sent from the title bar's right
 * button. In "push_camera" mode a tap picks exactly one box and opens a dialog asking for a name.
 * The device list is fetched by a background thread and arrives through EventBus as a
 * DevListEvent; boxes already pushed are filtered out, and a RefreshAdapterEvent then redraws the
 * list. The selected id set is shared by the click handlers, the adapter and the
 * ReturnSTBIdSetEvent posted just before the activity finishes.
 */
package com.yf.qinkeshi.activity.dm;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.common.DeviceManager;
import com.yf.qinkeshi.domain.Device;
import com.yf.qinkeshi.event.DeviceOptionsEvent;
import com.yf.qinkeshi.event.RefreshAdapterEvent;
import com.yf.qinkeshi.event.ReturnGatewayEvent;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.CustomDialog;
import com.yf.qinkeshi.view.PullRefreshLayout.PullRefreshLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class AddedSTBSelectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	@FindView(R.id.lv_added_stb)
	private ListView lv_added_stb;
	@FindView(R.id.refresh_layout)
	private PullRefreshLayout refresh_layout;
	
	/**
	 * Read directly by the adapter; it is only cleared and refilled in place, on the main thread,
	 * so the adapter's reference stays valid.
	 */
	private ArrayList<Device.BaseDev> _devList = new ArrayList<Device.BaseDev>(); // 机顶盒信息列表
	/**
	 * Holding ids in a set means tapping the same box twice removes it again; in push_camera mode
	 * it holds at most one id.
	 */
	private HashSet<String> _selectedDevIdSet = new HashSet<String>(); // 用来存放被选中的机顶盒信息
	private AddedSTBAdatpter _adapter; // 添加机顶盒的适配器
	private String _pushType; // 存储推送的类型
	/**
	 * May be null if the intent lacks the extra; null or empty means no box is filtered out.
	 */
	private ArrayList<String> _devIdList; // 记录已经被推送了的机顶盒的ID
	private CustomDialog _pushSTBDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_added_stbselect);
		_devIdList = getIntent().getStringArrayListExtra("AlreadyPushSTBList");
		_pushType = getIntent().getStringExtra("push_to_player");
		// The push type is compared with equals() in several handlers, so without it the screen
		// closes before any widget or listener is set up.
		if (EcsStringUtils.isNullorWhiteSpace(_pushType)) {
			T.showShort(getApplicationContext(), R.string.err_params);
			finish();
			return;
		}
		initWidget();
		// The result comes back asynchronously as a DevListEvent, handled in onEventMainThread.
		new DeviceManager.GetDevListThread(Device.STB.class.getSimpleName()).start();
	}

	/**
	 * 初始化页面
	 */
	private void initWidget() {
		TitleBuilderUtil tb = new TitleBuilderUtil(this, R.id.added_stb_title_bar);
		tb.setLeftImageView(R.drawable.b_left).setMidTitle(getResources().getString(R.string.choose_push_stb)).setLeftOnclickListener(this);
		// Only multi-select mode gets a push button; in push_camera mode the item tap itself leads
		// to sending.
		if (_pushType.equals("push_cp")) {
			tb.setRightText(getResources().getString(R.string.push)).setRightOnclickListener(this);
		}
		_adapter = new AddedSTBAdatpter(this);
		lv_added_stb.setAdapter(_adapter);
		lv_added_stb.setOnItemClickListener(this);
		
		refresh_layout.setRefreshStyle(3);//设置类型
		refresh_layout.setDurations(1000, 0);
		refresh_layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// While _netState is 0, a pull gesture starts no reload.
				if (_netState == 0) {
					return;
				}
				new DeviceManager.GetDevListThread(Device.STB.class.getSimpleName()).start();
			}
			@Override
			public void onComplete() {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_left:
			finish();
			break;
		case R.id.tv_right:
			if (getNetState(getApplicationContext()) == 0) {
				T.showShort(getApplicationContext(), R.string.net_broken_please_check_and_try_again);
				return;
			}
			// An empty selection is refused, so listeners never receive an empty id set from this
			// button.
			if (_selectedDevIdSet.size() == 0) {
				T.showShort(getApplicationContext(), R.string.no_device_selected);
				return;
			}
			EventBus.getDefault().post(new ReturnGatewayEvent.ReturnSTBIdSetEvent(_selectedDevIdSet));
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String devId = ((Device.STB) parent.getAdapter().getItem(position)).getDevId();
		if (_pushType.equals("push_cp")) {
			// Toggle: tapping a selected box deselects it, tapping an unselected one selects it.
			if (_selectedDevIdSet.contains(devId)) {
				_selectedDevIdSet.remove(devId);
			} else {
				_selectedDevIdSet.add(devId);
			}
			// Redraws through the event bus so getView re-evaluates each row's enabled state.
			EventBus.getDefault().post(new RefreshAdapterEvent());
		} else if (_pushType.equals("push_camera")) {
			// Single-select: any earlier choice is discarded before the name dialog opens.
			_selectedDevIdSet.clear();
			_selectedDevIdSet.add(devId);
			addPushSTBName();
		}
	}

	/**
	 * 添加推送机顶盒名称
	 */
	private void addPushSTBName() {
		T.showShort(getApplicationContext(), R.string.modify_ipc_name);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.edit_dialog, null);
		final EditText et_content = (EditText) view.findViewById(R.id.et_content);
		TextView tv_content_name = (TextView) view.findViewById(R.id.tv_content_name);
		tv_content_name.setText(R.string.name_edit);
		et_content.setHint(R.string.input_player_ipc_name);
		_pushSTBDialog = new CustomDialog.Builder(this).setTitle(getResources().getString(R.string.modify_ipc_name)).getDialog();
		_pushSTBDialog.setCancelable(true); // 点 返回键可以销毁 对话框
		_pushSTBDialog.addView(view);
		_pushSTBDialog.setPositiveButton(getResources().getString(R.string.OK), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = et_content.getText().toString();
				// Blank names and names containing any space are rejected, e.g. "Living room"
				// fails while "LivingRoom" passes.
				if (EcsStringUtils.isNullorWhiteSpace(name) || name.contains(" ")) {
					T.showShort(getApplicationContext(), R.string.err_no_input);
					return;
				}
				if (_selectedDevIdSet.size() == 0) {
					T.showShort(getApplicationContext(), R.string.no_device_selected);
					return;
				}
				// This variant carries the typed name along with the single chosen id.
				EventBus.getDefault().post(new ReturnGatewayEvent.ReturnSTBIdSetEvent(_selectedDevIdSet, name));
				_pushSTBDialog.dismiss();
				finish();
			}
		});
		_pushSTBDialog.setNegativeButton(getResources().getString(R.string.Cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_pushSTBDialog.dismiss();
			}
		});
		// Clears the input whenever the dialog closes, whether by OK, Cancel or the back key.
		_pushSTBDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				et_content.setText("");
			}
		});
		_pushSTBDialog.show();
	}

	/**
	 * 获取设备列表事件
	 * 
	 * @param event
	 */
	public void onEventMainThread(DeviceOptionsEvent.DevListEvent event) {
		ArrayList<Device.BaseDev> devList = event.getDevList();
		_devList.clear();
		if (devList != null) {
			// Drops boxes whose id is already in _devIdList, e.g. a received list [A, B, C] with
			// _devIdList [B] leaves [A, C]. Removal goes through the iterator to avoid a
			// ConcurrentModificationException, and it changes the event's own list.
			if (_devIdList != null && _devIdList.size() != 0) {
				Iterator<Device.BaseDev> devIterator = devList.iterator();
				while (devIterator.hasNext()) {
					Device.BaseDev dev = devIterator.next();
					if (_devIdList.contains(dev.getDevId())) {
						devIterator.remove();
					}
				}
			}
			for (Device.BaseDev stb : devList) {
				_devList.add(stb);
			}
		}
		// Redraws via the event rather than calling the adapter directly, so the empty-list check
		// in the RefreshAdapterEvent handler also runs.
		EventBus.getDefault().post(new RefreshAdapterEvent());
	}

	public void onEventMainThread(RefreshAdapterEvent event) {
		_adapter.notifyDataSetChanged();
		// When online and no box is left to choose, because all were already pushed or none came
		// back, the user is told and the screen closes. Offline, an empty list stays open. This
		// also runs after every toggle, but the list is non-empty then.
		if (getNetState(this) != 0 && (_devList == null || _devList.size() == 0)) {
			T.showShort(getApplicationContext(), R.string.no_pushed_device);
			finish();
		}
	}

	/**
	 * Inner class so it can read the activity's _devList, _pushType and _selectedDevIdSet
	 * directly; it keeps no data of its own.
	 */
	class AddedSTBAdatpter extends BaseAdapter {
		private Context _context;

		public AddedSTBAdatpter(Context context) {
			_context = context;
		}

		@Override
		public int getCount() {
			return _devList.size();
		}

		@Override
		public Object getItem(int position) {
			return _devList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable id, so the position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Inflates and looks up child views only for new rows; recycled rows reuse the holder
			// stored in the view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(_context).inflate(R.layout.added_stb_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.ll_added_stb_item = (LinearLayout) convertView.findViewById(R.id.ll_added_stb_item);
				viewHolder.ll_dev_type = (LinearLayout) convertView.findViewById(R.id.ll_dev_type);
				viewHolder.ll_dev_id = (LinearLayout) convertView.findViewById(R.id.ll_dev_id);
				viewHolder.ll_choose = (LinearLayout) convertView.findViewById(R.id.ll_choose);
				viewHolder.tv_dev_name = (TextView) convertView.findViewById(R.id.tv_dev_name);
				viewHolder.tv_dev_type = (TextView) convertView.findViewById(R.id.tv_dev_type);
				viewHolder.tv_dev_id = (TextView) convertView.findViewById(R.id.tv_dev_id);
				viewHolder.btn_choose = (Button) convertView.findViewById(R.id.btn_choose);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Device.BaseDev stb = _devList.get(position);
			String devId = stb.getDevId();
			viewHolder.tv_dev_name.setText(stb.getName());
			// Every row shows the same fixed type label, whatever the device.
			String devType = "平板/机顶盒";
			viewHolder.tv_dev_type.setText(devType);
			viewHolder.tv_dev_id.setText(devId);
			// The choose button is visible only in multi-select mode.
			if (_pushType.equals("push_cp")) {
				viewHolder.btn_choose.setVisibility(View.VISIBLE);
			} else if (_pushType.equals("push_camera")) {
				viewHolder.btn_choose.setVisibility(View.GONE);
			}
			// A selected box's button is shown disabled to mark it. Both branches set the state
			// because recycled rows keep whatever the previous row left.
			if (_selectedDevIdSet.contains(devId)) {
				viewHolder.btn_choose.setEnabled(false);
			} else {
				viewHolder.btn_choose.setEnabled(true);
			}
			return convertView;
		}
	}

	class ViewHolder { // 优化机顶盒ADAPTER控件对象的载体
		LinearLayout ll_added_stb_item;
		LinearLayout ll_dev_type;
		LinearLayout ll_dev_id;
		LinearLayout ll_choose;
		TextView tv_dev_name;
		TextView tv_dev_type;
		TextView tv_dev_id;
		Button btn_choose;

	}
}
