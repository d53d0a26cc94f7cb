/*
 * Lets the user pick a concern person to bind a device to, where the device id and type come from
 * the launching intent. Local concern persons and groups are browsed one group level at a time.
 * _pidList acts as a stack of group ids with "root" at the bottom, and its top entry is the level
 * that GetLocalCpTask loads from the local database into _mixedItemList. refreshList then sorts
 * that list and redraws it through SlideAdapter. Tapping a group pushes a level, while the back
 * key, the title's left icon and the FlowLayout tabs pop levels. Tapping a person calls attachCp,
 * which starts a bind request on another thread; onEventMainThread handles the matching result,
 * and UpdateLocalCpTask saves it locally and then either closes the screen or offers next steps in
 * systemNotice.
 */
package com.yf.qinkeshi.activity.dm;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.activity.bluetooth.BluetoothActivity;
import com.yf.qinkeshi.activity.cpm.ConcernPersonHealthDataActivity;
import com.yf.qinkeshi.activity.map.LocMpMapActivity;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.adapter.HorizontalListViewAdapater;
import com.yf.qinkeshi.common.CpManager;
import com.yf.qinkeshi.common.DeviceManager;
import com.yf.qinkeshi.common.ECSService2;
import com.yf.qinkeshi.common.MyApp;
import com.yf.qinkeshi.common.ObjPools;
import com.yf.qinkeshi.domain.ConcernPerson;
import com.yf.qinkeshi.domain.CpGroup;
import com.yf.qinkeshi.domain.DevIdTypeMap;
import com.yf.qinkeshi.domain.Device;
import com.yf.qinkeshi.domain.MixedItem;
import com.yf.qinkeshi.event.BleMsgEvent;
import com.yf.qinkeshi.event.CpOptionsEvent;
import com.yf.qinkeshi.event.DeviceOptionsEvent;
import com.yf.qinkeshi.event.SearchDevDataEvent;
import com.yf.qinkeshi.iaparam.BgsRetCode;
import com.yf.qinkeshi.iaparam.ECSParam;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.DBManagerUtil;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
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
import com.zbar.lib.CaptureActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.codehaus.jackson.type.TypeReference;
import org.xutils.DbManager;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AttachCpActivity extends BaseActivity {
    /**
     * Passed to UpdateLocalCpTask after a successful bind; for device types that are not in its
     * finish-at-once list, onPostExecute only goes on to the prompt path when it sees this value.
     */
    private static final String CALLBACK_VIEW_HEALTH_DATA = "viewHealthData";

    private Gson _gson = ObjPools.getGson();

    /**
     * Created in onResume rather than onCreate. refreshList calls notifyDataSetChanged on it with
     * no null check, so it must exist before any GetLocalCpTask result reaches onPostExecute.
     */
    private SlideAdapter _adapter = null;

    /**
     * Shown while a bind request is in flight. onEventMainThread dismisses it when a device result
     * arrives, and onDestroy dismisses it if it is still up.
     */
    private NormalDialog _loadingDialog = null;

    /**
     * Rows backing the list. Type 1 wraps a ConcernPerson and type 0 wraps a CpGroup, and both
     * getView and the item click listener switch on that type.
     */
    private ArrayList<MixedItem> _mixedItemList = new ArrayList<MixedItem>();

    @FindView(R.id.lstview)
    private CustomListView lstview;

    /** 存放群组关系的人员数目 **/
    private Map<String, Long> _cpCountMap = new HashMap<String, Long>();

    /**
     * Identify the device to bind. attachCp refuses to send a request if either is blank.
     */
    private String _devId = null;
    private String _devType = null;
    /**
     * Read from SharedPreUtil with the session id as key. Every local query filters persons and
     * groups by this value, and new persons are stored with it.
     */
    private String _uid = null;

    @FindView(R.id.flowLayout)
    private FlowLayout flowLayout;
    /** 手机端添加关心人的弹框 **/
    private CustomDialog _addCpDialog;
    private String _cpName;
    private String _cpPhoneNumber;
    private String _cpAge;
    private String _cpContact;
    /**
     * Gender for the add dialog: 0 means the male button and 1 the female button. It starts at 1,
     * and the dialog resets it to 1 after each successful submit.
     */
    private int _cpGender = 1;
    @FindView(R.id.iv_cp_name_search)
    private ImageView iv_cp_name_search;
    @FindView(R.id.edt_search)
    private EditText edt_search;

    /** 根据关心人的名字来搜索关心人 **/
    private String _lastSearchCpName;

    private DbManager _dbManager = null;

    /** 添加关心人时的加载框 **/
    private NormalDialog _loadDialog;

    /**
     * Stack of group ids for the open level. Index 0 is always "root" because backEvent finishes
     * the activity there instead of popping it, so the list never becomes empty.
     */
    private List<String> _pidList = new ArrayList<>();

    /** 存储设备当前 已经绑定的 关心人ID 列表 **/
    private ArrayList<String> _cpIdList;

    /**
     * Pulling down reloads the current level with GetLocalCpTask, the same way the other
     * navigation actions do.
     */
    @FindView(R.id.cp_refresh_layout)
    private PullRefreshLayout _pullRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dev_bind_cp);

        // initVariable has to run first, because the GetLocalCpTask started at the end of onCreate
        // reads _uid, _dbManager and the "root" entry that it sets up.
        initVariable();
        initWidget();
        listClickEvent();

        _pullRefresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new GetLocalCpTask().execute(_uid);
            }

            @Override
            public void onComplete() {

            }
        });

        new GetLocalCpTask().execute(_uid);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On the first resume the adapter is built and attached. On later resumes the existing
        // list is only redrawn, so rows changed while paused show up.
        if (_adapter == null) {
            _adapter = new SlideAdapter(this);
            lstview.setAdapter(_adapter);
        } else {
            _adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is sent to backEvent so it climbs one group level instead of closing the screen.
        // The key is reported as consumed, and any other key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backEvent();
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps a loading dialog from outliving the activity's window.
        if (_loadingDialog != null)
            _loadingDialog.dismiss();
    }

    private void initVariable() {
        _loadingDialog = new NormalDialog(this);
        _loadDialog = new NormalDialog(this);
        _dbManager = DBManagerUtil.getDBInstance();
        Intent intent = this.getIntent();
        _devId = intent.getStringExtra("devId");
        _devType = intent.getStringExtra("devType");
        // May be null if the intent lacks the extra. attachCp checks for null before using it to
        // reject persons who are already bound.
        _cpIdList = intent.getStringArrayListExtra("cpIdList");

        _uid = SharedPreUtil.getInstance(getApplicationContext()).getString(LoginActivity.getSessionId());

        _pidList.add("root");
    }

    private void initWidget() {
        // The left icon uses the shared click listener, whose R.id.iv_left case leads to
        // backEvent.
        new TitleBuilderUtil(this).setMidTitle(getResources().getString(R.string.bind_cp)).setLeftImageView(R.drawable.b_left)
                .setLeftOnclickListener(simpleClicklistener);

        // The footer holds the add button. The same shared listener handles its R.id.btn_add click
        // and opens the add dialog.
        View view = getLayoutInflater().inflate(R.layout.play_dev_list_footer, null, false);

        iv_cp_name_search.setOnClickListener(simpleClicklistener);
        edt_search.setOnEditorActionListener(editorActionListener);

        Button btn_add = (Button) view.findViewById(R.id.btn_add);

        lstview.addFooterView(view);
        btn_add.setText(R.string.add_care_person);
        btn_add.setOnClickListener(simpleClicklistener);

        // 群组默认的 根节点
        CpGroup cpGroup = new CpGroup();
        cpGroup.setName(this.getResources().getString(R.string.health_data));
        cpGroup.setGid("root");
        flowLayout.addTab(cpGroup);
        flowLayout.setOnTabClickListener(onTabClickListener);
    }

    private FlowLayout.OnTabClickListener onTabClickListener = new FlowLayout.OnTabClickListener() {

        @Override
        public void onTabClick(FlowLayout.FileFlowLayoutModel model) {
            String gid = model.getId();
            int flag = -1;
            int size = _pidList.size();
            for (int i = 0; i < size; i++) {
                String pid = _pidList.get(i);
                if (pid.equals(gid)) {
                    flag = i;
                    break;
                }
            }
            if (flag != -1 && size >= 2) {
                for (int i = size - 1; i > flag; i--) {
                    _pidList.remove(i);
                }
                new GetLocalCpTask().execute(_uid);
            }
        }
    };

    private void listClickEvent() {
        lstview.setOnItemClickListener(itemSimpleClickListener);
    }

    /**
     * At the root level the activity finishes. Otherwise the top group is popped, its tab is
     * removed by the same gid, and the parent level is reloaded.
     */
    private void backEvent() {
        String gid = _pidList.get(_pidList.size() - 1);
        if ("root".equals(gid)) {
            this.finish();
        } else {
            _pidList.remove(_pidList.size() - 1);
            flowLayout.removeTab(gid);
            new GetLocalCpTask().execute(_uid);
        }
    }

    private View.OnClickListener simpleClicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_add:
                    addCarePerson();
                    break;
                case R.id.iv_left:
                    backEvent();
                    break;
                case R.id.iv_cp_name_search:
                    // Works as a toggle. Hiding the search box also clears the stored term and
                    // reloads, so the list goes back to every person at this level.
                    if (edt_search.getVisibility() == View.VISIBLE) {
                        edt_search.setText("");
                        edt_search.setVisibility(View.GONE);
                        _lastSearchCpName = null;
                        new GetLocalCpTask().execute(_uid);
                    } else {
                        edt_search.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the IME search action is handled. The trimmed text becomes the filter for
            // GetLocalCpTask, and a blank term turns filtering off because that task skips the
            // filter when isNullorWhiteSpace is true. The keyboard is then hidden using the decor
            // view's window token.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String keyWord = v.getText().toString().trim();
                _lastSearchCpName = keyWord;
                new GetLocalCpTask().execute(_uid);

                View currentFocus = getWindow().peekDecorView();
                if (currentFocus != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Builds a new dialog and new input views on every call, so nothing typed earlier carries over
     * except _cpGender.
     */
    private void addCarePerson() {
        T.showShort(this.getApplicationContext(), R.string.add_care_person);
        View contentView = LayoutInflater.from(this).inflate(R.layout.add_careperson_dialog, null);
        /**
         * 建立用于添加关心人的dialog
         */
        final EditText et_add_name = (EditText) contentView.findViewById(R.id.et_add_name);
        et_add_name.setFilters(new InputFilter[] { new TextViewInputFilter(40) });
        final EditText et_add_cp_age = (EditText) contentView.findViewById(R.id.et_add_cp_age);
        final EditText et_add_cp_height = (EditText) contentView.findViewById(R.id.et_add_cp_height);
        final EditText et_add_cp_weight = (EditText) contentView.findViewById(R.id.et_add_cp_weight);
        RadioGroup rbtn_add_cp_group = (RadioGroup) contentView.findViewById(R.id.rbtn_group_add_cp_gender);
        final RadioButton rbtn_i_male = (RadioButton) contentView.findViewById(R.id.rbtn_add_cp_male);
        final RadioButton rbtn_i_female = (RadioButton) contentView.findViewById(R.id.rbtn_add_cp_female);

        final EditText et_add_cp_contact = (EditText) contentView.findViewById(R.id.et_add_cp_contact);
        final EditText et_add_cp_phone_number = (EditText) contentView.findViewById(R.id.et_add_cp_phone_number);
        et_add_cp_contact.setFilters(new InputFilter[] { new TextViewInputFilter(40) });

        // Keeps _cpGender in step with the radio group. The OK handler also re-reads the checked
        // buttons, so the value sent is the one on screen when OK is pressed.
        rbtn_add_cp_group.setOnCheckedChangeListener(rbtnListener);
        _addCpDialog = new CustomDialog.Builder(this).setMessage("add_cp")
                .setTitle(getResources().getString(R.string.please_input_cp_info)).getDialog();
        _addCpDialog.setCancelable(true);
        _addCpDialog.addView(contentView);
        _addCpDialog.setPositiveButton(getResources().getString(R.string.OK), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validates the input, builds an add request and sends it. Name, age, height and
                // weight are required, while contact and phone number are optional.
                _cpName = et_add_name.getText().toString();
                _cpPhoneNumber = et_add_cp_phone_number.getText().toString();
                _cpAge = et_add_cp_age.getText().toString();
                String cpHeight = et_add_cp_height.getText().toString();
                String cpWeight = et_add_cp_weight.getText().toString();
                if (rbtn_i_male.isChecked()) {
                    _cpGender = 0;
                } else if (rbtn_i_female.isChecked()) {
                    _cpGender = 1;
                }
                _cpContact = et_add_cp_contact.getText().toString();

                // Each required field must be non-blank and contain no space, so "Li Ming" as a
                // name is rejected with err_no_input.
                if (!EcsStringUtils.isNullorWhiteSpace(_cpName) && !_cpName.contains(" ")
                        && !EcsStringUtils.isNullorWhiteSpace(_cpAge) && !_cpAge.contains(" ")
                        && !EcsStringUtils.isNullorWhiteSpace(cpHeight) && !cpHeight.contains(" ")
                        && !EcsStringUtils.isNullorWhiteSpace(cpWeight) && !cpWeight.contains(" ")) {
                    if (_cpGender == 0 || _cpGender == 1) {
                        int cpAge = Integer.valueOf(_cpAge);

                        // Age must be 0 to 120 inclusive and height 30 to 250 inclusive. For
                        // example, age 121 or height 29 shows the matching out-of-bounds message
                        // and leaves the dialog open.
                        if (cpAge > 120 || cpAge < 0) {
                            T.showShort(AttachCpActivity.this.getApplicationContext(), R.string.out_of_bounds_age);
                            return;
                        }
                        int cpHeight_value = Integer.valueOf(cpHeight);
                        if (cpHeight_value > 250 || cpHeight_value < 30) {
                            T.showShort(AttachCpActivity.this.getApplicationContext(), R.string.out_of_bounds_height);
                            return;
                        }
                        int cpWeight_value = Integer.valueOf(cpWeight);
                        // Request for the server with operation "add". updateConcernPerson checks
                        // this operation to decide how to read the reply.
                        ECSParam.SetUserConcernPerson retObj = new ECSParam.SetUserConcernPerson();
                        retObj.sessionId = LoginActivity.getSessionId();
                        retObj.cpNewName = _cpName;
                        retObj.cpNewAge = cpAge;
                        retObj.cpNewGender = _cpGender;
                        retObj.cpNewHeight = cpHeight_value;
                        retObj.cpNewWeight = cpWeight_value;
                        retObj.operation = "add";
                        // Optional fields are set only when they have text, so blank ones stay
                        // unset in the request.
                        if (!EcsStringUtils.isNullorWhiteSpace(_cpContact)) {
                            retObj.setContact(_cpContact);
                        }
                        if (!EcsStringUtils.isNullorWhiteSpace(_cpPhoneNumber)) {
                            retObj.setPhoneNumber(_cpPhoneNumber);
                        }
                        // The dialog is closed and the form reset before the request is sent, so a
                        // failed add means typing the data again.
                        _addCpDialog.dismiss();
                        et_add_name.setText("");
                        et_add_cp_age.setText("");
                        _cpGender = 1;
                        updateConcernPerson(retObj);
                    } else {
                        T.showShort(AttachCpActivity.this.getApplicationContext(), R.string.no_choose_gender);
                    }
                } else {
                    T.showShort(AttachCpActivity.this.getApplicationContext(), R.string.err_no_input);
                }
            }
        });
        _addCpDialog.setNegativeButton(getResources().getString(R.string.Cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _addCpDialog.dismiss();
            }
        });
        _addCpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                et_add_name.setText("");
                et_add_cp_age.setText("");
            }
        });
        _addCpDialog.show();
    }

    /**
     * Shows a loading dialog, calls ECSService2.updateConcernPerson on the io scheduler, and
     * handles the JSON reply on the main thread.
     */
    private void updateConcernPerson(final ECSParam.SetUserConcernPerson setCp) {
        _loadDialog.showLoadingDialog2();

        Observable.just(setCp).subscribeOn(Schedulers.io()).map(new Func1<ECSParam.SetUserConcernPerson, String>() {
            @Override
            public String call(ECSParam.SetUserConcernPerson setUserConcernPerson) {
                String ret = ECSService2.updateConcernPerson(setUserConcernPerson);
                return ret;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String ret) {
                RetTemplate obj = null;
                try {
                    // Closed before parsing, so the dialog goes away on every outcome, including
                    // an exception below.
                    if(_loadDialog != null && _loadDialog.dialog != null && _loadDialog.isShowing()){
                        _loadDialog.dismiss();
                    }
                    // The reply is parsed twice. First it is read as a plain RetTemplate to check
                    // retCode, then through a TypeReference so that retValue becomes a typed
                    // ConcernPerson.
                    obj = JacksonUtil.json2Obj(ret, RetTemplate.class);
                    if ("add".equals(setCp.getOperation())) {
                        if (obj == null || !"success".equals(obj.getRetCode())) {
                            T.showShort(AttachCpActivity.this.getApplicationContext(), R.string.fail_add);
                            return;
                        }
                        T.showShort(AttachCpActivity.this.getApplicationContext(), R.string.add_success);
                        RetTemplate<ConcernPerson> type = JacksonUtil.getObjMapperInst().readValue(ret, new TypeReference<RetTemplate<ConcernPerson>>() {
                        });
                        if (type == null || type.getRetValue() == null)
                            return;
                        ConcernPerson newCp = type.getRetValue();
                        // The new person is put in the group that is open. For example, inside g1
                        // it gets gid "g1", and at the top level it gets "root". That is a gid
                        // GetLocalCpTask matches, so the person still shows after a reload.
                        String gid = _pidList.get(_pidList.size() - 1);
                        newCp.setGid(gid);
                        newCp.setUid(_uid);
                        DBManagerUtil.getDBInstance().saveOrUpdate(newCp);
                        // 将新添加的关心人插入列表
                        _mixedItemList.add(new MixedItem(1, type.getRetValue()));
                        refreshList();
                    }
                    // Posted after a successful add that returned a person. It is also posted for
                    // any operation other than "add", but it is not posted when the add fails.
                    EventBus.getDefault().post(new SearchDevDataEvent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private RadioGroup.OnCheckedChangeListener rbtnListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int id) {
            // A checked id outside the two buttons, such as -1 when the group is cleared, falls
            // back to 1.
            switch (id) {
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
     * Starts a bind of the intent's device to the tapped person. It stops with a message when
     * getNetState returns 0, when the device id or type is blank, or when the person's cid is
     * already in _cpIdList.
     */
    private void attachCp(ConcernPerson cp) {
        int result = getNetState(this.getApplicationContext());
        if (result == 0) {
            T.showShort(this.getApplicationContext(), R.string.net_error);
            return;
        }
        if (EcsStringUtils.isNullorWhiteSpace(_devType) || EcsStringUtils.isNullorWhiteSpace(_devId)) {
            T.showShort(this.getApplicationContext(), R.string.error_data);
            return;
        }

        if(_cpIdList != null && _cpIdList.contains(cp.getCid())){
            T.showShort(this.getApplicationContext(), R.string.change_cp_to_bind);
            return;
        }

        _loadingDialog.showLoadingDialog2();
        ECSParam.SetDeviceToConcernPerson bindCpInfo = new ECSParam.SetDeviceToConcernPerson();
        bindCpInfo.setSessionId(LoginActivity.getSessionId());
        // The server expects a JSON array, so the one Gson object is wrapped in brackets to give a
        // single-element array like "[{...}]".
        bindCpInfo.setDevIdTypeMapJson("[" + _gson.toJson(new DevIdTypeMap(_devId, _devType)) + "]");
        bindCpInfo.setCpId(cp.getCid());
        bindCpInfo.setCpName(cp.getConcernPersonName());
        // onEventMainThread only acts on results whose operator is "attach". The thread started
        // below is given this class's simple name, which matches the target check there.
        bindCpInfo.setOperator("attach");
        (new DeviceManager.UpdateCpDeviceAttachStateThread(AttachCpActivity.class.getSimpleName(), bindCpInfo)).start();
    }

    /**
     * Runs CpManager.updateLocalCpAfterBindDev in the background with the cid and the device JSON
     * from the bind result. It then decides whether to finish the screen or show systemNotice.
     */
    class UpdateLocalCpTask extends AsyncTask<ConcernPerson, Void, ConcernPerson> {
        private String callBack;

        public UpdateLocalCpTask(){
            super();
        }

        public UpdateLocalCpTask(String callBack){
            super();
            this.callBack = callBack;
        }

        @Override
        protected ConcernPerson doInBackground(ConcernPerson... params) {
            return CpManager.updateLocalCpAfterBindDev(_uid, params[0].getCid(), params[0].getDevId());
        }

        @Override
        protected void onPostExecute(ConcernPerson cp) {
            // Posted even when the local update returns null, so listeners refresh whether or not
            // the update produced a person.
            EventBus.getDefault().post(new SearchDevDataEvent());
            if (cp == null)
                return;
            // For the listed device types (caller, smoke, gas, magnetometer, activity, water
            // leakage, retention and BLE positioner) the screen simply closes. For other types it
            // goes on only when the callback is CALLBACK_VIEW_HEALTH_DATA: it shows systemNotice
            // unless MyApp._addDevType is 4, in which case it finishes.
            if (Device.Caller.class.getSimpleName().equals(_devType) || Device.Smoke.class.getSimpleName().equals(_devType)
                    || Device.GasDetection.class.getSimpleName().equals(_devType) || Device.Magnetometer.class.getSimpleName().equals(_devType)
                    || Device.ActivityDetection.class.getSimpleName().equals(_devType) || Device.WaterLeakageDetection.class.getSimpleName().equals(_devType)
                    || Device.RetentionDetection.class.getSimpleName().equals(_devType) || (Device.BLEPositioner.class.getSimpleName().equals(_devType))) {
                AttachCpActivity.this.finish();
            } else if (CALLBACK_VIEW_HEALTH_DATA.equals(callBack)) {
                if (4 != MyApp._addDevType) {
                    systemNotice(cp);
                } else {
                    AttachCpActivity.this.finish();
                }
            }
        }
    }

    /**
     * List adapter with two row kinds, people and groups. Sliding is turned off for every row
     * because each position reports SlideMode.NONE.
     */
    class SlideAdapter extends SlideBaseAdapter {

        public SlideAdapter(Context context) {
            super(context);
        }

        @Override
        public SlideListView.SlideMode getSlideModeInPosition(int position) {
            return SlideListView.SlideMode.NONE;
        }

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
         * Must cover the values returned by getItemViewType, 0 for groups and 1 for persons.
         * ListView keys recycled views by type, so a type outside 0 to 1 is out of range.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return _mixedItemList.get(position).getType();
        }

        @Override
        public int getCount() {
            if (_mixedItemList == null) {
                return 0;
            }
            return _mixedItemList.size();
        }

        @Override
        public Object getItem(int position) {
            if (_mixedItemList == null) {
                return null;
            }
            return _mixedItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            if (_mixedItemList == null) {
                return 0;
            }
            // The position doubles as the id, so ids change whenever the list is re-sorted.
            return position;
        }

        /**
         * A recycled view is only reused for a row of the same type, which ListView ensures
         * through getItemViewType. That lets the holder stored in the tag be trusted to have the
         * fields for that type.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            MixedItem item = _mixedItemList.get(position);
            int type = item.getType();
            if (view == null) {
                holder = new ViewHolder();
                if (1 == type) {
                    view = createConvertView(position);
                    holder.iv_edit_cp = (ImageView) view.findViewById(R.id.iv_edit_cp);
                    holder.iv_delete_cp = (ImageView) view.findViewById(R.id.iv_delete_cp);
                    holder.detail = (Button) view.findViewById(R.id.detail);
                    holder.im_item_image = (CircleImage) view.findViewById(R.id.im_item_image);
                    holder.tv_item_relationship = (CustomTextView) view.findViewById(R.id.tv_item_relationship);
                    holder.imgv_voice_dev = (ImageView) view.findViewById(R.id.imgv_voice_dev);
                    holder.rv_attached_dev = (HorizontalListView) view.findViewById(R.id.rv_attached_dev);
                    view.setTag(holder);
                } else if (type == 0) {
                    view = createConvertView(position, R.layout.list_care_person_group_item);
                    holder.tv_item_relationship = (CustomTextView) view.findViewById(R.id.tv_item_relationship);
                    holder.tv_cp_count = (TextView) view.findViewById(R.id.tv_cp_count);
                    holder.rv_attached_dev = (HorizontalListView) view.findViewById(R.id.rv_attached_dev);
                    view.setTag(holder);
                }
            } else {
                holder = (ViewHolder) view.getTag();
            }
            if (1 == type) {
                ConcernPerson cp = (ConcernPerson) item.getViewObj();
                // The person's devId field holds a JSON list of DevIdTypeMap. Each entry becomes
                // one icon from Device.getIcon, and a null or empty list gives an empty icon
                // strip.
                List<DevIdTypeMap> devTypes = JacksonUtil.json2List(cp.getDevId(), DevIdTypeMap.class);
                List<Integer> iconList = new ArrayList<>();
                if (devTypes != null && devTypes.size() != 0) {
                    for (DevIdTypeMap devType : devTypes) {
                        iconList.add(Device.getIcon(devType.devType));
                    }
                }
                initAttachedDevRV(holder.rv_attached_dev, iconList);
                /** 头像控件赋值 **/
                if (!TextUtils.isEmpty(cp.getHeadPortrait())) {
                    ImageLoader.getInstance().displayImage(cp.getHeadPortrait(), holder.im_item_image,
                            ImageLoaderDisOptionsUitls.getUserIconDisOptions(R.drawable.account_icon));
                } else {
                    int icon = CpManager.getCpAgeIcon(cp.getAge(), cp.getGender());
                    holder.im_item_image.setImageResource(icon);
                }
                holder.tv_item_relationship.setText(cp.getConcernPersonName());
            } else if (type == 0) {
                CpGroup cpGroup = (CpGroup) item.getViewObj();
                holder.tv_item_relationship.setText(cpGroup.getName());
                holder.tv_cp_count.setVisibility(View.VISIBLE);
                // The count comes from the map filled by refreshList. If the gid has no entry, get
                // returns null and String.valueOf shows the text "null".
                holder.tv_cp_count.setText(String.valueOf(_cpCountMap.get(cpGroup.getGid())));
            }
            return view;
        }

        /**
         * 显示关心人已绑定设备的图标列表
         */
        private void initAttachedDevRV(HorizontalListView rv_attached_dev, List<Integer> iconList) {
            // A new adapter is built for every bind of the row. The item click listener is empty,
            // so tapping an icon does nothing.
            HorizontalListViewAdapater adapter = new HorizontalListViewAdapater(AttachCpActivity.this, iconList);
            rv_attached_dev.setAdapter(adapter);
            rv_attached_dev.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            });
        }

        /**
         * Person rows fill the first six fields. Group rows fill only tv_item_relationship,
         * tv_cp_count and rv_attached_dev, so the other fields are null for them.
         */
        class ViewHolder {
            ImageView iv_delete_cp;
            ImageView iv_edit_cp;
            Button detail;
            /** 头像控件 **/
            CircleImage im_item_image;
            CustomTextView tv_item_relationship;
            ImageView imgv_voice_dev;

            // 群组的显示人员个数
            TextView tv_cp_count;
            // 该群组中绑定的设备
            HorizontalListView rv_attached_dev;
        }
    }

    /**
     * Loads the rows for the level on top of _pidList: persons first, then child groups.
     * refreshList re-sorts them afterwards. The two queries catch their exceptions separately, so
     * a failed person query still lets groups load, and the reverse.
     */
    class GetLocalCpTask extends AsyncTask<String, Void, ArrayList<MixedItem>> {

        @Override
        protected ArrayList<MixedItem> doInBackground(String... params) {
            String uid = params[0];

            // Reads the top of the stack on the worker thread when the task starts, so a level
            // pushed after that is picked up only by the next reload.
            String pid = _pidList.get(_pidList.size() - 1);

            List<ConcernPerson> cp_list = null;
            List<CpGroup> cpGroup_list = null;
            ArrayList<MixedItem> itemList = new ArrayList<MixedItem>();
            try {
                cp_list = _dbManager.selector(ConcernPerson.class).where("uid", "=", uid).and("gid", "=", pid)
                        .findAll();

                // 如果是根节点 那么把 gid 为 NULL 的关心人也提取出来
                if ("root".equals(pid)) {
                    List<ConcernPerson> cp_list_tmp = _dbManager.selector(ConcernPerson.class).where("uid", "=", uid).and("gid", "=", null)
                            .findAll();
                    if (cp_list_tmp != null) {
                        if (cp_list == null) {
                            cp_list = new ArrayList<>();
                        }
                        cp_list.addAll(cp_list_tmp);
                    }
                }
                if (cp_list != null && cp_list.size() > 0) {
                    for (ConcernPerson cp : cp_list) {
                        // Matching uses String.contains, which is a case-sensitive substring test.
                        // For example, the term "Li" keeps "Li Ming" and drops "li ming". Groups
                        // are never filtered by the term.
                        if (!EcsStringUtils.isNullorWhiteSpace(_lastSearchCpName) && !cp.getConcernPersonName().contains(_lastSearchCpName)) {
                            continue;
                        }
                        MixedItem item = new MixedItem(1, cp);
                        itemList.add(item);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                cpGroup_list = _dbManager.selector(CpGroup.class).where("uid", "=", uid).and("pid", "=", pid).findAll();
                if (cpGroup_list != null && cpGroup_list.size() > 0) {
                    for (CpGroup cp : cpGroup_list) {
                        MixedItem item = new MixedItem(0, cp);
                        itemList.add(item);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return itemList;
        }

        @Override
        protected void onPostExecute(ArrayList<MixedItem> result) {
            // The shared list is cleared and refilled rather than replaced, because the adapter
            // reads this same field for counts, items and types.
            _mixedItemList.clear();
            if (result != null) {
                for (MixedItem item : result) {
                    _mixedItemList.add(item);
                }
            }
            refreshList();
        }
    }

    private AdapterView.OnItemClickListener itemSimpleClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Group rows open that group by pushing its gid, adding its tab and reloading. Person
            // rows start a bind through attachCp.
            MixedItem item = (MixedItem) parent.getAdapter().getItem(position);
            if (item.getType() == 0) {
                CpGroup cpGroup = (CpGroup) item.getViewObj();
                String pid = cpGroup.getGid();
                _pidList.add(pid);
                flowLayout.addTab((CpGroup) item.getViewObj());
                new GetLocalCpTask().execute(_uid);
            } else if (1 == item.getType()) {
                ConcernPerson cp = (ConcernPerson) item.getViewObj();
                attachCp(cp);
            }
        }
    };

    /**
     * Rebuilds the group counts from CpManager.getGidCountMap("root"), sorts the rows with
     * CpManager's comparator, and redraws the list. Each change to _mixedItemList goes through
     * here so counts and order stay in step.
     */
    private void refreshList() {
        Map<String, Long> tmpMap = CpManager.getGidCountMap("root");
        // 填充群组数目
        _cpCountMap.clear();
        _cpCountMap.putAll(tmpMap);
        Collections.sort(_mixedItemList, CpManager.getCpGroupItemComparable());
        _adapter.notifyDataSetChanged();
    }

    /**
     * EventBus calls methods with this name on the main thread. The loading dialog is closed
     * before the target check, so any device result closes it, even one meant for another screen.
     */
    public void onEventMainThread(DeviceOptionsEvent.DevOptResultEvent dev) {
        if (_loadingDialog.dialog != null && _loadingDialog.dialog.isShowing()) {
            _loadingDialog.dismiss();
        }

        String targetAct = dev.getTargetAct();
        if (!AttachCpActivity.class.getSimpleName().equals(targetAct))
            return;
        BgsRetCode retCodeObj = dev.getBgsRetCode();
        ECSParam.SetDeviceToConcernPerson bindCpInfo = dev.getDevOptInfo();
        String operator = bindCpInfo.getOperator();
        if ("attach".equals(operator)) {
            // 绑定设备到关心人中
            if (retCodeObj == null || !"success".equals(retCodeObj.getRetCode())) {
                T.showShort(AttachCpActivity.this.getApplicationContext(), R.string.bind_fail);
                AttachCpActivity.this.finish();
                return;
            }
            T.showShort(AttachCpActivity.this.getApplicationContext(), R.string.bind_success);
            EventBus.getDefault().post(new CpOptionsEvent.BindSuccessEvent());
            // Builds a partial person with only cid, name and device JSON for UpdateLocalCpTask. A
            // blank retValue is stored as "[]", so getView's JSON parse still sees an empty list.
            ConcernPerson cp = new ConcernPerson();
            cp.setCid(bindCpInfo.getCpId());
            cp.setConcernPersonName(bindCpInfo.getCpName());
            String devIds = retCodeObj.getRetValue();

            cp.setDevId(EcsStringUtils.isNullorWhiteSpace(devIds) ? "[]" : devIds);
            new UpdateLocalCpTask(CALLBACK_VIEW_HEALTH_DATA).execute(cp);
        }
    }

    /**
     * Post-bind prompt. The positive button follows MyApp._addDevType: 1 opens the Bluetooth
     * screen, 2 opens the code scanner with function_type 1, and any other value just closes. The
     * negative button is set only for types other than SlpDetectGW. It offers device location for
     * LOC_MP and health data for all other types.
     */
    private void systemNotice(final ConcernPerson cp) {
        final CustomDialog dialog = new CustomDialog.Builder(this).getDialog();
        dialog.setTitle(getResources().getString(R.string.dialog_system_prompt));
        dialog.setMessage(getResources().getString(R.string.bind_cp_success));
        dialog.setPositiveButton(getResources().getString(R.string.continue_add_dev), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (MyApp._addDevType) {
                    case 1:
                        Intent intent = new Intent(AttachCpActivity.this, BluetoothActivity.class);
                        AttachCpActivity.this.startActivity(intent);
                        EventBus.getDefault().post(new BleMsgEvent.BtBackEvent());
                        break;
                    case 2:
                        Intent scanIntent = new Intent(AttachCpActivity.this, CaptureActivity.class);
                        scanIntent.putExtra("function_type", 1);
                        AttachCpActivity.this.startActivity(scanIntent);
                        EventBus.getDefault().post(new BleMsgEvent.BtBackEvent());
                        break;
                    default:
                        break;
                }
                AttachCpActivity.this.finish();
                dialog.dismiss();
            }
        });
        // SlpDetectGW gets no negative button from this method.
        if (!Device.SlpDetectGW.class.getSimpleName().equals(_devType)) {
            if (Device.LOC_MP.equals(_devType)) {
                dialog.setNegativeButton(getResources().getString(R.string.view_device_loc), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AttachCpActivity.this.finish();
                        jump2LocMp(_devId);
                        dialog.dismiss();
                    }
                });
            } else {
                dialog.setNegativeButton(getResources().getString(R.string.view_health_data), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AttachCpActivity.this.finish();
                        Intent intent = new Intent(AttachCpActivity.this, ConcernPersonHealthDataActivity.class);
                        intent.putExtra("cp", cp);
                        AttachCpActivity.this.startActivity(intent);
                        EventBus.getDefault().post(new BleMsgEvent.BtBackEvent());
                        EventBus.getDefault().post(new BleMsgEvent.BtCloseEvent());
                        dialog.dismiss();
                    }
                });
            }
        }
        dialog.getNegativeButton().setTextColor(getResources().getColor(R.color.actionbar_res_color));
        dialog.show();
    }

    /**
     * Fetches the LocMP device list on the io scheduler and looks for devId on the main thread.
     * The map opens only when a match with a non-blank mobile number is found; otherwise nothing
     * happens.
     */
    private void jump2LocMp(final String devId) {
        Observable.just("").subscribeOn(Schedulers.io()).map(new Func1<String, List<? extends Device.BaseDev>>() {
            @Override
            public List<? extends Device.BaseDev> call(String event) {
                return DeviceManager.getDevListFromServer(Device.LocMP.class);

            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<? extends Device.BaseDev>>() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void call(List<? extends Device.BaseDev> result) {
                String mobile = "";
                for (Device.BaseDev dev : result) {
                    if (Objects.equals(devId, dev.getDevId())) {
                        mobile = dev.getMobile();
                        break;
                    }
                }
                if (EcsStringUtils.isNullorWhiteSpace(mobile)) {
                    return;
                }

                Intent it = new Intent(AttachCpActivity.this, LocMpMapActivity.class);
                // OnlyShow false, the device id and its mobile number are what LocMpMapActivity
                // receives for this device.
                it.putExtra("OnlyShow", false);
                it.putExtra("devId", devId);
                it.putExtra("mobile", mobile);
                AttachCpActivity.this.startActivity(it);
            }
        });
    }
}
