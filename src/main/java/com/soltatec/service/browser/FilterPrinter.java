/*
 * Decides which printers the web print API lists by matching device names case-insensitively
 * against comma-separated prefixes from the stored preferences. An empty preference means that
 * every named device passes.
 */
package com.soltatec.service.browser;

import android.bluetooth.BluetoothDevice;

import com.soltatec.storage.AppPref;

import java.util.regex.Pattern;

import juno.util.Strings;

public class FilterPrinter {

    final String[] filters;

    public FilterPrinter(String[] filters) {
        this.filters = filters;
    }

    public FilterPrinter() {
        this(FilterPrinter.getFilters());
    }

    /**
     * For example, "Zebra, QL" gives ["zebra", "ql"]; a leading comma, as in ",QL", yields an
     * empty entry that matches every name.
     */
    public static String[] getFilters() {
        String definition = AppPref.get().webFilterPrinter.toLowerCase();
        if(Strings.isEmpty(definition))
            return new String[0];
        String[] filters = definition.split(Pattern.quote(","));
        for (int i = 0; i < filters.length; i++) {
            filters[i] = filters[i].trim().toLowerCase();
        }
        return filters;
    }

    /**
     * A null or empty name is always rejected, even when no filters are set; otherwise a name
     * passes if it starts with any lowercased filter.
     */
    public boolean apply(String value) {
        if(Strings.isEmpty(value))
            return false;

        if(filters.length > 0) {
            value = value.toLowerCase();
            for (String filter : filters) {
                if(value.startsWith(filter)) return true;
            }
            return false;
        } else {
            return true;
        }
    }

    public boolean apply(BluetoothDevice device) {
        return apply(device.getName());
    }
}
