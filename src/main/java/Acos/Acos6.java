/*
 * Wraps the ACOS6 SAM's commands over Chip.send, one APDU per method, and returns the SAM's
 * response data. The enums carry bits that are OR-ed into P1 or P2. The methods pair with Acos3's:
 * verify unlocks the SAM, and loadDiversifyKey derives keys from the card's bytes.
 * prepareAuthentication turns Acos3.startSession's random into Acos3.authenticate's input, and
 * verifyAuthentication checks the card's answer. encrypt and decrypt cipher data such as PINs. The
 * account methods check Acos3.inquireAccount's answer or build the data that Acos3.credit and
 * debit send.
 */
package Acos;

import javax.smartcardio.CardException;

import Pcsc.PcscReader;

/**
 * The ACOS6 SAM's commands. Each sends one APDU and returns the response data. Where a flag
 * chooses the cipher, bit 0 set is single DES and clear is 3DES.
 */
public class Acos6 extends Chip {

	public enum DIVERSIFY_KEY_OPERATION {
		/**
		 * Each value is the whole P1 of loadDiversifyKey, so only one operation goes into a
		 * command.
		 */
		CARD_KEY(0x01), TERMINAL_KEY(0x02), ACCOUNT_KEY(0x04);

		private final int bits;

		DIVERSIFY_KEY_OPERATION(int bits) {
			this.bits = bits;
		}
	}

	public enum PIN_KEY_SCOPE {
		LOCAL(0x80);

		private final int bits;

		PIN_KEY_SCOPE(int bits) {
			this.bits = bits;
		}
	}

	public enum PREPARE_AUTHENTICATION_ENCRYPTION {
		SINGLE_DES(0x01), TRIPLE_DES(0x00);

		private final int bits;

		PREPARE_AUTHENTICATION_ENCRYPTION(int bits) {
			this.bits = bits;
		}
	}

	public enum PREPARE_AUTHENTICATION_CLIENT_CARD {
		VERIFY_ACOS3_6_7_10_AUTH_RETURN(0x02);

		private final int bits;

		PREPARE_AUTHENTICATION_CLIENT_CARD(int bits) {
			this.bits = bits;
		}
	}

	public enum VERIFY_ENCRYPTION {
		TRIPLE_DES(0x00);

		private final int bits;

		VERIFY_ENCRYPTION(int bits) {
			this.bits = bits;
		}
	}

	public enum VERIFY_CLIENT_CARD {
		ACOS(0x02);

		private final int bits;

		VERIFY_CLIENT_CARD(int bits) {
			this.bits = bits;
		}
	}

	public Acos6(PcscReader reader) {
		super(reader);
	}

	public void selectFile(byte[] fileId) throws CardException {
		// Class 00 here, while Acos3.selectFile sends class 80.
		send(0x00, 0xA4, 0x00, 0x00, fileId, 0);
	}

	public void verify(byte pinId, byte[] pin) throws CardException {
		send(0x00, 0x20, 0x00, pinId, pin, 0);
	}

	/**
	 * Loads the key keyId diversified with the card's 8 bytes.
	 */
	public void loadDiversifyKey(DIVERSIFY_KEY_OPERATION operation, PIN_KEY_SCOPE scope, byte keyId, byte[] data) throws CardException {
		// P2 ORs the scope bit with keyId. For example, LOCAL with key 0x03 gives P2 0x83, and a
		// keyId with bit 0x80 set is indistinguishable from LOCAL.
		send(0x80, 0x72, operation.bits, scope.bits | keyId, data, 0);
	}

	/**
	 * Takes the card's 8 random bytes and returns 16: the 8 that the card's Authenticate takes
	 * first, then the other 8.
	 */
	public byte[] prepareAuthentication(PREPARE_AUTHENTICATION_ENCRYPTION encryption, PREPARE_AUTHENTICATION_CLIENT_CARD clientCard, byte[] cardRandom) throws CardException {
		// P1 is the OR of both enums: SINGLE_DES with VERIFY_ACOS3_6_7_10_AUTH_RETURN gives 0x03,
		// and TRIPLE_DES with it gives 0x02. Le 16 asks for both 8-byte halves at once.
		return send(0x80, 0x78, encryption.bits | clientCard.bits, 0x00, cardRandom, 16);
	}

	public void verifyAuthentication(VERIFY_ENCRYPTION encryption, VERIFY_CLIENT_CARD clientCard, byte[] cardAnswer) throws CardException {
		// Le 0, so a wrong answer from the card shows only as the CardException from send.
		send(0x80, 0x7A, encryption.bits | clientCard.bits, 0x00, cardAnswer, 0);
	}

	public byte[] encrypt(byte flag, byte[] data) throws CardException {
		// Le equals the input length because the ciphered result is as long as the input: 8 bytes
		// in, 8 out. The flag follows the class rule, so 0x00 is 3DES and 0x01 is single DES.
		return send(0x80, 0x74, flag, 0x00, data, data.length);
	}

	public byte[] decrypt(byte flag, byte[] data) throws CardException {
		return send(0x80, 0x76, flag, 0x00, data, data.length);
	}

	public void verifyInquireAccount(byte accountFlag, byte[] certificate) throws CardException {
		send(0x80, 0x7C, accountFlag, 0x00, certificate, 0);
	}

	/**
	 * Takes amount 3, TTREF 4 and ATREF 6, and returns for the card's command cardIns (E2
	 * credit, E6 debit) its data: MAC 4, amount 3, TTREF 4.
	 */
	public byte[] prepareAccountTransaction(byte accountFlag, byte[] data, byte cardIns) throws CardException {
		// cardIns & 0xFF keeps 0xE2 or 0xE6 positive in P2. Le 11 is MAC 4 + amount 3 + TTREF 4.
		return send(0x80, 0x7E, accountFlag, cardIns & 0xFF, data, 11);
	}

	public void verifyDebitCertificate(byte accountFlag, byte[] data) throws CardException {
		send(0x80, 0x70, accountFlag, 0x00, data, 0);
	}
}
