package pl.pellefen.commons.a;

/**
 * Hands out a NameProvider rather than being one.
 */
public interface NameProviderSource {
    /**
     * Returns an NameProvider instance.
     * @return NameProvider instance
     */
    NameProvider getNameProvider();
}
