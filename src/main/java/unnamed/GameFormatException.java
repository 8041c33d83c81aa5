/*
 * Unchecked exception that carries only a message.
 */
package unnamed;

public class GameFormatException extends RuntimeException {
    public GameFormatException(String message) {
        super(message);
    }
}
