/*
 * Runs the screen for choosing, setting and quitting a call-system identity. On start it loads the
 * stored Identity. If the websocket reports state 1, it fills in that identity's name and password
 * and hides the set button. Tapping the chooser fetches the identity list from the server, splits
 * it into unused and used entries, and shows a dialog where only unused ones can be picked.
 * Setting sends the chosen uid and password to the server, and on success saves the identity,
 * reconnects the websocket under it, and finishes. Quitting drops the local Identity table and
 * closes the socket.
 */
package com.yf.qinkeshi.activity.callSystemIntranet.setting;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.adapter.IdentityAdapter;
import com.yf.qinkeshi.common.MyApp;
import com.yf.qinkeshi.common.callSystemIntranet.CallEcsService;
import com.yf.qinkeshi.common.callSystemIntranet.webSocket.WebSocketManagerIntranet;
import com.yf.qinkeshi.domain.PageList;
import com.yf.qinkeshi.domain.User;
import com.yf.qinkeshi.domain.callSystemIntranet.Identity;
import com.yf.qinkeshi.domain.callSystemIntranet.WLAlarmDev;
import com.yf.qinkeshi.event.WebSocketCloseEvent;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.DBManagerUtil;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.JacksonUtil;
import com.yf.qinkeshi.util.SharedPreUtil;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.CustomTextView;
import com.yf.qinkeshi.view.NormalDialog;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.WebSocket;

import org.codehaus.jackson.type.TypeReference;
import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * 身份设置页面
 */
public class IdentitySettingIntranetActivity extends BaseActivity {
    @FindView(R.id.tv_username)
    private CustomTextView tv_username;

    @FindView(R.id.tv_choose_identity)
    private TextView tv_choose_identity;

    @FindView(R.id.edit_pwd)
    private EditText edit_pwd;

    @FindView(R.id.btn_set)
    private Button btn_set;

    @FindView(R.id.btn_quit)
    private Button btn_quit;

    private DbManager _dbManager;

    /**
     * Holds the currently selected or locally stored identity. The list dialog writes it,
     * chooseIdentity reads it, and ChooseIdentityTask saves it to the database.
     */
    private Identity _identity;

    /**
     * These three lists are refilled in place by GetIdentityListTask. The adapters keep references
     * to the unused and used list objects, so refreshed contents appear without creating new
     * adapters.
     */
    private ArrayList<Identity> _identityList = new ArrayList<>();
    private ArrayList<Identity> _unusedIdentityList = new ArrayList<>();
    private ArrayList<Identity> _usedIdentityList = new ArrayList<>();

    /**
     * Both adapters are built once, on the first showIdentity call, using whatever _identity held
     * at that moment.
     */
    private IdentityAdapter _unusedIdentityAdapter;
    private IdentityAdapter _usedIdentityAdapter;
    private AlertDialog _identityDialog;

