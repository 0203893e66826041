/*
 * Drives the ACOS6SAMSampleUsage window through its components. It reads the window's private
 * fields by reflection and clicks buttons found by their text. Each test builds and shows a new
 * window on the event thread and quits it afterwards. The chips keep their PINs, balance and PIN
 * tries across tests, so a test that changes the PIN puts it back, and the amount tests work from
 * the balance they first read. The helpers build the usual sequence, each asserting that no dialog
 * opened: connect is Initialize then Connect, authenticate adds the SAM PIN and Mutual
 * Authentication, and submitPin adds the card PIN.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import Pcsc.PcscReader;

/**
 * One test a job of the window, on the stand-in readers that surefire's JVM options choose. The
 * stand-in keeps its card for the JVM, so a test reads the balance before it acts.
 */
class ACOS6SAMSampleUsageTest {

	/**
	 * These PINs must be the ones the chips hold. A wrong try here is always followed by a right
	 * one, which restores the tries. That is why mutualAuthenticationVerifiesTheSamPin expects "2
	 * tries left" after a single miss.
	 */
	private static final String SAM_PIN = "1122334455667788";
	private static final String CARD_PIN = "1234567812345678";
	private static final String SUBMIT_PIN = "Submit PIN (ciphered)";
	private static final String CHANGE_PIN = "Change PIN (ciphered)";

	private ACOS6SAMSampleUsage window;
	private JFrame frame;

	@BeforeEach
	void start() throws Exception {
		// Swing components are built on the event thread, and invokeAndWait ensures that window is
		// set before get reads its frame.
		EventQueue.invokeAndWait(() -> window = new ACOS6SAMSampleUsage());
		frame = get("frame");
		EventQueue.invokeAndWait(() -> frame.setVisible(true));
	}

	@AfterEach
	void quit() throws Exception {
		// After a test has clicked Quit, the frame is no longer displayable, so Quit is not
		// clicked a second time.
		if (frame.isDisplayable())
			click("Quit");
	}

	@Test
	void startShowsProgramReadyWithOnlyInitializeEnabled() throws Exception {
		// trim drops the line end after the start-up message.
		assertEquals("Program Ready", log().trim());
		assertTrue(find("Initialize").isEnabled());
		for (String text : new String[] { "Connect", "Mutual Authentication", SUBMIT_PIN, CHANGE_PIN })
			assertFalse(find(text).isEnabled(), text);
	}

	@Test
	void initializeListsTheReadersAndPicksSamAndPicc() throws Exception {
		// A null result means Initialize opened no dialog.
		assertNull(click("Initialize"));
		JComboBox<String> sam = get("comboBoxSAMCardReader");
		JComboBox<String> picc = get("comboBoxACOSCardReader");
		assertEquals(2, sam.getItemCount());
		assertEquals(2, picc.getItemCount());
		assertTrue(((String) sam.getSelectedItem()).contains("SAM"));
		assertTrue(((String) picc.getSelectedItem()).contains("PICC"));
		assertTrue(find("Connect").isEnabled());

		// Replaces the window's PICC reader with one that lists two names containing neither SAM
		// nor PICC. A second Initialize must then fall back to index 1 for the SAM box and index 0
		// for the PICC box.
		Field field = ACOS6SAMSampleUsage.class.getDeclaredField("piccControl");
		field.setAccessible(true);
		field.set(window, new PcscReader() {
			public String[] listTerminals() {
				return new String[] { "Contactless Reader 0", "Contactless Reader 1" };
			}
		});
		assertNull(click("Initialize"));
		assertEquals(1, sam.getSelectedIndex());
		assertEquals(0, picc.getSelectedIndex());
	}

	@Test
	void connectAcceptsOnlyAnAcos3Card() throws Exception {
		click("Initialize");
		JComboBox<String> sam = get("comboBoxSAMCardReader");
		JComboBox<String> picc = get("comboBoxACOSCardReader");
		int piccIndex = picc.getSelectedIndex();
		// Pointing the PICC box at the SAM reader makes Connect read the SAM's ATR, which
		// CardSelector does not name ACOS3.
		EventQueue.invokeAndWait(() -> picc.setSelectedIndex(sam.getSelectedIndex()));
		assertTrue(click("Connect").startsWith("Card not supported"));
		assertFalse(find("Mutual Authentication").isEnabled());

		EventQueue.invokeAndWait(() -> picc.setSelectedIndex(piccIndex));
		assertNull(click("Connect"));
		assertTrue(log().contains("Chip Type: ACOS3"));
		assertTrue(find("Mutual Authentication").isEnabled());
	}

