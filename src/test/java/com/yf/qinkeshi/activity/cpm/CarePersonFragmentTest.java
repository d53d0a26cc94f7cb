package com.yf.qinkeshi.activity.cpm;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.standin.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        TestServer.get().addSmbEvent("smb-list-a", now, 3);
        TestServer.get().addSmbEvent("smb-list-b", now, 2);

        Activity cps = CpData.openCarePersons(main, 3);
        TextView count = cps.findViewById(R.id.personNum);
        Screens.waitFor(() -> CpData.rows(cps).containsAll(Arrays.asList("Alice", "Bob", "Carol")));
        assertTrue(count.getText().toString().startsWith("3"));

        cps.findViewById(R.id.iv_cp_name_search).performClick();
        EditText search = cps.findViewById(R.id.edt_search);
        search.setText("Bo");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.waitFor(() -> !CpData.rows(cps).contains("Alice"));
        assertEquals(1, CpData.rows(cps).stream().filter(t -> t.matches("Alice|Bob|Carol")).count());
        cps.findViewById(R.id.iv_cp_name_search).performClick();
        Screens.waitFor(() -> CpData.rows(cps).containsAll(Arrays.asList("Alice", "In bed", "Out of bed")));

        cps.findViewById(R.id.iv_cp_dev_status_search).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_show_on_bed_cp).performClick();
        List<String> inBed = CpData.rows(cps);
        assertTrue(inBed.toString(), inBed.contains("Alice") && !inBed.contains("Bob") && !inBed.contains("Carol"));

        CpData.person("cplist01", "Dave");
        CpData.pull(cps.findViewById(R.id.cp_refresh_layout));
        Screens.waitFor(() -> CpData.rows(cps).contains("Dave"));
        assertTrue(CpData.rows(cps).contains("Bob"));
        assertFalse(count.getText().toString().startsWith("3"));
    }
}
