/*
 * Fans each APDU out to the registered TransmitApduHandler listeners. Only PcscReader calls the
 * package-private send and receive methods, and each listener gets the raw bytes wrapped in a
 * TransmitApduEventArg that it can format as hex.
 */
package Pcsc;

import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

/**
 * Hands each APDU that a PcscReader sends, and each response it receives, to every listener.
 */
public class ReaderEvent {

	/**
	 * Implemented by whoever logs the APDUs, such as the window.
	 */
	public interface TransmitApduHandler {
		void onSendCommand(TransmitApduEventArg arg);

		void onReceiveCommand(TransmitApduEventArg arg);
	}

	/**
	 * The bytes of one command or response APDU.
	 */
	public static class TransmitApduEventArg {
		private final byte[] data;

		public TransmitApduEventArg(byte[] data) {
			this.data = data;
		}

		/**
		 * The bytes in upper-case hex, separated by spaces when spaced is true.
		 */
		public String getAsString(boolean spaced) {
			// For example, 80 84 00 00 08 when spaced, and 8084000008 otherwise.
			return (spaced ? HexFormat.ofDelimiter(" ") : HexFormat.of()).withUpperCase().formatHex(data);
		}
	}

	/**
	 * Listeners are called in the order they were added. The list never shrinks, so a listener
	 * added twice sees each APDU twice.
	 */
	private final List<TransmitApduHandler> listeners = new ArrayList<TransmitApduHandler>();

	public void addEventListener(TransmitApduHandler listener) {
		listeners.add(listener);
	}

	void sendCommandData(byte[] command) {
		for (TransmitApduHandler listener : listeners)
			listener.onSendCommand(new TransmitApduEventArg(command));
	}

	void receiveCommandData(byte[] response) {
		for (TransmitApduHandler listener : listeners)
			listener.onReceiveCommand(new TransmitApduEventArg(response));
	}
}
