// Stand-in for the smart card devices (see README): not part of the program.
package standin;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

/**
 * Stand-in for a PC/SC reader that always holds one chip: a connection passes each command APDU
 * on the basic channel to answer, and disconnecting resets the chip.
 */
abstract class StandInReader extends CardTerminal {

	private final String name;
	private final byte[] atr;
	private int pinTries = 3;
	private static final SecureRandom RANDOM = new SecureRandom();

	StandInReader(String name, byte[] atr) {
		this.name = name;
		this.atr = atr;
	}

	/**
	 * The chip's response to one command APDU.
	 */
	abstract ResponseAPDU answer(CommandAPDU command);

	/**
	 * Ends the chip's session, as a card reset does.
	 */
	abstract void reset();

	static ResponseAPDU reply(int statusWord, byte... data) {
		byte[] response = new byte[data.length + 2];
		System.arraycopy(data, 0, response, 0, data.length);
		response[data.length] = (byte) (statusWord >> 8);
		response[data.length + 1] = (byte) statusWord;
		return new ResponseAPDU(response);
	}

	static byte[] randomBytes(int length) {
		byte[] bytes = new byte[length];
		RANDOM.nextBytes(bytes);
		return bytes;
	}

	/**
	 * Checks a submitted PIN: 63 Cx (x tries left) when wrong, 69 83 once no tries are left.
	 */
	ResponseAPDU checkPin(byte[] submitted, byte[] pin) {
		if (pinTries == 0)
			return reply(0x6983);
		boolean right = Arrays.equals(submitted, pin);
		pinTries = right ? 3 : pinTries - 1;
		return reply(right ? 0x9000 : 0x63C0 | pinTries);
	}

	public String getName() {
		return name;
	}

	public boolean isCardPresent() {
		return true;
	}

	public boolean waitForCardPresent(long timeout) {
		return true;
	}

	/**
	 * Returns false at once, where javax.smartcardio waits up to the timeout for the card to be
	 * removed.
	 */
	public boolean waitForCardAbsent(long timeout) {
		return false;
	}

	public Card connect(String protocol) {
		return new Card() {
			private final Card card = this;
			private final CardChannel channel = new CardChannel() {
				public Card getCard() {
					return card;
				}

				public int getChannelNumber() {
					return 0;
				}

				public ResponseAPDU transmit(CommandAPDU command) {
					synchronized (StandInReader.this) {
						return answer(command);
					}
				}

				public int transmit(ByteBuffer command, ByteBuffer response) {
					throw new UnsupportedOperationException();
				}

				public void close() {
					throw new IllegalStateException("The basic channel cannot be closed");
				}
			};

			public ATR getATR() {
				return new ATR(atr);
			}

			public String getProtocol() {
				return "T=0";
			}

			public CardChannel getBasicChannel() {
				return channel;
			}

			public CardChannel openLogicalChannel() throws CardException {
				throw new CardException("Logical channels are not supported");
			}

			// Does nothing, where javax.smartcardio gives this connection exclusive access to the
			// card until endExclusive.
			public void beginExclusive() {
			}

			public void endExclusive() {
			}

			public byte[] transmitControlCommand(int controlCode, byte[] command) throws CardException {
				throw new CardException("Control commands are not supported");
			}

			// The chip is always reset, even with resetCard false, whereas javax.smartcardio
			// leaves the card unreset in that case.
			public void disconnect(boolean resetCard) {
				synchronized (StandInReader.this) {
					reset();
				}
			}
		};
	}
}
