/*
 * Maps the PC/SC error names found in a CardException's cause to short texts for the user, falling
 * back to the exception's own message.
 */
package Pcsc;

import javax.smartcardio.CardException;

/**
 * Readable messages for the PC/SC errors that javax.smartcardio reports.
 */
public class PcscProvider {

	/**
	 * Each row pairs the name searched for with the text shown. The first matching row wins.
	 */
	private static final String[][] MESSAGES = {
		{ "SCARD_E_NO_SERVICE", "The smart card service is not running." },
		{ "SCARD_E_NO_READERS_AVAILABLE", "No smart card reader is available." },
		{ "SCARD_E_READER_UNAVAILABLE", "The reader is not available." },
		{ "SCARD_E_NO_SMARTCARD", "No card is in the reader." },
		{ "SCARD_W_REMOVED_CARD", "The card has been removed." },
		{ "SCARD_E_SHARING_VIOLATION", "The card is in use by another program." },
	};

	/**
	 * The message for the PC/SC error code that the exception's cause names (the JDK's provider
	 * puts it there), else the exception's own message.
	 */
	public static String getScardErrorMessage(CardException exception) {
		Throwable cause = exception.getCause();
		if (cause != null && cause.getMessage() != null) {
			for (String[] message : MESSAGES) {
				// A substring match: a cause message containing SCARD_E_NO_SMARTCARD gives "No
				// card is in the reader. (SCARD_E_NO_SMARTCARD)".
				if (cause.getMessage().contains(message[0]))
					return message[1] + " (" + message[0] + ")";
			}
		}
		return exception.getMessage();
	}
}
