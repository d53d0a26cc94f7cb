/*
 * Models device kinds as nested subclasses of BaseDev and keeps static lookup tables keyed by each
 * subclass's simple name. A type string such as "Light" selects an icon and a display-name string
 * resource, and createObj turns it into a fresh instance by loading PACKAGE plus that name through
 * reflection. getDevType maps either a settings index or the first character of a device id back
 * to such a name. BaseDev supplies do-nothing defaults for optional data (environment, gateway,
 * MAC, mobile, concerned person, password), and each subclass overrides only what it stores.
 * Devices go to JSON through one shared Gson and carry xUtils column annotations for storage.
 */
package com.yf.qinkeshi.domain;

import com.google.gson.Gson;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.common.ObjPools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Used only as a namespace: it has no instance fields or methods, and every table and factory
 * below is static.
 */
public class Device {

    /**
     * Status words kept as strings; they are separate from the int status field that BaseDev
     * stores.
     */
    public static final String STATE_DELETED = "deleted";
    public static final String STATE_EXISTED = "existed";
    public static final String STATE_NOTEXISTED = "not_existed";

    /**
     * Binary-name prefix for nested classes: the outer name plus "$". Appending "Light" gives
     * "com.yf.qinkeshi.domain.Device$Light", which is the form Class.forName needs in
     * createObj(String).
     */
    public static final String PACKAGE = Device.class.getName() + "$";
    /**
     * These strings equal BaseDev and subclass field names (name, cpId, devId, status), which Gson
     * uses as JSON keys by default. toJson output therefore carries them as keys, although name is
     * stored in the column devName.
     */
    public static final String DEV_NAME = "name";
    public static final String CP_ID = "cpId";
    public static final String DEV_ID = "devId";
    public static final String DEV_STATUS = "status";
    /**
     * Plain string tokens that nothing in this class reads; ATTACH_DEV_ID equals the attachDevId
     * field name that CameraGateway, Mattress and SlpDetectGW declare.
     */
    public static final String ATTACH = "attach";
    public static final String DEATTACH = "deattach";
    public static final String MODIFY_NAME = "modify_name";
    public static final String ATTACH_DEV_ID = "attachDevId";

    /**
     * Each constant holds the simple name of a nested class, so CAMERA_GATWAY is "CameraGateway"
     * and LIGHT is "Light". These same strings are the keys and values of the tables below, so
     * renaming a nested class changes every such key at once.
     */
    public static final String CAMERA_GATWAY = CameraGateway.class.getSimpleName();
    public static final String LIGHT = Light.class.getSimpleName();
    public static final String CURTAIN = Curtain.class.getSimpleName();
    public static final String MATTRESS = Mattress.class.getSimpleName();
    public static final String HAMNATODYNAMOMETER = Hamnatodynamometer.class.getSimpleName();
    public static final String INFRA_THERMO = InfraThermo.class.getSimpleName();
    public static final String OXIMETER = Oximeter.class.getSimpleName();
    public static final String BLOODGLUCOSEMETER = BloodGlucoseMeter.class.getSimpleName();
    public static final String NURSINGBED = NursingBed.class.getSimpleName();
    public static final String STB_NAME = STB.class.getSimpleName();
    /**
     * The field shares its name with the nested class IAQT. Java keeps fields and types in
     * separate namespaces, so IAQT.class in the tables still means the class.
     */
    public static final String IAQT = Device.IAQT.class.getSimpleName();
    public static final String BLE_SCALE = Device.BLEScale.class.getSimpleName();
    public static final String SLP_DETECT_GW = SlpDetectGW.class.getSimpleName();
    public static final String CALLER = Caller.class.getSimpleName();
    public static final String SMOKE = Smoke.class.getSimpleName();
    public static final String GASDETECTION = GasDetection.class.getSimpleName();
    public static final String CALL_GATEWAY = CallGateway.class.getSimpleName();
    public static final String MAGNETOMETER = Magnetometer.class.getSimpleName();
    public static final String ACTIVITY_DETECTION = ActivityDetection.class.getSimpleName();
    public static final String RETENTION_DETECTION = RetentionDetection.class.getSimpleName();
    public static final String WATER_LEAKAGE_DETECTION = WaterLeakageDetection.class.getSimpleName();
    public static final String LOC_MP = LocMP.class.getSimpleName();
    public static final String BLE_POSITIONER = BLEPositioner.class.getSimpleName();
    public static final String WRISTBAND = Wristband.class.getSimpleName();
    public static final String TEMPERATURE_STICK = TemperatureStick.class.getSimpleName();
    public static final String MILLIMETER_RADER_WAVE = MillimeterRadarWave.class.getSimpleName();

    /**
     * Raw map from simple name to nested class, with 26 entries, one per BaseDev subclass in this
     * file. Double-brace initialization builds an anonymous HashMap subclass that is filled once
     * when Device is initialized. Because the type is raw, get returns Object and the caller must
     * cast. It is public and mutable, so a change made anywhere is seen by all readers.
     */
    public static Map _deviceClsMap = new HashMap<String,Class>(){
        {
            put(CameraGateway.class.getSimpleName(), CameraGateway.class);
            put(Light.class.getSimpleName(), Light.class);
            put(Curtain.class.getSimpleName(), Curtain.class);
            put(Mattress.class.getSimpleName(), Mattress.class);
            put(Hamnatodynamometer.class.getSimpleName(), Hamnatodynamometer.class);
            put(InfraThermo.class.getSimpleName(), InfraThermo.class);
            put(Oximeter.class.getSimpleName(), Oximeter.class);
            put(BloodGlucoseMeter.class.getSimpleName(), BloodGlucoseMeter.class);
            put(NursingBed.class.getSimpleName(), NursingBed.class);
            put(STB.class.getSimpleName(), STB.class);
            put(IAQT.class.getSimpleName(), IAQT.class);
            put(BLEScale.class.getSimpleName(), BLEScale.class);
            put(SlpDetectGW.class.getSimpleName(), SlpDetectGW.class);
            put(Caller.class.getSimpleName(), Caller.class);
            put(Smoke.class.getSimpleName(), Smoke.class);
            put(GasDetection.class.getSimpleName(), GasDetection.class);
            put(Magnetometer.class.getSimpleName(), Magnetometer.class);
            put(ActivityDetection.class.getSimpleName(), ActivityDetection.class);
            put(RetentionDetection.class.getSimpleName(), RetentionDetection.class);
            put(WaterLeakageDetection.class.getSimpleName(), WaterLeakageDetection.class);
            put(CallGateway.class.getSimpleName(),CallGateway.class);
            put(LocMP.class.getSimpleName(),LocMP.class);
            put(BLEPositioner.class.getSimpleName(),BLEPositioner.class);
            put(Wristband.class.getSimpleName(),Wristband.class);
            put(TemperatureStick.class.getSimpleName(),TemperatureStick.class);
            put(MillimeterRadarWave.class.getSimpleName(),MillimeterRadarWave.class);
        }
    };

