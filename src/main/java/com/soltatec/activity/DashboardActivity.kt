/*
 * Hosts the main screens behind a bottom navigation bar and remembers which one was open. Tab
 * selection goes through `replace`, which keeps one fragment per class in a cache and hands it to
 * `replaceFragment`. `replaceFragment` swaps the content area and saves the fragment's class name
 * and title, so `onCreate` can reopen the same screen. An error counter stored under "erros" feeds
 * the badge on the logs item: it goes up when a started `TemplateService` reports back through a
 * pending result and goes back to zero when the logs tab is opened. A switch in the action bar
 * starts and stops that service.
 */
package com.soltatec.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.soltatec.App
import com.soltatec.R
import com.soltatec.activity.apps.AppsFragment
import com.soltatec.activity.files.PrintFileActivity
import com.soltatec.activity.logs.LogsFragment
import com.soltatec.activity.more.MoreFragment
import com.soltatec.activity.template.TemplatesFragment
import com.soltatec.databinding.ActivityDashboardBinding
import com.soltatec.service.template.TemplateService
import java.util.HashMap
import juno.util.Util

class DashboardActivity : AppCompatActivity() {

    val TAG = "DashboardActivity"

    private lateinit var v: ActivityDashboardBinding

    var mSwitch: SwitchCompat? = null

    /**
     * Holds one fragment per class for the life of the activity, so switching tabs reuses the same
     * instance instead of creating a new one.
     */
    val fragments = HashMap<Class<*>, Fragment>()

