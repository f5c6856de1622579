/*
 * Focus listener for the inner EditText: it refreshes the close button first, then passes the
 * event on to the listener set through setOnInputFocusChangeListener, if there is one.
 */
package pl.pellefen.commons.widget;

import android.view.View;

class FocusChangeForwarder implements View.OnFocusChangeListener {

    final ClearableEditText owner;

    FocusChangeForwarder(ClearableEditText text) {
        this.owner = text;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        owner.updateCloseButton();
        if (owner.inputFocusChangeListener != null) {
            owner.inputFocusChangeListener.onFocusChange(v, hasFocus);
        }
    }
}
