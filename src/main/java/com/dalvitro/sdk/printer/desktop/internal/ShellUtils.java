package com.dalvitro.sdk.printer.desktop.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ShellUtils {
    private ShellUtils() {
    }

    /**
     * Runs the command and waits for it; true when it exits with 0.
     */
    public static boolean execute(String[] cmd) {
        try {
            return run(cmd) != null;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs the command and returns its output (stdout and stderr), or null when it exits with a
     * code other than 0.
     */
    public static String run(String[] cmd) throws IOException {
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) output.write(buffer, 0, n);
        }
        try {
            return process.waitFor() == 0 ? output.toString() : null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
