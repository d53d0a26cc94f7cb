/*
 * Turns each server operation into one request: every public method picks a service name (userws,
 * devicews, devicewebservice, cpws, sysws, playerwebservice and a few literals) and an operation
 * name, then packs its arguments as named OkHttpClientManager.Param form fields or a hand-built
 * query string. The request goes to the one shared WebServiceCall, and the reply comes back
 * unparsed, so callers decode it. Object arguments become JSON through the shared Gson, except the
 * API-support check, which uses JacksonUtil. One method returns raw bytes, and the two portrait
 * uploads return nothing because their result arrives through a callback. The only state is the
 * two static fields set up at class load; many calls also need a sessionId that the caller already
 * holds.
 */
package com.yf.qinkeshi.common;

import android.net.Uri;
import android.os.Build;

import com.google.gson.Gson;
import com.yf.qinkeshi.domain.UserDetail;
import com.yf.qinkeshi.iaparam.ECSParam;
import com.yf.qinkeshi.iaparam.UserAuthInfo;
import com.yf.qinkeshi.util.CollectionUtils;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.JacksonUtil;
import com.yf.qinkeshi.util.OkHttpClientManager;
import com.yf.qinkeshi.util.VersionCode;
import com.yf.qinkeshi.util.WebServiceCall;

import java.io.File;
import java.util.HashMap;

public class ECSService2 {
	/**
	 * The Gson instance from ObjPools is shared by the Gson-based serializations here
	 * (authenticate, login, register, updateUserDetail, updateConcernPerson and the object
	 * overload of updateDeviceAttachState). getVersionInfo and isSupportCheckAPI use JacksonUtil
	 * instead, so their JSON text follows that library's rules rather than Gson's.
	 */
	static Gson _gson = ObjPools.getGson();
	/**
	 * This single WebServiceCall is built once, during class initialization, from whatever
	 * MyApp.app holds at that moment; later changes to MyApp.app are never seen by it. The class
	 * should therefore first be touched only after that field is assigned. Every request in this
	 * class goes through this one instance.
	 */
	static WebServiceCall webservice =  new WebServiceCall(MyApp.app);

	/**
	 * DEVICE_SERVICE ("devicews") and DEVICE_WEB_SERVICE / DEV_WEB_SERVICE ("devicewebservice")
	 * name different services. Methods below pick one or the other, so when copying a call between
	 * groups, check which constant it uses.
	 */
	public static final String DEVICE_SERVICE = "devicews";
	public static final String UPDATE_DEVICE = "updateDevice";

	// 获取可升级设备列表
	private static final String DEVICE_WEB_SERVICE = "devicewebservice";
	/**
	 * The method reads DEV_WEB_SERVICE, which is declared far below; Java lets method bodies use
	 * static fields declared later in the class. DEV_WEB_SERVICE and DEVICE_WEB_SERVICE hold the
	 * same text.
	 */
	private static final String GET_DEV_UPGRADE_INFO_LIST = "getDevUpgradeInfoList";
	/**
	 * Posts the session id as its only form field and returns the reply string exactly as POSTSYNC
	 * gives it; this method adds no parsing and no null check.
	 */
	public static String getDevUpgradeInfoList(String sessionId){
		String func = GET_DEV_UPGRADE_INFO_LIST;

		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);


		String  ret = webservice.POSTSYNC(DEV_WEB_SERVICE, func,new OkHttpClientManager.Param[]{sessionIdParam});

