/*
 * Shows a device-category screen where the user picks a kind of device to add, split into five
 * four-column grids (gateways, parent-side, nursing, household, security) whose labels and icons
 * come from parallel string and drawable arrays. A tap turns the tapped label back into a Device
 * subclass simple name, and that name is the type key passed along. Some kinds open a bottom popup
 * offering automatic or manual adding, while others go straight to addManual or to a specific
 * screen. addAuto routes Bluetooth types to BluetoothActivity and addManual routes to
 * AddDeviceActivity, both forwarding the quick-add and cp extras read in onCreate. Household taps
 * first fetch camera gateways from the server on a SkipActThread, which posts EventBus events that
 * the onEventMainThread handlers turn into navigation or a toast.
 */
package com.yf.qinkeshi.activity.dm;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.activity.bluetooth.BluetoothActivity;
import com.yf.qinkeshi.activity.ri.AddRemoteDeviceActivity;
import com.yf.qinkeshi.adapter.BaseRecyclerAdapter;
import com.yf.qinkeshi.adapter.DeviceRecyclerAdapter;
import com.yf.qinkeshi.common.DeviceManager;
import com.yf.qinkeshi.common.MyApp;
import com.yf.qinkeshi.domain.Device;
import com.yf.qinkeshi.event.FinishEvent;
import com.yf.qinkeshi.event.StartActivityEvent;
import com.yf.qinkeshi.util.AppUtils;
import com.yf.qinkeshi.util.DrawableUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.DividerGridItemDecoration;
import com.yf.qinkeshi.view.FullyGridLayoutManager;
import com.zbar.lib.CaptureActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 设备管理
 */
