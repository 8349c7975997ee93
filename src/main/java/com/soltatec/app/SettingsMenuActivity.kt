/*
 * Shows a two-entry settings list and runs an action for the tapped entry based on the OptionMenu
 * id. Entry 0 opens the system notification settings for this app, using the per-app notification
 * screen from API 26 and the general app details screen below that. Entry 1 opens
 * SelectDirActivity on the Trash folder at the root of external storage. The entries are added in
 * onPostCreate, after onCreate has attached the adapter to the list.
 */
package com.soltatec.app

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ListView

import androidx.appcompat.app.AppCompatActivity

import com.soltatec.R
import com.soltatec.adapter.HtmlAdapter

class SettingsMenuActivity : AppCompatActivity() {

    /**
     * The id, not the position, selects the action, so the entries can be reordered in buildMenu
     * without changing the click handler.
     */
    class OptionMenu(val id: Long, val name: String) {
        /**
         * Returns only the label, so any text rendering of the item shows the name.
         */
        override fun toString(): String = name
    }

    lateinit var mAdapter: HtmlAdapter<OptionMenu>
    private val listView by lazy { findViewById<ListView>(R.id.listView) }

    //region .onCreate
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings_menu)
        mAdapter = HtmlAdapter(this)
        listView.adapter = mAdapter
        listView.setOnItemClickListener { adapterView, view, position, id ->
            listViewOnClickListener(
                adapterView,
                view,
                position,
                id
            )
        }
    }
    //endregion

    //region .onPostCreate
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        buildMenu()
    }
    //endregion

    //region .buildMenu
    fun buildMenu() {
        // The ids 0 and 1 must match the branches in listViewOnClickListener; any other id does
        // nothing when tapped.
        mAdapter.addItem(OptionMenu(0, resources.getString(R.string.notifications)))
        mAdapter.addItem(OptionMenu(1, resources.getString(R.string.trash)))
    }
    //endregion

    //region ::listViewOnClickListener
    private fun listViewOnClickListener(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // The adapter holds only OptionMenu items, so this cast holds for every row.
        val option = parent.getItemAtPosition(position) as OptionMenu

        when (option.id) {
            0L -> {
                val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Passes this app's package name so the screen opens on this app's channels
                    // rather than the global list.
                    Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("android.provider.extra.APP_PACKAGE", packageName)

                } else {
                    Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(Uri.fromParts("package", packageName, null))
                }
                startActivity(intent)
            }
            1L -> {
                val intent = Intent(applicationContext, SelectDirActivity::class.java)
                // For example, with storage root /storage/emulated/0 this gives
                // /storage/emulated/0/Trash/, with a trailing slash.
                val path = "${Environment.getExternalStorageDirectory().toString()}/Trash/"
                intent.putExtra("EXTRA_DIRECTORY", path)
                // Sets all four EXTRA_IS_*_DISABLED flags to true for the trash view.
                intent.putExtra("EXTRA_IS_BACK_DISABLED", true)
                intent.putExtra("EXTRA_IS_APPLY_BUTTON_DISABLED", true)
                intent.putExtra("EXTRA_IS_LIST_DISABLED", true)
                intent.putExtra("EXTRA_IS_NEW_FOLDER_BUTTON_DISABLED", true)
                startActivity(intent)
            }
        }
    }
    //endregion

    //region .onCreateOptionsMenu
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setSubtitle(R.string.settings)
        // No menu is inflated; only the up arrow and subtitle are set.
        return true
    }
    //endregion

    //region .onOptionsItemSelected
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
    //endregion

}