	@Test
	void mutualAuthenticationVerifiesTheSamPin() throws Exception {
		connect();
		assertEquals("Please key-in numeric value for SAM Global PIN", click("Mutual Authentication"));
		// GG is not hex, so this 16-character entry gets the same message as the empty field,
		// before any APDU is sent.
		type("textFieldSamGlobalPin", "11223344556677GG");
		assertEquals("Please key-in numeric value for SAM Global PIN", click("Mutual Authentication"));
		type("textFieldSamGlobalPin", "0000000000000000");
		// The wrong PIN reaches the SAM, and Chip's message for its 63 C2 status comes back in the
		// dialog: one try used of three.
		assertTrue(click("Mutual Authentication").contains("63 C2: wrong PIN, 2 tries left"));
		assertFalse(find(SUBMIT_PIN).isEnabled());

		type("textFieldSamGlobalPin", SAM_PIN);
		assertNull(click("Mutual Authentication"));
		assertTrue(find(SUBMIT_PIN).isEnabled());
	}

	@Test
	void submitPinUnderTripleDesOpensChangePinAndTheAccountTab() throws Exception {
		click("3DES");
		authenticate();
		type("textFieldAcosCardPin", "0000000000000000");
		assertTrue(click(SUBMIT_PIN).contains("wrong PIN"));
		assertFalse(find(CHANGE_PIN).isEnabled());

		type("textFieldAcosCardPin", CARD_PIN);
		assertNull(click(SUBMIT_PIN));
		// << marks a sent APDU. This one is the SAM's Encrypt (74) with P1 00, which is 3DES by
		// the flag rule, applied to the 8 bytes of CARD_PIN.
		assertTrue(log().contains("<< 80 74 00 00 08 12 34 56 78 12 34 56 78"));
		assertTrue(find(CHANGE_PIN).isEnabled());
		assertTrue(find("Inquire Balance").isEnabled());
		// Credit stays disabled until Inquire Balance has run (see
		// inquireBalanceShowsTheBalanceAndItsMaximum).
		assertFalse(find("Credit").isEnabled());
	}

	@Test
	void changePinMakesTheNewPinTheOneSubmitPinTakes() throws Exception {
		submitPin();
		String newPin = "8877665544332211";
		type("textFieldAcosNewPin", newPin);
		assertNull(click(CHANGE_PIN));
		// Change PIN goes through the SAM's Decrypt (76) with P1 01, which is single DES by the
		// flag rule.
		assertTrue(log().contains("<< 80 76 01 00 08"));
		type("textFieldAcosCardPin", CARD_PIN);
		assertTrue(click(SUBMIT_PIN).contains("wrong PIN"));
		type("textFieldAcosCardPin", newPin);
		assertNull(click(SUBMIT_PIN));

		// Puts CARD_PIN back, since the card keeps the new PIN for later tests.
		type("textFieldAcosNewPin", CARD_PIN);
		assertNull(click(CHANGE_PIN));
	}

	@Test
	void inquireBalanceShowsTheBalanceAndItsMaximum() throws Exception {
		submitPin();
		int balance = inquire();
		assertEquals("50000", text("textFieldMaximumBalance"));
		// The balance has to lie between 0 and the maximum of 50000 that the field showed.
		assertTrue(balance >= 0 && balance <= 50000);
		assertTrue(find("Credit").isEnabled());
		assertTrue(find("Debit").isEnabled());
	}

	@Test
	void creditAddsTheAmountUpToTheMaximum() throws Exception {
		submitPin();
		int balance = inquire();
		type("textFieldCredit", "25");
		assertNull(click("Credit"));
		assertEquals(Integer.toString(balance + 25), text("textFieldInquireBalance"));
		// inquire reads the card again, so the field's new value is checked against the card
		// itself.
		assertEquals(balance + 25, inquire());

		// Clicking again without typing a new amount gives the missing-amount message.
		assertEquals("Please key-in numeric value for Amount.", click("Credit"));
		type("textFieldCredit", "0");
		assertTrue(click("Credit").startsWith("Please key-in valid Amount."));
		type("textFieldCredit", "abc");
		assertTrue(click("Credit").startsWith("Please key-in valid Amount."));
		// This is one more than the room left. From a balance of 1000, the first credit leaves
		// 1025, and 48976 more would make 50001. The card refuses with 6B 20 and the balance stays
		// the same.
		type("textFieldCredit", Integer.toString(50000 - balance - 25 + 1));
		assertTrue(click("Credit").contains("6B 20: amount refused"));
		assertEquals(balance + 25, inquire());
	}

