/*
 * Lets the user pick a concern person's birth date on a popup wheel, previewing the resulting age
 * as the wheel stops, and sends the chosen timestamp to the server in a background task. On
 * success the task updates the in-memory ConcernPerson and its local database row, then posts an
 * event carrying the new birth and another asking for a device-data refresh. onPostExecute closes
 * the loading dialog, shows a result toast and recomputes the age label from _cp. The popup opens
 * by itself the first time the window gains focus and is afterwards toggled by tapping the birth
 * row.
 */
package com.yf.qinkeshi.activity.cpm;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.common.ECSService2;
import com.yf.qinkeshi.domain.ConcernPerson;
import com.yf.qinkeshi.event.CpOptionsEvent;
import com.yf.qinkeshi.event.SearchDevDataEvent;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.AppUtils;
import com.yf.qinkeshi.util.DBManagerUtil;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.SharedPreUtil;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.BirthPopView;
import com.yf.qinkeshi.view.NormalDialog;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 编辑关注人生日
 */
public class EditCpBirthActivity extends BaseActivity implements
        View.OnClickListener {

    @FindView(R.id.ll_edit_cp_birth)
    private LinearLayout ll_edit_cp_birth;
    @FindView(R.id.tv_cp_age)
    private TextView tv_cp_age;
    @FindView(R.id.ll_bottom)
    LinearLayout ll_bottom;

    private BirthPopView _birthPopView;
    private SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    private ConcernPerson _cp;
    private NormalDialog _loadDialog;
    /**
     * onWindowFocusChanged fires on every focus change; this flag limits the automatic popup to
     * the first one.
     */
    private boolean _isFirstLoad = true;
    /**
     * The value stored in shared preferences under the session-id key; it scopes the local
     * database lookup in updateLocalCp.
     */
    private String _uid = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_cp_birth);

        _uid = SharedPreUtil.getInstance(getApplicationContext()).getString(
                LoginActivity.getSessionId());
        _cp = getIntent().getParcelableExtra("cp");
        initWidget();
    }

    private void initWidget() {
        new TitleBuilderUtil(this, R.id.edit_cp_age_title_bar).setLeftImageView(R.drawable.b_left)
                .setMidTitle(getString(R.string.choose_cp_birth))
                .setLeftOnclickListener(this);
        _loadDialog = new NormalDialog(this);

        // Requires the intent to carry "cp"; its birth value seeds the wheel's starting date.
        _birthPopView = new BirthPopView(this, _cp.getBirth());
        _birthPopView.setBirthPopClickListener(new BirthPopView.BirthPopClickListener() {
            @Override
            public void onClickOk(long date) {
                // Parameter order is session id, cid, field name, value; doInBackground reads them
                // back by index 0 to 3.
                new UpdateCpInfoTask().execute(LoginActivity.getSessionId(), _cp.getCid(),
                        "birth", String.valueOf(date));
                _loadDialog.showLoadingDialog2();
            }

            @Override
            public void onScrollingFinished(int year, int month, int day) {
                // Preview only: nothing is saved until onClickOk.
                int age = AppUtils.getAgeByDate(year, month, day);
                tv_cp_age.setText(age + getString(R.string.age_year));
            }
        });
        int cpAge = AppUtils.getAgeByBirth(_cp.getBirth());
        tv_cp_age.setText(cpAge + getString(R.string.age_year));
        ll_edit_cp_birth.setOnClickListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (_isFirstLoad) {
            _isFirstLoad = false;
            // Showing is deferred to the first focus so the anchor ll_bottom is attached to a
            // window when the popup opens.
            _birthPopView.showPopuWindow(ll_bottom);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.complete_edit_cp_birth:
                break;
            case R.id.ll_edit_cp_birth:
                if (_birthPopView.isShow())
                    _birthPopView.dissPopuWindow();
                else
                    _birthPopView.showPopuWindow(ll_bottom);
                break;
        }
    }


    /**
     * Returns "success" or null; as an inner class it writes straight to _cp and the activity's
     * views.
     */
    public class UpdateCpInfoTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // The field name chooses what is updated; only "birth" is copied into _cp here.
            String param = params[2];
            String jsonData = ECSService2.updateConcernPersonParam(params[0], params[1], param, params[3]);
            RetTemplate ret = RetTemplate.jacksonToRetTemplate(jsonData);
            // A null template and any retCode other than "success" both end as null, which
            // onPostExecute reports as a failure.
            if (ret == null) {
                return null;
            } else {
                if ("success".equals(ret.getRetCode())) {
                    if ("birth".equals(param))
                        _cp.setBirth(Long.parseLong(params[3]));

                    //更新本地关注人
                    updateLocalCp(_cp);

                    //发布更改后的出生日期
                    EventBus.getDefault().post(new CpOptionsEvent.ReturnCpBirthEvent(_cp.getBirth()));
                    //关注人基本信息已更改,通知刷新设备数据
                    EventBus.getDefault().post(new SearchDevDataEvent());
                    return "success";
                } else {
                    return null;
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog field is checked first because NormalDialog may not have created its
            // inner dialog yet.
            if (_loadDialog.dialog != null && _loadDialog.isShowing()) {
                _loadDialog.dismiss();
            }
            if ("success".equals(result)) {
                T.showShort(getApplicationContext(), R.string.modify_success);
            } else {
                T.showShort(getApplicationContext(), R.string.modify_fail);
            }
            // On failure _cp keeps its old birth, so this resets the label and discards any age
            // previewed while scrolling; e.g. a preview of 30 reverts to the age from the stored
            // date.
            int cpAge = AppUtils.getAgeByBirth(_cp.getBirth());
            tv_cp_age.setText(cpAge + getString(R.string.age_year));
        }
    }

    /**
     * 更新本地cp
     *
     * @param cp 关注人
     */
    private void updateLocalCp(ConcernPerson cp) {
        try {
            // Looks up the row matching both the logged-in uid and this cid; findFirst yields null
            // when none exists, and then nothing is written.
            ConcernPerson cperson = DBManagerUtil.getDBInstance()
                    .selector(ConcernPerson.class)
                    .where("uid", "=", _uid).and("cid", "=", cp.getCid())
                    .findFirst();
            if (cperson != null) {
                // Only the birth column is copied onto the stored row; its other columns keep
                // their database values.
                cperson.setBirth(cp.getBirth());
                DBManagerUtil.getDBInstance().saveOrUpdate(cperson);
            }
        } catch (Exception e) {
            // Database errors are printed and swallowed, so the task still returns "success" and
            // posts its events.
            e.printStackTrace();
        }
    }



}
