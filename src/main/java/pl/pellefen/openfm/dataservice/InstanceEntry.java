/*
 * Holds one channel row, either read from the provider cursor or built from the received JSON.
 * DataService compares the two with equals to decide whether an update is needed.
 */
package pl.pellefen.openfm.dataservice;

class InstanceEntry {
	int id;
	int instanceId;
	String name;
	int groupId;
	int position;
	int attractivenessPrio;
	int recommendedPrio;
	long logoDate;
	String logoUrl;	
		
	
	/**
	 * Folds the same nine fields that equals checks, with the long logoDate reduced by XOR of its
	 * two 32-bit halves, so the hash stays consistent with equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + attractivenessPrio;
		result = prime * result + groupId;
		result = prime * result + id;
		result = prime * result + instanceId;
		result = prime * result + (int) (logoDate ^ (logoDate >>> 32));
		result = prime * result + ((logoUrl == null) ? 0 : logoUrl.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + position;
		result = prime * result + recommendedPrio;
		return result;
	}


	/**
	 * Checks all nine fields, including id, instanceId and position, so an index shift in the
	 * received array counts as a change. Both strings are compared null-safely, with null equal
	 * only to null.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		InstanceEntry other = (InstanceEntry) obj;
		if (attractivenessPrio != other.attractivenessPrio)
			return false;
		if (groupId != other.groupId)
			return false;
		if (id != other.id)
			return false;
		if (instanceId != other.instanceId)
			return false;
		if (logoDate != other.logoDate)
			return false;
		if (logoUrl == null) {
			if (other.logoUrl != null)
				return false;
		} else if (!logoUrl.equals(other.logoUrl))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (position != other.position)
			return false;
		if (recommendedPrio != other.recommendedPrio)
			return false;
		return true;
	}	
}
