/*
 * Orders channels by descending recommended priority: compare with lhs 5 and rhs 2 gives 2-5 = -3,
 * so priority 5 sorts first.
 */
package pl.pellefen.openfm.model;

import java.util.Comparator;

class RecommendedPrioComparator implements Comparator {
	@Override
	public int compare(Object lhs, Object rhs) {
		return compareByRecommendedPrio((Channel) lhs, (Channel) rhs);
	}

	public int compareByRecommendedPrio(Channel lhs, Channel rhs) {
		return rhs.getRecommendedPrio() - lhs.getRecommendedPrio();
	}
}
