/*
 * STAND-IN GAME SERVER: one stored game and its recording (see GameServer for the wire
 * format). The server offers the game's summary to a user (a test's call, or at each login of the
 * users the store file names); when the user opens it the server streams the recording on the game's channel: each move and comment with the time it
 * came, then the end with the recording's length. The recording is a short game of two players
 * on a 9x9 board; a test may give another.
 *
 * Client to server:
 *   11 OPEN     ch 0     s32 target                 open a stored game
 * Server to client:
 *   -16 RECORD  ch 0     a game summary record (below): the user may open it (event 104)
 *   -26 MATCH   ch 0     the summary of a recording that is opened on the channel of its target;
 *                        then JOINED on that channel, and the recording:
 *   -27 STREAM  target   messages (u8 type ; body)*: 1 a move (s32 ms ; u8 colour 0 black, 1 white ;
 *                        u8 x ; u8 y, 255 255 a pass), 2 a comment (s32 ms ; UTF text),
 *                        0 the end (s32 length in ms)
 * A game summary record: u8 type 4 ; the summary (GameServer's comment: result, time, target, status
 *   over, no observers, the white player's user, the black player's) ; u8 board size ; u8 handicap ;
 *   s16 komi in half points.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Recording {
    public static final short OPEN = 11;
    public static final short RECORD = -16, MATCH = -26, STREAM = -27;
    /** The channel of the stored game. */
    public static final int TARGET = 900;
    /** Messages a STREAM frame carries at most. */
    private static final int CHUNK = 8;

    /** One timed message of the recording: a move (colour 0 or 1) or a comment (text). */
    public static class Event {
        public final int time, colour, x, y;
        public final String text;

        public Event(int time, int colour, int x, int y, String text) {
            this.time = time;
            this.colour = colour;
            this.x = x;
            this.y = y;
            this.text = text;
        }
    }

    public String white = "boris", black = "anna";
    public int size = 9, komi2 = 13, result = 11;
    public final long time = 1700000000000L;
    public final List<Event> events = new ArrayList<>();
    /** The recording's length in ms. */
    public int length;
    /** The users (lower case) offered the stored game each time they log in. */
    public final java.util.Set<String> offered = new java.util.HashSet<>();

    private final GameServer server;

    Recording(GameServer server) {
        this.server = server;
        int[][] moves = {{4, 4}, {2, 6}, {6, 2}, {2, 2}, {6, 6}, {3, 3}, {5, 5}, {2, 4}, {6, 4}, {4, 6}};
        events.add(new Event(500, -1, 0, 0, black + " and " + white + " begin."));
        for (int i = 0; i < moves.length; i++)
            events.add(new Event(2000 * (i + 1), i % 2, moves[i][0], moves[i][1], null));
        events.add(new Event(21000, -1, 0, 0, white + " resigns."));
        length = 22000;
        server.onLogin(client -> {
            if (offered.contains(client.name.toLowerCase()))
                client.send(RECORD, 0, this::writeSummary);
        });
        GameServer.Handler other = server.handler(OPEN);
        server.on(OPEN, (client, channel, in) -> {
            in.mark(4);
            if (in.readInt() == TARGET)
                stream(client);
            else if (other != null) {
                in.reset();
                other.handle(client, channel, in);
            }
        });
    }

    /** Offers the stored game to the user, who must be on. */
    public void offer(String name) throws IOException {
        GameServer.Client c = server.client(name);
        if (c == null)
            throw new IOException(name + " is not on");
        c.send(RECORD, 0, this::writeSummary);
    }

    void writeSummary(DataOutputStream out) throws IOException {
        out.writeByte(4);
        out.writeShort(result);
        out.writeLong(time);
        out.writeInt(TARGET);
        out.writeByte(1); // over
        out.writeShort(0);
        out.writeShort(0);
        UserStore.writeUser(out, white);
        UserStore.writeUser(out, black);
        out.writeByte(size);
        out.writeByte(0);
        out.writeShort(komi2);
    }

    private void stream(GameServer.Client client) throws IOException {
        client.send(MATCH, 0, this::writeSummary);
        client.send(GameServer.JOINED, TARGET, out -> {});
        ArrayList<Event> all = new ArrayList<>(events);
        for (int start = 0; start <= all.size(); start += CHUNK) {
            List<Event> part = all.subList(start, Math.min(all.size(), start + CHUNK));
            boolean last = start + CHUNK > all.size();
            client.send(STREAM, TARGET, out -> {
                for (Event e : part)
                    if (e.text == null) {
                        out.writeByte(1);
                        out.writeInt(e.time);
                        out.writeByte(e.colour);
                        out.writeByte(e.x);
                        out.writeByte(e.y);
                    } else {
                        out.writeByte(2);
                        out.writeInt(e.time);
                        out.writeUTF(e.text);
                    }
                if (last) {
                    out.writeByte(0);
                    out.writeInt(length);
                }
            });
        }
    }
}
