/*
 * Checks that TlvParser reads a byte stream into a Vector of top-level TlvNodes. Constructed nodes
 * keep their children, and a primitive node keeps its value bytes. The checks cover long-form
 * lengths, two-byte tags and a value that is cut short.
 */
package com.dramenia.UnionPayLib.tlv;

import static org.junit.Assert.assertEquals;

import com.dramenia.UnionPayLib.util.HexUtil;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import org.junit.Test;

public class TlvParserTest {
    private static Vector parse(String hex) throws TlvException {
        return new TlvParser(new ByteArrayInputStream(HexUtil.hexToBytes(hex))).parseAll();
    }

    @Test
    public void readsNestedNodesWithLongLengthsAndTwoByteTags() throws TlvException {
        // 128 bytes of 0xAB, enough to need the long length form, since 0x80 does not fit in one
        // short-form byte.
        String issuerData = "";
        for (int i = 0; i < 128; i++)
            issuerData += "AB";
        // 70 (constructed, length 0x8A in one extra byte) holds 5A and 9F10 (length 0x80), then 9F36
        Vector nodes = parse("70818A" + "5A0412345678" + "9F108180" + issuerData + "9F36020001");

        assertEquals(2, nodes.size());
        TlvNode record = (TlvNode) nodes.get(0);
        assertEquals("70", record.getTag());
        assertEquals(2, record.getChildren().size());
        TlvNode pan = (TlvNode) record.getChildren().get(0);
        assertEquals("5A", pan.getTag());
        assertEquals("12345678", HexUtil.bytesToHex(pan.getValue()));
        TlvNode issuer = (TlvNode) record.getChildren().get(1);
        assertEquals("9F10", issuer.getTag());
        assertEquals(issuerData, HexUtil.bytesToHex(issuer.getValue()));
        TlvNode counter = (TlvNode) nodes.get(1);
        assertEquals("9F36", counter.getTag());
        // A primitive node such as 9F36 has no children, only its two value bytes.
        assertEquals(0, counter.getChildren().size());
        assertEquals("0001", HexUtil.bytesToHex(counter.getValue()));
    }

    @Test(expected = TlvException.class)
    public void truncatedValueIsRefused() throws TlvException {
        // The length byte 04 declares four value bytes, but only three follow.
        parse("5A04123456");
    }
}
