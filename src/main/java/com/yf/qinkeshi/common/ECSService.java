/*
 * Client-side gateway to a remote web API. Each public static method packs its arguments into
 * named Param values and hands them to one shared WebServiceCall, along with a service-path name
 * and a method name taken from the constants below. The two portrait uploads use a map that also
 * holds a File. Objects passed in are turned into JSON first, mostly with the shared Gson, but
 * with JacksonUtil for the API-support and version payloads. Most methods return the String that
 * webservice gives back unchanged; one returns raw bytes, and the uploads return nothing and
 * report through a callback. No try/catch appears here, so anything the webservice calls throw
 * reaches the caller.
 */
package com.yf.qinkeshi.common;

import android.net.Uri;
import android.os.Build;

import com.google.gson.Gson;
import com.yf.qinkeshi.domain.UserDetail;
import com.yf.qinkeshi.iaparam.ECSParam;
import com.yf.qinkeshi.iaparam.UserAuthInfo;
import com.yf.qinkeshi.iaparam.UserRegistInfo;
import com.yf.qinkeshi.util.JacksonUtil;
import com.yf.qinkeshi.util.OkHttpClientManager;
import com.yf.qinkeshi.util.OkHttpClientManager.Param;
import com.yf.qinkeshi.util.VersionCode;
import com.yf.qinkeshi.util.WebServiceCall;

import java.io.File;
import java.util.HashMap;

/**
 * Every member is static, so callers use the class directly and no instance state exists between
 * calls.
 */
public class ECSService {

    /**
     * The first group of constants names service paths (user, cp, dev, sys, player) passed as the
     * first argument of each webservice call. The rest are method names passed as the second
     * argument. Their string values, not their Java names, are what gets sent, so renaming a value
     * changes the request.
     */
    private final static String USER_WEB_SERVICE = "userwebservice";
    private final static String AUTH_METHOD = "authenticate";
    private final static String USER_REG_METHOD = "userRegister";
    private final static String GET_CONCERN_PERSON_METHOD = "getConcernPerson";
    private final static String UPDATE_CONCERN_PERSON_METHOD = "updateConcernPerson";
    private final static String UPDATE_DEVICE_ATTACH_STATE_METHOD = "updateDeviceAttachState";
    private final static String GET_MANUFACT_DEVICE_METHOD = "getManufactDev";
    private final static String UPDATE_CONCERN_PERSON_PARAM_METHOD = "updateConcernPersonParam";
    private final static String UPDATE_USER_DETAIL = "updateUserDetail";
    private final static String GET_USERDETAIL = "getUserDetail";
    private final static String UPDATE_USER_PASSWORD = "updateUserPassword";
    private final static String UPDATE_DEVICE_METHOD = "updateDevice";
    private final static String GET_DEVICE_LIST_BY_TYPE_METHOD = "getDevListByType";
    private final static String GET_ALL_DEVICE_LIST_METHOD = "getAllDevInfoList";
    private final static String GET_DEV_ALARM_SETTING_METHOD = "getDevAlarmSetting";
    private final static String UPDATE_DEV_ALARM_SETTING_METHOD = "updateDevAlarmSetting";
    private final static String GET_CP_DEVICE_LIST_METHOD = "getUserCpDevList";
    private final static String GET_SLEEP_SIMPLE_REPORT_METHOD = "getSleepBriefReport";
    private final static String LOGIN = "login";
    private final static String LOGIN_WO_JPUSH_REGID = "loginWOJpushRegId";
    private final static String PUT_JPUSH_REGID = "putJpushRegId";
    private final static String IS_REGIST = "isRegisted";
    private final static String SMS_UPDATE_USER_PASSWORD = "SMSUpdateUserPassword";

    private final static String GET_GATEWAY_ATTACHED_DEVICE_LIST_METHOD = "getGatewayAttachedDevList";
    private final static String GET_GATEWAY_BIND_DEV_BY_TYPE_METHOD = "getGatewayBindDevByType";
    private final static String BIND_DEV_TO_GATEWAY_METHOD = "bindDevToGateway";
    private final static String GET_ALL_GATEWAY_INFO_LIST_METHOD = "getAllGatewayInfoList";
    private final static String GET_STB_LIST_BY_CPID_METHOD = "getSTBListByCpId";
    private final static String GET_STB_LIST_BY_CAMERAID_METHOD = "getSTBListByCameraId";
    private final static String PUT_PLAYER_CAMERA_METHOD = "putPlayerCamera";
    private final static String PUT_PLAYER_CP_METHOD = "putPlayerCp";
    private final static String GET_LATEST_SMB_PER_MINUTE_RECORD = "getLatestSmbPerMinuteRecord";
    private final static String GET_SMB_PER_MINUTE_RECORD = "getSmbPerMinuteRecord";
    private final static String PUT_NEAR_BLE_CP_HEALTH_DATA = "putNearBleCpHealthData";

