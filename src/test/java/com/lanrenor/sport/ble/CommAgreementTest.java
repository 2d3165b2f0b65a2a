package com.lanrenor.sport.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanrenor.sport.utils.CommAgreement;

import org.junit.Test;

public class CommAgreementTest {

    /** The codec's quoted result becomes the frame; a missing or broken result sends nothing. */
    @Test
    public void codecResultBecomesFrameOrNothing() {
        assertArrayEquals(new byte[]{0x66, 0x02, (byte) 0xCD, (byte) 0xC2, (byte) 0xF7},
                CommAgreement.parseCommand("\"6602CDC2F7\""));
        assertNull(CommAgreement.parseCommand("null"));
        assertNull(CommAgreement.parseCommand(null));
        assertNull(CommAgreement.parseCommand("\"\""));
        assertNull(CommAgreement.parseCommand("\"6602C\""));
        assertEquals("6682cdc277", CommAgreement.bytesToHexString(new byte[]{0x66, (byte) 0x82, (byte) 0xcd, (byte) 0xc2, 0x77}));
        assertEquals("", CommAgreement.bytesToHexString(null));
    }
}
