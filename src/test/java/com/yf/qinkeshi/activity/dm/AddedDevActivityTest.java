/*
 * Tests the list of a user's added devices of one type, opened with device_type and device_opt
 * extras. Each row's edit icon opens a menu of actions, chosen by label. The first test renames a
 * caller, binds it to a call gateway, removes its care person, and deletes it. The second changes
 * a phone's number, then moves a light to another camera gateway. The third moves an air sensor to
 * a gateway that binds it only on a retry. Every check reads the test server's records after the
 * app's requests.
 */
package com.yf.qinkeshi.activity.dm;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.activity.DevBindGatewayActivity;
import com.yf.qinkeshi.domain.DeviceInfo;
import com.yf.qinkeshi.view.CustomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class AddedDevActivityTest {

    @Test
    public void renamesBindsToACallGatewayDetachesACarePersonAndDeletes() throws Exception {
        Activity main = Dev.main("addeddev01");
        String user = Dev.account("addeddev01");
        Dev.server().addDevice(user, "Caller", "X00000000091", Collections.singletonMap("name", "Caller91"));
        Dev.server().addDevice(user, "CallGateway", "AC0000000092", Collections.singletonMap("name", "Gw92"));
        String cp = Dev.server().addCarePerson(user, "Grandma", null);
        // The caller is attached to the care person so that the detach step has a row to remove.
        Dev.server().attachDevice(cp, "X00000000091", "Caller");

        Activity screen = Screens.start(new Intent(main, AddedDevActivity.class)
                .putExtra("device_type", "Caller").putExtra("device_opt", "no_set_ble"));
        RecyclerView rv = (RecyclerView) screen.findViewById(R.id.rv_added_dev);
        Screens.waitFor(() -> Dev.shown(rv).contains("Caller91"));

        Dev.item(rv, "Caller91").findViewById(R.id.imgV_edit).performClick();
        Dev.option(Dev.text(R.string.modify_device_name));
        Dev.find(Screens.latestDialog().getWindow().getDecorView(), EditText.class).setText("Hall");
        Dev.ok();
        // The rename reaches the server as the device's "name" field.
        Screens.waitFor(() -> "Hall".equals(Dev.server().getDeviceField("X00000000091", "name")));

        // Rows are found by the device id from here on, because the name shown has changed.
        Dev.item(rv, "X00000000091").findViewById(R.id.imgV_edit).performClick();
        Dev.option(Dev.text(R.string.bind_to_gateway));
        Intent open = Screens.nextStarted(screen);
        assertEquals(DevBindGatewayActivity.class.getName(), open.getComponent().getClassName());
        Activity bind = Screens.start(open);
        ListView gateways = (ListView) bind.findViewById(R.id.list_gateway);
        // The only gateway on the account is the call gateway, so the list must hold exactly one
        // row.
        Screens.waitFor(() -> gateways.getAdapter() != null && gateways.getAdapter().getCount() == 1);
        gateways.performItemClick(null, 0, 0);
        Screens.waitFor(bind::isFinishing);
        String rels = Dev.server().getGwDevRels();
        // The server keeps gateway-to-device bindings as JSON text; this pair must appear in it.
        assertTrue(rels, rels.contains("\"gwId\":\"AC0000000092\",\"callerId\":\"X00000000091\""));

        // Tapping the attached care-person name opens a dialog listing the people attached to this
        // device.
        Dev.item(rv, "X00000000091").findViewById(R.id.ll_attached_cp_name).performClick();
        ListView cps = Dev.find(Screens.latestDialog().getWindow().getDecorView(), ListView.class);
        View row = cps.getAdapter().getView(0, null, cps);
        assertTrue(Screens.visibleTexts(row).contains("Grandma"));
        row.findViewById(R.id.iv_del).performClick();
        Dev.ok();
        // String.valueOf also handles a null result once no devices are attached.
        Screens.waitFor(() -> !String.valueOf(Dev.server().getAttachedDevices(cp)).contains("X00000000091"));

        Dev.item(rv, "X00000000091").findViewById(R.id.iv_del).performClick();
        Dev.ok();
        Dev.waitToast(Dev.text(R.string.delete_success));
        assertNull(Dev.server().getDevice("X00000000091"));
        assertTrue(screen.isFinishing()); // its only device gone, the list closes
    }

    @Test
    public void changesAPhonesNumberAndALightsGateway() throws Exception {
        Activity main = Dev.main("addeddev02");
        String user = Dev.account("addeddev02");
        Dev.server().addDevice(user, "LocMP", "M00000000093", Collections.singletonMap("name", "Phone93"));
        Dev.server().addDevice(user, "CameraGateway", "D00000000094", Collections.singletonMap("name", "Cam94"));
        Dev.server().addDevice(user, "CameraGateway", "D00000000095", Collections.singletonMap("name", "Cam95"));
        Map<String, Object> light = new HashMap<>();
        light.put("name", "Lamp96");
        // The light's gateway field is JSON naming Cam94, the gateway its row shows at first.
        light.put("gateway", "{\"devId\":\"D00000000094\",\"type\":\"CameraGateway\",\"name\":\"Cam94\"}");
        Dev.server().addDevice(user, "Light", "L00000000096", light);

        // A controller is kept so this list can be torn down before the lights' list, which is
        // another AddedDevActivity, is opened.
        ActivityController<AddedDevActivity> phoneScreen = Robolectric.buildActivity(AddedDevActivity.class,
                new Intent(main, AddedDevActivity.class).putExtra("device_type", "LocMP").putExtra("device_opt", "no_set_ble"));
        Activity phones = phoneScreen.setup().get();
        RecyclerView phoneList = (RecyclerView) phones.findViewById(R.id.rv_added_dev);
        Screens.waitFor(() -> Dev.shown(phoneList).contains("Phone93"));
        Dev.item(phoneList, "Phone93").findViewById(R.id.imgV_edit).performClick();
        Dev.option(Dev.text(R.string.modify_device_mobile));
        Dev.find(Screens.latestDialog().getWindow().getDecorView(), EditText.class).setText("13900000093");
        Dev.ok();
        Dev.waitToast(Dev.text(R.string.modify_success));
        assertEquals("13900000093", Dev.server().getDeviceField("M00000000093", "mobile"));
        // The new number is shown in the list as well as saved.
        assertTrue(Dev.shown(phoneList).contains("13900000093"));
        phones.findViewById(R.id.iv_left).performClick(); // back, before the lights' list
        phoneScreen.pause().stop().destroy();

        Activity lights = Screens.start(new Intent(main, AddedDevActivity.class)
                .putExtra("device_type", "Light").putExtra("device_opt", "no_set_ble"));
        RecyclerView lightList = (RecyclerView) lights.findViewById(R.id.rv_added_dev);
        Screens.waitFor(() -> Dev.shown(lightList).contains("Cam94"));
        Dev.item(lightList, "Lamp96").findViewById(R.id.imgV_edit).performClick();
        Dev.option(Dev.text(R.string.rebind_host));
        Intent open = Screens.nextStarted(lights);
        assertEquals(SelectGatewayActivity.class.getName(), open.getComponent().getClassName());
        Activity select = Screens.start(open);
        ExpandableListView gateways = (ExpandableListView) select.findViewById(R.id.expLisV_all_added_dev);
        Screens.waitFor(() -> gateways.getExpandableListAdapter() != null);
        gateways.expandGroup(0);
        // The order of the two gateways in group 0 is not assumed; the child whose devId ends 095
        // is chosen. Its flat position is valid only after the group is expanded.
        int cam95 = gateways.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0,
                "D00000000095".equals(((DeviceInfo) gateways.getExpandableListAdapter().getChild(0, 0)).devId) ? 0 : 1));
        gateways.performItemClick(null, cam95, 0);
        // The selection screen finishes as soon as a gateway is picked, before the change is
        // confirmed.
        assertTrue(select.isFinishing());
        Dev.waitToast(Dev.text(R.string.success_change_host));
        assertTrue(Dev.server().getDeviceField("L00000000096", "gateway").contains("D00000000095"));
        // The light's row then shows the new gateway's name.
        Screens.waitFor(() -> Dev.shown(lightList).contains("Cam95"));
    }

    @Test
    public void aSensorMovedToAnotherGatewayIsBoundThereOnRetry() throws Exception {
        Activity main = Dev.main("addeddev03");
        String user = Dev.account("addeddev03");
        Dev.server().addDevice(user, "CameraGateway", "D00000000097", Collections.singletonMap("name", "Cam97"));
        Map<String, Object> sensor = new HashMap<>();
        sensor.put("name", "Air98");
        sensor.put("mac", new int[] {1, 2, 3, 4, 5, 98});
        // The sensor is given a mac address as well as a name.
        Dev.server().addDevice(user, "IAQT", "E00000000098", sensor);

        Activity screen = Screens.start(new Intent(main, AddedDevActivity.class)
                .putExtra("device_type", "IAQT").putExtra("device_opt", "no_set_ble"));
        RecyclerView rv = (RecyclerView) screen.findViewById(R.id.rv_added_dev);
        Screens.waitFor(() -> Dev.shown(rv).contains("Air98"));
        Dev.item(rv, "Air98").findViewById(R.id.imgV_edit).performClick();
        Dev.option(Dev.text(R.string.rebind_host));
        Activity select = Screens.start(Screens.nextStarted(screen));
        ExpandableListView gateways = (ExpandableListView) select.findViewById(R.id.expLisV_all_added_dev);
        Screens.waitFor(() -> gateways.getExpandableListAdapter() != null);
        gateways.expandGroup(0);
        // Picks child 0 of group 0: the account's only gateway, Cam97.
        gateways.performItemClick(null, gateways.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);

        // The gateway has not bound the sensor yet: the user is offered a retry, which binds it.
        Screens.waitFor(() -> titled(R.string.bind_fail));
        Dev.ok();
        Screens.waitFor(() -> titled(R.string.bind_success));
        // The success dialog's message names the gateway the sensor is now bound to.
        assertTrue(((CustomDialog) Screens.latestDialog()).getMessage().toString().contains("Cam97"));
        // The server records the binding twice: in the device's gatewayId and in its "gateway"
        // field.
        assertEquals("D00000000097", Dev.server().getDevice("E00000000098").gatewayId);
        assertTrue(Dev.server().getDeviceField("E00000000098", "gateway").contains("D00000000097"));
    }

    /**
     * True only when the newest dialog is a CustomDialog, is showing, and has the given string as
     * its title.
     */
    private static boolean titled(int title) {
        return Screens.latestDialog() instanceof CustomDialog && Screens.latestDialog().isShowing()
                && Dev.text(title).equals(((CustomDialog) Screens.latestDialog()).getTitleText().toString());
    }
}
