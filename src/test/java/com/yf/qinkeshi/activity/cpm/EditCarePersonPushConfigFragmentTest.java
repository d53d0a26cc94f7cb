package com.yf.qinkeshi.activity.cpm;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.view.ThreeStateSwitchButton;
import com.yf.standin.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class EditCarePersonPushConfigFragmentTest {

    @Test
    public void pushSettingsTabLoadsTheSettingAndSaveSendsTheChangedSwitch() throws Exception {
        Intent main = Screens.logIn("cppush01", "secret9");
        String cid = CpData.person("cppush01", "Rita", "Mattress", "smb-push1");
        Activity activity = Screens.start(main);
        ViewPager pager = activity.findViewById(R.id.vp_main);
        Screens.waitFor(() -> Screens.visibleTexts(pager).contains("Rita"));
        pager.getChildAt(0).findViewById(R.id.tv_cp_name).performClick();
        Activity editor = Screens.start(Screens.nextStarted(activity));
        ((ViewPager) editor.findViewById(R.id.myView)).setCurrentItem(1);
        TextView heart = editor.findViewById(R.id.heart_limit_value_setting_info);
        Screens.waitFor(() -> heart.getText().length() > 0);

        ThreeStateSwitchButton offBed = editor.findViewById(R.id.switchBtn_off_bed);
        offBed.setState(2);
        editor.findViewById(R.id.edit_cp_title_bar).findViewById(R.id.tv_right).performClick();
        Screens.waitFor(editor::isFinishing);
        // Read reflectively: the server's Gson classes live outside the sandbox's class loader.
        Object held = TestServer.get().getClass().getMethod("getMsgSetting", String.class).invoke(TestServer.get(), cid);
        JsonObject setting = new JsonParser().parse(String.valueOf(held)).getAsJsonObject();
        assertEquals(2, setting.getAsJsonObject("offBed").get("state").getAsInt());
    }
}
