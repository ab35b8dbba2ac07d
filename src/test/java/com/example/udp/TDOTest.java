package com.example.udp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TDOTest {

    @Test
    public void headHoldsTheFieldsLittleEndianWithMagicAndSenderMac() {
        TDO tdo = new TDO();
        byte[] mac = {1, 2, 3, 4, 5, 6};
        byte[] head = tdo.headdata((byte) 1, (byte) 1, (byte) 3, (byte) 0, 0x0102, 0x0A0B0C0D, "", mac);

        assertEquals(56, head.length);
        assertArrayEquals(new byte[] {1, 1, 3, 0}, Arrays.copyOfRange(head, 0, 4));
        assertArrayEquals(new byte[] {2, 1, 0, 0}, Arrays.copyOfRange(head, 4, 8));
        assertEquals(0x0A0B0C0D, TDO.little_bytesToInt(Arrays.copyOfRange(head, 8, 12)));
        assertArrayEquals(new byte[] {0x5C, 0x6C, 0x5C, 0x6C}, Arrays.copyOfRange(head, 12, 16));
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 0, 0}, Arrays.copyOfRange(head, 48, 56));
    }
}
