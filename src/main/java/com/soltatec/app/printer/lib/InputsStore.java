/*
 * Holds the placeholder list passed from the printing thread to the form screen; both set and get
 * copy the list, and null becomes an empty list.
 */
package com.soltatec.app.printer.lib;

import java.util.ArrayList;
import java.util.List;

public final class InputsStore {
    private static List<Input> inputs = new ArrayList<>();

    private InputsStore() {

    }

    public static void setList(List<Input> list) {
        if (list == null) inputs = new ArrayList<>();
        else inputs = new ArrayList<>(list);
    }

    public static List<Input> getList() {
        return new ArrayList<>(inputs);
    }
}
