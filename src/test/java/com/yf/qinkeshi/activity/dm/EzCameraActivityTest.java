/*
 * Drives an Ezviz camera from the added-device list into its live view, then checks the pause,
 * play and talk controls. A system property describes device E00000201 to the Ezviz layer, and the
 * @After method clears it so later tests start without that camera. The test first gives the
 * server a token and a CameraGateway device, and waits until the SDK holds an access token. It
 * then opens the list, taps the camera's row, starts the intent that row produced, and works the
 * fragment's player through the screen's buttons.
 */
package com.yf.qinkeshi.activity.dm;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.videogo.openapi.EZOpenSDK;
import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class EzCameraActivityTest {

    @After
    public void cameraGone() {
        System.clearProperty("ezviz.device.E00000201");
    }

    @Test
    public void anAddedCamerasLiveViewPausesPlaysAndTalks() throws Exception {
        // The code in this property is the same as the password stored with the device below.
        System.setProperty("ezviz.device.E00000201", "online,added,code=KLMNOP,video=1920x1080");
        Dev.server().setEzToken("ez-token-201");
        Activity main = Dev.main("ezlive01");
        Map<String, Object> camera = new HashMap<>();
        camera.put("name", "HallCam");
        camera.put("password", "KLMNOP");
        Dev.server().addDevice(Dev.account("ezlive01"), "CameraGateway", "E00000201", camera);
        Screens.waitFor(() -> EZOpenSDK.getInstance().getAccessToken() != null);

        Activity list = Screens.start(new Intent(main, AddedDevActivity.class)
                .putExtra("device_type", "CameraGateway").putExtra("device_opt", "no_set_ble"));
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.rv_added_dev);
        Screens.waitFor(() -> Dev.shown(rv).contains("HallCam"));
        Dev.item(rv, "HallCam").performClick();
        // Tapping the row only records an intent; the test checks that it targets EzCameraActivity
        // with the serial, then starts it itself.
        Intent open = Screens.nextStarted(list);
        assertEquals(EzCameraActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("E00000201", open.getStringExtra("ez_serial"));

        FragmentActivity screen = (FragmentActivity) Screens.start(open);
        EzCameraFragment live = (EzCameraFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fl);
        // The player is reached through the fragment and may not exist yet, so the test polls for
        // a non-null player that is playing before it checks the function bar and surface.
        Screens.waitFor(() -> live.player != null && live.player.isPlaying());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_function).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sv_camera).getVisibility());

        screen.findViewById(R.id.img_pause).performClick();
        // Pause is checked without waiting, so the click must stop the player at once, and the
        // play and pause buttons swap visibility.
        assertFalse(live.player.isPlaying());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_play).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.img_pause).getVisibility());

        screen.findViewById(R.id.img_play).performClick();
        // Unlike pausing, resuming is waited for before the pause button is checked again.
        Screens.waitFor(() -> live.player.isPlaying());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_pause).getVisibility());

        screen.findViewById(R.id.img_mic).performClick();
        assertTrue(live.player.isTalking());
    }
}
