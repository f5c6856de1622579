/*
 * Checks an identifier and a type, then builds a GemiusHit whose extra holds the serialized
 * parameters.
 */
package pl.pellefen.commons.gemius;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import pl.pellefen.commons.util.StringUtils;

public final class HitBuilder {

    private final String identifier;
    private final HitType type;
    private HashMap<String, String> params = null;

    public HitBuilder(final String identifier, final HitType type) {
        this.identifier = StringUtils.requireNonEmptyChecked(identifier, "Identifier", true);
        // A null type is rejected here, which keeps writeToParcel from failing later.
        if (type == null) {
            throw new NullPointerException("Type cannot be null");
        }
        this.type = type;
    }

    /**
     * Returns null when the map is null or empty. Otherwise it joins "key=value" pairs with '|' in
     * HashMap iteration order, so {a=1, b=2} gives "a=1|b=2" or "b=2|a=1".
     */
    private String serializeParams() {
        final HashMap<String, String> params = this.params;
        if (params == null || params.isEmpty()) {
            return null;
        }

        final StringBuilder builder = new StringBuilder(params.size() * 32);
        for (final Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator(); iterator.hasNext(); ) {
            final Map.Entry<String, String> entry = iterator.next();
            builder.append(entry.getKey()).append('=').append(entry.getValue()).append('|');
        }
        // Remove last '|' token
        builder.deleteCharAt(builder.length()-1);

        return builder.toString();
    }

    public GemiusHit build() {
        return new GemiusHit(identifier, type, serializeParams());
    }
}
