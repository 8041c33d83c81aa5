/*
 * Thin BaseNode subclass whose constructors all delegate to the superclass; the byte-array form
 * wraps the bytes in a DataInputStream so they are read like any other stream.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class DeserializedNode extends BaseNode {

  public DeserializedNode(NodeType type) {
    super(type);
  }

  public DeserializedNode(DeserializedNode node) {
    super(node);
  }

  public DeserializedNode(DataInputStream in, ItemReader reader) throws IOException {
    super(in, reader);
  }

  public DeserializedNode(byte[] serialized, ItemReader reader) throws IOException {
    this(new DataInputStream(
      new ByteArrayInputStream(serialized)), reader);
  }
}
