/*
 * Groups the request and reply bodies of the business server's calls as static nested beans, one
 * per call. Requests are filled through setters or constructors and then serialized; replies are
 * filled when the server's JSON is parsed into them. The names of fields and get/set pairs are the
 * wire keys, so renaming either changes what the server sends or receives. Several requests carry
 * sessionId, the value the server returned at sign-in. The classes share no state, and nothing
 * here validates any value.
 */
package com.yf.qinkeshi.iaparam;

import com.yf.qinkeshi.domain.SleepDayBriefReport;

/**
 * 与业务服务器(ECS)交互时的请求/应答参数类.
 * 字段名即服务器收发的JSON字段名(Gson按字段,Jackson按get/set方法).
 */
public class ECSParam {

    /**
     * 检查客户端API是否被服务器支持(apiSupportCheckJson)
     */
    public static class ApiSupportCheck {
        /**
         * All four values are strings, so a version such as 2.3 goes to the server as the text
         * "2.3", not as a number.
         */
        private String platform;
        private String platformVer;
        private String clientType;
        private String clientVer;

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public String getPlatformVer() {
            return platformVer;
        }

        public void setPlatformVer(String platformVer) {
            this.platformVer = platformVer;
        }

        public String getClientType() {
            return clientType;
        }

        public void setClientType(String clientType) {
            this.clientType = clientType;
        }

        public String getClientVer() {
            return clientVer;
        }

        public void setClientVer(String clientVer) {
            this.clientVer = clientVer;
        }
    }

    /**
     * 启动页广告信息:isSupportedAPI成功时的返回值
     */
    public static class ADUrlInfo {
        //引导页图片
        private String guideUrl;
        //点击后显示的广告图片
        private String adUrl;

        /**
         * Either URL may be missing from the reply; Gson and Jackson leave a missing key null, so
         * check it before loading an image.
         */
        public String getGuideUrl() {
            return guideUrl;
        }

        public void setGuideUrl(String guideUrl) {
            this.guideUrl = guideUrl;
        }

        public String getAdUrl() {
            return adUrl;
        }

        public void setAdUrl(String adUrl) {
            this.adUrl = adUrl;
        }
    }

    /**
     * 未读推送消息数
     */
    public static class UnreadJPushMsgCount {
        //消息中心未读数
        private int unreadMsgCount;
        //未读报警消息数
        private int alarmMsgCount;

        /**
         * Both counts are primitive ints, so a key missing from the reply reads as 0, not null;
         * e.g. {"unreadMsgCount":3} gives 3 and 0.
         */
        public int getUnreadMsgCount() {
            return unreadMsgCount;
        }

        public void setUnreadMsgCount(int unreadMsgCount) {
            this.unreadMsgCount = unreadMsgCount;
        }

        public int getAlarmMsgCount() {
            return alarmMsgCount;
        }

        public void setAlarmMsgCount(int alarmMsgCount) {
            this.alarmMsgCount = alarmMsgCount;
        }
    }

    /**
     * 标记推送消息已读(markJPushMsgJson)
     */
    public static class MarkJPushMsgReadTagReq {
        //客户端类别,如"pro"
        private String appType;
        /**
         * Id of the push message whose read mark is set.
         */
        private String jpushMsgId;
        //是否已读
        private boolean readTag;

        /**
         * Declaring the three-argument constructor removes Java's implicit no-argument one, so
         * this one keeps the class creatable by Jackson.
         */
        public MarkJPushMsgReadTagReq() {
        }

        /**
         * Fills the whole request in one step; passing readTag false sends an unread mark.
         */
        public MarkJPushMsgReadTagReq(String appType, String jpushMsgId, boolean readTag) {
            this.appType = appType;
            this.jpushMsgId = jpushMsgId;
            this.readTag = readTag;
        }

        public String getAppType() {
            return appType;
        }

        public void setAppType(String appType) {
            this.appType = appType;
        }

        public String getJpushMsgId() {
            return jpushMsgId;
        }

        public void setJpushMsgId(String jpushMsgId) {
            this.jpushMsgId = jpushMsgId;
        }

