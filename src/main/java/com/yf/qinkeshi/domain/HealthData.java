/*
 * Holds one device reading as plain public fields, plus string constants that repeat each field's
 * name, and nests the payload shapes that readings carry. A HealthData keeps the device id, the
 * device type, the reading's data as a single string and two long timestamps. DisplayHealthData is
 * the same reading without the upload time but with an extra flag, and it can travel through an
 * Android Parcel. HamnatodynamometerData, BLEScaleData and InfraThermoData are separate value
 * holders with their own key constants, and nothing in this file converts between them and the
 * value string. No method validates input, so every field accepts null or any number.
 */
package com.yf.qinkeshi.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 设备数据
 */
@SuppressWarnings("serial")
public class HealthData {
    public String devId;
    public String devType;//设备类型
    public String value;//设备数据json
    public long recordTime;//数据记录时间
    public long uploadTime;//数据上传时间
    /**
     * TBL_NAME and the five constants after it spell the field names exactly as strings, so
     * renaming a field without changing its constant puts the two out of step.
     */
    public static final String TBL_NAME = "HealthData";
    public static final String DEV_ID = "devId";
    public static final String DEV_TYPE = "devType";
    public static final String VALUE = "value";
    public static final String RECORD_TIME = "recordTime";
    public static final String UPLOAD_TIME = "uploadTime";

    /**
     * The FUNC_ constants are fixed label strings, one per measured quantity named in the trailing
     * comment, covering the scale figures of BLEScaleData and the three blood pressure values.
     */
    public static final String FUNC_BMR = "新陈代谢率";//BMR
    public static final String FUNC_ELECTRIC_RESISTANCE = "人体电阻值";//ELECTRICRESISTANCE
    public static final String FUNC_DUMP_POWER = "体脂秤电量";//dumpPower
    public static final String FUNC_WEIGHT = "体重";//weight
    public static final String FUNC_BMI = "体质指数";//BMI
    public static final String FUNC_BONE_MASS = "骨质含量";//boneMass
    public static final String FUNC_FAT = "脂肪含量";//fat
    public static final String FUNC_MUSCLE = "肌肉比例";//muscle
    public static final String FUNC_VISCERAL_FAT = "内脏脂肪量";//visceralFat
    public static final String FUNC_WATER = "水含量";//water
    public static final String FUNC_WEIGHT_EVALUATE = "体重评估";//weightEvaluate
    public static final String FUNC_SYSTOLIC = "收缩压";//systolic
    public static final String FUNC_DIASTOLIC = "舒张压";//diastolic
    public static final String FUNC_PULSE = "脉搏";//pulse

    /**
     * Copies all five arguments as given, with no null or range check; the no-argument constructor
     * below leaves the strings null and both times at 0.
     */
    public HealthData(String devId, String devType, String value, long recordTime, long uploadTime) {
        super();
        this.devId = devId;
        this.devType = devType;
        this.value = value;
        this.recordTime = recordTime;
        this.uploadTime = uploadTime;
    }

