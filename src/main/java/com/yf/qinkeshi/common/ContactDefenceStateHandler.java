/*
 * Sends one contact's stored device update to the server on a separate thread, so callers use
 * start() and not run() directly. run() reads the JSON that SharedPreUtil keeps under
 * "CameraGateway" plus the contact id. It parses that JSON into ECSParam.UserDevOper and passes
 * it, with the login session id, to DeviceManager.updateDevAtServer.
 */
package com.yf.qinkeshi.common;

import android.content.Context;

import com.google.gson.Gson;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.domain.Device;
import com.yf.qinkeshi.iaparam.ECSParam;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.SharedPreUtil;

public class ContactDefenceStateHandler extends Thread {
    private Context _context;
    private String _contactId;
    private Gson _gson = ObjPools.getGson();

    public ContactDefenceStateHandler(Context context, String contactId) {
        _context = context;
        _contactId = contactId;
    }

    @Override
    public void run() {
        super.run();
        try {
            String cgJson = SharedPreUtil.getInstance(_context).getString(Device.CameraGateway.class.getSimpleName() + _contactId);
            if (!EcsStringUtils.isNullorWhiteSpace(cgJson)) {
                ECSParam.UserDevOper uop = _gson.fromJson(cgJson,ECSParam.UserDevOper.class);
                DeviceManager.updateDevAtServer(uop, LoginActivity.getSessionId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // The stored entry is cleared on every path: success, skip or exception.
            SharedPreUtil.getInstance(_context).putString(Device.CameraGateway.class.getSimpleName() + _contactId, null);
        }
    }
}
