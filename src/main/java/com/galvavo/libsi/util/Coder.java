/*
 * Turns a byte array into a transportable form and back. encode optionally gzips the data, then
 * RC4-codes it with the key, then Base64-encodes it into a string's bytes; decode undoes the same
 * steps in reverse order. The three boolean flags, set by the constructor or the setters, choose
 * which steps run, so a value only decodes correctly with the same flags and key it was encoded
 * with. encode refuses RC4 without Base64.
 */
package com.galvavo.libsi.util;

import com.galvavo.libsi.util.coder.Base64;
import com.galvavo.libsi.util.coder.RC4;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Coder {
    /**
     * All three steps are enabled unless the constructor or a setter turns them off.
     */
    private boolean base64Enabled = true;
    private boolean rc4Enabled = true;
    private boolean zipEnabled = true;

    public Coder() {
    }

    public Coder(boolean base64Enabled, boolean rc4Enabled, boolean zipEnabled) {
        this.base64Enabled = base64Enabled;
        this.rc4Enabled = rc4Enabled;
        this.zipEnabled = zipEnabled;
    }

    /**
     * Do the encoding of a value
     * @param value the input value
     * @param key   the key
     * @return the encoded value
     */
    public byte[] encode(byte[] value, byte[] key) {
        // The check below runs before any work, so an RC4-only configuration throws a
        // RuntimeException instead of returning raw RC4 bytes; decode makes no such check.
        byte[] buffer;

        //-- Without base64 no rc4 is usable!
        if (!base64Enabled && rc4Enabled)
            throw new RuntimeException("RC4 coding without Base64-coding not allowed!");

        //-- Packen
        buffer = value;
        if (zipEnabled) {
            ByteArrayOutputStream bos = null;
            GZIPOutputStream gzip = null;
            try { // hier wird erst noch gepackt
                bos = new ByteArrayOutputStream();
                gzip = new GZIPOutputStream(bos);
                gzip.write(buffer);
                // finish() writes the gzip trailer into bos; reading bos before it would give an
                // incomplete stream.
                gzip.finish();
                buffer = bos.toByteArray();
            } catch (Exception exp) {
                // A compression error is printed and leaves buffer null for the later steps.
                buffer = null;
                exp.printStackTrace();
            } finally {
                try {
                    if (gzip != null) {
                        gzip.close();
                    }
                    if (bos != null) {
                        bos.close();
                    }
                } catch (Exception ignored) { }
            }
        }

        //-- Crypten
        if (rc4Enabled) {
            RC4 rc4c = new RC4();
            // decode calls the same doCoding with the same key to reverse this step.
            buffer = rc4c.doCoding(buffer, key);
        }

        //-- Create base64
        if (base64Enabled) {
            Base64 base64 = new Base64();
            base64.setLineSeparator(""); 
            base64.setLineLength(0);
            //-- Result is a string representation in BASE64
            buffer = base64.encode(buffer).getBytes();
        }
        //-- Return result
        return(buffer);
    }

    /**
     * Do the decoding of a value
     * @param value the input value
     * @param key   the key
     * @return the decoded value
     */
    public byte[] decode(byte[] value, byte[] key) {
        byte[] buffer;

        //-- Read base64
        if (base64Enabled) {
            Base64 base64 = new Base64();
            // The bytes are turned into a string with the platform default charset, matching the
            // getBytes() call in encode.
            buffer = base64.decode(new String(value));
        } else {
            buffer = value;
        }
        //-- decrypten
        if (rc4Enabled) {
            RC4 rc4c = new RC4();
            buffer = rc4c.doCoding(buffer, key);
        }
        //-- Entpacken
        if (zipEnabled) {
            ByteArrayInputStream inStr = null;
            GZIPInputStream  gzipIStr  = null;
            ByteArrayOutputStream bao  = null;
            byte b[] = new byte[1];
            try {
                inStr = new ByteArrayInputStream(buffer);
                gzipIStr  = new GZIPInputStream(inStr);
                bao = new ByteArrayOutputStream();
                // Decompresses one byte at a time through the single-byte array b until the end of
                // the stream.
                while (gzipIStr.read(b) != -1) {
                    bao.write(b);
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            } finally {
                try {
                    if (gzipIStr != null) {
                        gzipIStr.close();
                    }
                    if (inStr != null) {
                        inStr.close();
                    }
                    if (bao != null) {
                        bao.close();
                    }
                } catch (Exception ignored) { }
            }
            // bao is null only when setting up the streams threw before it was created, which
            // gives a null result; an error while reading keeps the bytes written so far.
            buffer = (bao != null) ? bao.toByteArray() : null;
        }

        //-- return result
        return(buffer);
    }

    public void setBase64(boolean base64Enabled) {
        this.base64Enabled = base64Enabled;
    }

    public void setRC4(boolean rc4Enabled) {
        this.rc4Enabled = rc4Enabled;
    }

    public void setZip(boolean zipEnabled) {
        this.zipEnabled = zipEnabled;
    }
}
