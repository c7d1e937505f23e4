package com.jalletro.radyomadyo.stubs;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for a radio station: an ICY stream server on loopback. To a client that asks with
 * "Icy-MetaData: 1" it sends silent MPEG audio frames with icy-metaint, and after every METAINT
 * bytes a metadata block with the current StreamTitle as ISO-8859-9 bytes (an empty block while
 * the title is unchanged). It counts the listeners it is sending to and keeps the last path asked.
 */
public class Station {
    public static final int METAINT = 4096;
    /**
     * One MPEG-1 Layer III frame, 128 kbit/s, 44.1 kHz, mono, all zero after its header.
     */
    private static final byte[] FRAME = new byte[417];

    static {
        FRAME[0] = (byte) 0xFF;
        FRAME[1] = (byte) 0xFB;
        FRAME[2] = (byte) 0x90;
        FRAME[3] = (byte) 0xC4;
    }

    private final ServerSocket server;
    private final AtomicInteger listeners = new AtomicInteger();
    private volatile String title;
    private volatile String lastPath;

    public Station(String title) throws IOException {
        this.title = title;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    Thread listener = new Thread(() -> serve(client));
                    listener.setDaemon(true);
                    listener.start();
                } catch (IOException closed) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    private void serve(Socket client) {
        try (Socket socket = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), ISO_8859_1));
            lastPath = in.readLine().split(" ")[1];
            boolean icy = false;
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                icy |= line.replace(" ", "").equalsIgnoreCase("Icy-MetaData:1");
            }
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-name: Stand-in\r\n"
                    + (icy ? "icy-metaint: " + METAINT + "\r\n" : "") + "\r\n").getBytes(ISO_8859_1));
            listeners.incrementAndGet();
            try {
                String sent = null;
                int untilMeta = METAINT;
                int position = 0;
                while (true) {
                    int n = Math.min(FRAME.length - position, icy ? untilMeta : FRAME.length);
                    out.write(FRAME, position, n);
                    position = (position + n) % FRAME.length;
                    untilMeta -= n;
                    if (icy && untilMeta == 0) {
                        String now = title;
                        byte[] text = now.equals(sent) ? new byte[0] : ("StreamTitle='" + now + "';").getBytes(Charset.forName("ISO-8859-9"));
                        sent = now;
                        int blocks = (text.length + 15) / 16;
                        out.write(blocks);
                        out.write(Arrays.copyOf(text, blocks * 16));
                        untilMeta = METAINT;
                    }
                }
            } finally {
                listeners.decrementAndGet();
            }
        } catch (IOException | RuntimeException gone) {
            // The listener went away.
        }
    }

    public String url() {
        return "http://localhost:" + server.getLocalPort();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int listeners() {
        return listeners.get();
    }

    public String lastPath() {
        return lastPath;
    }

    public void stop() throws IOException {
        server.close();
    }
}
