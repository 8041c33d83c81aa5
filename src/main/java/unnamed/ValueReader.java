package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads one NameValidator from a stream; readNode gives it to each summary constructor.
 */
public interface ValueReader {
    NameValidator readValue(DataInputStream in) throws IOException;
}
