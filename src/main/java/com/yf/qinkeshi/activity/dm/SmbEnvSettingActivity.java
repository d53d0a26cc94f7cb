/*
 * Lets the user view and change three mattress settings of one device (material type, thickness
 * and size) through a single shared wheel picker. onCreate starts two background tasks: one fills
 * the three option lists and stores the config, and the other loads the device's current values
 * and, if the config is already stored, fills the three chosen models and their labels. Tapping a
 * label opens the picker panel bound to that setting's list, and tv_ok passes the wheel's item to
 * the adapter of that picker. The set button checks all three values and sends them from an io
 * thread, handling the reply on the main thread. Setting values are 1-based positions in the
 * config lists, while the wheel uses 0-based indexes.
 */
package com.yf.qinkeshi.activity.dm;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.adapter.SmbEnvTextAdapter;
import com.yf.qinkeshi.common.ECSService2;
import com.yf.qinkeshi.domain.SmbEnv;
import com.yf.qinkeshi.domain.SmbEnvConfig;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.DialogUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.JacksonUtil;
import com.yf.qinkeshi.util.SharedPreUtil;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.NormalDialog;
import com.yf.qinkeshi.view.wheelview.OnWheelChangedListener;
import com.yf.qinkeshi.view.wheelview.OnWheelScrollListener;
import com.yf.qinkeshi.view.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Serves as the click listener for the back arrow, the three labels, the picker's cancel and ok
 * buttons and the set button; the two tasks and the update request share state only through the
 * fields below.
 */
