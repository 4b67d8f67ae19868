package okhttp3;

import java.io.File;
import java.io.FileNotFoundException;

public abstract class ab {

    /**
     * Returns the content type of this body, or null for no type.
     */
    public abstract v a();

    /**
     * Returns the number of bytes that will be written in a call to {@link #a(d.d_2)},
     * or -1 if that count is unknown.
     */
    public long b() throws FileNotFoundException {
        return -1;
    }

    /**
     * Writes the body to the given sink.
     * 
     */
    public abstract void a(d.d_2 source) throws FileNotFoundException;

    /**
     * Returns a new body that transmits the first {@code byteCount} bytes of {@code content}.
     * 
     */
    public static ab a(final byte[] content, final int byteCount) {
        if (content == null) throw new NullPointerException("content == null");
        okhttp3.internal.c_2.a(content.length, byteCount);
        return new ab() {
            @Override public v a() {
                // This body has no content type.
                return null;
            }

            @Override public long b() {
                // Reports byteCount, not the full array length.
                return byteCount;
            }

            @Override public void a(d.d_2 sink) {
                // Writes only bytes 0..byteCount-1 of the array.
                sink.c(content, 0, byteCount);
            }
        };
    }

    /**
     * Returns a new body that transmits the content of {@code file}.
     * 
     */
    public static ab a(final v mediaType, final File file) {
        if (file == null) throw new NullPointerException("file == null");

        return new ab() {
            @Override public v a() {
                return mediaType;
            }

            @Override public long b() {
                // Read on every call, so this follows the file's current size; java.io.File gives
                // 0 for a missing file.
                return file.length();
            }

            @Override public void a(d.d_2 sink) throws FileNotFoundException {
                // Starts as null so the finally block still runs when opening the file throws.
                d.s source = null;
                try {
                    source = d.l.a(file);
                    sink.a(source);
                } finally {
                    okhttp3.internal.c_2.a(source);
                }
            }
        };
    }
}
