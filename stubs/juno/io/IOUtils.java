// Stand-in for the maker's juno library (not served by any registry): written from its callers.
package juno.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers. Reading consumes the stream to its end and leaves it open; text is UTF-8
 * unless a charset is given.
 */
public final class IOUtils {
    private IOUtils() {}

    public static byte[] readByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = arrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static byte[] toByteArray(InputStream in) throws IOException {
        return readByteArray(in);
    }

    public static String readString(InputStream in) throws IOException {
        return readString(in, "UTF-8");
    }

    public static String readString(InputStream in, String charset) throws IOException {
        return new String(readByteArray(in), charset);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignore) {
        }
    }

    public static ByteArrayOutputStream arrayOutputStream() {
        return new ByteArrayOutputStream();
    }

    public static ByteArrayOutputStream arrayOutputStream(int size) {
        return new ByteArrayOutputStream(size);
    }
}
