package pl.pellefen.openfm.stubs;

/**
 * Posted when the channel list is started; it sends an analytics hit.
 */
public class ChannelListShownEvent {
}
