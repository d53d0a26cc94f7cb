/*
 * Shows the signed-in user's care persons and their nested groups as one list, lets the user add,
 * edit, delete and regroup them, and opens each person's bound devices. Data moves from the server
 * into the local database and then onto the screen: getCpListFromServer merges the server list
 * into the ConcernPerson table, and GetLocalCpTask reads the rows of the group at the end of
 * _pidList into _mixedItemList. refreshList then sorts and redraws those rows and starts
 * GetSmbEventStatusTask for mattress devices, whose result re-applies the per-group status filter
 * kept in _searchCpStatusMap. _pidList starts with "root" and runs alongside the FlowLayout
 * breadcrumb tabs, and every reload, add and back step reads its last entry.
 */
package com.yf.qinkeshi.activity.cpm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.ui.realplay.EzRealPlayActivity;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.activity.BaseFragment;
import com.yf.qinkeshi.activity.bluetooth.BluetoothActivity;
import com.yf.qinkeshi.activity.bluetooth.NBleTGDataActivity;
import com.yf.qinkeshi.activity.dm.AttachDeviceActivity;
import com.yf.qinkeshi.activity.map.LocMpMapActivity;
import com.yf.qinkeshi.activity.ri.VGCallOutActivity;
import com.yf.qinkeshi.activity.sleep.SleepReportActivity;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.adapter.ChangeCpGroupAdapter;
import com.yf.qinkeshi.adapter.HorizontalListViewAdapater;
import com.yf.qinkeshi.adapter.SelectCpAdapter;
import com.yf.qinkeshi.common.CpManager;
import com.yf.qinkeshi.common.DeviceManager;
import com.yf.qinkeshi.common.ECSService2;
import com.yf.qinkeshi.common.ObjPools;
import com.yf.qinkeshi.domain.ConcernPerson;
import com.yf.qinkeshi.domain.CpGroup;
import com.yf.qinkeshi.domain.DevIdTypeMap;
import com.yf.qinkeshi.domain.Device;
import com.yf.qinkeshi.domain.ManufactDevMap;
import com.yf.qinkeshi.domain.MixedItem;
import com.yf.qinkeshi.domain.SmbEventRecord;
import com.yf.qinkeshi.domain.VGCallInfo;
import com.yf.qinkeshi.event.NetStateChangeEvent;
import com.yf.qinkeshi.event.SearchDevDataEvent;
import com.yf.qinkeshi.iaparam.ECSParam;
import com.yf.qinkeshi.iaparam.ECSParam.SetUserConcernPerson;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.AppUtils;
import com.yf.qinkeshi.util.DBManagerUtil;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.GsonUtil;
import com.yf.qinkeshi.util.ImageLoaderDisOptionsUitls;
import com.yf.qinkeshi.util.JacksonUtil;
import com.yf.qinkeshi.util.SharedPreUtil;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.util.TextViewInputFilter;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.CircleImage;
import com.yf.qinkeshi.view.CustomDialog;
import com.yf.qinkeshi.view.CustomListView;
import com.yf.qinkeshi.view.CustomTextView;
import com.yf.qinkeshi.view.HorizontalListView;
import com.yf.qinkeshi.view.NormalDialog;
import com.yf.qinkeshi.view.PullRefreshLayout.PullRefreshLayout;
import com.yf.qinkeshi.view.fileflowlayout.view.FlowLayout;
import com.yf.qinkeshi.view.roamer.slidelistview.SlideBaseAdapter;
import com.yf.qinkeshi.view.roamer.slidelistview.SlideListView;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.codehaus.jackson.type.TypeReference;
import org.xutils.DbManager;
import org.xutils.ex.DbException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * One onClick serves the title-bar icons, the list footer button, both search icons and the rows
 * of both popups. It dispatches on the clicked view's id, so any new view registered with this
 * listener needs its own case.
 */
public class CarePersonFragment extends BaseFragment implements View.OnClickListener {

    //ui components
    @FindView(R.id.lstview)
    private CustomListView lstview;
    @FindView(R.id.cp_refresh_layout)
    private PullRefreshLayout cp_refresh_layout;
    @FindView(R.id.personNum)
    private TextView personNum;
    @FindView(R.id.flowLayout)
    private FlowLayout flowLayout;
    @FindView(R.id.edt_search)
    private EditText edt_search;
    @FindView(R.id.iv_cp_name_search)
    private ImageView iv_cp_name_search;
    @FindView(R.id.iv_cp_dev_status_search)
    private ImageView iv_cp_dev_status_search;

    //variables
    private SlideAdapter _adapter;
    /**
     * Adapter of the move-to-group dialog. It shows _cpGroupList, which that dialog refills in
     * place before notifying this adapter.
     */
    private ChangeCpGroupAdapter _changeCpGroupAdapter;
    private Context _context;
    private CustomDialog _addCpDialog;
    private AlertDialog _selectCpDialog;
    private AlertDialog _changeCpGroupDialog;
    /**
     * Built once in initVariable with fixed menu texts. Its item listener is replaced on each long
     * press so that it acts on the row that was pressed.
     */
    private NormalDialog _selectCpOptDialog;
    private NormalDialog _selectGroupOptDialog;
    private NormalDialog _loadDialog;
    private NormalDialog _locMpDevOptDialog; // 定位仪设备选项对话框

    /**
     * Name filter used by GetLocalCpTask. Null or blank lists everyone; otherwise only persons
     * whose name contains this text are listed. It is set from the search box and cleared when the
     * box is closed or a server sync succeeds.
     */
    private String _lastSearchCpName; //上次查询的关注人的名字
    private String _cpName;
    private String _cpAge;
    private String _cpContact;
    /**
     * Gender picked in the add dialog: 0 for the male button and 1 for the female button. It is 1
     * by default and is reset to 1 after each submit.
     */
    private int _cpGender = 1;
    private DbManager _dbManager = null;
    private String _uid = null;
    /**
     * Path of group ids from the top level down to the group being shown. It begins with "root",
     * is pushed when a group row is tapped and popped by backEvent. Its last entry decides what
     * GetLocalCpTask loads and where new persons and groups are placed.
     */
    private List<String> _pidList = new ArrayList<>();// Father Id
    /**
     * Separate path used only inside the move-to-group dialog, so browsing there does not change
     * the group shown in the main list.
     */
    private List<String> _selectPidList = new ArrayList<>(); // 修改组时的操作父组id
    /**
     * Groups listed in the move-to-group dialog. It is cleared and refilled in place so the
     * adapter holding it stays valid.
     */
    private List<CpGroup> _cpGroupList;// Cp Group And Cp Information
    /**
     * Rows of the current group as loaded from the database, with persons as type 1 and groups as
     * type 0. The adapter is built on this very object, so loaders clear and refill it rather than
     * assigning a new list.
     */
    private ArrayList<MixedItem> _mixedItemList = new ArrayList<MixedItem>();
    /**
     * Member counts shown on group rows, looked up by gid. refreshList replaces its contents with
     * the map CpManager returns.
     */
    private Map<String, Long> _cpCountMap = new HashMap<>();
    // 睡眠宝设备事件集合
    private Map<String, SmbEventRecord> _devSmbEventMap = new HashMap<>();
    //根据设备状态搜索的关注人集合
    private Map<String, Integer> _searchCpStatusMap = new HashMap<>();//健康数据中搜索的关注人状态
    /**
     * Status filter modes, stored in _searchCpStatusMap under each group id so every level of the
     * group path keeps its own filter. refreshSearchCpBySearchStatus turns each mode into a set of
     * mattress event codes to match.
     */
    private static final int NOT_SEARCH_CP = 0; //不搜索关注人
    private static final int CP_IN_BED = 1;     //在床的关注人
    private static final int CP_OFF_BED = 2;    //离床的关注人
    private static final int CP_DEV_OFF_LINE = 3; //离线设备的关注人
    private static final int CP_UNBOUND_DEV = 4; //未绑定设备的关注人
    /**
     * Filtered rows given to the adapter while a mode other than NOT_SEARCH_CP is active. It is
     * rebuilt from _mixedItemList on every filter pass.
     */
    private ArrayList<MixedItem> _searchMixedItemList = new ArrayList<>();
    // 目前需要显示的设备，如果有需要，这里添加
    private List<String> needHeadType = new ArrayList<>(Arrays
        .asList(Device.CAMERA_GATWAY, Device.MATTRESS, Device.INFRA_THERMO, Device.HAMNATODYNAMOMETER, Device.LOC_MP));

    /**
     * Popup of the right title-bar icon. It and its content view are created on first use and
     * reused after that.
     */
    private PopupWindow _nearBlePopWin;
    private View nearBlePopupView;

    // 睡眠宝的那个弹框
    private PopupWindow _searchSmbEventPopWin;
    private View searchSmbEventPopupView;

