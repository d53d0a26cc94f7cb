/*
 * Exercises the care-person list screen through the TestServer and the CpData helpers. One test
 * browses, searches by name, filters by bed state and pulls to refresh. One adds a person through
 * the add dialog, checking the age bound, then deletes another. One creates, renames, fills,
 * enters and deletes a group, checking that Back first leaves the group and only then finishes the
 * screen. Each test logs in as its own account.
 */
package com.yf.qinkeshi.activity.cpm;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.view.CustomDialog;
import com.yf.standin.TestServer;
import com.google.gson.JsonObject;
import org.robolectric.shadows.ShadowToast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class CarePersonFragmentTest {

    @Test
    public void listIsBrowsedSearchedByNameFilteredByBedStateAndRefreshedFromTheServer() throws Exception {
        android.content.Intent main = Screens.logIn("cplist01", "secret9");
        CpData.person("cplist01", "Alice", "Mattress", "smb-list-a");
        CpData.person("cplist01", "Bob", "Mattress", "smb-list-b");
        CpData.person("cplist01", "Carol");
        long now = System.currentTimeMillis();
        // The two mattresses get bed events with different states, so the bed-state filter below
        // can keep one person's row and drop the other's.
        TestServer.get().addSmbEvent("smb-list-a", now, 3);
        TestServer.get().addSmbEvent("smb-list-b", now, 2);

        // openCarePersons waits for the main pager to hold one page per person, 3 here, before
        // opening the list.
        Activity cps = CpData.openCarePersons(main, 3);
        TextView count = cps.findViewById(R.id.personNum);
        Screens.waitFor(() -> CpData.rows(cps).containsAll(Arrays.asList("Alice", "Bob", "Carol")));
        // The person-count text begins with the number of persons.
        assertTrue(count.getText().toString().startsWith("3"));

        cps.findViewById(R.id.iv_cp_name_search).performClick();
        EditText search = cps.findViewById(R.id.edt_search);
        search.setText("Bo");
        // The search runs on the IME search action; "Bo" matches only one of the three names.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.waitFor(() -> !CpData.rows(cps).contains("Alice"));
        assertEquals(1, CpData.rows(cps).stream().filter(t -> t.matches("Alice|Bob|Carol")).count());
        // Tapping the search icon again leaves the search, so all rows return together with their
        // bed-state texts.
        cps.findViewById(R.id.iv_cp_name_search).performClick();
        Screens.waitFor(() -> CpData.rows(cps).containsAll(Arrays.asList("Alice", "In bed", "Out of bed")));

        cps.findViewById(R.id.iv_cp_dev_status_search).performClick();
        // The bed-status icon opens a popup window, and its in-bed entry narrows the list to the
        // person reported in bed.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_show_on_bed_cp).performClick();
        List<String> inBed = CpData.rows(cps);
        assertTrue(inBed.toString(), inBed.contains("Alice") && !inBed.contains("Bob") && !inBed.contains("Carol"));

        CpData.person("cplist01", "Dave");
        // The new person exists only on the server until the pull reloads the list; the reloaded
        // list also shows Bob again, so the refresh drops the bed filter, and the count moves off
        // 3.
        Screens.pull(cps.findViewById(R.id.cp_refresh_layout));
        Screens.waitFor(() -> CpData.rows(cps).contains("Dave"));
        assertTrue(CpData.rows(cps).contains("Bob"));
        assertFalse(count.getText().toString().startsWith("3"));
    }

    @Test
    public void addRefusesOutOfRangeValuesThenAddsAndDeleteRemovesOnTheServer() throws Exception {
        android.content.Intent main = Screens.logIn("cpadd01", "secret9");
        CpData.person("cpadd01", "Eve");
        Activity cps = CpData.openCarePersons(main, 1);
        Screens.waitFor(() -> CpData.rows(cps).contains("Eve"));

        ListView list = cps.findViewById(R.id.lstview);
        // The add button sits in the list's last row, so the adapter's last position is drawn to
        // reach it.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.btn_add).performClick();
        CustomDialog add = (CustomDialog) Screens.latestDialog();
        ((EditText) add.findViewById(R.id.et_add_name)).setText("Frank");
        ((EditText) add.findViewById(R.id.et_add_cp_age)).setText("130");
        ((EditText) add.findViewById(R.id.et_add_cp_height)).setText("172");
        ((EditText) add.findViewById(R.id.et_add_cp_weight)).setText("65");
        ((RadioButton) add.findViewById(R.id.rbtn_add_cp_male)).setChecked(true);
        ((EditText) add.findViewById(R.id.et_add_cp_contact)).setText("Son");
        ((EditText) add.findViewById(R.id.et_add_cp_phone_number)).setText("5550100");
        // Age 130 is out of range: a toast names the bound and the dialog stays open with its
        // other fields kept, so only the age needs changing.
        add.getPositiveButton().performClick();
        assertEquals(cps.getString(R.string.out_of_bounds_age), ShadowToast.getTextOfLatestToast());
        assertTrue(add.isShowing());
        ((EditText) add.findViewById(R.id.et_add_cp_age)).setText("70");
        add.getPositiveButton().performClick();
        Screens.waitFor(() -> CpData.rows(cps).contains("Frank"));
        ((CustomDialog) Screens.latestDialog()).getNegativeButton().performClick();
        // The server copy keeps the entered values; the male radio button is stored as gender 0.
        JsonObject frank = CpData.serverPerson("cpadd01", "Frank");
        assertEquals(70, frank.get("age").getAsInt());
        assertEquals(0, frank.get("gender").getAsInt());
        assertEquals("5550100", frank.get("phoneNumber").getAsString());

        // Deleting goes through the row's long-press menu and a confirm dialog, and removes the
        // person on the server too, so serverPerson returns null.
        CpData.longPress(cps, "Eve");
        CpData.choose(cps.getString(R.string.menu_del_item));
        ((CustomDialog) Screens.latestDialog()).getPositiveButton().performClick();
        Screens.waitFor(() -> !CpData.rows(cps).contains("Eve"));
        assertNull(CpData.serverPerson("cpadd01", "Eve"));
    }

    @Test
    public void groupsAreCreatedRenamedFilledWalkedWithBackAndDeleted() throws Exception {
        android.content.Intent main = Screens.logIn("cpgrp01", "secret9");
        CpData.person("cpgrp01", "Gina");
        CpData.person("cpgrp01", "Hank");
        Activity cps = CpData.openCarePersons(main, 2);
        Screens.waitFor(() -> CpData.rows(cps).contains("Hank"));

        // The title bar's right icon opens a popup whose create-group entry shows a name dialog.
        cps.findViewById(R.id.cp_title_bar).findViewById(R.id.iv_right).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_create_group).performClick();
        CustomDialog create = (CustomDialog) Screens.latestDialog();
        ((EditText) create.findViewById(R.id.et_content)).setText("Ward");
        create.getPositiveButton().performClick();
        Screens.waitFor(() -> CpData.rows(cps).contains("Ward"));

        CpData.longPress(cps, "Ward");
        CpData.choose(cps.getString(R.string.menu_edit_cp_group));
        CustomDialog rename = (CustomDialog) Screens.latestDialog();
        ((EditText) rename.findViewById(R.id.et_content)).setText("WardA");
        rename.getPositiveButton().performClick();
        Screens.waitFor(() -> CpData.rows(cps).contains("WardA"));

        CpData.longPress(cps, "Gina");
        CpData.choose(cps.getString(R.string.menu_change_group));
        ListView groups = Screens.latestDialog().findViewById(R.id.lv_cp_group);
        // Picking the first entry of the dialog's group list moves the person into that group and
        // off the top level.
        groups.performItemClick(groups.getAdapter().getView(0, null, groups), 0, 0);
        Screens.waitFor(() -> !CpData.rows(cps).contains("Gina"));

        // Tapping the group row shows only its members; Back then returns to the top level and the
        // screen stays open.
        CpData.tap(cps, "WardA");
        Screens.waitFor(() -> CpData.rows(cps).contains("Gina"));
        assertFalse(CpData.rows(cps).contains("Hank"));
        CpData.back(cps);
        Screens.waitFor(() -> CpData.rows(cps).containsAll(Arrays.asList("Hank", "WardA")));
        assertFalse(cps.isFinishing());

        CpData.longPress(cps, "WardA");
        CpData.choose(cps.getString(R.string.menu_del_cp_group));
        // Waits for a showing CustomDialog, the confirm dialog, before its positive button is
        // clicked.
        Screens.waitFor(() -> Screens.latestDialog() instanceof CustomDialog && Screens.latestDialog().isShowing());
        ((CustomDialog) Screens.latestDialog()).getPositiveButton().performClick();
        // Deleting the group puts its member back on the top level rather than deleting her.
        Screens.waitFor(() -> !CpData.rows(cps).contains("WardA") && CpData.rows(cps).contains("Gina"));
        // At the top level, Back finishes the screen.
        CpData.back(cps);
        assertTrue(cps.isFinishing());
    }
}
