/*
 * Scans for nearby Bluetooth LE devices, lists them and lets the user pick one, either to carry on
 * adding it as a device (mode 10) or to open a data screen for a supported scale or blood pressure
 * meter (mode 11). configBle creates the wrapper whose scan callback feeds handleFoundDevice. That
 * method posts each device to DeviceListAdapter.addDevice on the UI thread, which keeps the
 * adapter's list and the activity's _BTDevList in the same sorted order and posts a count event
 * for the header. Each onResume restarts scanning with a fresh adapter, and onStop stops it.
 * Connection results and Bluetooth shutdown arrive through the onEventMainThread handlers.
 */
package com.yf.qinkeshi.activity.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.spinkit.SpinKitView;
import com.spinkit.SpriteFactory;
import com.spinkit.Style;
import com.spinkit.sprite.Sprite;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.activity.dm.AddDeviceActivity;
import com.yf.qinkeshi.activity.dm.AllAddedQksDevActivity;
import com.yf.qinkeshi.common.MyApp;
import com.yf.qinkeshi.common.ObjPools;
import com.yf.qinkeshi.common.bluetooth.BleWrapper;
import com.yf.qinkeshi.common.bluetooth.BleWrapperUiCallbacks;
import com.yf.qinkeshi.domain.ConcernPerson;
import com.yf.qinkeshi.domain.Device;
import com.yf.qinkeshi.event.BleMsgEvent;
import com.yf.qinkeshi.event.BlueParamsEvent;
import com.yf.qinkeshi.event.BluetoothConfigEvent;
import com.yf.qinkeshi.event.BluetoothDevNumEvent;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.view.NormalDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 蓝牙一级处理界面
 */
public class BluetoothActivity extends BaseActivity {
    @FindView(R.id.listv_bluetooth)
    private ListView listv_bluetooth;
    @FindView(R.id.tv_bt_num)
    private TextView tv_bt_num;
    @FindView(R.id.btn_bt_next_step)
    private Button btn_bt_next_step;
    @FindView(R.id.spin_kit)
    private SpinKitView spin_kit;
    @FindView(R.id.ll_back)
    private LinearLayout ll_back;
    @FindView(R.id.tv_added_device)
    private TextView tv_added_device;
    @FindView(R.id.tv_bt_info)
    private TextView tv_bt_info;
    @FindView(R.id.tv_bluetooth_title)
    private TextView tv_bluetooth_title;
    /**
     * Owns the Bluetooth LE connection for this screen; it is closed and re-initialized on every
     * scan and disconnected and closed only when the activity is finishing.
     */
    private BleWrapper _bleWrapper = null;
    /**
     * A single event instance, reused for every device count posted by addDevice.
     */
    private BluetoothDevNumEvent _btDevNumEvent;

    private DeviceListAdapter _BLEdevicesListAdapter = null;
    /**
     * Mirrors the adapter's device list in the same order, so list positions from item clicks
     * index straight into it; it is cleared on each resume.
     */
    private ArrayList<BluetoothDevice> _BTDevList;
    private NormalDialog _dialog = null;
    private BlueParamsEvent _btParamsEvent;
    private String _BTName = null;
    private String _BTMac = null;
    private String _devType = null;
    /**
     * The row currently highlighted, so the next selection can reset its background.
     */
    private View _oldView = null;
    private String _cpId;//成员id
    private String _cpName;//成员名字
    private boolean _isQuickAdd;//标记是否快速添加
    /**
     * Screen mode from the "bt_type" extra: 10 selects a device for adding, 11 hands it to a data
     * screen; other values leave the layout as in mode 10 and make item clicks do nothing.
     */
    private int _btType = 10;
    private Gson _gson = null;
    private String _btDev = null;
    private ConcernPerson _concernPerson;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // configBle runs before the extras are read, so a disabled adapter triggers the enable
        // request at once; initWidget must run before onResume, because onResume uses _BTDevList.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);
        configBle();//初始化蓝牙
        //获取参数
        _devType = getIntent().getStringExtra("device_type");
        _isQuickAdd = getIntent().getBooleanExtra("quick_add_device", false);
        _cpId = getIntent().getStringExtra("cpId");
        _cpName = getIntent().getStringExtra("cpName");

