/*
 * Checks without a real plug the byte rules the metering-plug code depends on. TDO's outgoing
 * frames are read back field by field, and answers built on a TDO head go through BufferAnalysis.
 * A loopback TCP server and a UDP sender feed TCPSocketFactory and UDPSocketFactory real packets,
 * and MyApp's relay input gets split and joined buffers. The timer screen's labels are checked
 * against every day mask. The helpers answer and relayed build every frame used: a zero-padded
 * 56-byte local head, optionally behind a 40-byte remote head, so a local offset k becomes 40 + k
 * once relayed.
 */
package com.beltera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.brirevel.network.RemoteUser;
import com.brirevel.network.TCPSocketCallback;
import com.brirevel.network.TCPSocketFactory;
import com.brirevel.network.TDO;
import com.brirevel.network.TimeList;
import com.brirevel.network.UDPSocketCallback;
import com.brirevel.network.UDPSocketFactory;
import com.brirevel.util.BufferAnalysis;
import com.calterel.R;
import com.evtera.AppRunner;
import com.evtera.MyApp;
import com.evtera.Run;
import com.garbeno.bean.Sockettimer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** The rules the metering-plug jobs rest on: the frames TDO builds, what the app reads back, the relay's framing. */
@RunWith(AppRunner.class)
public class MeteringPlugRulesTest {
    static final String PLUG = "ac:cf:23:00:00:01", PHONE = "02:00:00:00:00:07";
    final Application app = RuntimeEnvironment.getApplication();
    final TDO tdo = new TDO();

    @Before
    public void setUp() throws Exception {
        Run.standIns(); // no stand-in plug answering discovery
    }

    /**
     * The int TDO.little_bytesToInt makes of the four bytes at i, least significant first as the
     * head checks show; reading past the end yields copyOfRange's zero padding rather than an
     * exception.
     */
    static int at(byte[] b, int i) {
        return TDO.little_bytesToInt(Arrays.copyOfRange(b, i, i + 4));
    }

    /**
     * Writes the n low bytes of v, least significant first, the order at() reads; higher bytes are
     * dropped and a negative v gives its two's-complement bytes, so put(b, i, -1, 4) writes FF FF
     * FF FF and put(b, i, 100000, 4) writes A0 86 01 00.
     */
    static void put(byte[] b, int i, long v, int n) {
        for (int k = 0; k < n; k++) b[i + k] = (byte) (v >> (8 * k));
    }

    /** A local frame of len bytes whose head TDO builds: type 2 (an answer) from the plug. */
    byte[] answer(int cmd, int len) {
        // Bytes past the 56-byte head stay zero, so each test sets only the body fields it checks;
        // len also goes into the head as the int at 4.
        byte[] f = new byte[len];
        System.arraycopy(tdo.headdata((byte) 1, (byte) 2, (byte) cmd, (byte) 0, len, 1, "", tdo.getMacBytes(PLUG)), 0, f, 0, 56);
        return f;
    }

    /** The frame behind a 40-byte remote head, as the relay passes it on. */
    byte[] relayed(byte[] local) {
        // Passed as remotehead's fourth argument; the relay test shows MyApp drops a buffer whose
        // head lacks such a code.
        byte[] check = {0x6C, 0x5C, 0x5C, 0x6C, 0x5C, 0x6C, 0x5C, 0x6C};
        byte[] head = tdo.remotehead(0, new byte[8], new byte[8], check, 0, 0, 40 + local.length);
        // The last remotehead argument is the whole length, 100 for a 60-byte answer; copyOf pads
        // the head to that size so the frame fits at 40, which makes remote[41] the frame's type
        // byte and remote[42] its command.
        byte[] f = Arrays.copyOf(head, 40 + local.length);
        System.arraycopy(local, 0, f, 40, local.length);
        return f;
    }

