/*
 * Static helpers for splitting text on a literal separator, copying an Enumeration into an array
 * and left-padding numbers with zeros.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class StringUtils {
	/**
	 * Splits on each occurrence and keeps empty parts, always returning at least one element:
	 * "a,,b" with "," gives a, empty, b, and "a," gives a and an empty string.
	 */
	public static String[] split(String stringToSplit, String separatorStr) {
		Vector parts = new Vector();

		int oldpos = 0;
		int pos=0;
		
		while ((pos = stringToSplit.indexOf(separatorStr, oldpos)) > -1) {
			String str = stringToSplit.substring(oldpos, pos);
			oldpos = pos + separatorStr.length();
			parts.addElement(str);
		}

		parts.addElement(stringToSplit.substring(oldpos));

		String[] elements = new String[parts.size()];

		for (int i = 0; i < parts.size(); i++) {
			elements[i] = parts.elementAt(i).toString();
		}

		return elements;
	}

	/**
	 * Reads the enumeration to its end, so it cannot be read again afterwards.
	 */
	public static Object[] toArray(Enumeration enumeration) {
		Vector vector = new Vector();

		while (enumeration.hasMoreElements())
			vector.addElement(enumeration.nextElement());

		Object[] array = new Object[vector.size()];

		for (int i = 0; i < vector.size(); i++) {
			array[i] = vector.elementAt(i);
		}

		return array;
	}

	/**
	 * Prefixes zeros up to minLength, so 7 with 3 gives "007"; a number already that long or
	 * longer is returned unchanged.
	 */
	public static String padNumber(int nr, int minLength) {
		String input = String.valueOf(nr);
		char repeatedChar = '0';
		StringBuffer pad = new StringBuffer();
		int len;

		if (input.length() < minLength) {
			for (len = 0; len < minLength - input.length(); len++) {
				pad.append(repeatedChar);
			}

			pad.append(input);
		} else {
			pad.append(input);
		}

		return pad.toString();
	}
}
