/*
 * Wraps a server reply as a string result code plus a payload of type T, with a separate integer
 * failure reason. The string constants are compared with retCode by exact text, and some groups
 * reuse the same text ("0", "1", "3"), so a code only has meaning together with the request that
 * produced it. A reply is built by a constructor or setRet, or parsed from JSON by
 * jacksonToRetTemplate or gsonToRetTemplate. success() then tests the code and getRetValue() reads
 * the payload.
 */
package com.yf.qinkeshi.iaparam;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yf.qinkeshi.common.ObjPools;
import com.yf.qinkeshi.util.JacksonUtil;

import java.io.IOException;
import java.io.Serializable;

import org.codehaus.jackson.type.TypeReference;

/**
 * 应用模块与业务服务器交互时参数和返回的模板类；所有的接口返回，都将以此形式返回结果
 *
 * */
public class RetTemplate<T> implements Serializable{
	/**
	 * Interface fields are implicitly public static final, so these are compile-time int constants
	 * usable as switch labels, unlike the String codes of the outer class.
	 */
	public interface Constant {
		/**
		 * 本地返回码;返回给应用层，其应用层可以根据该值判定原因
		 * */
		//设备不在线
		int JKEZ_LOC_DEV_OFFLINE_400 = 400;
		//秘钥错误
		int JKEZ_LOC_KEY_ERR_600 = 600;
		//账号错误
		int JKEZ_LOC_ACCOUNT_ERR_601 = 601;
		//所传参数错误
		int JKEZ_LOC_PARAM_ERR_602 = 602;

	}
	/**
	 * WEB SERVER 通用返回码
	 * */
	//成功
	public static final String SUCCESS = "success";
	//失败
	public static final String FAIL = "fail";
	//未订阅该公众号;
	public static final String WX_MP_UNSUBSCRIBE = "wx_mp_unsubscribe";

	//用户不存在
	public static final String UNKOWN_USER = "unknown_user";

	//无相关日报表信息
	public static final String NO_DAY_REPORT = "no_day_report";

	//设备不存在
	public static final String UNKNOWN_DEV = "unknown_device";

	//设备未添加
	public static final String DEV_NOT_ADDED = "dev_not_added";

	//非管理员用户
	public static final String NOT_ADMIN = "not_admin";

	//设备不在线
	public static final String DEV_OFFLINE = "device_offline";

	//日统计数据定义错误
	public static final String ERROR_DAY_PARAMS = "err_day_params";

	//日统计数据异常
	public static final String ERROR_DATE_INVAILD = "err_date_invaild";

	//官网用户验证
	public static  final String SUBMIT_INFO_DEFECT = "submit_info_defect";//提交信息有缺陷

	//日统计数据异常
	public static final String ERROR_DATE_INVALID = "err_date_invalid";

	//官网用户验证
	public static  final String ERROR_VERIFY_CODE = "error_verify_code";//验证码错误
	public static  final String INVALID_VERIFY_CODE = "invalid_verify_code";//无效的验证码

	//无流量信息
	public static final String NO_TRAFFIC_INFO = "no_traffic_info";

	public static final  String INVAILD_FIELD = "invaild_field";

	//固件升级错误
	public static final String ERR_UPGRADE_FM = "err_upgrade_fm";

	//检查升级错误
	public static final String ERR_CHECK_UPGRRADE = "err check upgrade";

	//无设备绑定信息
	public static final String 	NO_DEV_ATTACHED = "no_device_attached";

	////////////////////////////////////////////////////////////////////////////////
	public  static final String BAD_PARAM = "bad param";

	//已存在该MAC地址的设备
	public  static final String MAC_EXIST = "mac_exist";

	//无升级包文件
	public  static final String NO_APK_FILE_TO_UPDATE = "no apk file";

	//体验用户过期时长:10天(毫秒)
	public static final long EXPERI_USER_EXPIRED_TIME = 864000000L;