public class DeviceManagerActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Static list built once at class load by an instance-initializer block, so MyApp.app must
     * already be set when this class is first used. The entries are localized names, so their text
     * follows the locale in effect at load time. It is exposed through getUnsupportDevList.
     */
    private static ArrayList<String> unsupportDevList = new ArrayList<String>() {
        {
            add(MyApp.app.getString(R.string.setting_dev_smart_bracelet));
            add(MyApp.app.getString(R.string.setting_dev_oximeter));
            add(MyApp.app.getString(R.string.setting_dev_bloodglucose_meter));
            add(MyApp.app.getString(R.string.setting_dev_diapers));
            add(MyApp.app.getString(R.string.setting_dev_stb));
        }
    };
    /**
     * Category keys passed as the assort argument of showPopwindow. Only ASSORT_GATEWAY and
     * ASSORT_STB change the popup's automatic option; every other key, including an empty string,
     * falls to the default auto-scan look.
     */
    private static final String ASSORT_MATTRESS = "mattress";
    private static final String ASSORT_HAMNATODYNAMOMETER = "hamnatodynamometer";
    private static final String ASSORT_NURSINGBED = "nursingBed";
    private static final String ASSORT_STB = "stb";
    private static final String TEMPERATURE_STICK = "temperatureStick";
    private static final String ASSORT_OXIMETER = "oximeter";
    private static final String ASSORT_GATEWAY = "gateway";
    private static final String ASSORT_INFRA_THERMO = "InfraThermo";
    /**
     * Set to this activity in onCreate before the grids are built, because the init methods use it
     * for the layout managers and adapters.
     */
    private Context _context;
    // =============智能网关设备================================
    private String[] intelliGatewayDevices = new String[]{
            MyApp.app.getString(R.string.setting_dev_ip_camera),
            MyApp.app.getString(R.string.setting_dev_voip_gateway),
            MyApp.app.getString(R.string.setting_dev_call_gateway)
    };

    /**
     * Icons for intelliGatewayDevices, matched by index. Both arrays hold three entries and are
     * handed together to DeviceRecyclerAdapter, while the click handler reads the name at the
     * tapped position, so their order must stay aligned.
     */
    private int[] intelliGatewayResIds = new int[]{
            R.drawable.ic_dev_camera_gateway, R.drawable.ic_dev_voip,
            R.drawable.icon_device_call_gateway_online};

    // ============家长端设备=================================
    private String[] parentsDevices = new String[]{
            MyApp.app.getString(R.string.setting_dev_stb)

    };
    /**
     * Single icon for the single parent-side device name.
     */
    private int[] parentsResIds = new int[]{
            R.drawable.ic_dev_stb
    };

    // ============护理设备=================================
    private String[] nursingDevices = new String[]{
            MyApp.app.getString(R.string.setting_dev_sleep_monitor),
            MyApp.app.getString(R.string.setting_dev_hamnatodynamometer),
            MyApp.app.getString(R.string.setting_dev_oximeter),
            MyApp.app.getString(R.string.setting_dev_nursing_bed),
            MyApp.app.getString(R.string.setting_dev_blescale),
            MyApp.app.getString(R.string.setting_dev_infra_thermo),
            MyApp.app.getString(R.string.setting_dev_ts),
    };
    /**
     * Seven icons paired by index with the seven nursingDevices names. Adding a device means
     * putting an entry in the same slot of both arrays and adding a branch to the nursing click
     * handler.
     */
    private int[] nursingResIds = new int[]{R.drawable.ic_dev_mattress,
            R.drawable.ic_dev_hamnatodynamometer, R.drawable.ic_dev_oximeter,
            R.drawable.ic_dev_nursing_bed, R.drawable.ic_dev_ble_scale,
            R.drawable.ic_dev_infra_thermo, R.drawable.ic_dev_ts,
    };

    // ============家居设备=================================
    private String[] householdApplianceDevices = new String[]{
            MyApp.app.getString(R.string.setting_dev_intelligent_lighting),
            MyApp.app.getString(R.string.setting_dev_intelligent_curtain),
            MyApp.app.getString(R.string.setting_dev_telecontrol)
    };
    /**
     * Icons for the three household entries. The household click handler picks its action by index
     * 0, 1 and 2, so reordering these arrays changes which device each tap opens.
     */
    private int[] householdApplianceResIds = new int[]{
            R.drawable.ic_dev_bulb, R.drawable.ic_dev_curtain, R.drawable.ic_dev_intelligent_remote_control
    };

    // ============安防设备=================================
    private String[] securityDevices = new String[]{
            MyApp.app.getString(R.string.setting_dev_iaqt),
            MyApp.app.getString(R.string.setting_dev_locmp),
            MyApp.app.getString(R.string.device_caller),
            MyApp.app.getString(R.string.device_smoke),
            MyApp.app.getString(R.string.setting_dev_gas_detection),
            MyApp.app.getString(R.string.setting_dev_magnetometer),
            MyApp.app.getString(R.string.dev_activity_detection),
            MyApp.app.getString(R.string.dev_retention_detection),
            MyApp.app.getString(R.string.dev_water_leakage_detection),
            MyApp.app.getString(R.string.dev_ble_positioner),
            MyApp.app.getString(R.string.setting_dev_wristband),
            MyApp.app.getString(R.string.setting_dev_millimeter_radar_wave)
    };
    /**
     * Twelve icons for the twelve security names, in the same order. The positioner slot reuses
     * the LocMP drawable.
     */
    private int[] securityResIds = new int[]{
            R.drawable.ic_dev_environment_detecting_instrument,
            R.drawable.ic_dev_locmp, R.drawable.icon_device_caller, R.drawable.ic_dev_smoke,
            R.drawable.ic_dev_gas_detection, R.drawable.ic_dev_magnetometer,
            R.drawable.ic_dev_activity_detection,
            R.drawable.ic_dev_retention_detection,
            R.drawable.ic_dev_waterleakage_detection,
            R.drawable.ic_dev_locmp, R.drawable.ic_dev_wristband, R.drawable.ic_dev_millimeter_radar_wave
    };
    @FindView(R.id.rv_intelli_gateway_dev)
    private RecyclerView rv_intelli_gateway_dev;
    @FindView(R.id.rv_parents_dev)
    private RecyclerView rv_parents_dev;
    @FindView(R.id.rv_nursing_dev)
    private RecyclerView rv_nursing_dev;
    @FindView(R.id.rv_household_appliance_dev)
    private RecyclerView rv_household_appliance_dev;
    @FindView(R.id.rv_security_dev)
    private RecyclerView rv_security_dev;
    /**
     * Layout that is visible only while the add-mode popup is open. showPopwindow makes it
     * visible, and the popup's dismiss listener hides it again.
     */
    @FindView(R.id.ll_recover)
    private LinearLayout ll_recover;

    /**
     * Reassigned by each init method, so after onCreate it refers to the security grid's adapter.
     * Each grid still keeps its own adapter through setAdapter.
     */
    private DeviceRecyclerAdapter _recyclerAdapter;

    /**
     * Add-mode popup, created on the first showPopwindow call and reused afterwards, with
     * popWinView as its content.
     */
    private PopupWindow addDevPopWin;
    /**
     * parentView is the inflated root, kept as the anchor for showAtLocation. popWinView is the
     * popup content that is searched for its title, cancel and option views.
     */
    private View parentView, popWinView;
    /**
     * Values from the launching intent, forwarded unchanged to the Bluetooth and manual-add
     * screens. They are null or false when the caller did not supply them.
     */
    private String _cpId, _cpName;
    private boolean _isQuickAdd;

    /**
     * Returns the shared static list itself, so a caller that modifies it changes it for every
     * other caller.
     */
    public static ArrayList<String> getUnsupportDevList() {
        return unsupportDevList;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentView = LayoutInflater.from(this).inflate(R.layout.activity_device_manager, null);
        setContentView(parentView);
        // Missing extras default to false and null. Nothing here checks them; they are only passed
        // on.
        _isQuickAdd = getIntent().getBooleanExtra("quick_add_device", false);
        _cpId = getIntent().getStringExtra("cpId");
        _cpName = getIntent().getStringExtra("cpName");
        _context = this;
        // Starts hidden so that it appears only together with the popup.
        ll_recover.setVisibility(View.GONE);

        // The left icon and the right text both route their clicks to onClick in this class.
        new TitleBuilderUtil(this)
                .setLeftImageView(R.drawable.b_left)
                .setMidTitle(getResources().getString(R.string.dev_management))
                .setTitleColor(Color.BLACK)
                .setTitleRes(R.color.actionbar_res_color)
                .setLeftOnclickListener(this)
                .setRightText(getResources().getString(R.string.added))
                .setRightOnclickListener(this);
        initIntelliGatewayDevRV();
        initParentsDevRV();
        initNursingDevRV();
        initHouseholdApplianceDevRV();
        initSecurityDevRV();
    }

    /**
     * 初始化智能网关rv
     */
    private void initIntelliGatewayDevRV() {
        // Each grid is a vertical four-column layout. The five init methods repeat this setup and
        // differ only in their arrays and their click handling.
        rv_intelli_gateway_dev.setHasFixedSize(true);
        FullyGridLayoutManager mLayoutManager = new FullyGridLayoutManager(_context, 4);
        mLayoutManager.setOrientation(FullyGridLayoutManager.VERTICAL);
        mLayoutManager.setSmoothScrollbarEnabled(true);
        rv_intelli_gateway_dev.setLayoutManager(mLayoutManager);
        rv_intelli_gateway_dev.addItemDecoration(new DividerGridItemDecoration(this));
        rv_intelli_gateway_dev.setItemAnimator(new DefaultItemAnimator());
        _recyclerAdapter = new DeviceRecyclerAdapter(_context, intelliGatewayDevices, intelliGatewayResIds);
        rv_intelli_gateway_dev.setAdapter(_recyclerAdapter);
        /** Item点击事件 **/
        _recyclerAdapter.setOnItemClickLitener(new BaseRecyclerAdapter.RecyclerViewOnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Ignores taps while the popup is already open, so a second choice cannot stack on
                // the first.
                if (!isPopWinShowing()) {
                    // The label text at the tapped position is compared with resource strings, so
                    // the array names and the strings compared here must come from the same
                    // resources.
                    String typeName = intelliGatewayDevices[position];
                    // IP camera skips the popup and opens the code scanner, passing function_type
                    // 1.
                    if (typeName.equals(MyApp.app.getString(R.string.setting_dev_ip_camera))) {
                        // 进入扫二维码扫面添加界面
                        Intent intent = new Intent(getApplicationContext(), CaptureActivity.class);
                        intent.putExtra("function_type", 1);
                        startActivity(intent);

                    } else if (MyApp.app.getString(R.string.setting_dev_voip_gateway)
                            .equals(typeName)) {
                        // VoIP gateway uses the SlpDetectGW type key. Its assort key falls to the
                        // default branch of the popup switch, so the automatic option shows auto
                        // scan, and choosing it sends SlpDetectGW to addAuto, which lists it among
                        // the Bluetooth types.
                        showPopwindow(intelliGatewayDevices[position], ASSORT_MATTRESS, Device.SlpDetectGW.class.getSimpleName());
                    } else if (MyApp.app.getString(R.string.setting_dev_call_gateway)
                            .equals(typeName)) {
                        // Call gateway passes an empty assort. An empty string is non-null, so it
                        // passes the showPopwindow guard and lands on the default automatic
                        // option.
                        showPopwindow(intelliGatewayDevices[position], "", Device.CallGateway.class.getSimpleName());
                    } else if (MyApp.app.getString(R.string.dev_retention_detection)
                            .equals(typeName)) {
                        showPopwindow(intelliGatewayDevices[position], "", Device.RetentionDetection.class.getSimpleName());
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    /**
     * 初始化家长端设备rv
     */
    private void initParentsDevRV() {
        rv_parents_dev.setHasFixedSize(true);
        FullyGridLayoutManager mLayoutManager = new FullyGridLayoutManager(_context, 4);
        mLayoutManager.setOrientation(FullyGridLayoutManager.VERTICAL);
        mLayoutManager.setSmoothScrollbarEnabled(true);
        rv_parents_dev.setLayoutManager(mLayoutManager);
        rv_parents_dev.addItemDecoration(new DividerGridItemDecoration(this));
        rv_parents_dev.setItemAnimator(new DefaultItemAnimator());
        _recyclerAdapter = new DeviceRecyclerAdapter(_context, parentsDevices, parentsResIds);
        rv_parents_dev.setAdapter(_recyclerAdapter);
        /** Item点击事件 **/
        _recyclerAdapter.setOnItemClickLitener(new BaseRecyclerAdapter.RecyclerViewOnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {}

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    /**
     * 初始化护理设备rv
     */
    private void initNursingDevRV() {
        rv_nursing_dev.setHasFixedSize(true);
        FullyGridLayoutManager mLayoutManager = new FullyGridLayoutManager(_context, 4);
        mLayoutManager.setOrientation(FullyGridLayoutManager.VERTICAL);
        mLayoutManager.setSmoothScrollbarEnabled(true);
        rv_nursing_dev.setLayoutManager(mLayoutManager);
        rv_nursing_dev.addItemDecoration(new DividerGridItemDecoration(this));
        rv_nursing_dev.setItemAnimator(new DefaultItemAnimator());
        // Nursing grid: seven entries, each paired with its icon by index.
        _recyclerAdapter = new DeviceRecyclerAdapter(_context, nursingDevices, nursingResIds);
        rv_nursing_dev.setAdapter(_recyclerAdapter);
        /** Item点击事件 **/
        _recyclerAdapter.setOnItemClickLitener(new BaseRecyclerAdapter.RecyclerViewOnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Example: tapping the sleep monitor calls showPopwindow with key mattress and
                // type Mattress. Choosing automatic then sends Mattress to addAuto, which opens
                // BluetoothActivity on API level 18 or later.
                if (!isPopWinShowing()) {
                    String devType = nursingDevices[position];
                    if (devType.equals(MyApp.app.getString(R.string.setting_dev_sleep_monitor))) {
                        showPopwindow(nursingDevices[position], ASSORT_MATTRESS, Device.Mattress.class.getSimpleName());
                    } else if (devType.equals(MyApp.app.getString(R.string.setting_dev_hamnatodynamometer))) {
                        showPopwindow(nursingDevices[position], ASSORT_HAMNATODYNAMOMETER, Device.Hamnatodynamometer.class.getSimpleName());
                    } else if (devType.equals(MyApp.app.getString(R.string.setting_dev_nursing_bed))) {
                        showPopwindow(nursingDevices[position], ASSORT_NURSINGBED, Device.NursingBed.class.getSimpleName());
                    } else if (devType.equals(MyApp.app.getString(R.string.setting_dev_blescale))) {
                        // The scale skips the popup and goes straight to manual adding, even
                        // though addAuto also accepts BLEScale.
                        addManual(Device.BLEScale.class.getSimpleName());
                    } else if (devType.equals(MyApp.app.getString(R.string.setting_dev_infra_thermo))) {
                        showPopwindow(nursingDevices[position], ASSORT_INFRA_THERMO, Device.InfraThermo.class.getSimpleName());
                    } else if (devType.equals(MyApp.app.getString(R.string.setting_dev_oximeter))) {
                        showPopwindow(nursingDevices[position], ASSORT_OXIMETER, Device.Oximeter.class.getSimpleName());
                    } else if (devType.equals(MyApp.app.getString(R.string.setting_dev_ts))) {
                        showPopwindow(nursingDevices[position], TEMPERATURE_STICK, Device.TemperatureStick.class.getSimpleName());
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    /**
     * 初始化家居设备rv
     */
    private void initHouseholdApplianceDevRV() {
        rv_household_appliance_dev.setHasFixedSize(true);
        FullyGridLayoutManager mLayoutManager = new FullyGridLayoutManager(_context, 4);
        mLayoutManager.setOrientation(FullyGridLayoutManager.VERTICAL);
        mLayoutManager.setSmoothScrollbarEnabled(true);
        rv_household_appliance_dev.setLayoutManager(mLayoutManager);
        rv_household_appliance_dev.addItemDecoration(new DividerGridItemDecoration(this));
        rv_household_appliance_dev.setItemAnimator(new DefaultItemAnimator());
        _recyclerAdapter = new DeviceRecyclerAdapter(_context, householdApplianceDevices, householdApplianceResIds);
        rv_household_appliance_dev.setAdapter(_recyclerAdapter);
        /** Item点击事件 **/
        _recyclerAdapter.setOnItemClickLitener(new BaseRecyclerAdapter.RecyclerViewOnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // A network state of 0 is treated as offline. In that case only a toast is shown
                // and no server lookup starts.
                if (getNetState(getApplicationContext()) == 0) {
                    T.showShort(getApplicationContext(), getResources().getString(R.string.net_broken_hint));
                } else {
                    // Matches by comparing with the array's own entries, so index 0 is lights, 1
                    // curtains and 2 the remote control. If two entries had equal text, the
                    // earlier branch would win.
                    if (householdApplianceDevices[position].equals(householdApplianceDevices[0])) {
                        // The server lookup runs on a background thread. Its outcome comes back as
                        // an EventBus event, handled by the onEventMainThread methods below.
                        new SkipActThread(Device.Light.class
                                .getSimpleName()).start();
                    } else if (householdApplianceDevices[position].equals(householdApplianceDevices[1])) {
                        new SkipActThread(Device.Curtain.class
                                .getSimpleName()).start();
                    } else if (householdApplianceDevices[position].equals(householdApplianceDevices[2])) {
                        // IR is a plain key understood only by SkipActThread; it is not a Device
                        // class name.
                        new SkipActThread("IR").start();
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    /**
     * 初始化安防设备rv
     */
    private void initSecurityDevRV() {
        rv_security_dev.setHasFixedSize(true);
        FullyGridLayoutManager mLayoutManager = new FullyGridLayoutManager(_context, 4);
        mLayoutManager.setOrientation(FullyGridLayoutManager.VERTICAL);
        mLayoutManager.setSmoothScrollbarEnabled(true);
        // Nested scrolling is turned off only for this grid, so it does not take part in nested
        // scrolling.
        rv_security_dev.setNestedScrollingEnabled(false);
        rv_security_dev.setLayoutManager(mLayoutManager);
        rv_security_dev.addItemDecoration(new DividerGridItemDecoration(this));
        rv_security_dev.setItemAnimator(new DefaultItemAnimator());
        _recyclerAdapter = new DeviceRecyclerAdapter(_context, securityDevices, securityResIds);
        rv_security_dev.setAdapter(_recyclerAdapter);
        /** Item点击事件 **/
        _recyclerAdapter.setOnItemClickLitener(new BaseRecyclerAdapter.RecyclerViewOnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Every security entry goes straight to a manual path; none of them opens the
                // popup.
                if (!isPopWinShowing()) {
                    String typeName = securityDevices[position];
                    if (typeName.equals(MyApp.app.getString(R.string.setting_dev_iaqt))) {
                        addManual(Device.IAQT.class.getSimpleName());
                    } else if (MyApp.app.getString(R.string.setting_dev_locmp).equals(typeName)) {
                        // LocMP builds its own intent instead of calling addManual. As a result it
                        // sends no quick-add or cp extras and does not write MyApp._addDevType.
                        Intent intent = new Intent(DeviceManagerActivity.this, AddDeviceActivity.class);
                        intent.putExtra("device_add_mode", "manual");
                        intent.putExtra("device_type", Device.LocMP.class.getSimpleName());
                        startActivity(intent);
                    } else if (MyApp.app.getString(R.string.device_caller).equals(typeName)) {
                        addManual(Device.Caller.class.getSimpleName());
                    } else if (MyApp.app.getString(R.string.device_smoke).equals(typeName)) {
                        addManual(Device.Smoke.class.getSimpleName());
                    } else if (MyApp.app.getString(R.string.setting_dev_gas_detection).equals(typeName)) {
                        addManual(Device.GasDetection.class.getSimpleName());
                    } else if (MyApp.app.getString(R.string.setting_dev_magnetometer).equals(typeName)) {
                        addManual(Device.Magnetometer.class.getSimpleName());
                    } else if (MyApp.app.getString(R.string.dev_activity_detection).equals(typeName)) {
                        addManual(Device.ActivityDetection.class.getSimpleName());
                    } else if (MyApp.app.getString(R.string.dev_water_leakage_detection).equals(typeName)) {
                        addManual(Device.WaterLeakageDetection.class.getSimpleName());
                    } else if (MyApp.app.getString(R.string.dev_retention_detection).equals(typeName)) {
                        addManual(Device.RetentionDetection.class.getSimpleName());
                    } else if (MyApp.app.getString(R.string.dev_ble_positioner).equals(typeName)) {
                        addManual(Device.BLEPositioner.class.getSimpleName());
                    } else if (MyApp.app.getString(R.string.setting_dev_wristband).equals(typeName)) {
                        addManual(Device.Wristband.class.getSimpleName());
                    } else if (MyApp.app.getString(R.string.setting_dev_millimeter_radar_wave).equals(typeName)) {
                        addManual(Device.MillimeterRadarWave.class.getSimpleName());
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Ids come from the title bar set up in onCreate. The right text opens the added-device
        // list and the left icon closes this screen.
        switch (view.getId()) {
            case R.id.tv_right:
                // 已添加的设备列表
                startActivity(AllAddedQksDevActivity.class);
                break;
            case R.id.iv_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 开启添加智能灯
     *
     * @param event
     */
    public void onEventMainThread(StartActivityEvent.StartAddLightActEvent event) {
        // Handled on the main thread after SkipActThread finds at least one camera gateway for a
        // light tap. Opens manual adding with type Light.
        Intent intent = new Intent(this, AddDeviceActivity.class);
        intent.putExtra("device_add_mode", "manual");
        intent.putExtra("device_type", Device.Light.class.getSimpleName());
        startActivity(intent);
    }

    /**
     * 开启添加智能窗帘
     *
     * @param event
     */
    public void onEventMainThread(StartActivityEvent.StartAddCurtainActEvent event) {
        // Same flow as the light handler, but for a curtain tap, with type Curtain.
        Intent intent = new Intent(this, AddDeviceActivity.class);
        intent.putExtra("device_add_mode", "manual");
        intent.putExtra("device_type", Device.Curtain.class.getSimpleName());
        startActivity(intent);
    }

    /**
     * 开启红外控制管理
     *
     * @param event
     */
    public void onEventMainThread(StartActivityEvent.StartIRCtrlEvent event) {
        // Remote-control tap with camera gateways present. Opens gateway selection for the
        // CameraGateway type with ir_ctrl set to true.
        Intent intent = new Intent(this, SelectGatewayActivity.class);
        intent.putExtra("device_type", Device.CameraGateway.class.getSimpleName());
        intent.putExtra("ir_ctrl", true);
        startActivity(intent);
    }

    /**
     * 主事件：没有摄像头网关时提示
     *
     * @param event
     */
    public void onEventMainThread(StartActivityEvent.StartAddCameraGatewayActEvent event) {
        // Posted by SkipActThread when the server list is null or empty. Household devices
        // therefore need a camera gateway before they can be added; here only a toast is shown.
        T.showShort(getApplicationContext(), R.string.have_no_ipc);
    }

    /**
     * 含有自动和手动两种模式
     *
     * @param view    设备名称
     * @param assort  设备分类
     * @param devType 设备类型
     */
    private void showPopwindow(String view, String assort, final String devType) {
        // A popup already on screen wins, and the new request is dropped rather than replacing it.
        if (isPopWinShowing()) {
            return;
        }
        // Null keys abort without showing anything, while an empty assort is allowed.
        if (assort == null || devType == null) {
            return;
        }
        // Built only once. Later calls reuse the same window and views, which is why every
        // listener below is set again on each call, so that it captures the current devType.
        if (null == addDevPopWin) {
            popWinView = LayoutInflater.from(this).inflate(R.layout.pop_add_mode_select, null); //加载布局文件
            addDevPopWin = new PopupWindow(popWinView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        }
        addDevPopWin.setFocusable(true);
        // A non-null background lets the focusable popup close on outside touches and the back key
        // on older platform versions. Any such dismissal still runs the dismiss listener set
        // below.
        addDevPopWin.setBackgroundDrawable(new BitmapDrawable());
        addDevPopWin.setAnimationStyle(R.style.buttom_popwindow_anim_style);
        // The overlay is shown before the popup and hidden only in onDismiss, so every way of
        // closing the popup clears it.
        ll_recover.setVisibility(View.VISIBLE);
        addDevPopWin.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        TextView tv_pop_title = (TextView) popWinView.findViewById(R.id.tv_pop_title);
        ImageView iv_pop_cancle = (ImageView) popWinView.findViewById(R.id.iv_pop_cancle);
        RelativeLayout rl_add_auto = (RelativeLayout) popWinView
                .findViewById(R.id.rl_add_auto);
        ImageView iv_add_auto = (ImageView) popWinView.findViewById(R.id.iv_add_auto);
        TextView tv_add_auto = (TextView) popWinView.findViewById(R.id.tv_add_auto);
        RelativeLayout rl_add_manual = (RelativeLayout) popWinView
                .findViewById(R.id.rl_add_manual);

        // Title is the localized add text, a space, and the device name; for example, an add
        // string of Add and a name of Oximeter give Add Oximeter.
        tv_pop_title.setText(getResources().getString(R.string.add) + " "
                + view);

        // Only the automatic option changes per category: gateway shows the radar_add text with
        // one-key icons, STB shows QR scan, and everything else shows auto scan. The manual option
        // looks the same for all.
        switch (assort) {
            case ASSORT_GATEWAY:
                tv_add_auto.setText(R.string.radar_add);
                iv_add_auto.setBackground(DrawableUtils.setBgStatus(_context, R.drawable.one_key_wifi, R.drawable.one_key_wifi_pressed));
                break;
            case ASSORT_STB:
                tv_add_auto.setText(R.string.qr_scan);
                iv_add_auto.setBackground(DrawableUtils.setBgStatus(_context, R.drawable.add_qr_scan, R.drawable.add_qr_scan_pressed));

                break;
            default:
                tv_add_auto.setText(R.string.auto_scan);
                iv_add_auto.setBackground(DrawableUtils.setBgStatus(_context, R.drawable.add_auto, R.drawable.add_auto_pressed));
                break;
        }
        // 消除popwindow
        iv_pop_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDevPopWin.dismiss();
            }
        });
        /**
         * 自动添加设备
         */
        rl_add_auto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation starts before dismiss. dismiss then fires onDismiss, which hides
                // ll_recover.
                addAuto(devType);
                addDevPopWin.dismiss();
            }
        });
        /**
         * 手动添加设备
         */
        rl_add_manual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual adding uses the same devType captured for this call, followed by the same
                // dismiss.
                addManual(devType);
                addDevPopWin.dismiss();
            }
        });
        addDevPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                ll_recover.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 判断addDevWin是否展示
     *
     * @return
     */
    private boolean isPopWinShowing() {
        // Returns false when the popup has never been created.
        return addDevPopWin != null && addDevPopWin.isShowing();
    }

    /**
     * 自动添加
     *
     * @param devType
     */
    private void addAuto(String devType) {
        // Type keys not listed in any branch, such as IAQT or Caller, fall through and start
        // nothing.
        if (devType.equals(Device.CameraGateway.class
                .getSimpleName())) {
            // 添加设备时先打开摄像头设备网关界面
            startActivity(new Intent(this, EditEzCameraActivity.class));
        } else if (Device.Mattress.class.getSimpleName().equals(devType)
                || Device.Hamnatodynamometer.class.getSimpleName().equals(
                devType)
                || Device.InfraThermo.class.getSimpleName().equals(devType)
                || Device.Oximeter.class.getSimpleName().equals(
                devType)
                || Device.BloodGlucoseMeter.class.getSimpleName().equals(
                devType)
                || Device.NursingBed.class.getSimpleName().equals(
                devType)
                || Device.BLEScale.class.getSimpleName().equals(devType)
                || Device.SlpDetectGW.class.getSimpleName().equals(devType)
                || Device.CallGateway.class.getSimpleName().equals(devType)
                || Device.RetentionDetection.class.getSimpleName().equals(devType)
                || Device.TemperatureStick.class.getSimpleName().equals(devType)
                || Device.WaterLeakageDetection.class.getSimpleName().equals(devType)
                || Device.BLEPositioner.class.getSimpleName().equals(devType)) {
            // Bluetooth Low Energy APIs need API level 18, so on lower versions only a toast is
            // shown.
            if (AppUtils.getAndroidSDKVersion(getApplicationContext()) < 18) {
                T.showShort(getApplicationContext(), R.string.no_support_ble);
            } else {
                // Forwards the type key plus the quick-add flag and the cp values read in
                // onCreate.
                Intent intent = new Intent(this, BluetoothActivity.class);
                intent.putExtra("device_type", devType);
                intent.putExtra("quick_add_device", _isQuickAdd);
                intent.putExtra("cpId", _cpId);
                intent.putExtra("cpName", _cpName);
                startActivity(intent);
            }
        } else if (devType.equals(Device.STB
                .class.getSimpleName())) {
            // STB automatic adding opens the remote-device screen with its QR scanner requested.
            Intent intent = new Intent(this,
                    AddRemoteDeviceActivity.class);
            intent.putExtra("isOpenQR", true);
            startActivity(intent);
        }
    }

    /**
     * 手动添加
     *
     * @param devType
     */
    private void addManual(String devType) {
        // Camera gateways are refused here. Any key that matches no branch likewise starts
        // nothing.
        if (Device.CameraGateway.class.getSimpleName().equals(
                devType)) {
            // 摄像头网关不在此手动添加
            return;
        } else if (Device.Mattress.class.getSimpleName().equals(devType)
                || Device.Hamnatodynamometer.class.getSimpleName().equals(
                devType)
                || Device.InfraThermo.class.getSimpleName().equals(devType)
                || Device.Oximeter.class.getSimpleName().equals(
                devType)
                || Device.BloodGlucoseMeter.class.getSimpleName().equals(
                devType) || Device.NursingBed.class.getSimpleName().equals(
                devType)
                || Device.BLEScale.class.getSimpleName().equals(devType)
                || Device.IAQT.class.getSimpleName().equals(devType)
                || Device.SlpDetectGW.class.getSimpleName().equals(devType)
                || Device.CallGateway.class.getSimpleName().equals(devType)
                || Device.Caller.class.getSimpleName().equals(devType)
                || Device.Smoke.class.getSimpleName().equals(devType)
                || Device.Magnetometer.class.getSimpleName().equals(devType)
                || Device.ActivityDetection.class.getSimpleName().equals(devType)
                || Device.RetentionDetection.class.getSimpleName().equals(devType)
                || Device.GasDetection.class.getSimpleName().equals(devType)
                || Device.WaterLeakageDetection.class.getSimpleName().equals(devType)
                || Device.BLEPositioner.class.getSimpleName().equals(devType)
                || Device.TemperatureStick.class.getSimpleName().equals(devType)
                || Device.Wristband.class.getSimpleName().equals(devType)
                || Device.MillimeterRadarWave.class.getSimpleName().equals(devType)) {
            // Writes 3 to the app-wide MyApp._addDevType before launching. The STB branch writes
            // the same value.
            MyApp._addDevType = 3;
            // Uses manual mode plus the same forwarded extras as the Bluetooth path in addAuto.
            Intent intent = new Intent(this, AddDeviceActivity.class);
            intent.putExtra("device_add_mode", "manual");
            intent.putExtra("device_type", devType);
            intent.putExtra("quick_add_device", _isQuickAdd);
            intent.putExtra("cpId", _cpId);
            intent.putExtra("cpName", _cpName);
            startActivity(intent);
        } else if (Device.STB
                .class.getSimpleName().equals(devType)) {
            MyApp._addDevType = 3;
            Intent intent = new Intent(this,
                    AddRemoteDeviceActivity.class);
            // Same remote-device screen as the automatic STB path, but with the QR scanner not
            // requested.
            intent.putExtra("isOpenQR", false);
            startActivity(intent);
        }
    }

    /**
     * 主事件：结束活动
     */
    public void onEventMainThread(FinishEvent.FinishDevManagerActEvent event) {
        // Lets other screens close this one by posting FinishDevManagerActEvent.
        finish();
    }

    /**
     * Background worker for household taps. It fetches camera gateways from the server off the
     * main thread and posts one event naming the screen, or the warning, that the main thread
     * should show.
     */
    class SkipActThread extends Thread {
        private String devType;

        public SkipActThread(String devType) {
            this.devType = devType;
        }

        @Override
        public void run() {
            super.run();
            // Raw cast of the server result. The next check treats a null result the same as an
            // empty list.
            ArrayList<Device> camList = (ArrayList) DeviceManager.getDevListFromServer(Device.CameraGateway.class);
            if (null == camList || camList.size() == 0) {
                EventBus.getDefault().post(
                        new StartActivityEvent.StartAddCameraGatewayActEvent());
            } else {
                // A key matching none of these branches posts nothing, so that tap has no visible
                // effect.
                if (Device.Light.class.getSimpleName()
                        .equals(devType)) {
                    EventBus.getDefault().post(
                            new StartActivityEvent.StartAddLightActEvent());
                } else if (Device.Curtain.class.getSimpleName()
                        .equals(devType)) {
                    EventBus.getDefault().post(
                            new StartActivityEvent.StartAddCurtainActEvent());
                } else if ("IR".equals(devType)) {
                    EventBus.getDefault().post(new StartActivityEvent.StartIRCtrlEvent());
                }
                // Empties the fetched list once the event is posted. The posted events carry no
                // data, so none of them refer to this list.
                camList.clear();
            }
        }
    }
}
