package masterpiece.classic.book.crypto;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that XORs every byte with the key byte at the running position and with the position itself.
 * The bulk write encodes the caller's buffer in place.
 */
public final class XorOutputStream extends FilterOutputStream {
    private byte[] key;
    private int pos;

    public XorOutputStream(byte[] key, OutputStream out) {
        super(out);
        this.key = key;
        pos = 0;
    }

    @Override
    public final void write(int oneByte) throws IOException {
        // The position advances before use, so the first byte is mixed with key[1 % key.length]
        // and 1. An empty key throws ArithmeticException.
        pos++;
        int encodedByte = oneByte ^ (key[pos % key.length] ^ pos);
        out.write(encodedByte);
    }

    @Override
    public final void write(byte[] buf, int offset, int length) throws IOException {
        if (offset < 0 || length < 0 || offset + length > buf.length || offset + length < 0) {
            throw new IndexOutOfBoundsException();
        }

        for (int i = 0; i < length; i++) {
            pos++;
            // Encodes the caller's buffer in place. The byte cast keeps only the low 8 bits of
            // pos.
            buf[offset + i] = (byte) (buf[offset + i] ^ (key[pos % key.length] ^ pos));
        }
        out.write(buf, offset, length);
    }
}
