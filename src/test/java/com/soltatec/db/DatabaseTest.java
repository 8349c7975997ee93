package com.soltatec.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.soltatec.app.logs.models.Log;
import com.soltatec.app.template.models.Replacement;
import com.soltatec.app.template.models.ServiceModel;
import com.soltatec.app.template.models.Template;
import com.soltatec.app.waaps.models.AppModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void firstStartSeedsTheWebApps() {
        assertEquals("Web2 Barcode", AppModel.dao().findById(1L).name);
        assertEquals("Text2 Barcode API", AppModel.dao().findById(3L).name);
        assertEquals(2, AppModel.dao().count());
    }

    @Test
    public void upgradeAddsTheMissingColumnsAndTablesKeepingRows() {
        Context ctx = RuntimeEnvironment.getApplication();
        DB.getInstance().close();
        ctx.deleteDatabase("text2barcode.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath("text2barcode.db"), null);
        old.execSQL("CREATE TABLE tb_template(template_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT DEFAULT '0', name TEXT, printerOpt INTEGER, isZpl INTEGER, dpi INTEGER)");
        old.execSQL("INSERT INTO tb_template(name, printerOpt, isZpl, dpi) VALUES ('Old', 1, 1, 300)");
        old.setVersion(16);
        old.close();

        DB.init(ctx);
        Template t = Template.dao().findById(1L);
        assertEquals("Old", t.name);
        assertEquals(300, t.dpi);
        assertEquals("UTF-8", t.encoding);
        assertNotEquals("0", t.uuid);
        t.prefix = "^XA";
        Template.dao().update(t);
        assertEquals("^XA", Template.dao().findById(1L).prefix);
        Log.create("Error", null);
        assertNull(Log.list(Collections.singletonList("Error")).get(0).message);
    }

    @Test
    public void modelsKeyUpsertJoinAndCascade() {
        Template t = new Template();
        t.name = "Label";
        t.serviceInfo.path = "/sdcard/Documents/in";
        Template.dao().insert(t);
        assertTrue(t.template_id > 0);

        Template read = Template.dao().findById(t.template_id);
        assertEquals("/sdcard/Documents/in", read.serviceInfo.path);
        assertEquals(t.template_id, read.serviceInfo.template_id);

        Replacement r = new Replacement("a", "b");
        r.template_id = t.template_id;
        Replacement.dao().save(r);
        r.replacement = "c";
        Replacement.dao().save(r);
        assertEquals(1, read.replacements().size());
        assertEquals("c", read.replacements().get(0).replacement);
        Replacement regex = new Replacement("a+", "x", true);
        regex.template_id = t.template_id;
        Replacement.dao().save(regex);
        assertEquals("x-b", Replacement.dao().findById(regex.replacement_id).applyReplacementRule("aa-b"));

        read.serviceInfo.lookFileExt = "zpl";
        Template.dao().update(read);
        assertEquals("zpl", ServiceModel.dao().findByField("template_id", t.template_id).lookFileExt);

        Template.dao().destroy(read);
        assertNull(Template.dao().findById(t.template_id));
        assertNull(ServiceModel.dao().findByField("template_id", t.template_id));
        assertEquals(0, Replacement.dao().count());
    }
}
