/*
 * Builds the More screen, where each label either starts an in-app activity or opens a web page or
 * a system screen. The license label and the upgrade link follow LicenseManager's state through
 * updateUI. updateUI runs on every resume and whenever LicenseTask emits License.onUpdate. The
 * listener for that event is registered in onCreate and removed in onDestroy.
 */
package com.soltatec.app.more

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
import com.soltatec.app.files.FileManagerActivity
import com.soltatec.app.waaps.WebPrintConfigActivity
import com.soltatec.config.AppConfigs
import com.soltatec.databinding.FragmentMoreBinding
import com.soltatec.schedule.LicenseTask
import com.soltatec.utils.LicenseManager
import juno.concurrent.EventManager

class MoreFragment : Fragment() {

    companion object {
        private fun openTrash(self: MoreFragment, v: View) {
            val intent = Intent(self.context, FileManagerActivity::class.java)
            intent.putExtra("EXTRA_DIRECTORY", AppConfigs.DIR_TRASH.toString())
            intent.putExtra("EXTRA_IS_BACK_DISABLED", true)
            intent.putExtra("EXTRA_IS_APPLY_BUTTON_DISABLED", true)
            intent.putExtra("EXTRA_IS_LIST_DISABLED", true)
            intent.putExtra("EXTRA_IS_NEW_FOLDER_BUTTON_DISABLED", true)
            self.startActivity(intent)
        }
    }

    private lateinit var v: FragmentMoreBinding

    override fun onCreateView(
        inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        v = FragmentMoreBinding.inflate(inflater, parent, false)
        return v.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        v.lblLicense.setOnClickListener { view ->
            startActivity(Intent(context, LicenseActivity::class.java))
        }

        // This and the other web links use ACTION_VIEW, so the system chooses an app to show the
        // page.
        v.lblGoPro.setOnClickListener { view ->
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.vendor.example")))
        }

        v.lblWebprint.setOnClickListener { view ->
            startActivity(Intent(context, WebPrintConfigActivity::class.java))
        }

        // The trash entry is hidden and gets no click listener here.
        v.lblTrash.setVisibility(View.GONE)

        // Opens the system app-details screen for this package, where the user can change its
        // permissions; context!! requires the fragment to be attached when the label is clicked.
        v.lblPermissions.setOnClickListener { view ->
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.fromParts("package", context!!.packageName, null)
            startActivity(intent)
        }

        v.lblTutorial.setOnClickListener { view ->
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://help.vendor.example")
                )
            )
        }

        v.btnSpecialCommands.setOnClickListener { view ->
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://help.vendor.example/2023/08/24/text2-barcode-comandos-especiales")))
        }

        v.lblAbout.setOnClickListener { view ->
            startActivity(Intent(context, AboutActivity::class.java))
        }

        v.lblTest.setVisibility(View.GONE)
        v.lblTest.setOnClickListener { view ->
            val intent = Intent(activity, FileManagerActivity::class.java)
            intent.putExtra("EXTRA_IS_SELECT_FILE", true)
            startActivityForResult(intent, 801)
        }
    }

    fun updateUI() {
        // When canTry is true, the upgrade link is hidden and the license label shows the pro
        // subscription text in R.color.verde. Otherwise the link is shown and the label shows the
        // free subscription text in R.color.rojo.
        if (LicenseManager.get().canTry()) {
            v.lblGoPro.visibility = View.GONE
            v.lblLicense.text = getString(R.string.pro_subscription)
            context?.let { v.lblLicense.setTextColor(ContextCompat.getColor(it, R.color.verde)) }
        } else {
            v.lblGoPro.visibility = View.VISIBLE
            v.lblLicense.text = getString(R.string.free_subscription)
            context?.let { v.lblLicense.setTextColor(ContextCompat.getColor(it, R.color.rojo)) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate rather than with the view, so the listener lasts for the
        // fragment's whole life until onDestroy removes it.
        EventManager.get(LicenseTask::class.java).on<Any?>("License.onUpdate") { _ ->
            // Sent from the scheduler's thread: the labels are updated on the main thread.
            activity?.runOnUiThread { updateUI() }
        }
    }

    override fun onDestroy() {
        EventManager.get(LicenseTask::class.java).removeAllListener("License.onUpdate")
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the license labels each time the screen is shown, not only when an update
        // event arrives.
        updateUI()
    }
}
