/*
 * Constants shared by implementing the interface, as Conf does to read the defaults unqualified:
 * app identity, database name and version, free-version limits, web pages, the trash folder and
 * FTP upload settings.
 */
package com.soltatec.config;

import android.os.Environment;

import com.soltatec.utils.FileManager;

import java.io.File;

public interface ConfConst {
    boolean APP_DEBUG = false;
    String APP_NAME = "Text2 Barcode";
    String APP_VERSION = "2.1.0";
    String APP_KEY = "YOUR_APP_KEY";
    int APP_ID = 1;

    long PERIOD_FOR_LICENSE = 300000L;
    long PERIOD_FOR_ADS = 300000L;

    String DB_NAME = "text2barcode.db";
    int DB_VERSION = 12;

    int PRINT_LIMIT_FOR_FREE_VERSION = 5;
    int TEMPLATES_LIMIT_FOR_FREE_VERSION = 3;
    int SECS_WAITING_HIDE_ADS = 10;

    /**
     * The three auto-print flags take APP_DEBUG's value, so all are false while it is false.
     */
    boolean TAG_AUTO_PRINT_FILE = APP_DEBUG;
    boolean TAG_AUTO_PRINT_LAN = APP_DEBUG;
    boolean TAG_AUTO_PRINT_TEMPLATE = APP_DEBUG;

    String URL_PAY = "https://portal.vendor.example";
    String URL_MANAGER_LICENSES = "https://portal.vendor.example/licenses";
    String URL_ESPECIAL_COMMANDS = "https://help.vendor.example/2023/08/24/text2-barcode-comandos-especiales";
    String URL_HELP_CENTER = "https://help.vendor.example";

    /**
     * Computed once, when this interface's fields are first initialized, as Documents/Text2
     * Barcode/Trash under the external storage directory.
     */
    File DIR_TRASH = FileManager.dir(Environment.getExternalStorageDirectory(), "Documents", "Text2 Barcode", "Trash");

    String FTP_HOST = "ftp.vendor.example";
    String FTP_USERNAME = "uploader@vendor.example";
    String FTP_PASSWORD = "YOUR_FTP_PASSWORD";
    int FTP_PORT = 21;
    int FTP_CONNECT_TIMEOUT = 14000;
    boolean FTP_TLS = true;
}
