/*
 * An activity stacks the inflated ClearableEditText above a plain EditText in a vertical layout.
 * Both are public fields, so the test can drive focus and text.
 */
package pl.pellefen.commons.widget;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;

import pl.pellefen.commons.R;

/**
 * Example: an activity that hosts a ClearableEditText above a plain field that can take the focus
 * from it.
 */
public class ClearableEditTextExample extends Activity {

    public ClearableEditText clearable;
    public EditText other;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Inflating against root without attaching gives the widget a LinearLayout's layout params
        // before it is added by hand.
        clearable = (ClearableEditText) getLayoutInflater().inflate(R.layout.gg_commons_clearable_edit_text, root, false);
        root.addView(clearable);
        other = new EditText(this);
        root.addView(other);
        setContentView(root);
    }
}
