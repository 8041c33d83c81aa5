/*
 * readMessages reads one type byte at a time, has PacketReader parse the message that follows, and
 * sends each result under code 130 until no bytes remain available.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class MessagePacket extends Packet {
    public MessagePacket(Connection conn, int bufSize, long timeout,
      PacketSink summary) {
        super(conn, bufSize, timeout, summary);
    }

    public void readMessages(DataInputStream dataIn) throws IOException {
        while (dataIn.available() > 0) {
            byte type = dataIn.readByte();
            send(130,
                PacketReader.read(dataIn, type, 0));
        }
    }
}
