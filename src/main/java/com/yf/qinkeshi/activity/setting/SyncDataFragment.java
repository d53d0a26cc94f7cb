/*
 * Lets the user pick local contacts and online devices and sync them to the account named in the
 * intent's "username" extra. When the view is created, it loads the logged-in user's ConcernPerson
 * rows on an IO thread and collects the device ids bound to them. It then fetches the server
 * device list, adds only devices not already bound, and sorts the combined list on the main
 * thread. Selection lives in _selectItemMap, keyed by cid or devId; the select-all label and the
 * per-row callback both edit it and recolor the label. Syncing sends the selected cids and device
 * id/type pairs as JSON, then either finishes the activity or shows a failure dialog.
 */
package com.yf.qinkeshi.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseFragment;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.adapter.SyncDataAdapter;
import com.yf.qinkeshi.common.ECSService2;
import com.yf.qinkeshi.domain.ConcernPerson;
import com.yf.qinkeshi.domain.DevIdTypeMap;
import com.yf.qinkeshi.domain.DeviceInfo;
import com.yf.qinkeshi.domain.MixedItem;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.DBManagerUtil;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.GsonUtil;
import com.yf.qinkeshi.util.InternetHelper;
import com.yf.qinkeshi.util.JacksonUtil;
import com.yf.qinkeshi.util.SharedPreUtil;
import com.yf.qinkeshi.util.SortUtils;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.view.CustomDialog;
import com.yf.qinkeshi.view.NormalDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 描述：同步数据
 */
public class SyncDataFragment extends BaseFragment implements View.OnClickListener {

    // 同步联系人及在线设备列表的排序
    private static SortUtils.SyncDataItemComparator _syncDataItemComparable = new SortUtils.SyncDataItemComparator();


    @FindView(R.id.lv_select_sync_data)
    private ListView lv_select_sync_data;
    @FindView(R.id.tv_select_all)
    private TextView tv_select_all;
    @FindView(R.id.btn_sync)
    private Button btn_sync;

    /**
     * Read from shared preferences, using the current session id as the key; it limits which
     * ConcernPerson rows are loaded.
     */
    private String _uid = null;
    /**
     * The same instance is handed to the adapter, so it is cleared and refilled in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private List<MixedItem> _mixedItemList = null;
    /**
     * Keys are the contact cid for type 1 items and the device id for type 2 items. Select-all
     * state is judged by comparing this map's size with the list's size.
     */
    private Map<String, MixedItem> _selectItemMap = null;

    /**
     * Target account for the sync, passed unchanged to the server call; it is null if the extra is
     * absent.
     */
    private String _destUserName = null;
    private SyncDataAdapter _adapter = null;

    private NormalDialog _loadDialog;
    /**
     * Kept so onDestroy can cancel a sync that is still running.
     */
    private Subscription _syncSubscription;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.data_sync_fragment, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run first: initWidget builds the adapter from the list and map created here, and
        // getLocalCpLsit needs _uid and _adapter.
        initVariable();
        initWidget(view);

