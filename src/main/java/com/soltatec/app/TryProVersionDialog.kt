/*
 * Shows a dialog that offers the pro version and cannot be cancelled by the back key or an outside
 * tap. show gets the activity's layout inflater, builds the dialog with create and keeps it in
 * dialog so that dismiss can close it later. Whichever button closes it, the builder's dismiss
 * callback passes the event on to the listener given to show. The get-started button opens
 * LicenseActivity with a "getStared" extra and then dismisses the dialog.
 */
package com.soltatec.app

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.soltatec.R
import com.soltatec.app.more.LicenseActivity

class TryProVersionDialog(val activity: Activity) {
    var dialog: AlertDialog? = null
    var onDismissListener: DialogInterface.OnDismissListener? = null

    fun show(onDismissListener: DialogInterface.OnDismissListener? = null) {
        // This is stored before create runs because the builder's dismiss callback reads the field
        // when the dialog closes. Passing null clears any listener from an earlier call.
        this.onDismissListener = onDismissListener
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        dialog = create(inflater)
        dialog?.show()
    }

    fun create(inflater: LayoutInflater): AlertDialog {
        val view = inflater.inflate(R.layout.dialog_try_pro_version, null)
        val builder = AlertDialog.Builder(activity)
        builder.setView(view)
        builder.setCancelable(false)
        // This routes through onDismiss, so the listener is read when the dialog closes rather
        // than when it is built.
        builder.setOnDismissListener { dialog -> onDismiss(dialog) }
        builder.setNegativeButton(R.string.close) { dialog, _ -> dialog.dismiss() }
        // The string "14" fills the format argument of the resource string.
        view.findViewById<TextView>(R.id.get_the_pro_version_for)
            .text= activity.getString(R.string.get_the_pro_version_for_0_days, "14")

        view.findViewById<Button>(R.id.btnGetStarted).setOnClickListener { getStared() }


        return builder.create()
    }

    fun onDismiss(dialog: DialogInterface) {
        onDismissListener?.onDismiss(dialog)
    }

    fun dismiss() {
        dialog?.dismiss()
    }

    private fun getStared(){
        val intent = Intent(activity, LicenseActivity::class.java)
        intent.flags=Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("getStared", true)
        activity.startActivity(intent)
        // Dismissing after startActivity closes the dialog, and that fires the same onDismiss path
        // that the Close button does.
        dismiss()
    }

}
