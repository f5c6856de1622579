/*
 * A RelativeLayout that wraps an EditText and a close ImageView, both looked up by id after
 * inflation. The close button is shown only while the input is focused and non-empty, and clicking
 * it clears the text. Helper objects (text watcher, focus forwarder, click listener, invalidate
 * task) keep a back reference and call the package-private clearText, updateCloseButton and
 * invalidateView. The delegating setters use the editText field, which is assigned only in
 * onFinishInflate outside edit mode, so they fail with a NullPointerException before that point.
 */
package pl.pellefen.commons.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.pellefen.commons.ClearableResourceIds;
import pl.pellefen.commons.ViewUtils;

public class ClearableEditText extends RelativeLayout {

    private EditText editText;
    /**
     * Package-private so FocusChangeForwarder can call it after it refreshes the close button.
     */
    View.OnFocusChangeListener inputFocusChangeListener;
    private final Runnable invalidateTask = new InvalidateTask(this);
    private final View.OnClickListener closeClickListener = new CloseClickListener(this);
    private final TextWatcher textWatcher = new InputTextWatcher(this);
    ImageView closeButton;
    /**
     * True only for the duration of clearFocus; requestFocus checks it.
     */
    private boolean clearingFocus;

    public ClearableEditText(Context context) {
        super(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In layout edit mode the child lookup is skipped, so editText and closeButton stay null.
        if (!isInEditMode()) {
            editText = (EditText) findViewById(ClearableResourceIds.clearable_edittext);
            editText.addTextChangedListener(textWatcher);
            // This replaces any focus listener on the inner field. Outside code has to register
            // through setOnInputFocusChangeListener to still get the events.
            editText.setOnFocusChangeListener(new FocusChangeForwarder(this));
            // move the EditText background to this layout
            ViewUtils.setBackground(this, editText.getBackground());
            ViewUtils.setBackground(editText, null);
            // The inner field gets no padding of its own, because its background now belongs to
            // this layout.
            editText.setPadding(0, 0, 0, 0);

            closeButton = (ImageView) findViewById(ClearableResourceIds.clearable_edittext_close_btn);
            closeButton.setOnClickListener(closeClickListener);
        }
    }

    /** Ignores focus requests while focus is being cleared or when not focusable */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Refuses focus while clearFocus is running, so this layout cannot take focus straight
        // back while it is being cleared.
        return clearingFocus || !isFocusable() ? false : super.requestFocus(direction, previouslyFocusedRect);
    }

    @Override
    public void clearFocus() {
        clearingFocus = true;
        super.clearFocus();
        // The inner field is cleared after the layout itself, while the guard is still set.
        editText.clearFocus();
        clearingFocus = false;
    }

    private void scheduleInvalidate() {
        // Deferred to the UI message queue; the pending post is removed on detach.
        post(invalidateTask);
    }

    final void invalidateView() {
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a queued invalidate so it cannot run after the view leaves its window.
        removeCallbacks(invalidateTask);
        super.onDetachedFromWindow();
    }

    final void clearText() {
        // Only a non-empty field is cleared and refocused; updateCloseButton runs in every case,
        // so an empty field just hides the button.
        if (!TextUtils.isEmpty(editText.getText())) {
            editText.setText("");
            editText.requestFocus();
        }
        updateCloseButton();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        scheduleInvalidate();
        updateCloseButton();
    }

    ///// Delegate methods to EditText /////

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    public void setTextColor(int color) {
        editText.setTextColor(color);
    }

    public void setImeOptions(int imeOptions) {
        editText.setImeOptions(imeOptions);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        editText.setOnEditorActionListener(l);
    }

    public void setOnInputFocusChangeListener(OnFocusChangeListener listener) {
        this.inputFocusChangeListener = listener;
    }

    final void updateCloseButton() {
        boolean show;
        // Needs both focus and text. INVISIBLE rather than GONE keeps the button's space in the
        // layout, so the field does not shift.
        if (editText.isFocused() && !TextUtils.isEmpty(editText.getText())) {
            show = true;
        } else {
            show = false;
        }
        closeButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }
}
