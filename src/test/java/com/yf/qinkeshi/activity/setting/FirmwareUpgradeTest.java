package com.yf.qinkeshi.activity.setting;

import android.app.Activity;
import android.widget.ListView;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.activity.Pushes;
import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.qinkeshi.view.CustomDialog;
import com.yf.standin.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class FirmwareUpgradeTest {

    @Test
    public void anUpgradeRequestGoesByUdpAndItsProgressArrivesAsPushes() throws Exception {
        String user = EcsEncryptor.md5_16bytes("setfw001");
        TestServer.get().startFirmwareUpgrade();
        Pushes.connect();
        SettingActivity settings = SetScreens.openSettings("setfw001", "pw1234");
        Screens.waitFor(() -> TestServer.get().getAccount(user).jpushRegId != null);
        Map<String, Object> fields = new HashMap<>();
        fields.put("name", "Bedroom belt");
        fields.put("mac", new int[]{1, 2, 3, 4, 5, 7});
        TestServer.get().addDevice(user, "Mattress", "A0FW00000001", fields);
        Map<String, Object> status = new HashMap<>();
        status.put("upgradeStatus", "1");
        status.put("currSoftVers", "V1.0");
        status.put("latestSoftVers", "V1.1");
        status.put("progressNum", 101);
        TestServer.get().setUpgradeStatus("A0FW00000001", status);

        SetScreens.clickRow(settings.findViewById(R.id.main_setting), 6);
        Activity help = SetScreens.follow(settings);
        ((ListView) help.findViewById(R.id.lstV_help)).performItemClick(null, 0, 0);
        Activity upgrade = SetScreens.follow(help);
        ListView devices = upgrade.findViewById(R.id.lstv_firmware);
        Screens.waitFor(() -> rows(devices).contains("可以更新"));

        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        ((CustomDialog) Screens.latestDialog()).getNegativeButton().performClick();
        Screens.waitFor(() -> TestServer.get().getFirmwareUpgradeRequests().contains("A0FW00000001"));
        TestServer.get().reportFirmwareProgress("A0FW00000001", 40);
        Screens.waitFor(() -> rows(devices).contains("40%"));
        TestServer.get().reportFirmwareProgress("A0FW00000001", 100);
        Screens.waitFor(() -> rows(devices).contains("暂无更新"));
        assertTrue(rows(devices).toString(), rows(devices).indexOf("V1.1") < rows(devices).lastIndexOf("V1.1"));
    }

    private static List<String> rows(ListView list) {
        SetScreens.layOut(list);
        return Screens.visibleTexts(list);
    }
}
