/*
 * Checks that SmbDayChart turns a day's per-minute records into coloured blocks on its event bar,
 * with one colour for each bed state and another for minutes without a record. The test builds 45
 * records in three 15-minute states and lays the chart's bar out at a fixed size. It draws the bar
 * onto a bitmap canvas, and spans merges the recorded rectangles into minute ranges.
 */
package com.yf.smblib.smbChart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.smblib.domain.SMBPerMinuteRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.shadow.api.Shadow.extract;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class SmbDayChartTest {

    private static final long START = 1700000000000L;
    private static final long MINUTE = 60000L;

    private static SMBPerMinuteRecord record(int minute, int state) {
        SMBPerMinuteRecord r = new SMBPerMinuteRecord();
        r.setCurTime(START + minute * MINUTE);
        r.setState(state);
        // Every record has the same heart rate, so only the state differs between minutes.
        r.setHeartRateCount(60);
        return r;
    }

    /** The event bar's filled blocks, merged into "fromMinute-toMinute:colour" spans. */
    private static List<String> spans(View bar) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888));
        bar.draw(canvas);
        ShadowLegacyCanvas shadow = extract(canvas);
        float left = 12;
        // A 624 px bar less 12 px on each side leaves 600 px, which is 10 px a minute, so a
        // rectangle from x=162 to x=312 maps to minutes 15 to 30.
        float perMinute = (bar.getWidth() - 24) / 60f;
        List<String> spans = new ArrayList<>();
        int from = -1;
        int color = 0;
        int to = 0;
        for (int i = 0; i < shadow.getRectPaintHistoryCount(); i++) {
            ShadowCanvas.RectPaintHistoryEvent rect = shadow.getDrawnRect(i);
            int fromMinute = Math.round((rect.left - left) / perMinute);
            // A new span begins when the colour changes or the rectangle does not start where the
            // last one ended, and otherwise only to moves on.
            if (from >= 0 && (rect.paint.getColor() != color || fromMinute != to)) {
                spans.add(from + "-" + to + ":" + Integer.toHexString(color));
                from = -1;
            }
            if (from < 0) {
                from = fromMinute;
                color = rect.paint.getColor();
            }
            to = Math.round((rect.right - left) / perMinute);
        }
        // The span still open after the loop is added here.
        spans.add(from + "-" + to + ":" + Integer.toHexString(color));
        return spans;
    }

    @Test
    public void aDaysRecordsBecomeTheBedStateSpansOfTheEventBar() {
        List<SMBPerMinuteRecord> records = new ArrayList<>();
        for (int m = 0; m < 15; m++) records.add(record(m, SMBPerMinuteRecord.STATE_NO_BODY));
        for (int m = 15; m < 30; m++) records.add(record(m, SMBPerMinuteRecord.STATE_IN_BED));
        for (int m = 30; m < 45; m++) records.add(record(m, SMBPerMinuteRecord.STATE_BODY_MOVE));
        // minutes 45-59 have no record: the belt was offline
        SmbDayChart chart = new SmbDayChart(RuntimeEnvironment.getApplication())
                .setNobodyColor(Color.BLUE).setInbedColor(Color.GREEN).setBodyMoveColor(Color.RED);
        // The window is 60 one-minute steps from START, so minutes 45 to 59 fall inside it with no
        // record.
        chart.changeView(records, START, START + 60 * MINUTE, MINUTE);
        LinearLayout container = new LinearLayout(RuntimeEnvironment.getApplication());
        chart.loadEventChartView(container);
        View bar = container.getChildAt(0);
        // The bar needs a real size, because its width sets both the bitmap and the
        // pixels-per-minute scale in spans.
        bar.measure(View.MeasureSpec.makeMeasureSpec(624, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(90, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 624, 90);

        List<String> expected = new ArrayList<>();
        expected.add("0-15:ff0000ff");
        expected.add("15-30:ff00ff00");
        expected.add("30-45:ffff0000");
        // The test never sets this colour: it is the one the chart itself draws for minutes
        // without a record.
        expected.add("45-60:ff616161");
        assertEquals(expected, spans(bar));
    }
}