    /**
     * Simple name to drawable resource id, with the same 26 keys as _deviceClsMap; getIcon reads
     * it and needs the key to be present.
     */
    public static HashMap<String,Integer> _iconMap = new HashMap<String,Integer>(){{
       put(CameraGateway.class.getSimpleName(), R.drawable.ic_dev_camera_gateway );
       put(Light.class.getSimpleName(), R.drawable.ic_dev_bulb );
       put(Curtain.class.getSimpleName(), R.drawable.ic_dev_curtain );
       put(Mattress.class.getSimpleName(), R.drawable.ic_dev_mattress );
        put(Hamnatodynamometer.class.getSimpleName(), R.drawable.ic_dev_hamnatodynamometer);
        put(InfraThermo.class.getSimpleName(), R.drawable.ic_dev_infra_thermo);
        put(Oximeter.class.getSimpleName(), R.drawable.ic_dev_oximeter);
        put(BloodGlucoseMeter.class.getSimpleName(), R.drawable.ic_dev_blood_glucose_meter);
        put(NursingBed.class.getSimpleName(), R.drawable.ic_dev_nursing_bed);
        put(STB.class.getSimpleName(), R.drawable.ic_dev_stb);
        put(IAQT.class.getSimpleName(), R.drawable.ic_dev_environment_detecting_instrument);
        put(BLEScale.class.getSimpleName(),R.drawable.ic_dev_ble_scale);
        put(SlpDetectGW.class.getSimpleName(), R.drawable.ic_dev_voip);
        put(Caller.class.getSimpleName(),R.drawable.icon_device_caller);
        put(Smoke.class.getSimpleName(),R.drawable.ic_dev_smoke);
        put(GasDetection.class.getSimpleName(), R.drawable.ic_dev_gas_detection);
        put(CallGateway.class.getSimpleName(),R.drawable.icon_device_call_gateway_online);
        put(Magnetometer.class.getSimpleName(), R.drawable.ic_dev_magnetometer);
        put(ActivityDetection.class.getSimpleName(), R.drawable.ic_dev_activity_detection);
        put(RetentionDetection.class.getSimpleName(), R.drawable.ic_dev_retention_detection);
        put(WaterLeakageDetection.class.getSimpleName(), R.drawable.ic_dev_waterleakage_detection);
        put(LocMP.class.getSimpleName(),R.drawable.ic_dev_locmp);
        // BLEPositioner reuses the LocMP drawable, so both kinds show the same icon.
        put(BLEPositioner.class.getSimpleName(),R.drawable.ic_dev_locmp);
        put(Wristband.class.getSimpleName(), R.drawable.ic_dev_wristband);
        put(TemperatureStick.class.getSimpleName(),R.drawable.ic_dev_ts);
        put(MillimeterRadarWave.class.getSimpleName(), R.drawable.ic_dev_millimeter_radar_wave);
    }};

    /**
     * Simple name to string resource id, 26 keys as above. The values are R.string ids, not text,
     * so they must be resolved through Android resources before display.
     */
    public static HashMap<String,Integer> _devTypeNameMap = new HashMap<String,Integer>(){{
        put(CameraGateway.class.getSimpleName(), R.string.setting_dev_ip_camera);
        put(Light.class.getSimpleName(), R.string.setting_dev_intelligent_lighting);
        put(Curtain.class.getSimpleName(), R.string.setting_dev_intelligent_curtain);
        put(Mattress.class.getSimpleName(), R.string.setting_dev_sleep_monitor);
        put(Hamnatodynamometer.class.getSimpleName(), R.string.setting_dev_hamnatodynamometer);
        put(InfraThermo.class.getSimpleName(), R.string.setting_dev_infra_thermo);
        put(Oximeter.class.getSimpleName(), R.string.setting_dev_oximeter);
        put(BloodGlucoseMeter.class.getSimpleName(), R.string.setting_dev_bloodglucose_meter);
        put(NursingBed.class.getSimpleName(), R.string.setting_dev_nursing_bed);
        put(STB.class.getSimpleName(), R.string.setting_dev_stb);
        put(IAQT.class.getSimpleName(), R.string.setting_dev_iaqt);
        put(BLEScale.class.getSimpleName(), R.string.setting_dev_blescale);
        put(SlpDetectGW.class.getSimpleName(), R.string.setting_dev_voip_gateway);
        put(Caller.class.getSimpleName(), R.string.device_caller);
        put(Smoke.class.getSimpleName(), R.string.device_smoke);
        put(GasDetection.class.getSimpleName(), R.string.setting_dev_gas_detection);
        put(Magnetometer.class.getSimpleName(), R.string.setting_dev_magnetometer);
        put(ActivityDetection.class.getSimpleName(), R.string.dev_activity_detection);
        put(RetentionDetection.class.getSimpleName(), R.string.dev_retention_detection);
        put(WaterLeakageDetection.class.getSimpleName(), R.string.dev_water_leakage_detection);
        put(CallGateway.class.getSimpleName(), R.string.setting_dev_call_gateway);
        put(LocMP.class.getSimpleName(), R.string.setting_dev_locmp);
        put(BLEPositioner.class.getSimpleName(), R.string.dev_ble_positioner);
        put(Wristband.class.getSimpleName(), R.string.setting_dev_wristband);
        put(TemperatureStick.class.getSimpleName(), R.string.setting_dev_ts);
        put(MillimeterRadarWave.class.getSimpleName(), R.string.setting_dev_millimeter_radar_wave);
    }};

    /**
     * Index to simple name for keys 0 through 24, written by hand in an order unrelated to
     * declaration order. BloodGlucoseMeter has no index, so 25 of the 26 names appear.
     * getDevType(int) reads it: 7 gives "Light", 24 gives "MillimeterRadarWave", and 25 or -1 give
     * null.
     */
    public static HashMap<Integer, String> _settingDevMap = new HashMap<Integer, String>(){{
        put(0,CameraGateway.class.getSimpleName() );
        put(1,SlpDetectGW.class.getSimpleName() );
        put(2,Mattress.class.getSimpleName());
        put(3,Hamnatodynamometer.class.getSimpleName());
        put(4,Oximeter.class.getSimpleName());
        put(5,IAQT.class.getSimpleName());
        put(6, NursingBed.class.getSimpleName());
        put(7,Light.class.getSimpleName() );
        put(8,Curtain.class.getSimpleName() );
        put(9,STB.class.getSimpleName());
        put(10,BLEScale.class.getSimpleName());
        put(11,LocMP.class.getSimpleName());
        put(12, CallGateway.class.getSimpleName());
        put(13, Caller.class.getSimpleName());
        put(14, Smoke.class.getSimpleName());
        put(15, GasDetection.class.getSimpleName());
        put(16, Magnetometer.class.getSimpleName());
        put(17, ActivityDetection.class.getSimpleName());
        put(18, RetentionDetection.class.getSimpleName());
        put(19, WaterLeakageDetection.class.getSimpleName());
        put(20, InfraThermo.class.getSimpleName());
        put(21, BLEPositioner.class.getSimpleName());
        put(22, Wristband.class.getSimpleName());
        put(23, TemperatureStick.class.getSimpleName());
        put(24, MillimeterRadarWave.class.getSimpleName());
    }};

