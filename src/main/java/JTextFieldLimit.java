/*
 * A PlainDocument that enforces a length limit, and optionally upper case, on each insertion.
 */
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field document that refuses any input that would make it longer than limit characters.
 */
public class JTextFieldLimit extends PlainDocument {

	private static final long serialVersionUID = 1L;
	private final int limit;
	private final boolean upperCase;

	/**
	 * When upperCase is true, typed letters are stored in upper case.
	 */
	public JTextFieldLimit(int limit, boolean upperCase) {
		this.limit = limit;
		this.upperCase = upperCase;
	}

	public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
		// An insertion that would pass the limit is dropped whole, not cut. With 14 characters and
		// a limit of 16, a 3-character paste inserts nothing. A null text is ignored.
		if (text == null || getLength() + text.length() > limit)
			return;
		super.insertString(offset, upperCase ? text.toUpperCase() : text, attributes);
	}
}
