package com.yf.qinkeshi.util;

import android.content.Context;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.common.MyApp;

/**
 * Helpers of the call-system screens.
 */
public class QksProUtils {

    /**
     * True when the intranet call-system server is set (address and port); otherwise says so in
     * a toast and returns false, so the screen that needs the server is not opened.
     */
    public static boolean searchCS(Context context) {
        if (EcsStringUtils.isNullorWhiteSpace(MyApp._intranet_CsIp) || MyApp._intranet_CsPort == 0) {
            T.showShort(context, R.string.call_system_setting_fail);
            return false;
        }
        return true;
    }

    /**
     * Toast for the result code of an alarm-device match/clear: null no reply from the server,
     * "-100" added, "0" done, "-999" clearing on the gateway failed, anything else is the
     * server's failure reason.
     */
    public static void showResultToast(Context context, String result) {
        if (result == null) {
            T.showShort(context, R.string.conn_server_failed_please_check_net);
        } else if ("-100".equals(result)) {
            T.showShort(context, R.string.add_success);
        } else if ("0".equals(result)) {
            T.showShort(context, R.string.success);
        } else if ("-999".equals(result)) {
            T.showShort(context, R.string.fail_delete);
        } else {
            T.showShort(context, context.getString(R.string.failed) + ": " + result);
        }
    }
}
