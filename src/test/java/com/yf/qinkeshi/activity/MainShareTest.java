/*
 * Exercises the share dialog reached from the main screen's title-bar menu, using ShareSDK
 * platforms that record what each one was given. share counts a platform's recorded shares, taps
 * one grid item through tapShare, and returns the single new entry. tapShare opens the popup,
 * picks the share entry, taps the grid item and cancels the dialog. Grid positions 1, 2 and 3
 * reach Wechat, SinaWeibo and QQ.
 */
package com.yf.qinkeshi.activity;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.config.SysConfig;
import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.standin.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class MainShareTest {

    @Test
    public void theAppAndAPersonsHealthDataAreSharedFromTheMainScreen() throws Exception {
        android.content.Intent mainIntent = Screens.logIn("mainshare1", "pw1234");
        // The care person's id is needed to check the health-data link that QQ receives.
        String cid = TestServer.get().addCarePerson(EcsEncryptor.md5_16bytes("mainshare1"), "Grandma", null);
        Activity main = Screens.start(mainIntent);
        ViewPager pager = main.findViewById(R.id.vp_main);
        // Waiting for one page makes sure the care person is loaded before the QQ item shares that
        // person's data.
        Screens.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);

        // Wechat receives the app itself as a web-page share.
        Platform.ShareParams friends = share(main, 1, Wechat.NAME);
        assertEquals(Platform.SHARE_WEBPAGE, friends.getShareType());
        assertEquals("http://www.share-app.example", friends.getUrl());

        Platform.ShareParams weibo = share(main, 2, SinaWeibo.NAME);
        assertTrue(weibo.getText(), weibo.getText().contains("http://www.share-app.example"));

        Platform.ShareParams qq = share(main, 3, QQ.NAME);
        // The link carries the login name hashed twice with md5_16bytes, the care person id, and a
        // time value that is not checked.
        String user = EcsEncryptor.md5_16bytes(EcsEncryptor.md5_16bytes("mainshare1"));
        assertTrue(qq.getTitleUrl(), qq.getTitleUrl().startsWith(SysConfig.UP_URL
                + "healthShare/heathData.jsp?userName=" + user + "&cpId=" + cid + "&time="));
    }

    @Test
    public void sharingHealthDataToQQWithNoCarePersonSharesNothing() throws Exception {
        Activity main = Screens.start(Screens.logIn("mainshare2", "pw1234"));
        ViewPager pager = main.findViewById(R.id.vp_main);
        Screens.waitFor(() -> pager.getAdapter() != null);
        // Comparing the count before and after, rather than expecting zero, keeps the check
        // independent of earlier QQ shares recorded by the same platform object.
        int before = ShareSDK.getPlatform(QQ.NAME).getShared().size();
        tapShare(main, 3);
        assertEquals(before, ShareSDK.getPlatform(QQ.NAME).getShared().size());
    }

    /** Opens the share dialog from the title bar's menu, taps the grid item, returns what that platform got. */
    private static Platform.ShareParams share(Activity main, int position, String platform) {
        // Counts the shares recorded before the tap; exactly one more must appear, and it is read
        // at that old count as its index.
        int before = ShareSDK.getPlatform(platform).getShared().size();
        tapShare(main, position);
        List<Platform.ShareParams> got = ShareSDK.getPlatform(platform).getShared();
        assertEquals(before + 1, got.size());
        return got.get(before);
    }

    /** Opens the share dialog from the title bar's menu and taps the grid item. */
    private static void tapShare(Activity main, int position) {
        // iv_right opens a popup menu, and its layout_share entry opens the share dialog.
        main.findViewById(R.id.iv_right).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.layout_share).performClick();
        Dialog dialog = Screens.latestDialog();
        GridView grid = dialog.findViewById(R.id.share_gridView);
        // The item is clicked by position, with the id set to the same number.
        grid.performItemClick(null, position, position);
        // Cancelling closes the dialog, so each share call starts again from the title bar.
        dialog.findViewById(R.id.share_cancel).performClick();
    }
}
