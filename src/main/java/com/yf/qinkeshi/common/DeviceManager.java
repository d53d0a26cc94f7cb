/*
 * Fetches, caches and changes device data for the UI by way of a device backend. Nested Thread
 * subclasses call ECSService or ECSService2, parse the reply through BgsRetCode or RetTemplate,
 * and post the outcome as an event on the default EventBus instead of returning it, so callers
 * must subscribe to the matching event type. Static helpers load a device list for one type from
 * the server, cache it as JSON in SharedPreUtil and read it back. Another helper pushes add,
 * delete and modify operations and turns the server's retCode and retValue strings into numbered
 * DeviceOptionsEvent codes. One shared Gson instance does most of the parsing, while the typed
 * server list and the history request go through Jackson. The remaining helpers check form input
 * with Toasts and grade blood pressure and temperature readings into small integer bands.
 */
package com.yf.qinkeshi.common;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.domain.Device;
import com.yf.qinkeshi.domain.DeviceInfo;
import com.yf.qinkeshi.domain.HealthData;
import com.yf.qinkeshi.domain.IPCDevBind;
import com.yf.qinkeshi.event.AttachDeviceEvent;
import com.yf.qinkeshi.event.DevDataEvent;
import com.yf.qinkeshi.event.DeviceOptionsEvent;
import com.yf.qinkeshi.event.IpcBindDevEvent;
import com.yf.qinkeshi.iaparam.BgsRetCode;
import com.yf.qinkeshi.iaparam.ECSParam;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.AppUtils;
import com.yf.qinkeshi.util.DBManagerUtil;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.GsonUtil;
import com.yf.qinkeshi.util.JacksonUtil;
import com.yf.qinkeshi.util.SharedPreUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;
import org.xutils.ex.DbException;

/**
 * 设备管理辅助类，包括设备列表的获取、添加、修改、删除等
 * 
 */
public class DeviceManager {

	/**
	 * Gson instances can be used from several threads at once, so every worker thread and static
	 * helper here shares this one.
	 */
	private static Gson _gson = ObjPools.getGson();

	/**
	 * Loads the server device list for one type off the calling thread and reports it in a
	 * DevListEvent.
	 */
	public static class GetDevListThread extends Thread {

		private String _devType;

		// Constructs a GetDevListThread object to run.
		public GetDevListThread(String devType) {
			_devType = devType;
		}

		@Override
		public void run() {
			// The list stays null when the server reports failure or anything throws. An unknown
			// _devType gives a null class from getDeviceClass, so getSimpleName throws inside
			// getDevListFromServer and is caught here. Subscribers must therefore accept a null
			// list in the event.
			ArrayList<? extends Device.BaseDev> list = null;
			try {
				list = DeviceManager
						.getDevListFromServer(DeviceManager.getDeviceClass(_devType));
			} catch (Exception e) {
				e.printStackTrace();
			}
			EventBus.getDefault().post(new DeviceOptionsEvent.DevListEvent((ArrayList) list));
		}
	}

	/**
	 * Sends a change to which devices are attached to a concern person and reports the result as a
	 * DevOptResultEvent.
	 */
	public static class UpdateCpDeviceAttachStateThread extends Thread {

		private ECSParam.SetDeviceToConcernPerson setDeviceToConcernPerson;
		/**
		 * Passed into the result event unchanged so a subscriber can match the reply to its
		 * requester. It stays null when the one-argument constructor is used.
		 */
		private String targetAct;

		public UpdateCpDeviceAttachStateThread(ECSParam.SetDeviceToConcernPerson setDeviceToConcernPerson) {
			this.setDeviceToConcernPerson = setDeviceToConcernPerson;
		}

		public UpdateCpDeviceAttachStateThread(String targetAct,
				ECSParam.SetDeviceToConcernPerson setDeviceToConcernPerson) {
			this.targetAct = targetAct;
			this.setDeviceToConcernPerson = setDeviceToConcernPerson;
		}

		@Override
		public void run() {
			super.run();
			// With no request the thread ends without posting anything, so a subscriber waiting
			// for a result gets no event.
			if (setDeviceToConcernPerson == null) {
				return;
			}
			try {
				String updateDeviceAttachState = ECSService2.updateDeviceAttachState(
						setDeviceToConcernPerson.getSessionId(), setDeviceToConcernPerson.getCpId(),
						setDeviceToConcernPerson.getCpName(), setDeviceToConcernPerson.getDevIdTypeMapJson(),
						setDeviceToConcernPerson.getOperator());
				BgsRetCode gotRst = BgsRetCode.toBgsRetCode(updateDeviceAttachState);
				// An unreadable reply posts the event form that carries only the request, with no
				// targetAct or return code. The catch block below uses the same form.
				if (gotRst == null) {
					EventBus.getDefault().post(new DeviceOptionsEvent.DevOptResultEvent(setDeviceToConcernPerson));
					return;
				}
				EventBus.getDefault().post(
						new DeviceOptionsEvent.DevOptResultEvent(targetAct, gotRst, setDeviceToConcernPerson));
			} catch (Exception e) {
				e.printStackTrace();
				EventBus.getDefault().post(new DeviceOptionsEvent.DevOptResultEvent(setDeviceToConcernPerson));
			}
		}
	}

