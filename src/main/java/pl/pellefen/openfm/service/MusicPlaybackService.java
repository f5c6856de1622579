/*
 * Everything runs on the main looper: both handlers share it and use this class as their callback,
 * and handleMessage tells them apart by target. Commands arrive as codes 10 to 14 on handler,
 * while the player reports codes 2, 4 and 8 on playerHandler. Only startPlayback and stopPlayback
 * change playing, and each finishes by broadcasting playstatechanged. While a code-10 message
 * waits, isPlaying and getWindowPosition answer with the state the queued requests will produce.
 * The observer, receiver, player, tracker and session made in onCreate are released in onDestroy.
 */
package pl.pellefen.openfm.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.squareup.picasso.Picasso;

import pl.pellefen.commons.content.ReceiverUtils;
import pl.pellefen.openfm.analytics.StreamTracker;
import pl.pellefen.openfm.model.Channel;
import pl.pellefen.openfm.model.ChannelCache;
import pl.pellefen.openfm.model.ChannelPosition;
import pl.pellefen.openfm.model.ChannelRepository;
import pl.pellefen.openfm.model.PlaybackNavigator;
import pl.pellefen.openfm.model.ScheduleCache;
import pl.pellefen.openfm.model.SongEntry;
import pl.pellefen.openfm.provider.TrackUris;
import pl.pellefen.openfm.ui.widgets.AppWidget;
import pl.pellefen.openfm.util.ImageUrls;

/**
 * Plays a channel's relay stream. Controls arrive on the main-thread handler (from the binder, the
 * notification, the widget and media buttons); the stream reports on the player handler. While
 * playing it holds audio focus, an active media session and the notification, and it tells the
 * screens through the playstatechanged and metachanged broadcasts.
 */
public class MusicPlaybackService extends Service implements Handler.Callback {

