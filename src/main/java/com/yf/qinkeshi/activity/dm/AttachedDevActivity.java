/*
 * Shows and manages the devices linked to one concern person, whose id and name arrive as intent
 * extras. On resume, pull-to-refresh and network change, it either starts GetDevListThread to
 * fetch the list from ECSService2, or reads the cached copy from SharedPreferences when
 * getNetState reports 0. Results come back through EventBus: the onEventMainThread handlers refill
 * _devList and post RefreshAdapterEvent, and the adapter then redraws from _devList. Unbinding
 * starts with a row's delete icon and a confirmation dialog, and runs on a DeviceManager thread.
 * Its DevOptResultEvent removes the device from _devList and starts UpdateLocalCpTask, which
 * rewrites the device JSON in the local ConcernPerson row.
 */
package com.yf.qinkeshi.activity.dm;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.common.DeviceManager;
import com.yf.qinkeshi.common.ECSService2;
import com.yf.qinkeshi.common.ObjPools;
import com.yf.qinkeshi.domain.ConcernPerson;
import com.yf.qinkeshi.domain.DevIdTypeMap;
import com.yf.qinkeshi.domain.Device;
import com.yf.qinkeshi.domain.DeviceInfo;
import com.yf.qinkeshi.event.AttachDeviceEvent;
import com.yf.qinkeshi.event.DeviceOptionsEvent;
import com.yf.qinkeshi.event.NetStateChangeEvent;
import com.yf.qinkeshi.event.RefreshAdapterEvent;
import com.yf.qinkeshi.event.SearchDevDataEvent;
import com.yf.qinkeshi.iaparam.BgsRetCode;
import com.yf.qinkeshi.iaparam.ECSParam;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.ByteUtils;
import com.yf.qinkeshi.util.CollectionUtils;
import com.yf.qinkeshi.util.DBManagerUtil;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.GsonUtil;
import com.yf.qinkeshi.util.SharedPreUtil;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.CustomDialog;
import com.yf.qinkeshi.view.PullRefreshLayout.PullRefreshLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 亲友设备下的关联设备
 */
public class AttachedDevActivity extends BaseActivity implements  View.OnClickListener {
    /**给亲友添加设备按钮*/
    @FindView(R.id.btn_attach_dev)
    private Button btn_attach_dev;

    /**该用户已绑定的设备列表*/
    private List<DeviceInfo> _devList = new ArrayList<>();

    /**亲友id*/
    private String _cpId;
    /**
     * Name of the concern person, taken from the "cpName" extra; it is forwarded to the add-device
     * screen and copied into every unbind request.
     */
    private String _cpName;

    /**已添加设备列表ListView*/
    @FindView(R.id.lv_attached_dev)
    private ListView lv_attached_dev;

    /**当前用户未绑定设备时提示*/
    @FindView(R.id.tv_no_attached_dev_hint)
    private TextView tv_no_attached_dev_hint;
    /**
     * The adapter reads the _devList field on every call, so clearing or replacing that field and
     * then posting RefreshAdapterEvent is what updates the visible list.
     */
    private AttachedDevAdatpter _adapter;

    /**下拉刷新*/
    @FindView(R.id.refresh_layout)
    private PullRefreshLayout refresh_layout;

    /**用于Jason格式化*/
    private Gson _gson = ObjPools.getGson();

