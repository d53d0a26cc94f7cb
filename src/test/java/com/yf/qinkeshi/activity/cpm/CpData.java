package com.yf.qinkeshi.activity.cpm;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.standin.TestServer;

/** Care persons, their devices and readings seeded on the stand-in server, and a pull gesture. */
final class CpData {

    private CpData() {
    }

    /** The server's user name for a log-in name (the app sends md5_16 of it). */
    static String user(String login) {
        return EcsEncryptor.md5_16bytes(login);
    }

    /** Adds a care person with the given devices (type, id, type, id, ...) bound; returns its cid. */
    static String person(String login, String name, String... typeIdPairs) {
        String cid = TestServer.get().addCarePerson(user(login), name, null);
        for (int i = 0; i < typeIdPairs.length; i += 2) {
            TestServer.get().addDevice(user(login), typeIdPairs[i], typeIdPairs[i + 1], null);
            TestServer.get().attachDevice(cid, typeIdPairs[i + 1], typeIdPairs[i]);
        }
        return cid;
    }

    /** A reading of the device, its value the DevLatestData rows (funcId, value, evaluation, ...). */
    static void reading(String cid, String type, String devId, long time, String... rows) {
        JsonArray arr = new JsonArray();
        for (int i = 0; i < rows.length; i += 3) {
            JsonObject o = new JsonObject();
            o.addProperty("funcId", rows[i]);
            o.addProperty("value", rows[i + 1]);
            o.addProperty("evaluation", rows[i + 2]);
            arr.add(o);
        }
        TestServer.get().addReading(cid, devId, type, arr.toString(), time);
    }

    /** Drags the view down far and lets go, as a pull-to-refresh. */
    static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 2000, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 2000, 0));
    }
}
