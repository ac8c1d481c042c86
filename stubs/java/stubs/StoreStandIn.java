package stubs;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the app store's billing service, which these machines cannot reach: it answers
 * that no product is owned. Only a test's own call to setOwned changes that.
 */
public final class StoreStandIn {

	private static final Set<String> owned = new HashSet<String>();

	private StoreStandIn() {
	}

	public static synchronized boolean isOwned(String product) {
		return owned.contains(product);
	}

	/**
	 * For tests only: marks a product as owned or not.
	 */
	public static synchronized void setOwned(String product, boolean isOwned) {
		if (isOwned) {
			owned.add(product);
		} else {
			owned.remove(product);
		}
	}
}
