/*
 * Holds the reader that Acos3 and Acos6 share. It turns each command into APDU bytes, sends them
 * through PcscReader.transmit, which reports both directions to the listeners, and turns any
 * status word other than 90 00 into a CardException. join concatenates byte arrays into command
 * data.
 */
package Acos;

import javax.smartcardio.CardException;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

import Pcsc.PcscReader;

/**
 * A chip reached through a PcscReader: the commands of Acos3 and Acos6 go through send.
 */
abstract class Chip {

	private final PcscReader reader;

	Chip(PcscReader reader) {
		this.reader = reader;
	}

	/**
	 * Sends one APDU (le 0 asks for no data) and returns the response data. A status word other
	 * than 90 00 throws a CardException that gives the status word and what it means.
	 */
	byte[] send(int cla, int ins, int p1, int p2, byte[] data, int le) throws CardException {
		// CommandAPDU picks the APDU case: null data with le 0 gives a 4-byte header-only command,
		// and an le of 1 to 256 is coded in one byte, with 256 as 00.
		byte[] command = new CommandAPDU(cla, ins, p1, p2, data, le).getBytes();
		ResponseAPDU response = new ResponseAPDU(reader.transmit(command));
		if (response.getSW() != 0x9000)
			throw new CardException(String.format("Status word %02X %02X: %s", response.getSW1(), response.getSW2(), meaning(response.getSW())));
		return response.getData();
	}

	private static String meaning(int statusWord) {
		// Masking off the low nibble catches 63 C0 to 63 CF in one case. For example, 63 C2 gives
		// "wrong PIN, 2 tries left".
		if ((statusWord & 0xFFF0) == 0x63C0)
			return "wrong PIN, " + (statusWord & 0x0F) + " tries left";
		switch (statusWord) {
		case 0x6982:
			return "security status not satisfied";
		case 0x6985:
			return "conditions of use not satisfied";
		case 0x6B20:
			return "amount refused";
		case 0x6D00:
			return "command unknown";
		default:
			return "command failed";
		}
	}

	static byte[] join(byte[]... parts) {
		// Starts empty and grows once per part, so join() with no parts returns an empty array.
		byte[] joined = new byte[0];
		for (byte[] part : parts) {
			byte[] longer = new byte[joined.length + part.length];
			System.arraycopy(joined, 0, longer, 0, joined.length);
			System.arraycopy(part, 0, longer, joined.length, part.length);
			joined = longer;
		}
		return joined;
	}
}