        getLocalCpLsit();
        clickListener();

    }

    /**
     * 初始化所需的参数值
     */
    private void initVariable() {
        _mixedItemList = new ArrayList<MixedItem>();
        _selectItemMap = new HashMap<String, MixedItem>();

        _destUserName = getActivity().getIntent().getStringExtra("username");
        _uid = SharedPreUtil.getInstance(getActivity().getApplicationContext()).getString(LoginActivity.getSessionId());

    }

    private void initWidget(View view){
        _loadDialog = new NormalDialog(getActivity());
        _adapter = new SyncDataAdapter(getActivity(), _mixedItemList, _selectItemMap, adapterClickListener);
        lv_select_sync_data.setAdapter(_adapter);
    }

    /**
     * 获取本地联系人及其绑定的已注册设备
     */
    private void getLocalCpLsit(){
        // The application context is captured up front so the background map step does not call
        // getActivity.
        final Context appContext = getActivity().getApplicationContext();
        Observable.just(_uid)
            .subscribeOn(Schedulers.io())
            .map(new Func1<String, List<MixedItem>>() {
                @Override
                public List<MixedItem> call(String uid) {
                    List<String> localDevIdList = new ArrayList<String>();
                    List<MixedItem> localCpList = new ArrayList<MixedItem>();
                    try {
                        // Any query or parse error is caught below, and whatever items were
                        // gathered so far are still returned.
                        List<ConcernPerson> cpList =
                            DBManagerUtil.getDBInstance().selector(ConcernPerson.class).where("uid", "=", uid).findAll();
                        if (cpList != null && cpList.size() > 0) {
                            for (ConcernPerson p : cpList) {
                                // Type 1 marks a contact item; the click and select code cast
                                // getViewObj to ConcernPerson on this code.
                                MixedItem mi = new MixedItem(1, p);
                                localCpList.add(mi);

                                // The contact's devId field holds a JSON array of DevIdTypeMap.
                                // The ids are collected without duplicates, so two contacts both
                                // bound to "A" give one "A" entry.
                                List<DevIdTypeMap> dtmList = GsonUtil.json2List(p.getDevId(), DevIdTypeMap.class);
                                if (dtmList != null && dtmList.size() > 0) {
                                    for (DevIdTypeMap dtm : dtmList) {
                                        if (localDevIdList.contains(dtm.devId)) {
                                            continue;
                                        }
                                        localDevIdList.add(dtm.devId);
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A net state of 0 means no network, so the server fetch is skipped and the
                    // list holds only contacts.
                    if (InternetHelper.getNetState(appContext) != 0) {
                        try {
                            String devListStr = ECSService2.getAllDevInfoList(LoginActivity.getSessionId());
                            RetTemplate<List<DeviceInfo>> result = JacksonUtil.getObjMapperInst().readValue(devListStr, new TypeReference<RetTemplate<List<DeviceInfo>>>() {
                            });
                            if (result != null) {
                                String ret = result.getRetCode();
                                // In effect only a "success" code passes; the "fail" check adds
                                // nothing to it.
                                if (!"fail".equals(ret) && "success".equals(ret)) {
                                    List<DeviceInfo> onlineDevList = result.getRetValue();
                                    if (onlineDevList != null && onlineDevList.size() > 0) {
                                        for (DeviceInfo dev : onlineDevList) {
                                            // Devices already bound to a local contact are
                                            // skipped. For example, if the server returns A and B
                                            // and a contact is bound to A, only B is added as a
                                            // type 2 item.
                                            if (localDevIdList.contains(dev.devId)) {
                                                continue;
                                            }
                                            MixedItem mi = new MixedItem(2, dev);
                                            localCpList.add(mi);
                                        }
                                    }
                                }
                            }

                        } catch (Exception e) {
                            // A network or parse failure leaves the contacts-only list.
                            e.printStackTrace();
                        }
                    }

                    localDevIdList.clear();
                    return localCpList;
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<List<MixedItem>>() {
                @Override
                public void call(List<MixedItem> objects) {
                    try {
                        // Refilled in place because the adapter holds this list instance.
                        _mixedItemList.clear();
                        for (MixedItem mi : objects) {
                            _mixedItemList.add(mi);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Collections.sort(_mixedItemList, _syncDataItemComparable);
                    _adapter.notifyDataSetChanged();
                }
            });
    }


    private void clickListener() {
        tv_select_all.setOnClickListener(this);
        btn_sync.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_sync) { // 同步数据
            syncDataToDestUser();

        } else if (viewId == R.id.tv_select_all) {
            // 判断是否已全部勾选某些条目，若是全选，再点全选执行的事件是取消全选；若不是全选就执行全选事件
            if (_selectItemMap.size() == _mixedItemList.size()) {
                // Everything is already selected, so this click deselects all. An empty list also
                // counts as fully selected, since 0 equals 0.
                tv_select_all.setTextColor(getResources().getColor(R.color.gray_title_qinkeshi));
                _selectItemMap.clear();
            } else {
                tv_select_all.setTextColor(getResources().getColor(R.color.green_qinkeshi));
                // The map is rebuilt from scratch so it holds exactly the list's keys. If any item
                // has a blank key, the sizes never match, and the next click selects again instead
                // of clearing.
                _selectItemMap.clear();
                for (int i = 0; i < _mixedItemList.size(); i++) {
                    MixedItem mi = _mixedItemList.get(i);
                    String key = null;
                    if (1 == mi.getType()) {
                        key = ((ConcernPerson) mi.getViewObj()).getCid();
                    } else if (2 == mi.getType()) {
                        key = ((DeviceInfo)mi.getViewObj()).getDevId();
                    }
                    if (EcsStringUtils.isNullorWhiteSpace(key)) {
                        continue;
                    }
                    // If two items share a key, the first one stays in the map.
                    if (!_selectItemMap.containsKey(key)) {
                        _selectItemMap.put(key, mi);
                    }
                }
            }

            _adapter.notifyDataSetChanged();
        }
    }


    /**
     * 同步数据到目标用户
     */
    private void syncDataToDestUser() {
        // Nothing selected: a toast is shown and no request is made.
        if (_selectItemMap == null || _selectItemMap.size() == 0) {
            T.showShort(getActivity().getApplicationContext(), getString(R.string.please_select_data_to_sync));
            return;
        }
        if (InternetHelper.getNetState(getActivity().getApplicationContext()) == 0) {
            T.showShort(getActivity().getApplicationContext(), getString(R.string.net_broken_hint));
            return;
        }

        // Shown before the background call and dismissed in the main-thread subscriber below.
        _loadDialog.showLoadingDialog2();

        _syncSubscription = Observable.just("")
            .subscribeOn(Schedulers.io())
            .map(new Func1<String, String>() {
                @Override
                public String call(String s) {
                    List<String> cidList = new ArrayList<String>();
                    List<DevIdTypeMap> devIdList = new ArrayList<DevIdTypeMap>();
                    // The map is read on the IO thread. Items are told apart by the class of
                    // getViewObj here, not by the type code.
                    Iterator<String> keyIterator = _selectItemMap.keySet().iterator();
                    String keyStr = null;
                    MixedItem mi = null;
                    while (keyIterator.hasNext()) {
                        keyStr = keyIterator.next();
                        mi = _selectItemMap.get(keyStr);
                        if (mi.getViewObj() instanceof ConcernPerson) {
                            cidList.add(((ConcernPerson)mi.getViewObj()).getCid());
                        } else if (mi.getViewObj() instanceof DeviceInfo) {
                            String devId = ((DeviceInfo)mi.getViewObj()).getDevId();
                            String devType = ((DeviceInfo)mi.getViewObj()).getType();
                            DevIdTypeMap dtm = new DevIdTypeMap(devId, devType);
                            devIdList.add(dtm);
                        }
                    }
                    // Both lists are sent as JSON. For example, one selected contact "c1" gives
                    // cidList ["c1"], and each selected device adds an id/type pair to devIdList.
                    return ECSService2.syncUserData(LoginActivity.getSessionId(), _destUserName, GsonUtil.obj2Json(cidList), GsonUtil.obj2Json(devIdList));
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<String>() {
                @Override
                public void call(String s) {
                    try {
                        if (_loadDialog != null && _loadDialog.dialog != null && _loadDialog.isShowing()) {
                            _loadDialog.dismiss();
                        }
                        // Anything other than a parsed "success" code, including an unparseable
                        // reply, shows the failure dialog.
                        RetTemplate ret = JacksonUtil.json2Obj(s, RetTemplate.class);
                        if (ret == null || !"success".equals(ret.getRetCode())) {
                            showSyncDataFailedDialog();
                        } else {
                            T.showShort(getActivity().getApplicationContext(), R.string.sync_succ);
                            // On success the toast is shown and the hosting activity closes.
                            getActivity().finish();
                        }
                    } catch (Exception e) {
                        // Exceptions here are only logged; the loading dialog has already been
                        // dismissed above.
                        e.printStackTrace();
                    }
                }
            });
    }


    @Override
    public void onDestroy() {
        // Unsubscribing stops the result callback from reaching the fragment and its activity
        // after destruction.
        if (_syncSubscription != null && !_syncSubscription.isUnsubscribed()) {
            _syncSubscription.unsubscribe();
        }
        super.onDestroy();
    }


    // 同步失败提示框
    public void showSyncDataFailedDialog() {
        // A one-button prompt; OK only dismisses it, and the user stays on this screen to retry.
        final CustomDialog dialog = new CustomDialog.Builder(getActivity()).getDialog();
        dialog.setTitle(getResources().getString(R.string.prompt_info));
        dialog.setMessage(getString(R.string.sync_fail_check_network));
        dialog.setPositiveButton(getResources().getString(R.string.OK), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Row toggle from the adapter: it adds the item's key if absent and removes it if present.
     */
    private SyncDataAdapter.ClickListener adapterClickListener = new SyncDataAdapter.ClickListener() {
        @Override
        public void select(MixedItem mi) {
            String key = null;
            if (1 == mi.getType()) {
                key = ((ConcernPerson) mi.getViewObj()).getCid();
            } else if (2 == mi.getType()) {
                key = ((DeviceInfo)mi.getViewObj()).getDevId();
            }
            // An item with a blank key cannot be selected, but the label is still recolored and
            // the list refreshed.
            if (!EcsStringUtils.isNullorWhiteSpace(key)) {
                if (_selectItemMap.containsKey(key)) {
                    _selectItemMap.remove(key);
                } else {
                    _selectItemMap.put(key, mi);
                }
            }
            // The label turns green only when every listed item is in the map; for example, 3 of 4
            // selected keeps it gray.
            if (_selectItemMap.size() == _mixedItemList.size()) {
                tv_select_all.setTextColor(getResources().getColor(R.color.green_qinkeshi));
            } else {
                tv_select_all.setTextColor(getResources().getColor(R.color.gray_title_qinkeshi));
            }
            _adapter.notifyDataSetChanged();
        }
    };
}
