/*
 * Hit types; each number is the value GemiusService sends as hsrc.
 */
package pl.pellefen.commons.gemius;

public enum HitType {
    FULL(1),
    PARTIAL(2);

    private final int value;

    private HitType(final int value) {
        this.value = value;
    }

    int getValue() {
        return value;
    }
}
