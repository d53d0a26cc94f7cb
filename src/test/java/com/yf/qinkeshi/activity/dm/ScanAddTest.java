/*
 * Follows a scanned device id from the main screen's left button, through the code scanner, into
 * the add-device screen, and on to adding the device. The id is typed into the scanner's code
 * field and confirmed with clickOk, and the scanner then starts AddDeviceActivity with the device
 * type and the id filled in. After Dev.made is called for the id, pressing add opens
 * AttachCpActivity, and the server then holds the device with that type.
 */
package com.yf.qinkeshi.activity.dm;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.zbar.lib.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(AppTestRunner.class)
public class ScanAddTest {

    @Test
    public void aScannedIdOpensTheAddScreenFilledInAndAdds() throws Exception {
        Activity main = Dev.main("scanadd01");
        main.findViewById(R.id.iv_left).performClick();
        Intent scan = Screens.nextStarted(main);
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        CaptureActivity scanner = (CaptureActivity) Screens.start(scan);
        scanner.getCodeField().setText("C1A0000000031");
        clickOk(scanner);

        Intent open = Screens.nextStarted(scanner);
        assertEquals(AddDeviceActivity.class.getName(), open.getComponent().getClassName());
        // The scanner works out the type from the scanned id; for this id the test expects
        // Hamnatodynamometer.
        assertEquals("Hamnatodynamometer", open.getStringExtra("device_type"));
        Activity add = Screens.start(open);
        EditText id = (EditText) add.findViewById(R.id.et_dev_id);
        assertEquals("C1A0000000031", id.getText().toString());
        // The id comes from the scan, so the field must not take focus for editing.
        assertFalse(id.isFocusable());

        Dev.made("C1A0000000031", "Hamnatodynamometer", null);
        add.findViewById(R.id.btn_add).performClick();
        Intent next = Screens.nextStarted(add);
        assertEquals(AttachCpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Hamnatodynamometer", Dev.server().getDevice("C1A0000000031").type);
    }

    /**
     * Treats the last child of the code field's parent as the confirm control, so this depends on
     * the child order in that layout.
     */
    static void clickOk(CaptureActivity scanner) {
        android.view.ViewGroup root = (android.view.ViewGroup) scanner.getCodeField().getParent();
        root.getChildAt(root.getChildCount() - 1).performClick();
    }
}
