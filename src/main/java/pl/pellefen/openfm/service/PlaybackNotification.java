/*
 * Builds and maintains the foreground notification of MusicPlaybackService, always from the main
 * thread. On Lollipop and later it uses a MediaStyle notification tied to the service's media
 * session, with previous, play or stop, and next actions. Earlier versions get custom collapsed
 * and expanded RemoteViews layouts with the same buttons plus a collapse button. Each button and
 * the delete action is a PendingIntent that starts MusicPlaybackService with a playback action
 * string. The notification is posted, withdrawn and refreshed under id 1.
 */
package pl.pellefen.openfm.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import pl.pellefen.commons.c.MainThread;
import pl.pellefen.openfm.R;
import pl.pellefen.openfm.ui.activities.ChannelDetailsActivity;

/**
 * Silences lint for the Lollipop-only API calls, which are guarded by runtime SDK checks.
 */
@SuppressLint("NewApi")
public class PlaybackNotification {

    private static final String   TAG                   = PlaybackNotification.class.getSimpleName();

    /**
     * Null until a show call and again after hideNotification; updateNotification does nothing
     * while it is null.
     */
    private Notification          notification          = null;
    private RemoteViews           collapsedView;
    private RemoteViews           expandedView;
    /**
     * Set only by the media-style path and cleared by hideNotification.
     */
    private boolean               notificationShown;

    private final MusicPlaybackService      service;
    private final NotificationManager       notificationManager;

    public PlaybackNotification(final MusicPlaybackService service) {
        this.service = service;
        this.notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Picks the layout by SDK version and promotes the service to the foreground with the result.
     */
    public void showNotification(final String albumName, final String performer, final String trackName, final Bitmap artwork, boolean playing) {
        MainThread.checkMainThread();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            showMediaStyleNotification(albumName, performer, trackName, artwork, playing);
        } else {
            showCompactNotification(albumName, performer, trackName, artwork, playing);
        }
    }

    /**
     * The collapsed view is built first because it becomes the notification content; the expanded
     * view is attached as bigContentView after build. The play button shows the stop icon while
     * playing and the play icon otherwise.
     */
    private void showCompactNotification(String albumName, String performer, String trackName, Bitmap artwork, boolean playing) {
        collapsedView = new RemoteViews(service.getPackageName(), R.layout.notification_template_base);
        updateCollapsedText(albumName, performer, artwork);

        notification = new NotificationCompat.Builder(service)
            .setSmallIcon(R.drawable.ic_stat_notify_openfm)
            .setContentIntent(createContentIntent())
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContent(collapsedView)
            .build();

        updateCollapsedButtons(playing);

        expandedView = new RemoteViews(service.getPackageName(), R.layout.notification_template_expanded_base);
        notification.bigContentView = expandedView;

        updateExpandedButtons(playing);
        updateExpandedText(albumName, performer, trackName, artwork);

        // Uses the same id 1 as updateNotification's notify call, so reposts replace this
        // notification.
        service.startForeground(1, notification);
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showMediaStyleNotification(String albumName, String performer, String trackName, Bitmap artwork, boolean playing) {
        Notification.Builder builder = new Notification.Builder(service);
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        builder.setSmallIcon(R.drawable.ic_stat_notify_openfm);
        builder.setShowWhen(false);
        builder.setContentIntent(createContentIntent());
        builder.setDeleteIntent(createActionIntent(4));

        Resources res = service.getResources();
        builder.addAction(R.drawable.ic_widget_prev, res.getString(R.string.accessibility_prev), createActionIntent(3));
        if (playing) {
            builder.addAction(R.drawable.ic_widget_stop, res.getString(R.string.accessibility_stop), createActionIntent(1));
        } else {
            builder.addAction(R.drawable.ic_widget_play, res.getString(R.string.accessibility_play), createActionIntent(1));
        }
        builder.addAction(R.drawable.ic_widget_next, res.getString(R.string.accessibility_next), createActionIntent(2));

        Notification.MediaStyle style = new Notification.MediaStyle();
        style.setShowActionsInCompactView(1);
        style.setMediaSession(service.getMediaSession().getSessionToken());
        builder.setStyle(style);
        builder.setContentTitle(albumName);
        builder.setContentText(performer);
        builder.setSubText(trackName);
        builder.setLargeIcon(artwork);
        builder.setColor(service.getResources().getColor(R.color.notification_color));

        notification = builder.build();

        service.startForeground(1, notification);
        this.notificationShown = true;
    }

    public void hideNotification() {
        MainThread.checkMainThread();

        // true removes the notification along with the foreground state.
        service.stopForeground(true);
        this.notificationShown = false;

        notification = null;
    }

    /**
     * Refreshes an already posted notification. On Lollipop and later it ignores playing and
     * rebuilds from the service's own state, passing station name as title, album as text and
     * artist as subtext. When not playing, it rebuilds only if a notification was shown, then
     * calls stopForeground(false), which drops the foreground state but keeps the notification
     * visible. Older versions only swap the play icon in both views and repost under id 1.
     */
    public void updateNotification(boolean playing) {
        MainThread.checkMainThread();

        if (notification != null && notificationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (service.isPlaying()) {
                    showMediaStyleNotification(service.getStationName(), service.getAlbum(), service.getArtist(), service.getAlbumArt(), service.isPlaying());
                } else {
                    if (notificationShown) {
                        showMediaStyleNotification(service.getStationName(), service.getAlbum(), service.getArtist(), service.getAlbumArt(), service.isPlaying());
                    }
                    service.stopForeground(false);
                }
            } else {
                if (collapsedView != null) {
                    collapsedView.setImageViewResource(R.id.notification_base_play, playing ? R.drawable.ic_widget_stop
                            : R.drawable.ic_widget_play);
                }
                if (expandedView != null) {
                    expandedView.setImageViewResource(R.id.notification_expanded_base_play, playing ? R.drawable.ic_widget_stop
                            : R.drawable.ic_widget_play);
                }
                this.notificationManager.notify(1, notification);
            }
        }
    }

