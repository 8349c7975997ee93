/*
 * Provides the single app-wide SQLite database on top of OrmDataBase. init creates the instance
 * and opens it for writing, which runs onCreate or onUpgrade, and both hand table creation to
 * Migration. onCreate raises a flag so that init then runs the Seeder. Every open turns on foreign
 * key enforcement, which the CASCADE deletes in Migration depend on.
 */
package com.soltatec.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import juno.util.Callback;

import ormx.android.OrmDataBase;

public class DB  extends OrmDataBase {
    private static final String TAG = "DB";

    public static void init(Context ctx){
        try {
            db = new DB(ctx);
            db.getWritableDatabase();
            // The seed saves through the DAOs, which reopen the database, so it runs once the
            // open that created the tables has finished.
            if (db.seed) new Seeder().run();

            db.setDebug(false);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    public static DB getInstance(){
        return db;
    }

    private DB(Context context){
        // Version 18. Raising it triggers onUpgrade, which reruns the full migration.
        super(context, "text2barcode.db", null, 18);
    }

    private static DB db;
    /**
     * Set only in onCreate, so the seed runs only when the database file is first created, not
     * after upgrades.
     */
    private boolean seed;

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            Migration migration = new Migration();
            migration.onCreate(db);

            seed = true;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion != newVersion) {
            try {
                Migration migration = new Migration();
                migration.onUpgrade(db, oldVersion, newVersion);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        db.execSQL("PRAGMA foreign_keys=on;");
    }

    public void transaction(Callback<SQLiteDatabase> cb) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // setTransactionSuccessful is reached only if the callback returns normally; an
            // exception skips it, so endTransaction rolls back everything done inside cb.
            db.beginTransaction();
            cb.call(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