	/**
	 * All four values use the unsupoort prefix exactly as spelled here, and matching is by exact
	 * text, so a corrected spelling would not match.
	 */
	public static final String UNSPUPPORT_APP   =  "unsupoort_app"; //app不存在或者与服务器版本不一致
	public static final String UNSPUPPORT_APP_VER   =  "unsupoort_app_ver";//app存在但是版本过低
	public static final String UNSPUPPORT_PLAT  =  "unsupoort_plat";//暂不支持该类平台或分发包
	public static final String UNSPUPPORT_PLAT_VER =  "unsupoort_plat_ver";//平台版本过低
	public static final String EXISTED_DEV = "existed_device";
	public static final String EXISTED_CAMERA = "existed_camera";

	// 实名认证
	public static final String ERROR_DEV_UNKNOWN = "-1001";//设备未知
	/**
	 * These numeric-looking codes are Strings with a leading minus sign, so they are matched by
	 * text, not by value.
	 */
	public static final String ERROR_EXISTED = "-1002";//已绑定过
	public static final String ERROR_NO_EXISTED = "-1003";//未绑定
	public static final String ERROR_DEV_NOT_ADDED = "-1004";//未向云端添加过;
	public static final String ERROR_LOCAL_SQLITE = "-999";
	public static final String ERROR_DB_ACTION = "-1000";
	public static final String IDENTITY_IS_NOT_OPTIONAL = "-2000";
	public static final String PASSWORD_ERR = "-2001";
	public static final String IDENTITY_USED = "-2002";

	/**
	 * 验证平台
	 * */
	//android
	public static final String SMS_VERIFY_PLATFORM_ANDROID = "android";
	//iOS
	public static final String SMS_VERIFY_PLATFORM_IOS = "iOS";

	/**
	 * 身份验证返回码
	 * */
	//验证成功
	public static final String AUTH_SUCCESS = "0";
	//不存在该用户
	public static final String AUTH_USER_NOEXISTED = "1";
	//密码错误
	public static final String AUTH_PASSWD_WRONG = "2";
	//服务器未连接
	public static final String AUTH_SERVER_UNCONN = "3";
	//服务器内部错误
	public static final String AUTH_SERVER_FAULT = "4";
	//未知错误
	public static final String AUTH_UNKOWN = "5";
	//Token过期
	public static final String AUTH_EXPIRED = "6";
	//非法用户
	public static final String AUTH_ILLEGAL_USER = "7";
	//用户账号只能在app上操作
	public static final String AUTH_NON_APP_LOGIN = "8";

	/**待添加的固定设备与套内网关绑定时时接受到的同步返回*/
	//该模块没有绑定套内网关;
	public static final String NO_INFO = "-100";
	//设备已经绑定在该网关上;
	public static final String DEVICE_ATTACHED = "device_attched_gateway";
	//绑定请求发送成功;
	public static final String DEV_BIND_SEND_SUCCESS = "dev_bind_send_success";
	//该模块不需要绑定套内网关;
	public static final String DEV_BIND_NO_NEED= "dev_bind_no_need";
	//该网关off-line;
	public static final String GATEWAY_OFF_LINE= "gateway_off_line";

	/**待添加的固定设备与套内网关绑定时时接受到的异地返回*/
	//设备ID已存在
	public static final String DEV_ID_EXIST = "dev_id_exist";
	//SIM卡号已存在
	public static final String SIM_ID_EXIST = "sim_id_exist";

	/**
	 * 登陆错误码:由于SSO单独登陆控制，特殊响应码
	 * */
	//用户已在别处登陆
	public static final String SSO_KICKOUT_STR = "0x8005";
	//用户已在别处登陆
	public static final int SSO_KICKOUT_NUM = 32773;

	/**
	 * 会话返回码:
	 * */
	//session 有效
	public static final String SESSION_VALID = "0x0021";
	//session 过期
	public static final String SESSION_EXPIRED = "0x0020";

	//////////////////////////////////////////
	//注册错误码
	//注册用户名重复
	public static final String REG_USER_EXISTED = "0x8001";
	//数据库操作错误
	public static final String REG_DB_FAULT = "0x8002";
	//注册服务器未连接
	public static final String REG_SERVER_UNCONN = "0x8003";
	//注册服务器报文格式错误
	public static final String REG_SERVER_FORMAT_ERRO = "0x8004";

