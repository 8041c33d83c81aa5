package unnamed;

/**
 * Unchecked, so parsing code can throw it without declaring it.
 */
public class VoiceFormatException extends RuntimeException {
    public VoiceFormatException(String message) {
        super(message);
    }
}