    private final static String UPLOAD_THUMB = "uploadThumb";
    /**
     * Used by updateConcernPerson, getCpAttachedDev, updateConcernPersonParam and
     * uploadCpPortrait.
     */
    private final static String CP_WEB_SERVICE = "cpwebservice";

    private final static String SYS_WEB_SERVICE = "syswebservice";
    /**
     * Although declared next to SYS_WEB_SERVICE, these three method names are sent under
     * USER_WEB_SERVICE by the JPush methods below.
     */
    private final static String GET_JPUSH_MSG_LIST_METHOD = "getJPushMsgList";
    private final static String GET_UNREAD_JPUSH_MSG_COUNT_METHOD = "getUnreadJPushMsgCount";
    private final static String MARK_JPUSH_MSG_READ_TAG_METHOD = "markJPushMsgReadTag";

    private final static String GET_DEV_LATEST_DATA = "getDevLatestData";
    private final static String GET_DEV_DATA_LIST = "getDevDataList";
    private final static String GET_CP_DEV_HISTORY_DATA = "getCpDevHistoryData";

    //读取所给设备的已绑定人列表
    private final static String GET_CP_ATTACHED_DEV_METHOD = "getCpAttachedDev";
    private final static String GET_PLAYER_IOTC_KEY = "getPlayerIotcKey";

    /**
     * The constant's name and its value differ. The value getDevSetting is what is sent, and only
     * the getDevSetting method uses it.
     */
    private final static String GET_PHONE_NUMBER = "getDevSetting";
    private final static String ADD_PHONE_NUMBER = "addPhoneNumber";
    private final static String GET_VG_P2P_KEY = "getVGP2pKey";
    private final static String DEV_WEB_SERVICE = "devicewebservice";

    private final static String GET_CALL_UPGRADE_INFO_LIST = "getCallUpgradeInfoList";
    private final static String GET_DEV_UPGRADE_INFO_LIST = "getDevUpgradeInfoList";
    private final static String GET_CONTRACT = "getContract";
    private final static String IS_SUPPORTAPI = "isSupportedAPI";

    private final static String GET_TOKEN = "getToken";
    private final static String SUBMIT_FEEDBACK = "submitFeedback";

    private final static String GET_APK_LATES_INFO = "getApkLatestInfo";
    private final static String SESSDIONID_IS_EXPIRED = "sessionIsExpired";

    /**
     * One WebServiceCall shared by every request. It is built in the static block from MyApp.app,
     * so MyApp.app must already hold the application when this class is first touched.
     */
    static WebServiceCall webservice;

    private final static String USER_LOG_OUT_METHOD = "userLogOut";
    private final static String GET_SMB_DEV_CONNECT_STATE = "getSmbDevConnectStatus";
    private final static String SYNC_USER_DATA = "syncUserData";

    /**
     * Key under which every session-bearing Param sends the session id. uploadUserPortrait writes
     * the same text as a literal instead of using this constant.
     */
    private final static String SESSION_ID = "sessionId";

    private final static String PLAYER_WEB_SERVICE = "playerwebservice";

    /**
     * Shared Gson used by every method that serializes a parameter object, except the two that use
     * JacksonUtil.
     */
    static Gson _gson;

    static {
        // Runs once, at class initialization. If ObjPools.getGson or the WebServiceCall
        // constructor throws, the class fails to initialize and every later use of ECSService
        // fails as well.
        _gson = ObjPools.getGson();
        webservice = new WebServiceCall(MyApp.app);
    }

    /**
     * Takes only the session id and posts it to the device service. The reply string is returned
     * as is.
     */
    public static String getDevUpgradeInfoList(String sessionId) {
        Param psessionId = new Param(SESSION_ID, sessionId);

        return webservice.POSTSYNC(DEV_WEB_SERVICE, GET_DEV_UPGRADE_INFO_LIST, psessionId);
    }


    /**
     * Same shape as getDevUpgradeInfoList, differing only in the method name sent.
     */
    public static String getCallUpgradeInfoList(String sessionId) {
        Param psessionId = new Param(SESSION_ID, sessionId);
        return webservice.POSTSYNC(DEV_WEB_SERVICE, GET_CALL_UPGRADE_INFO_LIST, psessionId);
    }

    /**
     * Posted to the user service with only the session id. Any count in the reply is left for the
     * caller to parse.
     */
    public static String getUnreadJPushMsgCount(String sessionId) {
        Param psessionId = new Param(SESSION_ID, sessionId);
        return webservice.POSTSYNC(USER_WEB_SERVICE, GET_UNREAD_JPUSH_MSG_COUNT_METHOD, psessionId);
    }

    /**
     * Without a message id, only the session id is sent. The overload below adds one.
     */
    public static String getJPushMsgList(String sessionId) {
        Param psessionId = new Param(SESSION_ID, sessionId);
        return webservice.POSTSYNC(USER_WEB_SERVICE, GET_JPUSH_MSG_LIST_METHOD, psessionId);
    }

