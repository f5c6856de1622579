package pl.pellefen.openfm.model;

/**
 * Unique identity provider.
 */
public interface Identifiable {

	/**
	 * Returns an unique int64 identifier.
	 *
	 * @return record id
	 */
	public long getId();
}
