package com.yf.qinkeshi.activity.cpm;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.view.CustomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class EditCarePersonMainActivityTest {

    @Test
    public void editorOpenedFromTheHomeNameSavesPhoneWeightAndContactOnTheServer() throws Exception {
        Intent main = Screens.logIn("cpedit01", "secret9");
        CpData.person("cpedit01", "Quinn");
        Activity activity = Screens.start(main);
        ViewPager pager = activity.findViewById(R.id.vp_main);
        Screens.waitFor(() -> Screens.visibleTexts(pager).contains("Quinn"));
        pager.getChildAt(0).findViewById(R.id.tv_cp_name).performClick();
        Activity editor = Screens.start(Screens.nextStarted(activity));

        edit(editor, R.id.rl_modify_phone_number, "5550123");
        Screens.waitFor(() -> "5550123".equals(CpData.serverPerson("cpedit01", "Quinn").get("phoneNumber").getAsString()));
        edit(editor, R.id.rl_modify_weight, "71");
        Screens.waitFor(() -> CpData.serverPerson("cpedit01", "Quinn").has("weight"));
        assertEquals(71, CpData.serverPerson("cpedit01", "Quinn").get("weight").getAsInt());
        edit(editor, R.id.rl_modify_contact, "Daughter");
        Screens.waitFor(() -> CpData.serverPerson("cpedit01", "Quinn").has("contact"));
        assertEquals("Daughter", CpData.serverPerson("cpedit01", "Quinn").get("contact").getAsString());
        Screens.waitFor(() -> "Daughter".equals(((TextView) editor.findViewById(R.id.tv_contact)).getText().toString()));
    }

    private static void edit(Activity editor, int rowId, String value) {
        editor.findViewById(rowId).performClick();
        CustomDialog dialog = (CustomDialog) Screens.latestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText(value);
        dialog.getPositiveButton().performClick();
    }
}
