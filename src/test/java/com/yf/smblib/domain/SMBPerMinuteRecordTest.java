/*
 * Checks that the sleep day report fetches a belt's per-minute records for a time window from the
 * test server and maps each field onto SMBPerMinuteRecord. Three records one minute apart are
 * stored, and the report gets its arguments. It is then queried for a window that opens at the
 * second record, and last for a belt the server does not know.
 */
package com.yf.smblib.domain;

import android.os.Bundle;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.activity.sleep.SmbDayReportFragment;
import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.standin.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(AppTestRunner.class)
public class SMBPerMinuteRecordTest {

    @Test
    public void theGzipBodyOfADaysRecordsIsParsedIntoPerMinuteRecords() throws Exception {
        Screens.logIn("gzipr0001", "secret9");
        // The belt is filed under EcsEncryptor.md5_16bytes of the account name logged in just
        // above, so that account owns it.
        TestServer.get().addDevice(EcsEncryptor.md5_16bytes("gzipr0001"), "Mattress", "A0GZP0001", null);
        long start = 1700000000000L;
        for (int i = 0; i < 3; i++) {
            Map<String, Object> rec = new HashMap<>();
            rec.put("devId", "A0GZP0001");
            // The records sit at start, start+60000 and start+120000 ms, and heart rate 60+i and
            // state 1+i tell them apart in the assertions.
            rec.put("curTime", start + i * 60000L);
            rec.put("heartRateCount", 60 + i);
            rec.put("breathRateCount", 14);
            rec.put("state", 1 + i);
            rec.put("sleepPosition", 2);
            rec.put("temperature", 26.5);
            rec.put("humidity", 41.5);
            rec.put("signal", 7);
            TestServer.get().addSmbPerMinuteRecord("A0GZP0001", rec);
        }

        // the day report asks with the arguments SleepReportActivity gives it
        Bundle args = new Bundle();
        args.putString("device_id", "A0GZP0001");
        args.putString("cpId", "1");
        SmbDayReportFragment day = new SmbDayReportFragment();
        day.setArguments(args);
        // This is called after setArguments and before getSmbData, so the fragment has its bundle
        // when it queries.
        day.getArgument();
        List<SMBPerMinuteRecord> records = day.getSmbData("A0GZP0001",
                String.valueOf(start + 60000L), String.valueOf(start + 10 * 60000L));
        assertEquals(2, records.size());
        SMBPerMinuteRecord r = records.get(0);
        assertEquals("A0GZP0001 " + (start + 60000L) + " 61 14 2 2 26.5 41.5", r.getDevId() + " " + r.getCurTime() + " "
                + r.getHeartRateCount() + " " + r.getBreathRateCount() + " " + r.getState() + " " + r.getSleepPosition()
                + " " + r.getTemperature() + " " + r.getHumidity());
        assertEquals(3, records.get(1).getState());

        // a belt the server does not know: no records
        assertNull(day.getSmbData("A0GZP0404", String.valueOf(start), String.valueOf(start + 60000L)));
    }
}
