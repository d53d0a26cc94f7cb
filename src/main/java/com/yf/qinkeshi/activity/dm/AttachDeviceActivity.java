/*
 * Lists the terminal devices that can still be bound to one concern person (cp) and binds the
 * chosen ones to it. On resume the device list comes from the server on a worker thread, or from
 * the cached copy when there is no network. The list is filtered by the cp's already-bound device
 * types and device IDs, then shown through an adapter that reads the shared _deviceList. Taps
 * change two selection sets, and the OK button sends the selection as an "attach" request. Results
 * return as EventBus events handled on the main thread, and a successful bind updates the local cp
 * record before the screen closes.
 */
package com.yf.qinkeshi.activity.dm;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.common.CpManager;
import com.yf.qinkeshi.common.DeviceManager;
import com.yf.qinkeshi.common.ECSService2;
import com.yf.qinkeshi.common.ObjPools;
import com.yf.qinkeshi.domain.ConcernPerson;
import com.yf.qinkeshi.domain.DevIdTypeMap;
import com.yf.qinkeshi.domain.Device;
import com.yf.qinkeshi.domain.DeviceInfo;
import com.yf.qinkeshi.event.DeviceOptionsEvent;
import com.yf.qinkeshi.event.NetStateChangeEvent;
import com.yf.qinkeshi.event.RefreshAdapterEvent;
import com.yf.qinkeshi.event.SearchDevDataEvent;
import com.yf.qinkeshi.iaparam.BgsRetCode;
import com.yf.qinkeshi.iaparam.ECSParam;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.ByteUtils;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.JacksonUtil;
import com.yf.qinkeshi.util.SharedPreUtil;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.NormalDialog;
import com.yf.qinkeshi.view.PullRefreshLayout.PullRefreshLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * 设备绑定到被监护人的界面
 */