    /**
     * Tapping the notification opens the channel details screen through this PendingIntent.
     */
    private PendingIntent createContentIntent() {
        return ChannelDetailsActivity.createPendingIntent(service);
    }

    /**
     * Wires all four buttons of the expanded layout; the collapsed layout below mirrors it with
     * its own view ids.
     */
    private void updateExpandedButtons(boolean playing) {
        expandedView.setOnClickPendingIntent(R.id.notification_expanded_base_play, createActionIntent(1));
        expandedView.setOnClickPendingIntent(R.id.notification_expanded_base_next, createActionIntent(2));
        expandedView.setOnClickPendingIntent(R.id.notification_expanded_base_previous, createActionIntent(3));
        expandedView.setOnClickPendingIntent(R.id.notification_expanded_base_collapse, createActionIntent(4));
        expandedView.setImageViewResource(R.id.notification_expanded_base_play, playing ? R.drawable.ic_widget_stop
                : R.drawable.ic_widget_play);
    }

    private void updateCollapsedButtons(boolean playing) {
        collapsedView.setOnClickPendingIntent(R.id.notification_base_play, createActionIntent(1));
        collapsedView.setOnClickPendingIntent(R.id.notification_base_next, createActionIntent(2));
        collapsedView.setOnClickPendingIntent(R.id.notification_base_previous, createActionIntent(3));
        collapsedView.setOnClickPendingIntent(R.id.notification_base_collapse, createActionIntent(4));
        collapsedView.setImageViewResource(R.id.notification_base_play, playing ? R.drawable.ic_widget_stop
                : R.drawable.ic_widget_play);
    }

    /**
     * Action codes: 1 toggle pause, 2 next, 3 previous, 4 stop.
     */
    private PendingIntent createActionIntent(final int actionCode) {
        // Maps action codes 1 to 4 to their action strings and uses the code as the PendingIntent
        // request code; any other code throws IllegalArgumentException. The explicit component
        // makes the intent start MusicPlaybackService, and flags 0 means an existing matching
        // PendingIntent is returned unchanged.
        Intent intent;

        ComponentName serviceComponent = new ComponentName(this.service, MusicPlaybackService.class);

        PendingIntent actionIntent;
        switch (actionCode) {
            case 4:
                intent = new Intent("pl.pellefen.openfm.stop");
                intent.setComponent(serviceComponent);
                actionIntent = PendingIntent.getService(this.service, 4, intent, 0);
                break;
            case 1:
                intent = new Intent("pl.pellefen.openfm.togglepause");
                intent.setComponent(serviceComponent);
                actionIntent = PendingIntent.getService(this.service, 1, intent, 0);
                break;
            case 2:
                intent = new Intent("pl.pellefen.openfm.next");
                intent.setComponent(serviceComponent);
                actionIntent = PendingIntent.getService(this.service, 2, intent, 0);
                break;
            case 3:
                intent = new Intent("pl.pellefen.openfm.previous");
                intent.setComponent(serviceComponent);
                actionIntent = PendingIntent.getService(this.service, 3, intent, 0);
                break;
            default:
                throw new IllegalArgumentException("Unknown playback action: " + actionCode);
        }

        return actionIntent;
    }

    private void updateCollapsedText(String albumName, String performer, Bitmap artwork) {
        collapsedView.setTextViewText(R.id.notification_base_line_one, albumName);
        collapsedView.setTextViewText(R.id.notification_base_line_two, performer);
        collapsedView.setImageViewBitmap(R.id.notification_base_image, artwork);
    }

    /**
     * The expanded layout has a third line for the track name, which the collapsed layout lacks.
     */
    private void updateExpandedText(String albumName, String performer, String trackName, Bitmap artwork) {
        expandedView.setTextViewText(R.id.notification_expanded_base_line_one, albumName);
        expandedView.setTextViewText(R.id.notification_expanded_base_line_two, performer);
        expandedView.setTextViewText(R.id.notification_expanded_base_line_three, trackName);
        expandedView.setImageViewBitmap(R.id.notification_expanded_base_image, artwork);
    }

    /**
     * Reflects only the media-style path, since the compact path never sets notificationShown.
     */
    public boolean isShowing() {
        return this.notificationShown;
    }
}