    /**
     * Same method name as the single-argument form, with an extra jpushMsgId Param appended after
     * the session.
     */
    public static String getJPushMsgList(String sessionId, String jpushMsgId) {
        Param psessionId = new Param(SESSION_ID, sessionId);
        Param pjpushMsgId = new Param("jpushMsgId", jpushMsgId);
        return webservice.POSTSYNC(USER_WEB_SERVICE, GET_JPUSH_MSG_LIST_METHOD, psessionId, pjpushMsgId);
    }

    /**
     * markJPushMsgJson must already be serialized by the caller. It is forwarded unchanged under
     * the same key name.
     */
    public static String markJPushMsgHaveRead(String sessionId, String markJPushMsgJson) {
        Param psessionId = new Param(SESSION_ID, sessionId);
        Param p = new Param("markJPushMsgJson", markJPushMsgJson);
        return webservice.POSTSYNC(USER_WEB_SERVICE, MARK_JPUSH_MSG_READ_TAG_METHOD, psessionId, p);
    }

    /**
     * Sends no separate session id; only the Gson form of spc goes out, under the key
     * setDeviceToConcernPerson.
     */
    public static String updateDeviceAttachState(ECSParam.SetDeviceToConcernPerson spc) {
        String json = _gson.toJson(spc);
        Param p = new Param("setDeviceToConcernPerson", json);
        return webservice.POSTSYNC(DEV_WEB_SERVICE, UPDATE_DEVICE_ATTACH_STATE_METHOD, p);
    }

    /**
     * The auth object is serialized with Gson and sent alone under userJson, with no session.
     */
    public static String authenticate(UserAuthInfo uai) {
        String json = _gson.toJson(uai);
        Param p = new Param("userJson", json);
        return webservice.POSTSYNC(USER_WEB_SERVICE, AUTH_METHOD, p);
    }

    /**
     * Both objects are serialized separately and sent as two Params. The user JSON goes under the
     * key spelled exactly userJosn, which is the text that goes out.
     */
    public static String register(UserRegistInfo uri, ECSParam.SmsVerify smsVerify) {
        String userJosn = _gson.toJson(uri);
        String smsJsonData = _gson.toJson(smsVerify);
        Param puserjson = new Param("userJosn", userJosn);
        Param psmsjson = new Param("smsVerifyJson", smsJsonData);
        return webservice.POSTSYNC(USER_WEB_SERVICE, USER_REG_METHOD, puserjson, psmsjson);
    }

    /**
     * Posted to the user service rather than the cp service, with just the session id.
     */
    public static String getConcernPerson(String sessionId) {
        Param p = new Param(SESSION_ID, sessionId);
        return webservice.POSTSYNC(USER_WEB_SERVICE, GET_CONCERN_PERSON_METHOD, p);
    }

    /**
     * Goes to the cp service. Like updateDeviceAttachState, it carries no separate session Param,
     * only the serialized object.
     */
    public static String updateConcernPerson(ECSParam.SetUserConcernPerson json) {
        String jsonStr = _gson.toJson(json);
        Param p = new Param("setUserConcernPersonJson", jsonStr);
        return webservice.POSTSYNC(CP_WEB_SERVICE, UPDATE_CONCERN_PERSON_METHOD, p);
    }

    //读取所给设备的已绑定人列表
    public static String getCpAttachedDev(ECSParam.GetCpAttachedDev json) {
        // The Param key is the same text as the method name.
        String jsonStr = _gson.toJson(json);
        Param p = new Param("getCpAttachedDev", jsonStr);
        return webservice.POSTSYNC(CP_WEB_SERVICE, GET_CP_ATTACHED_DEV_METHOD, p);
    }


    //更新人员属性
    public static String updateConcernPersonParam(String sessionId, String personId, String paramname, String param) {
        // Generic single-attribute update. paramName selects the attribute and param carries its
        // new value, both as plain strings, so any conversion of the value is up to the caller.
        Param p1 = new Param(SESSION_ID, sessionId);
        Param p2 = new Param("cpId", personId);
        Param p3 = new Param("paramName", paramname);
        Param p4 = new Param("param", param);
        return webservice.POSTSYNC(CP_WEB_SERVICE, UPDATE_CONCERN_PERSON_PARAM_METHOD, p1, p2, p3, p4);
    }

    /**
     * 获取最新版本更新内容
     *
     * @param name
     * @return
     */
    public static String getLaestVerion(String name) {
        // Needs no session. Only the app name is sent to the sys service.
        Param p = new Param("appName", name);
        return webservice.POSTSYNC(SYS_WEB_SERVICE, GET_APK_LATES_INFO, p);
    }

