package com.galvavo.libsi.util.coder;

/**
 * Base64 coding (RFC 4648) with an optional line wrapping of the encoded text.
 */
public class Base64 {
    private String lineSeparator = "\n";
    private int lineLength = 76;

    public Base64() {
    }

    public Base64(String lineSeparator) {
        this.lineSeparator = lineSeparator;
    }

    public void setLineSeparator(String lineSeparator) {
        this.lineSeparator = lineSeparator;
    }

    /** @param lineLength characters per line, 0 for no line wrapping */
    public void setLineLength(int lineLength) {
        this.lineLength = lineLength;
    }

    public String encode(byte[] data) {
        String text = java.util.Base64.getEncoder().encodeToString(data);
        if (lineLength <= 0 || lineSeparator.length() == 0) {
            return text;
        }
        StringBuilder buff = new StringBuilder();
        for (int i = 0; i < text.length(); i += lineLength) {
            if (i > 0) {
                buff.append(lineSeparator);
            }
            buff.append(text, i, Math.min(text.length(), i + lineLength));
        }
        return buff.toString();
    }

    /** Decodes the text; white space and line breaks are ignored. */
    public byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
