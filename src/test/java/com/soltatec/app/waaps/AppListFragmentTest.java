package com.soltatec.app.waaps;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.soltatec.R;
import com.soltatec.app.DashboardActivity;
import com.soltatec.app.waaps.models.AppModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppListFragmentTest {

    @Test
    public void appsTabAddsOpensCopiesAndDeletes() {
        // the seed rows keep no outside icon, so nothing leaves 127.0.0.1
        for (AppModel m : AppModel.dao().queryForAll()) { m.imageUrl = null; AppModel.dao().save(m); }
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ((BottomNavigationView) dashboard.findViewById(R.id.navigation)).setSelectedItemId(R.id.ic_action_apps);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = dashboard.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());

        // a typed address opens in the web view, which adds it to the favourites
        EditText search = dashboard.findViewById(R.id.txtSearch);
        search.setText("http://127.0.0.1:8080/shop");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        ShadowActivity.IntentForResult started = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(WebViewActivity.class.getName(), started.intent.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, started.intent).setup().get();
        shadowOf(web).clickMenuItem(R.id.action_add);
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        shadowOf(dashboard).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(web).getResultIntent());
        assertEquals(3, list.getAdapter().getCount());
        AppModel added = (AppModel) list.getAdapter().getItem(2);
        assertEquals("http://127.0.0.1:8080/shop", added.url);

        // a row opens its page
        list.performItemClick(null, 2, 0);
        assertEquals(added.url, shadowOf(dashboard).getNextStartedActivityForResult().intent.getStringExtra("url"));

        // long press: copy, then delete
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ClipboardManager clipboard = dashboard.getSystemService(ClipboardManager.class);
        assertEquals(added.url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, AppModel.dao().queryForAll().size());
    }
}
