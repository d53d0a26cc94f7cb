package com.yf.qinkeshi;

import android.app.Application;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmokeTest {
    @Test
    public void loads() {
        Context c = RuntimeEnvironment.getApplication();
        assertEquals("Qinkeshi", c.getString(R.string.app_name));
    }
}
