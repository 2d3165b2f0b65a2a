package com.lanrenor.sport.utils;

/**
 * Hex conversions for the watch frames. The frames themselves are built and parsed by the codec
 * in assets/index.html; this only turns its result into bytes and the watch's bytes into text.
 */
public class CommAgreement {

    /**
     * Turns a codec result such as "\"6602CDC2F7\"" (quotes included, as evaluateJavascript gives
     * it) into the frame's bytes. Returns null for null, "null", empty or malformed hex, so that
     * nothing is sent.
     */
    public static byte[] parseCommand(String cmd) {
        if (cmd == null) {
            return null;
        }
        String hex = cmd.replace("\"", "").trim();
        if (hex.isEmpty() || hex.equals("null") || hex.length() % 2 != 0) {
            return null;
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            data[i] = (byte) ((hi << 4) | lo);
        }
        return data;
    }

    /** Lowercase hex, two digits a byte; "" for null or empty. */
    public static String bytesToHexString(byte[] data) {
        return HexUtil.encodeHexStr(data);
    }
}
