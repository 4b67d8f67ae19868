/*
 * Checks the XOR stream against hand-worked bytes: the byte at zero-based position p comes out as
 * itself XOR KEY[(p + 1) % 3] XOR (p + 1). Because XOR undoes itself, encoding the coded bytes
 * again restores the plain ones.
 */
package masterpiece.classic.book.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import org.junit.Test;

public class XorOutputStreamTest {
    private static final byte[] KEY = {3, 7, 11};

    /**
     * Sends the first byte through the single-byte write and the rest through the bulk write, so
     * both paths feed one running position; an empty array would fail at data[0].
     */
    private static byte[] encode(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XorOutputStream xor = new XorOutputStream(KEY, out);
        xor.write(data[0]);
        xor.write(data.clone(), 1, data.length - 1);
        return out.toByteArray();
    }

    @Test
    public void transformIsKeyedByPositionAndUndoesItself() throws IOException {
        byte[] plain = "SQLite format 3\0 sample".getBytes("UTF-8");
        byte[] coded = encode(plain);
        // Position 0 uses key index 1 and counter 1; at position 5, 6 % 3 gives key index 0 and
        // the counter is 6. The cast is needed because the XOR yields an int.
        assertEquals((byte) (plain[0] ^ KEY[1] ^ 1), coded[0]);
        assertEquals((byte) (plain[5] ^ KEY[6 % 3] ^ 6), coded[5]);
        assertNotEquals(new String(plain, "UTF-8"), new String(coded, "UTF-8"));
        assertArrayEquals(plain, encode(coded));
    }

    @Test
    public void bulkWriteRejectsRangesOutsideTheBuffer() {
        XorOutputStream xor = new XorOutputStream(KEY, new ByteArrayOutputStream());
        // Offset 2 plus length 3 runs past the end of a 4-byte buffer, and offset -1 starts before
        // it.
        assertThrows(IndexOutOfBoundsException.class, () -> xor.write(new byte[4], 2, 3));
        assertThrows(IndexOutOfBoundsException.class, () -> xor.write(new byte[4], -1, 1));
    }
}
