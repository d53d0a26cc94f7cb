package com.yf.qinkeshi.util;

import com.google.gson.reflect.TypeToken;
import com.yf.qinkeshi.common.ObjPools;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Gson helpers over the shared ObjPools Gson. Text that does not parse gives null.
 */
public class GsonUtil {

    public static <T> T json2Obj(String json, Class<T> clazz) {
        try {
            return ObjPools.getGson().fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads a JSON array, e.g. "[21, 0]" with Byte.class gives a list of two Bytes.
     */
    public static <T> ArrayList<T> json2List(String json, Class<T> clazz) {
        try {
            Type type = TypeToken.getParameterized(ArrayList.class, clazz).getType();
            return ObjPools.getGson().fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads a generic object, e.g. fromJson(s, JkezPushMsg.class, LocParam.class) for
     * JkezPushMsg&lt;LocParam&gt;.
     */
    public static <T> T fromJson(String json, Class<T> rawClass, Class<?>... typeArguments) {
        try {
            Type type = TypeToken.getParameterized(rawClass, typeArguments).getType();
            return ObjPools.getGson().fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String obj2Json(Object obj) {
        return ObjPools.getGson().toJson(obj);
    }
}
