package pl.pellefen.openfm.stubs;

/**
 * Posted when the track schedule cache has loaded.
 */
public class ScheduleLoadedEvent {
}
