package unnamed;

import java.io.DataInput;
import java.io.IOException;

/**
 * Reads one User from the stream; FolderItem passes its connection here.
 */
public interface ItemReader {
    User readName(DataInput in) throws IOException;
}
