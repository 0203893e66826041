// Stand-in for the smart card devices (see README): not part of the program.
package standin;

import java.security.Provider;
import java.util.Arrays;
import java.util.List;

import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactorySpi;

/**
 * Stand-in for PC/SC: a javax.smartcardio provider whose TerminalFactory of type "StandIn" holds,
 * for the JVM's life, a PICC reader with the card stand-in and a SAM reader with the SAM
 * stand-in. It is chosen by JVM options only (standin.security and pom.xml).
 */
public class StandInProvider extends Provider {

	private static final long serialVersionUID = 1L;

	public StandInProvider() {
		super("StandIn", "1.0", "Stand-in PC/SC readers with an ACOS3 card and an ACOS6 SAM");
		put("TerminalFactory.StandIn", Factory.class.getName());
	}

	public static class Factory extends TerminalFactorySpi {

		private static final List<CardTerminal> READERS = Arrays.<CardTerminal>asList(new StandInCard(), new StandInSam());

		public Factory(Object parameter) {
		}

		protected CardTerminals engineTerminals() {
			return new CardTerminals() {
				// The state argument is ignored and both readers are always listed.
				// javax.smartcardio filters the list by card state.
				public List<CardTerminal> list(State state) {
					return READERS;
				}

				// Returns false at once, where javax.smartcardio waits up to the timeout for a
				// card change.
				public boolean waitForChange(long timeout) {
					return false;
				}
			};
		}
	}
}
