/*
 * Plain data holders for device-management results. The outer class pairs an operation code with
 * either a device object or a device-type string, and the nested static classes are separate
 * holders that share no state with it. Each list or object handed to a constructor or setter is
 * kept by reference and returned as-is, so changes the sender makes to it later are visible to the
 * reader. Most nested classes have a no-arg constructor, and their fields stay null until a setter
 * runs.
 */
package com.yf.qinkeshi.event;

import com.yf.qinkeshi.domain.Device;
import com.yf.qinkeshi.domain.DeviceInfo;
import com.yf.qinkeshi.iaparam.BgsRetCode;
import com.yf.qinkeshi.iaparam.ECSParam;

import java.util.ArrayList;

public class DeviceOptionsEvent {
    /**
     * Each code is two digits: the tens digit names the operation (1 add, 2 delete, 3 modify, 4
     * attach, 5 detach) and the units digit is 1 for success and 0 for failure, so ADD_SUCCESS =
     * 1*10 + 1 = 11 and ADD_ERROR = 10.
     */
    public final static int ADD_SUCCESS = 11;//添加成功
    public final static int ADD_ERROR = 10;//添加失败

    public final static int DEL_SUCCESS = 21;//删除成功
    public final static int DEL_ERROR = 20;//删除失败

    public final static int MODIFY_SUCCESS = 31;//修改成功
    public final static int MODIFY_ERROR = 30;//修改失败

    public final static int ATTACH_SUCCESS = 41;//挂载成功
    public final static int ATTACH_ERROR = 40;//挂载失败

    public final static int DEATTACH_SUCCESS = 51;//解挂成功
    public final static int DEATTACH_ERROR = 50;//解挂失败

    /**
     * The value 52 falls in the 50s group with the detach codes although it reports a failed
     * delete, so match it by its exact value and not by value / 10.
     */
    public final static int DEL_ERROR_BY_BIND_OTHER_DEV = 52;//设备被其他设备绑定，删除失败

    //设备已挂载网关事件
    public static class DevAttachedGatewayEvent {
        public DevAttachedGatewayEvent() {
        }
    }

    //请求检查设备固件升级状态
    public static class RequestCheckDevUpgradeInfoEvent {
        /**
         * Starts false, so a new instance reports failure until setReqSucceed(true) is called.
         */
        private boolean isReqSucceed = false;//请求结果

        public boolean isReqSucceed() {
            return isReqSucceed;
        }

        public void setReqSucceed(boolean isReqSucceed) {
            this.isReqSucceed = isReqSucceed;
        }
    }

    //删除播放器摄像头失败事件
    public static class DelPlayerCameraFailedEvent {
    }

    //删除播放器摄像头成功事件
    public static class DelPlayerCameraSuccessEvent {
    }

    //设置播放器摄像头已存在事件
    public static class PutPlayerCameraExistEvent {
    }

    //设置播放器摄像头失败事件
    public static class PutPlayerCameraFailedEvent {
    }

    //设置播放器摄像头成功事件
    public static class PutPlayerCameraSuccessEvent {
    }

    //删除播放器调控点失败事件
    public static class DelPlayerCpFailedEvent {
    }

    //删除播放器调控点成功事件
    public static class DelPlayerCpSuccessEvent {
    }

    //设置播放器调控点失败事件
    public static class PutPlayerCpFailedEvent {
    }

    //设置播放器调控点成功事件
    public static class PutPlayerCpSuccessEvent {
    }

    //连接服务器失败事件
    public static class ConnectToServerFailedEvent {
    }

    /*及时更新窗帘列表*/
    public static class GatewayAttachedCurtainListEvent {
        /**
         * Null when the no-arg constructor is used. The one-arg constructor keeps the caller's
         * list itself rather than a copy.
         */
        private ArrayList<Device.Curtain> curtainDevList;

        public GatewayAttachedCurtainListEvent() {
        }

        public GatewayAttachedCurtainListEvent(ArrayList<Device.Curtain> curtainDevList) {
            this.curtainDevList = curtainDevList;
        }

        public ArrayList<Device.Curtain> getCurtainDevList() {
            return curtainDevList;
        }

        public void setCurtainDevList(ArrayList<Device.Curtain> curtainDevList) {
            this.curtainDevList = curtainDevList;
        }
    }

    /*及时更新灯光列表*/
    public static class GatewayAttachedLightListEvent {
        /**
         * Behaves like the curtain list above: null by default, otherwise the exact list passed
         * in.
         */
        private ArrayList<Device.Light> lightDevList;

        public GatewayAttachedLightListEvent() {
        }

        public GatewayAttachedLightListEvent(ArrayList<Device.Light> lightDevList) {
            this.lightDevList = lightDevList;
        }

        public ArrayList<Device.Light> getLightDevList() {
            return lightDevList;
        }

        public void setLightDevList(ArrayList<Device.Light> lightDevList) {
            this.lightDevList = lightDevList;
        }
    }

    //设备被机顶盒推送信息
    public static class PushedSTBInfoListEvent {
        /**
         * Null until it is given through the constructor or the setter.
         */
        private ArrayList<ECSParam.PushedSTBInfo> pushedSTBInfoList;

        public PushedSTBInfoListEvent() {
        }

        public PushedSTBInfoListEvent(ArrayList<ECSParam.PushedSTBInfo> pushedSTBInfoList) {
            this.pushedSTBInfoList = pushedSTBInfoList;
        }

        public ArrayList<ECSParam.PushedSTBInfo> getPushedSTBInfoList() {
            return pushedSTBInfoList;
        }

