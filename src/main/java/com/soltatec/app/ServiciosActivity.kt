/*
 * Shows the stored T2bService records in a list and works in one of two modes chosen by the
 * EXTRA_IS_SELECT_LIST extra: in select mode a tap returns the chosen service_id to the caller,
 * otherwise taps open ServicioAddEditActivity and the toolbar switch starts or stops WatchService.
 * Edits come back through onActivityResult with request codes 20 or 21 and trigger
 * refrescarListView, which reloads the adapter and pushes fresh data to the service if it runs.
 * The service reports failures through a pending result with request code 1000. buildTitle
 * dereferences mSwitch, so it must only run after onCreateOptionsMenu has set it.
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
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat

import com.soltatec.App
import com.soltatec.R
import com.soltatec.adapter.ServicioAdapter
import com.soltatec.app.template.models.Template
import com.soltatec.app.tools.ErrorActivity
import com.soltatec.model.T2bService
import com.soltatec.service.FileWatcherService as WatchService
import com.soltatec.utils.Dialogs
import com.google.android.material.floatingactionbutton.FloatingActionButton

class ServiciosActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_IS_SELECT_LIST = "EXTRA_IS_SELECT_LIST"
    }

    /**
     * Read from the launching intent on every access; a missing extra means management mode.
     */
    val isSelectList get(): Boolean = intent.getBooleanExtra(EXTRA_IS_SELECT_LIST, false)
    lateinit var mServicios: ServicioAdapter
    
    /**
     * Null until onCreateOptionsMenu inflates the menu.
     */
    var mSwitch: SwitchCompat? = null
    private val listView by lazy { findViewById<ListView>(R.id.listView) }
    private val fab by lazy { findViewById<FloatingActionButton>(R.id.fab) }
    
    //region .onCreate
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_servicios)
        mServicios = ServicioAdapter(this)
        mServicios.onSwitchListener = switchListener
        listView.emptyView = findViewById<TextView>(android.R.id.empty)
        listView.adapter = mServicios
        listView.setOnItemClickListener { parent, view, position, id -> listViewOnItemClick(parent, view, position, id) }
        listView.setOnItemLongClickListener { parent, view, position, id -> listViewOnItemLongClick(parent, view, position, id) }
        fab.setOnClickListener { add() }
    }
    //endregion

    //region .onPostCreate
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        refrescarListView()
        // Per-row switches are enabled and shown only in management mode, and the action icon only
        // in select mode, so each row is either toggled or picked, never both.
        mServicios.isEnabledSwitch = !isSelectList
        mServicios.isVisibleSwitch = !isSelectList
        mServicios.isVisibleIconAction = isSelectList
        mServicios.isVisibleService = !isSelectList
    }
    //endregion
    
    fun refrescarListView() {
        // Reloads every record from the DAO and replaces the adapter contents wholesale, so items
        // deleted in the edit screen disappear too.
        val lista = T2bService.dao().queryForAll()
        mServicios.clearItems()
        mServicios.addItems(lista)
        refrescarServicio(lista)
    }

    fun refrescarServicio(list: List<T2bService>) {
        // Does nothing when the watch service is stopped; otherwise the running instance receives
        // the full template list freshly queried.
        if (App.isServiceRunning(WatchService::class.java)) {
            WatchService.getInstance()?.updateList(Template.dao().queryForAll())
        }
    }

    fun listViewOnItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val servicio = mServicios.getItem(position)
        if (isSelectList) {
            // Puts the id into the intent that launched this activity and hands that intent back
            // as the result, so the caller receives its own extras plus service_id.
            val data = intent.putExtra("service_id", servicio.service_id)
            setResult(RESULT_OK, data)
            finish()
        } else {
            val intent = Intent(this, ServicioAddEditActivity::class.java)
            intent.putExtra("service_id", servicio.service_id)
            // Request code 21 is matched in onActivityResult to reload the list after an edit.
            startActivityForResult(intent, 21)
        }
    }

    fun listViewOnItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
        val servicio = mServicios.getItem(position)
        val intent = Intent(this, ServicioAddEditActivity::class.java)
        intent.putExtra("service_id", servicio.service_id)
        startActivityForResult(intent, 21)
        // Returning true consumes the long press so the normal click does not also fire.
        return true
    }

    fun add() {
        val intent = Intent(this, ServicioAddEditActivity::class.java)
        // Request code 20 marks a new record; onActivityResult refreshes only if the editor
        // returns RESULT_OK.
        startActivityForResult(intent, 20)
    }

    fun start() {
        Log.d(this::class.java.simpleName, "start")
        if (!App.isServiceRunning(WatchService::class.java)) {
            // Request code 1000 ties the service's later error report back to onActivityResult,
            // where resultCode 100 means an error.
            val pendingResult = createPendingResult(1000, Intent(), 0)
            val intent = Intent(this, WatchService::class.java).putExtra("PendingIntent", pendingResult)

            // From API 26 a background app must start the service as a foreground service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent)
            } else {
                startService(intent)
            }

            Log.d(this::class.java.simpleName, "startService")
            buildTitle()
        }
    }

    fun stop() {
        Log.d(this::class.java.simpleName, "stop")
        stopService(Intent(this, WatchService::class.java))
        buildTitle()
    }
    
    val switchListener: ServicioAdapter.OnSwitchListener =
        object : ServicioAdapter.OnSwitchListener {
            override fun onClickListener(obj: T2bService, isChecked: Boolean) {
                Log.d(ServiciosActivity::class.java.simpleName, "OnSwitchListener.onClickListener")
                // Saves the toggled enabled flag before notifying the service, so the service
                // reads the new state.
                obj.enabled = isChecked
                T2bService.dao().update(obj)
                val services = mServicios.toList()
                refrescarServicio(services)
            }
        }
    
    fun handleWatchFilesServiceError(data: Intent) {
        // Defaults to true, so a report without a STOP extra stops the service.
        val isKill = data.getBooleanExtra("STOP", true)
        if (isKill) {
            stop()
        }
        val ex: Exception? = data.getSerializableExtra("ERROR") as Exception?
        ex?.let { exception ->
            val alertDialog = AlertDialog.Builder(this@ServiciosActivity)
                .setTitle(exception::class.java.canonicalName)
                .setMessage(exception.message).setCancelable(false).setPositiveButton(R.string.action_ok) { dialog, id ->
                    val intent = ErrorActivity.newIntent(exception)
                    startActivity(intent)
                }.create()
            Dialogs.show(this@ServiciosActivity, alertDialog)
        }
    }

    //region .onActivityResult
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Only resultCode 100 is treated as an error; other results from the service are
            // ignored.
            1000 -> if (resultCode == 100) {
                data?.let { handleWatchFilesServiceError(it) }
            }
            20 -> if (resultCode == RESULT_OK) {
                refrescarListView()
            }
            21 -> if (resultCode == RESULT_OK) {
                refrescarListView()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }
    //endregion

    //region .onCreateOptionsMenu
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        Log.d(this::class.java.simpleName, "onCreateOptionsMenu")
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setSubtitle(R.string.services)
        menuInflater.inflate(R.menu.menu_servicios, menu)
        // The play item's action view is the switch; its change listener drives start and stop.
        mSwitch = ((menu!!.findItem(R.id.action_play).actionView) as SwitchCompat)
        mSwitch!!.setOnCheckedChangeListener { buttonView, isChecked -> action_play_switch(buttonView, isChecked) }
        return true
    }
    //endregion

    //region .onPrepareOptionsMenu
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        Log.d(this::class.java.simpleName, "onPrepareOptionsMenu")
        // Syncs the switch with the actual service state each time the menu is prepared, since the
        // service can stop without this activity noticing.
        buildTitle()
        return super.onPrepareOptionsMenu(menu)
    }
    //endregion

    private fun buildTitle() {
        Log.d(this::class.java.simpleName, "buildTitle")
        mSwitch!!.isChecked = App.isServiceRunning(WatchService::class.java)
        mSwitch!!.isEnabled = !isSelectList
        Log.d(this::class.java.simpleName, "isRun:${mSwitch!!.isChecked}")
        if (isSelectList) {
            supportActionBar!!.setSubtitle(R.string.select_service)
        }
    }

    //region .onOptionsItemSelected
    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            finish()
            true
        }
        // Consumed here because the switch itself, not the menu item, handles the toggle.
        R.id.action_play -> true
        else -> super.onOptionsItemSelected(item)
    }
    //endregion
    
    private fun action_play_switch(buttonView: CompoundButton, isChecked: Boolean) {
        Log.d(this::class.java.simpleName, "action_play_switch(checked:$isChecked)")
        // Applied to the adapter before start or stop, whichever the switch chose.
        mServicios.enabledSwitch(isChecked)
        if (isChecked) {
            start()
        } else {
            stop()
        }
    }
    
}
