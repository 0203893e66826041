/*
 * Finds the historical bytes in an ATR by walking its interface bytes, and compares their first
 * two bytes with the ACOS3 chip bytes. The constructor ignores its reader.
 */
package Pcsc;

/**
 * Names the chip of the card in a reader from its ATR.
 */
public class CardSelector {

	/**
	 * The reader's ATR is passed to getCardNameOnRid.
	 */
	public CardSelector(PcscReader reader) {
	}

	/**
	 * "ACOS3" when the ATR's historical bytes begin with the ACOS3 chip bytes 41 01, else
	 * "Unknown".
	 */
	public String getCardNameOnRid(byte[] atr) {
		// Skip TS, T0 and the interface bytes that each TD (and T0) announces.
		int position = 2;
		int indicator = atr[1] & 0xFF;
		while ((indicator & 0x80) != 0) {
			// bitCount of bits 0x70 counts the TA, TB and TC bytes present. For 3B 8E 80 01 41 01,
			// T0 8E says TD1 follows with none of the others. TD1 at position 2 is 80, so TD2
			// follows. TD2 at position 3 is 01, so the loop ends with position 4, where 41 01
			// sits.
			position += Integer.bitCount(indicator & 0x70);
			indicator = atr[position++] & 0xFF;
		}
		position += Integer.bitCount(indicator & 0x70);
		if (atr.length > position + 1 && atr[position] == 0x41 && atr[position + 1] == 0x01)
			return "ACOS3";
		return "Unknown";
	}
}
