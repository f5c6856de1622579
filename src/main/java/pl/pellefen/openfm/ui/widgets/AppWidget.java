/*
 * Drives the home-screen player widget as an AppWidgetProvider. Framework callbacks (update,
 * options change, and a launcher-specific resize broadcast) first draw a placeholder through
 * updateWidget, then broadcast an "app_widget_update" command so a registered receiver can redraw
 * with live data. The playback service calls onPlaybackAction or updateServiceWidgets, which reach
 * renderWidget; it fills text, artwork, play icon and click targets. Both paths pick the layout
 * from the widget's size options in buildViews and push the whole RemoteViews through
 * AppWidgetManager, so each push replaces everything set before.
 */
package pl.pellefen.openfm.ui.widgets;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import pl.pellefen.commons.c.MainThread;
import pl.pellefen.openfm.R;
import pl.pellefen.openfm.util.ViewUtils;
import pl.pellefen.openfm.service.MusicPlaybackService;
import pl.pellefen.openfm.ui.activities.ChannelDetailsActivity;
import pl.pellefen.openfm.ui.activities.ChannelListActivity;

@SuppressLint("NewApi")
public class AppWidget extends AppWidgetProvider {

    private static final String TAG = AppWidget.class.getSimpleName();

    private static AppWidget instance = null;

