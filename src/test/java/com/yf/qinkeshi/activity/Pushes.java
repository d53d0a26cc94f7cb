package com.yf.qinkeshi.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yf.standin.TestServer;

import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.JPushDelivery;

/** Joins the stand-in server's pushes to this install's push service (the JPush stand-in's delivery). */
public final class Pushes {

    private Pushes() {
    }

    /**
     * Screens.logIn, after dropping the user an earlier test of this JVM left in the app's
     * SharedPreUtil singleton (kept across tests), which LoginActivity would otherwise fill in over
     * the name handed to it.
     */
    public static android.content.Intent logIn(String name, String password) throws Exception {
        com.yf.qinkeshi.util.SharedPreUtil.getInstance(RuntimeEnvironment.getApplication()).DeleteUser();
        return com.yf.qinkeshi.Screens.logIn(name, password);
    }

    /** From now on, each push the server sends to this install's registration id arrives here. */
    public static void connect() {
        final Context app = RuntimeEnvironment.getApplication();
        final Handler main = new Handler(Looper.getMainLooper());
        TestServer.get().setPushListener((regId, message) -> main.post(() -> {
            if (regId.equals(JPushInterface.getRegistrationID(app))) {
                JPushDelivery.deliver(app, message);
            }
        }));
    }
}
