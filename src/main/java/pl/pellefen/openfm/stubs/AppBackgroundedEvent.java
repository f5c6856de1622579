package pl.pellefen.openfm.stubs;

/**
 * Posted when the last started activity stops; it sends an analytics hit unless playing.
 */
public class AppBackgroundedEvent {
}
