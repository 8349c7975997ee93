// Stand-in for the maker's juno library (not served by any registry): written from its callers.
package juno.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Whole-file helpers. Text is UTF-8 unless a charset is given; writing creates the missing
 * parent folders and replaces the file.
 */
public final class Files {
    private Files() {}

    public static String readString(File file) throws IOException {
        return readString(file, "UTF-8");
    }

    public static String readString(File file, String charset) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return IOUtils.readString(in, charset);
        }
    }

    public static void write(File file, String content) throws IOException {
        write(file, content.getBytes("UTF-8"));
    }

    /**
     * Copies src over dst, replacing dst when it exists.
     */
    public static void copy(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            write(dst, IOUtils.readByteArray(in));
        }
    }

    static void write(File file, byte[] data) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
