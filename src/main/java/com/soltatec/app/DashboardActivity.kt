/*
 * Runs the main screen: a bottom navigation bar swaps fragments in the content area, a toolbar
 * switch starts or stops FileWatcherService, and license notices appear after creation. Fragments
 * are created once per class and cached, and each swap stores the fragment's class name and title
 * in shared preferences, which onCreate reads back to reopen the last tab and check its navigation
 * item. onPostCreate may then show the try-pro dialog once and, at most once per calendar day, a
 * notification that the subscription end date is near.
 */
package com.soltatec.app

import android.app.PendingIntent
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.CompoundButton

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.NotificationCompat
import androidx.fragment.app.Fragment

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.soltatec.App
import com.soltatec.R
import com.soltatec.app.files.PrintFileActivity
import com.soltatec.app.logs.LogListFragment
import com.soltatec.app.more.MoreFragment
import com.soltatec.app.template.TemplateListFragment
import com.soltatec.app.waaps.AppListFragment
import com.soltatec.common.Notifier
import com.soltatec.databinding.ActivityDashboardBinding
import com.soltatec.service.FileWatcherService
import com.soltatec.storage.AppData
import com.soltatec.utils.LicenseManager

import java.util.Date

import juno.util.Dates

class DashboardActivity : AppCompatActivity() {
    val TAG = "DashboardActivity"
    private lateinit var v: ActivityDashboardBinding

    /**
     * Holds one fragment per class, filled by replaceFragment(Class, …), so returning to a tab
     * reuses the same instance for as long as this activity lives.
     */
    val fragments=HashMap<Class<*>,Fragment>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        v=ActivityDashboardBinding.inflate(layoutInflater)
        setContentView(v.root)