        _btType = getIntent().getIntExtra("bt_type", 10);
        _concernPerson = getIntent().getParcelableExtra("concern_person");

        changeLayoutByBtType(_btType);

        _gson = ObjPools.getGson();
        initWidget();
        clickListener();
        touchListener();
        itemClickListener();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (_dialog != null) {
            _dialog.dismiss();
        }
        if (_bleWrapper != null) {
            _bleWrapper.stopScanning();
        }
        if (_BLEdevicesListAdapter != null) {
            _BLEdevicesListAdapter.clearList();
        }
        // Scanning stops on every stop, but the connection is released only when leaving for good,
        // so returning from a started screen can rescan with the same wrapper.
        if (isFinishing() && _bleWrapper != null) {
            _bleWrapper.disconnect();
            _bleWrapper.close();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both lists must start empty together, since addDevice checks for duplicates only in the
        // fresh adapter's list and would otherwise let _BTDevList and the adapter fall out of
        // step.
        _BTDevList.clear();
        scanBLEDev(listv_bluetooth);
        tv_bt_num.setText(R.string.no_device_found);
        tv_bt_info.setText("");
    }

    public void onEventMainThread(BluetoothDevNumEvent event) {
        // Builds the header from two string resources around the count, e.g. with 3 devices:
        // discover + "3" + count_of_device.
        tv_bt_num.setText(getResources().getString(R.string.discover) + event.getDevNum() + getResources().getString(R.string.count_of_device));
    }

    // 连接蓝牙状态
    public void onEventMainThread(BluetoothConfigEvent event) {
        if (event.isConntected()) {
            // A connection counts only when the wrapper already has cached services; if it
            // connected without them, nothing is opened, but the dialog is still dismissed.
            if (_bleWrapper.getCachedServices() != null) {// 获取服务成功
                _btParamsEvent.set_bleWrapper(_bleWrapper);
                // Sticky posting keeps the event, with the live wrapper, available to
                // SetBTdevInfoActivity after it starts.
                EventBus.getDefault().postSticky(_btParamsEvent);
                startActivity(new Intent(BluetoothActivity.this, SetBTdevInfoActivity.class));
            }
        } else {
            T.showShort(getApplicationContext(), R.string.fail_connect_ble);
        }
        _dialog.dismiss();
    }

    /**
     * 监听蓝牙状态改变通知
     * @param event
     */
    public void onEventMainThread(BleMsgEvent.BtCloseEvent event) {
        // Bluetooth was turned off, so the screen closes instead of showing a stale list.
        finish();
    }

    /**
     * 初始化蓝牙服务
     */
    private void configBle() {
        // Only uiDeviceFound is overridden; every other callback keeps the Null default.
        _bleWrapper = new BleWrapper(this, new BleWrapperUiCallbacks.Null() {
            @Override
            public void uiDeviceFound(final BluetoothDevice device, final int rssi,
                                      final byte[] scanRecord) {
                handleFoundDevice(device, rssi, scanRecord);
            }
        });
        if (!_bleWrapper.isBtEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Asks the user to turn Bluetooth on, with request code 1; no result handler reads
            // that code here.
            startActivityForResult(intent, 1);
        }
    }

    /**
     * 根据蓝牙设备类型改变Layout
     * @param btType
     */
    private void changeLayoutByBtType(int btType) {
        switch (btType) {
            case 10:
                break;
            case 11:
                // Mode 11 hides the selection info and the next step button, because tapping a row
                // dispatches to a data screen at once.
                tv_bluetooth_title.setVisibility(View.GONE);
                tv_bt_info.setVisibility(View.GONE);
                btn_bt_next_step.setVisibility(View.GONE);
                break;
        }
    }

