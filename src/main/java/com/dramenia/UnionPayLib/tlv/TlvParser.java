package com.dramenia.UnionPayLib.tlv;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads BER-TLV nodes one after another from a stream. A constructed node keeps its value and
 * gets the nodes inside it as children.
 */
public class TlvParser {
    private DataInputStream in;

    public TlvParser(InputStream aIn) {
        in = new DataInputStream(aIn);
    }

    /**
     * Reads until the stream ends; an empty stream gives an empty Vector, and a stream ending
     * inside a node becomes a TlvException.
     */
    public Vector parseAll() throws TlvException {
        Vector nodes = new Vector();
        try {
            for (int first = in.read(); first != -1; first = in.read())
                nodes.add(readNode((byte) first));
        } catch (IOException e) {
            throw new TlvException("TLV data is truncated");
        }
        return nodes;
    }

    private TlvNode readNode(byte first) throws IOException, TlvException {
        ByteArrayOutputStream tag = new ByteArrayOutputStream();
        tag.write(first);
        // low five bits all set: the tag goes on while bit 8 is set
        if (TlvUtils.hasLowBits(first)) {
            byte b;
            do {
                b = in.readByte();
                tag.write(b);
            } while (TlvUtils.hasHighBit(b));
        }
        long length = in.readUnsignedByte();
        // bit 8 set: the low seven bits count the length bytes that follow
        if (TlvUtils.hasHighBit((byte) length)) {
            // The low seven bits give the count, e.g. 0x82 means two length bytes follow.
            byte[] lengthBytes = new byte[(int) length & 0x7F];
            in.readFully(lengthBytes);
            length = TlvUtils.parseLength(lengthBytes);
        }
        byte[] value = new byte[(int) length];
        in.readFully(value);
        TlvNode node = new TlvNode(TlvUtils.bytesToHex(tag.toByteArray()), length, value);
        if (node.constructed) {
            // Children are parsed from the value bytes alone, so a child running past its parent's
            // end fails as truncated.
            Vector children = new TlvParser(new ByteArrayInputStream(value)).parseAll();
            for (int i = 0; i < children.size(); i++)
                node.addChild((TlvNode) children.get(i));
        }
        return node;
    }
}
