/*
 * Shows one concern person's profile and lets the user change it along two paths. Weight,
 * emergency contact and phone number are edited in dialogs and sent at once through
 * UpdateCpInfoTask, which on success updates the in-memory ConcernPerson and its local database
 * row. Name, birth, height and gender are edited in separate activities whose results arrive as
 * EventBus events. They are held in fields and sent together by save() on a background thread,
 * whose reply comes back as a CpOptResultEvent. Deleting runs a server delete, then removes the
 * local row and finishes the activity; head portrait changes go through
 * UploadHeadPortraitPresenter, which this fragment serves as both callback and view.
 */
package com.yf.qinkeshi.activity.cpm;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseFragment;
import com.yf.qinkeshi.activity.dm.AttachedDevActivity;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.common.CpManager;
import com.yf.qinkeshi.common.ECSService2;
import com.yf.qinkeshi.common.ObjPools;
import com.yf.qinkeshi.common.UploadHeadPortrait.UploadHeadPortraitContract;
import com.yf.qinkeshi.common.UploadHeadPortrait.UploadHeadPortraitPresenter;
import com.yf.qinkeshi.domain.ConcernPerson;
import com.yf.qinkeshi.event.CpOptionsEvent;
import com.yf.qinkeshi.event.FinishEvent;
import com.yf.qinkeshi.event.SearchDevDataEvent;
import com.yf.qinkeshi.iaparam.ECSParam;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.AppUtils;
import com.yf.qinkeshi.util.ClassUtils;
import com.yf.qinkeshi.util.DBManagerUtil;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.ImageLoaderDisOptionsUitls;
import com.yf.qinkeshi.util.OkHttpClientManager;
import com.yf.qinkeshi.util.SharedPreUtil;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.util.TextViewInputFilter;
import com.yf.qinkeshi.view.CircleImage;
import com.yf.qinkeshi.view.CustomDialog;
import com.yf.qinkeshi.view.NormalDialog;
import com.yf.qinkeshi.view.materialdesign.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Type;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Class description：编辑关心人信息
 */

