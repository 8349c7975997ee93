/*
 * Shared constants held as interface fields: app name, version and key, a debug switch, database
 * name and schema version, and a default output file.
 */
package com.soltatec.conf;

import java.io.File;

public interface Conf {
    String APP_NAME =  "Text2 Barcode";
    String APP_VERSION = "1.0.3";
    String APP_KEY = "YOUR_APP_KEY";
    
    boolean DEBUG = false;
    //Database configuracion
    String DB_NAME = "text2barcode.db";
    int DB_VERSION = 4;
    File DEFAULT_RUTA_SALIDA = new File("");

}
