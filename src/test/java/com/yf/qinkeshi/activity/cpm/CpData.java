package com.yf.qinkeshi.activity.cpm;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.standin.TestServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

    /** The account's care persons as the server holds them (read across the sandbox as JSON text). */
    static List<JsonObject> serverPersons(String login) {
        List<?> held = TestServer.get().getCarePersons(user(login));
        List<JsonObject> out = new ArrayList<>();
        for (Object o : held) {
            out.add(new JsonParser().parse(o.toString()).getAsJsonObject());
        }
        return out;
    }

    /** The care person the server holds under that name. */
    static JsonObject serverPerson(String login, String name) {
        for (JsonObject cp : serverPersons(login)) {
            if (name.equals(cp.get("concernPersonName").getAsString())) {
                return cp;
            }
        }
        return null;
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

    /** Starts the main screen (which syncs the care persons), waits for its pages and taps "care persons". */
    static Activity openCarePersons(Intent main, int persons) {
        Activity activity = Screens.start(main);
        ViewPager pager = activity.findViewById(R.id.vp_main);
        Screens.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == persons);
        activity.findViewById(R.id.btn_main_careperson).performClick();
        return Screens.start(Screens.nextStarted(activity));
    }

    /** From the main screen through the care-person list, taps the person: their health-data screen. */
    static Activity openHealthData(Intent main, int persons, String name) {
        Activity cps = openCarePersons(main, persons);
        Screens.waitFor(() -> rows(cps).contains(name));
        tap(cps, name);
        return Screens.start(Screens.nextStarted(cps));
    }

    /** Taps the first row of the list view with that id, as the user taps a device's reading. */
    static Intent tapRow(Activity activity, int listId) {
        return tapRow(activity.getWindow().getDecorView(), listId, activity);
    }

    static Intent tapRow(View screen, int listId, Activity activity) {
        ListView list = screen.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return Screens.nextStarted(activity);
    }

    /** The texts of every row the care-person list holds (as scrolling through it shows them). */
    static List<String> rows(Activity cpActivity) {
        return listTexts(cpActivity, R.id.lstview);
    }

    /** The texts of every row of the activity's list view with that id. */
    static List<String> listTexts(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        List<String> texts = new ArrayList<>();
        Map<Integer, View> recycled = new HashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            int type = list.getAdapter().getItemViewType(i);
            View row = list.getAdapter().getView(i, recycled.get(type), list);
            recycled.put(type, row);
            texts.addAll(Screens.visibleTexts(row));
        }
        return texts;
    }

    /** Taps the list row whose texts include the text. */
    static void tap(Activity cpActivity, String text) {
        ListView list = cpActivity.findViewById(R.id.lstview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (Screens.visibleTexts(row).contains(text)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Presses and releases the hardware Back key on the activity. */
    static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Long-presses the list row whose texts include the text. */
    static void longPress(Activity cpActivity, String text) {
        ListView list = cpActivity.findViewById(R.id.lstview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (Screens.visibleTexts(row).contains(text)) {
                list.getOnItemLongClickListener().onItemLongClick(list, row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps the option of the menu list in the latest dialog. */
    static void choose(String option) {
        ListView menu = find(Screens.latestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (option.equals(menu.getAdapter().getItem(i))) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

}
