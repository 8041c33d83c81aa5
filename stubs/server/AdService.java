/*
 * STAND-IN AD SERVICE. The ad service is not part of this program; this plain stand-in lets both
 * kinds of banner show an ad here, each a blank placeholder image of the size asked for.
 * - The web host (config webHost, localhost:2380 here): the login window's banner asks for
 *   GET /servlet/adId/NAME-WIDTHxHEIGHT and reads, as Java serialization data, s32 ad id ; UTF
 *   image URL; the image URL answers with the image (PNG). Start it with
 *       java -cp target/classes server.AdService 2380
 * - The game server: sendGameAds sends a game's header banners their ads (AD frames, see
 *   GameServer: -22 AD  game  u8 slot ; s32 ad id ; the image to the end of the frame).
 */
package server;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class AdService {
    public static final short AD = -22;
    /** The game header's two banners (slots 0 and 1) and their size. */
    public static final int GAME_WIDTH = 88, GAME_HEIGHT = 31;
    private static final Pattern SIZE = Pattern.compile("(\\d+)x(\\d+)$");
    private static final AtomicInteger nextId = new AtomicInteger(1);
    private final HttpServer http;

    /** Serves the web host's ad requests on the port of this machine (0: any free port). */
    public AdService(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/servlet/adId/", this::adId);
        http.createContext("/servlet/image/", this::image);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** A new ad for a banner of the size at the path's end: its id, then its image's URL. */
    private void adId(HttpExchange x) throws IOException {
        Matcher m = SIZE.matcher(x.getRequestURI().getPath());
        if (!m.find()) {
            answer(x, 404, new byte[0]);
            return;
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(data)) {
            out.writeInt(nextId.getAndIncrement());
            // on the host the banner asked
            out.writeUTF("http://" + x.getRequestHeaders().getFirst("Host") + "/servlet/image/" + m.group());
        }
        answer(x, 200, data.toByteArray());
    }

    private void image(HttpExchange x) throws IOException {
        Matcher m = SIZE.matcher(x.getRequestURI().getPath());
        if (m.find()) {
            x.getResponseHeaders().set("Content-Type", "image/png");
            answer(x, 200, placeholder(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))));
        } else {
            answer(x, 404, new byte[0]);
        }
    }

    private static void answer(HttpExchange x, int status, byte[] body) throws IOException {
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    /** A blank placeholder image (PNG) of the size. */
    public static byte[] placeholder(int width, int height) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Sends the header banners of the game on the channel an ad each. */
    public static void sendGameAds(GameServer.Client client, int channel) throws IOException {
        for (int slot = 0; slot < 2; slot++) {
            final int s = slot;
            client.send(AD, channel, out -> {
                out.writeByte(s);
                out.writeInt(nextId.getAndIncrement());
                out.write(placeholder(GAME_WIDTH, GAME_HEIGHT));
            });
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: java server.AdService PORT");
            System.exit(2);
        }
        AdService service = new AdService(Integer.parseInt(args[0]));
        service.start();
        System.out.println("Stand-in ad service on port " + service.getPort());
    }
}