    private NormalDialog _loading = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity_setting_intranet);

        _dbManager = DBManagerUtil.getDBInstance();
        // Created before any task runs, because GetIdentityListTask.onPostExecute dismisses it.
        _loading = new NormalDialog(this);

        // The local lookup runs asynchronously, so its onPostExecute may fill the fields after
        // initWidget has finished.
        new GetIdentityFromLocalTask().execute();

        initWidget();
        widgetEvent();
    }

    private void initWidget(){
        new TitleBuilderUtil(this, R.id.add_device_title_bar)
                .setLeftImageView(R.drawable.b_left)
                .setMidTitle(getResources().getString(R.string.identity_setting))
                .setTitleColor(Color.BLACK)
                .setTitleRes(R.color.actionbar_res_color)
                .setLeftOnclickListener(clickListener);
    }

    private void widgetEvent(){
        tv_choose_identity.setOnClickListener(clickListener);
        btn_set.setOnClickListener(clickListener);
        btn_quit.setOnClickListener(clickListener);
    }

    /**
     * 显示身份
     */
    private void showIdentity(){
        // A fresh view is inflated for every dialog, so the empty-state visibilities below start
        // from the layout defaults each time and need no reset.
        View view = LayoutInflater.from(this).inflate(
                R.layout.dialog_identity_list, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ListView lv_unused = (ListView) view.findViewById(R.id.list_identity);
        ListView lv_used = (ListView)view.findViewById(R.id.list_identity_used);
        LinearLayout ll_no_unused = (LinearLayout)view.findViewById(R.id.ll_no_unused);
        LinearLayout ll_no_used = (LinearLayout)view.findViewById(R.id.ll_no_used);

        _identityDialog = builder.create();
        _identityDialog.show();
        // The custom view is installed after show(), once the dialog window exists, replacing the
        // builder's default content.
        _identityDialog.setContentView(view);
        _identityDialog.setCanceledOnTouchOutside(true);
        if (null == _unusedIdentityAdapter){
            _unusedIdentityAdapter = new IdentityAdapter(IdentitySettingIntranetActivity.this, _unusedIdentityList, _identity);
        }

        // An empty list hides its ListView and shows the placeholder. For example, a response with
        // only used identities shows the "no unused" placeholder and the used list.
        if (0 == _unusedIdentityList.size()){
            lv_unused.setVisibility(View.GONE);
            ll_no_unused.setVisibility(View.VISIBLE);
        }

        if (0 == _usedIdentityList.size()){
            lv_used.setVisibility(View.GONE);
            ll_no_used.setVisibility(View.VISIBLE);
        }

        if (null == _usedIdentityAdapter){
            _usedIdentityAdapter = new IdentityAdapter(IdentitySettingIntranetActivity.this, _usedIdentityList, _identity);
        }

        lv_unused.setAdapter(_unusedIdentityAdapter);
        lv_used.setAdapter(_usedIdentityAdapter);

        // Only the unused list gets a click listener, so identities that already have an account
        // cannot be picked.
        lv_unused.setOnItemClickListener(itemClickListener);
    }

    /**
     * item点击
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            _identityDialog.dismiss();
            // The position indexes _unusedIdentityList, which is the same list the unused adapter
            // was built on.
            _identity = _unusedIdentityList.get(position);
            tv_username.setText(_identity.getName());
        }
    };


    private View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_left:
                    finish();
                    break;
                case R.id.tv_choose_identity:
                    // The loading dialog is shown before the request and dismissed in
                    // onPostExecute whether the fetch succeeds or fails.
                    _loading.showLoadingDialog2();
                    new GetIdentityListTask().execute();
                    break;
                case R.id.btn_set:
                    chooseIdentity();
                    break;
                case R.id.btn_quit:
                    // 退出并清空身份信息
                    WebSocket webSocket = WebSocketManagerIntranet.getWsManager().getWebSocket();
                    // The identity table is dropped and the fields are cleared only when a socket
                    // exists. Close code 1001 is the standard websocket "going away" status. The
                    // set button is shown again either way.
                    if (null != webSocket){
                        new Thread(new DeleteIdentityRunnable()).start();

                        tv_username.setText("");
                        edit_pwd.setText("");
                        webSocket.close(1001, null);
                    }

                    btn_set.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * 选择身份
     */
    private void chooseIdentity(){
        String pwd = edit_pwd.getText().toString();

        // Both an identity and a non-blank password are required. For example, a picked identity
        // with an empty password field only shows err_input_null.
        if (null == _identity || EcsStringUtils.isNullorWhiteSpace(pwd)){
            T.showShort(getApplicationContext(), R.string.err_input_null);
            return;
        }

        // The uid and password arrive in doInBackground as strings[0] and strings[1].
        new ChooseIdentityTask().execute(_identity.getUid(), pwd);
    }

    /**
     * 删除身份信息
     */
    private class DeleteIdentityRunnable implements Runnable {

        @Override
        public void run() {
            try {
                // The whole Identity table is dropped, not just one row, and this runs off the UI
                // thread.
                _dbManager.dropTable(Identity.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 从本地获取身份信息
     */
    private class GetIdentityFromLocalTask extends AsyncTask<Void, Void, Identity>{

        @Override
        protected Identity doInBackground(Void... voids) {
            // A DbException yields null, which onPostExecute treats the same as having no stored
            // identity.
            Identity identity = null;
            try {
                identity = _dbManager.findFirst(Identity.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            return identity;
        }

        @Override
        protected void onPostExecute(Identity identity) {
            super.onPostExecute(identity);
            if (null != identity){
                _identity = identity;

                // The fields are filled and the set button hidden only when the manager reports
                // state 1. Otherwise _identity is still kept, so the user can type a password and
                // set it again.
                if(WebSocketManagerIntranet.getWsManager().getWsState() == 1){
                    tv_username.setText(identity.getName());
                    edit_pwd.setText(identity.getPassword());

                    btn_set.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Open dialogs are dismissed only when the activity is finishing, so their windows are not
        // left attached after it is gone.
        if (isFinishing()) {
            if (_identityDialog != null) {
                _identityDialog.dismiss();
            }
            if (_loading != null)
                _loading.dismiss();
        }
    }

    /**
     * 获取身份列表
     */
    private class GetIdentityListTask extends AsyncTask<Void, Void, ArrayList<Identity>> {

        @Override
        protected ArrayList<Identity> doInBackground(Void... voids) {
            _identityList.clear();
            _unusedIdentityList.clear();
            _usedIdentityList.clear();
            // All three lists are emptied before the request. If the response is blank or fails to
            // parse, null is returned and an error is shown.
            String data = CallEcsService.identityList(null, false);

            if (!EcsStringUtils.isNullorWhiteSpace(data)) {
                try {
                    PageList<Identity<WLAlarmDev>> pageList = (PageList) JacksonUtil.getObjMapperInst().readValue(data,
                            new TypeReference<PageList<Identity<WLAlarmDev>>>() {
                            });
                    if (null != pageList){
                        // A null pageList adds nothing, so the method returns an empty list rather
                        // than null. The dialog then shows both placeholders instead of an error
                        // toast.
                        _identityList.addAll(pageList.getRows());
                    }

                    for (int i = 0; i < _identityList.size(); i++){
                        Identity identity = _identityList.get(i);

                        // An identity with a blank account counts as unused and can be selected.
                        // One with any account counts as used and is shown only for reference.
                        if (EcsStringUtils.isNullorWhiteSpace(identity.getAccount())){
                            _unusedIdentityList.add(identity);
                        }else {
                            _usedIdentityList.add(identity);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                return null;
            }

            return _identityList;
        }

        @Override
        protected void onPostExecute(ArrayList<Identity> identities) {
            super.onPostExecute(identities);
            _loading.dismiss();

            // The set button is made visible after every fetch, including failed ones, undoing the
            // hiding done by GetIdentityFromLocalTask.
            btn_set.setVisibility(View.VISIBLE);

            if (null == identities){
                T.showShort(getApplicationContext(), getResources().getString(R.string.err_get_date));
                return;
            }

            // A new dialog opens only if none exists or the previous one is no longer showing.
            // This avoids stacking dialogs on repeated taps.
            if (null == _identityDialog){
                showIdentity();
            } else {
                if (!_identityDialog.isShowing()){
                    showIdentity();
                }
            }
        }
    }

    /**
     * 选择身份
     */
    private class ChooseIdentityTask extends AsyncTask<String, Void, String>{

        @Override
        protected String doInBackground(String... strings) {
            // The stored user supplies both the userId saved on the identity and the name sent in
            // the websocket request.
            User user = SharedPreUtil.getInstance(getApplicationContext()).getUser();
            String data = CallEcsService.chooseIdentity("PHONE", "PHONE", strings[0], strings[1]);
            // A response that cannot be turned into a RetTemplate returns null. onPostExecute
            // reports a null result as other_was_checking.
            RetTemplate template = RetTemplate.jacksonToRetTemplate(data);
            if (null == template){
                return null;
            }

            String retCode = template.getRetCode();
            // On "fail", the server's retValue, such as "-2001", becomes the task result and is
            // mapped to a message in onPostExecute.
            String retValue = (String) template.getRetValue();
            if ("fail".equals(retCode)) {
                return retValue;
            }

            try {
                // The chosen identity is saved locally with the current user name before the
                // reconnect, so GetIdentityFromLocalTask finds it next time.
                _identity.setUserId(user.getUserName());
                _dbManager.saveOrUpdate(_identity);
            } catch (DbException e) {
                e.printStackTrace();
            }

            // 重新连接呼叫系统
            try{
                WebSocket webSocket = WebSocketManagerIntranet.getWsManager().getWebSocket();
                WebSocketManagerIntranet.getWsManager().disconnectWs(webSocket);
                // There is a 200 ms pause between disconnecting the old socket and configuring and
                // connecting the new one.
                Thread.sleep(200);
                // The server IP and port come from the MyApp fields, which
                // CallSettingIntranetActivity fills when the switch is turned on. The uid is the
                // newly chosen identity.
                WebSocketManagerIntranet.getWsManager().setWsRequset(MyApp._intranet_CsIp, MyApp._intranet_CsPort,
                        strings[0], user.getUserName());
                WebSocketManagerIntranet.getWsManager().connectWs();
                SharedPreUtil.getInstance(getApplicationContext()).putBoolean("intranet_call_system_state", true);
            } catch (Throwable e){
                e.printStackTrace();
            }

            return "0";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            /**
             * -2001，表示密码错误;
             -2000，表示该标识已经被设置过，无法再选择。
             bad param表示参数不正确
             */
            if (EcsStringUtils.isNullorWhiteSpace(s)){
                T.showShort(getApplicationContext(), R.string.other_was_checking);
            }else if("-2001".equals(s)){
                T.showShort(getApplicationContext(), R.string.login_hint_pwd_erro);
            } else if ("-2000".equals(s)){
                T.showShort(getApplicationContext(), R.string.identity_not_optional);
            } else if ("bad param".equals(s)){
                T.showShort(getApplicationContext(), R.string.err_params);
            }else if("0".equals(s)){
                // Success clears MyApp.IS_IDENTITY_USED, shows a toast, and closes this screen.
                MyApp.IS_IDENTITY_USED = false;
                T.showShort(getApplicationContext(), R.string.choose_identity_success);
                finish();
            }else {
                T.showShort(getApplicationContext(), R.string.choose_identity_fail);
            }
        }
    }


    /**
     * Called with a WebSocketCloseEvent on the main thread, following the EventBus method-name
     * convention, and shows the quit-success toast.
     */
    public void onEventMainThread(WebSocketCloseEvent event){
        T.showShort(getApplicationContext(), getResources().getString(R.string.quit_success));
    }
}
