/*
 * Holds one private flag, initially false, that nothing in the class reads or changes.
 */
package unnamed;

public final class StateHolder {
	private boolean active = false;

	public StateHolder() {
	}
}
