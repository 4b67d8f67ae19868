package okhttp3;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class ab {

    /**
     * Returns the content type of this body, or null for no type.
     */
    public abstract MediaType a();

    /**
     * Returns the number of bytes that will be written in a call to {@link #a(okio.BufferedSink)},
     * or -1 if that count is unknown.
     */
    public long b() throws FileNotFoundException {
        return -1;
    }

    /**
     * Writes the body to the given sink.
     * 
     */
    public abstract void a(okio.BufferedSink source) throws IOException;

    /**
     * Returns a new body that transmits the first {@code byteCount} bytes of {@code content}.
     * 
     */
    public static ab a(final byte[] content, final int byteCount) {
        if (content == null) throw new NullPointerException("content == null");
        okhttp3.internal.Util.checkOffsetAndCount(content.length, 0, byteCount);
        return new ab() {
            @Override public MediaType a() {
                // This body has no content type.
                return null;
            }

            @Override public long b() {
                // Reports byteCount, not the full array length.
                return byteCount;
            }

            @Override public void a(okio.BufferedSink sink) throws IOException {
                // Writes only bytes 0..byteCount-1 of the array.
                sink.write(content, 0, byteCount);
            }
        };
    }

    /**
     * Returns a new body that transmits the content of {@code file}.
     * 
     */
    public static ab a(final MediaType mediaType, final File file) {
        if (file == null) throw new NullPointerException("file == null");

        return new ab() {
            @Override public MediaType a() {
                return mediaType;
            }

            @Override public long b() {
                // Read on every call, so this follows the file's current size; java.io.File gives
                // 0 for a missing file.
                return file.length();
            }

            @Override public void a(okio.BufferedSink sink) throws IOException {
                // Starts as null so the finally block still runs when opening the file throws.
                okio.Source source = null;
                try {
                    source = okio.Okio.source(file);
                    sink.writeAll(source);
                } finally {
                    okhttp3.internal.Util.closeQuietly(source);
                }
            }
        };
    }
}
