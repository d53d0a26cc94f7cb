/*
 * Maps one push message record to the PushMsgRecord table through xUtils annotations. It also
 * publishes the column names and priority codes as constants, so queries and callers use the same
 * strings and numbers as the mapping. Fields are filled through setters before a save, and only
 * fields marked with @Column are mapped to columns.
 */
package com.yf.qinkeshi.domain;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 推送到APP监护端项目 的信息记录
 */

@Table(name = "PushMsgRecord")
public class PushMsgRecord  {

	public final static String JPUSH_MSGID = "jpushMsgId";
    public final static String USER_ID = "uid";
    public final static String DEV_TYPE = "devType";
    public final static String DEV_ID = "devId";
    public final static String TIME = "time";
    public final static String IS_PUSH_SUCCESS = "isPushSuccess";
    public final static String USER_TYPE = "userType";
    public final static String USER_NAME = "userName";
    public final static String JPUSH_REGID = "jpushRegId";
    public final static String PUSH_CONDITION = "pushCondition";
    public final static String CONTENT = "content";
    public final static String NEED_PUSH = "needPush";
    public final static String EXTRA = "extra";
    public final static String EXTRA_VG_CALL = "VGCall";
    public final static String PRIORITY = "priority";
    /**
     * Codes for the priority column. The int field starts at 0, which equals PRIORITY_ALARM, so
     * DEFAULT_PRIORITY (-1) only applies when it is set explicitly.
     */
    public final static int DEFAULT_PRIORITY = -1;
    public final static int PRIORITY_ALARM = 0;
    public final static int PRIORITY_NOTIFICATION = 1;
    public final static int PRIORITY_IPC_BIND_CHANGE_NOTIFICATION = 2; //IPC绑定/解绑
    public final static int PRIORITY_FM_UPGRADE = 3;
    public final static int PRIORITY_VG_CALL = 4;
    public final static int PRIORITY_JKEZ_PUSH = 5;

    //获取消息的地方
    public final static String VIEWER_TYPE = "wayView";
    /**
     * Value for the wayView column; a new record holds 0 there until setWayView is called.
     */
    public final static int VIEWER_TYPE_PRO_APP = 1;

    /**
     * Primary key with autoGen false, so the caller must set jpushMsgId before saving; two records
     * with the same id share one key.
     */
    @Column(name = JPUSH_MSGID, isId = true, autoGen = false)
    String jpushMsgId;

    @Column(name = USER_NAME)
    String userName;

    @Column(name = USER_ID)
    String uid;

    @Column(name = DEV_TYPE)
    String devType;

    @Column(name =DEV_ID)
    String devId;

    @Column(name = CONTENT)
    String content;

    @Column(name = PRIORITY)
    int priority;

    @Column(name = TIME)
    long time;

    public int isDeleted = 0;

    public int isDisabled = 0; // 是否终止通知

    @Column(name = JPUSH_REGID)
    String jpushRegId;

    @Column(name = VIEWER_TYPE)
    int wayView;

    @Column(name = EXTRA)
    String extra;


    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getJpushMsgId() {
        return jpushMsgId;
    }

    public void setJpushMsgId(String jpushMsgId) {
        this.jpushMsgId = jpushMsgId;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getJpushRegId() {
        return jpushRegId;
    }

    public void setJpushRegId(String jpushRegId) {
        this.jpushRegId = jpushRegId;
    }

    public int getWayView() {
        return wayView;
    }

    public void setWayView(int wayView) {
        this.wayView = wayView;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
