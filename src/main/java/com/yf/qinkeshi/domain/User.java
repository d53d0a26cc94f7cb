/*
 * Holds one logged-in user's session and account data: a token, the user name in plain and
 * encrypted forms plus a separate clear name, the password in plain and encrypted forms, the user
 * type and a jpush registration id. Because it is Serializable, every non-transient field goes
 * into its serialized form, and that includes both password fields.
 */
package com.yf.qinkeshi.domain;

import java.io.Serializable;

public class User implements Serializable {
    /**
     * Key string used where a union id is read or written by name; it is not a field of this
     * class.
     */
    public static final String KEY_WX_UNION_ID = "unionid";
    /**
     * Public, and neither constructor sets it, so it stays 0 until it is assigned directly.
     */
    public long currentTime;
    private String token; // 登录用户的token
    private String userName; // 用户名

    /**
     * Kept apart from userName and left null by the seven-argument constructor, so only
     * setClearUserName fills it.
     */
    private String clearUserName; //明文用户名

    private String passWd; // 密码
    private String encryptedName; // 加密后的用户名
    private String encryptedPasswd; // 加密后的密码
    private String userType;  //用户类型
    private String jpushRegId;// jpush推送生成的reg_id

    public User(String token, String userName, String passWd, String encryptedName, String encryptedPasswd, String userType, String jpushRegId) {
        this.token = token;
        this.userName = userName;
        this.passWd = passWd;
        this.encryptedName = encryptedName;
        this.encryptedPasswd = encryptedPasswd;
        this.userType = userType;
        this.jpushRegId = jpushRegId;
    }

    public User() {

    }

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

    public String getPassWd() {
        return passWd;
    }

    public void setPassWd(String passWd) {
        this.passWd = passWd;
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

    public String getClearUserName() {
        return clearUserName;
    }

    public void setClearUserName(String clearUserName) {
        this.clearUserName = clearUserName;
    }

}
