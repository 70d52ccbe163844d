/*
 * Holds a text that takeText clears before returning it, so the returned value is always an empty
 * string.
 */
package unnamed;

public final class TextHolder {
	private String text = "";

	public TextHolder() {
		try {
			this.text="";
		} catch (Exception ex) {
		}
	}

	public final String takeText() {
		try {
			this.text="";
		} catch (Exception ex) {
		}

		return this.text;
	}
}
