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