    /**
     * 获取IOTC P2P的KEY
     *
     * @param iotcId
     * @param iotcPwd
     * @return
     */
    public static String getPlayerIotcKey(String iotcId, String iotcPwd) {
        // The IOTC id and password are sent under the keys playerId and password to the player
        // service, with no session.
        Param p1 = new Param("playerId", iotcId);
        Param p2 = new Param("password", iotcPwd);
        return webservice.POSTSYNC(PLAYER_WEB_SERVICE, GET_PLAYER_IOTC_KEY, p1, p2);
    }

    /**
     * 更新用户信息
     *
     * @param ud
     * @param sessionId
     * @return
     */
    public static String updateUserDetail(UserDetail ud, String sessionId) {
        // Params are passed in the order user detail, then session. This is the reverse of most
        // methods, which put the session first.
        String s = _gson.toJson(ud);
        Param p = new Param("userDetailJson", s);
        Param session = new Param(SESSION_ID, sessionId);
        return webservice.POSTSYNC(USER_WEB_SERVICE, UPDATE_USER_DETAIL, p, session);
    }

    /**
     * devJson is forwarded as given; unlike updateDeviceAttachState, nothing is serialized here.
     */
    public static String updateDevice(String sessionId, String devJson) {
        Param sess = new Param(SESSION_ID, sessionId);
        Param dev = new Param("devJson", devJson);
        return webservice.POSTSYNC(DEV_WEB_SERVICE, UPDATE_DEVICE_METHOD, sess, dev);
    }

    /**
     * 获取用户登录的详细信息
     *
     * @param sessionId
     * @return
     */
    public static String getUserDetail(String sessionId) {
        // Only the session id is sent. The reply string is not parsed into a UserDetail here.
        Param psessionId = new Param(SESSION_ID, sessionId);
        return webservice.POSTSYNC(USER_WEB_SERVICE, GET_USERDETAIL, psessionId);
    }


    /**
     * 用户拥有的所有设备
     * @param sessionId
     * @return
     */
    public static String getAllDevInfoList(String sessionId) {
        // Posted to the device service with the session as the only Param.
        Param p = new Param(SESSION_ID, sessionId);
        return webservice.POSTSYNC(DEV_WEB_SERVICE, GET_ALL_DEVICE_LIST_METHOD, p);
    }

    /**
     * 获取所有网关设备
     * @param sessionId
     * @return
     */
    public static String getAllGatewayInfoList(String sessionId) {
        // Same shape as getAllDevInfoList, differing only in the method name.
        Param p = new Param(SESSION_ID, sessionId);
        return webservice.POSTSYNC(DEV_WEB_SERVICE, GET_ALL_GATEWAY_INFO_LIST_METHOD, p);
    }

    /**
     * 获取某种类型的设备列表
     * @param type
     * @return
     */
    public static String getDevListByType(String type) {
        // Sends no session. The type string goes under the key getListByType.
        Param ptype = new Param("getListByType", type);
        return webservice.POSTSYNC(DEV_WEB_SERVICE, GET_DEVICE_LIST_BY_TYPE_METHOD, ptype);
    }
    
    
    /**
     * 获取单个摄像头的连接信息
     * @param sessionId
     * @param camId
     * @return
     */
    public static String getVGP2pKey(String sessionId, String camId) {
        // The camera id is sent under the generic key devId.
        Param s = new Param(SESSION_ID, sessionId);
        Param c = new Param("devId", camId);
        return webservice.POSTSYNC(DEV_WEB_SERVICE,GET_VG_P2P_KEY, s, c);
    }
    /**
     * 获取相同型号的设备的生产厂商信息
     * @param dev
     * @return
     */
    public static String getManufactDev(ECSParam.GetDev dev) {
        // The GetDev object is serialized with Gson and sent under getDev, with no session.
        String json = _gson.toJson(dev);
        Param p = new Param("getDev", json);
        return webservice.POSTSYNC(DEV_WEB_SERVICE, GET_MANUFACT_DEVICE_METHOD, p);
    }

    /**
     * 获取网关下属的所有设备列表
     * @param gatewayId
     * @return
     */
    public static String getGatewayAttachedDevList(String gatewayId) {
        // No session. The gateway id goes under a key identical to the method name.
        Param p = new Param("getGatewayAttachedDevList", gatewayId);
        return webservice.POSTSYNC(DEV_WEB_SERVICE, GET_GATEWAY_ATTACHED_DEVICE_LIST_METHOD, p);
    }

    /**
     * 获取网关下属的某个类型的设备列表
     * @param sessionId
     * @param gatewayId
     * @param devType
     * @return
     */
    public static String getGatewayBindDevByType(String sessionId, String gatewayId, String devType) {
        // The gateway id is sent under the key ipcId, not gatewayId.
        Param s = new Param(SESSION_ID, sessionId);
        Param g = new Param("ipcId", gatewayId);
        Param t = new Param("devType", devType);
        return webservice.POSTSYNC(DEV_WEB_SERVICE, GET_GATEWAY_BIND_DEV_BY_TYPE_METHOD, s, g, t);
    }

