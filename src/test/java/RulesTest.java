/*
 * Unit checks on the classes below the window: Helper's conversions, CardSelector's walk through
 * the ATR, Chip's status-word messages, PcscProvider's texts and JTextFieldLimit's limit. Only
 * statusWordOtherThan9000RaisesItsMeaning needs a reader. It uses the first one whose name
 * contains PICC.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HexFormat;

import javax.smartcardio.CardException;

import org.junit.jupiter.api.Test;

import Acos.Acos3;
import Acos.Acos6;
import AcsCommon.Helper;
import Pcsc.CardSelector;
import Pcsc.PcscProvider;
import Pcsc.PcscReader;
import Pcsc.ReaderEvent;

/**
 * The rules that the window's jobs rest on.
 */
class RulesTest {

	@Test
	void helperConvertsHexAndThreeByteValues() {
		// Lower-case hex is accepted: 7f parses as 0x7F.
		assertArrayEquals(new byte[] { 0x00, (byte) 0xFF, 0x7F, (byte) 0x80 }, Helper.getBytes("00FF7f80"));
		// Five hex digits is an odd length, so parsing throws.
		assertThrows(IllegalArgumentException.class, () -> Helper.getBytes("12345"));
		assertEquals(0, Helper.byteToInt(new byte[3]));
		// 1 × 65536 + 1 × 256 + 1 = 65793.
		assertEquals(65793, Helper.byteToInt(new byte[] { 1, 1, 1 }));
		assertEquals(16777215, Helper.byteToInt(new byte[] { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF }));
	}

	@Test
	void cardSelectorReadsTheHistoricalBytesBehindEveryInterfaceByte() {
		// The selector's reader is never connected; only the given ATRs are read. In the second
		// ATR, T0 8F leads to TD1 80 and then TD2 01, so the historical bytes start at position 4
		// with 80 4F, which is not 41 01.
		CardSelector selector = new CardSelector(new PcscReader());
		// An ACOS3 card's ATR as a contactless reader builds it, with two TD bytes.
		assertEquals("ACOS3", selector.getCardNameOnRid(HexFormat.of().parseHex("3B8E8001410138000000000000000001900039")));
		// A storage card's ATR, with the PC/SC RID in its historical bytes.
		assertEquals("Unknown", selector.getCardNameOnRid(HexFormat.of().parseHex("3B8F8001804F0CA000000306030001000000006A")));
	}

	@Test
	void statusWordOtherThan9000RaisesItsMeaning() throws Exception {
		PcscReader reader = new PcscReader();
		reader.setEventHandler(new ReaderEvent());
		String[] readers = reader.listTerminals();
		int picc = 0;
		// Moves to the first reader whose name contains PICC.
		while (!readers[picc].contains("PICC"))
			picc++;
		reader.connect(picc, "*");
		try {
			Acos3 acos3 = new Acos3(reader);
			// The session is started but no PIN is submitted, so Change PIN is refused with 69 82.
			acos3.startSession();
			CardException refused = assertThrows(CardException.class, () -> acos3.changePin(new byte[8]));
			assertEquals("Status word 69 82: security status not satisfied", refused.getMessage());
			// Sends an ACOS6 command to the card, which does not know INS 7C and answers 6D 00.
			CardException unknown = assertThrows(CardException.class, () -> new Acos6(reader).verifyInquireAccount((byte) 0x02, new byte[29]));
			assertEquals("Status word 6D 00: command unknown", unknown.getMessage());
		} finally {
			// Disconnecting resets the card even when an assertion failed, so this session does
			// not carry into other tests.
			reader.disconnect();
		}
	}

	@Test
	void pcscErrorCodesGetReadableMessages() {
		CardException noCard = new CardException("connect() failed", new Exception("SCARD_E_NO_SMARTCARD"));
		assertEquals("No card is in the reader. (SCARD_E_NO_SMARTCARD)", PcscProvider.getScardErrorMessage(noCard));
		// Without a cause, the exception's own message comes back unchanged.
		assertEquals("list() failed", PcscProvider.getScardErrorMessage(new CardException("list() failed")));
	}

	@Test
	void textFieldLimitRefusesTheSeventeenthCharacter() throws Exception {
		JTextFieldLimit document = new JTextFieldLimit(16, false);
		document.insertString(0, "1122334455667788", null);
		// The 17th character is dropped, and the 16 already stored stay as they are.
		document.insertString(16, "9", null);
		assertEquals("1122334455667788", document.getText(0, document.getLength()));
	}
}
