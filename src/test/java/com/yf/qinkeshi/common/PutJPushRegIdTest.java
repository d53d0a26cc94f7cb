/*
 * Logs in through a screen, then waits until the server's account record holds the same
 * registration id that the JPush SDK reports. It then clears that record and makes connectivity
 * drop and return through two broadcasts, and waits for the id to arrive again. The account is
 * looked up by the 16-digit md5 of the user name, the same key the log-in used.
 */
package com.yf.qinkeshi.common;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.standin.StandInServer;
import com.yf.standin.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class PutJPushRegIdTest {

    @Test
    public void theRegistrationIdReachesTheServerAndAgainWhenTheNetworkComesBack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Screens.start(com.yf.qinkeshi.activity.Pushes.logIn("regid001", "pw1234"));
        StandInServer.Account me = TestServer.get().getAccount(EcsEncryptor.md5_16bytes("regid001"));
        Screens.waitFor(() -> JPushInterface.getRegistrationID(app).equals(me.jpushRegId));

        // After this clear, the second wait can only pass if the id is sent again after the
        // network returns.
        me.jpushRegId = null;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is captured before it is nulled, so it can be restored for the
        // second broadcast.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Each CONNECTIVITY_ACTION broadcast follows a change to the active network, so a receiver
        // sees first no network and then the original one.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screens.waitFor(() -> JPushInterface.getRegistrationID(app).equals(me.jpushRegId));
    }
}
