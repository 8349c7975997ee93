package com.soltatec.app.store;

import android.view.View;
import android.widget.ListView;

import com.soltatec.R;
import com.soltatec.StandIn;
import com.soltatec.app.store.models.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIn.vendor();
        // the manifest's providers are not started by Robolectric
    }

    @Test
    public void listsTheStoresOfTheDevicesCountry() throws Exception {
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        ListView list = store.findViewById(R.id.listView);
        StandIn.waitFor(() -> store.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // 127.0.0.1 is in Mexico for the stand-in, which has two stores there
        assertEquals(2, list.getAdapter().getCount());
        Store first = (Store) list.getAdapter().getItem(0);
        assertEquals("https://etiquetas-centro.example/", first.pageUrl);
        assertTrue(first.imageUrl.endsWith("stores/images/etiquetas-centro.png"));
        assertEquals("", ((Store) list.getAdapter().getItem(1)).email);
    }
}