        /**
         * Named isReadTag rather than getReadTag; Jackson's boolean rule still maps it to the key
         * readTag, the same key Gson takes from the field.
         */
        public boolean isReadTag() {
            return readTag;
        }

        public void setReadTag(boolean readTag) {
            this.readTag = readTag;
        }
    }

    /**
     * 短信验证信息(smsVerifyJson)
     */
    public static class SmsVerify {
        //验证平台:RetTemplate.SMS_VERIFY_PLATFORM_ANDROID / SMS_VERIFY_PLATFORM_IOS
        private String platform;
        /**
         * The phone number and code are sent exactly as given; no trimming or format check happens
         * here.
         */
        private String phoneNum;
        private String verifyCode;

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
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

    /**
     * 增加/删除/修改关心的人(setUserConcernPersonJson)
     */
    public static class SetUserConcernPerson {
        /**
         * These fields are public and also have accessors; Gson reads the fields, Jackson the
         * accessors, and both produce the same key names.
         */
        public String sessionId;
        public String cpId;
        public String cpNewName;
        public String cpOldName;
        /**
         * Age, gender, height and weight are primitive ints, so any left unset are sent as 0
         * rather than left out; a delete that fills only cpId still carries cpNewAge 0 and the
         * rest.
         */
        public int cpNewAge;
        public int cpNewGender;
        public int cpNewHeight;
        public int cpNewWeight;
        public String contact;
        /**
         * contact and phoneNumber are separate strings sent side by side; nothing here links or
         * checks them.
         */
        public String phoneNumber;
        //add / delete / modify
        public String operation;

