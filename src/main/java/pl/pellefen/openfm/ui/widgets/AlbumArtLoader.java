package pl.pellefen.openfm.ui.widgets;

import android.widget.RemoteViews;

import com.squareup.picasso.Picasso;

import pl.pellefen.openfm.R;
import pl.pellefen.openfm.service.MusicPlaybackService;

/**
 * Posted to the main thread by renderWidget. It puts the image for one widget into its
 * RemoteViews, with the app icon where the image cannot be loaded (remote views take no
 * placeholder).
 */
class AlbumArtLoader implements Runnable {

    final AppWidget widget;
    final MusicPlaybackService service;
    final String url;
    final RemoteViews views;
    final int appWidgetId;

    AlbumArtLoader(AppWidget widget, MusicPlaybackService service,
                   String url, RemoteViews views, int appWidgetId) {
        this.widget = widget;
        this.service = service;
        this.url = url;
        this.views = views;
        this.appWidgetId = appWidgetId;
    }

    @Override
    public void run() {
        Picasso.with(this.service).load(this.url).error(R.drawable.ic_openfm).into(this.views, R.id.app_widget_image, new int[]{
                this.appWidgetId
        });
    }
}
