/*
 * Defers to its owning ClearableEditText after every edit; the before and during callbacks do
 * nothing.
 */
package pl.pellefen.commons.widget;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows or hides the clear button of a ClearableEditText as its text changes.
 */
class InputTextWatcher implements TextWatcher {
    final ClearableEditText owner;

    InputTextWatcher(ClearableEditText text) {
        this.owner = text;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This runs once the editable already holds the new text, so the owner decides on the
        // final content, including an empty one.
        owner.updateCloseButton();
    }
}