    /**
     * Filled in onCreate and used only by UpdateLocalCpTask, which selects the local ConcernPerson
     * row by this uid together with the cid.
     */
    private String _uid = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attached_dev);
        // The stored uid is looked up using the current session id as the SharedPreferences key.
        _uid = SharedPreUtil.getInstance(this.getApplicationContext()).getString(LoginActivity.getSessionId());

        // The cpId scopes the network request, the cache key (cpId + "all_attached_cp_dev_info")
        // and the unbind request; if the extra is missing it stays null and is used as is.
        _cpId=getIntent().getStringExtra("cpId");
        _cpName=getIntent().getStringExtra("cpName");

        initWidget();
    }

    private void initWidget() {
        // The title bar's left image gets this activity as its click listener, so its taps reach
        // onClick under R.id.iv_left.
        new TitleBuilderUtil(this, R.id.attached_dev_title_bar).setLeftImageView(R.drawable.b_left).setMidTitle(getResources().getString(R.string.bound_dev)).setLeftOnclickListener(this);
        //跳转到添加设备的页面
        btn_attach_dev.setOnClickListener(this);
        _adapter = new AttachedDevAdatpter(this);
        lv_attached_dev.setAdapter(_adapter);

        refresh_layout.setRefreshStyle(3);

        refresh_layout.setDurations(1000, 0);

        // Pulling only starts a background fetch; the list is updated later when
        // CpAttachedDevListEvent arrives, and onComplete has no work to do.
        refresh_layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //开启新线程去网络请求设备列表
                new GetDevListThread().start();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * These hold the device of the latest confirmed unbind. The result handler and
     * UpdateLocalCpTask match against the device carried in each result, not these fields.
     */
    private String _optDevId=null;
    private String _optDevType=null;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //跳转到添加设备的页面
            case R.id.btn_attach_dev:
                startActWithTypeList();
                break;
            //跳转到添加设备的页面
            case R.id.tv_right:
                startActWithTypeList();
                break;
            // R.id.iv_left is the title bar's back image registered in initWidget.
            case R.id.iv_left:
                finish();
                break;
        }
    }

    /**
     * 跳转到添加设备界面并传递设备类型列表
     */
    private void startActWithTypeList(){
        Intent startAddIntent = new Intent(this, AttachDeviceActivity.class);
        // typeSet stays null for an empty list, so in that case neither "devIds" nor
        // "cp_attached_dev_type" is put into the intent.
        Set<String> typeSet = null;
        if(_devList!=null&&_devList.size()>0){
            typeSet=new HashSet<>();
            for(DeviceInfo di : _devList){
                String type = di.getType();
                // Example: bound types A, A, B, with B in allowMultiBindDeviceMap, give typeSet
                // {A}, so the add screen is told that only type A is already taken.
                if(!typeSet.contains(type)&&!Device.allowMultiBindDeviceMap.containsKey(type)){//不允许多绑定的才加入列表
                    typeSet.add(type);
                }
            }
            // Unlike typeSet, devIds includes every bound device, including multi-bind types, in
            // list order.
            List<String> devIds = CollectionUtils.convertList(_devList, DeviceInfo::getDevId);
            startAddIntent.putStringArrayListExtra("devIds",(ArrayList<String>) devIds);
        }

        if(null!=typeSet){
            startAddIntent.putStringArrayListExtra("cp_attached_dev_type", new ArrayList<String>(typeSet));//传递当前亲友已绑定且不允许多绑定的设备类型列表
        }
        startAddIntent.putExtra("cpId",_cpId);
        startAddIntent.putExtra("cpName",_cpName);
        startAddIntent.putExtra("show_add_dev_btn",true);

        // No result is awaited; when this screen comes back to the foreground, onResume reloads
        // the list.
        startActivity(startAddIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A network state of 0 is treated as offline everywhere in this class, which switches to
        // the cached list instead of a network request.
        if(getNetState(this)==0){
            getDevInfoListFromSP();
        }else{
            //开启新线程去网络请求设备列表
            new GetDevListThread().start();
        }

    }

    /**
     * 取SP中设备信息
     */
    private void getDevInfoListFromSP(){
        // The cache is written by getDevList after each successful fetch, under a key that is
        // separate for each concern person.
        ArrayList<DeviceInfo> devInfoListFromSP = DeviceManager.getDevInfoListFromSP(this, _cpId + "all_attached_cp_dev_info");
        // A missing cache clears the list and shows a toast; otherwise the field is pointed at the
        // cached list object itself.
        if(null==devInfoListFromSP){
            _devList.clear();
            T.showShort(getApplicationContext(),R.string.no_bound_dev);
        }else{
            _devList=devInfoListFromSP;
        }
        // The redraw goes through EventBus so the adapter and hint are updated in the main-thread
        // handler.
        EventBus.getDefault().post(new RefreshAdapterEvent());
    }

    /**
     * 获取设备列表
     */
    private void getDevList(){
        // Runs on GetDevListThread, so this blocking call stays off the UI thread; every outcome
        // is reported only by posting CpAttachedDevListEvent.
        String cpAttachedDev = ECSService2.getCpAttachedDev(LoginActivity.getSessionId(), _cpId);
        try{
            RetTemplate<ArrayList<DeviceInfo>> retTemplate=ObjPools.getGson().fromJson(cpAttachedDev, new TypeToken<RetTemplate<ArrayList<DeviceInfo>>>(){}.getType());
            // Every outcome other than "success" with a non-null value posts an event built with
            // the no-argument constructor: a null parse, "fail", an unknown code, a null value or
            // a thrown exception.
            if(null==retTemplate){
                EventBus.getDefault().post(new AttachDeviceEvent.CpAttachedDevListEvent());
            }else{
                String retCode = retTemplate.getRetCode();
                if("fail".equals(retCode)){
                    EventBus.getDefault().post(new AttachDeviceEvent.CpAttachedDevListEvent());
                }else if("success".equals(retCode)){
                    if(null==retTemplate.getRetValue()){
                        EventBus.getDefault().post(new AttachDeviceEvent.CpAttachedDevListEvent());
                    }else{
                        // The list is cached before the event is posted, so a later offline reload
                        // sees this server list; an empty list from the server is cached too.
                        SharedPreUtil.getInstance(getApplicationContext()).putDevInfoListJson(_cpId+"all_attached_cp_dev_info", GsonUtil.obj2Json(retTemplate.getRetValue()));
                        EventBus.getDefault().post(new AttachDeviceEvent.CpAttachedDevListEvent(retTemplate.getRetValue()));
                    }

                }else{
                    EventBus.getDefault().post(new AttachDeviceEvent.CpAttachedDevListEvent());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            EventBus.getDefault().post(new AttachDeviceEvent.CpAttachedDevListEvent());
        }
    }



    /**
     * 解除亲友绑定的设备
     */
    private void deAttachDevFromCp(String devIds){
        // devIds is a JSON array of DevIdTypeMap; the delete dialog passes exactly one entry. The
        // outcome arrives later as DevOptResultEvent.
        ECSParam.SetDeviceToConcernPerson setDev=new ECSParam.SetDeviceToConcernPerson();
        setDev.setSessionId(LoginActivity.getSessionId());
        setDev.setDevIdTypeMapJson(devIds);
        setDev.setCpId(_cpId);
        setDev.setCpName(_cpName);
        // The result handler picks its unbind branch by matching this exact operator string, which
        // the result event carries back.
        setDev.setOperator("deattach");

        DeviceManager.UpdateCpDeviceAttachStateThread updateCpDevStateThread = new DeviceManager.UpdateCpDeviceAttachStateThread(setDev);
        updateCpDevStateThread.start();
    }

    /**
     * 网络请求设备列表的线程
     */
    class GetDevListThread extends Thread{
        @Override
        public void run() {
            getDevList();
        }
    }

    /**
     * 已绑定设备列表Adapter
     */
    class AttachedDevAdatpter extends BaseAdapter {
        private Context _context;
        public AttachedDevAdatpter(Context context){
            this._context =context;
        }
        @Override
        public int getCount() {
            // The count and items always come from the current _devList field, so the list must
            // only change on the main thread before a notify.
            return _devList.size();
        }

        @Override
        public Object getItem(int position) {
            return _devList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Standard view-holder reuse: child views are looked up once per inflated row and
            // fetched again from the tag when the row is recycled.
            final ViewHolder holder;
            if(convertView==null){
                convertView= LayoutInflater.from(_context).inflate(R.layout.attached_dev_list_item,null);
                holder = new ViewHolder();
                holder.ll_added_stb_item = (LinearLayout) convertView.findViewById(R.id.ll_added_stb_item);
                holder.ll_dev_type = (LinearLayout) convertView.findViewById(R.id.ll_dev_type);
                holder.ll_dev_id = (LinearLayout) convertView.findViewById(R.id.ll_dev_id);
                holder.ll_del = (LinearLayout) convertView.findViewById(R.id.ll_del);
                holder.tv_dev_name = (TextView) convertView.findViewById(R.id.tv_dev_name);
                holder.tv_dev_type = (TextView) convertView.findViewById(R.id.tv_dev_type);
                holder.tv_dev_id = (TextView) convertView.findViewById(R.id.tv_dev_id);
                holder.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);

                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            final DeviceInfo deviceInfo = _devList.get(position);
            holder.tv_dev_name.setText(deviceInfo.getName());
            String devType=deviceInfo.getType();//机型
            String cnDevType = DeviceManager.getCNDevType(devType);
            holder.tv_dev_type.setText(cnDevType);

            //设备标识，无MAC时显示设备id
            String devId=ByteUtils.bytes2Len12Mac(deviceInfo.getMac());
            if(EcsStringUtils.isNullorWhiteSpace(devId)){
                devId = deviceInfo.getDevId();
            }
            holder.tv_dev_id.setText(devId);

            //解除绑定设备
            holder.iv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final CustomDialog isDeattach = new CustomDialog.Builder(AttachedDevActivity.this).getDialog();
                    isDeattach.setTitle(getResources().getString(R.string.unbind));
                    isDeattach.setMessage(getResources().getString(R.string.sure_to_unbund_device));
                    isDeattach.setPositiveButton(getResources().getString(R.string.OK), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The network is checked only when the user confirms; when offline,
                            // the dialog closes with a toast and no request is sent.
                            int netState = getNetState(_context);
                            if(netState==0){
                                T.showShort(getApplicationContext(), R.string.net_broken_please_check_and_try_again);
                                isDeattach.dismiss();
                                return;
                            }

                            _optDevId=deviceInfo.getDevId();
                            _optDevType=deviceInfo.getType();

                            List<DevIdTypeMap> deMapList = new ArrayList<>();//解除绑定的设备
                            // The request carries a one-element list, and both the result handler
                            // and UpdateLocalCpTask read only its first element.
                            deMapList.add(new DevIdTypeMap(_optDevId,_optDevType));
                            deAttachDevFromCp(_gson.toJson(deMapList));

                            isDeattach.dismiss();
                        }
                    });
                    isDeattach.setNegativeButton(getResources().getString(R.string.Cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isDeattach.dismiss();
                        }
                    });
                    isDeattach.show();
                }
            });

            return convertView;
        }
    }
    /**
     * Holds the looked-up child views for one row; getView uses only the three text views and
     * iv_del, and the LinearLayouts are stored but never read.
     */
    class ViewHolder{
        LinearLayout ll_added_stb_item;
        LinearLayout ll_dev_type;
        LinearLayout ll_dev_id;
        LinearLayout ll_del;
        TextView tv_dev_name;
        TextView tv_dev_type;
        TextView tv_dev_id;
        ImageView iv_del;
    }

    /**
     * Items are copied into the existing list rather than replacing the reference. A null list
     * clears the screen's list and shows a network-error toast.
     */
    public void onEventMainThread(AttachDeviceEvent.CpAttachedDevListEvent event) {
        ArrayList<DeviceInfo> devList = event.getDevList();
        _devList.clear();
        if(null!=devList){
            for(DeviceInfo di : devList){
                _devList.add(di);
            }
        }else{
            T.showShort(getApplicationContext(), R.string.err_net);
        }
        EventBus.getDefault().post(new RefreshAdapterEvent());
    }

    public void onEventMainThread(RefreshAdapterEvent event) {

        _adapter.notifyDataSetChanged();

        int netStatus = getNetState(this);
        // The empty-list hint is updated only when online; when offline it keeps whatever
        // visibility it had before.
        if (netStatus != 0) {
            if(null==_devList||_devList.size()==0){
                tv_no_attached_dev_hint.setVisibility(View.VISIBLE);
            }else{
                tv_no_attached_dev_hint.setVisibility(View.GONE);
            }

        }

    }
    /**
     * Handles the outcome of UpdateCpDeviceAttachStateThread. The operator echoed in the request
     * decides the branch, and other operators are ignored.
     */
    public void onEventMainThread(DeviceOptionsEvent.DevOptResultEvent event) {
        BgsRetCode bgsRetCode = event.getBgsRetCode();
        ECSParam.SetDeviceToConcernPerson devOptInfo = event.getDevOptInfo();
        if("deattach".equals(devOptInfo.getOperator())){
            if(bgsRetCode==null){
                T.showShort(getApplicationContext(),R.string.fail_unbunding);
                return;
            }
            String retCode=bgsRetCode.getRetCode();
            if("fail".equals(retCode)){
                T.showShort(getApplicationContext(),R.string.fail_unbunding);
            }else if("success".equals(retCode)){
                T.showShort(getApplicationContext(), R.string.success_unbunding);
                // The device id comes from the first entry of the request's JSON, not from
                // _optDevId, and only the first matching item in _devList is removed.
                List<DevIdTypeMap> resMapList = _gson.fromJson(devOptInfo.getDevIdTypeMapJson(), new TypeToken<ArrayList<DevIdTypeMap>>() {}.getType());
                String resDevId = resMapList.get(0).devId;
                Iterator<DeviceInfo> itDev = _devList.iterator();
                while (itDev.hasNext()){
                    DeviceInfo devInfo = itDev.next();
                    if(devInfo.getDevId().equals(resDevId)){
                        itDev.remove();
                        break;
                    }
                }
                //刷新adapter
                EventBus.getDefault().post(new RefreshAdapterEvent());
                //更新本地亲友信息
                ConcernPerson cp = new ConcernPerson();
                // The cid is required by UpdateLocalCpTask's query; without it no local row would
                // be found.
                cp.setCid(devOptInfo.getCpId());
                cp.setConcernPersonName(devOptInfo.getCpName());
                // UpdateLocalCpTask reads the cid and device JSON from this object. The name set
                // here is not used by it.
                cp.setDevId(devOptInfo.getDevIdTypeMapJson());
                new UpdateLocalCpTask().execute(cp);//更新本地亲友信息
            }else {
                T.showShort(getApplicationContext(),R.string.fail_unbunding);
            }
        }else if("attach".equals(devOptInfo.getOperator())){
            // Any attach result, whether success or failure, triggers a fresh fetch of the list
            // from the server.
            new GetDevListThread().start();
        }

    }

    /**网络状态变化*/
    @Override
    public void onEventMainThread(NetStateChangeEvent event) {
        // The base handler runs first, then the list is reloaded, from the cache when offline or
        // from the network otherwise.
        super.onEventMainThread(event);
        int netState=getNetState(this);
        if(netState==0){
            getDevInfoListFromSP();
        }else{
            //开启新线程去网络请求设备列表
            new GetDevListThread().start();
        }
    }


    /**
     * 解绑定设备后需要更新本地数据库
     */
    class UpdateLocalCpTask extends AsyncTask<ConcernPerson,Void,Void>{
        /**
         * Looks up the local row for the current uid and cid, whose devId column holds a JSON list
         * of DevIdTypeMap. It returns early if there is no row, a blank column or an empty list;
         * exceptions are only printed.
         */
        @Override
        protected Void doInBackground(ConcernPerson... cps) {
            try {
                ConcernPerson cp= DBManagerUtil.getDBInstance().selector(ConcernPerson.class)
                        .where("uid","=",_uid)
                        .and("cid","=",cps[0].getCid())
                        .findFirst();
                if(null!=cp){
                    String devJsonStr = cp.getDevId();
                    if(EcsStringUtils.isNullorWhiteSpace(devJsonStr)){
                        return null;
                    }else{
                        //取数据库的集合，然后把要解绑的从数据库集合中删除，最后再整体提交
                        List<DevIdTypeMap> devIdTypeMapList = ObjPools.getGson().fromJson(devJsonStr, new TypeToken<ArrayList<DevIdTypeMap>>() {}.getType());
                        if(devIdTypeMapList==null||devIdTypeMapList.size()==0){
                            return null;
                        }
                        //从集合中删除要解绑的设备
                        List<DevIdTypeMap> deMapList = ObjPools.getGson().fromJson(cps[0].getDevId(), new TypeToken<ArrayList<DevIdTypeMap>>() {}.getType());
                        String deDevId = deMapList.get(0).devId;
                        Iterator<DevIdTypeMap> it=devIdTypeMapList.iterator();
                        while (it.hasNext()){
                            DevIdTypeMap devIdTypeMap = it.next();
                            // This matches the device carried in the result passed to this task.
                            if(devIdTypeMap.devId.equals(deDevId)){
                                it.remove();//集合去掉该设备
                                break;
                            }
                        }
                        // The row is serialized and saved again even when no entry matched,
                        // leaving its content unchanged.
                        cp.setDevId(ObjPools.getGson().toJson(devIdTypeMapList));//获取json字符串重新set一下再存
                        DBManagerUtil.getDBInstance().saveOrUpdate(cp);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs after every doInBackground, including early returns and caught exceptions,
            // since each of those paths returns normally.
            EventBus.getDefault().post(new SearchDevDataEvent());
        }
    }
}
