/*
 * Holds runtime overrides for the free-version limits and the ad wait in one static JSONObject
 * shared across the process. Each getter returns the stored value when its key holds an int, and
 * the ConfConst default otherwise; for example, getPrintLimitForFreeVersion gives 5 until
 * setPrintLimitForFreeVersion(20) is called, and 20 after.
 */
package com.soltatec.config;

import org.json.JSONException;
import org.json.JSONObject;

public class Conf implements ConfConst {
    private static final JSONObject map = new JSONObject();

    public static int getPrintLimitForFreeVersion() { return map.optInt("_PRINT_LIMIT_FOR_FREE_VERSION", PRINT_LIMIT_FOR_FREE_VERSION); }
    public static void setPrintLimitForFreeVersion(int value) throws JSONException { map.put("_PRINT_LIMIT_FOR_FREE_VERSION", value); }

    public static int getTemplatesLimitForFreeVersion() { return map.optInt("_TEMPLATES_LIMIT_FOR_FREE_VERSION", TEMPLATES_LIMIT_FOR_FREE_VERSION); }
    public static void setTemplatesLimitForFreeVersion(int value) throws JSONException { map.put("_TEMPLATES_LIMIT_FOR_FREE_VERSION", value); }

    public static int getSecsWaitingHideAds() { return map.optInt("_SECS_WAITING_HIDE_ADS", SECS_WAITING_HIDE_ADS); }
    public static void setSecsWaitingHideAds(int value) throws JSONException { map.put("_SECS_WAITING_HIDE_ADS", value); }
}
