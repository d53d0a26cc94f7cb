package com.yf.qinkeshi.activity;

import android.app.Activity;
import android.content.Intent;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.common.MyApp;
import com.yf.qinkeshi.view.CustomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start: MyApp from the manifest, the launcher's first-launch privacy dialog, then log-in. */
@RunWith(AppTestRunner.class)
public class GuideActivityTest {

    @Test
    public void acceptingThePrivacyDialogLeadsToLogin() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        Activity guide = Screens.launch();
        assertTrue(guide instanceof GuideActivity);

        CustomDialog privacy = (CustomDialog) Screens.latestDialog();
        assertTrue(privacy.isShowing());
        privacy.getCheckBox().setChecked(true);
        privacy.getPositiveButton().performClick();

        Intent next = Screens.nextStarted(guide);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Screens.start(next) instanceof LoginActivity);
    }
}