    /**
     * Maps a one-character device-id prefix to a simple name for nine kinds; getDevType(String)
     * reads it.
     */
    public static HashMap<String,String> _devTypeMap = new HashMap<String,String>(){{
        put("a", Mattress.class.getSimpleName());
        put("c", Hamnatodynamometer.class.getSimpleName());
        put("d", Oximeter.class.getSimpleName());
        put("e", BloodGlucoseMeter.class.getSimpleName());
        put("g", BLEScale.class.getSimpleName());
        put("i", IAQT.class.getSimpleName());
        put("v", SlpDetectGW.class.getSimpleName());
        put("t", InfraThermo.class.getSimpleName());
        put("D", CameraGateway.class.getSimpleName());
    }};

    /**
     * 23 names: every nested kind except Light, Curtain and STB. The field is private, but
     * getCpDevList hands out this same list.
     */
    private static ArrayList<String> _cpDevList = new ArrayList<String>(){
    {
        add(CameraGateway.class.getSimpleName());
        add(Mattress.class.getSimpleName());
        add(Hamnatodynamometer.class.getSimpleName());
        add(InfraThermo.class.getSimpleName());
        add(Oximeter.class.getSimpleName());
        add(BloodGlucoseMeter.class.getSimpleName());
        add(NursingBed.class.getSimpleName());
        add(IAQT.class.getSimpleName());
        add(BLEScale.class.getSimpleName());
        add(SlpDetectGW.class.getSimpleName());
        add(Caller.class.getSimpleName());
        add(Smoke.class.getSimpleName());
        add(GasDetection.class.getSimpleName());
        add(Magnetometer.class.getSimpleName());
        add(ActivityDetection.class.getSimpleName());
        add(RetentionDetection.class.getSimpleName());
        add(WaterLeakageDetection.class.getSimpleName());
        add(CallGateway.class.getSimpleName());
        add(LocMP.class.getSimpleName());
        add(BLEPositioner.class.getSimpleName());
        add(Wristband.class.getSimpleName());
        add(TemperatureStick.class.getSimpleName());
        add(MillimeterRadarWave.class.getSimpleName());
    }};

    /**
     * 18 names, each of which also appears in _cpDevList. The five that appear in _cpDevList but
     * not here are Mattress, Hamnatodynamometer, NursingBed, IAQT and BLEScale.
     */
    private static List<String> _cpNoDataDevList = new ArrayList<String>() {
        {
            add(CameraGateway.class.getSimpleName());
            add(Oximeter.class.getSimpleName());
            add(BloodGlucoseMeter.class.getSimpleName());
            add(SlpDetectGW.class.getSimpleName());
            add(Caller.class.getSimpleName());
            add(Smoke.class.getSimpleName());
            add(GasDetection.class.getSimpleName());
            add(Magnetometer.class.getSimpleName());
            add(ActivityDetection.class.getSimpleName());
            add(RetentionDetection.class.getSimpleName());
            add(WaterLeakageDetection.class.getSimpleName());
            add(CallGateway.class.getSimpleName());
            add(LocMP.class.getSimpleName());
            add(InfraThermo.class.getSimpleName());
            add(BLEPositioner.class.getSimpleName());
            add(Wristband.class.getSimpleName());
            add(TemperatureStick.class.getSimpleName());
            add(MillimeterRadarWave.class.getSimpleName());
        }
    };

    /**
     * Raw name-to-class map of seven kinds: Caller, Smoke, GasDetection, WaterLeakageDetection,
     * Magnetometer, RetentionDetection and ActivityDetection. All seven are also in _cpDevList.
     */
    public static Map allowMultiBindDeviceMap = new HashMap<String,Class>(){
        {
            put(Caller.class.getSimpleName(), Caller.class);
            put(Smoke.class.getSimpleName(), Smoke.class);
            put(GasDetection.class.getSimpleName(), GasDetection.class);
            put(WaterLeakageDetection.class.getSimpleName(), WaterLeakageDetection.class);
            put(Magnetometer.class.getSimpleName(), Magnetometer.class);
            put(RetentionDetection.class.getSimpleName(), RetentionDetection.class);
            put(ActivityDetection.class.getSimpleName(), ActivityDetection.class);
        }
    };

    /**
     * Returns the shared list object itself, not a copy. An add or remove done by a caller
     * therefore changes what every later caller and this class see.
     */
    public static ArrayList<String> getCpDevList(){
        return _cpDevList;
    }

    /**
     * Returns the shared list by reference, like getCpDevList, so the same rule applies to changes
     * made through it.
     */
    public static List<String> getCpNoDataDevList(){
        return _cpNoDataDevList;
    }

    /**
     * Takes the first character of devId, lowercases it and looks it up. For example, "A01"
     * becomes "a" and gives "Mattress", and "t9" gives "InfraThermo". A character with no entry
     * gives null, an empty devId makes substring throw StringIndexOutOfBoundsException, and a null
     * devId throws NullPointerException.
     */
    public static String getDevType(String devId){
        return _devTypeMap.get(devId.substring(0,1).toLowerCase());
    }

    /**
     * Autoboxes i and looks it up in _settingDevMap. Any index outside 0 to 24 returns null rather
     * than throwing.
     */
    public static String getDevType(int i){
        return _settingDevMap.get(i);
    }

    /**
     * The Integer from the map is unboxed to int on return, so a key missing from _iconMap, or a
     * null key, throws NullPointerException. For example, "Light" returns R.drawable.ic_dev_bulb.
     */
    public static int getIcon(String key){
        return _iconMap.get(key);
    }

    /**
     * Same unboxing rule as getIcon: the key must be one of the 26 names, otherwise
     * NullPointerException. The result is an R.string id for the type's display name.
     */
    public static int getDevTypeName(String key){
        return _devTypeNameMap.get(key);
    }

    /**
     * Package-private Gson fetched from ObjPools once, when Device is initialized. BaseDev.toJson
     * is not overridden anywhere, so every device serializes through this one instance.
     */
    static Gson gson = ObjPools.getGson();

