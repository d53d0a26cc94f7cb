package com.yf.qinkeshi.iaparam;

import android.text.TextUtils;

import com.yf.qinkeshi.util.JacksonUtil;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

import java.io.IOException;
import java.io.Serializable;

/**
 * 业务服务器的返回码:{"retCode": "...", "retValue": ...}
 * <p>
 * retValue is always handed out as a String. The server sends it either as a JSON string (plain
 * text, or JSON text the caller parses again) or as a JSON object/array; in the second form the
 * object's JSON text is kept, so callers can parse it the same way.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BgsRetCode implements Serializable {
    private String retCode;
    private String retValue;

    public BgsRetCode() {
    }

    /**
     * Parses a server reply. Returns null for null or empty input and for text that is not a
     * {retCode, retValue} JSON object.
     */
    public static BgsRetCode toBgsRetCode(String json) {
        if (TextUtils.isEmpty(json))
            return null;
        try {
            return JacksonUtil.getObjMapperInst().readValue(json, BgsRetCode.class);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public String getRetValue() {
        return retValue;
    }

    public void setRet(String retCode, String retValue) {
        this.retCode = retCode;
        this.retValue = retValue;
    }

    /**
     * Jackson reads retValue in either form: a JSON string gives its text, null gives null, and
     * any other value (object, array, number, boolean) gives its JSON text.
     */
    @JsonProperty("retValue")
    private void readRetValue(JsonNode node) {
        if (node == null || node.isNull())
            retValue = null;
        else if (node.isTextual())
            retValue = node.getTextValue();
        else
            retValue = node.toString();
    }
}