	/**
	 * Fetches the latest health readings for one concern person within a time window chosen by
	 * AppUtils.
	 */
	public static class GetDevLatestDataThread extends Thread {

		/**
		 * Copied into every event this thread posts except ConnectToServerFailedEvent, so a
		 * subscriber can tell which request a reply answers.
		 */
		private int _hashCode;
		private String _cpId;

		public GetDevLatestDataThread(int hashCode, String cpId) {
			this._hashCode = hashCode;
			this._cpId = cpId;
		}

		@Override
		public void run() {
			super.run();
			getData();
		}

		private void getData() {
			try {
				// Index 0 is the window start and index 1 the end. Both are sent to the server as
				// decimal strings.
				long[] longs = AppUtils.obtainSmbDataSearchTime();
				long startTime = longs[0];
				long endTime = longs[1];
				String devLatestData = ECSService.getDevLatestData(LoginActivity.getSessionId(), _cpId,
						String.valueOf(startTime), String.valueOf(endTime));
				BgsRetCode gotRst = BgsRetCode.toBgsRetCode(devLatestData);
				// This is the only path that posts ConnectToServerFailedEvent, and that event
				// carries no hash code.
				if (gotRst == null) {
					EventBus.getDefault().post(new DeviceOptionsEvent.ConnectToServerFailedEvent());
					return;
				}
				String retCode = gotRst.getRetCode();
				if ("fail".equals(retCode)) {
					// For a "fail" reply, only "no_device_attached" posts anything: an empty
					// DevDataListEvent followed by NoDevAttchedEvent. Any other fail value ends
					// the thread silently.
					if ("no_device_attached".equals(gotRst.getRetValue())) {
						EventBus.getDefault().post(new DevDataEvent.DevDataListEvent(_hashCode));
						EventBus.getDefault().post(new AttachDeviceEvent.NoDevAttchedEvent(_hashCode));
					}
				} else if ("success".equals(retCode)) {
					String retValue = gotRst.getRetValue();
					// An empty success value posts EmptyDataEvent instead of being parsed, so
					// subscribers can tell "no data" apart from a failed request.
					if (TextUtils.isEmpty(retValue)) {
						EventBus.getDefault().post(new DevDataEvent.EmptyDataEvent(_hashCode));
						return;
					}
					ArrayList<HealthData.DisplayHealthData> dataList = _gson.fromJson(retValue,
							new TypeToken<ArrayList<HealthData.DisplayHealthData>>() {
							}.getType());
					EventBus.getDefault().post(new DevDataEvent.DevDataListEvent(_hashCode, dataList));
				} else {
					// Any retCode other than "fail" or "success" is reported as an empty data
					// list.
					EventBus.getDefault().post(new DevDataEvent.DevDataListEvent(_hashCode));
				}

			} catch (Exception e) {
				e.printStackTrace();
				EventBus.getDefault().post(new DevDataEvent.DevDataListEvent(_hashCode));
			}
		}
	}

	/**
	 * Fetches the stored history readings for one device of a concern person.
	 */
	public static class GetDevDataListThread extends Thread {

		private String cpId;
		private String devId;
		private String devType;
		/**
		 * Stays 0 when the three-argument constructor is used, and that 0 is sent as the end
		 * timestamp.
		 */
		private long endTimestamp;

		public GetDevDataListThread(String cpId, String devId, String devType) {
			this.cpId = cpId;
			this.devId = devId;
			this.devType = devType;
		}

		public GetDevDataListThread(String cpId, String devId, String devType, long endTimestamp) {
			this.cpId = cpId;
			this.devId = devId;
			this.devType = devType;
			this.endTimestamp = endTimestamp;
		}

		@Override
		public void run() {
			super.run();
			getDevDataList();
		}

		private void getDevDataList() {
			try {
				ECSParam.GetCpDevHistoryDataReq req = new ECSParam.GetCpDevHistoryDataReq();
				req.setCpId(cpId);
				req.setDevId(devId);
				req.setDevType(devType);
				req.setEndTimestamp(endTimestamp);
				// The request body is serialized with Jackson, while the reply is parsed with the
				// shared Gson below.
				String cpDevHistoryData = ECSService.getCpDevHistoryData(LoginActivity.getSessionId(),
						JacksonUtil.obj2Json(req));
				BgsRetCode gotRst = BgsRetCode.toBgsRetCode(cpDevHistoryData);
				if (gotRst == null) {
					// A null parse, a "fail" reply, an unknown code and an exception all post the
					// same no-argument DevDataListEvent, so subscribers cannot tell these cases
					// apart.
					EventBus.getDefault().post(new DevDataEvent.DevDataListEvent());
					return;
				}
				String retCode = gotRst.getRetCode();
				if ("fail".equals(retCode)) {
					EventBus.getDefault().post(new DevDataEvent.DevDataListEvent());
				} else if ("success".equals(retCode)) {
					// The value is not checked for emptiness here. Gson returns null for an empty
					// string, so the event would then carry a null list.
					ArrayList<HealthData.DisplayHealthData> dataList = DeviceManager._gson.fromJson(gotRst.getRetValue(),
							new TypeToken<ArrayList<HealthData.DisplayHealthData>>() {
							}.getType());
					EventBus.getDefault().post(new DevDataEvent.DevDataListEvent(dataList));
				} else {
					EventBus.getDefault().post(new DevDataEvent.DevDataListEvent());
				}
			} catch (Exception e) {
				e.printStackTrace();
				EventBus.getDefault().post(new DevDataEvent.DevDataListEvent());
			}
		}
	}

