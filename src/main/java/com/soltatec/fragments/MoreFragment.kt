/*
 * Shows a menu of labels that open in-app screens, the system's app settings page, or web pages
 * handed to the system through ACTION_VIEW. It also shows the license state: updateUI hides or
 * shows the upgrade label and sets the license label's text and color from
 * AppLicense.get().canTry(). updateUI runs on every onResume and whenever the "License.onUpdate"
 * event fires on LicenseTask's EventManager. That listener is added in onCreate and removed in
 * onDestroy. Because updateUI writes to the view binding, it relies on onCreateView having run
 * first.
 */
package com.soltatec.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.soltatec.R
import com.soltatec.activities.AboutActivity
import com.soltatec.activities.FileManagerActivity
import com.soltatec.activities.LicenciaActivity
import com.soltatec.activities.WebPrintConfigActivity
import com.soltatec.config.Conf
import com.soltatec.databinding.FragmentMoreBinding
import com.soltatec.schedule.LicenseTask
import com.soltatec.utils.AppLicense

import juno.concurrent.EventManager

class MoreFragment : Fragment() {
    /**
     * Set in onCreateView; every click handler and updateUI read it, so none of them can run
     * before the layout is inflated.
     */
    private lateinit var v: FragmentMoreBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        v = FragmentMoreBinding.inflate(inflater, parent, false)
        return v.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The text and color of this label are not fixed in the layout; updateUI sets them from
        // the license state.
        v.lblLicense.setOnClickListener {
            startActivity(Intent(context, LicenciaActivity::class.java))
        }

        // An ACTION_VIEW intent with an https URI lets the system pick the app that opens the
        // page; this fragment does not load it.
        v.lblGoPro.setOnClickListener {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://portal.vendor.example")
                )
            )
        }


        v.lblWebprint.setOnClickListener {
            startActivity(Intent(context, WebPrintConfigActivity::class.java))
        }

        // Hidden here, and no click handler is attached to it, so the trash label never appears on
        // this screen.
        v.lblTrash.visibility = View.GONE

        v.lblPermissions.setOnClickListener {
            // The `!!` throws if the fragment is detached; a click on its own view normally
            // arrives while it is attached.
            val context = context!!
            val intent = Intent().apply {
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                // A "package" URI carrying this app's own package name makes the details-settings
                // action open this app's page, where its permissions can be changed.
                data = Uri.fromParts("package", context.packageName, null)
            }
            startActivity(intent)
        }
        v.lblTutorial.setOnClickListener {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://help.vendor.example")
                )
            )
        }

        v.btnSpecialCommands.setOnClickListener {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://help.vendor.example/2023/08/24/text2-barcode-comandos-especiales")
                )
            )
        }

        v.lblAbout.setOnClickListener {
            startActivity(Intent(context, AboutActivity::class.java))
        }


        // Hidden, so the listener below is only reached if the visibility is changed; it opens the
        // file manager in file-pick mode with request code 801.
        v.lblTest.visibility=View.GONE
        v.lblTest.setOnClickListener {
            var intent = Intent(activity, FileManagerActivity::class.java)
            intent.putExtra(
                "EXTRA_IS_SELECT_FILE",
                true
            ) // is a select file -> not select directory.
            startActivityForResult(intent, 801)
        }
    }

    /**
     * Opens FileManagerActivity at Conf.DIR_TRASH, passing the path as a string and four boolean
     * extras set to true, which FileManagerActivity reads.
     */
    private fun openTrash(view: View) {
        val intent = Intent(context, FileManagerActivity::class.java)

        intent.putExtra("EXTRA_DIRECTORY", Conf.DIR_TRASH.toString())
        intent.putExtra("EXTRA_IS_BACK_DISABLED", true)
        intent.putExtra("EXTRA_IS_APPLY_BUTTON_DISABLED", true)
        intent.putExtra("EXTRA_IS_LIST_DISABLED", true)
        intent.putExtra("EXTRA_IS_NEW_FOLDER_BUTTON_DISABLED", true)
        startActivity(intent)
    }

    fun updateUI() {
        // When canTry() is true, the upgrade label is hidden and the license label shows the pro
        // text in green; otherwise the upgrade label is shown and the free text appears in red.
        // context?.let only sets the color while a context is present.
        if (AppLicense.get().canTry()) {
            v.lblGoPro.visibility = View.GONE
            v.lblLicense.text = getString(R.string.pro_subscription)
            context?.let {
                v.lblLicense.setTextColor(
                    ContextCompat.getColor(
                        it,
                        R.color.verde
                    )
                )
            }
        } else {
            v.lblGoPro.visibility = View.VISIBLE
            v.lblLicense.text = getString(R.string.free_subscription)
            context?.let {
                v.lblLicense.setTextColor(
                    ContextCompat.getColor(
                        it,
                        R.color.rojo
                    )
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The message payload is ignored; each event only triggers a full refresh of the license
        // labels.
        EventManager.get(LicenseTask::class.java).on("License.onUpdate") { message ->
            updateUI()
        }
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate so the callback, which touches the binding, does
        // not stay registered after the fragment is destroyed.
        EventManager.get(LicenseTask::class.java).removeAllListener("License.onUpdate")
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on each resume makes a license change made in LicenciaActivity show as soon
        // as the user returns.
        updateUI()

    }

}
