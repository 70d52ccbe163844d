package unnamed;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Name/value table that each Exportable.writeTo fills and XmlWriter reads. Simple values are of
 * kind "ATTR" and are written as attributes; composite values (arrays, Exportables, Hashtables)
 * have no kind and become nested elements.
 */
public final class ElementAttributes {
	private Hashtable values = new Hashtable();
	private Hashtable kinds = new Hashtable();

	public ElementAttributes() {
	}

	/**
	 * A null string is left out, since neither Hashtable nor XmlElement.setAttribute takes null.
	 */
	public final void putString(String key, String value) {
		if (value != null) {
			this.putAttribute(key, value);
		}
	}

	public final void putInt(String key, int value) {
		this.putAttribute(key, new Integer(value));
	}

	public final void putDouble(String key, double value) {
		this.putAttribute(key, new Double(value));
	}

	/**
	 * A null date is left out, like a null string.
	 */
	public final void putDate(String key, Date value) {
		if (value != null) {
			this.putAttribute(key, value);
		}
	}

	/**
	 * Keeps a composite value with no kind, for XmlWriter's second pass.
	 */
	public final void put(String key, Object value) {
		this.values.put(key, value);
	}

	private void putAttribute(String key, Object value) {
		this.values.put(key, value);
		this.kinds.put(key, "ATTR");
	}

	public final Enumeration keys() {
		return this.values.keys();
	}

	public final Object get(String key) {
		return this.values.get(key);
	}

	public final String getKind(String key) {
		return (String) this.kinds.get(key);
	}

	/**
	 * The xsi:type name of a nested element. No value is given one, so this is always null.
	 */
	public final String getText(String key) {
		return null;
	}
}
