/*
 * Shows one advertisement as a full-screen banner with tap targets for its web page, WhatsApp,
 * phone and email, and keeps the close button hidden until a countdown ends. updateUI takes the
 * next ad and wires taps to open each contact and long presses to copy it to the clipboard.
 * startTimer runs from onPostCreate and ticks once a second on the UI thread until the close
 * button appears. On destroy, the activity sends "Ads.onContinue" carrying whether the close
 * button was used, then stops the timer.
 */
package com.soltatec.activities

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
import com.soltatec.config.Conf
import com.soltatec.databinding.ActivityAdvertisingBinding
import com.soltatec.model.Advertising
import com.soltatec.utils.AndroidUtils
import com.soltatec.utils.Utils
import java.io.File
import java.util.Timer
import java.util.TimerTask
import juno.concurrent.EventManager
import juno.util.Strings

class AdvertisingActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAdvertisingBinding

    /**
     * Set to true only when the user leaves through the close button, and sent with the
     * Ads.onContinue event in onDestroy.
     */
    private var resultOk = false
    private val timer = Timer()
    /**
     * Starting value of the countdown, read once when the activity is constructed and decremented
     * by tick.
     */
    private var second = Conf.getSecsWaitingHideAds()


    override fun onCreate(savedInstanceState: Bundle?) {

        // The theme is set before super.onCreate so that it applies when the window and views are
        // created.
        setTheme(R.style.Theme_Text2Barcode_NoActionBar)

        super.onCreate(savedInstanceState)

        binding = ActivityAdvertisingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnClose.setOnClickListener {
            resultOk = true
            setResult(RESULT_OK)
            finish()
        }

        updateUI()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {

        super.onPostCreate(savedInstanceState)
        startTimer()
    }

    fun updateUI() {

        // With no ad, the banner is left unloaded and all three contact buttons are hidden.
        val ad = Advertising.nextAdvertising()
        if (ad != null) {

            val imageView = binding.imageView

            loadImageFromFile(imageView, File(ad.bannerPath))

            binding.imageView.setOnClickListener {
                openUrl(ad.pageUrl)
            }
            binding.imageView.setOnLongClickListener {
                AndroidUtils.copyToClipboard(ad.pageUrl)
                true // consume long press event
            }

            binding.whatsapp.visibility = isVisibility(ad.whatsapp)
            binding.whatsapp.setOnClickListener {
                openWhatsApp(ad.whatsapp)
            }
            binding.whatsapp.setOnLongClickListener {
                AndroidUtils.copyToClipboard(ad.whatsapp)
                true
            }

            binding.phone.visibility = isVisibility(ad.phone)
            binding.phone.setOnClickListener {
                callPhone(ad.phone)
            }
            binding.phone.setOnLongClickListener {
                AndroidUtils.copyToClipboard(ad.phone)
                true
            }

            binding.email.visibility = isVisibility(ad.email)
            binding.email.setOnClickListener {
                sendEmail(ad.email)
            }
            binding.email.setOnLongClickListener {
                AndroidUtils.copyToClipboard(ad.email)
                true
            }
        } else {
            binding.whatsapp.visibility = View.GONE
            binding.phone.visibility = View.GONE
            binding.email.visibility = View.GONE
        }
    }

    /**
     * An ad with an empty phone, for example, gets no phone button, because an empty value maps to
     * GONE.
     */
    fun isVisibility(value: String): Int {

        return if (Strings.isNotEmpty(value)) { View.VISIBLE } else { View.GONE }
    }

    override fun onResume() {
        super.onResume()
        hideSystemUI()
    }


    private fun hideSystemUI() {

        val decorView = window.decorView
        // These flags hide the status and navigation bars in sticky immersive mode, and onResume
        // reapplies them each time the activity returns to the foreground.
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
    }

    override fun onDestroy() {

        super.onDestroy()

        // Sent before the timer is stopped; resultOk stays false if the activity is destroyed
        // without the close button, such as by Back.
        EventManager.get().send("Ads.onContinue", resultOk)
        timer.cancel()
    }

    fun loadImageFromFile(imageView: ImageView, file: File) {

        // Picasso loads the file asynchronously and scales it to fit inside 1200x600 while keeping
        // its aspect ratio.
        Picasso.get()
            .load(file)
            .resize(1200, 600)
            .centerInside()
            .into(imageView);

    }

    fun openUrl(url: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(Utils.urlOf(url))));
        } catch (anf: ActivityNotFoundException) {
            AndroidUtils.showShortToast("Url not found $url")
        }
    }

    fun callPhone(number: String) {

        // Without CALL_PHONE, this tap only requests the permission with request code 5 and places
        // no call, so a later tap places it once the permission is granted.
        val permissioncheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        val permitCall = permissioncheck == PackageManager.PERMISSION_GRANTED;
        if  (!permitCall) {

            ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.CALL_PHONE), 5);

        } else {

            try {
                startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
            } catch (anf: ActivityNotFoundException) {
                AndroidUtils.showShortToast("Phone not found $number")
            }
        }
    }

    fun openWhatsApp(phone: String) {
        val url = "https://api.whatsapp.com/send?phone=$phone"
        try {
            val pm = packageManager
            // getPackageInfo throws when WhatsApp is not installed, and the catch then opens the
            // same link through openUrl.
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES)
            val i = Intent(Intent.ACTION_VIEW)
            i.setData(Uri.parse(url))
            startActivity(i)

        } catch (e: Exception) {
            openUrl(url)
        }
    }

    fun sendEmail(recipient: String) {
        /*ACTION_SEND action to launch an email client installed on your Android device*/
        val mIntent = Intent(Intent.ACTION_SEND)
        val TO = recipient
        /*To send an email you need to specify mailto: as URI using setData() method and data type will be to text/plain using setType() method*/
        mIntent.data = Uri.parse("mailto:")
        mIntent.type = "text/plain"
        // put recipient email in intent, as an array
        mIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(TO))
        try {
            //start email intent
            startActivity(Intent.createChooser(mIntent, "Send mail..."));
        } catch (e: ActivityNotFoundException) {
            //no email client application available
            AndroidUtils.showShortToast("There is no email client installed.")
        }
    }

    private fun startTimer() {
        binding.btnClose.visibility = View.GONE

        // The zero delay makes the first tick run at once. With a start of 3, the count shows 3, 2
        // and 1 at 0, 1 and 2 seconds, and the button appears at 3 seconds.
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // TimerTask runs on the Timer's own background thread, but views may only be
                // changed on the UI thread.
                runOnUiThread { tick() }
            }
        }, 0, 1000)
    }

    private fun tick() {
        if (second > 0) {
            binding.txtCount.text = second.toString()
            second--
        } else {
            binding.txtCount.text = ""
            binding.txtWait.visibility = View.GONE
            binding.btnClose.visibility = View.VISIBLE
            // Stops further ticks; the second cancel in onDestroy has no further effect.
            timer.cancel()
        }
    }
}