        v.navigation.setOnNavigationItemSelectedListener(this.selectedListener)
        // Falls back to TemplateListFragment and the printers title when nothing is saved or the
        // saved class name no longer loads; a saved title is still returned together with the
        // fallback class.
        val pair = getLastFragment(TemplateListFragment::class.java, getString(R.string.printers))
        replaceFragment(pair.first, pair.second)
        // Only fragment tabs appear here, because the print-file item opens an activity; a
        // restored class missing from this map leaves every item's check state unchanged.
        val tabs = mapOf(TemplateListFragment::class.java to R.id.ic_action_add, AppListFragment::class.java to R.id.ic_action_apps, LogListFragment::class.java to R.id.ic_action_logs, MoreFragment::class.java to R.id.ic_action_more)
        tabs[pair.first]?.let { v.navigation.menu.findItem(it).isChecked = true }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        openTryProVersionIfNesesary()
        openEffectiveDateIfNesesary()
    }

    /**
     * Shows TryProVersionDialog when LicenseManager.canTry() is false and the stored flag (default
     * true) is still set, then writes the flag false, so later launches skip the dialog until
     * preferences are cleared.
     */
    fun openTryProVersionIfNesesary(){
        val p = App.getSharedPreferences(TAG)
        val isTry=LicenseManager.get().canTry()
        if(!isTry && p.getBoolean("openTryProVersionDialog",true)){
            val dlg = TryProVersionDialog(this)
            dlg.show()
            val w = p.edit()
            w.putBoolean("openTryProVersionDialog",false)
            w.apply()
        }
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        Log.d(TAG, "onCreateOptionsMenu")
        menuInflater.inflate(R.menu.menu_dashboard, menu)
        // The action_play item's action view is a SwitchCompat; its toggles reach switchOnChecked,
        // while onOptionsItemSelected only consumes the item click.
        val sw = menu!!.findItem(R.id.action_play).actionView as SwitchCompat
        this.mSwitch=sw
        sw.setOnCheckedChangeListener { buttonView, isChecked -> this.switchOnChecked(buttonView, isChecked) }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        Log.d(TAG, "onPrepareOptionsMenu")
        this.updateActionBar()
        return super.onPrepareOptionsMenu(menu)
    }

    private fun updateActionBar() {
        Log.d(TAG, "buildTitle")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId){
            android.R.id.home ->{
                finish()
                true
            }
            R.id.action_play ->{
                true
            }
            else ->super.onOptionsItemSelected(item)
        }
    }

    var mSwitch: SwitchCompat?=null
    private fun switchOnChecked(buttonView: CompoundButton?, isChecked: Boolean) {
        Log.d(TAG, "switchOnChecked checked:$isChecked")
        if(isChecked){
            start()
        }else{
            stop()
        }
    }

    /**
     * Starts the service in the foreground only when App.isServiceRunning says it isn't running,
     * so switching on twice doesn't start it a second time.
     */
    fun start() {
        Log.d(TAG, "start")
        if(!App.isServiceRunning(FileWatcherService::class.java)) {
            App.startFgService(this, Intent(this, FileWatcherService::class.java))
            Log.d(TAG, "startService")
            updateActionBar()
        }
    }

    /**
     * No running check is needed: stopService on a service that isn't running does nothing and
     * returns false.
     */
    fun stop() {
        Log.d(TAG, "stop")
        stopService(Intent(this, FileWatcherService::class.java))
        updateActionBar()
    }


    /**
     * Returning true selects the tapped item; print-file returns false so the previous tab stays
     * highlighted while PrintFileActivity opens, and an unknown id also returns false.
     */
    private val selectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            R.id.ic_action_add -> {
                replaceFragment(TemplateListFragment::class.java, item.title)
                return@OnNavigationItemSelectedListener true
            }
            R.id.ic_action_logs -> {
                replaceFragment(LogListFragment::class.java, item.title)
                return@OnNavigationItemSelectedListener true
            }
            R.id.ic_action_print_file -> {
                startActivity( Intent(this, PrintFileActivity::class.java) )
                return@OnNavigationItemSelectedListener false
            }
            R.id.ic_action_apps -> {
                replaceFragment(AppListFragment::class.java, item.title)
                return@OnNavigationItemSelectedListener true
            }
            R.id.ic_action_more -> {
                supportActionBar!!.title=item.title
                replaceFragment(MoreFragment::class.java, item.title)
                return@OnNavigationItemSelectedListener true
            }
        }
        false
    }

    /**
     * Creates the fragment by reflection on first use, which needs a public no-argument
     * constructor; exceptions from newInstance propagate to the caller.
     */
    fun <V:Fragment>replaceFragment(classOf: Class<V>, title: CharSequence?){
        var f =fragments[classOf]
        if(f==null){
            f = classOf.newInstance()
            fragments[classOf]=f
        }
        replaceFragment(f,title)
    }

    fun replaceFragment(fragment: Fragment, title: CharSequence?){
        supportActionBar?.title=title
        // commit() only schedules the transaction on the main thread, so the fragment attaches
        // after this method returns, while the choice is saved right away.
        supportFragmentManager.beginTransaction().replace(R.id.content, fragment).commit()
        // A null title is saved as the text "null", since toString on a null CharSequence? gives
        // that string.
        saveLastFragment(fragment.javaClass.name,title.toString())
    }

    private fun saveLastFragment(classNam: String, title: String) {
        Log.d(TAG, "saveLastFragment: classNam:$classNam title:$title")
        val sp = App.getSharedPreferences(TAG)
        val edit = sp.edit()
        edit.putString("fragmentClassName",classNam)
        edit.putString("fragmentTitle",title)
        edit.apply()
    }

    /**
     * Reads back what saveLastFragment wrote; any exception from Class.forName, such as
     * ClassNotFoundException, yields defaultClass, and a missing title yields defaultTitle.
     */
    private fun getLastFragment(defaultClass: Class<out Fragment>, defaultTitle: String): Pair<Class<out Fragment>, String?> {
        val sp = App.getSharedPreferences(TAG)
        val className: String? = sp.getString("fragmentClassName", null)
        val title = sp.getString("fragmentTitle", defaultTitle)
        var clazz: Class<out Fragment>?=null
        if(className!=null) {
            try {
                clazz = Class.forName(className) as Class<out Fragment>
            } catch (e: Exception) {
                clazz = defaultClass
            }
        }else{
            clazz = defaultClass
        }
        return Pair<Class<out Fragment>, String?>(clazz!!, title)
    }

    private fun openEffectiveDateIfNesesary() {
        Log.d(TAG, "openEffectiveDateIfNesesary")
        val manager = LicenseManager.get()
        // Needs an active key, an end date within the next 15 days according to LicenseManager,
        // and no notice yet today; the date is recorded only after the notice is posted.
        if (manager.isActiveKey() && manager.isWithinNext15Days() && shouldShowMessage()){
            showNotify()
            updateLastShownDate()
        }
    }

    private fun showNotify() {
        Log.d(TAG, "showNotify")
        val app = AppData.get()
        // AppData's fecha_fin, formatted by Dates.dateFormat, fills the placeholder in both the
        // short text and the expanded big-text body.
        val sdate = Dates.dateFormat(app.fecha_fin)
        val title = getString(R.string.notify_your_subscription_will_expire_on, sdate)
        val bigMsg = getString(R.string.notify_your_subscription_will_expire_on_large, sdate)
        val channel = "channel_high"

        // setPriority only affects Android versions before 8; from 8 on, the importance of channel
        // "channel_high" decides how the notice is shown.
        val builder = Notifier.builder(channel)
            .setSmallIcon(R.drawable.ic_action_help_light)
            .setContentTitle(getString(R.string.notify_important_announcement))
            .setContentText(title)
            .setStyle(NotificationCompat.BigTextStyle().bigText(bigMsg))
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setAutoCancel(true)


        val url = "https://portal.vendor.example/"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // FLAG_IMMUTABLE states mutability, which Android 12 and later require for PendingIntents;
        // the fixed request code 0 with an equal intent returns the same PendingIntent on every
        // call.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        builder.addAction(R.drawable.ic_action_world_dark,  getString(R.string.action_renew), pendingIntent)

        // Posting under the fixed id 9032 replaces any earlier notice with that id instead of
        // adding a second one.
        Notifier.notify(9032, builder.build())
    }

    /**
     * Returns true unless lastShownDate equals today's local yyyy-MM-dd date, so the notice
     * appears at most once per calendar day.
     */
    fun shouldShowMessage():Boolean{
        val p = App.getSharedPreferences(DashboardActivity::class.java)
        val curDate = Dates.format("yyyy-MM-dd", Date())
        val lastDate = p.getString("lastShownDate","")
        return lastDate!=curDate
    }
    fun updateLastShownDate(){
        val p = App.getSharedPreferences(DashboardActivity::class.java)
        val w: SharedPreferences.Editor = p.edit()
        // Writes the same format that shouldShowMessage compares; apply() persists asynchronously,
        // but the next read in this process already sees the new value.
        w.putString("lastShownDate", Dates.format("yyyy-MM-dd", Date()))
        w.apply()
    }
}