    /**
     * Returning true marks the tapped item as selected; false keeps the current selection.
     */
    private  val selectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            R.id.ic_action_apps -> {
                replace(AppsFragment::class.java, item.title)
                return@OnNavigationItemSelectedListener true
            }
            R.id.ic_action_add -> {
                replace(TemplatesFragment::class.java, item.title)
                return@OnNavigationItemSelectedListener true
            }
            R.id.ic_action_logs->{
                // The counter is cleared before the badge is refreshed, so opening the logs tab
                // hides the badge.
                resetErros()
                updateNavigationButton()
                replace(LogsFragment::class.java, item.title)
                return@OnNavigationItemSelectedListener true
            }
            R.id.ic_action_more->{
                supportActionBar!!.setTitle(item.title)

                replace(MoreFragment::class.java, item.title)
                return@OnNavigationItemSelectedListener true
            }
            R.id.ic_action_print_file -> {
                startActivity(Intent(this, PrintFileActivity::class.java))
                // Returns false so the bar stays on the previous tab while the separate print
                // activity is in front.
                return@OnNavigationItemSelectedListener false
            }

        }
        // Any other item id is left unselected.
        false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        v = ActivityDashboardBinding.inflate(layoutInflater)
        setContentView(v.root)
        v.navigation.setOnNavigationItemSelectedListener(selectedListener)

        // These defaults apply when nothing is saved yet: the templates fragment under the
        // "printers" string title.
        var c: Class<out Fragment> = TemplatesFragment::class.java
        var  string = getString(R.string.printers)
        try{
            val preferences = App.preferences(TAG)
            val fragmentClassName : String? = preferences.getString("fragmentClassName", null)
            val fragmentTitle : String?= preferences.getString("fragmentTitle", string   )

            if (Util.isNotEmpty( fragmentClassName)) {
                // If the saved class name cannot be loaded, the exception is caught before the
                // title is read, so both the default class and the default title are kept.
                c = Class.forName(  fragmentClassName!!) as Class<out Fragment>
            }
            if (Util.isNotEmpty(fragmentTitle)) {
                string =  fragmentTitle!!
            }
        }catch (e:Exception){e.printStackTrace()}

        replace(c, string)
    }

    /**
     * A new instance is made through reflection with `newInstance`, so every fragment class passed
     * here needs a public no-argument constructor.
     */
    fun <V: Fragment> replace(classOf: Class<V>, title: CharSequence){
        var fragment = fragments.get(classOf)
        if(fragment == null){
            fragment= classOf.newInstance()
            fragments.put(classOf, fragment)
        }
        if(fragment!=null) {
            replaceFragment(fragment, title)
        }

    }

    fun replaceFragment(fragment: Fragment, title: CharSequence){
        supportActionBar!!.setTitle(title)

        val fragmentClassName = fragment.javaClass.name
        Log.d(TAG, "replaceFragment: fragmentClassName=${fragmentClassName}, title=${title}")

        val transaction = supportFragmentManager.beginTransaction()
        // Whatever sits in `R.id.content` is replaced; `commit` schedules the transaction rather
        // than running it immediately.
        transaction.replace(R.id.content, fragment)
        transaction.commit()

        // The class name and title saved here are what `onCreate` reads to restore the last
        // screen.
        val editor = App.preferences(TAG).edit()
        editor.putString("fragmentClassName", fragmentClassName)
        editor.putString("fragmentTitle", title.toString())
        editor.apply()
    }

    fun updateNavigationButton(){
        Log.d(TAG, "updateNavigationButton")
        val badge = v.navigation.getOrCreateBadge(R.id.ic_action_logs)

        val errors = App.preferences(TAG).getInt("erros", 0)
        Log.d(TAG, "errors=$errors")
        // For example, a stored count of 3 shows a visible badge reading 3; a count of 0 or less
        // hides the badge.
        if(errors >0 ){badge.setVisible(true,false); badge.setNumber(errors) }
        else{badge.setVisible(false, true)}
    }

    /**
     * Reads, increments and writes back the count; `commit` writes synchronously and returns
     * whether the write succeeded.
     */
    fun sumErros(): Boolean {
        val preferences = App.preferences(TAG)
        val erros =preferences.getInt("erros", 0) +1
        Log.d(TAG, "sumErros: errors=$erros")
        val editor = preferences.edit()
        editor.putInt("erros", erros)
        return editor.commit()
    }

    fun resetErros(): Boolean {
        Log.d(TAG, "resetErros")
        val editor = App.preferences(TAG).edit()
        editor.putInt("erros", 0)
        return editor.commit()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the badge so errors counted while the activity was in the background are
        // shown.
        updateNavigationButton()
    }

    fun handleWatchFilesServiceError(data:Intent){
        Log.d(TAG, "handleWatchFilesServiceError")
        updateActionBar()
        sumErros()
        updateNavigationButton()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 1000 is the one `start` passes to `createPendingResult`. Only result code
        // 100 with non-null data counts as an error; other results for 1000 are dropped without
        // calling `super`.
        if (requestCode == 1000) {
            if (resultCode == 100) {
                if (data != null) { handleWatchFilesServiceError(data) }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        Log.d(TAG, "onCreateOptionsMenu")
        menuInflater.inflate(R.menu.menu_dashboard, menu)

        val item = menu.findItem(R.id.action_play)
        // The play item is hidden, but its action view is still cast to `SwitchCompat`; the cast
        // throws if the menu gives it a different view.
        item.setVisible(false)
        mSwitch = item.actionView as SwitchCompat
        mSwitch!!.setOnCheckedChangeListener{ v, checked-> action_play_switch(v, checked) }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        Log.d(TAG, "onPrepareOptionsMenu")
        updateActionBar()
        return super.onPrepareOptionsMenu(menu)
    }

    private fun updateActionBar() {
        Log.d(TAG, "buildTitle")
    }



    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId){
            android.R.id.home-> {  finish(); true }
            // The play item is consumed here because the switch listener does the actual work.
            R.id.action_play-> {true}
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun action_play_switch(v: CompoundButton, checked: Boolean) {
        Log.d(TAG, "action_play_switch(checked:${checked})")
        if(checked)start() else stop()
    }


    fun start(){
        Log.d(TAG, "start")
        // The service is started only if it is not already running. The pending result is passed
        // under the "PendingIntent" extra so the service can answer `onActivityResult` with
        // request 1000.
        if (!App.isServiceRunning(TemplateService::class.java)) {

            val intent = createPendingResult(1000, Intent(), 0)

            val intent1 = Intent(this, TemplateService::class.java).putExtra("PendingIntent", intent)

            App.startService(this, intent1)
            Log.d(TAG, "startService")


            updateActionBar()
        }
    }

    fun stop(){
        Log.d(TAG, "stop")
        // The stop is sent whether or not the service is running.
        stopService(Intent(this, TemplateService::class.java))
        updateActionBar()
    }

}
