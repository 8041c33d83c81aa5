/*
 * Reads one NameValidator from binary input.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;

public interface ItemReader {
    NameValidator readName(DataInput in) throws IOException;
}