public class EditCarePersonFragment extends BaseFragment implements
        View.OnClickListener, UploadHeadPortraitPresenter.FileHandlerCallback,
        UploadHeadPortraitContract.UploadHeadPortraitView {

    /**
     * Tapping this row opens the popup that chooses gallery or camera for a new head portrait.
     */
    @FindView(R.id.rl_icon)
    private LinearLayout rl_icon;

    @FindView(R.id.rl_name)
    private LinearLayout rl_name; // 昵称信息区域

    @FindView(R.id.rl_age)
    private LinearLayout rl_age; // 年龄信息区域

    @FindView(R.id.rl_gender)
    private LinearLayout rl_gender; // 性别信息区域

    @FindView(R.id.rl_height)
    private LinearLayout rl_height; // 身高信息区域

    @FindView(R.id.rl_attach_dev)
    private LinearLayout rl_attach_dev; // 查看关联设备区域

    @FindView(R.id.rl_care_dev)
    private LinearLayout rl_care_dev; // 查看关心设备区域

    /**
     * Opens the weight dialog, which sends the new weight to the server immediately.
     */
    @FindView(R.id.rl_modify_weight)
    private LinearLayout rl_modify_weight;

    /**
     * Opens the emergency contact dialog, which sends the contact to the server immediately.
     */
    @FindView(R.id.rl_modify_contact)
    private LinearLayout rl_modify_contact;

    /**
     * Opens the phone number dialog, which sends the number to the server immediately.
     */
    @FindView(R.id.rl_modify_phone_number)
    private LinearLayout rl_modify_phone_number;

    /**
     * Starts the confirm-then-delete flow for this concern person.
     */
    @FindView(R.id.btn_delete_cp)
    private Button btn_delete_cp;

    @FindView(R.id.iv_cp_icon)
    private CircleImage iv_cp_icon; // 关心人头像

    @FindView(R.id.tv_edit_icon)
    private TextView tv_edit_icon; // 编辑头像

    @FindView(R.id.tv_name)
    private TextView tv_name; // 昵称

    @FindView(R.id.tv_age)
    private TextView tv_age; // 年龄

    @FindView(R.id.tv_gender)
    private TextView tv_gender; // 性别

    @FindView(R.id.tv_height)
    private TextView tv_height; // 身高

    @FindView(R.id.tv_attached_dev)
    private TextView tv_attached_dev; // 查看关联设备

    @FindView(R.id.tv_weight)
    private TextView tv_weight; // 体重

    @FindView(R.id.tv_contact)
    private TextView tv_contact; // 紧急联系人

    @FindView(R.id.tv_phone_number)
    private TextView tv_phone_number; // 联系电话

    /**
     * The person passed in the "cp" argument. Weight, contact, phone number and head portrait are
     * written back into it after a successful server update, and its birth is replaced when a
     * birth event arrives.
     */
    private ConcernPerson _cp;

    /**
     * Logged-in user id. It scopes every local database query and is stamped on _cp before a
     * portrait save.
     */
    private String _uid = null;

    /**
     * Static, so it holds the id of the most recently created instance and can be read through
     * getCpId() without a reference to the fragment.
     */
    private static String _cpId;

    /**
     * Contact last confirmed in the contact dialog. It stays null until then and is only read by
     * save().
     */
    private String _contact;

    /**
     * Phone number last confirmed in the phone dialog. It stays null until then and is only read
     * by save().
     */
    private String _phoneNume;

    /**
     * Name as it was when onCreate ran. This code never changes it, so save() can send it as the
     * old name beside the edited one.
     */
    private static String _cpOldName;

    /**
     * Latest name chosen in EditCpNameActivity. It is passed back to that editor as its starting
     * value, while save() reads the name from tv_name instead.
     */
    public String _cpNewName;

    /**
     * Database handle used by DeleteLocalCpTask; the other database paths call
     * DBManagerUtil.getDBInstance() directly.
     */
    private DbManager _dbManager = null;

    /**
     * Loading dialog created in initWidget. It is shown before each network request and dismissed
     * by the matching result callback.
     */
    private NormalDialog _loadDialog;

    /**
     * Age derived from _cp's birth. It picks the default icon and is sent as cpNewAge by save().
     */
    private int _cpAge;

    /**
     * 0 shows male and 1 female. Other values fail the check in save().
     */
    private int _cpGender;

    /**
     * Height in cm. It is replaced only by height events within 30 to 250.
     */
    private int _cpHeight;

    private Context _context;

    /**
     * Anchor view; the portrait source popup is shown at the bottom of it.
     */
    @FindView(R.id.ll_parent)
    LinearLayout ll_parent;

    /**
     * 修改头像的类型选择pop
     */
    private PopupWindow _obtainImgTypePopupWindow;

    /**
     * Built in onCreate with this fragment as both callback and view. It drives gallery and camera
     * picking and must be released in onDestroy.
     */
    private UploadHeadPortraitContract.UploadHeadPortraitPresenter _uploadHeadPortraitPresenter;

    /**
     * Returns the id from the most recent onCreate of any instance, or null if none has run.
     */
    public static String getCpId() {
        return _cpId;
    }

    /**
     * Returns the original, unedited name from the most recent onCreate.
     */
    public static String get_cpName() {
        return _cpOldName;
    }

    /**
     * Inflates without attaching (false); the fragment manager adds the returned view to its
     * container.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.activity_edit_careperson, container, false);
    }

    /**
     * Views are filled here, after onCreate has set _cp and the other fields initWidget reads.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initWidget();
    }

    /**
     * Registers with EventBus before anything else so the Return*Event results from the editor
     * activities reach this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        _cp = (ConcernPerson) getArguments().get("cp");
        // Without a concern person there is nothing to edit, so the hosting activity is closed.
        if (_cp == null) {
            getActivity().finish();
            return;
        }
        _cpId = _cp.getCid();
        _cpOldName = _cp.getConcernPersonName();
        _cpNewName = _cp.getConcernPersonName();
        _cpGender = _cp.getGender();
        _cpHeight = _cp.getHeight();
        _context = getActivity();
        _dbManager = DBManagerUtil.getDBInstance();
        // The user id is stored in shared preferences under the session id as its key.
        SharedPreUtil sPUtil = SharedPreUtil.getInstance(getActivity().getApplicationContext());
        _uid = sPUtil.getString(LoginActivity.getSessionId());
        _uploadHeadPortraitPresenter = new UploadHeadPortraitPresenter(getActivity(), this,
                this);
    }

    /**
     * Fills every row from _cp, gives the row labels the same 10 dp drawable padding and routes
     * all row clicks to onClick.
     */
    private void initWidget() {
        _loadDialog = new NormalDialog(getActivity());
        int padding = Utils.dpToPx(10, getResources());
        tv_edit_icon.setCompoundDrawablePadding(padding);
        tv_name.setCompoundDrawablePadding(padding);
        tv_age.setCompoundDrawablePadding(padding);
        tv_gender.setCompoundDrawablePadding(padding);
        tv_height.setCompoundDrawablePadding(padding);
        tv_attached_dev.setCompoundDrawablePadding(padding);
        tv_weight.setCompoundDrawablePadding(padding);
        tv_contact.setCompoundDrawablePadding(padding);
        tv_name.setText(_cpOldName);
        String s = _cp.getPhoneNumber();
        // A null or blank phone number shows the R.string.chn_str placeholder instead of empty
        // text.
        if (EcsStringUtils.isNullorWhiteSpace(s)) {
            tv_phone_number.setText(getResources().getString(R.string.chn_str));
        } else {
            tv_phone_number.setText(s);
        }
        int age = AppUtils.getAgeByBirth(_cp.getBirth());
        _cpAge = age;
        tv_age.setText(age + getString(R.string.age_year));
        // Male is the default, so any gender other than 1 shows as male.
        tv_gender.setText(R.string.male);
        if (_cpGender == 0) {
            tv_gender.setText(R.string.male);
        } else if (_cpGender == 1) {
            tv_gender.setText(R.string.female);
        }
        // A stored portrait URL is loaded through ImageLoader. Without one, the icon is chosen
        // from age and gender, for example a 70-year-old with gender 1.
        if (!TextUtils.isEmpty(_cp.getHeadPortrait())) {
            ImageLoader.getInstance().displayImage(_cp.getHeadPortrait(), iv_cp_icon,
                    ImageLoaderDisOptionsUitls.getUserIconDisOptions(R.drawable.account_icon));
        } else {
            iv_cp_icon.setImageResource(CpManager.getCpAgeIcon(_cpAge, _cp.getGender()));
        }
        tv_height.setText(_cp.getHeight() + "cm");
        tv_weight.setText(String.valueOf(_cp.getWeight()) + "kg");
        tv_contact.setText(_cp.getContact());

        rl_icon.setOnClickListener(this);
        rl_name.setOnClickListener(this);
        rl_age.setOnClickListener(this);
        rl_gender.setOnClickListener(this);
        rl_height.setOnClickListener(this);
        rl_attach_dev.setOnClickListener(this);
        rl_care_dev.setOnClickListener(this);
        rl_modify_weight.setOnClickListener(this);
        rl_modify_contact.setOnClickListener(this);
        rl_modify_phone_number.setOnClickListener(this);
        btn_delete_cp.setOnClickListener(this);
    }

    /**
     * Handles the profile rows and the three popup buttons. The iv_left, tv_right and rl_care_dev
     * cases do nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_left:
                break;
            case R.id.tv_right:
                break;
            case R.id.ci_user_icon:
            case R.id.rl_icon:
                showObtainImgTypePop();
                break;
            case R.id.rl_name:
                // Passes _cpNewName, so the editor starts from the last chosen name rather than
                // the original.
                Intent intent = new Intent(getActivity(), EditCpNameActivity.class);
                intent.putExtra("cpName", _cpNewName);
                startActivity(intent);
                break;
            case R.id.rl_age:
                // The birth editor receives the whole ConcernPerson and answers with a
                // ReturnCpBirthEvent.
                Intent intent_birth = new Intent(getActivity(), EditCpBirthActivity.class);
                intent_birth.putExtra("cp", _cp);
                startActivity(intent_birth);
                break;
            case R.id.rl_height:
                Intent intent_height = new Intent(getActivity(), EditCpHeightActivity.class);
                intent_height.putExtra("cpHeight", _cpHeight);
                startActivity(intent_height);
                break;
            case R.id.rl_gender:
                Intent intent_gender = new Intent(getActivity(), EditCpGenderActivity.class);
                intent_gender.putExtra("cpGender", _cpGender);
                startActivity(intent_gender);
                break;
            case R.id.rl_attach_dev:
                Intent intent_dev = new Intent(getActivity(), AttachedDevActivity.class);
                intent_dev.putExtra("cpId", _cpId);
                intent_dev.putExtra("cpName", _cpOldName);
                startActivity(intent_dev);
                break;
            case R.id.rl_care_dev:
                break;
            case R.id.rl_modify_weight:
                modifyCpWeight();
                break;
            case R.id.rl_modify_contact:
                modifyCpContact();
                break;
            case R.id.rl_modify_phone_number:
                modifyCpPhoneNumber(_cp);
                break;
            case R.id.tv_pic:
                _uploadHeadPortraitPresenter.openGallery();
                obtainImgTypePopupWindowDissMiss();
                break;
            case R.id.tv_camera:
                _uploadHeadPortraitPresenter.openCamera();
                obtainImgTypePopupWindowDissMiss();
                break;
            case R.id.tv_cancel:
                obtainImgTypePopupWindowDissMiss();
                break;
            case R.id.btn_delete_cp:
                // The name is read from tv_name, so a rename that has not been saved yet is what
                // the delete request carries.
                String cpOldName = tv_name.getText().toString();
                if (EcsStringUtils.isNullorWhiteSpace(cpOldName)) {
                    T.showShort(getActivity().getApplicationContext(), R.string.err_no_input);
                    return;
                }
                showDelSureDialog(_cpId, cpOldName);
                break;
            default:
                break;
        }
    }

    /**
     * Shows an edit dialog prefilled with the current number. On OK it sends the number straight
     * to the server; unlike the contact and weight dialogs, a blank entry is not rejected.
     */
    private void modifyCpPhoneNumber(final ConcernPerson cp) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.edit_dialog, null);
        final EditText et_phone_number = (EditText) view.findViewById(R.id.et_content);
        TextView tv_content_name = (TextView) view.findViewById(R.id.tv_content_name);
        tv_content_name.setText(getString(R.string.device_mobile));
        et_phone_number.setFilters(new InputFilter[]{new TextViewInputFilter(40)});
        et_phone_number.setText(cp.getPhoneNumber());
        final CustomDialog updateCpContactDialog = new CustomDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.update_cp_phone_number))
                .getDialog();
        updateCpContactDialog.setCancelable(true);
        updateCpContactDialog.addView(view);

        updateCpContactDialog.setPositiveButton(getResources().getString(R.string.OK),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // getNetState comes from the base class. A result of 0 is treated as
                        // offline: only a toast is shown and the dialog stays open.
                        int state = getNetState(getActivity());
                        if (state == 0) {
                            T.showShort(getActivity().getApplicationContext(),
                                    R.string.net_broken_please_check_and_try_again);
                        } else {
                            _phoneNume = et_phone_number.getText().toString();
                            // Parameter order is session id, concern person id, field name, value;
                            // UpdateCpInfoTask reads them by these positions.
                            new UpdateCpInfoTask().execute(LoginActivity.getSessionId(), cp.getCid(), "phoneNumber", _phoneNume);
                            updateCpContactDialog.dismiss();
                            // The loading dialog is dismissed in UpdateCpInfoTask.onPostExecute.
                            _loadDialog.showLoadingDialog2();
                        }
                    }

                });

        updateCpContactDialog.setNegativeButton(getResources().getString(R.string.Cancel),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        updateCpContactDialog.dismiss();
                    }

                });
        // Clears the field on any dismissal, whether by OK, Cancel or cancelling outside.
        updateCpContactDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                et_phone_number.setText("");
            }
        });
        updateCpContactDialog.show();
    }

    /**
     * 隐藏修改头像的类型选择pop
     */
    public void obtainImgTypePopupWindowDissMiss() {
        // Assumes showObtainImgTypePop has created the popup. Its only callers are that popup's
        // own buttons.
        if (_obtainImgTypePopupWindow.isShowing()) {
            _obtainImgTypePopupWindow.dismiss();
        }
    }

    /**
     * Confirms, then sends a "delete" operation. Only a "success" reply goes on to remove the
     * local row and finish the activity.
     */
    private void showDelSureDialog(final String cid, final String cpName) {
        final CustomDialog isDelete = new CustomDialog.Builder(getActivity()).getDialog();
        isDelete.setTitle(getResources().getString(R.string.sure_to_delete));
        isDelete.setMessage(getResources().getString(R.string.delete_cp));
        isDelete.setPositiveButton(getResources().getString(R.string.OK),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ECSParam.SetUserConcernPerson setCP = new ECSParam.SetUserConcernPerson();
                        setCP.sessionId = LoginActivity.getSessionId();
                        setCP.cpId = cid;
                        // A delete carries the same name as both new and old name.
                        setCP.cpNewName = cpName;
                        setCP.cpOldName = cpName;
                        setCP.operation = "delete";
                        isDelete.dismiss();
                        _loadDialog.showLoadingDialog2();
                        // The loading dialog shown above is dismissed in
                        // UpdateConcernPersonTask.onPostExecute.
                        new UpdateConcernPersonTask(setCP).execute();
                    }
                });
        isDelete.setNegativeButton(getResources().getString(R.string.Cancel),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        isDelete.dismiss();
                    }

                });
        isDelete.show();
    }

    /**
     * Called by the presenter when it cannot obtain an image.
     */
    @Override
    public void handlerFail() {
        T.showShort(_context, getString(R.string.err_obtain_pic));
    }

    /**
     * Receives the chosen image file from the presenter and uploads it as the new portrait.
     * _netState is inherited, and 0 aborts before any upload starts.
     */
    @Override
    public void handlerComplete(final File file) {
        if (_netState == 0) {
            T.showShort(_context, getString(R.string.err_netowrk));
            return;
        }

        _loadDialog.showLoadingDialog2();
        // Observable.just only moves the upload call onto the io scheduler; the cpId emitted is
        // the static _cpId.
        Observable.just(_cpId).subscribeOn(Schedulers.io()).subscribe(new Action1<String>() {
            @Override
            public void call(String cpId) {
                ECSService2.uploadCpPortrait(LoginActivity.getSessionId(), cpId, file, new OkHttpClientManager.UploadFileCallBack() {
                    @Override
                    public void onSuccess(String json) {
                        Gson gson = ObjPools.getGson();
                        Type ref = new TypeToken<RetTemplate<ConcernPerson>>() {
                        }.getType();
                        // The reply is parsed as a RetTemplate whose value is a ConcernPerson.
                        RetTemplate<ConcernPerson> template = gson.fromJson(json, ref);
                        if (template == null) {
                            T.showShort(_context.getApplicationContext(), getResources().
                                    getString(R.string.upload_fail));
                        } else {
                            // Only a null template or the code "fail" counts as failure; any other
                            // code is handled as success.
                            if ("fail".equals(template.getRetCode())) {
                                T.showShort(_context.getApplicationContext(), getResources().
                                        getString(R.string.upload_fail));
                            } else {
                                T.showShort(_context.getApplicationContext(), getResources().
                                        getString(R.string.upload_succ));
                                ConcernPerson cp = template.getRetValue();
                                // Only the portrait URL is taken from the reply. The uid is set so
                                // the saved row matches the uid-scoped queries used elsewhere.
                                _cp.setHeadPortrait(cp.getHeadPortrait());
                                _cp.setUid(_uid);
                                try {
                                    DBManagerUtil.getDBInstance().saveOrUpdate(_cp);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                // Shows the local file that was uploaded instead of loading the
                                // new URL.
                                Uri uri = Uri.fromFile(file);
                                Bitmap bitmap = AppUtils.decodeUriAsBitmap(getActivity(), uri);
                                iv_cp_icon.setImageBitmap(bitmap);
                                EventBus.getDefault().post(new SearchDevDataEvent());
                            }
                        }
                        // The image file is removed once a reply has been handled, whatever its
                        // outcome. onFailed leaves it in place.
                        if (file.exists()) {
                            file.delete();
                        }
                        if (_loadDialog != null && _loadDialog.isShowing()) {
                            _loadDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailed() {
                        if (_loadDialog != null && _loadDialog.isShowing()) {
                            _loadDialog.dismiss();
                        }
                        T.showShort(_context.getApplicationContext(),
                                getResources().getString(R.string.upload_fail));
                    }

                    @Override
                    public void onProgress(long loadedBytes, long totalBytes) {
                    }
                });
            }
        });
    }

    /**
     * Called by the presenter when picking is cancelled; it only shows a toast.
     */
    @Override
    public void cancel() {
        T.showShort(_context, getResources().getString(R.string.Cancel));
    }

    /**
     * Left empty because the presenter is already created and held in onCreate.
     */
    @Override
    public void setPresenter(UploadHeadPortraitContract.UploadHeadPortraitPresenter presenter) {
    }

    /**
     * Unregisters from EventBus, releases the presenter and closes any loading dialog still
     * showing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (_uploadHeadPortraitPresenter != null) {
            _uploadHeadPortraitPresenter.release();
        }
        if (_loadDialog != null) {
            _loadDialog.dismiss();
        }
    }

    /**
     * 修改紧急联系人
     */
    private void modifyCpContact() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.edit_dialog, null);
        final EditText et_content = (EditText) view.findViewById(R.id.et_content);
        TextView tv_content_name = (TextView) view.findViewById(R.id.tv_content_name);
        tv_content_name.setText(getString(R.string.contact) + ":");
        et_content.setHint(R.string.input_cp_contact);
        et_content.setText(_cp.getContact());
        et_content.setFilters(new InputFilter[]{new TextViewInputFilter(40)});
        final CustomDialog updateCpContactDialog = new CustomDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.update_cp_contact))
                .getDialog();
        updateCpContactDialog.setCancelable(true);
        updateCpContactDialog.addView(view);

        updateCpContactDialog.setPositiveButton(getResources().getString(R.string.OK),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int state = getNetState(getActivity());
                        if (state == 0) {
                            T.showShort(getActivity().getApplicationContext(),
                                    R.string.net_broken_please_check_and_try_again);
                        } else {
                            String s = et_content.getText().toString();
                            // Blank input is rejected with a toast and the dialog stays open.
                            if (EcsStringUtils.isNullorWhiteSpace(s)) {
                                T.showShort(getActivity().getApplicationContext(),
                                        R.string.content_null);
                                return;
                            }
                            // Also kept in _contact so a later save() carries the same contact.
                            _contact = s;
                            new UpdateCpInfoTask()
                                    .execute(LoginActivity.getSessionId(), _cpId,
                                            "contact", s);
                            updateCpContactDialog.dismiss();
                            _loadDialog.showLoadingDialog2();
                        }
                    }

                });

        updateCpContactDialog.setNegativeButton(getResources().getString(R.string.Cancel),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        updateCpContactDialog.dismiss();
                    }

                });
        updateCpContactDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                et_content.setText("");
            }
        });
        updateCpContactDialog.show();
    }

    /**
     * 修改体重
     */
    private void modifyCpWeight() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.edit_dialog, null);
        final EditText et_content = (EditText) view.findViewById(R.id.et_content);
        TextView tv_content_name = (TextView) view.findViewById(R.id.tv_content_name);
        tv_content_name.setText(getString(R.string.cp_weight));
        et_content.setHint(R.string.enter_cp_weight);
        et_content.setText(String.valueOf(_cp.getWeight()));
        et_content.setInputType(InputType.TYPE_CLASS_NUMBER);
        et_content.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(3)
        });
        final CustomDialog updateCpWeightDialog = new CustomDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.update_cp_weight))
                .getDialog();
        updateCpWeightDialog.setCancelable(true);
        updateCpWeightDialog.addView(view);

        updateCpWeightDialog.setPositiveButton(getResources().getString(R.string.OK),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int state = getNetState(getActivity());
                        if (state == 0) {
                            T.showShort(getActivity().getApplicationContext(),
                                    R.string.net_broken_please_check_and_try_again);
                        } else {
                            String s = et_content.getText().toString();
                            // An empty entry is rejected here, before parsing could see it.
                            if (EcsStringUtils.isNullorWhiteSpace(s)) {
                                T.showShort(getActivity().getApplicationContext(),
                                        R.string.content_null);
                                return;
                            }
                            new UpdateCpInfoTask()
                                    .execute(LoginActivity.getSessionId(), _cpId,
                                            "weight", s);
                            updateCpWeightDialog.dismiss();
                            _loadDialog.showLoadingDialog2();

                        }
                    }

                });

        updateCpWeightDialog.setNegativeButton(getResources().getString(R.string.Cancel),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        updateCpWeightDialog.dismiss();
                    }

                });
        updateCpWeightDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                et_content.setText("");
            }
        });
        updateCpWeightDialog.show();
    }

    /**
     * Sends one field to the server; params are session id, concern person id, field name and
     * value. Only on a "success" reply does it mirror the value into _cp and the local row.
     */
    public class UpdateCpInfoTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String whatToSet = params[2];
            String response = ECSService2.updateConcernPersonParam(params[0],
                    params[1], whatToSet, params[3]);
            // An unparsable reply returns null, and onPostExecute then shows the failure toast.
            RetTemplate rt = RetTemplate.jacksonToRetTemplate(response);
            if (rt == null) {
                return null;
            }
            String resp = rt.getRetCode();
            if ("success".equals(resp)) {
                // Each branch names the ConcernPerson field that updateLocalCpInfo sets by
                // reflection. For example, "weight" with "75" calls setWeight(75) and stores the
                // boxed Integer 75.
                if ("contact".equals(whatToSet)) {
                    _cp.setContact(params[3]);
                    updateLocalCpInfo(_cp.getCid(), "contact", params[3]);
                } else if ("weight".equals(whatToSet)) {
                    _cp.setWeight(Integer.parseInt(params[3]));
                    updateLocalCpInfo(_cp.getCid(), "weight", Integer.parseInt(params[3]));
                } else if ("phoneNumber".equals(whatToSet)) {
                    _cp.setPhoneNumber(params[3]);
                    updateLocalCpInfo(_cp.getCid(), "phoneNumber", params[3]);
                }
                // Subscribers of SearchDevDataEvent are told about the change only when the server
                // accepted it.
                EventBus.getDefault().post(new SearchDevDataEvent());
                return "success";
            } else {
                return null;
            }
        }

        /**
         * Dismisses the loading dialog, reports the outcome and refreshes all three rows from _cp.
         * After a failure _cp is unchanged, so the rows show the stored values again.
         */
        @Override
        protected void onPostExecute(String result) {
            if (_loadDialog.dialog != null && _loadDialog.isShowing()) {
                _loadDialog.dismiss();
            }
            if (("success").equals(result)) {
                T.showShort(getActivity().getApplicationContext(), R.string.modify_success);
            } else {
                T.showShort(getActivity().getApplicationContext(), R.string.modify_fail);
            }
            tv_contact.setText(_cp.getContact());
            tv_weight.setText(String.valueOf(_cp.getWeight()) + "kg");
            tv_phone_number.setText(_cp.getPhoneNumber());
        }
    }

    /**
     * Static, so it holds no fragment reference. It reports back only through a CpOptResultEvent.
     */
    static class ModifyCpThread extends Thread {
        private ECSParam.SetUserConcernPerson setCP;

        public ModifyCpThread(ECSParam.SetUserConcernPerson setCP) {
            this.setCP = setCP;
        }

        @Override
        public void run() {
            super.run();
            modifyCp();
        }

        /**
         * Both a null parse and any exception post the event without a RetTemplate, which the
         * handler treats as a modify failure.
         */
        private void modifyCp() {
            try {
                String str = ECSService2.updateConcernPerson(setCP);
                RetTemplate rt = RetTemplate.jacksonToRetTemplate(str);
                if (rt == null) {
                    EventBus.getDefault().post(new CpOptionsEvent.CpOptResultEvent(setCP));
                    return;
                }
                EventBus.getDefault().post(new CpOptionsEvent.CpOptResultEvent(setCP, rt));
            } catch (Exception e) {
                e.printStackTrace();
                EventBus.getDefault().post(new CpOptionsEvent.CpOptResultEvent(setCP));
            }
        }

    }

    /**
     * Runs the delete request in the background. Only a "success" code starts DeleteLocalCpTask.
     */
    class UpdateConcernPersonTask extends AsyncTask<Void, Void, RetTemplate> {
        private ECSParam.SetUserConcernPerson _setCP;

        public UpdateConcernPersonTask(ECSParam.SetUserConcernPerson setCP) {
            this._setCP = setCP;
        }

        @Override
        protected RetTemplate doInBackground(Void... params) {
            RetTemplate rt = RetTemplate.jacksonToRetTemplate(ECSService2
                    .updateConcernPerson(_setCP));
            return rt;
        }

        @Override
        protected void onPostExecute(RetTemplate result) {
            // A null result shows the delete failure toast. A reply with a code other than
            // "success" only closes the loading dialog.
            _loadDialog.dismiss();
            if (result == null) {
                T.showShort(getActivity().getApplicationContext(),
                        getResources().getString(R.string.fail_delete));
            } else {
                String rs = result.getRetCode();
                if (rs.equals("success")) {
                    new DeleteLocalCpTask().execute(_setCP.getCpId());
                }
            }
        }
    }

    /**
     * Result of EditCpNameActivity. Blank names are ignored; only the view and _cpNewName change,
     * and the server sees the name on save().
     */
    public void onEventMainThread(CpOptionsEvent.ReturnCpNameEvent event) {
        String cpName = event.getCpName();
        if (EcsStringUtils.isNullorWhiteSpace(cpName)) {
            return;
        }
        tv_name.setText(cpName);
        _cpNewName = cpName;
    }

    /**
     * Result of EditCpBirthActivity. It replaces the birth in _cp, recomputes the age, and redraws
     * the default icon when there is no portrait URL, since that icon depends on age.
     */
    public void onEventMainThread(CpOptionsEvent.ReturnCpBirthEvent event) {
        long birth = event.getCpBirth();
        _cp.setBirth(birth);
        int age = AppUtils.getAgeByBirth(_cp.getBirth());
        tv_age.setText(age + getString(R.string.age_year));
        _cpAge = age;
        if (!TextUtils.isEmpty(_cp.getHeadPortrait())) {
            ImageLoader.getInstance().displayImage(_cp.getHeadPortrait(), iv_cp_icon,
                    ImageLoaderDisOptionsUitls.getUserIconDisOptions(R.drawable.account_icon));
        } else {
            iv_cp_icon.setImageResource(CpManager.getCpAgeIcon(_cpAge, _cpGender));
        }
    }

    /**
     * Result of EditCpHeightActivity. Only 30 to 250 inclusive is accepted; for example 25 is
     * ignored and 250 is kept.
     */
    public void onEventMainThread(CpOptionsEvent.ReturnCpHeightEvent event) {
        int height = event.getCpHeight();
        if ((height < 30) || (height > 250)) {
            return;
        }
        tv_height.setText(String.valueOf(height) + "cm");
        _cpHeight = height;
    }

    /**
     * Result of EditCpGenderActivity. Only 0 and 1 update the field, but the icon is redrawn in
     * every case because the default icon depends on gender.
     */
    public void onEventMainThread(CpOptionsEvent.ReturnCpGenderEvent event) {
        int gender = event.getCpGender();
        switch (gender) {
            case 0:
                tv_gender.setText(R.string.male);
                _cpGender = gender;
                break;
            case 1:
                tv_gender.setText(R.string.female);
                _cpGender = gender;
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(_cp.getHeadPortrait())) {
            ImageLoader.getInstance().displayImage(_cp.getHeadPortrait(), iv_cp_icon,
                    ImageLoaderDisOptionsUitls.getUserIconDisOptions(R.drawable.account_icon));
        } else {
            iv_cp_icon.setImageResource(CpManager.getCpAgeIcon(_cpAge, _cpGender));
        }
    }

    /**
     * Posted by UpdateLocalCpTask after a successful save, closing the editor.
     */
    public void onEventMainThread(FinishEvent.FinishEditCpActEvent event) {
        getActivity().finish();
    }

    /**
     * Handles the reply posted by ModifyCpThread. Only "modify" operations are handled; a missing
     * template or any code other than "success" shows the failure toast.
     */
    public void onEventMainThread(CpOptionsEvent.CpOptResultEvent event) {

        if (_loadDialog.dialog != null && _loadDialog.isShowing()) {
            _loadDialog.dismiss();
        }
        RetTemplate rt = event.getRetTemplate();
        ECSParam.SetUserConcernPerson setCP = event.getCpOptInfo();
        if ("modify".equals(setCP.getOperation())) {
            if (rt == null) {
                T.showShort(getActivity()
                        .getApplicationContext(), R.string.modify_fail);
                return;
            }
            String resultCode = rt.getRetCode();
            if ("fail".equals(resultCode)) {
                T.showShort(getActivity()
                        .getApplicationContext(), R.string.modify_fail);
            } else if ("success".equals(resultCode)) {
                T.showShort(getActivity()
                        .getApplicationContext(), R.string.modify_success);
                // Builds a partial record from the values that were sent. updateLocalCp copies
                // only those fields into the stored row.
                ConcernPerson cps = new ConcernPerson();
                cps.setCid(setCP.getCpId());
                cps.setConcernPersonName(setCP.cpNewName);
                cps.setGender(setCP.cpNewGender);
                cps.setAge(setCP.cpNewAge);
                cps.setHeight(setCP.cpNewHeight);
                cps.setWeight(setCP.cpNewWeight);
                new UpdateLocalCpTask().execute(cps);
            } else {
                T.showShort(getActivity()
                        .getApplicationContext(), R.string.modify_fail);
            }
        }
    }

    /**
     * Writes the saved values to the local database in the background, then posts
     * SearchDevDataEvent and the event that finishes this screen.
     */
    class UpdateLocalCpTask extends AsyncTask<ConcernPerson, Void, Void> {
        @Override
        protected Void doInBackground(ConcernPerson... params) {
            updateLocalCp(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            EventBus.getDefault().post(new SearchDevDataEvent());
            EventBus.getDefault().post(new FinishEvent.FinishEditCpActEvent());
        }
    }

    /**
     * Looks up the row by uid and cid and overwrites name, age, gender, height and weight. A
     * missing row or any database error leaves the database unchanged.
     */
    private void updateLocalCp(ConcernPerson cp) {
        try {
            ConcernPerson findCp = DBManagerUtil.getDBInstance().selector(ConcernPerson.class)
                    .where("uid", "=", _uid)
                    .and("cid", "=", cp.getCid()).findFirst();
            if (findCp != null) {
                findCp.setConcernPersonName(cp.getConcernPersonName());
                findCp.setAge(cp.getAge());
                findCp.setGender(cp.getGender());
                findCp.setHeight(cp.getHeight());
                findCp.setWeight(cp.getWeight());
                DBManagerUtil.getDBInstance().saveOrUpdate(findCp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the row matching uid and cid, if any. It then shows a success toast, posts
     * SearchDevDataEvent and closes the activity, even if no row was found.
     */
    class DeleteLocalCpTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {
                ConcernPerson cp = _dbManager.selector(ConcernPerson.class)
                        .where("uid", "=", _uid)
                        .and("cid", "=", params[0]).findFirst();
                if (cp != null) {
                    _dbManager.delete(cp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            T.showShort(getActivity().getApplicationContext(),
                    getResources().getString(R.string.success));
            EventBus.getDefault().post(new SearchDevDataEvent());
            getActivity().finish();
        }
    }

    /**
     * Sets one field of the stored row by name. whatToSet must equal a ConcernPerson field name,
     * and content must fit that field's type, as the Integer passed for "weight" does.
     */
    private void updateLocalCpInfo(String cpId, String whatToSet, Object content) {
        try {
            ConcernPerson uInfo = DBManagerUtil.getDBInstance().selector(ConcernPerson.class)
                    .where("uid", "=", _uid).and("cid", "=", cpId)
                    .findFirst();
            if (uInfo != null) {
                // 通过反射按字段名写入本地记录
                Field f = ClassUtils.getField(ConcernPerson.class, whatToSet);
                // An unknown field name leaves the row unchanged without any message.
                if (f == null) {
                    return;
                }
                f.setAccessible(true);
                f.set(uInfo, content);
                DBManagerUtil.getDBInstance().saveOrUpdate(uInfo);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保持当前状态
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the presenter write its own state into the bundle so a pending image pick can
        // survive recreation of the fragment.
        if (_uploadHeadPortraitPresenter != null && outState != null) {
            _uploadHeadPortraitPresenter.saveFile(outState);
        }

    }

    /**
     * Sends all edits held in fields as one "modify" request. The result returns on the main
     * thread as a CpOptResultEvent.
     */
    @Override
    public void save() {
        String cpOldName = tv_name.getText().toString();
        String cpOldGenderStr = tv_gender.getText().toString();
        if (EcsStringUtils.isNullorWhiteSpace(cpOldName) || EcsStringUtils.isNullorWhiteSpace(cpOldGenderStr)) {
            T.showShort(getActivity().getApplicationContext(), R.string.err_no_input);
            return;
        }

        // Gender must be 0 or 1 before anything is sent.
        if (_cpGender != 0 && _cpGender != 1) {
            T.showShort(getActivity().getApplicationContext(),
                    R.string.err_gender);
            return;
        }
        ECSParam.SetUserConcernPerson setCP = new ECSParam.SetUserConcernPerson();
        setCP.sessionId = LoginActivity.getSessionId();
        setCP.cpId = _cpId;
        // The new name comes from the visible text and the old name from the value captured in
        // onCreate.
        setCP.cpNewName = cpOldName;
        setCP.cpOldName = _cpOldName;
        setCP.cpNewAge = _cpAge;
        setCP.cpNewGender = _cpGender;
        setCP.cpNewHeight = _cpHeight;
        // Weight comes from _cp. Contact and phone number stay null unless their dialogs were
        // confirmed during this fragment's life.
        setCP.cpNewWeight = _cp.getWeight();
        setCP.contact = _contact;
        setCP.phoneNumber = _phoneNume;
        setCP.operation = "modify";
        _loadDialog.showLoadingDialog2();
        new ModifyCpThread(setCP).start();
    }

    /**
     * Builds a new popup on each call with gallery, camera and cancel buttons wired to onClick,
     * and dims the activity while it is open.
     */
    public void showObtainImgTypePop() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.
                pop_obtain_img_type, null, false);
        _obtainImgTypePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView obtain_img_type_pictures = (TextView) view.findViewById(R.id.tv_pic);
        TextView obtain_img_type_camera = (TextView) view.findViewById(R.id.tv_camera);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        obtain_img_type_pictures.setOnClickListener(this);
        obtain_img_type_camera.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);

        _obtainImgTypePopupWindow.setContentView(view);

        // The activity is dimmed to 0.6 while the popup is open; the dismiss listener restores
        // 1.0.
        AppUtils.changeAlpha(getActivity(), 0.6f);
        _obtainImgTypePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                AppUtils.changeAlpha(getActivity(), 1.0f);
            }
        });

        // A background drawable together with focusable lets the popup be closed by the back key
        // or a touch outside it.
        _obtainImgTypePopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        _obtainImgTypePopupWindow.setFocusable(true);
        _obtainImgTypePopupWindow.setAnimationStyle(R.style.take_photo_anim);
        _obtainImgTypePopupWindow.
                showAtLocation(ll_parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Forwarded so the presenter can process the picked or captured image and report through this
     * fragment's callback methods.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (_uploadHeadPortraitPresenter != null) {
            _uploadHeadPortraitPresenter.onActivityResult(requestCode, resultCode, data);
        }

    }
}