public class AttachDeviceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Held so the adapter, dialog and inflater can use the activity as their context.
     */
    private Context _context;
    /**
     * Shared by the adapter and the filtering helpers; it is replaced on every reload, so the
     * adapter always reads this field rather than keeping its own copy.
     */
    private List<DeviceInfo> _deviceList = new ArrayList<DeviceInfo>();
    /**
     * Not refreshed directly; the code posts a RefreshAdapterEvent and the main-thread handler
     * calls notifyDataSetChanged.
     */
    private AttachDeviceAdapter attachDevAdapter;
    @FindView(R.id.lv_added_dev)
    private ListView lv_added_dev;

    /**
     * Devices the user has ticked; cleared in onResume, so a selection does not outlive a pause.
     */
    private HashSet<DeviceInfo> _selectedDeviceSet = new HashSet<DeviceInfo>();
    // 已选设备的类型
    private HashSet<String> _selectedDevTypeSet = new HashSet<String>();
    //cp已有设备类型（即已经和cp绑定的设备类型）
    private ArrayList<String> _attachedDevTypeList = new ArrayList<String>();
    /**
     * Both cp fields come from the intent, are sent in the attach request and are passed on when
     * jumping to the add-device screen.
     */
    private String _cpId;
    private String _cpName;

    //添加设备按钮
    @FindView(R.id.btn_add_dev)
    private Button btn_add_dev;
    //是否显示添加设备按钮
    private boolean _showAddDevBtn = false;

    @FindView(R.id.tv_jump_add_dev)
    private TextView tv_jump_add_dev;

    /**
     * Loading dialog shown while the attach request runs and dismissed when its result event
     * arrives.
     */
    private NormalDialog addload_dialog;

    @FindView(R.id.refresh_layout)
    private PullRefreshLayout refresh_layout;

    private Gson _gson = ObjPools.getGson();

    /**
     * Read from shared preferences with the current session ID as key; UpdateLocalCpTask passes it
     * when updating the local cp table.
     */
    private String _uid = null;

    /**
     * Device IDs passed in the "devIds" extra; removeExistDevId hides these from the list, and a
     * null value means no ID filtering.
     */
    private ArrayList<String> _devIds = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the annotated views are used in initWidget.
        setContentView(R.layout.activity_attach_device);
        _context = this;

        //根据当前session ID获取用户ID
        _uid = SharedPreUtil.getInstance(
                getApplicationContext()).getString(LoginActivity.getSessionId());
        // Any of these extras may be absent; the two lists then stay null, and the filters treat
        // null as "filter nothing".
        _attachedDevTypeList = getIntent().getStringArrayListExtra("cp_attached_dev_type");
        _cpId = getIntent().getStringExtra("cpId");
        _devIds = getIntent().getStringArrayListExtra("devIds");
        _cpName = getIntent().getStringExtra("cpName");
        _showAddDevBtn = getIntent().getBooleanExtra("show_add_dev_btn", false);
        initWidget();
    }

    private void initWidget() {
        new TitleBuilderUtil(this, R.id.cp_attach_dev_title_bar)
                .setLeftImageView(R.drawable.b_left)
                .setMidTitle(getResources().getString(R.string.bind_device))
                .setLeftOnclickListener(this)
                .setRightText(getResources().getString(R.string.OK))
                .setRightOnclickListener(this);

		//是否显示添加按钮
        if (_showAddDevBtn) {
            // Only here does the button get this activity as its click listener; when hidden it
            // has none.
            btn_add_dev.setVisibility(View.VISIBLE);
            btn_add_dev.setOnClickListener(this);
        } else {
            btn_add_dev.setVisibility(View.GONE);
        }

        //加载设备Loading
        addload_dialog = new NormalDialog(_context,
                getResources().getString(R.string.bind_device_now),
                null, null, null);

        attachDevAdapter = new AttachDeviceAdapter();
        lv_added_dev.setAdapter(attachDevAdapter);
        // Row taps go to the selection listener defined near the end of the class.
        lv_added_dev.setOnItemClickListener(listener);

		//刷新布局
        refresh_layout.setRefreshStyle(3);
        refresh_layout.setDurations(1000, 0);
        // A pull-to-refresh always reloads from the server, whatever the network state; the result
        // reaches the DevInfoListEvent handler.
        refresh_layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new GetDevListThread().start();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Selections reset on every resume because the list is reloaded below and may no longer
        // hold the old entries.
        _selectedDevTypeSet.clear();
        _selectedDeviceSet.clear();
        // Registration is checked first because onResume can run again; onPause unregisters, so
        // events are handled only while this screen is in the foreground.
        if (!EventBus.getDefault().isRegistered(this)) {
            super.registerSticky();
        }
		//判断当前网络状态
        if (getNetState(this) == 0) {	//无网络
            // A network state of 0 means offline, so the last list cached by GetDevListThread is
            // used instead.
            getDevInfoListFromSP();
        } else {
            //有网络的情况下，开启线程获取设备信息列表
            new GetDevListThread().start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reads the list cached under "all_cp_dev_info" and applies the same two filters as the online
     * path.
     */
    private void getDevInfoListFromSP() {
        ArrayList<DeviceInfo> sp2DevInfoList = DeviceManager.getDevInfoListFromSP(this,
                "all_cp_dev_info");

		//未获取到终端设备
        if (sp2DevInfoList == null) {
            T.showShort(getApplicationContext(), R.string.no_device);
            // A missing cache empties the list, so the adapter shows no rows after the refresh
            // event below.
            _deviceList.clear();
        } else {    //获取到终端设备
            // Order matters: removeAttachedDevType stores the list into _deviceList, and
            // removeExistDevId then reads that field.
            removeAttachedDevType(sp2DevInfoList);
            _deviceList = removeExistDevId();
        }
        EventBus.getDefault().post(new RefreshAdapterEvent());
    }

    // 将已经添加的设备类型去除
    private void removeAttachedDevType(List<DeviceInfo> deviceInfoList) {
        // The given list becomes _deviceList and is filtered in place, so the caller's list loses
        // the removed entries too.
        _deviceList = deviceInfoList;
        if (_attachedDevTypeList == null) {
            return;
        }
        Iterator<DeviceInfo> iterator = _deviceList.iterator();
        while (iterator.hasNext()) {
            DeviceInfo devInfo = iterator.next();
            // Example: attached types ["A"] and devices [d1:A, d2:B, d3:B] leave [d2, d3];
            // removeExistDevId with devIds ["d2"] then leaves [d3].
            if (_attachedDevTypeList.contains(devInfo.type)) {
                iterator.remove();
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
                // Checked before anything else so an offline tap shows a message and sends no
                // request.
                if (getNetState(_context) == 0) {
                    T.showShort(getApplicationContext(), R.string.net_broken_please_check_and_try_again);
                    return;
                }

                if (_selectedDeviceSet.size() == 0) {
                    T.showShort(getApplicationContext(), R.string.no_device_selected);
                    return;
                }
                addload_dialog.showLoadingDialog2();

                // Each selected device becomes a (devId, type) pair, and the list is sent as one
                // Gson JSON string; HashSet order means the pairs have no fixed order.
                List<DevIdTypeMap> devIdTypeMapList = new ArrayList<DevIdTypeMap>();
                for (DeviceInfo devInfo : _selectedDeviceSet) {
                    DevIdTypeMap map = new DevIdTypeMap(devInfo.devId, devInfo.type);
                    devIdTypeMapList.add(map);
                }
                String devIdTypeMapJson = _gson.toJson(devIdTypeMapList);

                attachDevToCp(devIdTypeMapJson);
                break;

            case R.id.btn_add_dev:
                //跳转到添加设备界面
				Intent intent = new Intent(this, DeviceManagerActivity.class);
                intent.putExtra("quick_add_device", true);
                intent.putExtra("cpId", _cpId);
                intent.putExtra("cpName", _cpName);
                startActivity(intent);
                // This screen closes right after starting the add-device screen, so it does not
                // stay on the back stack.
                finish();
                break;
        }
    }

    /**
     * Builds an "attach" request for the current session and cp and runs it on DeviceManager's
     * worker thread; the reply returns as a DevOptResultEvent.
     */
    private void attachDevToCp(String devIdTypeMapJson) {
        ECSParam.SetDeviceToConcernPerson setDeviceToCpInfo = new ECSParam.SetDeviceToConcernPerson();
        setDeviceToCpInfo.setSessionId(LoginActivity.getSessionId());
        setDeviceToCpInfo.setDevIdTypeMapJson(devIdTypeMapJson);
        setDeviceToCpInfo.setCpId(_cpId);
        setDeviceToCpInfo.setCpName(_cpName);
        setDeviceToCpInfo.setOperator("attach");
        // Returns at once; the loading dialog shown in onClick stays up until the result handler
        // dismisses it.
        new DeviceManager.UpdateCpDeviceAttachStateThread(setDeviceToCpInfo).start();
    }

    public void onEventMainThread(DeviceOptionsEvent.DevOptResultEvent event) {
		//取消loading
        if (addload_dialog.dialog != null && addload_dialog.dialog.isShowing()) {
            addload_dialog.dismiss();
        }

        BgsRetCode bgsRetCode = event.getBgsRetCode();
        ECSParam.SetDeviceToConcernPerson devOptInfo = event.getDevOptInfo();
		
        // Only "attach" results are handled; results for any other operator are ignored apart from
        // closing the dialog.
        if ("attach".equals(devOptInfo.getOperator())) {
			//获取绑定是否成功
            if (bgsRetCode == null) {
                T.showShort(getApplicationContext(), R.string.bind_fail);
                return;
            }
            String retCode = bgsRetCode.getRetCode();
            if ("fail".equals(retCode)) {
                T.showShort(getApplicationContext(), R.string.bind_fail);
            } else if ("success".equals(retCode)) {
                T.showShort(getApplicationContext(), R.string.bind_success);
                ConcernPerson cp = new ConcernPerson();
                cp.setCid(devOptInfo.getCpId());
                cp.setConcernPersonName(devOptInfo.getCpName());
                // The server's retValue is stored as the cp's device JSON; a blank value becomes
                // "[]" so the stored field always holds a JSON array.
                String devIdTypeMapJson = bgsRetCode.getRetValue();
                if (EcsStringUtils.isNullorWhiteSpace(devIdTypeMapJson)) {
                    devIdTypeMapJson = "[]";
                }
                cp.setDevId(devIdTypeMapJson);

				//更新CP表中绑定设备数据
                new UpdateLocalCpTask().execute(cp);
            } else {
                T.showShort(getApplicationContext(), R.string.bind_fail);
            }
        }
    }

    public void onEventMainThread(RefreshAdapterEvent event) {
        attachDevAdapter.notifyDataSetChanged();
        // The "go add a device" hint changes only while online; offline its visibility stays as it
        // was.
        if (getNetState(this) != 0) {
            if (_deviceList == null || _deviceList.size() == 0) {
                tv_jump_add_dev.setVisibility(View.VISIBLE);
            } else {
                tv_jump_add_dev.setVisibility(View.GONE);
            }
        }
    }

    public void onEventMainThread(DeviceOptionsEvent.DevInfoListEvent event) {
        // All device-list replies share this event type, so those aimed at another activity name
        // are ignored.
        if (!AttachDeviceActivity.class.getSimpleName().equals(event.getTargetAct())) {
            return;
        }
        ArrayList<DeviceInfo> deviceInfoList = event.getDevInfoList();
        // A null list is how GetDevListThread reports a failed request, shown as a network error.
        if (deviceInfoList != null) {
            removeAttachedDevType(deviceInfoList);
            _deviceList = removeExistDevId();
            EventBus.getDefault().post(new RefreshAdapterEvent());
        } else {
            T.showShort(getApplicationContext(), R.string.err_net);
        }
    }

    /**
     * 去除_devIds中已绑定的设备，剩下显示绑定设备界面的设备列表
     */
    private List<DeviceInfo> removeExistDevId() {
        if (_devIds == null) {
            return _deviceList;
        }
        List<DeviceInfo> resultDeviceList = null;
        resultDeviceList = new ArrayList<>();
        for (DeviceInfo deviceInfo : _deviceList) {
            if (!_devIds.contains(deviceInfo.getDevId())) {
                resultDeviceList.add(deviceInfo);
            }
        }
        return resultDeviceList;
    }

    @Override
    public void onEventMainThread(NetStateChangeEvent event) {
        super.onEventMainThread(event);
        if (getNetState(this) == 0) {
            getDevInfoListFromSP();
        } else {
            new GetDevListThread().start();
        }
    }

    /**
     * Updates the local cp table off the main thread, then posts SearchDevDataEvent and closes
     * this screen.
     */
    class UpdateLocalCpTask extends AsyncTask<ConcernPerson, Void, Void> {

        @Override
        protected Void doInBackground(ConcernPerson... params) {
            // Only the first argument is used; the devId passed holds the device JSON set in the
            // result handler.
            CpManager.updateLocalCpAfterBindDev(_uid, params[0].getCid(), params[0].getDevId());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            EventBus.getDefault().post(new SearchDevDataEvent());
            finish();
        }

    }

    class AttachDeviceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null or empty list gives zero rows, so the other adapter methods are called only
            // with valid positions.
            if (_deviceList == null || _deviceList.size() == 0) {
                return 0;
            }
            return _deviceList.size();
        }

        @Override
        public Object getItem(int position) {
            if (_deviceList == null || _deviceList.size() == 0) {
                return null;
            }
            return _deviceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            if (_deviceList == null || _deviceList.size() == 0) {
                return 0;
            }
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows keep their holder in the view tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(_context).inflate(
                        R.layout.added_stb_list_item, null);
                holder = new ViewHolder();
                holder.ll_added_stb_item = (LinearLayout) convertView
                        .findViewById(R.id.ll_added_stb_item);
                holder.ll_dev_type = (LinearLayout) convertView
                        .findViewById(R.id.ll_dev_type);
                holder.ll_dev_id = (LinearLayout) convertView
                        .findViewById(R.id.ll_dev_id);
                holder.ll_choose = (LinearLayout) convertView
                        .findViewById(R.id.ll_choose);
                holder.tv_dev_name = (TextView) convertView
                        .findViewById(R.id.tv_dev_name);
                holder.tv_dev_type = (TextView) convertView
                        .findViewById(R.id.tv_dev_type);
                holder.tv_dev_id = (TextView) convertView
                        .findViewById(R.id.tv_dev_id);
                holder.btn_choose = (Button) convertView
                        .findViewById(R.id.btn_choose);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DeviceInfo deviceInfo = _deviceList.get(position);
            holder.tv_dev_name.setText(deviceInfo.getName());
            holder.tv_dev_type.setText(DeviceManager.getCNDevType(deviceInfo.getType()));
            //显示设备mac，没有mac时显示设备ID
            String gbk18gatewayMac = ByteUtils.bytes2Len12Mac(deviceInfo.getMac());
            if (EcsStringUtils.isNullorWhiteSpace(gbk18gatewayMac)) {
                gbk18gatewayMac = deviceInfo.getDevId();
            }
            holder.tv_dev_id.setText(gbk18gatewayMac);

            // Selected devices show a disabled choose button, and this marker is redrawn on each
            // refresh after a tap.
            if (_selectedDeviceSet.contains(deviceInfo)) {
                holder.btn_choose.setEnabled(false);
            } else {
                holder.btn_choose.setEnabled(true);
            }
            return convertView;
        }
    }

    /**
     * Caches row child views; only the three text views and the button are set in getView.
     */
    class ViewHolder {
        LinearLayout ll_added_stb_item;
        LinearLayout ll_dev_type;
        LinearLayout ll_dev_id;
        LinearLayout ll_choose;
        TextView tv_dev_name;
        TextView tv_dev_type;
        TextView tv_dev_id;
        Button btn_choose;
    }

    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The item comes from the adapter at the tapped position, so it is the current
            // _deviceList entry.
            DeviceInfo targetDevice = (DeviceInfo) parent.getAdapter().getItem(
                    position);
            String targetDevType = targetDevice.type;

            // A device's first type is always accepted. A further device of an already chosen type
            // is added only if that type is a key of Device.allowMultiBindDeviceMap. Clicking a
            // chosen device unselects it and drops its type from _selectedDevTypeSet once no other
            // chosen device has that type.
            if (_selectedDevTypeSet.contains(targetDevType)) {  //已选过该类型的设备
                if (_selectedDeviceSet.contains(targetDevice)) {
                    _selectedDeviceSet.remove(targetDevice);
                    boolean typeStillSelected = false;
                    // Scans all remaining selections, because another selected device may share
                    // the removed device's type.
                    for (DeviceInfo selected : _selectedDeviceSet) {
                        if (TextUtils.equals(targetDevType, selected.type)) {
                            typeStillSelected = true;
                        }
                    }
                    if (!typeStillSelected) {
                        _selectedDevTypeSet.remove(targetDevType);
                    }
                } else {
                    if (Device.allowMultiBindDeviceMap.containsKey(targetDevType)) {
                        _selectedDeviceSet.add(targetDevice);
                    } else {
                        T.showShort(getApplicationContext(), R.string.bind_one);
                    }
                }
            } else {
                _selectedDeviceSet.add(targetDevice);
                _selectedDevTypeSet.add(targetDevType);
            }
            // Redraws the rows so each button's enabled state matches the new selection.
            EventBus.getDefault().post(new RefreshAdapterEvent());
        }
    };

    /**
     * Runs the blocking server call away from the main thread and reports only through a
     * DevInfoListEvent.
     */
    class GetDevListThread extends Thread {
        @Override
        public void run() {
            getDevList();

        }

        private void getDevList() {
            String jsonStr = ECSService2.getUserCpDevList(LoginActivity.getSessionId());
            RetTemplate<ArrayList<DeviceInfo>> devSNInfo;
            // The anonymous TypeReference keeps the generic type, so Jackson builds a list of
            // DeviceInfo inside RetTemplate.
            TypeReference<RetTemplate<ArrayList<DeviceInfo>>> typeRef = new TypeReference<RetTemplate<ArrayList<DeviceInfo>>>() {
            };
            try {
                devSNInfo = (RetTemplate<ArrayList<DeviceInfo>>) JacksonUtil.getObjMapperInst().readValue(
                        jsonStr, typeRef);
                if (devSNInfo == null) {
                    // A null parse result, a "fail" code or any exception posts an event with no
                    // list, which the handler shows as a network error.
                    EventBus.getDefault().post(new DeviceOptionsEvent.DevInfoListEvent(AttachDeviceActivity.class.getSimpleName()));
                } else {
                    String retCode = devSNInfo.getRetCode();
                    if ("fail".equals(retCode)) {
                        EventBus.getDefault().post(new DeviceOptionsEvent.DevInfoListEvent(AttachDeviceActivity.class.getSimpleName()));
                    } else if ("success".equals(retCode)) {
                        //拿到所有设备信息
                        ArrayList<DeviceInfo> deviceInfoList = devSNInfo.getRetValue();
                        //缓存终端信息
                        SharedPreUtil.getInstance(getApplicationContext()).putDevInfoListJson("all_cp_dev_info",
                                _gson.toJson(devSNInfo.getRetValue()));
                        // The unfiltered list is posted; the main-thread handler applies the type
                        // and ID filters.
                        EventBus.getDefault().post(new DeviceOptionsEvent.DevInfoListEvent(AttachDeviceActivity.class.getSimpleName(), deviceInfoList));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                EventBus.getDefault().post(new DeviceOptionsEvent.DevInfoListEvent(AttachDeviceActivity.class.getSimpleName()));
            }
        }
    }
}
