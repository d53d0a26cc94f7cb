/*
 * Checks that CardioChartFragment streams a belt's live waveform from the test server and reports
 * it through its RequestCallBack. The stream helper builds a fragment, starts the request and
 * waits until the callback reports stop or noData, then calls stopRequest. Recorder keeps each
 * callback as a string, so the whole sequence is compared in one assertion. One belt has a factory
 * record, a waveform and an owning account, and a second MAC is unknown to the server.
 */
package com.yf.smblib.fragment;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.config.SysConfig;
import com.yf.smblib.commom.cardio.RequestCallBack;
import com.yf.standin.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class CardioChartFragmentTest {

    /** Frames ("code:samples") and the other callbacks, in the order they arrived on the main thread. */
    private static class Recorder implements RequestCallBack {
        final List<String> events = new ArrayList<>();

        public void noData() {
            events.add("noData");
        }

        public void timeOut() {
            events.add("timeOut");
        }

        public void stopRequest() {
            events.add("stop");
        }

        public void success(List<Integer> samples, int code) {
            // A frame is recorded as the code, a colon and the list's toString, for example
            // "1:[100, 101, ...]".
            events.add(code + ":" + samples);
        }
    }

    private static Recorder stream(byte[] mac) {
        Recorder recorder = new Recorder();
        CardioChartFragment fragment = CardioChartFragment.newInstance(2);
        fragment.setRequestCallBack(recorder);
        fragment.init(mac, SysConfig.CONNECT_SERVER_PRIMARY_IP, 52025);
        fragment.startRequest();
        // This blocks until either ending callback has arrived, and stopRequest is then called in
        // both cases.
        Screens.waitFor(() -> recorder.events.contains("stop") || recorder.events.contains("noData"));
        fragment.stopRequest();
        return recorder;
    }

    @Test
    public void theBeltsWaveformArrivesFromTheStream() throws Exception {
        // The stream must be running before any fragment connects, and the assertion fails the
        // test if it could not start.
        assertTrue(TestServer.get().startCardioStream());
        int[] heart = new int[30];
        int[] breath = new int[30];
        for (int i = 0; i < 30; i++) {
            // Heart runs 100 to 129 and breath runs 50 to 21, but each frame checked below carries
            // only the first 25 samples.
            heart[i] = 100 + i;
            breath[i] = 50 - i;
        }
        Map<String, Object> factory = new HashMap<>();
        factory.put("macAddr", new byte[]{0x11, 0x22, 0x33, 0x44, 0x55, 0x66});
        factory.put("type", "Mattress");
        TestServer.get().setManufactDev("A0WAV0001", factory);
        TestServer.get().setWaveform("A0WAV0001", heart, breath);
        // the device is known to the server once an account owns it
        com.yf.qinkeshi.Accounts.add("wave00001", "secret9", "Qinkeshi");
        TestServer.get().addDevice(com.yf.qinkeshi.util.EcsEncryptor.md5_16bytes("wave00001"), "Mattress", "A0WAV0001", null);

        // two frames (the fragment was made to stop after 2): the first 25 heart samples, then the first 25 breath samples
        List<Integer> firstHeart = new ArrayList<>();
        List<Integer> firstBreath = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            firstHeart.add(100 + i);
            firstBreath.add(50 - i);
        }
        // Code 1 marks the heart frame and code 2 the breath frame, so the list's order also
        // checks the order of delivery.
        assertEquals(Arrays.asList("1:" + firstHeart, "2:" + firstBreath, "stop"),
                stream(new byte[]{0x11, 0x22, 0x33, 0x44, 0x55, 0x66}).events);

        // a belt the server has no live data of
        assertEquals("noData", stream(new byte[]{0x01, 0x02, 0x03, 0x04, 0x05, 0x06}).events.get(0));
    }
}
