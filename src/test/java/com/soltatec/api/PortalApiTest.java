package com.soltatec.api;

import com.soltatec.StandIn;
import com.soltatec.utils.ZipUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PortalApiTest {

    @Test
    public void portalAndTemplatesThroughTheirHttpClients() throws Exception {
        StandIn.vendor();
        JSONObject loc = PortalApi.get().ipLocation().sync();
        assertEquals("MX", loc.getString("countryIso"));
        JSONArray stores = PortalApi.get().stores().sync().getJSONArray("message");
        assertEquals(2, stores.length());
        assertEquals("https://etiquetas-centro.example/", stores.getJSONObject(0).getString("link"));
        JSONObject activation = PortalApi.get().activate(" 0f8fad5b-d9cb-469f-a165-70867728950e ", "a@shop.example").sync();
        assertFalse(activation.optBoolean("response", true));
        assertEquals("License not found", activation.getString("message"));

        File zip = TemplatesApi.get().downloadzip().sync();
        assertTrue(zip.getName().endsWith(".zip"));
        assertTrue(Arrays.asList(ZipUtil.unzipNames(zip)).contains("Etiquetas/zpl-50x25.ttb"));
    }
}
