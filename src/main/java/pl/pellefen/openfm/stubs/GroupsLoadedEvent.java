package pl.pellefen.openfm.stubs;

/**
 * Posted when the channel groups cache has loaded.
 */
public class GroupsLoadedEvent {
}
