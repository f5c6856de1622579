/*
 * A row for one song that shows the title, the artist, a status line about its channel and timing,
 * and cover art loaded by Picasso at the channel logo size. initialize stores the context and art
 * size, and onFinishInflate finds the child views. setData fills them, using buildStatusText,
 * which compares the song's start and end times with the current playback time. When the cover URI
 * is empty, the art view is left unchanged.
 */
package pl.pellefen.openfm.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import pl.pellefen.openfm.R;
import pl.pellefen.openfm.util.ImageUrls;
import pl.pellefen.openfm.util.PlaybackController;
import pl.pellefen.openfm.model.Channel;
import pl.pellefen.openfm.model.ChannelRepository;
import pl.pellefen.openfm.model.SongEntry;

public class TrackItemView extends RelativeLayout {
    private Context context;

    private TextView lineOne;
    private TextView lineTwo;
    private TextView lineThree;
    private ImageView albumArt;

    private int artSize;

    public TrackItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialize(context);
    }

    public TrackItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context);
    }

    public TrackItemView(Context context) {
        super(context);

        initialize(context);
    }


    private void initialize(Context context) {
        if (!isInEditMode()) {
            this.context = context;
            artSize = this.context.getResources().getDimensionPixelSize(R.dimen.channel_logo_size);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            albumArt = (ImageView) findViewById(R.id.album_art);
            lineOne = (TextView) findViewById(R.id.line_one);
            lineTwo = (TextView) findViewById(R.id.line_two);
            lineThree = (TextView) findViewById(R.id.line_three);
        }
    }

    public void setData(SongEntry song) {
        lineOne.setText(song.getTitle());
        lineTwo.setText(song.getArtist());
        lineThree.setText(buildStatusText(song));

        String coverUrl = song.getCoverUri();
        if (!TextUtils.isEmpty(coverUrl)) {
            String artworkUrl = ImageUrls.albumCoverUrl(context, coverUrl, artSize, artSize);

            Picasso squareImage = Picasso.with(context);
            squareImage.load(artworkUrl)
                    .placeholder(R.drawable.default_artwork)
                    .into(albumArt);
        }
    }

    /**
     * Picks one of four strings by time: finished some minutes ago, playing now, starting within a
     * minute, or starting in some minutes. A channel id that is not found in the repository gives
     * null status text.
     */
    private CharSequence buildStatusText(SongEntry song) {
        CharSequence statusText;

        long currentTime = PlaybackController.getElapsedMillis();
        ChannelRepository repository = ChannelRepository.getInstance(context);
        Channel channel = repository.findById(song.getChannelId());
        if (channel == null) {
            statusText = null;
        } else {
            String channelName = channel.getName();

            // Example: a song that began 5 minutes ago and ended 150 s ago gives a negative
            // startMillis and an endMillis of -150000. That is reported as finished 150000/1000/60
            // = 2 minutes ago, because integer division truncates.
            long startMillis = song.getBeginTime() - currentTime;
            if (startMillis < 0) {
                long endMillis = song.getEndTime() - currentTime;

                if (endMillis < 0) {
                    // endMillis is negative here, so multiplying by -1 turns it into whole minutes
                    // since the end.
                    statusText = context.getString(R.string.track_finished_on_channel, endMillis * -1 / 1000 / 60, channelName);
                } else {
                    statusText = context.getString(R.string.track_playing_on_channel, channelName);
                }
            } else if (startMillis < DateUtils.MINUTE_IN_MILLIS) {
                statusText = context.getString(R.string.track_soon_on_channel, channelName);
            } else {
                // Example: a start 330 s ahead gives 330000/1000/60 = 5 minutes pending.
                statusText = context.getString(R.string.track_pending_on_channel, startMillis / 1000 / 60, channelName);
            }
        }
        return statusText;
    }
}
