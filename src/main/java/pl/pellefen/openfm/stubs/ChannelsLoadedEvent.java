package pl.pellefen.openfm.stubs;

/**
 * Posted when the channel repository has loaded.
 */
public class ChannelsLoadedEvent {
}
