/*
 * Checks that call management is reachable from settings: row 10 opens the call list, and its
 * first item must start the call system config screen.
 */
package com.yf.qinkeshi.activity.setting;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.activity.callSystem.setting.CallSystemConfigActivity;

import org.junit.Test;
import org.junit.runner.RunWith;


import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class CallManageJoinTest {

    @Test
    public void callManagementIsReachedFromSettings() throws Exception {
        SettingActivity settings = SetScreens.openSettings("setjoin1", "pw1234");
        RecyclerView rows = settings.findViewById(R.id.main_setting);

        SetScreens.clickRow(rows, 10);
        Activity call = SetScreens.follow(settings);
        ListView actions = call.findViewById(R.id.lstv_call);
        // Item 0 of the call list is tapped with a null view, which is enough to fire the list's
        // item click handler.
        actions.performItemClick(null, 0, 0);
        assertEquals(CallSystemConfigActivity.class.getName(), Screens.nextStarted(call).getComponent().getClassName());
    }
}
