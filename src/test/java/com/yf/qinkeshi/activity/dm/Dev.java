package com.yf.qinkeshi.activity.dm;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.standin.StandInServer;
import com.yf.standin.TestServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Device-management steps shared by the device tests: the main screen's entries, the stand-in's records. */
final class Dev {

    private Dev() {
    }

    static StandInServer server() {
        return TestServer.get();
    }

    /** Logs in and shows the main screen. */
    static Activity main(String name) throws Exception {
        return Screens.start(Screens.logIn(name, "pw" + name));
    }

    /** The user name as the server keeps it. */
    static String account(String name) throws Exception {
        return EcsEncryptor.md5_16bytes(name);
    }

    /** Taps the main screen's title "more" button, then an entry of its popup; returns what it starts. */
    static Intent fromMainMenu(Activity main, int entryId) {
        main.findViewById(R.id.iv_right).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(entryId).performClick();
        return Screens.nextStarted(main);
    }

    /** From the main screen's "manual add" entry, taps a type's tile in a grid; returns what it starts. */
    static Intent tapType(Activity main, int gridId, int labelId) {
        Activity types = Screens.start(fromMainMenu(main, R.id.ll_manual_add));
        item((RecyclerView) types.findViewById(gridId), text(labelId)).performClick();
        return Screens.nextStarted(types);
    }

    /** The item of a grid or list whose text is the label. */
    static View item(RecyclerView rv, String label) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            if (Screens.visibleTexts(child).contains(label)) {
                return child;
            }
        }
        throw new AssertionError("no item " + label + " in the list");
    }

    /** The texts a list shows, laid out on a tall screen. */
    static java.util.List<String> shown(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return Screens.visibleTexts(list);
    }

    /** Taps the option with this text in the latest selector dialog (a list at the bottom). */
    static void option(String text) {
        android.widget.ListView list = find(Screens.latestDialog().getWindow().getDecorView(), android.widget.ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no option " + text);
    }

    /** Taps OK in the latest CustomDialog. */
    static void ok() {
        ((com.yf.qinkeshi.view.CustomDialog) Screens.latestDialog()).getPositiveButton().performClick();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static TextView label(View item) {
        return (TextView) item.findViewById(R.id.group_title);
    }

    static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** The maker's record of a device it made (the server knows it by this). */
    static void made(String devId, String type, byte[] mac) {
        Map<String, Object> info = new HashMap<>();
        info.put("type", type);
        if (mac != null) {
            int[] m = new int[mac.length];
            for (int i = 0; i < mac.length; i++) {
                m[i] = mac[i];
            }
            info.put("macAddr", m);
        }
        server().setManufactDev(devId, info);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast with this text; the screens behind may toast after it. */
    static void waitToast(final String text) {
        Screens.waitFor(() -> ShadowToast.showedToast(text));
    }

    static String session() {
        return LoginActivity.getSessionId();
    }
}
