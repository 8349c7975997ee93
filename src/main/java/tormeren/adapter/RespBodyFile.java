/*
 * Saves a response body to a file. parse asks newFile for the target, named by setName, else the
 * header file name cut to its last segment, else a timestamped default. The file goes in setDir's
 * directory or, without one, is a temp file; parse then streams the body into it and closes both
 * streams.
 */
package tormeren.adapter;

import tormeren.Headers;
import tormeren.ResponseBody;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import juno.io.IOUtils;

public class RespBodyFile implements RespBodyAdapter<File> {
    
    private File dir;
    private String name;

    public RespBodyFile setDir(File dir) {
        this.dir = dir;
        return this;
    }
    
    public RespBodyFile setDir(Object dir) {
        return setDir(new File(dir.toString()));
    }

    public RespBodyFile setName(Object name) {
        this.name = name.toString();
        return this;
    }
    
    /**
     * Splits at the last dot only if it follows the last separator: "a/b.txt" gives ["a/b","txt"],
     * ".rc" gives ["","rc"], "d.v/f" gives ["d.v/f",""].
     */
    public static String[] baseNameExt(String filePath) {
        String base = "";
        String ext = "";
        final int indDot = filePath.lastIndexOf('.');
        final int indPathSep = Math.max(filePath.lastIndexOf('/'), 
                filePath.lastIndexOf('\\'));
        if (indDot > indPathSep) {
            if (indDot > 0) {
                base = filePath.substring(0, indDot);
            }
            ext = filePath.substring(indDot +1);
        } else {
            base = filePath;
        }
        return new String[] {base, ext};
    }

    public File newFile(Headers headers) throws IOException {
        String name = this.name;
        if (name == null) {
            name = headers.getFileName();
            if (name != null) {
                name = fileNameOf(name);
            }
            if (name == null) {
                name = "file_" + System.currentTimeMillis() + ".download";
            }
        }

        File dir = this.dir;
        if (dir != null) {
            // The result of mkdirs is ignored, and a name from setName is used as given, without
            // fileNameOf.
            dir.mkdirs();
            return new File(this.dir, name);

        } else {
            String[] baseExt = baseNameExt(name);
            String prefix = baseExt[0] +"_";
            // File.createTempFile rejects prefixes under three characters, so name "a" gives
            // prefix "a_" and then "a__"; a name without extension gets suffix ".".
            if (prefix.length() < 3) {
                prefix = (prefix + "__").substring(0, 3);
            }
            return File.createTempFile(prefix, "."+ baseExt[1]);
        }   
    }

    /**
     * Keeps only the last path segment, so "../x/r.pdf" gives "r.pdf"; an empty, "." or ".."
     * result returns null so newFile falls back to the default name.
     */
    private static String fileNameOf(String name) {
        final int indPathSep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String base = name.substring(indPathSep + 1);
        if (base.isEmpty() || base.equals(".") || base.equals("..")) {
            return null;
        }
        return base;
    }
    
    @Override
    public File parse(ResponseBody body) throws Exception {
        File file;
        BufferedOutputStream output = null;
        try {
            file = newFile(body.headers);
            output = new BufferedOutputStream(new FileOutputStream(file));
            body.writeTo(output);
            return file;
        } finally {
            IOUtils.closeQuietly(output);
            body.close();
        }
    }
    
}
