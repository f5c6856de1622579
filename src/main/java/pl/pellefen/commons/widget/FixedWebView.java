/*
 * A WebView that calls an overridable init hook from each of its constructors and discards any
 * NullPointerException thrown by the platform's window-focus handling.
 */
package pl.pellefen.commons.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class FixedWebView extends WebView {

    private static final String TAG = FixedWebView.class.getSimpleName();

    public FixedWebView(Context context) {
        super(context);
        init();
    }

    public FixedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FixedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Called from the superclass-chain constructors, so a subclass override runs before that
     * subclass's own field initializers.
     */
    @SuppressLint("IfLogOn")
    protected void init() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Only NullPointerException is swallowed; other exceptions still propagate.
        try {
            super.onWindowFocusChanged(hasWindowFocus);
        } catch (NullPointerException npe) {
            // ignored
        }
    }
}
