/*
 * Tests the BLE configuration screen of a retention detector, with Robolectric shadows standing in
 * for the adapter and the GATT link. The first test opens the screen from the detector's row and
 * supplies a service with fff1, fff3 and fff4 characteristics before driving the connection
 * callback. It then checks the bytes written for three typed values, and the fields filled from a
 * read answer. The second test starts with Bluetooth off and expects an enable request, then a
 * connection once the result comes back. The third checks that a typed point is dropped and that
 * setting before any service is found shows fail_obtain_ble_service.
 */
package com.yf.qinkeshi.activity.setting;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.standin.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class RetentionConfigTest {

    @Test
    public void aRetentionDetectorsBleSettingsAreWrittenAndReadBackFromItsDeviceRow() throws Exception {
        SettingActivity settings = SetScreens.openSettings("setret01", "pw1234");
        TestServer.get().addDevice(EcsEncryptor.md5_16bytes("setret01"), "RetentionDetection", "C8FD19A0B1C2",
                Collections.singletonMap("name", "Bathroom"));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is on here, so the screen connects at once instead of asking the user to
        // enable it.
        shadowOf(adapter).setEnabled(true);

        SetScreens.clickRow(settings.findViewById(R.id.main_setting), 0);
        Activity types = SetScreens.follow(settings);
        ((ListView) types.findViewById(R.id.list_dev)).performItemClick(null, 18, 18);
        Activity detectors = SetScreens.follow(types);
        RecyclerView rows = detectors.findViewById(R.id.rv_added_dev);
        Screens.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        SetScreens.layOut(rows);
        // The edit icon on the row, not the row itself, opens the options dialog.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgV_edit).performClick();
        ListView options = find(Screens.latestDialog().getWindow().getDecorView());
        // The option is found by its retention_config label instead of a fixed index; the last
        // matching position is kept, and -1 stays if none matches.
        int pos = -1;
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (detectors.getString(R.string.retention_config).equals(options.getAdapter().getItem(i))) {
                pos = i;
            }
        }
        options.performItemClick(null, pos, pos);
        Activity config = SetScreens.follow(detectors);

        // the detector answers the connection with its service: fff1 write/read, fff3 and fff4 notify
        BluetoothGatt gatt = gattOf(adapter, "C8:FD:19:A0:B1:C2");
        BluetoothGattService service = new BluetoothGattService(uuid(0xfff0), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int c : new int[]{0xfff1, 0xfff3, 0xfff4}) {
            // Each characteristic gets the same property and permission bits and is allowed to
            // notify, so the screen can enable notifications on it.
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid(c), 0x3A, 0x11);
            service.addCharacteristic(ch);
            shadowOf(gatt).allowCharacteristicNotification(ch);
        }
        shadowOf(gatt).addDiscoverableService(service);
        // The connected callback is delivered by hand and the main looper is idled so the work it
        // posts, such as service discovery, runs before the fields are used.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        ((EditText) config.findViewById(R.id.edit_temp_threshold)).setText("10");
        ((EditText) config.findViewById(R.id.edit_retendtion_time)).setText("30");
        ((EditText) config.findViewById(R.id.edit_high_temp)).setText("45");
        config.findViewById(R.id.btn_param_setting).performClick();
        // The written frame carries the typed values 10, 30 and 45 at positions 1, 3 and 7, each
        // after a fixed byte, with zeros at positions 5 and 9.
        assertArrayEquals(bytes(0xA9, 10, 0xAA, 30, 0xAB, 0, 0xAC, 45, 0xAD, 0), shadowOf(gatt).getLatestWrittenBytes());

        // refresh: the detector's read answer fills the three fields
        config.findViewById(R.id.btn_param_refresh).performClick();
        BluetoothGattCharacteristic rw = gatt.getService(uuid(0xfff0)).getCharacteristic(uuid(0xfff1));
        // The read answer carries 12, 40 and 50 at positions 3, 5 and 9; delivering it through
        // onCharacteristicRead is what fills the three fields.
        rw.setValue(bytes(0x08, 0xFF, 0xA9, 12, 0xAA, 40, 0xAB, 0, 0xAC, 50, 0xAD, 0));
        shadowOf(gatt).getGattCallback().onCharacteristicRead(gatt, rw, BluetoothGatt.GATT_SUCCESS);
        // Only the retention time is awaited, since the other two fields are set from the same
        // answer.
        Screens.waitFor(() -> "40".contentEquals(((EditText) config.findViewById(R.id.edit_retendtion_time)).getText()));
        assertEquals("12", ((EditText) config.findViewById(R.id.edit_temp_threshold)).getText().toString());
        assertEquals("50", ((EditText) config.findViewById(R.id.edit_high_temp)).getText().toString());
    }

    @Test
    public void theDetectorIsConnectedOnceTheUserTurnsBluetoothOn() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        Activity config = Screens.start(new Intent(RuntimeEnvironment.getApplication(), RetentionConfigActivity.class)
                .putExtra("BtMac", "C8:FD:19:A0:B1:D3"));
        // With Bluetooth off, opening the screen must start an activity for result asking to
        // enable Bluetooth.
        Intent ask = shadowOf(config).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());

        shadowOf(adapter).setEnabled(true);
        // The adapter is enabled before RESULT_OK is delivered, so the screen finds Bluetooth on
        // when it handles the result.
        shadowOf(config).receiveResult(ask, Activity.RESULT_OK, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A non-empty GATT list on the remote device shows a connection was opened to the MAC from
        // the BtMac extra.
        assertFalse(shadowOf(adapter.getRemoteDevice("C8:FD:19:A0:B1:D3")).getBluetoothGatts().isEmpty());
    }

    @Test
    public void settingBeforeTheDetectorsServiceIsFoundSaysSo() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Activity config = Screens.start(new Intent(RuntimeEnvironment.getApplication(), RetentionConfigActivity.class)
                .putExtra("BtMac", "C8:FD:19:A0:B1:E4"));

        // A point typed into a parameter is not taken.
        EditText time = config.findViewById(R.id.edit_retendtion_time);
        time.requestFocus();
        // Key events for 1, period and 5 reach the field, and only the digits are kept, so the
        // text reads "15".
        for (int key : new int[]{KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_5}) {
            time.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            time.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertEquals("15", time.getText().toString());
        // No connection callback is driven in this test, so no service has been found when Set is
        // pressed.
        config.findViewById(R.id.btn_param_setting).performClick();
        assertEquals(config.getString(R.string.fail_obtain_ble_service), ShadowToast.getTextOfLatestToast());
    }

    private static BluetoothGatt gattOf(BluetoothAdapter adapter, String mac) {
        android.bluetooth.BluetoothDevice device = adapter.getRemoteDevice(mac);
        // The wait ends once the screen has opened a GATT connection to the device, and the first
        // one is returned.
        Screens.waitFor(() -> !shadowOf(device).getBluetoothGatts().isEmpty());
        return shadowOf(device).getBluetoothGatts().get(0);
    }

    /**
     * Searches depth-first and returns the first ListView found, or null when the tree holds none.
     */
    private static ListView find(android.view.View root) {
        if (root instanceof ListView) {
            return (ListView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                ListView found = find(((android.view.ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static UUID uuid(int id) {
        // Puts the 16-bit ID into the Bluetooth base UUID, so 0xfff0 gives
        // 0000fff0-0000-1000-8000-00805f9b34fb.
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The narrowing cast keeps the low 8 bits, so values above 127 such as 0xA9 can be
            // written as plain ints and still become the same bytes.
            b[i] = (byte) values[i];
        }
        return b;
    }
}
