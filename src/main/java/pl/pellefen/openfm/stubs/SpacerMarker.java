package pl.pellefen.openfm.stubs;

/**
 * Empty class with no fields or methods; carries no behavior.
 */
public class SpacerMarker {
}