    /**
     * Lazily creates one shared instance under the class lock. The class has only static fields,
     * so this object and any instance the framework builds for a broadcast act the same; all
     * widget state lives in AppWidgetManager.
     */
    public static synchronized AppWidget getInstance() {
        if (instance == null) {
            instance = new AppWidget();
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // The resize broadcast is handled before super.onReceive, which then dispatches the
        // standard widget broadcasts to the callbacks below.
        if (action.contentEquals("com.sec.android.widgetapp.APPWIDGET_RESIZE")) {
            this.resizeWidget(context, intent);
        }
        super.onReceive(context, intent);
    }

    /**
     * Converts the launcher's cell spans into minimum sizes and applies them as widget options.
     */
    private void resizeWidget(Context context, Intent intent) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        // Missing extras default to 0, and the check below then skips the resize, so an incomplete
        // broadcast changes nothing.
        int widgetId = intent.getIntExtra("widgetId", 0);
        int widgetSpanX = intent.getIntExtra("widgetspanx", 0);
        int widgetSpanY = intent.getIntExtra("widgetspany", 0);
        if (widgetId > 0 && widgetSpanX > 0 && widgetSpanY > 0) {
            final Bundle extras = new Bundle();
            // Each cell counts as 74 dp (70 plus 4). Spans 3 by 1 give a minimum width of 222 and
            // a height of 74. In buildViews that selects the small layout with previous and next
            // visible.
            final float rowSizeDp = 70 + 4;
            final float columnSizeDp = 70 + 4;
            extras.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT,
                    (int) (widgetSpanY * rowSizeDp));
            extras.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH,
                    (int) (widgetSpanX * columnSizeDp));
            // Called directly so the resize goes through the same redraw and re-broadcast path as
            // a real options change.
            this.onAppWidgetOptionsChanged(context, widgetManager, widgetId, extras);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context,
                                          AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Draws a placeholder at once from the new size. The broadcast below lets a registered
        // receiver redraw this one id with real playback data.
        this.updateWidget(context, appWidgetManager, appWidgetId);
        Intent reassociate = new Intent("pl.pellefen.openfm.musicservicecommand");
        reassociate.putExtra("command",
                "app_widget_update");
        reassociate.putExtra("appWidgetIds", new int[]{
                appWidgetId
        });
        // With this flag only dynamically registered receivers get the command, so no
        // manifest-declared component is started by it.
        reassociate.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        context.sendBroadcast(reassociate);
        super.onAppWidgetOptionsChanged(context, appWidgetManager,
                appWidgetId, newOptions);
    }

    private RemoteViews buildViews(Context context,
                                   AppWidgetManager appWidgetManager, int appWidgetId) {
        final Bundle extras = appWidgetManager.getAppWidgetOptions(appWidgetId);
        RemoteViews views = null;
        // If the options hold no size, getInt gives 0. That falls through to the large layout with
        // previous and next hidden.
        final int extraWidth = extras.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        final int extraHeight = extras.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        // Wide but short (at least 140 wide, under 108 high) uses the small layout. A width of 160
        // hides previous and next, and 200 or more shows them.
        if (extraWidth >= 140 && extraHeight < 108) {
            views = new RemoteViews(context.getPackageName(), R.layout.app_widget_small);
            if (extraWidth < 200) {
                views.setViewVisibility(R.id.app_widget_previous, View.GONE);
                views.setViewVisibility(R.id.app_widget_next, View.GONE);
            } else {
                views.setViewVisibility(R.id.app_widget_previous, View.VISIBLE);
                views.setViewVisibility(R.id.app_widget_next, View.VISIBLE);
            }
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.app_widget_large);
            // For the large layout the buttons need at least 140 width. At 120 only play stays.
            if (extraWidth < 140) {
                views.setViewVisibility(R.id.app_widget_previous, View.GONE);
                views.setViewVisibility(R.id.app_widget_next, View.GONE);
            } else {
                views.setViewVisibility(R.id.app_widget_previous, View.VISIBLE);
                views.setViewVisibility(R.id.app_widget_next, View.VISIBLE);
            }
        }
        return views;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Same pattern as an options change: placeholders for every id first, then one command
        // broadcast that carries all the ids.
        this.updateWidgets(context, appWidgetManager, appWidgetIds);
        Intent reassociate = new Intent("pl.pellefen.openfm.musicservicecommand");
        reassociate.putExtra("command",
                "app_widget_update");
        reassociate.putExtra("appWidgetIds", appWidgetIds);
        reassociate.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        context.sendBroadcast(reassociate);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    private void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int i = 0; i < appWidgetIds.length; i++) {
            this.updateWidget(context, appWidgetManager, appWidgetIds[i]);
        }
    }

    private void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        final RemoteViews views = this.buildViews(context, appWidgetManager, appWidgetId);
        // Passing false points taps on the info area and image at the channel list, because no
        // playback state is known here.
        this.bindClickIntents(context, views, false);
        this.pushUpdate(context, appWidgetId, views);
    }

    private void pushUpdate(Context context, int appWidgetId,
                            RemoteViews views) {
        final AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(context);
        // updateAppWidget replaces the widget's full view set, so every value the widget needs
        // must be set on these views before this call.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    private boolean hasWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName appWidgetComponent = new ComponentName(context, this.getClass());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(appWidgetComponent);
        // Lets onPlaybackAction skip all work when no widget of this provider is placed.
        return appWidgetIds.length > 0;
    }

    public void onPlaybackAction(MusicPlaybackService service, String action) {
        if (this.hasWidgets(service)) {
            // Only meta, play-state and album-art changes redraw. Any other action is ignored.
            switch (action) {
                case "pl.pellefen.openfm.metachanged":
                case "pl.pellefen.openfm.playstatechanged":
                case "pl.pellefen.openfm.albumartchanged":
                    final ComponentName appWidgetComponent = new ComponentName(
                            service.getApplication(), AppWidget.class);
                    final AppWidgetManager appWidgetManager = AppWidgetManager
                            .getInstance(service.getApplication());
                    final int[] appWidgetIds = appWidgetManager
                            .getAppWidgetIds(appWidgetComponent);
                    // Redraws every placed widget, not only the one that triggered the change.
                    this.updateServiceWidgets(service, appWidgetIds);
                    break;
            }
        }
    }

    public void updateServiceWidgets(MusicPlaybackService service, int[] appWidgetIds) {
        for (int i = 0; i < appWidgetIds.length; i++) {
            this.renderWidget(service, appWidgetIds[i]);
        }
    }

    public void renderWidget(MusicPlaybackService service, int appWidgetId) {
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(service.getApplication());
        final RemoteViews views = this.buildViews(service.getApplication(), appWidgetManager, appWidgetId);
        final String channelName = service.getStationName();
        final String channelDescription = service.getTrackTitle();
        String streamDescription = service.getTrackSubtitle();
        String separator = service.getString(R.string.app_widget_text_separator);
        String line1 = null;
        String line2 = null;
        String line3 = null;
        final boolean isPlaying = service.isPlaying();
        // When stopped, or when both track texts are empty, line one shows the station (or a
        // placeholder if empty) and line two a track placeholder. The separator and line three end
        // up null, which clears the text left by an earlier playing state.
        if (!isPlaying || (TextUtils.isEmpty(channelDescription) && TextUtils.isEmpty(streamDescription))) {
            line1 = TextUtils.isEmpty(channelName) ? service.getString(R.string.app_widget_channel_placeholder) : channelName;
            line2 = service.getString(R.string.app_widget_track_placeholder);
            separator = null;
        } else {
            line1 = channelName;
            line2 = channelDescription;
            line3 = streamDescription;
        }
        views.setTextViewText(R.id.app_widget_line_one, line1);
        views.setTextViewText(R.id.app_widget_line_two, line2);
        views.setTextViewText(R.id.app_widget_text_separator, separator);
        views.setTextViewText(R.id.app_widget_line_three, line3);
        final Bitmap albumArt = service.getAlbumArt();
        // A bitmap already held by the service is used only while playing. Otherwise the URL is
        // tried, and with no URL the app icon is shown.
        if (isPlaying && albumArt != null) {
            views.setImageViewBitmap(R.id.app_widget_image, albumArt);
        } else {
            final String url = service.getAlbumArtUrl();
            if (TextUtils.isEmpty(url)) {
                views.setImageViewResource(R.id.app_widget_image, R.drawable.ic_openfm);
            } else {
                // The loader gets these same views and this widget id. Picasso's RemoteViews
                // target updates that widget itself when the image arrives, or shows the app icon
                // on error.
                MainThread.post(new AlbumArtLoader(this, service, url, views, appWidgetId));
            }
        }
        if (isPlaying) {
            views.setImageViewResource(R.id.app_widget_play, R.drawable.ic_widget_stop);
            // setContentDescription on RemoteViews needs Jelly Bean or later, so older systems get
            // only the icon change.
            if (ViewUtils.isJellyBeanOrLater()) {
                views.setContentDescription(R.id.app_widget_play, service.getString(R.string.accessibility_stop));
            }
        } else {
            views.setImageViewResource(R.id.app_widget_play, R.drawable.ic_widget_play);
            if (ViewUtils.isJellyBeanOrLater()) {
                views.setContentDescription(R.id.app_widget_play, service.getString(R.string.accessibility_play));
            }
        }
        // Click targets are bound again on each render because the pushed views replace the
        // previous ones completely.
        this.bindClickIntents(service, views, isPlaying);
        this.pushUpdate(service, appWidgetId, views);
    }

    private PendingIntent buildCommandIntent(Context context, String command,
                                             ComponentName comp) {
        // The explicit component sends the command straight to the playback service. Each command
        // uses its own action, so the three PendingIntents stay distinct even though they share
        // request code 0.
        Intent controlPlayback = new Intent(command);
        controlPlayback.setComponent(comp);
        controlPlayback.putExtra("nowinforeground", false);
        return PendingIntent.getService(context, 0, controlPlayback, 0);
    }

    private void bindClickIntents(Context context, RemoteViews views,
                                  boolean isPlaying) {
        final ComponentName musicService = new ComponentName(context,
                MusicPlaybackService.class);
        // While playing, taps on the text or the image open the channel details; when stopped,
        // they open the channel list. The three control buttons are bound the same way in both
        // cases.
        if (isPlaying) {
            final PendingIntent nowPlayingIntent = ChannelDetailsActivity.createPendingIntent(context);
            views.setOnClickPendingIntent(R.id.app_widget_info_container, nowPlayingIntent);
            views.setOnClickPendingIntent(R.id.app_widget_image, nowPlayingIntent);
        } else {
            final PendingIntent channelsIntent = ChannelListActivity.createPendingIntent(context);
            views.setOnClickPendingIntent(R.id.app_widget_info_container, channelsIntent);
            views.setOnClickPendingIntent(R.id.app_widget_image, channelsIntent);
        }
        views.setOnClickPendingIntent(R.id.app_widget_previous, buildCommandIntent(context, "pl.pellefen.openfm.previous", musicService));
        views.setOnClickPendingIntent(R.id.app_widget_play, buildCommandIntent(context, "pl.pellefen.openfm.togglepause", musicService));
        views.setOnClickPendingIntent(R.id.app_widget_next, buildCommandIntent(context, "pl.pellefen.openfm.next", musicService));
    }
}
