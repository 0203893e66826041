// Stand-in for the smart card devices (see README): not part of the program.
package standin;

import java.util.Arrays;
import java.util.HexFormat;

import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

/**
 * Stand-in for a SAM reader holding an ACOS6 SAM. It keeps the SAM's global PIN and answers the
 * commands that Acos.Acos6 sends. It checks no key, MAC or certificate and does no cryptography:
 * encrypt and decrypt hand the data back as it came.
 */
class StandInSam extends StandInReader {

	private static final byte[] GLOBAL_PIN = HexFormat.of().parseHex("1122334455667788");
	private boolean fileSelected;
	private boolean pinVerified;

	StandInSam() {
		super("Stand-in SAM Reader 0", HexFormat.of().parseHex("3BBE9600004105200000000000000000009000"));
	}

	void reset() {
		fileSelected = pinVerified = false;
	}

	ResponseAPDU answer(CommandAPDU command) {
		byte[] data = command.getData();
		switch (command.getINS()) {
		case 0xA4: // select file: only 11 00
			fileSelected = Arrays.equals(data, new byte[] { 0x11, 0x00 });
			return reply(fileSelected ? 0x9000 : 0x6A82);
		case 0x20: // verify the global PIN
			if (!fileSelected)
				return reply(0x6985);
			ResponseAPDU verified = checkPin(data, GLOBAL_PIN);
			pinVerified = verified.getSW() == 0x9000;
			return verified;
		case 0x72: // diversify key data
			return reply(pinVerified ? 0x9000 : 0x6982);
		case 0x78: // prepare authentication: the card's random bytes, then the terminal's
			byte[] answer = randomBytes(16);
			System.arraycopy(data, 0, answer, 0, 8);
			return reply(0x9000, answer);
		case 0x74: // encrypt
		case 0x76: // decrypt
			return reply(0x9000, data);
		case 0x7E: // prepare account transaction: MAC 4, then the amount and TTREF it was given
			// The four bytes ahead of the amount and TTREF, where the MAC goes, stay zero here,
			// whereas a real SAM would compute a MAC there.
			byte[] transaction = new byte[11];
			System.arraycopy(data, 0, transaction, 4, 7);
			return reply(0x9000, transaction);
		case 0x7A: // verify authentication
		case 0x7C: // verify inquire account
		case 0x70: // verify debit certificate
			return reply(0x9000);
		default:
			return reply(0x6D00);
		}
	}
}
