/*
 * Shows the firmware upgrade state of the devices returned for the login session in a list, and
 * lets the user start an upgrade from a row. A one-second timer, a pull-to-refresh and any
 * FmUpgradeEvent each start a CheckAddedDevUpgradeStatus thread. That thread fetches the list as
 * JSON from ECSService, stores the parsed list in a shared field and posts a reused request event.
 * The main-thread handler then swaps that list into _devList and creates or refreshes the adapter,
 * which turns status codes and progress into row text and colour. Confirming the dialog on an
 * upgradable Mattress or CallGateway row starts an UpgradeFirmware thread, which sends the device
 * id as a UDP datagram to the configured server.
 */
package com.yf.qinkeshi.activity.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseFragment;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.common.ECSService;
import com.yf.qinkeshi.common.ObjPools;
import com.yf.qinkeshi.config.SysConfig;
import com.yf.qinkeshi.domain.Device;
import com.yf.qinkeshi.domain.DeviceUpgradeStatus;
import com.yf.qinkeshi.event.DeviceOptionsEvent;
import com.yf.qinkeshi.event.FmUpgradeEvent;
import com.yf.qinkeshi.iaparam.BgsRetCode;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.InternetHelper;
import com.yf.qinkeshi.util.JacksonUtil;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.view.CustomDialog;
import com.yf.qinkeshi.view.PullRefreshLayout.PullRefreshLayout;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Expects an argument bundle with the key upgrade_type, whose value decides which upgrade list the
 * fetch threads request.
 */
public class UpgrateFirmwareFragment extends BaseFragment {
    @FindView(R.id.pullRefresh)
    private PullRefreshLayout pull_refresh;

    @FindView(R.id.tv_firmware_item_state)
    private TextView tv_firmware_item_state;