    // Instantiates the nested device class with the given simple name
    public static BaseDev createObj(String devId){

     // devId must be an exact nested simple name such as "Oximeter", because it is appended to
     // PACKAGE. An unknown name throws ClassNotFoundException, and a nested class that is not a
     // BaseDev fails the cast inside the try. A class without an accessible no-arg constructor
     // fails in newInstance. All of these are caught, printed and turned into a null return.
     // "BaseDev" itself also loads and yields a plain BaseDev.
     try {
         BaseDev dev = (BaseDev) Class.forName(Device.PACKAGE + devId).newInstance();
         return dev;
     }
     catch (Exception e)
     {
         e.printStackTrace();
     }
     // Reached only after an exception, so callers get null for any name that cannot be built.
     return null;
    }

    /**
     * Works for any class, not only devices. newInstance needs an accessible no-arg constructor,
     * and any failure, including an exception thrown by that constructor, is printed and returns
     * null.
     */
    public static <T> T createObj(Class<T> clazz) {
        try {
            return clazz.newInstance();
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Root of every device kind, holding the columns all kinds share. It implements Serializable,
     * so each subclass is serializable too. Its capability methods are defaults that subclasses
     * override selectively.
     */
    public static class BaseDev implements Serializable {
        /**
         * Stored in column uid and left null by every constructor here, so only setUid or direct
         * assignment fills it.
         */
        @Column(name = "uid")
        public String uid;

        public void setUid(String uid){
            this.uid = uid;
        }

        public String getUid(){
            return uid;
        }
        
        /**
         * Plain int column that defaults to 0; no constructor sets it.
         */
        @Column(name = "functionCode")
        public int functionCode;

        /**
         * Primary-key column with autoGen false, so the database will not generate it. devId must
         * be set before the object is saved.
         */
        @Column(isId = true, autoGen = false, name = "devId")
        public String devId;
        /**
         * The Java field is name, so Gson writes the JSON key "name", while the xUtils column is
         * devName.
         */
        @Column(name = "devName")
        public String name;
        /**
         * Int status that defaults to 0; only the three-argument constructor and setStatus change
         * it.
         */
        @Column(name = "status")
        public int status;

        /**
         * The reflective factories call newInstance, which needs this public no-arg constructor.
         * Declaring the other constructors removes the implicit one, so this one must stay.
         */
        public BaseDev() {
        }

        public String getDevId() {
            return devId;
        }

        public void setDevId(String devId) {
            this.devId = devId;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Gson serializes the runtime class, so subclass fields such as mac or cpId are included.
         * Static constants like CN_DEV_TYPE are skipped by Gson's default rules, and a byte[] mac
         * becomes a JSON array of numbers.
         */
        public String toJson(){
            return gson.toJson(this);
        }

        /**
         * Leaves status and functionCode at 0 and uid null.
         */
        public BaseDev(String devId, String name) {
            this.devId = devId;
            this.name = name;
        }

        public BaseDev(String devId, String name, int status){
            this.devId = devId;
            this.name = name;
            this.status = status;
        }

        public void setFunctionCode(int functionCode) {
            this.functionCode = functionCode;
        }

        public int getFunctionCode() {
            return functionCode;
        }

        /**
         * Capability defaults: each has… method returns false, each getter returns null and each
         * setter discards its argument. For example, setGateway on a Caller stores nothing, and
         * getGateway then still returns null.
         */
        public boolean hasEnvironment(){
            return false;
        }

        public String getEnvironment(){
            return null;
        }

        public void setEnvironment(String environment){
        }

        public boolean hasGateway(){
            return false;
        }

        public String getGateway(){
            return null;
        }

        public void setGateway(String gateway){
        }

        public boolean hasMobile(){
            return false;
        }

        public String getMobile(){
            return null;
        }

        public void setMobile(String mobile){
        }

        public boolean hasMac(){
            return false;
        }

        public byte[] getMac(){
            return null;
        }

        public void setMac(byte[] mac){
        }

        /**
         * Defaults to false. Only Hamnatodynamometer, InfraThermo, NursingBed, IAQT and BLEScale
         * keep a real isIpcBindExpired field; in every other kind the setter discards the value.
         */
        public boolean getIsIpcBindExpired(){
            return false;
        }

        public void setIsIpcBindExpired(boolean isIpcBindExpired){
        }

        /**
         * Returns null unless overridden. Light, Curtain, STB and CallGateway keep the default, so
         * a cpId passed to them through setCpId is dropped.
         */
        public String getCpId(){
            return null;
        }

        public void setCpId(String cpId){
        }

        /**
         * Returns true in exactly the subclasses that also store a cpId. Light, Curtain, STB and
         * CallGateway report false.
         */
        public boolean hasConcernPerson(){
            return false;
        }

        /**
         * Only Curtain overrides these two setters; for every other kind they do nothing.
         */
        public void setScreening(boolean screening){
        }

        public void setCloth(boolean cloth){
        }

        /**
         * Overridden by CameraGateway, Mattress and SlpDetectGW; every other kind returns null.
         */
        public String getAttachDevId() {
            return null;
        }

        /**
         * Overridden by CameraGateway and STB; every other kind returns null.
         */
        public String getPassword(){
            return null;
        }
    }

    /**
     * Stores a password, an attached device id and a cpId, but no MAC or gateway, so hasMac and
     * hasGateway keep the inherited false.
     */
    public static class CameraGateway extends BaseDev{
        /**
         * Each subclass declares its own CN_DEV_TYPE literal. It is static, so Gson leaves it out
         * of toJson output.
         */
        public static final String CN_DEV_TYPE = "摄像机网关";
        /**
         * Both strings equal the field names below, so they match the JSON keys that toJson
         * writes.
         */
        public static final String DEV_PASSWORD = "password";
        public static final String DEV_ATTACHED = "attachDevId";

        public String password;
        public String attachDevId;

        public String cpId;

        public CameraGateway() {
        }

        /**
         * Sets devId, name and password only; attachDevId and cpId stay null and status stays 0.
         */
        public CameraGateway(String devId, String name, String password) {
            super(devId, name);
            this.password = password;
        }

        @Override
        public boolean hasConcernPerson(){
            return true;
        }

        @Override
        public void setCpId(String cpId){
            this.cpId = cpId;
        }

        @Override
        public String getCpId(){
            return cpId;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        /**
         * Not declared in BaseDev, so calling it needs a CameraGateway-typed reference. The getter
         * below, by contrast, overrides the base method.
         */
        public void  setAttachDevId  (String devId){
            this.attachDevId = devId;
        }

        public String getAttachDevId(){
            return attachDevId;
        }
    }

    /**
     * Stores an environment and a gateway and reports both through hasEnvironment and hasGateway.
     * It keeps no cpId or MAC.
     */
    public static class Light extends BaseDev{
        public static final String CN_DEV_TYPE = "智能灯光";
        /**
         * Key strings equal to the field names below, and so to their JSON keys.
         */
        public static final String DEV_ENVIRONMENT = "environment";
        public static final String DEV_GATEWAY = "gateway";

        public String environment;
        public String gateway;

        public Light() {
        }

        public Light(String devId, String name, String environment, String gateway) {
            super(devId, name);
            this.environment = environment;
            this.gateway = gateway;
        }

        public String getEnvironment() {
            return environment;
        }

        public void setEnvironment(String environment) {
            this.environment = environment;
        }

        public String getGateway() {
            return gateway;
        }

        public void setGateway(String gateway) {
            this.gateway = gateway;
        }

        @Override
        public boolean hasEnvironment(){
            return true;
        }

        @Override
        public boolean hasGateway(){
            return true;
        }
    }

    /**
     * Like Light, stores an environment and a gateway, and adds two booleans that default to
     * false.
     */
    public static class Curtain extends BaseDev{
        public static final String CN_DEV_TYPE = "智能窗帘";
        public static final String DEV_ENVIRONMENT = "environment";
        public static final String DEV_CLOTH = "cloth";
        public static final String DEV_SCREENING = "screening";
        public static final String DEV_GATEWAY = "gateway";

        public String environment;
        public String gateway;
        // 带窗布（yes/no）
        public boolean cloth;
        // 带遮布（yes/no）
        public boolean screening;
        
        public Curtain() {
        }

        /**
         * The only constructor that sets cloth and screening; the no-arg form leaves both false.
         */
        public Curtain(String devId, String name, String environment, String gateway, boolean cloth, boolean screening) {
            super(devId, name);
            this.environment = environment;
            this.gateway = gateway;
            this.cloth = cloth;
            this.screening = screening;
        }

        public String getEnvironment() {
            return environment;
        }

        public void setEnvironment(String environment) {
            this.environment = environment;
        }

        public String getGateway() {
            return gateway;
        }

        public void setGateway(String gateway) {
            this.gateway = gateway;
        }

        @Override
        public boolean hasEnvironment(){
            return true;
        }

        @Override
        public boolean hasGateway(){
            return true;
        }

        /**
         * getCloth and getScreening exist only on Curtain, so reading them needs a Curtain-typed
         * reference.
         */
        public boolean getCloth(){
            return cloth;
        }

        public void setCloth(boolean cloth){
            this.cloth = cloth;
        }

        public boolean getScreening(){
            return screening;
        }

        @Override
        public void setScreening(boolean screening){
            this.screening = screening;
        }
    }

    /**
     * Stores an attached device id, a cpId and a MAC; with no gateway field, hasGateway stays
     * false.
     */
    public static class Mattress extends BaseDev {
        public static final String CN_DEV_TYPE = "睡眠监测仪";
        public static final String DEV_ATTACHED = "attachDevId";
        public static final String DEV_MAC = "mac";

        public String attachDevId;
        public String cpId;
        public byte[] mac;

        public Mattress() {
        }

        /**
         * Argument order is name first, then devId, which is the reverse of most sibling
         * constructors. Swapping them silently stores the id as the name.
         */
        public Mattress(String name, String devId, byte[] mac) {
            this.name = name;
            this.devId = devId;
            this.mac = mac;
        }

        @Override
        public boolean hasConcernPerson(){
            return true;
        }
        @Override
        public boolean hasMac(){
            return true;
        }

        @Override
        public void setCpId(String cpId){
            this.cpId = cpId;
        }

        @Override
        public String getCpId(){
            return this.cpId;
        }

        @Override
        public byte[] getMac(){
            return mac;
        }

        @Override
        public void setMac(byte[] mac){
            this.mac = mac;
        }

        public String getAttachDevId() {
            return attachDevId;
        }

        public void setAttachDevId(String attachDevId) {
            this.attachDevId = attachDevId;
        }
    }

    /**
     * Stores MAC, gateway, cpId and the IPC-bind-expired flag, and reports MAC, gateway and
     * concerned person as present.
     */
    public static class Hamnatodynamometer extends BaseDev {
        public static final String CN_DEV_TYPE = "血压仪";
        public static final String DEV_GATEWAY = "gateway";
        public static final String DEV_MAC = "mac";

        public byte[] mac;

        public String gateway;

        public boolean isIpcBindExpired;

        public String cpId;

        public Hamnatodynamometer() {
        }

        /**
         * Goes through BaseDev(devId, name); mac, gateway and cpId stay null.
         */
        public Hamnatodynamometer(String devId, String name) {
            super(devId, name);
        }

        /**
         * Assigns the inherited fields directly after the implicit super(), so status stays 0 and
         * cpId stays null.
         */
        public Hamnatodynamometer(String devId, String name, byte[] mac, String gateway) {
            this.devId = devId;
            this.name = name;
            this.mac = mac;
            this.gateway = gateway;
        }

        @Override
        public boolean hasConcernPerson(){
            return true;
        }

        @Override
        public boolean hasMac(){
            return true;
        }

        @Override
        public boolean hasGateway(){
            return true;
        }

        @Override
        public void setCpId(String cpId){
            this.cpId = cpId;
        }

        @Override
        public String getCpId(){
            return this.cpId;
        }

        @Override
        public byte[] getMac(){
            return mac;
        }

        @Override
        public void setMac(byte[] mac){
            this.mac = mac;
        }

        @Override
        public String getGateway(){
            return gateway;
        }

        @Override
        public void setGateway(String gateway){
            this.gateway = gateway;
        }

        @Override
        public boolean getIsIpcBindExpired(){
            return isIpcBindExpired;
        }

        @Override
        public void setIsIpcBindExpired(boolean isIpcBindExpired){
            this.isIpcBindExpired = isIpcBindExpired;
        }
    }

    /**
     * Same stored data and overrides as Hamnatodynamometer, including the IPC-bind-expired flag.
     */
    public static class InfraThermo extends BaseDev{
        public static final String CN_DEV_TYPE = "体温枪";
        public static final String DEV_GATEWAY = "gateway";
        public static final String DEV_MAC = "mac";

        public byte[] mac;

        public String gateway;

        public boolean isIpcBindExpired;

        public String cpId;

        public InfraThermo() {
        }

        public InfraThermo(String devId, String name) {
            super(devId, name);
        }

        /**
         * Assigns fields directly; status stays 0 and cpId null until set.
         */
        public InfraThermo(String devId, String name, byte[] mac, String gateway) {
            this.devId = devId;
            this.name = name;
            this.mac = mac;
            this.gateway = gateway;
        }

        @Override
        public boolean hasConcernPerson(){
            return true;
        }

        @Override
        public void setCpId(String cpId){
            this.cpId = cpId;
        }

        @Override
        public boolean hasMac(){
            return true;
        }

        @Override
        public boolean hasGateway(){
            return true;
        }

        @Override
        public String getCpId(){
            return cpId;
        }

        @Override
        public byte[] getMac(){
            return mac;
        }

        @Override
        public void setMac(byte[] mac){
            this.mac = mac;
        }

        @Override
        public String getGateway(){
            return gateway;
        }

        @Override
        public void setGateway(String gateway){
            this.gateway = gateway;
        }

        @Override
        public boolean getIsIpcBindExpired(){
            return isIpcBindExpired;
        }

        @Override
        public void setIsIpcBindExpired(boolean isIpcBindExpired){
            this.isIpcBindExpired = isIpcBindExpired;
        }
    }

    /**
     * Stores MAC, gateway and cpId but has no IPC-bind-expired field, so getIsIpcBindExpired stays
     * false and its setter discards the value.
     */
    public static class Oximeter extends BaseDev {
        public static final String CN_DEV_TYPE = "血氧仪";
        public static final String DEV_GATEWAY = "gateway";
        public static final String DEV_MAC = "mac";

        public byte[] mac;

        public String gateway;

        public String cpId;

        public Oximeter() {
        }

        public Oximeter(String devId, String name) {
            super(devId, name);
        }

        /**
         * Assigns fields directly; status stays 0 and cpId null.
         */
        public Oximeter(String devId, String name, byte[] mac, String gateway) {
            this.devId = devId;
            this.name = name;
            this.mac = mac;
            this.gateway = gateway;
        }

        @Override
        public boolean hasConcernPerson(){
            return true;
        }

        @Override
        public void setCpId(String cpId){
            this.cpId = cpId;
        }

        @Override
        public String getCpId(){
            return cpId;
        }

        @Override
        public boolean hasMac(){
            return true;
        }

        @Override
        public boolean hasGateway(){
            return true;
        }

        @Override
        public byte[] getMac(){
            return mac;
        }

        @Override
        public void setMac(byte[] mac){
            this.mac = mac;
        }

        @Override
        public String getGateway(){
            return gateway;
        }

        @Override
        public void setGateway(String gateway){
            this.gateway = gateway;
        }
    }

    /**
     * Same shape as Oximeter: MAC, gateway and cpId, with no IPC-bind-expired field.
     */
    public static class BloodGlucoseMeter extends BaseDev {
        public static final String CN_DEV_TYPE = "血糖仪";
        public static final String DEV_GATEWAY = "gateway";
        public static final String DEV_MAC = "mac";

        public byte[] mac;

        public String gateway;

        public String cpId;

        public BloodGlucoseMeter() {
        }

        public BloodGlucoseMeter(String devId, String name) {
            super(devId, name);
        }

        /**
         * Assigns fields directly; status stays 0 and cpId null.
         */
        public BloodGlucoseMeter(String devId, String name, byte[] mac, String gateway) {
            this.devId = devId;
            this.name = name;
            this.mac = mac;
            this.gateway = gateway;
        }

        @Override
        public boolean hasConcernPerson(){
            return true;
        }

        @Override
        public void setCpId(String cpId){
            this.cpId = cpId;
        }

        @Override
        public boolean hasMac(){
            return true;
        }

        @Override
        public boolean hasGateway(){
            return true;
        }

        @Override
        public String getCpId(){
            return cpId;
        }

        @Override
        public byte[] getMac(){
            return mac;
        }

        @Override
        public void setMac(byte[] mac){
            this.mac = mac;
        }

        @Override
        public String getGateway(){
            return gateway;
        }

        @Override
        public void setGateway(String gateway){
            this.gateway = gateway;
        }
    }

    /**
     * Same stored data and overrides as Hamnatodynamometer, including the IPC-bind-expired flag.
     */
    public static class NursingBed extends BaseDev{
        public static final String CN_DEV_TYPE = "智能护理床";
        public static final String DEV_GATEWAY = "gateway";
        public static final String DEV_MAC = "mac";

        public byte[] mac;

        public String gateway;

        public boolean isIpcBindExpired;

        public String cpId;

        public NursingBed() {
        }

        public NursingBed(String devId, String name) {
            super(devId, name);
        }

        /**
         * Assigns fields directly; status stays 0 and cpId null.
         */
        public NursingBed(String devId, String name, byte[] mac, String gateway) {
            this.devId = devId;
            this.name = name;
            this.mac = mac;
            this.gateway = gateway;
        }

        @Override
        public boolean hasConcernPerson(){
            return true;
        }

        @Override
        public void setCpId(String cpId){
            this.cpId = cpId;
        }

        @Override
        public boolean hasMac(){
            return true;
        }

        @Override
        public boolean hasGateway(){
            return true;
        }

        @Override
        public String getCpId(){
            return cpId;
        }

        @Override
        public byte[] getMac(){
            return mac;
        }

        @Override
        public void setMac(byte[] mac){
            this.mac = mac;
        }

        @Override
        public String getGateway(){
            return gateway;
        }

        @Override
        public void setGateway(String gateway){
            this.gateway = gateway;
        }

        @Override
        public boolean getIsIpcBindExpired(){
            return isIpcBindExpired;
        }

        @Override
        public void setIsIpcBindExpired(boolean isIpcBindExpired){
            this.isIpcBindExpired = isIpcBindExpired;
        }
    }

    @Table(name = "STB")
    public static class STB extends BaseDev {
        public static final String CN_DEV_TYPE = "平板/机顶盒";
        public static final String DEV_PASSWORD = "password";
        public static final String DEV_GATEWAY = "gateway";
        public static final String DEV_CONNSTATUS = "connStatus";

        @Column(name = "passwrod")
        public String password;

        @Column(name = "connStatus")
        public String connStatus;

        @Column(name = "gateway")
        public String gateway;

        public STB() {
        }

        /**
         * Sets devId, name, password and connStatus; gateway stays null.
         */
        public STB(String devId, String name, String password, String connStatus) {
            super(devId, name);
            this.password = password;
            this.connStatus = connStatus;
        }

        /**
         * These four overrides return the same false values the base class already returns.
         */
        @Override
        public boolean hasGateway(){
            return false;
        }

        @Override
        public boolean hasMac(){
            return false;
        }

        @Override
        public boolean hasEnvironment(){
            return false;
        }

        @Override
        public boolean hasConcernPerson(){
            return false;
        }

        /**
         * Overrides the base getPassword, so a BaseDev reference to an STB yields this password.
         */
        @Override
        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        /**
         * connStatus is a String; getConnStatus and setConnStatus exist only on STB and
         * SlpDetectGW.
         */
        public String getConnStatus() {
            return connStatus;
        }

        public void setConnStatus(String connStatus) {
            this.connStatus = connStatus;
        }

        /**
         * getGateway and setGateway are overridden, so the gateway value is kept and returned
         * here.
         */
        @Override
        public String getGateway() {
            return gateway;
        }

        @Override
        public void setGateway(String gateway) {
            this.gateway = gateway;
        }
    }

    /**
     * Stores attached device id, cpId, MAC and a string connection status; hasGateway stays false.
     */
    public static class SlpDetectGW extends BaseDev{
        public static final String CN_DEV_TYPE = "看护伴侣";
        public static final String DEV_MAC = "mac";
        public static final String DEV_ATTACHED = "attachDevId";
        /**
         * Both constants are strings, matching the String type of connStatus in this class.
         */
        public static final String VG_CONNECTING = "1";
        public static final String VG_DISCONNECT = "0";

        public String attachDevId;
        public String cpId;
        public byte[] mac;
        public String connStatus;

        public SlpDetectGW() {
        }

        /**
         * Sets cpId, mac and attachDevId only, so devId and name stay null until set separately.
         */
        public SlpDetectGW(String cpId, byte[] mac, String attachDevId) {
            this.cpId = cpId;
            this.mac = mac;
            this.attachDevId = attachDevId;
        }

        @Override
        public boolean hasConcernPerson(){
            return true;
        }

        @Override
        public boolean hasMac(){
            return true;
        }

        public void setAttachDevId(String id) {
            this.attachDevId = id;
        }

        @Override
        public void setCpId(String cpId) {
            this.cpId = cpId;
        }

        @Override
        public String getCpId() {
            return cpId;
        }

        @Override
        public String getAttachDevId() {
            return attachDevId;
        }

        @Override
        public byte[] getMac() {
            return mac;
        }

        @Override
        public void setMac(byte[] mac) {
            this.mac = mac;
        }

        public String getConnStatus() {
            return connStatus;
        }

        public void setConnStatus(String connStatus) {
            this.connStatus = connStatus;
        }
    }

    /**
     * Same stored data and overrides as Hamnatodynamometer, including the IPC-bind-expired flag.
     */
    public static class IAQT extends BaseDev{
        public static final String CN_DEV_TYPE = "环境监测仪";
        public static final String DEV_GATEWAY = "gateway";
        public static final String DEV_MAC = "mac";

        public byte[] mac;

        public String gateway;

        public boolean isIpcBindExpired;

        public String cpId;

        public IAQT() {
        }

        /**
         * Like Mattress, takes name before devId, so arguments must follow this order and not the
         * sibling pattern.
         */
        public IAQT(String name, String devId, byte[] mac, String gateway) {
            this.name = name;
            this.devId = devId;
            this.mac = mac;
            this.gateway = gateway;
        }

        @Override
        public boolean hasConcernPerson(){
            return true;
        }

        @Override
        public boolean hasGateway(){
            return true;
        }

        @Override
        public boolean hasMac(){
            return true;
        }

        @Override
        public void setCpId(String cpId){
            this.cpId = cpId;
        }

        @Override
        public String getCpId(){
            return this.cpId;
        }

        @Override
        public byte[] getMac(){
            return mac;
        }

        @Override
        public void setMac(byte[] mac){
            this.mac = mac;
        }

        @Override
        public String getGateway(){
            return gateway;
        }

        @Override
        public void setGateway(String gateway){
            this.gateway = gateway;
        }

        @Override
        public boolean getIsIpcBindExpired(){
            return isIpcBindExpired;
        }

        @Override
        public void setIsIpcBindExpired(boolean isIpcBindExpired){
            this.isIpcBindExpired = isIpcBindExpired;
        }
    }

    /**
     * Same stored data and overrides as Hamnatodynamometer, including the IPC-bind-expired flag.
     */
    public static class BLEScale extends BaseDev{
        public static final String CN_DEV_TYPE = "体脂秤";
        public static final String DEV_GATEWAY = "gateway";
        public static final String DEV_MAC = "mac";

        public byte[] mac;

        public String gateway;

        public boolean isIpcBindExpired;

        public String cpId;

        public BLEScale() {
        }

        /**
         * Assigns fields directly; status stays 0 and cpId null.
         */
        public BLEScale(String devId, String name, byte[] mac, String gateway){
            this.devId = devId;
            this.name = name;
            this.mac = mac;
            this.gateway = gateway;
        }

        @Override
        public boolean hasConcernPerson(){
            return true;
        }

        @Override
        public boolean hasGateway(){
            return true;
        }

        @Override
        public boolean hasMac(){
            return true;
        }

        @Override
        public void setMac(byte[] mac){
            this.mac = mac;
        }

        @Override
        public void setCpId(String cpId){
            this.cpId = cpId;
        }

        @Override
        public String getCpId(){
            return cpId;
        }
        
        @Override
        public String getGateway(){
            return gateway;
        }

        @Override
        public void setGateway(String gateway){
            this.gateway = gateway;
        }
        
        @Override
        public byte[] getMac() {
            return mac;
        }

        @Override
        public boolean getIsIpcBindExpired(){
            return isIpcBindExpired;
        }

        @Override
        public void setIsIpcBindExpired(boolean isIpcBindExpired){
            this.isIpcBindExpired = isIpcBindExpired;
        }
    }

    /**
     * Stores only a cpId. It declares no constructor, so only the implicit no-arg one exists,
     * which the reflective factories use.
     */
    public static class Caller extends BaseDev{
        public static final String CN_DEV_TYPE = "呼叫器";

        public String cpId;

        /**
         * These three restate the inherited false values.
         */
        @Override
        public boolean hasEnvironment(){
            return false;
        }

        @Override
        public boolean hasGateway(){
            return false;
        }

        @Override
        public boolean hasMac(){
            return false;
        }

        @Override
        public boolean hasConcernPerson(){
            return true;
        }

        @Override
        public void setCpId(String cpId){
            this.cpId = cpId;
        }

        @Override
        public String getCpId(){
            return this.cpId;
        }
    }

    /**
     * Stores only a cpId; its has… overrides match Caller, and it also appears in
     * allowMultiBindDeviceMap.
     */
    public static class Smoke extends BaseDev{
        public static final String CN_DEV_TYPE = "烟感";

        public String cpId;

        @Override
        public boolean hasEnvironment(){
            return false;
        }

        @Override
        public boolean hasGateway(){
            return false;
        }

        @Override
        public boolean hasMac(){
            return false;
        }

        @Override
        public boolean hasConcernPerson(){
            return true;
        }

        @Override
        public void setCpId(String cpId){
            this.cpId = cpId;
        }

        @Override
        public String getCpId(){
            return this.cpId;
        }
    }

    /**
     * Stores only a cpId, with the same overrides and multi-bind membership as Smoke.
     */
    public static class GasDetection extends BaseDev{
        public static final String CN_DEV_TYPE = "燃气监测";

        public String cpId;

        @Override
        public boolean hasEnvironment(){
            return false;
        }

        @Override
        public boolean hasGateway(){
            return false;
        }

        @Override
        public boolean hasMac(){
            return false;
        }

        @Override
        public boolean hasConcernPerson(){
            return true;
        }

        @Override
        public void setCpId(String cpId){
            this.cpId = cpId;
        }

        @Override
        public String getCpId(){
            return this.cpId;
        }
    }

    /**
     * Stores only a MAC, and that field is private, which Gson still serializes. It inherits the
     * no-op setCpId, so a cpId given to it is dropped even though the type is listed in
     * _cpDevList.
     */
    public static class CallGateway extends BaseDev{
        public static final String CN_DEV_TYPE = "呼叫网关";

        private byte[] mac;

        @Override
        public boolean hasMac(){
            return true;
        }

        @Override
        public byte[] getMac() {
            return mac;
        }

        @Override
        public void setMac(byte[] mac) {
            this.mac = mac;
        }
    }

    /**
     * Stores only a cpId, with the same overrides as Smoke.
     */
    public static class Magnetometer extends BaseDev{
        public static final String CN_DEV_TYPE = "门磁";

        public String cpId;

        @Override
        public boolean hasEnvironment(){
            return false;
        }

        @Override
        public boolean hasGateway(){
            return false;
        }

        @Override
        public boolean hasMac(){
            return false;
        }

        @Override
        public boolean hasConcernPerson(){
            return true;
        }

        @Override
        public void setCpId(String cpId){
            this.cpId = cpId;
        }

        @Override
        public String getCpId(){
            return this.cpId;
        }
    }

    /**
     * Stores only a cpId, with the same overrides as Smoke.
     */
    public static class ActivityDetection extends BaseDev{
        public static final String CN_DEV_TYPE = "活动探测";

        public String cpId;

        @Override
        public boolean hasEnvironment(){
            return false;
        }

        @Override
        public boolean hasGateway(){
            return false;
        }

        @Override
        public boolean hasMac(){
            return false;
        }

        @Override
        public boolean hasConcernPerson(){
            return true;
        }

        @Override
        public void setCpId(String cpId){
            this.cpId = cpId;
        }

        @Override
        public String getCpId(){
            return this.cpId;
        }
    }

    /**
     * Stores only a cpId. It does not override hasGateway, but the inherited value is false, as in
     * its siblings.
     */
    public static class RetentionDetection extends BaseDev{
        public static final String CN_DEV_TYPE = "滞留探测";

        public String cpId;

        @Override
        public boolean hasEnvironment(){
            return false;
        }

        @Override
        public boolean hasMac(){
            return false;
        }

        @Override
        public boolean hasConcernPerson(){
            return true;
        }

        @Override
        public void setCpId(String cpId){
            this.cpId = cpId;
        }

        @Override
        public String getCpId(){
            return this.cpId;
        }
    }

    /**
     * Stores only a cpId, with the same overrides as Smoke.
     */
    public static class WaterLeakageDetection extends BaseDev{
        public static final String CN_DEV_TYPE = "漏水探测";

        public String cpId;

        @Override
        public boolean hasEnvironment(){
            return false;
        }

        @Override
        public boolean hasGateway(){
            return false;
        }

        @Override
        public boolean hasMac(){
            return false;
        }

        @Override
        public boolean hasConcernPerson(){
            return true;
        }

        @Override
        public void setCpId(String cpId){
            this.cpId = cpId;
        }

        @Override
        public String getCpId(){
            return this.cpId;
        }
    }

    /**
     * The only kind that stores a mobile value and reports hasMobile true; mobile is private and
     * is reached through getMobile and setMobile.
     */
    public static class LocMP extends BaseDev{
        public static final String CN_DEV_TYPE = "定位手机";

        public String cpId;
        private String mobile;

        @Override
        public boolean hasConcernPerson(){
            return true;
        }

        @Override
        public boolean hasMobile(){
            return true;
        }

        @Override
        public void setCpId(String cpId){
            this.cpId = cpId;
        }

        @Override
        public void setMobile(String mobile){
            this.mobile = mobile;
        }

        @Override
        public String getCpId(){
            return this.cpId;
        }

        @Override
        public String getMobile(){
            return this.mobile;
        }
    }

    /**
     * Stores a cpId and a MAC and reports the MAC as present; environment and gateway stay absent.
     */
    public static class BLEPositioner extends BaseDev{
        public static final String CN_DEV_TYPE = "蓝牙定位器";

        public String cpId;
        public byte[] mac;

        @Override
        public boolean hasConcernPerson(){
            return true;
        }

        @Override
        public boolean hasEnvironment(){
            return false;
        }

        @Override
        public boolean hasGateway(){
            return false;
        }

        @Override
        public boolean hasMac(){
            return true;
        }

        @Override
        public void setCpId(String cpId){
            this.cpId = cpId;
        }

        @Override
        public void setMac(byte[] mac){
            this.mac = mac;
        }

        @Override
        public String getCpId(){
            return this.cpId;
        }

        @Override
        public byte[] getMac(){
            return this.mac;
        }
    }

    /**
     * Stores only a cpId; apart from hasConcernPerson, every capability keeps its base default.
     */
    public static class Wristband extends BaseDev{
        public static final String CN_DEV_TYPE = "手环";

        public String cpId;

        @Override
        public boolean hasConcernPerson(){
            return true;
        }

        @Override
        public void setCpId(String cpId){
            this.cpId = cpId;
        }

        @Override
        public String getCpId(){
            return this.cpId;
        }
    }

    /**
     * Stores a cpId and a MAC; setMac and getMac are overridden so the MAC is kept and returned.
     */
    public static class TemperatureStick extends BaseDev{
        public static final String CN_DEV_TYPE = "体温贴";

        public String cpId;
        public byte[] mac;

        @Override
        public boolean hasConcernPerson(){
            return true;
        }

        @Override
        public void setCpId(String cpId){
            this.cpId = cpId;
        }

        @Override
        public void setMac(byte[] mac){
            this.mac = mac;
        }

        @Override
        public String getCpId(){
            return this.cpId;
        }

        @Override
        public byte[] getMac(){
            return this.mac;
        }
    }

    /**
     * Stores only a cpId; apart from hasConcernPerson, every capability keeps its base default.
     */
    public static class MillimeterRadarWave extends BaseDev {
        public static final String CN_DEV_TYPE = "毫米雷达波";

        public String cpId;

        @Override
        public boolean hasConcernPerson(){
             return true;
        }

        @Override
        public void setCpId(String cpId){
            this.cpId = cpId;
        }

        @Override
        public String getCpId(){
            return this.cpId;
        }
    }

}
