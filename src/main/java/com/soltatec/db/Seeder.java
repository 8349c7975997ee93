package com.soltatec.db;

import com.soltatec.app.waaps.models.AppModel;

/**
 * Inserts fixed tb_app rows and is called from DB.init once DB.onCreate has made the tables. Ids
 * are set explicitly (1 and 3), so these rows keep stable keys.
 */
public class Seeder {
    void run() {
        tb_App();
    }

    void tb_App() {
        AppModel app1 = new AppModel();
        app1.app_id = 1L;
        app1.name = "Web2 Barcode";
        app1.url = "https://web2barcode.printvendor.example/";
        app1.imageUrl = "https://web2barcode.printvendor.example/static/media/Logo.f1f12439.png";

        AppModel.dao().save(app1);

        AppModel app3 = new AppModel();
        app3.app_id = 3L;
        app3.name = "Text2 Barcode API";
        app3.url = "https://printvendor.example/text2barcode/test?port=9100";
        app3.imageUrl = "https://printvendor.example/text2barcode/img/favicon.ico";

        AppModel.dao().save(app3);
    }
}
