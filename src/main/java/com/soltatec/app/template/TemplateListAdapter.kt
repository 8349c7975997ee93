/*
 * Fills list rows for print templates, showing the name, paper size, the service's file path rule
 * and the printer. newView inflates a row and stores a Holder in its tag, and bindView reads that
 * Holder back on every bind, so view lookups happen once per row. The isSelectList flag is changed
 * through setSelectListMode, which triggers a rebind of all rows. That flag decides whether the
 * path text and its icon are visible. Switch clicks go to an optional OnSwitchListener.
 */
package com.soltatec.app.template

import android.content.Context
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.soltatec.R
import com.soltatec.app.template.models.ServiceModel
import com.soltatec.app.template.models.Template
import com.soltatec.common.widget.ItemListAdapter
import com.soltatec.utils.Format
import java.io.File
import juno.util.Strings

class TemplateListAdapter(context: Context) : ItemListAdapter<Template>(context) {
    /**
     * When false, bindView hides the path text and its icon but keeps the path row itself visible.
     */
    var isSelectList = true
    /**
     * Optional; while it is null, onClickListener does nothing.
     */
    var onSwitchListener: OnSwitchListener? = null

    override fun newView(parent: ViewGroup): View {
        val v = inflater.inflate(R.layout.list_item_template, parent, false)
        val holder = Holder(v)
        v.tag = holder
        return v
    }

    override fun bindView(position: Int, v: View, item: Template) {
        // This relies on newView having stored a Holder as the tag; any other row view would fail
        // the cast.
        val holder = v.tag as Holder

        holder.name.text = item.name
        // Label mode gives "Label: " + fmm(w) + " * " + fmm(h) + " mm", and receipt mode gives
        // "Receipt: " + fmm(w) + " mm" with no height. NONE leaves the text empty.
        val size = StringBuilder()
        // printer mode: 1 = label, 2 = receipt
        if (item.printerMode != Template.PrinterMode.NONE) {
            if (item.printerMode == Template.PrinterMode.LABEL_MODE) {
                size.append("Label: ")
            }
            if (item.printerMode == Template.PrinterMode.RECEIPT_MODE) {
                size.append("Receipt: ")
            }
            size.append(Format.fmm(item.w))
            if (item.printerMode == Template.PrinterMode.LABEL_MODE) {
                size.append(" * ")
                    .append(Format.fmm(item.h))
            }
            size.append(" mm")
        }
        holder.size.text = size
        val serviceInfo: ServiceModel = item.serviceInfo
        // A path made only of spaces passes this check but fails the isBlank check below. The row
        // still shows, but without a path segment or separator.
        if (Strings.isNotEmpty(serviceInfo.path)) {
            val centerBuff = StringBuilder()
            if (!Strings.isBlank(serviceInfo.path)) {
                centerBuff.append(serviceInfo.path).append(File.separatorChar)
            }
            if (Strings.isNotEmpty(serviceInfo.lookFileName)) {
                // The text is HTML passed to Html.fromHtml. The file name is gray after #, the
                // extension is blue, and after > comes a red delete or the new extension in gray.
                centerBuff.append("<code><font color='gray'>#")
                    .append(serviceInfo.lookFileName).append("</font></code>")
            }
            centerBuff.append(" <code><font color='blue'>")
                .append(serviceInfo.lookFileExt).append("</font></code>")
            if (serviceInfo.postFileAction == ServiceModel.PostFileAction.DELETE) {
                centerBuff.append(" > <code><font color='red'>delete</font></code>")
            } else if (serviceInfo.postFileAction == ServiceModel.PostFileAction.CHANGE_EXT) {
                centerBuff.append(" > <code><font color='gray'>")
                    .append(serviceInfo.postChangeExt).append("</font></code>")
            }
            // The text is set even when the views are hidden below, so switching mode only changes
            // visibility.
            holder.center.text = Html.fromHtml(centerBuff.toString())
            if (isSelectList) {
                holder.center.visibility = View.VISIBLE
                holder.iconCenter.visibility = View.VISIBLE
            } else {
                holder.center.visibility = View.GONE
                holder.iconCenter.visibility = View.GONE
            }
            holder.layoutPath.visibility = View.VISIBLE
        } else {
            // The whole path row is hidden when the service has no path.
            holder.layoutPath.visibility = View.GONE
        }

        //region printer info
        val printerTitle = item.printername()
        // An empty printer name shows the error icon and a fixed undefined-printer text in place
        // of the name.
        if (Strings.isEmpty(printerTitle)) {
            holder.iconFooter.setImageResource(R.drawable.ic_action_error_light)
            holder.footer.text = context.getString(R.string.undefined_printer)
        } else {
            holder.footer.text = printerTitle
            // printer type: 0 = bluetooth, 1 = ethernet, 2 = usb
            when (item.printerType) {
                0 -> {
                    holder.iconFooter.setImageResource(R.drawable.ic_action_bluetooth_light)
                }

                1 -> {
                    holder.iconFooter.setImageResource(R.drawable.ic_action_eth_light)
                }

                2 -> {
                    holder.iconFooter.setImageResource(R.drawable.ic_action_usb_light)
                }
            }
        }
        //endregion

        holder.sw.visibility = View.GONE
    }

    private fun bindSwitchClick(item: Template, holder: Holder, view: View?) {
        this@TemplateListAdapter.onClickListener(item, holder.sw.isChecked)
    }

    fun setSelectListMode(mode: Boolean) {
        isSelectList = mode
        // Invalidating makes the list rebind its rows, so the new mode reaches rows already on
        // screen.
        notifyDataSetInvalidated()
    }

    fun onClickListener(obj: Template, value: Boolean) {
        // The item and the switch state are passed on unchanged.
        if (onSwitchListener != null) onSwitchListener!!.onClickListener(obj, value)
    }

    interface OnSwitchListener {
        fun onClickListener(obj: Template, isChecked: Boolean)
    }

    /**
     * Holds a row's child views, found once when the row is inflated and reused on every later
     * bind.
     */
    class Holder(v: View) {
        val name: TextView
        val size: TextView
        val center: TextView
        val iconCenter: ImageView
        val footer: TextView
        val iconFooter: ImageView
        val sw: Switch
        val layoutPath: LinearLayout

        init {
            name = v.findViewById(R.id.txtName)
            size = v.findViewById(R.id.txtSize)
            center = v.findViewById(R.id.txtCenter)
            iconCenter = v.findViewById(R.id.iconCenter)
            footer = v.findViewById(R.id.txtFooter)
            iconFooter = v.findViewById(R.id.iconFooter)
            sw = v.findViewById(R.id.sw)
            layoutPath = v.findViewById(R.id.layoutPath)
        }
    }
}
