/*
 * Hosts a bottom-navigation dashboard that swaps cached fragments into the content container. It
 * saves the last chosen fragment class and title in shared preferences and restores them on the
 * next onCreate. The same preferences hold an error count: it goes up on each "ERROR_DATA_INTENT"
 * broadcast received while the activity is resumed, shows as a badge on the logs item, and is
 * reset when the logs item is chosen. A switch in the options menu starts or stops
 * TemplateAppService.
 */
package com.soltatec.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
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
import com.soltatec.components.TryProVersionDialog
import com.soltatec.databinding.ActivityDashboardBinding
import com.soltatec.fragments.AppsFragment
import com.soltatec.fragments.LogsFragment
import com.soltatec.fragments.MoreFragment
import com.soltatec.fragments.TemplatesFragment
import com.soltatec.service.TemplateAppService
import com.soltatec.utils.AppLicense
import juno.util.Strings

class DashboardActivity : AppCompatActivity() {
    private lateinit var binding: ActivityDashboardBinding
    val TAG: String = "DashboardActivity"

    var mSwitch: SwitchCompat? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDashboardBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.navigation.setOnNavigationItemSelectedListener(selectedListener)

        // Defaults used when nothing is saved or restoring fails: TemplatesFragment under the
        // printers title.
        var fragmentClassName: Class<out Fragment> = TemplatesFragment::class.java
        var fragmentTitle = getString(R.string.printers)