    /**
     * The init steps run in a fixed order. initVariable sets _context, _uid and the path root that
     * later steps read. initWidget and widgetListener use the bound view fields, so they come
     * after initView(view).
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.care_person, container, false);
        initVariable();
        initView(view);
        initWidget();
        initNetHint(view);
        widgetListener();
        new TitleBuilderUtil(view, R.id.cp_title_bar).setLeftImageView(R.drawable.b_left).setLeftOnclickListener(this)
            .setMidTitle(getResources().getString(R.string.health_data)).setTitleRes(R.color.actionbar_res_color)
            .setRightImageView(R.drawable.main_more_selector).setRightOnclickListener(this);
        return view;
    }

    /**
     * Reloads from the local database on every resume, so changes saved by the edit, bind and
     * detail screens appear when the user returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        //从数据库获取关注人
        new GetLocalCpTask().execute(_uid);
    }

    /**
     * Returns true for the back key so the caller treats it as consumed. backEvent then either
     * climbs one group level or finishes the activity.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backEvent();
            return true;
        }
        return false;
    }

    private void initVariable() {
        _context = getActivity();
        // The user id is read from shared preferences under the current session id. It filters
        // every query on the person and group tables.
        _uid = SharedPreUtil.getInstance(getActivity().getApplicationContext()).getString(LoginActivity.getSessionId());
        // Seeds the group path and its filter mode. Every later read of the last _pidList entry
        // relies on this list never being empty.
        _pidList.add("root");
        _searchCpStatusMap.put("root", NOT_SEARCH_CP);
        _dbManager = DBManagerUtil.getDBInstance();
        _loadDialog = new NormalDialog(getActivity());
        // 编辑关注人弹框的选项
        _selectCpOptDialog = new NormalDialog(getActivity());
        // These option texts also act as identifiers. optsItemListener compares the tapped row's
        // text with the same resource strings, so the order here only sets the display order.
        String[] selectCpOptData = new String[] {getResources().getString(R.string.menu_set_item),
            getResources().getString(R.string.menu_del_item),
            getResources().getString(R.string.menu_change_group)};
        _selectCpOptDialog.setListData(selectCpOptData);
        // 编辑分组弹框的选项
        _selectGroupOptDialog = new NormalDialog(getActivity());
        String[] selectGroupOptData = new String[] {getResources().getString(R.string.menu_edit_cp_group),
            getResources().getString(R.string.menu_del_cp_group)};
        _selectGroupOptDialog.setListData(selectGroupOptData);
        // 定位仪设备选项对话框
        _locMpDevOptDialog = new NormalDialog(getActivity());
        // Options for a location-tracker icon. jump2LocMp matches the chosen option by its text.
        String[] locMpDevOptData = new String[] {getResources().getString(R.string.menu_view_dev_loc),
            getResources().getString(R.string.menu_call_out)};
        _locMpDevOptDialog.setListData(locMpDevOptData);
    }

    private void initWidget() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View footer = inflater.inflate(R.layout.play_dev_list_footer, null, false);
        Button btn_add = (Button) footer.findViewById(R.id.btn_add);
        // The footer holds the add-person button, whose id btn_add is handled in onClick.
        lstview.addFooterView(footer);
        // add care person
        btn_add.setText(R.string.add_care_person);
        btn_add.setOnClickListener(this);
        iv_cp_name_search.setOnClickListener(this);
        iv_cp_dev_status_search.setOnClickListener(this);
        // 设置软键盘回车监继
        edt_search.setOnEditorActionListener(editorActionListener);
        // The adapter starts on the shared _mixedItemList. refreshSearchCpBySearchStatus may later
        // point it at _searchMixedItemList instead.
        _adapter = new SlideAdapter(_context, _mixedItemList);
        lstview.setAdapter(_adapter);
        //下拉刷新组件
        cp_refresh_layout.setRefreshStyle(3);
        cp_refresh_layout.setDurations(700, 0);
        cp_refresh_layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 根据网络情况从不同的数据源获取数据
                // 重置搜索设备状态，否则按之前搜的来
                String currentPid = _pidList.get(_pidList.size() - 1);
                _searchCpStatusMap.put(currentPid, NOT_SEARCH_CP);
                getCpList();
            }

            @Override
            public void onComplete() {}
        });
        //add root
        CpGroup cpGroup = new CpGroup();
        cpGroup.setName(getResources().getString(R.string.health_data));
        cpGroup.setGid("root");

        flowLayout.addTab(cpGroup);
        flowLayout.setOnTabClickListener(onTabClickListener);
    }

    // 根据网络情况从不同的数据源获取数据
    private void getCpList() {
        // A network state of 0 is the value onEventMainThread treats as showing the broken-network
        // hint. In that state only the local database is read; any other value syncs with the
        // server first.
        if ((((BaseActivity) getActivity()).getNetState(getActivity().getApplicationContext()) == 0)) {
            if (_uid != null) {
                new GetLocalCpTask().execute(_uid);
            }
            return;
        }
        getCpListFromServer();
    }

    /**
     * Downloads the person list on an io thread, merges it into the local ConcernPerson table, and
     * emits true only when the reply has retCode "success" and a non-null value. On the main
     * thread, true clears the name search, reloads from the database and posts SearchDevDataEvent.
     * False, which includes any exception while merging, shows the network error toast.
     */
    private void getCpListFromServer() {
        // 开线程查询设备数据
        Observable.just(LoginActivity.getSessionId()).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
            .map(new Func1<String, Boolean>() {
                @Override
                public Boolean call(String sessionId) {
                    String result = ECSService2.getConcernPerson(LoginActivity.getSessionId());
                    try {
                        // The reply is parsed twice. The first, generic parse checks retCode; the
                        // second uses a full type reference so the value becomes a list of
                        // ConcernPerson.
                        RetTemplate metaData = RetTemplate.jacksonToRetTemplate(result);
                        if (metaData != null && "success".equals(metaData.getRetCode())) {
                            RetTemplate retTemplate = null;
                            try {
                                retTemplate = JacksonUtil.getObjMapperInst()
                                    .readValue(result,
                                        new TypeReference<RetTemplate<ArrayList<ConcernPerson>>>() {});
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (retTemplate != null && retTemplate.getRetValue() != null) {
                                // 云端获取关注人
                                // 将关注人存到本地数据库中
                                List<ConcernPerson> cpList = DBManagerUtil.getDBInstance()
                                    .selector(ConcernPerson.class)
                                    .where("uid", "=", _uid)
                                    .findAll();
                                // When local rows exist, the server list is indexed by cid and
                                // merged. Local rows the server no longer has are deleted,
                                // matching rows take the server fields but keep their local gid,
                                // and whatever is left in the index is new.
                                if (cpList != null && cpList.size() > 0) {
                                    Map<String, ConcernPerson> concernPerson = new HashMap<>();
                                    for (ConcernPerson cp : (ArrayList<ConcernPerson>) retTemplate.getRetValue()) {
                                        concernPerson.put(cp.getCid(), cp);
                                    }
                                    ((ArrayList<ConcernPerson>) retTemplate.getRetValue()).clear();
                                    //remove the local DB but can't find service
                                    Iterator<ConcernPerson> iterator = cpList.iterator();
                                    // Each local row is removed from the index as it is matched,
                                    // so after this loop the index holds only cids that exist on
                                    // the server alone. Example: local {A, B} and server {B, C}
                                    // delete A, update B and leave C for the insert loop.
                                    while (iterator.hasNext()) {
                                        ConcernPerson c = iterator.next();
                                        if (!concernPerson.containsKey(c.getCid())) {
                                            DBManagerUtil.getDBInstance().delete(c);
                                            iterator.remove();
                                        } else {
                                            // Not set gid , let local gid use.
                                            c.setConcernPersonName(concernPerson.get(c.getCid()).getConcernPersonName());
                                            c.setBirth(concernPerson.get(c.getCid()).getBirth());
                                            c.setAge(concernPerson.get(c.getCid()).getAge());
                                            c.setGender(concernPerson.get(c.getCid()).getGender());
                                            c.setDevId(concernPerson.get(c.getCid()).getDevId());
                                            c.setHeight(concernPerson.get(c.getCid()).getHeight());
                                            c.setComment(concernPerson.get(c.getCid()).getComment());
                                            c.setHeadPortrait(concernPerson.get(c.getCid()).getHeadPortrait());
                                            c.setContact(concernPerson.get(c.getCid()).getContact());
                                            // 由当前服务端返回的数据只提供是否是带语音报警设备，具体的名字和id信息需要进入关注人
                                            // 详情中进行查询
                                            c.setHasVoiceAlarmDev(concernPerson.get(c.getCid()).getHasVoiceAlarmDev());
                                            // update local data
                                            DBManagerUtil.getDBInstance().saveOrUpdate(c);
                                            // Removing the matched cid here keeps it out of the
                                            // insert loop below.
                                            concernPerson.remove(c.getCid());
                                            iterator.remove();
                                        }
                                    }
                                    //mean new add from service
                                    for (Map.Entry<String, ConcernPerson> entry : concernPerson.entrySet()) {
                                        // Persons that are new from the server have no local
                                        // group. They are placed at the top level and tagged with
                                        // the current user id.
                                        entry.getValue().setGid("root");
                                        entry.getValue().setUid(_uid);
                                        DBManagerUtil.getDBInstance().saveOrUpdate(entry.getValue());
                                    }
                                    concernPerson.clear();
                                } else {
                                    // With no local rows yet, every server person is stored at the
                                    // top level.
                                    for (ConcernPerson cp : (ArrayList<ConcernPerson>) retTemplate.getRetValue()) {
                                        cp.setGid("root");
                                        cp.setUid(_uid);
                                        DBManagerUtil.getDBInstance().saveOrUpdate(cp);
                                    }
                                }
                                return true;
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean success) {
                    // Closing the search box and clearing _lastSearchCpName makes the reload show
                    // the full synced list.
                    if (success) {
                        //搜索关注人时，重置搜索框编辑
                        edt_search.setText("");
                        edt_search.setVisibility(View.GONE);
                        _lastSearchCpName = null;
                        // 更新数据
                        new GetLocalCpTask().execute(_uid);
                        // 刷新绑定数据
                        EventBus.getDefault().post(new SearchDevDataEvent());
                    } else {
                        T.showShort(getActivity().getApplicationContext(), R.string.err_net);
                    }
                }
            });

    }

    private void widgetListener() {
        lstview.setOnItemLongClickListener(longListen);
        lstview.setOnItemClickListener(listener);
    }

    /**
     * Returns a listener bound to one long-pressed row. It identifies the chosen option by the
     * tapped row's displayed text, compared with the same resource strings the dialogs were filled
     * with. It then dismisses the dialog that belongs to the row type.
     */
    private AdapterView.OnItemClickListener optsItemListener(final MixedItem item) {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = ((TextView) view.findViewById(R.id.name)).getText().toString();
                // Type 0 rows carry a CpGroup and get the group menu. Type 1 rows carry a
                // ConcernPerson and get the person menu.
                if (item.getType() == 0) {
                    // 这里是分组的选择边框
                    _selectGroupOptDialog.dismiss();
                    if (name.equals(getResources().getString(R.string.menu_edit_cp_group))) {
                        // This is the ConcernPerson Group Information.
                        editGroup((CpGroup) item.getViewObj());
                    } else if (name.equals(getResources().getString(R.string.menu_del_cp_group))) {
                        delCpGroup(item);
                    }
                } else if (1 == item.getType()) {
                    //这里是关注人选择边框
                    _selectCpOptDialog.dismiss();
                    ConcernPerson cp = (ConcernPerson) item.getViewObj();
                    if (name.equals(getResources().getString(R.string.menu_set_item))) {
                        //update
                        Intent intent = new Intent(_context, EditCarePersonMainActivity.class);
                        intent.putExtra("cp", cp);
                        _context.startActivity(intent);
                    } else if (name.equals(getResources().getString(R.string.menu_del_item))) {
                        //delete
                        showDelSureDialog(cp);
                    } else if (name.equals(getResources().getString(R.string.menu_change_group))) {
                        //change group
                        showChangeGroupDialog(cp);
                    }
                }
            }
        };
    }

    private void updateLocalCp(ConcernPerson cp) {
        try {
            ConcernPerson conPer = DBManagerUtil.getDBInstance()
                .selector(ConcernPerson.class)
                .where("uid", "=", _uid)
                .and("cid", "=", cp.getCid())
                .findFirst();
            if (null != conPer) {
                conPer.setConcernPersonName(cp.getConcernPersonName());
                conPer.setAge(cp.getAge());
                conPer.setGender(cp.getGender());
                conPer.setHeight(cp.getHeight());
                conPer.setContact(cp.getContact());
                conPer.setWeight(cp.getWeight());
                conPer.setPhoneNumber(cp.getPhoneNumber());
                DBManagerUtil.getDBInstance().saveOrUpdate(conPer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renames a group in the local database only. Blank names and names containing a space are
     * rejected. A name already used by another group under the current parent is refused.
     */
    private void editGroup(CpGroup cpGroup) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.edit_dialog, null);
        final EditText et_content = (EditText) view.findViewById(R.id.et_content);
        TextView tv_content_name = (TextView) view.findViewById(R.id.tv_content_name);
        tv_content_name.setText(R.string.name_edit);
        et_content.setHint(R.string.enter_group_name);
        et_content.setText(cpGroup.getName());

        final CustomDialog customDialog =
            new CustomDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.menu_edit_cp_group))
                .getDialog();
        customDialog.setCancelable(true);
        customDialog.addView(view);
        customDialog.setPositiveButton(getResources().getString(R.string.OK), new View.OnClickListener() {
            //确定按钮
            @Override
            public void onClick(View v) {
                String content = et_content.getText().toString();
                if (EcsStringUtils.isNullorWhiteSpace(content) || content.contains(" ")) {
                    T.showShort(getActivity().getApplicationContext(), R.string.err_no_input);
                    return;
                }
                try {
                    //Check exist?
                    String currentPid = _pidList.get(_pidList.size() - 1);
                    CpGroup localGroup = DBManagerUtil.getDBInstance()
                        .selector(CpGroup.class)
                        .where("pid", "=", currentPid)
                        .and("uid", "=", _uid)
                        .and("name", "=", content)
                        .findFirst();
                    // Finding the group's own current name is allowed, so pressing OK without a
                    // change just shows the success toast.
                    if (null != localGroup && !content.equals(cpGroup.getName())) {
                        T.showShort(getActivity().getApplicationContext(), R.string.existing_group);
                        return;
                    }
                    // Only a changed name is saved and redrawn. The CpGroup here is the same
                    // object held by the list row, so refreshList shows the new name without a
                    // reload.
                    if (!content.equals(cpGroup.getName())) {
                        cpGroup.setName(content);
                        DBManagerUtil.getDBInstance().saveOrUpdate(cpGroup);
                        refreshList();
                    }
                    T.showShort(getActivity().getApplicationContext(), R.string.edit_group_success);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                customDialog.dismiss();
            }
        });

        customDialog.setNegativeButton(getResources().getString(R.string.Cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        // Clearing the text on dismiss covers OK, Cancel and the back key alike.
        customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                et_content.setText("");
            }
        });
        customDialog.show();
    }

    /**
     * A group can be deleted only when no group has it as parent. The child query runs on an io
     * thread and its answer is handled on the main thread. A failed query yields null and is
     * treated the same as having no children.
     */
    private void delCpGroup(final MixedItem item) {
        final CpGroup cpGroup = (CpGroup) item.getViewObj();
        Observable.just("").subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map(new Func1<String, List<CpGroup>>() {
            @Override
            public List<CpGroup> call(String s) {
                List<CpGroup> cpGroupList = null;
                try {
                    cpGroupList = DBManagerUtil.getDBInstance()
                        .selector(CpGroup.class)
                        .where("pid", "=", cpGroup.getGid())
                        .and("uid", "=", _uid)
                        .findAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return cpGroupList;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<CpGroup>>() {
            @Override
            public void call(List<CpGroup> cpGroups) {
                if (cpGroups == null || cpGroups.size() <= 0) {
                    showSureDelGroupDialog(cpGroup);
                } else {
                    //main thread
                    T.showShort(getActivity().getApplicationContext(), R.string.please_del_sub_group_first);
                }
            }
        });
    }

    /**
     * On confirm, persons in the group are moved to the top level before the group row is deleted,
     * so no person points at a missing group. A database error skips the remaining steps, but the
     * dialog still closes.
     */
    private void showSureDelGroupDialog(final CpGroup cpGroup) {
        final CustomDialog customDialog = new CustomDialog.Builder(getActivity()).getDialog();
        customDialog.setTitle(getResources().getString(R.string.sure_to_delete));
        customDialog.setMessage(getResources().getString(R.string.sure_to_del_group));
        customDialog.setPositiveButton(getResources().getString(R.string.OK), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    //Get all of the cpGroup's sub group.
                    List<ConcernPerson> concernPersonList = DBManagerUtil.getDBInstance()
                        .selector(ConcernPerson.class)
                        .where("gid", "=", cpGroup.getGid())
                        .findAll();
                    // Persons are matched by gid alone. Each one is saved back with gid "root".
                    if (concernPersonList != null && concernPersonList.size() > 0) {
                        for (ConcernPerson cp : concernPersonList) {
                            cp.setGid("root");
                            DBManagerUtil.getDBInstance().saveOrUpdate(cp);
                        }
                    }
                    DBManagerUtil.getDBInstance().delete(cpGroup);
                    // 成功提示
                    T.showShort(getActivity().getApplicationContext(), R.string.del_group_success);
                    // 更新注人列表
                    new GetLocalCpTask().execute(_uid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                customDialog.dismiss();
            }
        });

        customDialog.setNegativeButton(getResources().getString(R.string.Cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }

    /**
     * Lets the user move one person into a group by browsing the group tree from the top. Tapping
     * a group with sub-groups opens it, and tapping one without sub-groups moves the person there
     * at once. Sure moves the person into the level being viewed, and Back climbs one level or
     * closes the dialog at the top. Each move saves locally and reloads the main list.
     */
    public void showChangeGroupDialog(final ConcernPerson cp) {
        // Only one move dialog is built at a time; while one is showing, further calls do nothing.
        if (_changeCpGroupDialog == null || !_changeCpGroupDialog.isShowing()) {
            //alert dialog
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            final View popupView = inflater.inflate(R.layout.dialog_change_cp_group, null);
            Button btn_close = (Button) popupView.findViewById(R.id.btn_close);
            Button btn_back = (Button) popupView.findViewById(R.id.btn_back);
            Button btn_sure = (Button) popupView.findViewById(R.id.btn_sure);
            ListView cpListView = (ListView) popupView.findViewById(R.id.lv_cp_group);

            // Each opening restarts browsing at the top level, whatever group the main list is
            // showing.
            _selectPidList.clear();
            _selectPidList.add("root");
            //自动弹出的位置，取当前pid的list
            String currentPid = _selectPidList.get(_selectPidList.size() - 1);
            try {
                _cpGroupList = DBManagerUtil.getDBInstance()
                    .selector(CpGroup.class)
                    .where("uid", "=", _uid)
                    .and("pid", "=", currentPid)
                    .findAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failed or empty query leaves an empty list, so the adapter never receives null.
            if (null == _cpGroupList) {
                _cpGroupList = new ArrayList<>();
            }
            _changeCpGroupAdapter = new ChangeCpGroupAdapter(_context, _cpGroupList);
            cpListView.setAdapter(_changeCpGroupAdapter);
            cpListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CpGroup group = (CpGroup) parent.getAdapter().getItem(position);
                    // The tapped group is pushed first. Its gid is then both the level to list
                    // next and, when it has no sub-groups, the person's new gid.
                    _selectPidList.add(group.getGid());
                    String currentPid = _selectPidList.get(_selectPidList.size() - 1);
                    // 添加子分组及关注人，以便操作
                    try {
                        List<CpGroup> list = DBManagerUtil.getDBInstance()
                            .selector(CpGroup.class)
                            .where("pid", "=", currentPid)
                            .and("uid", "=", _uid)
                            .findAll();
                        _cpGroupList.clear();
                        // A leaf group ends the dialog: the person is moved into it without
                        // pressing Sure.
                        if (null == list || list.size() <= 0) {
                            // 更新，并更新本地数据
                            cp.setGid(currentPid);
                            DBManagerUtil.getDBInstance().saveOrUpdate(cp);
                            T.showShort(getActivity().getApplicationContext(), R.string.change_cp_group_success);
                            // 更新关注人列表
                            new GetLocalCpTask().execute(_uid);
                            // 取消当前弹框
                            _changeCpGroupDialog.dismiss();
                        } else {
                            for (CpGroup cpg : list) {
                                _cpGroupList.add(cpg);
                            }
                            _changeCpGroupAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            _changeCpGroupDialog = new AlertDialog.Builder(getActivity()).create();
            // Operation
            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _changeCpGroupDialog.dismiss();
                }
            });
            // Back pops one level and lists that level's groups. Example: the path [root, g1] pops
            // to [root] and shows the top-level groups again, while at [root] the dialog simply
            // closes.
            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Check is root ? Exit:Back
                    if ("root".equals(_selectPidList.get(_selectPidList.size() - 1))) {
                        _changeCpGroupDialog.dismiss();
                    } else {
                        // Back:Set current pid
                        _selectPidList.remove(_selectPidList.size() - 1);
                        String currentPid = _selectPidList.get(_selectPidList.size() - 1);
                        try {
                            List<CpGroup> list = DBManagerUtil.getDBInstance()
                                .selector(CpGroup.class)
                                .where("pid", "=", currentPid)
                                .and("uid", "=", _uid)
                                .findAll();
                            _cpGroupList.clear();
                            if (null != list && list.size() > 0) {
                                for (CpGroup cpg : list) {
                                    _cpGroupList.add(cpg);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        _changeCpGroupAdapter.notifyDataSetChanged();
                    }
                }
            });
            btn_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 修改分组
                    String currentPid = _selectPidList.get(_selectPidList.size() - 1);
                    // Moves the person into the level being viewed, which can be the top level
                    // "root".
                    cp.setGid(currentPid);
                    try {
                        DBManagerUtil.getDBInstance().saveOrUpdate(cp);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    //提示更新成功
                    T.showShort(getActivity().getApplicationContext(), R.string.change_cp_group_success);
                    // 更新关注人列表
                    new GetLocalCpTask().execute(_uid);
                    // 取消当前弹框
                    _changeCpGroupDialog.dismiss();
                }
            });
            _changeCpGroupDialog.show();
            // setContentView comes after show() so that the custom layout replaces the content of
            // the window that show() created.
            _changeCpGroupDialog.setContentView(popupView);
        }
    }

    /**
     * Redraws the current rows. It reloads group counts, sorts with the CpManager comparator,
     * updates the header count and the adapter, then starts a fetch of mattress event states. That
     * fetch ends in refreshSearchCpBySearchStatus, so any status filter is applied again after
     * each refresh.
     */
    private void refreshList() {
        // The count map is rebuilt from what CpManager returns for "root" and copied in place,
        // because group rows read _cpCountMap directly.
        Map<String, Long> tempCountMap = CpManager.getGidCountMap("root");
        _cpCountMap.clear();
        _cpCountMap.putAll(tempCountMap);
        Collections.sort(_mixedItemList, CpManager.getCpGroupItemComparable());
        personNum.setText(_mixedItemList.size() + "人");
        _adapter.notifyDataSetChanged();
        // 更新关注人的设备状态数据
        refreshSmbDevStatus();
    }

    /**
     * Applies the status filter stored for the current group. NOT_SEARCH_CP and unknown modes show
     * _mixedItemList. The bed and offline modes keep persons whose mattress event code is in the
     * listed set, and CP_UNBOUND_DEV keeps persons without a mattress. A group with no stored mode
     * returns without changing the adapter's list.
     */
    private void refreshSearchCpBySearchStatus() {
        //搜索开始时，清除集合，才刷动
        _searchMixedItemList.clear();
        String currentPid = _pidList.get(_pidList.size() - 1);
        Integer searchStatus = _searchCpStatusMap.get(currentPid);
        if (searchStatus == null) {
            return;
        }
        switch (searchStatus) {
            case NOT_SEARCH_CP:
                // 不搜索
                _adapter.setMixedItemList(_mixedItemList);
                personNum.setText(_mixedItemList.size() + "人");
                break;
            // These are the codes setSmbEventStatus draws as in bed, so the filter and the row
            // icon agree. The off-bed and offline sets below match that method in the same way.
            case CP_IN_BED:
                // 搜索在床关注人
                refreshSearchCpItemList(true, new ArrayList<Integer>() {
                    {
                        add(3);
                        add(4);
                        add(8);
                        add(1);
                    }
                });
                break;
            case CP_OFF_BED:
                // 搜索离床关注人
                refreshSearchCpItemList(true, new ArrayList<Integer>() {
                    {
                        add(2);
                        add(9);
                        add(6);
                    }
                });
                break;
            case CP_DEV_OFF_LINE:
                // 搜索离线关注人
                refreshSearchCpItemList(true, new ArrayList<Integer>() {
                    {
                        add(0);
                        add(5);
                    }
                });
                break;
            // A null event list is fine here: with isSmbEventList false, refreshSearchCpItemList
            // never reads it.
            case CP_UNBOUND_DEV:
                //未绑定设备的关注人
                refreshSearchCpItemList(false, null);
                break;
            default:
                _adapter.setMixedItemList(_mixedItemList);
                personNum.setText(_mixedItemList.size() + "人");
                break;
        }
        // The notify comes last because the adapter may have just been switched to a different
        // list.
        _adapter.notifyDataSetChanged();
    }

    // 重置搜索出的设备集
    private void refreshSearchCpItemList(boolean isSmbEventList, List<Integer> eventTypeList) {
        // Builds _searchMixedItemList from _mixedItemList, keeping its sorted order. Group rows
        // always pass so the user can still open sub-groups.
        for (MixedItem item : _mixedItemList) {
            if (item.getType() == 0) {
                // 列加分组项
                _searchMixedItemList.add(item);
            } else {
                ConcernPerson concernPerson = (ConcernPerson) item.getViewObj();
                String devId = concernPerson.getDevId();
                // A person counts as having no mattress when the device-id JSON is blank or does
                // not contain the mattress type text at all. Such persons appear only in the
                // unbound mode.
                if (EcsStringUtils.isNullorWhiteSpace(devId) || !devId.contains(Device.MATTRESS)) {
                    if (!isSmbEventList) {
                        // 列加未绑定工程宝设备的项
                        _searchMixedItemList.add(item);
                    }
                } else {
                    // Persons who have a mattress never appear in the unbound mode.
                    if (!isSmbEventList) {
                        continue;
                    }
                    List<DevIdTypeMap> list = GsonUtil.json2List(devId, DevIdTypeMap.class);
                    if (null == list || list.size() == 0) {
                        continue;
                    }
                    // A person passes once if any of their mattress devices has a record whose
                    // event code is in the set. Example: mattress m1 with event 2 passes under
                    // CP_OFF_BED, whose set is {2, 9, 6}. A mattress with no record in
                    // _devSmbEventMap is skipped.
                    for (DevIdTypeMap devIdTypeMap : list) {
                        if (Device.MATTRESS.equals(devIdTypeMap.devType)) {
                            SmbEventRecord devRecord = _devSmbEventMap.get(devIdTypeMap.devId);
                            if (null == devRecord) {
                                continue;
                            } else {
                                if (eventTypeList.contains(devRecord.getEventType())) {
                                    _searchMixedItemList.add(item);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        // The adapter now shows the filtered copy, and the header count follows it.
        _adapter.setMixedItemList(_searchMixedItemList);
        personNum.setText(_searchMixedItemList.size() + "人");
    }

    // 刷新绑定工程宝设备的状态
    private void refreshSmbDevStatus() {
        // Collects each distinct mattress id among the person rows and fetches their event states
        // in the background. A parse failure stops the collecting but still starts the task with
        // the ids found so far. An empty list makes the task return null without sending a
        // request.
        List<String> devIdList = null;
        try {
            devIdList = new ArrayList<>();
            for (MixedItem item : _mixedItemList) {
                if (item.getType() == 0) {
                    continue;
                }
                ConcernPerson concernPerson = (ConcernPerson) item.getViewObj();
                String devId = concernPerson.getDevId();
                List<DevIdTypeMap> list = GsonUtil.json2List(devId, DevIdTypeMap.class);
                if (null == list || list.size() == 0) {
                    continue;
                }
                for (DevIdTypeMap devIdTypeMap : list) {
                    if (Device.MATTRESS.equals(devIdTypeMap.devType)) {
                        if (!devIdList.contains(devIdTypeMap.devId)) {
                            devIdList.add(devIdTypeMap.devId);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 启动异步线程获得当前设备状态事件
        new GetSmbEventStatusTask(devIdList).execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                addCarePerson();
                break;
            case R.id.iv_cp_name_search:
                // The name-search icon toggles the search box. Closing it clears the filter text
                // and reloads the full list; opening it only shows the box, and the search itself
                // runs from the keyboard's search action.
                if (edt_search.getVisibility() == View.VISIBLE) {
                    // 如果可见，点击后则重置列表
                    edt_search.setText("");
                    edt_search.setVisibility(View.GONE);
                    _lastSearchCpName = null;
                    new GetLocalCpTask().execute(_uid);
                } else {
                    edt_search.setVisibility(View.VISIBLE);
                }
                break;
            // Opens the status filter popup unless it is already showing.
            case R.id.iv_cp_dev_status_search:
                if (!isSearchSmbEventPopWinShowing()) {
                    showSearchSmbEventPop(v);
                }
                break;
            case R.id.iv_left:
                backEvent();
                break;
            case R.id.iv_right:
            case R.id.tv_right:
                if (!isNearBlePopWinShowing()) {
                    showNearBlePop(v);
                }
                break;
            // Each filter row closes the popup and stores the mode for the current group only. It
            // then filters the rows already loaded, without a database read.
            case R.id.ll_show_all_cp:
                _searchSmbEventPopWin.dismiss();
                _searchCpStatusMap.put(_pidList.get(_pidList.size() - 1), NOT_SEARCH_CP);
                refreshSearchCpBySearchStatus();
                break;
            case R.id.ll_show_on_bed_cp:
                _searchSmbEventPopWin.dismiss();
                _searchCpStatusMap.put(_pidList.get(_pidList.size() - 1), CP_IN_BED);
                refreshSearchCpBySearchStatus();
                break;
            case R.id.ll_show_off_bed_cp:
                _searchSmbEventPopWin.dismiss();
                _searchCpStatusMap.put(_pidList.get(_pidList.size() - 1), CP_OFF_BED);
                refreshSearchCpBySearchStatus();
                break;
            case R.id.ll_show_offline_cp:
                _searchSmbEventPopWin.dismiss();
                _searchCpStatusMap.put(_pidList.get(_pidList.size() - 1), CP_DEV_OFF_LINE);
                refreshSearchCpBySearchStatus();
                break;
            case R.id.ll_show_no_dev_bound_cp:
                _searchSmbEventPopWin.dismiss();
                _searchCpStatusMap.put(_pidList.get(_pidList.size() - 1), CP_UNBOUND_DEV);
                refreshSearchCpBySearchStatus();
                break;
            // Rows of the right-icon popup. Scale weighing first asks which person to weigh; the
            // tracker and blood pressure rows open their screens directly.
            case R.id.ll_near_blescale:
                _nearBlePopWin.dismiss();
                showSelectCpDialog();
                break;
            case R.id.ll_create_group:
                //create group of the care person.
                _nearBlePopWin.dismiss();
                createGroup();
                break;
            case R.id.ll_near_tg:
                _nearBlePopWin.dismiss();
                Intent intent3 = new Intent(getActivity(), NBleTGDataActivity.class);
                startActivity(intent3);
                break;
            case R.id.ll_near_hamnatodynamometer:
                _nearBlePopWin.dismiss();
                Intent intent4 = new Intent(getActivity(), BluetoothActivity.class);
                // The same bt_type value is passed as in startBleScaleScanAct, with device_type
                // set to the device class's simple name.
                intent4.putExtra("bt_type", 11);
                intent4.putExtra("device_type", Device.Hamnatodynamometer.class.getSimpleName());
                startActivity(intent4);
                break;
        }
    }

    /**
     * At the top level, back clears all stored filters and finishes the activity. Inside a group
     * it pops that group from the path, removes its breadcrumb tab and reloads the parent level.
     */
    private void backEvent() {
        String pid = _pidList.get(_pidList.size() - 1);
        if ("root".equals(pid)) {
            _searchCpStatusMap.clear();
            getActivity().finish();
        } else {
            _pidList.remove(_pidList.size() - 1);
            flowLayout.removeTab(pid);
            new GetLocalCpTask().execute(_uid);
        }
    }

    // 添加关注人
    private void addCarePerson() {
        T.showShort(getActivity().getApplicationContext(), R.string.add_care_person);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.add_careperson_dialog, null);

        final EditText et_add_name = (EditText) view.findViewById(R.id.et_add_name);
        et_add_name.setFilters(new InputFilter[] {new TextViewInputFilter(40)});
        final EditText et_add_cp_age = (EditText) view.findViewById(R.id.et_add_cp_age);

        final EditText et_add_cp_height = (EditText) view.findViewById(R.id.et_add_cp_height);
        final EditText et_add_cp_weight = (EditText) view.findViewById(R.id.et_add_cp_weight);
        RadioGroup rbtn_group_add_cp_gender = (RadioGroup) view.findViewById(R.id.rbtn_group_add_cp_gender);
        final RadioButton rbtn_add_cp_male = (RadioButton) view.findViewById(R.id.rbtn_add_cp_male);
        final RadioButton rbtn_add_cp_female = (RadioButton) view.findViewById(R.id.rbtn_add_cp_female);
        final EditText et_add_cp_contact = (EditText) view.findViewById(R.id.et_add_cp_contact);
        //电话号码
        final EditText et_add_cp_phone_number = (EditText) view.findViewById(R.id.et_add_cp_phone_number);

        et_add_cp_contact.setFilters(new InputFilter[] {new TextViewInputFilter(40)});
        rbtn_group_add_cp_gender.setOnCheckedChangeListener(rbtnListener);

        _addCpDialog = new CustomDialog.Builder(_context).setMessage("add_cp")
            .setTitle(getResources().getString(R.string.please_input_cp_info))
            .getDialog();
        _addCpDialog.setCancelable(true);
        _addCpDialog.addView(view);
        _addCpDialog.setPositiveButton(getResources().getString(R.string.OK), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取姓名
                _cpName = et_add_name.getText().toString();
                // 获取年龄
                _cpAge = et_add_cp_age.getText().toString();
                String cpHeightStr = et_add_cp_height.getText().toString();
                String cpWeightStr = et_add_cp_weight.getText().toString();
                // 获取性別
                if (rbtn_add_cp_male.isChecked()) _cpGender = 0;
                else if (rbtn_add_cp_female.isChecked()) _cpGender = 1;
                // 获取联系人
                _cpContact = et_add_cp_contact.getText().toString();
                // Name, age, height and weight are required, and the three numeric fields may not
                // contain spaces. Phone number and contact are optional. A failed check shows a
                // toast and leaves the dialog open.
                if (EcsStringUtils.isNullorWhiteSpace(_cpName)
                    || EcsStringUtils.isNullorWhiteSpace(_cpAge)
                    || _cpAge.contains(" ")
                    || EcsStringUtils.isNullorWhiteSpace(cpHeightStr)
                    || cpHeightStr.contains(" ")
                    || EcsStringUtils.isNullorWhiteSpace(cpWeightStr)
                    || cpWeightStr.contains(" ")) {
                    T.showShort(getActivity().getApplicationContext(), R.string.err_no_input);
                    return;
                }
                // A gender other than 0 or 1 is rejected. The radio listener and the checks above
                // only ever set those two values.
                if (_cpGender != 0 && _cpGender != 1) {

                    T.showShort(getActivity().getApplicationContext(), R.string.no_choose_gender);
                    return;
                }

                // Age must be 0 to 120 and height 30 to 250, both inclusive; weight has no range
                // check. Example: age 121 shows the age toast, and height 30 passes.
                int intAge = Integer.valueOf(_cpAge);
                if (intAge > 120 || intAge < 0) {
                    T.showShort(getActivity().getApplicationContext(), R.string.out_of_bounds_age);
                    return;
                }
                // 身高判断
                int get_cpHeightStr = Integer.valueOf(cpHeightStr);
                if (get_cpHeightStr > 250 || get_cpHeightStr < 30) {
                    T.showShort(getActivity().getApplicationContext(), R.string.out_of_bounds_height);
                    return;
                }
                int get_cpWeightStr = Integer.valueOf(cpWeightStr);
                // 表单封装
                SetUserConcernPerson setUserConcernPerson = new SetUserConcernPerson();
                // The request carries operation "add". updateConcernPerson branches on this value
                // when the reply arrives.
                setUserConcernPerson.sessionId = LoginActivity.getSessionId();
                setUserConcernPerson.cpNewName = _cpName;
                setUserConcernPerson.cpNewAge = intAge;
                setUserConcernPerson.cpNewGender = _cpGender;
                setUserConcernPerson.cpNewHeight = get_cpHeightStr;
                setUserConcernPerson.cpNewWeight = get_cpWeightStr;
                setUserConcernPerson.phoneNumber = et_add_cp_phone_number.getText().toString().trim();
                setUserConcernPerson.operation = "add";
                // 将关注人的姓名，年龄、性别登记好
                if (!EcsStringUtils.isNullorWhiteSpace(_cpContact)) setUserConcernPerson.setContact(_cpContact);
                // 关闭框框
                _addCpDialog.dismiss();
                // The dialog closes and the fields reset before the request is sent. The result is
                // reported only through toasts and the follow-up bind prompt.
                et_add_name.setText("");
                et_add_cp_age.setText("");
                // Resetting the gender to its default keeps the next add dialog from inheriting
                // this choice.
                _cpGender = 1;
                updateConcernPerson(setUserConcernPerson);
            }
        });
        _addCpDialog.setNegativeButton(getResources().getString(R.string.Cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _addCpDialog.dismiss();
            }
        });
        _addCpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                et_add_name.setText("");
                et_add_cp_age.setText("");
            }
        });
        _addCpDialog.show();
    }

    /**
     * Creates a local group under the group being shown. Names must be non-blank, contain no
     * spaces, and be unique among sibling groups for this user. The new id comes from
     * EcsStringUtils.getId.
     */
    private void createGroup() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.edit_dialog, null);
        final EditText et_content = (EditText) view.findViewById(R.id.et_content);
        TextView tv_content_name = (TextView) view.findViewById(R.id.tv_content_name);
        tv_content_name.setText(R.string.name_edit);
        et_content.setHint(R.string.enter_group_name);

        final CustomDialog customDialog =
            new CustomDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.create_group)).getDialog();
        customDialog.setCancelable(true);
        customDialog.addView(view);
        customDialog.setPositiveButton(getResources().getString(R.string.OK), new View.OnClickListener() {
            //确定按钮
            @Override
            public void onClick(View v) {
                String content = et_content.getText().toString();
                if (EcsStringUtils.isNullorWhiteSpace(content) || content.contains(" ")) {
                    T.showShort(getActivity().getApplicationContext(), R.string.err_no_input);
                    return;
                }
                try {
                    //Check exist?
                    String currentPid = _pidList.get(_pidList.size() - 1);
                    CpGroup localGroup = DBManagerUtil.getDBInstance()
                        .selector(CpGroup.class)
                        .where("pid", "=", currentPid)
                        .and("uid", "=", _uid)
                        .and("name", "=", content)
                        .findFirst();
                    if (null != localGroup) {
                        T.showShort(getActivity().getApplicationContext(), R.string.existing_group);
                        return;
                    }
                    // The new group is saved with the current parent and then added to the rows in
                    // memory, so it appears without a database reload.
                    CpGroup cpGroup = new CpGroup();
                    cpGroup.setUid(_uid);
                    cpGroup.setPid(currentPid);
                    cpGroup.setGid(EcsStringUtils.getId());
                    cpGroup.setName(content);
                    DBManagerUtil.getDBInstance().saveOrUpdate(cpGroup);
                    T.showShort(getActivity().getApplicationContext(), R.string.create_group_success);
                    //Make the care person group show in list.
                    _mixedItemList.add(new MixedItem(0, cpGroup));
                    refreshList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                customDialog.dismiss();
            }
        });

        customDialog.setNegativeButton(getResources().getString(R.string.Cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                et_content.setText("");
            }
        });
        customDialog.show();
    }

    /**
     * Sends an add or delete request on an io thread and handles the reply on the main thread. A
     * successful delete removes the person from the database and from the list. A successful add
     * stores the returned person under the current group, lists it and offers to bind a device. A
     * failure shows a toast and returns before SearchDevDataEvent is posted.
     */
    private void updateConcernPerson(final SetUserConcernPerson setUserConcernPerson) {
        _loadDialog.showLoadingDialog2();
        // 删除和添加关注人都在此方法
        Observable.just(setUserConcernPerson)
            .subscribeOn(Schedulers.io())
            .map(new Func1<SetUserConcernPerson, String>() {
                @Override
                public String call(SetUserConcernPerson setUserConcernPerson) {
                    return ECSService2.updateConcernPerson(setUserConcernPerson);
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<String>() {
                @Override
                public void call(String result) {
                    try {
                        // The loading dialog is closed before parsing, so it goes away on every
                        // reply, including replies that cannot be parsed.
                        if (null != _loadDialog && null != _loadDialog.dialog && _loadDialog.isShowing()) {
                            _loadDialog.dismiss();
                        }
                        RetTemplate retTemplate = JacksonUtil.json2Obj(result, RetTemplate.class);
                        //判断是删除关注人还是添加关注人
                        if ("delete".equals(setUserConcernPerson.getOperation())) {
                            if (retTemplate != null && "success".equals(retTemplate.getRetCode())) {
                                // 提示成功
                                T.showShort(getActivity().getApplicationContext(), R.string.delete_success);
                                //delete local table in sql.
                                DBManagerUtil.getDBInstance()
                                    .deleteById(ConcernPerson.class, setUserConcernPerson.getCpId());
                                // Only the first person with the deleted cid is removed; group
                                // rows are skipped.
                                Iterator<MixedItem> iterator = _mixedItemList.iterator();
                                while (iterator.hasNext()) {
                                    MixedItem next = iterator.next();
                                    if (next.getType() == 0) {
                                        continue;
                                    } else {
                                        ConcernPerson cp = (ConcernPerson) next.getViewObj();
                                        if (cp.getCid().equals(setUserConcernPerson.getCpId())) {
                                            iterator.remove();
                                            break;
                                        }
                                    }
                                }
                                refreshList();
                            } else {
                                // 提示失败
                                T.showShort(getActivity().getApplicationContext(), R.string.fail_delete);
                                return;
                            }
                        } else if ("add".equals(setUserConcernPerson.getOperation())) {
                            if (null == retTemplate || !"success".equals(retTemplate.getRetCode())) {
                                T.showShort(getActivity().getApplicationContext(), R.string.fail_add);
                                return;
                            } else {
                                // 提示成功
                                T.showShort(getActivity().getApplicationContext(), R.string.add_success);
                                // 获取当前新添加的关注人
                                RetTemplate<ConcernPerson> newGroundManagerUnit =
                                    JacksonUtil.getObjMapperInst()
                                        .readValue(result,
                                            new TypeReference<RetTemplate<ConcernPerson>>() {});
                                // A success reply without a person body is dropped quietly:
                                // nothing is saved or listed.
                                if (null == newGroundManagerUnit || null == newGroundManagerUnit.getRetValue()) {
                                    return;
                                }
                                // 添加父分组，以及更新用户信息。
                                newGroundManagerUnit.getRetValue()
                                    .setGid(_pidList.get(_pidList.size() - 1));
                                // The server reply has no local group or user id, so both are
                                // filled in before saving. The group is the last path entry at the
                                // time the reply arrives.
                                newGroundManagerUnit.getRetValue().setUid(_uid);
                                DBManagerUtil.getDBInstance().saveOrUpdate(newGroundManagerUnit.getRetValue());
                                // 添加当前关注人到列表中
                                _mixedItemList.add(new MixedItem(1, newGroundManagerUnit.getRetValue()));
                                // 刷新列表
                                refreshList();
                                // 弹是否去绑定设备
                                showPromptDialog(newGroundManagerUnit.getRetValue());
                            }
                        }
                        // 刷新绑定数据
                        EventBus.getDefault().post(new SearchDevDataEvent());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    //判断是否弹出提示是否绑定设备
    private void showPromptDialog(final ConcernPerson cp) {
        // After a successful add, offers to open AttachDeviceActivity for the new person with the
        // add-device button shown.
        final CustomDialog customDialog = new CustomDialog.Builder(getActivity()).getDialog();
        customDialog.setTitle(getResources().getString(R.string.sure_to_jump));
        customDialog.setMessage(getResources().getString(R.string.bind_dev));
        customDialog.setPositiveButton(getResources().getString(R.string.OK), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_context, AttachDeviceActivity.class);
                intent.putExtra("cpId", cp.getCid());
                intent.putExtra("cpName", cp.getConcernPersonName());
                intent.putExtra("show_add_dev_btn", true);
                _context.startActivity(intent);
                customDialog.dismiss();
            }
        });

        customDialog.setNegativeButton(getResources().getString(R.string.Cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        customDialog.show();
    }

    /**
     * Builds a delete request that names the person by cid and sends the name as both the new and
     * the old name. The request runs only after the user confirms.
     */
    private void showDelSureDialog(final ConcernPerson cp) {
        final CustomDialog customDialog = new CustomDialog.Builder(getActivity()).getDialog();
        customDialog.setTitle(getResources().getString(R.string.sure_to_delete));
        customDialog.setMessage(getResources().getString(R.string.delete_cp));
        customDialog.setPositiveButton(getResources().getString(R.string.OK), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetUserConcernPerson setUserConcernPerson = new ECSParam.SetUserConcernPerson();
                setUserConcernPerson.sessionId = LoginActivity.getSessionId();
                setUserConcernPerson.cpId = cp.getCid();
                setUserConcernPerson.cpNewName = cp.getConcernPersonName();
                setUserConcernPerson.cpOldName = cp.getConcernPersonName();
                setUserConcernPerson.operation = "delete";
                customDialog.dismiss();
                updateConcernPerson(setUserConcernPerson);
            }
        });

        customDialog.setNegativeButton(getResources().getString(R.string.Cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }

    /**
     * Lets the user pick which person to weigh before the scale scan starts. If the picker is
     * already showing, nothing happens; a failed query or an empty person list stops with a toast.
     * The list holds every person of the user, not only those in the current group.
     */
    public void showSelectCpDialog() {
        if (_selectCpDialog != null && _selectCpDialog.isShowing()) {
            return;
        }
        List<ConcernPerson> cps = null;
        try {
            cps =
                DBManagerUtil.getDBInstance().selector(ConcernPerson.class).where("uid", "=", _uid).findAll();
        } catch (DbException e) {
            e.printStackTrace();
            T.showShort(_context.getApplicationContext(), R.string.select_failed_please_try_again);
            return;
        }
        if (null == cps || cps.size() == 0) {
            T.showShort(_context.getApplicationContext(), R.string.no_cp_please_try_again_later);
            return;
        }
        View popupView = LayoutInflater.from(_context).inflate(R.layout.dialog_cp_list, null);
        ((TextView) popupView.findViewById(R.id.dialog_title)).setVisibility(View.VISIBLE);
        Button btn_close = (Button) popupView.findViewById(R.id.btn_close);
        ListView cpListView = (ListView) popupView.findViewById(R.id.lv_deattach_cp);
        SelectCpAdapter adapter = new SelectCpAdapter(_context, cps);
        cpListView.setAdapter(adapter);

        _selectCpDialog = new AlertDialog.Builder(_context).create();

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _selectCpDialog.dismiss();
            }
        });

        cpListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConcernPerson cp = (ConcernPerson) parent.getAdapter().getItem(position);
                if (cp == null) {
                    T.showShort(_context.getApplicationContext(), R.string.select_failed_please_try_again);
                    return;
                }
                // A person whose height is 0 only gets a warning; the scan still starts for them.
                if (cp.getHeight() == 0) {
                    T.showShort(_context.getApplicationContext(), R.string.no_height_cp);

                }
                startBleScaleScanAct(cp);
                _selectCpDialog.dismiss();
            }
        });
        // Shown before setContentView, as with the move-to-group dialog.
        _selectCpDialog.show();
        _selectCpDialog.setContentView(popupView);
    }

    /**
     * The chosen person is passed as the concern_person extra, next to the same bt_type value and
     * a device_type naming the scale class.
     */
    private void startBleScaleScanAct(ConcernPerson cp) {
        Intent intent = new Intent(getActivity(), BluetoothActivity.class);
        intent.putExtra("bt_type", 11);
        intent.putExtra("device_type", Device.BLEScale.class.getSimpleName());
        intent.putExtra("concern_person", cp);
        startActivity(intent);
    }

    /**
     * A group row pushes its gid onto the path, starts that level unfiltered, adds a breadcrumb
     * tab and reloads. A person row opens the health data screen for that person.
     */
    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MixedItem item = (MixedItem) parent.getAdapter().getItem(position);
            if (item.getType() == 0) {
                String gid = ((CpGroup) item.getViewObj()).getGid();
                //add data item depend on list item. use gid
                _pidList.add(gid);
                // 默认不搜索
                _searchCpStatusMap.put(gid, NOT_SEARCH_CP);
                flowLayout.addTab(((CpGroup) item.getViewObj()));
                //Get data from db
                new GetLocalCpTask().execute(_uid);
            } else if (1 == item.getType()) {
                ConcernPerson concernPerson = (ConcernPerson) item.getViewObj();
                Intent intent = new Intent(getActivity(), ConcernPersonHealthDataActivity.class);
                intent.putExtra("cp", concernPerson);
                startActivity(intent);
            }
        }
    };

    /**
     * A long press opens the group or person menu with a listener bound to the pressed row.
     * Returning true stops the normal click from firing as well.
     */
    private AdapterView.OnItemLongClickListener longListen = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            MixedItem item = (MixedItem) parent.getAdapter().getItem(position);
            if (item.getType() == 0) {
                _selectGroupOptDialog.setOnItemClickListener(optsItemListener(item));
                _selectGroupOptDialog.showSelectorDialog();
            } else if (1 == item.getType()) {
                _selectCpOptDialog.setOnItemClickListener(optsItemListener(item));
                _selectCpOptDialog.showSelectorDialog();
            }
            return true;
        }
    };

