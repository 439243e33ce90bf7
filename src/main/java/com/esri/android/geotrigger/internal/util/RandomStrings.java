package com.esri.android.geotrigger.internal.util;

import java.util.Random;

/**
 * Generate random strings for tracing operations.
 */
public class RandomStrings {
	/**
	 * Holds '0'-'9' at indexes 0-9 and 'a'-'z' at indexes 10-35.
	 */
	private static final char[] ALPHABET = new char[36];
	private static final Random RANDOM = new Random();

	static {
		for (int i = 0; i < 10; i++)
			ALPHABET[i] = (char) (i + '0');
		for (int i = 10; i < 36; i++)
			ALPHABET[i] = (char) (i + 'a' - 10);
	}

	/**
	 * Creates a random string consisting of numbers and lowercase letters using the specified length.
	 *
	 * @param length The number of characters to generate.
	 *
	 * @return A string consisting of [a-z0-9] of the specified length.
	 */
	public static String randomString(final int length) {
		// Length 0 yields an empty string. A negative length throws NegativeArraySizeException.
		final char[] buffer = new char[length];
		for (int i = 0; i < buffer.length; i++)
			buffer[i] = ALPHABET[RANDOM.nextInt(ALPHABET.length)];
		return new String(buffer);
	}
}
