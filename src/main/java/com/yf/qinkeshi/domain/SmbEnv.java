/*
 * Describes one device's mattress setup as three small integer codes (material, thickness band and
 * size) keyed by devId, and carries the table and column name strings used to store it. Static
 * lookup maps turn each code into a display label, so a stored thicknessCm of 3 is shown through
 * getThicknessCm(3) as "11-15cm". The code numbers in the constants, the list and the three maps
 * must stay in step, because a code added to only one of them gets no label.
 */
package com.yf.qinkeshi.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SmbEnv {
    /**
     * Material codes run from 1 to 9 and are both the keys of _materialMap and the entries of
     * _materialTypeList.
     */
    public static final int MATTRESS_MATERIAL_TYPE_PALM_LATEX = 1; // 棕榈乳胶床垫
    public static final int MATTRESS_MATERIAL_TYPE_COCONUT = 2; // 椰棕床垫
    public static final int MATTRESS_MATERIAL_TYPE_MEMORY_COTTON = 3; // 记忆棉
    public static final int MATTRESS_MATERIAL_TYPE_LATEX = 4; // 乳胶床垫
    public static final int MATTRESS_MATERIAL_TYPE_CHILD = 5; // 儿童床垫
    public static final int MATTRESS_MATERIAL_TYPE_SPRING = 6; // 弹簧床垫
    public static final int MATTRESS_MATERIAL_TYPE_COMPOSITE = 7; // 复合床垫
    public static final int MATTRESS_MATERIAL_TYPE_ARENGA_ENNGLERI = 8; // 山棕床垫
    public static final int MATTRESS_MATERIAL_TYPE_OTHER = 9; // 其他

    /**
     * Thickness values are band codes from 1 to 7, not centimetres; each one maps to a range label
     * in _thicknessCmMap.
     */
    public static final int THICKNESS_CM_LESSTHAN_5 = 1;
    public static final int THICKNESS_CM_5_TO_10 = 2;
    public static final int THICKNESS_CM_11_TO_15 = 3;
    public static final int THICKNESS_CM_16_TO_20 = 4;
    public static final int THICKNESS_CM_21_TO_25 = 5;
    public static final int THICKNESS_CM_26_TO_35 = 6;
    public static final int THICKNESS_CM_UPPERTHAN_35 = 7;

    /**
     * Size codes 1 to 7 are the keys of _mattressSizeMap, whose labels give width*length.
     */
    public static final int MATTRESS_SIZE_100_190 = 1;
    public static final int MATTRESS_SIZE_100_200 = 2;
    public static final int MATTRESS_SIZE_120_190 = 3;
    public static final int MATTRESS_SIZE_120_200 = 4;
    public static final int MATTRESS_SIZE_150_190 = 5;
    public static final int MATTRESS_SIZE_150_200 = 6;
    public static final int MATTRESS_SIZE_180_200 = 7;

    /**
     * Table and column names for persisting this object; each column string matches the field of
     * the same name below.
     */
    public static final String TBL_NAME = "SmbEnv";
    public static final String DEV_ID = "devId";
    public static final String MATTRESS_MATERIAL_TYPE = "mattressMaterialType";
    public static final String THICKNESS_CM = "thicknessCm";
    public static final String MATTRESS_SIZE = "mattressSize";
    private String devId;
    private int mattressMaterialType;
    private int thicknessCm;
    private int mattressSize;

    public int getMattressSize() {
        return mattressSize;
    }

    public void setMattressSize(int mattressSize) {
        this.mattressSize = mattressSize;
    }

    public int getMattressMaterialType() {
        return mattressMaterialType;
    }

    public void setMattressMaterialType(int mattressMaterialType) {
        this.mattressMaterialType = mattressMaterialType;
    }

    public int getThicknessCm() {
        return thicknessCm;
    }

    public void setThicknessCm(int thicknessCm) {
        this.thicknessCm = thicknessCm;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    static ArrayList<Integer> _materialTypeList = new ArrayList<Integer>() {
        {
            add(1);
            add(2);
            add(3);
            add(4);
            add(5);
            add(6);
            add(7);
            add(8);
            add(9);
        }
    };
    static Map<Integer, String> _materialMap = new HashMap<Integer, String>() {
        {
            put(1, "棕榈乳胶床垫");
            put(2, "椰棕床垫");
            put(3, "记忆棉");
            put(4, "乳胶床垫");
            put(5, "儿童床垫");
            put(6, "弹簧床垫");
            put(7, "复合床垫");
            put(8, "山棕床垫");
            put(9, "其他");
        }
    };
    /**
     * Codes outside 1 to 7 have no entry here, and that includes 0 for a field that was never set.
     */
    static Map<Integer, String> _thicknessCmMap = new HashMap<Integer, String>() {
        {
            put(1, "小于5cm");
            put(2, "5-10cm");
            put(3, "11-15cm");
            put(4, "16-20cm");
            put(5, "21-25cm");
            put(6, "26-35cm");
            put(7, "大于35cm");
        }
    };

    static Map<Integer, String> _mattressSizeMap = new HashMap<Integer, String>() {
        {
            put(1, "100*190");
            put(2, "100*200");
            put(3, "120*190");
            put(4, "120*200");
            put(5, "150*190");
            put(6, "150*200");
            put(7, "180*200");
        }
    };

    /**
     * Returns the shared static list itself, so a caller that adds or removes entries changes it
     * for every later caller.
     */
    public static ArrayList<Integer> getMaterialTypeList() {
        return _materialTypeList;
    }

    /**
     * The int is boxed to an Integer key, and a code with no entry, such as 0 or 10, gives null
     * instead of a label.
     */
    public static String getMaterialType(int materialType) {
        return _materialMap.get(materialType);
    }

    /**
     * Static overload of the instance getter: it takes a band code and returns its label, while
     * getThicknessCm() returns the stored code.
     */
    public static String getThicknessCm(int thicknessCm) {
        return _thicknessCmMap.get(thicknessCm);
    }

    /**
     * Returns the size label for a code, so 5 gives "150*190"; an unknown code gives null.
     */
    public static String getMattressSizeCm(int mattressSize) {
        return _mattressSizeMap.get(mattressSize);
    }
}
