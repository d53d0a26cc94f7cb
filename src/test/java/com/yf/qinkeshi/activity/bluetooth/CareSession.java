package com.yf.qinkeshi.activity.bluetooth;

import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.domain.ConcernPerson;
import com.yf.qinkeshi.util.DBManagerUtil;
import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.qinkeshi.util.SharedPreUtil;
import com.yf.standin.TestServer;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** A user logged in through the app, whose care person (with a device attached) MainActivity has synced. */
final class CareSession {

    final String cpId;
    /** The MainActivity the log-in started. */
    final android.app.Activity home;

    /** Logs in, adds the care person with a device of devType attached, and lets MainActivity sync it. */
    CareSession(String user, String cpName, String devType, String devId, Map<String, Object> cpFields) throws Exception {
        android.content.Intent main = Screens.logIn(user, "secret9");
        String userName = EcsEncryptor.md5_16bytes(user);
        cpId = TestServer.get().addCarePerson(userName, cpName, cpFields == null ? new HashMap<String, Object>() : cpFields);
        if (devType != null) {
            TestServer.get().addDevice(userName, devType, devId, null);
            TestServer.get().attachDevice(cpId, devId, devType);
        }
        home = Screens.start(main);
        final String uid = SharedPreUtil.getInstance(RuntimeEnvironment.getApplication()).getString(LoginActivity.getSessionId());
        Screens.waitFor(() -> {
            try {
                return DBManagerUtil.getDBInstance().selector(ConcernPerson.class)
                        .where("uid", "=", uid).and("cid", "=", cpId).findFirst() != null;
            } catch (org.xutils.ex.DbException e) {
                return false; // no table until the first person is saved
            }
        });
    }

    /** The readings the server holds for the care person, latest last. */
    java.util.List<com.google.gson.JsonObject> readings() {
        java.util.List<com.google.gson.JsonObject> out = new java.util.ArrayList<>();
        for (Object r : TestServer.get().getReadings()) {
            com.google.gson.JsonObject o = com.google.gson.JsonParser.parseString(r.toString()).getAsJsonObject();
            if (cpId.equals(o.get("cpId").getAsString())) {
                out.add(o);
            }
        }
        return out;
    }

    /** A reading's rows as the app shows them: label to value. */
    static Map<String, String> rows(com.google.gson.JsonObject reading) {
        Map<String, String> m = new HashMap<>();
        for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(reading.get("value").getAsString()).getAsJsonArray()) {
            m.put(e.getAsJsonObject().get("funcId").getAsString(), e.getAsJsonObject().get("value").getAsString());
        }
        return m;
    }

    static Map<String, Object> fields(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
