package pl.pellefen.commons.a;

/**
 * Anything that can report a name through getName.
 */
public interface NameProvider {
    /**
     * Returns the name of the object
     * @return the name
     */
    String getName();
}