	//用户信息更新返回码
	//用户信息更新失败
	public static final String UPDATA_USERINFO_FAIL = "0x8011";
	/**
	 * Update success and failure differ only in the last hex digit, 0x8010 versus 0x8011; like the
	 * other hex-looking codes here they are plain strings, not numbers.
	 */
	public static final String UPDATA_USERINFO_SUCCESS = "0x8010";
	public static final String UPDATE_USERINFO_PWD_FAIL = "0x8012";

	//视频广角模块;截屏次数合并上传
	//上传成功
	public static final String UPLOAD_SUSS  = "0x001";
	//上传失败
	public static final String UPLOAD_FAIL  = "0x002";

	/**
	 * 该查表无相关的记录
	 * */
	public static final String  QUERY_NULL = "query_null_document";

	/*
	对用户操作(取消/赞成)反馈
	 */
	//suspend
	public static final String  CALL_MSG_SUSPEND = "3";
	//new
	public static final String  NEW_CALL_MSG = "0";
	//handle
	public static final String  CALL_MSG_HANDLED = "1";
	//not handled;
	public static final String  CALL_MSG_NOT_HANDLED = "call msg not handled";
	//received;
	public static final String  CALL_MSG_RECEIVED = "8";

	/**
	 * 同步成功和失败
	 */
	public static final String SYNC_SUCC = "0x0030";
	public static final String SYNC_FAIL = "0x0031";


	/*
	POJO对象封装
	 */
	private String retCode;
	/**
	 * Leaves retCode and retValue null and failReason 0, which gives Jackson an instance to fill
	 * through the setters.
	 */
	public RetTemplate(){

	}
	/**
	 * Sets only the payload; retCode stays null, so success() is false until a code is set.
	 */
	public RetTemplate(T value){
		this.retValue = value;
	}
	public RetTemplate(String retCode, T retValue) {
		super();
		this.retCode = retCode;
		this.retValue = retValue;
	}
	public void setRetCode(String retCode) {
		this.retCode = retCode;
	}

	public void setRetValue(T retValue) {
		this.retValue = retValue;
	}
	public RetTemplate setRet(String retCode, T retValue){
		this.retCode = retCode;
		this.retValue = retValue;
		return this;
	}

	/**
	 * Parses JSON with the mapper from JacksonUtil. T is erased at runtime, so the TypeReference
	 * cannot name the payload's concrete class, and retValue holds whatever Jackson builds for
	 * untyped JSON, such as maps, lists, strings and numbers; callers needing a specific class
	 * must convert it.
	 */
	public static <T> RetTemplate<T> jacksonToRetTemplate(String arrayInfo) {
		// Null or empty input returns null without calling the parser.
		if (TextUtils.isEmpty(arrayInfo))
			return  null;
		try {
			return JacksonUtil.getObjMapperInst().readValue(arrayInfo, new TypeReference<RetTemplate<T>>(){});
		} catch (IOException e) {
			// Any IOException from parsing is printed and falls through to return null, so
			// malformed input and empty input look the same to the caller.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Gson version of jacksonToRetTemplate, with the same erasure limit on T. Gson fills fields
	 * directly, so no setters are needed; its unchecked syntax exception for malformed JSON is not
	 * caught here and reaches the caller.
	 */
	public static <T> RetTemplate<T> gsonToRetTemplate(String arrayInfo) {
		if (TextUtils.isEmpty(arrayInfo))
			return null;
		Gson gson=  ObjPools.getGson();
		return gson.fromJson(arrayInfo, new TypeToken<RetTemplate<T>>() {}.getType());
	}

	public String getRetCode() {
		return retCode;
	}

	/**
	 * True only for the exact text success. A null retCode gives false because the constant is the
	 * receiver of equals, and other success-like codes such as AUTH_SUCCESS or SYNC_SUCC do not
	 * count.
	 */
	public boolean success() {
		return SUCCESS.equals(retCode);
	}

	public T getRetValue() {
		return retValue;
	}
	private T retValue;
	/**
	 * Defaults to 0. Neither the constructors nor setRet touch it, so it changes only through
	 * setFailReason or a failReason key in parsed JSON.
	 */
	private int failReason;
	public int getFailReason() {
		return failReason;
	}

	public void setFailReason(int failReason) {
		this.failReason = failReason;
	}
}