    @FindView(R.id.lstv_firmware)
    private ListView lstv_firmware;
    private firmwareAdapter _firmwareAdapter;
    private Gson _gson = null;
    /**
     * The list the adapter and click handler read. It is only replaced on the main thread, from
     * _fetchedDevList, so click positions index the same list that was drawn.
     */
    private ArrayList<DeviceUpgradeStatus> _devList = null;
    /**
     * Written by fetch threads and read on the main thread, hence volatile. It holds the most
     * recently parsed list until the success event is handled.
     */
    private volatile ArrayList<DeviceUpgradeStatus> _fetchedDevList = null;
    /**
     * Keys are device class simple names plus Unknown; getView maps every other type to Unknown
     * before looking up the icon.
     */
    private HashMap<String, Integer> _iconMap = null;
    /**
     * One event object is shared by every fetch thread, and each thread sets its success flag just
     * before posting it.
     */
    private DeviceOptionsEvent.RequestCheckDevUpgradeInfoEvent _requestEvent = null;
    private Timer timer;
    private DatagramSocket _sendReqSocket = null;
    private InetAddress _server = null;
    private CustomDialog.Builder _customDialog = null;
    /**
     * Compared against CallGateway's simple name to choose the call gateway list; any other value,
     * including null, selects the general device list.
     */
    private String devTypeName = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_upgrate_firmware, container, false);
        // Registered here and unregistered in onDestroyView, so a recreated view registers again.
        EventBus.getDefault().register(this);
        initView(convertView);
        return convertView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing upgrade_type key yields null here, which selects the general list.
        // getArguments itself must not be null.
        devTypeName = getArguments().getString("upgrade_type");
        // A net state of zero is treated as offline: only a toast is shown and no timer is
        // created, so the list stays empty until a pull-to-refresh or an upgrade event fetches it.
        if (InternetHelper.getNetState(getActivity()) == 0) {
            T.showShort(getActivity().getApplicationContext(), getResources().getString(R.string.net_error));
        } else {
            timer = new Timer();
            // Runs at once and then every 1000 ms. Each tick starts its own thread whether or not
            // the previous fetch has finished.
            timer.schedule(new MyTask(), 0, 1000);
        }
        // Prepares the Gson instance, the shared event, the refresh styling and the icon map,
        // which the fetch threads and the adapter use.
        initVariable();

        pull_refresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (InternetHelper.getNetState(getActivity()) != 0) {
                    // Each pull starts one extra fetch; when offline a pull does nothing, and
                    // onComplete is empty.
                    new CheckAddedDevUpgradeStatus(devTypeName).start();
                }
            }

            @Override
            public void onComplete() {

            }
        });
        widgetEvent();
    }

    /**
     * Timer task for the periodic poll. It reads devTypeName when it fires, not when it is
     * scheduled.
     */
    private class MyTask extends TimerTask {
        @Override
        public void run() {
            new CheckAddedDevUpgradeStatus(devTypeName).start();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (_customDialog != null) {
            _customDialog.dismiss();
        }
        // the timer only exists when the network was available at start
        if (timer != null) {
            timer.cancel();
        }
        EventBus.getDefault().unregister(this);
    }

    private void initVariable() {
        _gson = ObjPools.getGson();
        _requestEvent = new DeviceOptionsEvent.RequestCheckDevUpgradeInfoEvent();

        pull_refresh.setRefreshStyle(3);
        pull_refresh.setDurations(600, 0);
        _iconMap = new HashMap<String, Integer>();
        _iconMap.put(Device.CameraGateway.class.getSimpleName(), R.drawable.ic_dev_camera_gateway);
        _iconMap.put(Device.Mattress.class.getSimpleName(), R.drawable.ic_dev_mattress);
        _iconMap.put(Device.CallGateway.class.getSimpleName(), R.drawable.ic_dev_mattress);
        // Fallback icon for any device type outside the three known class names.
        _iconMap.put("Unknown", R.drawable.ic_defence_warning);
    }

    private void widgetEvent() {
        lstv_firmware.setOnItemClickListener(itemClickListener);
    }

    /**
     * Acts on the clicked row's status: 0 shows a no-update toast, 1 offers the upgrade dialog,
     * and any other value does nothing.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            String status = _devList.get(position).getUpgradeStatus();
            // This is the clicked row's own state view, not the fragment field of the same name,
            // so the text set below lands on that row.
            final TextView tv_firmware_item_state = (TextView) view.findViewById(R.id.tv_firmware_item_state);
            if ("0".equals(status)) {
                T.showShort(getActivity().getApplicationContext(), getActivity().getString(R.string.no_need_update));
            } else if ("1".equals(status)) {
                if (InternetHelper.getNetState(getActivity()) == 0) {
                    T.showShort(getActivity().getApplicationContext(), getString(R.string.net_erro));
                } else {
                    // A row already showing the in-progress text gets a toast and no dialog.
                    if ("正在更新中".equals(tv_firmware_item_state.getText().toString())) {
                        T.showShort(getActivity().getApplicationContext(), "正在更新中");
                        return;
                    }
                    _customDialog = new CustomDialog.Builder(getActivity());
                    _customDialog.setIcon(R.drawable.ic_launcher);
                    _customDialog.setTitle(getActivity().getString(R.string.system_message));
                    _customDialog.setMessage(getActivity().getString(R.string.smb_upgrade_hint));
                    // The negative button is the one labelled update; the positive button only
                    // cancels.
                    _customDialog.setNegativeButton(getString(R.string.update), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DeviceUpgradeStatus item = _devList.get(position);
                            // Only Mattress and CallGateway rows send a request. For other types
                            // the dialog just closes. The row switches at once to the preparing
                            // text, which getView keeps while progress is 101.
                            if (Device.Mattress.class.getSimpleName().equals(item.getType())
                                    || Device.CallGateway.class.getSimpleName().equals(item.getType())) {
                                new UpgradeFirmware(item.getDevId(), item.getType()).start();
                                tv_firmware_item_state.setText("准备更新中");
                                tv_firmware_item_state.setTextColor(getResources().getColor(R.color.actionbar_res_color));
                            }
                            _customDialog.dismiss();
                        }
                    });
                    _customDialog.setPositiveButton(getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            _customDialog.dismiss();
                        }
                    });
                    _customDialog.builder();
                }
            }
        }
    };

    /**
     * A successful response takes the last fetched list over. The first for a view creates and
     * attaches the adapter. Later ones only redraw it from the replaced list.
     */
    public void onEventMainThread(DeviceOptionsEvent.RequestCheckDevUpgradeInfoEvent response) {
        if (response.isReqSucceed()) {
            _devList = _fetchedDevList;
            if (lstv_firmware.getAdapter() == null) {
                _firmwareAdapter = new firmwareAdapter();
                lstv_firmware.setAdapter(_firmwareAdapter);
            } else {
                _firmwareAdapter.notifyDataSetChanged();
            }
        } else {
            // On failure _devList and the adapter are left unchanged, so the previous list stays
            // on screen.
            T.showShort(getActivity().getApplicationContext(), getString(R.string.err_net));
        }
    }

    /**
     * Any FmUpgradeEvent triggers one fetch outside the timer schedule, or a network toast when
     * offline.
     */
    public void onEventMainThread(FmUpgradeEvent upgradeEvent) {
        if (InternetHelper.getNetState(getActivity()) == 0) {
            T.showShort(getActivity().getApplicationContext(), getResources().getString(R.string.net_error));
        } else {
            new CheckAddedDevUpgradeStatus(devTypeName).start();
        }
    }

    /**
     * Caches a row's views in its tag so recycled rows skip the findViewById lookups.
     */
    class FirmwareHolder {
        ImageView imgVi_firmware_item_icon;
        TextView tv_firmware_item_name;
        TextView tv_firmware_item_state;
        TextView tv_fm_id;
        TextView tv_fm_curr_softVers;
        TextView tv_fm_latest_softVers;
    }

    /**
     * Reads _devList directly, so it is only attached after the handler has set _devList. getItem
     * and getItemId both return the position itself.
     */
    class firmwareAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return _devList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FirmwareHolder holder = null;
            // A recycled row already carries its holder from the first inflation below.
            if (convertView != null) {
                // 取得holder
                holder = (FirmwareHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.upgrate_firmware_item, null);
                holder = new FirmwareHolder();
                holder.imgVi_firmware_item_icon = (ImageView) convertView.findViewById(R.id.imgVi_firmware_item_icon);
                holder.tv_firmware_item_name = (TextView) convertView.findViewById(R.id.tv_firmware_item_name);
                holder.tv_firmware_item_state = (TextView) convertView.findViewById(R.id.tv_firmware_item_state);
                holder.tv_fm_curr_softVers = (TextView) convertView.findViewById(R.id.tv_fm_curr_softVers);
                holder.tv_fm_latest_softVers = (TextView) convertView.findViewById(R.id.tv_fm_latest_softVers);
                holder.tv_fm_id = (TextView) convertView.findViewById(R.id.tv_fm_id);
                convertView.setTag(holder);
            }
            DeviceUpgradeStatus item = _devList.get(position);
            // Types outside the three known class names fall back to Unknown, so the icon lookup
            // always finds a key. For example, a type named Sensor gets the warning icon.
            String type = "Unknown";
            if (item.getType().equals(Device.CameraGateway.class.getSimpleName())
                    || item.getType().equals(Device.Mattress.class.getSimpleName())
                    || item.getType().equals(Device.CallGateway.class.getSimpleName()))
                type = item.getType();
            holder.tv_fm_id.setText(item.getDevId());
            holder.imgVi_firmware_item_icon.setBackgroundResource(_iconMap.get(type));
            holder.tv_firmware_item_name.setText(item.getName());
            holder.tv_fm_curr_softVers.setText(item.getCurrSoftVers());
            holder.tv_fm_latest_softVers.setText(item.getLatestSoftVers());

            // For status 1, a progressNum of 101 shows the can-update text in red, unless the row
            // already shows the preparing text set by a click. Any other progress is shown as a
            // green percentage; for example, 42 gives 42%.
            if (item.getUpgradeStatus().equals("1")) {
                if (item.progressNum == 101) {
                    if (!holder.tv_firmware_item_state.getText().equals("准备更新中")) {
                        holder.tv_firmware_item_state.setText("可以更新");
                        holder.tv_firmware_item_state.setTextColor(getResources().getColor(R.color.red_qinkeshi));
                    }
                } else {
                    holder.tv_firmware_item_state.setText(item.getProgressNum() + "%");
                    holder.tv_firmware_item_state.setTextColor(getResources().getColor(R.color.green_qinkeshi));
                }
            } else if (item.getUpgradeStatus().equals("0")) {
                holder.tv_firmware_item_state.setText("暂无更新");
                holder.tv_firmware_item_state.setTextColor(getResources().getColor(R.color.gray_hint_qinkeshi));
            } else if (item.getUpgradeStatus().equals("2")) {
                holder.tv_firmware_item_state.setText("设备离线");
                holder.tv_firmware_item_state.setTextColor(getResources().getColor(R.color.gray_hint_qinkeshi));
            }
            return convertView;
        }
    }

    /**
     * Sends one upgrade request per instance, on its own thread so the network call stays off the
     * main thread.
     */
    class UpgradeFirmware extends Thread {
        String devId = null;
        String devType = null;

        public UpgradeFirmware(String devId, String devType) {
            this.devId = devId;
            this.devType = devType;
        }

        @Override
        public void run() {
            super.run();
            try {
                // The socket and server address are stored in fragment fields, set here just
                // before sendPkt reads them.
                _sendReqSocket = new DatagramSocket();
                _sendReqSocket.setSoTimeout(2000);
                _server = InetAddress.getByName(SysConfig.CARDIO_SERVER_IP);
                sendPkt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void sendPkt() {
            // The payload is only the device id's bytes, in the platform default charset.
            byte[] sendData = this.devId.getBytes();
            // CallGateway uses the second port; every other type, Mattress included, uses the
            // first.
            int port = 52026;
            if (Device.CallGateway.class.getSimpleName().equals(this.devType))
                port = 52016;
            // The packet comes from a pool and is handed back in finally, whether or not send
            // throws.
            DatagramPacket pkt = ObjPools.getDatagramPacket(sendData, sendData.length, _server, port);
            try {
                _sendReqSocket.send(pkt);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                ObjPools.freeDatagramPacket(pkt);
            }
        }
    }

    /**
     * One fetch of the upgrade list. The type name is copied in at construction, so each thread
     * requests the list chosen when it was started.
     */
    class CheckAddedDevUpgradeStatus extends Thread {
        private String devTypeName;

        public CheckAddedDevUpgradeStatus(String devTypeName_pra) {
            this.devTypeName = devTypeName_pra;
        }

        @Override
        public void run() {
            super.run();

            String retString = null;
            // Both calls pass the current login session id; only the CallGateway type uses the
            // call-specific list.
            if (Device.CallGateway.class.getSimpleName().equals(devTypeName))
                retString = ECSService.getCallUpgradeInfoList(LoginActivity.getSessionId());
            else
                retString = ECSService.getDevUpgradeInfoList(LoginActivity.getSessionId());

            // The reply is first read as a return-code envelope; its value holds the device list
            // JSON.
            BgsRetCode myRet = JacksonUtil.json2Obj(retString, BgsRetCode.class);
            if (myRet != null) {
                if (myRet.getRetCode().equals("success")) {
                    // The list is replaced as a whole and not merged. The event carries no data;
                    // the main thread takes this list over as _devList when it handles the event.
                    _fetchedDevList = _gson.fromJson(myRet.getRetValue(), new TypeToken<ArrayList<DeviceUpgradeStatus>>() {
                    }.getType());
                    _requestEvent.setReqSucceed(true);
                    EventBus.getDefault().post(_requestEvent);
                } else if (myRet.getRetCode().equals("fail")) {
                    _requestEvent.setReqSucceed(false);
                    EventBus.getDefault().post(_requestEvent);
                }
            } else {
                // A reply that parses to null is reported the same way as a fail code.
                _requestEvent.setReqSucceed(false);
                EventBus.getDefault().post(_requestEvent);
            }
        }
    }
}