    /**
     * 绑定设备到网关
     * @param sessionId
     * @param pd
     * @return
     */
    public static String bindDevToGateway(String sessionId, String pd) {
        // pd is expected to be JSON already. It goes out unchanged under bindDevToGatewayJson.
        Param s = new Param(SESSION_ID, sessionId);
        Param p = new Param("bindDevToGatewayJson", pd);
        return webservice.POSTSYNC(DEV_WEB_SERVICE, BIND_DEV_TO_GATEWAY_METHOD, s, p);
    }

    /**
     * 上传蓝牙手环检测到的血糖、血压、的检测数据
     * @param sessionId
     * @param json
     * @return
     */
    public static String putNearBleCpHealthData(String sessionId, String json) {
        // json is forwarded as given under dataJson, after the session Param.
        Param s = new Param(SESSION_ID, sessionId);
        Param p = new Param("dataJson", json);
        return webservice.POSTSYNC(DEV_WEB_SERVICE, PUT_NEAR_BLE_CP_HEALTH_DATA, s, p);
    }

    /**
     * 获取某个设备的报警参数
     * @param sessionId
     * @param type
     * @param devId
     * @return
     */
    public static String getDevAlarmSetting(String sessionId, String type, String devId) {
        // Three Params in the order session, devType, devId.
        Param s = new Param(SESSION_ID, sessionId);
        Param t = new Param("devType", type);
        Param d = new Param("devId", devId);
        return webservice.POSTSYNC(DEV_WEB_SERVICE, GET_DEV_ALARM_SETTING_METHOD, s, t, d);
    }

    /**
     * 更新CP报警参数
     * @param sessionId
     * @param pd
     * @return
     */
    public static String updateDevAlarmSetting(String sessionId, String pd) {
        // pd is forwarded unchanged as updateDevAlarmSettingJson.
        Param s = new Param(SESSION_ID, sessionId);
        Param p = new Param("updateDevAlarmSettingJson", pd);
        return webservice.POSTSYNC(DEV_WEB_SERVICE, UPDATE_DEV_ALARM_SETTING_METHOD, s, p);
    }

    /**
     * 获取睡眠分析的简要报告
     * @param sessionId
     * @param uid
     * @param pd
     * @return
     */
    public static String getSleepBriefReport(String sessionId, String uid, String pd) {
        // uid is sent under the key cid. Params go out in the order session, report JSON, cid.
        Param s = new Param(SESSION_ID, sessionId);
        Param p = new Param("getSleepBriefReportJson", pd);
        Param u = new Param("cid", uid);
        return webservice.POSTSYNC(DEV_WEB_SERVICE, GET_SLEEP_SIMPLE_REPORT_METHOD, s, p, u);
    }

    /**
     * 获取自己的所有成员信息
     * @param sessionId
     * @return
     */
    public static String getUserCpDevList(String sessionId) {
        // Despite the device-list name, this posts to the user service.
        Param s = new Param(SESSION_ID, sessionId);
        return webservice.POSTSYNC(USER_WEB_SERVICE, GET_CP_DEVICE_LIST_METHOD, s);
    }

    /**
     * 更新CP信息
     * @param sessionId
     * @param sJson
     * @return
     */
    public static String putPlayerCp(String sessionId, String sJson) {
        // sJson goes to the player service unchanged under playerCpOperJson.
        Param s = new Param(SESSION_ID, sessionId);
        Param p = new Param("playerCpOperJson", sJson);
        return webservice.POSTSYNC(PLAYER_WEB_SERVICE, PUT_PLAYER_CP_METHOD, s, p);
    }

    /**
     * 更新摄像头信息
     * @param sessionId
     * @param sJson
     * @return
     */
    public static String putPlayerCamera(String sessionId, String sJson) {
        // Mirrors putPlayerCp, with the key playerCameraOperJson and its own method name.
        Param s = new Param(SESSION_ID, sessionId);
        Param p = new Param("playerCameraOperJson", sJson);
        return webservice.POSTSYNC(PLAYER_WEB_SERVICE, PUT_PLAYER_CAMERA_METHOD, s, p);
    }

    /**
     * 获取CP所拥有的摄像头信息
     * @param sessionId
     * @param cpId
     * @return
     */
    public static String getSTBListByCpId(String sessionId, String cpId) {
        // The cp id is sent under cpId to the player service.
        Param s = new Param(SESSION_ID, sessionId);
        Param p = new Param("cpId", cpId);
        return webservice.POSTSYNC(PLAYER_WEB_SERVICE, GET_STB_LIST_BY_CPID_METHOD, s, p);
    }

    /**
     * The playerId argument is sent under the key cameraId.
     */
    public static String getSTBListByCameraId(String sessionId, String playerId) {
        Param s = new Param(SESSION_ID, sessionId);
        Param p = new Param("cameraId", playerId);
        return webservice.POSTSYNC(PLAYER_WEB_SERVICE, GET_STB_LIST_BY_CAMERAID_METHOD, s, p);
    }

