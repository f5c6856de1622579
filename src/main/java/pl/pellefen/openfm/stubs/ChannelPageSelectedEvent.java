package pl.pellefen.openfm.stubs;

/**
 * Posted when a channel page is selected on the details screen; it sends an analytics hit.
 */
public class ChannelPageSelectedEvent {
}
