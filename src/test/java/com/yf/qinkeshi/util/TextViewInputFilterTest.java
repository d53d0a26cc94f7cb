/*
 * Attaches a TextViewInputFilter with a limit of 40 to an EditText and fills the field to the
 * limit with 40 ASCII digits. It then replaces a 10-character selection with 10 letters. This edit
 * is accepted only if the filter counts the replaced selection as freed.
 */
package com.yf.qinkeshi.util;

import android.app.Activity;
import android.text.InputFilter;
import android.widget.EditText;

import com.yf.qinkeshi.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** The name and contact fields' limit of 40 (ASCII 1, other chars 2). */
@RunWith(AppTestRunner.class)
public class TextViewInputFilterTest {

    @Test
    public void aSelectionInAFullFieldCanBeTypedOver() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(activity);
        field.setFilters(new InputFilter[]{new TextViewInputFilter(40)});
        // Forty ASCII digits, each counting 1, put the field exactly at the limit of 40.
        String full = "0123456789012345678901234567890123456789";
        field.setText(full);
        assertEquals(full, field.getText().toString());

        // Replacing positions 10 to 20 leaves 40 - 10 + 10 = 40, so the new letters fit only if
        // the 10 replaced characters are not counted as well.
        field.getText().replace(10, 20, "abcdefghij");

        assertEquals("0123456789abcdefghij01234567890123456789", field.getText().toString());
    }
}