    /**
     * 获取设备的最新数据，比如体温
     * @param sessionId
     * @param devId
     * @param date1
     * @param date2
     * @return
     */
    public static String getDevLatestData(String sessionId, String devId, String date1, String date2) {
        // devId is sent under the key cpId. date1 and date2 become startTime and endTime, in that
        // order.
        Param s = new Param(SESSION_ID, sessionId);
        Param d = new Param("cpId", devId);
        Param da1 = new Param("startTime", date1);
        Param da2 = new Param("endTime", date2);
        return webservice.POSTSYNC(DEV_WEB_SERVICE, GET_DEV_LATEST_DATA, s, d, da1, da2);
    }

    /**
     * 获取fos和服药记录
     * @param sessionId
     * @param cpId
     * @return
     */
    public static String getDevDataList(String sessionId, String cpId) {
        Param s = new Param(SESSION_ID, sessionId);
        Param d = new Param("devId", cpId);
        //这是通过名字区别device和cp。 devId是设备ID，cpId是CPID。 这个接口使用设备ID
        return webservice.POSTSYNC(DEV_WEB_SERVICE, GET_DEV_DATA_LIST, s, d);
    }
    
    

    /**
     * json is sent unchanged under getCpDevHistoryDataReq.
     */
    public static String getCpDevHistoryData(String sessionId, String json) {
        Param s = new Param(SESSION_ID, sessionId);
        Param p = new Param("getCpDevHistoryDataReq", json);
        return webservice.POSTSYNC(DEV_WEB_SERVICE, GET_CP_DEV_HISTORY_DATA, s, p);
        
    }


    /**
     * 更新用户密码
     * @param oldUai
     * @param newUai
     * @param sessionId
     * @return
     */
    public static String updateUserPassword(UserAuthInfo oldUai, UserAuthInfo newUai, String sessionId) {
        // Both old and new credentials are serialized with Gson. They go out before the session
        // Param, in the order old, new, session.
        String oldJson = _gson.toJson(oldUai);
        String newJson = _gson.toJson(newUai);
        Param oldObj = new Param("userAuthInfoJson", oldJson);
        Param newObj = new Param("newUserAuthInfoJson", newJson);
        Param session = new Param(SESSION_ID, sessionId);
        return webservice.POSTSYNC(USER_WEB_SERVICE, UPDATE_USER_PASSWORD, oldObj, newObj, session);
    }

    /**
     * Carries no session. The user auth object and the SMS verification object are serialized and
     * sent as a pair.
     */
    public static String SMSUpdateUserPassword(UserAuthInfo smsChecked, ECSParam.SmsVerify verify) {
        String oldJson = _gson.toJson(smsChecked);
        String newJson = _gson.toJson(verify);
        Param oldObj = new Param("userAuthInfoJson", oldJson);
        Param newObj = new Param("smsVerifyJson", newJson);
        return webservice.POSTSYNC(USER_WEB_SERVICE, SMS_UPDATE_USER_PASSWORD, oldObj, newObj);
    }

    /**
     * 获取设备token
     * @param mac
     * @return
     */
    public static String getToken(String mac) {
        // The MAC string goes under proMacAddr to the user service, with no session.
        Param p = new Param("proMacAddr", mac);
        return webservice.POSTSYNC(USER_WEB_SERVICE, GET_TOKEN, p);
    }

    /**
     * 判断用户名是否存在
     * @param userName
     * @return
     */
    public static String isRegisted(String userName) {
        // The only GET besides getContract. The user name is appended as a query string, and
        // Uri.encode escapes it so reserved characters cannot break the query; for example, "a
        // b&c" becomes ?userName=a%20b%26c.
        return webservice.GETSYNC(USER_WEB_SERVICE, IS_REGIST, "?userName=" + Uri.encode(userName));
    }

    /**
     * 获取最新协议
     * @return
     */
    public static String getContract() {
        // The query string is fixed, so every call asks for the same language and platform values.
        return webservice.GETSYNC(SYS_WEB_SERVICE, GET_CONTRACT, "?language=CN&platform=Android");
    }


    /**
     * 判断接口是否支持
     * @param o
     * @return
     */
    public static String isSupportCheckAPI(ECSParam.ApiSupportCheck o) {
        // Serialized with JacksonUtil rather than the shared Gson, so field naming follows
        // Jackson's rules for this object.
        String json = JacksonUtil.obj2Json(o);
        Param p = new Param("apiSupportCheckJson", json);
        return webservice.POSTSYNC(SYS_WEB_SERVICE, IS_SUPPORTAPI, p);
    }

    /**
     * 判断sessionid是否已过期
     * @param sessionId
     * @return
     */
    public static String sessionIsExpired(String sessionId) {
        // Sends the session id alone. Interpreting the reply is left to the caller.
        Param p = new Param(SESSION_ID, sessionId);
        return webservice.POSTSYNC(USER_WEB_SERVICE, SESSDIONID_IS_EXPIRED, p);
    }

