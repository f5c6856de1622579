/*
 * Holds the channels collection uri and the channels/instance uri, to which callers append a
 * numeric instance_id.
 */
package pl.pellefen.openfm.provider;

import android.net.Uri;

public final class ChannelUris {

    public final static Uri channelsUri;
    public final static Uri instanceUri;
    
    static {
        channelsUri = Uri.withAppendedPath(ProviderUris.baseUri, "channels");
        instanceUri = Uri.withAppendedPath(channelsUri, "instance");
    }
}