    public HealthData() {
        super();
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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    /**
     * Parcelable view of a reading that drops uploadTime and adds isNearBleData; the four-argument
     * constructor never sets the flag, so it stays false until setIsNearBleData runs or a parcel
     * supplies it.
     */
    public static class DisplayHealthData  implements Parcelable {
        public String devId;
        public String devType;//设备类型
        public String value;//设备数据json
        public long recordTime;//数据记录时间
        /**
         * This is the only field without a name constant below, and it survives parceling through
         * the boolean array that writeToParcel writes last.
         */
        public boolean isNearBleData;

        public static final String TBL_NAME = "DisplayHealthData";
        public static final String DEV_ID = "devId";
        public static final String DEV_TYPE = "devType";
        public static final String VALUE = "value";
        public static final String RECORD_TIME = "recordTime";

        public DisplayHealthData(String devId, String devType, String value, long recordTime) {
            super();
            this.devId = devId;
            this.devType = devType;
            this.value = value;
            this.recordTime = recordTime;
        }

        public DisplayHealthData() {
            super();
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

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public long getRecordTime() {
            return recordTime;
        }

        public void setRecordTime(long recordTime) {
            this.recordTime = recordTime;
        }

        public boolean getIsNearBleData(){
            return this.isNearBleData;
        }

        public void setIsNearBleData(boolean isNearBleData){
            this.isNearBleData = isNearBleData;
        }

        /**
         * Android looks up CREATOR to rebuild instances from a parcel and to size arrays of them,
         * so it must stay public, static and named exactly CREATOR.
         */
        public static final Creator<DisplayHealthData> CREATOR = new Creator<DisplayHealthData>() {
            public DisplayHealthData createFromParcel(Parcel in) {
                return new DisplayHealthData(in);
            }

            public DisplayHealthData[] newArray(int size) {
                return new DisplayHealthData[size];
            }
        };

        /**
         * Returning 0 declares that the parcel holds no special objects such as file descriptors;
         * the fields written are only strings, a long and a boolean array.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes in a fixed order that the private Parcel constructor reads back one for one:
         * three strings, the long, then the flag wrapped in a one-element boolean array. Inserting
         * or reordering a write without matching the read shifts every later value.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.devId);
            dest.writeString(this.devType);
            dest.writeString(this.value);
            dest.writeLong(this.recordTime);
            // The flag goes out as an array of length 1, which Parcel stores together with its
            // length, so the reader can tell whether an element is present.
            boolean[] array = new boolean[1];
            array[0] = this.isNearBleData;
            dest.writeBooleanArray(array);
        }

        /**
         * Reads back in writeToParcel's order; for example, a parcel written from ("d1", "scale",
         * "v", 1000L, [true]) yields devId "d1", recordTime 1000 and isNearBleData true.
         */
        private DisplayHealthData(Parcel in) {
            this.devId = in.readString();
            this.devType = in.readString();
            this.value = in.readString();
            this.recordTime = in.readLong();
            // createBooleanArray returns null when a null array was written, and an empty array
            // has length 0; in both cases the flag keeps its default false instead of throwing.
            boolean[] array = in.createBooleanArray();
            if(array != null && array.length > 0){
                this.isNearBleData = array[0];
            }
        }
    }

    /**
     * Blood pressure reading held as three ints whose key strings SYSTOLIC, DIASTOLIC and PULSE
     * match the field names; the no-argument constructor leaves all three at 0.
     */
    public static class HamnatodynamometerData {

        public static final String SYSTOLIC = "systolic";
        public static final String DIASTOLIC = "diastolic";
        public static final String PULSE = "pulse";

        public HamnatodynamometerData() {
            super();
        }

        public HamnatodynamometerData(int systolic, int diastolic, int pulse) {
            this.systolic = systolic;
            this.diastolic = diastolic;
            this.pulse = pulse;
        }

        public int systolic;
        public int diastolic;
        public int pulse;

        public int getSystolic() {
            return systolic;
        }

        public void setSystolic(int systolic) {
            this.systolic = systolic;
        }

        public int getDiastolic() {
            return diastolic;
        }

        public void setDiastolic(int diastolic) {
            this.diastolic = diastolic;
        }

        public int getPulse() {
            return pulse;
        }

        public void setPulse(int pulse) {
            this.pulse = pulse;
        }
    }

    /**
     * Scale reading in which the weight, impedance, battery and evaluation values are primitives,
     * while the seven body composition figures are kept as strings, so this class does no
     * arithmetic or rounding on them.
     */
    public static class BLEScaleData{
        /**
         * weightEvaluate and dumpPower are Java bytes, signed from -128 to 127, so a raw value
         * above 127 stored in them reads back negative unless it is masked with & 0xFF.
         */
        public byte weightEvaluate;//体重评估
        public float weight;//体重
        public int electricResistance;//阻抗值（欧姆）
        public byte dumpPower;//秤电量
        public String bmi;//体质指数
        public String water;//水含量
        public String boneMass;//骨质含量
        public String fat;//脂肪含量
        public String muscle;//肌肉比例
        public String visceralFat;//内脏脂肪量
        public String bmr;//新陈代谢率

        /**
         * There are eleven keys, each spelled exactly as its field, and they stay in step with the
         * fields only by hand.
         */
        public static final String WEIGHT_EVALUATE = "weightEvaluate";
        public static final String WEIGHT = "weight";
        public static final String ELECTRIC_RESISTANCE = "electricResistance";
        public static final String DUMP_POWER = "dumpPower";
        public static final String BMI = "bmi";
        public static final String WATER = "water";
        public static final String BONE_MASS = "boneMass";
        public static final String FAT = "fat";
        public static final String MUSCLE = "muscle";
        public static final String VISCERAL_FAT = "visceralFat";
        public static final String BMR = "bmr";

        public BLEScaleData() {
            super();
        }

        /**
         * Sets only the four primitive readings; the seven string figures stay null until their
         * setters run, so a freshly built instance has no BMI, water, bone mass, fat, muscle,
         * visceral fat or BMR.
         */
        public BLEScaleData(byte weightEvaluate, float weight, int electricResistance, byte dumpPower) {
            this.weightEvaluate = weightEvaluate;
            this.weight = weight;
            this.electricResistance = electricResistance;
            this.dumpPower = dumpPower;
        }

        public byte getWeightEvaluate() {
            return weightEvaluate;
        }

        public void setWeightEvaluate(byte weightEvaluate) {
            this.weightEvaluate = weightEvaluate;
        }

        public float getWeight() {
            return weight;
        }

        public void setWeight(float weight) {
            this.weight = weight;
        }

        public String getWater() {
            return water;
        }

        public void setWater(String water) {
            this.water = water;
        }

        public String getBmi() {
            return bmi;
        }

        public void setBmi(String bmi) {
            this.bmi = bmi;
        }

        public String getBoneMass() {
            return boneMass;
        }

        public void setBoneMass(String boneMass) {
            this.boneMass = boneMass;
        }

        public String getFat() {
            return fat;
        }

        public void setFat(String fat) {
            this.fat = fat;
        }

        public String getMuscle() {
            return muscle;
        }

        public void setMuscle(String muscle) {
            this.muscle = muscle;
        }

        public String getVisceralFat() {
            return visceralFat;
        }

        public void setVisceralFat(String visceralFat) {
            this.visceralFat = visceralFat;
        }

        public String getBmr() {
            return bmr;
        }

        public void setBmr(String bmr) {
            this.bmr = bmr;
        }

        public int getElectricResistance() {
            return electricResistance;
        }

        public void setElectricResistance(int electricResistance) {
            this.electricResistance = electricResistance;
        }

        public byte getDumpPower() {
            return dumpPower;
        }

        public void setDumpPower(byte dumpPower) {
            this.dumpPower = dumpPower;
        }
    }

    /**
     * Thermometer reading whose fields are private and reached only through accessors; temperature
     * starts at 0, unit starts at the Celsius sign, and measureMode starts at null until it is
     * set.
     */
    public static class InfraThermoData{
        /**
         * Three-way temperature classification where high is 1, low is -1 and normal is 0, so the
         * sign alone gives the direction; nothing in this class computes it from temperature.
         */
        public static final int TEMPERATURE_HIGH = 1;
        public static final int TEMPERATURE_LOW = -1;
        public static final int TEMPERATURE_NORMAL = 0;
        /**
         * These are the two mode strings, but setMeasureMode does not check against them, so any
         * string is stored.
         */
        public static final String MEASURE_MODEL_ENVIRONMENT = "environment";
        public static final String MEASURE_MODEL_BODY = "body";
        private float temperature;
        private String unit = "℃";
        private String measureMode;

        public InfraThermoData() {
            super();
        }

        public float getTemperature() {
            return temperature;
        }

        public void setTemperature(float temperature) {
            this.temperature = temperature;
        }

        public String getUnit() {
            return unit;
        }

        /**
         * Replaces the default unit without converting temperature, so the stored number keeps
         * whatever scale the caller gave it.
         */
        public void setUnit(String unit) {
            this.unit = unit;
        }

        public String getMeasureMode() {
            return measureMode;
        }

        public void setMeasureMode(String measureMode) {
            this.measureMode = measureMode;
        }
    }
}
