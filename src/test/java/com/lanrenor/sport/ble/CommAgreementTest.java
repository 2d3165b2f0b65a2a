package com.lanrenor.sport.ble;

import static org.junit.Assert.assertNull;

import com.lanrenor.sport.utils.CommAgreement;

import org.junit.Test;

public class CommAgreementTest {

    /** A missing or broken codec result sends nothing. */
    @Test
    public void noCodecResultSendsNothing() {
        assertNull(CommAgreement.parseCommand(null));
        assertNull(CommAgreement.parseCommand("null"));
    }
}
