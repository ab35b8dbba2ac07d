/*
 * Stand-in for the relay server of the metering plugs (the "2.0" protocol the app speaks through
 * com.brirevel.util.CrashApplication and BufferNew, TCP port 9955), which can't be had here: a server on
 * 127.0.0.1:9955. Every frame starts with the 40-byte remote head (check bytes 6C 5C 5C 6C 5C 6C 5C 6C at 20,
 * total length at 36). A 2.0 frame (byte 0 = 2) carries a 56-byte local head (command at 42, session id at
 * 56): the login (0x52) gets the login reply BufferNew reads (command 82: session id, uid, time, then the
 * TLVs of the service, gateway and standby gateway addresses, heartbeat period and timeout); heartbeats
 * (0x54) are counted for the session. A legacy frame (byte 0 = 0 or 1) is addressed to a plug (MAC reversed
 * at 12): its local part goes to that stand-in plug (MeteringPlug) and the plug's answer comes back behind a
 * remote head addressed to the sender. Only JDK classes: it lives outside the sandbox.
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class RelayServer {
    public static final int PORT = 9955;
    /** The heartbeat period (s) and the command timeout (ms) the relay gives the app at login. */
    static final int HEART_S = 2, TIMEOUT_MS = 4000;

    private static boolean started;
    private static long nextSession = 0x5000;
    private static long session;
    private static int heartbeats;
    private static final List<String> relayed = new ArrayList<String>();

    /** Starts the server once; later calls keep it. */
    public static synchronized void start() throws IOException {
        if (started) return;
        final ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
        started = true;
        MeteringPlug.daemon(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        final Socket s = server.accept();
                        MeteringPlug.daemon(new Runnable() {
                            public void run() {
                                serve(s);
                            }
                        });
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
    }

    /** Forgets the session, heartbeats and relayed frames. */
    public static synchronized void reset() {
        session = 0;
        heartbeats = 0;
        relayed.clear();
    }

    /** The session id given at the last login (0: none). */
    public static synchronized long session() {
        return session;
    }

    /** Heartbeats received for the last session given. */
    public static synchronized int heartbeats() {
        return heartbeats;
    }

    /** The legacy frames relayed to plugs, as "mac cmd". */
    public static synchronized List<String> relayed() {
        return new ArrayList<String>(relayed);
    }

    static void serve(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            byte[] head = new byte[40];
            while (true) {
                in.readFully(head);
                int len = MeteringPlug.getInt(head, 36);
                if (len < 40 || len > 4096) break;
                byte[] f = new byte[len];
                System.arraycopy(head, 0, f, 0, 40);
                in.readFully(f, 40, len - 40);
                byte[] answer = answer(f);
                if (answer != null) {
                    out.write(answer);
                    out.flush();
                }
            }
        } catch (IOException e) {
            // the app closed the connection
        } finally {
            try {
                s.close();
            } catch (IOException e) {
                // closed already
            }
        }
    }

    static byte[] answer(byte[] f) {
        if (!checkCode(f) || f.length < 96) return null;
        if (f[0] == 2) {
            int cmd = f[42] & 0xff;
            if (cmd == 0x52) return login(f);
            if (cmd == 0x54) {
                synchronized (RelayServer.class) {
                    if (session != 0 && MeteringPlug.getLong(f, 56) == session) heartbeats++;
                }
            }
            return null;
        }
        if (f[0] != 0 && f[0] != 1) return null;
        byte[] plugMac = new byte[6];
        for (int i = 0; i < 6; i++) plugMac[i] = f[17 - i];
        MeteringPlug plug = MeteringPlug.get(hex(plugMac));
        if (plug == null) return null;
        byte[] local = new byte[f.length - 40];
        System.arraycopy(f, 40, local, 0, local.length);
        synchronized (RelayServer.class) {
            relayed.add(plug.mac + " " + local[2]);
        }
        byte[] reply = plug.handle(local);
        if (reply == null) return null;
        byte[] a = new byte[40 + reply.length];
        for (int i = 0; i < 6; i++) a[4 + i] = plug.macBytes[5 - i];
        a[10] = 1;
        System.arraycopy(f, 4, a, 12, 8); // to the sender
        System.arraycopy(f, 20, a, 20, 8);
        MeteringPlug.putInt(a, 36, a.length);
        System.arraycopy(reply, 0, a, 40, reply.length);
        return a;
    }

    /** The login reply (command 82) with a new session. */
    static byte[] login(byte[] f) {
        long s;
        synchronized (RelayServer.class) {
            s = session = nextSession++;
            heartbeats = 0;
        }
        byte[] uid = new byte[8];
        if (f.length >= 96 + 88) System.arraycopy(f, 96 + 80, uid, 0, 8);
        int[] codes = {0x401, 0x402, 0x403, 0x201, 0x202, 0x203, 0x301, 0x302, 0x303, 0x404, 0x405};
        byte[] gateway = "gateway.example".getBytes(StandardCharsets.UTF_8);
        byte[][] values = {int4(0x7F000001), int4(PORT), int4(1), gateway, int4(PORT), int4(1), gateway, int4(PORT),
                int4(1), int4(HEART_S), int4(TIMEOUT_MS)};
        int size = 26 + codes.length * 4;
        for (byte[] v : values) size += v.length;
        byte[] a = new byte[96 + size];
        a[0] = 2;
        System.arraycopy(f, 4, a, 12, 8);
        System.arraycopy(f, 20, a, 20, 8);
        MeteringPlug.putInt(a, 36, a.length);
        a[40] = 2;
        a[41] = 2;
        a[42] = 0x52;
        a[43] = 1;
        a[44] = (byte) (56 + size);
        a[45] = (byte) ((56 + size) >> 8);
        a[52] = 0x5C;
        a[53] = 0x6C;
        a[54] = 0x5C;
        a[55] = 0x6C;
        MeteringPlug.putLong(a, 56, s);
        System.arraycopy(f, 88, a, 88, 8);
        int at = 96;
        MeteringPlug.putLong(a, at, s);
        System.arraycopy(uid, 0, a, at + 8, 8);
        MeteringPlug.putLong(a, at + 16, System.currentTimeMillis());
        a[at + 24] = (byte) codes.length;
        at += 26;
        for (int c : codes) {
            a[at++] = (byte) c;
            a[at++] = (byte) (c >> 8);
        }
        for (byte[] v : values) {
            a[at++] = (byte) v.length;
            a[at++] = (byte) (v.length >> 8);
        }
        for (byte[] v : values) {
            System.arraycopy(v, 0, a, at, v.length);
            at += v.length;
        }
        return a;
    }

    static boolean checkCode(byte[] f) {
        byte[] c = {0x6C, 0x5C, 0x5C, 0x6C, 0x5C, 0x6C, 0x5C, 0x6C};
        for (int i = 0; i < 8; i++) {
            if (f[20 + i] != c[i]) return false;
        }
        return true;
    }

    static byte[] int4(int v) {
        byte[] b = new byte[4];
        MeteringPlug.putInt(b, 0, v);
        return b;
    }

    static String hex(byte[] mac) {
        StringBuilder sb = new StringBuilder();
        for (byte b : mac) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
