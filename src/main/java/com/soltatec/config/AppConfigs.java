package com.soltatec.config;

/**
 * The free-version limits and DIR_TRASH under the name the newest code uses: the same class as
 * Conf, whose getters, setters and ConfConst constants it inherits.
 */
public class AppConfigs extends Conf {
}
