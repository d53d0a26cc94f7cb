/*
 * Tests Wi-Fi re-configuration failures for two cameras this account has already added, reached
 * through the added-devices list. System properties set how the cameras and the router behave for
 * the EZ SDK, and the @After method clears them. On the sound-wave path, a wrong password leaves
 * the SDK's time-out to close the progress dialog, and with the phone off Wi-Fi the send fails
 * with a toast. On the hotspot path, the first attempt asks for location permission, and once it
 * is granted the attempt fails on the verify code. wifiSetting opens each camera screen through a
 * controller, which the test pauses before moving on.
 */
package com.yf.qinkeshi.activity.dm;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZStandInCloud;
import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Re-configuring an added camera's Wi-Fi from the added-devices list, by sound wave and by its hotspot, when it fails. */
@RunWith(AppTestRunner.class)
public class EditEzCameraFailuresTest {

    @After
    public void camerasGone() {
        // System properties outlive the test, so without clearing them these serials and this
        // router would keep their set behaviour in later tests.
        System.clearProperty("ezviz.device.E00000301");
        System.clearProperty("ezviz.device.E00000302");
        System.clearProperty("ezviz.router.HomeNet3");
    }

    @Test
    public void soundWaveTimesOutOrLacksWifiAndTheHotspotLacksPermissionOrTheVerifyCode() throws Exception {
        System.setProperty("ezviz.device.E00000301", "soundwave,added,code=QRSTUV");
        System.setProperty("ezviz.device.E00000302", "ap,added,code=WXYZAB");
        System.setProperty("ezviz.router.HomeNet3", "router3");
        phoneOnWifi("HomeNet3");
        Dev.server().setEzToken("ez-token-301");
        Activity main = Dev.main("ezfail01");
        // The cameras are seeded after login, each with its verify code stored as the password
        // field.
        camera("ezfail01", "E00000301", "GardenCam", "QRSTUV");
        camera("ezfail01", "E00000302", "PorchCam", "WXYZAB");
        // The list is opened only once the SDK holds an access token, so no camera screen starts
        // without one.
        Screens.waitFor(() -> EZOpenSDK.getInstance().getAccessToken() != null);
        Activity list = Screens.start(new Intent(main, AddedDevActivity.class)
                .putExtra("device_type", "CameraGateway").putExtra("device_opt", "no_set_ble"));
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.rv_added_dev);
        // PorchCam is the second camera seeded; once it shows, both rows are laid out.
        Screens.waitFor(() -> Dev.shown(rv).contains("PorchCam"));

        // sound wave: a wrong router password never gets the camera on line; the SDK's time-out closes the dialog
        ActivityController<EditEzCameraActivity> wave = wifiSetting(list, rv, "GardenCam", "E00000301");
        EditEzCameraActivity screen = wave.get();
        screen.findViewById(R.id.cb_dev_powered_on).performClick();
        ((EditText) screen.findViewById(R.id.et_wifi_password)).setText("wrong3");
        screen.findViewById(R.id.btn_add).performClick();
        // The toast and the open dialog are checked right after the click, before any looper time
        // passes.
        assertTrue(ShadowToast.showedToast("请把手机音量调到最大，并把手机麦克风靠近摄像头"));
        assertTrue(screen.materialDialog.isShowing());
        // Sixty-one seconds of virtual time let the delayed time-out run on the main looper
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(screen.materialDialog.isShowing());
        assertFalse(EZStandInCloud.device("E00000301").online);
        // the phone has left the Wi-Fi: nothing can be sent
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(null);
        ((EditText) screen.findViewById(R.id.et_wifi_password)).setText("router3");
        screen.findViewById(R.id.btn_add).performClick();
        Screens.waitFor(() -> ShadowToast.showedToast("配网失败，手机必须连接WIFI"));
        assertFalse(screen.materialDialog.isShowing());
        assertFalse(EZStandInCloud.device("E00000301").online);
        // The first camera screen is paused before the second one opens.
        wave.pause();

        // hotspot: first the location permission, then the verify code, which this path never had
        phoneOnWifi("HomeNet3");
        ActivityController<EditEzCameraActivity> ap = wifiSetting(list, rv, "PorchCam", "E00000302");
        screen = ap.get();
        screen.findViewById(R.id.cb_dev_powered_on).performClick();
        ((EditText) screen.findViewById(R.id.et_wifi_password)).setText("router3");
        screen.findViewById(R.id.btn_add).performClick();
        Screens.waitFor(() -> ShadowToast.showedToast("请授予app定位权限，并打开定位开关"));
        // Granting the permission after the refusal lets the same button go further on its next
        // press.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ((EditText) screen.findViewById(R.id.et_hot_spot_pwd)).setText("EZVIZ_WXYZAB");
        screen.findViewById(R.id.btn_add).performClick();
        // Two seconds of looper time let the verify-code error toast be posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ShadowToast.showedToast("验证码输入错误"));
        // The camera stays offline, so the failed verify code stopped the configuration.
        assertFalse(EZStandInCloud.device("E00000302").online);
        ap.pause();
    }

    private static void phoneOnWifi(String ssid) {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(ssid);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    /**
     * Seeds a camera under the hashed account, with its name for the list row and its code in the
     * password field.
     */
    private static void camera(String user, String serial, String name, String code) throws Exception {
        Map<String, Object> fields = new HashMap<>();
        fields.put("name", name);
        fields.put("password", code);
        Dev.server().addDevice(Dev.account(user), "CameraGateway", serial, fields);
    }

    /** The camera row's "configure wireless" option, its screen shown once the camera has been probed. */
    private static ActivityController<EditEzCameraActivity> wifiSetting(Activity list, RecyclerView rv, String name, String serial) {
        Dev.item(rv, name).findViewById(R.id.imgV_edit).performClick();
        Dev.option(Dev.text(R.string.configure_wireless));
        Intent open = Screens.nextStarted(list);
        // The option passes the camera's serial as the ez_serial extra; checking it shows the
        // right row was tapped.
        assertEquals(serial, open.getStringExtra("ez_serial"));
        // The screen is built through an ActivityController, which the caller keeps so it can
        // pause the screen later.
        ActivityController<EditEzCameraActivity> c = Robolectric.buildActivity(EditEzCameraActivity.class, open).setup();
        // offline and added by this account: the serial and code rows go, the Wi-Fi rows stay
        Screens.waitFor(() -> c.get().findViewById(R.id.ll_serial).getVisibility() == View.GONE);
        return c;
    }
}
