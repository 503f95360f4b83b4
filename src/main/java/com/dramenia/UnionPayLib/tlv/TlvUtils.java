/*
 * Static helpers for BER-style TLV data. They convert between hex strings and bytes, pad byte
 * arrays, read big-endian length fields, test tag bits, and search a TlvNode tree for tags.
 * TlvNode calls hexToBytes and isConstructedBit to decide whether a tag is constructed. None of
 * these methods keep state.
 */
package com.dramenia.UnionPayLib.tlv;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class TlvUtils {
    public TlvUtils() {
    }

    public static byte readByte2(InputStream is) throws IOException {
        // A new DataInputStream wraps the stream on each call; readByte throws EOFException when
        // the stream is exhausted.
        DataInputStream dis = new DataInputStream(is);
        return dis.readByte();
    }

    /**
     * Reads the bytes as an unsigned big-endian number, so {0x01, 0x02} gives 258. More than 8
     * bytes is rejected, and so is an 8-byte value whose top bit is set, because it turns
     * negative.
     */
    public static long parseLength(byte[] tl) throws TlvException {
        int tailPos = tl.length - 1;
        if (tl.length > 8)
            throw new TlvException("TLV Length is overflow");
        long result = 0L;
        for (int i = 0; i < tl.length; i++) {
            // The last byte is least significant: i counts bytes from the end, and each step
            // shifts 8 more bits.
            result += (long) (tl[tailPos - i] & 0xFF) << i * 8;
        }
        if (result < 0L)
            throw new TlvException("TLV Length is overflow");
        return result;
    }

    public static void writeByte2(OutputStream os, byte b) throws IOException {
        DataOutputStream dos = new DataOutputStream(os);
        dos.writeByte(b);
    }

    // bit 8 set
    public static boolean hasHighBit(byte aByte) {
        // The mask -128 is 0x80, the top bit of the byte.
        return hasMask(aByte, (byte) -128);
    }

    private static boolean hasMask(byte aByte, byte aMask) {
        return (aByte & aMask) == aMask;
    }

    public static byte[] hexToBytes(String aHex) {
        if (aHex == null || "".equals(aHex))
            throw new IllegalArgumentException("value is null");
        String newHex = aHex.toUpperCase();
        // Odd-length input is left-padded with a zero byte. For "ABC", the padded bytes are
        // 0,'A','B','C'; the 0 stays 0, so the result is {0x0A, 0xBC}.
        int newHexLength = newHex.length() % 2 != 0 ? newHex.length() + 1 : newHex.length();
        byte strChars[] = padBytes(newHex.getBytes(), newHexLength, 2, (byte) 0);
        byte result[] = new byte[newHexLength / 2];
        for (int i = 0; i < result.length; i++) {
            byte conv1 = strChars[i * 2];
            byte conv2 = strChars[i * 2 + 1];
            if (conv1 >= 65 && conv1 <= 70) {
                conv1 -= 55;
                conv1 = (byte) (conv1 & 0xf);
            } else if (conv1 >= 48 && conv1 <= 57) {
                conv1 -= 48;
                conv1 = (byte) (conv1 & 0xf);
            }
            if (conv2 >= 65 && conv2 <= 70) {
                conv2 -= 55;
                conv2 = (byte) (conv2 & 0xf);
            } else if (conv2 >= 48 && conv2 <= 57) {
                conv2 -= 48;
                conv2 = (byte) (conv2 & 0xf);
            }
            // The first character becomes the high nibble and the second the low nibble.
            result[i] = (byte) (conv2 | conv1 << 4);
        }

        return result;
    }

    /**
     * Returns null for null input. Input already at least aLength long is returned as the same
     * array, not a copy. Otherwise orient 1 copies the value to the start, and any other orient
     * right-aligns it behind aMask fill bytes.
     */
    public static byte[] padBytes(byte aValue[], int aLength, int aOrient, byte aMask) {
        byte result[] = null;
        if (aValue == null) {
            result = null;
        } else if (aValue.length < aLength) {
            result = new byte[aLength - aValue.length + aValue.length];
            int gap = result.length - aValue.length;
            for (int i = 0; i < gap; i++)
                result[i] = aMask;

            switch (aOrient) {
                case 1:
                    System.arraycopy(aValue, 0, result, 0, aValue.length);
                    break;

                default:
                    System.arraycopy(aValue, 0, result, gap, aValue.length);
                    break;
            }
        } else {
            result = aValue;
        }
        return result;
    }

    public static String bytesToHex(byte value[]) {
        StringBuffer result = new StringBuffer();
        // Each byte becomes two uppercase hex digits, for example {0x0A, 0xBC} gives "0ABC".
        for (int i = 0; i < value.length; i++)
            result.append(byteToHex(value[i]));

        return result.toString();
    }

    // bit 6 (0x20) marks a constructed tag
    public static boolean isConstructedBit(byte aByte) {
        return hasMask(aByte, (byte) 32);
    }

    // low five bits all set
    public static boolean hasLowBits(byte aByte) {
        return hasMask(aByte, (byte) 31);
    }

    public static String byteToHex(byte value) {
        // The shift sign-extends negative bytes, and masking with 0xf keeps just the nibble, so -1
        // gives "FF".
        int valueH = value >> 4 & 0xf;
        int valueL = value & 0xf;
        char charH = (char) (valueH < 10 ? valueH + 48 : (valueH - 10) + 65);
        char charL = (char) (valueL < 10 ? valueL + 48 : (valueL - 10) + 65);
        return ((new StringBuffer()).append(charH).append(charL)).toString();
    }

    /**
     * Depth-first search that checks the node's own tag against every entry, then recurses into
     * each child, returning at the first match. Matching uses exact String.equals, so "9f10" does
     * not match "9F10", and null entries in tags are skipped.
     */
    public static boolean containsTag(TlvNode root, ArrayList tags) {
        boolean flag = false;
        for (int i = 0; i < tags.size(); i++) {
            String tag = (String) tags.get(i);
            if (tag != null && tag.equals(root.getTag())) {
                flag = true;
                return flag;
            }
        }

        if (root.getChildren() != null && !root.getChildren().isEmpty()) {
            int branchNum = root.getChildren().size();
            for (int i = 0; i < branchNum; i++) {
                TlvNode branch = (TlvNode) root.getChildren().get(i);
                if (containsTag(branch, tags))
                    return true;
            }

        }
        return flag;


    }
}
