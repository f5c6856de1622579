package pl.pellefen.openfm.stubs;

/**
 * Posted for the first search result after the query changes; it sends an analytics hit.
 */
public class SearchEvent {
}
