package com.yf.qinkeshi.domain;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The signed-in user's profile, as getUserDetail.json and uploadUserPortrait.json return it
 * (Gson) and updateUserDetail.json takes it. It is cached in the local UserDetail table keyed by
 * uid and handed between screens as a Serializable extra.
 */
@Table(name = "UserDetail")
public class UserDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    @Column(name = "uid", isId = true, autoGen = false)
    private String uid;
    @Column(name = "nickName")
    private String nickName;
    @Column(name = "phoneNum")
    private String phoneNum;
    @Column(name = "userType")
    private String userType;
    @Column(name = "headPortrait")
    private String headPortrait;// 头像 URL

    public UserDetail() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public void setHeadPortrait(String headPortrait) {
        this.headPortrait = headPortrait;
    }
}
