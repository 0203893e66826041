/*
 * Static conversions used when building and reading the cards' data: hex text to bytes, and
 * big-endian bytes to an int.
 */
package AcsCommon;

import java.util.HexFormat;

/**
 * Conversions between the window's text fields and the bytes sent to the cards.
 */
public class Helper {

	/**
	 * Hex text such as "1122334455667788" to its bytes. Odd-length or non-hex text throws
	 * IllegalArgumentException.
	 */
	public static byte[] getBytes(String hexText) {
		return HexFormat.of().parseHex(hexText);
	}

	/**
	 * The unsigned big-endian value of the bytes, such as a 3-byte balance (0 to 16,777,215).
	 */
	public static int byteToInt(byte[] data) {
		int value = 0;
		for (int i = 0; i < data.length; i++) {
			// Each step shifts the value left one byte. For 01 01 01 the value goes 1, 257, 65793.
			// Beyond 4 bytes, the earlier bytes shift out of the int.
			value = (value << 8) | (data[i] & 0xFF);
		}
		return value;
	}
}