	/**
	 * Saves a device into the local xUtils database unless a record with the same devId already
	 * exists for the current user. Only params[0] is read.
	 */
	public static class AddDeviceTask extends AsyncTask<Device.BaseDev, Void, Void> {

		private String _devType;

		public AddDeviceTask(String devType) {
			this._devType = devType;
		}

		@Override
		protected Void doInBackground(Device.BaseDev... params) {
			try {
				// The user key stored on each record is the SharedPreUtil string whose key is the
				// session id returned by LoginActivity. The duplicate check below filters by that
				// same value.
				String sessionId = SharedPreUtil.getInstance(MyApp.app).getString(LoginActivity.getSessionId());
				List<DeviceInfo> allList = DBManagerUtil.getDBInstance()
						.selector(DeviceInfo.class)
						.where("uid", "=", sessionId)
						.findAll();
				if (allList != null) {
					for (DeviceInfo deviceInfo : allList) {
						// The match is by devId only, so an existing record keeps its old name,
						// type and MAC.
						if (params[0].devId.equals(deviceInfo.getDevId())) {
							// 表示设备信息在数据库中已存在，无需再添加
							return null;
						}
					}
					allList.clear();
				}
				DeviceInfo deviceInfo = new DeviceInfo();
				deviceInfo.setUid(sessionId);
				deviceInfo.setDevId(params[0].devId);
				deviceInfo.setType(_devType);
				deviceInfo.setName(params[0].getName());
				// New records always start with hasHB set to 0.
				deviceInfo.setHasHB(0);
				deviceInfo.setMac(params[0].getMac());
				DBManagerUtil.getDBInstance().saveOrUpdate(deviceInfo);
			} catch (DbException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Asks the server to bind a peripheral device to a camera gateway, identified by ipcId and
	 * ipcMac. The outcome is reported as an IpcBindDevEvent.
	 */
	public static class BindDevToGatewayThread extends Thread {

		private String targetAct;
		private String ipcId;
		private byte[] ipcMac;
		private String devType;
		private byte[] devMac;

		public BindDevToGatewayThread(String targetAct, String ipcId, byte[] ipcMac, String devType, byte[] devMac) {
			this.targetAct = targetAct;
			this.ipcId = ipcId;
			this.ipcMac = ipcMac;
			this.devType = devType;
			this.devMac = devMac;
		}

		@Override
		public void run() {
			super.run();
			try {
				ECSParam.BindDevToGateway req = new ECSParam.BindDevToGateway(ipcId, ipcMac, devType, devMac);
				String bindDevToGateway = ECSService.bindDevToGateway(LoginActivity.getSessionId(), _gson.toJson(req));
				BgsRetCode gotRst = BgsRetCode.toBgsRetCode(bindDevToGateway);
				if (gotRst == null) {
					// The failure form of IpcBindDevEvent carries only targetAct and devMac, with
					// no IPCDevBind.
					EventBus.getDefault().post(new IpcBindDevEvent(targetAct, devMac));
					return;
				}
				String retCode = gotRst.getRetCode();
				if ("fail".equals(retCode)) {
					EventBus.getDefault().post(new IpcBindDevEvent(targetAct, devMac));
					return;
				}
				if ("success".equals(retCode)) {
					String retValue = gotRst.getRetValue();
					// This reply means the request was only forwarded to the gateway. The
					// follow-up thread queries the real result, and this thread posts nothing
					// more.
					if ("dev_bind_send_success".equals(retValue)) {
						// 绑定请求已发送，再向服务器查询网关的绑定结果
						new GetGatewayBindDevThread(targetAct, ipcId, devType, devMac).start();
						return;
					}
					// Any other success value is expected to be an IPCDevBind JSON object. A parse
					// error lands in the catch block and is reported as a failure.
					IPCDevBind bindResult = _gson.fromJson(retValue, IPCDevBind.class);
					EventBus.getDefault().post(new IpcBindDevEvent(targetAct, bindResult, devMac));
				} else {
					EventBus.getDefault().post(new IpcBindDevEvent(targetAct, devMac));
				}
			} catch (Exception e) {
				e.printStackTrace();
				EventBus.getDefault().post(new IpcBindDevEvent(targetAct, devMac));
			}
		}
	}

	/**
	 * Queries once, after a fixed delay, what device of devType the gateway has bound. It makes no
	 * retry.
	 */
	public static class GetGatewayBindDevThread extends Thread {

		private String targetAct;
		private String ipcId;
		private String devType;
		private byte[] devMac;

		public GetGatewayBindDevThread(String targetAct, String ipcId, String devType, byte[] devMac) {
			this.targetAct = targetAct;
			this.ipcId = ipcId;
			this.devType = devType;
			this.devMac = devMac;
		}

		@Override
		public void run() {
			super.run();
			try {
				// The 2000 ms pause gives the gateway time to act on the forwarded request. An
				// interrupt throws InterruptedException, which is reported as a failed bind.
				Thread.sleep(2000);
				String bindDevToGateway = ECSService.getGatewayBindDevByType(LoginActivity.getSessionId(), ipcId,
						devType);
				BgsRetCode gotRst = BgsRetCode.toBgsRetCode(bindDevToGateway);
				if (gotRst == null) {
					EventBus.getDefault().post(new IpcBindDevEvent(targetAct, devMac));
					return;
				}
				String retCode = gotRst.getRetCode();
				if ("fail".equals(retCode)) {
					EventBus.getDefault().post(new IpcBindDevEvent(targetAct, devMac));
					return;
				}
				if ("success".equals(retCode)) {
					String retValue = gotRst.getRetValue();
					// A "no need" reply is reported as a success, using an IPCDevBind built from
					// the requested devMac instead of a server object.
					if ("dev_bind_no_need".equals(retValue)) {
						EventBus.getDefault().post(new IpcBindDevEvent(targetAct, new IPCDevBind(devMac), devMac));
						return;
					}
					IPCDevBind bindResult = _gson.fromJson(retValue, IPCDevBind.class);
					EventBus.getDefault().post(new IpcBindDevEvent(targetAct, bindResult, devMac));
				} else {
					EventBus.getDefault().post(new IpcBindDevEvent(targetAct, devMac));
				}
			} catch (Exception e) {
				e.printStackTrace();
				EventBus.getDefault().post(new IpcBindDevEvent(targetAct, devMac));
			}
		}
	}

	/**
	 * 通过设备类型来获取对应设备的Class对象
	 * 
	 * @param devType
	 *            设备类型
	 * @return 该设备类型对应的类对象
	 */
	public static Class<Device.BaseDev> getDeviceClass(String devType) {
		// Looks up the type key in Device._deviceClsMap. An unknown or null key gives null, and
		// the raw cast is unchecked, so the map entry decides the real class.
		return (Class) Device._deviceClsMap.get(devType);
	}

	/**
	 * Maps the 0–4 grades returned by getDiastolicEvaluation and getSystolicEvaluation to display
	 * labels. It is a public, mutable map built as an anonymous HashMap subclass.
	 */
	public static HashMap<Integer, String> _hamEvalutionMap = new HashMap<Integer, String>() {
		{
			put(0, "低血压");
			put(1, "理想血压");
			put(2, "正常血压高限");
			put(3, "中度高血压");
			put(4, "重度高血压");
		}
	};

	public static boolean isCorrectFormatContent(Context context, String... params) {
		// Returns false with no Toast when no strings are passed.
		if ((params == null) || (params.length == 0)) {
			return false;
		}
		// Stops at the first bad value and shows one Toast. For example, ("abc", "a b") passes
		// "abc", then fails on "a b" with content_contain_space. Only the plain space character is
		// rejected, not tabs or other whitespace.
		for (String front : params) {
			if (TextUtils.isEmpty(front)) {
				Toast.makeText(context, R.string.content_null, Toast.LENGTH_SHORT).show();
				return false;
			}
			if (front.contains(" ")) {
				Toast.makeText(context, R.string.content_contain_space, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}

	public static boolean isChoosedCurtainParam(Context context, boolean isOpenChecked, boolean isStopChecked) {
		// Returns true when either option is checked. Otherwise it shows a short hint through the
		// application context and returns false.
		boolean choosed = isOpenChecked || isStopChecked;
		if (!choosed) {
			com.yf.qinkeshi.util.T.showShort(context.getApplicationContext(), R.string.please_configure_dev_param);
		}
		return choosed;
	}

	/**
	 * 输入设备类型，获取该设备类型在中文环境下的设备名称
	 * 
	 * @param devClsName
	 *            设备类型
	 * @return 该设备类型所对应的中文名
	 */
	public static String getCNDevType(String devClsName) {
		// A null type and a type missing from Device._devTypeNameMap both give "". Only known
		// types reach the string-resource lookup.
		if (devClsName == null)
			return "";
		if (!Device._devTypeNameMap.containsKey(devClsName))
			return "";
		int resName = Device.getDevTypeName(devClsName);
		return MyApp.app.getString(resName);
	}

	/**
	 * 通过制定设备的类型，返回相应设备类型的设备列表(服务器)
	 * 
	 * @param deviceClass
	 *            要获取的设备的类型
	 * @return 指定设备类型的设备列表
	 */
	public static ArrayList<? extends Device.BaseDev>getDevListFromServer(Class deviceClass) {
		ArrayList<? extends Device.BaseDev> devList = null;
		// The class simple name is sent as the device type. The chain below picks a Jackson
		// TypeReference so list elements become the concrete subclass instead of BaseDev.
		String resultJson = ECSService2.getDevListByType(LoginActivity.getSessionId(), deviceClass.getSimpleName());
		try {
			RetTemplate<List<? extends Device.BaseDev>> retT = null;
			// Branches are tried in order and the first match wins. Any class not listed falls to
			// the final BaseDev branch.
			if (deviceClass.getSimpleName().equals(Device.Mattress.class.getSimpleName())) {
				retT = JacksonUtil.getObjMapperInst().readValue(resultJson,
						new TypeReference<RetTemplate<List<Device.Mattress>>>() {
						});
			} else if (deviceClass.getSimpleName().equals(Device.CameraGateway.class.getSimpleName())) {
				retT = JacksonUtil.getObjMapperInst().readValue(resultJson,
						new TypeReference<RetTemplate<List<Device.CameraGateway>>>() {
						});
			} else if (deviceClass.getSimpleName().equals(Device.Light.class.getSimpleName())) {
				retT = JacksonUtil.getObjMapperInst().readValue(resultJson,
						new TypeReference<RetTemplate<List<Device.Light>>>() {
						});
			} else if (deviceClass.getSimpleName().equals(Device.Curtain.class.getSimpleName())) {
				retT = JacksonUtil.getObjMapperInst().readValue(resultJson,
						new TypeReference<RetTemplate<List<Device.Curtain>>>() {
						});
			} else if (deviceClass.getSimpleName().equals(Device.Hamnatodynamometer.class.getSimpleName())) {
				retT = JacksonUtil.getObjMapperInst().readValue(resultJson,
						new TypeReference<RetTemplate<List<Device.Hamnatodynamometer>>>() {
						});
			} else if (deviceClass.getSimpleName().equals(Device.InfraThermo.class.getSimpleName())) {
				retT = JacksonUtil.getObjMapperInst().readValue(resultJson,
						new TypeReference<RetTemplate<List<Device.InfraThermo>>>() {
						});
			} else if (deviceClass.getSimpleName().equals(Device.Oximeter.class.getSimpleName())) {
				retT = JacksonUtil.getObjMapperInst().readValue(resultJson,
						new TypeReference<RetTemplate<List<Device.Oximeter>>>() {
						});
			} else if (deviceClass.getSimpleName().equals(Device.BloodGlucoseMeter.class.getSimpleName())) {
				retT = JacksonUtil.getObjMapperInst().readValue(resultJson,
						new TypeReference<RetTemplate<List<Device.BloodGlucoseMeter>>>() {
						});
			} else if (deviceClass.getSimpleName().equals(Device.NursingBed.class.getSimpleName())) {
				retT = JacksonUtil.getObjMapperInst().readValue(resultJson,
						new TypeReference<RetTemplate<List<Device.NursingBed>>>() {
						});
			} else if (deviceClass.getSimpleName().equals(Device.STB.class.getSimpleName())) {
				retT = JacksonUtil.getObjMapperInst().readValue(resultJson,
						new TypeReference<RetTemplate<List<Device.STB>>>() {
						});
			} else if (deviceClass.getSimpleName().equals(Device.IAQT.class.getSimpleName())) {
				retT = JacksonUtil.getObjMapperInst().readValue(resultJson,
						new TypeReference<RetTemplate<List<Device.IAQT>>>() {
						});
			} else if (deviceClass.getSimpleName().equals(Device.BLEScale.class.getSimpleName())) {
				retT = JacksonUtil.getObjMapperInst().readValue(resultJson,
						new TypeReference<RetTemplate<List<Device.BLEScale>>>() {
						});
			// 睡眠检测网关设备
			} else if (deviceClass.getSimpleName().equals(Device.SlpDetectGW.class.getSimpleName())) {
				retT = JacksonUtil.getObjMapperInst().readValue(resultJson,
						new TypeReference<RetTemplate<List<Device.SlpDetectGW>>>() {
						});
			} else if (deviceClass.getSimpleName().equals(Device.Caller.class.getSimpleName())) {
				retT = JacksonUtil.getObjMapperInst().readValue(resultJson,
						new TypeReference<RetTemplate<List<Device.Caller>>>() {
						});
			} else if (deviceClass.getSimpleName().equals(Device.Smoke.class.getSimpleName())) {
				retT = JacksonUtil.getObjMapperInst().readValue(resultJson,
						new TypeReference<RetTemplate<List<Device.Smoke>>>() {
						});
			} else if (deviceClass.getSimpleName().equals(Device.GasDetection.class.getSimpleName())) {
				retT = JacksonUtil.getObjMapperInst().readValue(resultJson,
						new TypeReference<RetTemplate<List<Device.GasDetection>>>() {
						});
			// 磁力计
			} else if (deviceClass.getSimpleName().equals(Device.Magnetometer.class.getSimpleName())) {
				retT = JacksonUtil.getObjMapperInst().readValue(resultJson,
						new TypeReference<RetTemplate<List<Device.Magnetometer>>>() {
						});
			// 活动量检测仪
			} else if (deviceClass.getSimpleName().equals(Device.ActivityDetection.class.getSimpleName())) {
				retT = JacksonUtil.getObjMapperInst().readValue(resultJson,
						new TypeReference<RetTemplate<List<Device.ActivityDetection>>>() {
						});
			// 滞留检测仪
			} else if (deviceClass.getSimpleName().equals(Device.RetentionDetection.class.getSimpleName())) {
				retT = JacksonUtil.getObjMapperInst().readValue(resultJson,
						new TypeReference<RetTemplate<List<Device.RetentionDetection>>>() {
						});
			// 一键呼叫终端
			} else if (deviceClass.getSimpleName().equals(Device.CallGateway.class.getSimpleName())) {
				retT = JacksonUtil.getObjMapperInst().readValue(resultJson,
						new TypeReference<RetTemplate<List<Device.CallGateway>>>() {
						});
			// 定位设备
			} else if (deviceClass.getSimpleName().equals(Device.LOC_MP)) {
				retT = JacksonUtil.getObjMapperInst().readValue(resultJson,
						new TypeReference<RetTemplate<List<Device.LocMP>>>() {
						});
			// 水浸检测仪
			} else if (deviceClass.getSimpleName().equals(Device.WaterLeakageDetection.class.getSimpleName())) {
				retT = JacksonUtil.getObjMapperInst().readValue(resultJson,
						new TypeReference<RetTemplate<List<Device.WaterLeakageDetection>>>() {
						});
			// 蓝牙室内定位仪
			} else if (deviceClass.getSimpleName().equals(Device.BLEPositioner.class.getSimpleName())) {
				retT = JacksonUtil.getObjMapperInst().readValue(resultJson,
						new TypeReference<RetTemplate<List<Device.BLEPositioner>>>() {
						});
			// 腕带设备
			} else if (deviceClass.getSimpleName().equals(Device.Wristband.class.getSimpleName())) {
				retT = JacksonUtil.getObjMapperInst().readValue(resultJson,
						new TypeReference<RetTemplate<List<Device.Wristband>>>() {
						});
			// 体温贴
			} else if (deviceClass.getSimpleName().equals(Device.TemperatureStick.class.getSimpleName())) {
				retT = JacksonUtil.getObjMapperInst().readValue(resultJson,
						new TypeReference<RetTemplate<List<Device.TemperatureStick>>>() {
						});
			// 血氧仪
			} else if (deviceClass.getSimpleName().equals(Device.Oximeter.class.getSimpleName())) {
				retT = JacksonUtil.getObjMapperInst().readValue(resultJson,
						new TypeReference<RetTemplate<List<Device.Oximeter>>>() {
						});
			// 毫米波雷达波检测仪
			} else if (deviceClass.getSimpleName().equals(Device.MillimeterRadarWave.class.getSimpleName())) {
				retT = JacksonUtil.getObjMapperInst().readValue(resultJson,
						new TypeReference<RetTemplate<List<Device.MillimeterRadarWave>>>() {
						});
			} else {
				retT = JacksonUtil.getObjMapperInst().readValue(resultJson,
						new TypeReference<RetTemplate<List<Device.BaseDev>>>() {
						});
			}
			// A null parse, a "fail" reply and any unknown retCode all return null, the same as a
			// thrown exception. Callers cannot tell these apart from the return value.
			if (retT == null)
				return null;
			String retCode = retT.getRetCode();
			if ("fail".equals(retCode))
				return null;
			if ("success".equals(retCode)) {
				// The cast holds because Jackson builds a java.util.ArrayList by default when
				// deserializing a List.
				devList = (ArrayList<? extends Device.BaseDev>) retT.getRetValue();
				return devList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取所有设备列表。
	 */
	public static ArrayList<? extends Device.BaseDev> getDevListFromSP(Context context, Class deviceClass) {
		// Reads a cached device list stored as JSON under the class simple name.
		try {
			String devListJson = SharedPreUtil.getInstance(context).getDevListJson(deviceClass.getSimpleName());
			// A missing or whitespace-only entry returns null, not an empty list.
			if (EcsStringUtils.isNullorWhiteSpace(devListJson)) {
				return null;
			}
			JsonParser parser = new JsonParser();
			JsonArray array = parser.parse(devListJson).getAsJsonArray();
			ArrayList<Device.BaseDev> devList = new ArrayList<>();
			// Each element is parsed on its own with the runtime class, so the items are the
			// concrete device subclass rather than Gson's generic map objects.
			for (JsonElement elm : array) {
				devList.add((Device.BaseDev)_gson.fromJson(elm, deviceClass));
			}
			return devList;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads a cached DeviceInfo list for one device type. An empty list also returns null, so
	 * callers need only a null check.
	 */
	public static ArrayList<DeviceInfo> getDevInfoListFromSP(Context context, String devType) {
		try {
			String jsonStr = SharedPreUtil.getInstance(context).getDevInfoListJson(devType);
			if (EcsStringUtils.isNullorWhiteSpace(jsonStr)) {
				return null;
			}
			ArrayList<DeviceInfo> devInfoList = _gson.fromJson(jsonStr,
					new TypeToken<ArrayList<DeviceInfo>>() {
					}.getType());
			if (devInfoList == null || devInfoList.size() == 0) {
				return null;
			}
			return devInfoList;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Fetches the devices attached to one gateway and parses each into targetClass. Here the
	 * session id goes inside the request JSON rather than as a separate argument.
	 */
	public static <T> ArrayList<T> getGatewayAttachedDevListFromServer(Class<T> targetClass, String gatewayId,
			String gwType, String devType) {
		ECSParam.GetGatewayAttachedDevList req = new ECSParam.GetGatewayAttachedDevList();
		req.setGatewayType(gwType);
		req.setSessionId(LoginActivity.getSessionId());
		req.setGatewayId(gatewayId);
		req.setDevType(devType);
		String reqJson = _gson.toJson(req);
		// This call runs outside the try block, so an exception it throws reaches the caller
		// instead of turning into a null return.
		String retJson = ECSService.getGatewayAttachedDevList(reqJson);
		try {
			BgsRetCode gotRst = BgsRetCode.toBgsRetCode(retJson);
			if (gotRst == null) {
				return null;
			}
			String retCode = gotRst.getRetCode();
			if ("fail".equals(retCode)) {
				return null;
			}
			if ("success".equals(retCode)) {
				String retValue = gotRst.getRetValue();
				if (EcsStringUtils.isNullorWhiteSpace(retValue)) {
					return null;
				}
				JsonParser parser = new JsonParser();
				// The items are parsed one by one with targetClass because the erased type T
				// cannot be given to a TypeToken.
				JsonArray array = parser.parse(retValue).getAsJsonArray();
				ArrayList<T> devList = new ArrayList<T>();
				for (JsonElement elm : array) {
					devList.add(_gson.fromJson(elm, targetClass));
				}
				return devList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 更新服务器上的设备信息
	 * 
	 * @param oper
	 *            设备操作对象
	 * @param ssid
	 *            令牌
	 */
	public static void updateDevAtServer(ECSParam.UserDevOper oper, String ssid) {
		// Applies an add, delete or modify operation on the server and posts a DeviceOptionsEvent
		// code. Codes 10 and 11 are add failure and success, 20 and 21 delete, 30 and 31 modify,
		// and 52 means a delete was refused because peripheral devices are still bound.
		try {
			// 查询当前设备绑定的用户
			ECSService2.getDeviceBindUser(ssid, oper.getDevId());

			String result = ECSService2.updateDevice(ssid, oper.getType(), oper.getOperator(), oper.devId,
					oper.getDevice(), oper.gatewayId, oper.gatewayType);


			Class<? extends Device.BaseDev> devCls = DeviceManager.getDeviceClass(oper.type);
			// The reply is parsed into a raw RetTemplate, so retValue is whatever object Gson
			// produced. Its toString is used both for the string compares and, on add, for
			// re-parsing into the device class.
			RetTemplate ret = GsonUtil.json2Obj(result, RetTemplate.class);
			if (ret == null) {
				postErrorEvent(oper.getOperator()); // 失败
				return;
			}

			String retCode = ret.getRetCode();
			// A null retValue throws here, and the catch block reports it as a failure of the
			// requested operation.
			String retValue = ret.getRetValue().toString();
			if ("fail".equals(retCode)) {
				// 添加设备失败
				if ("add".equals(oper.getOperator())) {
					if ("existed_device".equals(retValue)) { // 该设备已存在
						EventBus.getDefault()
								.post(new DeviceOptionsEvent.DevExistedEvent(oper.getDevId(), oper.getType()));
					} else if ("unknown_device".equals(retValue)) { // 该设备被判定为未知设备
						EventBus.getDefault().post(new DeviceOptionsEvent.DevUnknownEvent());
					} else if ("device_attched_gateway".equals(retValue)) { // 添加的设备为网关的附属设备
						EventBus.getDefault().post(new DeviceOptionsEvent.DevAttachedGatewayEvent());
					} else {
						EventBus.getDefault().post(new DeviceOptionsEvent(10)); // 添加失败
					}
				} else if ("delete".equals(oper.getOperator())) {
					if("bind_other_peripheral_dev".equals(retValue)) {
						// 有周边设备绑定到当前设备上，则提醒用户是否继续解除绑定
						EventBus.getDefault().post(new DeviceOptionsEvent(52));
					} else {
						EventBus.getDefault().post(new DeviceOptionsEvent(20)); // 删除失败
					}
				} else if ("modify".equals(oper.getOperator())) {
					EventBus.getDefault().post(new DeviceOptionsEvent(30)); // 修改失败
				}
			} else if ("success".equals(retCode)) {
				// 成功
				if ("add".equals(oper.getOperator())) {
					// A type that getDeviceClass does not know still counts as a successful add,
					// but the event (code 11) carries no device.
					if (devCls == null) {
						EventBus.getDefault().post(new DeviceOptionsEvent(11)); // 添加成功，但序列化失败
						return;
					}
					Device.BaseDev dev = _gson.fromJson(retValue, devCls);
					if (dev == null) {
						EventBus.getDefault().post(new DeviceOptionsEvent(11)); // 添加成功，但序列化失败
						return;
					}
					EventBus.getDefault().post(new DeviceOptionsEvent(11, dev)); // 添加成功，携带添加的设备
				} else if ("delete".equals(oper.getOperator())) {
					EventBus.getDefault().post(new DeviceOptionsEvent(21)); // 删除成功
				} else if ("modify".equals(oper.getOperator())) {
					EventBus.getDefault().post(new DeviceOptionsEvent(31)); // 修改成功
				}
			} else {
				// 失败
				postErrorEvent(oper.getOperator());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The catch block posts the same failure codes as postErrorEvent, so callers see one
			// code per operation whatever went wrong.
			postErrorEvent(oper.getOperator());
		}
	}

	/**
	 * Maps an operator string to its failure code: add to 10, delete to 20, modify to 30. Any
	 * other operator posts nothing.
	 */
	private static void postErrorEvent(String errorType) {
		if (errorType.equals("add")) {
			EventBus.getDefault().post(new DeviceOptionsEvent(10)); // 添加失败
		} else if (errorType.equals("delete")) {
			EventBus.getDefault().post(new DeviceOptionsEvent(20)); // 删除失败
		} else if (errorType.equals("modify")) {
			EventBus.getDefault().post(new DeviceOptionsEvent(30)); // 修改失败
		}
	}

	/**
	 * Wraps a camera gateway in a UserDevOper and stores its JSON under the class simple name plus
	 * devId. For example, devId "123" is stored under "CameraGateway123", so each gateway has its
	 * own entry.
	 */
	public static void saveCameraGatewayToSp(Context context, String devId, String devName, String devAddr,
			String operator) {
		Device.CameraGateway gateway = new Device.CameraGateway(devId, devName, devAddr);
		ECSParam.UserDevOper devOper = new ECSParam.UserDevOper();
		devOper.setType(Device.CameraGateway.class.getSimpleName());
		devOper.setDevice(gateway.toJson());
		devOper.setOperator(operator);
		devOper.setDevId(devId);
		String devOperJson = _gson.toJson(devOper);
		SharedPreUtil.getInstance(context).putString(Device.CameraGateway.class.getSimpleName() + devId, devOperJson);
	}

	/**
	 * 保存设备列表
	 * 
	 * @param context
	 *            上下文
	 * @param devType
	 *            要保存列表的设备类型
	 */
	public static void saveDevList(Context context, String devType) {
		// Calls getDevListFromServer on the current thread, so the caller decides which thread
		// does the server work.
		ArrayList<? extends Device.BaseDev> list = getDevListFromServer(getDeviceClass(devType));
		// A failed fetch leaves the cached JSON for this type unchanged.
		if (list == null) {
			return;
		}
		String devList2Json = _gson.toJson(list);
		SharedPreUtil.getInstance(context).putDevListJson(devType, devList2Json);
		// The list is cleared only after it has been serialized, so the stored JSON keeps every
		// item.
		list.clear();
	}

	/**
	 * 获取舒张压评估值
	 */
	public static int getDiastolicEvaluation(int diastolic) {
		// Grades diastolic pressure as 40–59 → 0, 60–79 → 1, 80–89 → 2, 90–99 → 3 and 100 or more
		// → 4. For example, 85 fails the first two tests and returns 2. Values below 40, including
		// negatives, fall through to 1.
		if (diastolic >= 40 && diastolic < 60)
			return 0;
		if (diastolic >= 60 && diastolic < 80)
			return 1;
		if (diastolic >= 80 && diastolic < 90)
			return 2;
		if (diastolic >= 90 && diastolic < 100)
			return 3;
		if (diastolic >= 100)
			return 4;
		return 1;
	}

	/**
	 * 获取收缩压评估值
	 */
	public static int getSystolicEvaluation(int systolic) {
		// Grades systolic pressure as 40–89 → 0, 90–119 → 1, 120–139 → 2, 140–159 → 3 and 160 or
		// more → 4. For example, 150 returns 3. Values below 40 fall through to 1, the same grade
		// as the normal band.
		if (systolic >= 40 && systolic < 90)
			return 0;
		if (systolic >= 90 && systolic < 120)
			return 1;
		if (systolic >= 120 && systolic < 140)
			return 2;
		if (systolic >= 140 && systolic < 160)
			return 3;
		if (systolic >= 160)
			return 4;
		return 1;
	}

	/**
	 * 获取温度评估值
	 * @return -1 ：偏低  0：正常   1：偏高
	 */
	public static int getTemperatureEvaluation(float temperature) {
		// The bounds are float literals, so readings of 35.8f and 37.8f both count as normal (0).
		// NaN fails every test and falls through to 0.
		if (temperature >= 35.8f && temperature <= 37.8f)
			return 0;
		if (temperature < 35.8f)
			return -1;
		if (temperature > 37.8f)
			return 1;
		return 0;
	}

}