	@Test
	void debitSubtractsTheAmountUpToTheBalance() throws Exception {
		submitPin();
		int balance = inquire();
		type("textFieldDebit", "5");
		assertNull(click("Debit"));
		assertEquals(Integer.toString(balance - 5), text("textFieldInquireBalance"));
		assertEquals(balance - 5, inquire());

		type("textFieldDebit", "abc");
		assertTrue(click("Debit").startsWith("Please key-in valid Amount."));
		// One more than the balance left. For example, 996 after debiting 5 from 1000.
		type("textFieldDebit", Integer.toString(balance - 5 + 1));
		assertTrue(click("Debit").contains("6B 20: amount refused"));
		assertEquals(balance - 5, inquire());
	}

	@Test
	void logClearResetAndQuit() throws Exception {
		authenticate();
		// Authentication starts with Start Session, 80 84 with Le 08. >> marks the responses.
		assertTrue(log().contains("<< 80 84 00 00 08"));
		assertTrue(log().contains(">> "));
		click("Clear");
		assertEquals("", log());

		click("Reset");
		assertEquals("Program Ready", log().trim());
		assertTrue(find("Initialize").isEnabled());
		assertFalse(find("Mutual Authentication").isEnabled());
		// Reset must disconnect both readers, which clears their card fields.
		assertFalse(this.<PcscReader>get("piccControl").isConnectionActive());
		assertFalse(this.<PcscReader>get("samControl").isConnectionActive());

		click("Quit");
		assertFalse(frame.isDisplayable());
	}

	private void connect() throws Exception {
		click("Initialize");
		assertNull(click("Connect"));
	}

	private void authenticate() throws Exception {
		connect();
		type("textFieldSamGlobalPin", SAM_PIN);
		assertNull(click("Mutual Authentication"));
	}

	private void submitPin() throws Exception {
		authenticate();
		type("textFieldAcosCardPin", CARD_PIN);
		assertNull(click(SUBMIT_PIN));
	}

	private int inquire() throws Exception {
		assertNull(click("Inquire Balance"));
		return Integer.parseInt(text("textFieldInquireBalance"));
	}

	@SuppressWarnings("unchecked")
	private <T> T get(String name) throws Exception {
		Field field = ACOS6SAMSampleUsage.class.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(window);
	}

	private String text(String name) throws Exception {
		return this.<JTextField>get(name).getText();
	}

	private void type(String name, String text) throws Exception {
		JTextField field = get(name);
		EventQueue.invokeAndWait(() -> field.setText(text));
	}

	private String log() throws Exception {
		return this.<JTextArea>get("textArea").getText();
	}

	private AbstractButton find(String text) {
		return find(frame.getContentPane(), text);
	}

	/**
	 * Searches depth first, and the first button whose text matches exactly wins. It returns null
	 * when none matches.
	 */
	private static AbstractButton find(Container container, String text) {
		for (Component component : container.getComponents()) {
			if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText()))
				return (AbstractButton) component;
			AbstractButton found = component instanceof Container ? find((Container) component, text) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Clicks the button on the event thread and waits for its handler; returns the message of
	 * the dialog that the handler opened, after closing it, or null when it opened none.
	 */
	private String click(String text) throws Exception {
		AbstractButton button = find(text);
		AtomicBoolean done = new AtomicBoolean();
		// Uses invokeLater rather than invokeAndWait: a modal dialog blocks the handler inside
		// doClick, so this thread must stay free to find and close the dialog.
		EventQueue.invokeLater(() -> {
			button.doClick(0);
			done.set(true);
		});
		String message = null;
		// Polls every 10 ms for at most 1000 rounds, about 10 s. Each showing JDialog is read and
		// disposed, which lets the handler go on. If several dialogs appear, the last message is
		// the one returned.
		for (int i = 0; !done.get(); i++) {
			assertTrue(i < 1000, "The handler of " + text + " did not end");
			for (Window dialog : Window.getWindows()) {
				if (dialog instanceof JDialog && dialog.isShowing()) {
					// Expects a JOptionPane dialog, whose content pane holds the option pane as
					// its first component.
					message = ((JOptionPane) ((JDialog) dialog).getContentPane().getComponent(0)).getMessage().toString();
					EventQueue.invokeAndWait(dialog::dispose);
				}
			}
			Thread.sleep(10);
		}
		return message;
	}
}
