/*
 * Shows a list of stores fetched from the portal API and, when a row is tapped, slides up a panel
 * of contact actions for that store. onCreate binds the layout and attaches a StoreListAdapter,
 * onPostCreate starts the first load, and updateListView refills the adapter from the async
 * result. A row tap copies that row's icon bitmap into the panel and wires each button: a tap
 * opens the page, the WhatsApp chat, a phone call or an email chooser and then slides the panel
 * down, while a long press copies the value. Buttons whose value is empty are hidden.
 */
package com.soltatec.app.store

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.soltatec.R
import com.soltatec.api.PortalApi
import com.soltatec.app.store.models.Store
import com.soltatec.databinding.ActivityStoreBinding
import com.soltatec.utils.AndroidUtils
import com.soltatec.utils.Dialogs
import com.soltatec.utils.ImageUtil
import com.soltatec.utils.Utils

import juno.util.Strings

import org.json.JSONObject

class StoreActivity : AppCompatActivity() {
    /**
     * Set in onCreate, so no method may touch it before then.
     */
    private lateinit var v:ActivityStoreBinding
    val TAG = "StoreActivity"
    /**
     * Positions reported by the list view index into this adapter, so the click handler relies on
     * it matching what updateListView filled in.
     */
    lateinit var mStores:StoreListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        v = ActivityStoreBinding.inflate(layoutInflater)
        setContentView(v.root)
        mStores = StoreListAdapter(applicationContext)
        v.listView.adapter = mStores
        v.listView.setOnItemClickListener { parent, view, position, id ->
            onItemClickListener(parent, view, position, id)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // The load starts here, after onCreate has attached the adapter, so results always have a
        // target.
        updateListView()
    }

    /**
     * Clearing first drops stale rows before the request. The progress bar is hidden on both the
     * success path and the error path.
     */
    fun updateListView() {
        mStores.clearItems()
        showProgress(true)
        PortalApi.get().stores().async({ result ->
            val url     = result.getString("url")
            val list    = result.getJSONArray("message")!!
            for(i in 0 until list.length()) {
                val obj     = list.getJSONObject(i)!!
                mStores.addItem(Store(obj,url))
            }
            showProgress(false)
        }
        , { e ->
            showProgress(false)
            Dialogs.showError(this, e)
            e.printStackTrace()
        })
    }

    fun onItemClickListener(
        parent: AdapterView<*>?,
        view: View,
        position: Int,
        id: Long
    ) {
        val store    = mStores.getItem(position) as Store
        // getChildAt takes an index among the visible rows, not the adapter position
        val child    = v.listView.getChildAt(position - v.listView.firstVisiblePosition)
        showButtonPanel(store,child);
    }

    /**
     * The listeners are replaced on every call, so they always act on the store passed in last.
     */
    fun showButtonPanel(store:Store,child:View) {
        val img     = child.findViewById<ImageView>(R.id.icon)
        // This reuses the image already loaded into the tapped row; when there is no bitmap, the
        // bundled drawable is shown instead.
        val bitmap  = ImageUtil.getBitmap(img,null)

        if (bitmap != null) {
            v.imageView.setImageBitmap(bitmap)
        } else {
            v.imageView.setImageResource(R.drawable.ic_action_world_dark)
        }
        v.imageView.setOnClickListener {
            openUrl(store.pageUrl)
            AndroidUtils.slideDown(v.buttonPanel)
        }
        // Returning true consumes the long press, so the click action does not also run.
        v.imageView.setOnLongClickListener {_ ->
            AndroidUtils.copyToClipboard(store.pageUrl)
            true
        }
        v.whatsapp.visibility = isVisibility(store.whatsapp)
        v.whatsapp.setOnClickListener{
            openWhatsApp(store.whatsapp)
            AndroidUtils.slideDown(v.buttonPanel)
        }
        v.whatsapp.setOnLongClickListener { v ->
            AndroidUtils.copyToClipboard(store.whatsapp)
            true
        }
        v.phone.visibility = isVisibility(store.phone)
        v.phone.setOnClickListener{
            callPhone(store.phone)
            AndroidUtils.slideDown(v.buttonPanel)
        }
        v.phone.setOnLongClickListener { v ->
            AndroidUtils.copyToClipboard(store.phone)
            true
        }
        v.email.visibility = isVisibility(store.email)
        v.email.setOnClickListener{
            sendEmail(store.email)
            AndroidUtils.slideDown(v.buttonPanel)
        }
        v.email.setOnLongClickListener { v ->
            AndroidUtils.copyToClipboard(store.email)
            true
        }
        v.close.setOnClickListener {
            AndroidUtils.slideDown(v.buttonPanel)
        }
        AndroidUtils.slideUp(v.buttonPanel)
    }

    /**
     * The result follows Strings.isNotEmpty, so an empty value such as "" gives GONE and hides its
     * button.
     */
    fun isVisibility(value:String): Int {
        return if (Strings.isNotEmpty(value))
            View.VISIBLE
        else
            View.GONE
    }

    /**
     * Any exception, including having no app to handle the intent, is turned into a toast.
     */
    fun openUrl(url:String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(Utils.urlOf(url))))
        } catch (e:Exception) {
            AndroidUtils.showShortToast("Url not found $url")
        }
    }

    /**
     * When the permission is missing, this tap only asks for it with request code 5, and no call
     * is placed.
     */
    fun callPhone(phoneNumber:String) {
        if (ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.CALL_PHONE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.CALL_PHONE), 5
            )
        } else {
            try {
                startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:$phoneNumber")))
            } catch (e: Exception) {
                AndroidUtils.showShortToast("Phone not found $phoneNumber")
            }
        }
    }

    /**
     * getPackageInfo throws when that package is not installed. Control then passes to the catch,
     * which opens the same link through openUrl.
     */
    fun openWhatsApp(whatsapp:String) {
        val url = "https://api.whatsapp.com/send?phone="+ whatsapp
        try {
            packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES)
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            openUrl(url)
        }
    }

    /**
     * The chooser lets the user pick a mail app, and ActivityNotFoundException is caught when none
     * exists.
     */
    fun sendEmail(to:String) {
        val TO = arrayOf(to)
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.data = Uri.parse("mailto:")
        emailIntent.type = "text/plain"
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO)
        try {
            startActivity(Intent.createChooser(emailIntent, "Send mail..."))
        } catch (ex: ActivityNotFoundException) {
            AndroidUtils.showShortToast("There is no email client installed.")
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.buy_consumable)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem) :Boolean {
        // android.R.id.home is the Up arrow enabled in onCreateOptionsMenu, and it closes this
        // screen.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }

    fun showProgress(show: Boolean) {
        Log.d(TAG,"showProgress $show")
        if (show) {
            v.progressBar.visibility = View.VISIBLE
        } else {
            v.progressBar.visibility = View.GONE
        }
    }

}
