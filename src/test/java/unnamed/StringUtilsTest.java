/*
 * split on a two-character separator removes each whole occurrence, and two in a row leave an
 * empty field.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class StringUtilsTest {
	@Test
	public void splitDropsTheWholeSeparatorAndKeepsEmptyFields() {
		assertArrayEquals(new String[] { "a", "", "b" }, StringUtils.split("a::::b", "::"));
	}
}
