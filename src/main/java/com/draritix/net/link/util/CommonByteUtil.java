/*
 * Converts text to and from UTF-8, writes and reads the 4-byte big-endian lengths that frame each
 * message, and joins a head to a body.
 */
package com.draritix.net.link.util;

import java.nio.charset.StandardCharsets;

/**
 * Byte helpers for the messages between phone and head unit: UTF-8 text, each message sent
 * after its length as 4 bytes big-endian.
 */
public class CommonByteUtil {

    public static String bytes2String(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static byte[] string2Bytes(String str) {
        return str.getBytes(StandardCharsets.UTF_8);
    }

    public static void writeInt(byte[] bytes, int offset, int value) {
        // The most significant byte goes first: 300 becomes 00 00 01 2C.
        bytes[offset] = (byte) (value >>> 24);
        bytes[offset + 1] = (byte) (value >>> 16);
        bytes[offset + 2] = (byte) (value >>> 8);
        bytes[offset + 3] = (byte) value;
    }

    public static int getSubPacketLength(byte[] bytes, int offset) {
        // Masking with 0xff keeps negative bytes from sign-extending; a set top bit in the first
        // byte gives a negative int.
        return ((bytes[offset] & 0xff) << 24) | ((bytes[offset + 1] & 0xff) << 16)
                | ((bytes[offset + 2] & 0xff) << 8) | (bytes[offset + 3] & 0xff);
    }

    public static byte[] mergeByteArray(byte[] first, byte[] second) {
        // Returns a new array and leaves both inputs as they were.
        byte[] merged = new byte[first.length + second.length];
        System.arraycopy(first, 0, merged, 0, first.length);
        System.arraycopy(second, 0, merged, first.length, second.length);
        return merged;
    }
}
