package pl.pellefen.commons.b.a;

/**
 * Kind of storage used by a cache
 */
public enum StorageType {
    /**
     * ExternalCache always passes EXTERNAL.
     */
    INTERNAL,

    EXTERNAL
}
