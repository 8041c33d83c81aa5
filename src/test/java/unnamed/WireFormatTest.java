/*
 * Runs a GameContext session over a Connection whose input is a prepared byte stream from the
 * server side and whose output is captured. The tests then check the bytes the session sent and
 * the events it raised. Input arrives at most three bytes per read, so each frame is read in
 * pieces. run collects kind and detail pairs from the session's listeners until the pair for kind
 * 87 arrives, or until ten seconds pass with no event.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The session over a connection whose server side is a prepared byte stream. */
class WireFormatTest {
    /** Returns at most three bytes a read, so frames arrive in pieces. */
    static class Trickle extends ByteArrayInputStream {
        Trickle(byte[] bytes) { super(bytes); }
        /**
         * Only the array read is capped; it stays synchronized like ByteArrayInputStream's own.
         */
        public synchronized int read(byte[] b, int off, int len) { return super.read(b, off, Math.min(len, 3)); }
    }

    static class StreamConnection extends Connection {
        final InputStream in;
        /**
         * Everything the session writes is kept here for the test to parse.
         */
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamConnection(byte[] fromServer) { in = new Trickle(fromServer); }
        public String connect() { return null; }
        public void disconnect() {}
        public InputStream getInputStream() { return in; }
        public OutputStream getOutputStream() { return out; }
    }

    static void frame(ByteArrayOutputStream to, PacketWriter p) {
        // finish comes before getData and size, and only the first size bytes of the buffer are
        // copied.
        p.finish();
        to.write(p.getData(), 0, p.size());
    }

    /** Runs a session over the server's bytes; returns the kinds and details of its events up to 87. */
    static List<Object> run(StreamConnection conn, String password) throws InterruptedException {
        // With capacity 20, add throws once the queue is full, well above the six items the
        // longest test expects.
        BlockingQueue<Object> events = new ArrayBlockingQueue<>(20);
        // The name, the password, the short 1 and the long 7 appear again in the login frame the
        // first test reads back.
        GameContext session = new GameContext("alice", password, (short) 1, 7L, new MessageQueue(), conn);
        session.getListeners().addListener(e -> {
            // Kind and detail go in as two items; String.valueOf turns a null detail into the text
            // null.
            events.add(e.kind);
            events.add(String.valueOf(e.detail));
        });
        session.start();
        List<Object> seen = new ArrayList<>();
        // Stops once the item before the last is 87, that is after kind 87 and its detail; for the
        // close test the list ends with 87, Bye.
        while (seen.size() < 2 || !seen.get(seen.size() - 2).equals(87)) {
            // A null after ten seconds means no more events, and what was seen so far is returned.
            Object o = events.poll(10, TimeUnit.SECONDS);
            if (o == null)
                break;
            seen.add(o);
        }
        return seen;
    }

    @Test
    void loginFrameReadsBackAsWritten() throws Exception {
        // With no server bytes, the session writes its login and then reaches the end of input.
        StreamConnection conn = new StreamConnection(new byte[0]);
        run(conn, "secret");
        DataInputStream sent = new DataInputStream(new ByteArrayInputStream(conn.out.toByteArray()));
        PacketReader login = PacketReader.readFrame(sent);
        assertEquals(GameContext.LOGIN, login.type);
        assertEquals(0, login.channel);
        DataInputStream body = login.getBody();
        assertEquals("alice", body.readUTF());
        assertEquals(true, body.readBoolean());
        assertEquals("secret", body.readUTF());
        assertEquals(1, body.readShort());
        assertEquals(7L, body.readLong());
        // Fields are read in the order they were written, and available 0 shows nothing follows
        // the last long.
        assertEquals(0, body.available());
    }

    @Test
    void framesSplitAcrossReadsAndUnknownMessagesSkipped() throws Exception {
        ByteArrayOutputStream server = new ByteArrayOutputStream();
        // Type -99 matches no known message; it must be skipped by its length so the frames after
        // it are still read.
        PacketWriter unknown = new PacketWriter((short) -99);
        unknown.writeUTF("no one reads this");
        frame(server, unknown);
        // Channel 77 was never opened, so this chat line finds no one to take it.
        PacketWriter nobodysChannel = new PacketWriter(Openable.CHAT_LINE, 77);
        nobodysChannel.writeInt(5);
        frame(server, nobodysChannel);
        PacketWriter ok = new PacketWriter(GameContext.LOGIN_OK);
        ok.writeUTF("alice");
        ok.write(2);
        ok.write(0);
        ok.writeShort(0);
        // The long 42 comes back as the detail of the event of kind 106.
        ok.writeLong(42L);
        frame(server, ok);
        PacketWriter close = new PacketWriter(GameContext.CLOSE);
        close.writeUTF("Bye.");
        frame(server, close);

        StreamConnection conn = new StreamConnection(server.toByteArray());
        // The two skipped frames raise no events. The list holds only the login, the 86 with no
        // detail, and the close with its text.
        assertEquals(List.of(106, "42", 86, "null", 87, "Bye."), run(conn, null));
        // The local name is set from the LOGIN_OK frame.
        assertEquals("alice", conn.getLocalName().name);
    }
}