		return ret;
	}

	// 获取未读通知消息数量
	private static final String USER_WEB_SERVICE = "userws";
	private static final String GET_UNREAD_JPUSH_MSG_COUNT_METHOD = "getUnreadJPushMsgCount";
	/**
	 * No validation happens here: a null sessionId is wrapped in the Param unchanged, and whatever
	 * the service answers is handed straight back.
	 */
	public static String getUnreadJPushMsgCount(String sessionId){

		String func = GET_UNREAD_JPUSH_MSG_COUNT_METHOD;

		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);


		return webservice.POSTSYNC(USER_WEB_SERVICE,
				func,new OkHttpClientManager.Param[]{sessionIdParam});
	}

	// 获取通知消息（第一页）
	private static final String GET_JPUSH_MSG_LIST_METHOD = "getJPushMsgList";
	/**
	 * First-page form: it sends no cursor field. The overload below adds one, and both share the
	 * operation name getJPushMsgList.
	 */
	public static String getJPushMsgList(String sessionId){

		String func = GET_JPUSH_MSG_LIST_METHOD;
		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);

		return webservice.POSTSYNC(USER_WEB_SERVICE, func,new OkHttpClientManager.Param[]{sessionIdParam});
	}
	// 获取通知消息（下一页）
	public static String getJPushMsgList(String sessionId, String lastMsgId){

		// For paging, the last message id already held goes out under the key jpushMsgId, the same
		// key deleteByJPushMsgId uses to name a single message.
		String func = GET_JPUSH_MSG_LIST_METHOD;
		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		OkHttpClientManager.Param lastMsgIdParam = new OkHttpClientManager.Param("jpushMsgId", lastMsgId);

		return webservice.POSTSYNC(USER_WEB_SERVICE,func,new OkHttpClientManager.Param[]{sessionIdParam, lastMsgIdParam});
	}

	// 搜索消息列表
	private static final String SEARCH_JPUSH_MSG_LIST_METHOD = "searchJPushMsgList.json";
	public static String searchJPushMsgList(String sessionId,
											String lastMsgTimeStamp,
											String searchToken,
											String searchPrioritys){
		// A null cursor or token is replaced with an empty string, so the lastMsgTimeStamp and
		// searchToken fields are always present in the form.
		if(lastMsgTimeStamp == null){
			lastMsgTimeStamp = "";
		}

		if(searchToken == null){
			searchToken = "";
		}
		String func = SEARCH_JPUSH_MSG_LIST_METHOD;
		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		OkHttpClientManager.Param lastMsgTimeStampParam = new OkHttpClientManager.Param("lastMsgTimeStamp", lastMsgTimeStamp);
		OkHttpClientManager.Param searchTokenParam = new OkHttpClientManager.Param("searchToken", searchToken);
		// searchPrioritys is the one optional field: when null it is left out entirely instead of
		// being sent empty. Example: (s, null, "abc", null) posts three fields, sessionId,
		// lastMsgTimeStamp="" and searchToken="abc". With searchPrioritys "1", a fourth field
		// searchPrioritys=1 is appended.
		if(searchPrioritys == null){
			return webservice.POSTSYNC(USER_WEB_SERVICE,
					func,new OkHttpClientManager.Param[]{sessionIdParam,lastMsgTimeStampParam,searchTokenParam});
		}else{
			OkHttpClientManager.Param searchPrioritysParam = new OkHttpClientManager.Param("searchPrioritys", searchPrioritys);
			return webservice.POSTSYNC(USER_WEB_SERVICE, func,new OkHttpClientManager.Param[]{sessionIdParam, lastMsgTimeStampParam, searchTokenParam,searchPrioritysParam});

		}

	}


	// 根据通知消息id删除消息
	private static final String DELETE_JPUSH_MSG = "deleteByJPushMsgId";
	public static String deleteByJPushMsgId(String sessionId, String jPushMsgId){

		String func = DELETE_JPUSH_MSG;

		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		OkHttpClientManager.Param jPushMsgIdParam = new OkHttpClientManager.Param("jpushMsgId", jPushMsgId);

		return webservice.POSTSYNC(USER_WEB_SERVICE,func,new OkHttpClientManager.Param[]{sessionIdParam, jPushMsgIdParam});
	}

	// 标记消息已读
	private static final String MARK_JPUSH_MSG_READ_TAG_METHOD = "markJPushMsgReadTag";
	/**
	 * The caller supplies the read-marking payload already encoded as JSON. It is posted unchanged
	 * under markJPushMsgJson; nothing here builds or checks it.
	 */
	public static String markJPushMsgHaveRead(String sessionId, String jPushMsgJson){

		String func = MARK_JPUSH_MSG_READ_TAG_METHOD;

		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		OkHttpClientManager.Param jPushMsgJsonParam = new OkHttpClientManager.Param("markJPushMsgJson", jPushMsgJson);

		return webservice.POSTSYNC(USER_WEB_SERVICE,
				func,new OkHttpClientManager.Param[]{sessionIdParam, jPushMsgJsonParam});
	}

	// 设备绑定关注人
	public static final String UPDATE_DEVICE_ATTACH_STATE = "updateDeviceAttachState";
	/**
	 * Object overload: the parameter object is serialized by the shared Gson and posted to
	 * devicewebservice as the single field setDeviceToConcernPerson. The string overload with the
	 * same operation name, further down, posts separate fields to devicews instead.
	 */
	public static String updateDeviceAttachState(ECSParam.SetDeviceToConcernPerson setDeviceToConcernPerson){

		String setDeviceToConcernPersonJson = _gson.toJson(setDeviceToConcernPerson);
		String func = UPDATE_DEVICE_ATTACH_STATE;
		OkHttpClientManager.Param setDeviceToConcernPersonParam = new OkHttpClientManager.Param("setDeviceToConcernPerson", setDeviceToConcernPersonJson);
		return webservice.POSTSYNC(DEV_WEB_SERVICE,func,new OkHttpClientManager.Param[]{setDeviceToConcernPersonParam});
	}

	//登录认证
	private static final String AUTH_METHOD = "authenticate";
	/**
	 * The whole UserAuthInfo becomes JSON in the userJson field. Its keys follow the object's
	 * fields (and any Gson naming annotations on them), so renaming a field in UserAuthInfo
	 * changes what the server receives.
	 */
	public static String authenticate(UserAuthInfo userAuthInfo){

		String userAuthInfojson = _gson.toJson(userAuthInfo);
		String func = AUTH_METHOD;
		OkHttpClientManager.Param userAuthInfoParam = new OkHttpClientManager.Param("userJson", userAuthInfojson);

		return webservice.POSTSYNC(USER_WEB_SERVICE,func,new OkHttpClientManager.Param[]{userAuthInfoParam});
	}

	// 注册
	private static final String USER_REG_METHOD = "userRegister.json";
	/**
	 * userName is sent as plain text next to encryptedName and encryptedPwd. No encryption or
	 * hashing happens in this method, so those two values are passed through exactly as given. The
	 * SMS verification object is turned into JSON by the shared Gson and sent as smsVerifyJson.
	 */
	public static String register(String userName,
								  String encryptedName,
								  String encryptedPwd,
								  String userType,
								  ECSParam.SmsVerify smsVerify){

		String smsVerifyJson = _gson.toJson(smsVerify);
		String func = USER_REG_METHOD;
		OkHttpClientManager.Param userNameParam = new OkHttpClientManager.Param("userName", userName);
		OkHttpClientManager.Param encryptedNameParam = new OkHttpClientManager.Param("encryptedName", encryptedName);
		OkHttpClientManager.Param encryptedPwdParam = new OkHttpClientManager.Param("encryptedPwd", encryptedPwd);
		OkHttpClientManager.Param userTypeParam = new OkHttpClientManager.Param("userType", userType);
		if(smsVerifyJson == null){
			smsVerifyJson = "";
		}
		OkHttpClientManager.Param smsVerifyParam = new OkHttpClientManager.Param("smsVerifyJson", smsVerifyJson);

		return webservice.POSTSYNC(USER_WEB_SERVICE,func,new OkHttpClientManager.Param[]{userNameParam, encryptedNameParam, encryptedPwdParam, userTypeParam, smsVerifyParam});
	}

	// 获取绑定的关注人或者设备列表
	private static final String GET_CONCERN_PERSON_METHOD = "getConcernPerson.json";
	public static String getConcernPerson(String sessionId){

		String func = GET_CONCERN_PERSON_METHOD;
		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);

		return webservice.POSTSYNC(USER_WEB_SERVICE,
				func,new OkHttpClientManager.Param[]{sessionIdParam});

	}

	// 关注人同步
	private static final String CPWS = "cpws";
	/**
	 * Service name for concern-person operations. updateCpPushSetting, queryCpSetting and
	 * callDetailList reach the same "cpws" name by writing it as a literal rather than through
	 * this constant.
	 */
	private static final String UPDATE_CONCERN_PERSON_METHOD = "updateConcernPerson.json";
	public static String updateConcernPerson(ECSParam.SetUserConcernPerson setUserConcernPerson){

		// The concern-person object is serialized by Gson into setUserConcernPersonJson, and no
		// separate session field is sent; anything the server needs must be inside that object.
		String setUserConcernPersonJson = _gson.toJson(setUserConcernPerson);
		String func = UPDATE_CONCERN_PERSON_METHOD;
		OkHttpClientManager.Param setUserConcernPersonJsonParam = new OkHttpClientManager.Param("setUserConcernPersonJson", setUserConcernPersonJson);
		return webservice.POSTSYNC(CPWS,
				func,new OkHttpClientManager.Param[]{setUserConcernPersonJsonParam});

	}
	// 获取该cp下的设备信息
	private static final String GET_CP_ATTACHED_DEV_METHOD = "getCpAttachedDev.json";
	public static String getCpAttachedDev(String sessionId, String cpId){

		String func = GET_CP_ATTACHED_DEV_METHOD;
		// Uses webservice.GET rather than GETSYNC; getSmbDevParamConfig is the only other method
		// doing so. The values are concatenated as given, and Java turns a null into the text
		// null, so cpId null yields "&cpId=null".
		String params = "?sessionId=" + sessionId + "&cpId=" + cpId;
		return webservice.GET(CPWS, func,params);

	}

	// 关注人同步
	private static final String UPDATE_CONCERN_PERSON_PARAM_METHOD = "updateConcernPersonParam.json";
	public static String updateConcernPersonParam(String sessionId, String cpId, String paramName, String param){

		// paramName and param are sent as a name/value pair next to cpId, one pair per call. This
		// method adds no checks on either, so changing several settings takes several requests.
		String func = UPDATE_CONCERN_PERSON_PARAM_METHOD;
		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		OkHttpClientManager.Param cpIdParam = new OkHttpClientManager.Param("cpId", cpId);
		OkHttpClientManager.Param paramNameParam = new OkHttpClientManager.Param("paramName", paramName);
		OkHttpClientManager.Param paramParam = new OkHttpClientManager.Param("param", param);
		return webservice.POSTSYNC(CPWS,
				func,new OkHttpClientManager.Param[]{sessionIdParam, cpIdParam, paramNameParam, paramParam});

	}


	/**
	 * System-level service name, used for the latest-version lookup, the EZ token and device info,
	 * the usage contract and the API support check.
	 */
	private static final String SYS_WEB_SERVICE = "sysws";
	// 获取android最新版本信息
	private static final String GET_APK_LATES_INFO = "getApkLatestInfo";
	public static String getLaestVerion(String appName){

		String func = GET_APK_LATES_INFO;

		OkHttpClientManager.Param appNameParam = new OkHttpClientManager.Param("appName", appName);
		return webservice.POSTSYNC(SYS_WEB_SERVICE,func,new OkHttpClientManager.Param[]{appNameParam});
	}

	private static final String PlAYER_WEB_SERVICE = "playerwebservice";
	// 获取IOTC的key
	private static final String GET_PLAYER_IOTC_KEY = "getPlayerIotcKey";
	public static String getPlayerIotcKey(String appName, String androidAppName){

		String func = GET_PLAYER_IOTC_KEY;

		// appName travels under the key playerId and androidAppName under the key password; the
		// wire keys differ from the parameter names.
		OkHttpClientManager.Param appNameParam = new OkHttpClientManager.Param("playerId", appName);
		OkHttpClientManager.Param androidAppNameParam = new OkHttpClientManager.Param("password", androidAppName);
		return webservice.POSTSYNC(PlAYER_WEB_SERVICE,func,new OkHttpClientManager.Param[]{appNameParam, androidAppNameParam});
	}

	// 设置播放器关注人
	private static final String PUT_PLAYER_CP_METHOD = "putPlayerCp";
	public static String putPlayerCp(String sessionId, String playerCpOperJson){

		String func = PUT_PLAYER_CP_METHOD;

		// playerCpOperJson, like playerCameraOperJson in the next method, is JSON the caller has
		// already built; it is posted unchanged to playerwebservice.
		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		OkHttpClientManager.Param playerCpOperJsonParam = new OkHttpClientManager.Param("playerCpOperJson", playerCpOperJson);
		return webservice.POSTSYNC(PlAYER_WEB_SERVICE,func,new OkHttpClientManager.Param[]{sessionIdParam, playerCpOperJsonParam});
	}

	// 设置播放器摄像头
	private static final String PUT_PLAYER_CAMERA_METHOD = "putPlayerCamera";
	public static String putPlayerCamera(String sessionId, String playerCameraOperJson){

		String func = PUT_PLAYER_CAMERA_METHOD;

		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		OkHttpClientManager.Param playerCameraOperJsonParam = new OkHttpClientManager.Param("playerCameraOperJson", playerCameraOperJson);
		return webservice.POSTSYNC(PlAYER_WEB_SERVICE,
				func,new OkHttpClientManager.Param[]{sessionIdParam, playerCameraOperJsonParam});
	}

	// 更新用户详细信息
	private static final String UPDATE_USER_DETAIL = "updateUserDetail.json";
	public static String updateUserDetail(UserDetail userDetail, String sessionId){

		// UserDetail is serialized with the shared Gson, so the server sees the object's field
		// names as JSON keys; the session id travels as a separate field after it.
		String userDetailJson = _gson.toJson(userDetail);

		String func = UPDATE_USER_DETAIL;

		OkHttpClientManager.Param userDetailJsonParam = new OkHttpClientManager.Param("userDetailJson", userDetailJson);
		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		return webservice.POSTSYNC(USER_WEB_SERVICE,func,new OkHttpClientManager.Param[]{userDetailJsonParam, sessionIdParam});
	}

	// 修改设备
	public static String updateDevice(String sessionId, String deviceJson){

		// This two-argument overload posts a prebuilt device JSON as devJson to devicewebservice.
		// The seven-argument overload below uses the same operation name, updateDevice, but sends
		// separate fields to devicews.
		String func = UPDATE_DEVICE;

		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		OkHttpClientManager.Param deviceJsonParam = new OkHttpClientManager.Param("devJson", deviceJson);
		return webservice.POSTSYNC(DEVICE_WEB_SERVICE,func,new OkHttpClientManager.Param[]{sessionIdParam, deviceJsonParam});
	}

	// 获取用户详细信息
	private static final String GET_USER_DETAIL = "getUserDetail.json";
	public static String getUserDetail(String sessionId){

		String func = GET_USER_DETAIL;

		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		return webservice.POSTSYNC(USER_WEB_SERVICE,func,new OkHttpClientManager.Param[]{sessionIdParam});
	}

	// 获取Ez参数
	public static final String GET_EZ_TOKEN = "getEzToken";
	public static String getEzToken(String sessionId){

		String func = GET_EZ_TOKEN;

		// The session id rides in the query string of a GETSYNC call to sysws instead of a form
		// field.
		String params = "?sessionId=" + sessionId;
		return webservice.GETSYNC(SYS_WEB_SERVICE, func,params);
	}

	// 获取设备列表
	public static final String GET_ALL_DEV_INFO_LIST = "getAllDevInfoList";
	/**
	 * GET_ALL_DEV_INFO_LIST and GET_ALL_DEVICE_LIST_METHOD hold the same text, and the method
	 * reads the private one. The same public/private pairing repeats for getDevListByType,
	 * getDevAlarmSetting and updateDevAlarmSetting.
	 */
	private static final String GET_ALL_DEVICE_LIST_METHOD = "getAllDevInfoList";
	public static String getAllDevInfoList(String sessionId){

		String func = GET_ALL_DEVICE_LIST_METHOD;

		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		return webservice.POSTSYNC(DEVICE_SERVICE,func,new OkHttpClientManager.Param[]{sessionIdParam});
	}

	// 获取CP的设备列表
	public static final String GET_USER_CP_DEV_LIST = "getUserCpDevList.json";
	public static String getUserCpDevList(String sessionId){

		// Although it returns devices, this request goes to userws, not to either device service.
		String func = GET_USER_CP_DEV_LIST;

		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		return webservice.POSTSYNC(USER_WEB_SERVICE,func,new OkHttpClientManager.Param[]{sessionIdParam});
	}

	// 根据设备类别获取设备列表
	public static final String GET_DEV_LIST_BY_TYPE = "getDevListByType";
	private static final String GET_DEVICE_LIST_BY_TYPE_METHOD = "getDevListByType";
	public static String getDevListByType(String sessionId, String devType){

		String func = GET_DEVICE_LIST_BY_TYPE_METHOD;

		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		// devType is sent under the shorter key type, while getDevAlarmSetting below sends its
		// device type under devType.
		OkHttpClientManager.Param devTypeParam = new OkHttpClientManager.Param("type", devType);
		return webservice.POSTSYNC(DEVICE_SERVICE,func,new OkHttpClientManager.Param[]{sessionIdParam, devTypeParam});
	}

	//报警设置
	public static final String GET_DEV_ALARM_SETTING = "getDevAlarmSetting";
	private static final String GET_DEV_ALARM_SETTING_METHOD = "getDevAlarmSetting";
	public static String getDevAlarmSetting(String sessionId, String devType, String devId){

		String func = GET_DEV_ALARM_SETTING_METHOD;

		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		OkHttpClientManager.Param devTypeParam = new OkHttpClientManager.Param("devType", devType);
		OkHttpClientManager.Param devIdParam = new OkHttpClientManager.Param("devId", devId);
		return webservice.POSTSYNC(DEVICE_SERVICE,
				func,new OkHttpClientManager.Param[]{sessionIdParam, devTypeParam, devIdParam});
	}

	//报警设置修改
	public static final String UPDATE_DEV_ALARM_SETTING = "updateDevAlarmSetting";
	private static final String UPDATE_DEV_ALARM_SETTING_METHOD = "updateDevAlarmSetting";
	/**
	 * Each call carries exactly one alarmKey/alarmValue pair for the device named by devType and
	 * devId, so changing several alarm settings takes one request per setting.
	 */
	public static String updateDevAlarmSetting(String sessionId, String devType, String devId, String alarmKey, String alarmValue){

		String func = UPDATE_DEV_ALARM_SETTING_METHOD;

		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		OkHttpClientManager.Param devTypeParam = new OkHttpClientManager.Param("devType", devType);
		OkHttpClientManager.Param devIdParam = new OkHttpClientManager.Param("devId", devId);
		OkHttpClientManager.Param alarmKeyParam = new OkHttpClientManager.Param("alarmKey", alarmKey);
		OkHttpClientManager.Param alarmValueParam = new OkHttpClientManager.Param("alarmValue", alarmValue);
		return webservice.POSTSYNC(DEVICE_SERVICE,
				func,new OkHttpClientManager.Param[]{sessionIdParam, devTypeParam, devIdParam, alarmKeyParam, alarmValueParam});
	}

	// 获取设备按键设置
	public static String getDevKeySetting(String devId){

		String func = "getDevKeySetting";

		// No session id is sent; the device id alone forms the query.
		String params = "?devId=" + devId;
		return webservice.GETSYNC(DEVICE_SERVICE, func, params);
	}

	// 修改设备按键设置
	public static String updateDevKeySetting(String sessionId, String operation, String devId, String keyCode,
											 String userType, String calleeId, String calleeName){
		// userType, calleeId and calleeName are optional: a null becomes an empty string, so each
		// field is still posted. sessionId, operation, devId and keyCode get no such default and
		// reach their Params exactly as passed.
		if (userType == null) {
			userType = "";
		}
		if (calleeId == null) {
			calleeId = "";
		}
		if (calleeName == null) {
			calleeName = "";
		}
		String func = "updateDevKeySetting";

		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		OkHttpClientManager.Param operationParam = new OkHttpClientManager.Param("operation", operation);
		OkHttpClientManager.Param devIdParam = new OkHttpClientManager.Param("devId", devId);
		OkHttpClientManager.Param keyCodeParam = new OkHttpClientManager.Param("keyCode", keyCode);
		OkHttpClientManager.Param userTypeParam = new OkHttpClientManager.Param("userType", userType);
		OkHttpClientManager.Param calleeIdParam = new OkHttpClientManager.Param("calleeId", calleeId);
		OkHttpClientManager.Param calleeNameParam = new OkHttpClientManager.Param("calleeName", calleeName);
		return webservice.POSTSYNC(DEVICE_SERVICE,
				func,new OkHttpClientManager.Param[]{sessionIdParam, operationParam, devIdParam, keyCodeParam,
						userTypeParam, calleeIdParam, calleeNameParam});
	}

	// 查询是否有修改语音网关配置的权限
	public static String hasModifyVgCfgPrivilege(String sessionId, String vId){

		String func = "hasModifyVgCfgPrivilege";

		// Both values go into the query as given; the privilege answer comes back as the raw reply
		// string for the caller to interpret.
		String params = "?sessionId=" + sessionId + "&vId=" + vId;
		return webservice.GETSYNC(DEVICE_SERVICE, func, params);
	}

	// 获取睡眠简报
	public static final String GET_SLEEP_BRIEF_REPORT = "getSleepBriefReport.json";
	/**
	 * This overload posts four separate fields to devicews under getSleepBriefReport.json. The
	 * two-argument overload near the end posts one JSON field to devicewebservice under
	 * getSleepBriefReport, without the .json suffix.
	 */
	public static String getSleepBriefReport(String sessionId, String devId, String startTime, String endTime){

		String func = GET_SLEEP_BRIEF_REPORT;

		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		OkHttpClientManager.Param devIdParam = new OkHttpClientManager.Param("devId", devId);
		OkHttpClientManager.Param startTimeParam = new OkHttpClientManager.Param("startTime", startTime);
		OkHttpClientManager.Param endTimeParam = new OkHttpClientManager.Param("endTime", endTime);
		return webservice.POSTSYNC(DEVICE_SERVICE,
				func,new OkHttpClientManager.Param[]{sessionIdParam, devIdParam, startTimeParam, endTimeParam});
	}

	// 获取最新的每分钟记录
	private static final String GET_LATEST_SMB_PER_MINUTE_RECORD = "getLatestSmbPerMinuteRecord.json";
	public static String getLatestSmbPerMinuteRecord(String sessionId, String devId){

		String func = GET_LATEST_SMB_PER_MINUTE_RECORD;

		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		OkHttpClientManager.Param devIdParam = new OkHttpClientManager.Param("devId", devId);
		return webservice.POSTSYNC(DEVICE_SERVICE,
				func,new OkHttpClientManager.Param[]{sessionIdParam, devIdParam});
	}

	// 获取设备统计报表
	public static final String GET_STATISTICS_REPORT_BY_DEV_ID = "getStatisticsReportByDevId.json";
	public static String getStatisticsReportByDevId(String sessionId, String devId, String startTime, String endTime){

		String func = GET_STATISTICS_REPORT_BY_DEV_ID;

		// startTime and endTime are forwarded as strings; their format is whatever the caller
		// produced, since nothing here parses them.
		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		OkHttpClientManager.Param devIdParam = new OkHttpClientManager.Param("devId", devId);
		OkHttpClientManager.Param startTimeParam = new OkHttpClientManager.Param("startTime", startTime);
		OkHttpClientManager.Param endTimeParam = new OkHttpClientManager.Param("endTime", endTime);
		return webservice.POSTSYNC(DEVICE_SERVICE,
				func,new OkHttpClientManager.Param[]{sessionIdParam, devIdParam, startTimeParam, endTimeParam});
	}

	// 获取设备流量使用信息
	public static final String GET_DATAUSAGEINFO = "getDatausageInfo.json";
	public static String getDeviceDatausage(String sessionId, String devId, String method){

		String func = GET_DATAUSAGEINFO;

		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		OkHttpClientManager.Param devIdParam = new OkHttpClientManager.Param("devId", devId);
		// method is an ordinary form field named method, forwarded as given.
		OkHttpClientManager.Param methodParam = new OkHttpClientManager.Param("method", method);
		return webservice.POSTSYNC(DEVICE_SERVICE,
				func,new OkHttpClientManager.Param[]{sessionIdParam, devIdParam, methodParam});
	}

	// 更新用户密码
	private static final String UPDATE_USER_PASSWORD = "updateUserPassword.json";
	public static String updateUserPassword(String encryptedName,
											String password,
											String newUsername,
											String newPassword,
											String sessionId){

		String func = UPDATE_USER_PASSWORD;

		// The argument names differ from the keys: password goes out as encryptedPwd, newUsername
		// as newEncryptedName and newPassword as newEncryptedPwd. Nothing is encrypted here; the
		// values are sent exactly as passed.
		OkHttpClientManager.Param encryptedNameParam = new OkHttpClientManager.Param("encryptedName", encryptedName);
		OkHttpClientManager.Param encryptedPwdParam = new OkHttpClientManager.Param("encryptedPwd", password);
		OkHttpClientManager.Param newEncryptedNameParam = new OkHttpClientManager.Param("newEncryptedName", newUsername);
		OkHttpClientManager.Param newEncryptedPwdParam = new OkHttpClientManager.Param("newEncryptedPwd", newPassword);
		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		return webservice.POSTSYNC(USER_WEB_SERVICE,
				func,new OkHttpClientManager.Param[]{encryptedNameParam, encryptedPwdParam, newEncryptedNameParam, newEncryptedPwdParam, sessionIdParam});
	}
	
	// 重置用户密码
	private static final String SMS_UPDATE_USER_PASSWORD = "SMSUpdateUserPassword.json";
	public static String SMSUpdateUserPassword(String userName,
											String encryptedName,
											String encryptedPwd,
											String userType,
											ECSParam.SmsVerify smsVerify){
		// Sends the same five fields as register, in the same order and with smsVerify serialized
		// by Gson, but to the SMSUpdateUserPassword.json operation.
		String smsVerifyJson = _gson.toJson(smsVerify);
		String func = SMS_UPDATE_USER_PASSWORD;

		OkHttpClientManager.Param userNameParam = new OkHttpClientManager.Param("userName", userName);
		OkHttpClientManager.Param encryptedNameParam = new OkHttpClientManager.Param("encryptedName", encryptedName);
		OkHttpClientManager.Param encryptedPwdParam = new OkHttpClientManager.Param("encryptedPwd", encryptedPwd);
		OkHttpClientManager.Param userTypeParam = new OkHttpClientManager.Param("userType", userType);
		OkHttpClientManager.Param smsVerifyParam = new OkHttpClientManager.Param("smsVerifyJson", smsVerifyJson);
		return webservice.POSTSYNC(USER_WEB_SERVICE,
				func,new OkHttpClientManager.Param[]{userNameParam, encryptedNameParam, encryptedPwdParam, userTypeParam, smsVerifyParam});
	}


	// 获取token
	private static final String GET_TOKEN = "getToken.json";
	public static String getToken(String cid){
		String func = GET_TOKEN;

		// No session is involved; cid is the only input and goes out under the key uniqueId.
		String params = "?uniqueId=" + cid;
		return webservice.GETSYNC(USER_WEB_SERVICE,
				func, params);
	}


	// 查询用户是否已经注册
	private static final String IS_REGISTERED = "isRegistered.json";
	public static String isRegistered(String userName){
		String func = IS_REGISTERED;
		// The user name goes into the query percent-encoded as UTF-8.
		String params = "?userName=" + Uri.encode(userName);
		return webservice.GETSYNC(USER_WEB_SERVICE, func, params);
	}

	//获取使用协议
	private static final String GET_CONTRACT = "getContract";
	public static String getContract(){
		String func = GET_CONTRACT;
		// Takes no input: the query is the fixed pair language=CN and platform=Android, so every
		// call asks for the same document.
		String params = "?language=CN&platform=Android";
		return webservice.GETSYNC(SYS_WEB_SERVICE, func, params);
	}

	//检查API是否支持
	private static final String IS_SUPPORTAPI = "isSupportedAPI";
	public static String isSupportCheckAPI(ECSParam.ApiSupportCheck apiSupportCheck){
		// Serialized with JacksonUtil rather than the shared Gson, matching how getVersionInfo
		// builds the same ApiSupportCheck type.
		String apiSupportCheckJson = JacksonUtil.obj2Json(apiSupportCheck);
		String func = IS_SUPPORTAPI;
		OkHttpClientManager.Param apiSupportCheckJsonParam = new OkHttpClientManager.Param("apiSupportCheckJson", apiSupportCheckJson);
		return webservice.POSTSYNC(SYS_WEB_SERVICE, func,new OkHttpClientManager.Param[]{apiSupportCheckJsonParam});
	}

	//判断sessionId是否过期
	private static final String SESSION_ID_IS_EXPIRED = "sessionIsExpired.json";
	public static String sessionIsExpired(String sessionId){
		String func = SESSION_ID_IS_EXPIRED;

		// The expiry answer is whatever string the service returns; this method does not interpret
		// it.
		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		return webservice.POSTSYNC(USER_WEB_SERVICE, func,new OkHttpClientManager.Param[]{sessionIdParam});

	}

	//用户登出
	private static final String USER_LOG_OUT_METHOD = "userLogOut.json";
	public static String userLogOut(String sessionId){

		String func = USER_LOG_OUT_METHOD;

		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		return webservice.POSTSYNC(USER_WEB_SERVICE,
				func,new OkHttpClientManager.Param[]{sessionIdParam});
	}
	//获取设备连接
	private static final String GET_SMB_DEV_CONNECT_STATE = "getSmbDevConnectStatus";
	public static String getSmbDevConnectStatus(String sessionId, String devId){

		String func = GET_SMB_DEV_CONNECT_STATE;
		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		OkHttpClientManager.Param devIdParam = new OkHttpClientManager.Param("devId", devId);
		return webservice.POSTSYNC(DEV_WEB_SERVICE, func,new OkHttpClientManager.Param[]{sessionIdParam, devIdParam});
	}
	//获取每分钟记录
	private static final String GET_SMB_PER_MINUTE_RECORD = "getSmbPerMinuteRecord";
	public static String getSmbPerMinuteRecord(String sessionId, String devId, String startTime, String endTime){

		String func = GET_SMB_PER_MINUTE_RECORD;
		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		OkHttpClientManager.Param devIdParam = new OkHttpClientManager.Param("devId", devId);
		OkHttpClientManager.Param startTimeParam = new OkHttpClientManager.Param("startTime", startTime);
		OkHttpClientManager.Param endTimeParam = new OkHttpClientManager.Param("endTime", endTime);

		return webservice.POSTSYNC(DEV_WEB_SERVICE,
				func,new OkHttpClientManager.Param[]{sessionIdParam, devIdParam, startTimeParam, endTimeParam});
	}

	//获取每分钟记录
	private static final String GET_NEW_SMB_PER_MINUTE_RECORD = "getNewSmbPerMinuteRecord";
	/**
	 * The only byte-returning call here. The fields are handed to POSTSYNC_BYTES as varargs, and
	 * next to the time range it attaches apiSupportCheckJson from getVersionInfo, so the request
	 * carries this client's platform and version.
	 */
	public static byte[] getNewSmbPerMinuteRecord(String sessionId, String devId, String startTime, String endTime){

		String func = GET_NEW_SMB_PER_MINUTE_RECORD;
		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		OkHttpClientManager.Param devIdParam = new OkHttpClientManager.Param("devId", devId);
		OkHttpClientManager.Param startTimeParam = new OkHttpClientManager.Param("startTime", startTime);
		OkHttpClientManager.Param endTimeParam = new OkHttpClientManager.Param("endTime", endTime);
		// getVersionInfo is called anew for every request, so a fresh ApiSupportCheck is built and
		// serialized each time.
		OkHttpClientManager.Param apiSupportCheckJsonParam = new OkHttpClientManager.Param("apiSupportCheckJson", getVersionInfo());

		return webservice.POSTSYNC_BYTES(DEV_WEB_SERVICE,
				func,sessionIdParam, devIdParam, startTimeParam, endTimeParam, apiSupportCheckJsonParam);
	}


	// 同步合并服务
	private static final String SYNC_USER_DATA = "syncUserData";
	public static String syncUserData(String sessionId, String destUserName, String cpInfo, String devInfo){
		// Null cpInfo or devInfo becomes an empty string, so both fields are always posted.
		// sessionId and destUserName get no such default.
		if (cpInfo == null) {
			cpInfo = "";
		}
		if (devInfo == null) {
			devInfo = "";
		}
		String func = SYNC_USER_DATA;
		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		OkHttpClientManager.Param destUserNameParam = new OkHttpClientManager.Param("destUserName", destUserName);
		OkHttpClientManager.Param cpInfoParam = new OkHttpClientManager.Param("cpInfo", cpInfo);
		OkHttpClientManager.Param devInfoParam = new OkHttpClientManager.Param("devInfo", devInfo);
		// This is the only call here that passes a 60L argument to POSTSYNC ahead of the parameter
		// array; every other form post uses the overload without that number.
		return webservice.POSTSYNC(USER_WEB_SERVICE,
				func,60L,new OkHttpClientManager.Param[]{sessionIdParam,destUserNameParam,cpInfoParam,devInfoParam});

	}

	// 登录
	private static final String LOGIN = "login";
	public static String login(UserAuthInfo.LoginInfo info){
		String func = LOGIN;
		// The nested LoginInfo object is serialized by the shared Gson into the single field
		// authInfoJson.
		String authInfoJson = _gson.toJson(info);
		OkHttpClientManager.Param authInfoJsonParam = new OkHttpClientManager.Param("authInfoJson", authInfoJson);

		return webservice.POSTSYNC(USER_WEB_SERVICE,func,new OkHttpClientManager.Param[]{authInfoJsonParam});
	}

	// 用户认证
	private static final String USER_AUTHENTICATE = "userAuthenticate.json";
	public static String userAuthenticate(String token, String userName, String encryptedName,String encryptedPwd, String userType ){

		String func = USER_AUTHENTICATE;

		// Unlike authenticate and login, which each send one JSON field, this sends five separate
		// fields, with the token first.
		OkHttpClientManager.Param tokenParam = new OkHttpClientManager.Param("token", token);
		OkHttpClientManager.Param userNameParam = new OkHttpClientManager.Param("userName", userName);

		OkHttpClientManager.Param encryptedNameParam = new OkHttpClientManager.Param("encryptedName", encryptedName);
		OkHttpClientManager.Param encryptedPwdParam = new OkHttpClientManager.Param("encryptedPwd", encryptedPwd);
		OkHttpClientManager.Param userTypeParam = new OkHttpClientManager.Param("userType", userType);

		return webservice.POSTSYNC(USER_WEB_SERVICE,
				func,new OkHttpClientManager.Param[]{tokenParam,userNameParam,encryptedNameParam,encryptedPwdParam,userTypeParam});
	}
	// 更新微信的授权状态
	private static final String UPDATE_WEIXIN_AUTHSTATUS = "updateWeixinAuthStatus.json";
	public static String updateWeixinAuthStatus(String sessionId, String operation,String wxUnionid ){

		String func = UPDATE_WEIXIN_AUTHSTATUS;
		// operation and wxUnionid are passed through as given; this method does not check which
		// operation values are allowed.
		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		OkHttpClientManager.Param operationParam = new OkHttpClientManager.Param("operation", operation);
		OkHttpClientManager.Param wxUnionidParam = new OkHttpClientManager.Param("wxUnionid", wxUnionid);


		return webservice.POSTSYNC(USER_WEB_SERVICE,
				func,new OkHttpClientManager.Param[]{sessionIdParam,operationParam,wxUnionidParam});
	}
	//获取用户已授权的微信信息
	private static final String GET_AUTHORIZED_WXINFO = "getAuthorizedWxInfo.json";
	public static String getAuthorizedWxInfo(String sessionId){
		String func = GET_AUTHORIZED_WXINFO;
		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		return webservice.POSTSYNC(USER_WEB_SERVICE,
				func,new OkHttpClientManager.Param[]{sessionIdParam});
	}

	//application注册极光推送ID用于主动推送消息
	private static final String PUT_JPUSH_REGID = "putJpushRegId.json";
	public static String putJpushRegId(String sessionId, String jpushRegId, String language) {
		String func = PUT_JPUSH_REGID;
		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		OkHttpClientManager.Param jpushRegIdParam = new OkHttpClientManager.Param("jpushRegId", jpushRegId);

		// The language field is added only when EcsStringUtils.isNullorWhiteSpace returns false
		// for it. Example: language "en" posts three fields, while any value for which that check
		// returns true posts only sessionId and jpushRegId.
		if(!EcsStringUtils.isNullorWhiteSpace(language))
		{
			OkHttpClientManager.Param languageParam = new OkHttpClientManager.Param("language", language);
			return webservice.POSTSYNC(USER_WEB_SERVICE, func, new OkHttpClientManager.Param[]{sessionIdParam, jpushRegIdParam, languageParam});

		}
		return webservice.POSTSYNC(USER_WEB_SERVICE, func, new OkHttpClientManager.Param[]{sessionIdParam, jpushRegIdParam});
	}

	//上传用户头像
	private static final String UPLOAD_USER_PORTRAIT = "uploadUserPortrait.json";
	public static void uploadUserPortrait(String sessionId, File fileUpload, OkHttpClientManager.UploadFileCallBack callBack){

		// Returns nothing: the upload outcome reaches callBack, which upLoadFile receives together
		// with a map holding one String and one File under the keys sessionId and fileUpload.
		HashMap<String, Object> params = new HashMap<>();
		params.put("sessionId", sessionId);
		params.put("fileUpload", fileUpload);
		webservice.upLoadFile(USER_WEB_SERVICE, UPLOAD_USER_PORTRAIT, params, callBack);
	}

	//上传用户关注人头像
	private static final String UPLOAD_CP_PORTRAIT = "uploadCpPortrait.json";
	public static void uploadCpPortrait(String sessionId, String cpId, File fileUpload, OkHttpClientManager.UploadFileCallBack callBack){

		// Same upload path as uploadUserPortrait, with cpId as an extra String entry and cpws as
		// the service.
		HashMap<String, Object> params = new HashMap<>();
		params.put("sessionId", sessionId);
		params.put("cpId", cpId);
		params.put("fileUpload", fileUpload);
		webservice.upLoadFile(CPWS, UPLOAD_CP_PORTRAIT,params, callBack);
	}
	//反馈信息
	private static final String SUBMIT_FEEDBACK = "submitFeedback.json";
	public static String submitFeedback(String sessionId, String contentType, String suggestion,String feedbackId ){

		String func = SUBMIT_FEEDBACK;
		// All four fields are sent as given; a null feedbackId or suggestion reaches its Param as
		// null.
		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		OkHttpClientManager.Param contentTypeParam = new OkHttpClientManager.Param("contentType", contentType);
		OkHttpClientManager.Param suggestionParam = new OkHttpClientManager.Param("suggestion", suggestion);
		OkHttpClientManager.Param feedbackIdParam = new OkHttpClientManager.Param("feedbackId", feedbackId);


		return webservice.POSTSYNC(USER_WEB_SERVICE,
				func,new OkHttpClientManager.Param[]{sessionIdParam,contentTypeParam,suggestionParam,feedbackIdParam});
	}

	//获取版本信息
	public static String getVersionInfo(){
		// Builds a new ApiSupportCheck on every call. It sets platform "android", platformVer to
		// the device's SDK_INT as decimal text (API level 33 gives "33"), clientType
		// "qinkeshi_pro" and clientVer from VersionCode.getVerName(MyApp.app). JacksonUtil then
		// turns it into the string sent as apiSupportCheckJson.
		ECSParam.ApiSupportCheck apiSupportCheck = new ECSParam.ApiSupportCheck();

		apiSupportCheck.setPlatform("android");
		apiSupportCheck.setPlatformVer(String.valueOf(Build.VERSION.SDK_INT));
		apiSupportCheck.setClientType("qinkeshi_pro");
		apiSupportCheck.setClientVer(VersionCode.getVerName(MyApp.app));
		return JacksonUtil.obj2Json(apiSupportCheck);
	}

	// 获取日报表数据
	private static final String GET_DAY_REPORT_BY_DEV_DATE = "getDayReportByDevIdDate";
	public static String getDayReportByDevIdDate(String sessionId, String devId, String date){

		String func = GET_DAY_REPORT_BY_DEV_DATE;

		// Goes to devicewebservice with a single date field rather than a start/end pair.
		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		OkHttpClientManager.Param devIdParam = new OkHttpClientManager.Param("devId", devId);
		OkHttpClientManager.Param dateParam = new OkHttpClientManager.Param("date", date);
		return webservice.POSTSYNC(DEVICE_WEB_SERVICE,
				func,new OkHttpClientManager.Param[]{sessionIdParam, devIdParam, dateParam});
	}

	// 定位服务 获取定位信息
	private static final String GET_LATEST_LOC_MP = "getLatestLoc";
	public static String getLatestLocMp(String sessionId, String callerId, String callerType,int phoneType){

		String func = GET_LATEST_LOC_MP;
		// phoneType is appended in decimal, so 2 gives "&type=2"; the string arguments are
		// concatenated as given, and a null shows up as the text null.
		String para = "?sessionId=" + sessionId + "&mobile=" + callerId + "&devId=" + callerType+ "&type=" + phoneType;


		return webservice.GETSYNC(DEVICE_SERVICE, func,para);
	}

	/**
	 * Holds the same text as UPDATE_DEVICE; the seven-argument updateDevice reads this one.
	 */
	private static final String UPDATE_DEVICE_METHOD = "updateDevice";
	// 设置设备参数配置
	private static final String UPDATE_SMB_DEV_PARAM_CONFIG = "setSmbDevParamConfig";
	public static String setSmbDevParamConfig(String devId, String agcFlag, String ampNum, String keepAlivePktNum, String onBedThreshold, String bodyMoveThreshold, String turnOverThreshold){
		// No session id is sent; devId names the target. The five setting values default to empty
		// strings when null, so all seven fields are posted every time. devId and agcFlag have no
		// such default.
		if (ampNum == null) {
			ampNum = "";
		}
		if (keepAlivePktNum == null) {
			keepAlivePktNum = "";
		}
		if (onBedThreshold == null) {
			onBedThreshold = "";
		}
		if (bodyMoveThreshold == null) {
			bodyMoveThreshold = "";
		}
		if (turnOverThreshold == null) {
			turnOverThreshold = "";
		}
		String func = UPDATE_SMB_DEV_PARAM_CONFIG;

		OkHttpClientManager.Param devIdParam = new OkHttpClientManager.Param("devId", devId);
		OkHttpClientManager.Param agcFlagParam = new OkHttpClientManager.Param("agcFlag", agcFlag);
		OkHttpClientManager.Param ampNumParam = new OkHttpClientManager.Param("ampNum", ampNum);
		OkHttpClientManager.Param keepAlivePktNumParam = new OkHttpClientManager.Param("keepAlivePktNum", keepAlivePktNum);
		OkHttpClientManager.Param onBedThresholdParam = new OkHttpClientManager.Param("onBedThreshold", onBedThreshold);
		OkHttpClientManager.Param bodyMoveThresholdParam = new OkHttpClientManager.Param("bodyMoveThreshold", bodyMoveThreshold);
		OkHttpClientManager.Param turnOverThresholdParam = new OkHttpClientManager.Param("turnOverThreshold", turnOverThreshold);
		
		return webservice.POSTSYNC(DEVICE_SERVICE, func,new OkHttpClientManager.Param[]{devIdParam, agcFlagParam, ampNumParam, keepAlivePktNumParam,
				onBedThresholdParam, bodyMoveThresholdParam, turnOverThresholdParam});
	}
	private static final String GET_SMB_DEV_PARAM_CONFIG = "getSmbDevParamConfig";
	public static String getSmbDevParamConfig(String devId){

		String func = GET_SMB_DEV_PARAM_CONFIG;

		// Query-string request through webservice.GET, the same call getCpAttachedDev uses, rather
		// than GETSYNC.
		String para = "?devId=" + devId;
		return webservice.GET(DEVICE_SERVICE, func, para);
	}
	//修改设备与关注人绑定状态
	private static final String UPDATE_DEVICE_ATTACH_STATE_METHOD = "updateDeviceAttachState";
	public static String updateDeviceAttachState(String sessionId, String cpId, String cpName, String devIdTypeMapJson, String operator){
		// String overload of updateDeviceAttachState: devIdTypeMapJson is JSON the caller has
		// built, and everything goes to devicews instead of the devicewebservice used by the
		// object overload.
		String func = UPDATE_DEVICE_ATTACH_STATE_METHOD;

		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		OkHttpClientManager.Param cpIdParam = new OkHttpClientManager.Param("cpId", cpId);
		OkHttpClientManager.Param cpNameParam = new OkHttpClientManager.Param("cpName", cpName);
		OkHttpClientManager.Param devIdTypeMapJsonParam = new OkHttpClientManager.Param("devIdTypeMapJson", devIdTypeMapJson);
		OkHttpClientManager.Param operatorParam = new OkHttpClientManager.Param("operator", operator);
		return webservice.POSTSYNC(DEVICE_SERVICE, func,new OkHttpClientManager.Param[]{sessionIdParam, cpIdParam, cpNameParam, devIdTypeMapJsonParam, operatorParam});
	}

	/** 修改设备* */
	public static String updateDevice(String sessionId, String type, String operator, String devId, String device, String gatewayId, String gatewayType){
		// Seven-field overload of updateDevice: the four identifiers devId, device, gatewayId and
		// gatewayType default to empty strings when null, while sessionId, type and operator are
		// sent as passed.
		if (devId == null) {
			devId = "";
		}
		if (device == null) {
			device = "";
		}
		if (gatewayId == null) {
			gatewayId = "";
		}
		if (gatewayType == null) {
			gatewayType = "";
		}
		String func = UPDATE_DEVICE_METHOD;

		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		OkHttpClientManager.Param typeParam = new OkHttpClientManager.Param("type", type);
		OkHttpClientManager.Param operatorParam = new OkHttpClientManager.Param("operator", operator);
		OkHttpClientManager.Param devIdParam = new OkHttpClientManager.Param("devId", devId);
		OkHttpClientManager.Param deviceParam = new OkHttpClientManager.Param("device", device);
		OkHttpClientManager.Param gatewayIdParam = new OkHttpClientManager.Param("gatewayId", gatewayId);
		OkHttpClientManager.Param gatewayTypeParam = new OkHttpClientManager.Param("gatewayType", gatewayType);

		return webservice.POSTSYNC(DEVICE_SERVICE, func,new OkHttpClientManager.Param[]{sessionIdParam, typeParam, operatorParam, devIdParam, deviceParam, gatewayIdParam, gatewayTypeParam});
	}

	// 获取设备详细信息
	private static final String GET_MANUFACT_DEVICE_METHOD = "getManufactDev";
	public static String getManufactDev(String sessionId, String devId){

		String func = GET_MANUFACT_DEVICE_METHOD;

		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		OkHttpClientManager.Param devIdParam = new OkHttpClientManager.Param("devId", devId);


		return webservice.POSTSYNC(DEVICE_SERVICE, func,new OkHttpClientManager.Param[]{sessionIdParam, devIdParam});
	}

	// 查询设备是否绑定网关
	public static final String DEV_IS_BIND_GW = "devIsBindGw";
	public static String devIsBindInfo(String sessionId, String devId){

		String func = DEV_IS_BIND_GW;

		// The constant is DEV_IS_BIND_GW while the method is devIsBindInfo; the wire operation is
		// the constant's text.
		String params = "?sessionId=" + sessionId + "&devId=" + devId;
		return webservice.GETSYNC(DEVICE_SERVICE, func, params);
	}

	// 获取Ez设备信息
	public static final String GET_EZ_DEVICE_INFO = "getEzDeviceInfo";
	public static String getEzDeviceInfo(String sessionId, String devId){

		String func = GET_EZ_DEVICE_INFO;

		// Goes to sysws, not a device service, as getEzToken does.
		String params = "?sessionId=" + sessionId + "&devId=" + devId;
		return webservice.GETSYNC(SYS_WEB_SERVICE, func, params);
	}

	/**
	 * Same text as DEVICE_WEB_SERVICE; both names are used by methods in this class.
	 */
	private static final String DEV_WEB_SERVICE = "devicewebservice";
	private static final String GET_STB_LIST_BY_CPID_METHOD = "getSTBListByCpId";
	public static String getSTBListByCpId(String sessionId, String cpId){

		String func = GET_STB_LIST_BY_CPID_METHOD;

		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		OkHttpClientManager.Param cpIdParam = new OkHttpClientManager.Param("cpId", cpId);
		// Despite sitting next to the devicewebservice constant, this request goes to
		// playerwebservice, as does getSTBListByCameraId below.
		return webservice.POSTSYNC(PlAYER_WEB_SERVICE,
				func,new OkHttpClientManager.Param[]{sessionIdParam, cpIdParam});
	}

	// 获取绑定该摄像头的机顶盒列表
	private static final String GET_STB_LIST_BY_CAMERAID_METHOD = "getSTBListByCameraId";
	public static String getSTBListByCameraId(String sessionId, String cameraId){

		String func = GET_STB_LIST_BY_CAMERAID_METHOD;

		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		OkHttpClientManager.Param cameraIdParam = new OkHttpClientManager.Param("cameraId", cameraId);
		return webservice.POSTSYNC(PlAYER_WEB_SERVICE,
				func,new OkHttpClientManager.Param[]{sessionIdParam, cameraIdParam});
	}

	private static final String GET_DEV_LATEST_DATA = "getDevLatestData";
	public static String getDevLatestData(String sessionId, String devId, String start, String end){

		String func = GET_DEV_LATEST_DATA;

		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		OkHttpClientManager.Param devIdParam = new OkHttpClientManager.Param("cpId", devId);
		// start and end are forwarded under the keys startTime and endTime, as strings in whatever
		// format the caller chose.
		OkHttpClientManager.Param startParam = new OkHttpClientManager.Param("startTime", start);
		OkHttpClientManager.Param endParam = new OkHttpClientManager.Param("endTime", end);
		return webservice.POSTSYNC(DEV_WEB_SERVICE,
				func,new OkHttpClientManager.Param[]{sessionIdParam, devIdParam, startParam, endParam});
	}

	private static final String GET_DEV_DATA_LIST = "getDevDataList";
	public static String getDevDataList(String sessionId, String devId){

		String func = GET_DEV_DATA_LIST;

		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		OkHttpClientManager.Param devIdParam = new OkHttpClientManager.Param("devId", devId);
		return webservice.POSTSYNC(DEV_WEB_SERVICE,
				func,new OkHttpClientManager.Param[]{sessionIdParam, devIdParam});
	}

	private static final String GET_CP_DEV_HISTORY_DATA = "getCpDevHistoryData";
	public static String getCpDevHistoryData(String sessionId, String jsonReq){

		String func = GET_CP_DEV_HISTORY_DATA;

		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		// The history query is a JSON string the caller has built, posted unchanged under
		// getCpDevHistoryDataReq.
		OkHttpClientManager.Param getCpDevHistoryDataReqParam = new OkHttpClientManager.Param("getCpDevHistoryDataReq", jsonReq);
		return webservice.POSTSYNC(DEV_WEB_SERVICE,
				func,new OkHttpClientManager.Param[]{sessionIdParam, getCpDevHistoryDataReqParam});
	}

	// 绑定网关
	private static final String BIND_DEV_TO_GATEWAY_METHOD = "bindDevToGateway";
	public static String bindDevToGateway(String sessionId, String devJson){

		String func = BIND_DEV_TO_GATEWAY_METHOD;

		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		// devJson is posted under the key bindDevToGatewayJson; its shape is left to the caller.
		OkHttpClientManager.Param bindDevToGatewayJsonParam = new OkHttpClientManager.Param("bindDevToGatewayJson", devJson);
		return webservice.POSTSYNC(DEV_WEB_SERVICE,
				func,new OkHttpClientManager.Param[]{sessionIdParam, bindDevToGatewayJsonParam});
	}

	// 获取网关绑定设备列表
	private static final String GET_GATEWAY_ATTACHED_DEVICE_LIST_METHOD = "getGatewayAttachedDevList";
	public static String getGatewayAttachedDevList(String gateWayId){

		// No session id is sent; the gateway id is the only field in the request.
		String func = GET_GATEWAY_ATTACHED_DEVICE_LIST_METHOD;

		OkHttpClientManager.Param gateWayIdParam = new OkHttpClientManager.Param("getGatewayAttachedDevList", gateWayId);
		return webservice.POSTSYNC(DEV_WEB_SERVICE,
				func,new OkHttpClientManager.Param[]{gateWayIdParam});
	}

	private static final String GET_GATEWAY_BIND_DEV_BY_TYPE_METHOD = "getGatewayBindDevByType";
	public static String getGatewayBindDevByType(String sessionId, String gateWayId, String devType){

		String func = GET_GATEWAY_BIND_DEV_BY_TYPE_METHOD;

		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		// gateWayId travels under the key ipcId.
		OkHttpClientManager.Param gateWayIdParam = new OkHttpClientManager.Param("ipcId", gateWayId);
		OkHttpClientManager.Param devTypeParam = new OkHttpClientManager.Param("devType", devType);
		return webservice.POSTSYNC(DEV_WEB_SERVICE,
				func,new OkHttpClientManager.Param[]{sessionIdParam, gateWayIdParam, devTypeParam});
	}

	// 获取所有网关信息列表
	private static final String GET_ALL_GATEWAY_INFO_LIST_METHOD = "getAllGatewayInfoList";
	public static String getAllGatewayInfoList(String sessionId){

		String func = GET_ALL_GATEWAY_INFO_LIST_METHOD;

		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		return webservice.POSTSYNC(DEV_WEB_SERVICE,
				func,new OkHttpClientManager.Param[]{sessionIdParam});
	}

	// 获取语音网关P2P密钥
	private static final String GET_VOICE_GATAWAY_P2PKEY = "getVoiceGatawayP2PKey";
	public static String getVoiceGatawayP2PKey(String devId, String devPwd){

		String func = GET_VOICE_GATAWAY_P2PKEY;

		// No session id: the device id and device password alone make up the request to
		// devicewebservice.
		OkHttpClientManager.Param devIdParam = new OkHttpClientManager.Param("devId", devId);
		OkHttpClientManager.Param devPwdParam = new OkHttpClientManager.Param("devPwd", devPwd);
		return webservice.POSTSYNC(DEV_WEB_SERVICE,
				func,new OkHttpClientManager.Param[]{devIdParam, devPwdParam});
	}

	// 上传附近蓝牙关注人健康数据
	private static final String PUT_NEAR_BLE_CP_HEALTH_DATA = "putNearBleCpHealthData";
	public static String putNearBleCpHealthData(String sessionId, String dataJson){

		String func = PUT_NEAR_BLE_CP_HEALTH_DATA;

		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		// The health data arrives as a prebuilt JSON string and is posted unchanged under
		// dataJson.
		OkHttpClientManager.Param dataJsonParam = new OkHttpClientManager.Param("dataJson", dataJson);
		return webservice.POSTSYNC(DEV_WEB_SERVICE,
				func,new OkHttpClientManager.Param[]{sessionIdParam, dataJsonParam});
	}

	// 获取睡眠简报
	private static final String GET_SLEEP_SIMPLE_REPORT_METHOD = "getSleepBriefReport";
	public static String getSleepBriefReport(String sessionId, String reportJson){

		String func = GET_SLEEP_SIMPLE_REPORT_METHOD;

		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		// The report query is one JSON string, sent as getSleepBriefReportJson; see the
		// four-argument overload for the field-by-field form.
		OkHttpClientManager.Param reportJsonParam = new OkHttpClientManager.Param("getSleepBriefReportJson", reportJson);
		return webservice.POSTSYNC(DEV_WEB_SERVICE,
				func,new OkHttpClientManager.Param[]{sessionIdParam, reportJsonParam});
	}

	public static final String GET_MANUFACT_DEV = "getManufactDev";
	public static final String GET_HISTORY_DATA = "getHistoryData";
	/**
	 * Same text as the public GET_WLALARMDEV_BY_ADDED_DEV; getWLAlarmDevsByAddedDev reads this
	 * private one.
	 */
	private static final String GET_WL_ALARM_DEVS_BY_UPDATE_DEV = "getWLAlarmDevsByAddedDev";
	public static final String CALL_DETAIL_LIST = "/callDetail/list";
	public static final String GET_CP_PUSH_SETTING = "querySettingByCpId";
	public static final String UPDATE_CP_PUSH_SETTING = "msgSetting";
	public static final String GET_RT_DATA = "getRtData";
	public static final String UPDATE_DEVICE_HEART_SETTING = "updateDeviceHeartSetting";
	public static final String GET_DEVICE_HEART_SETTING = "getDeviceHeartSetting";

	public static final String UPLOAD_DEVICE_LOCATION_INFO = "uploadDeviceLocationInfo";
	public static final String OBTAIN_DEVICE_LOC_INFOS = "obtainDeviceLocInfos";

	//CSS
	public static final String QCS_DEVICE_SERVICE_NAME = "deviceQCSService";
	public static final String POST_ELECTRIC_BED_CONTROL = "electricBedControl";
	public static final String GET_DEVICE_BIND_USER = "getDeviceBindUser";
	public static final String IS_DEVICE_BIND_CP = "isDeviceBindCp";
	public static final String GET_WLALARMDEV_BY_ADDED_DEV = "getWLAlarmDevsByAddedDev";
	public static final String QCS_UPDATE_WL_ALARM_DEVICES = "updateWLAlarmDevices";
	public static final String QCS_GET_WL_ALAEM_DEVICES = "getWLAlarmDevices";
	public static final String QCS_UPDATE_CS_GW_DEV_REL = "updateCSGwDevRel";
	public static final String QCS_LIST_IDENTITY = "identityList";
	public static final String QCS_CHOOSET_IDENTITY = "checkIdentity";
	public static final String QCS_IDENTITY_SERVICE_NAME = "identityQCSService";


	public static final String QCS_REL_SERVICE_NAME = "relQCSService";

	public static final String QCS_CALL_MESSAGE_LIST = "callMessageList";
	public static final String QCS_MARK_CALL_MESSAGE_STATE = "markCallMessageState";
	public static final String CALL_MSG_HANDLE_RECODE_CREATE = "createCallMsgHandleRecord";
	/**
	 * Same text as DEVICE_SERVICE, so the call-message methods and obtainCallAlarmConfig that use
	 * this name reach the same "devicews" service.
	 */
	private static final String DEVICE_SERVICE_CALL = "devicews";

	// 呼叫报警配置
	public static final String SET_CALL_ALARM_CONFIG = "setCallAlarmConfig";
	public static final String OBTAIN_CALL_ALARM_CONFIG = "obtainCallAlarmConfig";
	public static final String GET_BY_MILLIMETERRADARWAVEID = "getByMillimeterRadarWaveId";

	// 获取信息
	private static final String GET_SMB_ALL_ENV = "getSmbAllEnv";
	public static String getSmbAllEnv(String sessionId){

		String func = GET_SMB_ALL_ENV;

		// The session id forms the whole query; no device id is given here, unlike findSmbEnv.
		String params = "?sessionId=" + sessionId;

		return webservice.GETSYNC(DEVICE_SERVICE, func, params);
	}
	// 获取信息
	private static final String GET_SMB_ENV = "findSmbEnv";
	public static String findSmbEnv(String sessionId, String devId){

		String func = GET_SMB_ENV;

		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		OkHttpClientManager.Param devIdParam = new OkHttpClientManager.Param("devId", devId);
		// The request is driven by this query string alone; GETSYNC receives no Param objects.
		String params = "?sessionId=" + sessionId + "&devId=" + devId;

		return webservice.GETSYNC(DEVICE_SERVICE, func, params);
	}

	// 更新信息
	private static final String UPDATE_SMB_ENV = "updateSmbEnv";
	public static String updateSmbEnv(String sessionId, String devId,
									  String mattressMaterialType,
									  String thicknessCm,
									  String mattressSize
	){

		String func = UPDATE_SMB_ENV;

		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		OkHttpClientManager.Param devIdParam = new OkHttpClientManager.Param("devId", devId);
		// Mattress type, thickness and size are all strings passed through unchanged; nothing
		// converts thicknessCm to a number here.
		OkHttpClientManager.Param mattressMaterialTypeParam = new OkHttpClientManager.Param("mattressMaterialType", mattressMaterialType);
		OkHttpClientManager.Param thicknessCmParam = new OkHttpClientManager.Param("thicknessCm", thicknessCm);
		OkHttpClientManager.Param mattressSizeParam = new OkHttpClientManager.Param("mattressSize", mattressSize);
		return webservice.POSTSYNC(DEVICE_SERVICE,
				func,new OkHttpClientManager.Param[]{
						sessionIdParam, devIdParam, mattressMaterialTypeParam, thicknessCmParam, mattressSizeParam});
	}

	// 删除信息
	private static final String DELETE_SMB_ENV = "deleteSmbEvn";
	public static String deleteSmbEvn(String sessionId, String id
	){

		String func = DELETE_SMB_ENV;

		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		// The record id goes out under smbEvnId, spelled as the operation name is.
		OkHttpClientManager.Param getIdParam = new OkHttpClientManager.Param("smbEvnId", id);
		return webservice.POSTSYNC(DEVICE_SERVICE,
				func,new OkHttpClientManager.Param[]{
						sessionIdParam, getIdParam});
	}

	// 上传设备定位信息
	public static String uploadDeviceLocationInfo(String sessionId, String imie, String latitude, String longitude){
		// imie travels under devId. Latitude and longitude are strings, so their decimal format
		// and precision are whatever the caller produced.
		String func = UPLOAD_DEVICE_LOCATION_INFO;
		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		OkHttpClientManager.Param devIdParam = new OkHttpClientManager.Param("devId", imie);
		OkHttpClientManager.Param latitudeParam = new OkHttpClientManager.Param("latitude", latitude);
		OkHttpClientManager.Param longitudeParam = new OkHttpClientManager.Param("longitude", longitude);

		return webservice.POSTSYNC(DEVICE_SERVICE,
				func,new OkHttpClientManager.Param[]{
						sessionIdParam, devIdParam, latitudeParam, longitudeParam});
	}

	// 获取设备定位信息
	public static String obtainDeviceLocInfos(String sessionId, String imies){
		String func = OBTAIN_DEVICE_LOC_INFOS;
		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("sessionId", sessionId);
		// All device ids travel in the one string imies under the key devIds, in whatever layout
		// the caller built.
		OkHttpClientManager.Param imiesParam = new OkHttpClientManager.Param("devIds", imies);

		return webservice.POSTSYNC(DEVICE_SERVICE,
				func,new OkHttpClientManager.Param[]{
						sessionIdParam, imiesParam});
	}

	// 获取设备事件记录
	public static String getSmbDevEventRecord(String jsonStr){


		// The JSON string is posted under the key devIds and is the only field; no session id is
		// sent.
		OkHttpClientManager.Param jsonStrParam = new OkHttpClientManager.Param("devIds", jsonStr);

		String func = "getSmbDevEventRecord";
		return webservice.POSTSYNC(DEVICE_SERVICE,
				func,new OkHttpClientManager.Param[]{
						jsonStrParam});
	}

	public static String updateWLAlarmGw(String gwId, String gwName, String gwType, String action){
		// The gateway's id, name and type travel under the keys devId, devName and devType,
		// alongside action; no session id is sent.
		OkHttpClientManager.Param gwIdParam = new OkHttpClientManager.Param("devId", gwId);
		OkHttpClientManager.Param gwNameParam = new OkHttpClientManager.Param("devName", gwName);
		OkHttpClientManager.Param gwTypeParam = new OkHttpClientManager.Param("devType", gwType);
		OkHttpClientManager.Param actionParam = new OkHttpClientManager.Param("action", action);

		String func = QCS_UPDATE_WL_ALARM_DEVICES;
		return webservice.POSTSYNC(DEVICE_SERVICE,
				func,new OkHttpClientManager.Param[]{
						gwIdParam, gwNameParam, gwTypeParam,actionParam});		
	}

	public static String getWLAlarmGw(String username){
		// The single argument is placed in the query under the key sessionId.
		String func = QCS_GET_WL_ALAEM_DEVICES;
		String params = "?sessionId=" + username;
		return webservice.GETSYNC(DEVICE_SERVICE,
				func,
				params);
	}
	
	public static String getWLAlarmDevsByAddedDev(String username, String repDev){
		// Two query values: the first argument as sessionId and repDev as gwId, concatenated as
		// given.
		String params = "?sessionId=" + username + "&gwId=" + repDev;
		String func = GET_WL_ALARM_DEVS_BY_UPDATE_DEV;
		return webservice.GETSYNC(DEVICE_SERVICE,
				func,
				params);
	}
	
	public static String updateCSGwDevRel(String gwId, String sessionId, String operatorNum, int child, String corta, String appNumStr){

		OkHttpClientManager.Param gwIdParam = new OkHttpClientManager.Param("sessionId", gwId);
		OkHttpClientManager.Param sessionIdParam = new OkHttpClientManager.Param("gwId", sessionId);
		OkHttpClientManager.Param operatorNumParam = new OkHttpClientManager.Param("callerId", operatorNum);
		// child is an int turned into decimal text for the gwRole field, so 1 becomes "1".
		OkHttpClientManager.Param childParam = new OkHttpClientManager.Param("gwRole", String.valueOf(child));
		OkHttpClientManager.Param cortaParam = new OkHttpClientManager.Param("updateType", corta);
		OkHttpClientManager.Param appParam = new OkHttpClientManager.Param("action", appNumStr);

		String func = QCS_UPDATE_CS_GW_DEV_REL;
		return webservice.POSTSYNC(DEVICE_SERVICE,
				func,new OkHttpClientManager.Param[]{
						gwIdParam, sessionIdParam, operatorNumParam , childParam, cortaParam, appParam});
	}
	
	public static String getCallMessageList(String sessionId, String callDevID, long startTime, long endTime){
		String func = QCS_CALL_MESSAGE_LIST;
		
		// startTime and endTime are longs appended in decimal, so 0 and 1000 give
		// "&startTime=0&endTime=1000".
		String params = "?sessionId=" + sessionId + "&msgStates="+  callDevID  + "&startTime=" + startTime + "&endTime=" + endTime;
		return webservice.GETSYNC(DEVICE_SERVICE_CALL,
				func,
				params);
	}
	public static String markCallMessageState(String sessionId, String callDevID, String msgIds, int state) {
		String func = QCS_MARK_CALL_MESSAGE_STATE;

		// state is an int appended in decimal, so 2 gives "&msgState=2"; msgIds goes in as one
		// string.
		String params = "?userName=" + sessionId + "&callDevId="+  callDevID  + "&callMsgId=" + msgIds + "&msgState=" + state;
		return webservice.GETSYNC(DEVICE_SERVICE_CALL,
				func,
				params);
	}
	
	public static String createCallMsgHandleRecord(String userName,
			byte operation, String... callMsgIds) {
		// With no message ids (a null array or zero varargs), the method returns null and sends
		// nothing, so callers must handle a null reply.
		if (callMsgIds == null || callMsgIds.length == 0) {
			return null;
		}
		String func = CALL_MSG_HANDLE_RECODE_CREATE;
		OkHttpClientManager.Param appNameParam = new OkHttpClientManager.Param("userName", userName);
		// The ids are combined by CollectionUtils.join with "-" as the separator argument. The
		// byte operation becomes decimal text, so (byte) 3 gives "3" and (byte) -1 gives "-1".
		OkHttpClientManager.Param appNumParam = new OkHttpClientManager.Param("callerMsgIds", CollectionUtils.join(callMsgIds, "-"));
		OkHttpClientManager.Param repDevParam = new OkHttpClientManager.Param("operator", String.valueOf(operation));

		return webservice.POSTSYNC(DEVICE_SERVICE_CALL,
				func,
				appNameParam, appNumParam, repDevParam);
	}

	public static String setCallAlarmConfig(String sessionId, String devId, String isReceive, String minAlarmInterval, String beginAlarmTime, String endAlarmTime) {
		// All six values are strings forwarded unchanged to devicews; obtainCallAlarmConfig reads
		// the same settings back through DEVICE_SERVICE_CALL, which holds the same service name.
		OkHttpClientManager.Param sessionParam = new OkHttpClientManager.Param("sessionId", sessionId);
		OkHttpClientManager.Param devIdParam = new OkHttpClientManager.Param("devId", devId);
		OkHttpClientManager.Param isReceiveParam = new OkHttpClientManager.Param("isReceive", isReceive);
		OkHttpClientManager.Param minAlarmIntervalParam = new OkHttpClientManager.Param("minAlarmInterval", minAlarmInterval);
		OkHttpClientManager.Param beginAlarmTimeParam = new OkHttpClientManager.Param("beginAlarmTime", beginAlarmTime);
		OkHttpClientManager.Param endAlarmTimeParam = new OkHttpClientManager.Param("endAlarmTime", endAlarmTime);

		String func = SET_CALL_ALARM_CONFIG;
		return webservice.POSTSYNC(DEVICE_SERVICE,
				func,
				sessionParam, devIdParam, isReceiveParam, minAlarmIntervalParam, beginAlarmTimeParam, endAlarmTimeParam);
	}

	public static String obtainCallAlarmConfig(String sessionId, String devId) {
		String func = OBTAIN_CALL_ALARM_CONFIG;
		String params = "?sessionId=" + sessionId + "&devId="+  devId;
		return webservice.GETSYNC(DEVICE_SERVICE_CALL,
				func,
				params);
	}

	public static String updateCpPushSetting(String sessionId, String msgSetting) {
		// msgSetting is posted as one string next to the session id; the receiving service is the
		// literal "cpws".
		OkHttpClientManager.Param msgSettingParam = new OkHttpClientManager.Param("msgSetting", msgSetting);
		OkHttpClientManager.Param sessionParam = new OkHttpClientManager.Param("sessionId", sessionId);
		String func = UPDATE_CP_PUSH_SETTING;
		return webservice.POSTSYNC("cpws",
				func,
				msgSettingParam, sessionParam);
	}

	public static String queryCpSetting(String sessionId, String cpId) {
		String func = GET_CP_PUSH_SETTING;
		// Both values go into the query as given for the cpws operation querySettingByCpId.
		String params = "?sessionId=" + sessionId + "&cpId="+  cpId;
		return webservice.GETSYNC("cpws",
				func,
				params);
	}

	public static String sendElectricBedControl(String sessionId, String devId, int key, boolean onPress) {
		OkHttpClientManager.Param sessionParam = new OkHttpClientManager.Param("sessionId", sessionId);
		OkHttpClientManager.Param devIdParam = new OkHttpClientManager.Param("devId", devId);
		// key is turned into decimal text for control, and onPress into "true" or "false".
		// Example: key 5 with onPress true sends control=5 and onPress=true.
		OkHttpClientManager.Param controlParam = new OkHttpClientManager.Param("control", String.valueOf(key));
		OkHttpClientManager.Param onPressParam = new OkHttpClientManager.Param("onPress", String.valueOf(onPress));

		String func = POST_ELECTRIC_BED_CONTROL;
		return webservice.POSTSYNC(DEVICE_SERVICE,
				func,
				sessionParam, devIdParam, controlParam, onPressParam);
	}

	public static String isDeviceBindCp(String sessionId, String devId) {
		String func = IS_DEVICE_BIND_CP;
		String params = "?sessionId=" + sessionId + "&devId="+  devId;
		return webservice.GETSYNC(DEVICE_SERVICE,
				func,
				params);
	}

	public static String getRtData(String sessionId, String cpId) {
		String func = GET_RT_DATA;
		String params = "?sessionId=" + sessionId + "&cpId="+  cpId;
		// The service name here is the literal "cp", and both values go into the query as given.
		return webservice.GETSYNC("cp",
				func,
				params);
	}

	public static String getDeviceBindUser(String sessionId, String devId) {
		String func = GET_DEVICE_BIND_USER;
		String params = "?sessionId=" + sessionId + "&devId="+  devId;
		return webservice.GETSYNC(DEVICE_SERVICE,
				func,
				params);
	}

	public static String callDetailList(String sessionId, String devId, int page, int size) {
		String func = CALL_DETAIL_LIST;
		// page and size are ints appended in decimal, so page 1 and size 20 give
		// "&page=1&size=20".
		String params = "?sessionId=" + sessionId + "&cpId="+  devId + "&page=" + page + "&size=" + size;
		return webservice.GETSYNC("cpws",
				func,
				params);
	}

	public static String getDevSetting(String sessionId, String devId) {
		// Reads the settings that updateDevSetting below writes, both via devicews.
		String func = GET_DEVICE_HEART_SETTING;
		String params = "?sessionId=" + sessionId + "&devId="+  devId;
		return webservice.GETSYNC(DEVICE_SERVICE,
				func,
				params);
	}