        try {
            val prefs = App.getSharedPreferences(TAG)
            val fcn = prefs.getString("fragmentClassName", null)
            val ft = prefs.getString("fragmentTitle", fragmentTitle)

            // Both saved strings must be non-empty to restore; if the class lookup below throws,
            // the saved title is still kept and the default fragment class is shown under it.
            if (Strings.isNotEmpty(fcn) && Strings.isNotEmpty(ft)) {
                fragmentTitle = ft!!
                try {
                    fragmentClassName = Class.forName(fcn) as Class<Fragment>
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // replace also writes the chosen class and title back to preferences, so the next launch
        // reopens this screen.
        replace(fragmentClassName, fragmentTitle)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        openTryProVersionIfNesesary()
    }

    fun openTryProVersionIfNesesary() {
        val prefs = App.getSharedPreferences(TAG)
        // The dialog is shown at most once, and only when canTry() returns false: the flag
        // defaults to true and is set to false right after the first show.
        if (!AppLicense.get().canTry() && prefs.getBoolean("openTryProVersionDialog", true)) {
            TryProVersionDialog(this).show()

            val editor = prefs.edit()
            editor.putBoolean("openTryProVersionDialog", false)
            editor.apply()
        }
    }

    /**
     * Each matching broadcast adds one to the stored error count and then refreshes the logs badge
     * from it.
     */
    private val onReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            if (intent.action == "ERROR_DATA_INTENT") {
                Log.d(TAG, "handleWatchFilesServiceError")
                updateActionBar()
                sumErros()
                updateNavigationButton()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        updateNavigationButton()
        // The receiver is registered here and unregistered in onPause, so broadcasts sent while
        // the activity is paused are not counted.
        registerReceivers()
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver()
    }

    fun registerReceivers() {
        registerReceiver(onReceiver, IntentFilter("ERROR_DATA_INTENT"))
    }

    fun unregisterReceiver() {
        unregisterReceiver(onReceiver)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        Log.d(TAG, "onCreateOptionsMenu")
        menuInflater.inflate(R.menu.menu_dashboard, menu)

        // The play item is hidden, but its switch still gets a listener below.
        val item = menu!!.findItem(R.id.action_play)
        item.isVisible = false

        // The menu resource must give this item a SwitchCompat action view, or this cast throws.
        mSwitch = item.actionView as SwitchCompat
        mSwitch!!.setOnCheckedChangeListener { v: CompoundButton, checked: Boolean ->
            switchOnChecked(v, checked)
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        Log.d(TAG, "onPrepareOptionsMenu")
        updateActionBar()
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Only logs; the receiver, onPrepareOptionsMenu, start and stop call it without any visible
     * change.
     */
    private fun updateActionBar() {
        Log.d(TAG, "buildTitle")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }

            // Selecting the item itself does nothing beyond consuming the event; starting and
            // stopping go through the switch listener.
            R.id.action_play -> {
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun switchOnChecked(v: CompoundButton, checked: Boolean) {
        Log.d(TAG, "switchOnChecked checked:$checked")
        if (checked) {
            start()
        } else {
            stop()
        }
    }

    fun start() {
        Log.d(TAG, "start")
        // Checks first, so turning the switch on while the service already runs does not start it
        // a second time.
        val running = App.isServiceRunning(TemplateAppService::class.java)
        if (!running) {
            App.startService(this, Intent(this, TemplateAppService::class.java))
            Log.d(TAG, "startService")
            updateActionBar()
        }
    }

    fun stop() {
        Log.d(TAG, "stop")
        stopService(Intent(this, TemplateAppService::class.java))
        updateActionBar()
    }

    /**
     * Cache keyed by fragment class, so each fragment type is created once and the same instance
     * is reused on every later selection.
     */
    val fragments: HashMap<Class<*>, Fragment> = HashMap()

    private val selectedListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item ->
            when (item.getItemId()) {
                R.id.ic_action_add -> {
                    replace(TemplatesFragment::class.java, item.title)
                    true
                }

                R.id.ic_action_logs -> {
                    // The count is reset before the badge refresh, so the badge hides as soon as
                    // the logs item is chosen.
                    resetErros()
                    updateNavigationButton()

                    replace(LogsFragment::class.java, item.title)
                    true
                }

                R.id.ic_action_apps -> {
                    replace(AppsFragment::class.java, item.title)
                    true
                }

                R.id.ic_action_print_file -> {
                    startActivity(Intent(this@DashboardActivity, PrintFileActivity::class.java))
                    true
                }

                R.id.ic_action_more -> {
                    supportActionBar!!.title = item.title
                    replace(MoreFragment::class.java, item.title)
                    true
                }

                else -> false
            }
        }

    /**
     * Looks up the cached instance, or creates one through newInstance and caches it. Fragment
     * classes need a public no-argument constructor.
     */
    fun <V : Fragment?> replace(classOf: Class<V>, title: CharSequence?) {
        var fragment = fragments[classOf]
        if (fragment == null) {
            fragment = classOf.newInstance()
            fragments[classOf] = fragment
        }

        replaceFragment(fragment!!, title)
    }

    fun replaceFragment(fragment: Fragment, title: CharSequence?) {
        supportActionBar!!.setTitle(title)

        val fragmentClassName = fragment.javaClass.name
        Log.d(TAG, "replaceFragment: fragmentClassName=$fragmentClassName, title=$title")

        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        ft.replace(R.id.content, fragment)
        ft.commit()

        // Persists the current screen. A null title is stored as the text "null", which onCreate
        // would then restore as the title.
        val editor = App.getSharedPreferences(TAG).edit()
        editor.putString("fragmentClassName", fragmentClassName)
        editor.putString("fragmentTitle", title.toString())
        editor.apply()
    }

    fun updateNavigationButton() {
        Log.d(TAG, "updateNavigationButton")

        val navDisco =
            binding.navigation.getOrCreateBadge(R.id.ic_action_logs)
        val errorsCount = App.getSharedPreferences(TAG).getInt("errors_count", 0)

        Log.d(TAG, "errorsCount=$errorsCount")
        // A positive count shows the badge with that number; zero hides it. For example, after
        // three error broadcasts the badge reads 3.
        if (errorsCount > 0) {
            navDisco.setVisible(true, false)
            navDisco.number = errorsCount
        } else {
            navDisco.setVisible(false, true)
        }
    }

    /**
     * Read-modify-write on "errors_count": a stored 2 becomes 3. The value is written with commit,
     * and the method returns whether that write succeeded.
     */
    fun sumErros(): Boolean {
        val prefs =
            App.getSharedPreferences(TAG)
        var errorsCount = prefs.getInt("errors_count", 0)
        errorsCount++

        Log.d(TAG, "sumErros: errorsCount=$errorsCount")

        val editor = prefs.edit()
        editor.putInt("errors_count", errorsCount)
        return editor.commit()
    }

    /**
     * Sets the count to 0 with commit and returns whether the write succeeded.
     */
    fun resetErros(): Boolean {
        Log.d(TAG, "resetErros")
        val editor = App.getSharedPreferences(TAG).edit()
        editor.putInt("errors_count", 0)
        return editor.commit()
    }
}
