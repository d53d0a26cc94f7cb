/*
 * Checks the feedback screen, reached through settings row 7. Submitting with no text must be
 * refused with the err_input_null toast. Submitting an error report must reach the server with its
 * text and a content type of 2.
 */
package com.yf.qinkeshi.activity.setting;

import android.widget.EditText;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.standin.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class FeedBackActivityTest {

    @Test
    public void feedbackReachesTheServerAndEmptyTextIsRefused() throws Exception {
        SettingActivity settings = SetScreens.openSettings("setfeed1", "pw1234");
        SetScreens.clickRow(settings.findViewById(R.id.main_setting), 7);
        FeedBackActivity feedback = (FeedBackActivity) SetScreens.follow(settings);

        // The refusal is checked without waiting, so the empty-text check happens synchronously on
        // the click, before any request.
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals(feedback.getString(R.string.err_input_null), ShadowToast.getTextOfLatestToast());

        // Choosing the error radio button is what the assertion below expects to appear as
        // "contentType":"2" in the sent feedback.
        feedback.findViewById(R.id.radioBtn_error).performClick();
        ((EditText) feedback.findViewById(R.id.edit_feedback)).setText("The alarm sounds twice");
        feedback.findViewById(R.id.btn_submit).performClick();
        Screens.waitFor(() -> feedback.getString(R.string.submit_success).equals(ShadowToast.getTextOfLatestToast()));
        List<String> sent = TestServer.get().getFeedback(EcsEncryptor.md5_16bytes("setfeed1"));
        // Exactly one entry is expected, so the refused empty submission must not have reached the
        // server.
        assertEquals(1, sent.size());
        assertTrue(sent.get(0), sent.get(0).contains("The alarm sounds twice") && sent.get(0).contains("\"contentType\":\"2\""));
    }
}
