/*
 * Reads the saved call server address, publishes it into MyApp for CallWebServiceApi, and checks
 * the stored identity and logged-in user. It then configures the intranet WebSocket manager and
 * connects it. Each missing piece stops the run early.
 */
package com.yf.qinkeshi.common.callSystemIntranet;

import android.content.Context;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.common.MyApp;
import com.yf.qinkeshi.common.callSystemIntranet.exception.WsRequestException;
import com.yf.qinkeshi.common.callSystemIntranet.webSocket.WebSocketManagerIntranet;
import com.yf.qinkeshi.domain.User;
import com.yf.qinkeshi.domain.callSystemIntranet.Identity;
import com.yf.qinkeshi.util.DBManagerUtil;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.SharedPreUtil;
import com.yf.qinkeshi.util.T;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class StartCsWsRunnable implements Runnable {
    private Context context;
    private DbManager _dbManager;

    public StartCsWsRunnable(Context context) {
        this.context = context;
        this._dbManager = DBManagerUtil.getDBInstance();
    }

    @Override
    public void run() {
        try {
            String csIp = SharedPreUtil.getInstance(context).getString("cs_ip");
            int csPort = SharedPreUtil.getInstance(context).getInt("cs_port");
            // MyApp gets the stored values before validation, so even a blank address is
            // published.
            MyApp._intranet_CsIp = csIp;
            MyApp._intranet_CsPort = csPort;

            // A blank IP or a port of 0 counts as not configured.
            if (EcsStringUtils.isNullorWhiteSpace(csIp)
                    || csPort == 0) {
                T.showShort(context, R.string.call_system_setting_fail);
                return;
            }

            // The first stored Identity row supplies the uid for the WebSocket URL.
            Identity identity = _dbManager.findFirst(Identity.class);

            if (identity == null) {
                T.showShort(context, R.string.no_identity);
                return;
            }

            User currentUser = SharedPreUtil.getInstance(context).getUser();
            if (currentUser == null) {
                // Unlike the two checks above, a missing user ends the run without any message.
                return;
            }
            WebSocketManagerIntranet.getWsManager().setWsRequset(csIp, csPort, identity.getUid(), currentUser.getUserName());
            try {
                WebSocketManagerIntranet.getWsManager().connectWs();
            } catch (WsRequestException e) {
                // A rejected connection request is only printed.
                e.printStackTrace();
            }
        } catch (DbException e) {
            // A database read failure ends the run without connecting.
            e.printStackTrace();
        }
    }
}
