/*
 * Changes the account nickname, phone number or password on one screen. The "account_modify_type"
 * intent extra picks the mode, defaulting to password; the mode decides which of three panels is
 * visible and which validator the complete button runs. Each validator shows a loading dialog and
 * calls updateUserDetail, which makes the network call on an RxJava io thread and handles the
 * RetTemplate on the main thread. Nickname and phone edits change the UserDetail passed as
 * "userdetail", send it, and save it to the local database on success. Password changes encrypt
 * old and new credentials, and on success delete the stored user and prompt a relogin.
 */
package com.yf.qinkeshi.activity.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.common.ECSService2;
import com.yf.qinkeshi.domain.User;
import com.yf.qinkeshi.domain.UserDetail;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.iaparam.UserAuthInfo;
import com.yf.qinkeshi.util.DBManagerUtil;
import com.yf.qinkeshi.util.DialogUtils;
import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.InternetHelper;
import com.yf.qinkeshi.util.SharedPreUtil;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.NormalDialog;

import org.xutils.ex.DbException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ModifyAccountActivity extends BaseActivity {

	/** 设置昵称 */
	private static final int MODIFY_ACCOUNT_NAME = 1;
	/** 设置电话 */
	private static final int MODIFY_ACCOUNT_PHONE = 2;
	/** 设置密码 */
	private static final int MODIFY_ACCOUNT_PWD = 3;

	/** 账户昵称 */
	@FindView(R.id.edit_setting_account_name)
	private EditText edit_setting_account_name;
	/** 手机号码 */
	@FindView(R.id.edit_setting_phone)
	private EditText edit_setting_phone;

	/** 原密码 */
	@FindView(R.id.edit_setting_oldPWD)
	private EditText edit_setting_oldPWD;
	/** 新密码首次 */
	@FindView(R.id.edit_setting_newPWD_first)
	private EditText edit_setting_newPWD_first;
	/** 新密码 再次输入 */
	@FindView(R.id.edit_setting_newPWD_secord)
	private EditText edit_setting_newPWD_secord;

	/** 完成 */
	@FindView(R.id.btn_setting_account_complete)
	private Button btn_setting_account_complete;

	@FindView(R.id.ll_modify_name)
	private LinearLayout ll_modify_name;
	@FindView(R.id.ll_modify_phone)
	private LinearLayout ll_modify_phone;
	@FindView(R.id.ll_modify_pwd)
	private LinearLayout ll_modify_pwd;

	/**
	 * Placeholder until onCreate replaces it with the intent extra.
	 */
	private int _modifyType = 0;

	/**
	 * Filled by modifyAccountPWD on the main thread and read by updatePwd on the io thread;
	 * updatePwd overwrites _oldPwd with its encrypted form.
	 */
	private String _oldPwd;
	private String _newPWDFirst;
	private String _newPWDSecord;
	private NormalDialog _dialog;

	/** 获取到的用户详情 */
	private UserDetail _userDetail;
	
	/**
	 * Holds every request subscription so that onStop and onDestroy can cancel them.
	 */
	private CompositeSubscription _compositeSubscription;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_modify_password);
		_modifyType = getIntent().getIntExtra("account_modify_type",
				MODIFY_ACCOUNT_PWD);
		// The nickname and phone paths dereference this object, so those modes need the extra to
		// be supplied.
		_userDetail = (UserDetail) getIntent().getSerializableExtra("userdetail");
		_compositeSubscription = new CompositeSubscription();		
		initWidget();
		clickListen();
		touchListen();
	}

	private void initWidget() {
		new TitleBuilderUtil(this).setLeftImageView(R.drawable.b_left)
				.setMidTitle(getResources().getString(R.string.setting_account))
				.setTitleColor(Color.BLACK)
				.setTitleRes(R.color.actionbar_res_color)
				.setLeftOnclickListener(backClickListener);
		_dialog = new NormalDialog(this);
		// An unknown type changes no panel visibility.
		switch (_modifyType) {
		case MODIFY_ACCOUNT_NAME:
			ll_modify_name.setVisibility(View.VISIBLE);
			ll_modify_phone.setVisibility(View.GONE);
			ll_modify_pwd.setVisibility(View.GONE);
			break;

		case MODIFY_ACCOUNT_PHONE:
			ll_modify_name.setVisibility(View.GONE);
			ll_modify_phone.setVisibility(View.VISIBLE);
			ll_modify_pwd.setVisibility(View.GONE);
			break;
		case MODIFY_ACCOUNT_PWD:
			ll_modify_name.setVisibility(View.GONE);
			ll_modify_phone.setVisibility(View.GONE);
			ll_modify_pwd.setVisibility(View.VISIBLE);

			break;
		default:
			break;
		}
	}

	public void updateUserDetail() {
		// just() emits the mode read at call time; subscribeOn moves the map step, and with it the
		// network call, onto the io scheduler.
		Subscription subscription =  Observable.just(_modifyType)
				.subscribeOn(Schedulers.io())
				.map(new Func1<Integer, RetTemplate>() {
					@Override
					public RetTemplate call(Integer modifyType) {
						RetTemplate retTemplate = null;
						// Nickname and phone share one request that sends the whole UserDetail.
						switch (modifyType) {
						case MODIFY_ACCOUNT_NAME:
						case MODIFY_ACCOUNT_PHONE:
							retTemplate = RetTemplate
									.jacksonToRetTemplate(ECSService2
											.updateUserDetail(_userDetail,
													LoginActivity.getSessionId()));
							// The local database is written only after the server reports success;
							// a database error is printed and the server result is still reported.
							if (retTemplate != null
									&& "success".equals(retTemplate
											.getRetCode())) {
								try {
									DBManagerUtil.getDBInstance()
											.saveOrUpdate(_userDetail);
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
							break;
						case MODIFY_ACCOUNT_PWD:
							retTemplate = RetTemplate.jacksonToRetTemplate(updatePwd(
									_oldPwd, _newPWDFirst));
							break;

						default:
							break;
						}
						// Null when the mode is unknown or the response cannot be parsed; the
						// handlers below treat null as failure.
						return retTemplate;
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<RetTemplate>() {

					@Override
					public void call(RetTemplate retTemplate) {
						// The loading dialog is dismissed first on every outcome.
						if (_dialog.dialog != null && _dialog.isShowing()) {
							_dialog.dismiss();
						}

						if (_modifyType == MODIFY_ACCOUNT_PWD) {
							if (retTemplate != null
									&& "success".equals(retTemplate.getRetCode())) {
								// After a password change the stored user is deleted and a relogin
								// dialog is shown instead of finishing the screen.
								SharedPreUtil.getInstance(
										ModifyAccountActivity.this)
										.DeleteUser();
								T.showShort(
										getApplicationContext(),
										getResources().getString(
												R.string.modify_success));
								DialogUtils.dialog(ModifyAccountActivity.this,
										getResources().getString(
												R.string.err_relogin));
								return;
							} else {
								// A return value of "0x8012" selects the original-password error
								// message; every other failure shows the generic one.
								if (retTemplate != null
										&& retTemplate.getRetValue() != null
										&& "0x8012".equals(retTemplate.getRetValue()
										.toString())) {
									T.showShort(
											getApplicationContext(),
											getResources()
													.getString(
															R.string.err_orgi_password));
								} else {
									T.showShort(
											getApplicationContext(),
											getResources().getString(
													R.string.modify_fail));
								}
								return;
							}
						} else {
							// For nickname and phone, only null or "fail" counts as failure; any
							// other code, even an unexpected one, counts as success and closes the
							// screen.
							if (retTemplate == null
									|| "fail".equals(retTemplate.getRetCode())) {
								T.showShort(getApplicationContext(),
										R.string.modify_fail);
								return;
							}
							T.showShort(getApplicationContext(),
									R.string.modify_success);
							finish();
						}
					}
				}, new Action1<Throwable>() {

					@Override
					public void call(Throwable throwable) {
						// Exceptions thrown in the map step arrive here and end in the failure
						// toast.
						if (_dialog.dialog != null && _dialog.isShowing()) {
							_dialog.dismiss();
						}
						T.showShort(getApplicationContext(),
								R.string.modify_fail);
					}
				});
		_compositeSubscription.add(subscription);
			
	}

	private void clickListen() {
		btn_setting_account_complete.setOnClickListener(clickListener);
	}

	private void touchListen() {
		btn_setting_account_complete.setOnTouchListener(touchListener);
	}

	/**
	 * 返回点击监听
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_left:
				finish();
				break;

			default:
				break;
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A network state of 0 stops the request with the network-error toast before any
			// validation runs.
			int netType = InternetHelper
					.getNetState(getApplicationContext());
			if (netType == 0) {
				T.showShort(getApplicationContext(),
						getResources().getString(R.string.net_error));
				return;
			}
			switch (_modifyType) {
			case MODIFY_ACCOUNT_NAME:
				modifyAccountNickname();
				break;
			case MODIFY_ACCOUNT_PHONE:
				modifyAccountPhoneNum();
				break;
			case MODIFY_ACCOUNT_PWD:
				modifyAccountPWD();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 触摸监听
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Shrinks the button to 95% while pressed; ACTION_UP restores it, and returning
				// false lets the click through.
				action(v, 0.95f);
				break;

			case MotionEvent.ACTION_UP:
				action(v, 1.0f);
				break;
			default:
				break;
			}
			return false;
		}
	};
	
	private void modifyAccountNickname() {
		String str = edit_setting_account_name.getText().toString().trim();
		if (TextUtils.isEmpty(str)) {
			T.showShort(getApplicationContext(),
					getResources().getString(R.string.err_input_null));
			return;
		}
		_dialog.showLoadingDialog2();
		// The nickname is written into the shared UserDetail before the request, so it keeps the
		// new value even if the server rejects it.
		_userDetail.setNickName(str);
		updateUserDetail();
	}

	private void modifyAccountPhoneNum() {
		String str = edit_setting_phone.getText().toString().trim();
		if (TextUtils.isEmpty(str)) {
			T.showShort(getApplicationContext(),
					getResources().getString(R.string.err_input_null));
			return;
		}

		// The phone number must be exactly 11 characters and must also pass isMobileNO.
		if (str.length() != 11) {
			T.showShort(getApplicationContext(),
					getResources().getString(R.string.err_phone_number));
			return;
		}
		if (!EcsStringUtils.isMobileNO(str)) {
			T.showShort(getApplicationContext(),
					getResources().getString(R.string.err_phone_number));
			return;
		}
		_dialog.showLoadingDialog2();
		_userDetail.setPhoneNum(str);
		updateUserDetail();
	}

	/**
	 * 修改密码
	 */
	private void modifyAccountPWD() {
		_oldPwd = edit_setting_oldPWD.getText().toString().trim();
		_newPWDFirst = edit_setting_newPWD_first.getText().toString().trim();
		_newPWDSecord = edit_setting_newPWD_secord.getText().toString().trim();

		if (TextUtils.isEmpty(_oldPwd) || TextUtils.isEmpty(_newPWDFirst)
				|| TextUtils.isEmpty(_newPWDSecord)) {
			T.showShort(getApplicationContext(),
					getResources().getString(R.string.err_input_null));
			return;
		}

		// The two new-password entries must match before the length is checked; the old password
		// has no length rule.
		if (!_newPWDFirst.equals(_newPWDSecord)) {
			T.showShort(getApplicationContext(),
					getResources().getString(R.string.err_equals_pwd));
			return;

		}
		// The new password must be 6 to 20 characters inclusive.
		if (_newPWDFirst.length() < 6 || _newPWDFirst.length() > 20) {
			T.showShort(getApplicationContext(),
					getResources().getString(R.string.err_pwd));
			return;
		}
		_dialog.showLoadingDialog2();
		updateUserDetail();
	}

	private String updatePwd(String oldPwd, String newPwd) {
		// Replaces the field with its encrypted form; a retry still works because modifyAccountPWD
		// re-reads the plain text from the EditText.
		_oldPwd = getEncryptionPwd(oldPwd);
		User user = SharedPreUtil.getInstance(this).getUser();
		UserAuthInfo userAuthInfoOld = new UserAuthInfo();
		userAuthInfoOld.setEncryptedPasswd(_oldPwd);
		// The old encrypted name comes from the stored user, and the new pair comes from
		// createEncryptionUser.
		userAuthInfoOld.setEncryptedName(user.getEncryptedName());
		UserAuthInfo userAuthInfoNew = createEncryptionUser(newPwd);
		return ECSService2.updateUserPassword(
				userAuthInfoOld.getEncryptedName(),
				userAuthInfoOld.getEncryptedPasswd(),
				userAuthInfoNew.getEncryptedName(),
				userAuthInfoNew.getEncryptedPasswd(),
				LoginActivity.getSessionId());
	}

	private void action(View v, float val) {
		switch (v.getId()) {
		case R.id.btn_setting_account_complete:
			btn_setting_account_complete.setScaleX(val);// 缩小/复原
			btn_setting_account_complete.setScaleY(val);// 缩小/复原
			break;
		default:
			break;
		}
	}

	/**
	 * The key comes from the String hashCode of password plus user name passed to encryptHashCode;
	 * the password is AES-encrypted with it, and any exception returns null.
	 */
	public String getEncryptionPwd(String pwd) {
		User user = SharedPreUtil.getInstance(this).getUser();
		String uidPasswd = pwd + user.getUserName();
		byte[] byteEncrypt = EcsEncryptor.encryptHashCode(uidPasswd.hashCode());
		try {
			String byteEncPasswd = EcsEncryptor.aesEncrypt(pwd, byteEncrypt);
			return byteEncPasswd;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 创建加密用户信息
	 */
	public UserAuthInfo createEncryptionUser(String pwd) {
		// Builds two keys from hashCodes of uid+pwd and pwd+uid. The first encrypts the user name
		// into the encrypted name, and the second encrypts the password into the encrypted
		// password. Returns null if either encryption throws.
		String uid = SharedPreUtil.getInstance(this).getUser().getUserName();
		String byteEncPasswd;
		UserAuthInfo userAuthInfo = new UserAuthInfo();
		String uidPasswd = uid + pwd;
		byte[] byteEncrypt = EcsEncryptor.encryptHashCode(uidPasswd.hashCode());
		String pwdUid = pwd + uid;
		byte[] byteEncryptPWDUID = EcsEncryptor.encryptHashCode(pwdUid
				.hashCode());
		try {
			byteEncPasswd = EcsEncryptor.aesEncrypt(uid, byteEncrypt);
			String byteEncPasswd2 = EcsEncryptor.aesEncrypt(pwd,
					byteEncryptPWDUID);
			userAuthInfo.setEncryptedPasswd(byteEncPasswd2);
			userAuthInfo.setEncryptedName(byteEncPasswd);
			return userAuthInfo;
		} catch (Exception e) {
			return null;
		}
	}
	
	
	
	@Override
	protected void onStop() {
		super.onStop();
		// Subscriptions are cleared only when the activity is finishing, so a screen that is
		// merely in the background keeps its pending request.
		if (isFinishing()) {
			_compositeSubscription.clear();
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the subscriptions before super.onDestroy so no callback reaches a destroyed
		// activity.
		_compositeSubscription.clear();
		super.onDestroy();
	}

}
