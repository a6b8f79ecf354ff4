package com.galvavo.libsi.util.coder;

import java.nio.charset.StandardCharsets;

/**
 * The RC4 stream cipher: coding twice with the same key gives the data back.
 */
public class RC4 {

    public byte[] doCoding(byte[] data, byte[] key) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
        }
        byte[] result = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
            result[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return result;
    }

    /** @return the text coded with the key, as hex digits */
    public String encodeToHex(String text, String key) {
        byte[] coded = doCoding(text.getBytes(StandardCharsets.UTF_8), key.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : coded) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }

    /** @return the text that {@link #encodeToHex} coded with the same key */
    public String decodeFromHex(String hex, String key) {
        byte[] coded = new byte[hex.length() / 2];
        for (int i = 0; i < coded.length; i++) {
            coded[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(doCoding(coded, key.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    }
}