public class SmbEnvSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created in initVariable, shown while an update request runs, and dismissed on its reply, on
     * its error, or in onDestroy.
     */
    private NormalDialog _loadingDialog = null;
    @FindView(R.id.tv_mattress_material_type)
    private TextView tv_mattress_material_type;
    @FindView(R.id.tv_mattress_thickness_cm)
    private TextView tv_mattress_thickness_cm;
    @FindView(R.id.tv_mattress_size)
    private TextView tv_mattress_size;
    @FindView(R.id.ll_env_pick)
    private LinearLayout ll_env_pick;
    @FindView(R.id.tv_cancel)
    private TextView tv_cancel;
    @FindView(R.id.tv_ok)
    private TextView tv_ok;
    @FindView(R.id.btn_set)
    private Button btn_set;
    @FindView(R.id.pickerview_env)
    private WheelView pickerview_env;
    /**
     * Null until a label is tapped while its option list is loaded; it is replaced on every such
     * tap.
     */
    private SmbEnvTextAdapter _materialTypeAdapter;

    private String _devId = null;
    private String _uid = null;
    /**
     * Holds the option labels and is written only by the config task's background thread; while it
     * is null, every label tap returns at once.
     */
    private SmbEnvConfig _smbEnvConfig = null;
    /**
     * Current values of the device, 1-based, or null if the fetch failed or has not finished.
     */
    private SmbEnv _smbEnv = null;
    /**
     * Values to send; a model with value 0, created on a first tap with nothing stored, means no
     * pick yet, and changeSmbEnv rejects it.
     */
    private SmbEnvTextAdapter.SmbEnvModel materialType, thicknessCm, mattressSize;
    /**
     * Option lists where index i holds a model with value i + 1, so wheel item n stands for value
     * n + 1.
     */
    private List<SmbEnvTextAdapter.SmbEnvModel> _materialTypeList = new ArrayList<SmbEnvTextAdapter.SmbEnvModel>(), _thicknessCmList = new ArrayList<SmbEnvTextAdapter.SmbEnvModel>(), _mattressSizeList = new ArrayList<SmbEnvTextAdapter.SmbEnvModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_smb_env);
        initVariable();
        initWidget();
        listClickEvent();
        // Both tasks run after initVariable because they need _devId; on AsyncTask's default
        // serial executor the config task finishes before the device task starts, so the config is
        // normally stored when the device result arrives.
        new GetAllSmbEnvConfigTask().execute(_uid);
        new GetDevSmbEnTask().execute(_devId);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the activity's window.
        if (_loadingDialog != null) {
            _loadingDialog.dismiss();
        }
    }

    private void initVariable() {
        _loadingDialog = new NormalDialog(this);
        _devId = getIntent().getStringExtra("device_id");
        // The stored uid is looked up with the current session id as its key.
        _uid = SharedPreUtil.getInstance(getApplicationContext()).getString(LoginActivity.getSessionId());
    }

    private void initWidget() {
        new TitleBuilderUtil(this).setMidTitle(getResources().getString(R.string.set_smb_env))
                .setLeftImageView(R.drawable.b_left).setLeftOnclickListener(this);
        // The picker panel stays hidden until one of the three labels is tapped.
        ll_env_pick.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_mattress_material_type:
                // With no config, or no material type list in it, the tap does nothing and the
                // panel stays hidden.
                if (_smbEnvConfig != null) {
                    if (_smbEnvConfig.getMattressType() == null) return;
                } else return;
                int materialTypeId = 0;
                if (_smbEnv != null) {
                    // Converts the stored 1-based value to a wheel index, e.g. stored type 3 opens
                    // the wheel at item 2; with no device values the wheel starts at item 0.
                    materialTypeId = _smbEnv.getMattressMaterialType() - 1;
                }
                ll_env_pick.setVisibility(View.VISIBLE);
                // One adapter field serves all three pickers. tv_ok and the wheel listener act on
                // whichever picker was opened last.
                // The first time no value is stored yet, so the pick goes into a new model.
                if (materialType == null) {
                    materialType = new SmbEnvTextAdapter.SmbEnvModel("mattressMaterialType", 0, null);
                }
                // The adapter gets the option list, the starting index, the model that receives
                // the pick and the label to update.
                _materialTypeAdapter = new SmbEnvTextAdapter(this, _materialTypeList, materialTypeId, materialType, tv_mattress_material_type);
                pickerview_env.setViewAdapter(_materialTypeAdapter);
                pickerview_env.setCurrentItem(materialTypeId);
                pickerview_env.setCyclic(false);
                pickerview_env.addChangingListener(_onWheelChangedListener);
                pickerview_env.addScrollingListener(_onWheelScrollListener);
                break;
            case R.id.tv_mattress_thickness_cm:
                if (_smbEnvConfig != null) {
                    // Same guard as the material type case, applied to the thickness list.
                    if (_smbEnvConfig.getMattressThickness() == null) return;
                } else return;
                int thicknessCmId = 0;
                if (_smbEnv != null) {
                    // Stored thickness 1 opens the wheel at item 0.
                    thicknessCmId = _smbEnv.getThicknessCm() - 1;
                }
                ll_env_pick.setVisibility(View.VISIBLE);
                if (thicknessCm == null) {
                    thicknessCm = new SmbEnvTextAdapter.SmbEnvModel("thicknessCm", 0, null);
                }
                _materialTypeAdapter = new SmbEnvTextAdapter(this, _thicknessCmList, thicknessCmId, thicknessCm, tv_mattress_thickness_cm);
                pickerview_env.setViewAdapter(_materialTypeAdapter);
                pickerview_env.setCurrentItem(thicknessCmId);
                pickerview_env.setCyclic(false);
                pickerview_env.addChangingListener(_onWheelChangedListener);
                pickerview_env.addScrollingListener(_onWheelScrollListener);
                break;
            case R.id.tv_mattress_size:
                if (_smbEnvConfig != null) {
                    if (_smbEnvConfig.getMattressSize() == null) return;
                } else return;
                int mattressSizeId = 0;
                if (_smbEnv != null) {
                    // Same 1-based to 0-based shift as the other two pickers.
                    mattressSizeId = _smbEnv.getMattressSize() - 1;
                }
                ll_env_pick.setVisibility(View.VISIBLE);
                if (mattressSize == null) {
                    mattressSize = new SmbEnvTextAdapter.SmbEnvModel("mattressSize", 0, null);
                }
                _materialTypeAdapter = new SmbEnvTextAdapter(this, _mattressSizeList, mattressSizeId, mattressSize, tv_mattress_size);
                pickerview_env.setViewAdapter(_materialTypeAdapter);
                pickerview_env.setCurrentItem(mattressSizeId);
                pickerview_env.setCyclic(false);
                pickerview_env.addChangingListener(_onWheelChangedListener);
                pickerview_env.addScrollingListener(_onWheelScrollListener);
                break;
            case R.id.tv_cancel:
                // Closes the panel without passing the wheel's item on, so the model and label
                // keep their old values.
                ll_env_pick.setVisibility(View.GONE);
                break;
            case R.id.tv_ok:
                // Passes the wheel's selected index to the adapter of the picker opened last,
                // which holds the matching model and label.
                _materialTypeAdapter.setCurClickTextViewText(pickerview_env.getCurrentItem());
                ll_env_pick.setVisibility(View.GONE);
                break;
            case R.id.btn_set:
                // All checks and the request itself live in changeSmbEnv.
                changeSmbEnv();
                break;
        }
    }

    private void listClickEvent() {
        tv_mattress_material_type.setOnClickListener(this);
        tv_mattress_thickness_cm.setOnClickListener(this);
        tv_mattress_size.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        btn_set.setOnClickListener(this);
    }

    /**
     * 滑轮改变监听
     */
    private OnWheelChangedListener _onWheelChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            switch (wheel.getId()) {
                case R.id.pickerview_env:
                    // Keeps the adapter's current index in step with the wheel, then sets the
                    // adapter again so the wheel takes up the new index.
                    _materialTypeAdapter.setCurrentIndex(wheel.getCurrentItem());
                    wheel.setViewAdapter(_materialTypeAdapter);
                    break;
                case R.id.tv_mattress_size:
                    _materialTypeAdapter.setCurrentIndex(wheel.getCurrentItem());
                    wheel.setViewAdapter(_materialTypeAdapter);
                    break;
                case R.id.tv_mattress_thickness_cm:
                    _materialTypeAdapter.setCurrentIndex(wheel.getCurrentItem());
                    wheel.setViewAdapter(_materialTypeAdapter);
                    break;
            }
        }
    };
    /**
     * 滑轮滚动监听
     */
    private OnWheelScrollListener _onWheelScrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            // Nothing is done when scrolling ends; only the changing listener tracks the
            // selection.
            switch (wheel.getId()) {
                case R.id.pickerview_env:
                    break;
            }
        }
    };

    void changeSmbEnv() {
        // The three values are checked in this order and only the first one missing is reported;
        // any value below 1 counts as not picked.
        if (materialType == null || materialType.getValue() < 1) {
            T.showShort(getApplicationContext(), getString(R.string.select_mattress_material_type_hint));
            return;
        }
        if (thicknessCm == null || thicknessCm.getValue() < 1) {
            T.showShort(getApplicationContext(), getString(R.string.select_mattres_cm_hint));
            return;
        }
        if (mattressSize == null || mattressSize.getValue() < 1) {
            T.showShort(getApplicationContext(), getString(R.string.select_mattres_size_hint));
            return;
        }
        // A zero _netState only shows this notice; the request below is still sent.
        if (this._netState == 0) {
            T.showShort(this.getApplicationContext(), getString(R.string.net_erro));
        }
        _loadingDialog.showLoadingDialog2();
        // The update call runs on an io thread and its reply is handled on the main thread, where
        // views and toasts may be touched.
        Observable.just(_devId).subscribeOn(Schedulers.io())
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String devId) {
                        // The values go out as decimal strings, e.g. a thickness model with value
                        // 2 is sent as "2".
                        return ECSService2.updateSmbEnv(LoginActivity.getSessionId(), devId, String.valueOf(materialType.getValue()), String.valueOf(thicknessCm.getValue()), String.valueOf(mattressSize.getValue()));
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String ret) {
                // Checks that the dialog exists and is showing before dismissing it.
                if (_loadingDialog != null && _loadingDialog.dialog != null && _loadingDialog.isShowing()) _loadingDialog.dismiss();
                // An unparsable reply gives null and falls to the unknown-reason toast.
                RetTemplate retTemplate = JacksonUtil.json2Obj(ret, RetTemplate.class);
                if (retTemplate != null) {
                    // Only three codes are handled: "bad param" shows the unknown-reason toast,
                    // the kickout code shows the other-login dialog, and "success" shows the
                    // modified toast; any other code closes the dialog with no message.
                    if (retTemplate.getRetCode().equals("bad param")) {
                        T.showShort(getApplicationContext(), getString(R.string.unknown_reason));
                        return;
                    } else if (retTemplate.getRetCode().equals(RetTemplate.SSO_KICKOUT_STR)) {
                        DialogUtils.dialog(SmbEnvSettingActivity.this, getResources().getString(R.string.err_other_login));
                        return;
                    } else if (retTemplate.getRetCode().equals("success")) {
                        T.showShort(getApplicationContext(), getString(R.string.modify_success));
                    }
                } else {
                    T.showShort(getApplicationContext(), getString(R.string.unknown_reason));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Any error thrown on the way, including by the update call, ends here: the dialog
                // is closed and the unknown-reason toast is shown.
                if (_loadingDialog != null && _loadingDialog.dialog != null && _loadingDialog.isShowing()) _loadingDialog.dismiss();
                T.showShort(getApplicationContext(), getString(R.string.unknown_reason));
            }
        });
    }

    /**
     * Fills the option lists and stores the config from the background thread; it always returns
     * null and its onPostExecute is empty, so all of its results reach the activity through
     * fields.
     */
    class GetAllSmbEnvConfigTask extends AsyncTask<String, Void, SmbEnvConfig> {
        @Override
        protected SmbEnvConfig doInBackground(String... params) {
            try {
                // The request uses the session id only; the uid passed to execute is not read.
                String ret = ECSService2.getSmbAllEnv(LoginActivity.getSessionId());
                // This first parse reads only the return code; the typed parse below is done only
                // on "success".
                RetTemplate retTemplate = RetTemplate.jacksonToRetTemplate(ret);
                if (retTemplate == null) {
                    return null;
                }
                if ("success".equals(retTemplate.getRetCode())) {
                    RetTemplate<SmbEnvConfig> retTemplateTmp = null;
                    try {
                        // The TypeReference lets Jackson build SmbEnvConfig as the generic return
                        // value instead of a plain map.
                        retTemplateTmp = JacksonUtil.getObjMapperInst()
                                .readValue(ret, new TypeReference<RetTemplate<SmbEnvConfig>>() {
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (retTemplateTmp != null && retTemplateTmp.getRetValue() != null) {
                        // The field is assigned from the background thread only after the lists
                        // below are rebuilt in place.
                        SmbEnvConfig _smbEnvConfig = retTemplateTmp.getRetValue();
                        // A list is cleared and rebuilt only when the server sends it non-empty,
                        // so a missing or empty list leaves the previous options in place.
                        if (_smbEnvConfig.getMattressType() != null && _smbEnvConfig.getMattressType().size() > 0) {
                            _materialTypeList.clear();
                            for (int i = 0; i < _smbEnvConfig.getMattressType().size(); i++) {
                                // E.g. a material type list of two labels yields models with
                                // values 1 and 2 at indexes 0 and 1.
                                _materialTypeList.add(new SmbEnvTextAdapter.SmbEnvModel("mattressMaterialType", i + 1, _smbEnvConfig.getMattressType().get(i)));
                            }
                        }
                        if (_smbEnvConfig.getMattressThickness() != null && _smbEnvConfig.getMattressThickness().size() > 0) {
                            _thicknessCmList.clear();
                            for (int i = 0; i < _smbEnvConfig.getMattressThickness().size(); i++) {
                                _thicknessCmList.add(new SmbEnvTextAdapter.SmbEnvModel("thicknessCm", i + 1, _smbEnvConfig.getMattressThickness().get(i)));
                            }
                        }
                        if (_smbEnvConfig.getMattressSize() != null && _smbEnvConfig.getMattressSize().size() > 0) {
                            _mattressSizeList.clear();
                            for (int i = 0; i < _smbEnvConfig.getMattressSize().size(); i++) {
                                _mattressSizeList.add(new SmbEnvTextAdapter.SmbEnvModel("mattressSize", i + 1, _smbEnvConfig.getMattressSize().get(i)));
                            }
                        }
                        // Assigns the outer field, which the local variable of the same name
                        // hides.
                        SmbEnvSettingActivity.this._smbEnvConfig = _smbEnvConfig;
                    }
                }
            } catch (Exception e) {
                // Any failure leaves the config null, so the three labels cannot be tapped.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(SmbEnvConfig ret) {
        }
    }

    // 异步任务获取设备配置
    class GetDevSmbEnTask extends AsyncTask<String, Void, SmbEnv> {
        @Override
        protected SmbEnv doInBackground(String... param) {
            try {
                // param[0] is the device id passed from onCreate.
                String ret = ECSService2.findSmbEnv(LoginActivity.getSessionId(), param[0]);
                RetTemplate retTemplate = RetTemplate.jacksonToRetTemplate(ret);
                if (retTemplate == null) {
                    return null;
                }
                if ("success".equals(retTemplate.getRetCode())) {
                    RetTemplate<SmbEnv> retTemplate2 = null;
                    try {
                        retTemplate2 = JacksonUtil.getObjMapperInst()
                                .readValue(ret, new TypeReference<RetTemplate<SmbEnv>>() {
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (retTemplate2 != null && retTemplate2.getRetValue() != null) {
                        // Returns the typed current values; any other path returns null, which
                        // onPostExecute stores as no device values.
                        return retTemplate2.getRetValue();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(SmbEnv result) {
            try {
                // Stored even when null, so a label tap then opens its wheel at item 0.
                _smbEnv = result;
                // Without the config nothing is shown, the three models stay null, and the set
                // button reports the first setting as not picked.
                if (_smbEnv != null && _smbEnvConfig != null) {
                    // Each model takes the stored value with the label at value - 1, e.g. stored
                    // material type 2 gets the label at index 1 of the config list.
                    materialType = new SmbEnvTextAdapter.SmbEnvModel("mattressMaterialType", _smbEnv.getMattressMaterialType(), _smbEnvConfig.getMattressType().get(_smbEnv.getMattressMaterialType() - 1));
                    thicknessCm = new SmbEnvTextAdapter.SmbEnvModel("thicknessCm", _smbEnv.getThicknessCm(), _smbEnvConfig.getMattressThickness().get(_smbEnv.getThicknessCm() - 1));
                    mattressSize = new SmbEnvTextAdapter.SmbEnvModel("mattressSize", _smbEnv.getMattressSize(), _smbEnvConfig.getMattressSize().get(_smbEnv.getMattressSize() - 1));
                    // The labels show the same config entries used for the models.
                    tv_mattress_material_type.setText(_smbEnvConfig.getMattressType().get(_smbEnv.getMattressMaterialType() - 1));
                    tv_mattress_thickness_cm.setText(_smbEnvConfig.getMattressThickness().get(_smbEnv.getThicknessCm() - 1));
                    tv_mattress_size.setText(_smbEnvConfig.getMattressSize().get(_smbEnv.getMattressSize() - 1));
                }
            } catch (Exception e) {
                // An out-of-range value or a missing config list ends here, leaving the models set
                // before the failure and the labels unchanged.
                e.printStackTrace();
            }
        }
    }
}
