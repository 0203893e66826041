// Stand-in for the smart card devices (see README): not part of the program.
package standin;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HexFormat;

import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

/**
 * Stand-in for a contactless (PICC) reader holding an ACOS3 card. For the JVM's life it keeps the
 * card's serial, PIN, balance, maximum balance, ATREF and TTREFs, and answers the commands that
 * Acos.Acos3 sends. It checks no key or MAC and does no cryptography.
 */
class StandInCard extends StandInReader {

	private final byte[] serial = HexFormat.of().parseHex("0102030405060708");
	private byte[] pin = HexFormat.of().parseHex("1234567812345678");
	private int balance = 1000;
	private final int maximumBalance = 50000;
	private final byte[] atref = new byte[6];
	private byte[] creditTtref = new byte[4];
	private byte[] debitTtref = new byte[4];
	private byte lastTransaction;
	private boolean fileSelected;
	private boolean authenticated;
	private boolean pinSubmitted;

	StandInCard() {
		super("Stand-in PICC Reader 0", HexFormat.of().parseHex("3BBE1100004101380000000000000000019000"));
	}

	void reset() {
		fileSelected = authenticated = pinSubmitted = false;
	}

	ResponseAPDU answer(CommandAPDU command) {
		byte[] data = command.getData();
		switch (command.getINS()) {
		case 0xA4: // select file: only the serial's file FF 00
			fileSelected = Arrays.equals(data, new byte[] { (byte) 0xFF, 0x00 });
			return reply(fileSelected ? 0x9000 : 0x6A82);
		case 0xB2: // read record: record 0 is the serial
			if (!fileSelected || command.getP1() != 0)
				return reply(0x6985);
			return reply(0x9000, Arrays.copyOfRange(serial, command.getP2(), command.getP2() + command.getNe()));
		case 0x84: // start session
			authenticated = pinSubmitted = false;
			return reply(0x9000, randomBytes(8));
		case 0x82: // authenticate: the terminal's random bytes come back
			authenticated = true;
			// Here any first 8 bytes are accepted, and the terminal's second 8 bytes come back
			// unciphered. A real ACOS3 card checks the first half and returns the second half
			// enciphered under its session key.
			return reply(0x9000, Arrays.copyOfRange(data, 8, 16));
		case 0x20: // submit code
			if (!authenticated)
				return reply(0x6982);
			ResponseAPDU submitted = checkPin(data, pin);
			pinSubmitted = submitted.getSW() == 0x9000;
			return submitted;
		case 0x24: // change PIN
			if (!pinSubmitted)
				return reply(0x6982);
			pin = data;
			return reply(0x9000);
		case 0xE4: // inquire account
			// This stub ignores the key number in P1 and the reference, and the MAC is always four
			// zero bytes. On a real ACOS3 card, the MAC is computed from them.
			return reply(0x9000, ByteBuffer.allocate(25).put(new byte[4]).put(lastTransaction).put(threeBytes(balance)).put(atref)
					.put(threeBytes(maximumBalance)).put(creditTtref).put(debitTtref).array());
		case 0xE2: // credit: MAC 4, amount 3, TTREF 4
			if (balance + amount(data) > maximumBalance)
				return reply(0x6B20);
			balance += amount(data);
			creditTtref = Arrays.copyOfRange(data, 7, 11);
			transacted(0x01);
			return reply(0x9000);
		case 0xE6: // debit: MAC 4, amount 3, TTREF 4; P1 01 asks for the debit certificate
			if (amount(data) > balance)
				return reply(0x6B20);
			balance -= amount(data);
			debitTtref = Arrays.copyOfRange(data, 7, 11);
			transacted(0x02);
			return command.getP1() == 0x01 ? reply(0x9000, new byte[4]) : reply(0x9000);
		default:
			return reply(0x6D00);
		}
	}

	private static int amount(byte[] data) {
		return ((data[4] & 0xFF) << 16) | ((data[5] & 0xFF) << 8) | (data[6] & 0xFF);
	}

	private static byte[] threeBytes(int value) {
		return new byte[] { (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}

	/**
	 * Records the transaction type and counts the ATREF up.
	 */
	private void transacted(int type) {
		lastTransaction = (byte) type;
		for (int i = atref.length - 1; i >= 0 && ++atref[i] == 0; i--)
			;
	}
}
