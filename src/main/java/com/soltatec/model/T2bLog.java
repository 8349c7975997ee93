package com.soltatec.model;

/**
 * The older name of app.logs.models.Log (tb_log), kept for the older print and service code.
 */
public class T2bLog extends com.soltatec.app.logs.models.Log {
}
