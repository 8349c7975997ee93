/*
 * Reads registry strings through WinRegJna, falling back when native access throws. String reads
 * then run the reg query command and parse its console output. Value-map reads fall back to an
 * empty map. Every failure ends as null or an empty map rather than an exception.
 */
package com.dalvitro.sdk.printer.desktop.internal;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

public final class WinUtilsPatched {
    private WinUtilsPatched() {
    }

    /**
     * Only a thrown Throwable, such as a missing native library, triggers the fallback. A null
     * from WinRegJna means absent and is returned without trying reg.
     */
    public static String readRegString(int hive, String key, String value) {
        try {
            return WinRegJna.readString(hive, key, value);
        } catch (Throwable nativeEx) {
            // native access failed, fall through to reg query
        }

        try {
            // fallback via reg query
            String root = hive == WinRegJna.HKEY_LOCAL_MACHINE ? "HKLM" : "HKCU";

            Process p = new ProcessBuilder("reg", "query", root + "\\" + key, "/v", value)
                    .redirectErrorStream(true)
                    .start();

            try (BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                String line;
                while ((line = br.readLine()) != null) {
                    line = line.trim();
                    // Takes the first trimmed line that starts with the value name, ignoring case.
                    if (line.toLowerCase(Locale.ROOT).startsWith(value.toLowerCase(Locale.ROOT))) {
                        // Format: Name    REG_SZ    VALUE
                        String[] parts = line.split("\\s{2,}"); // 2+ spaces
                        if (parts.length >= 3)
                            return parts[2]; // VALUE
                    }
                }
            }
            // Reached only when no matching line was found; a match returns from inside the loop.
            p.waitFor();

            return null;
        } catch (Throwable ignore) {
            return null;
        }
    }

    public static Map<String, String> readRegValues(int hive, String key) {
        try {
            return WinRegJna.readStringValues(hive, key);
        } catch (Throwable nativeEx) {
            // Unlike the LinkedHashMap from WinRegJna, this fallback map cannot be modified by
            // callers.
            return Collections.emptyMap();
        }
    }

    /**
     * Quick test
     *
     * @param args not used
     */
    public static void main(String[] args) {
        // Prints one HKLM string value, going through the fallback path if native access fails.
        String m = WinUtilsPatched.readRegString(WinRegJna.HKEY_LOCAL_MACHINE, "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion", "ProductName");
        System.out.println("Windows Distribution = " + m);
    }
}
