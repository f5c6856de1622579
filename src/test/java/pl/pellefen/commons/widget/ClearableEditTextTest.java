/*
 * Checks that the clear button shows only while the inner field has both focus and text. Clicking
 * it empties the field and hides the button again. Views are found through ClearableResourceIds.
 */
package pl.pellefen.commons.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.pellefen.commons.ClearableResourceIds;

@RunWith(RobolectricTestRunner.class)
public class ClearableEditTextTest {

    @Test
    public void clearButtonFollowsFocusAndTextAndEmptiesTheField() {
        ClearableEditTextExample example = Robolectric.buildActivity(ClearableEditTextExample.class).setup().get();
        EditText input = (EditText) example.clearable.findViewById(ClearableResourceIds.clearable_edittext);
        View clear = example.clearable.findViewById(ClearableResourceIds.clearable_edittext_close_btn);
        assertEquals(ClearableResourceIds.clearable_layout, example.clearable.getId());

        input.requestFocus();
        // The field is focused but empty, so the button stays invisible rather than gone.
        assertEquals(View.INVISIBLE, clear.getVisibility());
        example.clearable.setText("rock");
        assertEquals(View.VISIBLE, clear.getVisibility());
        // Moving focus to the other field hides the button, though the text remains.
        example.other.requestFocus();
        assertEquals(View.INVISIBLE, clear.getVisibility());

        input.requestFocus();
        // Returning focus while the text is still there shows the button again.
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", example.clearable.getText().toString());
        assertEquals(View.INVISIBLE, clear.getVisibility());
    }
}