//	sessionId	String	User
//	session ID
//	devId	String	设备id
//	switchOpen	boolean	开关
//	heartRateMax	String	心跳上限
//	heartRateMin	String	心跳下限
	public static String updateDevSetting(String sessionId, String devId, boolean switchOpen,
										  String heartRateMax, String heartRateMin) {
		OkHttpClientManager.Param sessionParam = new OkHttpClientManager.Param("sessionId", sessionId);
		OkHttpClientManager.Param devIdParam = new OkHttpClientManager.Param("devId", devId);
		// switchOpen becomes the text "true" or "false". The heart-rate limits are strings
		// forwarded as given, with no check that the minimum is below the maximum.
		OkHttpClientManager.Param switchOpenParam = new OkHttpClientManager.Param("switchOpen", String.valueOf(switchOpen));
		OkHttpClientManager.Param heartRateMaxParam = new OkHttpClientManager.Param("heartRateMax", heartRateMax);
		OkHttpClientManager.Param heartRateMinParam = new OkHttpClientManager.Param("heartRateMin", heartRateMin);

		String func = UPDATE_DEVICE_HEART_SETTING;
		return webservice.POSTSYNC(DEVICE_SERVICE,
				func,
				sessionParam, devIdParam, switchOpenParam, heartRateMaxParam, heartRateMinParam);
	}

	public static String getByMillimeterRadarWaveId(String sessionId, String devId) {
		String func = GET_BY_MILLIMETERRADARWAVEID;
		// devId goes into the query under the key snId.
		String params = "?sessionId=" + sessionId + "&snId="+  devId;
		return webservice.GETSYNC(DEVICE_SERVICE,
				func,
				params);
	}

}
