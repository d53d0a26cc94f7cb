/*
 * Shows and edits what three device keys (key codes 1, 2 and 3) are bound to, each binding being a
 * callee name and number shown in one row. onCreate reads the device id, device type and
 * add-device flag from the "vgcall" bundle and starts a privilege check; the row icons get their
 * click listeners only when that check finishes, and its result sets _isAdminUser, which gates
 * every edit and delete. Each onResume refetches the bindings from the server and redraws all
 * rows. An edit goes through configDevKey's dialog and then DevKeyConfigTask; on success only the
 * affected row is updated locally, without a refetch.
 */
package com.yf.qinkeshi.activity.dm;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.common.ECSService2;
import com.yf.qinkeshi.common.MyApp;
import com.yf.qinkeshi.domain.DevKeyConfig;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.GsonUtil;
import com.yf.qinkeshi.util.JacksonUtil;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.util.TextViewInputFilter;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.CustomDialog;
import com.yf.qinkeshi.view.NormalDialog;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.type.TypeReference;

/**
 * One onClick handles the title-bar back icon, the six row icons and the next button, switching on
 * the view id.
 */
public class DeviceKeyConfigActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Edit and delete icons plus name and number labels for key code 1 (left row); the middle and
     * right groups below serve codes 2 and 3.
     */
    @FindView(R.id.iv_edit_dev_key_left)
    private ImageView iv_edit_dev_key_left;

    @FindView(R.id.iv_del_dev_key_left)
    private ImageView iv_del_dev_key_left;

    @FindView(R.id.tv_key_left_bind_name)
    private TextView tv_key_left_bind_name;

    @FindView(R.id.tv_key_left_bind_number)
    private TextView tv_key_left_bind_number;

    @FindView(R.id.iv_edit_dev_key_middle)
    private ImageView iv_edit_dev_key_middle;

    @FindView(R.id.iv_del_dev_key_middle)
    private ImageView iv_del_dev_key_middle;

    @FindView(R.id.tv_key_middle_bind_name)
    private TextView tv_key_middle_bind_name;

    @FindView(R.id.tv_key_middle_bind_number)
    private TextView tv_key_middle_bind_number;

    @FindView(R.id.iv_edit_dev_key_right)
    private ImageView iv_edit_dev_key_right;

    @FindView(R.id.iv_del_dev_key_right)
    private ImageView iv_del_dev_key_right;

    @FindView(R.id.tv_key_right_bind_name)
    private TextView tv_key_right_bind_name;

    @FindView(R.id.tv_key_right_bind_number)
    private TextView tv_key_right_bind_number;

    /**
     * Visible only in the add-device flow, where it moves on to AttachCpActivity.
     */
    @FindView(R.id.btn_next)
    private Button btn_next;

    /**
     * Shown by the edit dialog's OK button; each task's onPostExecute dismisses it if it is
     * showing.
     */
    private NormalDialog _loadDialog;

    /**
     * Stays null if the intent carries no "vgcall" bundle; every server call in this class sends
     * it.
     */
    private String _devId;

    private String _devType;


    /**
     * False when the bundle or its "is_add_dev_process" entry is absent; it controls the next
     * button and the one-time non-admin dialog.
     */
    private boolean _isAddDevProcess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_key_config);
        // Must run before initWidget, which reads _isAddDevProcess, and before the tasks, which
        // read _devId.
        getArguments();
        initWidget();
        // The edit and delete icons stay without listeners until this task's onPostExecute calls
        // event().
        new GetUserPrivilegeTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //每次界面显示时获取键值设置信息
        new GetDevKeyConfigTask().execute();
    }

    /**
     * Reads arguments only from the "vgcall" bundle extra, not from top-level intent extras.
     */
    public void getArguments() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("vgcall");
        if (bundle != null) {
            _devId = bundle.getString("device_id");
            _devType = bundle.getString("device_type");
            //是否是“添加设备”流程,默认为false
            _isAddDevProcess = bundle.getBoolean("is_add_dev_process");
        }
    }

    /**
     * The title bar's left listener is set here, not in event(), so back works while the privilege
     * check is still running.
     */
    private void initWidget() {
        new TitleBuilderUtil(this, R.id.title_bar)
                .setLeftImageView(R.drawable.b_left)
                .setMidTitle(getString(R.string.config_dev_key))
                .setTitleRes(R.color.actionbar_res_color)
                .setLeftOnclickListener(this);

        _loadDialog = new NormalDialog(this);
        if (_isAddDevProcess) {
            btn_next.setVisibility(View.VISIBLE);
        } else {
            btn_next.setVisibility(View.GONE);
        }
    }

    /**
     * Called only from GetUserPrivilegeTask.onPostExecute, on both its success and its
     * parse-failure path, so the icons respond even when the check failed; in that case
     * _isAdminUser stays false and each tap just shows the not-admin toast.
     */
    private void event(){
        iv_edit_dev_key_left.setOnClickListener(this);
        iv_del_dev_key_left.setOnClickListener(this);
        iv_edit_dev_key_middle.setOnClickListener(this);
        iv_del_dev_key_middle.setOnClickListener(this);
        iv_edit_dev_key_right.setOnClickListener(this);
        iv_del_dev_key_right.setOnClickListener(this);

        btn_next.setOnClickListener(this);
    }

    /**
     * Edit branches prefill the dialog with the text currently shown in the row; delete branches
     * send "unbundling" with empty callee id and name. Non-admin taps show a toast and send
     * nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_edit_dev_key_left:
                if (_isAdminUser) {
                    String bindName = tv_key_left_bind_name.getText().toString().trim();
                    String bindNumber = tv_key_left_bind_number.getText().toString().trim();
                    //编辑键值对话框
                    configDevKey(bindName, bindNumber, "binding", "1");
                } else {
                    T.showShort(getApplicationContext(), getString(R.string.key_config_not_admin));
                }
                break;
            case R.id.iv_del_dev_key_left://清空键值
                if (_isAdminUser) {
                    // Unlike an edit, a delete starts the task without showing _loadDialog; the
                    // dismiss check in onPostExecute makes that harmless.
                    new DevKeyConfigTask("unbundling", "1", "", "").execute();
                } else {
                    T.showShort(getApplicationContext(), getString(R.string.key_config_not_admin));
                }
                break;
            case R.id.iv_edit_dev_key_middle:
                if (_isAdminUser) {
                    String bindName = tv_key_middle_bind_name.getText().toString().trim();
                    String bindNumber = tv_key_middle_bind_number.getText().toString().trim();
                    //编辑键值对话框
                    configDevKey(bindName, bindNumber, "binding", "2");
                } else {
                    T.showShort(getApplicationContext(), getString(R.string.key_config_not_admin));
                }
                break;
            case R.id.iv_del_dev_key_middle:
                if (_isAdminUser) {
                    new DevKeyConfigTask("unbundling", "2", "", "").execute();
                } else {
                    T.showShort(getApplicationContext(), getString(R.string.key_config_not_admin));
                }
                break;
            case R.id.iv_edit_dev_key_right:
                if (_isAdminUser) {
                    String bindName = tv_key_right_bind_name.getText().toString().trim();
                    String bindNumber = tv_key_right_bind_number.getText().toString().trim();
                    //编辑键值对话框
                    configDevKey(bindName, bindNumber, "binding", "3");
                } else {
                    T.showShort(getApplicationContext(), getString(R.string.key_config_not_admin));
                }
                break;
            case R.id.iv_del_dev_key_right:
                if (_isAdminUser) {
                    new DevKeyConfigTask("unbundling", "3", "", "").execute();
                } else {
                    T.showShort(getApplicationContext(), getString(R.string.key_config_not_admin));
                }
                break;
            case R.id.btn_next:
                // Passes the device id and type on and finishes this screen, so back from
                // AttachCpActivity does not return here.
                if (_isAddDevProcess) {
                    Intent intent = new Intent(DeviceKeyConfigActivity.this, AttachCpActivity.class);
                    intent.putExtra("devId", _devId);
                    intent.putExtra("devType", _devType);
                    startActivity(intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 键值配置弹出框（已封装键值编辑的各种业务处理）
     *
     * @param bindName   显示的（已拉取的）绑定名称
     * @param bindNumber 显示的（已拉取的）绑定号码
     * @param operation  "binding" or "unbundling"
     * @param keyCode    键值：1,2,3
     */
    private void configDevKey(final String bindName, final String bindNumber, final String operation,
                              final String keyCode) {
        // The dialog layout is inflated fresh on every call, so each dialog has its own EditText
        // instances.
        LayoutInflater factory = LayoutInflater.from(this);
        final View view = factory.inflate(R.layout.dev_key_config_dialog, null);

        final EditText et_bind_name = (EditText) view.findViewById(R.id.et_bind_name);
        et_bind_name.setFilters(new InputFilter[] {
                new TextViewInputFilter(40)
        });
        final EditText et_bind_account = (EditText) view.findViewById(R.id.et_bind_account);
        et_bind_account.setFilters(new InputFilter[] {
                new TextViewInputFilter(40)
        });

        final CustomDialog devKeyConfigDialog = new CustomDialog.Builder(this).setTitle(getResources().getString(R.string.input_bind_account_info)).getDialog();
        devKeyConfigDialog.setCancelable(true);

        devKeyConfigDialog.addView(view);

        et_bind_name.setText(bindName);
        et_bind_account.setText(bindNumber);
        devKeyConfigDialog.setPositiveButton(getResources().getString(R.string.OK),
                new View.OnClickListener() {

                    public void onClick(View view) {
                        String inputName = et_bind_name.getText().toString();
                        String inputAccount = et_bind_account.getText().toString();
                        // Input is rejected when EcsStringUtils.isNullorWhiteSpace flags the name
                        // or account, or when the account contains a space anywhere; the name may
                        // contain inner spaces. On rejection the dialog stays open for correction.
                        if (EcsStringUtils.isNullorWhiteSpace(inputName, inputAccount) || inputAccount.contains(" ")) {
                            T.showShort(getApplicationContext(),R.string.err_no_input);
                        } else {
                            // Dismissing triggers the dismiss listener, which clears both fields;
                            // inputName and inputAccount were read beforehand, so the task still
                            // gets the typed values.
                            devKeyConfigDialog.dismiss();
                            _loadDialog.showLoadingDialog2();
                            // The constructor order is operation, keyCode, calleeId, calleeName,
                            // so the account is sent as the callee id and the name as the callee
                            // name.
                            new DevKeyConfigTask(operation, keyCode, inputAccount, inputName).execute();
                        }
                    }
                });

        devKeyConfigDialog.setNegativeButton(getResources().getString(R.string.Cancel),
                new View.OnClickListener() {

                    public void onClick(View view) {
                        devKeyConfigDialog.dismiss();
                    }
                });

        devKeyConfigDialog
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface content) {
                        // Clears the fields on every dismissal, whether by OK, Cancel or a cancel
                        // from outside the dialog, which setCancelable(true) allows.
                        et_bind_name.setText("");
                        et_bind_account.setText("");
                    }
                });

        devKeyConfigDialog.show();
    }

    /**
     * Set once the non-admin dialog has been shown, so the fetch that runs on every onResume does
     * not reopen it within the same activity instance.
     */
    private boolean _alreadyShow;

    /**
     * 提示非管理员无权设置键值对话框
     */
    private void notAdminDialog() {
        // Later calls return here, even after the user has closed the first dialog.
        if (_alreadyShow) {
            return;
        }
        final CustomDialog notAdminNote = new CustomDialog.Builder(this).getDialog();
        notAdminNote.setTitle(getResources().getString(R.string.dialog_system_prompt));
        notAdminNote.setMessage(getString(R.string.not_admin_hint));
        notAdminNote.setPositiveButton(getResources().getString(R.string.OK),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        notAdminNote.dismiss();
                    }
                });
        notAdminNote.show();
        _alreadyShow = true;
    }

    /**
     * Defaults to false and is set to true only when the privilege check returns "success";
     * nothing here sets it back to false.
     */
    private boolean _isAdminUser;

    /**
     * 刷新界面显示
     *
     * @param keyConfigList 键值配置信息列表
     */
    private void refreshView(ArrayList<DevKeyConfig> keyConfigList) {
        // Clearing every row first means a key missing from the list shows blank. For example, a
        // list holding only key code 2 leaves the left and right rows empty. A null or empty list
        // leaves all three rows blank.
        resetView();

        if (keyConfigList == null || keyConfigList.size() == 0) {
            return;
        }
        for (DevKeyConfig devKeyConfig : keyConfigList) {
            // String.valueOf lets the switch work whether getKeyCode returns a number or a string.
            // Codes other than 1 to 3 are ignored, and if a code appears twice, the later entry
            // wins.
            String keyCode = String.valueOf(devKeyConfig.getKeyCode());
            switch (keyCode) {
                case "1":
                    tv_key_left_bind_name.setText(devKeyConfig.getCalleeName());
                    tv_key_left_bind_number.setText(devKeyConfig.getCalleeId());
                    break;
                case "2":
                    tv_key_middle_bind_name.setText(devKeyConfig.getCalleeName());
                    tv_key_middle_bind_number.setText(devKeyConfig.getCalleeId());
                    break;
                case "3":
                    tv_key_right_bind_name.setText(devKeyConfig.getCalleeName());
                    tv_key_right_bind_number.setText(devKeyConfig.getCalleeId());
                    break;
                default:
                    break;
            }
        }
    }

    private void resetView() {
        tv_key_left_bind_name.setText("");
        tv_key_left_bind_number.setText("");
        tv_key_middle_bind_name.setText("");
        tv_key_middle_bind_number.setText("");
        tv_key_right_bind_name.setText("");
        tv_key_right_bind_number.setText("");
    }

    /**
     * 键值业务处理异步任务
     */
    class DevKeyConfigTask extends AsyncTask<String, Void, String> {
        private String operation;
        private String keyCode;
        private String calleeId;
        private String calleeName;

        /**
         * Runs one bind or unbind for one key and keeps its arguments, so that onPostExecute can
         * update the matching row without a refetch.
         */
        public DevKeyConfigTask(String operation, String keyCode, String calleeId, String calleeName) {
            this.operation = operation;
            this.keyCode = keyCode;
            this.calleeId = calleeId;
            this.calleeName = calleeName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Only warns the user here; doInBackground checks the network state again and returns
            // null without calling the server.
            if (getNetState(MyApp.app) == 0) {
                T.showShort(getApplicationContext(),
                        getString(R.string.net_broken_hint));
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String pathStr = null;
            try {
                if (getNetState(MyApp.app) == 0) {
                    return null;
                } else {
                    // Any exception is printed and swallowed, leaving pathStr null for
                    // onPostExecute.
                    pathStr = ECSService2.updateDevKeySetting(LoginActivity.getSessionId(), operation, _devId, keyCode,
                            "Qinkeshi", calleeId, calleeName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return pathStr;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismisses the loading dialog whatever the result, covering both the edit path, which
            // showed it, and the delete path, which did not.
            if (_loadDialog.dialog != null && _loadDialog.isShowing()) {
                _loadDialog.dismiss();
            }

            // Parses only into a raw RetTemplate; the result code and value are compared as plain
            // strings. A null parse result ends here with no message to the user.
            RetTemplate retTemplate = GsonUtil.json2Obj(result, RetTemplate.class);
            if (retTemplate == null) {
                return;
            }
            String retCode = retTemplate.getRetCode();
            String retValue = retTemplate.getRetValue().toString();
            // The "fail" outcomes map to toasts: "unknown_device" gives device-not-found,
            // "not_admin" gives not-admin, and any other value gives a generic failure.
            if ("fail".equals(retCode)) {
                if ("unknown_device".equals(retValue)) {
                    T.showShort(getApplicationContext(),
                            getString(R.string.device_no_exist));
                } else {//设置失败
                    if ("not_admin".equals(retValue)) {
                        T.showShort(getApplicationContext(), getString(R.string.key_config_not_admin));
                    } else {
                        T.showShort(getApplicationContext(), getString(R.string.key_config_fail));
                    }
                }
            } else if ("success".equals(retCode)) {
                //配置成功
                refreshView();
                // The row has already been updated by refreshView at this point, even when the
                // value reports "unknown_user" or "dev_not_added"; those values only change which
                // toast appears.
                if ("unknown_user".equals(retValue)) {
                    T.showShort(getApplicationContext(), getString(R.string.key_config_user_not_register));
                } else if("dev_not_added".equals(retValue)){
                    T.showShort(getApplicationContext(), getString(R.string.key_config_user_not_add_dev));
                } else{
                    T.showShort(getApplicationContext(), getString(R.string.key_config_success));
                }
            }
        }

        /**
         * 根据配置的不同键值刷新界面
         */
        private void refreshView() {
            // Inside this inner class the no-argument call in onPostExecute resolves to this
            // method, not to the outer refreshView(ArrayList). Binding writes the sent name and id
            // into the row for keyCode, and unbinding blanks it. Other operations or key codes
            // change nothing.
            if ("binding".equals(operation)) { //绑定
                switch (keyCode) {
                    case "1":
                        tv_key_left_bind_name.setText(calleeName);
                        tv_key_left_bind_number.setText(calleeId);
                        break;
                    case "2":
                        tv_key_middle_bind_name.setText(calleeName);
                        tv_key_middle_bind_number.setText(calleeId);
                        break;
                    case "3":
                        tv_key_right_bind_name.setText(calleeName);
                        tv_key_right_bind_number.setText(calleeId);
                        break;
                    default:
                        break;
                }
            } else if ("unbundling".equals(operation)){//解绑
                switch (keyCode) {
                    case "1":
                        tv_key_left_bind_name.setText("");
                        tv_key_left_bind_number.setText("");
                        break;
                    case "2":
                        tv_key_middle_bind_name.setText("");
                        tv_key_middle_bind_number.setText("");
                        break;
                    case "3":
                        tv_key_right_bind_name.setText("");
                        tv_key_right_bind_number.setText("");
                        break;
                    default:
                        break;
                }
            }

        }
    }

    /**
     * 拉取键值设置信息异步任务
     */
    class GetDevKeyConfigTask extends AsyncTask<String, Void, String> {


        /**
         * Fetches all key bindings for _devId; it runs on every onResume, so the rows are rebuilt
         * from the server each time the screen returns to the foreground.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (getNetState(MyApp.app) == 0) {
                T.showShort(getApplicationContext(),
                        getString(R.string.net_broken_hint));
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String pathStr = null;
            try {
                // With no network the task returns null without calling the server, after
                // onPreExecute has already shown the warning.
                if (getNetState(MyApp.app) == 0) {
                    return null;
                } else {
                    //拉取键值信息
                    pathStr = ECSService2.getDevKeySetting(_devId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return pathStr;
        }

        @Override
        protected void onPostExecute(String result) {
            if (_loadDialog.dialog != null && _loadDialog.isShowing()) {
                _loadDialog.dismiss();
            }

            // The response is parsed twice: Gson first reads retCode, and on success Jackson
            // re-reads the same JSON with a TypeReference to get a typed DevKeyConfig list.
            RetTemplate retTemplate = GsonUtil.json2Obj(result, RetTemplate.class);
            if (retTemplate == null) {
                return;
            }
            String retCode = retTemplate.getRetCode();
            // String.valueOf tolerates a null retValue, turning it into the string "null".
            String retValue = String.valueOf(retTemplate.getRetValue());
            ArrayList<DevKeyConfig> keyConfigList = null;

            // A "fail" result other than "unknown_device" leaves the rows as they were and shows
            // nothing.
            if ("fail".equals(retCode)) {
                if ("unknown_device".equals(retValue)) {
                    T.showShort(getApplicationContext(),
                            getString(R.string.device_no_exist));
                }
            } else if ("success".equals(retCode)) {
                try {
                    retTemplate = JacksonUtil.getObjMapperInst().readValue(result,
                            new TypeReference<RetTemplate<ArrayList<DevKeyConfig>>>() {
                            });
                } catch (IOException e) {
                    // On a Jackson error keyConfigList stays null, so refreshView blanks all three
                    // rows.
                    e.printStackTrace();
                    retTemplate = null;
                }
                if (retTemplate != null) {
                    keyConfigList = (ArrayList<DevKeyConfig>) retTemplate.getRetValue();
                }
                refreshView(keyConfigList);

                //如果不是管理员
                if (!_isAdminUser && _isAddDevProcess) {
                    notAdminDialog();
                }
            }
        }


    }

    /**
     * 检查权限异步任务
     */
    class GetUserPrivilegeTask extends AsyncTask<String, Void, String> {


        /**
         * Asks the server whether the logged-in session may change this device's configuration;
         * its completion is what attaches the click listeners.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String pathStr = null;
            try {
                // With no network it returns null without a warning, unlike the other two tasks,
                // whose onPreExecute shows one.
                if (getNetState(MyApp.app) == 0) {
                    return null;
                } else {
                    //检查修改设备配置的权限
                    pathStr = ECSService2.hasModifyVgCfgPrivilege(LoginActivity.getSessionId(), _devId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return pathStr;
        }

        @Override
        protected void onPostExecute(String result) {
            if (_loadDialog.dialog != null && _loadDialog.isShowing()) {
                _loadDialog.dismiss();
            }

            // When there is no parsable result, for example no network, listeners are still
            // attached and the user is treated as non-admin.
            RetTemplate retTemplate = GsonUtil.json2Obj(result, RetTemplate.class);
            if (retTemplate == null) {
                event();
                return;
            }
            String retCode = retTemplate.getRetCode();
            // Any result code other than "success" leaves _isAdminUser false.
            if ("success".equals(retCode)) {
                //是管理员
                _isAdminUser = true;
            }

            event();
        }
    }
}
