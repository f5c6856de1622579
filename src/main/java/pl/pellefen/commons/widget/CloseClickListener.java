/*
 * Click handler that clears the owning field's text, acting only when the clicked view is that
 * field's close button.
 */
package pl.pellefen.commons.widget;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

    final ClearableEditText owner;

    CloseClickListener(ClearableEditText text) {
        this.owner = text;
    }

    @Override
    public void onClick(View v) {
        if (v == owner.closeButton) {
            owner.clearText();
        }
    }
}
