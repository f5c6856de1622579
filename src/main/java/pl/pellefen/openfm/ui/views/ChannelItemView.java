/*
 * A list row that shows a channel's name, its logo loaded by Picasso at a fixed square size, the
 * channel's next two songs, and a favourite icon beside the name. initialize reads the logo size
 * and the favourites channel from the channel cache, and onFinishInflate finds the child views.
 * setData fills those views, so it needs both steps to have run first. In the layout editor none
 * of this setup happens, and setData cannot be used there.
 */
package pl.pellefen.openfm.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import pl.pellefen.openfm.R;
import pl.pellefen.openfm.util.ImageUrls;
import pl.pellefen.openfm.util.PlaybackController;
import pl.pellefen.openfm.model.Channel;
import pl.pellefen.openfm.model.ChannelCache;
import pl.pellefen.openfm.model.SongEntry;
import pl.pellefen.openfm.model.SpecialChannel;

public class ChannelItemView extends RelativeLayout {
    private int logoSize;
    private Context context;

    private ImageView logoView;
    private TextView nameView;
    private TextView firstTrackView;
    private TextView secondTrackView;

    /**
     * Root channel taken from the cache; setData asks it whether to show the favourite icon.
     */
    private SpecialChannel favourites;

    public ChannelItemView(Context context) {
        super(context);

        initialize(context);
    }

    public ChannelItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context);
    }

    public ChannelItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialize(context);
    }

    private void initialize(Context context) {
        if (!isInEditMode()) {
            this.context = context;
            this.logoSize = this.context.getResources().getDimensionPixelSize(R.dimen.channel_logo_size);

            ChannelCache cache = ChannelCache.getInstance(this.context);
            favourites = cache.getRootChannel();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            logoView = (ImageView) findViewById(R.id.channel_logo);
            nameView = (TextView) findViewById(R.id.channel_name);
            firstTrackView = (TextView) findViewById(R.id.channel_first_track);
            secondTrackView = (TextView) findViewById(R.id.channel_second_track);
        }
    }

    public void setData(Channel channel) {
        nameView.setText(channel.getName());
        String logoUrl = ImageUrls.channelLogoUrl(context, channel.getId(), channel.getLogoDate(), logoSize, logoSize);
        Picasso squareImage = Picasso.with(context);
        squareImage.load(logoUrl).into(logoView);

        // Asks for at most two entries from the current playback time. trackLabel turns each into
        // "artist - title" and returns null for a missing index, so a one-song list clears the
        // second line.
        List<SongEntry> songList = channel.getPrograms(PlaybackController.getElapsedMillis(), 2);
        if (!songList.isEmpty()) {
            firstTrackView.setText(trackLabel(songList, 0));
            secondTrackView.setText(trackLabel(songList, 1));
        } else {
            // Null clears both lines, so text from an earlier setData call does not remain.
            firstTrackView.setText(null);
            secondTrackView.setText(null);
        }

        // A resource id of 0 in setCompoundDrawablesWithIntrinsicBounds means no drawable, so
        // channels that are not favourites lose the icon.
        int resourceId = (favourites.isFavourite(channel)) ?
                R.drawable.ic_channel_list_favourite :
                0;
        nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resourceId, 0);
    }

    private String trackLabel(List<SongEntry> songList, int index) {
        String label;

        // Example: a list of size 1 with index 1 gives null rather than reading past the end.
        if (songList.size() <= index) {
            label = null;
        } else {
            SongEntry song = songList.get(index);
            label = song.getArtist() + " - " + song.getTitle();
        }
        return label;
    }
}
