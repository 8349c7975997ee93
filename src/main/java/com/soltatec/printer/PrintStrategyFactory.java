/*
 * Maps a template's printerMode to a strategy object, with a generic fallback.
 */
package com.soltatec.printer;

import com.soltatec.model.T2bTemplate;

import java.util.HashMap;
import java.util.Map;

import juno.util.Maps;

public class PrintStrategyFactory {
    private static final Map<Integer, PrintStrategy> strategyMap = new HashMap<>();
    private static final PrintStrategy defaultStrategy;

    static {
        defaultStrategy = new GenericPrintStrategy();
        // keys are T2bTemplate.printerMode values
        strategyMap.put(2, new EscPosPrintStrategy());
        strategyMap.put(1, new ZplPrintStrategy());
        strategyMap.put(0, defaultStrategy);
    }

    public static PrintStrategy createStrategy(T2bTemplate template) {
        // Instances are built once in the static block, so templates with the same mode share one
        // strategy object; mode 0 and any unmapped mode get the generic one.
        return Maps.getValueOrDefault(strategyMap, template.printerMode, defaultStrategy);
    }
}