    /**
     * Tapping a breadcrumb cuts the path back to that tab's id and reloads. Example: with the path
     * [root, g1, g2], tab g1 gives index 1 and leaves [root, g1]. An id not in the path, or a path
     * holding only root, changes nothing.
     */
    private FlowLayout.OnTabClickListener onTabClickListener = new FlowLayout.OnTabClickListener() {
        @Override
        public void onTabClick(FlowLayout.FileFlowLayoutModel model) {
            String pid = model.getId();
            //back to index
            int index = -1;
            int size = _pidList.size();
            for (int i = 0; i < size; i++) {
                if (_pidList.get(i).equals(pid)) {
                    index = i;
                    break;
                }
            }
            if (index != -1 && size >= 2) {
                for (int i = size - 1; i > index; i--) {
                    _pidList.remove(i);
                }
                new GetLocalCpTask().execute(_uid);
            }
        }
    };

    /**
     * Tracks the checked gender button. Any id other than the two buttons falls back to 1.
     */
    private RadioGroup.OnCheckedChangeListener rbtnListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rbtn_add_cp_male:
                    _cpGender = 0;
                    break;
                case R.id.rbtn_add_cp_female:
                    _cpGender = 1;
                    break;
                default:
                    _cpGender = 1;
                    break;
            }
        }
    };

    /**
     * On the keyboard's search action, stores the trimmed text as the name filter, reloads from
     * the database and hides the keyboard. Only the search action is consumed; other actions fall
     * through to default handling.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String searchCpName = v.getText().toString().trim();
                _lastSearchCpName = searchCpName;
                // 执行关注人名字过滤
                // 从本地数据库获取数据
                new GetLocalCpTask().execute(_uid);
                // 隐藏软键盘
                View view = getActivity().getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputmanger  = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return true;
            }
            return false;
        }

    };

    /**
     * List adapter for the mixed group and person rows. It reads whichever list it was last given,
     * so a list being shown must be refilled in place, followed by notifyDataSetChanged, rather
     * than replaced.
     */
    class SlideAdapter extends SlideBaseAdapter {

        private ArrayList<MixedItem> mixedItemList;

        public SlideAdapter(Context context) {
            super(context);
        }

        public SlideAdapter(Context context, ArrayList<MixedItem> mixedItemList) {
            super(context);
            this.mixedItemList = mixedItemList;
        }

        /**
         * Only swaps the reference; callers notify the adapter afterwards.
         */
        public void setMixedItemList(ArrayList<MixedItem> mixedItemList) {
            this.mixedItemList = mixedItemList;
        }

        @Override
        public SlideListView.SlideMode getSlideModeInPosition(int position) {
            return SlideListView.SlideMode.NONE;
        }

        /**
         * Row types are the MixedItem types 0 and 1, matching the type count of 2 below, so
         * ListView recycles a group row only as a group row.
         */
        @Override
        public int getItemViewType(int position) {
            return mixedItemList.get(position).getType();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            return null == mixedItemList ? 0 : mixedItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return null == mixedItemList ? null : mixedItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return null == mixedItemList ? 0 : position;
        }

        /**
         * For each type in needHeadType, moves the first entry of that type to the front, in
         * needHeadType order, and keeps the remaining entries after them in their old order. It
         * also removes the moved entries from the list passed in. Example: [LOC_MP a, MATTRESS b,
         * other c] gives [MATTRESS b, LOC_MP a, other c].
         */
        private List<DevIdTypeMap> sortNeedDevType(List<DevIdTypeMap> data) {
            List<DevIdTypeMap> sortData = new ArrayList<>();
            for (int i = needHeadType.size() - 1; i >= 0; i--) {
                for (int j = 0; j < data.size(); j++) {
                    if (data.get(j).devType.equals(needHeadType.get(i))) {
                        sortData.add(0, data.get(j));
                        data.remove(j);
                        break;
                    }
                }
            }
            sortData.addAll(data);
            return sortData;
        }

        /**
         * Builds or reuses a row: a new view and holder when convertView is null, otherwise the
         * holder stored in its tag. Person rows then get device icons, avatar, mattress state and
         * click handlers; group rows get their name and count.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MixedItem item = mixedItemList.get(position);
            int type = item.getType();
            final ViewHolder holder;
            // view缓存
            if (convertView == null) {
                holder = new ViewHolder();
                //根据小组类型与关注人类型获得不同的item
                if (1 == type) {
                    // Person rows come from the base adapter's createConvertView, while group rows
                    // use their own layout. A group holder therefore has only the three fields set
                    // below.
                    convertView = createConvertView(position);
                    // 关注人编辑按钮
                    holder.iv_edit_cp = (ImageView) convertView.findViewById(R.id.iv_edit_cp);
                    // 关注人删除按钮
                    holder.iv_delete_cp = (ImageView) convertView.findViewById(R.id.iv_delete_cp);
                    // 关注人详情按钮
                    holder.detail = (Button) convertView.findViewById(R.id.detail);
                    // 圆形关注人头像
                    holder.im_item_image = (CircleImage) convertView.findViewById(R.id.im_item_image);
                    // 关注人的名字
                    holder.tv_item_relationship = (CustomTextView) convertView.findViewById(R.id.tv_item_relationship);
                    // 呼叫智能网关按钮
                    holder.imgv_voice_dev = (ImageView) convertView.findViewById(R.id.imgv_voice_dev);
                    // 横向滚动所有设备图标的RV
                    holder.rv_attached_dev = (HorizontalListView) convertView.findViewById(R.id.rv_attached_dev);
                    // 工程宝设备状态图标
                    holder.iv_smb_status = (ImageView) convertView.findViewById(R.id.iv_smb_status);
                    // 工程宝设备状态文字
                    holder.tv_smb_status = (TextView) convertView.findViewById(R.id.tv_smb_status);

                    holder.ll_call_record = (LinearLayout) convertView.findViewById(R.id.ll_call_record);
                    holder.tv_call_record = (TextView) convertView.findViewById(R.id.tv_call_record);
                    holder.iv_call_record = (ImageView) convertView.findViewById(R.id.iv_call_record);

                    convertView.setTag(holder);
                } else if (0 == type) {
                    convertView = createConvertView(position, R.layout.list_care_person_group_item);
                    // 组名
                    holder.tv_item_relationship = (CustomTextView) convertView.findViewById(R.id.tv_item_relationship);
                    // 组内人数
                    holder.tv_cp_count = (TextView) convertView.findViewById(R.id.tv_cp_count);
                    // 横向滚动所有设备图标的RV
                    holder.rv_attached_dev = (HorizontalListView) convertView.findViewById(R.id.rv_attached_dev);
                    convertView.setTag(holder);
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (1 == type) {
                final ConcernPerson cp = (ConcernPerson) item.getViewObj();

                // 获取关注人已绑定的设备类型
                final Map<String, String> devIdMap = new HashMap<>();
                // devIdMap keeps one id per device type; when a person has two devices of the same
                // type, the later entry in the sorted list wins. typeList is a set, so each icon
                // appears once.
                List<DevIdTypeMap> list = JacksonUtil.json2List(cp.getDevId(), DevIdTypeMap.class);
                Set<Integer> typeList = new HashSet<>();
                if (list != null && list.size() != 0) {
                    List<DevIdTypeMap> sortNeedDevTypeList = sortNeedDevType(list);
                    for (DevIdTypeMap devIdTypeMap : sortNeedDevTypeList) {
                        devIdMap.put(devIdTypeMap.devType, devIdTypeMap.devId);
                        typeList.add(Device.getIcon(devIdTypeMap.devType));
                    }
                }
                // 是否显示通话记录
                // 获取当前人是否有带语音呼叫的设备
                if (cp.getHasVoiceAlarmDev()) {
                    // The call-record link shows only for persons flagged as having a voice alarm
                    // device. The flag alone decides this; the device itself is not looked up
                    // here.
                    holder.ll_call_record.setVisibility(View.VISIBLE);
                    holder.iv_call_record.setBackgroundResource(R.drawable.ic_call_record);
                    holder.tv_call_record.setText("通话记录");
                    holder.ll_call_record.setOnClickListener((v) -> {
                        Intent intent = new Intent(_context, CallDetailActivity.class);
                        intent.putExtra("cpId", cp.getCid());
                        startActivity(intent);
                    });
                } else {
                    holder.ll_call_record.setVisibility(View.GONE);

                }
                // 初始化横向滚动设备列表
                initAttachedDevRV(holder.rv_attached_dev, new ArrayList<>(typeList), devIdMap, cp);
                // 图片显示
                if (!TextUtils.isEmpty(cp.getHeadPortrait())) {
                    // A stored portrait URL is loaded through ImageLoader with display options
                    // built around the account icon. Without one, CpManager picks the avatar from
                    // age and gender.
                    ImageLoader.getInstance()
                        .displayImage(cp.getHeadPortrait(),
                            holder.im_item_image,
                            ImageLoaderDisOptionsUitls.getUserIconDisOptions(R.drawable.account_icon));

                } else {
                    // 根据当前关注人年龄段确定头像
                    holder.im_item_image.setImageResource(CpManager.getCpAgeIcon(cp.getAge(), cp.getGender()));
                }
                // 睡眠宝设备状态设置
                String devId = devIdMap.get(Device.MATTRESS);
                // A null devId, meaning no mattress, hides the status icon and text.
                setSmbEventStatus(holder.iv_smb_status, holder.tv_smb_status, devId);
                holder.tv_item_relationship.setText(cp.getConcernPersonName());

                // These views are null-checked because findViewById returns null when the inflated
                // layout lacks them.
                if (null != holder.iv_edit_cp) {
                    holder.iv_edit_cp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(_context, EditCarePersonMainActivity.class);
                            intent.putExtra("cp", cp);
                            _context.startActivity(intent);
                        }
                    });
                }

                if (null != holder.iv_delete_cp) {
                    holder.iv_delete_cp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDelSureDialog(cp);
                        }
                    });
                }

                if (null != holder.detail) {
                    holder.detail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }

                // The voice button needs a mattress id; without one, the tap does nothing. The
                // call is set up with the person's details and the SlpDetectGW device type.
                holder.imgv_voice_dev.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String devId = devIdMap.get(Device.MATTRESS);
                        if (null == devId) {
                            return;
                        }
                        // 采用VG Call的方式强制语音打开传感器呼入通话
                        VGCallInfo vgCallInfo = new VGCallInfo(cp.getCid(), cp.getConcernPersonName(), cp.getAge(), cp.getGender(),
                            cp.getHeadPortrait(), Device.SlpDetectGW.class.getSimpleName(), devId);

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("vg_call_info", vgCallInfo);

                        Intent intent = new Intent(getActivity(), VGCallOutActivity.class);
                        intent.putExtra("vgcall", bundle);
                        startActivity(intent);
                    }
                });

            } else if (type == 0) {
                // 显示小组
                CpGroup cpGroup = (CpGroup) item.getViewObj();
                holder.tv_item_relationship.setText(cpGroup.getName());
                holder.tv_cp_count.setVisibility(View.VISIBLE);
                // The count comes from _cpCountMap, looked up by the group id.
                holder.tv_cp_count.setText(String.valueOf(_cpCountMap.get(cpGroup.getGid())));
            }
            return convertView;
        }

        /**
         * Gives each row its own icon adapter. The icons are drawable ids from Device.getIcon, so
         * the click switch maps each drawable back to its device action.
         */
        private void initAttachedDevRV(HorizontalListView rv_attached_dev, final List<Integer> devIconList,
            final Map<String, String> devIdMap,
            ConcernPerson concernPerson) {
            HorizontalListViewAdapater horizontalListViewAdapater = new HorizontalListViewAdapater(_context, devIconList);
            rv_attached_dev.setAdapter(horizontalListViewAdapater);
            rv_attached_dev.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The camera, mattress, tracker, blood pressure, wristband and thermometer
                    // cases read the device id for their type from devIdMap. The caller case uses
                    // the person's phone number and shows a toast when it is blank.
                    switch (devIconList.get(position)) {
                        case R.drawable.ic_dev_camera_gateway:
                            jumToCamera(devIdMap.get(Device.CAMERA_GATWAY));
                            break;
                        case R.drawable.ic_dev_mattress:
                            jumpToSmb(concernPerson, devIdMap);
                            break;
                        case R.drawable.ic_dev_hamnatodynamometer:
                            jumpToBp(concernPerson, devIdMap);
                            break;
                        case R.drawable.ic_dev_locmp:
                            showLocMpDialog(devIdMap.get(Device.LOC_MP));
                            break;
                        case R.drawable.ic_dev_wristband:
                            jumpToWristbandLocation(concernPerson, devIdMap);
                            break;
                        case R.drawable.ic_dev_infra_thermo:
                            jumpToInfraThermo(concernPerson, devIdMap);
                            break;
                        case R.drawable.icon_device_caller:
                            if (EcsStringUtils.isNullorWhiteSpace(concernPerson.getPhoneNumber())) {
                                T.showShort(getActivity(), getActivity().getResources().getString(R.string.err_no_phone_number));
                            } else {
                                AppUtils.callPhone(getActivity(), concernPerson.getPhoneNumber());
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        /**
         * Each jump helper takes the device id of one type from devIdMap and passes it along with
         * the person. A type the person lacks passes a null id.
         */
        void jumpToBp(ConcernPerson concernPerson, Map<String, String> devIdMap) {
            Intent intent = new Intent(CarePersonFragment.this.getContext(), HistoryHamnatodynamometerDataActivity.class);
            intent.putExtra("hamnatodynamometer_id", devIdMap.get(Device.HAMNATODYNAMOMETER));
            intent.putExtra("cp", concernPerson);
            startActivity(intent);
        }

        void jumpToInfraThermo(ConcernPerson concernPerson, Map<String, String> devIdMap) {
            Intent intent = new Intent(CarePersonFragment.this.getContext(), CurrentInfraThermoDataActivity.class);
            intent.putExtra("device_id", devIdMap.get(Device.INFRA_THERMO));
            intent.putExtra("cp", concernPerson);
            startActivity(intent);
        }

        void jumpToWristbandLocation(ConcernPerson concernPerson, Map<String, String> devIdMap) {
            Intent intent = new Intent(CarePersonFragment.this.getContext(), CurrentWristbandLocationActivity.class);
            intent.putExtra("device_id", devIdMap.get(Device.WRISTBAND));
            intent.putExtra("cp", concernPerson);
            startActivity(intent);
        }

        /* 定位仪设备选项框 */
        private void showLocMpDialog(final String devId) {
            // A blank tracker id does nothing.
            if (EcsStringUtils.isNullorWhiteSpace(devId))
                return;
            // The option dialog is shared by all rows, so its listener is replaced on each call to
            // capture this device id.
            _locMpDevOptDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // For item click listener
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String opt = ((TextView) view.findViewById(R.id.name)).getText().toString();
                    jump2LocMp(devId, opt);
                    _locMpDevOptDialog.dismiss();
                }
            });
            _locMpDevOptDialog.showSelectorDialog();
        }

        /**
         * The tracker's phone number is not held on the person, so the device list is fetched on
         * an io thread and searched for this id on the main thread. No match, or a blank number,
         * ends silently. Otherwise the chosen option either opens the map or offers a call.
         */
        private void jump2LocMp(final String devId, final String opt) {
            Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, List<? extends Device.BaseDev>>() {
                    @Override
                    public List<? extends Device.BaseDev> call(String s) {
                        // get location from server.
                        List<? extends Device.BaseDev> devBaseDevs = DeviceManager.getDevListFromServer(Device.LocMP.class);
                        return devBaseDevs;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<? extends Device.BaseDev>>() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    public void call(List<? extends Device.BaseDev> baseDevs) {
                        String mobile = "";
                        for (Device.BaseDev bd : baseDevs) {
                            if (Objects.equals(devId, bd.getDevId())) {
                                mobile = bd.getMobile();
                                break;
                            }
                        }
                        if (EcsStringUtils.isNullorWhiteSpace(mobile)) {
                            return;
                        }
                        // 选择查看定位仪数据
                        if (opt.equals(getResources().getString(R.string.menu_view_dev_loc))) {
                            Intent intent = new Intent(_context, LocMpMapActivity.class);
                            intent.putExtra("OnlyShow", false);
                            intent.putExtra("devId", devId);
                            intent.putExtra("mobile", mobile);
                            startActivity(intent);
                        } else if (opt.equals(getResources().getString(R.string.menu_call_out))) { // 选择通话
                            showCallDialog(mobile);
                        }
                    }
                });
        }

        /**
         * This dialog swaps the usual button roles: the positive button cancels, and the negative
         * button, tinted green, places the call.
         */
        private void showCallDialog(String mobile) {
            final CustomDialog customDialog = new CustomDialog.Builder(_context).getDialog();
            customDialog.setTitle(getResources().getString(R.string.menu_call_out));
            customDialog.setMessage(mobile);
            customDialog.setPositiveButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog.dismiss();
                }
            });

            customDialog.setNegativeButton(getResources().getString(R.string.call_locmp), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callLocMp(mobile);
                    customDialog.dismiss();
                }
            });
            customDialog.getNegativeButton()
                .setTextColor(getResources().getColor(R.color.green_qinkeshi));
            customDialog.show();
        }

        /**
         * ACTION_CALL dials at once instead of opening the dialer, which Android permits only with
         * the CALL_PHONE permission.
         */
        private void callLocMp(String mobile) {
            Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + mobile));
            startActivity(intent);
        }

        /**
         * 设置关注人的事件设备状态
         *
         * @param ivEventStatus
         * @param eventStatus
         */
        private void setSmbEventStatus(ImageView ivEventStatus, TextView eventStatus, String devId) {
            // Shows the in-bed, off-bed or offline state of one mattress from _devSmbEventMap.
            // With no id, no record, or a code outside the three sets, both views are hidden.
            if (devId == null) {
                ivEventStatus.setVisibility(View.GONE);
                eventStatus.setVisibility(View.GONE);
            } else {
                SmbEventRecord devRecord = _devSmbEventMap.get(devId);
                if (null == devRecord) {
                    ivEventStatus.setVisibility(View.GONE);
                    eventStatus.setVisibility(View.GONE);
                    return;
                }
                ivEventStatus.setVisibility(View.VISIBLE);
                eventStatus.setVisibility(View.VISIBLE);
                // Codes 2, 9 and 6 draw off bed; 1, 3, 4 and 8 draw in bed; 0 and 5 draw offline.
                // refreshSearchCpBySearchStatus filters with these same three sets.
                switch (devRecord.getEventType()) {
                    case 2:
                    case 9:
                    case 6:
                        ivEventStatus.setBackgroundResource(R.drawable.off_bed);
                        eventStatus.setText(getString(R.string.cp_off_bed));
                        break;
                    case 1:
                    case 3:
                    case 4:
                    case 8:
                        ivEventStatus.setBackgroundResource(R.drawable.on_bed);
                        eventStatus.setText(getString(R.string.cp_in_bed));
                        break;
                    case 0:
                    case 5:
                        ivEventStatus.setBackgroundResource(R.drawable.device_offline);
                        eventStatus.setText(getString(R.string.dev_off_line));
                        break;
                    default:
                        ivEventStatus.setVisibility(View.GONE);
                        eventStatus.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Every row uses the person item layout as its front view, and getSlideModeInPosition
         * returns NONE for every row.
         */
        @Override
        public int getFrontViewId(int position) {
            return R.layout.list_care_person_item;
        }

        @Override
        public int getLeftBackViewId(int position) {

            return R.layout.row_left_back_view;
        }

        @Override
        public int getRightBackViewId(int position) {

            return R.layout.row_right_back_view;
        }

        /**
         * On an io thread, fetches the camera's verification code from the server and the device
         * info from the camera SDK, then opens the live view on the main thread. The loading
         * dialog closes on every outcome. A null device info, returned after an SDK error, ends
         * the flow there.
         */
        private void jumToCamera(final String devId) {
            // An AtomicReference carries the code out of the lambda, which may only capture
            // effectively final variables. It stays null if the reply has no value.
            final AtomicReference<String> verifyCode = new AtomicReference<>();
            _loadDialog.showLoadingDialog2();
            Observable.just(devId)
                .map(id -> {
                    try {
                        String result = ECSService2.getManufactDev(LoginActivity.getSessionId(), devId);
                        // 获取验证码
                        RetTemplate<ManufactDevMap> retManufactDev =
                            ObjPools.getGson().fromJson(result, new TypeToken<RetTemplate<ManufactDevMap>>() {}.getType());

                        if (retManufactDev != null && retManufactDev.getRetValue() != null) {
                            ManufactDevMap manufactDevMap = retManufactDev.getRetValue();
                            verifyCode.set(manufactDevMap.getPassword());
                        }
                        return EZOpenSDK.getInstance().getDeviceInfo(id);
                    } catch (BaseException e) {
                        e.printStackTrace();
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ezDeviceInfo -> {
                    _loadDialog.dismiss();
                    if (ezDeviceInfo == null)
                        return;
                    List<EZCameraInfo> cameraList = ezDeviceInfo.getCameraInfoList();
                    Intent intent = new Intent(getActivity(), EzRealPlayActivity.class);
                    Bundle bundle = new Bundle();
                    // Only the first camera of the device is passed to the player.
                    bundle.putParcelable("com.videogo.EXTRA_CAMERA_INFO", cameraList.get(0));
                    bundle.putParcelable("com.videogo.EXTRA_DEVICE_INFO", ezDeviceInfo);
                    bundle.putString("VerifyCode", verifyCode.get());
                    bundle.putString("com.videogo.EXTRA_DEVICE_ID", devId);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }, throwable -> {
                    throwable.printStackTrace();
                    _loadDialog.dismiss();
                });
        }

        /**
         * Opens the sleep report with the person's mattress id. The name goes in as an intent
         * extra, and the ids go in a bundle that putExtras merges in.
         */
        public void jumpToSmb(ConcernPerson concernPerson, Map<String, String> devIdMap) {
            String devId = devIdMap.get(Device.MATTRESS);
            Intent intent = new Intent(getActivity(), SleepReportActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtra("cpName", concernPerson.getConcernPersonName());
            bundle.putString("device_id", devId);
            bundle.putString("device_type", Device.MATTRESS);
            bundle.putString("cpId", concernPerson.getCid());
            intent.putExtras(bundle);
            startActivity(intent);
        }

        /**
         * Person rows fill every field; group rows fill only the name, count and device list.
         */
        class ViewHolder {
            // 左侧滑换窗口中的按钮
            Button detail;// 细节
            ImageView iv_edit_cp; // 关注人编辑
            ImageView iv_delete_cp; // 关注人删除

            // 中间
            CustomTextView tv_item_relationship; // 姓名
            TextView tv_cp_count;// 组内人数
            CircleImage im_item_image; // circle头像
            HorizontalListView rv_attached_dev; // 横向滚动列表
            ImageView imgv_voice_dev;// 绑定智能网关图标
            // 最右
            ImageView iv_smb_status; // 在床状态
            TextView tv_smb_status; // 在床状态

            LinearLayout ll_call_record; // 通话记录布局
            TextView tv_call_record; // 通话记录文字
            ImageView iv_call_record; // 通话记录图标
        }
    }

    // From DB to get group(if has) and cps
    class GetLocalCpTask extends AsyncTask<String, Void, ArrayList<MixedItem>> {
        /**
         * Runs the queries off the main thread and returns the persons and then the groups of the
         * last path entry; onPostExecute copies them into _mixedItemList. Each query catches its
         * own errors, so a failed person query still lists the groups.
         */
        @Override
        protected ArrayList<MixedItem> doInBackground(String... params) {
            String uid = params[0];
            String pid = _pidList.get(_pidList.size() - 1);
            ArrayList<MixedItem> list = new ArrayList<MixedItem>();
            try {
                // Add care person.
                List<ConcernPerson> cps =
                    _dbManager.selector(ConcernPerson.class).where("uid", "=", uid).and("gid", "=", pid).findAll();
                // At the top level, persons whose gid is null are listed as well as those stored
                // with gid "root".
                if ("root".equals(pid)) {
                    List<ConcernPerson> cps_null =
                        _dbManager.selector(ConcernPerson.class).where("uid", "=", uid).and("gid", "=", null).findAll();
                    if (cps_null != null) {
                        if (cps == null) {
                            cps = new ArrayList<>();
                        }
                        cps.addAll(cps_null);
                    }
                }
                // The name filter is a plain substring test; group rows are never filtered by
                // name.
                if (cps != null && cps.size() > 0) {
                    for (ConcernPerson cp : cps) {
                        // 有关注人的搜索动作
                        if (EcsStringUtils.isNullorWhiteSpace(_lastSearchCpName)
                            || cp.getConcernPersonName().contains(_lastSearchCpName)) {
                            list.add(new MixedItem(1, cp));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                //Add group
                List<CpGroup> groups =
                    _dbManager.selector(CpGroup.class).where("uid", "=", uid).and("pid", "=", pid).findAll();
                if (groups != null && groups.size() > 0) {
                    for (CpGroup cg : groups) {
                        list.add(new MixedItem(0, cg));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<MixedItem> mixedItemList) {
            // Refills the shared list in place rather than replacing it, because the adapter holds
            // this same object.
            _mixedItemList.clear();
            if (null != mixedItemList) {
                for (MixedItem item : mixedItemList) {
                    _mixedItemList.add(item);
                }
            }
            refreshList();
        }
    }

    /**
     * EventBus delivers events to onEventMainThread only between onStart and onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Dismissing the popups here also runs their dismiss listeners, which restore full window
        // alpha.
        if (_nearBlePopWin != null) {
            _nearBlePopWin.dismiss();
        }
        if (_searchSmbEventPopWin != null) {
            _searchSmbEventPopWin.dismiss();
        }
    }

    // 网络状态变化事件
    public void onEventMainThread(NetStateChangeEvent event) {
        // State 0 shows the broken-network hint; any other value hides it.
        if ((((BaseActivity) getActivity()).getNetState(getActivity().getApplicationContext()) == 0)) {
            _netBrokenHintUtils.showNetHint();
        } else {
            _netBrokenHintUtils.hideNetHint();
        }
    }

    // 查询工程宝设备事件
    class GetSmbEventStatusTask extends AsyncTask<Void, Void, ArrayList<SmbEventRecord>> {
        /**
         * The ids the request asked for, kept so that onPostExecute can add a record for each id
         * the server left out.
         */
        private List<String> devIdList;

        public GetSmbEventStatusTask(List<String> devIdList) {
            this.devIdList = devIdList;
        }

        @Override
        protected ArrayList<SmbEventRecord> doInBackground(Void... params) {
            try {
                // With no ids, no request is sent; null is returned and the old states stay.
                if (null == devIdList || devIdList.size() == 0) {
                    return null;
                }
                // The id list is sent as a JSON array. The reply is checked for retCode "success"
                // and then parsed again as a list of SmbEventRecord.
                String json = GsonUtil.obj2Json(devIdList);
                String result = ECSService2.getSmbDevEventRecord(json);
                RetTemplate metaData = RetTemplate.jacksonToRetTemplate(result);
                if (metaData != null && "success".equals(metaData.getRetCode())) {
                    RetTemplate retTemplate = null;
                    try {
                        retTemplate = JacksonUtil.getObjMapperInst()
                            .readValue(result,
                                new TypeReference<RetTemplate<ArrayList<SmbEventRecord>>>() {});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (retTemplate == null || retTemplate.getRetValue() == null) {
                        return null;
                    }
                    return (ArrayList<SmbEventRecord>) retTemplate.getRetValue();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<SmbEventRecord> smbEventRecords) {
            // A null result keeps the previous states. A list replaces them all, and each
            // requested id without a record gets one built from its id alone, so every requested
            // id has an entry.
            if (null != smbEventRecords) {
                _devSmbEventMap.clear();
                for (SmbEventRecord smbEventRecord : smbEventRecords) {
                    _devSmbEventMap.put(smbEventRecord.getDevId(), smbEventRecord);
                }
                for (String devId : devIdList) {
                    if (_devSmbEventMap.containsKey(devId)) {
                        continue;
                    }
                    SmbEventRecord smbEventRecord = new SmbEventRecord(devId);
                    _devSmbEventMap.put(devId, smbEventRecord);
                }
            }
            // Runs on every outcome, so the filter and status icons are redrawn even when the
            // fetch failed.
            refreshSearchCpBySearchStatus();
        }
    }

    /**
     * The popup counts as showing only when it exists and is on screen.
     */
    private boolean isNearBlePopWinShowing() {
        if (_nearBlePopWin == null || !_nearBlePopWin.isShowing()) {
            return false;
        }
        return true;
    }
    /**
     * Shows the right-icon menu below the anchor with right edges aligned, dims the window while
     * it is open and connects its rows to onClick. The popup and its view are created once and
     * reused.
     */
    private void showNearBlePop(View view){
        if (isNearBlePopWinShowing()) {
            return;
        }
        if (_nearBlePopWin == null) {
            nearBlePopupView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_near_ble, null);
            _nearBlePopWin = new PopupWindow(nearBlePopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Making the popup focusable and giving it a background drawable lets a touch outside it
        // or the back key close it.
        _nearBlePopWin.setFocusable(true);
        _nearBlePopWin.setBackgroundDrawable(new BitmapDrawable());
        // 显示弹框的动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
        // Alpha from 0.5 and scale from half size around the centre, both over 200 ms, run
        // together as the entry animation.
        alphaAnimation.setDuration(200);

        ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);

        nearBlePopupView.setAnimation(animationSet);

        // 设置弹框出现位置
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Measuring with UNSPECIFIED specs gives the popup's natural size before it is shown.
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        _nearBlePopWin.getContentView().measure(width, height);

        // The negative x offset lines up the right edges. Example: a 300 px wide menu under a 96
        // px icon gives -204, so the menu's right edge sits under the icon's right edge. The y
        // offset is the icon's bottom padding.
        int drawOffsetX = -_nearBlePopWin.getContentView().getMeasuredWidth() + view.getWidth();
        int drawOffsetY = view.getPaddingBottom();

        // 背景色
        changeAlpha(0.6f);

        // 对齐到下方，而且右边对齐
        _nearBlePopWin.showAsDropDown(view, drawOffsetX, drawOffsetY);
        // Restores full window alpha however the popup is closed.
        _nearBlePopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                changeAlpha(1);
            }
        });

        LinearLayout llNearHamnatodynamometer =
            (LinearLayout) nearBlePopupView.findViewById(R.id.ll_near_hamnatodynamometer);
        LinearLayout llNearBlescale = (LinearLayout) nearBlePopupView.findViewById(R.id.ll_near_blescale);
        LinearLayout llNearTG = (LinearLayout) nearBlePopupView.findViewById(R.id.ll_near_tg);
        LinearLayout llCreateGroup = (LinearLayout) nearBlePopupView.findViewById(R.id.ll_create_group);
        // The rows are connected on each show, and onClick dismisses the popup before acting.
        llNearHamnatodynamometer.setOnClickListener(this);
        llNearBlescale.setOnClickListener(this);
        llNearTG.setOnClickListener(this);
        llCreateGroup.setOnClickListener(this);
    }

    private boolean isSearchSmbEventPopWinShowing() {
        return _searchSmbEventPopWin != null && _searchSmbEventPopWin.isShowing();
    }

    /**
     * Built the same way as showNearBlePop, but for the status filter menu.
     */
    private void showSearchSmbEventPop(View view) {
        if (isSearchSmbEventPopWinShowing()) {
            return;
        }
        if (_searchSmbEventPopWin == null) {
            searchSmbEventPopupView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_search_smb_event, null);
            _searchSmbEventPopWin =
                new PopupWindow(searchSmbEventPopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        _searchSmbEventPopWin.setFocusable(true);
        _searchSmbEventPopWin.setBackgroundDrawable(new BitmapDrawable());

        // 显示弹框的动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
        alphaAnimation.setDuration(200);

        ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);

        searchSmbEventPopupView.setAnimation(animationSet);

        // 设置弹框出现位置
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        _searchSmbEventPopWin.getContentView().measure(width, height);

        int drawOffsetX = -_searchSmbEventPopWin.getContentView().getMeasuredWidth() + view.getWidth();
        int drawOffsetY = view.getPaddingBottom();

        // 背景色
        changeAlpha(0.6f);

        // 对齐到下方，而且右边对齐
        _searchSmbEventPopWin.showAsDropDown(view, drawOffsetX, drawOffsetY);
        _searchSmbEventPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                changeAlpha(1);
            }
        });

        LinearLayout ll_show_all_cp = (LinearLayout) searchSmbEventPopupView.findViewById(R.id.ll_show_all_cp);
        LinearLayout ll_show_on_bed_cp = (LinearLayout) searchSmbEventPopupView.findViewById(R.id.ll_show_on_bed_cp);
        LinearLayout ll_show_off_bed_cp = (LinearLayout) searchSmbEventPopupView.findViewById(R.id.ll_show_off_bed_cp);
        LinearLayout ll_show_offline_cp = (LinearLayout) searchSmbEventPopupView.findViewById(R.id.ll_show_offline_cp);
        LinearLayout ll_show_no_dev_bound_cp =
            (LinearLayout) searchSmbEventPopupView.findViewById(R.id.ll_show_no_dev_bound_cp);

        // Each filter row is handled in onClick, which stores its mode for the current group.
        ll_show_all_cp.setOnClickListener(this);
        ll_show_on_bed_cp.setOnClickListener(this);
        ll_show_off_bed_cp.setOnClickListener(this);
        ll_show_offline_cp.setOnClickListener(this);
        ll_show_no_dev_bound_cp.setOnClickListener(this);
    }

    /**
     * Sets the alpha of the whole activity window: 0.6 dims it behind an open popup and 1 restores
     * it.
     */
    public void changeAlpha(float f) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = f;
        getActivity().getWindow().setAttributes(lp);
    }

}
