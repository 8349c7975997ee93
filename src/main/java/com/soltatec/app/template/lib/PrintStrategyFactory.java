/*
 * Maps a template's printer mode to a shared strategy: 2 is ESC/POS, 1 is ZPL, and 0 or any other
 * mode gets the generic one.
 */
package com.soltatec.app.template.lib;

import com.soltatec.app.template.models.Template;

import java.util.HashMap;
import java.util.Map;

import juno.util.Maps;

public class PrintStrategyFactory {

    /**
     * Each strategy is created once and shared by all contexts, so strategies must keep no per-job
     * state.
     */
    private static final Map<Integer, PrintStrategy> strategyMap = new HashMap<>();
    private static final PrintStrategy defaultStrategy = new GenericPrintStrategy();

    static {
        strategyMap.put(2, new EscPosPrintStrategy());
        strategyMap.put(1, new ZplPrintStrategy());
        strategyMap.put(0, defaultStrategy);
    }

    public static PrintStrategy createStrategy(Template template) {
        return Maps.getValueOrDefault(strategyMap, template.printerMode, defaultStrategy);
    }
}