    private void initWidget() {
        _btParamsEvent = new BlueParamsEvent();
        _dialog = new NormalDialog(this);//加载提示框初始化
        _btDevNumEvent = new BluetoothDevNumEvent();//蓝牙发现个数通知events
        _BTDevList = new ArrayList<BluetoothDevice>();

        // Picks the spinner animation by enum position, so it changes if Style's constants are
        // reordered.
        Sprite circleIndeterminate = SpriteFactory.create(Style.values()[2]);//提示
        spin_kit.setIndeterminateDrawable(circleIndeterminate);
    }

    private View.OnClickListener clickListen = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            Intent intent = null;
            switch (viewId) {
                case R.id.btn_bt_next_step:// 下一步，添加设备
                    // Both a device type from the extras and a tapped device are required before
                    // going on.
                    if (EcsStringUtils.isNullorWhiteSpace(_devType) ||
                            EcsStringUtils.isNullorWhiteSpace(_BTMac)) {
                        T.showShort(getApplicationContext(), R.string.no_device_selected);
                        return;
                    }
                    // Also checks the on-screen selection text, which onResume clears, so a
                    // selection made before a pause has to be made again.
                    if (EcsStringUtils.isNullorWhiteSpace(tv_bt_info.getText().toString().trim())) {
                        T.showShort(getApplicationContext(), R.string.no_device_selected);
                        return;
                    }

                    intent = new Intent(getApplicationContext(), AddDeviceActivity.class);
                    if (_BTName != null) {
                        // Spaces are removed from the name, e.g. "My Scale" becomes "MyScale".
                        intent.putExtra("bluetooth_name", _BTName.replace(" ", ""));
                    }
                    // The MAC is sent without separators, e.g. "AA:BB:CC:DD:EE:FF" becomes
                    // "AABBCCDDEEFF".
                    intent.putExtra("bluetooth_mac", _BTMac.trim().replace(":", ""));
                    intent.putExtra("device_add_mode", "auto");
                    intent.putExtra("device_type", _devType);
                    intent.putExtra("quick_add_device", _isQuickAdd);
                    intent.putExtra("cpId", _cpId);
                    intent.putExtra("cpName", _cpName);
                    intent.putExtra("add_device_type", 2);
                    startActivity(intent);
                    // Set after starting the add screen, as a global flag on MyApp.
                    MyApp._addDevType = 1;

                    break;
                case R.id.tv_added_device://已添加设备列表
                    intent = new Intent(BluetoothActivity.this, AllAddedQksDevActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_back:// 退出当前activity
                    BluetoothActivity.this.finish();
                    break;
            }
        }
    };

    private View.OnTouchListener touchListen = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    action(v, 0.95f);
                    break;
                case MotionEvent.ACTION_UP:
                    action(v, 1f);
                    break;
            }
            // Returning false lets the click listener still receive the tap after the scale
            // effect.
            return false;
        }
    };

    private void clickListener() {
        btn_bt_next_step.setOnClickListener(clickListen);
        ll_back.setOnClickListener(clickListen);
        tv_added_device.setOnClickListener(clickListen);
    }

    private void touchListener() {
        btn_bt_next_step.setOnTouchListener(touchListen);
    }

    /**
     * 蓝牙设备点击事件
     */
    private AdapterView.OnItemClickListener itemClickListen = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // A null name is replaced by the unknown_device string, so later code, including the
            // String switch in dispatchBluetoothDev, never sees null.
            _BTName = _BTDevList.get(position).getName() == null ? getResources().getString(R.string.unknown_device) : _BTDevList.get(position).getName();
            _BTMac = _BTDevList.get(position).getAddress();
            switch (_btType) {
                case 10:
                    tv_bt_info.setText(_BTName + " : " + _BTMac);

                    // The first selection has no earlier row; after that, the earlier row's
                    // background is cleared before the new one is highlighted.
                    if (_oldView == null) {
                        _oldView = view;
                    } else {
                        _oldView.setBackgroundColor(0);
                    }
                    view.setBackgroundResource(R.drawable.btn_style_no);
                    _oldView = view;
                    break;
                case 11:
                    //调度
                    dispatchBluetoothDev(_BTName, _BTDevList.get(position));
                    break;
            }
        }

    };

    /**
     * 设备长按进行连接
     */
    private AdapterView.OnItemLongClickListener itemLongClickListen = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            _bleWrapper.connect(_BTDevList.get(position).getAddress().toUpperCase());
            _dialog.showLoadingDialog2();
            return true;
        }
    };

    private void itemClickListener() {
        listv_bluetooth.setOnItemClickListener(itemClickListen);
    }

    /**
     * 意图调度
     * @param btName
     * @param briefcaseDevice
     */
    private void dispatchBluetoothDev(String btName, BluetoothDevice briefcaseDevice) {
        // Matches the advertised name exactly; a supported name is accepted only when it also
        // matches the device type passed in, otherwise a toast is shown.
        switch (btName) {
            case "YoHealth":// 蓝牙秤
                if (Device.BLEScale.class.getSimpleName().equals(_devType)) {
                    Intent intent = new Intent(this, NBleScaleDataActivity.class);
                    intent.putExtra("bluetooth_device", briefcaseDevice);
                    intent.putExtra("concern_person", _concernPerson);
                    startActivity(intent);
                } else {
                    T.showShort(getApplicationContext(), getResources().getString(R.string.no_support_near_operate));
                }
                break;
            case "Yuwell BP-YE650A":// 血压计
                if (Device.Hamnatodynamometer.class.getSimpleName().equals(_devType)) {
                    Intent intent = new Intent(this, NBleBpDataActivity.class);
                    intent.putExtra("bluetooth_device", briefcaseDevice);
                    startActivity(intent);
                }else {
                    T.showShort(getApplicationContext(), getResources().getString(R.string.no_support_near_operate));
                }
                break;
            default:
                T.showShort(getApplicationContext(), getResources().getString(R.string.no_support_near_operate));
                break;
        }
    }

    // 按钮按下缩放效果
    private void action(View v, float size) {
        // Only the next step button is scaled; any other view is left as it is.
        int viewId = v.getId();
        switch (viewId) {
            case R.id.btn_bt_next_step:
                btn_bt_next_step.setScaleX(size);
                btn_bt_next_step.setScaleY(size);
                break;
            default:
                return;
        }
    }

    private void scanBLEDev(ListView listView) {
        // Closing before initializing gives each resume a freshly set up wrapper.
        _bleWrapper.close();
        _bleWrapper.initialize();
        // A new, empty adapter is created for each scan; it must exist before startScanning, since
        // found devices go straight into it.
        _BLEdevicesListAdapter = new DeviceListAdapter(this);
        listView.setAdapter(_BLEdevicesListAdapter);
        _bleWrapper.startScanning();
    }

    private void handleFoundDevice(final BluetoothDevice device,
                                   final int rssi, final byte[] scanRecord) {
        try {
            // The scan callback hands devices over here; adding on the UI thread keeps the list
            // changes and notifyDataSetChanged together on the thread that draws the list.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _BLEdevicesListAdapter.addDevice(device, rssi, scanRecord);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the scanned devices shown in the list, along with their signal strength and scan
     * record.
     */
    public class DeviceListAdapter extends BaseAdapter {
        private ArrayList<BluetoothDevice> mDevices;
        private ArrayList<byte[]> mRecords;
        private ArrayList<Integer> mRSSIs;
        private LayoutInflater mInflater;
        String currentName;
        String nextName;

        public DeviceListAdapter(Activity c) {
            super();
            mDevices = new ArrayList<>();
            mRecords = new ArrayList<>();
            mRSSIs = new ArrayList<>();
            mInflater = c.getLayoutInflater();
        }

        public synchronized void addDevice(BluetoothDevice device, int rssi, byte[] record) {
            // Duplicate reports of the same device during a scan are ignored; BluetoothDevice
            // equality is by address.
            if (!mDevices.contains(device)) {// 判断是否包含该蓝牙设备
                /** 重新构造蓝牙设备集合并进行排序 */
                if (device.getName() != null && !"".equals(device.getName())) {
                    // A named device goes in at the front, then one swap pass moves it down while
                    // its name sorts lower than the next one, so named devices stay in descending
                    // order ahead of all unnamed ones.
                    _BTDevList.add(0, device);
                    /** 降序排列 */
                    for (int j = 0; j < _BTDevList.size() - 1; j++) {
                        // Because unnamed devices always sit after named ones and the pass stops
                        // at the first unnamed neighbour, currentName is never null here.
                        currentName = _BTDevList.get(j).getName();
                        nextName = _BTDevList.get(j + 1).getName();

                        if (nextName == null || "".equals(nextName)) {
                            break;
                        }

                        // Example: [C, A, unnamed] plus B gives [B, C, A, unnamed]; B<C swaps to
                        // [C, B, A, unnamed]; B vs A leaves it; A vs unnamed stops, ending as [C,
                        // B, A, unnamed].
                        if (currentName.compareTo(nextName) < 0) {
                            Collections.swap(_BTDevList, j, j + 1);
                        }
                    }

                } else {
                    // Unnamed devices are appended in arrival order after the named ones.
                    _BTDevList.add(_BTDevList.size(), device);
                }
                /** 重新构造蓝牙设备集合并进行排序 */
                if (device.getName() != null && !"".equals(device.getName())) {
                    mDevices.add(0, device);
                    /** 降序排列 */
                    for (int j = 0; j < mDevices.size() - 1; j++) {
                        currentName = mDevices.get(j).getName();
                        nextName = mDevices.get(j + 1).getName();

                        if (nextName == null || "".equals(nextName)) {
                            break;
                        }

                        if (currentName.compareTo(nextName) < 0) {
                            Collections.swap(mDevices, j, j + 1);
                        }
                    }
                } else {
                    mDevices.add(mDevices.size(), device);
                }

                // RSSI values and scan records are appended in arrival order, not in the sorted
                // device order.
                mRSSIs.add(rssi);
                mRecords.add(record);

                /** 添加蓝牙设备数量 */
                _btDevNumEvent.setDevNum(mDevices.size());

                // Refreshes the list, then reports the new total so the header count follows it.
                _BLEdevicesListAdapter.notifyDataSetChanged();
                EventBus.getDefault().post(_btDevNumEvent);
            }
        }

        public BluetoothDevice getDevice(int position) {
            return mDevices.get(position);
        }

        /**
         * Clears only the adapter's own lists; onResume clears _BTDevList separately.
         */
        public void clearList() {
            mDevices.clear();
            mRSSIs.clear();
            mRecords.clear();
        }

        @Override
        public int getCount() {
            return mDevices.size();
        }

        @Override
        public Object getItem(int i) {
            return getDevice(i);
        }

        @Override
        public long getItemId(int i) {
            // Rows have no stable id, so the position is used.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            FieldReferences viewRef;
            // Inflated rows keep their two text views in the tag, so recycled rows skip the
            // lookups.
            if (view == null) {
                view = mInflater.inflate(R.layout.activity_scanning_item, null);
                viewRef = new FieldReferences();
                viewRef.deviceAddress = (TextView) view.findViewById(R.id.deviceAddress);
                viewRef.deviceName = (TextView) view.findViewById(R.id.deviceName);
                view.setTag(viewRef);
            } else {
                viewRef = (FieldReferences) view.getTag();
            }
            BluetoothDevice device = mDevices.get(position);
            final String deviceName = device.getName();
            final String deviceAddress = device.getAddress();

            // A null or empty name shows the literal "Unknown Device", unlike the resource string
            // used when a row is tapped.
            String oneLineDescription = (deviceName != null && deviceName
                    .length() > 0) ? deviceName : "Unknown Device";
            viewRef.deviceName.setText(oneLineDescription);
            viewRef.deviceAddress.setText(deviceAddress);
            return view;
        }

        private class FieldReferences {
            TextView deviceAddress;
            TextView deviceName;
        }
    }
}
