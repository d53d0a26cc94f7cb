/*
 * Drives the call-detail screen against the TestServer, with three expectations. Call records
 * seeded for a care person appear in the recycler newest first. A refresh picks up a record added
 * later. A refresh asked for before the screen's first load still ends with that page shown and
 * the spinner stopped. The helper call builds the record fields that each seeding uses.
 */
package com.yf.qinkeshi.activity.cpm;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.standin.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class CallDetailActivityTest {

    @Test
    public void callRecordsOfAPersonWithAVoiceAlarmDeviceAreListedNewestFirstAndRefreshed() throws Exception {
        Intent main = Screens.logIn("cpcall01", "secret9");
        // The person is seeded with hasVoiceAlarmDev true, the case this test names, before the
        // list row's call-record control is clicked.
        String cid = TestServer.get().addCarePerson(CpData.user("cpcall01"), "Ivy",
                Collections.<String, Object>singletonMap("hasVoiceAlarmDev", true));
        long now = System.currentTimeMillis();
        // Two records, two hours and one hour old; newest first means the bathroom record must
        // lead.
        TestServer.get().addCallDetail(cid, call("Bedside button", now - 7200000, "answered"));
        TestServer.get().addCallDetail(cid, call("Bathroom button", now - 3600000, "missed"));
        Activity cps = CpData.openCarePersons(main, 1);
        Screens.waitFor(() -> CpData.rows(cps).contains("Ivy"));

        ListView list = cps.findViewById(R.id.lstview);
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_call_record).performClick();
        Intent opened = Screens.nextStarted(cps);
        assertEquals(cid, opened.getStringExtra("cpId"));
        CallDetailActivity calls = (CallDetailActivity) Screens.start(opened);
        View recycler = calls.findViewById(R.id.rv_call_detail);
        // Four texts means both rows have drawn, each giving at least its device name and its
        // result.
        Screens.waitFor(() -> Screens.visibleTexts(recycler).size() >= 4);
        List<String> texts = Screens.visibleTexts(recycler);
        assertTrue(texts.toString(), texts.get(0).contains("Bathroom button") && texts.get(1).contains("missed"));
        assertTrue(texts.toString(), texts.get(2).contains("Bedside button"));

        // A record stamped now is newer than both, so it should move to the top once onRefresh
        // reloads.
        TestServer.get().addCallDetail(cid, call("Door sensor", now, "answered"));
        calls.onRefresh();
        Screens.waitFor(() -> Screens.visibleTexts(recycler).get(0).contains("Door sensor"));
    }

    @Test
    public void pullingBeforeTheFirstPageHasArrivedShowsThatPage() throws Exception {
        Screens.logIn("cpcall02", "secret9");
        String cid = TestServer.get().addCarePerson(CpData.user("cpcall02"), "Ada",
                Collections.<String, Object>singletonMap("hasVoiceAlarmDev", true));
        TestServer.get().addCallDetail(cid, call("Bedside button", System.currentTimeMillis(), "answered"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallDetailActivity.class).putExtra("cpId", cid);
        ActivityController<CallDetailActivity> screen = Robolectric.buildActivity(CallDetailActivity.class, intent).create();
        CallDetailActivity calls = screen.get();
        // onRefresh runs after create but before start and resume, so the refresh is asked for
        // while the first page is still to come; the screen must still show the record and clear
        // the refreshing state.
        calls.onRefresh();
        screen.start().postCreate(null).resume().visible();
        View recycler = calls.findViewById(R.id.rv_call_detail);
        Screens.waitFor(() -> Screens.visibleTexts(recycler).size() >= 2);
        assertTrue(Screens.visibleTexts(recycler).get(0).contains("Bedside button"));
        assertFalse(((SwipeRefreshLayout) calls.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
    }

    /**
     * Builds one call record with the keys addCallDetail receives: device name, call time in
     * milliseconds, result, and a fixed phone number.
     */
    private static Map<String, Object> call(String devName, long time, String result) {
        Map<String, Object> m = new HashMap<>();
        m.put("devName", devName);
        m.put("callTime", time);
        m.put("callResult", result);
        m.put("phoneNumber", "5550199");
        return m;
    }
}
