/*
 * Binds log entries to list rows. newView inflates a row and caches its text views in a Holder
 * stored as the view's tag, and bindView reads that holder back to fill in the time label, type
 * and message. The time label comes from fechaTag, which turns an epoch-millisecond timestamp into
 * a relative age such as "5 Min" or "Yesterday". For older entries it shows a fixed date or a
 * clock time instead.
 */
package com.soltatec.app.logs

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.soltatec.R
import com.soltatec.app.logs.models.Log
import com.soltatec.common.widget.ItemListAdapter
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import juno.util.Dates

class LogList(context: Context?) : ItemListAdapter<Log>(context) {
    override fun newView(parent: ViewGroup): View {
        val view = inflater.inflate(R.layout.list_item_log, parent, false)
        // bindView casts the tag back to Holder, so every row it receives must have been created
        // here.
        view.tag = Holder(view)
        return view
    }

    override fun bindView(position: Int, view: View, item: Log) {
        val holder = view.tag as Holder
        holder.txtDateTime.text = fechaTag(Date(item.datetime))
        holder.txtType.text = item.type
        holder.txtMessage.text = item.message

        // Every branch sets a color, including the black fallback for any other type, so a
        // recycled row never keeps the color of the entry it showed before.
        if (item.type == "Success") {
            holder.txtType.setTextColor(context.resources.getColor(R.color.verde))
        } else if (item.type == "Error") {
            holder.txtType.setTextColor(context.resources.getColor(R.color.rojo))
        } else if (item.type == "Log") {
            holder.txtType.setTextColor(context.resources.getColor(R.color.azul))
        } else {
            holder.txtType.setTextColor(context.resources.getColor(R.color.black))
        }
    }

    /**
     * Same-day ages are truncated by TimeUnit: 90 s gives diffHours 0 and diffMin 1, so "1 Min"; 2
     * h 30 min gives "2 Hr"; 4 h or more shows the clock time from horaLarga.
     */
    fun fechaTag(date: Calendar): String {
        val today = Calendar.getInstance()
        val diff = today.getTimeInMillis() - date.getTimeInMillis()

        if (today.get(Calendar.YEAR) == date.get(Calendar.YEAR) && today.get(Calendar.MONTH) == date.get(Calendar.MONTH)) {
            if (today.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)) {
                val diffHours = TimeUnit.MILLISECONDS.toHours(diff)
                if (diffHours == 0L) {
                    val diffMin = TimeUnit.MILLISECONDS.toMinutes(diff)
                    if (diffMin == 0L) {
                        val diffSeg = TimeUnit.MILLISECONDS.toSeconds(diff)
                        return "$diffSeg Sec"
                    }
                    return "$diffMin Min"
                } else if (diffHours < 4) {
                    return "$diffHours Hr"
                }
                return horaLarga(date)
            } else {
                // This is reached only within the same year and month, so the day numbers subtract
                // directly: today the 9th and an entry on the 3rd gives "6 Day(s)". An entry from
                // the previous month always falls through to the dd/MM/yyyy date.
                val diffDays = today.get(Calendar.DAY_OF_MONTH) - date.get(Calendar.DAY_OF_MONTH)
                if (diffDays == 1) {
                    return "Yesterday"
                } else if (diffDays < 8) {
                    return "$diffDays Day(s)"
                }
                return fechaCorta(date)
            }
        }
        return fechaCorta(date)
    }

    fun fechaTag(date: Date): String {
        val c = Calendar.getInstance()
        c.time = date
        return fechaTag(c)
    }

    fun fechaCorta(date: Calendar): String {
        return Dates.format("dd/MM/yyyy", date)
    }

    fun horaLarga(date: Calendar): String {
        return Dates.format("hh:mm:ss aa", date)
    }

    class Holder(convertView: View) {
        val txtDateTime: TextView = convertView.findViewById(R.id.txtDateTime)
        val txtType: TextView = convertView.findViewById(R.id.txtType)
        val txtMessage: TextView = convertView.findViewById(R.id.txtMessage)
    }
}
