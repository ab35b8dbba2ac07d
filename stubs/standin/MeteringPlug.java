/*
 * Stand-in for the metering plug (type 2048, com.beltera), which can't be had here. It speaks the legacy
 * binary protocol the app builds with com.brirevel.network.TDO (little-endian, 56-byte local head):
 * - Each plug has its own loopback address on the LAN (127.0.0.2, 127.0.0.3, ... in the order added; Linux
 *   answers all of 127/8) and answers only the TCP connections to it, port 9957: cmd 3 query -> the 956-byte
 *   state (relay bit at 56, 8 timer records of 88 bytes from 100, energy in mW.s at 944, power in mW at 952);
 *   cmd 1 on/off -> the 60-byte answer (relay bit at 56); cmd 1 timer set or delete is kept silently (the
 *   next state shows it); cmd 7 time sync sets the plug's clock; cmd 8 delete (factory reset) clears its
 *   timers and is answered with a head. The relay server hands it the frames addressed to its MAC (RelayServer).
 * - UDP: the app binds port 9957 on all addresses without SO_REUSEADDR, so no second socket here can share
 *   the port and see its find broadcast (cmd 9, every 3 s); a plug on the LAN therefore answers it on the
 *   app's own period, from a socket on the plug's own address (the app takes the plug's IP from the
 *   answer's source), to 127.0.0.1:9957 (the 60-byte cmd 9 answer).
 * It keeps what it is told (relay, timers, clock) and a power and energy value, with the energy of each
 * month for the electricity statistics (PlugWebServer). Only JDK classes: it lives outside the sandbox.
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MeteringPlug {
    public static final int PORT = 9957;
    /** The app's find broadcast period: the plug answers on it. */
    static final int FIND_PERIOD_MS = 3000;
    /** The time the plug takes for one command before it reads the next. */
    static final int COMMAND_MS = 100;

    private static final List<MeteringPlug> plugs = new ArrayList<MeteringPlug>();
    private static boolean started;
    /** The last byte of the next plug's address. */
    private static int nextHost = 2;

    public final String mac;
    /** The plug's own address on the LAN (127.0.0.x). */
    public final String ip;
    final byte[] macBytes;
    private final ServerSocket server;
    private final DatagramSocket udp;
    private boolean on;
    private int powerMw;
    private long energyMws;
    private long clockOffset;
    private boolean lan = true;
    private final Timer[] timers = new Timer[8];
    /** "year/month" (sortable) -> kWh used in that month. */
    private final Map<String, Double> months = new TreeMap<String, Double>();

    /** One timer record as the plug keeps it. */
    static class Timer {
        int use, week, onoff, count, interval, lastMs;
        long begin;
        byte[] label = new byte[32];
    }

    private MeteringPlug(String mac, String ip) throws IOException {
        this.mac = mac.toLowerCase();
        this.ip = ip;
        this.macBytes = macBytes(this.mac);
        InetAddress address = InetAddress.getByName(ip);
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(address, PORT));
        udp = new DatagramSocket(new InetSocketAddress(address, 0));
    }

    /** A plug powered up on the LAN (it answers discovery and TCP on its own address) and known to the relay. */
    public static synchronized MeteringPlug add(String mac) {
        final MeteringPlug p;
        try {
            p = new MeteringPlug(mac, "127.0.0." + nextHost++);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        plugs.add(p);
        daemon(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        final Socket s = p.server.accept();
                        daemon(new Runnable() {
                            public void run() {
                                p.serveLan(s);
                            }
                        });
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
        return p;
    }

    /** The plug with that MAC (with or without colons, any case), or null. */
    public static synchronized MeteringPlug get(String mac) {
        String want = mac.replace(":", "").toLowerCase();
        for (MeteringPlug p : plugs) {
            if (p.mac.replace(":", "").equals(want)) return p;
        }
        return null;
    }

    /** No plugs: those there were leave the LAN. */
    public static synchronized void clear() {
        for (MeteringPlug p : plugs) {
            try {
                p.server.close();
            } catch (IOException e) {
                // closed already
            }
            p.udp.close();
        }
        plugs.clear();
    }

    /** Starts the discovery answers once; later calls keep them. */
    public static synchronized void start() {
        if (started) return;
        started = true;
        daemon(new Runnable() {
            public void run() {
                InetSocketAddress app = new InetSocketAddress(System.getProperty("discovery.host", "127.0.0.1"), PORT);
                while (true) {
                    List<MeteringPlug> now;
                    synchronized (MeteringPlug.class) {
                        now = new ArrayList<MeteringPlug>(plugs);
                    }
                    for (MeteringPlug p : now) {
                        if (!p.isOnLan()) continue;
                        byte[] answer = p.findAnswer();
                        try {
                            p.udp.send(new DatagramPacket(answer, answer.length, app));
                        } catch (IOException e) {
                            // nobody listens (or the plug was cleared): the answer is lost, as on a LAN
                        }
                    }
                    try {
                        Thread.sleep(FIND_PERIOD_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
    }

    static void daemon(Runnable r) {
        Thread t = new Thread(r, "standin-plug");
        t.setDaemon(true);
        t.start();
    }

    /** One TCP connection from the app to this plug: frames in, answers out while it is on the LAN. */
    void serveLan(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                byte[] frame = readLocalFrame(in);
                if (frame == null) break;
                byte[] answer = isOnLan() ? handle(frame) : null;
                if (answer != null) {
                    out.write(answer);
                    out.flush();
                }
                Thread.sleep(COMMAND_MS);
            }
        } catch (Exception e) {
            // the app closed the connection
        } finally {
            try {
                s.close();
            } catch (IOException e) {
                // closed already
            }
        }
    }

    /** A local frame: its length is at 4..7 of the 56-byte head. Null at the end of the stream. */
    static byte[] readLocalFrame(DataInputStream in) throws IOException {
        byte[] head = new byte[56];
        try {
            in.readFully(head);
        } catch (IOException e) {
            return null;
        }
        int len = getInt(head, 4);
        if (len < 56 || len > 4096) return head;
        byte[] frame = new byte[len];
        System.arraycopy(head, 0, frame, 0, 56);
        in.readFully(frame, 56, len - 56);
        return frame;
    }

    public synchronized boolean isOn() {
        return on;
    }

    public synchronized void setOn(boolean on) {
        this.on = on;
    }

    public synchronized boolean isOnLan() {
        return lan;
    }

    /** Whether the plug is on the LAN (answers discovery and TCP); off the LAN only the relay reaches it. */
    public synchronized void setOnLan(boolean lan) {
        this.lan = lan;
    }

    /** The power the load draws while the relay is on, in watts. */
    public synchronized void setPower(double watts) {
        powerMw = (int) Math.round(watts * 1000);
    }

    /** Energy used in a month: added to the plug's meter and to that month of the statistics. */
    public synchronized void use(int year, int month, double kWh) {
        energyMws += Math.round(kWh * 3600000000.0);
        String key = String.format("%04d/%02d", year, month);
        Double had = months.get(key);
        months.put(key, (had == null ? 0 : had) + kWh);
    }

    /** The plug's clock: what the app set with time sync (cmd 7), running on. */
    private long clock() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** The slots (0..7) holding a timer. */
    public synchronized List<Integer> timerSlots() {
        List<Integer> slots = new ArrayList<Integer>();
        for (int i = 0; i < 8; i++) {
            if (timers[i] != null) slots.add(i);
        }
        return slots;
    }

    /** A timer as kept: "week=0x.. onoff=.. use=.. begin=<plug clock ms> last=<s> interval=<s>", or null. */
    public synchronized String timer(int slot) {
        Timer t = timers[slot];
        if (t == null) return null;
        return "week=0x" + Integer.toHexString(t.week) + " onoff=" + t.onoff + " use=" + t.use + " begin=" + t.begin
                + " last=" + t.lastMs / 1000 + " interval=" + t.interval;
    }

    /** The statistics the web server gives for this plug: {"energy":kWh,"list":[{year,month,power}]}. */
    synchronized String statistics() {
        StringBuilder list = new StringBuilder();
        for (Map.Entry<String, Double> m : months.entrySet()) {
            String[] ym = m.getKey().split("/");
            if (list.length() > 0) list.append(',');
            list.append("{\"year\":").append(Integer.parseInt(ym[0])).append(",\"month\":")
                    .append(Integer.parseInt(ym[1])).append(",\"power\":").append(kWh(m.getValue())).append('}');
        }
        return "{\"energy\":" + kWh(energyMws / 3600000000.0) + ",\"list\":[" + list + "]}";
    }

    private static String kWh(double v) {
        return String.valueOf(Math.round(v * 1000) / 1000.0);
    }

    /** Answers one local frame (the 56-byte head and its data); null when the command has no answer. */
    synchronized byte[] handle(byte[] f) {
        if (f.length < 56 || f[1] != 1 || !magic(f, 12)) return null;
        switch (f[2]) {
            case 3:
                return state(f);
            case 1:
                if (f.length < 128 || !command(f)) return null;
                byte[] a = head(f, 60, 1);
                a[56] = (byte) (on ? 1 : 0);
                return a;
            case 7:
                if (f.length >= 64) clockOffset = getLong(f, 56) - System.currentTimeMillis();
                return null;
            case 8:
                for (int i = 0; i < 8; i++) timers[i] = null;
                return head(f, 56, 8);
            default:
                return null;
        }
    }

    /**
     * cmd 1: the 72-byte record at 56 (TDO.System_onoff) switches at once (true: answered with the relay
     * state), or sets or deletes a timer (false: no answer, the next state shows it).
     */
    private boolean command(byte[] f) {
        long carry = getLong(f, 56);
        int count = getInt(f, 64), interval = getInt(f, 68), number = getInt(f, 72), onoff = getInt(f, 76);
        int week = getInt(f, 80), last = getInt(f, 88), enabled = getInt(f, 124);
        if (onoff == 3) { // delete
            if (number >= 0 && number < 8) timers[number] = null;
            return false;
        }
        if (week == 0) { // no timer: switch now
            on = onoff == 1;
            return true;
        }
        int slot = number;
        if (slot < 0 || slot >= 8) { // a new timer takes the first free slot
            slot = -1;
            for (int i = 0; i < 8 && slot < 0; i++) {
                if (timers[i] == null) slot = i;
            }
            if (slot < 0) return false;
        }
        Timer t = new Timer();
        t.use = enabled == 0 ? 1 : 0; // enabled 0 on the wire is a timer in use
        t.week = week & 0xff;
        t.onoff = onoff;
        t.count = count == 0 ? 1 : count;
        t.interval = interval;
        t.lastMs = last * 1000;
        t.begin = clock() + carry * 1000;
        System.arraycopy(f, 92, t.label, 0, 32);
        timers[slot] = t;
        return false;
    }

    /** The 956-byte state. */
    private byte[] state(byte[] f) {
        byte[] s = head(f, 956, 3);
        s[56] = (byte) (on ? 1 : 0);
        long now = clock();
        for (int i = 0; i < 8; i++) {
            Timer t = timers[i];
            if (t == null) continue;
            while (t.interval > 0 && t.begin < now) t.begin += t.interval * 1000L;
            int r = 100 + i * 88;
            s[r] = (byte) t.use;
            s[r + 1] = (byte) t.week;
            s[r + 2] = (byte) t.onoff;
            putInt(s, r + 4, t.count);
            putInt(s, r + 8, t.interval);
            putInt(s, r + 16, t.lastMs);
            putLong(s, r + 32, t.begin);
            System.arraycopy(t.label, 0, s, r + 56, 32);
        }
        putLong(s, 944, energyMws);
        putInt(s, 952, on ? powerMw : 0);
        return s;
    }

    /** The discovery answer: cmd 9, type 2 (a response), flag 0, the relay bit at 56. */
    synchronized byte[] findAnswer() {
        byte[] a = new byte[60];
        a[0] = 1;
        a[1] = 2;
        a[2] = 9;
        putInt(a, 4, 60);
        putInt(a, 8, 1);
        a[12] = 0x5C;
        a[13] = 0x6C;
        a[14] = 0x5C;
        a[15] = 0x6C;
        System.arraycopy(macBytes, 0, a, 48, 6);
        a[56] = (byte) (on ? 1 : 0);
        return a;
    }

    /** A response head (type 2) for request f: its serial echoed, the plug's MAC at 48. */
    private byte[] head(byte[] f, int len, int cmd) {
        byte[] a = new byte[len];
        a[0] = 1;
        a[1] = 2;
        a[2] = (byte) cmd;
        putInt(a, 4, len);
        System.arraycopy(f, 8, a, 8, 4);
        a[12] = 0x5C;
        a[13] = 0x6C;
        a[14] = 0x5C;
        a[15] = 0x6C;
        System.arraycopy(macBytes, 0, a, 48, 6);
        return a;
    }

    static boolean magic(byte[] f, int at) {
        return f[at] == 0x5C && f[at + 1] == 0x6C && f[at + 2] == 0x5C && f[at + 3] == 0x6C;
    }

    static byte[] macBytes(String mac) {
        String hex = mac.replace(":", "");
        byte[] b = new byte[6];
        for (int i = 0; i < 6; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    static int getInt(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
    }

    static long getLong(byte[] b, int at) {
        return (getInt(b, at) & 0xffffffffL) | (long) getInt(b, at + 4) << 32;
    }

    static void putInt(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) b[at + i] = (byte) (v >> (8 * i));
    }

    static void putLong(byte[] b, int at, long v) {
        for (int i = 0; i < 8; i++) b[at + i] = (byte) (v >> (8 * i));
    }
}