    /**
     * 登出接口
     * @param sessionId
     * @param jpushRegId
     * @return
     */
    public static String userLogOut(String sessionId, String jpushRegId) {
        // Both the session and the JPush registration id are sent together in one request.
        Param sess = new Param(SESSION_ID, sessionId);
        Param id = new Param("jpushRegId", jpushRegId);
        return webservice.POSTSYNC(USER_WEB_SERVICE, USER_LOG_OUT_METHOD, sess, id);
    }

    /**
     * 获取蓝牙setting盒的连接状态
     * @param sessionId
     * @param devId
     * @return
     */
    public static String getSmbDevConnectStatus(String sessionId, String devId) {
        // The device id goes under devId to the device service.
        Param sess = new Param(SESSION_ID, sessionId);
        Param id = new Param("devId", devId);
        return webservice.POSTSYNC(DEV_WEB_SERVICE, GET_SMB_DEV_CONNECT_STATE, sess, id);
    }

    /**
     * 获取最近一次的体征数据
     * @param sessionId
     * @param devId 这里用的设备id，不是用户名等信息
     * @return
     */
    public static String getLatestSmbPerMinuteRecord(String sessionId, String devId) {
        // Same Params as getSmbDevConnectStatus, differing only in the method name.
        Param sess = new Param(SESSION_ID, sessionId);
        Param id = new Param("devId", devId);
        return webservice.POSTSYNC(DEV_WEB_SERVICE, GET_LATEST_SMB_PER_MINUTE_RECORD, sess, id);
    }

    /**
     * 获取一段时间的体征数据
     * @param sessionId
     * @param devId 设备id，不是用户名
     * @param smb_id 开始时间
     * @param st 结束时间
     * @return
     */
    public static String getSmbPerMinuteRecord(String sessionId, String devId, String smb_id, String st) {
        // The local names do not match the keys: smb_id is sent as startTime and st as endTime.
        // Callers must pass start before end.
        Param sess = new Param(SESSION_ID, sessionId);
        Param smb = new Param("devId", devId);
        Param id = new Param("startTime", smb_id);
        Param startTime = new Param("endTime", st);
        return webservice.POSTSYNC(DEV_WEB_SERVICE, GET_SMB_PER_MINUTE_RECORD, sess, smb, id, startTime);
    }

    /**
     * 获取某一段时间的体征数据
     * @param sessionId
     * @param devId 设备id，不是用户名
     * @param d1
     * @param d2
     * @param cid
     * @return
     */
    public static byte[] getNewSmbPerMinuteRecord(String sessionId, String devId, String d1, String d2, String cid) {
        // The only call that returns bytes, through POSTSYNC_BYTES. The method name is an inline
        // literal, not a constant. It also attaches getVersionInfo's JSON under
        // apiSupportCheckJson, so the client platform and version ride along with every request.
        Param sess = new Param(SESSION_ID, sessionId);
        Param smb = new Param("devId", devId);
        Param id = new Param("startTime", d1);
        Param startTime = new Param("endTime", d2);
        Param h = new Param("apiSupportCheckJson", getVersionInfo());
        Param cidp = new Param("cid", cid);
        return webservice.POSTSYNC_BYTES(DEV_WEB_SERVICE, "getNewSmbPerMinuteRecord", sess, smb, id, startTime, h, cidp);
    }

    /**
     * 通过用户名，同步用户信息
     * @param s
     * @param name
     * @return
     */
    public static String syncUserData(String s, String name) {
        // s is the session id and name is sent as userName.
        Param sess = new Param(SESSION_ID, s);
        Param id = new Param("userName", name);
        return webservice.POSTSYNC(USER_WEB_SERVICE, SYNC_USER_DATA, sess, id);
    }

    /**
     * 登录接口
     * @param li
     * @return
     */
    public static String login(UserAuthInfo.LoginInfo li) {
        // The LoginInfo object is serialized with Gson and sent alone under authInfoJson.
        String json = _gson.toJson(li);
        Param s = new Param("authInfoJson", json);
        return webservice.POSTSYNC(USER_WEB_SERVICE, LOGIN, s);
    }

    /**
     * Same payload and key as login; only the method name sent differs.
     */
    public static String loginWOJpushRegId(UserAuthInfo.LoginInfo li) {
        String json = _gson.toJson(li);
        Param s = new Param("authInfoJson", json);
        return webservice.POSTSYNC(USER_WEB_SERVICE, LOGIN_WO_JPUSH_REGID, s);
    }

    /**
     * 根据sessionId，推送reg
     * @param sessionId
     * @param regId
     * @return
     */
    public static String putJpushRegId(String sessionId, String regId) {
        // Pairs a session with a JPush registration id; userLogOut sends the same two keys.
        Param s = new Param(SESSION_ID, sessionId);
        Param id = new Param("jpushRegId", regId);
        return webservice.POSTSYNC(USER_WEB_SERVICE, PUT_JPUSH_REGID, s, id);
    }


