/*
 * All state is static because the system creates a new receiver object for each broadcast. The
 * first key-down posts the command as message 2, repeats of a play-type key post message 1, and
 * key-up resets the flags. Every post first finishes any broadcast still held, then holds the
 * current one, so at most one broadcast waits at a time.
 */
package pl.pellefen.openfm.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Turns media-button presses into playback commands: play/pause and the headset button toggle,
 * next and previous skip, and holding the play button opens the channel details screen. The
 * broadcast is kept open until MediaButtonHandler has handled its message.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {

    /** Set once a long press has opened the details screen; cleared when the button comes up. */
    static boolean launched;
    /**
     * This is true from the first key-down until key-up, so auto-repeat downs do not send the
     * command again.
     */
    private static boolean down;
    /**
     * The broadcast held open by goAsync until onMessageHandled finishes it.
     */
    private static PendingResult pending;
    /**
     * The handler is static so that the handler and its messages outlive the receiver object that
     * posted them.
     */
    private static final MediaButtonHandler handler = new MediaButtonHandler();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored.
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return;
        }
        int command;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                // Commands 1, 2 and 3 mean toggle, next and previous and travel as arg1 of message
                // 2; keys not listed end the broadcast here.
                command = 1;
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                command = 2;
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                command = 3;
                break;
            default:
                return;
        }
        // The application context outlives this broadcast, so that is the context put in the
        // message.
        Context appContext = context.getApplicationContext();
        // Key-up clears both flags, so the next press is fresh and a new hold can open the screen
        // again.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            down = false;
            launched = false;
        } else if (!down) {
            down = true;
            post(handler.obtainMessage(2, command, 0, appContext));
        } else if (command == 1 && event.getRepeatCount() > 0) {
            post(handler.obtainMessage(1, appContext));
        }
    }

    private void post(android.os.Message message) {
        // Only one PendingResult is kept, so a broadcast that is still held is finished before it
        // is replaced.
        onMessageHandled();
        // goAsync must be called inside onReceive, and it keeps the broadcast alive after
        // onReceive returns until finish is called.
        pending = goAsync();
        message.sendToTarget();
    }

    static void startCommand(Context context, String command) {
        // The prefix plus the command, for example togglepause, gives the action that
        // MusicPlaybackService.handleCommandIntent strips back to the bare command.
        Intent intent = new Intent(context, MusicPlaybackService.class);
        intent.setAction("pl.pellefen.openfm." + command);
        context.startService(intent);
    }

    /** Ends the broadcast that is waiting for its message. */
    static void onMessageHandled() {
        // Does nothing when no broadcast is held.
        if (pending != null) {
            pending.finish();
            pending = null;
        }
    }
}
