package unnamed;

/** The rules of a SteppedTextPanel: its stepped values and what its text may be. */
public interface FieldValidator {
	boolean canGoNext(SteppedTextPanel panel);

	boolean canGoPrevious(SteppedTextPanel panel);

	/**
	 * Each step gives the new text, or throws when the current text cannot be stepped.
	 */
	String nextValue(SteppedTextPanel panel) throws ValidationException;

	String previousValue(SteppedTextPanel panel) throws ValidationException;

	/** Throws when the panel's text is not a valid value. */
	void validate(SteppedTextPanel panel) throws ValidationException;
}
