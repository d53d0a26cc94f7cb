/*
 * Carries a registration request: the user name, encrypted identifier and password, user type and
 * push registration id, plus a phone number and verification code. Fields are public and also have
 * getters and setters. Three constructors cover the full set, the set without phone and code, and
 * no fields at all.
 */
package com.yf.qinkeshi.iaparam;

/**
 * 注册信息的POJO类;除用户名和密码外,还包含了该套登陆信息的安全信息
 */
public class UserRegistInfo {
	/**
	 * Seven String parameters bound by position; phoneNum and verifyCode come last, after
	 * jpushRegId.
	 */
	public UserRegistInfo(String userName, String encryptedName,
			String encryptedPasswd, String userType,
			String jpushRegId, String phoneNum, String verifyCode) {
		super();
		this.userName = userName;
		this.encryptedName = encryptedName;
		this.encryptedPasswd = encryptedPasswd;
		this.userType = userType;
		this.jpushRegId = jpushRegId;
		this.phoneNum = phoneNum;
		this.verifyCode = verifyCode;
	}

	/**
	 * Leaves phoneNum and verifyCode null, so a request built this way carries no verification
	 * data.
	 */
	public UserRegistInfo(String userName, String encryptedName,
						  String encryptedPasswd, String userType,
						  String jpushRegId) {
		super();
		this.userName = userName;
		this.encryptedName = encryptedName;
		this.encryptedPasswd = encryptedPasswd;
		this.userType = userType;
		this.jpushRegId = jpushRegId;
	}
	/**
	 * All fields start null. Declaring this constructor keeps a no-argument form available, since
	 * the other constructors suppress the default one that Jackson-style binding needs.
	 */
	public UserRegistInfo() {
		super();
	}
	public String userName;
	/**
	 * AES加密用户标识;
	 */
	public String encryptedName;
	/**
	 * RSA加密密码;
	 */
	public String encryptedPasswd;
	/**
	 * 用户类别:可能是企业用户，如物业，警方等
	 * 可能是普通用户,分户主，安全人员，租客等
	 * */
	public String userType;
	/**
	 * Jpush RegId
	 * */
	public String jpushRegId;
	/**
	 * 验证手机号
	 */
	public String phoneNum;
	/**
	 * 验证码
	 */
	public  String verifyCode;
	
	
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getEncryptedName() {
		return encryptedName;
	}
	public void setEncryptedName(String encryptedName) {
		this.encryptedName = encryptedName;
	}
	public String getEncryptedPasswd() {
		return encryptedPasswd;
	}
	public void setEncryptedPasswd(String encryptedPasswd) {
		this.encryptedPasswd = encryptedPasswd;
	}
	public String getUserType() {
		return userType;
	}
	public void setUserType(String userType) {
		this.userType = userType;
	}
	public String getJpushRegId() {
		return jpushRegId;
	}
	public void setJpushRegId(String jpushRegId) {
		this.jpushRegId = jpushRegId;
	}
	public String getPhoneNum() {
		return phoneNum;
	}
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	public String getVerifyCode() {
		return verifyCode;
	}
	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}
}
