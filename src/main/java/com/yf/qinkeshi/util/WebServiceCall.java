package com.yf.qinkeshi.util;

import android.content.Context;

import com.yf.qinkeshi.config.SysConfig;
import com.yf.qinkeshi.util.OkHttpClientManager.Param;
import com.yf.qinkeshi.util.OkHttpClientManager.UploadFileCallBack;

import java.io.IOException;
import java.util.HashMap;

/**
 * Calls the cloud server's service/method endpoints through the shared OkHttpClientManager. The
 * URL is SysConfig.ECS_SERVER_URL + "/" + service + "/" + method, with the caller's query string
 * appended for GETs. The method is sent as written, so it may hold ".json" or start with "/".
 * The blocking calls return the reply body, or null when the request could not be made. As in
 * the intranet CallWebServiceApi, POSTs give null on any exception and GETs on an IO error.
 */
public class WebServiceCall {

    private Context _context;

    public WebServiceCall(Context context) {
        _context = context;
    }

    private String buildUrl(String service, String method) {
        StringBuilder sb = new StringBuilder();
        sb.append(SysConfig.ECS_SERVER_URL).append("/").append(service).append("/").append(method);
        return sb.toString();
    }

    /**
     * Form POST; the body is returned whatever the status code.
     */
    public String POSTSYNC(String service, String method, Param... params) {
        try {
            return OkHttpClientManager.postSync(_context, buildUrl(service, method), String.class, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Form POST with a longer read timeout in seconds; null on a non-2xx reply.
     */
    public String POSTSYNC(String service, String method, long timeoutSec, Param[] params) {
        try {
            return OkHttpClientManager.postSync(_context, buildUrl(service, method), String.class, timeoutSec,
                    params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Form POST returning the raw body bytes (e.g. a gzip body the caller inflates itself).
     */
    public byte[] POSTSYNC_BYTES(String service, String method, Param... params) {
        try {
            return OkHttpClientManager.postSync(_context, buildUrl(service, method), byte[].class, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Blocking GET; query is the ready-made "?a=..&b=.." string (or "").
     */
    public String GETSYNC(String service, String method, String query) {
        try {
            return OkHttpClientManager.getSync(_context, buildUrl(service, method) + query);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same request as GETSYNC; the reply is returned to the calling thread.
     */
    public String GET(String service, String method, String query) {
        return GETSYNC(service, method, query);
    }

    /**
     * Multipart POST: File values go as octet-stream parts, others as text; the outcome arrives
     * on the main thread through callBack.
     */
    public void upLoadFile(String service, String method, HashMap<String, Object> map, UploadFileCallBack callBack) {
        OkHttpClientManager.getHttpInstance(_context).upLoadFile(buildUrl(service, method), map, callBack);
    }
}
