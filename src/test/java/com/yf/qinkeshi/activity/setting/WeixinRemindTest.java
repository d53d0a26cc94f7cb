/*
 * Tests the WeChat message-reminder settings. It lists the accounts bound on the server with their
 * receive switches, turns a switch on, sends test messages and unbinds an account. It also binds a
 * new account through the push hint screen and leaves the help screen while a test request is
 * still in flight. WeChat sign-in answers are fed in through sharesdk.Wechat.* system properties,
 * which clearWechat removes after each test so one test's answer cannot reach the next. Server
 * state is read back as JSON strings: bind picks the one for a unionid, and row finds the list row
 * whose nickname matches after forcing a layout.
 */
package com.yf.qinkeshi.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.activity.setting.wechatpush.WeChatPushHintActivity;
import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.qinkeshi.view.CustomDialog;
import com.yf.qinkeshi.view.UISwitchButton;
import com.yf.standin.TestServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class WeixinRemindTest {

    @After
    public void clearWechat() {
        System.clearProperty("sharesdk.Wechat.answer");
        System.clearProperty("sharesdk.Wechat.userId");
        System.clearProperty("sharesdk.Wechat.unionid");
    }

    @Test
    public void boundAccountsAreListedSwitchedTestedAndUnbound() throws Exception {
        SettingActivity settings = SetScreens.openSettings("setwx001", "pw1234");
        String user = EcsEncryptor.md5_16bytes("setwx001");
        // Ann's binding receives messages and Bob's does not, and the two switches must show
        // exactly that.
        TestServer.get().addWxBind(user, "union-ann", "Ann", true);
        TestServer.get().addWxBind(user, "union-bob", "Bob", false);
        SetScreens.clickRow(settings.findViewById(R.id.main_setting), 5);
        Activity remind = SetScreens.follow(settings);
        ListView list = remind.findViewById(R.id.lv_authed_weixin);
        // Two bindings give four adapter entries, and one binding later gives three, so the list
        // holds two entries besides the binding rows; the wait covers the server reply.
        Screens.waitFor(() -> list.getAdapter().getCount() == 4);
        // Each nickname line reads this resource string followed by the nickname, so rows are
        // matched on prefix plus name.
        String prefix = remind.getString(R.string.bound_weixin_account);
        assertTrue(switchOf(row(list, prefix + "Ann")).isChecked());
        assertFalse(switchOf(row(list, prefix + "Bob")).isChecked());

        // Tapping Bob's switch area asks the server to turn receiving on; the switch changes only
        // after the reply, hence the wait, and the stored JSON must then hold receiptMsg true.
        row(list, prefix + "Bob").findViewById(R.id.ll_update_recv_status).performClick();
        Screens.waitFor(() -> switchOf(row(list, prefix + "Bob")).isChecked());
        assertTrue(bind(user, "union-bob").contains("\"receiptMsg\":true"));

        // The test-message link sends one message, and the server counts sends per binding in
        // testMsgCount.
        row(list, prefix + "Ann").findViewById(R.id.tv_test_wx_msg).performClick();
        Screens.waitFor(() -> ShadowToast.showedToast(remind.getString(R.string.push_send_success_hint)));
        assertTrue(bind(user, "union-ann").contains("\"testMsgCount\":1"));
        // "not received": the push help screen sends the test again
        Screens.latestDialog().findViewById(R.id.wx_msg_nrcy).performClick();
        // follow takes the help screen that the dialog's button started, so its re-test button can
        // be pressed.
        Activity help = SetScreens.follow(remind);
        help.findViewById(R.id.btn_re_test).performClick();
        // The second send is confirmed only once the server's JSON for Ann shows a count of 2.
        Screens.waitFor(() -> bind(user, "union-ann").contains("\"testMsgCount\":2"));

        // Unbinding needs the confirm dialog's positive button; afterwards the list drops from
        // four entries to three and the server keeps only Bob's binding.
        row(list, prefix + "Ann").findViewById(R.id.tv_cancel_weixin_bound).performClick();
        ((CustomDialog) Screens.latestDialog()).getPositiveButton().performClick();
        Screens.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(1, TestServer.get().getWxBinds(user).size());
        assertEquals(null, bind(user, "union-ann"));
    }

    @Test
    public void aNewWechatAccountIsBoundOnlyWhenTheServerTakesIt() throws Exception {
        SettingActivity settings = SetScreens.openSettings("setwx002", "pw1234");
        String user = EcsEncryptor.md5_16bytes("setwx002");
        SetScreens.clickRow(settings.findViewById(R.id.main_setting), 5);
        Activity remind = SetScreens.follow(settings);
        ListView list = remind.findViewById(R.id.lv_authed_weixin);
        // The auth button is pressed only after the request log shows the screen asked for its
        // bindings, so the initial empty load has gone out first.
        Screens.waitFor(() -> TestServer.get().getRequestLog().stream().anyMatch(l -> l.contains("getAuthorizedWxInfo")));
        remind.findViewById(R.id.weixin_auth).performClick();
        WeChatPushHintActivity hint = (WeChatPushHintActivity) SetScreens.follow(remind);
        // The auth button opens the hint screen on its alarm-protocol fragment, where the user
        // agrees before WeChat is asked.
        assertEquals(WeChatPushHintActivity.FRAGMENT_ALARM_PROTOCOL, hint.fragmentCode);

        // WeChat signs in but gives no unionid: the server refuses the grant, and the user is told so.
        System.setProperty("sharesdk.Wechat.answer", "complete");
        System.setProperty("sharesdk.Wechat.userId", "wx-open-1");
        hint.findViewById(R.id.btn_agree_open).performClick();
        // On the refusal only the failure toast shows, the hint screen stays open, and nothing is
        // bound on the server.
        Screens.waitFor(() -> ShadowToast.showedToast(hint.getString(R.string.weixin_auth_failed)));
        assertFalse(ShadowToast.showedToast(hint.getString(R.string.weixin_auth_success)));
        assertFalse(hint.isFinishing());
        assertEquals(0, TestServer.get().getWxBinds(user).size());

        // With a unionid the same agree button succeeds: the hint screen finishes, success is
        // toasted, and the new binding is stored with receiving on.
        System.setProperty("sharesdk.Wechat.unionid", "union-new");
        hint.findViewById(R.id.btn_agree_open).performClick();
        Screens.waitFor(hint::isFinishing);
        assertTrue(ShadowToast.showedToast(hint.getString(R.string.weixin_auth_success)));
        assertTrue(bind(user, "union-new").contains("\"receiptMsg\":true"));
        // One binding gives three entries; the new row is found by the bare prefix, so its
        // nickname line shows no name after it, and its switch is on.
        Screens.waitFor(() -> list.getAdapter().getCount() == 3);
        assertTrue(switchOf(row(list, remind.getString(R.string.bound_weixin_account))).isChecked());
    }

    @Test
    public void leavingThePushHelpBeforeTheTestMessageIsSentKeepsTheAppRunning() throws Exception {
        // Only a login is needed; the help screen is built directly with Robolectric, opened on
        // its push-help fragment for the union-cy binding.
        Screens.logIn("setwx003", "pw1234");
        String user = EcsEncryptor.md5_16bytes("setwx003");
        TestServer.get().addWxBind(user, "union-cy", "Cy", true);
        Intent hint = new Intent(RuntimeEnvironment.getApplication(), WeChatPushHintActivity.class);
        hint.putExtra(WeChatPushHintActivity.FRAGMENT_CODE, WeChatPushHintActivity.FRAGMENT_PUSH_HELP);
        hint.putExtra("unionid", "union-cy");
        ActivityController<WeChatPushHintActivity> help = Robolectric.buildActivity(WeChatPushHintActivity.class, hint).setup();

        // Ask for a test message, then Back before the reply: the reply finds no screen.
        help.get().findViewById(R.id.btn_re_test).performClick();
        // The screen is paused, stopped and destroyed right after the click, so the server's reply
        // arrives with no screen left.
        help.pause().stop().destroy();
        // Waiting on the server's count shows the request was sent and handled.
        Screens.waitFor(() -> bind(user, "union-cy").contains("\"testMsgCount\":1"));
        // The sleep and the main-looper idle let any late callback run; the test passes as long as
        // none of them throws.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first stored binding JSON that holds this exact wxUnionid pair, or null when
     * none does, which is how an unbinding is checked.
     */
    private static String bind(String user, String unionid) {
        List<String> binds = TestServer.get().getWxBinds(user);
        for (String b : binds) {
            if (b.contains("\"wxUnionid\":\"" + unionid + "\"")) {
                return b;
            }
        }
        return null;
    }

    private static UISwitchButton switchOf(View row) {
        return row.findViewById(R.id.chkbtn_recv_wx_msg);
    }

    /** The laid-out row whose nickname line reads the text. */
    private static View row(ListView list, String nickname) {
        // ListView has child views only for laid-out rows, so layOut runs before the children are
        // scanned; a missing row fails the test with its name.
        SetScreens.layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            View name = child.findViewById(R.id.tv_bound_wx_nickname);
            if (name != null && nickname.contentEquals(((android.widget.TextView) name).getText())) {
                return child;
            }
        }
        throw new AssertionError("no row " + nickname);
    }
}
