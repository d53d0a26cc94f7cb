/*
 * Sends blocking GET and POST requests to the call server address held in MyApp. The URL has the
 * form base/controller/method, and failures are printed and returned as null.
 */
package com.yf.qinkeshi.common.callSystemIntranet;

import android.content.Context;

import com.yf.qinkeshi.common.MyApp;
import com.yf.qinkeshi.util.OkHttpClientManager;

import java.io.IOException;

public class CallWebServiceApi {
    private Context context = null;

    public CallWebServiceApi(Context ctn) {
        context = ctn;
    }

	/**
	 * params is appended verbatim after the method, so it must begin with "?".
	 */
	public String GETSYNC(String controler, String method, String params) {
		StringBuffer sb = new StringBuffer();
		sb.append(CallSystemConfig.serverAddress(MyApp._intranet_CsIp, MyApp._intranet_CsPort));
		sb.append("/").append(controler).append("/").append(method).append(params);

		try {
			String result = OkHttpClientManager.getSync(context, sb.toString());
			return result;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Unlike the GET, this catches every Exception, not just IOException.
	 */
	public String POSTSYNC(String controler, String method, OkHttpClientManager.Param... params) {
		StringBuffer sb = new StringBuffer();
		sb.append(CallSystemConfig.serverAddress(MyApp._intranet_CsIp, MyApp._intranet_CsPort));
		sb.append("/").append(controler).append("/").append(method);

		try {
			String result = OkHttpClientManager.postSync(context, sb.toString(), String.class, params);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
