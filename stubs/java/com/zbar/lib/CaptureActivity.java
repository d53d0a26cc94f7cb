// Stand-in for the ZBar QR scanner screen (com.zbar.lib.CaptureActivity), vendored code that no
// registry serves. The camera decode is a plain stand-in: the code the camera would read is typed
// into a text field (views built in code, no resources) and confirmed with the button. What the
// screen does with a code is the app's, worked out from the screens that start it and the screens
// that read its result, by the "function_type" extra it is started with:
//
// 1 (add a device: MainActivity, DeviceManagerActivity, AddDeviceActivity, AttachCpActivity):
//   sets MyApp._addDevType = 2 (the scanner's add mode, which AddDeviceActivity and
//   AttachCpActivity go back to), hands the code on and finishes:
//   - "id&password" (a remote device's code) -> AddRemoteDeviceActivity, extra "result";
//   - a camera label, lines "[site,] serial, verify code, model" -> EditEzCameraActivity, extras
//     "ez_serial", "ez_password", "ez_type";
//   - a device id whose first letter names a device type (Device.getDevType) -> AddDeviceActivity,
//     extras "device_type", "device_add_mode" = "manual", "qr_dev_id";
//   - anything else -> OtherScannerResultActivity, extra "result".
// 2 (AddRemoteDeviceActivity) and 3 (SettingActivity's data sync), and any other value: returns
//   the code as extra "result" with result code 1 (AddRemoteDeviceActivity.RESULT_CODE,
//   SettingActivity.SYNC_RESULT_CODE) and finishes. Back leaves with RESULT_CANCELED and no data.
// The app's screens are named by class name so that this file does not depend on them.
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yf.qinkeshi.common.MyApp;
import com.yf.qinkeshi.domain.Device;

import java.util.ArrayList;
import java.util.List;

public class CaptureActivity extends Activity {

    /** Result code of a scan handed back to the caller. */
    public static final int RESULT_CODE = 1;
    /** MyApp._addDevType of a device added from the scanner. */
    public static final int ADD_DEV_TYPE_SCANNER = 2;

    private static final String APP = "com.yf.qinkeshi.activity.";

    private int functionType;
    private EditText codeField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        functionType = getIntent().getIntExtra("function_type", 0);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        TextView hint = new TextView(this);
        hint.setText("Code");
        root.addView(hint);

        codeField = new EditText(this);
        codeField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        root.addView(codeField, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeField.getText().toString().trim();
                if (code.length() > 0) {
                    onDecoded(code);
                }
            }
        });
        root.addView(ok);

        setContentView(root);
    }

    /** The field the code is typed into. */
    public EditText getCodeField() {
        return codeField;
    }

    /** What is done with a decoded code. */
    void onDecoded(String code) {
        if (functionType != 1) {
            Intent data = new Intent();
            data.putExtra("result", code);
            setResult(RESULT_CODE, data);
            finish();
            return;
        }
        MyApp._addDevType = ADD_DEV_TYPE_SCANNER;
        Intent next = new Intent();
        List<String> lines = lines(code);
        if (code.contains("&")) {
            next.setClassName(this, APP + "ri.AddRemoteDeviceActivity");
            next.putExtra("result", code);
        } else if (lines.size() == 3 || lines.size() == 4) {
            int first = lines.size() - 3;
            next.setClassName(this, APP + "dm.EditEzCameraActivity");
            next.putExtra("ez_serial", lines.get(first));
            next.putExtra("ez_password", lines.get(first + 1));
            next.putExtra("ez_type", lines.get(first + 2));
        } else if (lines.size() == 1 && !code.matches(".*\\s.*") && Device.getDevType(code) != null) {
            next.setClassName(this, APP + "dm.AddDeviceActivity");
            next.putExtra("device_type", Device.getDevType(code));
            next.putExtra("device_add_mode", "manual");
            next.putExtra("qr_dev_id", code);
        } else {
            next.setClassName(this, APP + "OtherScannerResultActivity");
            next.putExtra("result", code);
        }
        startActivity(next);
        finish();
    }

    private static List<String> lines(String code) {
        List<String> lines = new ArrayList<String>();
        for (String line : code.split("[\\r\\n]+")) {
            if (line.trim().length() > 0) {
                lines.add(line.trim());
            }
        }
        return lines;
    }
}
