/*
 * A ViewAnimator whose setMode shows the child at the given index, so a mode value is a zero-based
 * position among the switcher's children.
 */
package pl.pellefen.openfm.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewAnimator;

public class ChannelListSwitcher extends ViewAnimator {
    public ChannelListSwitcher(Context context) {
        super(context);
    }

    public ChannelListSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMode(int mode) {
        setDisplayedChild(mode);
    }
}
