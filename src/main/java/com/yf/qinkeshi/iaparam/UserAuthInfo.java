/*
 * Holds one user's login credentials: a token, a plain user name, the encrypted user identifier
 * and password, the user type and a push registration id. The outer class keeps these private
 * behind getters and setters and is Serializable. The nested LoginInfo repeats the same fields as
 * public ones, gets the implicit no-argument constructor, and adds a byte array field.
 */
package com.yf.qinkeshi.iaparam;

import java.io.Serializable;

/**
 * 用户登陆信息的POJO类;除用户名和密码外,还包含了该套登陆信息的安全信息
 */
public class UserAuthInfo implements Serializable{
	private String token;
	/**
	 * 在未合并登陆合并使用该数据
	 * 用户登陆后，不使用该字段
	 */
	private String userName;
	/**
	 * AES加密用户标识;
	 */
	private String encryptedName;
	// reserved 参数不被使用
	public UserAuthInfo(String token, String userName, String reserved, String encryptedName,String encryptedPasswd, String userType, String jpushRegId){
		// Arguments are positional and all Strings, so swapping encryptedName and encryptedPasswd
		// would still compile; encryptedName is the fourth argument, after the unused third.
		this.token = token;
		this.userName = userName;
		this.encryptedName = encryptedName;
		this.encryptedPasswd =encryptedPasswd;
		this.userType = userType;
		this.jpushRegId = jpushRegId;
	}
	/**
	 * Every field stays null until a setter fills it.
	 */
	public UserAuthInfo(){

	}
	/**
	 * RSA加密密码;
	 */
	private  String encryptedPasswd;
	/**
	 * 用户类别:可能是企业用户，如物业，警方等
	 * 可能是普通用户,分户主，安全人员，租客等
	 * */
	private String userType;
	/**
	 * Jpush RegId
	 * */
	private String jpushRegId;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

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

	//Gson不需要Set/Get方法,Jackson需要
	public static class LoginInfo{
		/**
		 * token used in every op write to db ,encryptedName used as userName to server and db;
		 * jpushRegId used as userName to achieve push msg
		 */
		public String token;
		public String userName;
		public String encryptedName;
		public  String encryptedPasswd;
		public String userType;
		public String jpushRegId;
		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}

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

		/**
		 * No constructor sets this. The field is public, and the getter hands back the same array
		 * object rather than a copy.
		 */
		public byte [] encryptorClearUserName;
		public byte[] getEncryptorClearUserName() {
			return encryptorClearUserName;
		}

		/**
		 * Stores the caller's array as is, so later changes to that array show through this
		 * object.
		 */
		public void setEncryptorClearUserName(byte[] encryptorClearUserName) {
			this.encryptorClearUserName = encryptorClearUserName;
		}
	}
}
