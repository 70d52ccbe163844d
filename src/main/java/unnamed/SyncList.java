/*
 * Vector wrapper whose every method synchronizes on the list. toArray returns a new array of the
 * current elements, so callers can walk it while other threads add or remove.
 */
package unnamed;

import java.util.Vector;

public final class SyncList {
	private Vector items = null;

	public SyncList() {
		this.items = new Vector();
	}

	public final synchronized Object[] toArray() {
		Object[] array = new Object[this.items.size()];

		for (int i = 0; i < this.items.size(); i++) {
			array[i] = this.items.elementAt(i);
		}

		return array;
	}

	public final synchronized void add(Object element) {
		this.items.addElement(element);
	}

	/**
	 * Removes only the first element equal to the argument; nothing happens if none matches.
	 */
	public final synchronized void remove(Object element) {
		this.items.removeElement(element);
	}

	public final synchronized int size() {
		return this.items.size();
	}
	/**
	 * An index out of range throws from Vector.elementAt.
	 */
	public final synchronized Object get(int n)
	{
	return items.elementAt(n);
	}
}
