package com.yf.qinkeshi.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.standin.TestServer;

import java.util.Map;

/** Steps shared by the settings tests: from a real log-in to the settings screen, and list-row taps. */
final class SetScreens {

    private SetScreens() {
    }

    /** Logs in, opens the main screen, taps its settings button and returns the settings screen. */
    static SettingActivity openSettings(String name, String password) throws Exception {
        return openSettings(name, password, null);
    }

    /** The same, with the account's profile on the server set first (nickName, phoneNum...). */
    static SettingActivity openSettings(String name, String password, Map<String, Object> detail) throws Exception {
        Intent mainIntent = com.yf.qinkeshi.activity.Pushes.logIn(name, password);
        if (detail != null) {
            TestServer.get().setUserDetail(EcsEncryptor.md5_16bytes(name), detail);
        }
        Activity main = Screens.start(mainIntent);
        main.findViewById(R.id.btn_main_telenursing).performClick();
        return (SettingActivity) Screens.start(Screens.nextStarted(main));
    }

    /** Lays the list out and taps the row at the position, as a finger would. */
    static void clickRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        layOut(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new AssertionError("row " + position + " not shown");
        }
        holder.itemView.performClick();
    }

    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 4000);
    }

    /** The Activity the settings screen (or another) starts next, started in turn. */
    static Activity follow(Activity from) {
        Intent next = Screens.nextStarted(from);
        return Screens.start(next);
    }
}