    @Test
    public void framesTheAppSendsAndTheAnswersItReads() {
        // Distinct values let each argument be found: the three leading bytes in order, 0x0102 as
        // 02 01 00 00 at 4, 0x0A0B0C0D as 0D 0C 0B 0A at 8, the MAC at 48 with two zero bytes
        // after it.
        byte[] head = tdo.headdata((byte) 1, (byte) 1, (byte) 3, (byte) 0, 0x0102, 0x0A0B0C0D, "", new byte[] {1, 2, 3, 4, 5, 6});
        assertEquals(56, head.length);
        assertArrayEquals(new byte[] {1, 1, 3, 0, 2, 1, 0, 0, 0x0D, 0x0C, 0x0B, 0x0A, 0x5C, 0x6C, 0x5C, 0x6C},
                Arrays.copyOf(head, 16));
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 0, 0}, Arrays.copyOfRange(head, 48, 56));

        // With 1 the query is relayed, 40 + 56 = 96 bytes, the total stored at 36 and command 3 at
        // 42; with 0 only the 56-byte local head is built.
        byte[] query = tdo.WriteQuerySwitchData(1, PLUG, PHONE);
        assertEquals(96, query.length);
        assertArrayEquals(new byte[] {7, 0, 0, 0, 0, 2, 1, 0, 1, 0, 0, 0x23, (byte) 0xcf, (byte) 0xac, 1, 0},
                Arrays.copyOfRange(query, 4, 20));
        assertEquals(96, at(query, 36));
        assertEquals(3, query[42]);
        assertEquals(56, tdo.WriteQuerySwitchData(0, PLUG, PHONE).length);

        byte[] on = tdo.SetGPIOData(1, 0, PLUG, PHONE);
        assertEquals(128, on.length);
        assertEquals(Arrays.asList(1, 0, 0, 1, 0, 0), Arrays.asList(at(on, 64), at(on, 68), at(on, 72), at(on, 76), at(on, 80), at(on, 124)));
        // Weekly on 8:30 off 9:45 on days 0x30: the int at 88 is the span in seconds, (9 × 60 + 45
        // − 8 × 60 − 30) × 60 = 4500, the int at 68 is 86400, one day, and the mask sits at 80.
        byte[] weekly = tdo.SetTimingControlData(app, -1, 0x30, true, 8, 30, true, 9, 45, "", 1, 0, PLUG);
        assertEquals(Arrays.asList(-1, 86400, -1, 1, 0x30, 4500, 0),
                Arrays.asList(at(weekly, 64), at(weekly, 68), at(weekly, 72), at(weekly, 76), at(weekly, 80), at(weekly, 88), at(weekly, 124)));
        // A one-off with only the stop enabled: no days becomes 255 at 80, id 2 lands at 72 and
        // the span at 88 is 0.
        byte[] once = tdo.SetTimingControlData(app, 2, 0, false, 0, 0, true, 22, 0, "", 0, 0, PLUG);
        assertEquals(Arrays.asList(0, 2, 0, 255, 0, 1),
                Arrays.asList(at(once, 68), at(once, 72), at(once, 76), at(once, 80), at(once, 88), at(once, 124)));
        // With neither start nor stop enabled no frame is built, only four zero bytes.
        assertArrayEquals(new byte[4], tdo.SetTimingControlData(app, 2, 0x30, false, 8, 0, false, 9, 0, "", 1, 0, PLUG));
        byte[] delete = tdo.DeleteTimingControlData(3, 0, PLUG, PHONE);
        assertEquals(Arrays.asList(3, 3, 2), Arrays.asList(at(delete, 72), at(delete, 76), at(delete, 124)));

        // Byte 56 is the on flag and the long at 944 and int at 952 come back as tp and rt; with
        // all other body bytes zero, lock reads false.
        byte[] state = answer(3, 956);
        state[56] = 1;
        put(state, 944, 45000000000L, 8);
        put(state, 952, 100000, 4);
        Bundle local = BufferAnalysis.Local_state_query(state, app);
        assertTrue(local.getBoolean("seton"));
        assertFalse(local.getBoolean("lock"));
        assertEquals(100000, local.getInt("rt"));
        assertEquals(45000000000L, local.getLong("tp"));
        byte[] remote = relayed(state);
        assertEquals(3, BufferAnalysis.Cmdjudgment(remote));
        Bundle far = BufferAnalysis.Remote_state_query(remote, app);
        assertTrue(far.getBoolean("seton"));
        assertEquals(100000, far.getInt("rt"));
        assertEquals(45000000000L, far.getLong("tp"));
        // Turning the answer's type 2 into 1 moves Cmdjudgment from 3 to 4, so its verdict depends
        // on type as well as command.
        remote[41] = 1;
        assertEquals(4, BufferAnalysis.Cmdjudgment(remote));

        byte[] switched = answer(1, 60);
        assertEquals(1, BufferAnalysis.Cmdjudgment(relayed(switched)));
        // The default true makes this fail if seton is missing, so it proves the key is present
        // and false while byte 56 is zero.
        assertFalse(BufferAnalysis.Local_switch_lock_change_cotrol(switched, app).getBoolean("seton", true));
        switched[56] = 1;
        assertTrue(BufferAnalysis.Local_switch_lock_change_cotrol(switched, app).getBoolean("seton"));
        assertTrue(BufferAnalysis.Remote_switch_lock_cotrol(relayed(switched), app).getBoolean("seton"));
        assertTrue(BufferAnalysis.Local_switch_lock_change_cotrol(answer(2, 60), app).getBoolean("config_send"));
        // Zero type and command bytes give verdict 0.
        assertEquals(0, BufferAnalysis.Cmdjudgment(new byte[42]));
    }

    @Test
    public void timersInTheStateBecomeTheTimerTable() throws Exception {
        TimeZone china = TimeZone.getTimeZone("GMT+8");
        Calendar c = Calendar.getInstance(china);
        c.set(2026, Calendar.DECEMBER, 18, 8, 30, 10);
        final byte[] state = answer(3, 956);
        // Records start at 100, 88 bytes apart: byte 0 use, byte 1 day mask, the int at 4 the
        // count, the int at 16 the span in milliseconds (4 500 000 ms is 75 min, so off at 9:45),
        // the long at 32 the start time in milliseconds.
        int r = 100; // weekly, Fri and Sat, on at 8:30 for 75 minutes
        state[r] = 1;
        state[r + 1] = 0x30;
        state[r + 2] = 1;
        put(state, r + 4, -1, 4);
        put(state, r + 16, 4500000, 4);
        // The 10 seconds of 8:30:10 vanish in the table, while 22:00:45 further down is expected
        // back as 22:01.
        put(state, r + 32, c.getTimeInMillis(), 8);
        // Slot 2 starts at 276; the table's idnumber is the slot index, so this record comes back
        // as 2.
        r = 100 + 2 * 88; // once, off at 22:00:45, not in use
        c.set(2026, Calendar.DECEMBER, 18, 22, 0, 45);
        state[r + 1] = (byte) 0xFF;
        put(state, r + 4, 1, 4);
        put(state, r + 32, c.getTimeInMillis(), 8);
        // Slot 1 at 188 has a full mask but count 0, so the table holds two entries, not three.
        state[100 + 88 + 1] = 0x7F; // a record with count 0 is an empty slot

        // Port 0 lets the system pick a free loopback port; the thread serves one connection,
        // writes the whole state and closes, which ends the reader's stream.
        ServerSocket plug = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try (Socket s = plug.accept(); OutputStream out = s.getOutputStream()) {
                out.write(state);
            } catch (Exception e) {
                // This throw ends only the serving thread; the test then fails on the timer count
                // instead.
                throw new IllegalStateException(e);
            }
        }).start();
        final List<TimeList> timers = new ArrayList<TimeList>();
        TCPSocketFactory reader = new TCPSocketFactory(new TCPSocketCallback() {
            public void tcp_connected() {
            }

            public void tcp_disconnect() {
            }

            public void tcp_receive(byte[] buffer, boolean settimeflag, ArrayList<RemoteUser> users, ArrayList<TimeList> alarms) {
                timers.addAll(alarms);
            }
        }, app);
        // The assertions follow read() directly, so tcp_receive has to run on this thread before
        // read() returns.
        reader.connect("127.0.0.1", plug.getLocalPort());
        reader.read();
        plug.close();

        assertEquals(2, timers.size());
        TimeList weekly = timers.get(0).getIdnumber() == 0 ? timers.get(0) : timers.get(1);
        TimeList once = timers.get(0) == weekly ? timers.get(1) : timers.get(0);
        assertEquals(Arrays.asList(0, 8, 30, 9, 45, 0x30, 1),
                Arrays.asList(weekly.getIdnumber(), weekly.getHour(), weekly.getMinutes(), weekly.getHour2(),
                        weekly.getMinutes2(), weekly.getDaysOfWeek(), weekly.getUse()));
        assertTrue(weekly.isStartenabled() && weekly.isStopenabled());
        assertEquals(Arrays.asList(2, 22, 1, 0, 0),
                Arrays.asList(once.getIdnumber(), once.getHour2(), once.getMinutes2(), once.getDaysOfWeek(), once.getUse()));
        assertTrue(!once.isStartenabled() && once.isStopenabled());
    }

    @Test
    public void discoveryAnswersCarryThePlugsErrors() throws Exception {
        // Answers go to port 9957, where UDPSocketFactory has to be listening; each receive()
        // takes one datagram, five here for five packets.
        UDPSocketFactory socket = new UDPSocketFactory(app);
        final List<String> found = new ArrayList<String>();
        socket.setUDPSocketCallback(new UDPSocketCallback() {
            public void udp_receive(String mac, String info, boolean newdevice, short type, String mark, String mark1) {
                found.add(info.split("/")[2]);
            }
        });
        DatagramSocket plug = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        // Each code goes as the int at 56 of a type-3 command-9 answer; the expected texts pair
        // -10000 with passerror, -10001 macerror, -10004 authorityerror and 0 ok.
        int[] codes = {-10000, -10001, -10004, 0};
        for (int code : codes) {
            byte[] a = answer(9, 60);
            a[1] = 3;
            put(a, 56, code, 4);
            plug.send(new DatagramPacket(a, a.length, InetAddress.getByName("127.0.0.1"), 9957));
        }
        // An untouched type-2 answer, zero at 56, also reads as ok.
        byte[] ok = answer(9, 60);
        plug.send(new DatagramPacket(ok, ok.length, InetAddress.getByName("127.0.0.1"), 9957));
        for (int i = 0; i < 5; i++) socket.receive();
        socket.close();
        plug.close();
        assertEquals(Arrays.asList("passerror", "macerror", "authorityerror", "ok", "ok"), found);
    }

    @Test
    public void relayedFramesAreJoinedAndSplitBeforeTheyAreHandedOn() {
        final List<byte[]> got = new ArrayList<byte[]>();
        MyApp.getApp().setTcpSeviceCallback(buffer -> got.add(buffer));
        byte[] small = relayed(answer(1, 60));
        byte[] state = relayed(answer(3, 956));
        // 30 bytes alone do not even cover the 40-byte remote head; with the other 70 they form
        // one 100-byte frame, handed on once.
        MyApp.getApp().getObjectByBytes(Arrays.copyOf(small, 30));
        MyApp.getApp().getObjectByBytes(Arrays.copyOfRange(small, 30, 100));
        // One buffer with state then small, 996 + 100 = 1096 bytes, comes out as two frames.
        byte[] both = Arrays.copyOf(state, 1096);
        System.arraycopy(small, 0, both, 996, 100);
        MyApp.getApp().getObjectByBytes(both);
        MyApp.getApp().getObjectByBytes(new byte[60]); // no check code: dropped
        MyApp.getApp().getObjectByBytes(small);
        byte[] v2 = relayed(answer(0x54, 56));
        v2[0] = 2; // a 2.0 frame goes to BufferNew, not to the screens
        MyApp.getApp().getObjectByBytes(v2);
        // Frames are only checked after the main looper idles, which runs any hand-off MyApp
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, got.size());
        assertArrayEquals(small, got.get(0));
        assertArrayEquals(state, got.get(1));
        assertArrayEquals(small, got.get(2));
        assertArrayEquals(small, got.get(3));
    }

    @Test
    public void dayMasksNameTheirDays() {
        TimeSwitchActivity screen = Robolectric.buildActivity(TimeSwitchActivity.class).create().get();
        String[] days = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
        List<Sockettimer> timers = new ArrayList<Sockettimer>();
        for (int mask = 0; mask < 128; mask++) {
            Sockettimer t = new Sockettimer();
            // Bit 0x80 is set on every flag; the low seven bits carry the mask.
            t.setWkFlag(0x80 + mask);
            timers.add(t);
        }
        TimeSwitchActivity.AlarmTimeAdapter rows = screen.new AlarmTimeAdapter(screen, timers);
        ListView list = new ListView(screen);
        // Each label is turned back into a mask: bit d is days[d], Monday bit 0 to Sunday bit 6,
        // so 0x30 reads Fri and Sat, and "Every day" sets all seven; it must give back exactly its
        // mask, and 0x7F labelled Once fails.
        for (int mask = 0; mask < 128; mask++) {
            String label = ((TextView) rows.getView(mask, null, list).findViewById(R.id.today_new)).getText().toString();
            if (label.equals("Once") && mask != 0x7F) continue; // masks the screen has no name for
            int named = 0;
            for (int d = 0; d < 7; d++) {
                if (label.equals("Every day") || label.contains(days[d])) named |= 1 << d;
            }
            assertEquals(label, mask, named);
        }
    }
}