    /**
     * The map holds Object values so it can mix the session string and the File. The result
     * arrives only through the callback, since this method returns nothing.
     */
    public static void uploadUserPortrait(String sessionid, File f, OkHttpClientManager.UploadFileCallBack called) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("sessionId", sessionid);
        params.put("fileUpload", f);
        webservice.upLoadFile(USER_WEB_SERVICE, UPLOAD_THUMB, params, called);
    }


    /**
     * Uses the same uploadThumb method name as uploadUserPortrait, but on the cp service, with an
     * extra cpId entry.
     */
    public static void uploadCpPortrait(String sessionId, String cpId, File f, OkHttpClientManager.UploadFileCallBack called) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(SESSION_ID, sessionId);
        params.put("cpId", cpId);
        params.put("fileUpload", f);
        webservice.upLoadFile(CP_WEB_SERVICE, UPLOAD_THUMB, params, called);
    }

    /**
     * Four string Params in the order session, contentType, suggestion, feedbackId.
     */
    public static String submitFeedback(String sessionId, String contentType, String suggestion, String feedbackId) {
        Param s = new Param(SESSION_ID, sessionId);
        Param contents = new Param("contentType", contentType);
        Param sugg = new Param("suggestion", suggestion);
        Param fbid = new Param("feedbackId", feedbackId);
        return webservice.POSTSYNC(USER_WEB_SERVICE, SUBMIT_FEEDBACK, s, contents, sugg, fbid);
    }

    /**
     * 获取客户端版本信息
     * @return
     */
    public static String getVersionInfo() {
        // Builds a fresh ApiSupportCheck on each call. The platform version is the SDK level as
        // text (SDK_INT 30 gives "30"), and the client version is read from MyApp.app. The result
        // is Jackson JSON, matching how isSupportCheckAPI serializes the same type.
        ECSParam.ApiSupportCheck check = new ECSParam.ApiSupportCheck();
        check.setPlatform("android");
        check.setPlatformVer(String.valueOf(Build.VERSION.SDK_INT));
        check.setClientType("qinkeshi_pro");
        check.setClientVer(VersionCode.getVerName(MyApp.app));
        String json = JacksonUtil.obj2Json(check);
        return json;
    }


    /**
     * The method name is an inline literal. date is forwarded as given, with no formatting here.
     */
    public static String getDayReportByDevIdDate(String sessionId, String devId, String date) {
        Param s = new Param(SESSION_ID, sessionId);
        Param c = new Param("devId", devId);
        Param d = new Param("date", date);
        return webservice.POSTSYNC(DEV_WEB_SERVICE, "getDayReportByDevIdDate", s, c, d);
    }


    /**
     * The method name is an inline literal. Params go out as session, devId, startTime, endTime,
     * then cid last.
     */
    public static String getStatisticsReportByDevId(String sessionId, String cid, String devId, String startTime, String endTime) {
        Param s = new Param(SESSION_ID, sessionId);
        Param id = new Param("devId", devId);
        Param st = new Param("startTime", startTime);
        Param ed = new Param("endTime", endTime);
        Param cidp = new Param("cid", cid);
        return webservice.POSTSYNC(DEV_WEB_SERVICE, "getStatisticsReportByDevId", s, id, st, ed, cidp);
    }


    /**
     * 设置设备电话号码
     * @param sessionId
     * @param devId
     * @param phonenum1
     * @param phonenum2
     * @param phonenum3
     * @param phonenum4
     * @param phonenum5
     * @param volume
     * @return
     */
    public static String setDevPhoneNum(String sessionId, String devId, String phonenum1, String phonenum2, String phonenum3, String phonenum4, String phonenum5, String volume) {
        // Sends eight Params: session, device id, number1 to number5 in argument order, then
        // volume. It posts to the method addPhoneNumber.
        Param s = new Param(SESSION_ID, sessionId);
        Param j = new Param("devId", devId);
        Param p1 = new Param("number1", phonenum1);
        Param p2 = new Param("number2", phonenum2);
        Param p3 = new Param("number3", phonenum3);
        Param p4 = new Param("number4", phonenum4);
        Param p5 = new Param("number5", phonenum5);
        Param v = new Param("volume", volume);
        return webservice.POSTSYNC(DEV_WEB_SERVICE, ADD_PHONE_NUMBER, s, j, p1, p2, p3, p4, p5, v);
    }

    /**
     * 获取电话号码
     * @param sessionId
     * @param devId
     * @return
     */
    public static String getDevSetting(String sessionId, String devId) {
        // Reads back through the constant whose value is getDevSetting, with the device id under
        // devId.
        Param s = new Param(SESSION_ID, sessionId);
        Param p = new Param("devId", devId);
        return webservice.POSTSYNC(DEV_WEB_SERVICE, GET_PHONE_NUMBER, s, p);
    }


}
