/*
 * Shows one advertising entry full screen and holds back the close button until a countdown ends.
 * onCreate binds the layout and fills it from Advertising.nextAdvertising(). onPostCreate starts a
 * timer that runs tick on the UI thread once a second, counting second down from
 * AppConfigs.getSecsWaitingHideAds() and then revealing the close button. Close either finishes
 * the affinity or returns RESULT_OK, depending on EXTRA_FINISH_AFFINITY. onDestroy sends
 * "Ads.onContinue" with resultOk through EventManager. A tap on the banner, WhatsApp, phone or
 * email opens the matching app, and a long tap copies the value to the clipboard.
 */
package com.soltatec.app.ads

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.squareup.picasso.Picasso
import com.soltatec.R
import com.soltatec.app.ads.models.Advertising
import com.soltatec.config.AppConfigs
import com.soltatec.databinding.ActivityAdvertisingBinding
import com.soltatec.utils.AndroidUtils
import com.soltatec.utils.Utils
import java.io.File
import java.util.Timer
import java.util.TimerTask
import juno.concurrent.EventManager
import juno.util.Strings

class AdvertisingActivity : AppCompatActivity() {
    private lateinit var v: ActivityAdvertisingBinding
    /**
     * A java.util.Timer cannot be scheduled again once cancelled, so this single instance only
     * works if startTimer runs once.
     */
    private var timer = Timer()
    /**
     * Seconds left. tick shows the value, then decrements it.
     */
    private var second = AppConfigs.getSecsWaitingHideAds()
    /**
     * Only the close button sets this to true. Leaving any other way, such as the back key,
     * reports false from onDestroy.
     */
    private var resultOk = false

    companion object {
        private const val TAG = "AdvertisingActivity"
        const val EXTRA_FINISH_AFFINITY = "finishAffinity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.Theme_Text2Barcode_NoActionBar)
        super.onCreate(savedInstanceState)
        v = ActivityAdvertisingBinding.inflate(layoutInflater)
        setContentView(v.root)
        v.btnClose.setOnClickListener {
            resultOk=true
            // When the extra is true, finishAffinity closes this activity and the ones below it
            // that share its affinity, and no result is set.
            if (intent.getBooleanExtra(EXTRA_FINISH_AFFINITY, false))
                finishAffinity()
            else {
                setResult(RESULT_OK)
                finish()
            }
        }
        updateUI()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        startTimer()
    }

    fun updateUI() {
        val adv = Advertising.nextAdvertising()
        // With no entry, the contact views are hidden and the banner keeps whatever the layout
        // gives it.
        if (adv != null) {
            loadImageFromFile(v.imageView, File(adv.bannerPath))
            v.imageView.setOnClickListener {
                openUrl(adv.pageUrl)
            }
            v.imageView.setOnLongClickListener {
                AndroidUtils.copyToClipboard(adv.pageUrl)
                true
            }
            v.whatsapp.visibility = isVisibility(adv.whatsapp)
            v.whatsapp.setOnClickListener {
                openWhatsApp(adv.whatsapp)
            }
            v.whatsapp.setOnLongClickListener {
                AndroidUtils.copyToClipboard(adv.whatsapp)
                true
            }

            v.phone.visibility = isVisibility(adv.phone)
            v.phone.setOnClickListener {
                callPhone(adv.phone)
            }
            v.phone.setOnLongClickListener {
                AndroidUtils.copyToClipboard(adv.phone)
                true
            }

            v.email.visibility = isVisibility(adv.email)
            v.email.setOnClickListener {
                sendEmail(adv.email)
            }
            v.email.setOnLongClickListener {
                AndroidUtils.copyToClipboard(adv.email)
                true
            }

        } else {
            v.whatsapp.visibility = View.GONE
            v.phone.visibility = View.GONE
            v.email.visibility = View.GONE
        }
    }

    /**
     * A value is visible only when it is non-empty. For example, "" gives GONE.
     */
    fun isVisibility(value: String) =
        if (Strings.isNotEmpty(value)) View.VISIBLE else View.GONE

    override fun onResume() {
        super.onResume()
        // This is reapplied on every resume because the system bars can come back while the
        // activity is paused.
        hideSystemUI()
    }

    private fun hideSystemUI() {
        val decorView: View = window.decorView
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

    override fun onDestroy() {
        super.onDestroy()
        // onDestroy reports whether the user left through the close button.
        EventManager.get().send("Ads.onContinue", resultOk)
        timer.cancel()
    }

    fun loadImageFromFile(imageView: ImageView, file: File) {
        Picasso.get()
            .load(file)
            .resize(1200, 600)
            .centerInside()
            .into(imageView)
    }

    fun openUrl(url: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(Utils.urlOf(url))))
        } catch (e: ActivityNotFoundException) {
            AndroidUtils.showShortToast("Url not found $url")
        }
    }

    fun callPhone(phoneNumber: String) {
        // Without the permission, this only asks for it and does not dial. The user has to tap
        // again after granting it.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CALL_PHONE),
                5)
        } else {
            try {
                startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:$phoneNumber")))
            } catch (e: ActivityNotFoundException) {
                AndroidUtils.showShortToast("Phone not found $phoneNumber")
            }
        }
    }

    fun openWhatsApp(whatsapp: String) {
        val urlWhatsApp = "https://api.whatsapp.com/send?phone=$whatsapp"
        try {
            // getPackageInfo throws when WhatsApp is not installed. The catch then opens the same
            // link through openUrl, which shows a toast if nothing can handle it.
            packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES)
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(urlWhatsApp)))
        } catch (e: Exception) {
            openUrl(urlWhatsApp)
        }
    }

    fun sendEmail(to: String) {
        val to = arrayOf(to)
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.data = Uri.parse("mailto:")
        emailIntent.type = "text/plain"
        emailIntent.putExtra(Intent.EXTRA_EMAIL, to)
        try {
            startActivity(Intent.createChooser(emailIntent, "Send mail..."))
        } catch (ex: ActivityNotFoundException) {
            AndroidUtils.showShortToast("There is no email client installed.")
        }

    }

    private fun startTimer() {
        // The close button stays hidden until tick finishes the countdown.
        v.btnClose.visibility = View.GONE
        // The timer thread posts each tick to the UI thread because views may only be changed
        // there. A zero delay makes the first tick show the full count at once.
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    tick()
                }
            }
        }, 0, 1000)
    }


    private fun tick() {
        // If second starts at 3, the ticks show 3, 2 and 1. The fourth tick, about 3 s after
        // start, hides the wait text, shows close and cancels the timer. A start of 0 reveals
        // close on the first tick.
        if (second > 0) {
            v.txtCount.text = "${second}"
            second--
        } else {
            v.txtCount.text = ""
            v.txtWait.visibility = View.GONE
            v.btnClose.visibility = View.VISIBLE
            timer.cancel()
        }
    }
}