        public String getSessionId() {
            return sessionId;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public String getCpId() {
            return cpId;
        }

        public void setCpId(String cpId) {
            this.cpId = cpId;
        }

        public String getCpNewName() {
            return cpNewName;
        }

        public void setCpNewName(String cpNewName) {
            this.cpNewName = cpNewName;
        }

        public String getCpOldName() {
            return cpOldName;
        }

        public void setCpOldName(String cpOldName) {
            this.cpOldName = cpOldName;
        }

        public int getCpNewAge() {
            return cpNewAge;
        }

        public void setCpNewAge(int cpNewAge) {
            this.cpNewAge = cpNewAge;
        }

        public int getCpNewGender() {
            return cpNewGender;
        }

        public void setCpNewGender(int cpNewGender) {
            this.cpNewGender = cpNewGender;
        }

        public int getCpNewHeight() {
            return cpNewHeight;
        }

        public void setCpNewHeight(int cpNewHeight) {
            this.cpNewHeight = cpNewHeight;
        }

        public int getCpNewWeight() {
            return cpNewWeight;
        }

        public void setCpNewWeight(int cpNewWeight) {
            this.cpNewWeight = cpNewWeight;
        }

        public String getContact() {
            return contact;
        }

        public void setContact(String contact) {
            this.contact = contact;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public String getOperation() {
            return operation;
        }

        public void setOperation(String operation) {
            this.operation = operation;
        }
    }

    /**
     * 设备与关心的人绑定/解绑(setDeviceToConcernPerson)
     */
    public static class SetDeviceToConcernPerson {
        /**
         * Unlike SetUserConcernPerson, these fields are private, so Jackson takes its keys from
         * the accessors and Gson from the field names, which match.
         */
        private String sessionId;
        private String cpId;
        /**
         * cpName is sent alongside cpId; this class does not check that they belong together.
         */
        private String cpName;
        //[{"devId":..,"devType":..}]
        private String devIdTypeMapJson;
        //attach / detach
        private String operator;

        public String getSessionId() {
            return sessionId;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public String getCpId() {
            return cpId;
        }

        public void setCpId(String cpId) {
            this.cpId = cpId;
        }

        public String getCpName() {
            return cpName;
        }

        public void setCpName(String cpName) {
            this.cpName = cpName;
        }

        public String getDevIdTypeMapJson() {
            return devIdTypeMapJson;
        }

        /**
         * Takes the device list already encoded as JSON text, so it travels as one string value
         * inside the request, e.g. "[{\"devId\":\"d1\",\"devType\":\"T\"}]", not as a nested
         * array.
         */
        public void setDevIdTypeMapJson(String devIdTypeMapJson) {
            this.devIdTypeMapJson = devIdTypeMapJson;
        }

        public String getOperator() {
            return operator;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }
    }

    /**
     * 用户设备操作(updateDevice):增加/删除/修改设备
     */
    public static class UserDevOper {
        //设备类型:Device子类的简单类名
        public String type;
        //add / delete / modify
        public String operator;
        public String devId;
        //设备对象JSON
        public String device;
        /**
         * gatewayId and gatewayType are independent strings; nothing here ties them to the device
         * fields or makes them required.
         */
        public String gatewayId;
        public String gatewayType;
        //设备型号
        public String model;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getOperator() {
            return operator;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }

        public String getDevId() {
            return devId;
        }

        public void setDevId(String devId) {
            this.devId = devId;
        }

        public String getDevice() {
            return device;
        }

        /**
         * device is the device object already turned into JSON text, so the server gets a string
         * field holding JSON, not a nested object; serialize the device before calling this.
         */
        public void setDevice(String device) {
            this.device = device;
        }

        public String getGatewayId() {
            return gatewayId;
        }

        public void setGatewayId(String gatewayId) {
            this.gatewayId = gatewayId;
        }

        public String getGatewayType() {
            return gatewayType;
        }

        public void setGatewayType(String gatewayType) {
            this.gatewayType = gatewayType;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }
    }

    /**
     * 读取某关心的人的设备(getCpAttachedDev)
     */
    public static class GetCpAttachedDev {
        private String sessionId;
        /**
         * sessionId ties the request to the signed-in user, and cpId picks whose devices are
         * listed.
         */
        private String cpId;

        public String getSessionId() {
            return sessionId;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public String getCpId() {
            return cpId;
        }

        public void setCpId(String cpId) {
            this.cpId = cpId;
        }
    }

    /**
     * 读取设备的生产厂商信息(getDev)
     */
    public static class GetDev {
        /**
         * Only the session and the device id go out; the maker's data comes back in the reply, not
         * in this object.
         */
        private String sessionId;
        private String devId;

        public String getSessionId() {
            return sessionId;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public String getDevId() {
            return devId;
        }

        public void setDevId(String devId) {
            this.devId = devId;
        }
    }

    /**
     * 设备最新的一项测量数据:项目名(funcId),值及评价
     */
    public static class DevLatestData {
        /**
         * Value and evaluation are text, so a numeric reading arrives as a string such as "36.5"
         * and must be parsed wherever it is shown or compared.
         */
        public String funcId;
        public String value;
        public String evaluation;

        /**
         * Needed by the parsers once the three-argument constructor exists; all fields then start
         * null.
         */
        public DevLatestData() {
        }

        public DevLatestData(String funcId, String value, String evaluation) {
            this.funcId = funcId;
            this.value = value;
            this.evaluation = evaluation;
        }

        public String getFuncId() {
            return funcId;
        }

        public void setFuncId(String funcId) {
            this.funcId = funcId;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getEvaluation() {
            return evaluation;
        }

        public void setEvaluation(String evaluation) {
            this.evaluation = evaluation;
        }
    }

    /**
     * 读取关心的人某设备的历史数据(getCpDevHistoryDataReq):endTimestamp之前的一页
     */
    public static class GetCpDevHistoryDataReq {
        /**
         * cpId, devId and devType together choose whose device and which device's history is read.
         */
        private String cpId;
        private String devId;
        private String devType;
        /**
         * A primitive long, so if it is never set it goes out as 0, the epoch; set it in ms to
         * bound the wanted page.
         */
        private long endTimestamp;

        public String getCpId() {
            return cpId;
        }

        public void setCpId(String cpId) {
            this.cpId = cpId;
        }

        public String getDevId() {
            return devId;
        }

        public void setDevId(String devId) {
            this.devId = devId;
        }

        public String getDevType() {
            return devType;
        }

        public void setDevType(String devType) {
            this.devType = devType;
        }

        public long getEndTimestamp() {
            return endTimestamp;
        }

        public void setEndTimestamp(long endTimestamp) {
            this.endTimestamp = endTimestamp;
        }
    }

    /**
     * 设备与网关(摄像头)绑定(bindDevToGatewayJson)
     */
    public static class BindDevToGateway {
        private String ipcId;
        /**
         * MAC addresses are raw bytes; Gson, for one, writes a byte[] as an array of signed
         * numbers, so 0xAB appears as -85 (171 - 256).
         */
        private byte[] ipcMac;
        private String devType;
        private byte[] devMac;

        /**
         * Kept for parsers, since declaring the four-argument constructor removes the implicit
         * no-argument one.
         */
        public BindDevToGateway() {
        }

        /**
         * Stores both arrays by reference, so changing an array after construction changes what is
         * sent.
         */
        public BindDevToGateway(String ipcId, byte[] ipcMac, String devType, byte[] devMac) {
            this.ipcId = ipcId;
            this.ipcMac = ipcMac;
            this.devType = devType;
            this.devMac = devMac;
        }

        public String getIpcId() {
            return ipcId;
        }

        public void setIpcId(String ipcId) {
            this.ipcId = ipcId;
        }

        public byte[] getIpcMac() {
            return ipcMac;
        }

        public void setIpcMac(byte[] ipcMac) {
            this.ipcMac = ipcMac;
        }

        public String getDevType() {
            return devType;
        }

        public void setDevType(String devType) {
            this.devType = devType;
        }

        public byte[] getDevMac() {
            return devMac;
        }

        public void setDevMac(byte[] devMac) {
            this.devMac = devMac;
        }
    }

    /**
     * 读取网关下属设备列表(getGatewayAttachedDevList)
     */
    public static class GetGatewayAttachedDevList {
        /**
         * sessionId identifies the user as in the other requests, and gatewayId with gatewayType
         * picks the gateway.
         */
        private String sessionId;
        private String gatewayId;
        private String gatewayType;
        /**
         * Nothing in this class makes any of the four values required.
         */
        private String devType;

        public String getSessionId() {
            return sessionId;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public String getGatewayId() {
            return gatewayId;
        }

        public void setGatewayId(String gatewayId) {
            this.gatewayId = gatewayId;
        }

        public String getGatewayType() {
            return gatewayType;
        }

        public void setGatewayType(String gatewayType) {
            this.gatewayType = gatewayType;
        }

        public String getDevType() {
            return devType;
        }

        public void setDevType(String devType) {
            this.devType = devType;
        }
    }

    /**
     * 读取睡眠日报(getSleepBriefReportJson):devId在[start,end]时段(毫秒)的报告
     */
    public static class GetSleepBriefReport {
        private String devId;
        private long start;
        private long end;

        public GetSleepBriefReport() {
        }

        /**
         * start and end are ms timestamps of an inclusive range; one day from midnight t is start
         * t and end t + 86399999 (86400000 ms less 1).
         */
        public GetSleepBriefReport(String devId, long start, long end) {
            this.devId = devId;
            this.start = start;
            this.end = end;
        }

        public String getDevId() {
            return devId;
        }

        public void setDevId(String devId) {
            this.devId = devId;
        }

        public long getStart() {
            return start;
        }

        public void setStart(long start) {
            this.start = start;
        }

        public long getEnd() {
            return end;
        }

        public void setEnd(long end) {
            this.end = end;
        }
    }

    /**
     * 睡眠日报(getSleepBriefReport.json的返回值),字段同SleepDayBriefReport
     */
    public static class SleepBriefReport extends SleepDayBriefReport {
    }

    /**
     * 已推送到机顶盒的信息(getSTBListByCpId / getSTBListByCameraId)
     */
    public static class PushedSTBInfo {
        //机顶盒设备ID
        private String devId;
        /**
         * Display name of the set-top box, read from the reply together with devId.
         */
        private String name;

        public String getDevId() {
            return devId;
        }

        public void setDevId(String devId) {
            this.devId = devId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
