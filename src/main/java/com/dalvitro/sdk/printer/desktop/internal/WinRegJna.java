/*
 * Reads string values from HKCU or HKLM through JNA's Advapi32Util. A missing key or value gives
 * null or an empty map instead of an exception, and every value type is turned into text with
 * String.valueOf.
 */
package com.dalvitro.sdk.printer.desktop.internal;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import java.util.LinkedHashMap;
import java.util.Map;

public final class WinRegJna {
    public static final int HKEY_CURRENT_USER = 0x80000001;
    public static final int HKEY_LOCAL_MACHINE = 0x80000002;

    private WinRegJna() {
    }

    /**
     * Any int other than HKEY_LOCAL_MACHINE maps to HKEY_CURRENT_USER.
     */
    private static WinReg.HKEY toHKey(int type) {
        return type == HKEY_LOCAL_MACHINE ? WinReg.HKEY_LOCAL_MACHINE : WinReg.HKEY_CURRENT_USER;
    }

    public static String readString(int hive, String key, String value) {
        if (!Advapi32Util.registryKeyExists(toHKey(hive), key))
            return null;
        if (!Advapi32Util.registryValueExists(toHKey(hive), key, value))
            return null;

        // Non-string data such as a DWORD becomes its decimal text, for example 1 becomes "1".
        Object val = Advapi32Util.registryGetValue(toHKey(hive), key, value);
        return val == null ? null : String.valueOf(val);
    }

    public static Map<String, String> readStringValues(int hive, String key) {
        // LinkedHashMap keeps the order in which registryGetValues returned the values. Null
        // values are kept as null entries.
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (!Advapi32Util.registryKeyExists(toHKey(hive), key))
            return map;

        for (Map.Entry<String, Object> entry : Advapi32Util.registryGetValues(toHKey(hive), key).entrySet()) {
            map.put(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
        }
        return map;
    }
}