        public void setPushedSTBInfoList(ArrayList<ECSParam.PushedSTBInfo> pushedSTBInfoList) {
            this.pushedSTBInfoList = pushedSTBInfoList;
        }
    }

    //被推送的机顶盒列表
    public static class PushedSTBListEvent {
        /**
         * Null until it is given through the constructor or the setter.
         */
        private ArrayList<Device.BaseDev> stbList;

        public PushedSTBListEvent() {
        }

        public PushedSTBListEvent(ArrayList<Device.BaseDev> stbList) {
            this.stbList = stbList;
        }

        public ArrayList<Device.BaseDev> getStbList() {
            return stbList;
        }

        public void setStbList(ArrayList<Device.BaseDev> stbList) {
            this.stbList = stbList;
        }
    }

    /**
     * Meant to hold one of the codes above. The no-arg constructor leaves it at 0, which matches
     * none of them.
     */
    private int opt;
    private Device.BaseDev dev;
    private String devType;

    public DeviceOptionsEvent() {
    }

    /**
     * Sets only the code, so dev and devType stay null.
     */
    public DeviceOptionsEvent(int opt) {
        this.opt = opt;
    }

    /**
     * Sets the code and the type string, while dev stays null.
     */
    public DeviceOptionsEvent(int opt, String devType) {
        this.opt = opt;
        this.devType = devType;
    }

    /**
     * Sets the code and the device, while devType stays null. No constructor sets both, so use
     * setDevType for that.
     */
    public DeviceOptionsEvent(int opt, Device.BaseDev dev) {
        this.opt = opt;
        this.dev = dev;
    }

    public int getOpt() {
        return opt;
    }

    public void setOpt(int opt) {
        this.opt = opt;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public Device.BaseDev getDev() {
        return dev;
    }

    public void setDev(Device.BaseDev dev) {
        this.dev = dev;
    }

    //所有设备集合信息
    public static class DevListEvent {
        /**
         * Null when the no-arg constructor is used.
         */
        private ArrayList<Device.BaseDev> devList;

        public DevListEvent() {
        }

        public DevListEvent(ArrayList<Device.BaseDev> devList) {
            this.devList = devList;
        }

        public ArrayList<Device.BaseDev> getDevList() {
            return devList;
        }

        public void setDevList(ArrayList<Device.BaseDev> devList) {
            this.devList = devList;
        }
    }

    //所有设备集合信息
    public static class DevInfoListEvent {
        /**
         * This class has no no-arg constructor, so a target value is always passed at creation,
         * although that value may itself be null.
         */
        private String targetAct;
        private ArrayList<DeviceInfo> devInfoList;//所有设备集合

        /**
         * Leaves devInfoList null until setDevInfoList is called.
         */
        public DevInfoListEvent(String targetAct) {
            this.targetAct = targetAct;
        }

        public DevInfoListEvent(String targetAct, ArrayList<DeviceInfo> devInfoList) {
            this.targetAct = targetAct;
            this.devInfoList = devInfoList;
        }

        public ArrayList<DeviceInfo> getDevInfoList() {
            return devInfoList;
        }

        public void setDevInfoList(ArrayList<DeviceInfo> devInfoList) {
            this.devInfoList = devInfoList;
        }

        public String getTargetAct() {
            return targetAct;
        }

        public void setTargetAct(String targetAct) {
            this.targetAct = targetAct;
        }
    }

    //未知设备事件
    public static class DevUnknownEvent {
    }

    //已存在设备事件
    public static class DevExistedEvent {
        /**
         * Both fields are null when the no-arg constructor is used.
         */
        private String devId;//设备id
        private String devType;//设备类型

        public DevExistedEvent() {
        }

        public DevExistedEvent(String devId, String devType) {
            this.devId = devId;
            this.devType = devType;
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
    }

    //设备操作结果事件
    public static class DevOptResultEvent {
        /**
         * Each constructor fills a different subset of these three fields, and the rest stay null.
         */
        private ECSParam.SetDeviceToConcernPerson devOptInfo;//设备操作信息
        private BgsRetCode bgsRetCode;
        private String targetAct;

        public DevOptResultEvent() {
        }

        public DevOptResultEvent(ECSParam.SetDeviceToConcernPerson devOptInfo) {
            this.devOptInfo = devOptInfo;
        }

        public DevOptResultEvent(ECSParam.SetDeviceToConcernPerson devOptInfo, BgsRetCode bgsRetCode) {
            this.devOptInfo = devOptInfo;
            this.bgsRetCode = bgsRetCode;
        }

        /**
         * The parameter order here is target, code, info, which differs from the two-arg form
         * (info, code), so check the order when switching constructors.
         */
        public DevOptResultEvent(String targetAct, BgsRetCode bgsRetCode, ECSParam.SetDeviceToConcernPerson devOptInfo) {
            this.targetAct = targetAct;
            this.bgsRetCode = bgsRetCode;
            this.devOptInfo = devOptInfo;
        }

        public String getTargetAct() {
            return targetAct;
        }

        public void setTargetAct(String targetAct) {
            this.targetAct = targetAct;
        }

        public ECSParam.SetDeviceToConcernPerson getDevOptInfo() {
            return devOptInfo;
        }

        public void setDevOptInfo(ECSParam.SetDeviceToConcernPerson devOptInfo) {
            this.devOptInfo = devOptInfo;
        }

        public BgsRetCode getBgsRetCode() {
            return bgsRetCode;
        }

        public void setBgsRetCode(BgsRetCode bgsRetCode) {
            this.bgsRetCode = bgsRetCode;
        }
    }
}
