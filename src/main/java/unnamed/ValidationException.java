package unnamed;

/** A value that breaks a field's rules; the message tells the user why. */
public class ValidationException extends Exception {
	/**
	 * Only the message is kept; it is what the user is shown.
	 */
	public ValidationException(String message) {
		super(message);
	}
}
