/*
 * Filters names, such as Bluetooth device names, by case-insensitive prefix against the
 * comma-separated list stored in AppData webFilterPrinter. With no filters, any non-empty name
 * passes.
 */
package com.soltatec.service;

import android.bluetooth.BluetoothDevice;

import com.soltatec.storage.AppData;

import java.util.regex.Pattern;

import juno.util.Strings;

public class FilterPrinter {
    final String[] filters;

    public FilterPrinter(String[] filters) {
        this.filters = filters;
    }

    public FilterPrinter() {
        this(getFilters());
    }

    public static String[] getFilters() {
        // filtrar por nombre
        String str = AppData.get().webFilterPrinter.toLowerCase();

        if (Strings.isEmpty(str)) {
            return new String[0];
        }

        // For example 'Abc, def ' gives ['abc', 'def']; an empty entry, as in 'a,,b', matches
        // every name, since any string starts with ''.
        String[] filtros = str.split(Pattern.quote(","));

        for (int i=0; i < filtros.length; i++) {
            filtros[i] = filtros[i].trim().toLowerCase();
        }

        return filtros;
    }

    public boolean apply(String str) {

        // Null or empty names are rejected even when no filters are set.
        if (Strings.isEmpty(str)) {
            return false;
        }

        if (filters.length > 0) {
            final String str2 = str.toLowerCase();


            for (String filter : filters) {
                if (str2.startsWith(filter)) {
                    return true;
                }
            }

            return false;
        }

        return true;

    }

    public boolean apply(BluetoothDevice d) {
        return apply(d.getName());
    }
}
