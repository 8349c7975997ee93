/*
 * Home screen with a grid of menu tiles and a switch that starts or stops the file watcher
 * service. onCreate wires the adapter and listeners, onPostCreate fills the grid, and onResume
 * syncs the switch and status text with whether the service runs. Starting the service hands it a
 * pending result under request code 1000. A reply with result code 100 comes back through
 * onActivityResult, may stop the service and shows the reported exception in a dialog.
 */
package com.soltatec.app

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.GridView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat

import com.belviria.movil.movilpost.adapter.MenuAdapter
import com.soltatec.App
import com.soltatec.R
import com.soltatec.app.files.PrintFileActivity
import com.soltatec.app.more.AboutActivity
import com.soltatec.app.tools.ErrorActivity
import com.soltatec.service.FileWatcherService as WatchService
import com.soltatec.utils.AndroidUtils
import com.soltatec.utils.Dialogs

class MainMenuActivity : AppCompatActivity() {

    /**
     * Created in onCreate and filled in buildMenu; the !! uses there depend on onCreate having run
     * first.
     */
    var mAdapter: MenuAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_menu)

        mAdapter = MenuAdapter(this)
        val gridView : GridView = this.findViewById(R.id.gridView)
        gridView.adapter = mAdapter
        // Taps go to onItemClick, which treats the tapped entry as a GrindItem.
        this.findViewById<GridView>(R.id.gridView).onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                onItemClick(parent, view, position, id)
            }

        // The listener fires on user toggles and also when buildTitle changes isChecked in code.
        // For example, on resume with the service running and the switch off, setting it on calls
        // start(), whose guard then skips a second launch.
        this.findViewById<SwitchCompat>(R.id.sw).setOnCheckedChangeListener { button, checked ->
            action_play_switch(button, checked)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        buildMenu()
    }

    private fun buildMenu() {
        var title = resources.getString(R.string.services)
        // Each tile pairs a title string and an icon with an activity class.
        mAdapter!!.addItem(MenuAdapter.GrindItem(title, R.mipmap.ic_menu_services, ServiciosActivity::class.java))

        title = resources.getString(R.string.add_service)
        mAdapter!!.addItem(MenuAdapter.GrindItem(title, R.mipmap.ic_menu_add, ServicioAddEditActivity::class.java))

        title = resources.getString(R.string.print_file)
        mAdapter!!.addItem(MenuAdapter.GrindItem(title, R.mipmap.ic_menu_file, PrintFileActivity::class.java))

        title = resources.getString(R.string.settings)
        mAdapter!!.addItem(MenuAdapter.GrindItem(title, R.mipmap.ic_menu_settings, SettingsMenuActivity::class.java))
    }

    override fun onResume() {
        super.onResume()

        // Runs on every return to this screen, so a service that stopped while the screen was away
        // shows as stopped.
        buildTitle()
    }

    private fun buildTitle() {
        Log.i(MainMenuActivity::class.java.simpleName, "buildTitle()")
        this.findViewById<SwitchCompat>(R.id.sw).isChecked = App.isServiceRunning(WatchService::class.java)
        // The switch value is read back right after being set, so the status text always matches
        // the service check.
        if (findViewById<SwitchCompat>(R.id.sw).isChecked)
            findViewById<TextView>(R.id.textView).setText(R.string.service_started)
        else
            findViewById<TextView>(R.id.textView).setText(R.string.service_stopped)
    }

    // When item is clicked
    fun onItemClick(parent : AdapterView<*>, v: View?, position: Int, l : Long)
    {
        // The cast assumes every adapter entry is a GrindItem; a null action is handled by
        // startAction.
        val item = parent.getItemAtPosition(position) as MenuAdapter.GrindItem
        startAction(item.action)
    }

    private fun startAction(action: Intent?) {
        // A tile with no action shows a short toast instead of reaching startActivity with null.
        if (action != null)
            startActivity(action)
        else
            AndroidUtils.showShortToast("Opción no disponible.")
    }

    private fun action_play_switch(v: CompoundButton, checked: Boolean) {
        Log.d(MainMenuActivity::class.java.simpleName, "action_play_switch(checked:$checked)")
        if (checked) {
            start()
        } else {
            stop()
        }
    }

    fun start() {
        Log.d(MainMenuActivity::class.java.simpleName, "start")
        // Avoids launching the service again when the switch listener fires for a service that is
        // already running.
        if (!App.isServiceRunning(WatchService::class.java)) {
            // Lets the service report back to this activity under request code 1000, with an empty
            // data intent and no flags; onActivityResult filters on that code.
            val pendingResult = createPendingResult(1000, Intent(), 0)
            val service = Intent(this, WatchService::class.java).putExtra("PendingIntent", pendingResult)
            // From Android O, a service started this way must be started with
            // startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.startForegroundService(service)
            } else {
                this.startService(service)
            }
            Log.d(ServiciosActivity::class.java.simpleName, "startService")
            buildTitle()
        }
    }

    fun stop() {
        Log.d(MainMenuActivity::class.java.simpleName, "stop")

        // Called on switch-off and on error replies; buildTitle then refreshes the switch and
        // status text.
        stopService(Intent(this, WatchService::class.java))
        buildTitle()
    }

    fun handleWatchFilesServiceError(data: Intent) {
        // STOP defaults to true, so a reply without that extra still stops the service.
        val stop = data.getBooleanExtra("STOP", true)
        if (stop) {
            stop()
        }
        // When no ERROR exception is present, only the optional stop happens and no dialog
        // appears.
        val exception = data.getSerializableExtra("ERROR") as Exception?
        if (exception != null) {
            // Not cancelable, so the user has to press OK, which opens ErrorActivity for the same
            // exception.
            val dialog = AlertDialog.Builder(this)
                    .setTitle(exception.javaClass.canonicalName)
                    .setMessage(exception.message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.action_ok) { dialog, which ->
                        startActivity(ErrorActivity.newIntent(exception))
                    }.create()
            Dialogs.show(this, dialog)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            1000 -> {
                // Only result code 100 with a data intent counts as an error reply; other results
                // for code 1000 are ignored.
                if (resultCode == 100 && data != null) {
                    handleWatchFilesServiceError(data)
                }
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        when (item.itemId) {
            // Home and exit both just finish this activity.
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.action_about -> {
                startAction(Intent(this, AboutActivity::class.java))
                return true
            }
            R.id.action_exit -> {
                finish()
                return true
            }
            R.id.action_license -> {
                startActivity(Intent(this, CodigoReg::class.java))
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

}
