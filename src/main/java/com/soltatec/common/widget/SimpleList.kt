/*
 * Renders each item as one HTML-formatted text line. newView stores a Holder in the row's tag, and
 * bindView reads it back so the text view is not looked up on every bind.
 */
package com.soltatec.common.widget

import android.content.Context
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.soltatec.R

class SimpleList<T>(context: Context) : ItemListAdapter<T>(context) {
    class Holder(convertView: View) {
        val text1: TextView = convertView

                .findViewById<TextView>(android.R.id.text1)

    }

    override fun newView(parent: ViewGroup): View {
        val v: View = inflater.inflate(R.layout.simple_list_item_1, parent, false)
        v.tag = Holder(v)
        return v
    }

    override fun bindView(position: Int, v: View, item: T) {
        val holder = v.tag as Holder
        // "$item" uses the item's toString(), so a null item shows "null" and any markup in the
        // text is rendered.
        holder.text1.text = Html.fromHtml("$item")
    }


}
