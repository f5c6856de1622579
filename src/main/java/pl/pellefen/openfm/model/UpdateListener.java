package pl.pellefen.openfm.model;

/**
 * Interface definition for receivers of data update events.
 */
public interface UpdateListener {

	/** Notifies the event receiver about a data update event. */
	public void onUpdate();
}