    /**
     * Every send path ends in sendMessageAtTime, so each code-10 message is noted here before it
     * joins the queue. That ordering lets noteRequest see only the requests that were already
     * waiting.
     */
    final Handler handler = new Handler(Looper.getMainLooper(), this) {
        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            if (msg.what == 10) {
                noteRequest((ChannelPosition) msg.obj);
            }
            return super.sendMessageAtTime(msg, uptimeMillis);
        }
    };
    /**
     * Same looper and callback as handler; only its identity separates player events, whose codes
     * overlap with command codes such as 2.
     */
    final Handler playerHandler = new Handler(Looper.getMainLooper(), this);
    final AppWidget widgetProvider = AppWidget.getInstance();
    /**
     * Built in onCreate, so it is null before then.
     */
    ComponentName mediaButtonReceiver;

    /**
     * The same binder is returned by onBind to every client.
     */
    private final IBinder binder = new WeakPlaybackControl(this);
    private final ArtworkTarget artworkTarget = new ArtworkTarget(this);
    private final AudioFocusHandler focusHandler = new AudioFocusHandler(this);
    /**
     * Registered for musicservicecommand broadcasts in onCreate and unregistered in onDestroy.
     */
    private final WidgetUpdateReceiver commandReceiver = new WidgetUpdateReceiver(this);
    private PlaybackObserver scheduleObserver;
    private ReconnectingPlayer player;
    private PlaybackNotification notification;
    private MediaSession mediaSession;
    private StreamTracker streamTracker;
    private AudioManager audioManager;

    /** The channel (and its group) that plays, or that play resumes. */
    private ChannelPosition windowPosition;
    /** What the queued play and toggle requests ask for, read while one is queued. */
    private ChannelPosition requestedPosition;
    /**
     * Meaningful only while a code-10 message is queued; otherwise playing is read.
     */
    private boolean requestedPlaying;
    private String stationName;
    private boolean playing;
    /**
     * Only a transient focus loss sets this, so regaining focus resumes playback only after that
     * kind of pause.
     */
    private boolean pausedByFocus;
    /**
     * 0 means no track is known, and updateSong then skips the schedule lookup.
     */
    private long trackId;
    /**
     * The raw title from the stream, which getArtist and getTrackTitle split when no schedule
     * entry matches.
     */
    private String streamTitle;
    private SongEntry song;
    private Bitmap artwork;

    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID may be null, which passes 0; otherwise the hash is masked to read as
        // unsigned, so a hash of -1 becomes 4294967295 and the value is never negative.
        player = new ReconnectingPlayer(this, playerHandler, androidId == null ? 0 : androidId.hashCode() & 0xffffffffL, 0);
        notification = new PlaybackNotification(this);
        mediaButtonReceiver = new ComponentName(this, MediaButtonIntentReceiver.class);
        mediaSession = new MediaSession(this, "OpenFM");
        // Media-button presses delivered through the session go to MediaButtonCallback.
        mediaSession.setCallback(new MediaButtonCallback(this));
        streamTracker = new StreamTracker(this);
        scheduleObserver = new PlaybackObserver(this, handler);
        // true also watches every URI below tracksUri, and the observer is given handler to
        // deliver on.
        getContentResolver().registerContentObserver(TrackUris.tracksUri, true, scheduleObserver);
        ReceiverUtils.registerReceiver(this, commandReceiver, new IntentFilter("pl.pellefen.openfm.musicservicecommand"));
    }

    @Override
    public void onDestroy() {
        // stopPlayback runs before player and session are released because it still calls into
        // both, abandoning focus, deactivating the session and hiding the notification.
        stopPlayback(true);
        ReceiverUtils.unregister(this, commandReceiver);
        getContentResolver().unregisterContentObserver(scheduleObserver);
        player.release();
        streamTracker.release();
        mediaSession.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("pl.pellefen.openfm.fgstatechanged".equals(intent.getAction())) {
                // Nothing keeps a stopped service once no screen is left in the foreground.
                if (!intent.getBooleanExtra("nowinforeground", false) && !playing) {
                    // stopSelf(startId) stops the service only if no later start command has
                    // arrived since this one.
                    stopSelf(startId);
                }
            } else {
                handleCommandIntent(intent);
            }
        }
        // START_STICKY has the system recreate the service after it is killed, passing a null
        // intent, which the check above covers.
        return START_STICKY;
    }

    /**
     * Takes a command from the notification or widget action, or from the "command" extra of the
     * musicservicecommand broadcast.
     */
    void handleCommandIntent(Intent intent) {
        String command = intent.getStringExtra("command");
        // The extra takes precedence over the action; for example, action pl.pellefen.openfm.next
        // with no extra gives next.
        if (command == null && intent.getAction() != null) {
            command = intent.getAction().replace("pl.pellefen.openfm.", "");
        }
        // A toggle posts 10 with a null obj, so the playing state at handling time decides between
        // pause and resume; unknown commands are dropped.
        if ("togglepause".equals(command)) {
            handler.obtainMessage(10).sendToTarget();
        } else if ("next".equals(command)) {
            handler.obtainMessage(12).sendToTarget();
        } else if ("previous".equals(command)) {
            // 11 is previous and 12 is next.
            handler.obtainMessage(11).sendToTarget();
        } else if ("stop".equals(command)) {
            handler.obtainMessage(13).sendToTarget();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Both handlers call here, and the target decides the meaning, since code 2 means
        // different things on each.
        if (msg.getTarget() == playerHandler) {
            handlePlayerEvent(msg);
            return true;
        }
        switch (msg.what) {
            case 2:
                // On handler, 2 looks up the current track in the schedule again.
                updateSong();
                break;
            case 5:
                // arg1 carries the AudioManager focus change.
                onAudioFocusChange(msg.arg1);
                break;
            case 10:
                // A position plays at once. A null obj pauses when playing, otherwise resumes the
                // last position, and does nothing before any channel has played.
                if (msg.obj instanceof ChannelPosition) {
                    startPlayback((ChannelPosition) msg.obj);
                } else if (playing) {
                    stopPlayback(false);
                } else if (windowPosition != null) {
                    startPlayback(windowPosition);
                }
                break;
            case 11:
            case 12:
                if (windowPosition != null) {
                    // A navigator is built for each message from the shared cache and repository.
                    PlaybackNavigator navigator = new PlaybackNavigator(ChannelCache.getInstance(this), ChannelRepository.getInstance(this));
                    // 12 moves forward and 11 moves back from the current position.
                    startPlayback(msg.what == 12 ? navigator.getNextPosition(windowPosition) : navigator.getPreviousPosition(windowPosition));
                }
                break;
            case 13:
                stopPlayback(true);
                break;
            case 14:
                // 14 rebroadcasts the metadata without changing anything.
                notifyChange("pl.pellefen.openfm.metachanged");
                break;
        }
        // Returning true for every message means Handler.handleMessage is never called.
        return true;
    }

    /** 2: the stream named a new track; 4: the stream was lost and reconnects; 8: the cover arrived. */
    private void handlePlayerEvent(Message msg) {
        switch (msg.what) {
            case 2:
                // Both fields are read under the player's monitor, so the id and the title are
                // taken as a pair.
                synchronized (player) {
                    trackId = player.getTrackId();
                    streamTitle = player.streamTitle;
                }
                updateSong();
                break;
            case 4:
                notifyChange("pl.pellefen.openfm.playstatechanged");
                break;
            case 8:
                // obj must be a Bitmap; the notification and listeners are refreshed with the new
                // cover.
                artwork = (Bitmap) msg.obj;
                notification.updateNotification(playing);
                notifyChange("pl.pellefen.openfm.albumartchanged");
                break;
        }
    }

    private void startPlayback(ChannelPosition position) {
        // An unknown channel id leaves the station name null instead of failing.
        Channel channel = ChannelRepository.getInstance(this).findById(position.getChannelId());
        windowPosition = position;
        stationName = channel != null ? channel.getName() : null;
        // The previous track is cleared so that screens show nothing stale until the stream names
        // a track.
        trackId = 0;
        streamTitle = null;
        song = null;
        artwork = null;
        playing = true;
        pausedByFocus = false;
        audioManager.requestAudioFocus(focusHandler, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        mediaSession.setActive(true);
        // Restores full volume in case ducking had left it at 0.2.
        player.setVolume(1f);
        player.startPlayback(position.getChannelId());
        streamTracker.startTracking(position.getChannelId(), stationName);
        // artwork was just cleared, so the notification starts without a cover.
        notification.showNotification(stationName, getAlbum(), getArtist(), artwork, true);
        notifyChange("pl.pellefen.openfm.playstatechanged");
        notifyChange("pl.pellefen.openfm.metachanged");
    }

    /** Pause and stop both end the stream; stop also drops the notification and the media session. */
    private void stopPlayback(boolean stop) {
        // Tracking stops only on a real playing-to-stopped transition, so a second stop or a stop
        // while paused does not stop the tracker again.
        boolean wasPlaying = playing;
        playing = false;
        // A pause also ends the stream, and resuming reconnects through startPlayback.
        player.reset();
        if (wasPlaying) {
            streamTracker.stopTracking();
        }
        if (stop) {
            audioManager.abandonAudioFocus(focusHandler);
            mediaSession.setActive(false);
            notification.hideNotification();
        } else {
            notification.updateNotification(false);
        }
        notifyChange("pl.pellefen.openfm.playstatechanged");
    }

    private void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (playing) {
                    // A permanent loss clears pausedByFocus so that a later gain does not resume;
                    // a transient loss sets it.
                    pausedByFocus = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
                    // A pause keeps the focus request, which is what lets AUDIOFOCUS_GAIN arrive
                    // later.
                    stopPlayback(false);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Ducking keeps playing at 20% volume.
                player.setVolume(0.2f);
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                player.setVolume(1f);
                // A gain restores volume first, and playback resumes only after a pause caused by
                // a transient loss.
                if (pausedByFocus && windowPosition != null) {
                    startPlayback(windowPosition);
                }
                break;
        }
    }

    /** Finds the streamed track in the synced schedule, loads its cover and tells everyone. */
    private void updateSong() {
        // With no track id no lookup runs, and song becomes null.
        SongEntry found = trackId != 0 ? ScheduleCache.getInstance(this).findById(trackId) : null;
        // The cover reloads only when there was no previous song or its cover URI differs, so the
        // same cover for a new track keeps the current artwork.
        boolean coverChanged = found != null && (song == null || !TextUtils.equals(song.getCoverUri(), found.getCoverUri()));
        song = found;
        // found is always non-null here whenever coverChanged is true, so it can be dereferenced.
        if (coverChanged && !TextUtils.isEmpty(found.getCoverUri())) {
            // getAlbumArtUrl reads song, which is why song is assigned first.
            Picasso.with(this).load(getAlbumArtUrl()).into(artworkTarget);
        }
        notification.updateNotification(playing);
        notifyChange("pl.pellefen.openfm.metachanged");
    }

    private void notifyChange(String action) {
        // setPackage limits delivery to this app's receivers.
        sendBroadcast(new Intent(action).setPackage(getPackageName()));
        // The widget is told directly with the same action.
        widgetProvider.onPlaybackAction(this, action);
    }

    /**
     * Notes the state that the play and toggle requests (message 10: a position, or null for a
     * toggle) queued so far ask for, so that a caller reads back what it has just asked for.
     */
    private void noteRequest(ChannelPosition position) {
        // This runs before the new message is queued, so no queued 10 means this is the first
        // request, and prediction starts from the real state.
        if (!handler.hasMessages(10)) {
            requestedPosition = windowPosition;
            requestedPlaying = playing;
        }
        requestedPosition = position != null ? position : requestedPosition;
        // A position means play that position. A toggle flips the predicted state but cannot start
        // when no position is known. For example, playing A then queuing two toggles predicts
        // paused A, then playing A.
        requestedPlaying = position != null || !requestedPlaying && requestedPosition != null;
    }

    public boolean isPlaying() {
        // Once the last queued 10 has been handled, playing is read again, and it matches what was
        // predicted.
        return handler.hasMessages(10) ? requestedPlaying : playing;
    }

    public ChannelPosition getWindowPosition() {
        return handler.hasMessages(10) ? requestedPosition : windowPosition;
    }

    public MediaSession getMediaSession() {
        return mediaSession;
    }

    public String getStationName() {
        return stationName;
    }

    /** The artist of the schedule's track, else the part of StreamTitle before " - ". */
    public String getArtist() {
        if (song != null) {
            return song.getArtist();
        }
        int dash = streamTitle == null ? -1 : streamTitle.indexOf(" - ");
        // For example, "X - Y" gives X; a title with no dash is returned whole, and null stays
        // null.
        return dash < 0 ? streamTitle : streamTitle.substring(0, dash);
    }

    /** The title of the schedule's track, else the part of StreamTitle after " - ". */
    public String getTrackTitle() {
        if (song != null) {
            return song.getTitle();
        }
        int dash = streamTitle == null ? -1 : streamTitle.indexOf(" - ");
        // For example, "X - Y" gives Y, because +3 skips the separator; a title with no dash gives
        // no title.
        return dash < 0 ? null : streamTitle.substring(dash + 3);
    }

    public String getAlbum() {
        return song != null ? song.getAlbumTitle() : null;
    }

    public String getTrackSubtitle() {
        // Always the same value as getArtist.
        return getArtist();
    }

    public Bitmap getAlbumArt() {
        return artwork;
    }

    public String getAlbumArtUrl() {
        // Null without a schedule entry, even when the stream has named a title.
        return song != null ? ImageUrls.albumCoverUrlDefaultSize(this, song.getCoverUri()) : null;
    }

    public long getTrackId() {
        return trackId;
    }

    /** Local time minus the stream's clock (GGTime), or 0 without a stream, so now minus it is the stream's time. */
    public long getStartTime() {
        // While paused this is 0, so getTimestamp falls back to the device clock.
        return playing ? player.getStreamStartTime() : 0;
    }

    public long getTimestamp() {
        return System.currentTimeMillis() - getStartTime();
    }

    /** Milliseconds into the current track, by the stream's clock. */
    public long getCurrentPosition() {
        // For example, a stream time of 100000 and a track start of 40000 give 60000.
        return song != null ? getTimestamp() - song.getBeginTime() : 0;
    }

    public long getDuration() {
        return song != null ? song.getEndTime() - song.getBeginTime() : 0;
    }

    public int getBufferPercent() {
        // Only 0 or 100 is reported, never a partial buffer level.
        return playing && player.active ? 100 : 0;
    }
}
