/*
 * Holds one card connection. listTerminals caches the reader list, and connect opens the card at
 * an index into that cache. transmit sends APDUs on the basic channel and reports each command and
 * response to the ReaderEvent. disconnect resets the card and drops it. The order of calls matters
 * because each step uses a field that only an earlier call sets: listTerminals before connect,
 * connect before getAtr or transmit, and setEventHandler before transmit. isConnectionActive
 * reports whether a card is held.
 */
package Pcsc;

import java.util.List;

import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.TerminalFactory;

/**
 * One PC/SC reader connection over javax.smartcardio, through the JVM's default terminal factory.
 */
public class PcscReader {

	private ReaderEvent eventHandler;
	private List<CardTerminal> terminals;
	private Card card;

	public void setEventHandler(ReaderEvent eventHandler) {
		this.eventHandler = eventHandler;
	}

	public ReaderEvent getEventHandler() {
		return eventHandler;
	}

	/**
	 * Lists the readers; connect takes an index into this list.
	 */
	public String[] listTerminals() throws CardException {
		// The default factory follows the JVM's settings, which is how the tests' readers are
		// chosen.
		terminals = TerminalFactory.getDefault().terminals().list();
		String[] names = new String[terminals.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = terminals.get(i).getName();
		return names;
	}

	/**
	 * Connects to the card in the reader at index of the last listTerminals; "*" takes any
	 * protocol.
	 */
	public void connect(int index, String protocol) throws CardException {
		// The index must be valid for the list from the last listTerminals call, or get throws
		// IndexOutOfBoundsException.
		card = terminals.get(index).connect(protocol);
	}

	/**
	 * Ends the connection and resets the card.
	 */
	public void disconnect() throws CardException {
		card.disconnect(true);
		// Clearing the card makes isConnectionActive false after Reset.
		card = null;
	}

	public boolean isConnectionActive() {
		return card != null;
	}

	public byte[] getAtr() {
		return card.getATR().getBytes();
	}

	/**
	 * Sends one command APDU on the card's basic channel and returns the response, data and
	 * status word. Both are handed to the event handler's listeners.
	 */
	public byte[] transmit(byte[] command) throws CardException {
		// The command is reported before sending, so a log shows it even when transmit throws. The
		// response is reported only once it has arrived.
		eventHandler.sendCommandData(command);
		byte[] response = card.getBasicChannel().transmit(new CommandAPDU(command)).getBytes();
		eventHandler.receiveCommandData(response);
		return response;
	}
}
