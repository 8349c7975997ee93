// Stand-in for the maker's juno library (not served by any registry): written from its callers.
package juno.http.convert.generic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import juno.http.HttpResponse;

/**
 * Saves a reply's body as the file name in dir (a new temp file in dir when no name is set),
 * replacing any file of that name, and creating dir when missing.
 */
public class FileResponseBodyConverter {
    private File dir;
    private String name;

    public FileResponseBodyConverter setDir(File dir) {
        this.dir = dir;
        return this;
    }

    public FileResponseBodyConverter setDir(String dir) {
        return setDir(new File(dir));
    }

    public FileResponseBodyConverter setName(String name) {
        this.name = name;
        return this;
    }

    public File convert(HttpResponse response) throws IOException {
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        File file = name != null ? new File(dir, name) : File.createTempFile("download", null, dir);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(response.readBytes());
        }
        return file;
    }
}
