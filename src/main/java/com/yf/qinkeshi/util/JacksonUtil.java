package com.yf.qinkeshi.util;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.CollectionType;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared Jackson 1.x mapper for the server's JSON. Properties the app's classes do not have
 * are skipped, so a reply with extra fields still parses. The helpers return null instead of
 * throwing when the text cannot be read or written.
 */
public class JacksonUtil {

    private static final ObjectMapper _objectMapper = new ObjectMapper();

    static {
        _objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public static ObjectMapper getObjMapperInst() {
        return _objectMapper;
    }

    public static <T> T json2Obj(String json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        try {
            return _objectMapper.readValue(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads a JSON array into a list of clazz.
     */
    public static <T> List<T> json2List(String json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        try {
            CollectionType type = _objectMapper.getTypeFactory().constructCollectionType(ArrayList.class, clazz);
            return _objectMapper.readValue(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String obj2Json(Object obj) {
        try {
            return _objectMapper.writeValueAsString(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
