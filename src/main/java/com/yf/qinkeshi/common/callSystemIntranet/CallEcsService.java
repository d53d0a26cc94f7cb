/*
 * Static wrappers for the intranet call server's HTTP endpoints. Each wrapper builds a query
 * string or form parameters and makes a blocking call through one shared CallWebServiceApi. It
 * returns the raw response body, or null when the request fails. Query values are inserted into
 * the URL as given.
 */
package com.yf.qinkeshi.common.callSystemIntranet;

import com.yf.qinkeshi.common.MyApp;
import com.yf.qinkeshi.util.CollectionUtils;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.OkHttpClientManager;

public class CallEcsService {
	/**
	 * Created once at class load from MyApp.app, so the application object must exist before this
	 * class is first used.
	 */
	static CallWebServiceApi callWebServiceApi = new CallWebServiceApi(MyApp.app);

	/////////////////////////////// QCSService端口 ///////////////////////////////
	public static final String QCS_SYSTEM_SERVICE_NAME = "systemService";
	public static final String QCS_IDENTITY_SERVICE_NAME = "identityQCSService";
	public static final String QCS_DEVICE_SERVICE_NAME = "deviceQCSService";
	public static final String QCS_REL_SERVICE_NAME = "relQCSService";

	/**
	 * Method path segments placed after the controller.
	 */
	public static final String QCS_LIST_IDENTITY = "identityList";
	public static final String QCS_CHOOSET_IDENTITY = "checkIdentity";
	public static final String QCS_CALL_MESSAGE_LIST = "callMessageList";
	public static final String QCS_MARK_CALL_MESSAGE_STATE = "markCallMessageState";
	public static final String CALL_MSG_HANDLE_RECODE_CREATE = "call-msg-handle-record/create";
	public static final String GET_APK_INFO = "getApkInfo";

	/**
	 * Example: identityList("", true) sends "?pageNumber=0&pageSize=0&isSimple=true"; identityId
	 * is added only when it is not blank.
	 */
	public static String identityList(String identityId, boolean isSimple) {
		StringBuilder query = new StringBuilder();
		query.append("?pageNumber=0&pageSize=0&isSimple=").append(String.valueOf(isSimple));
		if (!EcsStringUtils.isNullorWhiteSpace(identityId)) {
			query.append("&identityId=").append(identityId);
		}
		String body = callWebServiceApi.GETSYNC(QCS_IDENTITY_SERVICE_NAME
				, QCS_LIST_IDENTITY, query.toString());
		return body;
	}

	/**
	 * Sent as four form fields, not in the URL.
	 */
	public static String chooseIdentity(String clientTerminalId, String clientType, String identityId, String password) {
		String body = callWebServiceApi.POSTSYNC(QCS_IDENTITY_SERVICE_NAME, QCS_CHOOSET_IDENTITY,
				new OkHttpClientManager.Param("clientTerminalId", clientTerminalId),
				new OkHttpClientManager.Param("clientType", clientType),
				new OkHttpClientManager.Param("identityId", identityId),
				new OkHttpClientManager.Param("password", password)
		);
		return body;
	}

	/**
	 * Example: ("7", "0", "", 1, 2) gives "?identityId=7&msgStates=0&startTime=1&endTime=2"; the
	 * clientType pair is dropped when blank.
	 */
	public static String getCallMessageList(String identityId, String msgStates, String clientType, long startTime, long endTime) {
		StringBuilder query = new StringBuilder();
		query.append("?identityId=").append(identityId).append("&")
				.append("msgStates=").append(msgStates);
		if (!EcsStringUtils.isNullorWhiteSpace(clientType)) {
			query.append("&").append("clientType=").append(clientType);
		}
		query.append("&")
				.append("startTime=").append(startTime).append("&")
				.append("endTime=").append(endTime);
		String body = callWebServiceApi.GETSYNC(QCS_IDENTITY_SERVICE_NAME,
				QCS_CALL_MESSAGE_LIST, query.toString());
		return body;
	}

	/**
	 * The state change goes out as a GET under the identity controller, with clientType added only
	 * when not blank.
	 */
	public static String markCallMessageState(String identityId, String callDevId, String callMsgId, int msgState, String clientType) {
		StringBuilder query = new StringBuilder();
		query.append("?identityId=").append(identityId).append("&")
				.append("callDevId=").append(callDevId).append("&")
				.append("callMsgId=").append(callMsgId).append("&")
				.append("msgState=").append(msgState);

		if (!EcsStringUtils.isNullorWhiteSpace(clientType)) {
			query.append("&").append("clientType=").append(clientType);
		}
		String body = callWebServiceApi.GETSYNC(QCS_IDENTITY_SERVICE_NAME,
				QCS_MARK_CALL_MESSAGE_STATE, query.toString());
		return body;
	}

	/**
	 * Ids are joined with "-", so ("a", "b") becomes "a-b". The operator byte is sent as a decimal
	 * string. No ids means no request and a null result.
	 */
	public static String createCallMsgHandleRecord(String identityId, byte operator, String... callerMsgIds) {
		if (callerMsgIds != null && callerMsgIds.length != 0) {
			String body = callWebServiceApi.POSTSYNC(QCS_DEVICE_SERVICE_NAME, CALL_MSG_HANDLE_RECODE_CREATE,
					new OkHttpClientManager.Param("identityId", identityId),
					new OkHttpClientManager.Param("callerMsgIds", CollectionUtils.join(callerMsgIds, "-")),
					new OkHttpClientManager.Param("operator", String.valueOf(operator))
			);
			return body;
		} else {
			return null;
		}
	}

	public static String getApkInfo(String appName) {
		// appName is appended as the only query parameter.
		String body = callWebServiceApi.GETSYNC(QCS_SYSTEM_SERVICE_NAME, GET_APK_INFO
				, "?appName=" + appName);
		return body;
	}
}
