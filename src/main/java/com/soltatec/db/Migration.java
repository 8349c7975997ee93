/*
 * Defines the app's schema through the Schema builder: tb_template, tb_service, tb_replacement,
 * tb_log, tb_app and tb_advertising. The same run method serves both database creation and every
 * version upgrade, so the whole definition is applied again whatever the old version was.
 * tb_service and tb_replacement reference tb_template through template_id with cascading deletes.
 * Removing a template therefore removes its dependent rows, provided foreign keys are enabled on
 * the connection.
 */
package com.soltatec.db;

import android.database.sqlite.SQLiteDatabase;

public class Migration {
    void run(SQLiteDatabase db) {
        Schema schema = new Schema(db);
        schema.setDebugger(false);

        schema.table("tb_template", table -> {
            table.increments("template_id");
            table.text("uuid").defaultVal("0");
            table.text("name");
            table.integer("printerOpt");
            table.text("printerBth");
            table.text("printerIp");
            table.text("printerUsb");
            table.integer("isZpl");
            table.integer("dpi");
            table.real("w");
            table.real("h");
            table.integer("isGap");
            table.integer("mediaType").defaultVal("0");
            table.real("gap");
            table.integer("ditheringOpt").defaultVal("0");
            table.integer("threshold").defaultVal("0");
            table.text("encoding").defaultVal("UTF-8");
            table.text("prefix");
            table.text("suffix");
            table.text("textInyection").defaultVal("");
            table.text("label_form").defaultVal("");
        });

        // Rows still holding the column default '0' get a random number as text. SQLite random()
        // yields a signed 64-bit integer, and concatenating the empty string turns it into text,
        // for example -4 into '-4'. Rows that already have another uuid are left alone, so
        // rerunning the migration does not change them.
        db.execSQL("UPDATE tb_template SET uuid = random() || '' WHERE uuid = '0'");

        schema.table("tb_service", table -> {
            table.increments("service_id");
            table.integer("template_id");
            table.text("path");
            table.text("lookFileExt");
            table.text("lookFileName");
            table.integer("isUnzip");
            table.text("postChangeExt");
            table.integer("postProccesingFieAction");
            table.integer("enabled");
            table.integer("isLanShare").defaultVal("0");
            table.integer("listenPort").defaultVal("9100");
            table.foreign("template_id").references("template_id").on("tb_template").onDelete("CASCADE");
        });

        schema.table("tb_replacement", table -> {
            table.increments("replacement_id");
            table.integer("template_id");
            table.text("target");
            table.text("replacement");
            table.integer("isRegularExpression").defaultVal("0");
            table.foreign("template_id").references("template_id").on("tb_template").onDelete("CASCADE");
        });

        schema.table("tb_log", table -> {
            table.increments("log_id");
            table.text("type");
            table.text("message");
            table.integer("datetime");
        });

        schema.table("tb_app", table -> {
            table.increments("app_id");
            table.text("name");
            table.text("url");
            table.text("imageUrl").nullable();
            table.text("imageFile").nullable();
        });

        schema.table("tb_advertising", table -> {
            table.increments("ads_id");
            table.text("pageUrl");
            table.text("email").nullable();
            table.text("phone").nullable();
            table.text("whatsapp").nullable();
            table.text("bannerName").nullable();
            table.text("bannerPath").nullable();
            table.integer("wasShown");
        });
    }

    public void onCreate(SQLiteDatabase db) {
        run(db);
    }

    /**
     * oldVersion and newVersion are not used; an upgrade runs the same definition as creation.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        run(db);
    }
}
