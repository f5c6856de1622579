package pl.pellefen.openfm.search;

import android.content.Context;

import java.util.List;

import pl.pellefen.openfm.model.ChannelRepository;

/**
 * Class representing an entry of a search response.
 */
public class SearchHit {

    /**
     * Fields are package-private and final; the ids list is kept as passed, with no copy.
     */
    final String songName;
    final String artistName;
    final List channelIds;

    /**
     * channelIds holds server-side channel ids from the search response, not local ids.
     */
    public SearchHit(String songName, String artistName, List channelIds) {
        super();
        this.songName = songName;
        this.artistName = artistName;
        this.channelIds = channelIds;
    }

    /**
     * @return the artistName
     */
    public String getArtistName() {
        return artistName;
    }

    /**
     * @return the songName
     */
    public String getSongName() {
        return songName;
    }

    /**
     * Filters ChannelRepository contents using channel ids list.
     * Iterates over the whole collection.
     * 
     * @param c searching context
     * @return List with matching channels
     */
    public List getChannels(Context c) {
        // Matches on server ids and scans every loaded channel; returns an empty list when none
        // match.
        final ChannelRepository chr = ChannelRepository.getInstance(c);
        return chr.filterByChannelIds(channelIds);
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
