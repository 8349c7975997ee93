/*
 * Lists T2bService entries as rows showing the template name and size, a watched-file pattern, the
 * printer name with a connection icon, and an on/off switch. newView stores a Holder in each row
 * tag and bindView fills it, so rows must come from newView. The switch is enabled only if the
 * file-watcher service was running when the adapter was built, or as later set through
 * enabledSwitch. Switch clicks go to onSwitchListener, and the visibility flags hide the pattern
 * line, the switch or the action icon.
 */
package com.soltatec.adapter

import android.content.Context
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import com.soltatec.App
import com.soltatec.R
import com.soltatec.lib.Formato
import com.soltatec.model.T2bService
import com.soltatec.service.FileWatcherService as WatchService
import java.io.File
import juno.util.Convert
import juno.util.Util

class ServicioAdapter(context: Context) : BaseAdapter<T2bService>(context) {
    /**
     * Receives switch clicks; while null, clicks are dropped.
     */
    var onSwitchListener: OnSwitchListener? = null
    var isEnabledSwitch = true
    var isVisibleSwitch = true
    var isVisibleService = true
    var isVisibleIconAction = false

    init {
        // The switch starts enabled only when the watcher service is already running at
        // construction.
        isEnabledSwitch = App.isServiceRunning(WatchService::class.java)
    }

    override fun newView(parent: ViewGroup): View {
        val view = inflater.inflate(R.layout.list_row_servicio_item, parent, false)
        val holder = Holder(view)
        view.tag = holder
        return view
    }

    override fun bindView(position: Int, v: View) {
        val holder = v.tag as Holder
        val obj = objects[position]
        val sb = StringBuilder()
        // A template named A gives "A - <w> mm x <h> mm", with both sizes formatted by
        // Formato.fnum.
        sb.append(obj.template.name)
                .append(" - ")
                .append(Formato.fnum(obj.template.w))
                .append(" mm")
                .append(" x ")
                .append(Formato.fnum(obj.template.h))
                .append(" mm")
        holder.title.text = sb

        holder.center.text = buildLookLabel(obj)
        if (isVisibleService) {
            holder.center.visibility = View.VISIBLE
            holder.iconCenter.visibility = View.VISIBLE
        } else {
            holder.center.visibility = View.GONE
            holder.iconCenter.visibility = View.GONE
        }
        holder.footer.text = Convert.toString(obj.template.printername(), "")
        // printer type: 0 bluetooth, 1 ethernet, 2 usb
        when (obj.template.printerType) {
            0 -> holder.iconFooter.setImageResource(R.drawable.ic_action_bluetooth_light)
            1 -> holder.iconFooter.setImageResource(R.drawable.ic_action_eth_light)
            2 -> holder.iconFooter.setImageResource(R.drawable.ic_action_usb_light)
        }
        holder.sw.isChecked = obj.enabled
        holder.sw.isEnabled = isEnabledSwitch
        holder.sw.visibility = if (isVisibleSwitch) View.VISIBLE else View.GONE
        // The listener is replaced on every bind, so a recycled row reports its current item and
        // the switch state after the click.
        holder.sw.setOnClickListener {
            onClickListener(
                    obj,
                    holder.sw.isChecked
            )
        }
        holder.iconAction.visibility = if (isVisibleIconAction) View.VISIBLE else View.GONE
    }

    /**
     * Builds an HTML label: the path and a separator when the path is not blank, the name pattern
     * with a # prefix in gray, the extension in blue, then the post-processing step. Action 0 adds
     * a red delete, action 1 adds the new extension in gray, and other values add nothing. For
     * example, path in, name x, extension .txt and action 0 give in/#x .txt > delete.
     */
    private fun buildLookLabel(obj: T2bService): CharSequence {
        val sb = StringBuilder()
        if (!Util.isBlank(obj.path)) sb.append(obj.path).append(File.separatorChar)
        if (Util.isNotEmpty(obj.lookFileName)) sb.append("<code><font color='gray'>").append("#")
                .append(obj.lookFileName).append("</font></code>")
        sb.append(" <code><font color='blue'>").append(obj.lookFileExt)
                .append("</font></code>")
        if (obj.postProccesingFieAction == 0) {
            sb.append(" > <code><font color='red'>").append("delete").append("</font></code>")
        } else if (obj.postProccesingFieAction == 1) {
            sb.append(" > <code><font color='gray'>").append(obj.postChangeExt)
                    .append("</font></code>")
        }
        return Html.fromHtml(sb.toString())
    }

    /**
     * Changing the flag alone would leave visible rows unchanged, so the list is told to rebind
     * them.
     */
    fun enabledSwitch(enabled: Boolean) {
        isEnabledSwitch = enabled
        notifyDataSetInvalidated() // Notify the adapter that the data set has become invalid and needs to be refreshed.
    }

    fun onClickListener(obj: T2bService, isChecked: Boolean) {
        onSwitchListener?.onClickListener(obj, isChecked)
    }

    /**
     * Looks up each child view once per row so later binds skip findViewById.
     */
    class Holder(convertView: View) {
        val title: TextView = convertView.findViewById(R.id.txtTitle)

        val center: TextView = convertView.findViewById(R.id.txtCenter)
        val iconCenter: ImageView = convertView.findViewById(R.id.iconCenter)
        val footer: TextView = convertView.findViewById(R.id.txtFooter)
        val iconFooter: ImageView = convertView.findViewById(R.id.iconFooter)
        val sw: Switch = convertView.findViewById(R.id.layout_switch)
        val iconAction: ImageView = convertView.findViewById(R.id.iconAction)
    }

    interface OnSwitchListener {
        fun onClickListener(obj: T2bService, isChecked: Boolean)
    }
}
