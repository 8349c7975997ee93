/*
 * Shows each list element as one line of text rendered from HTML markup. newView stores a Holder
 * in the row tag, and bindView reads that tag back, so rows must come from newView.
 */
package com.soltatec.adapter

import android.content.Context
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.soltatec.R

class HtmlAdapter<T : Any?>(context: Context) : BaseAdapter<T>(context) {
    override fun newView(parent: ViewGroup): View {
        var view = inflater.inflate(R.layout.simple_list_item_1, parent, false)
        var holder = Holder(view)
        view.tag = holder
        return view
    }

    override fun bindView(position: Int, v: View) {
        val holder = v.tag as Holder
        val obj = objects[position]
        // Adding the element to an empty string uses its toString, so a null element shows as the
        // text null.
        holder.text1.text = Html.fromHtml("" + obj)
    }

    class Holder(convertView: View) {
        val text1: TextView = convertView.findViewById(android.R.id.text1)

    }
}
