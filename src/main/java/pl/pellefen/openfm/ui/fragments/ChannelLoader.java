/*
 * Runs a channel search on a background thread. CHANNELS matches the compiled pattern against
 * channel names, and CHANNELS_FROM_TAG looks channels up by the raw phrase as a tag, both in
 * ChannelRepository.
 */
package pl.pellefen.openfm.ui.fragments;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;
import java.util.regex.Pattern;

import pl.pellefen.openfm.model.ChannelRepository;

class ChannelLoader extends AsyncTaskLoader<List<?>> {

    /**
     * Only the tag search uses the raw phrase; the name search uses the pattern.
     */
    private final String searchPhrase;
    private final SearchResultSectionType type;
    private final Pattern pattern;

    ChannelLoader(Context context, SearchResultSectionType type, String searchPhrase, Pattern pattern) {
        super(context);
        this.type = type;
        this.searchPhrase = searchPhrase;
        this.pattern = pattern;
    }

    public List loadChannelItems() {
        List result = null;
        ChannelRepository db = ChannelRepository.getInstance(getContext());

        switch (type) {
            case CHANNELS:
                result = db.searchChannelsByName(pattern);
                break;
            case CHANNELS_FROM_TAG:
                result = db.findChannelsByTag(getContext(), searchPhrase);
                break;
            // Only the two channel types are handled; any other type fails when the load runs.
            default:
                throw new IllegalArgumentException("Unsupported type: " + type);
        }
        return result;
    }

    @Override
    public List<?> loadInBackground() {
        return loadChannelItems();
    }
}
