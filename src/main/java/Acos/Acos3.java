/*
 * Wraps the ACOS3 card's commands over Chip.send: each method builds one class-80 APDU from its
 * arguments and returns the card's response data, which is empty when Le is 0. The enums hold the
 * fixed bytes that go into the APDU: the file ID FF 00 for selectFile and the P1 0x06 for
 * submitCode. Nothing is kept here between calls. The tests drive the methods in the order
 * startSession, authenticate, submitCode, then changePin or the account commands.
 */
package Acos;

import javax.smartcardio.CardException;

import Pcsc.PcscReader;

/**
 * The ACOS3 card's commands. Each sends one APDU and returns the response data.
 */
public class Acos3 extends Chip {

	public enum INTERNAL_FILE {
		MCUID_FILE(new byte[] { (byte) 0xFF, 0x00 });

		private final byte[] fileId;

		INTERNAL_FILE(byte[] fileId) {
			this.fileId = fileId;
		}
	}

	public enum CODE_TYPE {
		PIN(0x06);

		private final int codeNumber;

		CODE_TYPE(int codeNumber) {
			this.codeNumber = codeNumber;
		}
	}

	public Acos3(PcscReader reader) {
		super(reader);
	}

	public void selectFile(INTERNAL_FILE file) throws CardException {
		send(0x80, 0xA4, 0x00, 0x00, file.fileId, 0);
	}

	public byte[] readRecord(byte record, byte offset, byte length) throws CardException {
		// Masking with 0xFF turns a length byte such as (byte) 0x80 into Ne 128. Without it the
		// value would be -128, and CommandAPDU rejects a negative Ne.
		return send(0x80, 0xB2, record, offset, null, length & 0xFF);
	}

	/**
	 * Returns the card's 8 random bytes for the session.
	 */
	public byte[] startSession() throws CardException {
		return send(0x80, 0x84, 0x00, 0x00, null, 8);
	}

	/**
	 * Sends the terminal's 16 bytes and returns the card's 8-byte answer.
	 */
	public byte[] authenticate(byte[] first, byte[] second) throws CardException {
		// The data is first followed by second, 16 bytes in all, in the order that
		// Acos6.prepareAuthentication returns them.
		return send(0x80, 0x82, 0x00, 0x00, join(first, second), 8);
	}

	public void submitCode(CODE_TYPE codeType, byte[] code) throws CardException {
		send(0x80, 0x20, codeType.codeNumber, 0x00, code, 0);
	}

	public void changePin(byte[] newPin) throws CardException {
		send(0x80, 0x24, 0x00, 0x00, newPin, 0);
	}

	/**
	 * Returns the 25 account bytes: MAC 4, transaction type 1, balance 3, ATREF 6, maximum
	 * balance 3, credit TTREF 4, debit TTREF 4.
	 */
	public byte[] inquireAccount(byte keyNo, byte[] reference) throws CardException {
		return send(0x80, 0xE4, keyNo, 0x00, reference, 25);
	}

	public void credit(byte[] mac, byte[] amount, byte[] ttref) throws CardException {
		send(0x80, 0xE2, 0x00, 0x00, join(mac, amount, ttref), 0);
	}

	/**
	 * Returns the 4-byte debit certificate when option is 01, else nothing.
	 */
	public byte[] debit(byte[] mac, byte[] amount, byte[] ttref, byte option) throws CardException {
		// Only option 0x01 asks for the 4 certificate bytes. Any other option sends Le 0, so the
		// returned array is empty.
		return send(0x80, 0xE6, option, 0x00, join(mac, amount, ttref), option == 0x01 ? 4 : 0);
	}
}
