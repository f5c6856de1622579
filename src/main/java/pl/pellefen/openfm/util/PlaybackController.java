/*
 * Static facade over the playback service's remote interface, which is held in the shared service
 * field. bind starts the service, binds with a ServiceConnectionDelegate that sets service once
 * connected, and records the binding per ContextWrapper; unbind removes the binding and clears
 * service when none remain. When service is null or a call fails, most queries return a default
 * such as false, null or -1, and the play commands do nothing. setForegroundState counts
 * foreground components and notifies the service only when the count moves to or from zero.
 */
package pl.pellefen.openfm.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;

import java.util.WeakHashMap;

import pl.pellefen.openfm.model.ChannelPosition;
import pl.pellefen.openfm.service.IMusicPlaybackService;
import pl.pellefen.openfm.service.MusicPlaybackService;

/**
 * A controller class for the playback service. It provides a convenient
 * interface to the playback service without the need to deal with the
 * complexities of establishing a service connection and calling service
 * methods remotely.
 */
public final class PlaybackController {

    /**
     * Set by ServiceConnectionDelegate on connect and cleared on disconnect or when the last
     * binding is removed; volatile so that every thread sees the latest value.
     */
    public volatile static IMusicPlaybackService service = null;
    /**
     * Maps each binding's wrapper to its connection so unbind can find what to release; keys are
     * held weakly.
     */
    private static final WeakHashMap<ContextWrapper, ServiceConnectionDelegate> bindings = new WeakHashMap<>();
    /**
     * Number of components reported as active minus those reported as inactive.
     */
    private static int foregroundCount = 0;

    /**
     * context must be an Activity; a child activity is replaced by its parent. Returns null when
     * binding fails, and then nothing is recorded.
     */
    public static final ServiceBinding bind(final Context context, final ServiceConnection callback) {
        Activity realActivity = ((Activity)context).getParent();
        if (realActivity == null) {
            realActivity = (Activity)context;
        }
        ContextWrapper contextWrapper = new ContextWrapper(realActivity);
        contextWrapper.startService(new Intent(contextWrapper, MusicPlaybackService.class));
        ServiceConnectionDelegate connection = new ServiceConnectionDelegate(callback);
        // With flags 0 the bind does not create the service, which is why startService runs first;
        // a started service also keeps running after unbind.
        if (contextWrapper.bindService((new Intent()).setClass(contextWrapper, MusicPlaybackService.class), connection, 0)) {
            bindings.put(contextWrapper, connection);
            return new ServiceBinding(contextWrapper);
        }
        return null;
    }

    /**
     * Unknown or already released bindings are ignored, so a second unbind of the same binding
     * does nothing.
     */
    public static void unbind(ServiceBinding binding) {
        if (binding != null) {
            ContextWrapper contextWrapper = binding.context;
            ServiceConnectionDelegate connection = bindings.remove(contextWrapper);
            if (connection != null) {
                contextWrapper.unbindService(connection);
                if (bindings.isEmpty())
                    service = null;
            }
        }
    }

    public static void togglePlayback() {
        try {
            if (service == null)
                return;

            // Any exception, remote or otherwise, is swallowed, so a failed toggle is silent.
            if (service.isPlaying()) {
                service.pause();
            }
            else {
                service.play();
            }
        }
        catch (final Exception e) {
        }
    }

    public static void play(ChannelPosition pos) {
        // A null position toggles whatever is currently playing.
        if (pos == null) {
            togglePlayback();
        }
        else {
            try {
                if (service == null)
                    return;

                // Playing the channel that is already playing pauses it, so play works as a
                // per-channel toggle; a different channel, or a service that is not playing,
                // switches to pos. Only the channel id is compared, not the group.
                if (service.isPlaying()) {
                    if (service.getChannelId() == pos.getChannelId())
                        service.pause();
                    else
                        service.playChannel(pos.getGroupId(), pos.getChannelId());
                }
                else {
                    service.playChannel(pos.getGroupId(), pos.getChannelId());
                }
            }
            catch (final Exception e) {
            }
        }
    }

    /**
     * Checks whether the service is currently playing
     */
    public final static boolean isPlaying() {
        if (service != null) {
            try {
                return service.isPlaying();
            }
            catch (final RemoteException ex) {
            }
        }

        return false;
    }

    /**
     * Gets channel name for currently playing channel
     */
    public final static String getCurrentChannelName() {
        if (service != null) {
            try {
                return service.getStationName();
            }
            catch (final RemoteException ex) {
            }
        }

        return null;
    }

    /**
     * Gets the current playback position for the track
     */
    public final static long getCurrentPosition() {
        if (service != null) {
            try {
                return service.getPosition();
            }
            catch (final RemoteException ex) {
            }
        }

        return -1;
    }

    /**
     * Gets currently playing channel id
     */
    public final static long getCurrentChannelId() {
        if (service != null) {
            try {
                return service.getChannelId();
            }
            catch (final RemoteException ex) {
            }
        }

        return -1;
    }

    public final static long getCurrentGroupId() {
        if (service != null) {
            try {
                return service.getGroupId();
            }
            catch (final RemoteException ex) {
            }
        }

        return -1;
    }


    /**
     * Gets elapsed time in song in milliseconds
     */
    public final static long getElapsedMillis() {
        // Measures from the service's start time; with no service, or a remote failure, the result
        // is now itself.
        final long now = System.currentTimeMillis();
        long elapsed;

        try {
            elapsed = now - service.getStartTime();
        }
        catch (final RemoteException e) {
            elapsed = now;
        }
        catch (final NullPointerException e) {
            elapsed = now;
        }

        return elapsed;
    }

    /**
     * Gets the duration of the current track.
     */
    public final static long getDuration() {
        if (service != null) {
            try {
                return service.getDuration();
            }
            catch (final RemoteException ex) {
            }
        }

        return -1;
    }

    /**
     * Counts active foreground components and notifies the playback service
     * when the application enters or leaves the foreground.
     */
    public static void setForegroundState(final Context c, final boolean active) {
        // prevCount keeps the old value so that both transitions send an intent: 0 to 1 sends
        // nowinforeground=true, 1 to 2 sends nothing, and 1 to 0 sends false.
        final int prevCount = foregroundCount;
        if (active == true)
            foregroundCount++;
        else {
            foregroundCount--;
        }

        if (prevCount == 0 || foregroundCount == 0) {
            final Intent intent = new Intent(c, MusicPlaybackService.class);
            intent.setAction("pl.pellefen.openfm.fgstatechanged");
            intent.putExtra("nowinforeground", foregroundCount != 0);
            // Sent through startService with the custom action, so the running service receives it
            // as a command.
            c.startService(intent);
        }
    }

}
