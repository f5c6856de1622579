/*
 * A play/stop image button that starts playback for an assigned channel position and keeps its
 * icon and accessibility text in step with PlaybackController. A click calls play with the stored
 * position, tells the optional listener only if playback is then running, and redraws from the
 * controller's state. A long press shows the content description as a tooltip.
 */
package pl.pellefen.openfm.ui.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import pl.pellefen.openfm.R;
import pl.pellefen.openfm.util.PlaybackController;
import pl.pellefen.openfm.util.ViewUtils;
import pl.pellefen.openfm.model.ChannelPosition;

/**
 * Registers itself as its own click and long-click listener, so setting another OnClickListener
 * would replace the playback behaviour.
 */
public class PlayPauseButton extends ImageButton implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Passed to PlaybackController.play on each click. It stays null until setChannelPosition is
     * called.
     */
    private ChannelPosition channelPosition;

    /**
     * Listener for the play click event
     */
    private OnPlayClickListener playClickListener;

    /**
     * Small icon in the button
     */
    private boolean smallIcon;

    /**
     * Bind a listener for the play action
     */
    public void setOnPlayClickListener(OnPlayClickListener listener) {
        this.playClickListener = listener;
    }

    public PlayPauseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnClickListener(this);
        this.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener is asked only after play returns, and only if the controller then reports
        // playing, so a click that ends playback does not notify it.
        PlaybackController.play(channelPosition);
        if (this.playClickListener != null) {
            if (PlaybackController.isPlaying()) {
                this.playClickListener.onPlayClick();
            }
        }
        // Reads the state back from the controller instead of assuming the click's result.
        this.refreshPlayState();
    }

    @Override
    public boolean onLongClick(View view) {
        boolean consumed = false;
        // Consumes the long press only when there is a description to show. Otherwise the press
        // falls through.
        if (!TextUtils.isEmpty(view.getContentDescription())) {
            ViewUtils.showTooltip(view);
            consumed = true;
        }
        return consumed;
    }

    /**
     * Sets both the icon and the spoken label. The label names the action a tap would do, so it
     * reads "stop" while playing.
     */
    public void setPlaying(boolean playing) {
        if (playing) {
            this.setContentDescription(getResources().getString(R.string.accessibility_stop));
            if (this.smallIcon) {
                this.setImageResource(R.drawable.btn_stop_small);
            } else {
                this.setImageResource(R.drawable.btn_stop_large);
            }
        } else {
            this.setContentDescription(getResources().getString(R.string.accessibility_play));
            if (this.smallIcon) {
                this.setImageResource(R.drawable.btn_play_small);
            } else {
                this.setImageResource(R.drawable.btn_play_large);
            }
        }
    }

    public void refreshPlayState() {
        this.setPlaying(PlaybackController.isPlaying());
    }

    /**
     * Use small icon in the button
     */
    public void setSmallIcon(boolean small) {
        // Takes effect at the next setPlaying or refreshPlayState, not at once.
        this.smallIcon = small;
    }

    public void setChannelPosition(ChannelPosition channelPosition) {
        this.channelPosition = channelPosition;
    }
}
