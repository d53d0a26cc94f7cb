package com.yf.qinkeshi.activity.sleep;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.TextView;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.smblib.fragment.CardioChartFragment;
import com.yf.smblib.fragment.SmbRealTimeStateFragment;
import com.yf.standin.TestServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class SmbRealTimeDataFragmentTest {

    @After
    public void close() {
        SleepBelt.closeAll();
    }

    @Test
    public void thePolledStateAndTheLiveWaveform() throws Exception {
        String belt = "A0RT00001";
        // One minute of data stamped a minute ago; its 66 and 15 are the heart and breath rates
        // the labels must show below.
        SleepBelt.addMinutes(belt, System.currentTimeMillis() - SleepBelt.MINUTE, 1, 2, 66, 15, 1);
        Map<String, Object> factory = new HashMap<>();
        // The factory record the server keeps for this belt.
        factory.put("macAddr", new byte[]{0x0A, 0x1B, 0x2C, 0x3D, 0x4E, 0x5F});
        factory.put("type", "Mattress");
        TestServer.get().setManufactDev(belt, factory);
        // Two four-value sample arrays that the server sends as the belt's waveform.
        TestServer.get().setWaveform(belt, new int[]{10, 20, 30, 20}, new int[]{5, 6, 7, 6});
        // The test stops here unless the server reports that the cardio stream has started.
        assertTrue(TestServer.get().startCardioStream());

        SleepReportActivity report = SleepBelt.openReport("rtdata01", belt);
        SmbRealTimeDataFragment realTime = SleepBelt.fragment(report, SmbRealTimeDataFragment.class);
        TextView heartRate = realTime.getView().findViewById(R.id.tv_heartRate);
        // The label joins its prefix and the number with no space, so 66 appears as "Heart
        // rate66".
        Screens.waitFor(() -> heartRate.getText().toString().equals("Heart rate66"));
        assertEquals("Breath rate15", ((TextView) realTime.getView().findViewById(R.id.tv_breathRate)).getText().toString());
        SmbRealTimeStateFragment state = SleepBelt.fragment(report, SmbRealTimeStateFragment.class);
        assertTrue(Screens.visibleTexts(state.getView()).contains("Body move"));
        // The online state is searched over the whole report window, not only the real-time
        // fragment.
        assertTrue(Screens.visibleTexts(report.getWindow().getDecorView()).contains("Device online"));

        // the live waveform: the loading dialog goes once the stream's first frames have arrived
        Button obtain = realTime.getView().findViewById(R.id.obtain_cardio);
        // The button is only tapped once it is enabled.
        Screens.waitFor(obtain::isEnabled);
        obtain.performClick();
        // The dialog read straight after the tap is the loading dialog, which must be showing at
        // once.
        Dialog loading = Screens.latestDialog();
        assertTrue(loading.isShowing());
        Screens.waitFor(() -> !loading.isShowing());
        // Once streaming, the same button reads "Stop" and CardioChartFragment.isRequest is true;
        // a second tap turns requesting off.
        assertEquals("Stop", obtain.getText().toString());
        CardioChartFragment cardio = SleepBelt.fragment(report, CardioChartFragment.class);
        assertTrue(cardio.isRequest());
        obtain.performClick();
        assertFalse(cardio.isRequest());
    }

    @Test
    public void theHeartRateLabelTakesTheOximetersPulseRateNotItsOxygen() throws Exception {
        String belt = "A0RT00002";
        android.content.Intent home = SleepBelt.home("rtoxim01", belt);
        Map<String, Object> oximeter = new HashMap<>();
        // spo and pulseRate differ (97 and 71), so the test can tell which one fills the
        // heart-rate label.
        oximeter.put("spo", 97);
        oximeter.put("pulseRate", 71);
        Map<String, Object> rt = new HashMap<>();
        rt.put("oximeterMsg", oximeter);
        // The real-time map is keyed by SleepBelt.cpId and holds the oximeter message under
        // "oximeterMsg".
        TestServer.get().setRealTimeData(SleepBelt.cpId, rt);
        // This report is opened by tapping the sleep ring on the home screen built by
        // SleepBelt.home.
        SleepReportActivity report = (SleepReportActivity) SleepBelt.start(SleepBelt.tapSleepRing(home));
        SmbRealTimeDataFragment realTime = SleepBelt.fragment(report, SmbRealTimeDataFragment.class);
        // The oxygen reading is read from tv_humidity; its ending in "97%" shows the real-time
        // data has arrived before the heart rate is checked.
        TextView oxygen = realTime.getView().findViewById(R.id.tv_humidity);
        Screens.waitFor(() -> oxygen.getText().toString().endsWith("97%"));
        assertEquals("Heart rate71", ((TextView) realTime.getView().findViewById(R.id.tv_heartRate)).getText().toString());
    }

    @Test
    public void anOfflineBeltKeepsOneStatePollerWhileTheNetworkComesAndGoes() throws Exception {
        SleepReportActivity report = SleepBelt.openReport("rtoffl01", "A0RT00003");
        SmbRealTimeDataFragment realTime = SleepBelt.fragment(report, SmbRealTimeDataFragment.class);
        // The belt has no recorded data, and the report must first show it as offline.
        Screens.waitFor(() -> Screens.visibleTexts(report.getWindow().getDecorView()).contains("Device offline"));

        ConnectivityManager cm = (ConnectivityManager) report.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so that it can be restored after each drop.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Two drop-and-return cycles; after each broadcast the main looper is idled so receivers
        // run before the next change.
        for (int i = 0; i < 2; i++) {
            shadowOf(cm).setActiveNetworkInfo(null);
            report.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            shadowOf(cm).setActiveNetworkInfo(online);
            report.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // Counts the state fragments among the real-time fragment's children; after two reconnects
        // there must still be exactly one.
        int pollers = 0;
        for (android.support.v4.app.Fragment f : realTime.getChildFragmentManager().getFragments()) {
            if (f instanceof SmbRealTimeStateFragment) {
                pollers++;
            }
        }
        assertEquals(1, pollers);
    }
}
