package com.soltatec.model;

/**
 * The older name of app.ads.models.Advertising (tb_advertising), kept for the older ad screen.
 */
public class Advertising extends com.soltatec.app.ads.models.Advertising {
}
