/*
 * Drives the gateway pairing screen for 433 MHz alarm sensors under Robolectric, with the test
 * itself acting as the Bluetooth gateway. connect waits for the screen's own GATT connection and
 * answers it with an fff0 service. The test then reads the frames the screen wrote through the
 * shadow and feeds replies into the app's callback with notifyReply, idling the main looper so the
 * screen reacts before the next assertion. Server state such as devices, gateway relations and the
 * request log is set up and checked through TestServer, while openWithPairedSensor and
 * clearFirstRow wrap the setup and the clear-and-confirm gesture. notifyReply looks up its
 * characteristic in the service that connect adds, so connect must come first.
 */
package com.yf.qinkeshi.activity.callSystem;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.common.ECSService2;
import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.qinkeshi.view.CustomDialog;
import com.yf.standin.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class AlarmMatchRelActivityTest {

    /**
     * Expands a 16-bit id into a full UUID on the Bluetooth base UUID; 0xFFF4 becomes
     * 0000fff4-0000-1000-8000-00805f9b34fb, the form GATT lookups compare against.
     */
    private static UUID uuid16(int id) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }

    /**
     * Builds the command frame the screen is expected to write: byte 0 is the code, byte 1 the
     * role, then the ASCII bytes of the 20-character key, so every frame is 22 bytes long.
     * cmd(0x0E, 1) therefore starts 0x0E, 0x01 and is followed by "cfg_learn_433id_mode".
     */
    private static byte[] cmd(int code, int role) {
        byte[] key = "cfg_learn_433id_mode".getBytes();
        byte[] f = new byte[key.length + 2];
        f[0] = (byte) code;
        f[1] = (byte) role;
        System.arraycopy(key, 0, f, 2, key.length);
        return f;
    }

    private static void notifyReply(BluetoothGatt gatt, byte... frame) {
        // The fff0 service exists only after connect has added it; called earlier, getService
        // finds nothing and this line fails before any reply is sent.
        BluetoothGattCharacteristic ch = gatt.getService(uuid16(0xFFF0)).getCharacteristic(uuid16(0xFFF4));
        ch.setValue(frame);
        // Calls the app's own GATT callback directly, the way a gateway notification would arrive,
        // and the idle that follows runs whatever the callback posted to the main thread.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The gateway answers the screen's own connection with its fff0 service. */
    private static BluetoothGatt connect(android.bluetooth.BluetoothDevice gw) {
        // The screen opens the connection itself once started, so the test waits for that attempt
        // instead of creating one, then takes the first GATT recorded for the device.
        Screens.waitFor(() -> !shadowOf(gw).getBluetoothGatts().isEmpty());
        BluetoothGatt gatt = shadowOf(gw).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(uuid16(0xFFF0), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // Each of the three characteristics gets write and notify properties and has notification
        // allowed, so whichever one the screen writes to or subscribes on is present.
        for (int c : new int[]{0xFFF1, 0xFFF3, 0xFFF4}) {
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid16(c),
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            service.addCharacteristic(ch);
            shadowOf(gatt).allowCharacteristicNotification(ch);
        }
        // The service is only made discoverable here; the connected state reported next is what
        // lets the screen find it, and the idle runs that reaction before the caller writes or
        // replies.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        return gatt;
    }

    /** Logs in with the smoke sensor 12345678 already paired with gateway AC000010, and opens its pairing screen. */
    private static Activity openWithPairedSensor(String user, boolean btOn) throws Exception {
        Screens.logIn(user, "secret9");
        // The device is registered under the 16-byte MD5 of the user name, and the relation insert
        // then ties it to gateway AC000010, so the list fetch returns one row.
        TestServer.get().addDevice(EcsEncryptor.md5_16bytes(user), "Smoke", "12345678", null);
        ECSService2.updateCSGwDevRel(LoginActivity.getSessionId(), "AC000010", "12345678", 1, "default", "insert");
        // Bluetooth is switched before the screen starts, so the screen sees this state from its
        // first check.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(btOn);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmMatchRelActivity.class);
        intent.putExtra("device_id", "AC000010");
        intent.putExtra("bluetooth_mac", "ac:00:00:00:00:10");
        Activity screen = Screens.start(intent);
        ListView rows = screen.findViewById(R.id.list_match_alarm);
        // The list loads asynchronously; returning only when it holds exactly one row lets callers
        // index row 0 at once.
        Screens.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        return screen;
    }

    /** Taps the row's clear button and confirms. */
    private static void clearFirstRow(Activity screen) {
        ListView rows = screen.findViewById(R.id.list_match_alarm);
        // getView with a null convertView inflates a fresh row bound to item 0, and the clear
        // button is clicked on that copy rather than on a view laid out on screen.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_clear).performClick();
        ((CustomDialog) Screens.latestDialog()).getPositiveButton().performClick();
    }

    /** Job 8: study mode learns a 433 MHz sensor's id from the gateway, and the pairing is saved and listed. */
    @Test
    public void learnsSensorIdAndSavesThePairing() throws Exception {
        Screens.logIn("alarmuser1", "secret9");
        TestServer.get().setManufactDev("12345678", new java.util.HashMap<String, Object>()); // the sensor, as the maker made it
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        android.bluetooth.BluetoothDevice gw = adapter.getRemoteDevice("AC:00:00:00:00:10");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmMatchRelActivity.class);
        intent.putExtra("device_id", "AC000010");
        intent.putExtra("bluetooth_mac", "ac:00:00:00:00:10");
        Activity screen = Screens.start(intent);

        BluetoothGatt gatt = connect(gw);

        screen.findViewById(R.id.btn_match_master).performClick();
        // The first write after tapping the master button must be the learn-mode frame with code
        // 0x0E and role 1.
        assertArrayEquals(cmd(0x0E, 1), shadowOf(gatt).getLatestWrittenBytes());
        // The reply's last four bytes 0x12 0x34 0x56 0x78 are what the next assertion expects to
        // see as the id text "12345678".
        notifyReply(gatt, (byte) 6, (byte) 67, (byte) 0, (byte) 0x12, (byte) 0x34, (byte) 0x56, (byte) 0x78);
        Dialog learned = Screens.latestDialog();
        assertEquals("12345678", ((TextView) learned.findViewById(R.id.tv_alarm_id)).getText().toString());
        // Having shown the learned id, the screen is expected to write the frame with code 0x0F
        // and role 0, and the single zero byte below answers it.
        assertArrayEquals(cmd(0x0F, 0), shadowOf(gatt).getLatestWrittenBytes());
        notifyReply(gatt, (byte) 0);

        ((RadioButton) learned.findViewById(R.id.rb_smoke)).setChecked(true);
        learned.findViewById(R.id.btn_set_name).performClick();
        // The add_success toast confirms the save before the list is checked.
        Screens.waitFor(() -> screen.getString(R.string.add_success).equals(ShadowToast.getTextOfLatestToast()));
        ListView rows = screen.findViewById(R.id.list_match_alarm);
        Screens.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        String row = Screens.visibleTexts(rows.getAdapter().getView(0, null, rows)).toString();
        assertTrue(row, row.contains("12345678") && row.contains(screen.getString(R.string.device_smoke)));
    }

    /** A row tapped and closed earlier does not let a later clear skip the gateway: a refused clear keeps the pairing. */
    @Test
    public void clearRefusedByTheGatewayKeepsThePairing() throws Exception {
        Activity screen = openWithPairedSensor("alarmuser3", true);
        BluetoothGatt gatt = connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AC:00:00:00:00:10"));
        ListView rows = screen.findViewById(R.id.list_match_alarm);
        // Tapping and closing the row first sets up the earlier interaction; the clear that
        // follows must still go to the gateway.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Screens.latestDialog().findViewById(R.id.btn_repeat_caller).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        clearFirstRow(screen);
        // The toast count is taken before the gateway answers, so the wait below passes only on a
        // toast shown after the refusal.
        int toasts = ShadowToast.shownToastCount();
        // The test waits for a written frame whose first byte is 0x10, the clear request, before
        // answering it.
        Screens.waitFor(() -> shadowOf(gatt).getLatestWrittenBytes()[0] == 0x10);
        // Replying with the single byte 1 refuses the clear, so the fail_delete toast must show
        // and the server must still list the sensor.
        notifyReply(gatt, (byte) 1);
        Screens.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(screen.getString(R.string.fail_delete), ShadowToast.getTextOfLatestToast());
        assertTrue(TestServer.get().getGwDevRels(), TestServer.get().getGwDevRels().contains("12345678"));
    }

    /** A row tapped while the list is being fetched again still opens its pairing. */
    @Test
    public void rowTappedWhileTheListIsPulledAgainOpens() throws Exception {
        Activity screen = openWithPairedSensor("alarmuser4", true);
        ListView rows = screen.findViewById(R.id.list_match_alarm);
        // Only request log entries after this index are searched, so the list fetch from opening
        // the screen does not count.
        int seen = TestServer.get().getRequestLog().size();
        Screens.pull(screen.findViewById(R.id.cp_refresh_layout));
        // the main looper is not run, so the fetched list is not shown yet when the row is tapped
        while (!TestServer.get().getRequestLog().subList(seen, TestServer.get().getRequestLog().size())
                .toString().contains("getWLAlarmDevsByAddedDev")) {
            // Polls every 20 ms on the test thread until the refetch request reaches the server,
            // without running the main looper, so the response stays unapplied.
            Thread.sleep(20);
        }
        // The tap reaches the adapter while it still holds the old list, and the dialog must show
        // the sensor id from that row.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        assertEquals("12345678", ((TextView) Screens.latestDialog().findViewById(R.id.tv_alarm_id)).getText().toString());
    }
}
