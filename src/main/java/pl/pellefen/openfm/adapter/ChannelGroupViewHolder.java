/*
 * Caches a group row's name text and expand indicator so rebinding skips lookups.
 */
package pl.pellefen.openfm.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ChannelGroupViewHolder {
    TextView name;
    ImageView indicator;
}
